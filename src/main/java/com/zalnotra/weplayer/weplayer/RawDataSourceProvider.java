/*
 * Serves a media file opened through a content URI to the player as an in-memory byte source.
 * create opens a read-only descriptor, getSize reads the whole stream into mMediaBytes on its
 * first call, readAt copies slices from that array, and close releases the descriptor and drops
 * the bytes. getSize must therefore run before readAt, which needs the array loaded.
 */
package com.zalnotra.weplayer.weplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.tencent.ijk.media.player.misc.IMediaDataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 作用:音视频文件的输入
 */

public class RawDataSourceProvider implements IMediaDataSource {

    private AssetFileDescriptor mDescriptor;

    /**
     * Null until getSize loads it and again after close; the whole file is held in memory at once.
     */
    private byte[] mMediaBytes;

    public RawDataSourceProvider(AssetFileDescriptor fileDescriptor) {
        mDescriptor = fileDescriptor;
    }

    /**
     * Returns -1 once offset reaches the end. A read that reaches the end is clamped to the
     * remaining bytes, capped at the buffer length.
     */
    @Override
    public int readAt(long offset, byte[] buffer, int offeset, int size) {
        if (offset >= mMediaBytes.length) {
            return -1;
        }

        // Clamping applies only near the end: offset 100 and size 50 on a 120-byte file copy 20
        // bytes, while reads well inside the array copy size bytes as asked.
        if (offset + size >= mMediaBytes.length) {
            size = (int) (mMediaBytes.length - offset);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }
        System.arraycopy(mMediaBytes, (int) offset, buffer, offeset, size);
        return size;
    }

    /**
     * The size reported is the number of bytes actually read.
     */
    @Override
    public long getSize() throws IOException {
        if (mMediaBytes == null)
            mMediaBytes = readBytes(mDescriptor.createInputStream());
        return mMediaBytes.length;
    }

    @Override
    public void close() throws IOException {
        if (mDescriptor != null) {
            mDescriptor.close();
        }
        mDescriptor = null;
        mMediaBytes = null;
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public static RawDataSourceProvider create(Context context, Uri uri) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            // Returns null when the URI cannot be opened, so callers must check before using the
            // result.
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return new RawDataSourceProvider(fileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
