// Replacement for a Firebase Storage reference (not served here): a path in the bucket, whose
// download URL is the bucket's base URL joined with the path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Uri> getDownloadUrl() {
        if (bucket == null || bucket.isEmpty()) {
            return new Task<>(null, new IllegalStateException("No storage bucket set (firebase.storage.bucket) for " + path));
        }
        String base = bucket.endsWith("/") ? bucket : bucket + "/";
        return new Task<>(Uri.parse(base + path), null);
    }
}
