/*
 * Shows the help page by putting the use_tip_content string resource into the shared text-page
 * layout under the help title.
 */
package com.privetia.englishprimary.more;

import android.os.Bundle;
import android.widget.TextView;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.R;

public class UseTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		setTopbarTitle("使用帮助");
		((TextView) findViewById(R.id.page_content_tv)).setText(R.string.use_tip_content);
	}
}
