/*
 * Builds the start screen: a design-sized area scaled to fit the display and centred, with version
 * text, a fading decoration image, a start button and a bottom row of menu, sound, rank and web
 * buttons. The constructor order matters: setScreen computes scale and creates both layouts,
 * getOption loads the saved flags, and only then does setInit add views that read scale and
 * soundOn. Clicks play a click sound when sound is on and open the game, rank, menu or web screens
 * through the owning activity. The static soundManager and vibrator are created here and are also
 * used by GameView.
 */
package com.weltedor.pangpangdeluxexd2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltedor.web.WebG_EActivity;
import com.weltedor.web.WebG_KActivity;
import com.weltedor.web.WebSActivity;

import java.util.Locale;

import app.ui.AnimIds;
import app.ui.Config;
import app.ui.DrawableIds;
import app.widget.ToggleImageButton;
import app.widget.SoundPlayer;
import app.widget.StateButton;

public class MainMenuView extends LinearLayout
{
    /**
     * Design-to-screen multiplier from getScale; the positions and sizes in setInit are design
     * values times it.
     */
    double scale = 1;
    /**
     * Set to true when the width ratio was the smaller one and so decided the scale.
     */
    boolean fitWidth = false;
    boolean scaleLocked = false;
    ToggleImageButton soundToggle;
    public StateButton startButton;
    public StateButton rankButton;
    public StateButton menuButton;
    public StateButton webButton;

    public ZPangpangActivity activity;
    public static SoundPlayer soundManager;
    boolean soundOn = true;
    public static Vibrator vibrator;
    boolean vibrationOn = true;

    /**
     * Version text size in px, replaced by updateTextSize with 70 * scale.
     */
    public int versionTextSize = 70;
    TextView versionText;

    /**
     * Looks up the system navigation bar height resource; getIdentifier returns 0 when there is no
     * such resource, and then 0 is returned as the height.
     */
    private int getSoftMenuHeight() {
        Resources localResources = this.getResources();
        int nId = localResources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (nId > 0) {

            nId = localResources.getDimensionPixelSize(nId);
        }
        return nId;
    }

    /**
     * Display sides as measured by getScale, with the shorter side stored as width.
     */
    int shortSide;
    int longSide;
    int topOffset;
    /**
     * Space the design must fit: the short side wide, and the long side plus the navigation bar
     * tall.
     */
    int layoutWidth;
    int layoutHeight;

    /**
     * Reads the saved sound and vibration flags; both default to true when nothing has been stored
     * yet.
     */
    public void getOption()
    {
        SharedPreferences objSettings =
                this.activity.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
        this.soundOn = objSettings.getBoolean("SOUND", true);
        this.vibrationOn = objSettings.getBoolean("VIBRATION", true);
    }

    /**
     * Picks one uniform scale so the whole design fits the layout, and the smaller of the width
     * and height ratios wins. For example, a width ratio of 0.75 and a height ratio of 0.8 give
     * scale 0.75 with fitWidth true. Sorting the display sides first makes the result the same in
     * either orientation.
     */
    public void getScale()
    {
        DisplayMetrics objMetrics = new DisplayMetrics();
        WindowManager objWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        objWindowManager.getDefaultDisplay().getMetrics(objMetrics);

        int shortSide = objMetrics.widthPixels;
        int longSide = objMetrics.heightPixels;
        if (shortSide < longSide) {
            shortSide = objMetrics.widthPixels;
            longSide = objMetrics.heightPixels;
        } else {
            shortSide = objMetrics.heightPixels;
            longSide = objMetrics.widthPixels;
        }
        this.shortSide = shortSide;
        this.longSide = longSide;
        layoutWidth = this.shortSide;
        // The navigation bar height is added to the long side, so the fitted area spans it too.
        layoutHeight = this.longSide + getSoftMenuHeight();
        double scaleWidth = layoutWidth * 1.0 / Config.DESIGN_WIDTH;
        double scaleHeight = layoutHeight * 1.0 / Config.DESIGN_HEIGHT;
        if (scaleWidth <= scaleHeight) {
            this.scale = scaleWidth;
            this.fitWidth = true;
        } else {
            this.scale = scaleHeight;
        }
    }

    /**
     * Margins that centre the scaled design in the layout, set by getScreen.
     */
    int offsetX;
    int offsetY;
    AbsoluteLayout rootLayout;
    AbsoluteLayout contentLayout;

    public void getScreen() {
        // Centres the scaled design in the layout. A 1080 px layout with a 1000 px scaled width
        // gives offsetX 40.
        int scaledWidth = (int)(Config.DESIGN_WIDTH * this.scale);
        int scaledHeight = (int)(Config.DESIGN_HEIGHT * this.scale);
        this.offsetX = (layoutWidth - scaledWidth) / 2;
        this.offsetY = (layoutHeight - scaledHeight) / 2;
    }

    /**
     * Plays the click even when sound is being switched off, flips soundOn, shows the new state on
     * the toggle, then has the activity save options.
     */
    public OnClickListener soundClick = new OnClickListener()
    {
        public void onClick(View v) {
            MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
            MainMenuView.this.soundOn = (!soundOn);
            MainMenuView.this.soundToggle.setState(soundOn);
            activity.saveOption();
        }
    };

    /**
     * The game launch is posted through gameStartHandler with a 10 ms delay rather than started
     * here.
     */
    public OnClickListener startClick = new OnClickListener() {
        public void onClick(View v) {
            if (MainMenuView.this.soundOn) {
                MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
            }
            MainMenuView.this.gameStartHandler.scheduleStart();
        }
    };

    public OnClickListener rankClick = new OnClickListener()
    {
        public void onClick(View v) {
            if (MainMenuView.this.soundOn) {
                MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
            }

            Intent objIntent =
                    new Intent(activity.getApplicationContext(), ZRankActivity.class);
            activity.startActivity(objIntent);
            activity.overridePendingTransition(AnimIds.ANIM_ENTER, AnimIds.ANIM_EXIT);
        }
    };


    public OnClickListener menuClick = new OnClickListener()
    {
        public void onClick(View v) {
            if (MainMenuView.this.soundOn) {
                MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
            }
            activity.showMenu();
        }
    };

    public OnClickListener webClick = new OnClickListener()
    {
        public void onClick(View v) {
            if (MainMenuView.this.soundOn) {
                MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
            }

            // Non-global builds open WebSActivity; global builds choose by device language, with
            // Korean ("ko") getting WebG_KActivity and any other language WebG_EActivity.
            Intent objIntent;
            if (!Config.GLOBAL_BUILD)
            {
                objIntent = new Intent(getContext(), WebSActivity.class);
            } else {
                Locale objLocale = MainMenuView.this.getResources().getConfiguration().locale;
                String strDeviceLanguage = objLocale.getLanguage();

                if (strDeviceLanguage.equals("ko")) {
                    objIntent = new Intent(getContext(), WebG_KActivity.class);
                } else
                    objIntent = new Intent(getContext(), WebG_EActivity.class);
            }

            activity.startActivity(objIntent);
            activity.overridePendingTransition(AnimIds.ANIM_ENTER,
                    AnimIds.ANIM_BACK_EXIT);
        }
    };

    public StartGameHandler gameStartHandler = new StartGameHandler();

    /**
     * handleMessage clears the other queued start messages, so several taps that land within the
     * 10 ms delay start ZGameActivity once.
     */
    public class StartGameHandler extends Handler
    {
        public void scheduleStart() {
            sendEmptyMessageDelayed(0, 10);
        }

        public void handleMessage(Message msg) {
            removeMessages(0);
            Intent objIntent =
                    new Intent(activity, ZGameActivity.class);
            activity.startActivity(objIntent);
            activity.overridePendingTransition(AnimIds.ANIM_ENTER, AnimIds.ANIM_EXIT);
        }
    }

    /**
     * Creates the two layouts that setInit fills. rootLayout holds the design-sized area at the
     * centring offsets; contentLayout has the same size but sits 80 * scale below root's top, so
     * every child placed by setInit is shifted down by that amount.
     */
    public void setScreen(Context context)
    {
        getScale();
        getScreen();

        this.topOffset = (int) (80 * this.scale);

        this.rootLayout = new AbsoluteLayout(context);
        AbsoluteLayout.LayoutParams args = new AbsoluteLayout.LayoutParams(
                (int) (Config.DESIGN_WIDTH * this.scale),
                (int) (Config.DESIGN_HEIGHT * this.scale),
                this.offsetX, this.offsetY);
        addView(this.rootLayout, args);

        this.contentLayout = new AbsoluteLayout(context);
        args = new AbsoluteLayout.LayoutParams(
                (int) (Config.DESIGN_WIDTH * this.scale),
                (int) (Config.DESIGN_HEIGHT * this.scale),
                0, this.topOffset);
        this.rootLayout.addView(this.contentLayout, args);

        // topOffset only feeds the contentLayout placement above, so it is reset once that is
        // done.
        this.topOffset = 0;
    }

    /**
     * Adds the menu views at design coordinates times scale; with scale 0.5 the start button is
     * 330 by 120 px at (195, 810) inside contentLayout. Needs setScreen and getOption to have run
     * first.
     */
    public void setInit(Context context)
    {
        setBackgroundColor(Color.BLACK);
        this.rootLayout.setBackgroundResource(DrawableIds.MENU_BACKGROUND);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);

        // Must come before setTextSize below, which reads versionTextSize.
        updateTextSize();

        // Stays "1.0" if the package info lookup throws.
        String verCode = "1.0";
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        this.versionText = new TextView(context);
        this.versionText.setTextColor(Color.DKGRAY);
        this.versionText.setGravity(Gravity.LEFT);
        this.versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.versionTextSize);

        this.versionText.setText("Ver " + verCode);
        int nItemWidth = (int) (300 * this.scale);
        int nItemHeight = (int) (90 * this.scale);
        int nItemLeft = (int) (60 * this.scale);
        int nItemTop = (int) (1600 * this.scale);
        AbsoluteLayout.LayoutParams args = new AbsoluteLayout.LayoutParams(
        		nItemWidth, nItemHeight, nItemLeft, nItemTop);
        this.contentLayout.addView(this.versionText, args);

        nItemWidth = (int) (1410 * this.scale);
        nItemHeight = (int) (660 * this.scale);
        nItemLeft = (int) (30 * this.scale);
        nItemTop = (int) (60 * this.scale);

        ImageView dayCharacter = new ImageView(context);
        dayCharacter.setBackgroundResource(DrawableIds.MENU_DECOR);
        args = new AbsoluteLayout.LayoutParams(nItemWidth, nItemHeight, nItemLeft, nItemTop);
        this.contentLayout.addView(dayCharacter, args);

        // setFillAfter keeps the decoration in its final animated state once the fade-in ends.
        Animation anim = AnimationUtils.loadAnimation(getContext(), AnimIds.ANIM_FADE_IN);
        anim.setFillAfter(true);

        dayCharacter.startAnimation(anim);

        this.startButton = new StateButton(context);
        this.startButton.setImages(DrawableIds.START_BUTTON_NORMAL,
                DrawableIds.START_BUTTON_PRESSED);
        this.startButton.setOnClickListener(startClick);
        nItemWidth = (int) (660 * this.scale);
        nItemHeight = (int) (240 * this.scale);
        nItemLeft = (int) (390 * this.scale);
        nItemTop = (int) (1620 * this.scale);

        args = new AbsoluteLayout.LayoutParams(nItemWidth, nItemHeight, nItemLeft, nItemTop);
        this.contentLayout.addView(this.startButton, args);


        int buttonLeft = (int) (50 * this.scale);
        // The bottom-row buttons are squares of 260 * scale px on one row, spaced 350 * scale
        // apart from the left position buttonLeft.
        int buttonSize = (int) (260 * this.scale);
        int buttonTop = (int) (2050 * this.scale);

        this.menuButton = new StateButton(context);
        this.menuButton.setImages(DrawableIds.MENU_BUTTON_NORMAL,
                DrawableIds.MENU_BUTTON_PRESSED);
        this.menuButton.setOnClickListener(menuClick);
        args = new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonLeft, buttonTop);
        this.contentLayout.addView(this.menuButton, args);

        // Offsets of 350, 700 and 1050 times scale put sound, rank and web in the second, third
        // and fourth slots after menu.
        int buttonOffset = (int) (350 * this.scale);

        this.soundToggle = new ToggleImageButton(context);
        this.soundToggle.setImages(DrawableIds.SOUND_NORMAL,
                DrawableIds.SOUND_PRESSED, DrawableIds.SOUND_PRESSED);
        this.soundToggle.setOnClickListener(soundClick);
        args = new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonLeft + buttonOffset, buttonTop);
        this.contentLayout.addView(this.soundToggle, args);
        // The toggle starts from soundOn as loaded by getOption, so it matches the saved setting.
        this.soundToggle.setState(this.soundOn);

        buttonOffset = (int) (700 * this.scale);
        this.rankButton = new StateButton(context);
        this.rankButton.setImages(DrawableIds.RANK_BUTTON_NORMAL,
                DrawableIds.RANK_BUTTON_PRESSED);
        this.rankButton.setOnClickListener(rankClick);

        args = new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonLeft + buttonOffset, buttonTop);
        this.contentLayout.addView(this.rankButton, args);

        buttonOffset = (int) (1050 * this.scale);

        this.webButton = new StateButton(context);
        this.webButton.setImages(DrawableIds.WEB_BUTTON_NORMAL,
                DrawableIds.WEB_BUTTON_PRESSED);
        this.webButton.setOnClickListener(webClick);
        args = new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonLeft + buttonOffset, buttonTop);
        this.contentLayout.addView(this.webButton, args);
    }

    public void updateTextSize() {
        this.versionTextSize = (int) (70 * this.scale);
    }

    /**
     * The context must be a ZPangpangActivity, since it is cast to one. The shared sound player
     * and vibrator are created after options load and before setInit builds the buttons.
     */
    public MainMenuView(Context context)
    {
        super(context);

        activity = (ZPangpangActivity) context;
        setGravity(Gravity.CENTER);

        setScreen(context);
        getOption();
        soundManager = new SoundPlayer(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        setInit(context);
    }
}
