/*
 * Tags reach onNewIntent only between onResume and onPause, while NFCUtil's foreground dispatch is
 * on. The first intent carrying a tag ends the activity with RESULT_OK and the converted id;
 * leaving any other way gives the default RESULT_CANCELED with no data.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.NFCUtil;

/**
 * Waits for an NFC tag and returns its id as {@link #RFID_RESULT}. Back cancels.
 */
public class RFIDCaptureActivity extends AbstractNCheckActivity {

    /**
     * Intent extra key under which the tag id is returned.
     */
    public static final String RFID_RESULT = "RfidResult";
    private static final String LOG_TAG = RFIDCaptureActivity.class.getSimpleName();

    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_capture);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NFCUtil.setupForegroundDispatch(this, nfcAdapter);
    }

    @Override
    protected void onPause() {
        // Android requires foreground dispatch to be turned off before onPause returns, so it is
        // stopped ahead of the superclass call.
        NFCUtil.stopForegroundDispatch(this, nfcAdapter);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Intents without a tag leave the activity open and waiting.
        if (tag == null) {
            return;
        }
        String rfid = NFCUtil.getRFIDTAG(tag.getId());
        LoggerUtil.log(LOG_TAG, "RFID read: " + rfid);

        Intent result = new Intent();
        result.putExtra(RFID_RESULT, rfid);
        setResult(RESULT_OK, result);
        finish();
    }
}
