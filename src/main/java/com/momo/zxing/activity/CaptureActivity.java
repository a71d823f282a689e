/*
 * Shows the camera preview full-screen and feeds preview frames, one at a time, to a ZXing QR
 * decoder on a single background thread. The camera is opened in onResume and released in onPause.
 * The preview can start only when both the camera and the surface exist, so whichever of onResume
 * and surfaceCreated runs second calls startPreview. The decode result comes back on the UI
 * thread, where the first text found sets done and finishes the activity with it. If the camera
 * cannot be opened, the activity shows a toast and finishes.
 */
package com.momo.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR code scanner on the camera preview. On a hit it returns RESULT_OK with extras "data" (the
 * scanned text) and "callback" (the "callback" extra it was started with).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; tells onResume whether to start the
     * preview at once or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Set in onPreviewFrame when a frame is handed off, and cleared by the UI-thread callback
     * after that decode ends.
     */
    private boolean decoding;
    /**
     * Once true, no further frames are decoded and no further result is delivered, so onResult
     * runs at most once.
     */
    private boolean done;
    /**
     * A single thread, so decodes never overlap; it is shut down in onDestroy.
     */
    private ExecutorService decodeExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入取景框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened again on every resume because onPause releases it.
        if (!openCamera()) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            startPreview(holder);
        } else {
            // The surface does not exist yet; surfaceCreated will start the preview once it does.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping so that no more frames reach onPreviewFrame
            // for a camera about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Drops the callback registered in onResume while the surface is still pending; when the
        // surface exists, the callback stays so that surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running decode and drops queued ones; a result already posted
        // to the UI thread still runs.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    private boolean openCamera() {
        // No camera on the device: onResume then shows the toast and finishes.
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera == null) {
                // No back-facing camera: take the first one there is.
                camera = Camera.open(0);
            }
        } catch (RuntimeException e) {
            // An open that throws (for example, camera busy or permission denied) is reported as
            // false.
            camera = null;
        }
        return camera != null;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Continuous-picture focus is set only when the device lists it; otherwise the default
        // focus mode stays.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Rotates only the on-screen preview for portrait; the frame bytes given to onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            // The camera is null here when onResume has not opened it; onResume will then start
            // the preview itself.
            if (camera != null) {
                startPreview(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is in flight, or after a result, are dropped, so at
        // most one frame is decoded at a time.
        if (decoding || done) {
            return;
        }
        decoding = true;
        // The preview size is read for each frame so the luminance source gets the true dimensions
        // of data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread so the next frame can be taken; a null text
                        // just means this frame had no code.
                        decoding = false;
                        if (text != null && !done) {
                            onResult(text);
                        }
                    }
                });
            }
        });
    }

    private void onResult(String text) {
        done = true;
        Intent intent = new Intent();
        intent.putExtra("data", text);
        // Passes back the caller's "callback" extra, which is null when the activity was started
        // without one.
        intent.putExtra("callback", getIntent().getStringExtra("callback"));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decodes a QR code from one NV21 preview frame; null when there is none.
     */
    public static String decode(byte[] data, int width, int height) {
        // Limits the reader to QR codes and reads the payload as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // The crop covers the whole frame with no mirroring; only the first width*height bytes,
        // the NV21 luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            // decodeWithState keeps the hints from setHints, whereas decode(BinaryBitmap) would
            // reset them to null.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // Not found, checksum and format errors all count as no code in this frame.
            return null;
        } finally {
            reader.reset();
        }
    }
}
