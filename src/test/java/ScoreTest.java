/*
 * Games are played through Phone.submitScore, which sets the total just before the soft key is
 * pressed, and the shared table arrays are then checked. In the global test LEFT_SOFT sends the
 * score and RIGHT_SOFT does not, against a stub server run as its own process.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Jobs 5, 6 and 12: the Top Score table, the submit-score screen and the Global Scorecard.
 */
public class ScoreTest {

	@Test
	public void topScoresAreKeptAcrossStarts() throws Exception {
		Phone.start(true);
		Phone.submitScore(120, Phone.RIGHT_SOFT, "ANN");
		Phone.submitScore(250, Phone.RIGHT_SOFT, "BOB");
		Phone.start(false);
		Phone.open(2);
		assertEquals(GameCanvas.TOP_SCORES, GameCanvas.screenState);
		// Phone.start resets both arrays to empty, so these values can only come from record 1,
		// read back at startup.
		assertArrayEquals(new int[] {250, 120, 0, 0, 0}, DoomsDay_N40.topScores);
		assertArrayEquals(new String[] {"BOB", "ANN", "", "", ""}, DoomsDay_N40.topNames);
		Phone.press(Phone.FIRE);
		Phone.until(() -> GameCanvas.screenState == GameCanvas.MAIN_MENU);
	}

	@Test
	public void onlyRankingScoresEnterTheTopFive() throws Exception {
		Phone.start(true);
		// 90 never beats 100, so the rank walk reaches 5 and nothing changes; 350 stops at rank 2
		// under 400, shifting C and D down and dropping E.
		DoomsDay_N40.topScores = new int[] {500, 400, 300, 200, 100};
		DoomsDay_N40.topNames = new String[] {"A", "B", "C", "D", "E"};
		Phone.submitScore(90, Phone.RIGHT_SOFT, "LOW");
		assertArrayEquals(new int[] {500, 400, 300, 200, 100}, DoomsDay_N40.topScores);
		Phone.submitScore(350, Phone.LEFT_SOFT, "MID");
		assertArrayEquals(new int[] {500, 400, 350, 300, 200}, DoomsDay_N40.topScores);
		assertArrayEquals(new String[] {"A", "B", "MID", "C", "D"}, DoomsDay_N40.topNames);
	}

	@Test
	public void globalScorecardListsScoresSentWithYes() throws Exception {
		int port;
		// A socket opened on port 0 gets a free port and is closed again so the server can bind
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File jad = new File("target/test.jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("Score-URL: http://localhost:" + port + "/scores\n");
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/scoreserver/ScoreServer.java",
				"" + port).start();
		try {
			// Reading the server's first printed line waits until it listens, before any score is
			// posted.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			Phone.start(true, "--propertiesjad", jad.getPath());
			Phone.submitScore(70, Phone.LEFT_SOFT, "ANN");
			Phone.submitScore(30, Phone.RIGHT_SOFT, "NOT");
			Phone.submitScore(90, Phone.LEFT_SOFT, "BOB");
			Form list = scorecard();
			// Sending and fetching each run on their own thread, so this waits for the rows; NOT
			// never reached the server, which answers best first.
			Phone.until(() -> list.size() == 2);
			assertEquals("BOB 90\n", ((StringItem) list.get(0)).getText());
			assertEquals("ANN 70\n", ((StringItem) list.get(1)).getText());
			// Back shows the Global Scorecard screen again
			Phone.command();
			Phone.until(() -> Phone.display().getCurrent() == Phone.midlet.canvas);
			assertEquals(GameCanvas.TOP_SCORES_GLOBAL, GameCanvas.screenState);
		} finally {
			server.destroy();
			server.waitFor();
		}
		// With the server gone the fetch fails and the form shows its error text; the screen state
		// is still the global one, so scorecard does not reopen it.
		Form list = scorecard();
		Phone.until(() -> ((StringItem) list.get(0)).getText().startsWith("Could not"));
	}

	/** Opens ScoreScreen from the Global Scorecard screen. */
	private static Form scorecard() throws Exception {
		if (GameCanvas.screenState != GameCanvas.TOP_SCORES_GLOBAL)
			Phone.open(3);
		Phone.press(Phone.LEFT_SOFT);
		Phone.until(() -> Phone.display().getCurrent() instanceof ScoreScreen);
		return (Form) Phone.display().getCurrent();
	}
}
