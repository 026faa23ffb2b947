/*
 * Builds and runs the play screen. The fixed design canvas is scaled to fit the display, and the
 * item slots, bonus icons, text, digit timers and remaining-count counters are placed on it. The
 * class creates the GameView that draws the board and routes player actions into gameCore.model,
 * whose flags (isOver, timeUp, levelClearing, hintPending) gate every touch. Several Handler
 * subclasses run delayed work on the main thread. TimerHandler counts remainingTime down once a
 * second and ends the game at zero, RestartHandler performs the first reset after construction,
 * and ItemIconHandler paints collected items. The stage-clear and game-over panels are built once,
 * then added to rootLayout together with the ad container when shown and removed again when
 * hidden.
 */
package com.weltedor.pangpangdeluxexd2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ui.AnimIds;
import app.ui.Config;
import app.ui.DrawableIds;
import app.widget.DigitView;
import app.widget.SmallDigitView;
import app.widget.SoundPlayer;
import app.widget.StateButton;

/** 전체 게임 비주얼 컨트롤 */
public class GameLayout extends LinearLayout {
	
	/**
	 * The owning activity, obtained by casting the constructor's context, so this layout works
	 * only inside a ZGameActivity; ranking, metrics, the paused flag and the exit calls all go
	 * through it.
	 */
	public ZGameActivity activity;
	
	/**
	 * Filled by getScale in portrait terms: screenWidth is the shorter display side and
	 * screenHeight the longer side plus the navigation bar height, so the same maths holds in
	 * either orientation.
	 */
	int screenWidth;
	int screenHeight;
	int shortSide;
	int longSide;
	/**
	 * Pixels per design unit; every position and size in this class is written in design units,
	 * multiplied by this and truncated to int.
	 */
	double scale = 1.0;
	/**
	 * Set to true by getScale only when the width is the limiting side; nothing in this class sets
	 * them back to false.
	 */
	boolean fitWidth = false;
	boolean scaleLocked = false;
	boolean updateFontSize = false;
	/**
	 * Margins that center the scaled canvas on the screen, computed by getScreen from scale.
	 */
	int offsetX = 0;
	int offsetY = 0;
	/**
	 * Vertical shift of 80 design units, scaled, that moves boardLayout and the panel contents
	 * down inside rootLayout.
	 */
	int topOffset;
	public Context context; // 컨텍스트
	
	/**
	 * Sized to the scaled design canvas and placed at offsetX, offsetY; the panels and adContainer
	 * are attached to and detached from it at run time.
	 */
	AbsoluteLayout rootLayout; // 루트 레이아웃, 전체 스케일 관여
	/**
	 * Child of rootLayout placed at topOffset; it holds the permanent on-screen widgets, and the
	 * game view attaches itself through gameCore.
	 */
	AbsoluteLayout boardLayout; // 보드 레이아웃, 게임 보드 관여
	
	public GameView gameCore; // 게임 코어
	
	public boolean soundOn = true; // 소리 ON
	public boolean vibOn = true; // 진동 ON
	public int optionSpeed = 2; // 게임 속도
	public String userName = ""; // 닉네임
	
	public TextView stageText; // 스테이지 표시
	public TextView scoreText; // 점수 표시
	public TextView hiScoreText; // 기록 점수 표시
	public DigitView timerSingle; // 타이머 10초 미만
	public DigitView timerDouble; // 타이머 10초 이상
	/**
	 * One counter per digit width; setRemain keeps exactly one of the three visible, tracked by
	 * remainMode.
	 */
	public SmallDigitView remainSingle;
	public SmallDigitView remainDouble;
	public SmallDigitView remainTriple;
	public ImageView itemSlot0;
	public ImageView itemSlot1;
	public ImageView itemSlot2;
	public ImageView itemSlot3;
	public ImageView bonusIcon0;
	public ImageView bonusIcon1;
	public ImageView bonusIcon2;
	public AdView adView = null; // 광고 레이아웃
	LinearLayout adContainer; // 광고 컨테이너
	public String rankName = "Novice";
	
	/**
	 * Entries 0 to 3 belong to the four item slots: slotUsed says whether a slot holds an item and
	 * slotItem holds its code, reset to -1. restartGame and startNewStage also set entries 4 and 5
	 * to true.
	 */
	public boolean[] slotUsed = new boolean[6];
	public int[] slotItem = new int[6];
	
	public AbsoluteLayout stageClearPanel; // 스테이지 클리어 패널
	TextView stageClearScoreText; // 스테이지 클리어 패널 텍스트 표시
	public AbsoluteLayout gameOverPanel; // 게임 오버 패널
	TextView gameOverScoreText; // 게임 오버 패널 텍스트 표시
	public ScrollView rankingScroll;
	TextView rankingText; // 랭킹 텍스트
	
	/**
	 * The order matters: setScreen computes scale and creates both layouts that setInit fills, and
	 * hiScore and the options are read first so the text and the sound and vibration flags are
	 * ready when setInit builds its views.
	 */
	public GameLayout(Context context) {
		super(context);
		activity = (ZGameActivity) context;
		this.context = context;
		setGravity(Gravity.CENTER);
		setScreen(context);
		hiScore = activity.ranking.getScore(0);
		getOption();
		setInit(context);
		
		// 광고
		adView = new AdView(activity);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		Bundle extras = new Bundle();
		// Network extra passed to the AdMob adapter asking for a maximum ad content rating of "T".
		extras.putString("max_ad_content_rating", "T");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		adView.loadAd(adRequest);
		// The container is DESIGN_WIDTH by 1125 design units, scaled, with the ad centered inside
		// it.
		adContainer = new LinearLayout(getContext());
		adContainer.setGravity(Gravity.CENTER);
		adContainer.addView(adView, new LinearLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale), (int)(1125*scale)));
	}
	
	/**
	 * Called by setInit after the game view is attached; it has no body.
	 */
	public void onStart(){
	}
	
	/**
	 * Applies the item held in slot idx, then hides that slot and marks it free. The item takes
	 * effect only if slotUsed[idx] is set, but the slot is freed and hidden either way. Each clear
	 * item turns every cell holding one value into MARK_BASE + 10, lowers remain by that count,
	 * and sets clearing. Each clear item adds 2 seconds.
	 */
	public void useItem(int idx) {
		// Vibration runs for every item kind, while the use sound plays for every kind except
		// REMAIN_TIME.
		if (slotUsed[idx]) {
			if (vibOn) MainMenuView.vibrator.vibrate(50L);
			// 아이템 풀때 사운드
			if (soundOn) {
				if (slotItem[idx]!=Config.REMAIN_TIME) MainMenuView.soundManager.play(SoundPlayer.SOUND_USE_ITEM);
			}
			// REMAIN_TIME refills the board through the model and clears redrawPending instead of
			// requesting a redraw.
			if (slotItem[idx]==Config.REMAIN_TIME) {
				// REMAIN TIME
				remainingTime += 2;
				updateTime();
				gameCore.model.fillBoard();
				gameCore.redrawPending = false;
			}
			// FORCE_FREEZE adds 10 seconds and requests a redraw only while redrawPending is set;
			// it leaves the grid untouched.
			if (slotItem[idx]==Config.FORCE_FREEZE) {
				// FORCE FREEZE
				remainingTime += 10;
				updateTime();
				if (gameCore.redrawPending) gameCore.requestRedraw();
			}
			// Counter shared by the clear branches below; each branch adds the number of cells it
			// marks.
			int cleared = 0;
			if (slotItem[idx]==Config.CLEAR_ALL) {
				// CLEAR ALL
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==0) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				// Clamped at zero: with remain 5 and 8 marked cells the value is -3, stored as 0,
				// so the single-digit counter shows 0.
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				// clearing tells the model that marked cells are waiting to be removed;
				// redrawPending is cleared as in the REMAIN_TIME branch.
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			// Same steps as the branch above, for grid value 1; the branches after it do the same
			// for values 2 through 8.
			if (slotItem[idx]==Config.CLEAR_SCUBE) {
				// CLEAR S-CUBE
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==1) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_HEART) {
				// CLEAR HEART
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==2) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_STAR) {
				// CLEAR STAR
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==3) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_AXE) {
				// CLEAR AXE
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==4) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_PIE) {
				// CLEAR PIE
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==5) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_COLA) {
				// CLEAR COLA
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==6) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_HORN) {
				// CLEAR HORN
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==7) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
			if (slotItem[idx]==Config.CLEAR_KEY) {
				// CLEAR KEY
				remainingTime += 2;
				updateTime();
				for (int ix=0;ix<Config.COLS;ix++) {
					for (int iy=0;iy<Config.ROWS;iy++) {
						if (gameCore.model.grid[ix][iy]==8) {
							gameCore.model.grid[ix][iy] = Config.MARK_BASE + 10;
							cleared++;
						}
					}
				}
				gameCore.model.remain -= cleared;
				if (gameCore.model.remain<0) gameCore.model.remain=0;
				updateRemain();
				gameCore.model.clearing = true;
				gameCore.redrawPending = false;
			}
		}
		// Indices 0 to 3 hide an item slot and 4 to 6 a bonus icon; the slot touch listeners have
		// already hidden their own view, so for them this repeats the step.
		if (idx==0) itemSlot0.setVisibility(View.INVISIBLE);
		if (idx==1) itemSlot1.setVisibility(View.INVISIBLE);
		if (idx==2) itemSlot2.setVisibility(View.INVISIBLE);
		if (idx==3) itemSlot3.setVisibility(View.INVISIBLE);
		if (idx==4) bonusIcon0.setVisibility(View.INVISIBLE);
		if (idx==5) bonusIcon1.setVisibility(View.INVISIBLE);
		if (idx==6) bonusIcon2.setVisibility(View.INVISIBLE);
		slotUsed[idx] = false;
	}
	
	/**
	 * Runs restartGame on the main thread; removeMessages(0) drops any further queued restart so
	 * several posts collapse into one reset.
	 */
	public class RestartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			restartGame();
		}
	}
	
	/**
	 * Plays a click when sound is on, then opens the ranking activity with the transition
	 * animations from AnimIds; this activity is not finished.
	 */
	public View.OnClickListener rankClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (soundOn) {
				MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
			}
			Intent i = new Intent(activity.getApplicationContext(), ZRankActivity.class);
			activity.startActivity(i);
			activity.overridePendingTransition(AnimIds.ANIM_ENTER, AnimIds.ANIM_EXIT);
		}
	};
	
	/**
	 * Posted to by setInit 100 ms after the layout is built.
	 */
	public RestartHandler restartHandler = new RestartHandler();
	
	public void restartGame() {
		// Returns unless the model reports isOver, so a restart message arriving mid-game leaves
		// the game as it is.
		if (!gameCore.model.isOver) return;
		gameOverShown = false;
		
		// 하이 스코어 동기화
		hiScore = activity.ranking.getScore(0);
		hiScoreText.setText("Hi-Score : " + hiScore);
		// 아이템 설정
		for (int i=0;i<4;i++) {
			slotUsed[i] = false;
			slotItem[i] = -1;
		}
		slotUsed[4] = true;
		slotUsed[5] = true;
		itemSlot0.setVisibility(View.INVISIBLE);
		itemSlot1.setVisibility(View.INVISIBLE);
		itemSlot2.setVisibility(View.INVISIBLE);
		itemSlot3.setVisibility(View.INVISIBLE);
		bonusIcon0.setVisibility(View.VISIBLE);
		bonusIcon1.setVisibility(View.VISIBLE);
		bonusIcon2.setVisibility(View.VISIBLE);
		// The time goes back to TIME_LIMIT and the level to 0 before model.onRestart;
		// timerHandler.restart then schedules the first tick one second later.
		remainingTime = Config.TIME_LIMIT;
		setTime(remainingTime);
		gameCore.model.level = 0;
		setLevel(0);
		gameCore.redrawPending = false;
		gameCore.model.onRestart();
		timerHandler.restart();
	}
	
	public View.OnClickListener noopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	public void hideGameOverPanel() {
		// The ad container goes at once; the panel is removed only when the hide animation ends,
		// and setFillAfter keeps its last frame until then, after which the game view is shown
		// again.
		rootLayout.removeView(adContainer);
		Animation animGameOverHide = AnimationUtils.loadAnimation(context, AnimIds.panelHide);
		animGameOverHide.setFillAfter(true);
		animGameOverHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.removeView(gameOverPanel);
				gameCore.show();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		gameOverPanel.startAnimation(animGameOverHide);
	}
	public void hideStageClearPanel() {
		// Same steps as hideGameOverPanel, applied to the stage-clear panel.
		rootLayout.removeView(adContainer);
		Animation animStageClearHide = AnimationUtils.loadAnimation(context, AnimIds.panelHide);
		animStageClearHide.setFillAfter(true);
		animStageClearHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.removeView(stageClearPanel);
				gameCore.show();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		stageClearPanel.startAnimation(animStageClearHide);
	}
	
	
	public View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves through the activity without recording the score in the ranking.
			activity.exitGame();
		}
	};
	
	/**
	 * Adds the final score to the ranking and, when addScore returns a rank of 0 or more, stores
	 * the user name for that entry; a negative rank skips naming, and exitAfterSave runs either
	 * way.
	 */
	public View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 랭킹에 저장한다
			String uName;
			int uRank;
			int uScore;
			uName = userName;
			uScore = gameCore.model.score;
			uRank = activity.ranking.addScore(uScore);
			if (uRank>=0) {
				activity.ranking.setName(uRank, uName);
			}
			activity.exitAfterSave();
		}
	};
	
	/** 게임 오버 패널 생성 */
	public void createGameOverPanel() {
		
		// Built once by setInit and reused: showGameOver attaches it to rootLayout and
		// hideGameOverPanel detaches it. Every y below is in design units plus topOffset.
		gameOverPanel = new AbsoluteLayout(getContext());
		gameOverPanel.setBackgroundResource(DrawableIds.panelBackground);
		
		// GAME OVER 텍스트
		ImageView gameOverText = new ImageView(context);
		gameOverText.setBackgroundResource(DrawableIds.gameOverTitle);
		// The title spans the full canvas width and is 100 units tall at y 1240.
		gameOverPanel.addView(gameOverText, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(100*scale),0,(int)(1240*scale)+topOffset));
		
		// Buttons are 260 design units square, placed in one row at x 100, 760 and 1090.
		int panelBtnSize = (int)(260*scale);
		
		// 선택버튼 - 닫기(저장 안함)
		int panelSelectBtnY = (int)(2050*scale);
		StateButton btn_back = new StateButton(getContext());
		btn_back.setImages(DrawableIds.backNormal, DrawableIds.backPressed);
		btn_back.setOnClickListener(closeClickListener);
		gameOverPanel.addView(btn_back, new AbsoluteLayout.LayoutParams(panelBtnSize,panelBtnSize,(int)(100*scale),panelSelectBtnY + topOffset));
		// 선택버튼 - 랭킹
		StateButton btn_rank = new StateButton(getContext());
		btn_rank.setImages(DrawableIds.RANK_BUTTON_NORMAL, DrawableIds.RANK_BUTTON_PRESSED);
		btn_rank.setOnClickListener(rankClickListener);
		gameOverPanel.addView(btn_rank, new AbsoluteLayout.LayoutParams(panelBtnSize,panelBtnSize,(int)(760*scale),panelSelectBtnY + topOffset));
		// 선택버튼 - 다시하기
		StateButton btn_retry = new StateButton(getContext());
		btn_retry.setImages(DrawableIds.okButton, DrawableIds.okButtonPressed);
		// Retry goes through playAgainClickListener, which also requests a fresh ad.
		btn_retry.setOnClickListener(playAgainClickListener);
		gameOverPanel.addView(btn_retry, new AbsoluteLayout.LayoutParams(panelBtnSize,panelBtnSize,(int)(1090*scale),panelSelectBtnY + topOffset));
		
		
		// 스코어 텍스트
		gameOverScoreText = new TextView(getContext());
		// Reads smallFontSize, so scaleFontSizes must already have run, as setInit ensures.
		gameOverScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
		gameOverScoreText.setTextColor(Color.WHITE);
		gameOverScoreText.setGravity(Gravity.CENTER_HORIZONTAL);
		gameOverPanel.addView(gameOverScoreText, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(100*scale),0,(int)(1370*scale)+topOffset));
		
		
		// 랭크 텍스트
		LinearLayout rankLayout = new LinearLayout(context);
		rankLayout.setOrientation(LinearLayout.VERTICAL);
		
		rankingText = new TextView(getContext());
		rankingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
		rankingText.setTextColor(Color.WHITE);
		rankingText.setGravity(Gravity.LEFT);
		rankLayout.addView(rankingText);
		
		// The ranking text sits in a vertical layout inside a scroll view, so all ten lines stay
		// reachable in the fixed box.
		rankingScroll = new ScrollView(context);
		rankingScroll.addView(rankLayout);
		
		// The top-ten list scrolls inside an 800 by 480 design-unit box.
		gameOverPanel.addView(rankingScroll, new AbsoluteLayout.LayoutParams((int)(800*scale),(int)(480*scale),(int)(480*scale), (int)(1500*scale)+topOffset));
		
	}
	
	
	/**
	 * Ticks once per second with delayed message 0. Each tick posts the next one, so any early
	 * return ends the chain until start or restart posts again.
	 */
	public class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			// A tick that arrives while paused, over, timed up or clearing a level is dropped and
			// not rescheduled.
			if (activity.paused) return;
			if (gameCore.model.isOver) return; // 게임오버일 경우 멈춤
			if (gameCore.model.timeUp) return; // 타임업일 경우 멈춤
			if (gameCore.model.levelClearing) return;
			remainingTime--;
			// For example, remainingTime 1 becomes 0 and ends the game: the display shows 0,
			// redrawPending is set, the board is redrawn and the game-over panel and sound follow.
			if (remainingTime<1) {
				gameCore.model.isOver = true;
				setTime(0);
				gameCore.redrawPending = true;
				gameCore.requestRedraw();
				showGameOver();
				if (soundOn) {
					MainMenuView.soundManager.play(SoundPlayer.SOUND_GAME_OVER);
				}
			} else {
				// The next tick is posted before the display is updated.
				sendEmptyMessageDelayed(0, 1000);
				setTime(remainingTime);
			}
		}
		
		/**
		 * start and restart both clear any pending tick and post one a second out, so calling
		 * either twice never doubles the tick rate.
		 */
		public void start() {
			removeMessages(0);
			sendEmptyMessageDelayed(0, 1000);
		}
		
		public void stop() {
			removeMessages(0);
		}
		
		public void restart() {
			stop();
			sendEmptyMessageDelayed(0, 1000);
		}
		
	}
	/**
	 * Seconds left in the current stage; items add to it and the timer click takes 10 away.
	 */
	public int remainingTime = Config.TIME_LIMIT;
	public TimerHandler timerHandler = new TimerHandler();
	
	
	/**
	 * Clears the selected cell to -1, -1, returns the model to idle with moveStep 0 and redraws;
	 * removeMessages(0) leaves at most one reset queued.
	 */
	public class PointerResetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			gameCore.model.selected.x = -1;
			gameCore.model.selected.y = -1;
			gameCore.model.idle = true;
			gameCore.model.moveStep = 0;
			gameCore.requestRedraw();
		}
	}
	public PointerResetHandler pointerResetHandler = new PointerResetHandler();
	
	
	int pendingIndex = -1;
	
	Point touchPoint = new Point();
	public int hiScore;
	
	/** 스테이지 표시 갱신 */
	public void refreshStage() {
		setLevel(gameCore.model.level);
	}
	
	boolean ready = false;
	
	/**
	 * Only drains pending messages with what 0; it does nothing else.
	 */
	public class IdleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);	
		}
	}
	public IdleHandler idleHandler = new IdleHandler();
	
	
	/** 세팅 읽기 */
	public void getOption() {
		// Defaults when a key is missing: sound and vibration on, speed 2 and the name "Master".
		SharedPreferences prefSetting = activity.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		soundOn = prefSetting.getBoolean("SOUND", true);
		vibOn = prefSetting.getBoolean("VIBRATION", true);
		optionSpeed = prefSetting.getInt("SPEED", 2);
		userName = prefSetting.getString("USERNAME", "Master");
	}
	
	/**
	 * Looks up the platform dimension navigation_bar_height and returns 0 when its resource id is
	 * not found. getScale adds the value without checking whether the bar is on screen.
	 */
	private int getSoftMenuHeight(){
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}
	
	/** 스케일 산출 */
	public void getScale() {
		DisplayMetrics metrics = activity.metrics;
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// Orders the sides so that a landscape metrics report gives the same result as a portrait
		// one.
		if (widthPixels<heightPixels) {
			shortSide = widthPixels;
			longSide = heightPixels;
		} else {
			shortSide = heightPixels;
			longSide = widthPixels;
		}
		screenWidth = shortSide;
		screenHeight = longSide + getSoftMenuHeight();

		// Ratio of screen to design on each axis; the smaller one wins so the whole canvas fits.
		// For example, ratios of 0.5 wide and 0.6 tall pick 0.5 and set fitWidth, while 0.7 and
		// 0.6 pick 0.6 and leave both flags as they are.
		double stretchX = screenWidth * 1.0 / Config.DESIGN_WIDTH;
		double stretchY = screenHeight * 1.0 / Config.DESIGN_HEIGHT;
		if (stretchX<=stretchY) {
			scale = stretchX;
			scaleLocked = true;
			fitWidth = true;
		} else {
			scale = stretchY;
		}
	}
	
	/** 오프셋 산출 */
	public void getScreen() {
		// Each offset is half the spare space on its axis. With fitWidth, offsetX is about 0 and
		// the extra height is split evenly above and below.
		int scaledWidth = (int)(Config.DESIGN_WIDTH * scale);
		int scaledHeight = (int)(Config.DESIGN_HEIGHT * scale);
		offsetX = (screenWidth - scaledWidth) / 2;
		offsetY = (screenHeight - scaledHeight) / 2;
	}
	
	public int bigFontSize = 90;
	public int mediumFontSize = 85;
	public int smallFontSize = 80;
	public int tinyFontSize = 70;
	/**
	 * Base pixel sizes at scale 1, truncated; at scale 0.75 they become 67, 63, 60 and 52.
	 */
	public void scaleFontSizes() {
		bigFontSize = (int)(90.0 * scale);
		mediumFontSize = (int)(85.0 * scale);
		smallFontSize = (int)(80.0 * scale);
		tinyFontSize = (int)(70.0 * scale);
	}

	/**
	 * Requests a new ad for the next panel, starts the hide animation and restarts at once;
	 * restartGame runs while isOver is still set, which its guard requires.
	 */
	public View.OnClickListener playAgainClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "T");
			AdRequest nextAdRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
			adView.loadAd(nextAdRequest);
			hideGameOverPanel();
			restartGame();
		}
	};

	public View.OnTouchListener slotTouch0 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_DOWN. Returning true while the game is over, timed up or
			// clearing consumes the touch; returning false while pieces fall ignores it without
			// spending the item. slotTouch1 to slotTouch3 repeat this for their slots.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				itemSlot0.setVisibility(View.INVISIBLE);
				useItem(0);
			}
			return false;
		}
	};
	public View.OnTouchListener slotTouch1 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				itemSlot1.setVisibility(View.INVISIBLE);
				useItem(1);
			}
			return false;
		}
	};
	public View.OnTouchListener slotTouch2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				itemSlot2.setVisibility(View.INVISIBLE);
				useItem(2);
			}
			return false;
		}
	};
	public View.OnTouchListener slotTouch3 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				itemSlot3.setVisibility(View.INVISIBLE);
				useItem(3);
			}
			return false;
		}
	};
	
	/** 게임 레이아웃 구조 생성 */
	public void setInit(Context context) {
		
		// Needs rootLayout and boardLayout from setScreen. Fonts are scaled before any text view
		// or panel reads the size fields.
		this.setBackgroundColor(Color.BLACK);
		rootLayout.setBackgroundResource(DrawableIds.gameBackground);
		boardLayout.setBackgroundColor(Color.TRANSPARENT);
		
		scaleFontSizes();
		
		// 아이템 슬롯
		int slotx = 15;
		int sloty = 2136;
		int slotSize = (int)(192*scale);
		
		itemSlot0 = new ImageView(context);
		itemSlot0.setOnTouchListener(slotTouch0);
		boardLayout.addView(itemSlot0, new AbsoluteLayout.LayoutParams(slotSize,slotSize,(int)((slotx)*scale),(int)((sloty)*scale)));
		itemSlot1 = new ImageView(context);
		itemSlot1.setOnTouchListener(slotTouch1);
		boardLayout.addView(itemSlot1, new AbsoluteLayout.LayoutParams(slotSize,slotSize,(int)((slotx+195)*scale),(int)((sloty)*scale)));
		itemSlot2 = new ImageView(context);
		itemSlot2.setOnTouchListener(slotTouch2);
		boardLayout.addView(itemSlot2, new AbsoluteLayout.LayoutParams(slotSize,slotSize,(int)((slotx+390)*scale),(int)((sloty)*scale)));
		itemSlot3 = new ImageView(context);
		itemSlot3.setOnTouchListener(slotTouch3);
		boardLayout.addView(itemSlot3, new AbsoluteLayout.LayoutParams(slotSize,slotSize,(int)((slotx+585)*scale),(int)((sloty)*scale)));
		
		// 아이템 보너스
		int bonusx = 810;
		int bonusy = 2118;
		int bonusSize = (int)(210*scale);
				
		bonusIcon0 = new ImageView(context);
		bonusIcon0.setImageResource(DrawableIds.bonusIcon);
		bonusIcon0.setOnTouchListener(bonusTouch0);
		boardLayout.addView(bonusIcon0, new AbsoluteLayout.LayoutParams(bonusSize,bonusSize,(int)((bonusx)*scale),(int)((bonusy)*scale)));
		bonusIcon1 = new ImageView(context);
		bonusIcon1.setImageResource(DrawableIds.bonusIcon);
		bonusIcon1.setOnTouchListener(bonusTouch1);
		boardLayout.addView(bonusIcon1, new AbsoluteLayout.LayoutParams(bonusSize,bonusSize,(int)((bonusx+210)*scale),(int)((bonusy)*scale)));
		bonusIcon2 = new ImageView(context);
		bonusIcon2.setImageResource(DrawableIds.bonusIcon);
		bonusIcon2.setOnTouchListener(bonusTouch2);
		boardLayout.addView(bonusIcon2, new AbsoluteLayout.LayoutParams(bonusSize,bonusSize,(int)((bonusx+420)*scale),(int)((bonusy)*scale)));
		
		// 프로필 이미지
		ImageView profile = new ImageView(context);
		profile.setBackgroundResource(DrawableIds.profile);
		boardLayout.addView(profile,new AbsoluteLayout.LayoutParams((int)(390*scale),(int)(450*scale),(int)(30*scale),(int)(30*scale)));
		
		// 스테이지 텍스트
		stageText = new TextView(context);
		stageText.setTextColor(Color.WHITE);
		stageText.setGravity(Gravity.CENTER_HORIZONTAL);
		stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigFontSize);
		stageText.setText(rankName);
		boardLayout.addView(stageText,new AbsoluteLayout.LayoutParams((int)(570*scale),(int)(120*scale),(int)(765*scale),(int)(120*scale)));
		
		// 점수 텍스트
		scoreText = new TextView(context);
		scoreText.setTextColor(Color.WHITE);
		scoreText.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumFontSize);
		scoreText.setText("Score");
		boardLayout.addView(scoreText,new AbsoluteLayout.LayoutParams((int)(630*scale),(int)(120*scale),(int)(750*scale),(int)(270*scale)));
		
		// 기록
		hiScoreText = new TextView(context);
		hiScoreText.setTextColor(Color.BLACK);
		hiScoreText.setGravity(Gravity.RIGHT);
		hiScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyFontSize);
		hiScoreText.setText("Hi-Score : " + hiScore);
		boardLayout.addView(hiScoreText,new AbsoluteLayout.LayoutParams((int)(750*scale),(int)(120*scale),(int)(675*scale),(int)(560*scale)));
		
		// 타이머
		int timerSize = (int)(234*scale);
		int timerx = 162;
		int timery = 114;
		timerSingle = new DigitView(context, scale);
		timerSingle.setDigit(1);
		timerSingle.setCount(0);
		boardLayout.addView(timerSingle,new AbsoluteLayout.LayoutParams((int)(66*2*scale),timerSize,(int)(timerx*scale),(int)(timery*scale)));
		timerSingle.setVisibility(View.INVISIBLE);
		timerDouble = new DigitView(context, scale);
		timerDouble.setDigit(2);
		timerDouble.setCount(Config.TIME_LIMIT);
		timerDouble.setOnClickListener(timeClickListener);
		boardLayout.addView(timerDouble,new AbsoluteLayout.LayoutParams((int)(66*4*scale),timerSize,(int)(48*2*scale),(int)(timery*scale)));
		
		// 남은 타일
		int remainSize = (int)(66*2*scale);
		int remainx = 45;
		int remainy = 534;
		remainSingle = new SmallDigitView(context, scale);
		remainSingle.setDigit(1);
		remainSingle.setCount(0);
		boardLayout.addView(remainSingle,new AbsoluteLayout.LayoutParams((int)(75*1*scale),remainSize,(int)(remainx*scale),(int)(remainy*scale)));
		remainSingle.setVisibility(View.INVISIBLE);
		remainDouble = new SmallDigitView(context, scale);
		remainDouble.setDigit(2);
		remainDouble.setCount(0);
		boardLayout.addView(remainDouble,new AbsoluteLayout.LayoutParams((int)(75*2*scale),remainSize,(int)(remainx*scale),(int)(remainy*scale)));
		remainDouble.setVisibility(View.INVISIBLE);
		remainTriple = new SmallDigitView(context, scale);
		remainTriple.setDigit(3);
		remainTriple.setCount(Config.MATCH_LIMIT);
		boardLayout.addView(remainTriple,new AbsoluteLayout.LayoutParams((int)(75*3*scale),remainSize,(int)(remainx*scale),(int)(remainy*scale)));
		remainTriple.setVisibility(View.VISIBLE);
		
		// 게임 코어 생성
		gameCore = new GameView(getContext());
		// The activity keeps the same GameView; setup receives this layout and scale before
		// attachToLayout.
		activity.gameView = gameCore;
		gameCore.setup(this, scale);
		gameCore.attachToLayout();
		
		onStart();

		createStageClearPanel();
		createGameOverPanel();
		
		// The 100 ms delay lets construction finish before restartGame runs on the main thread.
		restartHandler.sendEmptyMessageDelayed(0, 100);
		
	}
	
	/** 아이템 획득 */
	public void setItem(int item) {
		// The sound plays even when all four slots are full and the item is dropped.
		if (soundOn) {
			MainMenuView.soundManager.play(SoundPlayer.SOUND_GET_ITEM);
		}
		// The first free slot among 0 to 3 takes the item; painting its icon is left to
		// itemIconHandler 10 ms later.
		for (int i=0;i<4;i++) {
			if (!slotUsed[i]) {
				slotUsed[i] = true;
				slotItem[i] = item;
				itemIconHandler.sendEmptyMessageDelayed(0, 10);
				return;
			}
		}
	}
	
	
	/**
	 * Blocked while a hint is pending, as well as in the states the slot touches block. The icon
	 * is hidden before showHint runs, so it is spent even when showHint returns early.
	 */
	public View.OnTouchListener bonusTouch0 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				if (gameCore.model.hintPending) return false;
				bonusIcon0.setVisibility(View.INVISIBLE);
				showHint();
			}
			return false;
		}
	};
	public View.OnTouchListener bonusTouch1 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				if (gameCore.model.hintPending) return false;
				bonusIcon1.setVisibility(View.INVISIBLE);
				showHint();
			}
			return false;
		}
	};
	public View.OnTouchListener bonusTouch2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (gameCore.model.isOver) return true;
				if (gameCore.model.timeUp) return true;
				if (gameCore.model.levelClearing) return true;
				if (gameCore.model.hasFallingPieces()) return false;
				if (gameCore.model.hintPending) return false;
				bonusIcon2.setVisibility(View.INVISIBLE);
				showHint();
			}
			return false;
		}
	};
	
	/**
	 * Repaints every filled slot 0 to 3 from its code and makes it visible; codes 0 to 3 and 11 to
	 * 19 have icons, and any other code keeps the slot's previous background.
	 */
	public class ItemIconHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(0);
			if (slotUsed[0]) {
				switch (slotItem[0]) {
					case 0: itemSlot0.setBackgroundResource(DrawableIds.itemIcon0); break;
					case 1: itemSlot0.setBackgroundResource(DrawableIds.itemIcon1); break;
					case 2: itemSlot0.setBackgroundResource(DrawableIds.itemIcon2); break;
					case 3: itemSlot0.setBackgroundResource(DrawableIds.itemIcon3); break;
					case 11: itemSlot0.setBackgroundResource(DrawableIds.itemIcon11); break;
					case 12: itemSlot0.setBackgroundResource(DrawableIds.itemIcon12); break;
					case 13: itemSlot0.setBackgroundResource(DrawableIds.itemIcon13); break;
					case 14: itemSlot0.setBackgroundResource(DrawableIds.itemIcon14); break;
					case 15: itemSlot0.setBackgroundResource(DrawableIds.itemIcon15); break;
					case 16: itemSlot0.setBackgroundResource(DrawableIds.itemIcon16); break;
					case 17: itemSlot0.setBackgroundResource(DrawableIds.itemIcon17); break;
					case 18: itemSlot0.setBackgroundResource(DrawableIds.itemIcon18); break;
					case 19: itemSlot0.setBackgroundResource(DrawableIds.itemIcon19); break;
				}
				itemSlot0.setVisibility(View.VISIBLE);
			}
			if (slotUsed[1]) {
				switch (slotItem[1]) {
					case 0: itemSlot1.setBackgroundResource(DrawableIds.itemIcon0); break;
					case 1: itemSlot1.setBackgroundResource(DrawableIds.itemIcon1); break;
					case 2: itemSlot1.setBackgroundResource(DrawableIds.itemIcon2); break;
					case 3: itemSlot1.setBackgroundResource(DrawableIds.itemIcon3); break;
					case 11: itemSlot1.setBackgroundResource(DrawableIds.itemIcon11); break;
					case 12: itemSlot1.setBackgroundResource(DrawableIds.itemIcon12); break;
					case 13: itemSlot1.setBackgroundResource(DrawableIds.itemIcon13); break;
					case 14: itemSlot1.setBackgroundResource(DrawableIds.itemIcon14); break;
					case 15: itemSlot1.setBackgroundResource(DrawableIds.itemIcon15); break;
					case 16: itemSlot1.setBackgroundResource(DrawableIds.itemIcon16); break;
					case 17: itemSlot1.setBackgroundResource(DrawableIds.itemIcon17); break;
					case 18: itemSlot1.setBackgroundResource(DrawableIds.itemIcon18); break;
					case 19: itemSlot1.setBackgroundResource(DrawableIds.itemIcon19); break;
				}
				itemSlot1.setVisibility(View.VISIBLE);
			}
			if (slotUsed[2]) {
				switch (slotItem[2]) {
					case 0: itemSlot2.setBackgroundResource(DrawableIds.itemIcon0); break;
					case 1: itemSlot2.setBackgroundResource(DrawableIds.itemIcon1); break;
					case 2: itemSlot2.setBackgroundResource(DrawableIds.itemIcon2); break;
					case 3: itemSlot2.setBackgroundResource(DrawableIds.itemIcon3); break;
					case 11: itemSlot2.setBackgroundResource(DrawableIds.itemIcon11); break;
					case 12: itemSlot2.setBackgroundResource(DrawableIds.itemIcon12); break;
					case 13: itemSlot2.setBackgroundResource(DrawableIds.itemIcon13); break;
					case 14: itemSlot2.setBackgroundResource(DrawableIds.itemIcon14); break;
					case 15: itemSlot2.setBackgroundResource(DrawableIds.itemIcon15); break;
					case 16: itemSlot2.setBackgroundResource(DrawableIds.itemIcon16); break;
					case 17: itemSlot2.setBackgroundResource(DrawableIds.itemIcon17); break;
					case 18: itemSlot2.setBackgroundResource(DrawableIds.itemIcon18); break;
					case 19: itemSlot2.setBackgroundResource(DrawableIds.itemIcon19); break;
				}
				itemSlot2.setVisibility(View.VISIBLE);
			}
			if (slotUsed[3]) {
				switch (slotItem[3]) {
					case 0: itemSlot3.setBackgroundResource(DrawableIds.itemIcon0); break;
					case 1: itemSlot3.setBackgroundResource(DrawableIds.itemIcon1); break;
					case 2: itemSlot3.setBackgroundResource(DrawableIds.itemIcon2); break;
					case 3: itemSlot3.setBackgroundResource(DrawableIds.itemIcon3); break;
					case 11: itemSlot3.setBackgroundResource(DrawableIds.itemIcon11); break;
					case 12: itemSlot3.setBackgroundResource(DrawableIds.itemIcon12); break;
					case 13: itemSlot3.setBackgroundResource(DrawableIds.itemIcon13); break;
					case 14: itemSlot3.setBackgroundResource(DrawableIds.itemIcon14); break;
					case 15: itemSlot3.setBackgroundResource(DrawableIds.itemIcon15); break;
					case 16: itemSlot3.setBackgroundResource(DrawableIds.itemIcon16); break;
					case 17: itemSlot3.setBackgroundResource(DrawableIds.itemIcon17); break;
					case 18: itemSlot3.setBackgroundResource(DrawableIds.itemIcon18); break;
					case 19: itemSlot3.setBackgroundResource(DrawableIds.itemIcon19); break;
				}
				itemSlot3.setVisibility(View.VISIBLE);
			}
		}
	}
	public ItemIconHandler itemIconHandler = new ItemIconHandler();
	
	/** 게임판 세팅 */
	public void setScreen(Context context) {
		
		// getScale must come first, because getScreen and topOffset both depend on scale.
		getScale();
		getScreen();
		
		topOffset = (int)(80*scale);
		
		rootLayout = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams rootParams = new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale), (int)(Config.DESIGN_HEIGHT*scale), offsetX, offsetY);
		addView(rootLayout, rootParams);
		
		boardLayout = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams boardParams = new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale), (int)(Config.DESIGN_HEIGHT*scale), 0, topOffset);
		rootLayout.addView(boardLayout, boardParams);
	}
	
	/**
	 * Acts only while redrawPending is set: it marks a hint pending, scans for matches, plays a
	 * click and redraws.
	 */
	public OnClickListener hintClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!gameCore.redrawPending) return;
			gameCore.model.hintPending = true;
			gameCore.model.scanMatches();
			if (soundOn) {
				MainMenuView.soundManager.play(SoundPlayer.SOUND_CLICK);
			}
			if (gameCore.redrawPending) gameCore.requestRedraw();
		}
	};
	
	
	/**
	 * Plain click route into showHint, which applies its own guards.
	 */
	public OnClickListener showHintClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showHint();
		}
	};
	
	
	/**
	 * Number of digits in the visible remain counter; it starts at 3 to match setInit, so
	 * visibility changes only when the digit count changes.
	 */
	public int remainMode = 3;
	
	/**
	 * Calls restartGame, which acts only after the game is over.
	 */
	public View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			restartGame();
		}
	};
	
	/** 남은 갯수 설정 */
	public void setRemain(int remain) {
		// For example, 100 uses the three-digit counter, 42 the two-digit one and 7 the single
		// one; zero and negatives also go to the single counter. Exceptions from the digit views
		// are swallowed, leaving the previous display.
		try {
			if (remain>99) {
				if (remainMode!=3) {
					remainMode = 3;
					remainSingle.setVisibility(View.INVISIBLE);
					remainDouble.setVisibility(View.INVISIBLE);
					remainTriple.setVisibility(View.VISIBLE);
				}
				remainTriple.setCount(remain);
			}
			else if (remain>9) {
				if (remainMode!=2) {
					remainMode = 2;
					remainSingle.setVisibility(View.INVISIBLE);
					remainDouble.setVisibility(View.VISIBLE);
					remainTriple.setVisibility(View.INVISIBLE);
				}
				remainDouble.setCount(remain);
			} else {
				if (remainMode!=1) {
					remainMode = 1;
					remainSingle.setVisibility(View.VISIBLE);
					remainDouble.setVisibility(View.INVISIBLE);
					remainTriple.setVisibility(View.INVISIBLE);
				}
				remainSingle.setCount(remain);
			}
		} catch (Exception E) {
		}
	}
	
	/** 레벨 설정 */
	public void setLevel(int level) {
		// The level is zero-based, so level 0 shows "Stage : 1".
		stageText.setText("Stage : " + (level+1));
	}
	
	// 남은 시간 설정
	public void setTime(int time) {
		// Under 10 the single-digit view shows the value and the double one hides; for example 10
		// uses the double view and 9 the single.
		if (time<10) {
			timerDouble.setVisibility(View.INVISIBLE);
			timerSingle.setVisibility(View.VISIBLE);
			timerSingle.setCount(time);
		} else {
			timerSingle.setVisibility(View.INVISIBLE);
			timerDouble.setVisibility(View.VISIBLE);
			timerDouble.setCount(time);
		}
		// At 10 seconds or less each update redraws the board while redrawPending is set, and at
		// exactly 5 the phone vibrates for 50 ms.
		if (time<11) {
			if (gameCore.redrawPending) gameCore.requestRedraw();
			if (time==5 && vibOn) {
				MainMenuView.vibrator.vibrate(50L);
			}
		}
	}
	
	/**
	 * Trades 10 seconds for showHint. It is allowed only above 11 seconds, so the clock stays at
	 * 2 or more; for example, 12 becomes 2. The seconds are spent even when showHint returns
	 * early.
	 */
	public View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (gameCore.model.isOver) return;
			if (gameCore.model.levelClearing) return;
			if (gameCore.model.timeUp) return;
			if (gameCore.model.hintPending) return;
			if (gameCore.model.hasFallingPieces()) return;
			if (remainingTime>11) {
				remainingTime-=10;
				setTime(remainingTime);
				showHint();
			}
		}
	};
	
	
	/**
	 * Set by showGameOver and cleared by restartGame.
	 */
	public boolean gameOverShown = false;
	
	
	/** 레벨업 메시지 */
	public void showStageClear() {
		
		// Stopping the timer first keeps remainingTime fixed while it is turned into bonus points.
		timerHandler.stop();
		
		gameCore.redrawPending = true;
		
		// 보너스
		int bonus = 0;
		
		// 아이템
		if (slotUsed[0]) bonus++;
		// Counts up to seven: filled slots 0 to 3 plus bonus icons still shown; isShown also
		// requires every parent to be visible.
		if (slotUsed[1]) bonus++;
		if (slotUsed[2]) bonus++;
		if (slotUsed[3]) bonus++;
		if (bonusIcon0.isShown()) bonus++;
		if (bonusIcon1.isShown()) bonus++;
		if (bonusIcon2.isShown()) bonus++;
		
		String uText;
		
		// 시간
		gameCore.model.score += (remainingTime * 50);
		uText = "Time Bonus : " + (remainingTime * 50) + "\r\n";
		
		// 아이템 보너스
		gameCore.model.score += (bonus * 500);
		uText = uText + "Item Bonus : " + (bonus * 500) + "\r\n";
		
		// 결과
		uText = uText + "\r\n";
		uText = uText + " Score : " + gameCore.model.score;
		
		stageClearScoreText.setText(uText);
		
		updateScore();
		
		// The game view is hidden under the panel, which covers the whole canvas at 0, 0; the ad
		// container is added after it so it draws on top, at topOffset.
		gameCore.hide();
		
		rootLayout.addView(stageClearPanel, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(Config.DESIGN_HEIGHT*scale),0,0));
		Animation animStageClearShow = AnimationUtils.loadAnimation(context, AnimIds.panelShow);
		animStageClearShow.setFillAfter(true);
		stageClearPanel.startAnimation(animStageClearShow);
		
		
		// 광고를 붙여줍니다
		rootLayout.addView(adContainer, new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0,topOffset));
		
	}
	
	
	/** 게임 오버 메시지 */
	public void showGameOver() {
		// The timer stops and the score goes into the ranking before the list is read, so a new
		// score can appear both in the list and in the high score.
		timerHandler.stop();
		gameCore.redrawPending = true;
		gameOverShown = true;
		// 랭킹에 점수 등록
		activity.ranking.addScore(gameCore.model.score);
		hiScore = activity.ranking.getScore(0);
		hiScoreText.setText("Hi-Score : " + hiScore);
		
		String uText;
		uText = "Score = " + gameCore.model.score;
		gameOverScoreText.setText(uText);
		
		// Reads ten entries, so ranking.scores must hold at least ten.
		uText = "1 : " + activity.ranking.scores[0] + "\r\n";
		uText = uText + "2 : " + activity.ranking.scores[1] + "\r\n";
		uText = uText + "3 : " + activity.ranking.scores[2] + "\r\n";
		uText = uText + "4 : " + activity.ranking.scores[3]  + "\r\n";
		uText = uText + "5 : " + activity.ranking.scores[4]  + "\r\n";
		uText = uText + "6 : " + activity.ranking.scores[5]  + "\r\n";
		uText = uText + "7 : " + activity.ranking.scores[6]  + "\r\n";
		uText = uText + "8 : " + activity.ranking.scores[7]  + "\r\n";
		uText = uText + "9 : " + activity.ranking.scores[8]  + "\r\n";
		uText = uText + "10 : " + activity.ranking.scores[9] ;
		rankingText.setText(uText);
		
		gameCore.hide();
		
		rootLayout.addView(gameOverPanel, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(Config.DESIGN_HEIGHT*scale),0,0));
		Animation animGameOverShow = AnimationUtils.loadAnimation(context, AnimIds.panelShow);
		animGameOverShow.setFillAfter(true);
		gameOverPanel.startAnimation(animGameOverShow);
		
		
		// 광고를 붙여줍니다
		rootLayout.addView(adContainer, new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0,topOffset));
		
	}
	
	/** 점수 설정 */
	public void setScore(int score) {
		scoreText.setText("Score : " + score);
	}
	
	/** 남은 블록 갯수 갱신 */
	public void updateRemain() {
		setRemain(gameCore.model.remain);
	}
	
	/** 점수 텍스트 갱신 */
	public void updateScore() {
		setScore(gameCore.model.score);
	}
	
	/** 시간 텍스트 갱신 */
	public void updateTime() {
		setTime(remainingTime);
	}
	
	public String statusText = "";
	
	public void showHint() {
		// Requires redrawPending to be set and no hint already pending; then come the sound and
		// vibration, hintPending is set, the model scans for matches and the board redraws.
		if (!gameCore.redrawPending) return;
		if (gameCore.model.hintPending) return;
		if (soundOn) MainMenuView.soundManager.play(SoundPlayer.SOUND_USE_ITEM);
		if (vibOn) MainMenuView.vibrator.vibrate(50L);

		gameCore.model.hintPending = true;
		gameCore.model.scanMatches();
		if (gameCore.redrawPending) gameCore.requestRedraw();
	}
	
	
	/** 새 스테이지 시작 */
	public void startNewStage() {

		// Same slot and icon reset as restartGame, while level, score and remainingTime are left
		// unchanged here.
		for (int i=0;i<4;i++) {
			slotUsed[i] = false;
			slotItem[i] = -1;
		}
		slotUsed[4] = true;
		slotUsed[5] = true;
		
		itemSlot0.setVisibility(View.INVISIBLE);
		itemSlot1.setVisibility(View.INVISIBLE);
		itemSlot2.setVisibility(View.INVISIBLE);
		itemSlot3.setVisibility(View.INVISIBLE);
		
		bonusIcon0.setVisibility(View.VISIBLE);
		bonusIcon1.setVisibility(View.VISIBLE);
		bonusIcon2.setVisibility(View.VISIBLE);
		
		// Both game view handlers are posted 10 ms out, and the model then starts the level.
		gameCore.stageHandler.sendEmptyMessageDelayed(0, 10);
		gameCore.timeHandler.sendEmptyMessageDelayed(0, 10);
		
		gameCore.model.startLevel();
		
		gameCore.redrawPending = false;
		
	}

	public View.OnClickListener nextStageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requests a new ad, hides the panel and restarts the ticking before startNewStage
			// resets the slots and starts the level.
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "T");
			AdRequest nextAdRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
			adView.loadAd(nextAdRequest);

			hideStageClearPanel();
			timerHandler.start();
			startNewStage();
		}
	};
		
	public void createStageClearPanel() {
		// Built once, like the game-over panel; it holds the title, the bonus text that
		// showStageClear fills in, a back button at x 100 and a next button at x 1090.
		stageClearPanel = new AbsoluteLayout(getContext());
		stageClearPanel.setBackgroundResource(DrawableIds.panelBackground);
		
		// 스테이지 클리어 텍스트
		ImageView finishText = new ImageView(context);
		finishText.setBackgroundResource(DrawableIds.stageClearTitle);
		stageClearPanel.addView(finishText, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(100*scale),0,(int)(1240*scale)+topOffset));
		
		// 스코어 텍스트
		stageClearScoreText = new TextView(getContext());
		stageClearScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
		stageClearScoreText.setTextColor(Color.WHITE);
		stageClearScoreText.setGravity(Gravity.CENTER_HORIZONTAL);
		// 500 units tall so the multi-line bonus text fits.
		stageClearPanel.addView(stageClearScoreText, new AbsoluteLayout.LayoutParams((int)(Config.DESIGN_WIDTH*scale),(int)(500*scale),0,(int)(1450*scale)+topOffset));
		
		int panelBtnSize = (int)(260*scale);
		
		// 닫기
		int panelSelectBtnY = (int)(2050*scale);
		StateButton btn_back = new StateButton(getContext());
		btn_back.setImages(DrawableIds.backNormal, DrawableIds.backPressed);
		btn_back.setOnClickListener(closeClickListener);
		stageClearPanel.addView(btn_back, new AbsoluteLayout.LayoutParams(panelBtnSize,panelBtnSize,(int)(100*scale),panelSelectBtnY + topOffset));
		// 다음 스테이지 선택버튼
		StateButton btn_next = new StateButton(getContext());
		btn_next.setImages(DrawableIds.okButton, DrawableIds.okButtonPressed);
		btn_next.setOnClickListener(nextStageClickListener);
		stageClearPanel.addView(btn_next, new AbsoluteLayout.LayoutParams(panelBtnSize,panelBtnSize,(int)(1090*scale),panelSelectBtnY + topOffset));
	}
	
}
