package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Test;

/**
 * CQ (DuelGameCanvas) from the hall: the player quick-seats at a CQ table, the Duel canvas takes the
 * screen at once (7), and a Bot plays the other seat through the protocol. The game's jobs, then the
 * rules and branches they rest on.
 */
public class DuelGameTest extends GameTestBase {

    static final int STONE = 0;
    static final int SCISSORS = 1;
    static final int PAPER = 2;

    DuelGameCanvas duel;

    /** Unseats both players and gives the screen back to the hall, for the next test's hall. */
    @After
    public void leaveTable() throws Exception {
        if (duel != null) {
            duel.stopLoop();
        }
        NetworkClient.get().request("c=CQ-QUIT");
        if (bot != null) {
            bot.send("CQ-QUIT");
        }
        display.setCurrent(hall);
        waitFor("the hall on screen", 5000, () -> current() == hall);
    }

    /**
     * Seated alone the player waits on screen 7; the menu's stand-up unseats before the start.
     * The server's START comes in before the hall has applied its own quick-seat reply (43), so the
     * hall hands over only once that reply and its table request are applied, and comes back to the
     * mode menu, not to the table left.
     */
    @Test
    public void sitWaitThenStandUpFromTheMenu() throws Exception {
        Bot me = Bot.registered(server.port(), "q1me");
        me.send("LOGOUT");
        logIn(me.account, me.password);
        openGame("CQ");
        set(hall, "frameDelay", 5000);
        int tick = ticks();
        waitFor("a hall tick", 5000, () -> ticks() > tick);
        press(FIRE);
        Field start = ServerLink.class.getDeclaredField("startCode");
        start.setAccessible(true);
        waitFor("the server's START", 5000, () -> get(start) != null);
        waitFor("the quick seat reply", 5000, () -> !((Vector) get(NetworkClient.get(), "replies")).isEmpty());
        assertEquals("both came in while the hall slept", tick + 1, ticks());
        set(hall, "frameDelay", 100);
        waitFor("the duel canvas", 15000, () -> current() instanceof DuelGameCanvas);
        duel = (DuelGameCanvas) current();
        waitScreen(7);
        assertEquals(ProfileStore.get().account, get(player(true), "nameText"));
        key(LEFT_SOFT);
        waitFor("the waiting menu", 5000, () -> (Boolean) get(duel, "menuOpen"));
        assertArrayEquals(new byte[] {0, 1, 4, 5}, (byte[]) get(duel, "menuItems"));
        key(UP);
        waitFor("the stand-up item", 5000, () -> (Byte) get(duel, "menuIndex") == 1);
        key(LEFT_SOFT);
        waitFor("the hall takes the screen back", 15000, () -> current() == hall);
        waitScene(100);
        int back = ticks();
        waitFor("two hall ticks", 5000, () -> ticks() >= back + 2);
        assertEquals("still the mode menu", 100, hall.screenState);
        // Nobody waits at that table any more: the next player gets a table of its own.
        bot = Bot.registered(server.port(), "waitbot");
        String table = bot.send("QUICK", "CQ");
        check("alone at the table: " + table, !table.contains("P " + ProfileStore.get().account + " "));
    }

    /** The three refusals, an offer, the Bot's counter, refuse and counter, then agree. */
    @Test
    public void betRefusalsOffersAndAgreement() {
        sit();
        botSits("betbot", "TOGAME", "9"); // 1000 points left, the player has 10000
        waitBet(0);
        key(LEFT_SOFT);
        waitFor("no bet: please bet", 5000, () -> (Boolean) get(duel, "betRequired"));
        offer(20000);
        waitFor("your score is too low", 5000, () -> (Byte) get(duel, "betError") == 0);
        assertEquals(0, get(duel, "betAmount"));
        offer(5000);
        waitFor("the other's score is too low", 5000, () -> (Byte) get(duel, "betError") == 1);
        assertEquals(0, get(duel, "betAmount"));
        assertEquals(0, dialog());

        offer(20);
        waitBet(3);
        bot.await("GAME CQ-YOUBET 20|");
        bot.send("CQ-BET", "30");
        waitBet(2);
        assertEquals(30, get(duel, "betAmount"));
        key(RIGHT_SOFT);
        waitBet(0);
        assertEquals(0, get(duel, "betAmount"));
        offer(25);
        waitBet(3);
        bot.await("GAME CQ-YOUBET 25|");
        bot.send("CQ-BET", "40");
        waitBet(2);
        key(LEFT_SOFT);
        waitScreen(1);
        bot.await("GAME CQ-BETDONE|");
        assertEquals(40, get(player(true), "bet"));
    }

    /** A hand is chosen and revealed; a tie plays again with the same bet, then a win and a loss. */
    @Test
    public void handsAreRevealedTieWinAndLose() {
        start("handbot");
        bet(100);
        assertEquals(5, play(LEFT, STONE, STONE));
        bot.await("GAME CQ-HIM 0|CQ-DEUCE|");
        waitScreen(1);
        assertEquals(100, get(player(true), "bet"));
        assertEquals(3, play(0, SCISSORS, PAPER));
        bot.await("GAME CQ-HIM 1|CQ-YOULOSE|");
        waitScreen(6);
        assertEquals("10100", score(true));
        assertEquals("9900", score(false));
        assertEquals("10100", ProfileStore.get().points);
        continueRound();
        bet(100);
        assertEquals(4, play(0, SCISSORS, STONE));
        bot.await("GAME CQ-HIM 1|CQ-YOUWIN|");
        waitScreen(6);
        assertEquals("10000", score(true));
    }

    /** Continue waits for the other player; then the player bets everything, loses it and leaves. */
    @Test
    public void continueThenLoseEverythingAndLeave() {
        sit();
        botSits("contbot", "TOTOTAL", "5"); // 12375 points: enough to take all of the player's
        bet(100);
        assertEquals(3, play(0, SCISSORS, PAPER));
        waitScreen(6);
        key(RIGHT_SOFT);
        waitScreen(7);
        bot.send("CQ-CONT");
        waitBet(0);
        assertEquals("10100", score(true));
        assertEquals("12275", score(false));
        bet(10100);
        assertEquals(10, play(0, SCISSORS, STONE));
        assertEquals("0", score(true));
        key(LEFT_SOFT);
        waitFor("the hall takes the screen back", 15000, () -> current() == hall);
        bot.await("GAME CQ-MISS|");
        waitScene(100);
    }

    /** In play, a chat line goes out and comes back into the log; opponent info, help, sound. */
    @Test
    public void chatLogInfoHelpAndSound() {
        start("chatbot");
        bet(10);
        key(RIGHT_SOFT);
        waitFor("the chat input", 5000, () -> current() instanceof ChatScreen);
        ChatScreen chat = (ChatScreen) current();
        chat.setString("\u4f60\u597d bot+1");
        chat.commandAction((Command) get(chat, "sendCommand"), chat);
        waitFor("the game back on screen", 5000, () -> current() == duel);
        String line = bot.await("MSG ").substring(4);
        assertTrue(line, line.endsWith(":\u4f60\u597d bot+1"));
        waitFor("the line in the chat log", 10000, () -> ((Vector) get(duel, "chatLog")).contains(line));
        key('0');
        waitFor("the chat log open", 5000, () -> (Boolean) get(duel, "chatVisible"));
        key('0');

        key(LEFT_SOFT);
        waitFor("the play menu", 5000, () -> (Boolean) get(duel, "menuOpen"));
        assertArrayEquals(new byte[] {0, 3, 2, 4}, (byte[]) get(duel, "menuItems"));
        key(UP);
        key(LEFT_SOFT);
        waitScreen(11);
        assertEquals(bot.account, get(player(false), "nameText"));
        assertEquals("chatbot", get(player(false), "nicknameText"));
        key(RIGHT_SOFT);
        waitScreen(1);

        key(LEFT_SOFT);
        key(DOWN);
        key(LEFT_SOFT);
        waitScreen(8);
        key(DOWN);
        waitFor("the help scrolled", 5000, () -> (Integer) get(duel, "helpScroll") == 1);
        key(RIGHT_SOFT);
        waitScreen(1);

        boolean sound = ProfileStore.get().soundEnabled;
        key(LEFT_SOFT);
        key(UP);
        key(UP);
        key(UP);
        key(LEFT_SOFT);
        waitScreen(12);
        key(LEFT_SOFT);
        waitFor("the sound switch", 5000, () -> ProfileStore.get().soundEnabled != sound);
        key(RIGHT_SOFT);
        waitScreen(1);
    }

    /** judgeRound must agree with the server's verdict on the two losing pairs the hands test does not play. */
    @Test
    public void judgeRoundAgreesWithTheServer() {
        start("judgebot");
        bet(50);
        assertEquals(4, play(LEFT, STONE, PAPER));
        bot.await("GAME CQ-HIM 0|CQ-YOUWIN|");
        continueRound();
        bet(50);
        assertEquals(4, play(RIGHT, PAPER, SCISSORS));
        bot.await("GAME CQ-HIM 2|CQ-YOUWIN|");
        waitScreen(6);
        assertEquals("9900", score(true));
    }

    /** Seated second, the player waits for the first offer, agrees, and is judged from its own seat. */
    @Test
    public void secondSeatWaitsForTheOfferAndPlays() {
        bot = Bot.registered(server.port(), "seatbot");
        check("bot seated first", bot.send("QUICK", "CQ").startsWith("OK"));
        quickSeat("CQ");
        waitFor("the duel canvas", 15000, () -> current() instanceof DuelGameCanvas);
        duel = (DuelGameCanvas) current();
        waitBet(1);
        assertEquals((byte) 1, get(duel, "mySeat"));
        bot.send("CQ-BET", "50");
        waitBet(2);
        key(LEFT_SOFT);
        waitScreen(1);
        assertEquals(3, play(0, SCISSORS, PAPER));
        bot.await("GAME CQ-HIM 1|CQ-YOULOSE|");
        waitScreen(6);
        assertEquals("10050", score(true));
    }

    /** The other player quits mid-game (CQ-MISS): the client quits too and the table empties. */
    @Test
    public void opponentLeavingMakesThePlayerQuit() {
        sit();
        String table = botSits("missbot", null, null);
        waitBet(0);
        bot.send("CQ-QUIT");
        waitFor("the hall takes the screen back", 15000, () -> current() == hall);
        waitScene(100);
        check("table " + table + " empty", bot.send("TABLES").contains("|T " + table + " 0 0|"));
    }

    /** Standing up is refused once the game started: the popup's back key lets the game go on. */
    @Test
    public void refusedStandUpGoesBackToTheGame() {
        sit();
        key(LEFT_SOFT);
        key(UP);
        botSits("standbot", null, null);
        waitFor("the first round queued", 10000, () -> !((Vector) get(duel, "pendingLines")).isEmpty());
        key(LEFT_SOFT);
        waitFor("the leave popup", 10000, () -> (Byte) get(duel, "popupState") == 1);
        key(RIGHT_SOFT);
        waitBet(0);
    }

    /**
     * Lines the table does not expect: a record with an unknown head is dropped, a CQ-BEGIN that
     * comes in two pieces is joined, and a bad number costs only its own frame.
     */
    @Test
    public void unexpectedServerLinesDoNotStopTheTable() {
        sit();
        String me = ProfileStore.get().account;
        duel.queueMessage("CQ-END|");
        duel.queueMessage("CQ-BEGIN " + me + " me 1 0 Lv1 20001 other 2 1 Lv1|CQ-SCORE 100,200|");
        duel.queueMessage("CQ-PARA 1,1,0,0,2,2,0,0|CQ-YOUBET 0|");
        waitBet(0);
        assertEquals("200", score(false));
        duel.queueMessage("CQ-YOUBET x|");
        key('5');
        key('6');
        assertEquals(56, get(duel, "betAmount"));
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Logs a new player in and quick-seats at a CQ table: the Duel canvas waits on screen 7. The
     * canvas on the display means startGame has finished, so a Bot seated next meets no start race.
     */
    void sit() {
        quickSeat("CQ");
        waitFor("the duel canvas", 15000, () -> current() instanceof DuelGameCanvas);
        duel = (DuelGameCanvas) current();
        waitScreen(7);
    }

    /** sit(), then the Bot takes the second seat: the player, seat 0, makes the first offer. */
    void start(String nickname) {
        sit();
        botSits(nickname, null, null);
        waitBet(0);
    }

    /**
     * The Bot registers, optionally moves thousands of points (TOGAME lowers its total, TOTOTAL
     * raises it) and quick-seats at the player's table; returns the table number.
     */
    String botSits(String nickname, String exchange, String thousands) {
        bot = Bot.registered(server.port(), nickname);
        if (exchange != null) {
            check("points moved", bot.send(exchange, "CN", thousands).startsWith("OK"));
        }
        String body = bot.send("QUICK", "CQ");
        check("bot seated: " + body, body.startsWith("OK"));
        bot.await("GAME CQ-BEGIN");
        return body.split("[ |]")[2];
    }

    int ticks() {
        return (Integer) get(hall, "tickCount");
    }

    static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the amount in dialog 0 and confirms it. */
    void offer(int amount) {
        for (char digit : String.valueOf(amount).toCharArray()) {
            key(digit);
        }
        key(LEFT_SOFT);
    }

    /** The player offers the amount and the Bot agrees: both play. */
    void bet(int amount) {
        waitBet(0);
        offer(amount);
        bot.await("GAME CQ-YOUBET " + amount + "|");
        bot.send("CQ-BET", String.valueOf(amount));
        waitScreen(1);
    }

    /**
     * Rotates the hands with the key (0: none) until hand is in the middle, picks it while the Bot
     * shows botHand; returns the screen the reveal ends on: 3 win, 4 lose, 5 tie, 10 lost everything.
     */
    int play(int rotate, int hand, int botHand) {
        if (rotate != 0) {
            key(rotate);
        }
        waitFor("hand " + hand + " in the middle", 5000,
                () -> ((byte[]) get(duel, "handOrder"))[1] == hand && (Byte) get(duel, "shuffleStage") == 0);
        bot.send("CQ-OUT", String.valueOf(botHand));
        key(FIRE);
        waitFor("the round's result", 20000, () -> {
            byte s = screen();
            return s == 3 || s == 4 || s == 5 || s == 10;
        });
        assertEquals(hand, get(player(true), "choice"));
        return screen();
    }

    /** Both continue from screen 6: a new round starts with the player's offer. */
    void continueRound() {
        waitScreen(6);
        key(RIGHT_SOFT);
        bot.send("CQ-CONT");
        waitBet(0);
    }

    byte screen() {
        return (Byte) get(duel, "screenState");
    }

    int dialog() {
        return (Integer) get(duel, "dialogState");
    }

    void waitScreen(int s) {
        waitFor("duel screen " + s, 20000, () -> screen() == s);
    }

    void waitBet(int state) {
        waitFor("bet dialog " + state, 15000, () -> screen() == 9 && dialog() == state);
    }

    /** A Duel key, held until a frame tick has taken it (only the latest press is kept). */
    void key(int code) {
        pressFor(duel, code, 300);
        waitFor("key " + code + " taken", 5000, () -> duel.pendingKey == 100);
    }

    /** The player's own record, or the opponent's. */
    Object player(boolean own) {
        Object[] players = (Object[]) get(duel, "players");
        int seat = (Byte) get(duel, "mySeat");
        return players[own ? seat : 1 - seat];
    }

    String score(boolean own) {
        return (String) get(player(own), "scoreText");
    }
}
