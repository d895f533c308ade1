// Replacement for Firebase Storage's instance (not served here). Its bucket is an HTTP base URL
// taken from the system property firebase.storage.bucket; without it every download URL fails.
package com.google.firebase.storage;

public class a_2 {
    private final String bucket;

    private a_2(String bucket) {
        this.bucket = bucket;
    }

    public static a_2 f() {
        return new a_2(System.getProperty("firebase.storage.bucket"));
    }

    /** The root reference. */
    public e_2 j() {
        return new e_2(bucket, "");
    }
}
