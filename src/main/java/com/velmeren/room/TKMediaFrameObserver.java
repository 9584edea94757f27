/*
 * Declares callbacks that hand captured and rendered video and audio frames to an observer, plus
 * integer media-type codes.
 */
package com.velmeren.room;

import com.velmeren.media.entity.TKAudioFrame;

import org.tkwebrtc.VideoFrame;

public interface TKMediaFrameObserver {

    /**
     * The codes are not contiguous: -1 unknown, 0 camera, 11 and 12 mic and speaker, 101 to 103
     * file, screen and media.
     */
    int TK_MEDIA_UNKNOW = -1;
    int TK_MEDIA_CAMERA = 0;
    int TK_MEDIA_MIC = 11;
    int TK_MEDIA_SPEAKER = 12;
    int TK_MEDIA_FILE = 101;
    int TK_MEDIA_SCREEN = 102;
    int TK_MEDIA_MEDIA = 103;


    boolean onCaptureVideoFrame(VideoFrame videoFrame, String type);

    boolean onRenderVideoFrame(final VideoFrame frame, String removeUsrId, int mediaType);
    boolean onRenderVideoFrame(final VideoFrame frame, String removeUsrId, int mediaType,String cameraType);
    boolean onRenderAudioFrame(final TKAudioFrame audioFrame, String userId, int mediaType);
    boolean onCaptureAudioFrame(final TKAudioFrame audioFrame, String streamType, int mediaType);

}
