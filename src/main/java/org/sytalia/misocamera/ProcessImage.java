/*
 * Shows a scored result for a cropped photo. onCreate reads the picture path from the intent,
 * fixes the size at 400 by 400, sets up native face detection with cascade files under /sdcard/dev
 * and starts DoDetect. DoDetect passes the image's pixels to the native OpenCV object off the UI
 * thread. Back on the UI thread it takes an encoded result image and a slash-separated score
 * string, deletes temp.png and installs ViewWithRedDot. That view draws the shrunken result, the
 * points and a grade from these static fields, and the save menu item writes that drawing out as a
 * PNG.
 */
package org.sytalia.misocamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class ProcessImage extends Activity {
	
	private static final String TAG = "MISO";
	/////////////////////////////////////////////////
	private static int width=0;
	private static int height=0;
	/////////////////////////////////////////////////
	private static String picture=null;
	private static Intent mIntent=null;
	/////////////////////////////////////////////////
	private static Bitmap finalimage = null;
	private static Bitmap bmp = null;
	private static Bitmap nbmp= null;
	private static Bitmap retbmp = null;
	private static Bitmap nretbmp = null;
	private static ImageView mImage=null;
	/////////////////////////////////////////////////
	private static String scoreText=null;
	/////////////////////////////////////////////////
	private static ProgressDialog mProgress;
	/////////////////////////////////////////////////
	private static ViewWithRedDot redDotView=null;
	private Bitmap mBitmap;
	private static String [ ] score=null;
	
	/////////////////////////////////////////////////
	private static OpenCV mOpenCV = null;
	
	private static String FACE_CASCADE_PATH = "/sdcard/dev/haarcascade_frontalface_alt.xml";
	private static String EYE_CASCADE_PATH = "/sdcard/dev/haarcascade_eye.xml";
	private static String MOUTH_CASCADE_PATH = "/sdcard/dev/haarcascade_mcs_mouth.xml";
	private static String NOSE_CASCADE_PATH = "/sdcard/dev/haarcascade_mcs_mouth.xml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/////////////////////////////////////////////////
		mIntent = getIntent();
		width=mIntent.getIntExtra("width",0);
		height=mIntent.getIntExtra("height",0);
		picture=mIntent.getStringExtra("picture");
		
		// Any size passed in is replaced with 400 by 400. getPixels in DoDetect needs a decoded
		// image at least that large; a smaller one makes it throw.
		if(width!=400) {
			width=400;
		}
		
		if(height!=400) {
			height=400;
		}
		
		if(picture==null) {
			picture="/mnt/sdcard/DCIM/MISO/temp.png";
		}
		/////////////////////////////////////////////////
		
		nbmp = BitmapFactory.decodeResource(getResources(), R.drawable.dodetect);
		
		// A placeholder with four fields, so score has indexes 0 to 3 before the native score
		// arrives.
		scoreText="0/0/0/0";
		score=scoreText.split("/");
		
		mOpenCV = new OpenCV();

		/**
		 * JNI init
		 */
		
		OpenCVInit();
		
		// Detection setup has already run on the UI thread. The view built next is attached only
		// in onPostExecute.
		new DoDetect().execute("power!");
		
		redDotView = new ViewWithRedDot(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, getResources().getString(R.string.export)).setIcon(R.drawable.ico_export);	// menuItem export
		menu.add(0, 2, 0, getResources().getString(R.string.save)).setIcon(R.drawable.ico_save);		// menuItem SaveAs
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Items are matched by their localized titles, not by the ids 1 and 2 given in
		// onCreateOptionsMenu.
		if(item.getTitle().equals(getResources().getString(R.string.export))){
			
    		Log.d(TAG, "onMenuClick - export");
    		
    		Toast.makeText(this, getResources().getString(R.string.see_later), 1000).show();
    		
		}else if(item.getTitle().equals(getResources().getString(R.string.save))){

    		Log.d(TAG, "onMenuClick - saveas");
    		
    		if(saveView(redDotView)) {
    			Toast.makeText(this, getResources().getString(R.string.savecomp), 1000).show();
    		}
		}
		return true;
	}
	
	private boolean saveView(View view) {
		
		Bitmap bitmap;
		Canvas canvas;
		FileOutputStream fos;
		String name = "/mnt/sdcard/DCIM/MISO/miso_"+System.currentTimeMillis()+".png";

		// Redraws the view at its current size into an RGB_565 bitmap, so transparency is dropped.
		// On a write error it returns false and no toast is shown.
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		view.draw(canvas);

		try {
			
			fos = new FileOutputStream(name);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			
		} catch (Exception e) {
			
			Log.e(TAG, "canvas to bitmap image error (Exception) - " + e.toString());
			return false;
		}

		// ask the media scanner to add the saved picture
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ name)));
        return true;
    }
	

	/**
	 * JNI init
	 */
	
	private void OpenCVInit() {
		
		Log.i(TAG, "start OpenCVInit");

		// A false result is only logged, and DoDetect still runs against the native object.
		if(mOpenCV.initFaceDetection(
					FACE_CASCADE_PATH, 
					EYE_CASCADE_PATH,
					MOUTH_CASCADE_PATH, 
					NOSE_CASCADE_PATH
			)!=true) {
			
			Log.i(TAG, "Failed to initialize face detection!");
		}
		
		Log.i(TAG, "end OpenCVInit");
	}
	
	
	/**
	 * Do Detection Processing
	 */
	class DoDetect extends AsyncTask<String, Integer, String> {
		
		Matrix matrix;
		
		@Override
		protected void onPreExecute() {
			
			Log.d(TAG, "* doDetect asynctask");

			mProgress = new ProgressDialog(ProcessImage.this);
			
			// Set progressdialog circle style
			
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(getResources().getString(R.string.recon));
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.setSecondaryProgress(0);
			
			mProgress.setButton(getResources().getString(R.string.negative),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							cancel(true);
						}
					}
			);
			
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... strData) {

		    Log.d(TAG, "* doDetect asynctask : doInBackground");
		    
		    bmp = BitmapFactory.decodeFile(picture);
		    
		    // Scale factors for the displayed copy: 200/400 = 0.5 across and 198/400 = 0.495 down,
		    // so a 400 by 400 image becomes 200 by 198. onPostExecute reuses this matrix, and
		    // because it runs after this method the matrix is already set.
		    int newW=200;
		    int newH=198;
		    
		    float scaleW = ((float)newW) / 400;
		    float scaleH = ((float)newH) / 400;
		    
		    matrix = new Matrix();

		    matrix.postScale(scaleW, scaleH);
		    
		    nbmp = Bitmap.createBitmap(bmp, 0, 0, 400, 400, matrix, true);
			////////////////////////////////////
		    
			/**
			 * SetSourceImage For Detection.
			 */
		    
		    int[ ] pixels = new int[height * width];
		    
		    // Packed ARGB ints, one per pixel with a row stride of width, so the native side
		    // receives the full 400 by 400 source.
		    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		    mOpenCV.setSourceImage(pixels, width, height);
		    
		    //////////////////////////////////////////////////////////////
			/**
			 * Detecting Features...
			 */
		    
		    if(mOpenCV.FaceDetectFeatures()) {
		    	Log.d(TAG, "zzz 얼굴 호출함!");
		    }
		    
		    // Called whether or not FaceDetectFeatures reported success.
		    mOpenCV.findPoint();
			
		    Log.d(TAG, "* NOW WE RECV NEW IMAGE");
		    
		    return null;
		}
	
		public void onProgressUpdate(Integer... args) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			/**
			 * Set Retimage to bmp
			 */
			
			byte[ ] imageData = mOpenCV.getSourceImage();
			// The encoded bytes are decoded, then shrunk with the task's matrix into the 200 by
			// 198 copy that ViewWithRedDot draws.
			retbmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			
			nretbmp = Bitmap.createBitmap(retbmp, 0, 0, 400, 400, matrix, true);
			
			scoreText=mOpenCV.getScore();	// check score!
			
			// onDraw reads four integer fields from this split, for example 2/1/45/40.
			score=scoreText.split("/");
			
			// Final delete!
			File f = new File("/mnt/sdcard/DCIM/MISO/temp.png");
			
			if (f.exists()) {
				f.delete();
			}
			
			// The result view is attached only now, so onDraw never runs before nretbmp and score
			// have been set here.
			setContentView(redDotView);
			mProgress.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			// Reached through the negative button, which calls cancel(true).
			mProgress.dismiss();
			finish();	// no result to show
		}
	}
	
	class ViewWithRedDot extends View {
		
	    public ViewWithRedDot(Context context) {
	    	
	        super(context);
	        
	        // texture! image!
	        finalimage = BitmapFactory.decodeResource(getResources(), R.drawable.saveas);
	        
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	
	      super.onDraw(canvas);
	      
	      // Everything is laid out on a 240 by 420 virtual canvas and stretched to the real size.
	      // A 480 by 840 canvas scales both axes by 2, so text size 18 draws at 36.
	      float ScaleX = ((float)canvas.getWidth())/240;
	      float ScaleY = ((float)canvas.getHeight())/420;
	      
	      canvas.scale(ScaleX,ScaleY);
	      
	      canvas.drawColor(Color.WHITE);
	      
	      Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);

	      Typeface mType = Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"); 

	      txt.setTextSize(18);
	      txt.setTypeface(mType);
	      
	      ///////////////////////////////////////////////////
	      	      
	      canvas.drawBitmap(finalimage, 0, 0, txt);

	      // The shrunken result is placed at (18, 46) on top of the background image.
	      canvas.drawBitmap(nretbmp, 18, 46, txt);
	      
	      // The total is fields 2 and 3. With 2/1/45/40 it is 85, which falls in the 80 band and
	      // gives grade_c. A field that is not an integer makes Integer.valueOf throw.
	      int sc=Integer.valueOf(score[2])+Integer.valueOf(score[3]);
	      
	      txt.setColor(Color.RED);
	      canvas.drawText(String.valueOf(sc)+getResources().getString(R.string.point),172,272, txt);
	      
	      txt.setColor(Color.BLACK);
	      canvas.drawText(score[2]+" "+getResources().getString(R.string.point),130,301, txt);
	      canvas.drawText(score[3]+" "+getResources().getString(R.string.point),130,322, txt);
	      
	      String grade;
	      
	      if(sc>=100) {
	    	 grade=getResources().getString(R.string.grade_a);
	      } else if(sc>=90) {
		 grade=getResources().getString(R.string.grade_b);
	      } else if(sc>=80) {
		 grade=getResources().getString(R.string.grade_c);
	      } else if(sc>=70) {
		 grade=getResources().getString(R.string.grade_d);
	      } else if(sc>=60) {
	    	 grade=getResources().getString(R.string.grade_e);
	      } else {
	    	 grade=getResources().getString(R.string.grade_f);
	      }
	      
	      // Fields 0 and 1 must be exactly 2 and 1, otherwise grade_fail replaces any grade:
	      // 1/1/60/50 totals 110 but still fails.
	      if(Integer.valueOf(score[0])!=2||Integer.valueOf(score[1])!=1) {
	    	 grade=getResources().getString(R.string.grade_fail); 
	      }
	      
	      txt.setTextSize(15);
	      canvas.drawText(grade,21,345, txt);

	    }
	    
	}
}
