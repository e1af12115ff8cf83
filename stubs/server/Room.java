package server;

/** Stand-in server: one room of a game, with its tables. */
class Room {
    final int id;
    final String game, name;
    final int seats, minPlayers, maxPlayers;
    /** minPoints == maxPoints means no upper bound. */
    final long minPoints, maxPoints;
    final Table[] tables;

    Room(HallServer hall, int id, String[] row) {
        this.id = id;
        game = row[0];
        name = row[1];
        tables = new Table[Integer.parseInt(row[2])];
        seats = Integer.parseInt(row[3]);
        minPlayers = Integer.parseInt(row[4]);
        maxPlayers = Integer.parseInt(row[5]);
        minPoints = Long.parseLong(row[6]);
        maxPoints = Long.parseLong(row[7]);
        for (int i = 0; i < tables.length; i++) {
            tables[i] = new Table(hall, this, i);
        }
    }

    /** null when the points fit, else the refusal code LOW or HIGH. */
    String refuse(long points) {
        if (points < minPoints) {
            return "LOW";
        }
        return minPoints != maxPoints && points > maxPoints ? "HIGH" : null;
    }
}
