// Stand-in for the AMap SDK: makes marker icons by drawing a View into a Bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {
	/** Used for a side of the bitmap when the view measures to 0. */
	private static final int DEFAULT_SIZE = 48;

	private BitmapDescriptorFactory() {
	}

	/** Measures the view at its wanted size, lays it out and draws it into a new bitmap. */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : DEFAULT_SIZE;
		int height = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : DEFAULT_SIZE;
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
