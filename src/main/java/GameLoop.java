/**
 * 游戏循环线程。
 */
public final class GameLoop implements Runnable {

	public static boolean busy;
	private GameCanvas game;
	public static int phase;
	
	public GameLoop(GameCanvas gc)
	{
		game = gc;
	}

	/**
	 * Only phase 4 does work, resetting scores between garbage collections; busy is cleared
	 * afterwards unless an exception skips that step.
	 */
	public final void run()
	{
		try {
			switch(phase) {
				case 4:
					System.gc();
					game.resetScores();
					System.gc();
					System.gc();
					break;
				
				default:
					break;
			}
			busy = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
