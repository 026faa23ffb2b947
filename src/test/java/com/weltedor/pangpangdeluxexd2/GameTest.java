package com.weltedor.pangpangdeluxexd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui.Config;
import app.widget.SoundPlayer;
import board.FallingItem;
import board.GameBoard;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<ZGameActivity> controller;
	ZGameActivity game;
	GameLayout layout;
	GameView view;
	GameBoard board;

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the game as a player does, from the menu's START, and lets the first board settle. */
	void open() {
		ZPangpangActivity menu = Robolectric.buildActivity(ZPangpangActivity.class).setup().get();
		menu.menuView.startButton.performClick();
		idle(20);
		controller = Robolectric.buildActivity(ZGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		game = controller.get();
		view = game.gameView;
		layout = view.controller;
		board = view.model;
	}

	void settle() {
		for (int i = 0; i < 500 && !(board.fallingPieces.isEmpty() && !board.clearing && view.redrawPending); i++) idle(20);
	}

	/** A colour pattern with no line and no possible move. */
	static int pattern(int x, int y) {
		return (x + 3 * y) % 6;
	}

	/** Settles the board, then lays the pattern on it with no items, empties the slots and restarts the clock. */
	void layPattern() {
		settle();
		for (int i = 0; i < 4; i++) layout.slotUsed[i] = false;
		for (int x = 0; x < Config.COLS; x++)
			for (int y = 0; y < Config.ROWS; y++) {
				board.grid[x][y] = pattern(x, y);
				board.items[x][y] = 0;
			}
		layout.timerHandler.restart();
	}

	/** Sets (0,7) and (1,7) to colour 2, so that swapping (2,6) down lines up three in row 7. */
	void layLine() {
		layPattern();
		board.grid[0][7] = 2;
		board.grid[1][7] = 2;
	}

	/** Stops the game loop and the clock, so that a test drives the board itself. */
	void hold() {
		game.loopHandler.removeMessages(0);
		layout.timerHandler.stop();
	}

	/** Lays the pattern with a line of n pieces at the left of row 7. */
	void layRun(int n) {
		for (int x = 0; x < Config.COLS; x++)
			for (int y = 0; y < Config.ROWS; y++)
				board.grid[x][y] = y == 7 && x < n ? (n + 4) % 6 : pattern(x, y);
	}

	int cell() {
		return (int) (Config.CELL_SIZE * view.scale);
	}

	static void touch(View target, int action, int x, int y) {
		target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x * cell() + cell() / 2, y * cell() + cell() / 2);
		touch(view, MotionEvent.ACTION_UP, x * cell() + cell() / 2, y * cell() + cell() / 2);
	}

	void idleUntilScored(int before) {
		for (int i = 0; i < 100 && board.score == before; i++) idle(20);
	}

	static boolean played(int resId) throws Exception {
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(resId);
	}

	/** A new game. */
	@Test
	public void newGameFillsTheBoardAndCountsDown() {
		new Ranking(RuntimeEnvironment.getApplication()).addScore(700);
		open();
		idle(150);
		assertEquals("Stage : 1", layout.stageText.getText().toString());
		assertEquals("Hi-Score : 700", layout.hiScoreText.getText().toString());
		assertEquals(Config.TIME_LIMIT, layout.remainingTime);
		assertEquals(100, layout.remainTriple.count);
		assertEquals(View.VISIBLE, layout.remainTriple.getVisibility());
		assertEquals(64, board.fallingPieces.size());
		int items = 0;
		for (int x = 0; x < Config.COLS; x++)
			for (int y = 0; y < Config.ROWS; y++)
				if (board.items[x][y] > 0) items++;
		assertEquals(4, items);
		assertTrue(layout.bonusIcon0.isShown() && layout.bonusIcon1.isShown() && layout.bonusIcon2.isShown());
		assertEquals(View.INVISIBLE, layout.itemSlot0.getVisibility());
		settle();
		assertTrue(board.fallingPieces.isEmpty());
		int time = layout.remainingTime;
		idle(1000);
		assertEquals(time - 1, layout.remainingTime);
	}

	/** A tap swap that lines up three clears them and scores; a swipe with no line swaps back. */
	@Test
	public void swapClearsALineOrSwapsBack() {
		open();
		layLine();
		int time = layout.remainingTime, score = board.score, remain = board.remain;
		tap(2, 6);
		tap(2, 7);
		idleUntilScored(score);
		assertEquals(score + 50, board.score);
		assertEquals(50, board.popups.get(0).score);
		assertEquals(remain - 3, board.remain);
		assertEquals(time + 2, layout.remainingTime);
		assertEquals(Config.MARK_BASE + 10, board.grid[0][7]);
		FallingItem drop = null;
		for (int i = 0; i < 20 && drop == null; i++) {
			idle(20);
			for (FallingItem f : board.fallingPieces)
				if (f.cellX == 0 && f.cellY == 7) drop = f;
		}
		assertEquals(pattern(0, 6), drop.type);
		settle();
		assertEquals(board.remain, layout.remainDouble.count);
		assertEquals("Score : " + board.score, layout.scoreText.getText().toString());

		layPattern();
		score = board.score;
		int c = cell();
		touch(view, MotionEvent.ACTION_DOWN, 4 * c + c / 2, 4 * c + c / 2);
		touch(view, MotionEvent.ACTION_MOVE, 5 * c + c / 2, 4 * c + c / 2);
		assertEquals(2, board.fallingPieces.size());
		settle();
		assertEquals(pattern(4, 4), board.grid[4][4]);
		assertEquals(pattern(5, 4), board.grid[5][4]);
		assertEquals(score, board.score);

		touch(view, MotionEvent.ACTION_DOWN, 4 * c + c / 2, 4 * c + c / 2);
		touch(view, MotionEvent.ACTION_CANCEL, 4 * c + c / 2, 4 * c + c / 2);
		touch(view, MotionEvent.ACTION_DOWN, c + c / 2, c + c / 2);
		touch(view, MotionEvent.ACTION_MOVE, c + c / 2 + 2, c + c / 2);
		assertTrue(board.fallingPieces.isEmpty());
	}

	/** A selection clears 3 s after the last touch. */
	@Test
	public void selectionClearsAfterThreeSeconds() {
		open();
		layPattern();
		tap(3, 3);
		assertEquals(3, board.selected.x);
		idle(2900);
		assertEquals(3, board.selected.x);
		idle(200);
		assertEquals(-1, board.selected.x);
	}

	/** An item in a cleared cell goes to the first free slot, and its icon shows. */
	@Test
	public void clearedItemFillsASlot() {
		open();
		layLine();
		board.items[1][7] = Config.FORCE_FREEZE;
		tap(2, 6);
		tap(2, 7);
		settle();
		assertTrue(layout.slotUsed[0]);
		assertEquals(Config.FORCE_FREEZE, layout.slotItem[0]);
		assertEquals(View.VISIBLE, layout.itemSlot0.getVisibility());
		assertNotNull(layout.itemSlot0.getBackground());
		assertFalse(layout.slotUsed[1]);
	}

	/** Tapping a filled slot uses its item and empties the slot. */
	@Test
	public void slotItemsAddTimeOrClearAColour() {
		open();
		layPattern();
		layout.setItem(Config.REMAIN_TIME);
		layout.setItem(Config.FORCE_FREEZE);
		layout.setItem(Config.CLEAR_ALL);
		idle(20);
		int time = layout.remainingTime;
		touch(layout.itemSlot1, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(time + 10, layout.remainingTime);
		assertFalse(layout.slotUsed[1]);
		assertEquals(View.INVISIBLE, layout.itemSlot1.getVisibility());

		int remain = board.remain;
		touch(layout.itemSlot2, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(time + 12, layout.remainingTime);
		assertEquals(remain - 12, board.remain);
		for (int x = 0; x < Config.COLS; x++)
			for (int y = 0; y < Config.ROWS; y++)
				assertEquals(pattern(x, y) == 0, board.grid[x][y] == Config.MARK_BASE + 10);
		settle();

		time = layout.remainingTime;
		touch(layout.itemSlot0, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(time + 2, layout.remainingTime);
		assertEquals(64, board.fallingPieces.size());
		assertFalse(layout.slotUsed[0] || layout.slotUsed[1] || layout.slotUsed[2]);
	}

	/** A bonus icon or 10 s of the clock buys a hint that marks the possible moves. */
	@Test
	public void hintsMarkPossibleMoves() {
		open();
		layLine();
		idle(20);
		touch(layout.bonusIcon0, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.INVISIBLE, layout.bonusIcon0.getVisibility());
		assertTrue(board.hintPending);
		assertEquals(1, board.matchMarks[2][6]);
		assertEquals(0, board.matchMarks[3][6]);

		board.hintPending = false;
		layout.remainingTime = 11;
		layout.timerDouble.performClick();
		assertEquals(11, layout.remainingTime);
		assertFalse(board.hintPending);
		layout.remainingTime = 20;
		layout.timerDouble.performClick();
		assertEquals(10, layout.remainingTime);
		assertTrue(board.hintPending);
	}

	/** A board with no possible move is replaced, with 2 s and 500 points. */
	@Test
	public void boardWithNoMoveIsReplaced() {
		open();
		layPattern();
		layout.remainingTime = 40;
		int score = board.score;
		board.needsScan = true;
		idle(20);
		assertEquals(0, board.matchCount);
		assertEquals(42, layout.remainingTime);
		assertEquals(score + 500, board.score);
		assertEquals(64, board.fallingPieces.size());
	}

	/** The last match of a stage shows the stage-clear panel; OK starts the next stage. */
	@Test
	public void stageClearShowsBonusesAndStartsTheNextStage() {
		open();
		layLine();
		board.remain = 3;
		tap(2, 6);
		tap(2, 7);
		for (int i = 0; i < 200 && layout.stageClearPanel.getParent() == null; i++) idle(20);
		assertTrue(board.levelClearing);
		assertEquals(50, shadowOf(MainMenuView.vibrator).getMilliseconds());
		int time = layout.remainingTime;
		idle(2000);
		assertEquals(time, layout.remainingTime);
		String text = layout.stageClearScoreText.getText().toString();
		assertTrue(text, text.startsWith("Time Bonus : " + time * 50 + "\r\nItem Bonus : 1500\r\n"));
		assertTrue(text, text.endsWith(" Score : " + board.score));
		assertNotNull(layout.adContainer.getParent());

		layout.stageClearPanel.getChildAt(3).performClick();
		idle(500);
		assertNull(layout.stageClearPanel.getParent());
		assertEquals("Stage : 2", layout.stageText.getText().toString());
		assertEquals(Config.TIME_LIMIT, layout.remainingTime);
		assertEquals(Config.MATCH_LIMIT + 10, board.remain);
		assertFalse(board.levelClearing);
		assertTrue(layout.timerHandler.hasMessages(0));

		layout.stageClearPanel.getChildAt(2).performClick();
		assertTrue(game.isFinishing());
	}

	/** At 0 s the game is over, the score is ranked, and the panel's buttons work. */
	@Test
	public void gameOverRanksTheScoreAndPlaysAgain() throws Exception {
		open();
		layPattern();
		board.score = 1234;
		layout.remainingTime = 1;
		idle(1000);
		assertTrue(board.isOver);
		assertTrue(played(app.ui.SoundIds.sound7));
		assertNotNull(layout.gameOverPanel.getParent());
		assertEquals(1234, game.ranking.getScore(0));
		assertEquals(1234, new Ranking(game).getScore(0));
		assertEquals("Score = 1234", layout.gameOverScoreText.getText().toString());
		assertTrue(layout.rankingText.getText().toString().startsWith("1 : 1234\r\n2 : 0"));
		idle(2000);
		assertEquals(0, layout.remainingTime);

		layout.gameOverPanel.getChildAt(2).performClick();
		assertEquals(ZRankActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		layout.gameOverPanel.getChildAt(3).performClick();
		assertFalse(board.isOver);
		assertEquals(Config.TIME_LIMIT, layout.remainingTime);
		assertEquals(0, board.score);
		assertEquals("Stage : 1", layout.stageText.getText().toString());
		assertEquals(64, board.fallingPieces.size());
		idle(500);
		assertNull(layout.gameOverPanel.getParent());

		layout.gameOverPanel.getChildAt(1).performClick();
		assertTrue(game.isFinishing());
	}

	/** Leaving the game screen stops the clock and the loop; coming back goes on. */
	@Test
	public void pauseStopsClockAndLoop() {
		open();
		layPattern();
		tap(4, 4);
		tap(5, 4);
		controller.pause();
		int time = layout.remainingTime;
		idle(3000);
		assertEquals(time, layout.remainingTime);
		assertEquals(2, board.fallingPieces.size());
		controller.resume();
		idle(1000);
		assertEquals(time - 1, layout.remainingTime);
		assertTrue(board.fallingPieces.isEmpty());
	}

	/** With sound and vibration off in the settings, the game neither plays nor vibrates. */
	@Test
	public void gameFollowsSavedSettings() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("SOUND", false).putBoolean("VIBRATION", false).putInt("SPEED", 3).commit();
		open();
		assertEquals((int) (Config.DROP_SPEED_3 * view.scale), board.dropSpeed);
		layPattern();
		tap(1, 1);
		board.fillBoard();
		assertFalse(played(app.ui.SoundIds.sound11));
		assertFalse(played(app.ui.SoundIds.sound10));
		assertEquals(0, shadowOf(MainMenuView.vibrator).getMilliseconds());
	}

	/** A swap counts when either moved piece ends or sits in the middle of a line of three. */
	@Test
	public void swapMatchesAtEndsAndMiddles() {
		open();
		layPattern();
		hold();
		board.swapFrom.set(2, 7);
		board.swapTo.set(2, 6);
		assertFalse(board.hasSwapMatch());
		board.grid[1][7] = board.grid[3][7] = pattern(2, 7);
		assertTrue(board.hasSwapMatch());
		layPattern();
		board.grid[2][5] = board.grid[2][4] = pattern(2, 6);
		assertTrue(board.hasSwapMatch());
	}

	/** A move's first match scores by its cells; a cascade scores 300 a chain level. */
	@Test
	public void scoringByCellsAndChain() {
		open();
		layPattern();
		hold();
		int[] points = { 50, 100, 200, 500, 1000 };
		for (int n = 3; n <= 7; n++) {
			board.onTouch(0, 0);
			board.onTouch(1, 0);
			board.fallingPieces.clear();
			layRun(n);
			int score = board.score, remain = board.remain;
			board.markRunsAndScore();
			assertEquals(points[n - 3], board.score - score);
			assertEquals(remain - n, board.remain);
			assertEquals(Config.MARK_BASE + 10, board.grid[n - 1][7]);
			assertEquals(pattern(n, 7), board.grid[n][7]);
		}
		layRun(3);
		int score = board.score;
		board.markRunsAndScore();
		assertEquals(600, board.score - score);
	}

	/** A run adds 2 s before level 5 and 1 s from it, never past 60. */
	@Test
	public void clockGainsAndItsCap() {
		open();
		layPattern();
		hold();
		layRun(3);
		layout.remainingTime = 59;
		board.markRunsAndScore();
		assertEquals(60, layout.remainingTime);
		layRun(0);
		for (int y = 4; y < 8; y++) board.grid[0][y] = 1;
		layout.remainingTime = 30;
		board.markRunsAndScore();
		assertEquals(32, layout.remainingTime);
		layRun(3);
		board.level = 5;
		layout.remainingTime = 30;
		board.markRunsAndScore();
		assertEquals(31, layout.remainingTime);
	}

	/** Emptied cells take the pieces above them, and new pieces fall into the top. */
	@Test
	public void dropAndRefill() {
		open();
		layPattern();
		hold();
		board.grid[3][7] = board.grid[3][6] = Config.EMPTY;
		board.dropColumns(0);
		assertEquals(8, board.fallingPieces.size());
		int refills = 0;
		for (FallingItem f : board.fallingPieces) {
			assertEquals(3, f.cellX);
			if (f.cellY >= 2) assertEquals(pattern(3, f.cellY - 2), f.type);
			else refills++;
		}
		assertEquals(2, refills);
		for (int i = 0; i < 200 && board.hasFallingPieces(); i++) board.update();
		for (int y = 0; y < Config.ROWS; y++) assertNotEquals(Config.EMPTY, board.grid[3][y]);
	}

	/** Items take the first free slot; a fifth waits for none, and a used slot is free again. */
	@Test
	public void itemsFillFreeSlots() {
		open();
		layPattern();
		for (int i = 0; i < 4; i++) layout.setItem(Config.ITEM_0 + i);
		layout.setItem(Config.ITEM_8);
		assertArrayEquals(new int[] { Config.ITEM_0, Config.ITEM_1, Config.ITEM_2, Config.ITEM_3 }, java.util.Arrays.copyOf(layout.slotItem, 4));
		layout.useItem(1);
		layout.setItem(Config.REMAIN_TIME);
		assertEquals(Config.REMAIN_TIME, layout.slotItem[1]);
		assertTrue(layout.slotUsed[1]);
	}

	/** Each stage has more colours, less time (15 s at least) and more cells to clear. */
	@Test
	public void startOfALevel() {
		open();
		settle();
		hold();
		int[][] levels = { { 0, 6, 30, 110 }, { 6, 9, 18, 170 }, { 9, 9, 15, 200 } };
		for (int[] level : levels) {
			board.level = level[0];
			board.startLevel();
			assertEquals(level[0] + 1, board.level);
			assertEquals(level[1], board.colorCount);
			assertEquals(level[2], layout.remainingTime);
			assertEquals(level[3], board.remain);
			assertEquals(64, board.fallingPieces.size());
			board.fallingPieces.clear();
		}
	}
}
