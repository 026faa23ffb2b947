/*
 * Drives the main menu activity under Robolectric and checks what each of its buttons does. The
 * helpers build a fully started menu, open the app's shared preferences and take the next intent
 * the menu started. Tests read preferences after clicks to show that settings are saved, and they
 * rebuild the menu to show that saved values are read back. Config.GLOBAL_BUILD is a static flag
 * that web() changes, so it is reset after every test.
 */
package com.weltedor.pangpangdeluxexd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import app.ui.Config;
import app.widget.ToggleImageButton;
import com.weltedor.web.WebG_EActivity;
import com.weltedor.web.WebG_KActivity;
import com.weltedor.web.WebSActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void restore() {
		// web() sets this static flag to true, and without this reset later tests would take the
		// global-build path.
		Config.GLOBAL_BUILD = false;
	}

	static ZPangpangActivity menu() {
		// setup() takes the activity through create, start and resume, so menuView and its click
		// listeners exist before a test clicks.
		return Robolectric.buildActivity(ZPangpangActivity.class).setup().get();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static Intent next(ZPangpangActivity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees only launches
		// not yet taken; startGame counts launches this way.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The menu shows its views, its version and the saved sound state. */
	@Test
	public void start() {
		// The value is written before the activity is built so the menu reads OFF at startup, and
		// commit() writes it synchronously.
		prefs().edit().putBoolean("SOUND", false).commit();
		MainMenuView v = menu().menuView;
		assertEquals("Ver 1.0.0", ((TextView) v.contentLayout.getChildAt(0)).getText().toString());
		// Child 0 is the version label and child 1 is the decoration that fades in; fill-after
		// keeps it at its final alpha.
		Animation fade = v.contentLayout.getChildAt(1).getAnimation();
		assertTrue(fade instanceof AlphaAnimation && fade.hasStarted() && fade.getFillAfter());
		assertNotNull(v.contentLayout.getChildAt(1).getBackground());
		assertNotNull(v.rootLayout.getBackground());
		for (View b : new View[] { v.startButton, v.menuButton, v.soundToggle, v.rankButton, v.webButton })
			assertSame(v.contentLayout, b.getParent());
		assertEquals(ToggleImageButton.OFF, v.soundToggle.getState());
		assertFalse(v.soundOn);
	}

	/** SOUND flips the sound setting and saves it. */
	@Test
	public void sound() throws Exception {
		MainMenuView v = menu().menuView;
		// With no saved value the toggle starts ON.
		assertEquals(ToggleImageButton.ON, v.soundToggle.getState());
		v.soundToggle.performClick();
		assertEquals(ToggleImageButton.OFF, v.soundToggle.getState());
		assertFalse(prefs().getBoolean("SOUND", true));
		// The flip also plays sound1, checked through GameTest.played.
		assertTrue(GameTest.played(app.ui.SoundIds.sound1));
		// A second menu reads the value only from preferences, which shows the flip was stored and
		// not just kept in the view.
		MainMenuView again = menu().menuView;
		assertFalse(again.soundOn);
		assertEquals(ToggleImageButton.OFF, again.soundToggle.getState());
	}

	/** MENU's dialog turns vibration off and saves it. */
	@Test
	public void vibrationOption() {
		menu().menuView.menuButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Vibration : ON" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		assertFalse(prefs().getBoolean("VIBRATION", true));
		// The default is false, so this passes only if SOUND is stored as true after the vibration
		// change.
		assertTrue(prefs().getBoolean("SOUND", false));
	}

	/** WEB opens the page that the build and the language pick. */
	@Test
	public void web() {
		ZPangpangActivity a = menu();
		a.menuView.webButton.performClick();
		Intent intent = next(a);
		assertEquals(WebSActivity.class.getName(), intent.getComponent().getClassName());
		// The web activity is built from the very intent the menu sent, to check the URL it loads.
		WebSActivity web = Robolectric.buildActivity(WebSActivity.class, intent).setup().get();
		assertEquals(web.getString(R.string.web_s_url), shadowOf(web.webView).getLastLoadedUrl());
		// The existing menu sees the static flag on its next click and now starts the E page.
		Config.GLOBAL_BUILD = true;
		a.menuView.webButton.performClick();
		assertEquals(WebG_EActivity.class.getName(), next(a).getComponent().getClassName());
		// "+ko" adds the Korean qualifier; the menu is rebuilt so it runs under the new language
		// and picks the K page.
		RuntimeEnvironment.setQualifiers("+ko");
		a = menu();
		a.menuView.webButton.performClick();
		intent = next(a);
		assertEquals(WebG_KActivity.class.getName(), intent.getComponent().getClassName());
		web = Robolectric.buildActivity(WebG_KActivity.class, intent).setup().get();
		assertEquals(web.getString(R.string.web_g_k_url), shadowOf(web.webView).getLastLoadedUrl());
	}

	/** RANK opens the rank screen. */
	@Test
	public void rank() {
		ZPangpangActivity a = menu();
		a.menuView.rankButton.performClick();
		assertEquals(ZRankActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** START opens the game 10 ms later, once for several quick taps. */
	@Test
	public void startGame() {
		ZPangpangActivity a = menu();
		a.menuView.startButton.performClick();
		// At 9 ms nothing has started; one more millisecond reaches the 10 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9));
		assertNull(next(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(ZGameActivity.class.getName(), next(a).getComponent().getClassName());
		// Three taps, then 50 ms: the first next() finds one launch and the second finds none.
		for (int i = 0; i < 3; i++) a.menuView.startButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertNotNull(next(a));
		assertNull(next(a));
	}
}
