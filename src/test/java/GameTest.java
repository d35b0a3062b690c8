import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 7 to 11: the level select, play, pause, the round's end and game over.
 */
public class GameTest {

	@Before
	public void start() throws Exception {
		// A new record store each time, so only the first level is unlocked and the table is
		// empty.
		Phone.start(true);
	}

	/** Pauses the engine and puts these bombs in its slots, each {packed position, digit}. */
	private static void setBombs(LevelEngine game, int[]... bombs) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		// Gives the engine's loop time to take the pause before the slots are replaced under it.
		Thread.sleep(200);
		for (int i = 0; i < game.bombs.length; i++)
			game.bombs[i] = i < bombs.length ? bombs[i] : new int[2];
	}

	/** Starts the first level and destroys a bomb with its number key: 1 hit in 1 shot. */
	private static LevelEngine playAndHit() throws Exception {
		LevelEngine game = Phone.play();
		setBombs(game, new int[] {0, 4});
		// The key goes in while paused; the second RIGHT_SOFT resumes so the engine scores it.
		Phone.press(Canvas.KEY_NUM4, Phone.RIGHT_SOFT);
		Phone.until(() -> DoomsDay_N40.levelScore == 10);
		return game;
	}

	@Test
	public void onlyUnlockedLevelsStart() throws Exception {
		Phone.open(0);
		assertEquals(GameCanvas.INTRO_STORY, GameCanvas.screenState);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.LEVEL_SELECT, GameCanvas.screenState);
		// a new store: only the first level is open
		Phone.press(Phone.RIGHT, Phone.FIRE);
		assertEquals(GameCanvas.LEVEL_SELECT, GameCanvas.screenState);
		Phone.press(Phone.LEFT, Phone.FIRE);
		assertEquals(GameCanvas.GAME, GameCanvas.screenState);
		assertEquals(0, LevelEngine.currentLevel);
	}

	@Test
	public void numberKeysDestroyBombsAndTheSkyDarkens() throws Exception {
		LevelEngine game = Phone.play();
		// Six bombs, two of them showing 3, so one key destroys both.
		setBombs(game, new int[] {0, 3}, new int[] {0, 5}, new int[] {0, 3}, new int[] {0, 7}, new int[] {0, 9}, new int[] {0, 9});
		Phone.press(Canvas.KEY_NUM3, Phone.RIGHT_SOFT);
		// both bombs showing 3 go, for one shot and one hit
		Phone.until(() -> DoomsDay_N40.levelScore == 20);
		assertEquals(0, game.bombs[0][1]);
		assertEquals(5, game.bombs[1][1]);
		assertEquals(0, game.bombs[2][1]);
		assertEquals(1, game.shotsFired);
		assertEquals(1, game.correctHits);
		// the bonus bomb clears every bomb
		setBombs(game, new int[] {0, 10}, new int[] {0, 5}, new int[] {0, 7});
		Phone.press(Canvas.KEY_NUM0, Phone.RIGHT_SOFT);
		Phone.until(() -> DoomsDay_N40.levelScore == 50);
		assertEquals(0, game.bombs[1][1] + game.bombs[2][1]);

		Image full = Image.createImage(128, 128);
		Image half = Image.createImage(128, 128);
		// The same frame is painted at full and at half lives, and the top pixel of column 64 is
		// compared.
		game.livesLeft = LevelEngine.levelLives[0];
		Phone.midlet.canvas.paint(full.getGraphics());
		game.livesLeft = LevelEngine.levelLives[0] / 2;
		Phone.midlet.canvas.paint(half.getGraphics());
		int[] before = new int[1];
		int[] after = new int[1];
		full.getRGB(before, 0, 1, 64, 0, 1, 1);
		half.getRGB(after, 0, 1, 64, 0, 1, 1);
		// Full lives show the bright sky colour; at half lives every channel is darker.
		assertEquals(0xd9f4ff, before[0] & 0xffffff);
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue((after[0] >> shift & 0xff) < (before[0] >> shift & 0xff));
	}

	@Test
	public void pauseAndPauseMenu() throws Exception {
		Phone.play();
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(DoomsDay_N40.paused);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(DoomsDay_N40.paused);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.PAUSE_MENU, GameCanvas.screenState);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.GAME, GameCanvas.screenState);
		assertFalse(DoomsDay_N40.paused);
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.INTRO_STORY, GameCanvas.screenState);
	}

	@Test
	public void roundEndAddsBonusAndUnlocksNextLevel() throws Exception {
		LevelEngine game = playAndHit();
		// a shot that hits nothing: 1 hit in 2 shots
		setBombs(game, new int[] {0, 5});
		Phone.press(Canvas.KEY_NUM1, Phone.RIGHT_SOFT);
		assertEquals(2, game.shotsFired);
		// the last round of the first level, at its end
		LevelEngine.levelProgress = 3;
		game.elapsedTime = 90000;
		Phone.until(() -> game.levelOver);
		// 10 for the round plus 10 * 1 / 2 = 5 for 1 hit in 2 shots.
		assertEquals(10 + 10 * 1 / 2, DoomsDay_N40.totalScore);
		Phone.press(Phone.FIRE);
		// FIRE after the round's end moves to the next level.
		Phone.until(() -> LevelEngine.currentLevel == 1 && !game.levelOver);
		// a round with no shot adds nothing
		game.elapsedTime = 90000;
		Phone.until(() -> game.levelOver);
		assertEquals(15, DoomsDay_N40.totalScore);

		// the second level stays open after a new start
		Phone.start(false);
		Phone.open(0);
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		assertEquals(GameCanvas.GAME, GameCanvas.screenState);
		assertEquals(1, LevelEngine.currentLevel);
	}

	@Test
	public void lastLifeEndsTheGame() throws Exception {
		LevelEngine game = playAndHit();
		// two bombs about to reach the first target at x = 2, with one life left
		setBombs(game, new int[] {5 << 20 | 100 << 8 | 1 << 4, 6}, new int[] {5 << 20 | 100 << 8 | 1 << 4, 8});
		game.livesLeft = 1;
		Phone.press(Phone.RIGHT_SOFT);
		// Game over is reached first, then the submit-score screen follows.
		Phone.until(() -> game.gameOver);
		Phone.until(() -> GameCanvas.screenState == GameCanvas.SUBMIT_SCORE);
		// the round's score counts once
		assertEquals(10, DoomsDay_N40.totalScore);
	}
}
