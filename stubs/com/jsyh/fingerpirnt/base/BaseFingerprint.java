// Stand-in for the FingerprintIdentify library (not served): holds its listener interfaces.
package com.jsyh.fingerpirnt.base;

public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        /** A finger did not match; availableTimes tries are left. */
        void onNotMatch(int availableTimes);

        void onFailed();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
