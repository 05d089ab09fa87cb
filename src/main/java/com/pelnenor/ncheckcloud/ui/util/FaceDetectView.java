/*
 * Draws a bitmap scaled to fit the view, centered along the axis with spare room, and overlays
 * corner-bracket marks around faces in three colour groups. setIdentificationDetails reads the
 * session's identification map, sorts each detected face into matched (green), unknown (red) or
 * differently assigned (yellow) lists, then builds Face objects through initFaces. onDraw redraws
 * the image, recomputes every circle against the current canvas scale and draws each group with
 * its own paint. setBitmap replaces the image and drops all face data, so setIdentificationDetails
 * must run after it for marks to appear.
 */
package com.pelnenor.ncheckcloud.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceDetectView extends View {

    /**
     * Scale from the most recent onDraw with a bitmap; onDraw reuses it for every face circle in
     * that pass.
     */
    private BitmapScales currentBitmapScale;

    /**
     * Result of drawBitmap: the fit ratio, the offsets that center the image, and the drawn image
     * size in canvas pixels.
     */
    class BitmapScales {
        private double scale;
        private double scaledImageHeight;
        private double scaledImageWidth;
        private double shiftX;
        private double shiftY;

        double getScale() {
            return scale;
        }

        public double getScaledImageHeight() {
            return scaledImageHeight;
        }

        public double getScaledImageWidth() {
            return scaledImageWidth;
        }

        double getShiftX() {
            return shiftX;
        }

        double getShiftY() {
            return shiftY;
        }

        void setScale(double scale) {
            this.scale = scale;
        }

        void setScaledImageHeight(double scaledImageHeight) {
            this.scaledImageHeight = scaledImageHeight;
        }

        void setScaledImageWidth(double scaledImageWidth) {
            this.scaledImageWidth = scaledImageWidth;
        }

        void setShiftX(double shiftX) {
            this.shiftX = shiftX;
        }

        void setShiftY(double shiftY) {
            this.shiftY = shiftY;
        }
    }

    private static final String LOG_TAG = FaceDetectView.class.getSimpleName();
    /**
     * Green for matched faces, red for faces with no person and no assignment, yellow for faces
     * assigned to someone else.
     */
    private final Paint mFacePaint;
    private final Paint mFaceUnIdentifiedPaint;
    private final Paint mFaceDifferentIdentifiedPaint;

    private Bitmap mBitmap;
    /**
     * Raw face entries per group; mDetectedFaces, nonDetectedFaces and differentAssignedFaces feed
     * mFaces, mUnIdentifiedFaces and mDifferentIdentifiedFaces respectively.
     */
    private List<IdentifiedPersonView> mDetectedFaces;
    private List<Face> mFaces;
    private List<IdentifiedPersonView> nonDetectedFaces;
    private List<Face> mUnIdentifiedFaces;
    private List<Face> mDifferentIdentifiedFaces;
    private List<IdentifiedPersonView> differentAssignedFaces;

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFacePaint.setColor(Color.GREEN);
        mFacePaint.setStyle(Paint.Style.STROKE);
        mFacePaint.setStrokeWidth(3);

        // 55 px dash, 10 px gap, phase 1; the width of 3 set below is replaced by updateStrokeSize
        // on every draw.
        mFacePaint.setPathEffect(new DashPathEffect(new float[] { 55, 10 }, 1));
        mFacePaint.setStrokeCap(Paint.Cap.ROUND);
        mFacePaint.setStrokeJoin(Paint.Join.ROUND);

        mFaceUnIdentifiedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFaceUnIdentifiedPaint.setColor(Color.RED);
        mFaceUnIdentifiedPaint.setStyle(Paint.Style.STROKE);
        mFaceUnIdentifiedPaint.setStrokeWidth(3);

        mFaceUnIdentifiedPaint.setPathEffect(new DashPathEffect(new float[] { 55, 10 }, 1));
        mFaceUnIdentifiedPaint.setStrokeCap(Paint.Cap.ROUND);
        mFaceUnIdentifiedPaint.setStrokeJoin(Paint.Join.ROUND);

        mFaceDifferentIdentifiedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFaceDifferentIdentifiedPaint.setColor(Color.YELLOW);
        mFaceDifferentIdentifiedPaint.setStyle(Paint.Style.STROKE);
        mFaceDifferentIdentifiedPaint.setStrokeWidth(3);

        mFaceDifferentIdentifiedPaint.setPathEffect(new DashPathEffect(new float[] { 55, 10 }, 1));
        mFaceDifferentIdentifiedPaint.setStrokeCap(Paint.Cap.ROUND);
        mFaceDifferentIdentifiedPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Maps a face rectangle onto the canvas and stores a circle on the Face; the circle's bounding
     * square is what drawGraphics outlines and isHit tests.
     */
    private void calculateFaceCircle(BitmapScales bitmapScale, Face face) {

        double originalImageWidth = mBitmap.getWidth();
        // Face coordinates are multiplied by width times ratio over 100, so for a 2000 px wide
        // bitmap at ratio 0.5 a coordinate of 50 maps to 500, half of the 1000 px drawn width,
        // before shiftX is added.
        double scaleX = originalImageWidth * bitmapScale.getScale() / 100;
        double originalImageHeight = mBitmap.getHeight();
        double scaleY = originalImageHeight * bitmapScale.getScale() / 100;

        IdentifiedPersonView currentFaceObject = face.skyFace;
        double faceRectCenterX = currentFaceObject.getLeft() + (currentFaceObject.getRight() - currentFaceObject.getLeft()) / 2.0F;
        double faceRectCenterY = currentFaceObject.getTop() + (currentFaceObject.getBottom() - currentFaceObject.getTop()) / 2.0F;
        double faceRectWidth  = currentFaceObject.getRight() - currentFaceObject.getLeft();
        double faceRectHeight = currentFaceObject.getBottom() - currentFaceObject.getTop();

        // Adjust the centerX, centerY, radius to fit the imageview aspect ratio 
        float scaledFaceCircleCenterX = (float) (faceRectCenterX * scaleX + bitmapScale.getShiftX());
        float scaledFaceCircleCenterY = (float) (faceRectCenterY * scaleY + bitmapScale.getShiftY());

        // Take the greater axis; the radius is two thirds of it
        float radius = (float) Math.max(faceRectWidth * scaleX, faceRectHeight * scaleY) * 2.0F / 3.0F;

        // Example: a 20 by 30 rectangle with scaleX and scaleY of 10 gives 200 and 300, so the
        // radius is 300 × 2 / 3 = 200.
        face.setFaceCircleCenterX(scaledFaceCircleCenterX);
        face.setFaceCircleCenterY(scaledFaceCircleCenterY);
        face.setFaceCircleRadius(radius);
    }

    /**
     * Letterbox fit: uses the smaller of the two ratios, so the whole image fits, then centers it
     * on the other axis.
     */
    private BitmapScales drawBitmap(Canvas canvas) {
        int cw = canvas.getWidth();
        int ch = canvas.getHeight();
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        double widthRatio = (double) cw / width;
        double heightRatio = (double) ch / height;
        double ratio;
        if (heightRatio > widthRatio) {
            ratio = widthRatio;
        }
        else {
            ratio = heightRatio;
        }
        double shiftX = 0, shiftY = 0;
        // Example: canvas 1080×1920, bitmap 2048×1536 gives widthRatio 0.527 and heightRatio 1.25,
        // so ratio 0.527, drawn height 810 and shiftY (1920 − 810) / 2 = 555 after the int cast
        // and integer division. With equal ratios the else branch yields shiftX 0.
        if (widthRatio < heightRatio) {
            shiftY = (int) (ch - height * ratio) / 2;
        }
        else {
            shiftX = (int) (cw - width * ratio) / 2;
        }

        int startX = (int) shiftX;
        int startY = (int) shiftY;
        int stopX = (int) (width * ratio + shiftX);
        int stopY = (int) (height * ratio + shiftY);
        Rect dst = new Rect(startX, startY, stopX, stopY);
        BitmapScales bitmapScales = new BitmapScales();

        bitmapScales.setScale(ratio);
        bitmapScales.setShiftX(shiftX);
        bitmapScales.setShiftY(shiftY);
        bitmapScales.setScaledImageWidth(dst.width());
        bitmapScales.setScaledImageHeight(dst.height());

        // A null source rect draws the whole bitmap, and a null paint uses default drawing,
        // stretched into dst.
        canvas.drawBitmap(mBitmap, null, dst, null);

        return bitmapScales;

    }

    /**
     * Skips a null list; an empty list only sets the stroke width.
     */
    private void drawGraphics(Canvas canvas, List<Face> faceList, Paint paint) {
        if (faceList != null) {
            // The same Paint is resized per list, so each colour group's stroke depends on that
            // group's own count.
            updateStrokeSize(paint, faceList);
            for (Face face : faceList) {
                float centerX = face.faceCircleCenterX;
                float centerY = face.faceCircleCenterY;
                float radius = face.faceCircleRadius;

                // The bounding square of the circle
                float left = centerX - radius;
                float top = centerY - radius;
                float right = centerX + radius;
                float bottom = centerY + radius;
                // Draw the corner segments of the bounding square
                canvas.drawLine(left, top, (left + centerX) / 2, top, paint);
                // Each segment is half a radius long, so only the four corners of the square are
                // drawn and the middle half of every side stays open.
                canvas.drawLine((centerX + right) / 2, top, right, top, paint);
                canvas.drawLine(right, top, right, (top + centerY) / 2, paint);
                canvas.drawLine(right, (centerY + bottom) / 2, right, bottom, paint);
                canvas.drawLine(right, bottom, (centerX + right) / 2, bottom, paint);
                canvas.drawLine((left + centerX) / 2, bottom, left, bottom, paint);
                canvas.drawLine(left, bottom, left, (centerY + bottom) / 2, paint);
                canvas.drawLine(left, (top + centerY) / 2, left, top, paint);
            }
        }

    }

    /**
     * Checks red faces first, then yellow, then green, and returns the first hit, so overlapping
     * marks resolve in that order; null when nothing is hit.
     */
    private IdentifiedPersonView hitTest(float x, float y) {
        if (mUnIdentifiedFaces != null) {
            for (Face face : mUnIdentifiedFaces) {
                if (face.isHit((int) x, (int) y)) {
                    return face.skyFace;
                }
            }
        }

        if (mDifferentIdentifiedFaces != null) {
            for (Face face : mDifferentIdentifiedFaces) {
                if (face.isHit((int) x, (int) y)) {
                    return face.skyFace;
                }
            }
        }

        if (mFaces != null) {
            for (Face face : mFaces) {
                if (face.isHit((int) x, (int) y)) {
                    return face.skyFace;
                }
            }
        }
        return null;
    }




    /**
     * Builds Face lists in bitmap pixel coordinates; it does nothing while no bitmap is set,
     * leaving the Face lists as they were.
     */
    private void initFaces() {
        if (mBitmap != null) {
            // Drawing onto a canvas the bitmap's own size makes both ratios 1 and both shifts 0,
            // so calculateFaceCircle yields unscaled circles here.
            Bitmap tempBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
                    mBitmap.getConfig());
            Canvas canvas = new Canvas(tempBitmap);

            BitmapScales bitmapScales = drawBitmap(canvas);

            // Each list is replaced by a new one, empty when its source is null or empty, which
            // tells onDraw to draw no marks for that group.
            mFaces = new ArrayList<FaceDetectView.Face>();
            if (mDetectedFaces != null && mDetectedFaces.size() > 0){
                for (IdentifiedPersonView faceEntry : mDetectedFaces) {
                    Face face = new Face();
                    face.skyFace = faceEntry;
                    calculateFaceCircle(bitmapScales, face);
                    mFaces.add(face);
                }
            }

            mUnIdentifiedFaces = new ArrayList<FaceDetectView.Face>();
            if (nonDetectedFaces != null && nonDetectedFaces.size() > 0){
                for (IdentifiedPersonView faceEntry : nonDetectedFaces) {
                    Face face = new Face();
                    face.skyFace = faceEntry;
                    calculateFaceCircle(bitmapScales, face);
                    mUnIdentifiedFaces.add(face);
                }
            }

            mDifferentIdentifiedFaces = new ArrayList<FaceDetectView.Face>();
            if (differentAssignedFaces != null && differentAssignedFaces.size() > 0){
                for (IdentifiedPersonView faceEntry : differentAssignedFaces) {
                    Face face = new Face();
                    face.skyFace = faceEntry;
                    calculateFaceCircle(bitmapScales, face);
                    mDifferentIdentifiedFaces.add(face);
                }
            }
        }
    }

    /**
     * Thinner strokes for crowded images: 5 for up to 5 faces, 4 for 6 to 12, 3 above 12.
     */
    private void updateStrokeSize(Paint paint, List<Face> faces) {
        int strokeWidth = 5;
        if (faces.size() > 5 && faces.size() <= 12)
            strokeWidth = 4;
        else if (faces.size() > 12)
            strokeWidth = 3;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Face lists are only built by initFaces once a bitmap exists, and setBitmap clears them,
        // so currentBitmapScale is set before the circles below use it.
        if (mBitmap != null) {
            currentBitmapScale = drawBitmap(canvas);
        }


        // Circles are recomputed on every draw so the marks follow the current canvas size, not
        // the one used in initFaces.
        if (mFaces != null) {
            for (Face face : mFaces) {
                calculateFaceCircle(currentBitmapScale, face);
            }
            drawGraphics(canvas, mFaces, mFacePaint);
        }

        if (mUnIdentifiedFaces != null) {
            for (Face face : mUnIdentifiedFaces) {
                calculateFaceCircle(currentBitmapScale, face);
            }
            drawGraphics(canvas, mUnIdentifiedFaces, mFaceUnIdentifiedPaint);
        }

        if (mDifferentIdentifiedFaces != null) {
            for (Face face : mDifferentIdentifiedFaces) {
                calculateFaceCircle(currentBitmapScale, face);
            }
            drawGraphics(canvas, mDifferentIdentifiedFaces, mFaceDifferentIdentifiedPaint);
        }
    }

    /**
     * Rebuilds all three groups from MultifaceSession's current map and redraws; earlier face data
     * is replaced, not merged.
     */
    public void setIdentificationDetails() {
        List<IdentifiedPersonView> detectedFaces = new ArrayList<IdentifiedPersonView>();
        List<IdentifiedPersonView> nonDetectedFaces = new ArrayList<IdentifiedPersonView>();
        List<IdentifiedPersonView> differentAssignedFaces = new ArrayList<IdentifiedPersonView>();

        for (Map.Entry<IdentifiedPersonView, GroupPerson> entry : MultifaceSession.getCurrentIdentificationMap().entrySet())
        {
            Person detectedFace = entry.getKey().getPerson();
            if (detectedFace != null) {
                Person assignedPerson = null;
                if (entry.getValue() != null && entry.getValue().getPerson() != null)
                    assignedPerson = entry.getValue().getPerson();
                // A detected person counts as matched when nothing is assigned or the assigned
                // person is equal to it. An assignment without a person leaves assignedPerson
                // null, which equals should reject, sending the face to the yellow group.
                if (entry.getValue() == null || detectedFace.equals(assignedPerson))
                    detectedFaces.add(entry.getKey());
                else
                    differentAssignedFaces.add(entry.getKey());
            }
            else {
                // No detected person: unassigned faces go red, and any assignment makes the face
                // yellow.
                if (entry.getValue() == null) {
                    nonDetectedFaces.add(entry.getKey());
                }
                else {
                    differentAssignedFaces.add(entry.getKey());
                }
            }
        }
        mDetectedFaces = detectedFaces;
        this.nonDetectedFaces = nonDetectedFaces;
        this.differentAssignedFaces = differentAssignedFaces;
        // initFaces must run before invalidate so onDraw finds the new Face lists.
        initFaces();
        invalidate();
    }

    /**
     * Scales down any bitmap whose longer side exceeds 2048 px, keeping the aspect ratio with
     * integer division. For example, 4096×3072 becomes 2048×1536. All face data is cleared, so
     * only the image is drawn until setIdentificationDetails is called again.
     */
    public void setBitmap(Bitmap bitmap) {
        int size = 2048;
        if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                int height = size * bitmap.getHeight() / bitmap.getWidth();
                // The last argument disables filtering, giving a faster, unsmoothed resize.
                bitmap = Bitmap.createScaledBitmap(bitmap, size, height, false);
            }
            else {
                int width = size * bitmap.getWidth() / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, width, size, false);
            }
        }
        mBitmap = bitmap;
        // Face data is cleared because its coordinates belong to the previous image.
        mDetectedFaces = null;
        mFaces = null;
        nonDetectedFaces = null;
        mUnIdentifiedFaces = null;
        differentAssignedFaces = null;
        mDifferentIdentifiedFaces = null;
        invalidate();
    }

    /**
     * One drawn mark: its entry plus the circle last computed by calculateFaceCircle.
     */
    public class Face {
        private float faceCircleCenterX;
        private float faceCircleCenterY;
        private float faceCircleRadius;
        private IdentifiedPersonView skyFace;

        public float getFaceCircleRadius() {
            return faceCircleRadius;
        }

        /**
         * First names longer than 5 characters are cut to 3 plus "..", then the last name's
         * initial is added: "Alexander" and "Smith" give "Ale..S". It needs a person with a
         * non-empty last name, since substring(0, 1) throws on an empty string.
         */
        public String getName() {
            String name = "";
            Person facePerson = skyFace.getPerson();
            if (facePerson.getFirstName().length()>5)
                name = facePerson.getFirstName().substring(0, 3)+"..";
            else
                name = facePerson.getFirstName();
            name += facePerson.getLastName().substring(0, 1);
            return name;
        }

        /**
         * Tests the circle's bounding square, not the circle itself. The comparisons are strict,
         * so a point exactly on an edge is not a hit.
         */
        public boolean isHit(int x, int y) {
            boolean isHit = false;
            if (x < (faceCircleCenterX + faceCircleRadius) && x > (faceCircleCenterX - faceCircleRadius)) {
                if (y < (faceCircleCenterY + faceCircleRadius) && y > (faceCircleCenterY - faceCircleRadius)) {
                    isHit = true;
                }
            }
            return isHit;
        }

        public void setFaceCircleCenterX(float faceCircleCenterX) {
            this.faceCircleCenterX = faceCircleCenterX;
        }

        public void setFaceCircleCenterY(float faceCircleCenterY) {
            this.faceCircleCenterY = faceCircleCenterY;
        }

        public void setFaceCircleRadius(float faceCircleRadius) {
            this.faceCircleRadius = faceCircleRadius;
        }
    }

}
