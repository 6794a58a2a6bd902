/*
 * Sends HTTP requests for the monitoring SDK and reduces every outcome to a string. httpPost
 * builds an Apache DefaultHttpClient with 20 s connect and socket timeouts and sets SDKV, Flag and
 * AK headers. It posts one URL-encoded name=value field through the instrumentation wrapper and
 * returns the body only on status 200. Otherwise it returns "". The private httpGet instead
 * appends the params as a query string, reads the body through HttpURLConnection and returns
 * whatever text it collected.
 */
package com.lorvatec.monitor.upload;

import com.lorvatec.monitor.AppConstants;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

@Instrumented
public final class HttpRequestUtil {
    private static int timeout = 20 * 1000;

    /**
     * 发送get请求
     *
     * @param path
     *            路径
     * @param params
     *            参数
     * @return 返回数据
     */
    private static String httpGet(String path, String params) {
        URL url;
        BufferedReader in = null;
        HttpURLConnection conn = null;
        String data = "";
        // The whole argument becomes the value of a single params query parameter, appended
        // exactly as given.
        path = path + "?params=" + params;
        try {
            url = new URL(path);
            if (url instanceof URL) {
                // Going through the instrumentation wrapper lets the monitoring agent observe this
                // connection.
                conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }

            // Only the connect phase is limited to 20 s here; no read timeout is set.
            conn.setConnectTimeout(20 * 1000);
            conn.connect();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line = null;
            // readLine drops line terminators, so a body of "a\nb" is returned as "ab".
            while ((line = in.readLine()) != null) {
                data += line;
            }
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            // After an IOException the text read so far is returned, or "" if nothing arrived.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 发送post请求
     *
     * @param url 上传地址
     * @param name 参数名
     * @param value 参数值
     * @param appKey 应用key
     * @return 响应内容,失败时返回空字符串
     */
    public static String httpPost(String url, String name, String value, String appKey) {

        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // Connect and socket-read phases each get 20 s, so a stalled response also ends in "".
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 20 * 1000);
            HttpPost post = new HttpPost(url);

            // 添加http头信息
            post.setHeader("SDKV", "2.0.8.2|160503");
            // "1" when AppConstants.FLAG_ENABLED is true, otherwise "0".
            post.setHeader("Flag", AppConstants.FLAG_ENABLED ? "1" : "0");
            post.setHeader("AK", appKey);

            //添加HtppPost集合参数。

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair(name, value));

            // Produces a UTF-8 form body such as facility=<value>, the single field the caller
            // named.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairList, "utf-8"));

            HttpResponse response = null;
            if (client instanceof HttpClient) {
                response = ApacheHttpClientInstrumentation.execute((HttpClient) client, post);
            }else{
                response = client.execute(post);
            }
            // Any status other than 200 falls through to the final return "", as does a failure,
            // so callers cannot tell a server error from a network error.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String resultStr = EntityUtils.toString(response.getEntity());
                return resultStr;
            }
        } catch (ClientProtocolException e) {
            return "";
        } catch (NoHttpResponseException e) {
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            // The connection manager is shut down after every call, so each request opens fresh
            // connections.
            client.getConnectionManager().shutdown();
        }
        return "";
    }

}
