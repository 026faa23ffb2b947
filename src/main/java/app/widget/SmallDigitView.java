/*
 * Small version of the digit counter: the same zero-padded, fixed-width row of bitmaps, using the
 * small digit images and 75 by 132 design-unit cells. setCount clamps its value to at least 0 and
 * redraws, and digitCount decides how many places appear. Bitmaps and cell sizes are scaled once
 * in the constructor.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.DrawableIds;

public class SmallDigitView extends View{

	Resources r;
	
	double scale = 1.0;
	
	public SmallDigitTicker ticker;
	
	public Bitmap[] digitBitmaps;
	public int digitCount = 0;
	public int count = 0;
	
	public int digitWidth = 75;
	public int digitHeight= 132;
	
	public SmallDigitView(Context context, double scl){
		super(context);
		
		ticker = new SmallDigitTicker();
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		digitBitmaps = new Bitmap[10];
		digitCount = 1;
	
		scale = scl;
		
		// For example, 75 at scale 0.4 truncates to 30 px.
		digitWidth *= scale;
		digitHeight *= scale;
		
		loadBitmaps();
	}
	
	public void loadBitmaps(){
		r = getResources();

		digitBitmaps[0] = BitmapLoader.load(r, DrawableIds.smallDigit0, scale);		
		digitBitmaps[1] = BitmapLoader.load(r, DrawableIds.smallDigit1, scale);
		digitBitmaps[2] = BitmapLoader.load(r, DrawableIds.smallDigit2, scale);
		digitBitmaps[3] = BitmapLoader.load(r, DrawableIds.smallDigit3, scale);
		digitBitmaps[4] = BitmapLoader.load(r, DrawableIds.smallDigit4, scale);
		digitBitmaps[5] = BitmapLoader.load(r, DrawableIds.smallDigit5, scale);
		digitBitmaps[6] = BitmapLoader.load(r, DrawableIds.smallDigit6, scale);
		digitBitmaps[7] = BitmapLoader.load(r, DrawableIds.smallDigit7, scale);
		digitBitmaps[8] = BitmapLoader.load(r, DrawableIds.smallDigit8, scale);
		digitBitmaps[9] = BitmapLoader.load(r, DrawableIds.smallDigit9, scale);
		
		
	}
	
	public void onDraw(Canvas canvas){
		if(digitCount < 1) return;
		
		long number = count;
		int drawIndex = 0;
		
		// Place i uses k = 10^i. For count 7 with digitCount 2, the first pass draws 0 and the
		// second draws 7.
		for(int i = digitCount - 1; i >= 0; i--){
			
			long k = 1;
			for(int j = 0; j < i; j++){
				k = k * 10;
			}
			if(number < 1) number = 0;
			int angka = (int)(number/k) % 10;
			
			Bitmap digit = digitBitmaps[angka];
			if(digit != null){
				// Every cell is drawn at y 0, and x moves by digitWidth for each place.
				canvas.drawBitmap(digit, digitWidth * drawIndex, 0, null);
			} 				
			number = number - (angka * k);
			drawIndex++;
			
		}
	}
	
	public class SmallDigitTicker extends Handler {
		
		public boolean running = false;
		
		/**
		 * start replaces any pending tick with one after 1000 ms. handleMessage repeats this only
		 * while running is true.
		 */
		public void start() {
			running = true;
			removeMessages(0);
			sendEmptyMessageDelayed(0, 1000);
		}
		
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			if (running) {
				start();
			}
		}
	};	
	
	public void setCount(int c){
		if(c < 1) c = 0;
		count = c;
		
		invalidate();
	}
	
	/**
	 * This changes the width only and does not invalidate, so the change shows at the next draw,
	 * such as the one setCount triggers.
	 */
	public void setDigit(int digit){
		digitCount = digit;
	}
	
	
	
}
