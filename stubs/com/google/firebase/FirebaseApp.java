// Stand-in for Firebase's app initialisation (the service is not rebuilt): it does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
