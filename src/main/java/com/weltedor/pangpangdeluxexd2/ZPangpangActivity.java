package com.weltedor.pangpangdeluxexd2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.Config;
import app.ui.DrawableIds;

/** The launcher: shows the main menu and keeps its settings. */
public class ZPangpangActivity extends Activity {

	public MainMenuView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuView = new MainMenuView(this);
		setContentView(menuView);
	}

	/** Saves the menu's sound and vibration settings, which the menu and the game read. */
	public void saveOption() {
		getSharedPreferences(Config.PREFS_NAME, MODE_PRIVATE).edit()
				.putBoolean("SOUND", menuView.soundOn)
				.putBoolean("VIBRATION", menuView.vibrationOn)
				.commit();
	}

	/** The option dialog: its one item shows whether vibration is on and turns it on or off. */
	public void showMenu() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(DrawableIds.appIcon);
		dialog.setTitle("Option");
		String item = "Vibration : " + (menuView.vibrationOn ? "ON" : "OFF");
		dialog.setItems(new String[] { item }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				menuView.vibrationOn = !menuView.vibrationOn;
				saveOption();
			}
		});
		dialog.show();
	}
}
