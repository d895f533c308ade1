// Replacement for Firebase Storage's instance (not served here). Its bucket is an HTTP base URL
// taken from the system property firebase.storage.bucket; without it every download URL fails.
package com.google.firebase.storage;

public class FirebaseStorage {
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(System.getProperty("firebase.storage.bucket"));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
