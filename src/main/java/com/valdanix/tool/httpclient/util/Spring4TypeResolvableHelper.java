package com.valdanix.tool.httpclient.util;

import java.lang.reflect.Type;

import org.springframework.core.GenericTypeResolver;

/**
 * 兼容spring的类型解析
 * Spring is an optional dependency: getType may only be called when isSupport() is true.
 */
public class Spring4TypeResolvableHelper {

    private static final boolean SUPPORT = isPresent("org.springframework.core.GenericTypeResolver");

    private Spring4TypeResolvableHelper() {
    }

    private static boolean isPresent(String className) {
        try {
            Class.forName(className, false, Spring4TypeResolvableHelper.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return spring-core是否在class path中
     */
    public static boolean isSupport() {
        return SUPPORT;
    }

    /**
     * 使用spring的GenericTypeResolver解析类型
     *
     * @param type         类型
     * @param contextClass 解析所在的类，可为null
     * @return 解析后的类型
     */
    public static Type getType(Type type, Class<?> contextClass) {
        return GenericTypeResolver.resolveType(type, contextClass);
    }
}
