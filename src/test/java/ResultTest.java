/*
 * Plays level 0 from one start, in name order: a forced win, two forced losses, then real key
 * input against placed fruit. Wins and losses are forced by setting static game values while the
 * loop runs, then waiting for the sub-state the loop moves into. Saves are checked by clearing a
 * value and reading it back through SaveStore.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A level won, a level lost and one left from the fail screen, then play itself: walking, jumping,
 * attacking, a hit and a miss.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {

	@BeforeClass
	public static void startTheFirstLevel() throws Exception
	{
		Harness.toMainMenu();
		// The first KEY_5 opens level select from entry 0; the second starts its first entry,
		// level 0.
		Harness.press(Harness.KEY_5);
		Harness.press(Harness.KEY_5);
		Harness.waitForPlay();
	}

	static int result(String name) throws Exception
	{
		return (Integer) Harness.get(Harness.game, name);
	}

	@Test
	public void step1PassingTheThresholdOpensTheResultUnlocksTheNextLevelAndSaves() throws Exception
	{
		assertEquals(0, GameCanvas.level);
		GameCanvas.levelPoints = 10001;
		Harness.waitFor("the result", () -> Harness.subState() == 3 && result("resultFrame") > 0);
		assertEquals(1, GameCanvas.level);
		assertEquals(2, GameCanvas.unlockedLevels);
		assertEquals(10000, result("baseScore"));
		// Each kill adds 61, each miss takes 31 and the best streak is worth 501 apiece: 4 kills,
		// 1 miss and a streak of 2 give 10000 + 244 - 31 + 1002 = 11215.
		assertEquals(10000 + Enemy.killCount * 61 - Enemy.missCount * 31 + Harness.game.hero.bestStreak * 501,
				result("totalScore"));
		// Clearing to 1 first proves that the 2 seen after loadAll came from the saved record.
		GameCanvas.unlockedLevels = 1;
		assertTrue(SaveStore.loadAll());
		assertEquals(2, GameCanvas.unlockedLevels);
		Harness.press(Harness.LEFT_SOFT);
		Harness.waitForPlay();
		assertEquals(1, GameCanvas.level);
	}

	/** A hit, then a fall from high up that lasts the forty frames losing needs. */
	static void loseAfterAHitAndALongFall() throws Exception
	{
		CollisionHandler.hit = true;
		Harness.game.hero.y = -3000;
		// Action 2 with y at -3000, far above the ground at 290, keeps the hero in the air for
		// many frames.
		Harness.game.hero.setAction(2);
		Harness.waitFor("the fail screen", () -> Harness.subState() == 4);
	}

	@Test
	public void step2AfterAHitAFallOfFortyFramesOpensTheFailScreenAndSavesTheBestScore() throws Exception
	{
		GameCanvas.score = 777;
		loseAfterAHitAndALongFall();
		assertTrue(Harness.game.fallFrames >= 40);
		assertEquals(777, GameCanvas.score);
		assertEquals(777, GameCanvas.bestScore);
		// Zeroing and then loading confirms that the fail screen wrote 777 to the store.
		GameCanvas.bestScore = 0;
		assertTrue(SaveStore.loadAll());
		assertEquals(777, GameCanvas.bestScore);
		Harness.press(Harness.LEFT_SOFT);
		Harness.waitForPlay();
	}

	@Test
	public void step3QuittingFromTheFailScreenLeavesTheNextGamesPauseMenuItsOwnConfirm() throws Exception
	{
		loseAfterAHitAndALongFall();
		// The right soft key on the fail screen is expected to open the pause menu's leave
		// confirm, page 6.
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(6, Harness.menu());
		Harness.press(Harness.KEY_5);
		assertEquals(3, Harness.state());
		Harness.press(Harness.KEY_5);
		Harness.press(Harness.KEY_5);
		Harness.waitForPlay();
		Harness.press(Harness.LEFT_SOFT);
		// KEY_2 from the pause list's first entry wraps to its last, the leave confirm.
		Harness.press(Harness.KEY_2);
		Harness.press(Harness.KEY_5);
		assertEquals(6, Harness.menu());
		// Backing out of this confirm returns to the pause menu, not to the last game's fail screen.
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(2, Harness.subState());
		assertEquals(0, Harness.menu());
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.subState());
	}

	@Test
	public void step4HeroWalksJumpsAndAttacksAHitScoresAndAFallenFruitIsMissed() throws Exception
	{
		Player2 hero = Harness.game.hero;
		assertEquals(80, hero.x);
		Harness.game.keyPressed(Harness.KEY_6);
		// x starts at 80, so passing 100 shows several walking frames.
		Harness.waitFor("a walk", () -> hero.action == 1 && hero.x > 100);
		Harness.game.keyReleased(Harness.KEY_6);
		Harness.waitFor("a stop", () -> hero.action == 0);

		Harness.press(Harness.KEY_2);
		assertEquals(2, hero.action);
		assertTrue(hero.y < 290);
		Enemy fruit = GameCanvas.enemies[GameCanvas.findFreeSlot(GameCanvas.enemies)];
		fruit.setup(0, hero.x, hero.y - 30, 43, 34);
		Harness.game.keyPressed(Harness.KEY_5);
		// The fruit is put back in front of the hero's head on every poll, so the attack meets it
		// while the hero rises and falls.
		Harness.waitFor("a hit", () -> {
			fruit.x = hero.x;
			fruit.y = hero.y - 30;
			return GameCanvas.score > 0;
		});
		Harness.game.keyReleased(Harness.KEY_5);
		assertEquals(3, hero.action);
		assertTrue(GameCanvas.bonus >= 100);
		assertTrue(GameCanvas.energy > 0);
		assertTrue(CollisionHandler.hit);

		int missed = Enemy.missCount;
		Enemy fallen = GameCanvas.enemies[GameCanvas.findFreeSlot(GameCanvas.enemies)];
		// A fruit 400 pixels below the view's top is expected to be counted as missed by the
		// running loop and left at action 1.
		fallen.setup(0, 100, GameCanvas.cameraY + 400, 43, 34);
		Harness.waitFor("a miss", () -> Enemy.missCount > missed);
		assertEquals(1, fallen.action);
	}
}
