// Stand-in for the live player SDK's on-demand player listener (its player can't be had here): never called.
package com.tencent.rtmp;

public interface ITXVodPlayListener {
}
