package com.pelnenor.ncheckcloud.ui.util;

import android.graphics.Bitmap;

/**
 * Hands the last captured picture from CameraActivity to the activity that started it.
 */
public class CameraStore {

    public static Bitmap image;

}
