/*
 * A generic envelope holding a status code, a message and a typed entity, exposed through
 * read-only getters.
 */
package com.velmeren.base.net;

import com.velmeren.utils.TypeUtil;

import com.google.gson.Gson;

public class BaseRespose<T> {
    private int code;
    private String msg;
    private T entity;

    public T getEntity() {
        new Gson().toJson(entity);
        return entity;
    }



    public int getCode() {
        return code;
    }
    public String getMsg() {
        return msg;
    }
}
