/*
 * Looks up an address for a map point in the background, saves the point's latitude and longitude
 * for a scene through WebService.setJwd, and then, back on the UI thread, either adds a marker or
 * shows a failure toast. onPreExecute opens a progress dialog and onPostExecute dismisses it.
 * doInBackground writes the addressName and isSave fields, and onPostExecute reads them
 * afterwards. The Geocoder used is the one given to the constructor, not the one passed to
 * execute.
 */
package com.calranex.ubuilder.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CreateMyMapMarkerAsynaTask extends AsyncTask<Geocoder, Integer, String> {
	private MarkerOptions markerOptions;
	private Geocoder coder;
	private LatLng point;
	private AMap aMap;
	private Scene scene;

	private ProgressDialog progressDialog;

	private Marker marker;
	private String addressName = "";
	private Context context;
	/**
	 * Stays false unless setJwd returns true, so an IOException or JSONException in doInBackground
	 * leads to the failure toast.
	 */
	private Boolean isSave = false;

	public CreateMyMapMarkerAsynaTask(Context c, MarkerOptions markerOptions,
			Geocoder coder, LatLng point, AMap aMap, Scene scene,
			ProgressDialog progressDialog) {
		this.markerOptions = markerOptions;
		this.coder = coder;
		this.point = point;
		this.aMap = aMap;
		this.scene = scene;
		this.progressDialog = progressDialog;
		context = c;

	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "onPreExecute");

		// Replaces the dialog passed to the constructor, and this new indeterminate dialog is the
		// one dismissed in onPostExecute.
		progressDialog = ProgressDialog.show(
				context,
				"请等待...",// 标题
				"创建地理位置中...", true);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(String result) {
		// The marker is added only when the server save succeeded, with the address text as its
		// snippet.
		if (isSave) {

			markerOptions.snippet(addressName);
			marker = aMap.addMarker(markerOptions);
			// Attaches the scene so it can be read back from the marker with getObject.
			marker.setObject(scene);
		} else {
			Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
		}

		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected String doInBackground(Geocoder... arg0) {
		List<Address> address = new ArrayList<Address>();

		try {
			// Asks for up to two results but uses only the first.
			address = coder.getFromLocation(point.latitude, point.longitude, 2);

			// 找不到地址时仍然保存位置，只是没有地址名
			if (address != null && address.size() > 0) {
				Address address1 = address.get(0);
				if (address1.getAdminArea() != null) {
					// The parts are joined with no separator: admin area, then sub-locality, then
					// feature name, each skipped when null.
					addressName += address1.getAdminArea();
				}
				if (address1.getSubLocality() != null) {
					addressName += address1.getSubLocality();
				}
				if (address1.getFeatureName() != null) {
					addressName += address1.getFeatureName();
				}
			}
			// The save runs even when no address was found, but an IOException from
			// getFromLocation jumps past it.
			isSave = WebService.setJwd(context, scene.getSceneID(),
					point.latitude + "", point.longitude + "");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns null because the outcome travels through the addressName and isSave fields.
		return null;
	}

}
