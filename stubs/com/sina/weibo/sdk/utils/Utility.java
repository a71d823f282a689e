// Stand-in for the old Weibo SDK (not served): its utility class, only generateGUID.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
