/*
 * Shows the help screen by setting the help layout as its content; it keeps no state and has no
 * logic.
 */
package org.sytalia.misocamera;

import android.app.Activity;
import android.os.Bundle;

public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
