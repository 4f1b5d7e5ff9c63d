/*
 * Static reflection call that passes the class, method name, parameter types and arguments
 * unchanged to BoosterBridge.invokeStatic and lets its three checked exceptions reach the caller.
 */
package com.xiaomi.gamesdk;

import java.lang.reflect.InvocationTargetException;

public final class ReflectionHelper {

    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] paramsType, Object[] params)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return BoosterBridge.invokeStatic(cls, methodName, paramsType, params);
    }
}
