/*
 * Lazy singleton that holds a target object and a no-argument Method, and calls the method on the
 * target when invokeMethod runs. Both must be set beforehand, because the call does nothing if
 * either is null. Access errors and exceptions thrown by the method are logged rather than passed
 * on.
 */
package com.netease.mobile.link;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectInvoker {

    public Method method;
    public Object target;

    public static volatile ReflectInvoker instance;

    public static ReflectInvoker getInstance() {
        if (instance == null) {
            synchronized (ReflectInvoker.class) {
                if (instance == null) {
                    instance = new ReflectInvoker();
                }
            }
        }
        return instance;
    }

    public final void invokeMethod() {
        synchronized (this) {
            if (target != null && method != null) {
                try {
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    Logger2.printException(e);
                } catch (InvocationTargetException e) {
                    Logger2.printException(e);
                }
            }
        }
    }
}
