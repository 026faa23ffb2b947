/*
 * Draws a non-negative number as a fixed-width row of large digit bitmaps, from left to right,
 * with each cell digitWidth pixels wide. setCount stores the value and asks for a redraw. onDraw
 * splits the value into digitCount decimal places, padding with zeros and keeping only the lowest
 * places when the number is longer. Cell size and bitmaps are scaled once at construction.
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

public class DigitView extends View{

	Resources r;
	
	double scale = 1.0;
	
	public DigitTicker ticker;
	
	public Bitmap[] digitBitmaps;
	public int digitCount = 0;
	public int count = 0;
	
	public int digitWidth = 132;
	public int digitHeight= 234;
	
	public DigitView(Context context, double scl){
		super(context);
		
		ticker = new DigitTicker();
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		digitBitmaps = new Bitmap[10];
		digitCount = 1;
	
		scale = scl;
 		
		// Compound assignment casts back to int, so 132 at scale 0.5 becomes 66.
		digitWidth *= scale;
		digitHeight *= scale;
		
		loadBitmaps();
	}
	
	public void loadBitmaps(){
		r = getResources();

		digitBitmaps[0] = BitmapLoader.load(r, DrawableIds.bigDigit0, scale);
		digitBitmaps[1] = BitmapLoader.load(r, DrawableIds.bigDigit1, scale);
		digitBitmaps[2] = BitmapLoader.load(r, DrawableIds.bigDigit2, scale);
		digitBitmaps[3] = BitmapLoader.load(r, DrawableIds.bigDigit3, scale);
		digitBitmaps[4] = BitmapLoader.load(r, DrawableIds.bigDigit4, scale);
		digitBitmaps[5] = BitmapLoader.load(r, DrawableIds.bigDigit5, scale);
		digitBitmaps[6] = BitmapLoader.load(r, DrawableIds.bigDigit6, scale);
		digitBitmaps[7] = BitmapLoader.load(r, DrawableIds.bigDigit7, scale);
		digitBitmaps[8] = BitmapLoader.load(r, DrawableIds.bigDigit8, scale);
		digitBitmaps[9] = BitmapLoader.load(r, DrawableIds.bigDigit9, scale);		
		
	}
	
	public void onDraw(Canvas canvas){
		if(digitCount < 1) return;
		
		long number = count;
		int drawIndex = 0;
		
		// With digitCount 4 and count 56 the places are 0, 0, 5, 6. With digitCount 3 and count
		// 12345, the % 10 keeps 3, 4, 5.
		for(int i = digitCount - 1; i >= 0; i--){
			
			long k = 1;
			for(int j = 0; j < i; j++){
				k = k * 10;
			}
			if(number < 1) number = 0;
			int angka = (int)(number/k) % 10;
			
			Bitmap digit = digitBitmaps[angka];
			// A missing bitmap leaves its cell blank, but drawIndex still advances.
			if(digit != null){
				canvas.drawBitmap(digit, digitWidth * drawIndex, 0, null);
			} 				
			number = number - (angka * k);
			drawIndex++;
			
		}
	}
	
	public class DigitTicker extends Handler {
		
		public boolean running = false;
		
		/**
		 * A Handler built without a looper binds to the thread that creates it, so the view must
		 * be built on a looper thread. start clears any pending tick and posts one after 1000 ms.
		 * handleMessage posts again while running is true, so setting running to false stops the
		 * loop after the next tick.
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
	
	public void setDigit(int digit){
		digitCount = digit;
	}
	
	
	
}
