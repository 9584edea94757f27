/*
 * Public fields for log settings: an int filter, a file path and a flag.
 */
package com.velmeren.room.entity;

public class LogInfo {
    public int filter;
    public String logFilePath;
    public boolean isOutPutLogcat;
}
