// Local stand-in for the classroom server (the real one can't be had here): the HTTP "ClientAPI/..."
// calls of the SDK and the classroom screens, answered from the room description and from what the
// clients have sent (users and messages over the socket, uploads, questions).
package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static localserver.Rooms.list;
import static localserver.Rooms.lng;
import static localserver.Rooms.map;
import static localserver.Rooms.num;
import static localserver.Rooms.obj;
import static localserver.Rooms.str;

final class ClientApi {
    /** Result codes of the classroom API, as the SDK names them (RoomNetService). */
    static final int NO_ROOM = 4007, WRONG_PASSWORD = 4008, PASSWORD_NEEDED = 4110;
    /** No such questionnaire in the room (what the remark view's form link tells as "not associated"). */
    static final int NO_FORM = 5901;

    /** Calls that only need a success, with the description's list of that name (areas, languages, ...) as data. */
    private static final Set<String> PLAIN = new HashSet<>(Arrays.asList("getAreaList", "getTranslateList",
            "networkequipmentcount", "sendBigClassroomMsg", "getBindUserList", "workOrderQuestion", "subWorkOrder",
            "submitEvaluationInfo", "getVoiceSign", "signIn",
            "deleteForm", "delRoomForm", "getFileToken"));

    /** Calls about one room (its "serial"): an unknown room gets NO_ROOM. */
    private static final Set<String> ROOM_CALLS = new HashSet<>(Arrays.asList("getroomfile", "getPlatForm",
            "getroomusers", "getroomusernum", "getChatList", "getmp4recordlist", "upload", "getOnLineUserPayTime",
            "simplifyAnswer", "getCatalogV2", "getRoomFileV2", "bandDucument", "bandDucumentV2", "delBandDucumentV2", "delroomfile",
            "askQuestion", "qaList", "serialOnlineNumber", "joinGroupPhoto", "publishRedPacket", "grabRedPacket", "getPacketStatus",
            "submitForm", "answerReview", "modifyFormStatus", "getFormNumber", "getFormPublishDetail"));

    /** One HTTP request: its path, form fields (query, url-encoded or multipart body) and uploaded file. */
    static final class Request {
        final String path;
        final boolean tls;
        /** The Host header as the client sent it (name and port). */
        final String host;
        final String ip;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        String fileName;
        byte[] file;

        Request(String path, boolean tls, String host, String ip) {
            this.path = path;
            this.tls = tls;
            this.host = host;
            this.ip = ip;
        }

        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? "" : v.get(v.size() - 1);
        }

        String hostName() {
            int colon = host.lastIndexOf(':');
            return colon > 0 ? host.substring(0, colon) : host;
        }

        String base() {
            return (tls ? "https://" : "http://") + host;
        }
    }

    private static final Random RANDOM = new Random();

    private final Rooms rooms;
    private final int socketPort;

    ClientApi(Rooms rooms, int socketPort) {
        this.rooms = rooms;
        this.socketPort = socketPort;
    }

    /** The reply: a Map (sent as JSON), bytes (a served file), or null when there is no such thing. */
    Object handle(Request r) {
        synchronized (rooms) {
            return answer(r);
        }
    }

    private Object answer(Request r) {
        if (r.path.startsWith("/crash/") && r.file != null) {
            // a crash log the client uploads (PUT <crash url><enterprise>/<file>), served back at its path
            rooms.objects.put(r.path, r.file);
            return obj("result", 0);
        }
        if (r.path.startsWith("/client/ui/v1/")) {
            // speech scoring / recognition (an engine not rebuilt here): the room description's list of that name
            Object data = rooms.lists.get(r.path.substring("/client/ui/v1/".length()));
            return data == null || r.file == null && r.get("objectUrl").isEmpty() ? obj("result", 1) : obj("result", 0, "data", data);
        }
        if (r.path.startsWith("/static/")) {
            return page(r);
        }
        if (!r.path.startsWith("/ClientAPI/")) {
            return r.path.startsWith("/record/") ? recordRoomJson(r) : rooms.objects.get(r.path);
        }
        String name = r.path.substring("/ClientAPI/".length());
        Rooms.Room room = rooms.get(r.get("serial"));
        switch (name) {
            case "checkroom":
                return checkroom(r, room);
            case "getconfig":
                return obj("result", 0, "newcourseaddr", Arrays.asList(courseAddress(r)),
                        "backcourseaddr", new ArrayList<>(), "ClassDocServerAddr", r.hostName(),
                        "ClassDocServerAddrBackup", r.hostName(), "selfip", r.ip, "ipType", 0);
            case "getserverarea":
                return obj("result", 0, "serverarealist", Arrays.asList(courseAddress(r)));
            case "getClientIP":
                return obj("result", 0, "data", r.ip);
            case "getWebFormVersion": {
                // the form page's version: the description's name for it, under which the form page is served
                String version = str(rooms.lists.get(name));
                return version.isEmpty() ? obj("result", 1, "msg", "no form page") : obj("result", 0, "code", 0, "data", version);
            }
            case "translate": {
                // a translation service (not rebuilt here): the description's translation of the text q into the language "to"
                Object into = map(map(rooms.lists.get(name)).get(r.get("q"))).get(r.get("to"));
                return into == null ? obj("result", 1, "msg", "no translation of this text") : obj("result", 0, "data", into);
            }
            case "reportDeviceDetection":
                // kept as the server keeps each device report, and served back under the reporting user
                rooms.objects.put("/devicereport/" + encode(r.get("userId")), r.params.toString().getBytes(StandardCharsets.UTF_8));
                return obj("result", 0, "code", 0);
            case "setFileName":
                for (Rooms.Room each : rooms.bySerial.values()) {
                    for (Object f : join(each.files, each.catalog)) {
                        if (str(map(f).get("fileid")).equals(r.get("fileid"))) map(f).put("filename", r.get("filename"));
                    }
                }
                return obj("result", 0, "code", 0);
            case "getForms":
            case "relationRoom":
                return forms(rooms.get(r.get(r.get("serial").isEmpty() ? "exceptSerial" : "serial")), name, r);
            case "getPptRemark":
                // a courseware page's remark: the "remarks" (page -> text) of the file's description
                for (Rooms.Room each : rooms.bySerial.values()) {
                    for (Object f : join(each.files, each.catalog)) {
                        if (str(map(f).get("fileid")).equals(r.get("fileid"))) {
                            return obj("result", 0, "remark", str(map(map(f).get("remarks")).get(r.get("page"))));
                        }
                    }
                }
                return obj("result", 1, "msg", "no such file");
            case "getAnimationProps": {
                // the description's props a page at a time; pagetotal counts them all
                List<Object> props = list(rooms.lists.get(name));
                int page = Math.max(1, num(r.get("pagenum"), 1)), size = Math.max(1, num(r.get("pagesize"), 10));
                int from = Math.min(props.size(), (page - 1) * size);
                return obj("result", 0, "code", 0, "data", props.subList(from, Math.min(props.size(), from + size)),
                        "pageinfo", obj("pagenum", page, "pagesize", size, "pagetotal", props.size()));
            }
        }
        if (PLAIN.contains(name)) {
            Object data = rooms.lists.get(name);
            return obj("result", 0, "code", 0, "data", data == null ? new ArrayList<>() : data);
        }
        if (room == null) return ROOM_CALLS.contains(name) ? obj("result", NO_ROOM) : null;
        switch (name) {
            case "getroomfile":
                return obj("result", 0, "roomfile", room.files);
            case "getPlatForm": {
                String title = r.get("recordtitle");
                if (room.record(title) == null) return obj("result", NO_ROOM);
                return obj("result", 0, "platform", label(r.hostName()),
                        "recordpath", r.base() + "/record/" + room.serial + "/" + encode(title) + "/");
            }
            case "getroomusers":
            case "getroomusernum": {
                List<Object> users = roomUsers(room, r);
                return name.equals("getroomusernum") ? obj("result", 0, "num", users.size())
                        : obj("result", 0, "userlist", users);
            }
            case "getChatList":
                return obj("result", 0, "data", chatList(room, r));
            case "getmp4recordlist": {
                List<Object> out = new ArrayList<>();
                for (Object o : room.records) {
                    Map<String, Object> rec = map(o);
                    long secs = (lng(rec.get("endtime")) - lng(rec.get("starttime"))) / 1000;
                    out.add(obj("recordid", str(rec.get("recordid")), "record_title", rec.get("recordtitle"),
                            "duration", String.valueOf(secs),
                            "duration_text", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60),
                            "playpath_mp4", str(rec.get("playpath_mp4")), "https_playpath_mp4", str(rec.get("playpath_mp4"))));
                }
                return obj("result", 0, "recordlist", out);
            }
            case "upload":
                return upload(room, r);
            case "joinGroupPhoto": {
                // a user's photo for the group photo: kept and served at its path
                if (r.file == null) return obj("result", 0, "group_photo_id", r.get("group_photo_id"));
                String path = "/groupphoto/" + room.serial + "/" + encode(r.get("group_photo_id")) + "/" + encode(r.get("userid")) + ".jpg";
                rooms.objects.put(path, r.file);
                return obj("result", 0, "group_photo_id", r.get("group_photo_id"), "filepath", r.base() + path);
            }
            case "getOnLineUserPayTime": {
                Rooms.Peer p = room.peers.get(r.get("userid"));
                long secs = p == null ? 0 : (System.currentTimeMillis() - p.joined) / 1000;
                return obj("result", 0, "data", obj("paytime", secs));
            }
            case "simplifyAnswer": {
                // each student's last commit to the question, with its name, the time from the question's start and the
                // options it has chosen (what its commits' changes add up to)
                Map<String, Object> latest = new LinkedHashMap<>();
                Map<String, Map<Integer, Long>> chosen = new LinkedHashMap<>();
                long start = -1;
                for (Map<String, Object> m : room.saved) {
                    Map<String, Object> d = parse(m.get("data"));
                    if (!str(d.get("quesID")).equals(r.get("id"))) continue;
                    if (start < 0 && "Question".equals(m.get("name"))) start = lng(m.get("ts"));
                    if (!"AnswerCommit".equals(m.get("name"))) continue;
                    Map<Integer, Long> sum = chosen.computeIfAbsent(str(d.get("clientStudentId")), k -> new TreeMap<>());
                    for (Map.Entry<String, Object> e : map(d.get("actions")).entrySet()) sum.merge(num(e.getKey(), -1), lng(e.getValue()), Long::sum);
                    long secs = start < 0 ? 0 : Math.max(0, lng(m.get("ts")) - start); // room messages carry seconds
                    d.put("studentname", d.get("stuName"));
                    d.put("timestr", secs >= 3600 ? String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)
                            : String.format("%02d:%02d", secs / 60, secs % 60));
                    latest.put(str(d.get("clientStudentId")), d);
                }
                for (Map.Entry<String, Map<Integer, Long>> e : chosen.entrySet()) {
                    List<Object> options = new ArrayList<>();
                    e.getValue().forEach((option, count) -> { if (option >= 0 && count > 0) options.add(option); });
                    map(latest.get(e.getKey())).put("options", options);
                }
                return obj("result", 0, "data", new ArrayList<>(latest.values()));
            }
            case "getCatalogV2":
            case "getRoomFileV2": {
                List<Object> out = new ArrayList<>();
                for (Object o : name.equals("getCatalogV2") ? room.catalog : room.files) {
                    Map<String, Object> f = map(o);
                    String pid = r.get("pid");
                    boolean inFolder = pid.isEmpty() || pid.equals(str(f.containsKey("pid") ? f.get("pid") : "0"));
                    String title = str(f.get("filename")) + " " + str(f.get("name")) + " " + str(f.get("title"));
                    if (inFolder && title.contains(r.get("keyword"))) out.add(f);
                }
                return obj("result", 0, "code", 0, name.equals("getCatalogV2") ? "data" : "roomfile", out, "index", "", "isLastPage", 1, "fileCount", out.size());
            }
            case "bandDucument":
            case "bandDucumentV2":
                for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                    if (!e.getKey().startsWith("fileids") || e.getKey().endsWith("[companyid]")) continue;
                    for (String id : e.getValue()) {
                        for (Object f : room.catalog) {
                            if (str(map(f).get("fileid")).equals(id) && !hasFile(room, id)) room.files.add(map(f));
                        }
                    }
                }
                return obj("result", 0, "code", 0);
            case "delroomfile":
            case "delBandDucumentV2": {
                String id = r.get("fileid").isEmpty() ? r.get("catalogId") : r.get("fileid");
                room.files.removeIf(f -> str(map(f).get("fileid")).equals(id));
                return obj("result", 0, "code", 0);
            }
            case "askQuestion": {
                Map<String, Object> q = obj("id", String.valueOf(room.questions.size() + 1), "serial", room.serial,
                        "userId", r.get("userId"), "userRoleId", num(r.get("userRoleId"), 2), "userName", r.get("userName"),
                        "content", r.get("content"), "type", num(r.get("type"), 0), "isPublish", 0,
                        "ts", System.currentTimeMillis());
                room.questions.add(q);
                return obj("result", 0, "data", q);
            }
            case "qaList": {
                List<Object> match = new ArrayList<>();
                for (Map<String, Object> q : room.questions) {
                    boolean mine = r.get("userId").isEmpty() || r.get("userId").equals(q.get("userId"));
                    boolean published = r.get("isPublish").isEmpty() || num(q.get("isPublish"), 0) == 1;
                    if (mine && published) match.add(q);
                }
                // pages of 20 from the newest back: page 1 is the latest
                int page = Math.max(1, num(r.get("pageNum"), 1));
                int to = Math.max(0, match.size() - 20 * (page - 1));
                return obj("result", 0, "count", match.size(), "data", match.subList(Math.max(0, to - 20), to));
            }
            case "serialOnlineNumber":
                return obj("result", 0, "num", room.peers.size());
            case "publishRedPacket":
            case "grabRedPacket":
            case "getPacketStatus":
                return redPacket(room, name, r);
            case "submitForm":
            case "answerReview":
            case "modifyFormStatus":
            case "getFormNumber":
            case "getFormPublishDetail":
                return form(room, name, r);
            default:
                return null;
        }
    }

    /**
     * A questionnaire of the room (its description's "forms"): its status ("0" not published, "1" open, "2" ended,
     * "3" results shown), its publish round (form_number, one more on each publish) and the answers of each round.
     */
    private static Object form(Rooms.Room room, String name, Request r) {
        Map<String, Object> form = null;
        for (Object f : room.forms) {
            if (str(map(f).get("formid")).equals(r.get("formid"))) form = map(f);
        }
        if (form == null) return obj("result", NO_FORM, "message", "no such questionnaire in the room");
        String number = str(form.get("form_number"));
        List<Object> answers = list(form.computeIfAbsent("answers", k -> new ArrayList<>()));
        if (name.equals("modifyFormStatus")) {
            if (r.get("status").equals("1")) form.put("form_number", number = String.valueOf(num(number, 0) + 1));
            form.put("status", r.get("status"));
            return obj("result", 0, "data", obj("form_number", number));
        }
        String round = name.equals("getFormNumber") ? number : r.get("form_number");
        if (name.equals("submitForm")) {
            if (!str(form.get("status")).equals("1")) return obj("result", 1, "message", "the questionnaire is not open");
            // a user's new answer in a round replaces the earlier one
            answers.removeIf(a -> str(map(a).get("form_number")).equals(round) && str(map(a).get("userid")).equals(r.get("userid")));
            Map<String, Object> answer = obj("userid", r.get("userid"), "form_number", round);
            r.params.forEach((k, v) -> { if (k.startsWith("answer")) answer.put(k, v); });
            answers.add(answer);
            return obj("result", 0);
        }
        int count = 0;
        boolean mine = false;
        for (Object a : answers) {
            if (!str(map(a).get("form_number")).equals(round)) continue;
            count++;
            mine |= str(map(a).get("userid")).equals(r.get("userid"));
        }
        if (name.equals("getFormNumber")) return obj("result", 0, "data", obj("form_number", number, "answer_num", String.valueOf(count)));
        if (name.equals("answerReview")) return obj("result", 0, "data", obj("publish_status", str(form.get("status")), "has_answer", mine ? "1" : "0"));
        return obj("result", 0, "data", obj("formid", form.get("formid"), "title", str(form.get("title")),
                "status", str(form.get("status")), "publishDetailList", obj("form_number", number)));
    }

    /**
     * The questionnaires of the room ("all" 1: its description's "forms" and those linked to it), or the company's (the
     * description's "getForms" list) each with whether it is linked to the room; relationRoom links one of the company's.
     */
    private Object forms(Rooms.Room room, String name, Request r) {
        if (room == null) return obj("result", NO_ROOM);
        Set<String> linked = new HashSet<>();
        for (Object f : room.forms) linked.add(str(map(f).get("formid")));
        List<Object> out = new ArrayList<>();
        boolean own = r.get("all").equals("1") && name.equals("getForms");
        for (Object f : own ? room.forms : list(rooms.lists.get("getForms"))) {
            Map<String, Object> form = new LinkedHashMap<>(map(f));
            form.remove("answers");
            form.putIfAbsent("question", new ArrayList<>());
            form.put("relation_status", linked.contains(str(form.get("formid"))) ? "1" : "0");
            if (name.equals("getForms") && str(form.get("title")).contains(r.get("title"))) out.add(form);
            if (name.equals("relationRoom") && str(form.get("formid")).equals(r.get("formid"))) {
                if (linked.add(r.get("formid"))) room.forms.add(obj("formid", form.get("formid"), "title", form.get("title"),
                        "type", form.get("type"), "question_num", form.get("question_num"), "question", form.get("question"),
                        "belong_to_room", "0", "status", "0", "form_number", "0"));
                return obj("result", 0);
            }
        }
        return name.equals("getForms") ? obj("result", 0, "code", 0, "data", out) : obj("result", NO_FORM, "message", "no such questionnaire");
    }

    /**
     * A red packet: packetNum shares, each eachNum (type 0) or totalNum split at random, at least 1 a share (type 1,
     * "lucky"). A user takes one share at most. Status 1: still to take or taken by the asker, 2: all taken by others.
     * The records are everyone's with queryList=1, else the asker's own.
     */
    private static Object redPacket(Rooms.Room room, String name, Request r) {
        if (name.equals("publishRedPacket")) {
            int count = num(r.get("packetNum"), 0), total = num(r.get("totalNum"), 0), left = total;
            if (count < 1 || total < count) return obj("result", 1, "msg", "fewer than one a packet");
            List<Object> shares = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int share = !r.get("type").equals("1") ? num(r.get("eachNum"), 0)
                        : i == count - 1 ? left : 1 + RANDOM.nextInt(left - (count - i - 1));
                left -= share;
                shares.add(share);
            }
            String id = "packet-" + (room.packets.size() + 1);
            room.packets.put(id, obj("packetNum", count, "totalNum", total, "shares", shares, "records", new ArrayList<>()));
            return obj("result", 0, "data", obj("packetId", id, "blessing", r.get("blessing")));
        }
        Map<String, Object> packet = room.packets.get(r.get("packetId"));
        if (packet == null) return obj("result", 1, "msg", "no such red packet");
        List<Object> shares = list(packet.get("shares")), records = list(packet.get("records"));
        Map<String, Object> mine = null;
        for (Object o : records) {
            if (str(map(o).get("userId")).equals(r.get("userId"))) mine = map(o);
        }
        if (name.equals("grabRedPacket") && mine == null && !shares.isEmpty()) {
            mine = obj("creatTime", String.valueOf(System.currentTimeMillis()), "userName", r.get("userName"),
                    "packetNum", String.valueOf(shares.remove(0)), "userId", r.get("userId"));
            records.add(mine);
        }
        return obj("result", 0, "status", mine != null || !shares.isEmpty() ? 1 : 2,
                "receivedNum", mine == null ? 0 : num(mine.get("packetNum"), 0), "packetNum", packet.get("packetNum"),
                "totalNum", packet.get("totalNum"), "data", r.get("queryList").equals("1") ? records
                        : mine == null ? new ArrayList<>() : Arrays.asList(mine));
    }

    private Object checkroom(Request r, Rooms.Room room) {
        // a room link's param stands for its room and the user it lets in, whatever else the request holds
        Map<String, Object> link = null;
        for (Rooms.Room each : rooms.bySerial.values()) {
            if (each.links.containsKey(r.get("param"))) {
                room = each;
                link = map(each.links.get(r.get("param")));
            }
        }
        if (room == null) return obj("result", NO_ROOM);
        int role = num(link == null ? r.get("userrole") : link.get("userrole"), 2);
        String password = link == null ? str(room.passwords.get(String.valueOf(role))) : "";
        if (!password.isEmpty()) {
            if (r.get("password").isEmpty()) return obj("result", PASSWORD_NEEDED);
            if (!r.get("password").equals(password)) return obj("result", WRONG_PASSWORD);
        }
        String userId = link == null ? r.get("userid") : str(link.get("userid"));
        String peerId = userId.isEmpty() ? UUID.randomUUID().toString() : userId;
        String now = String.valueOf(System.currentTimeMillis());
        return obj("result", 0, "roomrole", role, "nickname", link == null ? r.get("nickname") : str(link.get("nickname")), "thirdid", peerId,
                "serverTime", now, "localTime", r.get("localTime").isEmpty() ? now : r.get("localTime"),
                "room", room.info, "docServerAddr", docServer(r), "roomFileData", room.files, "selfip", r.ip,
                "bigLiveInfo", room.info.get("bigLiveInfo"),  // the IM account of a live room that signals over IM
                "form", obj("formversion", str(rooms.lists.get("getWebFormVersion"))));  // the form page's version
    }

    /**
     * The pages the app opens on this server (stand-ins in stubs/server/static): the Go board, and under the form
     * version the questionnaire page, handed its query (user, round, ...) and the room's questionnaire it is opened for.
     */
    private Object page(Request r) {
        if (r.path.equals("/static/wei_qi/index.html")) return resource("wei_qi.html");
        String version = str(rooms.lists.get("getWebFormVersion"));
        if (version.isEmpty() || !r.path.equals("/static/" + version + "/index.html")) return null;
        Map<String, Object> page = new LinkedHashMap<>();
        r.params.keySet().forEach(k -> page.put(k, r.get(k)));
        Rooms.Room room = rooms.get(r.get("serial"));
        for (Object f : room == null ? new ArrayList<>() : room.forms) {
            if (!str(map(f).get("formid")).equals(r.get("form_id"))) continue;
            page.put("form", new LinkedHashMap<>(map(f)));
            map(page.get("form")).remove("answers");
        }
        try {
            String json = Rooms.JSON.writeValueAsString(page).replace("</", "<\\/");
            return new String(resource("form.html"), StandardCharsets.UTF_8).replace("/*PAGE*/{}", json).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = ClientApi.class.getResourceAsStream("static/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorded room's description, served at the record path that getPlatForm hands out. */
    private Object recordRoomJson(Request r) {
        String[] parts = r.path.split("/");  // "", "record", serial, title, "room.json"
        if (parts.length != 5 || !parts[4].equals("room.json")) return null;
        Rooms.Room room = rooms.get(parts[2]);
        Map<String, Object> rec = null;
        for (Object o : room == null ? new ArrayList<>() : room.records) {
            if (encode(str(map(o).get("recordtitle"))).equals(parts[3])) rec = map(o);
        }
        if (rec == null) return null;
        return obj("result", 0, "room", room.info, "docServerAddr", docServer(r), "roomFileData", room.files,
                "recordtitle", rec.get("recordtitle"));
    }

    /**
     * This server's signaling line, under the name and host the client called it by. The socket is plain ws,
     * which the SDK reaches (without its secure-socket option) at signalport + 1.
     */
    private Map<String, Object> courseAddress(Request r) {
        String host = r.hostName();
        return obj("name", label(host), "signaladdr", host, "signalport", socketPort - 1,
                "webaddr", host, "docaddr", new ArrayList<>(), "change", "");
    }

    private static Map<String, Object> docServer(Request r) {
        return obj("ClassDocServerAddr", r.hostName(), "ClassDocServerAddrBackup", r.hostName());
    }

    private static String label(String host) {
        int dot = host.indexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }

    private static List<Object> roomUsers(Rooms.Room room, Request r) {
        List<Object> roles = new ArrayList<>();
        try {
            if (!r.get("role").isEmpty()) roles = list(Rooms.JSON.readValue(r.get("role"), List.class));
        } catch (IOException e) {
            // not a list of roles: no role filter
        }
        List<Object> out = new ArrayList<>();
        for (Rooms.Peer p : room.peers.values()) {
            boolean roleOk = roles.isEmpty();
            for (Object role : roles) roleOk |= num(role, -1) == p.role();
            if (roleOk && str(p.props.get("nickname")).contains(r.get("search"))) out.add(p.user());
        }
        int start = Math.min(out.size(), num(r.get("start"), 0));
        int max = r.get("max").isEmpty() ? out.size() : num(r.get("max"), 0);
        return out.subList(start, Math.min(out.size(), start + max));
    }

    /** The chat the socket relayed that the asking user could see (or its group's), oldest first. */
    private static List<Object> chatList(Rooms.Room room, Request r) {
        String user = r.get("userId"), group = r.get("groupId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : room.chat) {
            String to = str(m.get("toID"));
            boolean visible = group.isEmpty()
                    ? !to.startsWith("__group:") && (to.startsWith("__") || to.equals(user) || user.equals(m.get("fromID")))
                    : to.equals(group);
            if (!visible) continue;
            Map<String, Object> extra = parse(m.get("message"));
            out.add(obj("fromID", m.get("fromID"), "nickname", m.get("nickname"), "role", m.get("role"), "toID", to,
                    "ts", m.get("ts"), "msg", extra.remove("msg"), "msgtype", extra.remove("msgtype"),
                    "type", extra.remove("type"), "extra", extra));
        }
        int size = Math.max(1, num(r.get("pagesize"), 500));
        int from = Math.min(out.size(), (Math.max(1, num(r.get("page"), 1)) - 1) * size);
        return out.subList(from, Math.min(out.size(), from + size));
    }

    /** Keeps the posted file and serves it; without a "source" (such as a voice answer) it becomes a room file. */
    private Object upload(Rooms.Room room, Request r) {
        if (r.file == null) return obj("result", 1, "msg", "no file");
        int n = rooms.objects.size() + 1;
        String path = "/upload/" + room.serial + "/" + n + "/" + encode(r.fileName);
        rooms.objects.put(path, r.file);
        int dot = r.fileName.lastIndexOf('.');
        Map<String, Object> file = obj("fileid", "upload-" + n, "filename", r.fileName,
                "filetype", dot < 0 ? "" : r.fileName.substring(dot + 1).toLowerCase(), "size", r.file.length,
                "pagenum", 1, "swfpath", path, "downloadpath", path, "uploadtime", System.currentTimeMillis(),
                "uploaduserid", r.get("userid"), "uploadusername", r.get("nickname"), "companyid", r.get("companyid"));
        if (r.get("source").isEmpty()) room.files.add(file);
        Map<String, Object> out = new LinkedHashMap<>(file);
        out.put("result", 0);
        out.put("data", obj("objectUrl", r.base() + path));
        return out;
    }

    private static boolean hasFile(Rooms.Room room, String id) {
        for (Object f : room.files) {
            if (str(map(f).get("fileid")).equals(id)) return true;
        }
        return false;
    }

    private static List<Object> join(List<Object> a, List<Object> b) {
        List<Object> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /** A message body that came as a JSON text or as an object. */
    private static Map<String, Object> parse(Object o) {
        if (o instanceof Map) return new LinkedHashMap<>(map(o));
        try {
            return new LinkedHashMap<>(map(Rooms.JSON.readValue(str(o), Map.class)));
        } catch (IOException e) {
            return obj("msg", str(o));
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
