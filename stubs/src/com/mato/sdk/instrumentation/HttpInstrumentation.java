// Stand-in for the MAA (mato) bytecode-instrumentation hook for URL connections: delegates plainly.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
