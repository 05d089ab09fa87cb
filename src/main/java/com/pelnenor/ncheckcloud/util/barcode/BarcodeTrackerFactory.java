package com.pelnenor.ncheckcloud.util.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker for each barcode the detector finds; each tracker hands its barcode to the
 * listener when the barcode is first seen.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    public interface BarcodeDetectedListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final BarcodeDetectedListener listener;

    public BarcodeTrackerFactory(BarcodeDetectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                listener.onBarcodeDetected(item);
            }
        };
    }
}
