/*
 * Reads Android system properties through the non-public android.os.SystemProperties class, which
 * is looked up once by reflection when this class loads. get forwards a key and a default to the
 * cached method. It returns the default when the call raises an access or invocation error.
 */
package com.netease.ntunisdk.core.others;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropProxy {
    private static Method getMethod;

    static {
        // Keeps the first public two-argument method named "get" found by reflection. getMethod stays null if
        // the class is missing.
        try {
            Class<?> c;
            c = Class.forName("android.os.SystemProperties");
            Method[] methods = c.getMethods();
            for (Method m : methods) {
                if ("get".equals(m.getName()) && m.getParameterTypes().length == 2) {
                    getMethod = m;
                    break;
                }
            }
        } catch (final ClassNotFoundException e) {

        }
    }

    private SystemPropProxy() {
    }

    public static String get(final String key, final String def) {
        String ret = def;
        try {
            // The receiver is null because the reflected get method is static.
            ret = (String) getMethod.invoke(null, key, def);
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
