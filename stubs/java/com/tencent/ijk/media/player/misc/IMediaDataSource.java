// Stand-in for the live player SDK's media data source type (its player can't be had here): the interface only.
package com.tencent.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
