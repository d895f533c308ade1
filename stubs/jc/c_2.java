// Adapter for jsoup's connection (org.jsoup.Jsoup, org.jsoup.Connection), under the names the code
// calls: a(url) connects, b sets the user agent, c a header, a(millis) the timeout.
package jc;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class c_2 {
    private final Connection connection;

    private c_2(Connection connection) {
        this.connection = connection;
    }

    public static c_2 a(String url) {
        return new c_2(Jsoup.connect(url));
    }

    public c_2 b(String userAgent) {
        connection.userAgent(userAgent);
        return this;
    }

    public c_2 c(String name, String value) {
        connection.header(name, value);
        return this;
    }

    public c_2 a(int timeoutMillis) {
        connection.timeout(timeoutMillis);
        return this;
    }

    public Document get() throws IOException {
        return connection.get();
    }
}
