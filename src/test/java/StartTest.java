/*
 * Follows the opening screens in order on one game, each step waiting or pressing from where the
 * last stopped: state 0 is the splash, 1 the sound prompt, 2 the intro and 3 the menu.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start as a player sees it: splash, sound prompt with sound on, the whole intro, the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void step1SplashShowsTheLogoThenTheSoundPrompt() throws Exception
	{
		Harness.start();
		assertEquals(0, Harness.state());
		assertNotNull(Splash.image);
		// Splash.update moves to state 1 after 25 ticks, so no key is needed.
		Harness.waitFor("the sound prompt", () -> Harness.state() == 1);
	}

	@Test
	public void step2FireTurnsSoundOnAndStartsTheMusic() throws Exception
	{
		Harness.press(Harness.KEY_5);
		assertEquals(2, Harness.state());
		assertTrue((Boolean) Harness.get(Harness.game, "soundEnabled"));
		assertTrue(Harness.musicPlaying());
	}

	@Test
	public void step3IntroPlaysToTheEndThenAKeyOpensTheMainMenu() throws Exception
	{
		// The 20 second wait in waitFor lets the intro end on its own, unlike the soft key skip.
		Harness.waitFor("the intro's end", () -> GameCanvas.introStep == 11);
		assertEquals(2, Harness.state());
		Harness.press(Harness.KEY_8);
		assertEquals(3, Harness.state());
		assertEquals(0, Harness.screen());
	}
}
