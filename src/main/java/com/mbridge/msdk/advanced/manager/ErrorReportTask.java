/*
 * Runnable that reports a failure message as an ad-load failure through the handler's advanced
 * manager.
 */
package com.mbridge.msdk.advanced.manager;

import com.mbridge.msdk.foundation.error.ErrorInfo;

class ErrorReportTask implements Runnable {

    final RequestHandler requestHandler;
    final String message;

    ErrorReportTask(RequestHandler requestHandler, String message) {
        this.requestHandler = requestHandler;
        this.message = message;
    }

    @Override
    public void run() {
        // Report the failure with error code 880002 and the given message
        ErrorInfo baseError = new ErrorInfo(880002);
        baseError.setMessage(message);
        // Request parameters and listener are read from the handler when the task runs, not when
        // it is built.
        requestHandler.advancedManager.postAdLoadFail(baseError, requestHandler.requestParams, requestHandler.listener, null);
    }

}
