/*
 * Copies the generated R.drawable ids into named int constants, grouped by the screen that uses
 * them. Each holds only a resource id; decoding it and scaling it to the display, as
 * BitmapLoader.load does, is left to callers.
 */
package app.ui;

import com.weltedor.pangpangdeluxexd2.R;

/** Drawable resources. */
public class DrawableIds {
	// Main menu
	public static final int MENU_BACKGROUND = R.drawable.menu_background;
	public static final int MENU_DECOR = R.drawable.menu_decor;
	/**
	 * Each button here has a normal and a pressed drawable, paired by name.
	 */
	public static final int START_BUTTON_NORMAL = R.drawable.start_normal;
	public static final int START_BUTTON_PRESSED = R.drawable.start_pressed;
	public static final int MENU_BUTTON_NORMAL = R.drawable.menu_normal;
	public static final int MENU_BUTTON_PRESSED = R.drawable.menu_pressed;
	/**
	 * SOUND_NORMAL and SOUND_PRESSED follow the same normal and pressed pairing.
	 */
	public static final int SOUND_NORMAL = R.drawable.sound_normal;
	public static final int SOUND_PRESSED = R.drawable.sound_pressed;
	public static final int RANK_BUTTON_NORMAL = R.drawable.rank_normal;
	public static final int RANK_BUTTON_PRESSED = R.drawable.rank_pressed;
	public static final int WEB_BUTTON_NORMAL = R.drawable.web_normal;
	public static final int WEB_BUTTON_PRESSED = R.drawable.web_pressed;

	// Rank screen; its back button also serves the game's panels
	public static final int background = R.drawable.score_background;
	/**
	 * ZPangpangActivity.showMenu sets this as the option dialog's icon.
	 */
	public static final int appIcon = R.drawable.app_icon;
	public static final int backNormal = R.drawable.back_normal;
	public static final int backPressed = R.drawable.back_pressed;
	public static final int optionNormal = R.drawable.option_normal;
	public static final int optionPressed = R.drawable.option_pressed;
	public static final int resetNormal = R.drawable.reset_normal;
	public static final int resetPressed = R.drawable.reset_pressed;

	// Game screen and its panels
	public static final int gameBackground = R.drawable.game_background;
	public static final int panelBackground = R.drawable.panel_background;
	public static final int gameOverTitle = R.drawable.game_over_title;
	public static final int stageClearTitle = R.drawable.stage_clear_title;
	public static final int okButton = R.drawable.ok_normal;
	public static final int okButtonPressed = R.drawable.ok_pressed;
	public static final int bonusIcon = R.drawable.bonus_icon;
	public static final int profile = R.drawable.profile;
	/**
	 * The number on itemIcon0..itemIcon19 follows Config's item codes: 1 is REMAIN_TIME, 2 is
	 * FORCE_FREEZE, and 11 to 19 are CLEAR_ALL to CLEAR_KEY; 0 and 3 match no item code there, and
	 * 0 is the no-item value.
	 */
	public static final int itemIcon0 = R.drawable.item_icon_0;
	public static final int itemIcon1 = R.drawable.item_icon_1;
	public static final int itemIcon2 = R.drawable.item_icon_2;
	public static final int itemIcon3 = R.drawable.item_icon_3;
	/**
	 * The icon for ITEM_n, whose code is 11 + n, is itemIcon(11 + n); ITEM_3, CLEAR_STAR, for
	 * example, is itemIcon14.
	 */
	public static final int itemIcon11 = R.drawable.item_icon_11;
	public static final int itemIcon12 = R.drawable.item_icon_12;
	public static final int itemIcon13 = R.drawable.item_icon_13;
	public static final int itemIcon14 = R.drawable.item_icon_14;
	public static final int itemIcon15 = R.drawable.item_icon_15;
	public static final int itemIcon16 = R.drawable.item_icon_16;
	public static final int itemIcon17 = R.drawable.item_icon_17;
	public static final int itemIcon18 = R.drawable.item_icon_18;
	public static final int itemIcon19 = R.drawable.item_icon_19;

	// Board
	public static final int BUBBLE_SMALL = R.drawable.bubble_small;
	/**
	 * Four sized bubbles plus a default; Effect leaves choosing among bitmaps by score to the
	 * view.
	 */
	public static final int BUBBLE_MEDIUM = R.drawable.bubble_medium;
	public static final int BUBBLE_LARGE = R.drawable.bubble_large;
	public static final int BUBBLE_HUGE = R.drawable.bubble_huge;
	public static final int BUBBLE_DEFAULT = R.drawable.bubble_default;
	/**
	 * Nine cell drawables, CELL_0 to CELL_8, one for each grid colour 0..8 in Config; EMPTY (-1),
	 * IN_FLIGHT and the countdown values 11..15 have none here.
	 */
	public static final int CELL_0 = R.drawable.cell_0;
	public static final int CELL_1 = R.drawable.cell_1;
	public static final int CELL_2 = R.drawable.cell_2;
	public static final int CELL_3 = R.drawable.cell_3;
	public static final int CELL_4 = R.drawable.cell_4;
	public static final int CELL_5 = R.drawable.cell_5;
	public static final int CELL_6 = R.drawable.cell_6;
	public static final int CELL_7 = R.drawable.cell_7;
	public static final int CELL_8 = R.drawable.cell_8;
	/**
	 * PLAYER_0 to PLAYER_8 use the same 0..8 numbering as the cells.
	 */
	public static final int PLAYER_0 = R.drawable.player_0;
	public static final int PLAYER_1 = R.drawable.player_1;
	public static final int PLAYER_2 = R.drawable.player_2;
	public static final int PLAYER_3 = R.drawable.player_3;
	public static final int PLAYER_4 = R.drawable.player_4;
	public static final int PLAYER_5 = R.drawable.player_5;
	public static final int PLAYER_6 = R.drawable.player_6;
	public static final int PLAYER_7 = R.drawable.player_7;
	public static final int PLAYER_8 = R.drawable.player_8;
	/**
	 * Ten tiles and a highlight; none of them has a grid code in Config.
	 */
	public static final int SPIKE_TILE = R.drawable.spike_tile;
	public static final int DOOR_TILE = R.drawable.door_tile;
	public static final int ICE_TILE = R.drawable.ice_tile;
	public static final int ROCK_TILE = R.drawable.rock_tile;
	public static final int WATER_TILE = R.drawable.water_tile;
	public static final int SAND_TILE = R.drawable.sand_tile;
	public static final int GRASS_TILE = R.drawable.grass_tile;
	public static final int BRIDGE_TILE = R.drawable.bridge_tile;
	public static final int CLOUD_TILE = R.drawable.cloud_tile;
	public static final int WALL_TILE = R.drawable.wall_tile;
	public static final int HIGHLIGHT_TILE = R.drawable.highlight_tile;
	public static final int PAUSE_OVERLAY = R.drawable.pause_overlay;
	public static final int MARK_OVERLAY = R.drawable.mark_overlay;
	/**
	 * Only four badge values are given: one, two, five and ten.
	 */
	public static final int BADGE_ONE = R.drawable.badge_one;
	public static final int BADGE_TWO = R.drawable.badge_two;
	public static final int BADGE_FIVE = R.drawable.badge_five;
	public static final int BADGE_TEN = R.drawable.badge_ten;

	// Digits
	public static final int bigDigit0 = R.drawable.big_digit_0;
	/**
	 * Both digit sets run from 0 to 9 in field order, so digit d maps to the d-th field; 305, for
	 * example, needs the 3, 0 and 5 drawables.
	 */
	public static final int bigDigit1 = R.drawable.big_digit_1;
	public static final int bigDigit2 = R.drawable.big_digit_2;
	public static final int bigDigit3 = R.drawable.big_digit_3;
	public static final int bigDigit4 = R.drawable.big_digit_4;
	public static final int bigDigit5 = R.drawable.big_digit_5;
	public static final int bigDigit6 = R.drawable.big_digit_6;
	public static final int bigDigit7 = R.drawable.big_digit_7;
	public static final int bigDigit8 = R.drawable.big_digit_8;
	public static final int bigDigit9 = R.drawable.big_digit_9;
	/**
	 * The small set keeps the same 0..9 order.
	 */
	public static final int smallDigit0 = R.drawable.small_digit_0;
	public static final int smallDigit1 = R.drawable.small_digit_1;
	public static final int smallDigit2 = R.drawable.small_digit_2;
	public static final int smallDigit3 = R.drawable.small_digit_3;
	public static final int smallDigit4 = R.drawable.small_digit_4;
	public static final int smallDigit5 = R.drawable.small_digit_5;
	public static final int smallDigit6 = R.drawable.small_digit_6;
	public static final int smallDigit7 = R.drawable.small_digit_7;
	public static final int smallDigit8 = R.drawable.small_digit_8;
	public static final int smallDigit9 = R.drawable.small_digit_9;
}
