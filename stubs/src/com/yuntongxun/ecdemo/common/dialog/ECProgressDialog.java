// Stand-in for the IM demo's progress dialog: a ProgressDialog showing a string resource.
package com.yuntongxun.ecdemo.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ECProgressDialog extends ProgressDialog {

	public ECProgressDialog(Context context, int resId) {
		super(context);
		setMessage(context.getString(resId));
	}
}
