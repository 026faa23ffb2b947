/*
 * Checks the rank screen and the Ranking score table. open() saves scores through Ranking, then
 * reaches the rank screen through the menu's RANK button, so the screen starts from stored data.
 * find() walks the view tree to reach a button by its listener or the score text, and reset()
 * drives the confirm dialog. The Ranking tests cover order, ties, a full table of ten and reading
 * back from storage.
 */
package com.weltedor.pangpangdeluxexd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import app.ui.ScoreLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static ZRankActivity open(int... scores) {
		// Scores are stored before either activity is built so the rank screen shows them, and the
		// intent comes from the menu click.
		Ranking r = new Ranking(app());
		for (int s : scores) r.addScore(s);
		ZPangpangActivity menu = Robolectric.buildActivity(ZPangpangActivity.class).setup().get();
		menu.menuView.rankButton.performClick();
		return Robolectric.buildActivity(ZRankActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	static ScoreLayout layout(ZRankActivity a) {
		// The ScoreLayout is the first child of the content frame.
		return (ScoreLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static View find(View v, Object listenerOrText) {
		// With null it matches the first TextView that is not a Button (a Button is itself a
		// TextView). Otherwise it matches a TextView whose click listener is the given object. The
		// search is depth first, returns the first match, and returns null if nothing matches.
		if (v instanceof TextView && (listenerOrText == null ? !(v instanceof Button) : shadowOf(v).getOnClickListener() == listenerOrText)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), listenerOrText);
			if (found != null) return found;
		}
		return null;
	}

	static String text(ZRankActivity a) {
		return ((TextView) find(layout(a), null)).getText().toString();
	}

	static void reset(ZRankActivity a, int button) {
		find(layout(a), layout(a).resetListener).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to reset Score ?", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		// Idling the main looper runs work the click posted before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rank screen shows the saved scores. */
	@Test
	public void showsScores() {
		String t = text(open(500, 900, 700));
		// Entries are split by "\r\n\r\n" and ranked 1 to 10, and empty slots show 0; for example
		// 500, 900 and 700 are listed as 900, 700, 500.
		assertTrue(t, t.startsWith("1 : 900\r\n\r\n2 : 700\r\n\r\n3 : 500\r\n\r\n4 : 0"));
		assertTrue(t, t.endsWith("9 : 0\r\n\r\n10 : 0"));
	}

	/** RESET asks; OK clears, Cancel keeps. */
	@Test
	public void reset() {
		ZRankActivity a = open(900, 700);
		// Here the positive button leaves the table as it was with no toast, and the negative
		// button clears it.
		reset(a, DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(a).startsWith("1 : 900\r\n\r\n2 : 700"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// A fresh Ranking reads storage, so this checks the saved table and not only the view.
		assertEquals(900, new Ranking(a).getScore(0));
		reset(a, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Cleared all score !", ShadowToast.getTextOfLatestToast());
		assertTrue(text(a).startsWith("1 : 0\r\n\r\n2 : 0"));
		assertEquals(0, new Ranking(a).getScore(0));
	}

	/** BACK closes the rank screen. */
	@Test
	public void back() {
		ZRankActivity a = open();
		find(layout(a), layout(a).backListener).performClick();
		assertTrue(a.isFinishing());
	}

	/** Ranking: highest first, with the rank addScore returns. */
	@Test
	public void order() {
		Ranking r = new Ranking(app());
		// addScore returns the index the score lands at: 100 goes to 0 in an empty table, 300 then
		// goes above it to 0, and 200 falls between them at 1.
		assertEquals(0, r.addScore(100));
		assertEquals(0, r.addScore(300));
		assertEquals(1, r.addScore(200));
		assertArrayEquals(new int[] { 300, 200, 100, 0, 0, 0, 0, 0, 0, 0 }, r.scores);
	}

	/** Ranking: a tie goes below the equal score. */
	@Test
	public void tie() {
		Ranking r = new Ranking(app());
		r.setName(r.addScore(300), "first");
		// An equal score is placed after the existing one, so "first" keeps index 0.
		assertEquals(1, r.addScore(300));
		assertEquals("first", r.names[0]);
	}

	/** Ranking: a score not above the tenth is refused. */
	@Test
	public void full() {
		Ranking r = new Ranking(app());
		for (int i = 1; i <= 10; i++) r.addScore(i * 10);
		// The table holds 10 to 100; 10 equals the tenth score and 5 is below it, so both get -1
		// and the stored table is unchanged.
		assertEquals(-1, r.addScore(10));
		assertEquals(-1, r.addScore(5));
		assertArrayEquals(new int[] { 100, 90, 80, 70, 60, 50, 40, 30, 20, 10 }, new Ranking(app()).scores);
	}

	/** Ranking: names move with scores; load reads back. */
	@Test
	public void names() {
		Ranking r = new Ranking(app()), back = new Ranking(app());
		r.setName(r.addScore(100), "A");
		r.setName(r.addScore(200), "B");
		// 150 goes in at index 1 with an empty name and pushes "A" to index 2; load(0) on a
		// separate instance reads the saved arrays.
		r.addScore(150);
		back.load(0);
		assertArrayEquals(new String[] { "B", "", "A" }, Arrays.copyOf(back.names, 3));
		assertArrayEquals(new int[] { 200, 150, 100 }, Arrays.copyOf(back.scores, 3));
	}
}
