// Local stand-in for the classroom server (the real one can't be had here): the rooms it was given
// and what the clients have sent to them since (users, stored messages, chat, files, streams).
package localserver;

import com.corundumstudio.socketio.SocketIOClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Rooms {
    static final ObjectMapper JSON = new ObjectMapper();
    /** Roles that "__allSuperUsers" reaches. */
    static final List<Integer> SUPER_ROLES = Arrays.asList(0, 1, 4, 30, 31);
    static final int AUDITOR = 6;

    final Map<String, Room> bySerial = new LinkedHashMap<>();
    /** Plain lists that some endpoints hand out as they are (areas, languages, ...), by endpoint name. */
    final Map<String, Object> lists;
    /** Uploaded files, by the path they are served at. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    Rooms(String json) throws IOException {
        Map<String, Object> root = map(JSON.readValue(json, Map.class));
        lists = map(root.get("lists"));
        for (Object o : list(root.get("rooms"))) {
            Room room = new Room(map(o));
            bySerial.put(room.serial, room);
        }
    }

    Room get(String serial) {
        return serial == null ? null : bySerial.get(serial);
    }

    static final class Room {
        final String serial;
        final Map<String, Object> info;
        final Map<String, Object> passwords;
        /** The room's links: a link's param to the user it lets in (userrole, nickname, userid). */
        final Map<String, Object> links;
        final List<Object> files, catalog, records;
        /** The room's questionnaires: the "forms" of its room entry (not handed to the clients with the room). */
        final List<Object> forms;
        final Map<String, Peer> peers = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> msgs = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> streams = new LinkedHashMap<>();
        final List<Map<String, Object>> chat = new ArrayList<>();
        final List<Map<String, Object>> saved = new ArrayList<>();
        final List<Map<String, Object>> questions = new ArrayList<>();
        /** Answer tallies by message id: {answerCount, values: {option index: count}}. */
        final Map<String, Map<String, Object>> counts = new LinkedHashMap<>();
        /** Red packets by id: their shares still to take and who took which. */
        final Map<String, Map<String, Object>> packets = new LinkedHashMap<>();
        long seq;

        Room(Map<String, Object> desc) {
            info = map(desc.get("room"));
            serial = str(info.get("serial"));
            passwords = map(desc.get("passwords"));
            links = map(desc.get("links"));
            files = list(desc.get("files"));
            catalog = list(desc.get("catalog"));
            records = list(desc.get("records"));
            forms = list(info.remove("forms"));
        }

        Map<String, Object> record(String title) {
            for (Object r : records) {
                if (str(map(r).get("recordtitle")).equals(title)) return map(r);
            }
            return null;
        }
    }

    static final class Peer {
        final String id;
        final SocketIOClient client;
        final Map<String, Object> props;
        final long joined = System.currentTimeMillis();
        String group = "";

        Peer(String id, SocketIOClient client, Map<String, Object> props) {
            this.id = id;
            this.client = client;
            this.props = props;
        }

        int role() {
            return num(props.get("role"), 2);
        }

        Map<String, Object> user() {
            return obj("id", id, "properties", props);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Reads a number sent as a number or as text ("2", "2.0"); anything else, or a negative "unset" value, gives def. */
    static int num(Object o, int def) {
        try {
            int v = o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(str(o));
            return v < 0 ? def : v;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long lng(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
