/*
 * Downloads images with Apache's DefaultHttpClient and shrinks them so the longer side is at most
 * MAX_SIDE. getBitmap gives null for a non-200 status or undecodable bytes. compPhoneImage passes
 * a null straight through, so the two calls can be chained.
 */
package com.calranex.ubuilder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络图片的获取与压缩
 */
public class GetPic {
	/** 压缩后的最长边 */
	private static final int MAX_SIDE = 480;

	/**
	 * 按地址下载图片，没有图片时返回null
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
		byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not an image it can decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 按手机屏幕压缩图片，最长边不超过MAX_SIDE
	 */
	public static Bitmap compPhoneImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		int side = Math.max(image.getWidth(), image.getHeight());
		// An image that is already small enough is returned as is, not copied.
		if (side <= MAX_SIDE) {
			return image;
		}
		// For example, 1920 x 1080 gives a scale of 0.25, which yields 480 x 270.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}
}
