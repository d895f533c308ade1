// Adapter for Volley's string request (com.android.volley.toolbox.StringRequest), under the name the code calls.
package u1;

import com.android.volley.toolbox.StringRequest;

import t1.o_2;
import t1.t_2;

public class k_2 extends StringRequest {
    public k_2(int method, String url, o_2.b_2<String> listener, o_2.a_2 errorListener) {
        super(method, url, listener::a, error -> errorListener.a(new t_2(error)));
    }
}
