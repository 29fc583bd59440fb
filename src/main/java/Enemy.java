/*
 * Falling enemies kept in a fixed pool of slots: spawn picks a free slot, places it above the
 * camera with a random type, and setup rebuilds its animation tables and starts action 0. Each
 * tick, draw renders the parts of the current frame and advances the frame, marking the end of an
 * animation in finished; update then reads that mark once and moves the enemy by its velocity. So
 * draw must keep running for animations to end. Action 4 leads to action 1, and when action 1 ends
 * the slot is freed by setting state to -1. Shared static counters track misses and kills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 敌人对象，包含敌人核心数据。
 */
public final class Enemy extends Sprite {

	/**
	 * Indexed [type][action][step]; each entry is a frame ID into frameParts[type].
	 */
	private short[][][] frames;//帧

	/**
	 * Per type and frame ID, groups of four shorts: image index, a signed 1-based index into
	 * sourceRects whose sign picks mirroring, an x offset and a y offset from the enemy's
	 * position.
	 */
	private short[][][] frameParts;

	/**
	 * Per type, {x, y, width, height} source rectangles inside that type's image.
	 */
	private short[][][] sourceRects;

	/**
	 * Only the first row is read, giving spawned enemies a 43 by 34 box.
	 */
	private static short[][] sizes 
		= { {43, 34}, {24, 23}, {21, 20}, {18, 17}, {13, 12} };

	/**
	 * Filled by loadImages and indexed by the first entry of each part; draw skips parts whose
	 * image is null.
	 */
	static Image[] images;

	private int speed = 3;
	private int[] actionSpeeds = {3, 3, 2, 2, 1, 1};

	/**
	 * Hit stage read by CollisionHandler: actions 1 and 4 set it to 0, action 2 sets it to 1 and
	 * action 3 sets it to 2.
	 */
	int subState = 0;

	public static int missCount = 0;

	public static int killCount = 0;

	public Enemy(GameCanvas c)
	{
		super(c);
		// The slot starts free: state -1 keeps isActive false until setup runs.
		super.state = -1;
	}

	public static void spawn()
	{
		// The x position is a multiple of 40 plus 20; for example, a value of 2 gives 100.
		int x = GameUtils.nextRandom(6) * 40 + 20;
		// Starts one box height (34) above the camera's top, so the enemy falls into view.
		int y = GameCanvas.cameraY - (sizes[0][1]);
		int idx = GameCanvas.findFreeSlot(GameCanvas.enemies);
		if ( idx != -1 ) {
			GameCanvas.enemies[idx].type = GameUtils.nextRandom(7);
			GameCanvas.enemies[idx].setup(GameCanvas.enemies[idx].type, x, y, sizes[0][0], sizes[0][1]);
			GameCanvas.targetEnemy = idx;
		}
	}

	/**
	 * Sets state to 0 before anything else, so the slot counts as active; the tables are built
	 * before the first draw. changeAction(0) runs before speed is reassigned, so its first step
	 * uses the speed left from this slot's last use (3 on a new object).
	 */
	public final void setup(int type, int x , int y, int w, int h)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		super.state = 0;
		initTables();
		changeAction(0);
		speed = actionSpeeds[GameCanvas.level];
		subState = 0;
		// Types below 7 fall 3 per step; types 7 and above fall 1.
		if ( this.type < 7 ) {
			speed = 3;
		} else {
			speed = 1;
		}
		// Type 7 is kept only when y is at most -1000; otherwise it becomes type 5.
		if ( this.type == 7 && this.y > -1000 ) {
			System.out.println("this.y = " + this.y);
			this.type = 5;
		}
	}

	/**
	 * Each known action sets a vertical velocity, moves one step at once and restarts at frame 0;
	 * actions 1 and 4 fall at 2. An unknown action only clears finished.
	 */
	public final void changeAction(int nextAction) 
	{
		boolean switchTo = true;
		finished = false;
		switch (nextAction) {
			case 0:
				setVelocity(0, speed);
				applyVelocity();
				break;
			
			case 1:
				subState = 0;
				setVelocity(0, 2);
				applyVelocity();
				break;

			case 2:
				subState = 1;
				setVelocity(0, speed);
				applyVelocity();
				break;

			case 3:
				subState = 2;
				setVelocity(0, speed);
				applyVelocity();
				break;

			case 4:
				subState = 0;
				setVelocity(0, 2);
				applyVelocity();
				break;
			
			default:
				switchTo = false;
				break;
		}
		if ( switchTo ) {
			action = nextAction;
			frame = 0;
		}
	}


	/**
	 * Horizontal velocity is always zero; the vx argument is not used.
	 */
	private void setVelocity(int vx, int vy)
	{
		this.vx = 0;
		this.vy = vy;
	}

	private void applyVelocity()
	{
		x += vx;
		y += vy;
	}

	public final void draw(Graphics g)
	{
		// Frame ID for the current type, action and frame; it selects the list of parts in
		// frameParts.
		short frameID = frames[type][action][frame];
		short[] data = frameParts[type][frameID];//帧片段
		for ( int i = 0; i < data.length >> 2; i++ ) {//遍历一个帧里每一片段
			// The absolute value of the second entry, minus one, selects the source rectangle; its
			// sign is passed through facingOf to choose the transform.
			short[] frameData = 
				sourceRects[type][Math.abs(data[(i << 2) + 1]) - 1];//帧片段原始矩形区域
			Image image = images[Math.abs(data[i << 2])];//找到该片段对应的图片
			if ( image != null ) {
				int imgX = 0;
				int imgY = 0;
				int transKey = 0;
				// With flip 0 the part is mirrored about x: for x 100, camera 0, offset -16 and
				// width 33, it is drawn at 100 + 16 - 33 = 83. With flip 1 it is drawn at 84. Any
				// other flip value draws nothing, but the frame still advances.
				switch (flip) {
					case 0:
						//截取其中任一片段，进行绘制
						imgX = x - GameCanvas.cameraX - data[(i << 2) + 2] - frameData[2];
						imgY = y - GameCanvas.cameraY + data[(i << 2) + 3];
						transKey = facingOf(-data[(i << 2) + 1]);
						GameUtils.drawClip(g, frameData[0], frameData[1], frameData[2], 
								frameData[3], imgX, imgY, transKey, image);
						break;

					case 1:
						imgX = x - GameCanvas.cameraX + data[(i << 2) + 2];
						imgY = y - GameCanvas.cameraY + data[(i << 2) + 3];
						transKey = facingOf(data[(i << 2) + 1]);
						GameUtils.drawClip(g, frameData[0], frameData[1], frameData[2], 
								frameData[3], imgX, imgY, transKey, image);
						break;

					default:
						break;
				}
			}
		}
		// The frame sticks at the last entry and finished is set; update then resets the frame to
		// 0, so most actions loop.
		frame += 1;
		if(frame >= frames[type][action].length) {
			frame = frames[type][action].length - 1;
			finished = true;
		}	
	}

	private static int facingOf(int flip) 
	{
		if(flip > 0) {
			return 0;
		} else if(flip < 0) {
			return 1;
		} else {
			return -1;
		}
	}


	public final void update()
	{
		switch (action) {
			case 0:
				if ( takeFinished() ) {
					frame = 0;
				}
				applyVelocity();
				break;

			case 1:
				if ( takeFinished() ) {
					frame = 0;
					// Frees the slot: isActive returns false from now on.
					state = -1;
				}
				applyVelocity();
				break;

			case 2:
				if ( takeFinished() ) {
					frame = 0;
				}
				applyVelocity();
				break;

			case 3:
				if ( takeFinished() ) {
					frame = 0;
				}
				applyVelocity();
				break;

			case 4:
				if ( takeFinished() ) {
					frame = 0;
					changeAction(1);
				}
				applyVelocity();
				break;
			default:
				break;
		}
	}

	/**
	 * Reads and clears the flag in one step, so each end of an animation is acted on only once.
	 */
	private boolean takeFinished()
	{
		boolean take = finished;
		finished = false;
		return take;
	}

	public final boolean isActive()
	{
		return state != -1;
	}

	/**
	 * The guard stops a second call from counting the same enemy as another miss.
	 */
	public final void onMiss()
	{
		if ( action != 1 ) {
			changeAction(1);
			missCount++;
			System.out.println("miss:" + missCount);
		}
	}

	/**
	 * For x 100, y 200 and a 43 by 34 box, this gives {79, 166, 43, 34}: the box is centred on x
	 * and rises from y.
	 */
	public final int[] getBounds()
	{
		return new int[] {x - (width >> 1), y - height, width, height};
	}

	private void initTables()
	{
		// Rebuilt on every setup call. Each type row lists frame-ID sequences per action; type 0
		// has rows for actions 0 and 1 only.
		frames = new short[][][] { 
			{{0, 0, 0}, {1, 1}}, 
			{{0, 0, 0}, {1, 1, 1}, {2, 2, 2}}, 
			{{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 3}}, 
			{{0}, {1}, {1}, {1}, {0, 1}}, 
			{{0}, {2}, {2}, {2}, {0, 1, 1, 1, 2}}, 
			{{0}, {2}, {2}, {2}, {0, 1, 1, 1, 2}}, 
			{{0}, {2}, {2}, {2}, {0, 1, 1, 1, 2}}, 
			{{0}, {2}, {2}, {2}, {0, 1, 1, 1, 2}}, 
			{{0}, {2}, {2}, {2}, {0, 1, 1, 1, 2}}, 
			{{0}, {0}, {0}, {0}, {0, 0, 0, 0, 0}}, 
		};
		frameParts = new short[][][] {
			{
				{0, 1, -16, -34}, //数据分别为：帧片段在image中的索引，-片段原始矩形区域序号, 片段相对以role宽单位做偏移的X坐标, 片段相对以role高单位做偏移的Y坐标
				{0, 2, -16, -34},
			},
			{
				{1, 1, -19, -40}, 
				{1, 2, -19, -40}, 
				{1, 2, -19, -40},
			},
			{
				{2, 1, -20, -43}, 
				{2, 3, -20, -43}, 
				{2, 2, -20, -43}, 
				{2, 3, -20, -43},
			},
			{
				{3, 1, -15, -21},
				{3, 2, -4, -40, 3, 4, -21, -13, 3, 3, -21, -30},
			},
			{
				{4, 1, -14, -29},
				{4, 11, -30, -26, 4, 2, 5, -27},
				{4, 7, -19, -34, 4, 3, -17, -17},
			},
			{
				{5, 3, -19, -39},
				{5, 4, -26, -46},
				{5, 2, -27, -58, 5, 1, -27, -29},
			},
			{
				{6, 2, 0, -46, 6, 6, -13, -18},
				{6, 3, -34, -25, 6, 5, 10, -39},
				{6, 4, -19, -49, 6, 1, -20, -28},
			},
			{
				{7, 1, -24, -35},
				{7, 2, -24, -35},
				{7, 3, -24, -35},
			},
			{
				{8, 1, -18, -45},
				{8, 2, -18, -45},
				{8, 3, -18, -45},
			},
			{
				{9, 1, -12, -32},
			},
		};
		sourceRects = new short[][][] {
			{
				{66, 0, 33, 34},
				{66, 0, 33, 34},
			},//0/
			{
				{0, 0, 38, 40},
				{38, 0, 38, 40},
			},//1//
			{
				{0, 0, 40, 43},
				{40, 0, 40, 43},
				{80, 0, 40, 43},
			},//2//
			{
				{0, 0, 31, 21},
				{31, 0, 24, 21},
				{0, 21, 23, 17},
				{23, 21, 19, 13},
			},//3////
			{
				{0, 0, 27, 31},
				{27, 0, 28, 29},
				{0, 31, 42, 23},
				{42, 32, 1, 1},
				{42, 33, 1, 1},
				{42, 34, 1, 1},
				
				{0, 54, 42, 17},
				{42, 66, 1, 1},
				{42, 67, 1, 1},
				{42, 68, 1, 1},
				
				{0, 71, 25, 26},
				{25, 71, 1, 1},
				{26, 71, 1, 1},
				{25, 89, 1, 1},
				{26, 91, 1, 1},
				{26, 92, 1, 1},
			},//4/////
			{
				{0, 0, 55, 29},
				{55, 0, 55, 29},
				{51, 29, 39, 39},
				{0, 30, 51, 46},
			},//5////
			{
				{0, 0, 41, 28},
				{41, 0, 13, 28},
				{54, 0, 27, 26},
				{81, 0, 38, 21},
				{0, 28, 23, 36},
				{23, 28, 25, 18},
			},//6//////
			{
				{0, 0, 47, 35},
				{47, 0, 47, 35},
				{94, 0, 47, 35},
			},//7//
			{
				{0, 0, 36, 45},
				{36, 0, 36, 45},
				{72, 0, 36, 45},
			},//8//
			{
				{0, 0, 24, 32},
			},//9/
		};
	}



	/**
	 * Loads ten images, /role/b0.png to /role/b9.png, one per type index; this must run before any
	 * draw.
	 */
	public static void loadImages()
	{
		images = new Image[10];
		for ( int i = 0; i < images.length; i++ ) {
			images[i] = GameUtils.loadImage("/role/b" + i + ".png");
		}
	}




}
