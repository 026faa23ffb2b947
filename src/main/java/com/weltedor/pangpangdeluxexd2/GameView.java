/*
 * Renders the match board with OpenGL and turns touches into board moves. attachToLayout places
 * the view, loads every sprite scaled by scale and only then builds the GameBoard model, so setup
 * must run first and nothing that reads model may run before attachToLayout. Each frame draws
 * tiles, moving pieces, score bubbles and a countdown badge from the model's grids and lists. A
 * touch selects a cell, and a swipe past a scaled threshold selects the neighbour in that
 * direction. Nested Handler classes pass score, stage, time and vibration updates back to the
 * GameLayout controller, and an IdleTimer clears a stale selection after three seconds.
 */
package com.weltedor.pangpangdeluxexd2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.weltedor.opengl.GLView;

import java.util.Random;

import render.GLCanvas;
import board.Effect;
import board.FallingItem;
import board.GameBoard;
import app.ui.Config;
import app.ui.DrawableIds;
import app.widget.BitmapLoader;
import app.widget.SoundPlayer;

public class GameView extends GLView {
    /**
     * Multiplier from design pixels to screen pixels, set by setup; the sizes and positions below
     * are multiplied by it.
     */
    double scale = 1;

    public GameLayout controller;
    public GameBoard model;

    public Bitmap bubbleSmall;
    public Bitmap bubbleMedium;
    public Bitmap bubbleLarge;
    public Bitmap bubbleHuge;
    public Bitmap bubbleDefault;

    /**
     * When true, a touch-down asks for a redraw; each swipe path clears it.
     */
    public boolean redrawPending = false;
    public Random random = new Random(System.currentTimeMillis());
    public Resources resources;
    public int pendingSteps = 0;

    /**
     * Indexed by cell value, so any value drawn from these two arrays must stay below 9, their
     * length.
     */
    public Bitmap[] cellSprites = new Bitmap[9];
    public Bitmap[] playerSprites = new Bitmap[9];

    public Bitmap bridgeTile;
    public Bitmap cloudTile;
    public Bitmap doorTile;
    public Bitmap iceTile;
    public Bitmap rockTile;
    public Bitmap waterTile;
    public Bitmap sandTile;
    public Bitmap grassTile;
    public Bitmap spikeTile;
    public Bitmap wallTile;
    public Bitmap highlightTile;
    public Bitmap pauseOverlay;
    public Bitmap badgeOne;
    public Bitmap badgeTwo;
    public Bitmap badgeFive;
    public Bitmap badgeTen;
    public Bitmap markOverlay;

    public UpdateHandler updateHandler = new UpdateHandler();
    public StageHandler stageHandler = new StageHandler();
    public TimeHandler timeHandler = new TimeHandler();
    public VibrateHandler vibrateHandler = new VibrateHandler();

    /**
     * Half-side unit of a score bubble in screen pixels, recomputed from scale at the start of
     * each drawBubbles call.
     */
    int bubbleBaseSize = 15;

    public IdleTimer idleTimer = new IdleTimer();
    /**
     * Screen point where the current drag began; it only has meaning while dragStarted is true.
     */
    Point dragStart = new Point();
    boolean dragStarted;

    @Override
    protected void onDraw(GLCanvas canvas)
    {
        // Clearing first means a frame drawn before loading has finished is plain black.
        canvas.clear(Color.BLACK);
        // pauseOverlay is set only by loadBitmaps, so until then the frame stays black and no
        // sprite field is read.
        if (pauseOverlay == null)
            return;

        // Layer order matters: tiles, then falling pieces, then bubbles, then the badges and the
        // time-up overlay on top.
        drawTiles(canvas);
        drawMovingItems(canvas);

        drawBubbles(canvas);

        // A countdown badge shows only on the exact values 10, 5, 2 and 1, and not once time is up
        // or the level is clearing.
        if (!model.timeUp && !model.levelClearing) {
            int nX = 0;
            // Both coordinates end up as 322 * scale because nX is 0; with scale 2 the badge sits
            // at (644, 644).
            int nY = (int) (322 * scale);

            if (controller.remainingTime == 10)
                canvas.drawBitmap(badgeTen, nX + nY, nY);
            if (controller.remainingTime == 5)
                canvas.drawBitmap(badgeFive, nX + nY, nY);
            if (controller.remainingTime == 2)
                canvas.drawBitmap(badgeTwo, nX + nY, nY);
            if (controller.remainingTime == 1)
                canvas.drawBitmap(badgeOne, nX + nY, nY);
        }
        // The time-up image is drawn at the origin after everything else, so it covers the board.
        if (model.timeUp)
            canvas.drawBitmap(pauseOverlay, 0, 0);
    }

    /**
     * Walks every cell column by column and stacks up to four layers on it, then draws the
     * selected cell's player sprite last so it covers that cell's plain sprite. A cell at column x
     * and row y is drawn at (x * size, y * size); with size 90, cell (3, 2) lands at (270, 180).
     */
    public void drawTiles(GLCanvas canvas)
    {
        int size = (int) (Config.CELL_SIZE * scale);

        for (int x = 0; x < Config.COLS; x++) {
            for (int y = 0; y < Config.ROWS; y++) {
                // Cells with a positive items value get the highlight under their sprite.
                if (model.items[x][y] > 0) {
                    int nX = (int) (Config.CELL_SIZE * scale) * x;
                    int nY = y * size;
                    canvas.drawBitmap(highlightTile, nX, nY);
                }

                int item = model.grid[x][y];
                // Only values in [0, colorCount) are colour pieces with a sprite; other values are
                // skipped here and may get an overlay below.
                if ((item >= 0) && (item < model.colorCount)) {
                    int nX = x * size;
                    int nY = y * size;
                    canvas.drawBitmap(cellSprites[item], nX, nY);
                }
                // Match marks show only while a hint is pending and no piece is still falling, so
                // they never mark cells in motion.
                if (model.hintPending && (model.fallingPieces.size() == 0)) {
                    if (model.matchMarks[x][y] > 0)
                    {
                        int nX = x * size;
                        int nY = y * size;
                        canvas.drawBitmap(markOverlay, nX, nY);
                    }
                }

                // special cell types 11..18 each get their own overlay
                if (model.grid[x][y] == 18) {
                    canvas.drawBitmap(spikeTile, x * size, y * size);
                }

                if (model.grid[x][y] == 17) {
                    canvas.drawBitmap(doorTile, x * size, y * size);
                }
                if (model.grid[x][y] == 16) {
                    canvas.drawBitmap(iceTile, x * size, y * size);
                }
                if (model.grid[x][y] == 15) {
                    canvas.drawBitmap(rockTile, x * size, y * size);
                }
                if (model.grid[x][y] == 14) {
                    canvas.drawBitmap(waterTile, x * size, y * size);
                }
                if (model.grid[x][y] == 13) {
                    canvas.drawBitmap(sandTile, x * size, y * size);
                }
                if (model.grid[x][y] == 12) {
                    canvas.drawBitmap(grassTile, x * size, y * size);
                }
                if (model.grid[x][y] == 11) {
                    canvas.drawBitmap(bridgeTile, x * size, y * size);
                }
            }
        }

        // The selection is bounds-checked because a cleared selection is stored as -1, -1 by
        // IdleTimer.
        int nX = model.selected.x;
        int nY = model.selected.y;
        if ((nX >= 0) && (nY >= 0) && (nX < Config.COLS) && (nY < Config.ROWS))
        {
            int item = model.grid[nX][nY];
            if ((item >= 0) && (item < model.colorCount))
            {
                canvas.drawBitmap(playerSprites[item], nX * size,
                        nY * size);
            }
        }
    }

    /**
     * Draws each active falling piece at the pixel point its position() returns, using the player
     * sprite for its colour; inactive pieces and types outside [0, colorCount) are skipped.
     */
    public void drawMovingItems(GLCanvas canvas)
    {
        for (int i = 0; i < this.model.fallingPieces.size(); i++)
        {
            FallingItem item = this.model.fallingPieces.get(i);

            if (item.active)
            {
                if ((item.type < 0) || (item.type >= this.model.colorCount))
                    continue;

                Point position = item.position();
                canvas.drawBitmap(this.playerSprites[item.type], position.x, position.y);
            }
        }
    }

    /**
     * Draws each active popup effect as a square bubble around its centre, sized by its sizeStep
     * and drawn with its alpha.
     */
    public void drawBubbles(GLCanvas canvas)
    {
        // With scale 2 this is 30, so an effect with sizeStep 3 gets a half-side of 90, a 180 px
        // square.
        bubbleBaseSize = (int) (15 * scale);

        if (this.model.popups.size() > 0)
        {
            for (int index = 0; index < this.model.popups.size(); ++index)
            {
                Effect effect = this.model.popups.get(index);
                if (!effect.active)
                    continue;
                // Writes into the effect's own bounds, so the rectangle stored on each active
                // effect matches the latest frame.
                effect.bounds.set(
                        effect.centerX - effect.sizeStep * bubbleBaseSize,
                        effect.centerY - effect.sizeStep * bubbleBaseSize,
                        effect.centerX + effect.sizeStep * bubbleBaseSize,
                        effect.centerY + effect.sizeStep * bubbleBaseSize);

                // Scores 50, 100, 200 and 500 each pick their own bubble; any other score uses the
                // default one.
                Bitmap bitmap = bubbleDefault;
                if (effect.score == 50) {
                    bitmap = bubbleSmall;
                }
                if (effect.score == 100) {
                    bitmap = bubbleMedium;
                }
                if (effect.score == 200) {
                    bitmap = bubbleLarge;
                }
                if (effect.score == 500) {
                    bitmap = bubbleHuge;
                }

                canvas.drawBitmapRect(bitmap, effect.alpha, effect.bounds);
            }
        }
    }

    public void hide()
    {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before attachToLayout, which reads both controller and scale.
     */
    public void setup(GameLayout controller, double scale)
    {
        this.controller = controller;
        this.scale = scale;
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    /**
     * Sizes and places the view in the controller's board layout at the scaled board rectangle,
     * then loads sprites and creates the model. The model is built after scale is set and after
     * loadBitmaps, since it receives this view and scale.
     */
    public void attachToLayout()
    {
        AbsoluteLayout.LayoutParams objParams = new AbsoluteLayout.LayoutParams(
                (int) (Config.BOARD_WIDTH * scale),
                (int) (Config.BOARD_HEIGHT * scale),
                (int) (Config.BOARD_X * scale),
                (int) (Config.BOARD_Y * scale));
        this.controller.boardLayout.addView(this, objParams);

        loadBitmaps();
        this.model = new GameBoard(this, scale);
        model.initLists();
    }

    /**
     * Loads each sprite through BitmapLoader at the current scale, from the resources captured in
     * the constructor; pauseOverlay, loaded near the end, is the field onDraw checks before
     * drawing anything.
     */
    public void loadBitmaps()
    {
        bubbleSmall = BitmapLoader.load(resources, DrawableIds.BUBBLE_SMALL, scale);
        bubbleMedium = BitmapLoader.load(resources, DrawableIds.BUBBLE_MEDIUM, scale);
        bubbleLarge = BitmapLoader.load(resources, DrawableIds.BUBBLE_LARGE, scale);
        bubbleHuge = BitmapLoader.load(resources, DrawableIds.BUBBLE_HUGE, scale);
        bubbleDefault = BitmapLoader.load(resources, DrawableIds.BUBBLE_DEFAULT, scale);

        cellSprites[0] = BitmapLoader.load(resources, DrawableIds.CELL_0, scale);
        cellSprites[1] = BitmapLoader.load(resources, DrawableIds.CELL_1, scale);
        cellSprites[2] = BitmapLoader.load(resources, DrawableIds.CELL_2, scale);
        cellSprites[3] = BitmapLoader.load(resources, DrawableIds.CELL_3, scale);
        cellSprites[4] = BitmapLoader.load(resources, DrawableIds.CELL_4, scale);
        cellSprites[5] = BitmapLoader.load(resources, DrawableIds.CELL_5, scale);
        cellSprites[6] = BitmapLoader.load(resources, DrawableIds.CELL_6, scale);
        cellSprites[7] = BitmapLoader.load(resources, DrawableIds.CELL_7, scale);
        cellSprites[8] = BitmapLoader.load(resources, DrawableIds.CELL_8, scale);

        playerSprites[0] = BitmapLoader.load(resources, DrawableIds.PLAYER_0, scale);
        playerSprites[1] = BitmapLoader.load(resources, DrawableIds.PLAYER_1, scale);
        playerSprites[2] = BitmapLoader.load(resources, DrawableIds.PLAYER_2, scale);
        playerSprites[3] = BitmapLoader.load(resources, DrawableIds.PLAYER_3, scale);
        playerSprites[4] = BitmapLoader.load(resources, DrawableIds.PLAYER_4, scale);
        playerSprites[5] = BitmapLoader.load(resources, DrawableIds.PLAYER_5, scale);
        playerSprites[6] = BitmapLoader.load(resources, DrawableIds.PLAYER_6, scale);
        playerSprites[7] = BitmapLoader.load(resources, DrawableIds.PLAYER_7, scale);
        playerSprites[8] = BitmapLoader.load(resources, DrawableIds.PLAYER_8, scale);

        spikeTile = BitmapLoader.load(resources, DrawableIds.SPIKE_TILE, scale);
        doorTile = BitmapLoader.load(resources, DrawableIds.DOOR_TILE, scale);
        iceTile = BitmapLoader.load(resources, DrawableIds.ICE_TILE, scale);
        rockTile = BitmapLoader.load(resources, DrawableIds.ROCK_TILE, scale);
        waterTile = BitmapLoader.load(resources, DrawableIds.WATER_TILE, scale);
        sandTile = BitmapLoader.load(resources, DrawableIds.SAND_TILE, scale);
        grassTile = BitmapLoader.load(resources, DrawableIds.GRASS_TILE, scale);
        bridgeTile = BitmapLoader.load(resources, DrawableIds.BRIDGE_TILE, scale);
        cloudTile = BitmapLoader.load(resources, DrawableIds.CLOUD_TILE, scale);
        wallTile = BitmapLoader.load(resources, DrawableIds.WALL_TILE, scale);

        highlightTile = BitmapLoader.load(resources, DrawableIds.HIGHLIGHT_TILE, scale);
        pauseOverlay = BitmapLoader.load(resources, DrawableIds.PAUSE_OVERLAY, scale);
        badgeOne = BitmapLoader.load(resources, DrawableIds.BADGE_ONE, scale);
        badgeTwo = BitmapLoader.load(resources, DrawableIds.BADGE_TWO, scale);
        badgeFive = BitmapLoader.load(resources, DrawableIds.BADGE_FIVE, scale);
        badgeTen = BitmapLoader.load(resources, DrawableIds.BADGE_TEN, scale);
        markOverlay = BitmapLoader.load(resources, DrawableIds.MARK_OVERLAY, scale);
    }

    /**
     * RENDERMODE_WHEN_DIRTY means frames are drawn on request, which requestRedraw issues; touches
     * go to touchListener.
     */
    public GameView(Context context)
    {
        super(context);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.setOnTouchListener(this.touchListener);

        resources = context.getResources();
    }

    /**
     * Advances the model by one update unless the game is over.
     */
    public void advanceTurn()
    {
        if (model.isOver)
        {
            return;
        }
        model.update();
    }

    public void requestRedraw()
    {
        this.requestRender();
    }

    /**
     * Turns touches into model.onTouch calls. A touch-down on a colour cell selects it and records
     * the drag anchor; a move farther than 25 * scale px from the anchor on either axis picks the
     * neighbour in the dominant direction and passes it to the model as a second touch. Returning
     * false once the game is over, time is up or the level is clearing leaves the gesture
     * unconsumed.
     */
    public OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // A lift or a cancel ends the drag, even when the checks below return early.
            if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                dragStarted = false;
            if (model.isOver)
                return false;
            if (model.timeUp)
                return false;
            if (model.levelClearing)
                return false;

            int nX = (int) event.getX();
            int nY = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // While the model is busy or mid-move, a touch-down is ignored but still consumed
                // by returning true.
                if (!model.idle || (model.moveStep > 0))
                    return true;
                if ((nX < 0) || (nY < 0))
                    return true;
                // Each accepted touch-down restarts the three-second countdown that clears the
                // selection.
                idleTimer.restartIdleTimer();
                int nItemSize = (int) (Config.CELL_SIZE * scale);
                // Integer division maps pixels to a cell; with a 90 px cell, a touch at (200, 95)
                // gives column 2, row 1.
                int posX = nX / nItemSize;
                int posY = nY / nItemSize;

                if ((posX < 0) || (posY < 0) || (posX >= Config.COLS)
                        || (posY >= Config.ROWS))
                    return true;
                int nType = model.grid[posX][posY];
                if ((nType < 0) || (nType >= model.colorCount))
                    return true;
                if (controller.soundOn)
                    MainMenuView.soundManager.play(SoundPlayer.SOUND_SELECT);
                model.onTouch(posX, posY);
                // Only the first touch-down of a gesture sets the anchor. It stays until a swipe
                // is taken or ACTION_UP or ACTION_CANCEL arrives.
                if (dragStarted == false) {
                    dragStart.x = nX;
                    dragStart.y = nY;
                    dragStarted = true;
                }
                if (redrawPending)
                    requestRedraw();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!model.idle || (model.moveStep > 0))
                    return true;
                if (!dragStarted)
                    return true;
                // A negative selected x means no cell is selected, so a swipe has no origin.
                if (model.selected.x < 0)
                    return true;
                int nDeltaX = nX - dragStart.x;
                int nDeltaY = nY - dragStart.y;

                // With scale 2 the threshold is 50 px; smaller moves keep the anchor so the drag
                // can keep growing.
                if ((Math.abs(nDeltaX) > 25 * scale) || (Math.abs(nDeltaY) > 25 * scale))
                {
                    // The larger absolute delta picks the axis and a tie goes to the vertical
                    // branch; a delta of (60, -20) is a swipe to the right.
                    if (Math.abs(nDeltaX) > Math.abs(nDeltaY))
                    {
                        if (nDeltaX > 0)
                        {
                            int posX = model.selected.x + 1;
                            int posY = model.selected.y;
                            if ((posX < 0) || (posY < 0) || (posX >= Config.COLS) || (posY >= Config.ROWS))
                                return true;
                            // The anchor is dropped before the target's type is checked, so a
                            // swipe onto a non-colour cell still ends the drag.
                            dragStarted = false;
                            redrawPending = false;
                            int nType = model.grid[posX][posY];
                            if ((nType >= 0) && (nType < model.colorCount)) {
                                model.onTouch(posX, posY);
                            }
                        } else {
                            int posX = model.selected.x - 1;
                            int posY = model.selected.y;
                            if ((posX < 0) || (posY < 0) || (posX >= Config.COLS) || (posY >= Config.ROWS))
                                return true;
                            dragStarted = false;
                            redrawPending = false;
                            int nType = model.grid[posX][posY];
                            if ((nType >= 0) && (nType < model.colorCount))
                                model.onTouch(posX, posY);
                        }
                        return true;
                    }
                    // Vertical swipe: a positive deltaY points down the screen, so it targets the
                    // row below.
                    int posX;
                    int posY;
                    if (nDeltaY > 0)
                    {
                        posX = model.selected.x;
                        posY = model.selected.y + 1;
                        if ((posX < 0) || (posY < 0) || (posX >= Config.COLS) || (posY >= Config.ROWS))
                            return true;
                        dragStarted = false;
                        redrawPending = false;
                        int nType = model.grid[posX][posY];
                        if ((nType < 0) || (nType >= model.colorCount))
                            return true;
                    }
                    else
                    {
                        posX = model.selected.x;
                        posY = model.selected.y - 1;
                        if ((posX < 0) || (posY < 0) || (posX >= Config.COLS) || (posY >= Config.ROWS))
                            return true;

                        dragStarted = false;
                        redrawPending = false;
                        int nType = model.grid[posX][posY];
                        if ((nType < 0) || (nType >= model.colorCount))
                            return true;
                    }

                    // Reached only after a vertical target has passed its bounds and colour
                    // checks.
                    model.onTouch(posX, posY);
                    return true;

                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger marks the board idle, even in the middle of a move.
                model.idle = true;
            }
            return true;
        }
    };

    /**
     * Like the handlers below, drops any queued what-0 messages before acting, so several posts
     * that pile up lead to one controller update.
     */
    public class UpdateHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            removeMessages(0);
            controller.updateScore();
            controller.updateRemain();
        }
    }

    public class StageHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            removeMessages(0);
            controller.refreshStage();
        }
    }

    public class TimeHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            removeMessages(0);
            controller.updateTime();
        }
    }

    public class VibrateHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            removeMessages(0);
            // Vibrates for 50 ms only when the controller has vibration on, then shows the
            // stage-clear screen either way.
            if (controller.vibOn)
                MainMenuView.vibrator.vibrate(50L);
            controller.showStageClear();
        }
    }

    /**
     * restartIdleTimer replaces any pending countdown, so the timeout counts from the latest
     * accepted touch-down.
     */
    public class IdleTimer extends android.os.Handler {
        public void restartIdleTimer() {
            removeMessages(0);
            sendEmptyMessageDelayed(0, 3000);
        }

        /**
         * Fires 3000 ms after the last restart: clears the selection, marks the board idle, resets
         * moveStep and redraws.
         */
        public void handleMessage(Message msg) {
            removeMessages(0);
            model.selected.x = -1;
            model.selected.y = -1;
            model.idle = true;
            model.moveStep = 0;
            requestRedraw();
        }
    }
}
