// Replacement for Play services' failure listener (its AAR pulls
// in AndroidX's AARs, which this build doesn't unpack).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
