package com.weltedor.web;

import com.weltedor.pangpangdeluxexd2.R;

/** The Korean page of a global build. */
public class WebG_KActivity extends WebSActivity {

	@Override
	protected int pageUrl() {
		return R.string.web_g_k_url;
	}
}
