// Stand-in for the MAA (mato) bytecode-instrumentation hook for WebView: delegates plainly.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
