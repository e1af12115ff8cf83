package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in server: liar's dice (CN) for 2-4 players. Each round deals 5 dice to everyone; the player
 * whose turn it is claims "count x face", the next player believes (and must raise) or calls.
 */
class CnGame extends TableGame {
    private final Random random = new Random();
    private List<Session> players = new ArrayList<>();
    private int[][] dice;
    private int starter = -1;
    /** Player index allowed to bid, -1 while a claim waits for an answer. */
    private int turn;
    private int claimer, count, face;
    private boolean onesWild, reveal;
    private final Set<Session> next = new HashSet<>();

    CnGame(Table table) {
        super(table);
    }

    void start() {
        for (Session s : table.seats) {
            s.inGame = true;
            table.hall.push(s, "START", "CN");
        }
        deal();
    }

    /** A new round for the players seated now: CN-BEGIN, CN-PARA, the first CN-TURN, then CN-DICE. */
    private void deal() {
        players = new ArrayList<>(table.seats);
        int n = players.size();
        dice = new int[n][5];
        starter = (starter + 1) % n;
        turn = starter;
        claimer = -1;
        count = 0;
        face = 0;
        onesWild = true;
        reveal = false;
        next.clear();
        StringBuilder begin = new StringBuilder("CN-BEGIN");
        for (Session s : players) {
            User u = s.user;
            begin.append(' ').append(u.account).append(' ').append(plain(u.nickname)).append(' ')
                    .append(u.avatarId).append(' ').append(u.gender).append(" 0");
        }
        String head = begin + "|" + para() + "CN-TURN " + turn + "|CN-DICE";
        for (int i = 0; i < n; i++) {
            StringBuilder d = new StringBuilder(head);
            for (int k = 0; k < 5; k++) {
                dice[i][k] = 1 + random.nextInt(6);
                d.append(' ').append(dice[i][k]);
            }
            send(players.get(i), d.append('|').toString());
        }
    }

    private String para() {
        StringBuilder b = new StringBuilder("CN-PARA ");
        for (Session s : players) {
            User u = s.user;
            b.append(u.gamePoints.get("CN")).append(',').append(u.cnWins).append(',').append(u.cnLosses).append(',');
        }
        b.setLength(b.length() - 1);
        return b.append('|').toString();
    }

    String handle(Session s, String[] a) {
        int me = players.indexOf(s);
        String cmd = a[0];
        if (cmd.equals("CN-NEXT")) {
            if (reveal) {
                next.add(s);
                nextRoundIfReady();
            }
            return "CN-OK|";
        }
        if (me < 0) {
            return "CN-ERR|";
        }
        if (reveal) {
            // an answer that crossed another player's call: the round is already decided
            return cmd.equals("CN-PASS") || cmd.equals("CN-CALL") ? "CN-OK|" : "CN-ERR|";
        }
        if (cmd.equals("CN-OUT")) {
            int n = Integer.parseInt(a[1]);
            int f = Integer.parseInt(a[2]);
            if (me != turn || n < 2 || n > 5 * players.size() || f < 1 || f > 6 || n * f <= count * face) {
                return "CN-ERR|";
            }
            claimer = me;
            count = n;
            face = f;
            if (f == 1) {
                onesWild = false;
            }
            turn = -1;
            sendAll("CN-HIM " + me + " " + n + " " + f + "|");
            return "CN-OK|";
        }
        if (cmd.equals("CN-PASS")) {
            // only the next player after the claimer takes over the bid; other believers just wait
            if (turn == -1 && claimer >= 0 && me == (claimer + 1) % players.size()) {
                turn = me;
                sendAll("CN-TURN " + me + "|");
            }
            return "CN-OK|";
        }
        if (cmd.equals("CN-CALL") && turn == -1 && claimer >= 0 && me != claimer) {
            showdown(me);
            return "CN-OK|";
        }
        return "CN-ERR|";
    }

    /** The caller challenges the standing claim: reveal every die and settle the points. */
    private void showdown(int caller) {
        int actual = 0;
        StringBuilder show = new StringBuilder("CN-SHOW ");
        for (int[] hand : dice) {
            for (int d : hand) {
                if (d == face || (onesWild && d == 1)) {
                    actual++;
                }
                show.append(d).append(',');
            }
        }
        show.setLength(show.length() - 1);
        int winner = actual < count ? caller : claimer;
        int loser = winner == caller ? claimer : caller;
        long stake = count * face;
        User w = players.get(winner).user;
        User l = players.get(loser).user;
        long lost = Math.min(stake, l.gamePoints.get("CN"));
        w.gamePoints.put("CN", w.gamePoints.get("CN") + stake);
        l.gamePoints.put("CN", l.gamePoints.get("CN") - lost);
        w.cnWins++;
        l.cnLosses++;
        StringBuilder winLose = new StringBuilder("CN-WINLOSE ");
        for (int i = 0; i < players.size(); i++) {
            winLose.append(i == winner ? "2," + stake : i == loser ? "1," + lost : "0,0").append(',');
        }
        winLose.setLength(winLose.length() - 1);
        reveal = true;
        sendAll(show + "|" + winLose + "|" + para() + "CN-END 0|");
    }

    private void nextRoundIfReady() {
        if (table.seats.size() >= 2 && next.containsAll(table.seats)) {
            deal();
        }
    }

    void left(Session s, List<Session> before) {
        // a round in play cannot go on without its player; between rounds the others play on
        if (table.seats.size() < 2 || !reveal) {
            sendAll("CN-MISS " + s.user.account + "|");
        } else {
            nextRoundIfReady();
        }
    }
}
