package com.velmeren.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 读取对象的类或其实现的接口上声明的泛型参数类型
 */
public class TypeUtil {

    /**
     * 父类的第 index 个泛型参数
     */
    public static Type getClassType(Object object, int index) {
        Type type = object.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return null;
    }

    /**
     * 第一个带泛型参数的接口的第 index 个泛型参数
     */
    public static Type getInterfaceType(Object object, int index) {
        for (Type type : object.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[index];
            }
        }
        return Object.class;
    }
}
