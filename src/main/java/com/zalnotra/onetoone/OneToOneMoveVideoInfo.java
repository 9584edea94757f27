/*
 * Extends MoveVideoInfo with one extra public float field, scale.
 */
package com.zalnotra.onetoone;

import com.zalnotra.entity.MoveVideoInfo;

public class OneToOneMoveVideoInfo extends MoveVideoInfo {

    public float scale;

}
