package com.momo.zxing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a long-pressed image (http(s) URL, data: URI or local path) in the
 * background and hands the text, or null on failure, to the result on the main thread.
 */
public class LongClickImage {

    /**
     * Receives the decoded text, or null when no image or no QR code was found.
     */
    public interface LongClickResult {
        void getResult(String result);
    }

    public LongClickImage(final Activity activity, final String imgUrl, final LongClickResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                Bitmap bitmap = loadBitmap(imgUrl);
                if (bitmap != null) {
                    text = decode(bitmap);
                }
                final String found = text;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread even when nothing was found, so implementations
                        // must accept null.
                        result.getResult(found);
                    }
                });
            }
        }).start();
    }

    private static Bitmap loadBitmap(String imgUrl) {
        if (imgUrl == null) {
            return null;
        }
        try {
            if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try {
                    InputStream in = conn.getInputStream();
                    try {
                        // decodeStream returns null for bytes that are not an image, and that null
                        // becomes a null result.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    // The connection is released after its stream is closed, on success and on
                    // failure alike.
                    conn.disconnect();
                }
            } else if (imgUrl.startsWith("data:")) {
                // Everything after the first comma is taken as the payload, e.g.
                // "data:image/png;base64,AAAA" decodes "AAAA"; without a comma indexOf gives -1
                // and the whole string is decoded.
                byte[] bytes = Base64.decode(imgUrl.substring(imgUrl.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                String path = imgUrl.startsWith("file://") ? imgUrl.substring("file://".length()) : imgUrl;
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a network error or bad base64, is reported
            // as no image.
            return null;
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, so a 1000x1000 image takes 4,000,000 bytes here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // TRY_HARDER trades speed for accuracy, which suits this single image better than the
        // camera's stream of frames.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // Hints are passed straight to decode, so a new reader with no saved state is enough.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
