/*
 * Drives every screen of the game from one 128 by 128 full-screen canvas, with the static
 * screenState deciding both what paint draws and how keyPressed reacts. A timer repaints the
 * canvas on a fixed period. The LOADING screen counts fadeTimer down from 20 and then switches to
 * INTRO, and several menu, story, help and score screens act on keys only when fadeTimer is 0.
 * keyPressed sends directional and FIRE actions through one switch and other keys, such as the
 * soft keys, through a second; during GAME every key goes to the GameScreen renderer. Menu choices
 * change screenState, start a level on the renderer, or hand the display to the confirm or score
 * screens.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas {

	static final int MAIN_MENU = 0;

	static final int INTRO_STORY = 3;

	static final int LEVEL_SELECT = 5;

	static final int INTRO = 7;

	private static final int LOADING = 8;

	static final int SUBMIT_SCORE = 9;

	static final int GAME = 11;

	static final int PAUSE_MENU = 12;

	static final int INSTRUCTIONS = 101;

	static final int TOP_SCORES = 103;

	static final int TOP_SCORES_GLOBAL = 104;

	static final int ABOUT = 105;

	private Timer timer;

	/**
	 * Index into pauseItems of the highlighted entry; activatePauseItem switches on the same
	 * order.
	 */
	private int pauseSelection;

	/**
	 * Index into mainItems, 0 to 5, matching the cases of activateMainItem.
	 */
	private int mainSelection;

	/**
	 * Highlighted level, 0 to 3, laid out as 0 and 1 on the top row and 2 and 3 below.
	 */
	private int levelSelection;

	private String pauseItems[] = {"Save Game And Exit", "Continue", "New Game", "Exit Game"};

	private String mainItems[] = {"Start Game", "Instructions", "Top Score", "Global Scorecard", "About Sampleworks", "Exit"};

	private Image loadingImage;

	private Image introImage;

	/**
	 * Countdown for the story scroll, set to 220 by activateMainItem and lowered once per
	 * drawIntroStory call.
	 */
	private int scrollY;

	/**
	 * Page, 0 or 1, of the two-page About and Instructions texts; it is reset to 0 on leaving
	 * them.
	 */
	public int pageIndex;

	private DoomsDay_N40 midlet;

	private ScoreScreen scoreScreen;

	private ConfirmScreen confirmScreen;

	private GameScreen renderer;

	/**
	 * Highest level index the player may start; keyPressed uses it to accept FIRE, and
	 * drawLevelSelect masks every level above it.
	 */
	public static int unlockedLevels;

	/**
	 * Screens that check it act only at 0; the loading screen counts it down from 20, and menu
	 * transitions set it to 7 or -7.
	 */
	static int fadeTimer;

	/**
	 * Current screen, one of the constants above; paint and keyPressed both switch on it.
	 */
	public static int screenState;

	public GameCanvas(DoomsDay_N40 _midlet) {
		this.midlet = _midlet;
		timer = new Timer();
		// A repaint task runs every 80 ms, so each LOADING frame lowers fadeTimer by one and the
		// loading bar fills in about 20 frames, roughly 1.6 seconds.
		timer.schedule(new RepaintTask(this), 80, 80);
		fadeTimer = 20;
		confirmScreen = new ConfirmScreen(midlet);
		scoreScreen = new ScoreScreen(midlet);
		renderer = new GameScreen();
		// A failed load only prints the trace, and the image fields stay null, which drawLoading
		// and drawIntro check before drawing.
		try {
			loadingImage = Image.createImage("/graphics/loading.png");
			introImage = Image.createImage("/graphics/intro.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		screenState = LOADING;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.nokia.mid.ui.FullCanvas#keyReleased(int)
	 */
	public final void keyReleased(int keyCode) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.nokia.mid.ui.FullCanvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// During play every key goes to the renderer. A FIRE action from any key except 5 is sent
		// as the game action; 5 and all other keys are sent as raw key codes, so 5 reaches the
		// renderer as a digit.
		if (screenState == GAME) {
			if (keyCode != Canvas.KEY_NUM5 && gameAction == Canvas.FIRE)
				renderer.handleKey(gameAction);
			else
				renderer.handleKey(keyCode);
			return;
		}
		// Only directional and FIRE actions reach the first switch; any other key falls to the
		// soft-key switch below.
		if (gameAction == Canvas.DOWN || gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
				|| gameAction == Canvas.FIRE)
			switch (screenState) {
				case ABOUT:
				case INSTRUCTIONS:
					// UP and DOWN stay within pages 0 and 1, and FIRE returns to the main menu
					// with pageIndex reset, so the next visit opens on page 0.
					if (fadeTimer == 0)
						if (gameAction == Canvas.FIRE) {
							fadeTimer = -7;
							screenState = MAIN_MENU;
							pageIndex = 0;
						} else if (gameAction == Canvas.UP) {
							if (pageIndex > 0)
								pageIndex--;
						} else if (gameAction == Canvas.DOWN) {
							if (pageIndex < 1)
								pageIndex++;
						}
					break;
				case TOP_SCORES:
					if (fadeTimer == 0)
						if (gameAction == Canvas.FIRE) {
							fadeTimer = -7;
							screenState = MAIN_MENU;
						}
					break;
				case INTRO_STORY:
					if (fadeTimer == 0)
						if (gameAction == Canvas.FIRE) {
							// FIRE clears the running total and reloads unlockedLevels from record
							// 2 of the DoomsDay store; if the read fails, the previous value
							// stays.
							screenState = LEVEL_SELECT;
							DoomsDay_N40.totalScore = 0;
							try {
								unlockedLevels = RecordStoreHelper.readInt("DoomsDay", 2);
							} catch (RecordStoreNotOpenException e) {
								e.printStackTrace();
							} catch (InvalidRecordIDException e) {
								e.printStackTrace();
							} catch (RecordStoreException e) {
								e.printStackTrace();
							}
						}
					break;
				case LEVEL_SELECT:
					// the four levels are laid out as a 2x2 grid
					if (gameAction == Canvas.LEFT && (levelSelection == 1 || levelSelection == 3))
						levelSelection--;
					else if (gameAction == Canvas.RIGHT && (levelSelection == 0 || levelSelection == 2))
						levelSelection++;
					else if (gameAction == Canvas.DOWN && (levelSelection == 0 || levelSelection == 1))
						levelSelection += 2;
					else if (gameAction == Canvas.UP && (levelSelection == 2 || levelSelection == 3))
						levelSelection -= 2;
					else if (gameAction == Canvas.FIRE)
						if (levelSelection <= unlockedLevels) {
							// FIRE on a locked level does nothing. The renderer receives the
							// selection times 4, so choosing level 2 passes 8.
							renderer.startLevel(levelSelection * 4);
							renderer.unloadMenuImages();
							screenState = GAME;
						}
					break;
				case MAIN_MENU:
				case PAUSE_MENU:
					// DOWN wraps with modulo and UP wraps by hand: DOWN from main item 5 gives (5
					// + 1) % 6 = 0, and UP from 0 gives 5.
					if (gameAction == Canvas.DOWN) {
						if (screenState == MAIN_MENU)
							mainSelection = (mainSelection + 1) % mainItems.length;
						else
							pauseSelection = (pauseSelection + 1) % pauseItems.length;
					} else if (gameAction == Canvas.UP) {
						if (screenState == MAIN_MENU)
							if (mainSelection > 0)
								mainSelection--;
							else
								mainSelection = mainItems.length - 1;
						else if (pauseSelection > 0)
							pauseSelection--;
						else
							pauseSelection = pauseItems.length - 1;
					} else if (gameAction == Canvas.FIRE)
						if (screenState == MAIN_MENU)
							activateMainItem();
						else
							activatePauseItem();
					break;
				case INTRO:
					// Dropping the intro image reference lets it be reclaimed once the menu takes
					// over.
					if (gameAction == Canvas.FIRE) {
						screenState = MAIN_MENU;
						introImage = null;
					}
					break;
				default:
					break;
			}
		else
			// -6 and -7 are the left and right soft keys
			switch (screenState) {
				case SUBMIT_SCORE:
					// The right soft key sits under the No label drawn by drawSubmitScore and
					// prepares the confirm screen with false; the left one, under Yes, passes
					// true.
					if (keyCode == -7) {
						confirmScreen.prepare(false, DoomsDay_N40.totalScore);
						Display.getDisplay(midlet).setCurrent(confirmScreen);
					} else if (keyCode == -6) {
						confirmScreen.prepare(true, DoomsDay_N40.totalScore);
						Display.getDisplay(midlet).setCurrent(confirmScreen);
					}
					break;
				case TOP_SCORES_GLOBAL:
					// Back, on the right, returns to the menu only once fadeTimer is 0; Continue,
					// on the left, opens the score screen whatever fadeTimer holds.
					if (fadeTimer == 0 && keyCode == -7) {
						screenState = MAIN_MENU;
						fadeTimer = -7;
					}
					if (keyCode == -6) {
						Display.getDisplay(midlet).setCurrent(scoreScreen);
						scoreScreen.start();
					}
					break;
				default:
					break;
			}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		// Every drawing routine here assumes a 128 by 128 screen.
		g.setClip(0, 0, 128, 128);
		switch (screenState) {
			case INTRO:
				drawIntro(g);
				break;
			case GAME:
				renderer.paintGame(g);
				break;
			case MAIN_MENU:
				renderer.drawSlideTransition(g);
				drawMenu(g, MAIN_MENU);
				break;
			case PAUSE_MENU:
				renderer.drawSlideTransition(g);
				drawMenu(g, PAUSE_MENU);
				break;
			case LEVEL_SELECT:
				drawLevelSelect(g);
				break;
			case INTRO_STORY:
				drawIntroStory(g);
				break;
			case TOP_SCORES:
				drawTopScores(g);
				break;
			case INSTRUCTIONS:
				drawInstructions(g);
				break;
			case ABOUT:
				drawAbout(g);
				break;
			case TOP_SCORES_GLOBAL:
				drawGlobalScores(g);
				break;
			case SUBMIT_SCORE:
				drawSubmitScore(g);
				break;
			case LOADING:
				// Only the loading screen lowers fadeTimer here, once per repaint.
				fadeTimer--;
				drawLoading(g);
				break;
			default:
				break;
		}
	}

	private void drawLevelSelect(Graphics g) {
		g.fillRect(0, 0, 128, 128);
		// Anchors are sums of Graphics flags: 33 is HCENTER|BOTTOM, 36 LEFT|BOTTOM, 20 TOP|LEFT,
		// 40 RIGHT|BOTTOM and 24 TOP|RIGHT, so the choose frame is pinned to the corner of the
		// level art that matches the selected grid cell.
		g.drawImage(renderer.levelImage, 64, 128, 33);
		switch (levelSelection) {
			case 2:
				g.drawImage(renderer.chooseImage, 0, 128, 36);
				break;
			case 0:
				g.drawImage(renderer.chooseImage, 0, 128 - renderer.levelImage.getHeight(), 20);
				break;
			case 3:
				g.drawImage(renderer.chooseImage, 128, 128, 40);
				break;
			case 1:
				g.drawImage(renderer.chooseImage, 128, 128 - renderer.levelImage.getHeight(), 24);
				break;
			default:
				break;
		}
		// Masks each locked level, counting down from 3 to unlockedLevels + 1. Column x is 4 + (i
		// & 1) * 62 and row y is 24 or 77; with unlockedLevels at 1, level 3 is masked at (66, 77)
		// and level 2 at (4, 77).
		for (int i = 3; i > unlockedLevels; i--)
			renderer.drawTiledMask(g, 4 + (i & 0x1) * 62, 53 * ((i >> 1 & 0x1) - 1) + 130 - 53, 56, 47);
	}

	private void drawGlobalScores(Graphics g) {
		renderer.drawFrame(g);
		if (renderer.running)
			TextRenderer.drawTitle(g, "Global Scorecard", 64, 54, renderer.selectedMenuImage);
		renderer.buffer.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 20);
		renderer.buffer.draw(g, 47, 10, 10, renderer.selectedMenuImage, renderer.timeTextImage);
		// The labels sit over the soft keys, Continue on the left and Back on the right, as
		// keyPressed handles them.
		TextRenderer.drawText(g, "Continue", 30, 128 - 10, renderer.timeTextImage);
		TextRenderer.drawText(g, "Back", 103, 128 - 10, renderer.timeTextImage);
	}

	private void drawSubmitScore(Graphics g) {
		renderer.drawFrame(g);
		if (renderer.running)
			TextRenderer.drawTitle(g, "submit score", 64, 54, renderer.selectedMenuImage);
		renderer.buffer
				.setText("",
						"Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)",
						22);
		renderer.buffer.draw(g, 44, 10, 8, renderer.selectedMenuImage, renderer.timeTextImage);
		TextRenderer.drawText(g, "Yes", 19, 128 - 8, renderer.timeTextImage);
		TextRenderer.drawText(g, "No", 110, 128 - 8, renderer.timeTextImage);
	}

	private void drawIntroStory(Graphics g) {
		renderer.drawFrame(g);
		renderer.buffer
				.setText("",
						"The year is 2020. Dramatic changes in climatic conditions around the world caused by relentless destruction of the environment have reopened the hole in the ozone layer. Unprotected from above, all the major cities are being bombarded by gamma rays, radiation and fireballs, threatening to envelope us in darkness. A Doomsday Darkness.",
						20);
		g.drawImage(renderer.joystickImage, 64, 118, 33);
		// Saves the current clip so that it can be restored after the text has been clipped to the
		// story window.
		int[] clip = new int[4];
		clip[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();
		ClipUtil.setClip(g, ClipUtil.intersect(clip[0], clip[1], clip[2], clip[3], 10, 128 - 59, 98 + 10, 34));
		// The text's top is at y = scrollY - 136, so it rises by one pixel per frame.
		renderer.buffer.draw(g, scrollY - 136, 128 - 103, 10, renderer.scoreTextImage,
				renderer.timeTextImage);
		// Counting down from 220 to 0 and then resetting gives a 221-frame loop in which the top
		// of the text moves from y 84 up to -136.
		if (scrollY > 0)
			scrollY--;
		else
			scrollY = 128 + 92;
		// Restoring the clip stops any later drawing in this frame from being cut to the story
		// window.
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	private void activatePauseItem() {
		switch (pauseSelection) {
			// Save And Exit ends the game on the renderer and moves to score submission.
			case 0:
				renderer.endGame();
				screenState = SUBMIT_SCORE;
				break;
			case 1:
				// Continue flips the paused flag that LevelEngine.run checks before each tick,
				// then returns to play.
				renderer.unloadMenuImages();
				DoomsDay_N40.paused = !DoomsDay_N40.paused;
				screenState = GAME;
				break;
			case 2:
				// New Game ends the current game and replays the story, whose FIRE clears the
				// total score.
				renderer.endGame();
				screenState = INTRO_STORY;
				break;
			case 3:
				try {
					// A failed destroyApp is only printed, and screenState stays unchanged.
					midlet.destroyApp(true);
				} catch (MIDletStateChangeException e1) {
					e1.printStackTrace();
				}
				break;
		}
	}

	private void activateMainItem() {
		// Each entry except Exit waits for fadeTimer to be 0 and then sets it to 7 on entering its
		// screen; Exit acts at once.
		switch (mainSelection) {
			case 0:
				if (fadeTimer == 0) {
					screenState = INTRO_STORY;
					// Starts the story scroll at its loop point so the text enters at the window's
					// bottom edge.
					scrollY = 128 + 92;
					fadeTimer = 7;
				}
				break;
			case 1:
				if (fadeTimer == 0) {
					screenState = INSTRUCTIONS;
					fadeTimer = 7;
				}
				break;
			case 2:
				if (fadeTimer == 0) {
					screenState = TOP_SCORES;
					fadeTimer = 7;
				}
				break;
			case 3:
				if (fadeTimer == 0) {
					screenState = TOP_SCORES_GLOBAL;
					fadeTimer = 7;
				}
				break;
			case 4:
				if (fadeTimer == 0) {
					screenState = ABOUT;
					fadeTimer = 7;
				}
				break;
			case 5:
				try {
					midlet.destroyApp(true);
				} catch (MIDletStateChangeException e1) {
					e1.printStackTrace();
				}
				break;
		}
	}

	private void drawAbout(Graphics g) {
		renderer.drawFrame(g);
		if (renderer.running)
			TextRenderer.drawTitle(g, "about sampleworks", 64, 54, renderer.selectedMenuImage);
		// Page 0 draws the } glyph near the bottom edge and page 1 draws the { glyph higher up,
		// each with its half of the text.
		if (pageIndex == 0) {
			TextRenderer.drawText(g, "}", 64, 128 - 4, renderer.timeTextImage);
			renderer.buffer
					.setText("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously", 20);
		} else if (pageIndex == 1) {
			TextRenderer.drawText(g, "{", 64, 128 - 10, renderer.timeTextImage);
			renderer.buffer.setText("", " prepared menu of games @ www.sampleworks.example. What r u waiting for? Get Hooked!", 20);
		}
		renderer.buffer.draw(g, 44, 10, 10, renderer.selectedMenuImage, renderer.timeTextImage);
	}

	private void drawInstructions(Graphics g) {
		renderer.drawFrame(g);
		if (renderer.running)
			TextRenderer.drawTitle(g, "instructions", 64, 54, renderer.selectedMenuImage);
		if (pageIndex == 0) {
			TextRenderer.drawText(g, "}", 64, 128 - 4, renderer.timeTextImage);
			renderer.buffer.setText("",
					"Protect the city by destroying the harmful radiation and gamma rays. Press the corresponding number", 20);
		} else if (pageIndex == 1) {
			TextRenderer.drawText(g, "{", 64, 128 - 10, renderer.timeTextImage);
			renderer.buffer.setText("", "on the keypad. Save the city from damage within the time limit to move on to the next level.", 20);
		}
		renderer.buffer.draw(g, 44, 10, 10, renderer.selectedMenuImage, renderer.timeTextImage);
	}

	private void drawTopScores(Graphics g) {
		renderer.drawFrame(g);
		g.setColor(0xffffff);
		// Draws an 80 by 59 table at (24, 66) with a header rule at y 76 and a column divider at x
		// 64. Names are centred at x 44 and scores at x 84, with one row every 9 pixels from y 80.
		g.drawRect(24, 66, 80, 55 + 4);
		g.fillRect(24, 76, 80, 1);
		g.fillRect(24 + 80 / 2, 66, 1, 55 + 4);
		// Reads five entries, so topScores and topNames must each hold at least five.
		for (int i = 0; i < 5; i++)
			TextRenderer.drawText(g, DoomsDay_N40.topScores[i] + "", 64 + 20, 80 + i * 9, renderer.timeTextImage);
		for (int i = 0; i < 5; i++)
			TextRenderer.drawText(g, DoomsDay_N40.topNames[i] + "", 64 - 20, 80 + i * 9, renderer.timeTextImage);
		TextRenderer.drawText(g, "Name", 64 - 20, 67, renderer.timeTextImage);
		TextRenderer.drawText(g, "Score", 64 + 20, 67, renderer.timeTextImage);
		TextRenderer.drawTitle(g, "TOP 5", 64, 54, renderer.selectedMenuImage);
	}

	private void drawMenu(Graphics g, int which) {
		renderer.drawSlideTransition(g);
		String items[];
		int selection;
		// Picks the item list and highlight for the menu being drawn; the renderer draws both
		// menus the same way.
		if (which == MAIN_MENU) {
			items = mainItems;
			selection = mainSelection;
		} else {
			items = pauseItems;
			selection = pauseSelection;
		}
		renderer.drawMenu(g, items, selection);
	}

	private void drawLoading(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		if (loadingImage != null)
			g.drawImage(loadingImage, 128 / 2, 128 / 2, 3);
		g.setColor(0, 0, 0);
		g.drawRect(13, 117, 101, 9);
		g.setColor(255, 0, 0);
		// The bar is 5 * (20 - fadeTimer) pixels wide. paint has already lowered fadeTimer, so the
		// first frame draws 5 pixels and the last, at 0, draws 100 pixels inside the 101-wide
		// outline.
		g.fillRect(14, 118, 5 * (20 - fadeTimer), 8);
		// On the last frame the canvas moves to INTRO and drops the loading image reference.
		if (fadeTimer == 0) {
			screenState = INTRO;
			loadingImage = null;
		}
	}

	private void drawIntro(Graphics g) {
		// Anchor 20 is TOP|LEFT; nothing is drawn if the image failed to load.
		if (introImage != null)
			g.drawImage(introImage, 0, 0, 20);
	}
}
