/*
 * Builds and dispatches the feedback HTTP requests. A shared instance holds the context, the API
 * key and a static cuid. Each of its three public request methods first checks that a context
 * exists. It then either starts a new thread running b, or, when
 * com.baidu.android.feedback.c.d.a(context) returns false, calls the listener at once with -1 and
 * null. The worker b calls back into the package-private builders here to fill the form
 * parameters, and into b() to choose a proxy. a(String) should run before any request, because
 * until then the cuid and apikey parameters carry null.
 */
package com.baidu.android.feedback.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;
import com.baidu.android.common.util.CommonParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class a {

    /**
     * Class simple name, which b uses as its log tag.
     */
    protected static final String a = a.class.getSimpleName();
    /**
     * The instance handed out by a(Context); the constructor is public, so other instances can
     * still be created directly.
     */
    private static a d_3;
    private Context b;
    private String e;
    /**
     * Static, so a cuid set through any instance is shared by all of them, while e (the API key)
     * belongs to each instance.
     */
    private static String c_2;

    public a(Context context) {
        this.b = context;
    }

    /**
     * Lazily creates the shared instance under the class lock; later calls ignore their context
     * argument and return the first instance.
     */
    public static synchronized a a(Context context) {
        if (d_3 == null) {
            d_3 = new a(context);
        }
        return d_3;
    }

    /**
     * Precondition for every public request: throws IllegalArgumentException when the context is
     * null.
     */
    private void a() {
        if (b == null) {
            throw new IllegalArgumentException("RequestManager not Initialization!!!");
        }
    }

    private void a(int requestType, c jSONListener) {
        a(requestType, "", -1, false, -1, jSONListener);
    }

    /**
     * Every request gets its own new thread. beginId, toBefore and limit matter only for type 1
     * and str only for type 0; the shorter overloads pass -1, false, -1 or an empty string where a
     * value is unused.
     */
    private void a(int requestType, String str, int beginId, boolean toBefore, int limit, c jSONListener) {
        Thread thread = new Thread(new b(this,
                requestType, beginId, toBefore, limit, str, jSONListener));
        thread.start();
    }

    private void a(int requestType, String str, c jSONListener) {
        a(requestType, str, -1, false, -1, jSONListener);
    }

    /**
     * 请求命令封装公共信息
     */
    void a(List<NameValuePair> list, long timestamp) {
        b(list, timestamp);
        list.add(new BasicNameValuePair("device_name", Build.MANUFACTURER));
        list.add(new BasicNameValuePair("device_version", Build.MODEL));
        list.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        list.add(new BasicNameValuePair("app_version", com.baidu.android.feedback.c.d.b(b)));
        list.add(new BasicNameValuePair("resolution_ratio", com.baidu.android.feedback.c.d.c(b)));
        // The four user fields below are added only when non-empty, so a request may lack any of
        // them.
        String username = com.baidu.android.feedback.c.c.a(b);
        if (!TextUtils.isEmpty(username)) {
            list.add(new BasicNameValuePair("user_name", username));
        }
        String contact = com.baidu.android.feedback.c.c.b(b);
        if (!TextUtils.isEmpty(contact)) {
            list.add(new BasicNameValuePair("user_contact", contact));
        }
        String userId = com.baidu.android.feedback.c.c.c(b);
        if(!TextUtils.isEmpty(userId)){
            list.add(new BasicNameValuePair("userid", userId));
        }
        String channelId = com.baidu.android.feedback.c.c.d(b);
        if(!TextUtils.isEmpty(channelId)){
            list.add(new BasicNameValuePair("channelid", channelId));
        }
    }

    /**
     * 请求反馈列表封装信息
     */
    final void a(List<NameValuePair> list, long timestamp, long beginId, boolean toBefore, int limit) {
        b(list, timestamp);
        // Numbers go out as decimal strings and toBefore as "1" or "0"; for example, beginId 25,
        // toBefore true and limit 10 give begin_id=25, to_before=1 and limit=10.
        list.add(new BasicNameValuePair("begin_id", "" + beginId));
        list.add(new BasicNameValuePair("to_before", toBefore ? "1" : "0"));
        list.add(new BasicNameValuePair("limit", "" + limit));
    }

    /**
     * 发送反馈信息时需要的参数
     */
    void a(List<NameValuePair> list, long timestamp, String message) {
        b(list, timestamp);
        list.add(new BasicNameValuePair("msg_content", message));
    }

    /**
     * 获取当前网络的附加信息(接入点名称)
     */
    private String b(Context act) {
        // Returns the active network's extra info, or null when there is no active network.
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.getExtraInfo();
        }
        return null;
    }

    private void b(List<NameValuePair> list, long timestamp) {
        list.add(new BasicNameValuePair("timestamp", "" + timestamp));
        // expires is the timestamp plus 600, so a timestamp of 1000 gives expires 1600.
        list.add(new BasicNameValuePair("expires", "" + (timestamp + 10 * 60)));
        list.add(new BasicNameValuePair("cuid", c_2));
        list.add(new BasicNameValuePair("apikey", e));
        list.add(new BasicNameValuePair("device_type", "3"));
        list.add(new BasicNameValuePair("v", "1"));
        try {
            // vcode is the MD5 of the URL-encoded text of timestamp + "bccs"; if UTF-8 encoding
            // threw, the vcode entry would simply be absent from the list.
            String md5 = MD5Util.toMd5(URLEncoder.encode(timestamp + "bccs", "UTF-8").getBytes(), false);
            list.add(new BasicNameValuePair("vcode", md5));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 是不是运营商为cmwap
     */
    final boolean b() {
        String str = b(b);
        // True only when there is an active network whose extra info equals "cmwap" exactly; b
        // then routes the request through a fixed proxy.
        return str != null && str.equals("cmwap");
    }

    /**
     * 请求反馈列表
     */
    public void a(int beginId, boolean toBefore, int limit, c jSONListener) {
        a();
        // When this check fails, no thread starts and the listener is called synchronously on the
        // caller's thread with -1 and null. Failures inside the worker instead pass -1 with an
        // empty string.
        if (com.baidu.android.feedback.c.d.a(b)) {
            a(1, "", beginId, toBefore, limit, jSONListener);
        } else if (jSONListener != null) {
            jSONListener.a(-1, null);
        }
    }

    /**
     * 同步统计信息
     */
    public void a(c jSONListener) {
        a();
        if (com.baidu.android.feedback.c.d.a(b)) {
            // Type 2 sends only the common parameters.
            a(2, jSONListener);
        } else if (jSONListener != null) {
            jSONListener.a(-1, null);
        }
    }

    /**
     * 设置ApiKey
     */
    public void a(String str) {
        // 设置cuid
        c_2 = CommonParam.getCUID(b);
        // The cuid is read from the context on every call and stored statically before the key is
        // set, so call this before any request.
        this.e = str;
    }

    /**
     * 请求发送消息
     */
    public void a(String str, c jSONListener) {
        a();
        if (com.baidu.android.feedback.c.d.a(b)) {
            // Type 0 carries str as msg_content.
            a(0, str, jSONListener);
        } else if (jSONListener != null) {
            jSONListener.a(-1, null);
        }
    }

}
