/*
 * Shows the rank screen. Ranking's constructor reads the ten scores and names from the stores
 * before ScoreLayout is built with this activity.
 */
package com.weltedor.pangpangdeluxexd2;

import android.app.Activity;
import android.os.Bundle;

import app.ui.ScoreLayout;

/** The rank screen: the top ten scores. */
public class ZRankActivity extends Activity {

	public Ranking ranking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ranking = new Ranking(this);
		setContentView(new ScoreLayout(this));
	}
}
