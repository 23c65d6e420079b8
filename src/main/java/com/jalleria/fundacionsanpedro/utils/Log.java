/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package com.jalleria.fundacionsanpedro.utils;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
