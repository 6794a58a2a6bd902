// Stand-in for the MAA (mato) bytecode-instrumentation hook for Apache HttpClient: delegates plainly.
package com.mato.sdk.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class ApacheHttpClientInstrumentation {
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
