package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in server: one registered player, kept in memory only. */
class User {
    String userId, account, password, nickname, avatarId, gender, birthday = "", region = "";
    /** Total points; CQ plays with these. */
    long total;
    /** Points of the games that keep their own (SM, CN). */
    final Map<String, Long> gamePoints = new HashMap<>();
    int cnWins, cnLosses, cqWins, cqLosses;
    /** Recorded from the account backup SMS; null until one arrives. */
    String phone;
    /** Inbox rows: time, sender, body. */
    final List<String[]> inbox = new ArrayList<>();
}
