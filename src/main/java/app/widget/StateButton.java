/*
 * Image button with an enabled (ON) and a disabled (OFF) state, drawing its look as a background
 * resource. setImages sets the normal and pressed images and turns the button on. Touches swap
 * between those images while it is ON; when OFF it shows disabledImage, or normalImage if none is
 * set.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class StateButton extends Button{

	public AbsoluteLayout.LayoutParams layoutParams = null;
		
	public static int ON = 1;
	public static int OFF = 0;
	
	public int normalImage = 0;
	public int pressedImage = 0;
	public int disabledImage = 0;
	
	public int state = ON;
	
	public StateButton(Context context) {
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
		
		if( state == ON ){
			if (isPressed()) img = pressedImage;
			else img = normalImage;
		} else {
			img = disabledImage;
			// Any value of 0 or below counts as unset.
			if ( img <=0 ) img = normalImage;
		}

		this.setBackgroundResource(img);
	}
	
	public void setImages(int normal, int pressed) {
		normalImage = normal;
		pressedImage = pressed;
		
		this.setState(true);
	}
	
	public int getState(){
		return this.state;
	}
	
	public boolean onTouchEvent(MotionEvent ev){
		int action = ev.getAction();
		
		// When OFF, down and up return before super, so no click fires.
		if(action == MotionEvent.ACTION_DOWN){
			if( state != ON ) return true;
			this.setBackgroundResource(pressedImage);
		}
		if(action == MotionEvent.ACTION_UP){
			if( state != ON ) return true;
			this.setBackgroundResource(normalImage);
		}
		if(action == MotionEvent.ACTION_MOVE){
			// Recomputes the image from isPressed(); when OFF this shows the disabled image
			// instead.
			updateImage();
		}
		if(action == MotionEvent.ACTION_CANCEL){
			if( state != ON ) updateImage();
			else this.setBackgroundResource(normalImage);
		}
		
		// Pressed tracking and click delivery are left to the base class.
		return super.onTouchEvent(ev);

	}
	
	public void setState(boolean newState){
		if( newState ) state = ON;
		else state = OFF;
		
		updateImage();
	}
	
}
