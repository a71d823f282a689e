// Stand-in for the FingerprintIdentify library (not served): hands on to the platform FingerprintManager.
package com.jsyh.fingerpirnt;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

public class FingerprintIdentify {
    private final FingerprintManager mFingerprintManager;
    private final BaseFingerprint.FingerprintIdentifyExceptionListener mExceptionListener;
    private CancellationSignal mCancellationSignal;
    private BaseFingerprint.FingerprintIdentifyListener mIdentifyListener;
    private int mAvailableTimes;

    public FingerprintIdentify(Activity activity,
                               BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mExceptionListener = exceptionListener;
    }

    /** Hardware present and at least one fingerprint enrolled. */
    public boolean isFingerprintEnable() {
        try {
            return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                    && mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Waits for a finger; each mismatch counts down from maxAvailableTimes (onNotMatch), reaching 0
     * or a sensor error ends with onFailed.
     */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        cancelIdentify();
        mAvailableTimes = maxAvailableTimes;
        mIdentifyListener = listener;
        final CancellationSignal signal = new CancellationSignal();
        mCancellationSignal = signal;
        try {
            mFingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (signal == mCancellationSignal) {
                        finish().onSucceed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (signal != mCancellationSignal) {
                        return;
                    }
                    mAvailableTimes--;
                    if (mAvailableTimes > 0) {
                        mIdentifyListener.onNotMatch(mAvailableTimes);
                    } else {
                        BaseFingerprint.FingerprintIdentifyListener listener = finish();
                        signal.cancel();
                        listener.onFailed();
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors after cancelIdentify (the "canceled" error) are not reported.
                    if (signal == mCancellationSignal) {
                        finish().onFailed();
                    }
                }
            }, null);
        } catch (SecurityException e) {
            finish();
            mExceptionListener.onCatchException(e);
        }
    }

    public void cancelIdentify() {
        if (mCancellationSignal != null) {
            CancellationSignal signal = mCancellationSignal;
            finish();
            signal.cancel();
        }
    }

    /** Ends the current identification and returns its listener. */
    private BaseFingerprint.FingerprintIdentifyListener finish() {
        BaseFingerprint.FingerprintIdentifyListener listener = mIdentifyListener;
        mCancellationSignal = null;
        mIdentifyListener = null;
        return listener;
    }
}
