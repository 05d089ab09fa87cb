/*
 * Reads NFC tag IDs and routes tag discoveries to the activity in the foreground. A static block
 * builds one shared set of intent filters and tech lists. setupForegroundDispatch hands them to
 * the adapter with a pending intent that reopens the calling activity, and stopForegroundDispatch
 * removes that dispatch again, so the two calls are meant to be paired.
 */
package com.pelnenor.ncheckcloud.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NFCUtil {

    private static final String LOG_TAG = NFCUtil.class.getSimpleName();
    private static final String[][] sTechLists;
    private static final IntentFilter[] sFilters;


    static {
        // One tech-list entry naming four NFC technologies, passed unchanged to every
        // enableForegroundDispatch call.
        sTechLists = new String[][]{new String[]{NfcV.class.getName(), NfcF.class.getName(), NfcA.class.getName(), NfcB.class.getName()}};
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            // Accepting any MIME type lets NDEF tags of every content type reach the dispatch; the
            // checked exception cannot be handled here, so it becomes a RuntimeException and class
            // initialisation fails.
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }

        sFilters = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
    }

    // Get RFID from NFC-TAG and convert it to long
    public static String getRFIDTAG(byte[] rfID) {
        // Up to eight ID bytes are copied and the rest stay zero, so longer IDs are cut to eight
        // bytes; little-endian makes the first byte the lowest, e.g. {0x01, 0x02} gives 0x0201 and
        // the string "513".
        byte[] rfidNumberAsLong = new byte[8];
        for (int i = 0; i < Math.min(rfID.length, 8); ++i) {
            rfidNumberAsLong[i] = rfID[i];
        }
        ByteBuffer bb = ByteBuffer.wrap(rfidNumberAsLong);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        long longNumber = bb.getLong();
        return Long.toString(longNumber);
    }


    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // A missing or switched-off adapter is only logged, so the caller gets no error and no
        // tags are dispatched.
        if (adapter == null || !adapter.isEnabled()) {
            LoggerUtil.log(LOG_TAG, "Adapter not available");
            return;
        }

        final Intent intent = new Intent(activity, activity.getClass());
        // SINGLE_TOP sends the tag intent to the running instance instead of stacking a new copy
        // of the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

        adapter.enableForegroundDispatch(activity, pendingIntent, sFilters, sTechLists);
    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        LoggerUtil.log(LOG_TAG, "Stop Foreground Dispatch");
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }
}
