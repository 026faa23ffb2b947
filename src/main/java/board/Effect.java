package board;

import android.graphics.Rect;

/**
 * A score bubble: placed at a centre in view pixels, it grows and fades on each update() until it
 * is no longer alive. The view picks its bitmap by score and sizes it from sizeStep.
 */
public class Effect
{
	public int score;
	public int centerX, centerY;
	public int sizeStep = 2;
	public int alpha = 255;
	public boolean active, alive;
	public Rect bounds = new Rect();

	// The view scales the bubble's size, so scale is not kept.
	public Effect(double scale)
	 {
	 }

	public void setPosition(int x, int y)
	 {
		centerX = x;
		centerY = y;
		active = true;
		alive = true;
	 }

	public void update()
	 {
		sizeStep++;
		alpha -= 25;
		if(alpha <= 0)
		 {
			alpha = 0;
			active = false;
			alive = false;
		 }
	 }
}
