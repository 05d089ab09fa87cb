/*
 * Static holder filled by setDisplayParameters; until that call both getters return 0, and each
 * later call overwrites both values.
 */
package com.pelnenor.ncheckcloud.logic;

import android.graphics.Point;
import android.view.Display;

/**
 * Keeps the size of the device's display, in pixels.
 */
public class DeviceManager {

	private static int displayWidth;
	private static int displayHeight;

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static void setDisplayParameters(Display display) {
		// A fresh Point per call, filled in place by Display.getSize.
		Point size = new Point();
		display.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;
	}

}
