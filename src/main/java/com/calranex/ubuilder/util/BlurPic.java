/*
 * Makes a blurred background from an image. The bitmap is shrunk by SCALE, then each pixel of the
 * small copy is replaced by the channel-wise average of the square around it. The result is a new
 * ARGB_8888 bitmap the size of the small copy, and the input's pixels are only read.
 */
package com.calranex.ubuilder.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊处理，用作头像背景
 */
public class BlurPic {
	/** 缩小倍数 */
	private static final int SCALE = 8;
	/** 模糊半径 */
	private static final int RADIUS = 2;

	/**
	 * 返回图片缩小后再做盒式模糊的副本
	 */
	public static Bitmap blur(Bitmap bitmap, Context context) {
		// Integer division, with Math.max keeping each side at least 1. For example, 480 x 320
		// gives 60 x 40, and a 7 px wide image gives a 1 px wide copy.
		int width = Math.max(1, bitmap.getWidth() / SCALE);
		int height = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] blurred = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is 5 x 5 with RADIUS 2. Coordinates past an edge are clamped to the
				// edge, so border pixels are counted more than once and n is always 25.
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						int px = Math.min(width - 1, Math.max(0, x + dx));
						int py = Math.min(height - 1, Math.max(0, y + dy));
						int c = pixels[py * width + px];
						// >>> keeps the alpha unsigned; >> would give a negative value for any
						// alpha above 127.
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// Each average is in 0..255, so the shifts rebuild a valid ARGB int.
				blurred[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(blurred, 0, width, 0, 0, width, height);
		return result;
	}
}
