import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The Global Scorecard: the list of scores that the score server named by the Score-URL property
 * keeps, best first. Back shows the game's canvas again.
 */
public final class ScoreScreen extends Form implements CommandListener, Runnable {

	private DoomsDay_N40 midlet;

	public ScoreScreen(DoomsDay_N40 midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Retrieves the list in a thread of its own.
	 */
	public void start() {
		// Clears the last list so a reopened screen shows only the waiting text.
		deleteAll();
		append("Retrieving...");
		new Thread(this).start();
	}

	public void run() {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
			DataInputStream in = connection.openDataInputStream();
			// the count, then a name and a score for each entry
			int count = in.readInt();
			// Rows are built first, so a failure part way leaves the error message and no partial
			// list.
			String[] rows = new String[count];
			for (int i = 0; i < count; i++)
				rows[i] = in.readUTF() + " " + in.readInt() + "\n";
			in.close();
			deleteAll();
			for (int i = 0; i < count; i++)
				append(rows[i]);
		} catch (Exception e) {
			// Any failure, network or malformed data, replaces the screen with one message.
			deleteAll();
			append("Could not retrieve the Global Scorecard.");
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		// screenState is left alone, so the canvas goes back to the screen it was on.
		Display.getDisplay(midlet).setCurrent(midlet.canvas);
	}
}
