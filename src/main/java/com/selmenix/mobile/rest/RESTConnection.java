/*
 * Posts a text/xml body to a URL built from the base URL, a prefix and an operation name, and
 * returns the response text. A non-200 status closes the response stream and throws. Otherwise
 * text is read only when the response entity is an HttpStringEntity.
 */
package com.selmenix.mobile.rest;

import android.util.Log;

import com.selmenix.mobile.http.HttpConnectionManager;
import com.selmenix.mobile.http.HttpRequest;
import com.selmenix.mobile.http.HttpResponse;
import com.selmenix.mobile.http.HttpStatusException;
import com.selmenix.mobile.http.entity.HttpStringEntity;
import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;

import java.net.HttpURLConnection;
import java.util.UUID;

public class RESTConnection {

    private String baseServiceUrl;

    public RESTConnection(String uri) {
        this.baseServiceUrl = uri;
    }

    /**
     * 发起一次post请求
     *
     * @param prefix 服务名
     * @param uri    操作名
     * @return 返回值
     * @throws Exception 发生异常时抛出
     */
    public String invoke(String prefix, String uri, String method,
                         Object[] parameters) throws Exception {
        @SuppressWarnings("unused")
        String requestId = UUID.randomUUID().toString();
        Log.i("uri", this.baseServiceUrl);
        // The trailing slash is added to the stored base URL, so the change persists across calls.
        // Base and prefix must be non-empty, or charAt throws. Example: api, user and login give
        // api/user/login.
        if (this.baseServiceUrl.charAt(this.baseServiceUrl.length() - 1) != '/') {
            this.baseServiceUrl += '/';
        }
        if (prefix.charAt(prefix.length() - 1) != '/') {
            prefix += '/';
        }
        uri = this.baseServiceUrl + prefix + uri;
        Log.i("uri", uri);
        HttpRequest request = HttpRequest.createRequest(uri);
        // 把唯一串号设置到header里面
        if (BaseAction.deviceId != null) {
            request.getHeaders().addHeader("M_SN", BaseAction.deviceId);
        }
        request.setMethod("post");
        HttpStringEntity se = new HttpStringEntity("text/xml", "utf-8");
        // Only the first parameter's toString() becomes the body, so parameters must be non-empty
        // and its first element non-null.
        se.setValue(parameters[0].toString());
        request.setEntity(se);
        // 发起请求
        HttpResponse response = HttpConnectionManager
                .invokeWithRequest(request);
        // Any other status, including other 2xx codes, is treated as an error.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            if (response.getEntity() != null && response.getEntity().getContent() != null) {
                response.getEntity().getContent().close();
            }
            throw new HttpStatusException(response.getURL().getHost()
                    + " status " + response.getStatusCode());
        }
        String result = null;
        if (response.getEntity() != null
                && response.getEntity().getContent() != null
                && response.getEntity() instanceof HttpStringEntity) {
            result = ((HttpStringEntity) response.getEntity()).getValue();
        }
        // The stream is closed whether or not text was read; result stays null when there is no
        // string entity.
        if (response.getEntity() != null && response.getEntity().getContent() != null) {
            response.getEntity().getContent().close();
        }
        return result;
    }
}
