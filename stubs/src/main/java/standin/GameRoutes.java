package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's server: the routes it answers on the stand-in server (log-in with the SDK's token, server
 * list, log-in to a game server, goods lists, device id, role and step reports, maintain notice, user info,
 * dynamic-update files). Answers are JSON with "code" 0 on success; login_three keeps the shape the app parses.
 */
final class GameRoutes {
    private static final String BASE = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/game";
    /** The game's settings, as the manifest's GAME_PLATFORM and GAME_ID give them. */
    private static final String PLATFORM = "5";
    private static final String GAME_ID = "7";

    private static final String[][] SERVERS = {{"20001", "一服"}, {"20002", "二服"}};
    private static final String[][] GOODS = {
            {"com.game.ldlh.60", "60钻石", "0.99", "60"},
            {"com.game.ldlh.300", "300钻石", "4.99", "300"},
            {"com.game.ldlh.680", "680钻石", "9.99", "680"}};
    private static final String[][] GOODS_PRO = {
            {"com.game.ldlh.pro.month", "月卡", "4.99", "300"},
            {"com.game.ldlh.pro.gift", "成长礼包", "19.99", "1280"}};
    private static final String NOTICE = "每周二 06:00-08:00 停服维护, 维护期间无法登录游戏.";

    /** Dynamic-update files by folder, then by name. */
    private static final Map<String, Map<String, byte[]>> UPDATES = new LinkedHashMap<>();

    static {
        Map<String, byte[]> gameRes = new LinkedHashMap<>();
        gameRes.put("config.json", "{\"version\":\"1.0.1\",\"maxLevel\":60}".getBytes(StandardCharsets.UTF_8));
        byte[] bundle = new byte[20000];
        for (int i = 0; i < bundle.length; i++) {
            bundle[i] = (byte) (i % 251);
        }
        gameRes.put("ui.bundle", bundle);
        UPDATES.put("GameRes", gameRes);
    }

    /** Platform users: userid by SDK account, and each user's record. */
    private static final Map<String, String> userByAccount = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUser = new AtomicInteger(100001);

    private GameRoutes() {
    }

    static void register(StandInServer server, SdkRoutes sdk) {
        server.route("/game/login_three", req -> {
            // The SDK's server says whose token it is.
            String account = sdk.uidOfToken(req.param("token").trim());
            if (account == null) {
                return StandInServer.Response.json(new JSONObject().put("userid", "").put("serverlisturl", "")
                        .put("userinfourl", "").put("msg", "token is invalid").toString());
            }
            String userId = userByAccount.computeIfAbsent(account, t -> {
                String id = "u" + nextUser.getAndIncrement();
                users.put(id, newUser(id));
                return id;
            });
            server.log("game login_three: user " + userId);
            return StandInServer.Response.json(new JSONObject().put("userid", userId)
                    .put("serverlisturl", BASE + "/server_list").put("userinfourl", BASE + "/user_info").toString());
        });
        server.route("/game/server_list", req -> {
            if (user(req) == null) {
                return fail("unknown user");
            }
            JSONArray list = new JSONArray();
            for (String[] s : SERVERS) {
                list.put(new JSONObject().put("sid", s[0]).put("name", s[1]).put("centerurl", BASE).put("status", "1"));
            }
            return json(ok().put("list", list));
        });
        for (String[] s : SERVERS) {
            final String sid = s[0];
            server.route("/game/index.php/p" + PLATFORM + "/login/pid/" + PLATFORM + "/gid/" + GAME_ID + "/sid/" + sid
                    + "/o_system/android", req -> {
                JSONObject user = user(req);
                if (user == null) {
                    return fail("unknown user");
                }
                String session = UUID.randomUUID().toString();
                user.put("lastsid", sid).put("session", session);
                server.log("game server " + sid + ": user " + user.getString("userid") + " logged in");
                return json(ok().put("session", session));
            });
        }
        server.route("/game/device_id", req -> {
            if (req.param("ixnevio_deviceid").isEmpty()) {
                return fail("ixnevio_deviceid is blank");
            }
            server.log("game device: " + req.param("ixnevio_deviceid") + " / " + req.param("deviceid") + " sid "
                    + req.param("sid"));
            return json(ok());
        });
        server.route("/game/role_info", req -> {
            JSONObject user = user(req);
            if (user == null || !isServer(req.param("sid")) || req.param("rolename").trim().isEmpty()) {
                return fail("unknown user or server, or blank role name");
            }
            user.getJSONArray("roles").put(new JSONObject().put("sid", req.param("sid"))
                    .put("rolename", req.param("rolename")).put("level", req.param("level")).put("extra", req.param("extra")));
            server.log("game role: " + user.getString("userid") + " " + req.param("rolename") + " lv" + req.param("level"));
            return json(ok());
        });
        server.route("/game/step_info", req -> {
            if (req.param("step").isEmpty()) {
                return fail("step is blank");
            }
            server.log("game step " + req.param("step") + " " + req.param("desc") + " device "
                    + req.param("ixnevio_deviceid") + " user " + req.param("platformuserid"));
            return json(ok());
        });
        server.route("/game/maintain_notice", req -> json(ok().put("notice", NOTICE)));
        server.route("/game/goods_list", req -> json(ok().put("list", goods(GOODS))));
        server.route("/game/goods_list_pro", req -> json(ok().put("list", goods(GOODS_PRO))));
        server.route("/game/user_info", req -> {
            JSONObject user = user(req);
            return user == null ? fail("unknown user") : json(ok().put("info", user));
        });
        server.route("/game/dynamic_update", req -> {
            Map<String, byte[]> files = UPDATES.get(req.param("folder"));
            if (files == null) {
                return fail("no such folder");
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                list.put(new JSONObject().put("name", e.getKey()).put("size", e.getValue().length)
                        .put("md5", md5(e.getValue())).put("url", BASE + "/files/" + req.param("folder") + "/" + e.getKey()));
            }
            return json(ok().put("files", list));
        });
        for (Map.Entry<String, Map<String, byte[]>> folder : UPDATES.entrySet()) {
            for (Map.Entry<String, byte[]> file : folder.getValue().entrySet()) {
                final byte[] body = file.getValue();
                server.route("/game/files/" + folder.getKey() + "/" + file.getKey(),
                        req -> StandInServer.Response.bytes("application/octet-stream", body));
            }
        }
    }

    private static JSONObject newUser(String id) {
        try {
            return new JSONObject().put("userid", id).put("lastsid", "").put("session", "").put("roles", new JSONArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(StandInServer.Request req) {
        return users.get(req.param("platformuserid"));
    }

    private static boolean isServer(String sid) {
        for (String[] s : SERVERS) {
            if (s[0].equals(sid)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray goods(String[][] goods) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] g : goods) {
            list.put(new JSONObject().put("id", g[0]).put("name", g[1]).put("amount", g[2]).put("rate", g[3]));
        }
        return list;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static StandInServer.Response fail(String msg) throws Exception {
        return json(new JSONObject().put("code", 1).put("msg", msg));
    }

    private static StandInServer.Response json(JSONObject json) {
        return StandInServer.Response.json(json.toString());
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
