package app.ui;

/**
 * Game constants. Sizes are in design pixels of a 1440 x 2560 portrait screen; the views scale
 * them to the display.
 */
public class Config {

	// Design size.
	public static final int DESIGN_WIDTH = 1440;
	public static final int DESIGN_HEIGHT = 2560;

	// The board: 8 x 8 cells of 180 design pixels.
	public static final int COLS = 8;
	public static final int ROWS = 8;
	public static final int CELL_SIZE = 180;

	// Where the board view sits, between the counters and the item slots at y 2136.
	public static final int BOARD_X = 0;
	public static final int BOARD_Y = 690;
	public static final int BOARD_WIDTH = COLS * CELL_SIZE;
	public static final int BOARD_HEIGHT = ROWS * CELL_SIZE;

	// Grid values besides colours 0..8: an empty cell, and a cell a piece is moving to, which is
	// neither a colour nor a countdown (11 to MARK_BASE + 10).
	public static final int EMPTY = -1;
	public static final int IN_FLIGHT = 100;

	// A matched cell is set to MARK_BASE + 10 and counts down to empty.
	public static final int MARK_BASE = 5;

	// Cells to clear in a stage, and seconds on the clock at the start.
	public static final int MATCH_LIMIT = 100;
	public static final int TIME_LIMIT = 30;

	// Pixels a piece moves per step of the game loop.
	public static final int DROP_SPEED_1 = 30;
	public static final int DROP_SPEED_2 = 45;
	public static final int DROP_SPEED_3 = 60;
	public static final int SWAP_TIME = 36;

	// Item codes; a cell holds an item when its code is above 0, and ITEM_n clears colour n.
	public static final int REMAIN_TIME = 1;
	public static final int FORCE_FREEZE = 2;
	public static final int CLEAR_ALL = 11;
	public static final int CLEAR_SCUBE = 12;
	public static final int CLEAR_HEART = 13;
	public static final int CLEAR_STAR = 14;
	public static final int CLEAR_AXE = 15;
	public static final int CLEAR_PIE = 16;
	public static final int CLEAR_COLA = 17;
	public static final int CLEAR_HORN = 18;
	public static final int CLEAR_KEY = 19;
	public static final int ITEM_FIXED_1 = REMAIN_TIME;
	public static final int ITEM_FIXED_2 = FORCE_FREEZE;
	public static final int ITEM_0 = CLEAR_ALL;
	public static final int ITEM_1 = CLEAR_SCUBE;
	public static final int ITEM_2 = CLEAR_HEART;
	public static final int ITEM_3 = CLEAR_STAR;
	public static final int ITEM_4 = CLEAR_AXE;
	public static final int ITEM_5 = CLEAR_PIE;
	public static final int ITEM_6 = CLEAR_COLA;
	public static final int ITEM_7 = CLEAR_HORN;
	public static final int ITEM_8 = CLEAR_KEY;

	// Settings store (SOUND, VIBRATION, SPEED, USERNAME) and the ranking's scores and names.
	public static final String PREFS_NAME = "Option";
	public static final String scorePrefs = "Score";
	public static final String scoreNamePrefs = "ScoreName";

	// A global build opens the Korean or English web page by language.
	public static boolean GLOBAL_BUILD = false;
}
