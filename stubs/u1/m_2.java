// Adapter for Volley's request queue (com.android.volley.toolbox.Volley, RequestQueue), under the
// names the code calls: a(context) gives a new queue, a(request) adds a request to it.
package u1;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class m_2 {
    private final RequestQueue queue;

    private m_2(RequestQueue queue) {
        this.queue = queue;
    }

    public static m_2 a(Context context) {
        return new m_2(Volley.newRequestQueue(context));
    }

    public <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
