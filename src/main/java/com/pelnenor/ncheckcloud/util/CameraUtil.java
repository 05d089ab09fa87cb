/*
 * Chooses camera preview sizes and rotation angles for the android.hardware.Camera API, and sizes
 * the preview layout to match. getPreviewSize first uses a resolution stored through SettingsUtil.
 * Otherwise it takes the largest preview size that is also a supported picture size, falls back to
 * the camera's current preview size, and stores that choice back. The size pickers sort the
 * camera's size lists by area, largest first, before scanning, so the first match found is the
 * largest. getLayoutParameters fits a preview of a given size into display dimensions.
 */
package com.pelnenor.ncheckcloud.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Display;

import androidx.core.content.ContextCompat;

import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.logic.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraUtil {

    private static final String LOG_TAG = CameraUtil.class.getSimpleName();

    /**
     * Only checks whether the CAMERA permission is already granted; it does not request it.
     */
    public static boolean checkPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The lists that parameters returns are the ones passed on, sorted in place and searched by
     * the ratio-matching overload.
     */
    public static Size getBestPreviewSize(Parameters parameters, Display display) {
        return getBestPreviewSize(parameters.getSupportedPreviewSizes(),
                parameters.getSupportedPictureSizes(), display);
    }

    /**
     * Returns the largest-area preview size whose width and height exactly equal some picture
     * size, or null when nothing matches. Example: previews 1280x720 and 1920x1080 with pictures
     * 1920x1080 and 4000x3000 sort 1920x1080 first, which matches.
     */
    private static Size getBestPreviewSize(List<Size> sizes, List<Size> picSizes) {
        Size selectedSize = null;
        int displayWidth = Math.max(DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight());
        int displayHeight = Math.min(DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight());

        LoggerUtil.log(LOG_TAG, "Display Width: " + displayWidth + " Height: " + displayHeight);

        // Both lists are sorted in place, largest area first, so the outer loop stops at the
        // biggest preview that has a match.
        Collections.sort(sizes, (lhs, rhs) -> (rhs.height * rhs.width) - (lhs.height * lhs.width));
        Collections.sort(picSizes, (lhs, rhs) -> (rhs.height * rhs.width) - (lhs.height * lhs.width));

        for (Size size : sizes) {
            LoggerUtil.log(LOG_TAG, "Checking preview Size:  Width: " + size.width + " Height: " + size.height);

            for (Size picSize : picSizes) {
                LoggerUtil.log(LOG_TAG, "   Checking picture Size:  Width: " + picSize.width
                        + " Height: " + picSize.height);

                if (size.height == picSize.height && size.width == picSize.width) {
                    selectedSize = size;
                    break;
                }
            }
            if (null != selectedSize) break;
        }
        return selectedSize;
    }

    /**
     * Accepts a preview size when its long-to-short side ratio is within 0.1 of any picture size's
     * ratio. Comparing long side over short side makes orientation irrelevant: 1080x1920 and
     * 1920x1080 both give about 1.78. Returns null when no ratio comes that close.
     */
    private static Size getBestPreviewSize(List<Size> sizes, List<Size> picSizes, Display display) {
        Size selectedSize = null;
        Point size = new Point();
        display.getSize(size);
        int displayWidth = Math.max(size.x, size.y);
        int displayHeight = Math.min(size.x, size.y);

        LoggerUtil.log(LOG_TAG, "Display Width: " + displayWidth + " Height: " + displayHeight);

        Collections.sort(sizes, (lhs, rhs) -> (rhs.height * rhs.width) - (lhs.height * lhs.width));
        Collections.sort(picSizes, (lhs, rhs) -> (rhs.height * rhs.width) - (lhs.height * lhs.width));

        for (Size s : sizes) {
            LoggerUtil.log(LOG_TAG, "Checking preview Size:  Width: " + s.width + " Height: " + s.height);

            for (Size picSize : picSizes) {
                LoggerUtil.log(LOG_TAG, "   Checking picture Size:  Width: " + picSize.width
                        + " Height: " + picSize.height);

                // The ratios are divided as floats, so 1920x1080 (1.77) and 1280x960 (1.33) do
                // not match; ratios closer than 0.1 do.
                float sDiff = Math.abs(
                        (Math.max(picSize.height, picSize.width) / (float) Math.min(picSize.height, picSize.width))
                                - (Math.max(s.height, s.width) / (float) Math.min(s.height, s.width)));

                LoggerUtil.log(LOG_TAG, "   Difference: " + sDiff);
                if (sDiff < 0.1) {
                    selectedSize = s;
                    break;
                }
            }
            if (null != selectedSize) break;
        }
        return selectedSize;
    }

    /**
     * Returns the degree for camera rotation
     */
    public static int getCameraDisplayOrientation(CameraInfo cameraInfo, int currentRotation) {

        // Multiplying by 90 turns rotation steps 0 to 3 into 0, 90, 180 and 270 degrees.
        int degrees = currentRotation * 90;

        int result;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example for a front camera with orientation 270: rotation 1 gives (270 + 90) % 360 =
            // 0, and the mirror step keeps 0; rotation 0 gives 270, then 90.
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Adding 360 before % keeps the result non-negative, because Java's % keeps the sign
            // of a negative left side. Example: orientation 90 with rotation 3 gives (90 - 270 +
            // 360) % 360 = 180.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        LoggerUtil.log(LOG_TAG, "Set angle: " + result);
        return result;
    }

    /**
     * Computes the same angle as getCameraDisplayOrientation, step for step.
     */
    public static int getCameraOrientation(CameraInfo cameraInfo, int currentRotation) {
        int degrees = currentRotation * 90;

        int result;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        LoggerUtil.log(LOG_TAG, "Set angle: " + result);
        return result;
    }

    /**
     * Shrinks one side of the display so that the returned width/height matches the preview's
     * aspect ratio, with the long and short sides chosen to follow the display's orientation.
     * Example: preview 1920x1080 and display 1280x960 give scaledHeight 720, so the result is
     * 1280x720.
     */
    public static Point getLayoutParameters(int previewWidth, int previewHeight, int displayWidth, int displayHeight) {
        int dispWidth = displayWidth;
        int dispHeight = displayHeight;
        // maxPreviewSize is the preview side matched to the display width, and minPreviewSize the
        // side matched to its height. In landscape these are the long and short sides; in
        // portrait, the short and long sides. A square display gets the short side for both, so
        // its size comes back unchanged.
        int maxPreviewSize;
        int minPreviewSize;

        if (displayWidth > displayHeight) {
            maxPreviewSize =  Math.max(previewWidth, previewHeight);
        } else {
            maxPreviewSize =  Math.min(previewHeight, previewWidth);
        }

        if (displayWidth < displayHeight) {
            minPreviewSize =  Math.max(previewWidth, previewHeight);
        } else {
            minPreviewSize =  Math.min(previewHeight, previewWidth);
        }

        // scale to the preview aspect ratio, keeping whichever side fits
        int scaledHeight = ( displayWidth * minPreviewSize ) / maxPreviewSize;
        // If scaling the height would exceed the preview, the width is narrowed instead, so
        // neither side ever grows beyond the display.
        if (scaledHeight > displayHeight) {
            // Example: portrait display 1200x1920 with preview 1920x1080 gives scaledHeight 1200 *
            // 1920 / 1080 = 2133, above 1920, so the width becomes 1080 * 1920 / 1920 = 1080.
            // Integer division truncates here and above.
            dispWidth = ( maxPreviewSize * displayHeight ) / minPreviewSize;
        } else {
            dispHeight = scaledHeight;
        }

        Point point = new Point();
        point.x = dispWidth;
        point.y = dispHeight;

        LoggerUtil.log(LOG_TAG, "Selected Layout Params: Width: " + point.x + " Height: " + point.y);
        return point;
    }

    /**
     * SettingsUtil stores the resolution as [width, height]. An exact supported preview match is
     * returned as is, without rewriting the stored value.
     */
    public static Size getPreviewSize(Parameters parameters, boolean isFrontCam) {
        int[] resolution = SettingsUtil.getCamResolution(isFrontCam);
        // A stored 0x0 value, or one no longer among the supported preview sizes, falls through to
        // the automatic choice.
        if (resolution[0] * resolution[1] > 0) {
            List<Size> sizes = parameters.getSupportedPreviewSizes();
            for (Size s : sizes) {
                if (s.height == resolution[1] && s.width == resolution[0] ) {
                    return s;
                }
            }
        }
        // getBestPreviewSize returns null when no preview size is also a picture size; the
        // camera's current preview size is taken then.
        Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getSupportedPictureSizes());
        if (size == null) {
            size = parameters.getPreviewSize();
        }
        // Saving the fallback lets the next call find it through the stored-resolution loop.
        SettingsUtil.setCameraResolution(size.width, size.height, isFrontCam);
        return size;
    }

    /**
     * Collects each preview size that also appears as a picture size, in preview-list order. The
     * break adds each preview size at most once, even if the picture list repeats it.
     */
    public static List<CameraResolution> getResolutions(Parameters parameters) {
        List<CameraResolution> cameraResolutions = new ArrayList<>();
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        List<Size> picSizes = parameters.getSupportedPictureSizes();
        for (Size s : sizes) {
            for (Size picSize : picSizes) {
                if (s.height == picSize.height  && s.width == picSize.width) {
                    cameraResolutions.add(new CameraResolution(s.width, s.height));
                    break;
                }
            }
        }
        return cameraResolutions;
    }

}
