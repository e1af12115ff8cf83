package unnamed;

/**
 * Takes a logged-in hall to a table of a game, with a Bot in the second seat.
 */
public abstract class GameTestBase extends HallTestBase {

    Bot bot;

    /** Numbers the hall players that openAsNewPlayer registers, so that each one has its own nickname. */
    static int players;

    /**
     * Logs in a new player, opens the game from the list and takes a quick seat (43).
     */
    void quickSeat(String game) {
        openAsNewPlayer(game);
        press(FIRE);
        waitFor("the table view", 15000, () -> hall.screenState == 109 || !(current() instanceof GameHallScreen));
    }

    /**
     * Logs in a new player and opens the game from the list, up to its mode menu (100).
     */
    void openAsNewPlayer(String game) {
        Bot me = Bot.registered(server.port(), "player" + ++players);
        me.send("LOGOUT");
        logIn(me.account, me.password);
        openGame(game);
    }

    /**
     * From the game list: chooses the row of this code, then the help page, then the mode menu.
     */
    void openGame(String game) {
        int row = 0;
        while (!hall.gameList[row][0].equals(game)) {
            row++;
        }
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitScene(97);
        press(RIGHT_SOFT);
        waitScene(100);
    }

    /**
     * A second player takes the free seat at the hall player's table.
     */
    void botJoins(String game, String nickname) {
        bot = Bot.registered(server.port(), nickname);
        String reply = bot.send("QUICK", game);
        check("bot seated: " + reply, reply.startsWith("OK"));
    }
}
