package com.velmeren.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The failover host the checkroom retry switches to. */
public class StringUtilsTest {
  @Test
  public void bakHostSwitchesBetweenMainAndBackup() {
    assertEquals("global-bak.classroom.test", StringUtils.getBakHost("global.classroom.test"));
    assertEquals("global.classroom.test", StringUtils.getBakHost("global-bak.classroom.test"));
    assertEquals("global.classroom.test", StringUtils.getBakHost("school.classroom.test"));
  }
}
