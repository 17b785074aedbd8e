/*
 * Wraps one shared AsyncHttpClient in a singleton with a 30-second timeout and a connectivity
 * check. Callers get the instance through getInstance, which also stores the context and
 * background flag that every later request uses. Each request method first asks NetConnectionUtils
 * whether a network is up. If one is, it hands the URL, any params and the handler to the client.
 * If not, it calls the handler's onFinish directly and, unless background mode is set, shows the
 * network-settings toast from the string resources.
 */
package com.syvevex.yuediao.http;

import android.content.Context;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {

    /**
     * Shared by every request; its timeout is set only when the singleton is first created.
     */
    private static AsyncHttpClient client = new AsyncHttpClient(); // 实例化对象
    /**
     * In milliseconds, so 30000 is a 30-second timeout.
     */
    private static final int TIMEOUT = 30000; // 设置链接超时
    private static HttpUtils instance;
    private static NetConnectionUtils netConnectionUtils;
    /**
     * Overwritten by every getInstance call, so the latest caller's context and background flag
     * apply to all requests made through the singleton from then on.
     */
    private static Context con;
    private static boolean isBackGround = false;

	/**
	 * Always refreshes con and isBackGround, but creates the checker, sets the timeout and builds
	 * the instance only on the first call.
	 */
	public static HttpUtils getInstance(Context context, boolean isBackground) {
        con = context;
        isBackGround = isBackground;
        if (instance == null) {
            synchronized (HttpUtils.class) {
                // Called only when the singleton is first created, so the checker's context stays
                // the one passed then, unless other code calls NetConnectionUtils.getInstance.
                netConnectionUtils = NetConnectionUtils.getInstance(context);
                client.setTimeout(TIMEOUT);
                instance = new HttpUtils();
            }
        }
        return instance;
    }

    /**
     * @description 异步POST请求 回调有http状态
     * @param urlString
     *            url
     * @param res
     *            回调有http状态,byte[]类型
     */
    public void post(String urlString, AsyncHttpResponseHandler res) {
        // When there is no network, the handler sees no request at all, only onFinish, so cleanup
        // that callers put in onFinish, such as hiding progress, still runs.
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, res);
        } else {
            res.onFinish();
            // Background callers get only the onFinish call, with no toast.
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * @description 异步POST请求带参数 回调有http状态
     * @param urlString
     *            url
     * @param params
     *            参数
     * @param res
     *            回调有http状态,byte[]类型
     */
    public void post(String urlString, RequestParams params,
            AsyncHttpResponseHandler res) {
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, params, res);
        } else {
            res.onFinish();
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * @description 异步请求带参数（以POST方式发送） 回调有http状态
     * @param urlString
     *            url
     * @param params
     *            参数
     * @param res
     *            回调有http状态,byte[]类型
     */
    public void get(String urlString, RequestParams params,
            AsyncHttpResponseHandler res) {
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, params, res);
        } else {
            res.onFinish();
            if (!isBackGround) {
			Toast.makeText(con,
					con.getResources().getString(R.string.common_net_setting),
					Toast.LENGTH_SHORT).show();
            }
		}
    }

    /**
     * @description 异步POST请求 回调json对象
     * @param urlString
     *            url
     * @param res
     *            回调json对象
     */
    public void post(String urlString, JsonHttpResponseHandler res) {
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, res);
        } else {
            res.onFinish();
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @description 异步POST请求带参数 回调json对象
     * @param urlString
     *            url
     * @param params
     *            参数
     * @param res
     *            回调json对象
     */
    public void post(String urlString, RequestParams params,
            JsonHttpResponseHandler res) {
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, params, res);
        } else {
            res.onFinish();
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * @description 异步请求带参数（以POST方式发送） 回调json对象
     * @param urlString
     *            url
     * @param params
     *            参数
     * @param res
     *            回调json对象
     */
    public void get(String urlString, RequestParams params,
            JsonHttpResponseHandler res) {
        if (netConnectionUtils.isConnecting()) {
            client.post(urlString, params, res);
        } else {
            res.onFinish();
            if (!isBackGround) {
			Toast.makeText(con,
					con.getResources().getString(R.string.common_net_setting),
					Toast.LENGTH_SHORT).show();
            }
		}
    }

    /**
     * @description 异步POST请求 回调byte数组
     * @param uString
     *            url
     * @param bHandler
     *            回调byte[]数组
     */
    public void post(String uString, BinaryHttpResponseHandler bHandler) {
        // Same offline handling as the other overloads, applied to a binary handler.
        if (netConnectionUtils.isConnecting()) {
            client.post(uString, bHandler);
        } else {
            bHandler.onFinish();
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @description 异步GET请求 回调byte数组
     * @param uString
     *            url
     * @param bHandler
     *            回调byte[]数组
     */
    public void get(String uString, BinaryHttpResponseHandler bHandler) {
        if (netConnectionUtils.isConnecting()) {
            // Sends the request through the client's get method.
            client.get(uString, bHandler);
        } else {
            bHandler.onFinish();
            if (!isBackGround) {
            Toast.makeText(con,
                    con.getResources().getString(R.string.common_net_setting),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
