package org.sytalia.misocamera;

import android.graphics.Rect;

public class OpenCV {
	static {
		System.loadLibrary("opencv");
	}
	
	/**
	 * Create Camera Socket!
	 * 
	 * @param host
	 * @param port
	 * @param Width
	 * @param Height
	 * 
	 * @return
	 */
	public native  boolean
	createSocketCapture(String host, String port, int Width, int Height);
	public native  void 
	releaseSocketCapture();
	public native  boolean
	grabSourceImageFromCapture();
	
	
	/**
	 * Detect Tools!
	 * 
	 * @param FaceCascadePath
	 * @param EyeCascadePath
	 * @param MouthCascadePath
	 * @param NoseCascadePath
	 * 
	 * @return initialize of face detection by loading cascade detection.
	 */
	public native  boolean
	initFaceDetection(String FaceCascadePath, String EyeCascadePath, String MouthCascadePath, String NoseCascadePath);
	public native  void 
	releaseFaceDetection();
	
	/**
	 * Set SourceImage / FinalImage
	 * 
	 * @param Buf
	 * @param W
	 * @param H
	 * 
	 * @return set int array.
	 */
	public native  boolean
	setSourceImage(int [ ] Buf, int W, int H);			// set source
	public native  boolean
	setFinalImage(int [ ] Buf, int W, int H);			// set final image
	
	/**
	 * Detect Features!
	 *  
	 * @return result
	 */
	public native  boolean
	FaceDetectFeatures();
	public native boolean 
	highlightFaces();
	public native boolean 
	FaceDetectOK();

	/**
	 * Color face detection
	 *  
	 * @return result
	 */
	public native  Rect [ ]
	findAllFaces();
	public native  Rect
	findSingleFace();

    /**
	 * Get SourceImage
	 * 
	 * @return encoded image bytes
	 */
	public native  byte [ ]
	getSourceImage();

	public native  void
	findPoint();
	
	/**
	 * edge detection
	 *  
	 * @return result
	 */
	public native  byte[ ]
	findContours(int[ ] Buf, int W, int H);

	public native  String
	getScore();
	
	
	public native  byte[ ]
	myCV();
	
}
