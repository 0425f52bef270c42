// Stand-in for Unity's player activity: instead of running the 3D scene it shows which scene it
// was asked to open. A tap closes it.
package com.calranex.ubuilder.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The cookie is only reported as present or not, never shown.
		boolean hasCookie = intent.getStringExtra("mycookie") != null;
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Scene " + intent.getStringExtra("id") + " by "
				+ intent.getStringExtra("sceneuserid") + " ("
				+ intent.getStringExtra("ThePackageName") + ")\n"
				+ (hasCookie ? "with cookie" : "without cookie"));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
	}
}
