/*
 * Holds the result codes and the callback through which Net delivers a parsed response or a
 * failure. The five-argument onSuccess does nothing by default.
 */
package com.velmeren.base.net;

public interface NetService {
    int SUCCESS = 0;

    int ERROR_RESPOSE_EXCEPTION = -1;
    int ERROR_REQUEST_FAIL = -2;

    interface Respose<T> {
        void onSuccess(int code, String message, String response, T entity);
        default void onSuccess(int code, String message, String response, T entity,String onResponseTime){
        }
        void onError(int code, String errorMsg);
    }

}
