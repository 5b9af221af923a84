// Stand-in for the afinal library's FinalBitmap: loads a picture over HTTP off the main thread and shows it on a view.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalBitmap {

	private final Context context;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/**
	 * Downloads the picture again on every call and keeps no memory or disk cache, unlike afinal's
	 * FinalBitmap, which caches the bitmaps it has loaded.
	 */
	public void display(final View view, final String url) {
		if (view == null) {
			return;
		}
		showResource(view, loadingImage);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							showResource(view, loadfailImage);
						} else if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(result);
						} else {
							view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), result));
						}
					}
				});
			}
		}).start();
	}

	private static void showResource(View view, int resId) {
		if (resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
