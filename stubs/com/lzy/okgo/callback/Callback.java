// Stand-in for OkGo's callback: convertResponse runs on okhttp's thread, the rest on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * OkGo's Callback is an interface that also declares onCacheSuccess and uploadProgress.
 */
public abstract class Callback<T> {
    public void onStart(Request<T, ? extends Request> request) {}
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
    public abstract void onSuccess(Response<T> response);
    public void onError(Response<T> response) {}
    public void onFinish() {}
    public void downloadProgress(Progress progress) {}
}
