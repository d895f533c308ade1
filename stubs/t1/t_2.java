// Adapter for Volley's request error (com.android.volley.VolleyError), under the name the code calls.
package t1;

import com.android.volley.VolleyError;

public class t_2 extends VolleyError {
    public t_2(VolleyError cause) {
        super(cause);
    }
}
