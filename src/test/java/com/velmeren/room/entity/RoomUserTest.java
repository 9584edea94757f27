package com.velmeren.room.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A user's JSON with its properties as text sets the user's role, name and rights. */
public class RoomUserTest {
  @Test
  public void parseJsonTakesTheUsersProperties() {
    RoomUser user = new RoomUser().parseJson(
        "{\"id\":\"u1\",\"properties\":\"{\\\"role\\\":2,\\\"nickname\\\":\\\"Ann\\\",\\\"candraw\\\":true,\\\"publishstate\\\":3}\"}");
    assertEquals(2, user.getRole());
    assertEquals("Ann", user.getNickName());
    assertTrue(user.isCanDraw());
    assertEquals(RoomUser.PUBLISH_STATE_BOTH, user.getPublishState());
  }
}
