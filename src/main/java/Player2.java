/*
 * Player role: setAction switches the movement state and sets its speed, and draw renders the
 * current frame from Role's tables and loops the animation. CollisionHandler reads action, counter
 * and frame to decide when a strike lands, and writes step, pending and cooldown. After the last
 * frame, finished stays true until the next draw clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 控制玩家在运动过程中处于不同状态的角色类。
 */
public final class Player2 extends Role 
{

	/**
	 * Reset on entering action 3; CollisionHandler tests strikes only while it is 0.
	 */
	int counter = 0;

	/**
	 * -1 means none; while it is set, setAction(2) skips the bounce and resets it to -1.
	 */
	int pending = -1;

	/**
	 * Above 1, onHit adds to the running bonus instead of resetting it to 100.
	 */
	int streak;

	int cooldown;

	int bestStreak;

	public Player2(GameCanvas gc)
	{
		super(gc);
	}

	/**
	 * Action 1 keeps the current frame; all others restart at 0.
	 */
	public final void setAction(int action) 
	{
		// Records progress so the error message shows which step failed.
		int bug = 0;
		try {
			if(action != 1) {
				frame = 0;
			}
			this.action = action;
			bug = 1;
			finished = false;
			switch (action) {
				case 0:
					bug = 2;
					step = 0;
					setSpeed(0, 0);
					break;
				
				case 1:
					setSpeed(10, 0);
					break;

				case 2:
					if ( pending == -1 ) {
						step = 2;
						setSpeed(0, calcDistance(step, 110));	
					} else {
						pending = -1;
					}				
					break;

				case 3:
					game.playSound(0, 1);
					counter = 0;
					break;

				case 4:
					// The jump scales with energy: energy 50 gives step 10 and a second argument
					// of 250.
					step = GameCanvas.energy / 5;
					setSpeed(0, calcDistance(step, GameCanvas.energy * 5));
					break;

				case 6:
					setSpeed(0, 10);
					break;				
			}
		} catch (Exception e) {
			System.out.println("changeAction " + e + " bug" + bug);
		}
	}

	public final void draw(Graphics g) 
	{
		int bug = 0;
		try {
			bug = 1;
			short frameID = animSequences[type][action][frame];
			short[] data = offsets[type][frameID];//每个动作，分别用几个背景片段组成
			bug = 2;
			for ( int i = 0; i < data.length >> 2; i++ ) {
				short[] frameData = 
					frameRects[type][Math.abs(data[(i << 2) + 1]) - 1];//找到片段索引在表中索引，得到每个片段索引号
				Image image = null;
				bug = 3;
				image = roleImages[Math.abs(data[i << 2])];//该动作片段在背景图片上的位置
				bug = 4;
				if ( image != null ) {
					int imgX = 0;
					int imgY = 0;
					int transKey = 0;
					switch (direction) {
						case 0:
							//截取其中任一片段，进行绘制
							imgX = x - GameCanvas.cameraX - data[(i << 2) + 2] - frameData[2];
							imgY = y - GameCanvas.cameraY + data[(i << 2) + 3];
							transKey = sign(-data[(i << 2) + 1]);//变形
							GameUtils.drawClip(g, frameData[0], frameData[1], frameData[2], 
									frameData[3], imgX, imgY, transKey, image);
							break;

						case 1:
							imgX = x - GameCanvas.cameraX + data[(i << 2) + 2];
							imgY = y - GameCanvas.cameraY + data[(i << 2) + 3];
							transKey = sign(data[(i << 2) + 1]);
							GameUtils.drawClip(g, frameData[0], frameData[1], frameData[2], 
									frameData[3], imgX, imgY, transKey, image);
							break;
					}
				} else {
					System.out.println("ERROR:" + "Not found image :" + data[i << 2]);
				}
			}
			finished = false;
			frame++;
			// Unlike Enemy.draw, the frame wraps straight to 0, with finished raised until the
			// next draw.
			if ( frame >= animSequences[type][action].length ) {
				frame = 0;
				finished = true;
			}
		} catch (Exception ex) {
			System.out.println("drawFrame err:" + ex + ",debug=\t" + bug + ",type=" + type 
					+ ",action=" + action + ",frame=" + frame);
		}
	}
}
