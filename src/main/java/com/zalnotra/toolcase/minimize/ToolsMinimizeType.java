package com.zalnotra.toolcase.minimize;

public enum ToolsMinimizeType {
    answer,//答题器
    group_random,//随机分组
    group_manual,//手动分组
    small_white_board,//小黑板
    synchronous_edit,//协助编辑
    wei_qi,//围棋
    red_packets
}
