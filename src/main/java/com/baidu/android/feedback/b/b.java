/*
 * Runs one feedback request on a background thread. Based on the type code, it asks the request
 * manager g to fill the form parameters and takes the URL from d using the same timestamp. It then
 * posts the form as UTF-8 and reports the outcome to the listener f. Type 1 lists feedback, type 0
 * sends a message and type 2 syncs statistics. The listener gets code 0 with the response body on
 * HTTP 200, and -1 with an empty string on any other status or on the caught exceptions. Every
 * callback runs on this worker thread, not on the caller's.
 */
package com.baidu.android.feedback.b;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class b implements Runnable {

    /**
     * All fields are fixed at construction by a, so one instance serves exactly one request.
     */
    final a g;
    final int a_3;
    final int b_3;
    final boolean c;
    final int d_3;
    final String e;
    final c f;

    b(a requestManager, int requestType, int beginId, boolean toBefore, int limit, String content, c callback) {
        this.g = requestManager;
        this.a_3 = requestType;
        this.b_3 = beginId;
        this.c = toBefore;
        this.d_3 = limit;
        this.e = content;
        this.f = callback;
    }

    @Override
    public void run() {
        try {
            String resultJSONStr = "";
            String url = "";
            HttpClient httpClient = new DefaultHttpClient();
            // A single millisecond timestamp feeds the timestamp, expires and vcode parameters as
            // well as the URL, so they all agree.
            long timestamp = System.currentTimeMillis();
            // 构建参数集合
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // 1为请求列表
            if (a_3 == 1) {
                g.a(paramsList, timestamp, b_3, c, d_3);
                url = d.b(timestamp);
            } else if (a_3 == 0) {
                // 请求发送信息
                g.a(paramsList, timestamp, e);
                url = d.c(timestamp);
            } else if (a_3 == 2) {
                // 请求同步统计
                g.a(paramsList, timestamp);
                url = d.a(timestamp);
            }
            // For a type other than 0, 1 or 2, no parameters are added and url is left empty.
            HttpPost httpPost = new HttpPost(url);
            // 设置Proxy
            if (g.b()) {
                // The proxy is set only when g.b() reports the "cmwap" network; otherwise the
                // client connects directly.
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            // 包装成表单数据实体
            HttpEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse response = httpClient.execute(httpPost); // 发送HTTP请求
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // reported as -1.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                resultJSONStr = EntityUtils.toString(response.getEntity());// 获得响应信息
                if (f != null) {
                    f.a(0, resultJSONStr);
                }
            } else {
                if (f != null) {
                    f.a(-1, "");// 发生异常提示
                }
                com.baidu.android.feedback.c.b.b(a.a, "request error status:"
                        + response.getStatusLine());
            }
            // Logged after every exchange that returns a response; after a non-200 status the
            // logged result is empty.
            com.baidu.android.feedback.c.b.a(a.a, "request response result:"
                    + resultJSONStr);
        } catch (UnsupportedEncodingException e) {
            // On any of these exceptions the listener receives code -1 and an empty string.
            e.printStackTrace();
            if (f != null) {
                f.a(-1, "");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (f != null) {
                f.a(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (f != null) {
                f.a(-1, "");
            }
        }
    }
}
