/*
 * Tests the scoring screen end to end. Each picture goes through PictureTest's camera and crop
 * flow, ProcessImage is built from the intent that results, and Device.settle runs its background
 * detection to the end. The result view is then drawn onto a 240x420 bitmap through a Canvas that
 * records each drawText call in texts. Those strings must be the total, the eye points, the mouth
 * points and the grade, in that order. Other tests cover the red marks on a found face, the
 * no-face and one-eye cases, and the two options-menu items.
 */
package org.sytalia.misocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessImageTest {
	private PausedExecutorService executor;
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty list.
	 */
	private final List<String> texts = new ArrayList<>();

	@Before
	public void start() throws Exception {
		executor = Device.mount();
		// Puts the cascades in dev/, as a finished download would.
		Device.clear(true);
	}

	/** Scores the picture from the main screen on, and hands back ProcessImage showing the result. */
	private ProcessImage score(Bitmap picture) throws Exception {
		ProcessImage process = Robolectric.buildActivity(ProcessImage.class, PictureTest.takePicture(picture))
				.setup().get();
		// The spinner must already be showing with the recon message before any background work
		// runs, and it must be gone once everything has settled.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals(process.getString(R.string.recon), shadowOf(spinner).getMessage().toString());
		Device.settle(executor);
		assertFalse(spinner.isShowing());
		// The temporary crop is deleted once scoring is done.
		assertFalse(new File(Device.MISO, "temp.png").exists());
		return process;
	}

	private static View result(ProcessImage process) {
		// The result view is the activity's content view, which is the first child of
		// android.R.id.content.
		return ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the result view; the texts it draws (total, the eyes' and the mouth's points, grade) go to texts. */
	private Bitmap draw(View view) {
		Bitmap drawn = Bitmap.createBitmap(240, 420, Bitmap.Config.ARGB_8888);
		// The overriding Canvas records text instead of painting it, so texts fills up in draw
		// order and the bitmap gets no glyphs.
		view.draw(new Canvas(drawn) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return drawn;
	}

	/** Scores the picture; the result view must draw these points (total, eyes, mouth) and grade. Hands back the drawing. */
	private Bitmap assertScored(Bitmap picture, String total, String eyes, String mouth, int grade) throws Exception {
		ProcessImage process = score(picture);
		String pt = process.getString(R.string.point);
		Bitmap drawn = draw(result(process));
		// The total is followed directly by the point string, while each part has a space first;
		// for the smile the list reads 110+pt, 50 +pt, 60 +pt, then the grade text.
		assertEquals(Arrays.asList(total + pt, eyes + " " + pt, mouth + " " + pt, process.getString(grade)), texts);
		return drawn;
	}

	@Test
	public void smilingFaceWithBothEyesGetsTheTopGradeAndRedDots() throws Exception {
		// 50 points for the eyes plus 60 for the mouth give the total of 110.
		Bitmap drawn = assertScored(PictureTest.smile(), "110", "50", "60", R.string.grade_a);
		int red = 0;	// the found points, on the picture at 18,46 (200x198)
		for (int y = 46; y < 244; y++)
			for (int x = 18; x < 218; x++)
				if (Color.red(drawn.getPixel(x, y)) > 200 && Color.green(drawn.getPixel(x, y)) < 60)
					red++;
		assertTrue(red > 0);
	}

	@Test
	public void pictureWithoutAFaceFails() throws Exception {
		// A plain light-grey 400x400 bitmap has no face, so every part scores 0 and the total is
		// 0.
		Bitmap wall = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		wall.eraseColor(Color.LTGRAY);
		assertScored(wall, "0", "0", "0", R.string.grade_fail);
	}

	@Test
	public void oneEyeFoundFailsEvenWithASmile() throws Exception {
		Bitmap oneEye = PictureTest.smile().copy(Bitmap.Config.ARGB_8888, true);
		Paint skin = new Paint();
		skin.setColor(Color.rgb(210, 160, 130));
		// With one eye hidden the eyes drop from 50 to 25 and the total from 110 to 85; the mouth
		// keeps its 60, yet the grade still fails.
		new Canvas(oneEye).drawRect(220, 135, 285, 175, skin);	// over her left eye
		assertScored(oneEye, "85", "25", "60", R.string.grade_fail);
	}

	@Test
	public void saveWritesTheResultViewAsPng() throws Exception {
		ProcessImage process = score(PictureTest.smile());
		View view = result(process);
		// Menu item id 2 is save; performPanelIdentifierAction returns true when the item is
		// handled.
		assertTrue(process.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0));

		// Only names of the form miso_, digits, then .png are counted, so exactly one saved result
		// is expected and temp.png does not match.
		File[] saved = Device.MISO.listFiles((dir, name) -> name.matches("miso_\\d+\\.png"));
		assertEquals(1, saved.length);
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		// The PNG has the view's laid-out width and height.
		assertEquals(view.getWidth(), png.getWidth());
		assertEquals(view.getHeight(), png.getHeight());
		// The first broadcast must ask the media scanner to index the saved file.
		Intent scan = shadowOf(process.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals(process.getString(R.string.savecomp), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportSaysSeeLater() throws Exception {
		ProcessImage process = score(PictureTest.smile());
		// Menu item id 1 is export, which only shows a toast.
		assertTrue(process.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0));
		assertEquals(process.getString(R.string.see_later), ShadowToast.getTextOfLatestToast());
	}
}
