/*
 * Offers an update the server describes and installs it if the user agrees. checkUpdate shows the
 * dialog only when isNewer finds apkVersion ahead of the installed versionName. The positive
 * button calls download, which opens the progress dialog and starts DownloadTask. The task streams
 * apkUrl into the cache directory and, on success, hands the file to the system installer.
 */
package com.pribenor.dahuo.request;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：服务器上的版本比本应用的 versionName 新时，显示更新说明；用户同意后下载安装包，
 * 再交给系统安装程序。版本相同或更旧时什么也不做。
 */
public class UpdateManager {
	private Context context;
	private String apkUrl;
	private String apkFileName;
	private String apkVersion;
	private String publishTime;
	private String versionDesc;
	private ProgressDialog progressDialog;

	public UpdateManager(Context context, String apkUrl, String apkFileName, String apkVersion,
			String publishTime, String versionDesc) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.apkFileName = apkFileName.length() > 0 ? apkFileName : "dahuo.apk";
		this.apkVersion = apkVersion;
		this.publishTime = publishTime;
		this.versionDesc = versionDesc;
	}

	/**
	 * 检查更新：有新版本时提示
	 */
	public void checkUpdate() {
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An unreadable installed version counts as empty, which isNewer reads as 0, so any
			// server version above 0 is offered.
			current = "";
		}
		if (isNewer(apkVersion, current)) {
			new AlertDialog.Builder(context).setTitle("发现新版本 " + apkVersion)
					.setMessage(versionDesc + "\n发布时间：" + publishTime)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download();
						}
					}).setNegativeButton("以后再说", null).show();
		}
	}

	/** 按点分的数字逐段比较，例如 1.10 比 1.9 新 */
	static boolean isNewer(String server, String current) {
		// Example: "1.10" against "1.9" splits into 1,10 and 1,9; the first parts tie and 10 beats
		// 9, so the result is true. The shorter version is padded with 0, so "2" and "2.0" are
		// equal and give false. A null current becomes the text "null", which counts as 0.
		String[] a = server.split("\\."), b = String.valueOf(current).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static long number(String part) {
		// Non-digits are dropped within a part, so "3b" reads as 3 and a part with no digits reads
		// as 0.
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Prefers the external cache and falls back to the internal cache when there is no
		// external one.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		new DownloadTask(new File(dir, apkFileName)).execute();
	}

	class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		File apkFile;

		DownloadTask(File apkFile) {
			this.apkFile = apkFile;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				// Any status but 200 fails before the output file is created.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(apkFile);
				byte[] buf = new byte[8192];
				int count = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					count += n;
					// Percent is published only when the server sent a length. For example, 16384
					// of 65536 bytes gives 25; with no length, the bar stays at 0.
					if (length > 0) {
						publishProgress(count * 100 / length);
					}
				}
				out.close();
				in.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			progressDialog.dismiss();
			if (!ok) {
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// 交给系统安装程序
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start from any Context handed in, not only from an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
