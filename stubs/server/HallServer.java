package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real game server of the hall: answers the client's HTTP requests on /hall and keeps
 * users, sessions, rooms and tables in memory only (nothing survives a restart).
 */
public class HallServer {

    // ---------------------------------------------------------------------------------------------
    // Configuration: the server data the answers are built from.

    static final String SMS_NUMBER = "10661234";
    static final String ANNOUNCEMENT = "欢迎来到游戏大厅！新注册用户赠送10000游戏积分，祝您游戏愉快。";
    static final long NEW_USER_TOTAL = 10000;
    static final long NEW_USER_GAME_POINTS = 5000;
    /** Games that keep their own points; CQ plays with the total points. */
    static final String[] POINT_GAMES = {"SM", "CN"};
    /** 1 total point = RATIO game points; each exchange keeps FEE_PERCENT. */
    static final long RATIO = 2, FEE_PERCENT = 5;
    static final String WELCOME_SENDER = "系统", WELCOME_TEXT = "欢迎加入游戏大厅！";
    /**
     * Game list rows: code, name, version, URL (DOWNLOAD = this server's /download), notice. The CQ row
     * is also the client package's record: its version comes from --cq-version.
     */
    static final String[][] GAMES = {
            {"CQ", "猜拳", "11071", "DOWNLOAD", "两人猜拳，先商定赌注再出拳"},
            {"CN", "吹牛", "10001", "NULL", "2到4人吹牛骰子"},
            {"SM", "十面埋伏", "10001", "NULL", "单机游戏"},
            {"XQ", "象棋", "10001", "DOWNLOAD", "需要下载后才能游戏"},
    };
    /** Rooms: game, name, tables, seats, minPlayers, maxPlayers, minPoints, maxPoints (min == max: no bound). */
    static final String[][] ROOMS = {
            {"CN", "新手房", "6", "4", "2", "4", "0", "0"},
            {"CN", "高手房", "6", "4", "2", "4", "20000", "99999999"},
            {"CQ", "新手房", "6", "2", "2", "2", "0", "0"},
            {"CQ", "平民房", "6", "2", "2", "2", "100", "8000"},
    };
    /** A sid not heard from for this long no longer blocks a new login of its account. */
    static final long LIVE_MILLIS = 30000;

    // ---------------------------------------------------------------------------------------------

    private final String cqVersion;
    private HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private final Map<String, Integer> notices = new HashMap<>();
    private int nextSid = 1, nextAccount = 10001;

    private HallServer(String cqVersion) {
        this.cqVersion = cqVersion;
        for (int i = 0; i < ROOMS.length; i++) {
            rooms.add(new Room(this, i + 1, ROOMS[i]));
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port); see port(). */
    public static HallServer start(int port, String cqVersion) throws IOException {
        final HallServer s = new HallServer(cqVersion);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/hall", s::exchange);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String version = "11071";
        for (int i = 1; i + 1 < args.length; i++) {
            if (args[i].equals("--cq-version")) {
                version = args[i + 1];
            }
        }
        HallServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, version);
        System.out.println("HallServer listening on http://127.0.0.1:" + s.port() + "/hall");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        int status = 200;
        String body;
        try {
            synchronized (this) {
                if (path.equals("/hall") || path.equals("/hall/")) {
                    body = request(query == null ? "" : query, host == null ? "127.0.0.1:" + port() : host);
                } else if (path.equals("/hall/sms")) {
                    body = sms(params(query));
                } else if (path.startsWith("/hall/download")) {
                    body = "This stand-in server has no game downloads.\n";
                } else {
                    status = 404;
                    body = "not found\n";
                }
            }
        } catch (RuntimeException e) {
            log("error " + e);
            body = "ERR|";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String kv : (query == null ? "" : query).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return p;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println(line.length() > 200 ? line.substring(0, 200) + "..." : line);
    }

    /** The SMS gateway: a backup SMS (the account) sent to our number records the sender's phone. */
    private String sms(Map<String, String> p) {
        String from = dec(p.getOrDefault("from", "")), to = dec(p.getOrDefault("to", ""));
        String text = dec(p.getOrDefault("text", ""));
        log("sms " + from + " -> " + to + ": " + text);
        User u = users.get(text.trim());
        if (to.equals(SMS_NUMBER) && u != null) {
            u.phone = from;
        }
        return "OK";
    }

    void push(Session s, String kind, String payload) {
        String line = kind + " " + payload.replace('\n', ' ');
        s.queue.add(line);
        log("push " + who(s) + " " + line);
    }

    private static String who(Session s) {
        return s.user == null ? s.sid : s.user.account;
    }

    // ---------------------------------------------------------------------------------------------
    // Hall commands

    /**
     * One client request. c's fields are split on '+' before they are percent-decoded, so an encoded
     * field may hold spaces.
     */
    private String request(String query, String host) {
        Map<String, String> p = params(query);
        String[] a = p.getOrDefault("c", "").split("\\+", -1);
        for (int i = 0; i < a.length; i++) {
            a[i] = dec(a[i]);
        }
        String cmd = a[0];
        Session s = p.containsKey("sid") ? sessions.get(dec(p.get("sid"))) : null;
        String reply;
        if (cmd.equals("HELLO")) {
            s = new Session("S" + nextSid++);
            sessions.put(s.sid, s);
            reply = "OK " + s.sid + " " + SMS_NUMBER + "|" + ANNOUNCEMENT + "|" + gameRows(host);
        } else if (s == null) {
            reply = "NOTLOG|";
        } else {
            s.seen = System.currentTimeMillis();
            reply = command(s, cmd, a, host);
        }
        if (!cmd.equals("POLL")) {
            log((s == null ? "-" : who(s)) + " " + String.join(" ", a) + " -> " + reply);
        }
        return reply;
    }

    private String command(Session s, String cmd, String[] a, String host) {
        switch (cmd) {
            case "POLL": {
                String lines = String.join("\n", s.queue);
                s.queue.clear();
                return lines;
            }
            case "NOTIFY": {
                int n = notices.getOrDefault(a[1], 0) + 1;
                notices.put(a[1], n);
                return "OK " + n + "|";
            }
            case "REGIST":
                return register(a);
            case "LOGIN":
                return login(s, a[1], a[2]);
            case "GAMELIST":
                return "OK|" + gameRows(host);
            case "LOGOUT":
                logout(s);
                return "OK|";
            default:
        }
        if (s.user == null) {
            return "NOTLOG|";
        }
        User u = s.user;
        Table t = s.table;
        if (cmd.startsWith("CN-") || cmd.startsWith("CQ-")) {
            String ok = cmd.substring(0, 3) + "OK|";
            if (cmd.endsWith("-QUIT")) {
                leaveTable(s);
                return ok;
            }
            if (t == null || !t.running || !cmd.startsWith(t.room.game)) {
                return cmd.substring(0, 3) + "ERR|";
            }
            return t.game.handle(s, a);
        }
        switch (cmd) {
            case "USERINFO": {
                User o = users.get(a[1]);
                return o == null ? "NOT|" : "OK " + o.userId + " " + o.account + " " + enc(o.nickname) + " "
                        + o.avatarId + " " + o.gender + " " + o.birthday + " " + enc(o.region) + " " + o.total + "|";
            }
            case "SAVEINFO":
                u.nickname = a[1];
                u.avatarId = a[2];
                u.gender = a[3];
                u.birthday = a[4];
                u.region = a[5];
                if (a[6].length() > 0) {
                    u.password = a[6];
                }
                return "OK|";
            case "SCORES": {
                StringBuilder b = new StringBuilder("OK ").append(u.total);
                for (String g : a[1].split(",")) {
                    b.append(' ').append(points(u, g));
                }
                return b.append('|').toString();
            }
            case "RATE":
            case "TOTOTAL":
            case "TOGAME":
                return convert(u, cmd, a);
            case "ROOMS": {
                s.game = a[1];
                StringBuilder b = new StringBuilder("OK|");
                for (Room r : roomsOf(a[1])) {
                    b.append("R ").append(enc(r.name)).append(' ').append(r.tables.length).append(' ').append(r.id)
                            .append(' ').append(r.seats).append(' ').append(playersIn(r)).append(' ')
                            .append(r.minPoints).append(' ').append(r.maxPoints).append('|');
                }
                return b.length() == 3 ? "NOT|" : b.toString();
            }
            case "ENTER":
                return enter(s, Integer.parseInt(a[1]));
            case "TABLES":
                return s.room == null ? "NOT|" : tables(s.room);
            case "JOIN": {
                if (s.room == null) {
                    return "NOT|";
                }
                Table j = s.room.tables[Integer.parseInt(a[1])];
                if (j == t) {
                    return t.body();
                }
                if (!j.hasFreeSeat()) {
                    return "FULL|";
                }
                sit(s, j);
                return j.body();
            }
            case "QUICK":
                return quick(s, a[1]);
            case "QUICKJOIN": {
                if (s.room == null) {
                    return "NOT|";
                }
                leaveTable(s);
                Table j = freeTable(s.room);
                if (j == null) {
                    return "FULL|";
                }
                sit(s, j);
                return j.body();
            }
            case "TABLE":
                return t == null ? "NOT|" : t.body();
            case "START":
                if (t == null || t.running || t.seats.get(0) != s || t.seats.size() < t.room.minPlayers) {
                    return "RUNERR|";
                }
                t.running = true;
                t.game.start();
                return "OK|";
            case "LEAVE":
            case "STAND":
                if (t != null && t.running) {
                    return "STANDNOT|";
                }
                leaveTable(s);
                return "OK|";
            case "TALKTABLE":
                if (t == null) {
                    return "NOT|";
                }
                for (Session o : t.seats) {
                    push(o, "MSG", u.nickname + ":" + rest(a, 1));
                }
                return "OK|";
            case "HORN":
                for (Session o : sessions.values()) {
                    if (o.user != null && (a[1].equals("ALL")
                            || a[1].equals("GAME") && s.game != null && s.game.equals(o.game)
                            || a[1].equals("ROOM") && s.room != null && s.room == o.room)) {
                        push(o, "NOTICE", u.nickname + ":" + rest(a, 2));
                    }
                }
                return "OK|";
            case "FINDPHONE":
                return search(s, "PHONE", a[1]);
            case "FINDNICK":
                return search(s, "NICK", a[1]);
            case "FINDNEXT":
                return search(s, "NEXT", a[1]);
            case "INBOX": {
                StringBuilder b = new StringBuilder("OK|");
                for (String[] m : u.inbox) {
                    b.append("M ").append(m[0]).append(" 0 ").append(enc(m[1])).append(" 0 ").append(enc(m[2]))
                            .append('|');
                }
                return b.toString();
            }
            default:
                return "ERR|";
        }
    }

    private static String rest(String[] a, int from) {
        return String.join(" ", Arrays.copyOfRange(a, from, a.length));
    }

    private String gameRows(String host) {
        StringBuilder b = new StringBuilder();
        for (String[] g : GAMES) {
            int online = 0;
            for (Session s : sessions.values()) {
                if (s.user != null && s.room != null && s.room.game.equals(g[0])) {
                    online++;
                }
            }
            String url = g[3].equals("DOWNLOAD") ? "http://" + host + "/hall/download" : g[3];
            b.append("G ").append(g[0]).append(' ').append(enc(g[1])).append(' ')
                    .append(g[0].equals("CQ") ? cqVersion : g[2]).append(' ').append(url).append(' ').append(online)
                    .append(' ').append(enc(g[1] + "&" + g[4])).append('|');
        }
        return b.toString();
    }

    private static String gameName(String code) {
        for (String[] g : GAMES) {
            if (g[0].equals(code)) {
                return g[1];
            }
        }
        return code;
    }

    private String register(String[] a) {
        for (User o : users.values()) {
            if (o.nickname.equals(a[1])) {
                return "EXIST|";
            }
        }
        User u = new User();
        u.userId = String.valueOf(users.size() + 1);
        u.account = String.valueOf(nextAccount++);
        u.nickname = a[1];
        u.password = a[2];
        u.gender = a[3];
        u.avatarId = a[4];
        u.total = NEW_USER_TOTAL;
        for (String g : POINT_GAMES) {
            u.gamePoints.put(g, NEW_USER_GAME_POINTS);
        }
        u.inbox.add(new String[] {new SimpleDateFormat("yyyy-MM-dd").format(new Date()), WELCOME_SENDER,
                WELCOME_TEXT});
        users.put(u.account, u);
        return "OK " + u.account + " " + u.password + "|";
    }

    private String login(Session s, String account, String password) {
        User u = users.get(account);
        if (u == null || !u.password.equals(password)) {
            return "FAIL|";
        }
        for (Session o : new ArrayList<>(sessions.values())) {
            if (o != s && o.user == u) {
                if (System.currentTimeMillis() - o.seen < LIVE_MILLIS) {
                    return "ALREADY|";
                }
                logout(o);
            }
        }
        if (s.user != u) {
            logout(s);
            s.user = u;
        }
        return "OK|";
    }

    private void logout(Session s) {
        leaveTable(s);
        s.room = null;
        s.game = null;
        s.user = null;
        s.queue.clear();
    }

    private static long points(User u, String game) {
        return game.equals("CQ") ? u.total : u.gamePoints.getOrDefault(game, 0L);
    }

    /** RATE, TOTOTAL (game points -> total) and TOGAME (total -> game points); amounts in thousands. */
    private static String convert(User u, String cmd, String[] a) {
        String g = a[1];
        if (!u.gamePoints.containsKey(g)) {
            return "NOT|";
        }
        if (!cmd.equals("RATE")) {
            long amount = Long.parseLong(a[2]) * 1000;
            boolean toTotal = cmd.equals("TOTOTAL");
            if (amount <= 0) {
                return "NOT|";
            }
            if ((toTotal ? u.gamePoints.get(g) : u.total) < amount) {
                return "LOW|";
            }
            if (toTotal) {
                u.gamePoints.put(g, u.gamePoints.get(g) - amount);
                u.total += amount / RATIO * (100 - FEE_PERCENT) / 100;
            } else {
                u.total -= amount;
                u.gamePoints.put(g, u.gamePoints.get(g) + amount * RATIO * (100 - FEE_PERCENT) / 100);
            }
        }
        return "OK " + g + " " + RATIO + " " + FEE_PERCENT + " " + u.total + " " + u.gamePoints.get(g) + "|";
    }

    private List<Room> roomsOf(String game) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms) {
            if (r.game.equals(game)) {
                list.add(r);
            }
        }
        return list;
    }

    private int playersIn(Room r) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.user != null && s.room == r) {
                n++;
            }
        }
        return n;
    }

    private String enter(Session s, int roomId) {
        Room r = roomId >= 1 && roomId <= rooms.size() ? rooms.get(roomId - 1) : null;
        if (r == null) {
            return "NOT|";
        }
        if (s.room != r && playersIn(r) >= r.tables.length * r.seats) {
            return "FULL|";
        }
        String refused = r.refuse(points(s.user, r.game));
        if (refused != null) {
            return refused + "|";
        }
        leaveTable(s);
        s.room = r;
        s.game = r.game;
        return "OK|";
    }

    private String tables(Room r) {
        StringBuilder b = new StringBuilder("OK ").append(r.tables.length).append(' ').append(r.seats).append('|');
        for (Table t : r.tables) {
            b.append("T ").append(t.no).append(' ').append(t.seats.size()).append(' ').append(t.running ? 1 : 0)
                    .append('|');
        }
        for (Table t : r.tables) {
            for (Session s : t.seats) {
                b.append("P ").append(t.no).append(' ').append(s.user.avatarId).append(' ').append(s.user.gender)
                        .append(' ').append(enc(s.user.nickname)).append(' ').append(t.running ? 1 : 0).append('|');
            }
        }
        return b.toString();
    }

    /** A table of r with a free seat, preferring one where players already wait. */
    private static Table freeTable(Room r) {
        Table empty = null;
        for (Table t : r.tables) {
            if (t.hasFreeSeat()) {
                if (!t.seats.isEmpty()) {
                    return t;
                }
                if (empty == null) {
                    empty = t;
                }
            }
        }
        return empty;
    }

    private String quick(Session s, String game) {
        List<Room> list = roomsOf(game);
        if (list.isEmpty()) {
            return "NOT|";
        }
        s.game = game;
        leaveTable(s);
        long p = points(s.user, game);
        boolean fits = false, low = false;
        for (Room r : list) {
            String why = r.refuse(p);
            low |= "LOW".equals(why);
            Table t = why == null ? freeTable(r) : null;
            fits |= why == null;
            if (t != null) {
                s.room = r;
                sit(s, t);
                return t.body();
            }
        }
        return fits ? "FULL|" : low ? "LOW|" : "HIGH|";
    }

    private void sit(Session s, Table t) {
        leaveTable(s);
        t.seats.add(s);
        s.table = t;
        if (t.room.game.equals("CQ")) {
            s.inGame = true;
            push(s, "START", "CQ");
        }
        pushTable(t, s);
        if (t.seats.size() == t.room.seats) {
            t.running = true;
            t.game.start();
        }
    }

    /** Unseats s; a running game learns that the player quit. */
    private void leaveTable(Session s) {
        Table t = s.table;
        if (t == null) {
            return;
        }
        List<Session> before = new ArrayList<>(t.seats);
        t.seats.remove(s);
        s.table = null;
        s.inGame = false;
        if (t.seats.isEmpty()) {
            t.reset();
        } else if (t.running) {
            t.game.left(s, before);
        }
        pushTable(t, s);
    }

    /** TABLE push to the seated players still in the hall, except the one who caused the change. */
    private void pushTable(Table t, Session except) {
        for (Session o : t.seats) {
            if (o != except && !o.inGame) {
                push(o, "TABLE", t.body());
            }
        }
    }

    private String search(Session s, String kind, String text) {
        int page = 0;
        if (kind.equals("NEXT") && text.equals(s.searchText)) {
            kind = s.searchKind;
            page = s.searchPage + 1;
        }
        List<User> hits = new ArrayList<>();
        for (User u : users.values()) {
            if (kind.equals("PHONE") ? text.equals(u.phone) : u.nickname.contains(text)) {
                hits.add(u);
            }
        }
        if (page * 5 >= hits.size()) {
            s.searchText = null;
            return "NOT|";
        }
        s.searchKind = kind;
        s.searchText = text;
        s.searchPage = page;
        StringBuilder b = new StringBuilder("OK|");
        for (User u : hits.subList(page * 5, Math.min(hits.size(), page * 5 + 5))) {
            Session at = null;
            for (Session o : sessions.values()) {
                if (o.user == u) {
                    at = o;
                }
            }
            b.append("U ").append(enc(u.nickname)).append(' ').append(u.avatarId).append(' ').append(u.gender)
                    .append(' ').append(u.birthday).append(' ').append(enc(u.region)).append(' ').append(u.total)
                    .append(' ').append(enc(at != null && at.table != null ? gameName(at.table.room.game) : "大厅"))
                    .append(' ').append(at != null && System.currentTimeMillis() - at.seen < LIVE_MILLIS ? 1 : 0)
                    .append('|');
        }
        return b.toString();
    }
}
