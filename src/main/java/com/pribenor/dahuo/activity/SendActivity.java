/*
 * Opens no screen of its own: it brings Activities forward on tab 2 and finishes. CLEAR_TOP with
 * SINGLE_TOP lets a running Activities receive the tab through onNewIntent.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 发布活动入口：转到主界面的发布标签（fragments第2个）。
 */
public class SendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, Activities.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab", 2);
		startActivity(intent);
		finish();
	}
}
