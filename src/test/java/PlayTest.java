/*
 * Plays from the main menu into a level and back, with the steps in name order sharing one game.
 * The first step unlocks two levels and starts the second from level select. The second hides the
 * canvas mid-level and resumes it. The third walks the pause menu's pages and leaves through its
 * confirm to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level select into play, hiding and showing the game, and the pause menu back to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void startAtTheMainMenu() throws Exception
	{
		Harness.toMainMenu();
	}

	static int choice() throws Exception
	{
		return (Integer) Harness.get(Harness.game, "choiceCursor");
	}

	@Test
	public void step1LevelSelectOffersOnlyUnlockedLevelsAndStartsTheChosenOne() throws Exception
	{
		// Set before level select opens, so its list offers two entries; KEY_2 from the first
		// wraps to the second.
		GameCanvas.unlockedLevels = 2;
		Harness.press(Harness.KEY_5);
		assertEquals(12, Harness.screen());
		assertEquals(0, choice());
		Harness.press(Harness.KEY_2);
		assertEquals(1, choice());
		Harness.press(Harness.KEY_8);
		assertEquals(0, choice());
		// KEY_8 from the first entry moves back to the second, which the level value 1 confirms
		// once loading ends.
		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(6, Harness.state());
		Harness.waitForPlay();
		assertEquals(1, GameCanvas.level);
		assertEquals(290, Harness.game.hero.y);
		// Waits until the game has chosen a target, then checks that slot of the pool is live.
		Harness.waitFor("the first fruit", () -> GameCanvas.targetEnemy >= 0);
		assertTrue(GameCanvas.enemies[GameCanvas.targetEnemy].isActive());
	}

	@Test
	public void step2HiddenShowsThePauseScreenAndAKeyReturnsToTheGameWhereItWas() throws Exception
	{
		Enemy first = GameCanvas.enemies[0];
		assertTrue(Harness.musicPlaying());
		Harness.game.hideNotify();
		assertEquals(5, Harness.state());
		assertFalse(Harness.musicPlaying());
		Harness.press(Harness.KEY_5);
		assertEquals(4, Harness.state());
		assertEquals(0, Harness.subState());
		// The same object in slot 0 shows the level went on, rather than being set up again.
		assertSame(first, GameCanvas.enemies[0]);
		assertEquals(1, GameCanvas.level);
		assertTrue(Harness.musicPlaying());
	}

	@Test
	public void step3PauseMenuContinuesOpensVolumeAndHelpAndReturnsToTheMainMenuAfterTheConfirm() throws Exception
	{
		Harness.press(Harness.LEFT_SOFT);
		assertEquals(2, Harness.subState());
		assertEquals(0, Harness.menu());
		Harness.press(Harness.KEY_5);
		assertEquals(0, Harness.subState());

		Harness.press(Harness.LEFT_SOFT);
		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(3, Harness.menu());
		Harness.press(Harness.KEY_4);
		assertEquals(10, Harness.game.getVolume());
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.menu());

		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(4, Harness.menu());
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.menu());

		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(6, Harness.menu());
		assertEquals(4, Harness.state());
		Harness.press(Harness.KEY_5);
		assertEquals(3, Harness.state());
		assertEquals(0, Harness.screen());
	}
}
