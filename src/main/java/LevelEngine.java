/*
 * Runs one level of falling bombs on its own thread. run wakes every 40 ms and calls tick once
 * more than 80 ms have passed, unless the shared paused flag is set, and exits when the stopped
 * flag is set. Six bomb slots each hold a packed position word and a value from 1 to 10.
 * registerKey stores one key value per tick, and tick destroys bombs of that value, drops the
 * rest, damages the targets they reach and spawns new bombs. loadLevel must run before tick,
 * because it calls reset to create the slots and sets the level's targets and hit points.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class LevelEngine implements Runnable {

	private long lastTickTime;

	/**
	 * Per level, each target is {x, y, width, height}: tick uses x and width for horizontal
	 * overlap, and y and height for how high a stack reaches.
	 */
	public static final int levelTargets[][][] = {
			// level 1
			{{2, 118, 10, 10}, {12, 115, 10, 9}, {21, 109, 10, 11},
					{31, 107, 10, 10}, {41, 105, 10, 11}, {51, 104, 10, 11},
					{61, 104, 11, 9}, {71, 104, 11, 9}, {84, 98, 10, 10},
					{94, 98, 10, 10}, {104, 98, 10, 10}, {117, 98, 12, 11}},
			// level 2
			{
					{-3, 118, 8, 10},
					{5, 117, 10, 11},
					{15, 118, 8, 10},
					{25, 113, 10, 15},
					{36, 117, 6, 11},
					{42, 113, 10, 15},
					{55, 116, 10, 11},
					{65, 116, 9, 11},
					{75, 117, 9, 10},
					{84, 117, 9, 10},
					{95, 116, 12, 11},
					{108, 116, 12, 11},
					{120, 116,
							12, 11}},
			// level 3
			{{-1, 106, 10, 10}, {10, 105, 15, 9}, {27, 104, 10, 10},
					{37, 104, 10, 10}, {48, 107, 9, 10}, {57, 107, 9, 10},
					{67, 108, 10, 10}, {77, 108, 10, 10}, {87, 113, 10, 9},
					{97, 108, 13, 10}, {110, 109, 9, 9}, {119, 109, 9, 9}},
			// level 4
			{{2, 116, 10, 10}, {12, 116, 11, 10}, {23, 116, 10, 10},
					{30, 118, 10, 10}, {36, 115, 11, 13}, {46, 115, 11, 13},
					{56, 115, 11, 13}, {66, 116, 11, 10}, {77, 116, 11, 10},
					{88, 116, 10, 10}, {99, 113, 13, 11}, {112, 113, 12, 11}}};

	/**
	 * Hit points for each target, matching levelTargets one for one; level 2 has 13 targets.
	 */
	public static final int levelHitPoints[][] = {{4, 4, 3, 3, 2, 2, 4, 4, 4, 4,
			4, 3}, {4, 5, 4, 2, 8, 2, 4, 4, 4, 4, 7, 4, 4},
			{6, 3, 5, 5, 4, 4, 2, 2, 3, 2, 4, 4},
			{4, 4, 4, 11, 2, 2, 2, 6, 6, 3, 3, 3}};

	/**
	 * Number of target hits each level absorbs before gameOver is set.
	 */
	public static final int levelLives[] = {41, 56, 44, 50};

	/**
	 * Per level, the y a bomb must pass before it is tested against targets; in level 0 the tests
	 * begin at y 62.
	 */
	public static final int levelGroundLimit[] = {61, 40, 57, 19};

	/**
	 * Copy of the level's hit points, lowered as bombs land, so the static table keeps its values.
	 */
	public int hitPoints[];
	public int targets[][];

	public boolean levelOver;
	public boolean gameOver;
	public int livesLeft;

	public static int currentLevel;
	/**
	 * Set to level * 4 by loadLevel; tick's time limit does not apply while it equals 15.
	 */
	public static int levelProgress;

	/**
	 * Ticks until another empty slot may spawn; it is reset from spawnCooldownReset, so at most
	 * one bomb spawns every 5 ticks.
	 */
	private int spawnCooldown;

	private int spawnCooldownReset[] = {5, 5, 5, 5};

	public long elapsedTime;

	/**
	 * The 15-second window, elapsedTime / 15000, that last produced a bonus bomb.
	 */
	private int lastBonusWindow;
	/**
	 * Value of the key pressed since the last tick, or 0 when there is none.
	 */
	private int pendingKey;

	/**
	 * Six slots of {state, value}. State packs x from bit 20, y in bits 8 to 19, fall speed in
	 * bits 4 to 7 and a counter in bits 0 to 3; value 0 marks an empty or destroyed slot.
	 */
	int bombs[][];

	private Random random = new Random();

	/**
	 * Keys accepted by registerKey; with correctHits, it sets the accuracy bonus at the time
	 * limit.
	 */
	public int shotsFired;

	public int correctHits;

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		while (!DoomsDay_N40.stopped) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// lastTickTime advances even while paused, so a pause adds nothing to elapsedTime.
			if (System.currentTimeMillis() - lastTickTime > 80) {
				if (!DoomsDay_N40.paused)
					tick();
				lastTickTime = System.currentTimeMillis();
			}
		}
	}

	public final void endGame() {
		// Setting stopped ends run's loop after its current sleep.
		DoomsDay_N40.stopped = true;
		DoomsDay_N40.paused = false;
		wakeLoop();
	}

	private synchronized void tick() {
		elapsedTime += System.currentTimeMillis() - lastTickTime;
		// After 90 seconds the level ends with levelScore plus an accuracy bonus: levelScore 200
		// with 8 hits from 10 shots adds 200 + 8 * 200 / 10 = 360. With no shots the division
		// throws and nothing is added.
		if (elapsedTime > 90000 && !gameOver && levelProgress != 15) { //time's up
			levelOver = true;
			try {
				DoomsDay_N40.totalScore += DoomsDay_N40.levelScore + correctHits * DoomsDay_N40.levelScore / shotsFired;
			} catch (ArithmeticException e) {} // no shots fired
			endGame();
			return;
		}
		// correctHits rises at most once per tick, however many bombs the key destroys.
		int killsThisTick = 0;
		for (int i = 0; i < bombs.length; i++) {
			if (pendingKey != 0 && pendingKey == bombs[i][1]) {
				if (killsThisTick == 0) {
					killsThisTick = 1;
					correctHits++;
				}
				if (bombs[i][1] == 10) {
					// the bonus bomb clears every live bomb
					for (int j = 0; j < bombs.length; j++)
						if (bombs[j][1] != 0) {
							bombs[j][0] += 4;
							bombs[j][1] = 0;
							DoomsDay_N40.levelScore += 10;
						}
					// Leaving the loop skips moving and spawning for the remaining slots this
					// tick.
					break;
				} else {
					// Adding 4 makes the low counter nonzero, so the destroyed slot is neither
					// moved nor respawned while the counter stays nonzero.
					bombs[i][0] += 4;
					bombs[i][1] = 0;
					DoomsDay_N40.levelScore += 10;
				}
			}
			// Only slots whose low counter is 0 move or spawn.
			if ((bombs[i][0] & 0xf) == 0) {
				if (bombs[i][1] != 0) { // if alive
					// Adds the speed to y and keeps all other bits: y 50 at speed 3 becomes 53.
					bombs[i][0] = (((bombs[i][0] >> 8 & 0xfff) + (bombs[i][0] >> 4 & 0xf)) << 8)
							+ (bombs[i][0] & ~0xfff00);
					if ((bombs[i][0] >> 8 & 0xfff) > levelGroundLimit[currentLevel]) {
						for (int b = 0; b < hitPoints.length; b++) {
							// check whether the bomb reached this target
							if (targets[b][0] + targets[b][2] >= (bombs[i][0] >> 20 & 0xfff) && targets[b][0] <= (bombs[i][0] >> 20 &
									0xfff) + 6
									&& targets[b][1] - (hitPoints[b] - 1) * targets[b][3] < (bombs[i][0] >> 8 & 0xfff)) {
								// A hit needs the 6-pixel-wide bomb to overlap the target and to
								// lie below its top, raised by (hitPoints - 1) heights: a target
								// at y 118 with height 10 and 4 hit points is reached past y 88.
								// The slot is then zeroed, so it can spawn again.
								bombs[i][1] = 0;
								bombs[i][0] = 0;
								if (hitPoints[b] > 0) {
									hitPoints[b]--;
									if (livesLeft > 0)
										livesLeft--;
								}
								// livesLeft starts as the level's lives and drops on each target
								// hit; reaching 0 ends the game, and the round's score is added once.
								if(livesLeft == 0 && !gameOver) {
									gameOver = true;
									DoomsDay_N40.totalScore += DoomsDay_N40.levelScore;
								}
								break;
							}
						}
					}
				} else if (spawnCooldown <= 0) { // spawn
					// Resetting the cooldown makes other empty slots wait for later ticks.
					spawnCooldown = spawnCooldownReset[currentLevel];
					// A bonus bomb with value 10 appears during the first second of each 15-second
					// window after the first, once per window: at elapsedTime 15400, 15 % 15 is 0
					// and window 1 differs from 0.
					if (elapsedTime / 1000 % 15 == 0 && lastBonusWindow != elapsedTime / 15000) {
						bombs[i][1] = 10;
						lastBonusWindow = (int) (elapsedTime / 15000);
					} else
						bombs[i][1] = (random.nextInt() & 0x7fffffff) % 9 + 1;
					// Masking with 0x7fffffff keeps each random number non-negative. x runs 0 to
					// 121 and speed 1 to currentLevel + 1, so level 3 bombs fall 1 to 4 pixels per
					// tick.
					bombs[i][0] = (random.nextInt() & 0x7fffffff) % 122 << 20;
					bombs[i][0] += (((random.nextInt() & 0x7fffffff) % (currentLevel + 1)) + 1) << 4;
				}
			}
		}
		// Clearing the key lets registerKey accept the next press.
		pendingKey = 0;
		spawnCooldown--;
	}

	private void wakeLoop() {
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Holds the same monitor as tick, so the key cannot change in the middle of a tick; only the
	 * first key of each tick counts, and none is taken once the level or game is over.
	 */
	public final synchronized void registerKey(int keyCode) {
		if (pendingKey == 0 && !gameOver && !levelOver) {
			shotsFired++;
			pendingKey = keyToValue(keyCode);
		}
	}

	/**
	 * Key 0 maps to the bonus value 10 and any other non-digit key to 11, which no bomb carries,
	 * so such a press still counts as a shot.
	 */
	private static int keyToValue(int key) {
		switch (key) {
			case Canvas.KEY_NUM0: {
				return 10;
			}
			case Canvas.KEY_NUM1: {
				return 1;
			}
			case Canvas.KEY_NUM2: {
				return 2;
			}
			case Canvas.KEY_NUM3: {
				return 3;
			}
			case Canvas.KEY_NUM4: {
				return 4;
			}
			case Canvas.KEY_NUM5: {
				return 5;
			}
			case Canvas.KEY_NUM6: {
				return 6;
			}
			case Canvas.KEY_NUM7: {
				return 7;
			}
			case Canvas.KEY_NUM8: {
				return 8;
			}
			case Canvas.KEY_NUM9: {
				return 9;
			}
			default: {
				return 11;
			}
		}
	}

	public final void loadLevel(int level) {
		// level must be 0 to 3. reset runs first, and the levelProgress increment it makes is then
		// overwritten with level * 4.
		reset();
		livesLeft = levelLives[level];
		hitPoints = new int[levelHitPoints[level].length];
		System.arraycopy(levelHitPoints[level], 0, hitPoints, 0, levelHitPoints[level].length);
		targets = levelTargets[level];
		currentLevel = level;
		levelProgress = level * 4;
	}

	public final void reset() {
		// Creates empty slots and clears the counters; lastTickTime is set now, so the first tick
		// does not count time spent before the level.
		bombs = new int[6][2];
		lastTickTime = System.currentTimeMillis();
		levelOver = false;
		DoomsDay_N40.paused = false;
		DoomsDay_N40.stopped = false;
		DoomsDay_N40.levelScore = 0;
		gameOver = false;
		elapsedTime = 0;
		correctHits = 0;
		lastBonusWindow = 0;
		shotsFired = 0;
		levelProgress++;
	}
}
