/*
 * Plain holder that pairs a server identifier, used to match the selection, with the text shown in
 * its row.
 */
package com.zalnotra.ui.view.changenetline;

/**
 * 选择服务器数据类
 */
public class ServiceBean {
    public String serviceName;//服务器地址
    public String stringRes;//服务器名称
}
