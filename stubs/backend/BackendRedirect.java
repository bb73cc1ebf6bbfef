// Stands in for the network between the app and its backend: sends the app's requests to *.example
// hosts (and the SMS gateway SendSMS uses) to the local BackendServer named by -Dtcms.backend.
package backend;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class BackendRedirect {

    /**
     * If the system property tcms.backend (e.g. "http://127.0.0.1:8765") is set, installs a URL
     * handler for http/https: a URL whose host ends with ".example" (or is the SMS gateway) is opened
     * as plain http at the property's address, same path and query; other http URLs open normally and
     * other https URLs fail (no network here). The property is read at each connection, so a later
     * call with another port needs no new install. Calling it again is harmless.
     */
    public static void install() {
        if (System.getProperty("tcms.backend") == null) return;
        try {
            // Taken before the factory exists, so URLs built against it keep the JDK's http handler.
            final URL plain = new URL("http://127.0.0.1/");
            final URLStreamHandler handler = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    String target = u.toExternalForm();
                    String host = u.getHost().toLowerCase();
                    if (host.endsWith(".example") || host.equals("www.sms4india.com")) {
                        String base = System.getProperty("tcms.backend", "http://127.0.0.1:8765").replaceAll("/+$", "");
                        target = base + u.getFile();
                    } else if (!u.getProtocol().equals("http")) {
                        throw new IOException("No network: " + u);
                    }
                    URL url = new URL(plain, target);
                    return proxy == null ? url.openConnection() : url.openConnection(proxy);
                }

                @Override
                protected int getDefaultPort() {
                    return 80;
                }
            };
            URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? handler : null);
        } catch (Error | IOException alreadyInstalled) {
            // an earlier install() (possibly from another class loader) is in place and reads the property itself
        }
    }
}
