/*
 * Posts one URL-encoded form field with fixed SDKV, Flag and AK headers, where the app key comes
 * from AppConstants. It returns the response body only on status 200, otherwise "". It differs
 * from HttpRequestUtil.httpPost in taking no key argument, setting only a connect timeout and
 * catching every Exception, printing the stack trace before returning "".
 */
package com.lorvatec.monitor.upload;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.lorvatec.monitor.AppConstants;

/**
 * 使用Apache的httpclient来发送请求
 *
 */
@Instrumented
public final class SimplePostClient {
    public static String httpPostForm(String url, String name, String value) {

        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // Only the connect phase is limited to 20 s; the socket read timeout stays at the
            // client default.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
            HttpPost post = new HttpPost(url);

            // 添加http头信息
            post.setHeader("SDKV", "3.0.3.1");
            post.setHeader("Flag", AppConstants.FLAG_ENABLED ? "1" : "0");
            // The key is always AppConstants.APP_KEY here, not a caller-supplied value.
            post.setHeader("AK", AppConstants.APP_KEY);

            //添加HtppPost集合参数。
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair(name, value));

            // The body is a single UTF-8 encoded name=value pair.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairList, "utf-8"));

            HttpResponse response = null;
            if (client instanceof HttpClient) {
                // The instrumentation wrapper executes the request so the monitoring agent can
                // observe it.
                response = ApacheHttpClientInstrumentation.execute((HttpClient) client, post);
            } else {
                response = client.execute(post);
            }
            // Non-200 responses return the final "" without reading the body.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String resultStr = EntityUtils.toString(response.getEntity());
                return resultStr;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "";
        } catch (NoHttpResponseException e) {
            e.printStackTrace();
            return "";

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The connection manager is shut down on every path, including early returns from the
            // catch blocks.
            client.getConnectionManager().shutdown();
        }
        return "";

    }
}
