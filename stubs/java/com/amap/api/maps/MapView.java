// Stand-in for the AMap SDK: the map view. It draws a plain light background with a dot at each
// marker and a blue dot at the map's own location; there are no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private static final int BACKGROUND = 0xFFF2EFE9;
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AMap map;

	public MapView(Context context) {
		super(context);
		markerPaint.setColor(0xFFE0453A);
		myLocationPaint.setColor(0xFF2F7CF6);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setColor(0xFFE0453A);
		myLocationPaint.setColor(0xFF2F7CF6);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		getMap().activateLocation();
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/** The one AMap of this view. */
	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		if (map == null) {
			return;
		}
		Projection projection = map.getProjection();
		for (Marker marker : map.markers) {
			if (marker.getPosition() != null) {
				Point p = projection.toViewPoint(marker.getPosition());
				canvas.drawCircle(p.x, p.y, 8, markerPaint);
			}
		}
		Location me = map.getMyLocation();
		if (me != null) {
			Point p = projection.toViewPoint(new LatLng(me.getLatitude(), me.getLongitude()));
			canvas.drawCircle(p.x, p.y, 10, myLocationPaint);
		}
	}
}
