/*
 * Builds a plain-text share: the non-empty values among text, comment, image address and link are
 * joined one per line in that order and sent, with the title as subject, through the system's
 * share chooser.
 */
package com.pribenor.dahuo.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享：把标题、内容、图片和链接交给系统的分享选择器
 */
public class ShareService {

	public static void showShare(Context context, String text, String comment, String imageUrl, String title, String url) {
		StringBuilder body = new StringBuilder();
		for (String s : new String[] { text, comment, imageUrl, url }) {
			if (!TextUtils.isEmpty(s)) {
				// The separator is added only once the body holds something, so text "a", an empty
				// comment and url "b" give "a\nb", with no leading or doubled newline.
				body.append(body.length() > 0 ? "\n" : "").append(s);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
