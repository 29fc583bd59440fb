/*
 * Checks game rules directly, with the loop thread stopped so only the test changes the game. Each
 * test starts from freshFrame's reset: every enemy slot freed, the scores zeroed and the hero
 * standing at (100, 200) facing right. frame() runs one timer step of the canvas, and strike()
 * places a fruit on the hero and runs collisions once, so each hit's results can be read straight
 * after it. Later tests cover drawing, the list type, text wrapping and key mapping.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked frame by frame: the game loop is stopped and the canvas's own
 * frame step is called directly on a level that enterState has set up.
 */
public class RulesTest {

	static GameCanvas game;
	static Player2 hero;

	@BeforeClass
	public static void enterALevelWithTheLoopStopped() throws Exception
	{
		game = Harness.start();
		Harness.waitFor("the sound prompt", () -> Harness.state() == 1);
		// With running cleared and a short wait, the test expects the loop to have stopped before
		// enterState(4) sets up play by hand.
		Harness.set(GameCanvas.class, "running", false);
		Thread.sleep(300);
		Harness.call(game, "enterState", new Class<?>[] {int.class}, 4);
		hero = game.hero;
	}

	@Before
	public void freshFrame() throws Exception
	{
		for (Enemy e : GameCanvas.enemies) {
			// State -1 frees each slot; action 1 is the value a missed fruit is left with.
			e.state = -1;
			e.action = 1;
		}
		GameCanvas.score = 0;
		GameCanvas.bonus = 0;
		GameCanvas.energy = 0;
		GameCanvas.cameraY = 0;
		CollisionHandler.frameHits = 0;
		CollisionHandler.hit = false;
		hero.streak = 0;
		hero.cooldown = 0;
		hero.bestStreak = 0;
		hero.x = 100;
		hero.y = 200;
		hero.direction = 1;
		hero.setAction(0);
		Harness.set(GameCanvas.class, "subState", 0);
	}

	static void frame() throws Exception
	{
		Harness.call(game, "updateTimers", new Class<?>[0]);
	}

	static Enemy fruit(int type, int y) throws Exception
	{
		Enemy e = GameCanvas.enemies[0];
		e.setup(type, hero.x, y, 43, 34);
		return e;
	}

	static void strike(Enemy e) throws Exception
	{
		e.x = hero.x;
		e.y = hero.y;
		// The dash: collisions are checked on every frame of it.
		hero.action = 4;
		GameCanvas.collisionHandler.checkCollisions(hero);
	}

	@Test
	public void hitRulesPerFruitType() throws Exception
	{
		Enemy twoHits = fruit(1, hero.y);
		strike(twoHits);
		// Type 1 takes two hits: the first scores nothing and moves the fruit to action 2.
		assertEquals(0, GameCanvas.score);
		assertEquals(2, twoHits.action);
		strike(twoHits);
		assertEquals(100, GameCanvas.score);
		assertEquals(1, GameCanvas.energy);

		GameCanvas.score = 0;
		Enemy threeHits = fruit(2, hero.y);
		strike(threeHits);
		strike(threeHits);
		assertEquals(3, threeHits.action);
		assertEquals(0, GameCanvas.score);
		strike(threeHits);
		assertEquals(100, GameCanvas.score);

		GameCanvas.score = 0;
		Enemy bonus = fruit(8, hero.y);
		strike(bonus);
		// Type 8 adds a 1100 bonus; the score is expected at 1200, that bonus plus the 100 of a
		// hit.
		assertEquals(1100, GameCanvas.bonus);
		assertEquals(1200, GameCanvas.score);
		assertEquals(4, bonus.action);

		// Every scoring hit adds one energy first; type 9 then adds ten, or fills it from above 40.
		GameCanvas.energy = 35;
		strike(fruit(9, hero.y));
		// 35 + 1 + 10 = 46; the second hit starts from 47, above 40, so energy fills to 50.
		assertEquals(46, GameCanvas.energy);
		strike(fruit(9, hero.y));
		assertEquals(50, GameCanvas.energy);

		// Type 7 only exists high up; lower down it is turned into type 5.
		assertEquals(5, fruit(7, hero.y).type);
		hero.y = -2000;
		strike(fruit(7, -2000));
		// High up, type 7 is expected to launch the hero: action 6, with vy and pending both 10.
		assertEquals(6, hero.action);
		assertEquals(10, hero.vy);
		assertEquals(10, hero.pending);
	}

	@Test
	public void aFruitBelowTheViewIsMissedOnceAndASlotNeverSetUpIsNot() throws Exception
	{
		Enemy.missCount = 0;
		Enemy fallen = fruit(0, 100);
		GameCanvas.enemies[1] = new Enemy(game);
		GameCanvas.cameraY = -400;
		// Two passes check that the same fallen fruit is counted only once.
		Harness.call(GameCanvas.class, "despawnOffscreen", new Class<?>[0]);
		Harness.call(GameCanvas.class, "despawnOffscreen", new Class<?>[0]);
		assertEquals(1, Enemy.missCount);
		assertEquals(1, fallen.action);
	}

	@Test
	public void comboGrowsInsideItsWindowAndKeepsTheBest() throws Exception
	{
		hero.setAction(0);
		hero.y = 290;
		CollisionHandler.frameHits = 2;
		frame();
		assertEquals(2, hero.streak);
		assertEquals(19, hero.cooldown);
		CollisionHandler.frameHits = 1;
		// A hit while the window is still open adds to the streak: 2 + 1 = 3.
		frame();
		assertEquals(3, hero.streak);
		assertEquals(3, hero.bestStreak);
		// Eighteen more frames without hits let the window close, so the streak resets while
		// bestStreak keeps 3.
		for (int i = 0; i < 18; i++) {
			frame();
		}
		assertEquals(0, hero.streak);
		assertEquals(3, hero.bestStreak);
		CollisionHandler.frameHits = 1;
		frame();
		assertEquals(1, hero.streak);
		assertEquals(3, hero.bestStreak);
	}

	@Test
	public void resultAfterTheLastLevelUsesTheTopThresholdAndSixfoldRewards() throws Exception
	{
		Harness.set(GameCanvas.class, "subState", 3);
		Harness.set(game, "resultFrame", 0);
		GameCanvas.level = 0;
		Enemy.killCount = 10;
		Enemy.missCount = 3;
		hero.bestStreak = 5;
		frame();
		// With level 0 the rewards are six times 61, 31 and 501: 40000 + 3660 - 558 + 15030 =
		// 58132.
		assertEquals(40000 + 10 * 366 - 3 * 186 + 5 * 3006, Harness.get(game, "totalScore"));
		// Computed once: later frames keep the totals.
		Enemy.killCount = 0;
		frame();
		assertEquals(40000 + 10 * 366 - 3 * 186 + 5 * 3006, Harness.get(game, "totalScore"));
	}

	@Test
	public void cameraClimbsWithTheHeroButNeverScrollsBelowTheGround() throws Exception
	{
		hero.setAction(0);
		hero.y = -500;
		frame();
		// A hero far above moves the camera only 10 pixels in one frame, from 0 to -10.
		assertEquals(-10, GameCanvas.cameraY);

		GameCanvas.cameraY = 0;
		hero.setAction(2);
		// One pixel above the ground and falling at 5, the hero is expected to land at 290 while
		// the camera stays at 0.
		hero.y = 289;
		hero.vy = 5;
		frame();
		assertEquals(290, hero.y);
		assertEquals(0, GameCanvas.cameraY);
	}

	@Test
	public void heroIsHeldTwentyPixelsInsideTheScreenEdgesAndAboveTheGround() throws Exception
	{
		hero.x = 25;
		hero.y = 285;
		hero.setDirection(0, true);
		hero.setSpeed(10, 10);
		hero.move();
		// Left 10 from x 25 would give 15, but the hero is held at 20; down 10 from 285 would give
		// 295, but it stops at 290.
		assertEquals(20, hero.x);
		assertEquals(290, hero.y);
		hero.x = GameCanvas.screenWidth - 25;
		hero.setDirection(1, true);
		hero.move();
		assertEquals(GameCanvas.screenWidth - 20, hero.x);
		assertEquals(290, hero.y);
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static int heroDrawnAt(int x, int y)
	{
		Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		hero.draw(screen.getGraphics());
		return pixel(screen, x, y);
	}

	@Test
	public void heroIsDrawnFacingItsDirectionFromItsGroupsImage() throws Exception
	{
		// The standing frame's lowest part lies right of x facing right, and left of it facing left.
		int heroColour = pixel(Role.roleImages[0], 0, 0);
		assertEquals(heroColour, heroDrawnAt(hero.x + 30, hero.y - 10));
		hero.setDirection(0, true);
		assertEquals(0xffffff, heroDrawnAt(hero.x + 30, hero.y - 10));
		assertEquals(heroColour, heroDrawnAt(hero.x - 30, hero.y - 10));
		// Type 3 is expected to draw from roleImages[4], so types and images do not pair one to
		// one.
		hero.type = 3;
		hero.setAction(0);
		int drawn = heroDrawnAt(hero.x, hero.y - 20);
		hero.type = 0;
		assertEquals(pixel(Role.roleImages[4], 0, 0), drawn);
	}

	@Test
	public void drawClipMirrorsFlipsAndTurnsTheRegionByItsTransform() throws Exception
	{
		// Expected 2 by 2 results for transforms 0 to 3: unchanged, mirrored left to right,
		// flipped top to bottom, and both, which turns the square half a turn.
		int[] square = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
		int[][] drawn = {square, {0x00ff00, 0xff0000, 0xffff00, 0x0000ff}, {0x0000ff, 0xffff00, 0xff0000, 0x00ff00},
				{0xffff00, 0x0000ff, 0x00ff00, 0xff0000}};
		for (int transform = 0; transform < 4; transform++) {
			Image target = Image.createImage(2, 2);
			GameUtils.drawClip(target.getGraphics(), 0, 0, 2, 2, 0, 0, transform, Image.createRGBImage(square, 2, 2, false));
			for (int i = 0; i < 4; i++) {
				assertEquals("transform " + transform + " pixel " + i, drawn[transform][i], pixel(target, i % 2, i / 2));
			}
		}
	}

	@Test
	public void intListGrowsByThreeQuartersAndKeepsItsValues() throws Exception
	{
		IntList list = new IntList();
		for (int i = 0; i < 30; i++) {
			list.add(i * 3);
			if (i == 10) {
				assertEquals(17, ((int[]) Harness.get(list, "items")).length);
			}
		}
		// Growth adds three quarters of the length with integer division: 17 + 12 = 29, then 29 +
		// 21 = 50, room for the 30 values.
		assertEquals(29 + 29 * 3 / 4, ((int[]) Harness.get(list, "items")).length);
		for (int i = 0; i < 30; i++) {
			assertEquals(i * 3, list.get(i));
		}
		// Reads outside 0 to size - 1, above or below, return -1 instead of throwing.
		assertEquals(-1, list.get(30));
		assertEquals(-1, list.get(-1));
	}

	static String[] wrap(String text, int width) throws Exception
	{
		return (String[]) Harness.call(GameCanvas.class, "wrapText", new Class<?>[] {String.class, Font.class, int.class},
				text, Harness.get(GameCanvas.class, "font"), width);
	}

	@Test
	public void wrapTextBreaksAtNewlinesAndAtTheWidthAndLosesNoText() throws Exception
	{
		assertArrayEquals(new String[] {"ab", "cd"}, wrap("ab\ncd", 200));
		assertEquals(0, wrap("", 200).length);
		Font font = (Font) Harness.get(GameCanvas.class, "font");
		String text = GameUtils.introText;
		String[] lines = wrap(text, 100);
		StringBuilder joined = new StringBuilder();
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= 100);
			joined.append(line);
		}
		// Newlines are dropped where lines break, and joining the lines must give back every other
		// character.
		assertEquals(text.replace("\n", ""), joined.toString());
	}

	static int map(int keyCode) throws Exception
	{
		return (Integer) Harness.call(game, "mapKey", new Class<?>[] {int.class}, keyCode);
	}

	@Test
	public void keysMapToTheirBitsAndAPressIsSeenOnce() throws Exception
	{
		// Digit keys 2, 8, 4, 6, 5 and 0 and the two soft keys map to single bits; the device's
		// codes for the four directions map to the same bits as 2, 8, 4 and 6.
		int[][] pairs = {{50, 1}, {56, 2}, {52, 4}, {54, 8}, {53, 16}, {48, 32}, {-6, 4096}, {-7, 8192},
				{game.getKeyCode(Canvas.UP), 1}, {game.getKeyCode(Canvas.DOWN), 2},
				{game.getKeyCode(Canvas.LEFT), 4}, {game.getKeyCode(Canvas.RIGHT), 8}};
		for (int[] pair : pairs) {
			assertEquals("key " + pair[0], pair[1], map(pair[0]));
		}
		game.keyPressed(53);
		assertTrue(GameCanvas.isKeyHeld(16));
		assertFalse(GameCanvas.isKeyPressed(8));
		// isKeyPressed reports a press once and then false, while isKeyHeld stays true until the
		// release.
		assertTrue(GameCanvas.isKeyPressed(16));
		assertFalse(GameCanvas.isKeyPressed(16));
		assertTrue(GameCanvas.isKeyHeld(16));
		game.keyPressed(54);
		game.keyReleased(54);
		// A press and release between two checks is expected to leave no press to report.
		assertFalse(GameCanvas.isKeyPressed(8));
		game.keyReleased(53);
		assertFalse(GameCanvas.isKeyHeld(16));
	}
}
