/*
 * Builds a signature by MD5-hashing apiCategory followed by each data string, joined with no
 * separator.
 */
package com.velmeren.utils;

public class UserSig {

    public static String GenerateUserSig(String apiCategory, String... data){
        StringBuilder sb = new StringBuilder(apiCategory);
        for (String d : data){
            sb.append(d);
        }
        return DigitalEncryptionUtils.md5(sb.toString());
    }

}
