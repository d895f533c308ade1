// Replacement for Play services' success listener (its AAR pulls
// in AndroidX's AARs, which this build doesn't unpack).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
