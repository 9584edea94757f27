/*
 * Converts between text and GZIP bytes. compress gzips the UTF-8 form of a string. The two
 * unCompress overloads inflate GZIP data, given either as a byte array or as a string holding one
 * byte per character, and decode the result as UTF-8. All streams are in memory, so the whole
 * payload is held at once.
 */
package com.velmeren.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {

    public static byte[] compress(String unGzipStr) {
        // Null or empty input yields null rather than an empty GZIP stream.
        if (TextUtils.isEmpty(unGzipStr))
            return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);

            gzipOutputStream.write(unGzipStr.getBytes("UTF-8"));
            // Closing finishes the deflater and writes the GZIP trailer, so reading the buffer
            // before this would give a truncated stream.
            gzipOutputStream.close();

            byte[] bytes = baos.toByteArray();
            baos.flush();
            baos.close();
            return bytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure is only printed and falls through to here, so callers get null both for
        // empty input and for errors.
        return null;
    }

    /**
     * Decompresses GZIP data carried in an ISO-8859-1 string and returns
     * the UTF-8 text it holds. Null or empty input is returned as is.
     */
    public static String unCompress(String str) throws IOException {
        if (str == null || str.length() <= 0) return str;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, which restores the raw GZIP
        // bytes. A char above 255 cannot be encoded and becomes '?'.
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gzipIn = new GZIPInputStream(in);
        try {
            byte[] buf = new byte[256];
            int length = 0;
            // read returns -1 only at end of stream; a count of 0 writes nothing and the loop goes
            // on.
            while ((length = gzipIn.read(buf)) >= 0) {
                out.write(buf, 0, length);
            }
        } finally {
            gzipIn.close();
        }
        return out.toString("UTF-8");
    }

    public static String unCompress(byte[] buf) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Unlike the string overload, this one has no empty check, and input that is not GZIP
        // makes the GZIPInputStream constructor throw IOException.
        ByteArrayInputStream in = new ByteArrayInputStream(buf);
        GZIPInputStream gzipIn = new GZIPInputStream(in);
        try {
            byte[] buffer = new byte[256];
            int length = 0;
            while ((length = gzipIn.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            gzipIn.close();
        }

        return out.toString("UTF-8");
    }
}
