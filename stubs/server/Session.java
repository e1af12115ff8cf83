package server;

import java.util.ArrayList;
import java.util.List;

/** Stand-in server: one client connection, named by the sid that HELLO hands out. */
class Session {
    final String sid;
    User user;
    /** Queued push lines "KIND payload", handed out by POLL. */
    final List<String> queue = new ArrayList<>();
    /** Game whose rooms the player last looked at (ROOMS, ENTER, QUICK); the GAME horn scope. */
    String game;
    Room room;
    Table table;
    /** True once the player's game took the screen (START pushed), so TABLE pushes stop. */
    boolean inGame;
    long seen;
    String searchKind, searchText;
    int searchPage;

    Session(String sid) {
        this.sid = sid;
    }

    String nickname() {
        return user == null ? sid : user.nickname;
    }
}
