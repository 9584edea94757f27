// Stand-in for the WebRTC build's media stream (native code not available here): a plain list of tracks, no media.
package org.tkwebrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
}
