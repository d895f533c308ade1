// Stand-in for the ad SDK's advanced ad manager (the SDK is not rebuilt): a failed load is handed
// to the caller's listener.
package com.mbridge.msdk.advanced.manager;

import com.mbridge.msdk.foundation.error.ErrorInfo;

public class AdvancedManager {

    /** The caller's listener for failed loads. */
    public interface LoadListener {
        void onLoadFailed(ErrorInfo error);
    }

    public void postAdLoadFail(ErrorInfo error, Object requestParams, LoadListener listener, Object campaign) {
        listener.onLoadFailed(error);
    }
}
