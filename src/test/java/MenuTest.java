/*
 * Each test starts the MIDlet on a new record store and drives it only through key presses via
 * Phone, then checks GameCanvas's static screen state, its fade timer and, by reflection, private
 * canvas fields. Most waits go through Phone.until, because the canvas moves on with its own
 * timer, so a state can lag the press that caused it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 1 to 4 and 13: the start, the main menu, the two-page screens and Exit.
 */
public class MenuTest {

	@Before
	public void start() throws Exception {
		Phone.start(true);
	}

	@Test
	public void loadingBarAndIntroLeadToMainMenu() throws Exception {
		// start() has waited for the loading bar to fill and the intro to show
		assertEquals(0, GameCanvas.fadeTimer);
		Phone.press(Phone.FIRE);
		Phone.until(() -> GameCanvas.screenState == GameCanvas.MAIN_MENU);
	}

	@Test
	public void menuWrapsAndSlidesItemsIn() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		// The selection starts at 0, so UP wraps to the last item, 5; two DOWNs then pass 0 and
		// stop on 1, the instructions.
		assertEquals(5, Phone.field(Phone.midlet.canvas, "mainSelection"));
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(1, Phone.field(Phone.midlet.canvas, "mainSelection"));
		Phone.press(Phone.FIRE);
		// the screen slides in, and takes no key until it is in
		assertEquals(GameCanvas.INSTRUCTIONS, GameCanvas.screenState);
		assertTrue(GameCanvas.fadeTimer > 0);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.INSTRUCTIONS, GameCanvas.screenState);
	}

	@Test
	public void instructionsHaveTwoPages() throws Exception {
		Phone.open(1);
		pages(GameCanvas.INSTRUCTIONS, "Protect the city by", "on the keypad. Save");
	}

	@Test
	public void aboutHasTwoPages() throws Exception {
		Phone.open(4);
		pages(GameCanvas.ABOUT, "Did you know that", " prepared menu of");
	}

	/**
	 * The page text sits in the renderer's buffer and may change only after the key has been
	 * handled, so each check of its first line waits instead of asserting at once.
	 */
	private static void pages(int screen, String first, String second) throws Exception {
		TextRenderer buffer = ((GameScreen) Phone.field(Phone.midlet.canvas, "renderer")).buffer;
		assertEquals(screen, GameCanvas.screenState);
		Phone.until(() -> first.equals(buffer.lines.elementAt(0)));
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(1, Phone.midlet.canvas.pageIndex);
		Phone.until(() -> second.equals(buffer.lines.elementAt(0)));
		Phone.press(Phone.UP, Phone.UP);
		assertEquals(0, Phone.midlet.canvas.pageIndex);
		Phone.press(Phone.FIRE);
		Phone.until(() -> GameCanvas.screenState == GameCanvas.MAIN_MENU);
	}

	@Test
	public void exitEndsTheMidletFromEitherMenu() throws Exception {
		Phone.open(5);
		// Exit is done once the host no longer holds this game as its current MIDlet; the restart
		// below keeps the same store and tries the pause menu's Exit.
		Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof DoomsDay_N40));
		assertTrue(DoomsDay_N40.stopped);
		Phone.start(false);
		Phone.play();
		// the pause menu's last item, Exit Game
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof DoomsDay_N40));
	}
}
