// Stand-in for the ad SDK core's utilities (outside code).
package com.veldaro.sdk.core.utils;

public class CoreUtils {
    public static boolean isClassExist(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
