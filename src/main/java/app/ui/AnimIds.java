/*
 * Copies six generated R.anim ids into named int constants. Each holds only the resource id, and
 * loading the animation is left to callers.
 */
package app.ui;

import com.weltedor.pangpangdeluxexd2.R;

/** Animation resources. */
public class AnimIds {
	public static final int ANIM_ENTER = R.anim.enter;
	public static final int ANIM_EXIT = R.anim.exit;
	public static final int ANIM_BACK_EXIT = R.anim.back_exit;
	public static final int ANIM_FADE_IN = R.anim.fade_in;
	public static final int panelShow = R.anim.panel_show;
	public static final int panelHide = R.anim.panel_hide;
}
