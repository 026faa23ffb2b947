package com.weltedor.web;

import com.weltedor.pangpangdeluxexd2.R;

/** The English page of a global build. */
public class WebG_EActivity extends WebSActivity {

	@Override
	protected int pageUrl() {
		return R.string.web_g_e_url;
	}
}
