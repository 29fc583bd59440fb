/*
 * Checks the save store on a fresh start: loading before any save reports false and keeps the
 * current values, while a save followed by a load restores the best score and the unlocked levels.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveStoreTest {

	@Test
	public void bestScoreAndUnlockedLevelsSurviveSaveThenLoadAndNoStoreLeavesThem() throws Exception
	{
		Harness.start();
		GameCanvas.bestScore = 4321L;
		GameCanvas.unlockedLevels = 3;
		assertFalse(SaveStore.loadAll());
		assertEquals(4321L, GameCanvas.bestScore);
		assertEquals(3, GameCanvas.unlockedLevels);

		assertTrue(SaveStore.saveAll());
		// Changing the values before loading proves they came back from the record.
		GameCanvas.bestScore = 0L;
		GameCanvas.unlockedLevels = 1;
		assertTrue(SaveStore.loadAll());
		assertEquals(4321L, GameCanvas.bestScore);
		assertEquals(3, GameCanvas.unlockedLevels);

		// A second save overwrites the one record.
		GameCanvas.bestScore = 99L;
		assertTrue(SaveStore.saveAll());
		GameCanvas.bestScore = 0L;
		assertTrue(SaveStore.loadAll());
		assertEquals(99L, GameCanvas.bestScore);
	}
}
