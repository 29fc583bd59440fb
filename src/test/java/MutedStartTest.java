import static org.junit.Assert.*;

import org.junit.Test;

public class MutedStartTest {

	@Test
	public void rightSoftKeyTurnsSoundOffAndLeftSoftKeySkipsTheIntro() throws Exception
	{
		Harness.start();
		Harness.waitFor("the sound prompt", () -> Harness.state() == 1);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(2, Harness.state());
		assertFalse((Boolean) Harness.get(Harness.game, "soundEnabled"));
		assertEquals(0, Harness.game.getVolume());
		assertFalse(Harness.musicPlaying());
		// The intro's own effects take seconds; the soft key ends it at once and opens the menu.
		Harness.press(Harness.LEFT_SOFT);
		assertEquals(11, GameCanvas.introStep);
		Harness.waitFor("the main menu", () -> Harness.state() == 3 && Harness.screen() == 0);
	}
}
