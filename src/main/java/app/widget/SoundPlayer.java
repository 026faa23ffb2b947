/*
 * Loads twelve sound resources into one static SoundPool and plays them by list index. The
 * constructor replaces the shared pool and id list, so the most recent instance decides what play
 * uses. Once release sets the pool to null, play does nothing, and any exception inside play is
 * caught.
 */
package app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.ui.SoundIds;

import java.util.ArrayList;

public class SoundPlayer {

	
	static SoundPool soundPool;
	static ArrayList soundIds;
	static Context context = null;
	
	/**
	 * These are list positions in load order, so SOUND_CLICK plays sound1 and index 0 plays sound0.
	 */
	public static int SOUND_CLICK = 1;
	public static int SOUND_GET_ITEM = 2;
	public static int SOUND_3 = 3;
	public static int SOUND_USE_ITEM = 4;
	public static int SOUND_6 = 6;
	public static int SOUND_GAME_OVER = 7;
	public static int SOUND_9 = 9;
	public static int SOUND_SELECT = 11;
	public static int SOUND_SWAP = 0;
	public static int SOUND_CLEAR = 5;
	public static int SOUND_LEVEL_UP = 8;
	public static int SOUND_NEW_BOARD = 10;
	
	
	
	public SoundPlayer(Context ctx){
		super();
		context = ctx;
		soundIds = new ArrayList();
        // At most two sounds play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// If one load throws, the loads after it are skipped. Their indices are then missing, and
		// play on them ends in its catch.
		try{
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound0, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound1, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound2, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound3, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound4, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound5, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound6, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound7, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound8, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound9, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound10, 1)));
	        soundIds.add(Integer.valueOf(soundPool.load(context, SoundIds.sound11, 1)));
		} catch (Exception e){
			
		}
	}
	
	public static void play( int index ){
		if (soundPool != null) try {
			// Plays at full left and right volume, with priority 0, no loop and normal rate. The
			// list holds the ids that load returned, not the resource ids.
			soundPool.play( (Integer)soundIds.get(index), 1, 1, 0, 0, 1);
		} catch (Exception e){
			
		}
	}
	
	public void release( ){
		try {
			// Setting the static pool to null makes play do nothing for every caller. A second
			// release throws on null, and the catch swallows it.
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {}
	}
	
}
