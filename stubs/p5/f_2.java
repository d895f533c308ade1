// Stand-in for Firebase's app initialisation (the service is not rebuilt): it does nothing.
package p5;

import android.content.Context;

public class f_2 {
    public static void q(Context context) {
    }
}
