// Local stand-in for the classroom server (the real one can't be had here): the socket.io signaling
// (engine.io protocol 3, plain ws) that the SDK's socket client talks to, on netty-socketio. It keeps the room's
// users, messages and streams, relays them to the members a message is meant for, and plays back
// recorded rooms. It stands in for the media server too: a stream's offer is answered and the stream is ready at
// once, but no media is carried.
package localserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static localserver.Rooms.list;
import static localserver.Rooms.lng;
import static localserver.Rooms.map;
import static localserver.Rooms.num;
import static localserver.Rooms.obj;
import static localserver.Rooms.str;

final class Signaling {
    private interface Handler {
        void on(SocketIOClient client, List<Object> args, AckRequest ack);
    }

    private final Rooms rooms;
    private final SocketIOServer server;
    private final Map<UUID, Playback> playbacks = new ConcurrentHashMap<>();
    private final AtomicLong streamIds = new AtomicLong(1L << 32);
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "playback-clock");
        t.setDaemon(true);
        return t;
    });

    Signaling(Rooms rooms, int port) {
        this.rooms = rooms;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        on("joinRoom", this::joinRoom);
        on("leaveRoom", (c, a, ack) -> {
            leave(c);
            ack.sendAckData(0);
        });
        on("pubMsg", this::pubMsg);
        on("delMsg", this::delMsg);
        on("setProperty", this::setProperty);
        on("removeProperty", this::removeProperty);
        on("sendMessage", this::sendMessage);
        on("evictParticipant", this::evict);
        on("getMsgList", (c, a, ack) -> roomCall(c, ack, (room, me) -> ack.sendAckData(0, visibleMsgs(room, me))));
        on("getHistory", (c, a, ack) -> roomCall(c, ack, (room, me) -> {
            List<Object> users = new ArrayList<>();
            for (Rooms.Peer q : room.peers.values()) users.add(q.user());
            ack.sendAckData(0, obj("userlist", users, "roominfo", obj("streams", new ArrayList<>(room.streams.values()))));
        }));
        on("joinGroup", (c, a, ack) -> roomCall(c, ack, (room, me) -> {
            me.group = str(map(first(a)).get("groupId"));
            // the room's messages reach a user in a group as well, so only those meant for the group it enters are
            // new to it: the others (a closed grouping among them, that makes a student leave its group) are not sent again
            Map<String, Object> group = snapshot(room, me);
            map(group.get("msglist")).values().removeIf(m -> !str(map(m).get("toID")).equals("__group:" + me.group));
            ack.sendAckData(0, group);
        }));
        on("publish", this::publish);
        on("unpublish", this::unpublish);
        on("subscribe", (c, a, ack) -> roomCall(c, ack, (room, me) -> {
            if (room.streams.containsKey(str(map(first(a)).get("streamId")))) ack.sendAckData(0, true);  // true: offer to the media server
            else ack.sendAckData(3, "no such stream");
        }));
        on("unsubscribe", (c, a, ack) -> ack.sendAckData(0));
        on("signaling_message", this::mediaServer);
        for (String unserved : new String[]{"getStreamStats", "setStreamStats",
                "startRecordStream", "stopRecordStream", "controlmedia", "RecordSignInfo"}) {
            on(unserved, (c, a, ack) -> ack.sendAckData(1, "not served by the local server (no media server)"));
        }
        on("seekPlayback", (c, a, ack) -> playback(c, ack, p -> p.seek(lng(first(a)))));
        on("pausePlayback", (c, a, ack) -> playback(c, ack, p -> p.paused = true));
        on("Playback", (c, a, ack) -> playback(c, ack, p -> p.paused = false));
        server.addDisconnectListener(c -> {
            synchronized (rooms) {
                leave(c);
            }
        });
        server.start();
    }

    void stop() {
        clock.shutdownNow();
        server.stop();
    }

    private void on(String event, Handler h) {
        server.addMultiTypeEventListener(event, (client, data, ack) -> {
            synchronized (rooms) {
                h.on(client, data.getArgs(), ack);
            }
        }, Object.class, Object.class, Object.class);
    }

    private static Object first(List<Object> args) {
        return args.isEmpty() ? null : args.get(0);
    }

    private interface RoomHandler {
        void on(Rooms.Room room, Rooms.Peer me);
    }

    /** Runs h for the room and user this connection joined, or refuses when it has joined none. */
    private void roomCall(SocketIOClient c, AckRequest ack, RoomHandler h) {
        Rooms.Room room = rooms.get(c.get("serial"));
        Rooms.Peer me = room == null ? null : room.peers.get(c.<String>get("peer"));
        if (me == null || me.client != c) {
            ack.sendAckData(1, "not in a room");
            return;
        }
        h.on(room, me);
    }

    private void joinRoom(SocketIOClient c, List<Object> args, AckRequest ack) {
        Map<String, Object> join = map(first(args));
        Map<String, Object> props = map(join.get("properties"));
        String roomId = str(map(join.get("roominfo")).get("roomid"));
        if (roomId.isEmpty()) roomId = str(props.get("serial"));
        String peerId = str(props.get("id"));
        if (peerId.isEmpty()) peerId = str(join.get("toID"));
        if (roomId.endsWith(":playback")) {
            joinPlayback(c, roomId, str(map(join.get("roominfo")).get("recordfilepath")), ack);
            return;
        }
        Rooms.Room room = rooms.get(roomId);
        if (room == null || peerId.isEmpty()) {
            ack.sendAckData(1, "room " + roomId + " does not exist");
            return;
        }
        leave(c);
        Rooms.Peer old = room.peers.get(peerId);
        if (old != null) leave(old.client);
        Rooms.Peer me = new Rooms.Peer(peerId, c, props);
        ack.sendAckData(0, snapshot(room, me));
        // a big room (its BigRoom message) announces its teachers and assistants only: the others are fetched (getroomusers)
        if (!room.msgs.containsKey("BigRoom") || me.role() < 2) {
            for (Rooms.Peer q : room.peers.values()) q.client.sendEvent("participantJoined", me.user());
        }
        room.peers.put(peerId, me);
        c.set("serial", room.serial);
        c.set("peer", peerId);
    }

    /** What a user gets on joining the room or a group: the others there, the messages meant for it, the streams. */
    private Map<String, Object> snapshot(Rooms.Room room, Rooms.Peer me) {
        List<Object> users = new ArrayList<>();
        for (Rooms.Peer q : room.peers.values()) {
            if (q != me && q.group.equals(me.group)) users.add(q.user());
        }
        return obj("userlist", users, "msglist", visibleMsgs(room, me),
                "roominfo", obj("streams", new ArrayList<>(room.streams.values())));
    }

    private Map<String, Object> visibleMsgs(Rooms.Room room, Rooms.Peer me) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> m : room.msgs.values()) {
            if (reaches(m, str(m.get("fromID")), me)) out.put(str(m.get("id")), m);
        }
        return out;
    }

    private void leave(SocketIOClient c) {
        Playback p = playbacks.remove(c.getSessionId());
        if (p != null && p.tick != null) p.tick.cancel(false);
        Rooms.Room room = rooms.get(c.get("serial"));
        Rooms.Peer me = room == null ? null : room.peers.get(c.<String>get("peer"));
        c.del("serial");
        c.del("peer");
        if (me == null || me.client != c) return;
        room.peers.remove(me.id);
        for (Iterator<Map<String, Object>> it = room.streams.values().iterator(); it.hasNext(); ) {
            Map<String, Object> s = it.next();
            if (!str(s.get("extensionId")).equals(me.id)) continue;
            it.remove();
            for (Rooms.Peer q : room.peers.values()) q.client.sendEvent("onRemoveStream", obj("id", s.get("id")));
        }
        room.msgs.values().removeIf(m -> me.id.equals(m.get("associatedUserID")));
        for (Rooms.Peer q : room.peers.values()) q.client.sendEvent("participantLeft", me.id);
    }

    /** Whether a message from fromId with its toID (and toRoles, if any) is meant for user q. */
    static boolean reaches(Map<String, Object> m, String fromId, Rooms.Peer q) {
        String to = str(m.get("toID"));
        boolean self = q.id.equals(fromId);
        boolean ok;
        switch (to) {
            case "":
            case "__all":
                ok = true;
                break;
            case "__allExceptSender":
                ok = !self;
                break;
            case "__allExceptAuditor":
                ok = q.role() != Rooms.AUDITOR;
                break;
            case "__allExceptAuditorAndSender":
                ok = !self && q.role() != Rooms.AUDITOR;
                break;
            case "__allSuperUsers":
                ok = self || Rooms.SUPER_ROLES.contains(q.role());
                break;
            case "__none":
                ok = false;
                break;
            default:
                ok = to.startsWith("__group:") ? to.equals("__group:" + q.group) : to.equals(q.id);
        }
        if (ok && m.containsKey("toRoles")) {
            ok = false;
            for (Object r : list(m.get("toRoles"))) ok |= num(r, -1) == q.role();
        }
        return ok;
    }

    private void relay(Rooms.Room room, String event, Map<String, Object> m, String fromId) {
        for (Rooms.Peer q : new ArrayList<>(room.peers.values())) {
            if (reaches(m, fromId, q)) q.client.sendEvent(event, m);
        }
    }

    private void pubMsg(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> m = new LinkedHashMap<>(map(first(args)));
            m.put("fromID", me.id);
            // room messages carry the server time in seconds (as the SDK's other signaling answers UpdateTime)
            m.put("ts", System.currentTimeMillis() / 1000);
            m.put("seq", ++room.seq);
            String id = str(m.get("id"));
            if ("getCount".equals(m.get("type"))) {  // a count request is answered to its sender with the tally
                m.put("data", room.counts.getOrDefault(id, obj("answerCount", 0, "values", obj())));
                m.remove("uuid");  // the answer is the server's own message, not the sender's copy of its request
                c.sendEvent("pubMsg", m);
                ack.sendAckData(0);
                return;
            }
            if (!m.containsKey("do_not_save")) {
                room.msgs.remove(id);
                room.msgs.put(id, m);
                room.counts.remove(id);  // a message stored under the id (a new question) starts its tally over
            }
            if ("count".equals(m.get("type"))) {  // an answer: a first one counts, each action adds to its option
                Map<String, Object> count = room.counts.computeIfAbsent(id, k -> obj("answerCount", 0, "values", obj()));
                if (num(m.get("modify"), 0) == 0) count.put("answerCount", num(count.get("answerCount"), 0) + 1);
                map(m.get("actions")).forEach((k, v) -> map(count.get("values")).merge(k, lng(v), (a, b) -> lng(a) + lng(b)));
            }
            if (Boolean.TRUE.equals(m.get("write2DB"))) room.saved.add(m);
            relay(room, "pubMsg", m, me.id);
            ack.sendAckData(0);
        });
    }

    private void delMsg(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> m = new LinkedHashMap<>(map(first(args)));
            m.put("fromID", me.id);
            m.put("ts", System.currentTimeMillis() / 1000);
            removeMsg(room, str(m.get("id")));
            relay(room, "delMsg", m, me.id);
            ack.sendAckData(0);
        });
    }

    /** Removes a stored message and, in turn, the messages associated with it. */
    private static void removeMsg(Rooms.Room room, String id) {
        room.msgs.remove(id);
        for (Map<String, Object> m : new ArrayList<>(room.msgs.values())) {
            if (id.equals(m.get("associatedMsgID"))) removeMsg(room, str(m.get("id")));
        }
    }

    /** The users a property change is for: one peer id, or {"roles": [...]}. */
    private static List<Rooms.Peer> whose(Rooms.Room room, Object id) {
        List<Rooms.Peer> out = new ArrayList<>();
        for (Rooms.Peer q : room.peers.values()) {
            if (id instanceof Map) {
                for (Object r : list(map(id).get("roles"))) {
                    if (num(r, -1) == q.role()) out.add(q);
                }
            } else if (q.id.equals(str(id))) {
                out.add(q);
            }
        }
        return out;
    }

    private void setProperty(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> in = map(first(args));
            Map<String, Object> props = map(in.get("properties"));
            for (Rooms.Peer q : whose(room, in.get("id"))) {
                q.props.putAll(props);
                Map<String, Object> out = obj("id", q.id, "fromID", me.id, "toID", in.get("toID"), "properties", props);
                if (in.containsKey("toRoles")) out.put("toRoles", in.get("toRoles"));
                relay(room, "setProperty", out, me.id);
            }
            ack.sendAckData(0);
        });
    }

    private void removeProperty(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> in = map(first(args));
            for (Rooms.Peer q : whose(room, in.get("id"))) q.props.keySet().removeAll(list(in.get("properties")));
            ack.sendAckData(0);
        });
    }

    private void sendMessage(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> m = new LinkedHashMap<>(map(first(args)));
            m.put("fromID", me.id);
            m.put("ts", System.currentTimeMillis());
            room.chat.add(m);
            relay(room, "sendMessage", m, me.id);
            ack.sendAckData(0);
        });
    }

    private void evict(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> in = map(first(args));
            Rooms.Peer target = room.peers.get(str(in.get("id")));
            if (target == null) {
                ack.sendAckData(1, "no such user");
                return;
            }
            Map<String, Object> out = new LinkedHashMap<>(in);
            out.put("fromID", me.id);
            target.client.sendEvent("participantEvicted", out);
            leave(target.client);
            ack.sendAckData(0);
        });
    }

    private void publish(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> s = new LinkedHashMap<>(map(first(args)));
            // the SDK reads a stream id as a long (beyond int, as JSON numbers up to int come back as Integer)
            long streamId = streamIds.incrementAndGet();
            String id = String.valueOf(streamId);
            s.put("id", id);
            if (str(s.get("extensionId")).isEmpty()) s.put("extensionId", me.id);
            room.streams.put(id, s);
            ack.sendAckData(0, streamId);
            // the publisher too: its SDK takes its own stream (as local) and waits for the media server on it
            for (Rooms.Peer q : room.peers.values()) q.client.sendEvent("onAddStream", s);
        });
    }

    private void unpublish(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            String id = str(first(args));
            if (room.streams.remove(id) == null) {
                ack.sendAckData(1, "no such stream");
                return;
            }
            ack.sendAckData(0, true);  // true: the stream is gone, the publisher stops its source
            for (Rooms.Peer q : room.peers.values()) q.client.sendEvent("onRemoveStream", obj("id", id));
        });
    }

    /**
     * The media server's part (a media engine's server, not run here): a client's offer for a stream of the room gets
     * an answer and the stream's "ready", as when its connection is up.
     */
    private void mediaServer(SocketIOClient c, List<Object> args, AckRequest ack) {
        roomCall(c, ack, (room, me) -> {
            Map<String, Object> in = map(first(args)), msg = map(in.get("msg"));
            String id = str(in.get("streamId"));
            if (!"offer".equals(msg.get("type")) || !room.streams.containsKey(id)) {
                ack.sendAckData(1, "only a stream's offer is answered (no media is carried)");
                return;
            }
            StringBuilder answer = new StringBuilder();  // the offer's media taken in the other direction, from this server
            for (String line : str(msg.get("sdp")).split("\r?\n")) {
                answer.append(line.startsWith("o=") ? "o=- " + id + " 1 IN IP4 127.0.0.1" : line.equals("a=sendonly") ? "a=recvonly"
                        : line.equals("a=recvonly") ? "a=sendonly" : line).append("\r\n");
            }
            c.sendEvent("signaling_message_mediaserver", obj("streamId", id, "mess", obj("type", "answer", "sdp", answer.toString())));
            c.sendEvent("signaling_message_mediaserver", obj("streamId", id, "mess", obj("type", "ready")));
            ack.sendAckData(0);
        });
    }

    // ---- playback of a recorded room: room id "<serial>_<peer>_<rand>:playback" ----

    private void joinPlayback(SocketIOClient c, String roomId, String recordPath, AckRequest ack) {
        Rooms.Room room = rooms.get(roomId.substring(0, Math.max(0, roomId.indexOf('_'))));
        Map<String, Object> record = null;
        if (room != null) {
            for (Object r : room.records) {
                String title = str(map(r).get("recordtitle"));
                if (recordPath.endsWith("/" + ClientApi.encode(title) + "/")) record = map(r);
            }
        }
        if (record == null) {
            ack.sendAckData(1, "no recording for " + roomId);
            return;
        }
        leave(c);
        ack.sendAckData(0, obj("userlist", new ArrayList<>(), "msglist", new LinkedHashMap<>(),
                "roominfo", obj("streams", new ArrayList<>())));
        Playback p = new Playback(c, record);
        playbacks.put(c.getSessionId(), p);
        p.start();
    }

    private interface PlaybackCall {
        void on(Playback p);
    }

    private void playback(SocketIOClient c, AckRequest ack, PlaybackCall call) {
        Playback p = playbacks.get(c.getSessionId());
        if (p == null) {
            ack.sendAckData(1, "not in a playback");
            return;
        }
        call.on(p);
        ack.sendAckData(0);
    }

    /** Replays a recording's events at their times, one second a second, with seek and pause. */
    private final class Playback implements Runnable {
        final SocketIOClient client;
        final long startTime, endTime;
        final List<Map<String, Object>> events = new ArrayList<>();
        long current;
        int next;
        volatile boolean paused;
        ScheduledFuture<?> tick;

        Playback(SocketIOClient client, Map<String, Object> record) {
            this.client = client;
            startTime = lng(record.get("starttime"));
            endTime = lng(record.get("endtime"));
            for (Object e : list(record.get("events"))) events.add(map(e));
            events.sort((a, b) -> Long.compare(lng(a.get("ts")), lng(b.get("ts"))));
        }

        void start() {
            client.sendEvent("duration", obj("startTime", startTime, "endTime", endTime));
            current = startTime;
            emitUpTo(current);
            tick = clock.scheduleAtFixedRate(this, 1, 1, TimeUnit.SECONDS);
        }

        @Override
        public void run() {
            synchronized (rooms) {
                if (paused || current >= endTime) return;
                current = Math.min(endTime, current + 1000);
                emitUpTo(current);
                client.sendEvent("playback_updatetime", obj("current", current));
                if (current >= endTime) client.sendEvent("playbackEnd");
            }
        }

        void seek(long position) {
            current = Math.max(startTime, Math.min(endTime, position));
            next = 0;
            client.sendEvent("playback_clearAll");
            emitUpTo(current);
            client.sendEvent("playback_updatetime", obj("current", current));
            if (current >= endTime) client.sendEvent("playbackEnd");
        }

        /** Sends the recorded events up to time t (ms, the recording's times), each as the event it was recorded as (pubMsg unless it says). */
        private void emitUpTo(long t) {
            for (; next < events.size() && lng(events.get(next).get("ts")) <= t; next++) {
                Map<String, Object> e = new LinkedHashMap<>(events.get(next));
                Object event = e.remove("event");
                if (!"sendMessage".equals(event)) e.put("ts", lng(e.get("ts")) / 1000);  // room messages carry seconds, as live
                client.sendEvent(event == null ? "pubMsg" : str(event), e);
            }
        }
    }
}
