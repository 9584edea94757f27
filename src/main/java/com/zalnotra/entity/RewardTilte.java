package com.zalnotra.entity;

/**
 * 奖章称号（checkroom 的 rewardTitleDataList 中的一项）
 */
public class RewardTilte {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
