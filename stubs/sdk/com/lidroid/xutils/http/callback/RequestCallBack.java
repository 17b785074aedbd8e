// Stand-in for xUtils 2 (com.lidroid.xutils.http.callback.RequestCallBack): told on the main thread
// how a request goes. The result handed to onSuccess is the answer's body as a String.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Upload (isUploading) or download progress in bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
