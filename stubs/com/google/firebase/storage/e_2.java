// Replacement for a Firebase Storage reference (not served here): a path in the bucket, whose
// download URL is the bucket's base URL joined with the path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class e_2 {
    private final String bucket;
    private final String path;

    e_2(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** The reference to a child path. */
    public e_2 a(String child) {
        return new e_2(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    /** The task of the download URL. */
    public Task<Uri> e() {
        if (bucket == null || bucket.isEmpty()) {
            return new Task<>(null, new IllegalStateException("No storage bucket set (firebase.storage.bucket) for " + path));
        }
        String base = bucket.endsWith("/") ? bucket : bucket + "/";
        return new Task<>(Uri.parse(base + path), null);
    }
}
