package server;

import java.util.ArrayList;
import java.util.List;

/** Stand-in server: one table of a room; seats in the order the players sat (the owner first). */
class Table {
    final HallServer hall;
    final Room room;
    final int no;
    final List<Session> seats = new ArrayList<>();
    boolean running;
    TableGame game;

    Table(HallServer hall, Room room, int no) {
        this.hall = hall;
        this.room = room;
        this.no = no;
        reset();
    }

    /** A fresh game once the table is empty. */
    void reset() {
        running = false;
        game = room.game.equals("CN") ? new CnGame(this) : new CqGame(this);
    }

    boolean hasFreeSeat() {
        return !running && seats.size() < room.seats;
    }

    /** The TABLE (35) reply body. */
    String body() {
        StringBuilder b = new StringBuilder("OK ").append(HallServer.enc(room.name)).append(' ').append(no)
                .append(' ').append(room.minPlayers).append(' ').append(room.maxPlayers).append('|');
        for (Session s : seats) {
            User u = s.user;
            b.append("P ").append(u.account).append(' ').append(HallServer.enc(u.nickname)).append(' ')
                    .append(u.avatarId).append(' ').append(u.gender).append(' ')
                    .append(seats.get(0).user.account).append('|');
        }
        return b.toString();
    }
}
