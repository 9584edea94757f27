/*
 * Decodes a URL string and unescapes HTML entities when &quot; appears, then re-encodes everything
 * after the first =. Returns an empty string when there is no = or decoding fails.
 */
package com.zalnotra.utils;

import org.apache.commons.lang3.StringEscapeUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 解码地址后重新编码其"="后的参数值
 */
public class BreakUrlMachining {

    public static String machiningUrl(String url){

        if (url.isEmpty()){
            return "";
        }
        String url1 = "";
        try {
            url1 = URLDecoder.decode(url);
            if (url1.contains("&quot;")) {
                url1 = StringEscapeUtils.unescapeHtml4(url1);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            url1 = "";
        }
        // Example: a%3Db%20c decodes to a=b c and comes back as a=b+c.
        String[] tempArray = url1.split("=", 2);
        String url2 = "";
        if (tempArray.length == 2) {
            String encore = URLEncoder.encode(tempArray[1]);
            url2 = tempArray[0] + "=" + encore;
        }
        return url2;
    }
}
