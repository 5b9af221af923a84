/*
 * Downloads an APK on a worker thread while a horizontal progress dialog shows the percentage,
 * then opens the package installer. start must run on the main thread, since it builds and shows
 * the dialog before launching the thread. The volatile stopped flag is shared by both threads and
 * is set by whichever of cancel, success or failure comes first. So at most one outcome reaches
 * the callback, and later ones return at once. The worker posts all dialog updates and outcomes
 * through a main-looper Handler.
 */
package com.brarimex.nbgy.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK with a cancellable progress dialog, then hands it to the installer.
 */
public class ApkDownloadHandler {

	/**
	 * onCancelPressed also follows a failed download; onDownloadSuccess follows the attempt to
	 * open the installer, whether or not that attempt succeeded.
	 */
	public interface ApkDownloadHandlerCallback {
		void onCancelPressed();

		void onDownloadSuccess();
	}

	private final Activity activity;
	private final String url;
	private final ApkDownloadHandlerCallback callback;
	/**
	 * Bound to the main looper, so runnables posted from the download thread touch the dialog on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	/**
	 * volatile so that the download loop sees a cancel made on the main thread before its next
	 * read.
	 */
	private volatile boolean stopped = false;

	public ApkDownloadHandler(Activity activity, String url) {
		this(activity, url, null);
	}

	public ApkDownloadHandler(Activity activity, String url, ApkDownloadHandlerCallback callback) {
		this.activity = activity;
		this.url = url;
		this.callback = callback;
	}

	public void start() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("版本更新");
		progressDialog.setMessage("正在下载新版本，请稍候......");
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel, not dismiss, so the OnCancelListener below runs; the back key takes the
				// same path because the dialog is cancelable.
				dialog.cancel();
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Ignored once a success or failure has already ended the download.
				if (stopped)
					return;
				stopped = true;
				if (callback != null)
					callback.onCancelPressed();
			}
		});
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		File file = null;
		HttpURLConnection conn = null;
		try {
			File dir = activity.getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is unavailable, so the app's
			// cache directory is used instead.
			if (dir == null)
				dir = activity.getCacheDir();
			dir.mkdirs();
			// The URL's file name is kept only if it ends in .apk, as in .../app_v2.apk. A URL
			// such as .../download?id=3 gives "download", so the file becomes update.apk.
			String name = Uri.parse(url).getLastPathSegment();
			file = new File(dir, name != null && name.endsWith(".apk") ? name : "update.apk");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 reply reaches the catch below, which deletes the file and reports a
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			final int length = conn.getContentLength();
			// An unknown length such as -1 makes the dialog indeterminate, and percent then stays
			// 0.
			if (length <= 0)
				postIndeterminate();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// done is a long so that done * 100 cannot overflow int. For example,
					// 1,500,000 of 3,000,000 bytes gives 50.
					final int percent = length > 0 ? (int) (done * 100 / length) : 0;
					// An update is posted only when the whole percent changes, so there are at
					// most 101 updates rather than one per 8 KB chunk.
					if (percent != last) {
						last = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// After a cancel the partial file is deleted and no outcome is posted, because the
			// cancel listener has already told the caller.
			if (stopped) {
				file.delete();
				return;
			}
			final File apk = file;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onSuccess(apk);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null)
				file.delete();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onFailure();
				}
			});
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void postIndeterminate() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.setIndeterminate(true);
			}
		});
	}

	private void onSuccess(File apk) {
		// A cancel may arrive between the post and this run; the download then counts as
		// cancelled, and the installer is not opened.
		if (stopped)
			return;
		stopped = true;
		progressDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If the installer cannot be opened, only a toast is shown, and onDownloadSuccess is still
		// called.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
		if (callback != null)
			callback.onDownloadSuccess();
	}

	/**
	 * A failed download ends like a cancel, so the caller goes on (or quits on a forced update).
	 */
	private void onFailure() {
		// Skipped after a cancel, so a download stopped by the user shows no failure toast.
		if (stopped)
			return;
		stopped = true;
		progressDialog.dismiss();
		Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
		if (callback != null)
			callback.onCancelPressed();
	}
}
