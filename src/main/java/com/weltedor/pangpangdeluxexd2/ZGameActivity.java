package com.weltedor.pangpangdeluxexd2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

/** The game screen: shows GameLayout and runs the game loop while it is in front. */
public class ZGameActivity extends Activity {

	/** Milliseconds between two steps of the game loop. */
	public static final int STEP_TIME = 20;

	public Ranking ranking;
	public DisplayMetrics metrics;
	public GameView gameView;
	public boolean paused = false;

	/** Each step advances the board one turn and asks for a frame, then schedules the next. */
	public class LoopHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			gameView.advanceTurn();
			gameView.requestRedraw();
			sendEmptyMessageDelayed(0, STEP_TIME);
		}
	}
	public LoopHandler loopHandler = new LoopHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ranking = new Ranking(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(new GameLayout(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		gameView.onResume();
		gameView.controller.timerHandler.start();
		loopHandler.sendEmptyMessageDelayed(0, STEP_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		gameView.onPause();
		loopHandler.removeMessages(0);
	}

	/** Back to the menu. */
	public void exitGame() {
		finish();
	}

	/** Back to the menu once the score is saved. */
	public void exitAfterSave() {
		finish();
	}
}
