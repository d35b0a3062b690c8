import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet as the host does, with no display, on a file record store under user.home,
 * and presses its keys.
 */
final class Phone {

	/**
	 * The codes the host sends for the arrow, fire and soft keys of a full-screen canvas.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static DoomsDay_N40 midlet;

	/** Starts the MIDlet, on a new record store or on the one that the last start used, and waits for the intro. */
	static void start(boolean newStore, String... options) throws Exception {
		if (midlet != null) {
			// Sets stopped so the old engine loop ends before the next MIDlet starts.
			midlet.destroyApp(true);
			// the host ends a destroyed MIDlet's timers
			((Timer) field(midlet.canvas, "timer")).cancel();
		}
		if (newStore)
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		// what a new virtual machine starts with
		DoomsDay_N40.topScores = new int[5];
		DoomsDay_N40.topNames = new String[] {"", "", "", "", ""};
		GameCanvas.unlockedLevels = 0;
		// The system class loader makes the MIDlet's classes the same ones whose statics the tests
		// read and set.
		List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--quiet", "--rms", "file"));
		args.addAll(Arrays.asList(options));
		args.add("DoomsDay_N40");
		Object before = MIDletBridge.getCurrentMIDlet();
		// Run in a thread of its own so the test goes on while the host runs.
		new Thread(() -> Headless.main(args.toArray(new String[0]))).start();
		// Waits for a new instance, not the last one, with the canvas that startApp builds.
		until(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof DoomsDay_N40
				&& ((DoomsDay_N40) MIDletBridge.getCurrentMIDlet()).canvas != null);
		midlet = (DoomsDay_N40) MIDletBridge.getCurrentMIDlet();
		until(() -> GameCanvas.screenState == GameCanvas.INTRO);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses the keys in turn and waits until the host has handed them to the MIDlet. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			DisplayAccess display = display();
			display.keyPressed(key);
			display.keyReleased(key);
			CountDownLatch done = new CountDownLatch(1);
			// callSerially runs after the queued key events, so its countdown marks them handled;
			// after 5 seconds the test goes on without failing.
			display.getDisplay().callSerially(done::countDown);
			done.await(5, TimeUnit.SECONDS);
		}
	}

	/** Chooses the one command of the screen shown, as its soft key does. */
	static void command() throws Exception {
		Displayable screen = display().getCurrent();
		// getCommands is not public, so reflection reads the commands added to the screen.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		display().commandAction((Command) ((Vector<?>) commands.invoke(screen)).elementAt(0), screen);
	}

	/** From the intro or the main menu, opens the main menu's item. */
	static void open(int item) throws Exception {
		if (GameCanvas.screenState == GameCanvas.INTRO)
			press(FIRE);
		// Keys are ignored while a screen slides in, so wait for the slide to finish.
		until(() -> GameCanvas.screenState == GameCanvas.MAIN_MENU && GameCanvas.fadeTimer == 0);
		while ((Integer) field(midlet.canvas, "mainSelection") != item)
			press(DOWN);
		press(FIRE);
		until(() -> GameCanvas.fadeTimer == 0);
	}

	/** From the intro or the main menu, starts the first level through the story and the level select. */
	static LevelEngine play() throws Exception {
		open(0);
		press(FIRE);
		until(() -> GameCanvas.screenState == GameCanvas.LEVEL_SELECT);
		press(FIRE);
		until(() -> GameCanvas.screenState == GameCanvas.GAME);
		return (LevelEngine) field(field(midlet.canvas, "renderer"), "game");
	}

	/** From the intro or the main menu, plays to the submit-score screen with Save Game And Exit, for a game that made total. */
	static void submitScore(int total, int softKey, String name) throws Exception {
		play();
		press(LEFT_SOFT);
		until(() -> GameCanvas.screenState == GameCanvas.PAUSE_MENU);
		press(FIRE);
		until(() -> GameCanvas.screenState == GameCanvas.SUBMIT_SCORE);
		// Set on the submit-score screen, before the soft key, so the confirm screen gets this
		// total.
		DoomsDay_N40.totalScore = total;
		// LEFT_SOFT sends the score to the server and RIGHT_SOFT does not; the Global Scorecard
		// test relies on this.
		press(softKey);
		until(() -> display().getCurrent() instanceof ConfirmScreen);
		Form form = (Form) display().getCurrent();
		((TextField) form.get(1)).setString(name);
		command();
		until(() -> display().getCurrent() == midlet.canvas && GameCanvas.screenState == GameCanvas.MAIN_MENU);
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	private static void delete(File file) {
		// Children go first, since a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
