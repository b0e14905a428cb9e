package com.valdanix.tool.httpclient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型响应类型的引用
 * 以匿名子类的方式使用，例如 {@code new ParameterizedTypeReference<List<Item>>() {}}，
 * 子类声明中的泛型参数会被保留下来。
 *
 * @param <T> 响应类型
 */
public abstract class ParameterizedTypeReference<T> {

    private final Type type;

    protected ParameterizedTypeReference() {
        // The anonymous subclass's declaration keeps the type argument at run time.
        ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
        this.type = superclass.getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
