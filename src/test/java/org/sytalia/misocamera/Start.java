/*
 * Runs the app once under Robolectric rather than checking it. It mounts storage, starts the local
 * HTTP server and launches whatever activity the package's launch intent names. If a dialog shows,
 * that is reported as the download and settled. It then launches the activity main started next,
 * saves its screen, moves the looper past Splash's delay and saves the main screen, printing each
 * step. Storage is not cleared, so files from earlier runs stay, and the server is stopped in
 * finally so its port is freed even when a step throws.
 */
package org.sytalia.misocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import downloads.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not one of the tests): runs the app under Robolectric as a phone would. It lays
 * out the device's storage, starts the download stand-in, launches the launcher activity, lets
 * it run and saves the screens under target/. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PausedExecutorService executor = Device.mount();
		HttpServer server = DownloadServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// Only a null check is made, so any dialog that shows at start is reported as the
			// download.
			if (ShadowDialog.getLatestDialog() != null)
				System.out.println("Start: downloading the detectors");
			Device.settle(executor);

			// If main started nothing, the intent is null and launch throws.
			Activity splash = launch(shadowOf(main).getNextStartedActivity());
			save(splash, "splash");
			// Three seconds of main-looper time passes Splash's 2000 ms delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("Start: Splash finished: " + splash.isFinishing());
			save(main, "main");
		} finally {
			server.stop(0);
		}
	}

	private static Activity launch(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component; if it is not an Activity,
		// asSubclass throws ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Start: " + type.getSimpleName() + " shows");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup, and a zero width or height would
		// make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, so the target folder must exist, as it
		// does under a Maven run.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: saved target/" + name + ".png");
	}
}
