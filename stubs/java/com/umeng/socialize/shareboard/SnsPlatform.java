// Stand-in for the share SDK's board entry (its service and the apps can't be had here): never produced.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    private SnsPlatform() {
    }
}
