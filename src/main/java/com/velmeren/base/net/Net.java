/*
 * Turns an annotated interface into a dynamic proxy whose method calls become asynchronous HTTP
 * requests. Each call reads the @GET or @POST annotation through parseMethod into the shared
 * fields mRequestMethod and mUrl, copies them under the instance lock, and appends the path to the
 * base URL passed as the first argument. The request then runs through AsyncHttpUrlConnection or
 * OkHttpUtils. The reply goes to the NetService.Respose callback passed as the third argument,
 * either as the raw string or parsed by Gson into the callback's type argument.
 */
package com.velmeren.base.net;

import android.text.TextUtils;
import android.util.Log;

import com.velmeren.utils.AsyncHttpUrlConnection;
import com.velmeren.utils.OkHttpUtils;
import com.velmeren.utils.TypeUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;

import thirdpatry.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import okhttp3.Call;
import okhttp3.Response;

public class Net {
    private final String TAG = "net";

    /**
     * mRequestMethod and mUrl are scratch state shared by every proxy this instance creates. They
     * are written by parseMethodAnnotation and must be read within the same synchronized block
     * that parsed them.
     */
    private String mRequestMethod;
    private String mUrl;

    /**
     * Sends through AsyncHttpUrlConnection, whose events report a transport failure as onError
     * with ERROR_REQUEST_FAIL. On completion, the target type is whatever
     * TypeUtil.getInterfaceType returns for index 0 of the callback. Only JsonSyntaxException is
     * caught, and it becomes onError as well.
     */
    private <T> void execute(String requestMethod, String url, final String message, final NetService.Respose<T> respose) {
        new AsyncHttpUrlConnection(requestMethod, url, message, new AsyncHttpUrlConnection.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                // getStackTrace()[2] is the frame two levels below the getStackTrace call itself;
                // its line number is passed to XLog along with the tag.
                XLog.i(requestMethod + " request error = " + errorMessage, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                respose.onError(NetService.ERROR_REQUEST_FAIL, errorMessage);
            }

            @Override
            public void onHttpComplete(final String response) {
                XLog.i(url + " notloglimite httprequest success = " + response, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    Type type = TypeUtil.getInterfaceType(respose, 0);
                    T entity = null;
                    // When the type's text contains "java.lang.String", as it does for a
                    // Respose<String>, the body is passed through unparsed instead of going
                    // through Gson.
                    if (type.toString().contains(String.class.getName())){
                        entity = (T) response;
                    }else {
                        entity = new Gson().fromJson(response, type);
                    }

                    respose.onSuccess(NetService.SUCCESS, message, response, entity);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                }

            }
        }).send();
    }


    /**
     * Every method of the proxied interface is sent through execute, whatever the annotation says.
     * Parameter order is base URL, String message, callback, so args must hold at least three
     * elements. The handler returns null, so a proxied method with a primitive return type throws
     * NullPointerException on unboxing.
     */
    public synchronized <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {

                        Log.i(TAG, "proxy = " + proxy.getClass() + "method = " + method);
                        for (int i = 0; i < args.length; i++) {
                            Log.i(TAG, "args = " + args[i]);
                        }
                        String url = (String) args[0];
                        String message = (String) args[1];
                        final NetService.Respose respose = (NetService.Respose) args[2];

                        final String requestMethod;
                        final String path;
                        // parseMethod overwrites the shared fields. Copying them into locals
                        // before leaving the lock keeps a concurrent call on another proxy method
                        // from swapping in its own verb or path.
                        synchronized (Net.this) {
                            parseMethod(method);
                            requestMethod = mRequestMethod;
                            path = mUrl;
                        }
                        // The path already starts with "/" when present, so base "api" plus
                        // @GET("items") requests "api/items".
                        execute(requestMethod, url + path, message, respose);

                        return null;
                    }
                });
    }

    /**
     * Like create, but the verb decides how the second argument is read: POST treats it as a Map
     * of form fields, GET as a String. A method carrying neither annotation matches neither
     * branch, so no request is made and the callback is never called.
     */
    public synchronized <T> T request(final Class<T> service) {
        return (T) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {

                        Log.i(TAG, "proxy = " + proxy.getClass() + "method = " + method);
                        for (int i = 0; i < args.length; i++) {
                            Log.i(TAG, "args = " + args[i]);
                        }
                        String url = (String) args[0];

                        final NetService.Respose respose = (NetService.Respose) args[2];

                        final String requestMethod;
                        final String path;
                        synchronized (Net.this) {
                            parseMethod(method);
                            requestMethod = mRequestMethod;
                            path = mUrl;
                        }
                        if (TextUtils.equals("POST", requestMethod)){
                            Map<String,String> message = (Map<String,String>) args[1];
                            executePost(url + path, message, respose);
                        }else if (TextUtils.equals("GET", requestMethod)){
                            // For GET the message is not sent; executeGet only hands it back in
                            // onSuccess.
                            String message = (String) args[1];
                            executeGet(url + path, message, respose);
                        }


                        return null;
                    }
                });
    }

    /**
     * Same dispatch as request, except that POST goes through executePostPP. That path reports the
     * response's Date header through the five-argument onSuccess.
     */
    public synchronized <T> T requestPP(final Class<T> service) {
        return (T) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {

                        Log.i(TAG, "proxy = " + proxy.getClass() + "method = " + method);
                        for (int i = 0; i < args.length; i++) {
                            Log.i(TAG, "args = " + args[i]);
                        }
                        String url = (String) args[0];

                        final NetService.Respose respose = (NetService.Respose) args[2];

                        final String requestMethod;
                        final String path;
                        synchronized (Net.this) {
                            parseMethod(method);
                            requestMethod = mRequestMethod;
                            path = mUrl;
                        }
                        if (TextUtils.equals("POST", requestMethod)){
                            Map<String,String> message = (Map<String,String>) args[1];
                            executePostPP(url + path, message, respose);
                        }else if (TextUtils.equals("GET", requestMethod)){
                            String message = (String) args[1];
                            executeGet(url + path, message, respose);
                        }


                        return null;
                    }
                });
    }


    /**
     * A non-200 status is reported as onError with the status as text, for example 404 gives
     * "404", and the body is left unread. The body string is read only once and then reused for
     * logging and parsing. The message passed back to onSuccess is message.toString(), for example
     * "{a=1}". An IOException from reading the body is not caught here and propagates out of
     * success.
     */
    private <T> void executePost(final String url, final Map<String,String> message, final NetService.Respose<T> respose){
        OkHttpUtils.getInstance().postDataAsyn(url, message, new OkHttpUtils.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    respose.onError(NetService.ERROR_REQUEST_FAIL, "" + response.code());
                    return;
                }
                String body = response.body().string();
                XLog.i(url + " notloglimite httprequest success = " + body, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    Type type = TypeUtil.getInterfaceType(respose, 0);
                    T entity = null;
                    if (type.toString().contains(String.class.getName())){
                        entity = (T) body;
                    }else {
                        entity = new Gson().fromJson(body, type);
                    }

                    respose.onSuccess(NetService.SUCCESS, message.toString(), body, entity);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                e.printStackTrace();
                respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                XLog.i("request failed", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }



    /**
     * The parsing and error rules match executePost. The difference is the callback: only the
     * five-argument onSuccess is called, so a callback must override it, since its default does
     * nothing.
     */
    private <T> void executePostPP(final String url, final Map<String,String> message, final NetService.Respose<T> respose){
        OkHttpUtils.getInstance().postDataAsyn(url, message, new OkHttpUtils.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    respose.onError(NetService.ERROR_REQUEST_FAIL, "" + response.code());
                    return;
                }
                String body = response.body().string();
                XLog.i(url + " notloglimite httprequest success = " + body, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    Type type = TypeUtil.getInterfaceType(respose, 0);
                    T entity = null;
                    if (type.toString().contains(String.class.getName())){
                        entity = (T) body;
                    }else {
                        entity = new Gson().fromJson(body, type);
                    }

                    // OkHttp's Headers.get returns null when the header is absent, so
                    // onResponseTime can be null.
                    String onResponseTime = response.headers().get("Date");
                    respose.onSuccess(NetService.SUCCESS, message.toString(), body, entity,onResponseTime);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                e.printStackTrace();
                respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                XLog.i("request failed", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }


    /**
     * Only the URL is requested. Any query must already be in the URL, because message is only
     * echoed back to onSuccess.
     */
    private <T> void executeGet(final String url, final String message, final NetService.Respose<T> respose){
        OkHttpUtils.getInstance().getDataAsyn(url, new OkHttpUtils.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    respose.onError(NetService.ERROR_REQUEST_FAIL, "" + response.code());
                    return;
                }
                String body = response.body().string();
                XLog.i(url + " notloglimite httprequest success = " + body, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    Type type = TypeUtil.getInterfaceType(respose, 0);
                    T entity = null;
                    if (type.toString().contains(String.class.getName())){
                        entity = (T) body;
                    }else {
                        entity = new Gson().fromJson(body, type);
                    }

                    respose.onSuccess(NetService.SUCCESS,message, body, entity);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                e.printStackTrace();
                respose.onError(NetService.ERROR_REQUEST_FAIL, e.toString());
                XLog.i("request failed " + e.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }




    /**
     * Handles method annotations in declaration order, then each parameter's annotations together
     * with that parameter's generic type. The outcome is left in mRequestMethod and mUrl, not
     * returned.
     */
    private void parseMethod(Method method) {
        // Get methodAnnotations on the method
        Annotation[] methodAnnotations = method.getAnnotations();
        Type[] types = method.getGenericParameterTypes();

        for (Annotation annotation : methodAnnotations) {
            parseMethodAnnotation(annotation);
        }

        // Get annotations on the method parameters
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; (annotations != null) & (i < annotations.length); i++) {
            parseParameterAnnotation(types[i], annotations[i]);
        }


    }

    /**
     * mRequestMethod changes only for GET or POST, but mUrl is recomputed for every annotation, so
     * it reflects the last annotation seen. An unrelated annotation, or an empty value, leaves the
     * path as "". The value "items" gives "/items".
     */
    private void parseMethodAnnotation(Annotation annotation) {
        String value = "";
        if (annotation instanceof GET) {
            mRequestMethod = "GET";
            value = ((GET) annotation).value();
        } else if (annotation instanceof POST) {
            mRequestMethod = "POST";
            value = ((POST) annotation).value();
        }

        mUrl = TextUtils.isEmpty(value) ? "" : "/" + value;

    }

    private void parseParameterAnnotation(Type type, Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Body) {
                Log.i(TAG, "");
            }
        }
    }


}
