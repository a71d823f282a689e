/*
 * Parses the query part of a URL into a map of decoded keys and values.
 */
package com.telvolio.webapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL 参数解析
 */
public class URLStringUtils {

    /**
     * 把 url 中 ? 之后的参数解析为 Map（先按 & 拆分，再按 charset 对键和值做 URL 解码）
     */
    public static Map<String, String> paramToMap(String url, String charset) {
        Map<String, String> map = new HashMap<>();
        if (url == null) {
            return map;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return map;
        }
        String query = url.substring(index + 1);
        int hash = query.indexOf('#');
        // A fragment after '#' is not part of the query and is cut off first.
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // E.g. "?a=1&b=x%20y&c#top" yields a→"1", b→"x y" and c→"". Empty pairs from "&&" are
        // skipped, and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key, charset), decode(value, charset));
        }
        return map;
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
