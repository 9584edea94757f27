/*
 * Names the recipient groups a signaling message can target, from everyone to no one or only
 * teachers and assistants, as string tokens.
 */
package com.velmeren.signaling;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 信令角色
 */
public class SignalingRole {
    public final static String ALL = "__all";  //所有人能接收消息
    public final static String GROUP = "__group"; //本组
    public final static String NONE = "__none"; // 没有人能收消息
    public final static String ALL_EXCEPT_SENDER = "__allExceptSender"; // 除自己其他人能接收
    public final static String ALL_EXCEPT_AUDITOR = "__allExceptAuditor"; // 除旁听外所有人能接收
    public final static String ALL_EXCEPT_AUDITOR_AND_SENDER = "__allExceptAuditorAndSender"; // 除旁听和自己外所有人能接收
    public final static String ALL_SUPER_USERS = "__allSuperUsers"; // 只有老师和助教能收到

    /**
     * Source-retained marker with no members, so it adds no checks at compile or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROLE {
    }
}
