/*
 * Copies twelve generated R.raw ids, sound0 to sound11, into int constants that SoundPlayer and
 * GameTest read.
 */
package app.ui;

import com.weltedor.pangpangdeluxexd2.R;

/** Sound resources, loaded by SoundPlayer in this order. */
public class SoundIds {
	public static final int sound0 = R.raw.sound0;
	public static final int sound1 = R.raw.sound1;
	public static final int sound2 = R.raw.sound2;
	public static final int sound3 = R.raw.sound3;
	public static final int sound4 = R.raw.sound4;
	public static final int sound5 = R.raw.sound5;
	public static final int sound6 = R.raw.sound6;
	/**
	 * GameTest expects sound7 to have played once the clock reaches 0.
	 */
	public static final int sound7 = R.raw.sound7;
	public static final int sound8 = R.raw.sound8;
	public static final int sound9 = R.raw.sound9;
	public static final int sound10 = R.raw.sound10;
	public static final int sound11 = R.raw.sound11;
}
