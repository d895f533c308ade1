// Stand-in for the ad SDK's error (the SDK is not rebuilt): a code and a message.
package com.mbridge.msdk.foundation.error;

public class ErrorInfo {
    private final int code;
    private String message;

    public ErrorInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
