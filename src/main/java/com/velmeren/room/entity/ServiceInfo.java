package com.velmeren.room.entity;

/**
 * 可选的服务器线路
 */
public class ServiceInfo {
    private final String serviceName;
    private boolean isDefault;

    public ServiceInfo(ServerAreaEntity entity) {
        this.serviceName = entity.getServerAreaName();
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
