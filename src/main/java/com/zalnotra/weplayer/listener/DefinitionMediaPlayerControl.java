/*
 * Player control that adds switching to another video URL and an ordered label-to-URL map of
 * definitions.
 */
package com.zalnotra.weplayer.listener;

import java.util.LinkedHashMap;

/**
 * 控制播放器的接口，控制层实现这个接口即可
 */

public interface DefinitionMediaPlayerControl extends MediaPlayerControl {
    void switchDefinition(String videoUrl);
    LinkedHashMap<String, String> getDefinitionData();
}
