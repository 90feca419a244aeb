// Stand-in for OkGo's request, a GET or a form POST: onStart, onSuccess (with a body) or onError, onFinish.
package com.lzy.okgo.request.base;

import com.blankj.utilcode.util.ThreadUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.FormBody;

public class Request<T, R extends Request> {
    private final String url;
    private final okhttp3.Request.Builder builder;
    private final FormBody.Builder form;

    public Request(String url, boolean post) {
        this.url = url;
        builder = new okhttp3.Request.Builder().url(url);
        form = post ? new FormBody.Builder() : null;
    }

    public String getUrl() { return url; }

    public Request<T, R> params(String key, String value) { form.add(key, value); return this; }

    public Request<T, R> tag(Object tag) { builder.tag(tag); return this; }

    /**
     * Unlike OkGo, whose requests also apply cache modes and retry counts, this sends the call to
     * okhttp once, directly.
     */
    public void execute(Callback<T> callback) {
        callback.onStart(this);
        if (form != null) builder.post(form.build());
        OkGo.INSTANCE.getClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) { deliver(callback, new Response<>(null)); }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                T body = null;
                try (raw) { if (raw.isSuccessful()) body = callback.convertResponse(raw); } catch (Throwable ignored) {}
                deliver(callback, new Response<>(body));
            }
        });
    }

    private void deliver(Callback<T> callback, Response<T> response) {
        ThreadUtils.runOnUiThread(() -> {
            if (response.body() != null) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
