/*
 * Drives the two picture paths from the main screen by acting as the camera, album and crop apps.
 * For each app it takes the intent the activity started for a result, checks it, and feeds back a
 * made-up result. The flow runs from a camera shot or an album pick, through a crop request on
 * that picture's Uri, to ProcessImage being started with the path of DCIM/MISO/temp.png.
 * takePicture and smile are static so ProcessImageTest can reuse them to reach ProcessImage.
 */
package org.sytalia.misocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	/**
	 * The app writes the cropped bitmap here, and ProcessImage receives this path in its picture
	 * extra.
	 */
	private static final File TEMP = new File(Device.MISO, "temp.png");

	@Before
	public void start() throws Exception {
		Device.mount();
		Device.clear(true);
	}

	/** The face of the tests, as the crop app hands it back: 400x400. */
	static Bitmap smile() {
		return BitmapFactory.decodeStream(PictureTest.class.getResourceAsStream("/smile.png"));
	}

	/** Starts the app and taps a button of the main screen. */
	private static ShadowActivity tap(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity();	// Splash
		main.findViewById(button).performClick();
		return shadowOf(main);
	}

	/** Takes a picture from the main screen; the camera and the crop app answer. Returns ProcessImage's intent. */
	static Intent takePicture(Bitmap cropped) throws Exception {
		ShadowActivity screen = tap(R.id.takepicture);
		// The camera intent names the file Uri to write to; the test creates an empty file there,
		// as the camera app would.
		Intent camera = screen.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(output.getPath());
		assertTrue(shot.createNewFile());	// the camera app writes its picture there
		// The result intent is empty because the picture is read from the EXTRA_OUTPUT file and
		// not from the result.
		screen.receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent process = crop(screen, output, cropped);
		// By the time ProcessImage starts, the camera's shot file must already be deleted.
		assertFalse(shot.exists());
		return process;
	}

	private static Intent crop(ShadowActivity screen, Uri picture, Bitmap cropped) {
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must work on the same Uri and ask for 400 pixels of width, matching the 400x400
		// of smile().
		assertEquals(picture, crop.getData());
		assertEquals(400, crop.getIntExtra("outputX", 0));
		// The cropped bitmap comes back in the data extra, which is where the crop app puts it.
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// ProcessImage is started with a plain start, not one that expects a result.
		Intent process = screen.getNextStartedActivity();
		assertEquals(ProcessImage.class.getName(), process.getComponent().getClassName());
		assertEquals(TEMP.getPath(), process.getStringExtra("picture"));
		return process;
	}

	@Test
	public void takePictureSavesTheCropAndStartsProcessImage() throws Exception {
		takePicture(smile());
		Bitmap saved = BitmapFactory.decodeFile(TEMP.getPath());
		assertEquals(400, saved.getWidth());
		assertEquals(400, saved.getHeight());
	}

	@Test
	public void cropWithoutAPictureStartsNothing() throws Exception {
		ShadowActivity screen = tap(R.id.takepicture);
		Intent camera = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = screen.getNextStartedActivityForResult().intent;
		// This result carries only a rect string and no data bitmap, so there is nothing to save
		// or process.
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("rect", "0,0,400,400"));
		assertEquals(crop, screen.getNextStartedActivity());	// the last one started: no ProcessImage
		assertFalse(TEMP.exists());
	}

	@Test
	public void pickFromAlbumCropsThePickedPicture() throws Exception {
		ShadowActivity screen = tap(R.id.selectpicture);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.CONTENT_TYPE, pick.getType());
		// The gallery's answer is a made-up content Uri, and the crop request must pass it on
		// unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		// Cropping with smile() is what makes temp.png get written.
		crop(screen, picked, smile());
		assertTrue(TEMP.exists());
	}
}
