package server;

import java.util.List;

/**
 * Stand-in server: rock-paper-scissors duel (CQ) for 2 players, played with the total points. The two
 * agree on a bet, then both show a hand (0 stone, 1 scissors, 2 paper); the winner takes the bet.
 */
class CqGame extends TableGame {
    /** 0 agreeing on the bet, 1 hands being shown, 2 result shown (waiting for CQ-CONT). */
    private int phase;
    private final long[] offer = new long[2];
    private long bet;
    private final int[] hand = new int[2];
    private final boolean[] cont = new boolean[2];

    CqGame(Table table) {
        super(table);
    }

    /** Both seats are taken (START CQ went out when each player sat). */
    void start() {
        begin();
    }

    private void begin() {
        phase = 0;
        bet = 0;
        offer[0] = offer[1] = 0;
        hand[0] = hand[1] = -1;
        cont[0] = cont[1] = false;
        List<Session> seats = table.seats;
        StringBuilder b = new StringBuilder("CQ-BEGIN");
        for (Session s : seats) {
            User u = s.user;
            b.append(' ').append(u.account).append(' ').append(plain(u.nickname)).append(' ').append(u.avatarId)
                    .append(' ').append(u.gender).append(" Lv").append(1 + u.cqWins / 10);
        }
        String frame = b + "|" + scores(seats);
        send(seats.get(0), frame + "CQ-YOUBET 0|");
        send(seats.get(1), frame);
    }

    /** CQ-SCORE and CQ-PARA records, by seat. */
    private static String scores(List<Session> seats) {
        User a = seats.get(0).user;
        User b = seats.get(1).user;
        return "CQ-SCORE " + a.total + "," + b.total + "|CQ-PARA " + a.cqWins + "," + a.cqLosses + ",0,0,"
                + b.cqWins + "," + b.cqLosses + ",0,0|";
    }

    String handle(Session s, String[] a) {
        int me = table.seats.indexOf(s);
        int other = 1 - me;
        String cmd = a[0];
        if (cmd.equals("CQ-BET") && phase == 0) {
            long n = Long.parseLong(a[1]);
            if (n <= 0 || n > s.user.total) {
                return "CQ-NOT|";
            }
            if (offer[other] == n) {
                bet = n;
                phase = 1;
                sendAll("CQ-BETDONE|");
            } else {
                offer[me] = n;
                send(table.seats.get(other), "CQ-YOUBET " + n + "|");
            }
            return "CQ-OK|";
        }
        if (cmd.equals("CQ-OUT") && phase == 1 && hand[me] < 0) {
            int h = Integer.parseInt(a[1]);
            if (h < 0 || h > 2) {
                return "CQ-ERR|";
            }
            hand[me] = h;
            if (hand[other] >= 0) {
                settle();
            }
            return "CQ-OK|";
        }
        if (cmd.equals("CQ-CONT") && phase == 2) {
            cont[me] = true;
            if (cont[other]) {
                begin();
            }
            return "CQ-OK|";
        }
        return "CQ-ERR|";
    }

    /** Both hands are in: a tie waits for two new hands, otherwise the winner takes the bet. */
    private void settle() {
        List<Session> seats = table.seats;
        if (hand[0] == hand[1]) {
            send(seats.get(0), "CQ-HIM " + hand[1] + "|CQ-DEUCE|");
            send(seats.get(1), "CQ-HIM " + hand[0] + "|CQ-DEUCE|");
            hand[0] = hand[1] = -1;
            return;
        }
        // stone beats scissors, scissors beats paper, paper beats stone
        int winner = (hand[1] - hand[0] + 3) % 3 == 1 ? 0 : 1;
        User w = seats.get(winner).user;
        User l = seats.get(1 - winner).user;
        w.total += bet;
        l.total -= Math.min(bet, l.total);
        w.cqWins++;
        l.cqLosses++;
        phase = 2;
        String tail = scores(seats);
        for (int i = 0; i < 2; i++) {
            send(seats.get(i), "CQ-HIM " + hand[1 - i] + "|" + (i == winner ? "CQ-YOUWIN|" : "CQ-YOULOSE|") + tail);
        }
    }

    void left(Session s, List<Session> before) {
        sendAll("CQ-MISS|" + scores(before) + "CQ-END|");
    }
}
