// Stand-in for zxing's Android EncodeThread: encodes a text with zxing core and sends the black/white Bitmap to a Handler (what == 1).
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class EncodeThread extends Thread {

	private final String contents;
	private final Handler handler;
	private final int size;
	private final BarcodeFormat format;

	public EncodeThread(String contents, Handler handler, int size, BarcodeFormat format) {
		this.contents = contents;
		this.handler = handler;
		this.size = size;
		this.format = format;
	}

	@Override
	public void run() {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new MultiFormatWriter().encode(contents, format, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			Message.obtain(handler, 1, bitmap).sendToTarget();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
