// Adapter for Volley's response listeners (com.android.volley.Response), under the names the code calls.
package t1;

public class o_2 {

    /** Receives the parsed response. */
    public interface b_2<T> {
        void a(T response);
    }

    /** Receives the request's error. */
    public interface a_2 {
        void a(t_2 error);
    }
}
