/*
 * Crops a bitmap to the first face found by the Play services face detector, padded on every side,
 * and returns the bitmap unchanged when no face is found or the crop fails. Detection runs on a
 * smaller copy from BitmapUtil, and the face box is scaled back to the original's pixels. The
 * shared detector is built only by initialize, which must run before cropFace.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

public class FaceCropUtil {

    public static Bitmap cropFace(Bitmap bitmap) {
        Bitmap resizedBitmap = BitmapUtil.compressToConstantSize(bitmap);
        // Maps detection coordinates back to the original: for a 2000 px wide original and a 500
        // px copy the ratio is 4, so a face at x 100 in the copy starts at x 400.
        float ratio = ((float) bitmap.getWidth()) / resizedBitmap.getWidth();
        SparseArray<Face> faces = detectFaces(resizedBitmap);
        if (faces == null || faces.size() == 0) {
            LoggerUtil.log(LOG_TAG, "No faces detected");
        } else {
            Face face = faces.valueAt(0);
            int x = Math.max((int) (face.getPosition().x * ratio), 0), y = Math.max((int) (face.getPosition().y * ratio), 0);
            int width = (int) (face.getWidth() * ratio), height = (int) (face.getHeight() * ratio);
            // widen the face box by SCALE of its size on every side
            float offsetX = width * SCALE, offsetY = height * SCALE;
            // With a 200 px wide face the offset is 50, so the box grows to 300 px and its left
            // edge moves 50 px left, stopped at 0 below.
            width += 2 * offsetX;
            height += 2 * offsetY;
            x = Math.max((int) (x - offsetX), 0);
            y = Math.max((int) (y - offsetY), 0);
            try {
                // Width and height are cut where the box would pass the right or bottom edge;
                // createBitmap throws on a region it can't take, and the catch then keeps the
                // uncropped bitmap.
                bitmap = Bitmap.createBitmap(bitmap, x, y, ((x + width) <= bitmap.getWidth()) ? width : bitmap.getWidth() - x, ((y + height) <= bitmap.getHeight()) ? height : bitmap.getHeight() - y);
            } catch (Exception e) {
                e.printStackTrace();
                LoggerUtil.log(LOG_TAG, e.toString());
            }
        }
        return bitmap;
    }

    private static SparseArray<Face> detectFaces(Bitmap bitmap) {
        // Returns null both here and when nothing is found, so cropFace treats both as no face.
        if (!detector.isOperational()) {
            LoggerUtil.log(LOG_TAG, "Google play service face detector not operational!");
            return null;
        }

        Frame.Builder frameBuilder = new Frame.Builder();
        frameBuilder.setBitmap(bitmap);
        Frame frame = frameBuilder.build();
        SparseArray<Face> facesArr = detector.detect(frame);
        if (facesArr.size() > 0) {
            return facesArr;
        } else {
            return null;
        }
    }

    private static FaceDetector detector;
    private static final float SCALE = .25f;
    private static final String LOG_TAG = FaceCropUtil.class.getSimpleName();

    public static void initialize(Context context) {

        // Releasing the previous detector before replacing it lets initialize be called more than
        // once.
        if (detector != null)
            detector.release();
        FaceDetector.Builder builder = new FaceDetector.Builder(context);
        // Only the face bounding box is read, so tracking, classification and landmarks are turned
        // off.
        builder.setTrackingEnabled(false);
        builder.setClassificationType(FaceDetector.NO_CLASSIFICATIONS);
        builder.setLandmarkType(FaceDetector.NO_LANDMARKS);
        detector = builder.build();

    }
}
