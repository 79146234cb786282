package org.sytalia.misocamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import downloads.DownloadServer;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The phone the app was written for: external storage at /mnt/sdcard, /sdcard linked to it. */
final class Device {
	static final File SDCARD = new File("/mnt/sdcard");
	static final File DEV = new File(SDCARD, "dev");
	static final File MISO = new File(SDCARD, "DCIM/MISO");

	/** Mounts the storage and hands back the executor that runs the app's AsyncTasks. */
	static PausedExecutorService mount() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		new File(SDCARD, "DCIM").mkdirs();
		Path link = Paths.get("/sdcard");
		if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS))
			Files.createSymbolicLink(link, SDCARD.toPath());
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return executor;
	}

	/** Empties dev/ and DCIM/MISO; with detectors, dev/ holds the cascades as the download leaves them. */
	static void clear(boolean detectors) throws IOException {
		for (File dir : new File[] {DEV, MISO})
			for (File f : dir.exists() ? dir.listFiles() : new File[0])
				f.delete();
		if (!detectors)
			return;
		DEV.mkdirs();
		for (String[] detector : DownloadServer.DETECTORS)
			Files.copy(Paths.get(DownloadServer.CASCADES + detector[1]), new File(DEV, detector[0]).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs the app's background steps and the main looper until neither has work left. */
	static void settle(PausedExecutorService executor) {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
