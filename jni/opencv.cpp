// The app's own JNI library (libopencv.so): the natives of OpenCV.java that the app
// calls, on OpenCV's cascade classifiers. The others stay declared and unwritten.
#include <jni.h>
#include <opencv2/opencv.hpp>
#include <algorithm>
#include <cstdio>

using namespace cv;
using std::vector;

static CascadeClassifier faceCascade, eyeCascade, mouthCascade, noseCascade;
static Mat source;          // the picture, BGR
static vector<Rect> eyes;   // found in the face's upper half, at most two
static Rect mouth;          // found in the face's lower half; empty when none
static int mouthStrength;   // how many raw detections stand behind the mouth
static char score[32] = "0/0/0/0";

static bool load(JNIEnv *env, CascadeClassifier &cascade, jstring path) {
	const char *p = env->GetStringUTFChars(path, 0);
	bool ok = cascade.load(p);
	env->ReleaseStringUTFChars(path, p);
	return ok;
}

static bool largerArea(const Rect &a, const Rect &b) { return a.area() > b.area(); }

extern "C" {

JNIEXPORT jboolean JNICALL Java_org_sytalia_misocamera_OpenCV_initFaceDetection(
		JNIEnv *env, jobject, jstring facePath, jstring eyePath, jstring mouthPath, jstring nosePath) {
	return load(env, faceCascade, facePath) && load(env, eyeCascade, eyePath)
		&& load(env, mouthCascade, mouthPath) && load(env, noseCascade, nosePath);
}

// Buf holds the pixels as Bitmap.getPixels gives them: ARGB ints, that is B,G,R,A bytes.
JNIEXPORT jboolean JNICALL Java_org_sytalia_misocamera_OpenCV_setSourceImage(
		JNIEnv *env, jobject, jintArray buf, jint w, jint h) {
	jint *pixels = env->GetIntArrayElements(buf, 0);
	cvtColor(Mat(h, w, CV_8UC4, pixels), source, COLOR_BGRA2BGR);
	env->ReleaseIntArrayElements(buf, pixels, JNI_ABORT);
	return true;
}

JNIEXPORT jboolean JNICALL Java_org_sytalia_misocamera_OpenCV_FaceDetectFeatures(JNIEnv *, jobject) {
	mouth = Rect();
	eyes.clear();
	mouthStrength = 0;
	if (source.empty() || faceCascade.empty())
		return false;

	Mat gray;
	cvtColor(source, gray, COLOR_BGR2GRAY);
	equalizeHist(gray, gray);

	vector<Rect> faces;
	faceCascade.detectMultiScale(gray, faces, 1.1, 3);
	if (faces.empty())
		return false;
	Rect face = *std::min_element(faces.begin(), faces.end(), largerArea);	// the largest

	// the eye cascade fires on nose and mouth too: count only the face's upper half
	Rect upper(face.x, face.y, face.width, face.height / 2);
	eyeCascade.detectMultiScale(gray(upper), eyes, 1.1, 3);
	std::sort(eyes.begin(), eyes.end(), largerArea);
	if (eyes.size() > 2)
		eyes.resize(2);
	for (Rect &e : eyes)
		e += upper.tl();

	// at scale 1.7 a smile gathers many detections (20 to 100), a neutral mouth few (0 to 10)
	Rect lower(face.x, face.y + face.height / 2, face.width, face.height - face.height / 2);
	vector<Rect> mouths;
	vector<int> detections;
	mouthCascade.detectMultiScale(gray(lower), mouths, detections, 1.7, 1);
	for (size_t i = 0; i < mouths.size(); i++) {
		if (detections[i] > mouthStrength) {
			mouthStrength = detections[i];
			mouth = mouths[i] + lower.tl();
		}
	}
	return true;
}

/*
 * The score "E/M/S1/S2": E eyes found (0 to 2), M mouths found (0 or 1),
 * S1 = 25 points an eye (0 to 50), S2 = the mouth's detections, at most 60 (0 to 60).
 * The view grades S1+S2 (A at 100, F under 60): both eyes and a broad smile (50 or more
 * detections) reach A, a neutral mouth (10 or fewer) leaves F or E; no face is "0/0/0/0".
 */
JNIEXPORT void JNICALL Java_org_sytalia_misocamera_OpenCV_findPoint(JNIEnv *, jobject) {
	const Scalar red(0, 0, 255);
	for (const Rect &e : eyes)
		circle(source, (e.tl() + e.br()) / 2, 3, red, FILLED);
	if (!mouth.empty()) {
		circle(source, Point(mouth.x, mouth.y + mouth.height / 2), 3, red, FILLED);
		circle(source, Point(mouth.x + mouth.width, mouth.y + mouth.height / 2), 3, red, FILLED);
	}
	int m = mouth.empty() ? 0 : 1;
	snprintf(score, sizeof score, "%d/%d/%d/%d", (int) eyes.size(), m, 25 * (int) eyes.size(),
		m ? std::min(mouthStrength, 60) : 0);
}

JNIEXPORT jstring JNICALL Java_org_sytalia_misocamera_OpenCV_getScore(JNIEnv *env, jobject) {
	return env->NewStringUTF(score);
}

JNIEXPORT jbyteArray JNICALL Java_org_sytalia_misocamera_OpenCV_getSourceImage(JNIEnv *env, jobject) {
	vector<uchar> png;
	if (!source.empty())
		imencode(".png", source, png);
	jbyteArray bytes = env->NewByteArray(png.size());
	env->SetByteArrayRegion(bytes, 0, png.size(), (const jbyte *) png.data());
	return bytes;
}

}
