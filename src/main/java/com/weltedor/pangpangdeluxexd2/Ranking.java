package com.weltedor.pangpangdeluxexd2;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Config;

/**
 * The top ten scores, highest first. Scores are kept in the Config.scorePrefs store and names in
 * Config.scoreNamePrefs, under the keys SCORE0..SCORE9 and NAME0..NAME9.
 */
public class Ranking {

	public static final int SIZE = 10;

	public int[] scores = new int[SIZE];
	public String[] names = new String[SIZE];
	Context context;

	public Ranking(Context context) {
		this.context = context;
		load(0);
	}

	/** Reads the table again; there is one table, so the mode that callers pass picks nothing. */
	public void load(int mode) {
		SharedPreferences scorePrefs = context.getSharedPreferences(Config.scorePrefs, Context.MODE_PRIVATE);
		SharedPreferences namePrefs = context.getSharedPreferences(Config.scoreNamePrefs, Context.MODE_PRIVATE);
		for (int i = 0; i < SIZE; i++) {
			scores[i] = scorePrefs.getInt("SCORE" + i, 0);
			names[i] = namePrefs.getString("NAME" + i, "");
		}
	}

	public int getScore(int rank) {
		return scores[rank];
	}

	/**
	 * Puts score in the table below every score at least as high, and returns its rank, or -1 when
	 * it does not beat the tenth.
	 */
	public int addScore(int score) {
		int rank = 0;
		while (rank < SIZE && scores[rank] >= score) rank++;
		if (rank == SIZE) return -1;
		for (int i = SIZE - 1; i > rank; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[rank] = score;
		names[rank] = "";
		save();
		return rank;
	}

	public void setName(int rank, String name) {
		names[rank] = name;
		save();
	}

	void save() {
		SharedPreferences.Editor scoreEditor = context.getSharedPreferences(Config.scorePrefs, Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor nameEditor = context.getSharedPreferences(Config.scoreNamePrefs, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < SIZE; i++) {
			scoreEditor.putInt("SCORE" + i, scores[i]);
			nameEditor.putString("NAME" + i, names[i]);
		}
		scoreEditor.commit();
		nameEditor.commit();
	}
}
