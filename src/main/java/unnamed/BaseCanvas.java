package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The hall's state and its link to the server. sendCommand turns a numbered hall command into its
 * request, and the reply, taken on a later tick, fills the fields that the scene named by
 * nextScreen reads before pendingSwitch asks for that scene. A refusal goes to NetworkClient's
 * message and code instead, where the hall's handleServerReply shows it.
 */
public abstract class BaseCanvas extends Canvas implements HallHost {

    int screenState;
    int previousScreen;
    int nextScreen;
    boolean pendingSwitch;
    boolean connected;
    boolean networkOk;
    /**
     * Code of the last seat list (32) or table state (35, 42, 43, 44) reply, until clearPending.
     */
    int lastCode;
    int minPlayers;
    int maxPlayers;
    int updateEntryIdx;
    long lastInputTime;
    Image bgImage;
    Player music;
    /**
     * The logged-in player, the same object ProfileStore keeps.
     */
    Profile session = ProfileStore.get();
    /**
     * User info from the last 65 reply.
     */
    Profile userInfo;
    /**
     * Rows of code, name, version, download URL or "NULL", online count, "name&notice".
     */
    String[][] gameList;
    /**
     * Rows of name, tables, room id, seats per table, players, minimum and maximum points.
     */
    String[][] roomList;
    /**
     * Per table: table number, seated count, "1" while its game runs.
     */
    String[][] seatInfo;
    String[][] messages;
    String[] roomInfo;
    String[] selectedRecord;
    /**
     * Total points, then the points of CQ, SM and CN.
     */
    String[] scoreTable;
    /**
     * Game code, exchange ratio, fee percent, total points, the game's points.
     */
    String[] scoreInfo;
    String[] ratioInfo;
    String announcement;
    String smsTarget;
    String selectedGame;
    PlayerInfo2[] searchResults;
    PlayerInfo2[] pendingResults;
    PlayerInfo2[] playerList;

    /**
     * Code -1 is the per-tick pump and never blocks. Every other code queues its request behind
     * those already sent.
     */
    void sendCommand(int code, Object arg) {
        if (code == -1) {
            pump();
            return;
        }
        String text = arg == null ? "" : arg.toString();
        String query;
        switch (code) {
            case 2:
                query = "c=HELLO";
                break;
            case 5: {
                Profile profile = (Profile) arg;
                query = join("REGIST", new String[]{StringUtil.encode(profile.nickname),
                        StringUtil.encode(profile.password), profile.gender, profile.avatarId});
                break;
            }
            case 18: {
                Profile profile = (Profile) arg;
                query = join("SAVEINFO", new String[]{StringUtil.encode(profile.nickname),
                        profile.avatarId, profile.gender, StringUtil.encode(profile.birthday),
                        StringUtil.encode(profile.region), StringUtil.encode(profile.password)});
                break;
            }
            case 22:
                query = join("LOGIN", new String[]{StringUtil.encode(session.account),
                        StringUtil.encode(session.password)});
                break;
            case 26:
                query = "c=GAMELIST";
                break;
            case 28:
                query = join("ROOMS", new String[]{ServerLink.currentGameCode()});
                break;
            case 30:
                query = join("ENTER", new String[]{roomInfo[2]});
                break;
            case 32:
                query = "c=TABLES";
                break;
            case 33:
                query = join("FINDPHONE", new String[]{StringUtil.encode(text)});
                break;
            case 34:
                query = "c=LOGOUT";
                break;
            case 35:
                query = "c=TABLE";
                break;
            case 38:
                query = "c=START";
                break;
            case 42:
                query = join("JOIN", new String[]{session.tableNo});
                break;
            case 43:
                query = join("QUICK", new String[]{ServerLink.currentGameCode()});
                break;
            case 44:
                query = "c=QUICKJOIN";
                break;
            case 46:
                query = "c=LEAVE";
                break;
            case 48:
                query = join("HORN", new String[]{"ALL", StringUtil.encode(text)});
                break;
            case 53:
                query = join("HORN", new String[]{"GAME", StringUtil.encode(text)});
                break;
            case 58:
                query = join("HORN", new String[]{"ROOM", StringUtil.encode(text)});
                break;
            case 59:
                // From the result screen it asks for the next page of the last search, from the
                // search form (the canvas not shown) for the first page.
                query = join(isShown() ? "FINDNEXT" : "FINDNICK", new String[]{StringUtil.encode(text)});
                break;
            case 62:
                // The music is a resource, so its request is answered locally, in turn.
                query = null;
                break;
            case 65:
                query = join("USERINFO", new String[]{StringUtil.encode(text)});
                break;
            case 70:
                query = "c=INBOX";
                break;
            case 75:
                query = join("SCORES", new String[]{text});
                break;
            case 80:
                query = join("TOTOTAL", new String[]{selectedGame, text});
                break;
            case 85:
                query = join("TOGAME", new String[]{selectedGame, text});
                break;
            case 90:
                query = join("RATE", new String[]{text});
                break;
            case 99:
                query = join("NOTIFY", new String[]{StringUtil.encode(text)});
                break;
            default:
                return;
        }
        NetworkClient.get().post(code, query, text);
    }

    private static String join(String command, String[] args) {
        StringBuffer query = new StringBuffer("c=").append(command);
        for (int i = 0; i < args.length; i++) {
            query.append('+').append(args[i]);
        }
        return query.toString();
    }

    /**
     * Hands the screen to a game the server started once the hall's own requests are all applied,
     * applies a table change while the table view shows, then applies at most one finished reply.
     */
    private void pump() {
        String start = NetworkClient.get().idle() ? ServerLink.takeStart() : null;
        GameHost game = ServerLink.game();
        if (start != null && game != null && start.equals(game.getGameCode())) {
            onHideNotify();
            game.enableRepaint();
            game.startGame();
            return;
        }
        // A table change waits while the table view is covered by its popup or help page.
        String table = screenState == 109 ? ServerLink.takeTable() : null;
        if (table != null) {
            applyTable(35, StringUtil.split(table, '|', 0));
            nextScreen = 109;
            pendingSwitch = true;
        }
        String[] done = NetworkClient.get().takeFinished();
        if (done == null) {
            return;
        }
        int code = Integer.parseInt(done[0]);
        String reply = done[1];
        if (code == 62) {
            try {
                music = Manager.createPlayer(getClass().getResourceAsStream(reply), "audio/midi");
            } catch (Exception e) {
                NetworkClient.get().refuse(new StringBuffer("背景音乐载入失败:").append(reply).toString(),
                        "MUSICERR");
                return;
            }
            pendingSwitch = true;
            return;
        }
        String[] records = StringUtil.split(reply, '|', 0);
        String[] head = StringUtil.split(records[0], ' ', 0);
        if (!head[0].equals("OK")) {
            NetworkClient.get().refuse(reply, head[0]);
            return;
        }
        switch (code) {
            case 2:
                smsTarget = head[2];
                announcement = records[1];
                gameList = rows(records, 2, "G", new int[]{1, 5});
                // The connecting scene polls connected itself.
                connected = true;
                return;
            case 5:
                session.account = head[1];
                session.password = head[2];
                break;
            case 22:
                session.savedAccount = session.account;
                session.savedPassword = session.password;
                Profile.loggedIn = true;
                ServerLink.start();
                break;
            case 26:
                gameList = rows(records, 1, "G", new int[]{1, 5});
                break;
            case 28:
                roomList = rows(records, 1, "R", new int[]{0});
                break;
            case 32: {
                seatInfo = rows(records, 1, "T", new int[0]);
                String[][] seated = rows(records, 1, "P", new int[]{3});
                pendingResults = new PlayerInfo2[seated.length];
                for (int i = 0; i < seated.length; i++) {
                    PlayerInfo2 player = new PlayerInfo2();
                    player.index = seated[i][0];
                    player.avatarId = seated[i][1];
                    player.gender = seated[i][2];
                    player.nickname = seated[i][3];
                    player.online = seated[i][4].equals("1");
                    pendingResults[i] = player;
                }
                lastCode = 32;
                break;
            }
            case 33:
            case 59: {
                String[][] hits = rows(records, 1, "U", new int[]{0, 4, 6});
                searchResults = new PlayerInfo2[hits.length];
                for (int i = 0; i < hits.length; i++) {
                    PlayerInfo2 player = new PlayerInfo2();
                    player.nickname = hits[i][0];
                    player.avatarId = hits[i][1];
                    player.gender = hits[i][2];
                    player.birthday = hits[i][3];
                    player.region = hits[i][4];
                    player.points = hits[i][5];
                    player.gameName = hits[i][6];
                    player.online = hits[i][7].equals("1");
                    searchResults[i] = player;
                }
                break;
            }
            case 34:
                Profile.clear();
                break;
            case 46:
                // A change that waited for the table view is of the table just left.
                ServerLink.takeTable();
                break;
            case 42:
            case 43:
            case 44:
                ServerLink.takeTable();
                applyTable(code, records);
                break;
            case 35:
                applyTable(code, records);
                break;
            case 65:
                userInfo = new Profile();
                userInfo.userId = head[1];
                userInfo.account = head[2];
                userInfo.nickname = StringUtil.decode(head[3]);
                userInfo.avatarId = head[4];
                userInfo.gender = head[5];
                userInfo.birthday = head[6];
                userInfo.region = StringUtil.decode(head[7]);
                userInfo.points = head[8];
                break;
            case 70:
                messages = rows(records, 1, "M", new int[]{2, 4});
                break;
            case 75:
                scoreTable = new String[]{head[1], head[2], head[3], head[4]};
                break;
            case 80:
            case 85:
            case 90:
                scoreInfo = new String[]{head[1], head[2], head[3], head[4], head[5]};
                ratioInfo = scoreInfo;
                break;
            case 99:
                return;
            default:
                break;
        }
        pendingSwitch = true;
    }

    /**
     * Table state: "OK room tableNo min max" and a "P account nickname avatar gender owner" record
     * per seated player.
     */
    private void applyTable(int code, String[] records) {
        String[] head = StringUtil.split(records[0], ' ', 0);
        session.areaName = StringUtil.decode(head[1]);
        session.tableNo = head[2];
        minPlayers = Integer.parseInt(head[3]);
        maxPlayers = Integer.parseInt(head[4]);
        String[][] seated = rows(records, 1, "P", new int[]{1});
        playerList = new PlayerInfo2[seated.length];
        for (int i = 0; i < seated.length; i++) {
            PlayerInfo2 player = new PlayerInfo2();
            player.nickname = seated[i][1];
            player.avatarId = seated[i][2];
            player.gender = seated[i][3];
            player.owner = seated[i][4];
            playerList[i] = player;
        }
        lastCode = code;
    }

    /**
     * The fields after the tag of every record from first on that starts with tag, with the fields
     * at the given positions decoded.
     */
    private static String[][] rows(String[] records, int first, String tag, int[] encoded) {
        Vector found = new Vector();
        for (int i = first; i < records.length; i++) {
            String[] fields = StringUtil.split(records[i], ' ', 0);
            if (fields[0].equals(tag)) {
                String[] row = new String[fields.length - 1];
                System.arraycopy(fields, 1, row, 0, row.length);
                for (int k = 0; k < encoded.length; k++) {
                    row[encoded[k]] = StringUtil.decode(row[encoded[k]]);
                }
                found.addElement(row);
            }
        }
        String[][] result = new String[found.size()][];
        found.copyInto(result);
        return result;
    }

    /**
     * The request a game makes, sent at once and answered with the raw reply.
     */
    String requestNow(String request) {
        try {
            return NetworkClient.get().request(request);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Registers the game chosen from the list. The server's start hands it the screen.
     */
    void startGame(GameHost game) {
        ServerLink.setGame(game);
    }

    /**
     * A game that is leaving stops painting until the next start.
     */
    public void setBusy(boolean busy) {
        GameHost game = ServerLink.game();
        if (game != null) {
            if (busy) {
                game.disableRepaint();
            } else {
                game.enableRepaint();
            }
        }
    }

    /**
     * The waiting seat list reply is taken.
     */
    void clearPending() {
        lastCode = 0;
    }

    /**
     * Starts the view over: an empty text box and a fresh idle clock.
     */
    void resetView() {
        TextRenderer.get().setText("");
        lastInputTime = System.currentTimeMillis();
    }

    /**
     * Drops the text and images the next scene builds again.
     */
    void releaseResources() {
        bgImage = null;
        TextRenderer.get().setText("");
        System.gc();
    }

    /**
     * The profile is written out before a game takes the screen, so what the game reads from it
     * survives the game ending the app.
     */
    void saveProfile() {
        ProfileStore.flush();
    }
}
