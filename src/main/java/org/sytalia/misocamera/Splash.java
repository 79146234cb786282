/*
 * Shows the loading picture as the whole screen, then finishes itself after DELAY milliseconds so
 * that the activity that started it shows again.
 */
package org.sytalia.misocamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class Splash extends Activity {

	private static final int DELAY = 2000;	// ms the loading picture stays

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView loading = new ImageView(this);
		loading.setImageResource(R.drawable.loading_kor);
		setContentView(loading);

		// The Handler is created on the main thread during onCreate, so run, and with it finish,
		// happens on that thread once 2000 ms have passed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();	// give way to the main screen
			}
		}, DELAY);
	}
}
