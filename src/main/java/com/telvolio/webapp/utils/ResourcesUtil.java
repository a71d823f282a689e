/*
 * Looks up resource ids by name in the app's own package via getIdentifier, which returns 0 when
 * nothing matches. An empty name skips the lookup and also gives 0.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名字查找资源 id
 */
public class ResourcesUtil {

    /**
     * @return mipmap 的 id，名字为空或没有该资源时返回 -1
     */
    public static int getMipmapId(Context context, String name) {
        int id = getId(context, name, "mipmap");
        // Mipmap lookups report a miss as -1, so callers test for id > 0 rather than id != 0.
        return id == 0 ? -1 : id;
    }

    /**
     * @return bool 资源的 id，没有时返回 0
     */
    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    /**
     * @return string 资源的 id，没有时返回 0
     */
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    /**
     * @return 字符串资源的内容，id 无效（0）时返回 ""
     */
    public static String getStringById(Context context, int id) {
        // Rejects both 0 and the -1 that getMipmapId uses for a miss.
        if (id <= 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
