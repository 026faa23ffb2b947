// Stand-in for the ad service's banner size: only the size that the game asks for.
package com.google.android.gms.ads;

public class AdSize {

	/** The medium rectangle, 300 x 250. */
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
