package server;

import java.util.List;

/** Stand-in server: the engine of one table's game (CN or CQ), driven by the players' requests. */
abstract class TableGame {
    final Table table;

    TableGame(Table table) {
        this.table = table;
    }

    /** The table starts: push the first frames. */
    abstract void start();

    /** A game request (a[0] = CN-... or CQ-..., not QUIT) from a seated player; returns the reply. */
    abstract String handle(Session s, String[] a);

    /** s has just been unseated from the running table; before = the seats before that. */
    abstract void left(Session s, List<Session> before);

    void send(Session s, String frame) {
        table.hall.push(s, "GAME", frame);
    }

    void sendAll(String frame) {
        for (Session s : table.seats) {
            send(s, frame);
        }
    }

    /** A name for a game frame: no space, '|' or ','. */
    static String plain(String text) {
        return text.replace(' ', '_').replace('|', '_').replace(',', '_');
    }
}
