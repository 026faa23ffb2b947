/*
 * Runs a match-three board held as a grid of color indices, with each moving piece animated as a
 * FallingItem. A tap next to the selected cell swaps the two pieces. update then moves every
 * piece, writes each finished one into its target cell, swaps back a move that made no line, and
 * calls markRunsAndScore on the frame the last piece lands. Runs of three or more are marked and
 * counted down by shrinkMarked, then emptied; dropColumns pulls pieces down and fillEmptyCells
 * drops new ones in from above. When the board is all colors again, scanMatches counts the
 * possible moves and deals a new board if there are none. initLists must run before newGame,
 * startLevel, update or onTouch, because the piece and popup lists start out null.
 */
package board;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import app.ui.Config;
import app.widget.SoundPlayer;
import com.weltedor.pangpangdeluxexd2.GameLayout;
import com.weltedor.pangpangdeluxexd2.GameView;
import com.weltedor.pangpangdeluxexd2.MainMenuView;

public class GameBoard
{
	/**
	 * True when no swap is in progress: newGame sets it, onTouch clears it, and update sets it
	 * again once a swap has finished.
	 */
	public boolean idle;
	/**
	 * Swap progress. onTouch sets it to 1 and each landing piece that is not a board refill adds
	 * 1, so the two swapped pieces bring it to 3, which is when update checks the swap. A
	 * swap-back resets it to 1 so that the two returning pieces again reach 3.
	 */
	public int moveStep = 0;
	public int stepCount;
	
	/**
	 * Cell contents indexed [column][row]: 0 to colorCount - 1 are colors, Config.EMPTY is a hole,
	 * Config.IN_FLIGHT marks a cell whose piece is still moving toward it, and values above 10
	 * count down while the cell is being cleared.
	 */
	public int[][] grid;
	/**
	 * clearMarks is a 0/1 scratch map that markRunsAndScore fills and empties within one call;
	 * items holds an item id per cell (0 for none) that is handed to the controller when the cell
	 * empties; matchMarks flags the cells that scanMatches found could complete a line.
	 */
	public int[][] clearMarks, items, matchMarks;
	/**
	 * Pieces on their way to a cell; update moves them and drops the finished ones. Null until
	 * initLists.
	 */
	public Vector<FallingItem> fallingPieces;
	/**
	 * popups holds score effects that update ages and removes once they are no longer alive;
	 * effects is only ever cleared here.
	 */
	public Vector<Effect> effects, popups;
	Random random;
	
	public boolean boardFilled;
	boolean settled;
	/**
	 * swapRequested lasts from a tap-swap until update checks it at moveStep 3; needsScan asks
	 * update to run scanMatches once nothing moves; clearing stays true while any marked cell is
	 * still counting down.
	 */
	public boolean swapRequested, needsScan, clearing;

	/**
	 * clearedCount counts cells emptied by shrinkMarked; maxFallHeight is how many rows above its
	 * target a refill piece starts.
	 */
	public int level, score, levelLimit, clearedCount, maxFallHeight, dropSpeed;
	/**
	 * isOver, levelClearing and timeUp each make onTouch ignore taps; timeUp is set when remain
	 * runs out.
	 */
	public boolean isOver, levelClearing, timeUp;
	boolean needsRefill;
	public int mode;
	public int colorCount;
	/**
	 * Cells still to clear in this level; a run of n cells lowers it by n.
	 */
	public int remain;
	/**
	 * selected is (-1, -1) while no cell is selected.
	 */
	public Point selected, lastTouch;
	public Point swapFrom, swapTo;
	public boolean hasFlash, hintPending;
	/**
	 * Scratch for the run being traced, with index 0 as its first cell; the same arrays serve both
	 * row runs and column runs.
	 */
	int[] runValues, runCols, runRows;
	int[] patternA, patternB, patternC, patternD;
	public GameView gameView;
	/**
	 * Hits found by scanMatches. A cell reachable through several patterns is counted once per
	 * pattern, so this can exceed the number of flagged cells.
	 */
	public int matchCount;
	/**
	 * chainLevel counts markRunsAndScore calls since the last swap; comboLength is the number of
	 * cells marked in the latest call.
	 */
	int chainLevel, comboLength;
	/**
	 * Multiplies pixel sizes; the cell size is (int)(CELL_SIZE * scale), so a scale of 1.5 turns a
	 * 40-pixel cell into 60.
	 */
	double scale = 1;
	
	/**
	 * The piece, effect and popup lists stay null here; initLists creates them.
	 */
	public GameBoard(GameView gameView, double gameScale)
	 {
		this.grid = new int[Config.COLS][Config.ROWS];
		this.clearMarks = new int[Config.COLS][Config.ROWS];
		this.items = new int[Config.COLS][Config.ROWS];
		this.fallingPieces = null;
		this.effects = null;
		this.popups = null;
		this.colorCount = 6;
		this.dropSpeed = Config.DROP_SPEED_1;
		this.matchMarks = new int[Config.COLS][Config.ROWS];
		this.selected = new Point();
		this.lastTouch = new Point();
		this.swapFrom = new Point();
		this.swapTo = new Point();
		this.patternA = new int[3];
		this.patternB = new int[3];
		this.patternC = new int[3];
		this.patternD = new int[3];
		this.runValues = new int[Config.COLS];
		this.runCols = new int[Config.COLS];
		this.runRows = new int[Config.COLS];
		this.level = 0;
		this.score = 0;
		this.levelLimit = 5;
		this.hasFlash = false;
		this.isOver = false;
		this.levelClearing = false;
		this.timeUp = false;
		this.remain = Config.MATCH_LIMIT;
		this.random = new Random(System.currentTimeMillis());
		this.itemPool = null;
		this.comboLength = 0;
		this.chainLevel = 0;
		this.gameView = gameView;
		this.scale = gameScale;
	 }

	/**
	 * Called at the end of dropColumns. It gives every EMPTY cell a piece of random color that
	 * starts maxFallHeight rows above the cell.
	 */
	public void fillEmptyCells()
	 {
	   boolean moved = false;
	   int cellSize=(int) (Config.CELL_SIZE*scale);
	
	   for(int x = 0; x < Config.COLS; x++)
	     for(int y = Config.ROWS - 1; y >= 0; y--)
	       if(grid[x][y] == Config.EMPTY)
	        {
	          if(!moved) moved = true;
	          // Example: with maxFallHeight 3, a hole in row 1 gets a piece starting at row -2,
	          // that is at -2 * cellSize pixels, above the board.
	          int startY = y - this.maxFallHeight;
	          // While the piece moves, the cell is neither a hole nor a color; update writes the
	          // color into it when the piece finishes.
	          grid[x][y] = Config.IN_FLIGHT;
	          addFallingPiece(random.nextInt(colorCount), x*cellSize, startY*cellSize, x*cellSize, y*cellSize, x, y, dropSpeed, true, true);
	        }
	
	     // needsScan makes update run scanMatches once these pieces have landed.
	     this.settled = false;
	     this.needsScan = true;
	 }

	  // Counts the possible moves on a settled board; refills it when none is left.
	  public void scanMatches()
	   {
	     // An early return leaves needsScan set, so update tries again on a later frame.
	     if(this.fallingPieces.size() > 0) return;
	
	     for(int x = 0; x < Config.COLS; x++)
	       for(int y = 0; y < Config.ROWS; y++)
	         if(grid[x][y] == Config.EMPTY || grid[x][y] >= this.colorCount) return;
	
	     this.matchCount = 0;
	
	     for(int x = 0; x < Config.COLS; x++)
	       for(int y = 0; y < Config.ROWS; y++)
	         this.matchMarks[x][y] = 0;
	
	     // For a pair at columns x and x + 1, the six cells checked are those one step away from x
	     // - 1 or x + 2. A pair at columns 3 and 4, for example, tests (2,y-1), (1,y), (2,y+1) on
	     // the left and (5,y-1), (6,y), (5,y+1) on the right.
	     for(int y = 0; y < Config.ROWS; y++)
	       for(int x = 0; x < Config.COLS - 1; x++)
	        {
	          int value = grid[x][y];
	
	          if(value == grid[x + 1][y])
	           {
	             if(inBounds(x - 1, y - 1) && grid[x - 1][y - 1] == value) { this.matchCount++; this.matchMarks[x - 1][y - 1] = 1; }
	             if(inBounds(x - 2, y) && grid[x - 2][y] == value) { this.matchCount++; this.matchMarks[x - 2][y] = 1; }
	             if(inBounds(x-1, y + 1) && grid[x - 1][y + 1] == value) { this.matchCount++; this.matchMarks[x - 1][y + 1] = 1; }
	             if(inBounds(x+2, y - 1) && grid[x + 2][y - 1] == value) { this.matchCount++; this.matchMarks[x + 2][y - 1] = 1; }
	             if(inBounds(x+3, y) && grid[x + 3][y] == value) { this.matchCount++; this.matchMarks[x + 3][y] = 1; }
	             if(inBounds(x + 2, y + 1) && grid[x + 2][y + 1] == value) { this.matchCount++; this.matchMarks[x + 2][y + 1] = 1; }
	           }
	
	          // For two equal cells with a gap between them, only the cells directly above and
	          // below the gap can slide in to fill it.
	          if(inBounds(x + 2, y) && value == grid[x + 2][y])
	           {
	             if(inBounds(x+1, y - 1) && grid[x + 1][y - 1] == value) { this.matchCount++; this.matchMarks[x + 1][y - 1] = 1; }
	             if(inBounds(x+1, y + 1) && grid[x + 1][y + 1] == value) { this.matchCount++; this.matchMarks[x + 1][y + 1] = 1; }
	           }
	        }
	
	       // The same patterns turned upright, for pairs in a column.
	       for(int x = 0; x < Config.COLS; x++)
	        for(int y = 0; y < Config.ROWS - 1; y++)
	         {
	           int value = grid[x][y];
	
	           if(value == grid[x][y + 1])
	            {
	              if(inBounds(x - 1, y - 1) && grid[x - 1][y - 1] == value) { this.matchCount++; this.matchMarks[x - 1][y - 1] = 1; }
	              if(inBounds(x, y - 2) && grid[x][y - 2] == value) { this.matchCount++; this.matchMarks[x][y - 2] = 1; }
	              if(inBounds(x+1, y - 1) && grid[x + 1][y - 1] == value) { this.matchCount++; this.matchMarks[x + 1][y - 1] = 1; }
	              if(inBounds(x-1, y + 2) && grid[x - 1][y + 2] == value) { this.matchCount++; this.matchMarks[x - 1][y + 2] = 1; }
	              if(inBounds(x, y + 3) && grid[x][y + 3] == value) { this.matchCount++; this.matchMarks[x][y + 3] = 1; }
	              if(inBounds(x+1, y + 2) && grid[x + 1][y + 2] == value) { this.matchCount++; this.matchMarks[x + 1][y + 2] = 1; }
	            }
	
	             if(inBounds(x, y + 2) && value == grid[x][y + 2])
	              {
	                if(inBounds(x - 1, y + 1) && grid[x - 1][y + 1] == value) { this.matchCount++; this.matchMarks[x - 1][y + 1] = 1; }
	                if(inBounds(x+1, y + 1) && grid[x + 1][y + 1] == value) { this.matchCount++; this.matchMarks[x + 1][y + 1] = 1; }
	              }
	         }
	
	         // Cleared only after a full scan has run.
	         this.needsScan = false;
	
	         // No move is left: the player gets 2 seconds (capped at 60) and 500 points, and
	         // fillBoard deals a whole new board.
	         if(matchCount == 0)
	          {
	        	  GameLayout controller = this.gameView.controller;
	            controller.remainingTime += 2;
	          	if(controller.remainingTime > 60)
	          	  controller.remainingTime = 60;
	            this.score += 500;
	            fillBoard();
	          }
	   }
	
	  // Checks whether either swapped cell now lies in a line of three.
	  public boolean hasSwapMatch()
	   {
	     // Each test takes the two other cells of one three-cell window through the cell: two to
	     // the left, one on each side, two to the right, then the same upward and downward. For
	     // (4,2) the first window is (2,2),(3,2). update calls this only after both swapped pieces
	     // have landed, so grid already holds the swapped colors.
	     int x = this.swapFrom.x;
	     int y = this.swapFrom.y;
	     boolean first = false, second = false;
	
	     if(inBounds(x - 2, y) && grid[x - 2][y] == grid[x][y]) first = true;
	     if(inBounds(x-1, y) && grid[x - 1][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x-1, y) && grid[x - 1][y] == grid[x][y]) first = true;
	     if(inBounds(x+1, y) && grid[x + 1][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x+1, y) && grid[x + 1][y] == grid[x][y]) first = true;
	     if(inBounds(x+2, y) && grid[x + 2][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y - 2) && grid[x][y - 2] == grid[x][y]) first = true;
	     if(inBounds(x, y-1) && grid[x][y - 1] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y-1) && grid[x][y - 1] == grid[x][y]) first = true;
	     if(inBounds(x, y+1) && grid[x][y + 1] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y+1) && grid[x][y + 1] == grid[x][y]) first = true;
	     if(inBounds(x, y+2) && grid[x][y + 2] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     // The same six windows, around the other swapped cell.
	     x = this.swapTo.x;
	     y = this.swapTo.y;
	     if(inBounds(x - 2, y) && grid[x - 2][y] == grid[x][y]) first = true;
	     if(inBounds(x-1, y) && grid[x - 1][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x-1, y) && grid[x - 1][y] == grid[x][y]) first = true;
	     if(inBounds(x+1, y) && grid[x + 1][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x+1, y) && grid[x + 1][y] == grid[x][y]) first = true;
	     if(inBounds(x+2, y) && grid[x + 2][y] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y - 2) && grid[x][y - 2] == grid[x][y]) first = true;
	     if(inBounds(x, y-1) && grid[x][y - 1] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y-1) && grid[x][y - 1] == grid[x][y]) first = true;
	     if(inBounds(x, y+1) && grid[x][y + 1] == grid[x][y]) second = true;
	     if(first && second) return true;
	     first = second = false;
	     if(inBounds(x, y+1) && grid[x][y + 1] == grid[x][y]) first = true;
	     if(inBounds(x, y+2) && grid[x][y + 2] == grid[x][y]) second = true;
	     if(first && second) return true;
	     return false;
	   }

	// Marked cells count down from MARK_BASE + 10 and turn empty once below 11.
	public void shrinkMarked()
	 {
	   if(!this.clearing) return;
	
	   boolean needFall = false, flash = false, needPlay = false;
	
	   for(int y = 0; y < Config.ROWS; y++)
	     for(int x = 0; x < Config.COLS; x++)
	      {
	        // Colors stay at or below 8, since colorCount is at most 9, so this test only catches
	        // marked cells.
	        if(grid[x][y] > 10 && grid[x][y] != Config.IN_FLIGHT)
	         {
	           // A cell holds MARK_BASE + 10 only on its first tick after markRunsAndScore marked
	           // it, so the clear sound plays once per batch.
	           if(grid[x][y] ==  Config.MARK_BASE+10) flash = true;
	           if(!needPlay) needPlay = true;
	
	           grid[x][y]--;
	
	           // A cell marked MARK_BASE + 10 reaches 10 and is emptied on its MARK_BASE-th tick.
	           if(grid[x][y] < 11)
	            {
	              grid[x][y] = Config.EMPTY;
	              this.clearedCount++;
	              int it = this.items[x][y];
	
	              // The item goes to the controller and is removed from the cell, so it is handed
	              // over only once.
	              if(it > 0)
	               {
	                 GameLayout controller = this.gameView.controller;
	
	                 controller.setItem(it);
	                 this.items[x][y] = 0;
	               }
	
	              needFall = true;
	            }
	         }
	      }
	
	   if(flash && MainMenuView.soundManager != null && gameView.controller.soundOn) SoundPlayer.play(SoundPlayer.SOUND_CLEAR);
	
	   if(needFall)
	    {
	    	// Each drop starts with a fall height of 3 rows, and dropColumns raises it to the
	    	// longest fall it makes.
	    	maxFallHeight = 3;
	    	dropColumns(0);
	    }
	
	   // clearing stays true through the tick that emptied the last cells, because needPlay was
	   // set for them; it turns false on the next call, which finds no cell to count down.
	   if(needPlay) this.clearing = true;
	   else this.clearing = false;
	 }

	/**
	 * Marks every run of three or more equal colors for clearing, adds time, lowers remain, and
	 * scores the batch. update calls it on the frame the last moving piece lands. After a swap the
	 * first call is chain 1, and each cascade landing adds 1.
	 */
	public void markRunsAndScore()
	 {
	   chainLevel++;
	
	   int run;
	   comboLength = 0;
	   clearing = false;
	
	   for(int y = Config.ROWS - 1; y >= 0; y--)
	     for(int x = 0; x < Config.COLS; x++)
	      {
	        // Holes, cells in flight and marked cells never start or join a run.
	        if(grid[x][y] < 0 || grid[x][y] >= colorCount) continue;
	        // A cell that continues the run on its left was scored with that run.
	        if(x > 0 && grid[x - 1][y] == grid[x][y]) continue;
	
	        run = 0;
	        runValues[0] = grid[x][y];
	        runCols[0] = x;
	        runRows[0] = y;
	
	        // The loop goes one step past the last column, so a run that touches the right edge is
	        // still closed at x + i == COLS. On a board 8 columns wide, for example, colors 2,2,2
	        // at columns 5 to 7 reach run 2, and i = 3 then marks all three.
	        for(int i = 1; x + i <= Config.COLS; i++)
	         {
	           if(x + i >= Config.COLS || grid[x + i][y] != runValues[0]) {
	          	 // run counts the cells after the first, so 2 means three in a row; remain
	          	 // drops by the full length, e.g. 3 for a run of three.
	          	 if(run >= 2)
	              {
	                for(int j = 0; j <= run; j++)
	                {
	                	clearMarks[runCols[j]][runRows[j]] = 1;
	                }

	                this.clearing = true;
	                GameLayout controller = this.gameView.controller;
	                
	                // Each run earns 2 seconds below level 5 and 1 second after that, never going
	                // over 60.
	                if(this.level < 5)
	                	controller.remainingTime += 2;
	                else
	                	controller.remainingTime += 1;
	                
	              	if(controller.remainingTime > 60)
	              	  controller.remainingTime = 60;
	                
	                this.gameView.timeHandler.sendEmptyMessageDelayed(0, 10L);
	                this.gameView.controller.timerHandler.restart();

	                // Going below 1 clamps remain at 0 and sets timeUp. update turns this into
	                // levelClearing once the board is full again.
	                if((this.remain-=run+1) < 1)
	                 {
	                   remain = 0;
	                   this.timeUp = true;
	                 }
	              }

	          	 break;
	          }
	           else
               {
	        		 run++;
	        		 runValues[run] = grid[x + i][y];
	        		 runCols[run] = x + i;
	        		 runRows[run] = y;
               }
	         }

	     }

	   // Column starts stop at ROWS - 3, the lowest row that has room for three. A cell in both a
	   // row run and a column run is marked once but is subtracted from remain for both runs.
	   for(int x = 0; x < Config.COLS; x++)
	     for(int y = 0; y < Config.ROWS - 2; y++)
	      {
	        if(grid[x][y] < 0 || grid[x][y] >= colorCount) continue;
	        if(y > 0 && grid[x][y - 1] == grid[x][y]) continue;

	        run = 0;
	        runValues[0] = grid[x][y];
	        runCols[0] = x;
	        runRows[0] = y;

	          // As with rows, one step past the bottom closes a run that ends on the last row.
	          for(int i=1; y+i<= Config.ROWS; i++)
	           {
	             if(y + i >= Config.ROWS || grid[x][y + i] !=runValues[0]) {
		          	 if(run >= 2)
		              {
		                for(int j = 0; j <= run; j++)
		                {
		                	clearMarks[runCols[j]][runRows[j]] = 1;
		                }

		                this.clearing = true;
		                GameLayout controller = this.gameView.controller;
		                
		                if(this.level < 5)
		                	controller.remainingTime += 2;
		                else
		                	controller.remainingTime += 1;
		                
		              	if(controller.remainingTime > 60)
		              	  controller.remainingTime = 60;
		                
		                this.gameView.timeHandler.sendEmptyMessageDelayed(0, 10L);
		                this.gameView.controller.timerHandler.restart();

		                if((this.remain-=run+1) < 1)
		                 {
		                   remain = 0;
		                   this.timeUp = true;
		                 }
		              }

		          	 break;
		          }
	               else
	                {
	                  run++;
	                  runValues[run] = grid[x][y + i];
	                  runCols[run] = x;
	                  runRows[run] = y + i;
	                }
	           }
	      }

	   // Nothing matched, so there is no score; chainLevel has still gone up.
	   if(!this.clearing) return;

	   int bonusX = 0, bonusY = 0;

	   // Marks are turned into countdowns row by row. comboLength counts the marked cells, and the
	   // second one found becomes the popup's cell.
	   for(int y = 0; y < Config.ROWS; y++)
	     for(int x = 0; x < Config.COLS; x++)
	      {
	        if(this.clearMarks[x][y] > 0)
	         {
	           comboLength++;

	           if(comboLength == 2)
	            {
	              bonusX = x;
	              bonusY = y;
	            }

	          grid[x][y] =  Config.MARK_BASE+10;
	          clearMarks[x][y] = 0;
	         }
	      }

	   int points;
	   int popupX, popupY;
	   int cellSize = (int) (Config.CELL_SIZE * scale);

	   // A chain bonus replaces the size bonus: chain 3 gives 900. With cellSize 40 and bonus cell
	   // (2,5), the popup sits at (100, 220), the center of that cell.
	   if(chainLevel > 1)
	    {
	      points = 300*chainLevel;
	      Effect effect = new Effect(scale);
	      popupX = cellSize / 2;
	      popupY = cellSize / 2;
	      effect.setPosition(bonusX * cellSize + popupX, bonusY * cellSize + popupY);
	      effect.score = points;
	      this.popups.add(effect);
	      this.score +=points;
	    }
	   else
	    {
	      // A single run of four gives 100. An L made of a three-run and a four-run sharing a
	      // corner marks 6 cells and gives 500.
	      if(comboLength > 2)
	       {
	         if(comboLength == 3) points = 50;
	         else if(comboLength == 4) points = 100;
	         else if(comboLength == 5) points = 200;
	         else if(comboLength == 6) points = 500;
	         else points = 1000;

	         Effect effect = new Effect(scale);
	         popupX = cellSize / 2;
	         popupY = cellSize / 2;
	         effect.setPosition(bonusX * cellSize + popupX, bonusY * cellSize + popupY);
	         effect.score = points;
	         this.popups.add(effect);
	         this.score +=points;
	       }
	      else return;
	    }

	   this.gameView.updateHandler.sendEmptyMessageDelayed(0, 10L);
	 }

	/**
	 * Moves one piece per call. In the first column from startCol that has a hole with a color
	 * above it, it takes the lowest such hole (row 0 is never filled this way), sends the nearest
	 * color down into it, and recurses from that same column. Example: a hole at row 7 whose
	 * nearest color is at row 2 makes a 5-row fall and raises maxFallHeight to at least 5. Row 2
	 * becomes a hole in its turn.
	 */
	public void dropColumns(int startCol)
	 {
	   int cellSize = (int) (Config.CELL_SIZE * scale);

	   for(int x = startCol; x < Config.COLS; x++)
	     for(int y = Config.ROWS - 1; y > 0; y--)
	      if(grid[x][y] == Config.EMPTY)
	       {
	         for(int i = y - 1; i >= 0; i--)
	         if(grid[x][i] >= 0 && grid[x][i]< colorCount)
	          {
	          	int diff = y - i;
	          	
	            if(diff > maxFallHeight)
	            	maxFallHeight = diff;
	          	
	            grid[x][y] = Config.IN_FLIGHT;
	            addFallingPiece(grid[x][i], x*cellSize, i*cellSize, x*cellSize, y*cellSize, x, y, dropSpeed, true, true);
	            grid[x][i] = Config.EMPTY;
	            // Recursing from x keeps the columns already finished, and the return ends this
	            // call, so only the deepest call reaches the refill below. The recursion is as
	            // deep as the number of pieces moved.
	            dropColumns(x);
	            return;
	          }
	       }

	   this.settled = true;
	   fillEmptyCells();
	 }

	public void onRestart()
	 {
	   // newGame leaves isOver set, so these resets must come after it.
	   newGame();
	   fillBoard(); 
	   this.isOver = false;
	   this.levelClearing = false;
	 }

	/**
	 * newGame below clears these lists, so they must exist first.
	 */
	public void initLists()
	 {
		this.fallingPieces = new Vector();
	    this.effects = new Vector();
	    this.popups = new Vector();
	    this.itemPool = new ArrayList();

	    newGame();
	    this.mode = 2;
	  }

	public boolean hasFallingPieces() { return this.fallingPieces.size() > 0; }
	public boolean inBounds(int x, int y) { return !(x < 0 || y < 0 || x >= Config.COLS || y >= Config.ROWS); }

	/**
	 * Starts the next level: it sets time, quota and color count, places new items and deals a
	 * fresh board.
	 */
	public void startLevel()
	 {
	   GameLayout controller = this.gameView.controller;
	
	   this.level++;
	   // Example: level 3 gets TIME_LIMIT - 4 seconds, and a level never gets less than 15.
	   controller.remainingTime=Config.TIME_LIMIT-(this.level-1)*2;
	   if(controller.remainingTime<15) controller.remainingTime=15;
	   this.remain = Config.MATCH_LIMIT+(this.level*10);
	
	   switch(level)
	    {
	      case 0: colorCount = 6; break;
	      case 1: colorCount = 6; break;
	      case 2: colorCount = 7; break;
	      case 3: colorCount = 7; break;
	      case 4: colorCount = 8; break;
	      case 5: colorCount = 8; break;
	      case 6: colorCount = 8; break;
	      default: colorCount = 9; break;
	    }

	   this.levelClearing = false;
	   this.needsScan = false;
	   this.effects.clear();
	   int row, col;
	   ArrayList itemPool = new ArrayList();
	
	   for(int x = 0; x< Config.COLS; x++)
	     for(int y = 0; y< Config.ROWS; y++)
	      {
	        clearMarks[x][y] = 0;
	        matchMarks[x][y] = 0;
	        items[x][y] = 0;
	        // These random colors last only until fillBoard below sets every cell to IN_FLIGHT.
	        grid[x][y] = random.nextInt(colorCount);
	      }
	   
	   // The pool holds four items: two fixed ones and two picked by a random color index, where
	   // cases 0 to 8 cover every index for up to nine colors.
	   itemPool.add( Config.ITEM_FIXED_1);
	   itemPool.add( Config.ITEM_FIXED_2);
	
	   switch(random.nextInt(colorCount))
	    {
	      case 0: itemPool.add( Config.ITEM_0); break;
	      case 1: itemPool.add( Config.ITEM_1); break;
	      case 2: itemPool.add( Config.ITEM_2); break;
	      case 3: itemPool.add( Config.ITEM_3); break;
	      case 4: itemPool.add( Config.ITEM_4); break;
	      case 5: itemPool.add( Config.ITEM_5); break;
	      case 6: itemPool.add( Config.ITEM_6); break;
	      case 7: itemPool.add( Config.ITEM_7); break;
	      case 8: itemPool.add( Config.ITEM_8); break;
	    }
	
	   switch(random.nextInt(colorCount))
	    {
	      case 0: itemPool.add( Config.ITEM_0); break;
	      case 1: itemPool.add( Config.ITEM_1); break;
	      case 2: itemPool.add( Config.ITEM_2); break;
	      case 3: itemPool.add( Config.ITEM_3); break;
	      case 4: itemPool.add( Config.ITEM_4); break;
	      case 5: itemPool.add( Config.ITEM_5); break;
	      case 6: itemPool.add( Config.ITEM_6); break;
	      case 7: itemPool.add( Config.ITEM_7); break;
	      case 8: itemPool.add( Config.ITEM_8); break;
	    }
	
	   // Puts each pool entry on its own random cell, retrying when a cell already has one; once
	   // the pool is empty it deals the board.
	   while(true)
	    {
	      col=random.nextInt(Config.COLS);
	      row=random.nextInt(Config.ROWS);
	      if(items[col][row]>0) continue;
	      int next = random.nextInt(itemPool.size());
	      items[col][row] = (Integer) itemPool.get(next);
	      itemPool.remove(next);
	      if(itemPool.size() < 1)
	        {
	          this.boardFilled = true;
	          fillBoard();
	          return;
	        }

	    }
	 }

	/**
	 * One frame step: it ages popups, counts down marked cells, and then either checks the settled
	 * board or advances the moving pieces.
	 */
	public void update()
	 {
	   int i, x, y;
	   Effect effect;
	   GameLayout controller = this.gameView.controller;
	   controller.pointerResetHandler.removeMessages(0);

	   int size = this.popups.size();

	   if(size > 0)
	    {
	      // Walking backward lets remove(i) run without skipping the next popup.
	      for(i = size - 1; i >= 0; i--)
	       {
	         effect = this.popups.get(i);

	         effect.update();
	         if(!effect.alive) this.popups.remove(i);
	       }
	    }

	   // Runs every frame, even while pieces are moving.
	   shrinkMarked();

	   if(this.fallingPieces.size() < 1)
	    {
	      if(this.needsScan) scanMatches();

		  // The full-board and level-end checks wait until every popup has finished.
		  if(this.popups.size() > 0) return;

	      boolean full = true;
	
	      for(x = 0; x< Config.COLS && full; x++)
	        for(y = 0; y< Config.ROWS && full; y++)
	         {
	           if(grid[x][y] == Config.EMPTY || grid[x][y] >= this.colorCount)
	           {
	             full=false;
	             break;
	           }
	         }
	      
	      if(full)
	      {
	      	this.stepCount = 0;
	      	this.gameView.redrawPending = true;
	      	this.gameView.requestRedraw();
	      	// timeUp is set when remain runs out; the level ends only once the board has
	      	// fully settled.
	      	if(this.timeUp)
	        {
	          this.timeUp = false;	          
	          this.levelClearing = true;
	          this.remain = Config.MATCH_LIMIT;
	          if(MainMenuView.soundManager != null && gameView.controller.soundOn) SoundPlayer.play(SoundPlayer.SOUND_LEVEL_UP);
	          gameView.vibrateHandler.sendEmptyMessageDelayed(0, 10L);
	        }
	      }
	     return;
	    }
	   
      // All pieces move first, then the finished ones are landed, then they are removed, walking
      // backward.
      for(i = 0; i < this.fallingPieces.size(); i++)
        this.fallingPieces.get(i).move();

      for(i = 0; i < this.fallingPieces.size(); i++)
       {
         FallingItem f = this.fallingPieces.get(i);

         if(f.isDone())
          {
            grid[f.cellX][f.cellY] = f.type;
            // Refill and drop pieces do not count toward moveStep; only swap pieces do.
            if(!f.boardRefill) this.moveStep++;
          }
       }

      if(this.fallingPieces.size() > 0)
       {
         for(i = this.fallingPieces.size() - 1; i >= 0; i--)
           if(this.fallingPieces.get(i).isDone())
            {
              this.fallingPieces.remove(i);
            }
       }

      if(this.moveStep == 3)
       {
         if(this.swapRequested)
          {
            if(!hasSwapMatch())
             {
             	// No match: swap the two pieces back.
             	this.moveStep = 1;
               x = this.swapFrom.x;
               y = this.swapFrom.y;
               int swappedX = this.swapTo.x;
               int swappedY = this.swapTo.y;
               int cellSize = (int) (Config.CELL_SIZE*scale);

               int item1 = grid[x][y];
               int item2 = grid[swappedX][swappedY];
               
               // Each piece goes back to the cell it came from, and both cells stay IN_FLIGHT
               // until the pieces land, with moveStep again reaching 3.
               addFallingPiece(item1, x*cellSize, y*cellSize, swappedX*cellSize, swappedY*cellSize, swappedX, swappedY, (int) (Config.SWAP_TIME*scale), false, false);
               grid[swappedX][swappedY] = Config.IN_FLIGHT;

               addFallingPiece(item2, swappedX*cellSize, swappedY*cellSize, x*cellSize, y*cellSize, x, y, (int) (Config.SWAP_TIME*scale), false, false);
               grid[x][y] = Config.IN_FLIGHT;
             }
            else
             {
             	this.idle = true;
             	this.moveStep=0;
             }

            this.swapRequested = false;
          }
         else
          {
          	// swapRequested is already false here, so these are the swapped-back pieces landing,
          	// and the move is over.
          	this.idle = true;
          	this.moveStep=0;
          }
       }

      // This is reached only when pieces were moving at the start of the frame, so it runs once,
      // on the frame the last one lands.
      if(this.fallingPieces.size() < 1)
        markRunsAndScore();
   }
	
	/**
	 * Deals a new board: every cell turns IN_FLIGHT and gets a random piece starting ROWS - 2 rows
	 * above its target. The bottom row, ROWS - 1, starts at row 1, and row 0 starts at row -(ROWS
	 * - 2).
	 */
	public void fillBoard()
	 {
	   if(MainMenuView.soundManager != null && gameView.controller.soundOn) SoundPlayer.play(SoundPlayer.SOUND_NEW_BOARD);
	   if(this.popups != null) this.popups.clear();
	
	   for(int x = 0; x< Config.COLS; x++)
	     for(int y = 0; y< Config.ROWS; y++)
	       grid[x][y] = Config.IN_FLIGHT;
	
	   this.gameView.timeHandler.sendEmptyMessageDelayed(0, 10);
	   this.gameView.updateHandler.sendEmptyMessageDelayed(0, 10);

	   int cellSize = (int) (Config.CELL_SIZE*scale);
	      
	   for(int y = Config.ROWS - 1; y >= 0; y--)
	     for(int x = 0; x < Config.COLS; x++)
	      {
	        int startY = y - Config.ROWS + 2;
	        addFallingPiece(random.nextInt(colorCount), x*cellSize, startY*cellSize, x*cellSize, y*cellSize, x, y, dropSpeed, true, true);
	       }

	     this.needsScan = true;
	     this.gameView.redrawPending = false;
	     // Vibrates for 100 ms when vibration is on.
	     if(this.gameView.controller.vibOn) MainMenuView.vibrator.vibrate(100);
	 }

	public void newGame()
	 {
	   this.popups.clear();
	   this.fallingPieces.clear();
	
	   // Speed options 1 to 3 are scaled; any other value uses DROP_SPEED_2 without scaling.
	   switch(this.gameView.controller.optionSpeed)
	    {
	      case 1: dropSpeed = (int) (Config.DROP_SPEED_1 * scale); break;
	      case 2: dropSpeed = (int) (Config.DROP_SPEED_2 * scale); break;
	      case 3: dropSpeed = (int) (Config.DROP_SPEED_3 * scale); break;
	      default: dropSpeed = Config.DROP_SPEED_2; break;
	    }
	
	   this.colorCount = 6;
	   this.level = 0;
	   this.score = 0;
	   this.idle=true;
	   this.moveStep=0;
	   this.selected.set(-1, -1);
	   this.lastTouch.set(-1, -1);
	   this.hasFlash = false;
	   this.clearing = false;
	   this.settled = false;
	   this.needsScan = false;
	   this.hintPending = false;
	
	   this.effects.clear();
	   int row, col;
	   itemPool.clear();
	
	   for(int x = 0; x< Config.COLS; x++)
	     for(int y = 0; y< Config.ROWS; y++)
	      {
	        clearMarks[x][y] = 0;
	        matchMarks[x][y] = 0;
	        items[x][y] = 0;
	        grid[x][y] = random.nextInt(colorCount);
	      }
	
	   itemPool.add( Config.ITEM_FIXED_1);
	   itemPool.add( Config.ITEM_FIXED_2);
	
	   switch(random.nextInt(colorCount))
	    {
	      case 0: itemPool.add( Config.ITEM_0); break;
	      case 1: itemPool.add( Config.ITEM_1); break;
	      case 2: itemPool.add( Config.ITEM_2); break;
	      case 3: itemPool.add( Config.ITEM_3); break;
	      case 4: itemPool.add( Config.ITEM_4); break;
	      case 5: itemPool.add( Config.ITEM_5); break;
	      case 6: itemPool.add( Config.ITEM_6); break;
	      case 7: itemPool.add( Config.ITEM_7); break;
	      case 8: itemPool.add( Config.ITEM_8); break;
	    }
	
	   switch(random.nextInt(colorCount))
	    {
	      case 0: itemPool.add( Config.ITEM_0); break;
	      case 1: itemPool.add( Config.ITEM_1); break;
	      case 2: itemPool.add( Config.ITEM_2); break;
	      case 3: itemPool.add( Config.ITEM_3); break;
	      case 4: itemPool.add( Config.ITEM_4); break;
	      case 5: itemPool.add( Config.ITEM_5); break;
	      case 6: itemPool.add( Config.ITEM_6); break;
	      case 7: itemPool.add( Config.ITEM_7); break;
	      case 8: itemPool.add( Config.ITEM_8); break;
	    }
	
	   while(true)
	    {
	      col=random.nextInt(Config.COLS);
	      row=random.nextInt(Config.ROWS);
	      if(items[col][row]>0) continue;
	      int next = random.nextInt(itemPool.size());
	      items[col][row] = (Integer) itemPool.get(next);
	      itemPool.remove(next);
	      if(itemPool.size() < 1)
	        {
	          this.boardFilled = true;
	          this.stepCount = 0;
	          this.clearedCount = 0;
	          this.needsRefill = false;
	          // isOver is left true so that taps are ignored; onRestart clears it after dealing
	          // the board.
	          this.isOver = true;
	          this.levelClearing = false;
	          this.remain =  Config.MATCH_LIMIT;
	          return;
	        }
	    }
	 }

	
	/**
	 * Shared pool used by newGame; startLevel builds its own local list.
	 */
	ArrayList itemPool;

	/**
	 * (x1,y1) and (x2,y2) are pixel start and end points, and (cellX,cellY) is the cell that
	 * receives item when the piece finishes. Pieces with boardRefill false advance moveStep when
	 * they land.
	 */
	public void addFallingPiece(int item, int x1, int y1, int x2, int y2, int cellX, int cellY, int speed, boolean boardRefill, boolean isDrop)
	 {
		 FallingItem f=new FallingItem(item, scale);
		 f.start(speed, x1, y1, x2, y2, cellX, cellY, boardRefill,isDrop, dropSpeed);
		 this.fallingPieces.add(f);
	 }

	/**
	 * Takes cell coordinates. The first tap selects a cell, and a second tap next to it starts a
	 * swap.
	 */
	public void onTouch(int x, int y)
	 {
	   if(this.isOver || this.levelClearing || this.timeUp) return;
	   if(x < 0 || y < 0 || x >= Config.COLS || y >= Config.ROWS) return;
	
	   this.gameView.controller.pointerResetHandler.removeMessages(0);
	
	   if(this.selected.x < 0)
	    {
	      this.selected.x = x;
	      this.selected.y = y;
	    }
	   else if(this.grid[this.selected.x][this.selected.y] != Config.EMPTY && this.grid[this.selected.x][this.selected.y] < this.colorCount)
	    {
	      if(x == this.selected.x + 1 && y == this.selected.y) x = this.selected.x + 1;
	      else if(x == this.selected.x - 1 && y == this.selected.y) x = this.selected.x - 1;
	      else if(y == this.selected.y + 1 && x == this.selected.x) y = this.selected.y + 1;
	      else if(y == this.selected.y - 1 && x == this.selected.x) y = this.selected.y - 1;
	      else
	       {
	         this.selected.x = x;
	         this.selected.y = y;
	         return;
	       }
	      
	      // Any shown hint is wiped once a move is made.
	      if(this.hintPending)
	        {
	          this.hintPending = false;
	          this.matchCount = 0;	
	          for(int x2 = 0; x2< Config.COLS; x2++)
	            for(int y2 = 0; y2< Config.ROWS; y2++)
	              this.matchMarks[x2][y2] = 0;
	        }
	      
	      // chainLevel restarts, so the first markRunsAndScore call after this swap counts as
	      // chain 1.
	      this.chainLevel = 0;
	      this.idle = false;
	      this.moveStep = 1;
	      this.swapRequested = true;
	      this.swapFrom.x = this.selected.x;
	      this.swapFrom.y = this.selected.y;
	      this.swapTo.x = x;
	      this.swapTo.y = y;
	
	      int cellSize=(int) (Config.CELL_SIZE * scale);

	      // The target's color is read before its cell is set IN_FLIGHT, and the selected color is
	      // read before its own cell is overwritten.
	      int item = grid[x][y];
	      addFallingPiece(item, x*cellSize, y*cellSize, this.selected.x*cellSize, this.selected.y*cellSize, this.selected.x, this.selected.y, (int) (Config.SWAP_TIME * scale), false, false);
	      grid[x][y] = Config.IN_FLIGHT;

	      addFallingPiece(this.grid[this.selected.x][this.selected.y], this.selected.x*cellSize, this.selected.y*cellSize, x*cellSize, y*cellSize, x, y, (int) (Config.SWAP_TIME * scale), false, false);

	      grid[this.selected.x][this.selected.y] = Config.IN_FLIGHT;
	      // The selection is cleared so the next tap starts a new one.
	      this.selected.x = -1;
	      this.selected.y = -1;
	      this.gameView.redrawPending = false;
          if(MainMenuView.soundManager != null && gameView.controller.soundOn) SoundPlayer.play(SoundPlayer.SOUND_SWAP);	
	    }
	 }
}
