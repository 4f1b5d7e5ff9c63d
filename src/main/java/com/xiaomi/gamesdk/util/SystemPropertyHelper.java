/*
 * Reads an Android system property by looking up android.os.SystemProperties by name and calling
 * its static get(String, String) through ReflectionHelper. Any failure on that path, such as a
 * missing class or method, has its stack trace printed and returns defValue.
 */
package com.xiaomi.gamesdk.util;

import com.xiaomi.gamesdk.ReflectionHelper;

public final class SystemPropertyHelper {

    public static String getSystemProperty(String key, String defValue) {
        Class systemPropertiesClass = null;
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");

            return (String) ReflectionHelper.invokeStaticMethod(systemPropertiesClass, "get",
                    new Class[]{String.class, String.class},
                    new Object[]{key, defValue});
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

}
