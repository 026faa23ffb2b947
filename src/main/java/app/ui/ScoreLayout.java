/*
 * Builds the ranking screen: a black view holding a frame with the background image, a transparent
 * content layer inside it, a scrolling white list of the ten stored scores, and back and reset
 * image buttons. Every size and position is given in design units and multiplied by one scale
 * factor worked out from the display, so the constructor must size the screen before it builds any
 * view. Sound and vibration flags are read from preferences at construction, and each click
 * listener checks the sound flag before playing the click sound.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.widget.SoundPlayer;
import app.widget.StateButton;

import com.weltedor.pangpangdeluxexd2.MainMenuView;
import com.weltedor.pangpangdeluxexd2.ZRankActivity;
import com.weltedor.web.WebG_EActivity;
import com.weltedor.web.WebG_KActivity;

import java.util.Locale;

public class ScoreLayout extends LinearLayout{
	
	/**
	 * getScale always sets screenWidth to the short side and screenHeight to the long side plus
	 * the navigation bar height, so the layout is portrait in either orientation.
	 */
	int screenWidth;
	int screenHeight;
	int longSide;
	int shortSide;
	
	/**
	 * Centring offsets in pixels, computed by getScreen from scale.
	 */
	int offsetX;
	int offsetY;

	int topOffset;
	
	/**
	 * Pixels per design unit, set by getScale to the smaller of the width and height ratios.
	 */
	double scale = 1.0;
	
	/**
	 * getScale sets fitWidth when the width ratio is the one chosen.
	 */
	boolean fitWidth = false;
	boolean fitHeight = false;
	
	boolean soundOn = true;
	boolean vibrationOn = true;

	AbsoluteLayout frame;
	AbsoluteLayout content;
	
	TextView scoreText;
	
	/**
	 * Score text size in pixels; 90 is the design size, which computeTextSize replaces with the
	 * scaled value.
	 */
	public int textSize = 90;
	
	ZRankActivity activity;
	
	/**
	 * The context must be a ZRankActivity or the cast throws. The order matters: setScreen
	 * computes scale and creates frame and content, and setInit then fills them. getOption loads
	 * the sound flag that the listeners check.
	 */
	public ScoreLayout(Context context){
		super(context);
		activity = (ZRankActivity) context;

		this.setGravity( Gravity.CENTER);
		
		setScreen(context);
		getOption();
		
		setInit(context);
	}
	
    /**
     * Looks up the platform's navigation bar height dimension by name. getIdentifier returns 0
     * when that resource does not exist, and the height then counts as 0.
     */
    private int getSoftMenuHeight() {
        Resources resources = getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }	
	
	public void computeTextSize(){
		// For example, scale 0.5 gives 45 px; the cast truncates any fraction.
		textSize = (int)(90 * scale);
	}
	
	/**
	 * Calls load(0) and then reads scores[0] to scores[9], so the array must hold at least ten
	 * entries. Each rank line is followed by a blank line. This writes into scoreText, so it can
	 * run only after setInit has created it.
	 */
	public void refreshScores(){
		activity.ranking.load(0);
		
		String text = "1 : " + activity.ranking.scores[0];
		text += "\r\n";
		text += "\r\n";
		text += "2 : " + activity.ranking.scores[1];
		text += "\r\n";
		text += "\r\n";
		text += "3 : " + activity.ranking.scores[2];
		text += "\r\n";
		text += "\r\n";
		text += "4 : " + activity.ranking.scores[3];
		text += "\r\n";
		text += "\r\n";
		text += "5 : " + activity.ranking.scores[4];
		text += "\r\n";
		text += "\r\n";
		text += "6 : " + activity.ranking.scores[5];
		text += "\r\n";
		text += "\r\n";
		text += "7 : " + activity.ranking.scores[6];
		text += "\r\n";
		text += "\r\n";
		text += "8 : " + activity.ranking.scores[7];
		text += "\r\n";
		text += "\r\n";
		text += "9 : " + activity.ranking.scores[8];
		text += "\r\n";
		text += "\r\n";
		text += "10 : " + activity.ranking.scores[9];
		
		
		scoreText.setText(text);
	}
	
	public void getOption(){
		SharedPreferences setting = activity.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		
		soundOn = setting.getBoolean("SOUND", true);
		vibrationOn = setting.getBoolean("VIBRATION", true);
	}
	
	/**
	 * Sorts the display size into short and long sides, so the result does not depend on
	 * orientation.
	 */
	public void getScale(){
		DisplayMetrics dm 	= new DisplayMetrics();
		
		WindowManager  wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        
		if( width < height ){
        	shortSide = width;
        	longSide = height;
		}else { 
        	shortSide = height;
        	longSide = width;
		}

		screenWidth = shortSide;
		screenHeight = longSide + getSoftMenuHeight();
		
		double scaleX = (screenWidth * 1.0) / Config.DESIGN_WIDTH;
    	double scaleY = (screenHeight * 1.0) / Config.DESIGN_HEIGHT;
    	    	
    	// Taking the smaller ratio keeps the whole design on screen. With scaleX 0.5 and scaleY
    	// 0.6, scale is 0.5, the design fills the width, and getScreen centres the spare height.
    	if( scaleX <= scaleY ){
    		scale = scaleX;
    		fitWidth  = true;
    	}else scale = scaleY;    	
	}
	
	public void getScreen(){
		
		int designW = (int)(Config.DESIGN_WIDTH  * scale);
		int designH = (int)(Config.DESIGN_HEIGHT * scale);
		
		// Centres the scaled design; e.g. screenHeight 2000 and designH 1800 give offsetY 100. The
		// fitted axis gets an offset of about 0.
		offsetX = (screenWidth - designW)/2;
		offsetY = (screenHeight - designH)/2;
		
	}
	
	public void setInit(Context context){
	
		this.setBackgroundColor(Color.BLACK);
		frame.setBackgroundResource(DrawableIds.background);
		
		content.setBackgroundColor(Color.TRANSPARENT);
		
		computeTextSize();

		ScrollView contentScroll = new ScrollView(context);
		// The score box is 750 by 1000 design units at (510, 690) within content. At scale 0.5 it
		// is 375 by 500 px at (255, 345).
		AbsoluteLayout.LayoutParams scrollParams = new AbsoluteLayout.LayoutParams((int)(750 * scale), (int)(1000 * scale),
					(int)(510 * scale), (int)(690 * scale));
		
		content.addView(contentScroll, scrollParams);		
		
		LinearLayout scoreArea = new LinearLayout(context);
		scoreArea.setOrientation(LinearLayout.VERTICAL);

		scoreText = new TextView(this.getContext());
		
		// The size is in raw pixels, not sp, so it follows scale and ignores the system font
		// setting.
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		scoreText.setTextColor(Color.WHITE);
		scoreText.setGravity(Gravity.LEFT);
		
		
		// This runs only after scoreText exists, because refreshScores writes into it.
		refreshScores();
		
		scoreArea.addView(scoreText);
		
		contentScroll.addView(scoreArea);		
		
		
		// Both buttons are 260 design units square and sit on one row at y 2110; back is at x 50
		// and reset is at x 1100.
		int buttonWidth = (int)(260 * scale);
		int buttonHeight= (int)(260 * scale);
	
		int topY = (int)(2110 * scale);

		StateButton backButton = new StateButton(context);
		backButton.setImages(DrawableIds.backNormal, DrawableIds.backPressed);
			
		backButton.setOnClickListener(backListener);
			
		AbsoluteLayout.LayoutParams backLayout = new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
									(int)(50 * scale), topY);
			
		content.addView(backButton, backLayout);

		StateButton optionButton = new StateButton(context);
		optionButton.setImages(DrawableIds.optionNormal, DrawableIds.optionPressed);
		
		StateButton resetButton = new StateButton(context);
		resetButton.setImages(DrawableIds.resetNormal, DrawableIds.resetPressed);
		
		resetButton.setOnClickListener(resetListener);
			
		AbsoluteLayout.LayoutParams resetLayout = new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
									(int)(1100 * scale), topY);
		
		content.addView(resetButton, resetLayout);

		
	}
	
	public void setScreen(Context context){    	
		
		// getScale must come before getScreen, because the centring offsets use scale.
		getScale();
		getScreen();
		
		// Content sits 80 design units below the top of the frame, for example 40 px at scale 0.5,
		// so every position inside content is shifted down by that amount.
		topOffset = (int)(80 * scale);
		
		frame = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams frameParams = new AbsoluteLayout.LayoutParams( 
				(int)(Config.DESIGN_WIDTH  * scale), 
				(int)(Config.DESIGN_HEIGHT * scale),
				offsetX , offsetY);
				
		this.addView(frame, frameParams);
		
		content = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams contentParams = new AbsoluteLayout.LayoutParams( 
				(int)(Config.DESIGN_WIDTH  * scale), 
				(int)(Config.DESIGN_HEIGHT * scale),
				0, topOffset);
		
		frame.addView(content, contentParams);		
		
		// In this class topOffset is used only for the content placement above, and it returns to
		// 0 afterwards.
		topOffset = 0;
		
	}	
	
	public OnClickListener backListener = new OnClickListener() {
		public void onClick(View view) {
			if (soundOn){
				MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
			}
			// Closing the activity returns to whatever screen started it.
			activity.finish();
		}
	};
	
	public OnClickListener resetListener = new OnClickListener() {
		public void onClick(View view) {
			if (soundOn){
				MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
			}
		    // OK is bound to the negative button and Cancel to the positive one. Cancel only
		    // dismisses the dialog.
		    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		    dialog.setTitle(getResources().getString(StringIds.resetTitle));
		    dialog.setIcon(DrawableIds.appIcon);
		    dialog.setMessage("Do you want to reset Score ?");
	   
		    dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which) { }
		    });	    

		    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which) { 
		    			
		    			// clear score
		    			SharedPreferences scorePrefs = getContext().getSharedPreferences(Config.scorePrefs, Context.MODE_PRIVATE);
		    			if(scorePrefs != null){
		    				SharedPreferences.Editor editor = scorePrefs.edit();
		    				editor.clear();
		    				// commit writes before it returns, so both stores are emptied before
		    				// the list is reloaded below.
		    				editor.commit();
		    			}
						
		    			// The names' store is cleared the same way.
		    			SharedPreferences namePrefs = getContext().getSharedPreferences(Config.scoreNamePrefs, Context.MODE_PRIVATE);
		    			if(namePrefs != null){
		    				SharedPreferences.Editor nameEditor = namePrefs.edit();
		    				nameEditor.clear();
		    				nameEditor.commit();
		    			}
		    			
		    			Toast ts = Toast.makeText(getContext(),"Cleared all score !", Toast.LENGTH_SHORT);
		    			ts.setGravity(Gravity.CENTER, 0, 0);
		    			ts.show();
		    			
		    			// Reloads the list so the screen shows what the emptied stores now give.
		    			refreshScores();
		    			
		    		}
		    	});	    
		    	dialog.show();    
		}
	};	

	
	public OnClickListener webListener = new OnClickListener() {
		public void onClick(View view) {
			if (soundOn){
				MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
			}
			// The Korean language opens WebG_KActivity; any other language opens WebG_EActivity.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage( );

			Intent i = null;
			if(language.equals("ko"))
 			   i = new Intent(getContext(), WebG_KActivity.class);
			else i = new Intent(getContext(), WebG_EActivity.class);
			
			activity.startActivity(i);

			// This is called right after startActivity, so the given enter and exit animations
			// replace the default transition.
			activity.overridePendingTransition(AnimIds.ANIM_ENTER, AnimIds.ANIM_EXIT);
		}
	};	

	
}
