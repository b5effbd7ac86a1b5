// Stand-in for the IM demo's chat screen: the IM cloud can't be had, so it only names the
// conversation (contact_user, else the recipients id).
package com.yuntongxun.ecdemo.ui.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class ChattingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("contact_user");
		TextView title = new TextView(this);
		title.setText(TextUtils.isEmpty(name) ? getIntent().getStringExtra("recipients") : name);
		setContentView(title);
	}
}
