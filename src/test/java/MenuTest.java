/*
 * Walks the main menu as one player's session: the steps run in name order and each starts where
 * the last left it, on screen 0. It checks the cursor's wrap and each entry's screen, the volume's
 * limits and the music, and the wrapping and scrolling of the help and about texts. The more-games
 * step comes last because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens, ending with the more-games link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Watching starts before any step, so the last step's counts of requests and endings cover the
	 * whole class.
	 */
	@BeforeClass
	public static void startAtTheMainMenu() throws Exception
	{
		Harness.toMainMenu();
		Harness.watchHost();
	}

	static int cursor() throws Exception
	{
		return (Integer) Harness.get(GameCanvas.class, "menuCursor");
	}

	/** Presses the key until the cursor stands on the entry, at most once round the six entries. */
	static void moveCursorTo(int entry, int keyCode) throws Exception
	{
		// Six presses at most, so a cursor that never reaches the entry fails the assert below
		// instead of looping forever.
		for (int i = 0; i < 6 && cursor() != entry; i++) {
			Harness.press(keyCode);
		}
		assertEquals(entry, cursor());
	}

	@Test
	public void step1MainMenuWrapsOverItsSixEntriesAndEachOpensItsScreen() throws Exception
	{
		Harness.press(Harness.KEY_2);
		assertEquals(5, cursor());
		Harness.press(Harness.KEY_8);
		assertEquals(0, cursor());
		// Screen numbers of entries 0 to 5 in order; the right soft key is expected to return to
		// screen 0 with the cursor kept, so each KEY_8 moves on one entry.
		int[] screens = {12, 13, 3, 4, 5, 6};
		for (int i = 0; i < screens.length; i++) {
			if (i > 0) {
				Harness.press(Harness.KEY_8);
			}
			Harness.press(Harness.KEY_5);
			assertEquals("entry " + i, screens[i], Harness.screen());
			Harness.press(Harness.RIGHT_SOFT);
			assertEquals(0, Harness.screen());
		}
		// From entry 5, one more KEY_8 wraps back to 0.
		Harness.press(Harness.KEY_8);
		assertEquals(0, cursor());
	}

	@Test
	public void step2VolumeMovesByTenWithinZeroToNinetyAndStopsTheMusicAtZero() throws Exception
	{
		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(3, Harness.screen());
		assertEquals(20, Harness.game.getVolume());
		assertTrue(Harness.musicPlaying());
		Harness.press(Harness.KEY_4);
		assertEquals(10, Harness.game.getVolume());
		assertTrue(Harness.musicPlaying());
		Harness.press(Harness.KEY_4);
		Harness.press(Harness.KEY_4);
		assertEquals(0, Harness.game.getVolume());
		assertFalse(Harness.musicPlaying());
		Harness.press(Harness.KEY_6);
		assertEquals(10, Harness.game.getVolume());
		assertTrue(Harness.musicPlaying());
		// Nine steps of ten from 10 would reach 100, so expecting 90 checks the upper limit.
		for (int i = 0; i < 9; i++) {
			Harness.press(Harness.KEY_6);
		}
		assertEquals(90, Harness.game.getVolume());
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.screen());
	}

	static void checkScrolledText(int entry, int screen, String lines, String scroll, String visible) throws Exception
	{
		moveCursorTo(entry, Harness.KEY_8);
		Harness.press(Harness.KEY_5);
		assertEquals(screen, Harness.screen());
		String[] text = (String[]) Harness.get(GameCanvas.class, lines);
		Font font = (Font) Harness.get(GameCanvas.class, "font");
		for (String line : text) {
			assertTrue(line, font.stringWidth(line) <= GameCanvas.screenWidth - 40);
		}
		// last is the highest scroll offset, the rows of text minus the rows on screen: 12 lines
		// with 8 visible gives 4.
		int last = text.length - (Integer) Harness.get(Harness.game, visible);
		assertTrue(last > 0);
		Harness.press(Harness.KEY_2);
		assertEquals(0, Harness.get(Harness.game, scroll));
		// One press more than needed checks that the offset stops at last.
		for (int i = 0; i <= last; i++) {
			Harness.press(Harness.KEY_8);
		}
		assertEquals(last, Harness.get(Harness.game, scroll));
		Harness.press(Harness.KEY_2);
		assertEquals(last - 1, Harness.get(Harness.game, scroll));
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, Harness.screen());
	}

	@Test
	public void step3HelpAndAboutWrapToTheScreenAndStopScrollingAtBothEnds() throws Exception
	{
		checkScrolledText(3, 4, "menuLabels", "menuScroll", "visibleRows");
		checkScrolledText(4, 5, "messageLines", "messageScroll", "visibleLines");
	}

	@Test
	public void step4MoreGamesAsksTheHostForThePortalAndEndsTheMidlet() throws Exception
	{
		moveCursorTo(1, Harness.KEY_2);
		Harness.press(Harness.KEY_5);
		assertEquals(13, Harness.screen());
		assertEquals(0, Harness.endings);
		Harness.press(Harness.KEY_5);
		assertEquals(1, Harness.requested.size());
		assertTrue(Harness.requested.get(0).startsWith("http://"));
		assertEquals(1, Harness.endings);
	}
}
