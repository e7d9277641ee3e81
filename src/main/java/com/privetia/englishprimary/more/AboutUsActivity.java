/*
 * Opens the shared text-page layout under the about-us title. It fills the page with the app name,
 * a blank line and the installed version name from CommonUtil, and does nothing else.
 */
package com.privetia.englishprimary.more;

import android.os.Bundle;
import android.widget.TextView;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.CommonUtil;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		setTopbarTitle("关于我们");
		((TextView) findViewById(R.id.page_content_tv)).setText(getStringFromRes(R.string.app_name)
				+ "\n\n版本：" + CommonUtil.getVersionName(this));
	}
}
