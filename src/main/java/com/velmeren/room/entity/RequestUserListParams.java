/*
 * Public query fields: a role list that starts empty, max, start and nickNameScan.
 */
package com.velmeren.room.entity;

import java.util.ArrayList;
import java.util.List;

public class RequestUserListParams {
    public List<Integer> roles = new ArrayList<>();
    public int max;
    public int start;
    public String nickNameScan;
}
