import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet: holds the state that the game's classes share and shows the one GameCanvas.
 */
public final class DoomsDay_N40 extends MIDlet {

	/** Set while the game is paused; LevelEngine does not tick then. */
	public static boolean paused;

	/** Ends LevelEngine's loop. */
	public static boolean stopped;

	/** The score of the round being played. */
	public static int levelScore;

	/** The running total of a game. */
	public static int totalScore;

	/** The Top Score table, best first; record 1 of the "DoomsDay" store keeps it. */
	public static int topScores[] = new int[5];

	/**
	 * Empty strings, not null, because ConfirmScreen writes every slot with writeUTF, which needs
	 * a string.
	 */
	public static String topNames[] = {"", "", "", "", ""};

	GameCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		// startApp can run again after a pause; the table is loaded and the canvas built only the
		// first time.
		if (canvas == null) {
			loadTopScores();
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Set before notifyDestroyed so LevelEngine's loop ends even though the MIDlet is gone.
		stopped = true;
		notifyDestroyed();
	}

	private static void loadTopScores() {
		try {
			// Written by ConfirmScreen as five names and scores; record 1 is left empty when record 2
			// is saved first.
			byte[] data = RecordStoreHelper.read("DoomsDay", 1);
			// An empty filler record comes back as null and leaves the table at its defaults.
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for (int i = 0; i < 5; i++) {
					topNames[i] = in.readUTF();
					topScores[i] = in.readInt();
				}
			}
		} catch (RecordStoreException e) {
			// a new phone: no record 1 yet, so the table stays empty
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
