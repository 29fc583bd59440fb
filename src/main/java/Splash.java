import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面：显示标志，片刻之后进入声音提示。
 */
public final class Splash {

	/**
	 * The logo, also drawn by the exit and more-games screens.
	 */
	static Image image;

	private static int ticks;

	public Splash()
	{
		image = GameUtils.loadImage("/splash/0.png");
	}

	public static void tick()
	{
		ticks++;
	}

	public static void update()
	{
		// 25 frames of 80 ms, about two seconds.
		if ( ticks >= 25 ) {
			MyMIDlet.gameCanvas.changeState(1);
		}
	}

	public static void paint(Graphics g)
	{
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(image, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}
}
