/*
 * Opens a camera preview on a `TextureView` and feeds the preview frames to a Play Services
 * barcode detector. When the detector reports a barcode, the activity returns its raw value to the
 * caller and finishes. Preview frames arrive in `onPreviewFrame` and go into a small queue guarded
 * by `captureLock`. A background thread started on each resume takes frames from that queue, wraps
 * them as NV21 `Frame`s using the stored preview size and orientation, and passes them to the
 * detector. `onStop` releases the camera, clears `isActive` and wakes that thread so its loop
 * ends. Tapping the layout toggles the auto-hiding bars.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.CameraUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.barcode.BarcodeTrackerFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen camera preview that scans for barcodes and returns the first
 * detected value as {@link #BARCODE_RESULT}.
 */

public class BarcodeCaptureActivity extends AutohideBarActivity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    /**
     * Key under which the decoded barcode text is put into the result intent.
     */
    public static final String BARCODE_RESULT = "BarcodeResult";
    private static final String LOG_TAG = BarcodeCaptureActivity.class.getSimpleName();

    private TextureView mTexture;
    private Camera mCamera;

    // Image data received by the preview callback, waiting for detection
    private List<byte[]> mImageQueue = null;
    /**
     * Guards `mImageQueue`. The preview callback notifies on it and the detection loop waits on
     * it.
     */
    private final Object captureLock = new Object();
    /**
     * Loop condition of the detection thread; it is set on resume and cleared in `onStop`.
     */
    private boolean isActive = true;

    private TextView textCameraStatus;

    /**
     * Camera info paired with its camera index. It is null when the device has no camera, which
     * `resetCamera` then reports to the user.
     */
    private Pair<Camera.CameraInfo, Integer> currentCamera = null;

    /**
     * Preview size as reported back by the camera after configuration; the detection loop
     * describes each frame with it.
     */
    private int width;
    private int height;

    /**
     * Display rotation in degrees, a multiple of 90, that the detection loop also uses to rotate
     * frames.
     */
    private int cameraOrientation;

    /**
     * Stays null when the detector is not operational, and the loop then discards every frame.
     */
    private BarcodeDetector barcodeDetector;

    private void onLayoutClicked(View view) {
        LoggerUtil.log(LOG_TAG, "Request for toggle");
        toggle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_barcode_capture);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mTexture = findViewById(R.id.texture_preview);
        textCameraStatus = findViewById(R.id.camera_status);

        View layoutView = findViewById(R.id.main_layout);
        layoutView.setOnClickListener(this::onLayoutClicked);

        // The initial choice only; the menu action later cycles through the cameras with
        // `switchCamera`.
        currentCamera = getBackCamera();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biometric_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switch camera
        if (id == R.id.action_switch_camera) {
            // `switchCamera` only changes the selection, so `resetCamera` is needed to release the
            // old camera and open the new one.
            switchCamera();
            resetCamera();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Registering the listener lets `onSurfaceTextureAvailable` open the camera once the
        // surface exists.
        mTexture.setSurfaceTextureListener(this);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();

        if (detector.isOperational()) {
            barcodeDetector = detector;
            // Each tracked barcode is reported through the tracker factory to `onBarcodeDetected`.
            BarcodeTrackerFactory trackerFactory = new BarcodeTrackerFactory(this::onBarcodeDetected);
            barcodeDetector.setProcessor(new MultiProcessor.Builder<>(trackerFactory).build());
        }
        else {
            textCameraStatus.setText(R.string.barcode_not_available);
        }

    }

    /**
     * Returns the first back-facing camera, otherwise camera 0, otherwise null. For example, with
     * a front camera at index 0 and a back camera at index 1, the result is (info, 1). With one
     * front camera only, it is (info of 0, 0).
     */
    private Pair<Camera.CameraInfo, Integer> getBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int numOfCameras = Camera.getNumberOfCameras();
        for (int k = 0; k < numOfCameras; k++) {
            Camera.getCameraInfo(k, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return new Pair<>(cameraInfo, k);
            }
        }

        if (numOfCameras > 0) {
            Camera.getCameraInfo(0, cameraInfo);
            return new Pair<>(cameraInfo, 0);
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActive = true;
        // A fresh queue on each resume drops any frames left over from before the stop.
        mImageQueue = new ArrayList<>();

        // Starts a new detection thread on every resume; the previous thread was ended by
        // `onStop`.
        processCameraFrames();

        // If the surface is not ready yet, `onSurfaceTextureAvailable` calls `resetCamera` later.
        if (mTexture.isAvailable()) {
            resetCamera();
        }

    }

    private void switchCamera() {
        if((currentCamera != null) && (Camera.getNumberOfCameras() > 0)) {
            // Cycles through the cameras; for example, with 3 cameras and index 2 the next index
            // is (2+1)%3 = 0. The existing `CameraInfo` object is refilled in place.
            int nextCamera = (currentCamera.second + 1) % Camera.getNumberOfCameras();
            Camera.getCameraInfo(nextCamera, currentCamera.first);
            currentCamera = new Pair<>(currentCamera.first, nextCamera);
        }
    }

    private void resetCamera() {
        // Any open camera is released first, because a camera that is still held cannot be opened
        // again.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        if (currentCamera == null) {
            LoggerUtil.log(LOG_TAG, "No cameras available!");
            textCameraStatus.setText(getString(R.string.camera_not_available));
            textCameraStatus.setVisibility(View.VISIBLE);
            return;
        } else {
            textCameraStatus.setVisibility(View.INVISIBLE);
        }

        try {
            LoggerUtil.log(LOG_TAG, "Resetting camera");
            mCamera = Camera.open(currentCamera.second);

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Orientation is derived from the selected camera's info and the current display
            // rotation.
            this.cameraOrientation = CameraUtil.getCameraDisplayOrientation(currentCamera.first, display.getRotation());
            mCamera.setDisplayOrientation(cameraOrientation);

            final Camera.Parameters params = mCamera.getParameters();

            Camera.Size bestSize = CameraUtil.getBestPreviewSize(params, display);

            int bestWidth = bestSize.width;
            int bestHeight = bestSize.height;
            params.setPreviewSize(bestWidth, bestHeight);
            params.setPictureSize(bestWidth, bestHeight);

            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                LoggerUtil.log(LOG_TAG, "Auto focus available!");
            }

            mCamera.setParameters(params);

            // Reads the preview size back from the camera, because the detection loop must
            // describe frames with the size actually in use.
            Camera.Parameters p = mCamera.getParameters();
            Camera.Size previewSize = p.getPreviewSize();
            this.width = previewSize.width;
            this.height = previewSize.height;

            int[] fpsRange = new int[2];
            mCamera.getParameters().getPreviewFpsRange(fpsRange);

            Point size = new Point();
            display.getSize(size);

            Point paramsLayout = CameraUtil.getLayoutParameters(bestWidth, bestHeight, size.x, size.y);

            ViewGroup.LayoutParams textureLayoutParams = mTexture.getLayoutParams();
            textureLayoutParams.width = paramsLayout.x;
            textureLayoutParams.height = paramsLayout.y;

            mTexture.setLayoutParams(textureLayoutParams);

            mCamera.setPreviewTexture(mTexture.getSurfaceTexture());
            mCamera.setPreviewCallback(null);

            mCamera.startPreview();
            // Frames start reaching `onPreviewFrame` only after the preview has started.
            mCamera.setPreviewCallback(this);

            // NV21 buffer: full-size luma plane plus two quarter-size chroma planes
            int pixels = bestWidth * bestHeight;
            // For example, 640x480 gives 307200 + 2*(320*240) = 460800 bytes. For a width of 641,
            // the chroma width rounds up to 321.
            int chromaPixels = ((int) Math.ceil(bestWidth / 2.0) * (int) (Math.ceil(bestHeight / 2.0)));
            int bufSize = pixels + (2 * chromaPixels);

            try {
                mCamera.addCallbackBuffer(new byte[bufSize]);
                mCamera.addCallbackBuffer(new byte[bufSize]);
                mCamera.addCallbackBuffer(new byte[bufSize]);
            } catch (Exception e) {
                LoggerUtil.log(LOG_TAG, "Cannot connect to camera service");
                LoggerUtil.log(LOG_TAG, e.toString());
            }

        } catch (Exception e) {
            // Any failure while opening or configuring the camera is logged and shown through the
            // status text.
            LoggerUtil.log(LOG_TAG, "Cannot connect to camera service");
            LoggerUtil.log(LOG_TAG, e.toString());
            textCameraStatus.setText(getString(R.string.camera_not_available));
            textCameraStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Releasing the camera stops new frames before the detection loop is told to end.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        isActive = false;
        // Wakes the detection thread, which no longer gets frames, so that its loop ends.
        synchronized (captureLock) {
            captureLock.notifyAll();
        }
        super.onStop();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        resetCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves the release of the `SurfaceTexture` to the app rather than to the
        // `TextureView`.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        synchronized (captureLock) {
            // Keeps at most two pending frames: when two are already waiting, the oldest is
            // dropped. A slow detector therefore works on recent frames instead of a growing
            // backlog.
            if (mImageQueue.size() > 1) {
                mImageQueue.remove(0);
            }
            mImageQueue.add(bytes);
            // Wakes the detection thread waiting in `runBarcodeDetectionLoop`.
            captureLock.notify();
        }

    }

    private void onBarcodeDetected(Barcode barcode) {
        // The value is read from the field rawValue of the Barcode object.
        LoggerUtil.log(LOG_TAG, "Barcode detected: " + barcode.rawValue);

        Intent intent = new Intent();
        // The caller reads the text under `BARCODE_RESULT`, and `finish` then returns to that
        // caller.
        intent.putExtra(BARCODE_RESULT, barcode.rawValue);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * On each pass, the loop takes the oldest queued frame while holding the lock, then waits for
     * the next notify. Only after that does it hand the frame to the detector outside the lock, so
     * a slow detection does not block the preview callback.
     */
    private void runBarcodeDetectionLoop() {

        while (isActive) {
            Frame frame = null;
            byte[] local;

            synchronized (captureLock) {
                if (mImageQueue.size() > 0) {
                    local = mImageQueue.remove(0);

                    Frame.Builder frameBuilder = new Frame.Builder();
                    frameBuilder.setImageData(ByteBuffer.wrap(local), width, height, ImageFormat.NV21);
                    // Frame takes a rotation constant 0..3, not degrees.
                    frameBuilder.setRotation(this.cameraOrientation / 90);

                    frame = frameBuilder.build();
                }

                try {
                    // `wait` releases `captureLock` until `onPreviewFrame` or `onStop` notifies.
                    captureLock.wait();
                } catch (InterruptedException ignored) {}
            }

            // The frame is null when the queue was empty on this pass.
            if((frame != null) && (barcodeDetector != null)) {
                barcodeDetector.receiveFrame(frame);
            }
        }
    }

    private void processCameraFrames() {
        // Detection and its waiting run on their own thread, off the main thread.
        Thread thread = new Thread(this::runBarcodeDetectionLoop);
        thread.start();
    }
}
