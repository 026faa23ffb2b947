package board;

import android.graphics.Point;

/**
 * A piece on its way to a cell: it moves in view pixels from its start to its target, speed
 * pixels per move(), and is done on reaching the target, where the board writes type into cellX,
 * cellY.
 */
public class FallingItem
{
	public int type;
	public boolean active;
	public boolean boardRefill;
	public int cellX, cellY;
	int x, y, targetX, targetY, speed;

	public FallingItem(int item, double scale)
	 {
		this.type = item;
	 }

	/**
	 * Positions are already scaled view pixels. boardRefill false marks a swap piece; isDrop and
	 * dropSpeed add nothing to a move at its own speed.
	 */
	public void start(int speed, int x1, int y1, int x2, int y2, int cellX, int cellY, boolean boardRefill, boolean isDrop, int dropSpeed)
	 {
		this.speed = speed;
		this.x = x1;
		this.y = y1;
		this.targetX = x2;
		this.targetY = y2;
		this.cellX = cellX;
		this.cellY = cellY;
		this.boardRefill = boardRefill;
		this.active = true;
	 }

	public void move()
	 {
		x = step(x, targetX);
		y = step(y, targetY);
	 }

	// One step toward the target, never past it.
	int step(int from, int to)
	 {
		if(from < to) return Math.min(from + speed, to);
		return Math.max(from - speed, to);
	 }

	public boolean isDone() { return x == targetX && y == targetY; }

	public Point position() { return new Point(x, y); }
}
