/*
 * Tests the first-start download of the detector cascades, with the local HTTP server from
 * DownloadServer answering on the proxy port. Before each test the storage is mounted with an
 * empty dev/, and launching MainActivity must show a ProgressDialog. The tests then step the
 * paused executor and the main looper by hand, so the background work and its posts to the main
 * thread run in a known order. They check a finished download (zip kept, each cascade unzipped and
 * non-empty, Splash started), a refused connection and a cancel.
 */
package org.sytalia.misocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import downloads.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private HttpServer server;
	private PausedExecutorService executor;

	@Before
	public void emptyDevice() throws Exception {
		executor = Device.mount();
		// Passing false leaves dev/ with no cascades, which is the state these tests expect the
		// download dialog for.
		Device.clear(false);
		server = DownloadServer.start();
	}

	@After
	public void stopServer() {
		// The server is stopped at once so that the port is free for the next test's server.
		server.stop(0);
	}

	@Test
	public void firstStartDownloadsAndUnzipsTheDetectorsThenShowsSplash() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// This runs only the background work queued so far, so the looper still holds what that
		// work posted.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).runOneTask();	// the message, posted first
		assertEquals(main.getString(R.string.download), shadowOf(progress).getMessage().toString());
		// Looper and executor take turns until both are empty, so the download, the unzip and the
		// Splash start all complete here.
		Device.settle(executor);

		assertEquals(100, progress.getProgress());
		assertTrue(new File(Device.DEV, "haarcascade.zip").exists());
		for (String[] detector : DownloadServer.DETECTORS)
			assertTrue(new File(Device.DEV, detector[0]).length() > 0);
		assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(progress.isShowing());
	}

	/** At a large font the message wraps, so setting it lays the dialog out again: only the main thread may. */
	@Test
	@Config(fontScale = 2f)
	public void largeFontDownloadSetsItsMessageAndReachesSplash() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Whatever setup posted to the main thread runs before any background work is stepped.
		shadowOf(Looper.getMainLooper()).idle();
		Device.settle(executor);
		assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadUnzipsNothingAndShowsNoSplash() {
		// With the server down before launch the connection fails, so no zip arrives and nothing
		// is unzipped.
		server.stop(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Device.settle(executor);

		assertFalse(progress.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownload() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The positive button cancels; it is clicked before any background work runs, so the zip
		// must never be written.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle(executor);

		assertFalse(progress.isShowing());
		assertFalse(new File(Device.DEV, "haarcascade.zip").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
