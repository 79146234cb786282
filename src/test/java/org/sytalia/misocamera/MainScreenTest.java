/*
 * Tests the main screen when dev/ already holds the cascades, the state a finished download
 * leaves. It covers the buttons, the warning text in a non-default typeface, the ad banner, the
 * Splash that starts first, the toast from the training button, the help screen, and the
 * confirmation before back quits. Each test builds a new MainActivity after the storage is mounted
 * and filled.
 */
package org.sytalia.misocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MainActivity main;

	@Before
	public void start() throws Exception {
		Device.mount();
		Device.clear(true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void showsButtonsInTheAppsFontWithTheAdBanner() {
		for (int id : new int[] {R.id.takepicture, R.id.selectpicture, R.id.training, R.id.help, R.id.about})
			assertTrue(main.findViewById(id) instanceof Button);
		TextView warning = main.findViewById(R.id.warning);
		assertEquals(main.getString(R.string.warning), warning.getText().toString());
		// Comparing with Typeface.DEFAULT only shows that some other font was set, not which one.
		assertNotEquals(Typeface.DEFAULT, warning.getTypeface());
		assertNotEquals(Typeface.DEFAULT, ((Button) main.findViewById(R.id.takepicture)).getTypeface());
		LinearLayout ads = main.findViewById(R.id.adLayout);
		// The banner must be the first child of adLayout.
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void splashShowsThenGivesWay() {
		// After setup Splash is the next started activity; getNextStartedActivity removes it from
		// the record, which is why other tests call it once to skip past Splash.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Splash.class.getName(), started.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, started).setup().get();
		ImageView loading = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.loading_kor, shadowOf(loading.getDrawable()).getCreatedFromResId());
		assertFalse(splash.isFinishing());
		// Three seconds of looper time passes Splash's 2000 ms delay, so its posted finish has
		// run, while main must stay open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void trainingSaysSeeLater() {
		main.findViewById(R.id.training).performClick();
		assertEquals(main.getString(R.string.see_later), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOpensTheHelpScreen() {
		shadowOf(main).getNextStartedActivity();	// Splash
		main.findViewById(R.id.help).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Help.class.getName(), started.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, started).setup().get();
		TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		// The help layout's first child is a TextView, and its text must begin with this phrase.
		assertTrue(text.getText().toString().startsWith("How to use"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle runs any work the click posted to the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		// A second back press opens a new dialog, and its positive button must finish the
		// activity.
		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends only a key-down for back, checks that the dialog it opens is showing with the
	 * confirm_quit message, and returns that dialog so the caller can press a button.
	 */
	private AlertDialog pressBack() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.confirm_quit), shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
