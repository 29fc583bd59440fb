/**
 * 精灵基类：位置、尺寸、动作与速度，角色、敌人和特效共用。
 */
public abstract class Sprite {

	GameCanvas game;

	int x;
	int y;
	int width;
	int height;
	int type;
	int action;
	int frame;
	boolean finished;
	int flip;
	int direction;
	int lastDirection;
	int bounceMode;
	boolean flag;
	int step;
	int moveStep;
	int landed;
	int vx;
	int vy;

	/**
	 * -1 marks a free slot in the enemy and effect pools.
	 */
	int state;

	public Sprite(GameCanvas gc)
	{
		game = gc;
	}

	/**
	 * Puts motion and animation back to rest.
	 */
	public final void resetState()
	{
		vx = 0;
		vy = 0;
		step = 0;
		landed = 0;
		frame = 0;
		finished = false;
		flag = false;
	}
}
