/*
 * Drives the main menu's last entry, expected to be screen 6, and checks that only its second
 * confirming press asks the host for one web address and ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitConfirmShowsTheInfoThenOpensThePortalAndEndsTheMidlet() throws Exception
	{
		Harness.toMainMenu();
		Harness.watchHost();
		// KEY_2 from entry 0 wraps the cursor to the last entry.
		Harness.press(Harness.KEY_2);
		Harness.press(Harness.KEY_5);
		assertEquals(6, Harness.screen());
		Harness.press(Harness.KEY_5);
		assertTrue((Boolean) Harness.get(GameCanvas.class, "showingExitInfo"));
		assertEquals(0, Harness.endings);
		Harness.press(Harness.KEY_5);
		assertEquals(1, Harness.requested.size());
		assertTrue(Harness.requested.get(0).startsWith("http://"));
		assertEquals(1, Harness.endings);
	}
}
