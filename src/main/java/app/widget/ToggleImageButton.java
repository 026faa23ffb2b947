/*
 * Image button that shows normalImage when OFF, activeImage when ON, and pressedImage only while a
 * touch is down. Touches never flip the state; only setState does, and setImages resets it to OFF.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class ToggleImageButton extends Button{

 	AbsoluteLayout.LayoutParams layoutParams = null;
		
	public static int ON = 1;
	public static int OFF = 0;
	
	public int normalImage = 0;
	public int pressedImage = 0;
	public int activeImage = 0;
	
	public int state = OFF;
	
	public ToggleImageButton(Context context) {
		super(context);
		
		init();
	}
	
	
	
	public void init(){
		this.setBackgroundColor(Color.TRANSPARENT);		
		this.setClickable(true);
		this.setFocusable(false);
		this.setSoundEffectsEnabled(false);
	}	
	
	public void updateImage(){
		int img = 0;
		
		// pressedImage is not part of this choice, so a move or cancel during a touch drops the
		// pressed look.
		if( state == ON )
			img = activeImage;
		else img = normalImage;

		this.setBackgroundResource(img);
	}
	
	public void setImages(int normal, int pressed, int other) {
		normalImage = normal;
		pressedImage = pressed;
		activeImage = other;
		
		this.setState(false);
	}
	
	public int getState(){
		return this.state;
	}
	
	public boolean onTouchEvent(MotionEvent ev){
		int action = ev.getAction();
		
		if(action == MotionEvent.ACTION_DOWN){
			this.setBackgroundResource(pressedImage);
		}
		if(action == MotionEvent.ACTION_UP){
			// Release restores the image for the current state.
			if( state == ON )
				this.setBackgroundResource(activeImage);	
			else this.setBackgroundResource(normalImage);
		}
		if(action == MotionEvent.ACTION_MOVE){
			updateImage();
		}
		if(action == MotionEvent.ACTION_CANCEL){
			updateImage();
		}
		
		return super.onTouchEvent(ev);

	}
	
	public void setState(boolean newState){
		if( newState ) state = ON;
		else state = OFF;
		
		updateImage();
	}
	
}
