package com.velmeren.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the IM signaling hands the room from the web IM page's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SignalConnectionIMImpTest {
    /** The room's notifications ("type first-arg") and responses ("response type"). */
    private final List<String> heard = new ArrayList<>();
    private final SignalConnectionIMImp im = new SignalConnectionIMImp();

    @Before
    public void setUp() {
        RoomListener listener = (RoomListener) Proxy.newProxyInstance(RoomListener.class.getClassLoader(),
                new Class<?>[]{RoomListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRoomNotification")) {
                        heard.add(args[0] + " " + ((Object[]) args[1])[0]);
                    } else if (method.getName().equals("onRoomResponse")) {
                        heard.add("response " + args[0]);
                    }
                    return null;
                });
        im.init(RuntimeEnvironment.getApplication(),
                new SignalConnectionIMImp.Params("s1", "18", "1", "sig", "room", "me", 0, 2, "Me"), listener);
    }

    @Test
    public void aTextMessageThatIsNotJsonDoesNotDropTheRestOfTheBatch() throws Exception {
        String pub = new JSONObject().put("msgType", "pubMsg")
                .put("msg", new JSONObject().put("name", "Mark").put("toID", "__all").toString()).toString();
        JSONArray batch = new JSONArray()
                .put(new JSONObject().put("type", "TIMTextElem").put("payload", new JSONObject().put("text", "hello")))
                .put(new JSONObject().put("type", "TIMCustomElem").put("payload", new JSONObject().put("data", pub)));
        im.handleCallback(new JSONObject().put("type", "IMadapter_result").put("command", "IMadapter_on_onMessageReceived")
                .put("data", new JSONObject().put("data", batch)).toString());
        assertTrue(heard.toString(), heard.contains("pubMsg {\"name\":\"Mark\",\"toID\":\"__all\"}"));
    }

    @Test
    public void aFailedGroupJoinIsNotReportedAsJoined() throws Exception {
        im.handleCallback(new JSONObject().put("type", "IMadapter_error").put("command", "IMadapter_joinGroup")
                .put("data", new JSONObject().put("error", new JSONObject().put("code", 10015))).toString());
        assertEquals(new ArrayList<String>(), heard);
    }
}
