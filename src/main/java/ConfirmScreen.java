import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

/**
 * Asks for the player's name after a game. OK enters the score into the Top Score table when it
 * ranks, also sends it to the global score server when the player chose to submit it, and goes
 * back to the main menu.
 */
public final class ConfirmScreen extends Form implements CommandListener, Runnable {

	private DoomsDay_N40 midlet;

	private StringItem scoreItem = new StringItem("Score: ", "");

	// short enough for the Top Score table's name column
	private TextField nameField = new TextField("Name", "", 8, TextField.ANY);

	private boolean submit;

	private int score;

	private String name;

	public ConfirmScreen(DoomsDay_N40 midlet) {
		super("Enter your name");
		this.midlet = midlet;
		append(scoreItem);
		append(nameField);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	public void prepare(boolean submit, int score) {
		this.submit = submit;
		this.score = score;
		scoreItem.setText("" + score);
	}

	public void commandAction(Command c, Displayable d) {
		// Name and score are kept in fields because run() sends them from another thread.
		name = nameField.getString();
		addTopScore(name, score);
		// The upload runs in its own thread so the HTTP call does not hold up the event thread
		// that called commandAction.
		if (submit)
			new Thread(this).start();
		GameCanvas.screenState = GameCanvas.MAIN_MENU;
		Display.getDisplay(midlet).setCurrent(midlet.canvas);
	}

	/**
	 * Puts the score into the table, best first, when it beats one of the five, and saves the table
	 * in record 1.
	 */
	private static void addTopScore(String name, int score) {
		int rank = 0;
		// A tie does not rank: 350 into {500, 400, 300, 200, 100} gives rank 2, while 300 gives
		// rank 3.
		while (rank < 5 && DoomsDay_N40.topScores[rank] >= score)
			rank++;
		if (rank == 5)
			return;
		// Shift from the bottom up so each entry moves before it is overwritten; the fifth entry
		// drops out.
		for (int i = 4; i > rank; i--) {
			DoomsDay_N40.topScores[i] = DoomsDay_N40.topScores[i - 1];
			DoomsDay_N40.topNames[i] = DoomsDay_N40.topNames[i - 1];
		}
		DoomsDay_N40.topScores[rank] = score;
		DoomsDay_N40.topNames[rank] = name;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Five name and score pairs in this order; loadTopScores reads exactly this layout, so
			// both must change together.
			for (int i = 0; i < 5; i++) {
				out.writeUTF(DoomsDay_N40.topNames[i]);
				out.writeInt(DoomsDay_N40.topScores[i]);
			}
			RecordStoreHelper.save("DoomsDay", 1, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the name and score to the score server that the Score-URL property names.
	 */
	public void run() {
		HttpConnection connection = null;
		try {
			// Any failure, here or below, is only printed; the score then exists only in the local
			// table.
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			DataOutputStream out = connection.openDataOutputStream();
			out.writeUTF(name);
			out.writeInt(score);
			out.close();
			// A non-OK answer is logged and not retried.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				System.out.println("Score not sent: " + connection.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
	}
}
