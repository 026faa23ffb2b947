package app.ui;

import com.weltedor.pangpangdeluxexd2.R;

/** Animation resources, under the names each screen reads. */
public class AnimIds {
	public static final int ANIM_ENTER = R.anim.enter;
	public static final int ANIM_EXIT = R.anim.exit;
	public static final int ANIM_BACK_EXIT = R.anim.back_exit;
	public static final int ANIM_FADE_IN = R.anim.fade_in;
	public static final int enter = ANIM_ENTER;
	public static final int exit = ANIM_EXIT;
	public static final int transitionEnter = ANIM_ENTER;
	public static final int transitionExit = ANIM_EXIT;
	public static final int panelShow = R.anim.panel_show;
	public static final int panelHide = R.anim.panel_hide;
}
