/*
 * Draws the play screen and the menu backdrop on a 128×128 canvas and turns key presses into game
 * actions. A LevelEngine runs on its own thread, started from paintGame, while each frame reads
 * its bombs, hit points, lives and score to paint the sky, buildings, damage masks, bombs, blasts
 * and the end-of-level score card. Game and menu images load lazily on the first draw after their
 * flag is cleared, and are dropped by nulling the fields. Both sets share maskImage,
 * scoreTextImage and timeTextImage, so unloading one set clears images the other uses. A level
 * advances, by FIRE or when the score card's countdown ends, through startLevel; it saves the
 * reached level when it passes GameCanvas.unlockedLevels, then unloads the game images so the next
 * frame reloads the new level's art. Screens change by writing GameCanvas.screenState, and pause
 * by writing DoomsDay_N40.paused.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen {

    public boolean running = true;
    public Image chooseImage;
    public Image levelImage;
    public Image menuTitleImage;
    public Image scoreTextImage;
    public Image selectedMenuImage;
    public Image joystickImage;
    public Image menuTextImage;
    public Image timeTextImage;
    private Image scoreCardImage;
    private Image goImage;
    private Image maskImage;
    private Image backgroundImage;
    private Image buildingImage;
    private Image bombImage;
    private Image[] digitImages;
    private Image[] blastImages;
    /**
     * menuLoaded and gameLoaded are the lazy-load flags: a draw path loads its image set only
     * while its flag is false, and each unload method clears its flag so the next draw reloads.
     */
    private boolean menuLoaded;
    private boolean gameLoaded;
    /**
     * Frame countdown shared by the game-over banner and the score card. startLevel and both
     * timeout branches set it back to 50, so each wait lasts about 50 painted frames.
     */
    private int delayCounter;
    private int startCounter;
    /**
     * Runs from 0 to 10, one step per frame while a level is over. The card is drawn (10 -
     * scorecardStep) * 10 pixels low, so it slides up 100 pixels over ten frames.
     */
    private int scorecardStep;
    private LevelEngine game;
    /**
     * Replaced only when null or when its thread has finished, so at most one engine thread
     * started here runs at a time.
     */
    private Thread gameThread;
    TextRenderer buffer = new TextRenderer(128, 128);

    public GameScreen() {
        game = new LevelEngine();
    }

    public final void handleKey(int originalKey) {
        // Game over takes priority: while it holds, only FIRE has any effect, and the pause and
        // digit keys are ignored.
        if (game.gameOver) {
            if (originalKey == Canvas.FIRE) {
                game.endGame();
                unloadGameImages();
                GameCanvas.screenState = GameCanvas.SUBMIT_SCORE;
            }
        } else if (game.levelOver && originalKey == Canvas.FIRE) {
            game.endGame();
            // Pressing FIRE skips the score card delay and starts the next level at once.
            startLevel(LevelEngine.levelProgress + 1);
            // The check runs after startLevel, so it reads currentLevel as startLevel left it; the
            // value goes to record 2 of the "DoomsDay" store. Each store error is printed and
            // dropped, so play goes on even if the save fails.
            if (GameCanvas.unlockedLevels < LevelEngine.currentLevel) {
                try {
                    RecordStoreHelper.save("DoomsDay", 2, LevelEngine.currentLevel);
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (InvalidRecordIDException e) {
                    e.printStackTrace();
                } catch (RecordStoreFullException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
            // Clearing gameLoaded makes the next paintGame reload. Since bombImage and
            // backgroundImage are picked by currentLevel at load time, this brings in the new
            // level's art, and the reload also sets scorecardStep back to 0.
            unloadGameImages();
        } else if (originalKey == -6) {
            DoomsDay_N40.paused = true;
            GameCanvas.screenState = GameCanvas.PAUSE_MENU;
            unloadGameImages();
        } else if (originalKey == -7) {
            DoomsDay_N40.paused = !DoomsDay_N40.paused;
        } else if (originalKey >= Canvas.KEY_NUM0 && originalKey <= Canvas.KEY_NUM9) {
            game.registerKey(originalKey);
        }
    }

    private void drawBackground(Graphics g) {
        // The sky fills the top 98 rows. Anchor 36 is BOTTOM|LEFT, so the building strip ends at
        // row 118 and the background ends at the bottom edge; it is drawn last and covers the
        // building wherever they overlap.
        GradientRenderer.draw(g, 0, 0, 128, 98, computeGradient(game.livesLeft), 0);
        g.drawImage(buildingImage, 0, 118, 36);
        g.drawImage(backgroundImage, 0, 128, 36);
    }

    private void drawGame(Graphics g) {
        drawDamage(g);
        // Each bomb entry packs x in bits 20+, y in bits 8-19 and the blast frame in the low 4 bits
        for (int i = 0; i < game.bombs.length; i++) {
            // A nonzero count in slot 1 with blast frame 0 draws the bomb with a per-level offset
            // and the count's last digit above it; a count of 12 shows digit 2.
            if (game.bombs[i][1] != 0 && (game.bombs[i][0] & 0xF) == 0) {
                if (LevelEngine.currentLevel == 1 || LevelEngine.currentLevel == 0) {
                    g.drawImage(bombImage, (game.bombs[i][0] >> 20 & 0xFFF) - 3, game.bombs[i][0] >> 8 & 0xFFF, 36);
                } else if (LevelEngine.currentLevel == 2 || LevelEngine.currentLevel == 3) {
                    g.drawImage(bombImage, (game.bombs[i][0] >> 20 & 0xFFF) - 7, (game.bombs[i][0] >> 8 & 0xFFF) + 4, 36);
                }
                g.drawImage(digitImages[game.bombs[i][1] % 10], (game.bombs[i][0] >> 20 & 0xFFF) + 2, (game.bombs[i][0] >> 8 & 0xFFF) - 10, 17);
            } else if ((game.bombs[i][0] & 0xF) != 0) {
                g.drawImage(blastImages[(game.bombs[i][0] & 0xF) - 1], (game.bombs[i][0] >> 20 & 0xFFF) + 3, (game.bombs[i][0] >> 8 & 0xFFF) - 3, 3);
                if ((game.bombs[i][0] & 0xF) > 0) {
                    // Decrementing the whole packed word lowers only the low nibble: that nibble
                    // is at least 1 here, so no borrow reaches the y or x bits.
                    --game.bombs[i][0];
                }
            }
        }
        TextRenderer.drawLabel(g, "Score:" + DoomsDay_N40.levelScore, 35, 1, timeTextImage);
        // elapsedTime is divided by 1000 and shown as a whole number, so 12999 shows as 12.
        TextRenderer.drawLabel(g, "Time:" + game.elapsedTime / 1000, 103, 1, timeTextImage);
        // On game over the banner stays for delayCounter frames before the submit-score screen.
        if (game.gameOver) {
            g.drawImage(goImage, 64, 64, 3);
            if (delayCounter != 0) {
                --delayCounter;
            } else {
                // Set back to 50 before leaving, so the next game over waits the full count again.
                delayCounter = 50;
                game.endGame();
                unloadGameImages();
                GameCanvas.screenState = GameCanvas.SUBMIT_SCORE;
            }
        }
    }

    public final void paintGame(Graphics g) {
        // On the first frame after gameLoaded was cleared, this load also zeroes startCounter and
        // scorecardStep before they are read below.
        if (!gameLoaded) {
            loadGameImages();
        }
        // While startCounter is 0 and no level is over, a new engine thread starts if none exists
        // or the last one has finished. This runs before the pause check, so a thread can start
        // while paused.
        if (startCounter == 0 && !game.levelOver) {
            if (gameThread != null) {
                if (!gameThread.isAlive()) {
                    gameThread = new Thread(game);
                    gameThread.start();
                }
            } else {
                gameThread = new Thread(game);
                gameThread.start();
            }
        }
        // While paused, the method draws only the PAUSE box and returns before any scene drawing,
        // so delayCounter and scorecardStep hold still.
        if (DoomsDay_N40.paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 44, 118, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 64, 46, 17);
            return;
        }
        drawBackground(g);
        drawGame(g);
        if (game.levelOver) {
            // Anchor 33 is BOTTOM|HCENTER, so the card's bottom sits at 128 plus the slide offset,
            // and every label below shifts by that same offset.
            g.drawImage(scoreCardImage, 64, 128 + (10 - scorecardStep) * 10, 33);
            TextRenderer.drawLabel(g, "" + DoomsDay_N40.levelScore, 100, 37 + (10 - scorecardStep) * 10, scoreTextImage);
            try {
                // The first line is the hit percentage and the second is levelScore scaled by the
                // same ratio: 8 hits in 10 shots with levelScore 500 give 80 and 400. With no
                // shots fired the first division throws, and the catch draws 0 for both lines.
                TextRenderer.drawLabel(g, "" + game.correctHits * 100 / game.shotsFired, 90, 48 + (10 - scorecardStep) * 10, scoreTextImage);
                TextRenderer.drawLabel(g, "" + game.correctHits * DoomsDay_N40.levelScore / game.shotsFired, 100, 59 + (10 - scorecardStep) * 10, scoreTextImage);
            } catch (ArithmeticException e) {
                TextRenderer.drawLabel(g, "0", 90, 48 + (10 - scorecardStep) * 10, scoreTextImage);
                TextRenderer.drawLabel(g, "0", 100, 59 + (10 - scorecardStep) * 10, scoreTextImage);
            }
            TextRenderer.drawLabel(g, "" + DoomsDay_N40.totalScore, 100, 70 + (10 - scorecardStep) * 10, scoreTextImage);
            if (scorecardStep < 10) {
                ++scorecardStep;
            }
            // After the card appears, delayCounter counts down one per frame from 50; when it hits
            // zero the next level starts on its own, doing the same work as pressing FIRE in
            // handleKey.
            if (delayCounter != 0) {
                --delayCounter;
            } else {
                game.endGame();
                startLevel(LevelEngine.levelProgress + 1);
                if (GameCanvas.unlockedLevels < LevelEngine.currentLevel) {
                    try {
                        RecordStoreHelper.save("DoomsDay", 2, LevelEngine.currentLevel);
                    } catch (RecordStoreNotOpenException e) {
                        e.printStackTrace();
                    } catch (InvalidRecordIDException e) {
                        e.printStackTrace();
                    } catch (RecordStoreFullException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }
                }
                unloadGameImages();
                // Reset so the next level's score card waits the full count again.
                delayCounter = 50;
            }
        }
    }

    public final void drawMenu(Graphics g, String[] option, int selection) {
        // Option i is centred at x 64, 11 pixels below the previous one, starting at y 54; the
        // selected one uses the selectedMenuImage font. Both fonts come only from loadMenuImages,
        // so drawSlideTransition or drawFrame must have run first.
        for (int i = 0; i < option.length; ++i) {
            if (i == selection) {
                TextRenderer.drawText(g, option[i], 64, 54 + i * 11, selectedMenuImage);
                continue;
            }
            TextRenderer.drawText(g, option[i], 64, 54 + i * 11, menuTextImage);
        }
        g.setColor(0xF00104);
        g.drawLine(4, 0, 4, 128);
        // The underline sits 8 pixels below the selected row's y: selection 2 gives 54 + 22 + 8 =
        // 84.
        g.drawLine(0, 54 + 11 * selection + 8, 128, 54 + 11 * selection + 8);
    }

    private void loadGameImages() {
        blastImages = new Image[4];
        digitImages = new Image[10];
        int i = 0;
        try {
            // Blast frames load as blast0 to blast3 and digits as 0 to 9. Bomb and background
            // files are chosen by LevelEngine.currentLevel at the moment of loading.
            while (i < blastImages.length) {
                blastImages[i] = Image.createImage("/graphics/blast" + i + ".png");
                ++i;
            }
            for (i = 0; i < digitImages.length; ++i) {
                digitImages[i] = Image.createImage("/graphics/" + i + ".png");
            }
            // loadMenuImages fills these same fields with the opposite fonts, and maskImage is
            // shared too, so whichever set loaded last decides what they hold.
            scoreTextImage = Image.createImage("/text/nstext.png");
            timeTextImage = Image.createImage("/text/whitetext.png");
            scoreCardImage = Image.createImage("/graphics/scorecard.png");
            goImage = Image.createImage("/graphics/go.png");
            maskImage = Image.createImage("/graphics/mask.png");
            bombImage = Image.createImage("/graphics/bomb" + LevelEngine.currentLevel + ".png");
            backgroundImage = Image.createImage("/graphics/bg" + LevelEngine.currentLevel + ".png");
            buildingImage = Image.createImage("/graphics/bldg0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With startCounter at 0 the engine thread may start, and with scorecardStep at 0 a later
        // score card slides in from the bottom.
        startCounter = 0;
        scorecardStep = 0;
        gameLoaded = true;
    }

    private void unloadGameImages() {
        // The menu-only images stay, but the shared maskImage, scoreTextImage and timeTextImage
        // are nulled along with the game ones.
        bombImage = null;
        buildingImage = null;
        backgroundImage = null;
        maskImage = null;
        goImage = null;
        scoreCardImage = null;
        scoreTextImage = null;
        timeTextImage = null;
        blastImages = null;
        digitImages = null;
        gameLoaded = false;
    }

    private void loadMenuImages() {
        try {
            // This overwrites the shared maskImage and swaps the two text fonts relative to the
            // game set. As in loadGameImages, a failing load ends the list but menuLoaded is still
            // set.
            maskImage = Image.createImage("/graphics/mask.png");
            chooseImage = Image.createImage("/graphics/choose.png");
            levelImage = Image.createImage("/graphics/level.png");
            menuTitleImage = Image.createImage("/graphics/menu_title.png");
            selectedMenuImage = Image.createImage("/text/sMenu.png");
            scoreTextImage = Image.createImage("/text/whitetext.png");
            menuTextImage = Image.createImage("/text/nsMenu.png");
            timeTextImage = Image.createImage("/text/nstext.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        menuLoaded = true;
    }

    public final void unloadMenuImages() {
        // This also clears maskImage and the two fonts that the game draws with; called after
        // loadGameImages, it leaves those fields null while gameLoaded stays true.
        joystickImage = null;
        timeTextImage = null;
        menuTextImage = null;
        scoreTextImage = null;
        selectedMenuImage = null;
        menuTitleImage = null;
        levelImage = null;
        chooseImage = null;
        maskImage = null;
        menuLoaded = false;
    }

    public final void drawFrame(Graphics g) {
        // The slide transition loads the menu images if needed and may leave a clip set, so the
        // two red lines at x 124 and y 62 are drawn inside that clip.
        drawSlideTransition(g);
        g.setColor(0xF00104);
        g.drawLine(124, 0, 124, 128);
        g.drawLine(0, 62, 128, 62);
    }

    public final void drawSlideTransition(Graphics g) {
        if (!menuLoaded) {
            loadMenuImages();
        }
        // A positive fadeTimer t reveals from the left with clip width 10 + 20 * (7 - t): t = 6
        // shows 30 columns and t = 1 shows 130, the full width. A negative t reveals from the
        // right, with the clip starting at 118 - 20 * (t + 7), from 98 at t = -6 down to -2 at t =
        // -1. At 0 no clip is set.
        if (GameCanvas.fadeTimer > 0) {
            g.setClip(0, 0, 10 + 20 * (7 - GameCanvas.fadeTimer), 128);
        } else if (GameCanvas.fadeTimer < 0) {
            g.setClip(118 - 20 * (GameCanvas.fadeTimer + 7), 0, 128, 128);
        }
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(menuTitleImage, 64, 0, 17);
        // A red line marks the moving edge: the last visible column when opening rightward, one
        // column inside the left edge when opening leftward, with none on the first step (6 or
        // -6). The timer then moves one step toward 0, so a slide from 6 takes six frames.
        if (GameCanvas.fadeTimer > 0) {
            g.setColor(0xF00104);
            if (GameCanvas.fadeTimer != 6) {
                g.drawLine(10 + 20 * (7 - GameCanvas.fadeTimer) - 1, 0, 10 + 20 * (7 - GameCanvas.fadeTimer) - 1, 128);
            }
            --GameCanvas.fadeTimer;
        } else if (GameCanvas.fadeTimer < 0) {
            g.setColor(0xF00104);
            if (GameCanvas.fadeTimer != -6) {
                g.drawLine(119 - 20 * (GameCanvas.fadeTimer + 7), 0, 119 - 20 * (GameCanvas.fadeTimer + 7), 128);
            }
            ++GameCanvas.fadeTimer;
        }
    }

    public final void endGame() {
        game.endGame();
    }

    public final void drawTiledMask(Graphics g, int x, int y, int width, int height) {
        // Tiling adds one extra row and column to cover a partial tile, and the clip trims the
        // overflow: an 8-pixel mask over a height of 10 needs 10 / 8 + 1 = 2 rows. maskImage must
        // be loaded. A zero width or height gives an empty clip, so nothing shows.
        g.setClip(x, y, width, height);
        for (int i = 0; i < height / maskImage.getHeight() + 1; ++i) {
            for (int j = 0; j < width / maskImage.getWidth() + 1; ++j) {
                g.drawImage(maskImage, x + j * maskImage.getWidth(), y + i * maskImage.getHeight(), 20);
            }
        }
        // The clip returns to the full 128 by 128 screen, dropping any clip a caller had set.
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Returns two 0xRRGGBB colours for GradientRenderer.draw. With every life left they are (217,
     * 244, 255) and (0, 162, 255); with none left both become (79, 79, 79).
     */
    private static int[] computeGradient(int totalLives) {
        // Sky colours fade as totalLives drops: each channel moves from its top value toward 79 in
        // proportion to (lives - totalLives) / lives, lives being the level's. With 10 lives and 5
        // left the first red channel is 217 - 138 * 5 / 10 = 148. The second colour's red goes from
        // 0 up to 79. A levelLives entry of 0 would throw on division.
        return new int[]{217 - (217 - 79) * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel] << 16 | 244 - (244 - 79) * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel] << 8 | 255 - (255 - 79) * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel], 79 * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel] << 16 | 162 - (162 - 79) * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel] << 8 | 255 - (255 - 79) * (LevelEngine.levelLives[LevelEngine.currentLevel] - totalLives) / LevelEngine.levelLives[LevelEngine.currentLevel]};
    }

    private void drawDamage(Graphics g) {
        // Each stage has its own damage painter, and a currentLevel outside 0 to 3 paints no
        // damage.
        switch (LevelEngine.currentLevel) {
            case 0: {
                drawStage0(g);
                break;
            }
            case 1: {
                drawStage1(g);
                break;
            }
            case 2: {
                drawStage2(g);
                break;
            }
            case 3: {
                drawStage3(g);
                break;
            }
        }
    }

    private void drawStage3(Graphics g) {
        // Damage shows by covering a target with the tiled mask as it loses hit points. This stage
        // has no full-health skip: a target at full hit points takes the generic path with a
        // zero-height mask, so nothing shows.
        for (int i = 0; i < LevelEngine.levelHitPoints[3].length; ++i) {
            if (i == 3) {
                // The cases fall through, so a count draws its own pieces plus every piece listed
                // after it. Count 10 draws only the top sliver at y 19, and 0 draws all thirteen
                // calls down to y 119. Counts outside 0 to 10 draw nothing.
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, 33, 119, 3, 10);
                    }
                    case 1: {
                        drawTiledMask(g, 33, 109, 3, 10);
                    }
                    case 2: {
                        drawTiledMask(g, 33, 102, 3, 7);
                        drawTiledMask(g, 33, 99, 8, 3);
                    }
                    case 3: {
                        drawTiledMask(g, 33, 89, 8, 10);
                    }
                    case 4: {
                        drawTiledMask(g, 33, 86, 8, 3);
                        drawTiledMask(g, 29, 79, 12, 7);
                    }
                    case 5: {
                        drawTiledMask(g, 30, 69, 10, 10);
                    }
                    case 6: {
                        drawTiledMask(g, 30, 60, 10, 9);
                    }
                    case 7: {
                        drawTiledMask(g, 26, 49, 18, 11);
                    }
                    case 8: {
                        drawTiledMask(g, 29, 39, 12, 10);
                    }
                    case 9: {
                        drawTiledMask(g, 33, 29, 4, 10);
                    }
                    case 10: {
                        drawTiledMask(g, 34, 19, 2, 10);
                        break;
                    }
                }
                continue;
            }
            if (i == 7) {
                // Counts 0 to 4 draw the generic block one row short, starting levelHitPoints - 2
                // rows above the base, then fall into case 5's two fixed pieces. With 6 hit
                // points, height 10 and 2 left, the block starts 40 above the base and is 30 tall.
                switch (game.hitPoints[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        drawTiledMask(g, LevelEngine.levelTargets[3][i][0], LevelEngine.levelTargets[3][i][1] - (LevelEngine.levelHitPoints[3][i] - 2) * LevelEngine.levelTargets[3][i][3], LevelEngine.levelTargets[3][i][2], LevelEngine.levelTargets[3][i][3] * (LevelEngine.levelHitPoints[3][i] - game.hitPoints[i] - 1));
                    }
                    case 5: {
                        drawTiledMask(g, 72, 68, 5, 5);
                        drawTiledMask(g, 69, 73, 8, 5);
                        break;
                    }
                }
                continue;
            }
            if (i == 8) {
                // Same idea, two rows short: the block starts levelHitPoints - 3 rows up and spans
                // levelHitPoints - hitPoints - 2 rows, then falls through the fixed pieces of
                // cases 4 and 5.
                switch (game.hitPoints[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        drawTiledMask(g, LevelEngine.levelTargets[3][i][0], LevelEngine.levelTargets[3][i][1] - (LevelEngine.levelHitPoints[3][i] - 3) * LevelEngine.levelTargets[3][i][3], LevelEngine.levelTargets[3][i][2], LevelEngine.levelTargets[3][i][3] * (LevelEngine.levelHitPoints[3][i] - game.hitPoints[i] - 2));
                    }
                    case 4: {
                        drawTiledMask(g, 77, 78, 12, 6);
                        drawTiledMask(g, 77, 84, 11, 4);
                    }
                    case 5: {
                        drawTiledMask(g, 77, 68, 14, 10);
                        break;
                    }
                }
                continue;
            }
            if (i == 9) {
                // Counts 0 and 1 add the generic block one row short before falling into case 2's
                // two fixed pieces.
                switch (game.hitPoints[i]) {
                    case 0:
                    case 1: {
                        drawTiledMask(g, LevelEngine.levelTargets[3][i][0], LevelEngine.levelTargets[3][i][1] - (LevelEngine.levelHitPoints[3][i] - 2) * LevelEngine.levelTargets[3][i][3], LevelEngine.levelTargets[3][i][2], LevelEngine.levelTargets[3][i][3] * (LevelEngine.levelHitPoints[3][i] - game.hitPoints[i] - 1));
                    }
                    case 2: {
                        drawTiledMask(g, 88, 98, 5, 6);
                        drawTiledMask(g, 88, 104, 10, 4);
                        break;
                    }
                }
                continue;
            }
            // The mask covers levelHitPoints - hitPoints rows of sprite height, starting levelHitPoints
            // - 1 rows above the sprite's base y, e.g. 4 hit points, height 10 and 1 left masks 30
            // pixels starting 30 above the base.
            drawTiledMask(g, LevelEngine.levelTargets[3][i][0], LevelEngine.levelTargets[3][i][1] - (LevelEngine.levelHitPoints[3][i] - 1) * LevelEngine.levelTargets[3][i][3], LevelEngine.levelTargets[3][i][2], LevelEngine.levelTargets[3][i][3] * (LevelEngine.levelHitPoints[3][i] - game.hitPoints[i]));
        }
    }

    private void drawStage2(Graphics g) {
        for (int i = 0; i < LevelEngine.levelHitPoints[2].length; ++i) {
            // Targets 6, 7 and 9 draw the generic block one row short only at count 0, then fall
            // into count 1's fixed pieces. Target 8 does this at counts 0 and 1, with its pieces
            // at count 2. Any other count draws nothing for these four targets.
            if (i == 6) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, LevelEngine.levelTargets[2][i][0], LevelEngine.levelTargets[2][i][1] - (LevelEngine.levelHitPoints[2][i] - 2) * LevelEngine.levelTargets[2][i][3], LevelEngine.levelTargets[2][i][2], LevelEngine.levelTargets[2][i][3] * (LevelEngine.levelHitPoints[2][i] - game.hitPoints[i] - 1));
                    }
                    case 1: {
                        drawTiledMask(g, 73, 99, 4, 4);
                        drawTiledMask(g, 70, 103, 7, 6);
                        break;
                    }
                }
                continue;
            }
            if (i == 7) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, LevelEngine.levelTargets[2][i][0], LevelEngine.levelTargets[2][i][1] - (LevelEngine.levelHitPoints[2][i] - 2) * LevelEngine.levelTargets[2][i][3], LevelEngine.levelTargets[2][i][2], LevelEngine.levelTargets[2][i][3] * (LevelEngine.levelHitPoints[2][i] - game.hitPoints[i] - 1));
                    }
                    case 1: {
                        drawTiledMask(g, 77, 101, 10, 8);
                        break;
                    }
                }
                continue;
            }
            if (i == 8) {
                switch (game.hitPoints[i]) {
                    case 0:
                    case 1: {
                        drawTiledMask(g, LevelEngine.levelTargets[2][i][0], LevelEngine.levelTargets[2][i][1] - (LevelEngine.levelHitPoints[2][i] - 2) * LevelEngine.levelTargets[2][i][3], LevelEngine.levelTargets[2][i][2], LevelEngine.levelTargets[2][i][3] * (LevelEngine.levelHitPoints[2][i] - game.hitPoints[i] - 1));
                    }
                    case 2: {
                        drawTiledMask(g, 89, 96, 7, 3);
                        drawTiledMask(g, 87, 99, 9, 6);
                        break;
                    }
                }
                continue;
            }
            if (i == 9) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, LevelEngine.levelTargets[2][i][0], LevelEngine.levelTargets[2][i][1] - (LevelEngine.levelHitPoints[2][i] - 2) * LevelEngine.levelTargets[2][i][3], LevelEngine.levelTargets[2][i][2], LevelEngine.levelTargets[2][i][3] * (LevelEngine.levelHitPoints[2][i] - game.hitPoints[i] - 1));
                    }
                    case 1: {
                        drawTiledMask(g, 97, 100, 5, 9);
                        drawTiledMask(g, 102, 104, 8, 5);
                        break;
                    }
                }
                continue;
            }
            // A target that still has all its hit points has nothing to mask.
            if (game.hitPoints[i] >= LevelEngine.levelHitPoints[2][i]) continue;
            drawTiledMask(g, LevelEngine.levelTargets[2][i][0], LevelEngine.levelTargets[2][i][1] - (LevelEngine.levelHitPoints[2][i] - 1) * LevelEngine.levelTargets[2][i][3], LevelEngine.levelTargets[2][i][2], LevelEngine.levelTargets[2][i][3] * (LevelEngine.levelHitPoints[2][i] - game.hitPoints[i]));
        }
    }

    private void drawStage1(Graphics g) {
        for (int i = 0; i < LevelEngine.levelHitPoints[1].length; ++i) {
            // Here, unlike stage 3, a target at full hit points is skipped before any special
            // case.
            if (game.hitPoints[i] >= LevelEngine.levelHitPoints[1][i]) continue;
            // Targets 3 and 5 use only fixed pieces: count 0 draws its pair and falls into count
            // 1's pair, so both pairs show.
            if (i == 3) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, 30, 113, 6, 10);
                        drawTiledMask(g, 25, 118, 6, 11);
                    }
                    case 1: {
                        drawTiledMask(g, 32, 98, 4, 15);
                        drawTiledMask(g, 30, 100, 2, 8);
                        break;
                    }
                }
                continue;
            }
            if (i == 5) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, 42, 113, 8, 8);
                        drawTiledMask(g, 47, 121, 8, 7);
                    }
                    case 1: {
                        drawTiledMask(g, 42, 98, 4, 15);
                        drawTiledMask(g, 46, 102, 1, 7);
                        break;
                    }
                }
                continue;
            }
            // Target 6's mask starts 2 pixels right and is 2 narrower, so its two leftmost columns
            // stay uncovered. Target 7 keeps its x but is 2 narrower, so its two rightmost columns
            // stay uncovered.
            if (i == 6) {
                drawTiledMask(g, LevelEngine.levelTargets[1][i][0] + 2, LevelEngine.levelTargets[1][i][1] - (LevelEngine.levelHitPoints[1][i] - 1) * LevelEngine.levelTargets[1][i][3], LevelEngine.levelTargets[1][i][2] - 2, LevelEngine.levelTargets[1][i][3] * (LevelEngine.levelHitPoints[1][i] - game.hitPoints[i]));
                continue;
            }
            if (i == 7) {
                drawTiledMask(g, LevelEngine.levelTargets[1][i][0], LevelEngine.levelTargets[1][i][1] - (LevelEngine.levelHitPoints[1][i] - 1) * LevelEngine.levelTargets[1][i][3], LevelEngine.levelTargets[1][i][2] - 2, LevelEngine.levelTargets[1][i][3] * (LevelEngine.levelHitPoints[1][i] - game.hitPoints[i]));
                continue;
            }
            if (i == 12) {
                // Counts 0 to 2 draw the generic block one row short, then fall into count 3's two
                // fixed pieces.
                switch (game.hitPoints[i]) {
                    case 0:
                    case 1:
                    case 2: {
                        drawTiledMask(g, LevelEngine.levelTargets[1][i][0], LevelEngine.levelTargets[1][i][1] - (LevelEngine.levelHitPoints[1][i] - 2) * LevelEngine.levelTargets[1][i][3], LevelEngine.levelTargets[1][i][2], LevelEngine.levelTargets[1][i][3] * (LevelEngine.levelHitPoints[1][i] - game.hitPoints[i] - 1));
                    }
                    case 3: {
                        drawTiledMask(g, 120, 84, 8, 5);
                        drawTiledMask(g, 120, 89, 10, 5);
                        break;
                    }
                }
                continue;
            }
            drawTiledMask(g, LevelEngine.levelTargets[1][i][0], LevelEngine.levelTargets[1][i][1] - (LevelEngine.levelHitPoints[1][i] - 1) * LevelEngine.levelTargets[1][i][3], LevelEngine.levelTargets[1][i][2], LevelEngine.levelTargets[1][i][3] * (LevelEngine.levelHitPoints[1][i] - game.hitPoints[i]));
        }
    }

    private void drawStage0(Graphics g) {
        for (int i = 0; i < LevelEngine.levelHitPoints[0].length; ++i) {
            if (game.hitPoints[i] >= LevelEngine.levelHitPoints[0][i]) continue;
            // Target 6 has four 9-pixel-high pieces stacked from y 77 to 113. Count 3 covers only
            // the top piece, each lower count adds the next one down, and count 0 covers all four.
            if (i == 6) {
                switch (game.hitPoints[i]) {
                    case 0: {
                        drawTiledMask(g, 61, 104, 11, 9);
                    }
                    case 1: {
                        drawTiledMask(g, 61, 95, 11, 9);
                    }
                    case 2: {
                        drawTiledMask(g, 59, 86, 13, 9);
                    }
                    case 3: {
                        drawTiledMask(g, 58, 77, 14, 9);
                        break;
                    }
                }
                continue;
            }
            drawTiledMask(g, LevelEngine.levelTargets[0][i][0], LevelEngine.levelTargets[0][i][1] - (LevelEngine.levelHitPoints[0][i] - 1) * LevelEngine.levelTargets[0][i][3], LevelEngine.levelTargets[0][i][2], LevelEngine.levelTargets[0][i][3] * (LevelEngine.levelHitPoints[0][i] - game.hitPoints[i]));
        }
    }

    public final void startLevel(int index) {
        // Resetting to 50 here gives the next score card or game-over banner a full wait.
        delayCounter = 50;
        // Every fourth index calls loadLevel with index / 4, and the others only reset the engine:
        // 4 loads level 1, while 5, 6 and 7 call reset.
        if (index % 4 == 0) {
            game.loadLevel(index / 4);
        } else {
            game.reset();
        }
    }
}
