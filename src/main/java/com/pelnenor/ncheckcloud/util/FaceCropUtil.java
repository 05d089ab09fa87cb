package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import b.c.a.b.l.g.b_2;
import b.c.a.b.l.g.c_2;

public class FaceCropUtil {

    /**
     * Crops to the first detected face, widened by SCALE on each side; returns the input bitmap
     * unchanged when no face is found or the crop throws.
     */
    public static Bitmap cropFace(Bitmap bitmap) {
        Bitmap resizedbitmap = BitmapUtil.compressToConstantSize(bitmap);
        // Detection runs on the smaller copy, so its coordinates are scaled back by this ratio;
        // e.g. 2000 px wide shrunk to 500 gives 4.
        float ratio = ((float) bitmap.getWidth()) / resizedbitmap.getWidth();
        SparseArray<b_2> faces = detectFaces(resizedbitmap);
        if (faces == null || faces.size() == 0) {
            LoggerUtil.log(LOG_TAG, "No faces detected");
        } else {
            b_2 face = faces.valueAt(0);
            // Negative corners are clamped to zero before the box is widened.
            int x = Math.max((int) (face.c().x * ratio), 0), y = Math.max((int) (face.c().y * ratio), 0);
            int width = (int) (face.d() * ratio), height = (int) (face.a() * ratio);
            // widen the face box by SCALE of its size on every side
            float offsetX = width * SCALE, offsetY = height * SCALE;
            width += 2 * offsetX;
            height += 2 * offsetY;
            // Clamping to zero keeps the full widened width, so the right edge is trimmed by the
            // size check below instead.
            x = Math.max((int) (x - offsetX), 0);
            y = Math.max((int) (y - offsetY), 0);
            try {
                // Width and height are cut at the bitmap edge so createBitmap stays in bounds.
                bitmap = Bitmap.createBitmap(bitmap, x, y, ((x + width) <= bitmap.getWidth()) ? width : bitmap.getWidth() - x, ((y + height) <= bitmap.getHeight()) ? height : bitmap.getHeight() - y);
            } catch (Exception e) {
                e.printStackTrace();
                LoggerUtil.log(LOG_TAG, e.toString());
            }
        }
        return bitmap;
    }

    private static SparseArray<b_2> detectFaces(Bitmap bitmap) {
        // Returns null when the detector is not ready, same as the no-face case.
        if (!detector.b()) {
            LoggerUtil.log(LOG_TAG, "Google play service face detector not operational!");
            return null;
        }

        b.c.a.b.l.b_2.a_2 frameBuilder = new b.c.a.b.l.b_2.a_2();
        frameBuilder.b(bitmap);
        b.c.a.b.l.b_2 frame = frameBuilder.a();
        SparseArray<b_2> facesArr = detector.a(frame);
        if (facesArr.size() > 0) {
            return facesArr;
        } else {
            return null;
        }
    }

    private static c_2 detector;
    private static final float SCALE = .25f;
    private static final String LOG_TAG = FaceCropUtil.class.getSimpleName();

    /**
     * Any previous detector is released before a new one replaces it.
     */
    public static void initialize(Context context) {

        if (detector != null)
            detector.d();
        c_2.a_2 builder = new c_2.a_2(context);
        builder.d(false);
        builder.b(0);
        builder.c(0);
        detector = builder.a();

    }
}
