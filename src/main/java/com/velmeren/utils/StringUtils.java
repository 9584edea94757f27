/*
 * String helpers: random letter strings, and switching a host between its primary and backup name.
 */
package com.velmeren.utils;

import java.util.Random;

public class StringUtils {
  public static final String SOURCES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  /**
   * Each character is drawn by r from the 52 letters, upper and lower case; length 0 gives an
   * empty string.
   */
  public static String generateRandomStr(Random r, int length) {
    char[] sourceCharacter = SOURCES.toCharArray();
    char[] resultCharacter = new char[length];
    for (int i = 0; i < length; i++) {
      resultCharacter[i] = sourceCharacter[r.nextInt(
          SOURCES.length())];
    }
    return new String(resultCharacter);
  }

  /**
   * Host must contain a dot. Example: "demo.a.b" gives "demo-bak.a.b", "demo-bak.a.b" gives back
   * "demo.a.b", and any other prefix gives "global.a.b".
   */
  public static String getBakHost(String host) {
    int dotIndex = host.indexOf(".");
    String prefixName = host.substring(0, dotIndex);
    String suffixName = host.substring(dotIndex);

    if ("global-bak".equals(prefixName) || "testing-bak".equals(prefixName) || "demo-bak".equals(prefixName)) {
      return prefixName.split("-bak")[0] + suffixName;
    }
    if (!"global".equals(prefixName) && !"testing".equals(prefixName) && !"demo".equals(prefixName)) {
      return "global" + suffixName;
    }
    return prefixName + "-bak" + suffixName;
  }
}
