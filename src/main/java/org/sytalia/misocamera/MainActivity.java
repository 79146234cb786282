/*
 * Runs the start screen. On creation it wires the buttons to this activity, styles most of them
 * with a bundled font and loads a banner ad. It then checks external storage for three cascade XML
 * files under dev. If any is missing, it downloads and unpacks an archive through the DownloadFile
 * task before opening Splash; otherwise it opens Splash at once. Taking or picking a picture leads
 * through onActivityResult to a square crop request, whose result is written to temp.png and
 * handed to ProcessImage. The static strPath, bMissing and mProgress fields are shared by
 * onCreate, the download task and unzip.
 */
package org.sytalia.misocamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity implements View.OnClickListener {
	
	private final String TAG = "MISO";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The camera
	 * and album requests both lead into a crop request, and only the crop result starts
	 * processing.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;

	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";	// Publisher ID
	private AdView adView;
	
	/**
	 * Source of the current crop. It is set to the temporary JPEG before the camera starts, or to
	 * the picked URI when the album returns. It is read again when the crop result arrives, to
	 * delete that file.
	 */
	private Uri mImageCaptureUri;
	private Intent mProcess;
	
	private Button mCamera=null;
	private Button mSelect=null;
	private Button mTraining=null;
	private Button mHelp=null;
	private Button mAbout=null;
	
	private TextView mWarning=null;
	
	/**
	 * These are static, so they outlive a single activity instance; for that reason bMissing is
	 * reset in onCreate before the three checks.
	 */
	private static ProgressDialog mProgress;
	private static String strPath;
	private static boolean bMissing=false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mainlayout);
        
        ////////////////////////////////////////////////////////
        mCamera=(Button) findViewById(R.id.takepicture);
        // The activity itself handles every button click, and onClick tells the buttons apart by
        // view id.
        mCamera.setOnClickListener(this);
        
        mSelect=(Button) findViewById(R.id.selectpicture);
        mSelect.setOnClickListener(this);
        
        mTraining=(Button) findViewById(R.id.training);
        mTraining.setOnClickListener(this);
        
        mHelp=(Button) findViewById(R.id.help);
        mHelp.setOnClickListener(this);
        
        mAbout=(Button) findViewById(R.id.about);
        mAbout.setOnClickListener(this);
        
        mWarning=(TextView) findViewById(R.id.warning);
        
        // Each call builds a new Typeface from the same asset file; the about button is not given
        // it.
        mCamera.setTypeface(Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"));
        mSelect.setTypeface(Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"));
        mTraining.setTypeface(Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"));
        mHelp.setTypeface(Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"));
        mWarning.setTypeface(Typeface.createFromAsset(getAssets(), "HeummSangsang172.ttf"));
        
        ////////////////// Adview (admob)
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
        layout.addView(adView);
        
        // An empty request asks for an ad for the banner that was just added to adLayout.
        AdRequest request = new AdRequest();
        
        adView.loadAd(request);

        ////////////////////////////////////////////////////////
        
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
        	// When storage is not mounted, strPath keeps its previous value, which is null on a
        	// first run. The cascade paths below then become strings like
        	// null/dev/haarcascade_eye.xml, which fail to open and mark the file as missing.
        	strPath=Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        Log.d(TAG,String.valueOf(strPath));	// null while the storage is not mounted
        
        // ///////////////////////////// Make Directory
        File dir = new File("/mnt/sdcard/DCIM/MISO");
        
        // mkdir creates only the last path element and simply returns false if it already exists;
        // this folder later holds temp.png and the saved results.
        dir.mkdir();
        
        // /////////////////////////////
        
		bMissing=false;

		/**
		 * For detection etc. normal...
		 */
		try {
        	// Opening the file is what tests for it. Only FileNotFoundException marks it missing;
        	// any other exception while reading is swallowed and the file counts as present.
        	FileInputStream fis = new FileInputStream(strPath+"/dev/haarcascade_frontalface_alt.xml");
        	
			// available() sizes the buffer, the loop reads to the end of the stream, and the bytes
			// are not used.
			byte[] b = new byte[fis.available()];

        	while(fis.read(b) != -1);	// read through the file

			fis.close();

        } catch (FileNotFoundException e) {
        	
        	///////////////////////////////////////////////////////////////
        
            Log.d(TAG,"* no file : "+strPath+"/dev/haarcascade_frontalface_alt.xml");
        	
    		// Creates the dev folder on the first miss so the downloaded archive has a folder to
    		// land in; the other two checks do not repeat this.
    		File devDir = new File(strPath+"/dev/");
    		 
	    	devDir.mkdir();
	    	
			////////////////////////////////////////////
        	bMissing|=true;	// true, if failed
        } catch(Exception e) {
        }

        /**
         * For detection eye etc. normal...
         */
		try {
        	FileInputStream fis = new FileInputStream(strPath+"/dev/haarcascade_eye.xml");
        	
			byte[] b = new byte[fis.available()];

        	while(fis.read(b) != -1);	// read through the file

			fis.close();

        } catch (FileNotFoundException e) {
        	
            Log.d(TAG,"* no file : "+strPath+"/dev/haarcascade_eye.xml");
            
			////////////////////////////////////////////
        	bMissing|=true;	// true, if failed
        } catch(Exception e) {
        }
		
		/**
		 * For detection mouth etc. normal...
		 */
		try {
        	FileInputStream fis = new FileInputStream(strPath+"/dev/haarcascade_mcs_mouth.xml");
        	
			byte[] b = new byte[fis.available()];

        	while(fis.read(b) != -1);	// read through the file

			fis.close();

        } catch (FileNotFoundException e) {
        	
            Log.d(TAG,"* no file : "+strPath+"/dev/haarcascade_mcs_mouth.xml");
            
			////////////////////////////////////////////
        	bMissing|=true;	// true, if failed
        } catch(Exception e) {
        }
		
		// A single missing file is enough to fetch the whole archive. The three arguments are read
		// in doInBackground as the URL, the file name under dev and the progress message. In this
		// branch Splash is started from onPostExecute instead.
		if(bMissing) {
			new DownloadFile().execute(
				"http://downloads.example/xml/haarcascade.zip",	// URL
				"haarcascade.zip",	// filename
				getResources().getString(R.string.download)
			);
		} else {
			startActivity(new Intent(MainActivity.this, Splash.class));
		}
    }
    
    @Override
    public void onDestroy() {
        // The ad view is released before the superclass tears down the activity.
        adView.destroy();
        super.onDestroy();
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
    	// Back is intercepted and answered with a confirm dialog. Returning true consumes the key,
    	// so the default back handling does not also close the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		new AlertDialog.Builder(MainActivity.this)
    		.setTitle(getResources().getString(R.string.confirm))						// Title
    		.setMessage(getResources().getString(R.string.confirm_quit))
    		.setPositiveButton(getResources().getString(R.string.confirm),	// OK button
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,	int whichButton) {
    					// Confirming sends the task to the background and then finishes this
    					// activity. The negative button has no listener and only closes the
    					// dialog.
    					moveTaskToBack(true);
    					finish();
    				}
    			}
    		)
    		.setNegativeButton(getResources().getString(R.string.negative),	// Cancel button
    			null
    		)
    		.show();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		
        if(v.getId()==R.id.takepicture) {
        	
        	Log.d(TAG, "onClick - snag");
        	
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is tmp_ plus the current millisecond count, in the storage root. The camera
			// writes its full image there, and the URI is kept in the field because the result
			// handler builds the crop request from it.
			String url = "tmp_" + String.valueOf(System.currentTimeMillis()) +".jpg";
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PICK_FROM_CAMERA);
			
        } else if(v.getId()==R.id.selectpicture){
        	
        	Log.d(TAG, "onClick - select");
        	
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Picks from the image content type; the chosen image's URI comes back as the result
			// intent's data.
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, PICK_FROM_ALBUM);
			
        } else if(v.getId()==R.id.training){
        	
        	Log.d(TAG, "onClick - training");
        	
        	Toast.makeText(this, getResources().getString(R.string.see_later), 1500).show();
        	
        } else if(v.getId()==R.id.help) {
        	
        	Log.d(TAG, "onClick - help");
        	
        	startActivity(new Intent(MainActivity.this, Help.class));
        	
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A non-OK result, for example backing out of the camera, the picker or the crop screen,
		// ends here without deleting the temporary file.
		if (resultCode != RESULT_OK)
			return;

		Bitmap bitmap = null;

		switch (requestCode) {

		// There is no break: after storing the picked URI, control falls through into the camera
		// case, so both sources go to the same crop request.
		case PICK_FROM_ALBUM: {
			mImageCaptureUri = data.getData();
		}

		case PICK_FROM_CAMERA: {
			// Asks an external crop activity for a square 1:1 result scaled to 400 by 400 and
			// returned inline as the data extra, which CROP_FROM_CAMERA reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");

			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_FROM_CAMERA);

			break;
		}

		case CROP_FROM_CAMERA: {
			Bundle extras = data.getExtras();

			if (extras != null && extras.getParcelable("data") != null) {
				
				bitmap = (Bitmap) extras.getParcelable("data");
				
				///////////////////////////////////////
				int W = bitmap.getWidth();
				int H = bitmap.getHeight();
				
				try
				{
				  FileOutputStream out;
				  
				  // A write failure is only logged; ProcessImage is still started with this path.
				  out = new FileOutputStream("/mnt/sdcard/DCIM/MISO/temp.png");
				  bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				  out.flush();
				  out.close();
				}
				catch (Exception e)
				{
					Log.d(TAG, "* Exception : "+e.toString());
				}

				////////////////////////////////////////
				
				Log.d(TAG, "* Call new process intent + data!");
				
				mProcess = new Intent(MainActivity.this, ProcessImage.class);
				
				mProcess.putExtra("picture","/mnt/sdcard/DCIM/MISO/temp.png");
				mProcess.putExtra("width", W);
				mProcess.putExtra("height", H);
				
				startActivity(mProcess);
			}
			
			// Runs even when no bitmap came back. For a camera shot this removes the temporary
			// JPEG; if the URI's path names no file on disk, nothing is deleted.
			File f = new File(mImageCaptureUri.getPath());
			
			if (f.exists()) {
				f.delete();
			}
			
			break;
		}
    }
}

/*
	Download from server!
	
*/
	class DownloadFile extends AsyncTask<String, Integer, String> {
	
	/**
	 * Shows a horizontal 0 to 100 dialog before the download. setCancelable(false) blocks back, so
	 * the cancel button, which calls cancel(true) to interrupt the task, is the only way out.
	 */
	@Override
	protected void onPreExecute() {
		
		Log.d(TAG, "* Downloadfile asynctask : preExcute");
		
		mProgress = new ProgressDialog(MainActivity.this);
		
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage("Wait...");
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
		mProgress.setProgress(0);
		mProgress.setMax(100);
		mProgress.setSecondaryProgress(0);
		
		mProgress.setButton(getResources().getString(R.string.cancel),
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

	    Log.d(TAG, "* Downloadfile asynctask : doInBackground");
	    // The message change is posted to the UI thread because doInBackground runs off it;
	    // strData[2] is the localized text passed from onCreate.
	    runOnUiThread(new Runnable() {
	    	public void run() {
	    		mProgress.setMessage(strData[2]);
	    	}
	    });
	    
	    try {
	    	URL url = new URL(strData[0]);
	    	
		    URLConnection connection = url.openConnection();
		    
	    	connection.connect();
	    	
	    	// The reported length drives the percentage. The body is then read through
	    	// url.openStream, which opens a new connection to the same URL.
	    	int lengthOfFile = connection.getContentLength();
	    	
	    	// The archive is written under /mnt/sdcard/dev with the name given in strData[1],
	    	// replacing any earlier copy.
	    	String destPath = "/mnt/sdcard/dev/" + strData[1];
			
	    	InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(destPath);
	
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			
			while ((count = input.read(data)) != -1) {
			    total += count;
			    // Percentage of bytes received so far: 51200 of 102400 gives 50. A reported length
			    // of 0 throws ArithmeticException, and the catch below turns that into
			    // cancellation.
			    publishProgress((int)(total * 100 / lengthOfFile));
				output.write(data, 0, count);
			}
	
			output.flush();
			output.close();
			input.close();
	        
	    } catch(Exception e) {
	    	cancel(false);	// no archive to unzip: onCancelled runs instead of onPostExecute
	    }
	    
	    return null;
	}

	public void onProgressUpdate(Integer... args) {
		// Runs on the UI thread with each value published from the read loop.
		mProgress.setProgress(args[0]);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		// Runs only if the task was not cancelled. Unzipping happens here on the UI thread; then
		// Splash starts and the dialog closes.
		mProgress.setMessage(getResources().getString(R.string.decomp));
		unzip("/mnt/sdcard/dev/haarcascade.zip","/mnt/sdcard/dev/");
		
		startActivity(new Intent(MainActivity.this, Splash.class));
		
		mProgress.dismiss();
	}

	@Override
	protected void onCancelled() {
		// Reached after the cancel button or a download failure; Splash is not started.
		mProgress.dismiss();
	}
}

	/**
	 * Extracts each zip entry at src into dest. Names are appended directly, so dest must end with
	 * a separator, as in /mnt/sdcard/dev/ followed by haarcascade_eye.xml. An I/O error is printed
	 * and stops the extraction, leaving the entries written so far in place.
	 */
	private void unzip(String src, String dest) {
	
		try {
			FileInputStream fs = new FileInputStream(src);
			ZipInputStream zs = new ZipInputStream(new BufferedInputStream(fs));
			ZipEntry entry = null;
			
			while ((entry = zs.getNextEntry()) != null) {
				
				String entryName = entry.getName();
				File file = new File(dest + entryName);
				
				// skip entries that would land outside the destination directory
				if (!file.getCanonicalPath().startsWith(new File(dest).getCanonicalPath() + File.separator))
					continue;
				
				// Existing files are kept, so a rerun never overwrites entries that were extracted
				// earlier.
				if (file.exists())
					continue;

				// Directory entries are only created. A file entry can be written only if its
				// parent folder already exists.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				
				int size;
				byte[] buf = new byte[4096];
				
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, buf.length);
	
				// Reads to the end of the current entry, not of the whole archive; getNextEntry
				// then moves to the next one.
				while ((size = zs.read(buf, 0, buf.length)) != -1)
					bos.write(buf, 0, size);
	
				bos.flush();
				bos.close();
			}
			
			zs.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
