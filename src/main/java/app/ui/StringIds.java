/*
 * Keeps one generated string id for code that reads string ids here.
 */
package app.ui;

import com.weltedor.pangpangdeluxexd2.R;

/** String resources. */
public class StringIds {
	public static final int resetTitle = R.string.reset_title;
}
