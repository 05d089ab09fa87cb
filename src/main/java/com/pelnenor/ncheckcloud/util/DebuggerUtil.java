/*
 * simulateDelay has an empty body, so calls return at once.
 */
package com.pelnenor.ncheckcloud.util;

public class DebuggerUtil {

    public static void simulateDelay() {
    }

}
