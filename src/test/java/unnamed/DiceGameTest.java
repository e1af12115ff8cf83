package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Test;

/**
 * CN from the hall's table. The hall player sits first (index 0, so it opens the first round) and
 * Bots play the other seats through the protocol. The game's jobs come first; the tests after
 * them hold the rules and the error paths those jobs rest on.
 */
public class DiceGameTest extends GameTestBase {

    /** Two hands in deal order, me then the bot: two 2s and three 1s. */
    private static final int[] TWO_HANDS = {1, 1, 2, 5, 6, 1, 2, 3, 4, 4};
    /** Three hands, me, bot, bot2: two 1s; 3s: 3, 4s: 2, 6s: 3, 2s: 2. */
    private static final int[] THREE_HANDS = {1, 3, 3, 5, 6, 2, 3, 4, 4, 6, 1, 2, 5, 5, 6};
    private static final int KEY_0 = 48;
    private static int bots;

    private DiceGame game;
    private Bot bot2;
    private final List<Integer> trace = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean tracing;
    private boolean fromRoomList;

    // ---------------------------------------------------------------------------------------------
    // The jobs

    /** The start button starts the round: rules screen (6), the roll (0), the opening bid (1). */
    @Test
    public void roundStartsWithRulesScreenThenRoll() {
        startRound(2, 6, 2, 4, 1, 3, /* the bot's: */ 5, 5, 5, 5, 5);
        waitState(1);
        assertEquals(Arrays.asList(-1, 6, 0, 1), trace);
        PlayerInfo[] p = players();
        assertEquals(ProfileStore.get().account, p[0].userName);
        assertEquals(bot.account, p[1].userName);
        assertEquals("5000", p[1].points);
        assertArrayEquals("own dice, sorted", new byte[] {1, 2, 3, 4, 6}, p[0].dice);
        assertArrayEquals("the bottom bar shows them", p[0].dice, (byte[]) get(game, "diceShown"));
        assertTrue("opening-bid hint", game.openingBid);
        assertTrue("the turn timer runs while bidding", game.countdown > 0);
    }

    /** The arrows edit the opening bid; after believing, the raise starts from the claim. */
    @Test
    public void bidAndRaise() {
        startRound(2);
        waitState(1);
        tap(RIGHT);
        tap(RIGHT);
        assertArrayEquals(new int[] {2, 3}, game.betDice);
        tap(LEFT);
        assertEquals(2, game.betDice[1]);
        tap(RIGHT);
        tap(UP);
        assertEquals("UP below 2 wraps to 5 x players", 10, game.betDice[0]);
        tap(DOWN);
        assertEquals("DOWN past 10 wraps to 2", 2, game.betDice[0]);
        tap(DOWN);
        tap(FIRE);
        waitState(2);
        bot.await("GAME CN-HIM 0 3 3");

        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "4", "3");
        waitFor("the bot's raise", 10000, () -> choice() == 1);
        assertArrayEquals("the standing claim", new int[] {4, 3}, game.standingClaim);
        tap(FIRE);
        waitState(1);
        assertFalse("raise hint", game.openingBid);
        assertArrayEquals("the raise starts from the claim", new int[] {4, 3}, game.betDice);
        tap(DOWN);
        tap(FIRE);
        bot.await("GAME CN-HIM 0 5 3");
    }

    /**
     * Answering a claim. LEFT/RIGHT pick believe or not; believing (not the next seat, so the
     * turn stays away) restarts the timer; don't believe calls.
     */
    @Test
    public void believeThenCall() {
        startRound(3, THREE_HANDS);
        waitState(1);
        bid(2, 2);
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "3", "2");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
        assertTrue("turn timer runs", game.countdown > 0);
        tap(RIGHT);
        assertEquals(2, choice());
        tap(LEFT);
        assertEquals(1, choice());
        game.countdown = 500;
        tap(FIRE);
        assertEquals(0, choice());
        assertTrue("timer restarted", game.countdown > 500);
        waitFor("the pass request", 10000, () -> game.pendingAction == -1);
        assertEquals(2, state());

        play(bot2, "CN-PASS");
        play(bot2, "CN-OUT", "4", "2");
        waitFor("bot2's claim", 10000, () -> choice() == 1 && game.standingClaim[0] == 4);
        tap(RIGHT);
        tap(FIRE);
        bot.await("GAME CN-SHOW");
        // 2s: two, plus two wild 1s: the claim of four stands and the caller loses.
        waitState(4);
    }

    /**
     * Three rounds of three players, this player winning, losing and not involved. Each
     * reveal counts the claimed face with the 1s wild, then the scores, then "continue?" (7).
     */
    @Test
    public void revealWinLoseAndNotInvolved() {
        startRound(3, THREE_HANDS);
        waitState(1);
        bid(4, 3);
        play(bot, "CN-CALL");
        waitState(3);
        assertArrayEquals("3s: three, plus two 1s", new int[] {5, 3}, game.claimDice);
        assertResults("5012", "12", "-12", "0");
        continueRound();

        waitFor("round 2, the bot opens", 20000, () -> state() == 2 && (Integer) get(game, "lastTurn") == 1);
        play(bot, "CN-OUT", "4", "4");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
        tap(RIGHT);
        tap(FIRE);
        waitState(4);
        assertArrayEquals(new int[] {4, 4}, game.claimDice);
        assertResults("4996", "-16", "16", "0");
        continueRound();

        waitFor("round 3, bot2 opens", 20000, () -> state() == 2 && (Integer) get(game, "lastTurn") == 2);
        play(bot2, "CN-OUT", "3", "6");
        waitFor("bot2's claim", 10000, () -> choice() == 1);
        play(bot, "CN-CALL");
        waitState(5);
        assertArrayEquals(new int[] {5, 6}, game.claimDice);
        assertResults("4996", "0", "-18", "18");
        waitState(7);
    }

    /** RSK on "continue?" waits on the rules screen for the others, then deals a new round. */
    @Test
    public void nextRoundStartsOnceEveryoneContinues() {
        startRound(2, TWO_HANDS);
        waitState(1);
        bid(6, 2);
        play(bot, "CN-CALL");
        waitState(4);
        waitState(7);
        tap(RIGHT_SOFT);
        waitState(6);
        assertArrayEquals(new int[] {1, 1}, game.standingClaim);
        assertArrayEquals(new int[] {2, 7}, game.betDice);
        assertTrue(game.oneIsWild);
        assertEquals(-1, players()[0].result);
        assertEquals("points kept", "4988", players()[0].points);

        play(bot, "CN-NEXT");
        bot.await("GAME CN-BEGIN");
        waitFor("round 2, the bot's turn", 20000, () -> state() == 2 && (Integer) get(game, "lastTurn") == 1);
        play(bot, "CN-OUT", "2", "3");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
    }

    /**
     * Quitting from the menu: wait box, CN-QUIT, and the hall takes the screen back to the
     * room's seat list (107, 108), since this player sat down from the room list.
     */
    @Test
    public void quitFromTheMenu() {
        fromRoomList = true;
        startRound(2);
        waitState(1);
        bid(2, 2);
        tap(LEFT_SOFT);
        assertEquals(11, state());
        tap(FIRE);
        bot.await("GAME CN-MISS " + ProfileStore.get().account);
        backInTheHall(108);
        // The wait box (14) may be too short to be seen with a server this close.
        List<Integer> afterMenu = trace.subList(trace.lastIndexOf(11) + 1, trace.size());
        assertEquals(-1, (int) afterMenu.get(afterMenu.size() - 1));
        assertTrue("only the wait box between menu and idle: " + trace,
                afterMenu.stream().allMatch(s -> s == 14 || s == -1));
    }

    /** A chat line goes out through the chat screen and comes back into the chat log. */
    @Test
    public void chatLineReachesTheChatLog() {
        startRound(2);
        waitState(1);
        tap(RIGHT_SOFT);
        waitFor("the chat screen", 5000, () -> current() instanceof ChatScreen);
        ChatScreen chat = (ChatScreen) current();
        String text = "\u4f60\u597d, a+b 100%";
        chat.setString(text);
        chat.commandAction((Command) get(chat, "sendCommand"), chat);
        waitFor("the game back on screen", 5000, () -> current() == game);
        String mine = players()[0].nickname + ":" + text;
        bot.await("MSG " + mine);
        Vector<?> log = (Vector<?>) get(game, "chatLines");
        waitFor("the line in the chat log", 15000, () -> log.contains(mine));
        tap(KEY_0);
        assertTrue((Boolean) get(game, "chatVisible"));
        tap(KEY_0);
        assertFalse((Boolean) get(game, "chatVisible"));
    }

    /**
     * Help (menu id 0, state 9) and player info (id 3, state 12). Server lines wait while
     * they are open and are handled after going back.
     */
    @Test
    public void helpAndPlayerInfoFromTheMenu() {
        startRound(2);
        waitState(1);
        bid(2, 2);
        tap(LEFT_SOFT);
        tap(UP);
        tap(FIRE);
        assertEquals(9, state());
        assertTrue(((Vector<?>) get(game, "helpLines")).size() > 9);
        tap(DOWN);
        assertEquals(1, get(game, "helpScroll"));
        tap(UP);
        assertEquals(0, get(game, "helpScroll"));
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "4", "3");
        waitFor("the bot's claim queued", 10000, () -> game.incomingLines.contains("CN-HIM 1 4 3"));
        assertEquals(9, state());
        tap(RIGHT_SOFT);
        waitFor("the lines handled after help", 10000, () -> choice() == 1);
        assertArrayEquals(new int[] {4, 3}, game.standingClaim);

        tap(LEFT_SOFT);
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(12, state());
        assertEquals("the other player", 1, get(game, "selectedPlayer"));
        tap(RIGHT);
        assertEquals("self is skipped", 1, get(game, "selectedPlayer"));
        tap(RIGHT_SOFT);
        assertEquals(2, state());
        assertEquals(1, choice());
    }

    // ---------------------------------------------------------------------------------------------
    // Rules and error paths

    /**
     * "Total too small": FIRE without a face, or with count x face not above the claim (lower or
     * equal), stays in state 1 and sends nothing; the next key clears the warning.
     */
    @Test
    public void bidNotAboveTheClaimIsRefused() {
        startRound(2);
        waitState(1);
        tap(FIRE);
        assertEquals(1, state());
        assertTrue("no face chosen", (Boolean) get(game, "sumTooLow"));
        bid(2, 2);
        assertFalse((Boolean) get(game, "sumTooLow"));
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "3", "4");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
        tap(FIRE);
        waitState(1);

        tap(UP);
        tap(FIRE);
        assertEquals("2x4 < 3x4", 1, state());
        assertTrue((Boolean) get(game, "sumTooLow"));
        tap(LEFT);
        assertFalse("any key clears it", (Boolean) get(game, "sumTooLow"));
        tap(RIGHT);
        tap(RIGHT);
        tap(DOWN);
        tap(DOWN);
        assertArrayEquals(new int[] {4, 3}, game.betDice);
        tap(FIRE);
        assertEquals("4x3 = 3x4", 1, state());
        tap(DOWN);
        tap(FIRE);
        waitState(2);
        assertEquals("only the accepted bid went out", "GAME CN-HIM 0 5 3|", bot.await("GAME CN-HIM 0"));
    }

    /** Once a 1 is claimed (here by this player), 1s are no longer wild in the reveal count. */
    @Test
    public void onesStopBeingWildOnceAOneIsClaimed() {
        startRound(2, TWO_HANDS);
        waitState(1);
        bid(2, 1);
        assertFalse(game.oneIsWild);
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "3", "2");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
        tap(RIGHT);
        tap(FIRE);
        // Two 2s and three 1s: 2 < 3 with the 1s not wild, so the claimer loses and this caller wins.
        waitState(3);
        assertArrayEquals(new int[] {2, 2}, game.claimDice);
        assertResults("5006", "6", "-6");
    }

    /** At the ceiling claim (10 x 6 for two players) only "don't believe" can be chosen. */
    @Test
    public void ceilingClaimLeavesOnlyTheCall() {
        startRound(2);
        waitState(1);
        bid(2, 2);
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "10", "6");
        waitFor("the ceiling claim", 10000, () -> choice() == 2);
        assertTrue((Boolean) get(game, "ceilingClaim"));
        tap(LEFT);
        assertEquals(2, choice());
        tap(FIRE);
        bot.await("GAME CN-SHOW");
    }

    @Test
    public void turnTimerQuits() {
        startRound(2);
        waitState(1);
        bid(2, 2);
        play(bot, "CN-PASS");
        play(bot, "CN-OUT", "3", "2");
        waitFor("the bot's claim", 10000, () -> choice() == 1);
        game.countdown = 60;
        tap(LEFT_SOFT);
        waitFor("the timer to run in the menu", 5000, () -> game.countdown < 50);
        tap(RIGHT_SOFT);
        assertEquals(2, state());
        bot.await("GAME CN-MISS " + ProfileStore.get().account);
        backInTheHall(100);
    }

    /**
     * The other player leaves: the server pushes CN-MISS and the client quits too. At a table of
     * three, one player leaving mid-round ends the game for both others the same way.
     */
    @Test
    public void otherPlayerLeavingEndsTheGame() throws Exception {
        startRound(2);
        waitState(1);
        play(bot, "CN-QUIT");
        backInTheHall(100);
        assertTrue((Boolean) get(game, "gameOver"));
        leaveTable();
        freshHall();
        startRound(3);
        waitState(1);
        play(bot2, "CN-QUIT");
        bot.await("GAME CN-MISS " + bot2.account + "|");
        backInTheHall(100);
        assertTrue((Boolean) get(game, "gameOver"));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /**
     * The hall player takes a quick seat, then seats-1 Bots join; the server's dice are loaded if
     * given, and the start button starts the round.
     */
    private void startRound(int seats, int... dice) {
        if (fromRoomList) {
            seatFromRoomList();
        } else {
            quickSeat("CN");
        }
        waitScene(109);
        game = (DiceGame) ServerLink.game();
        botJoins("CN", "dice" + ++bots);
        if (seats == 3) {
            bot2 = Bot.registered(server.port(), "dice" + ++bots);
            check("second bot seated", bot2.send("QUICK", "CN").startsWith("OK"));
        }
        if (dice.length > 0) {
            loadDice(dice);
        }
        traceStates();
        waitFor("the start button", 10000, () -> (Boolean) get(hall, "hasNextPage"));
        press(FIRE);
        waitFor("the dice canvas", 15000, () -> current() == game);
        bot.await("GAME CN-BEGIN");
    }

    /** As quickSeat, but through the room list (28), the first room (30) and its table 0 (42). */
    private void seatFromRoomList() {
        openAsNewPlayer("CN");
        press(DOWN);
        press(FIRE);
        waitScene(105);
        press(FIRE);
        waitScene(108);
        press(FIRE);
    }

    /** Gives the bots' table a Random that deals these faces, in deal order, every round. */
    private void loadDice(int... faces) {
        for (Object room : (List<?>) get(server, "rooms")) {
            for (Object table : (Object[]) get(room, "tables")) {
                for (Object seat : (List<?>) get(table, "seats")) {
                    if (bot.account.equals(get(get(seat, "user"), "account"))) {
                        set(get(table, "game"), "random", new LoadedDice(faces));
                        return;
                    }
                }
            }
        }
        fail("no table with the bot");
    }

    /** Records each screenState the game passes through. */
    private void traceStates() {
        tracing = true;
        Thread t = new Thread(() -> {
            int last = 1000;
            while (tracing) {
                int s = state();
                if (s != last) {
                    trace.add(s);
                    last = s;
                }
                Bot.sleep(2);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Unseats everyone, so that the room's six tables last the whole class. */
    @After
    public void leaveTable() throws Exception {
        tracing = false;
        if (game != null) {
            game.stopLoop();
        }
        NetworkClient.get().request("c=CN-QUIT");
        for (Bot b : new Bot[] {bot, bot2}) {
            if (b != null) {
                b.send("CN-QUIT");
            }
        }
    }

    /** Holds a key on the game until a frame has handled it (the handler then clears keyCode). */
    private void tap(int key) {
        game.keyPressed(key);
        try {
            waitFor("key " + key + " pressed in state " + state() + " to be handled", 5000,
                    () -> (Integer) get(game, "keyCode") == 1000);
        } finally {
            game.keyReleased(key);
        }
    }

    /** In state 1: picks the face with LEFT/RIGHT and the count with DOWN, then FIRE. */
    private void bid(int count, int face) {
        while (game.betDice[1] != face) {
            tap(game.selectedIndex + 1 < face ? RIGHT : LEFT);
        }
        while (game.betDice[0] != count) {
            tap(DOWN);
        }
        tap(FIRE);
        waitState(2);
        bot.await("GAME CN-HIM 0 " + count + " " + face);
    }

    /** After the reveal: own points, then each player's score-table text. */
    private void assertResults(String points, String... texts) {
        waitFor("the new points", 5000, () -> points.equals(players()[0].points));
        for (int i = 0; i < texts.length; i++) {
            assertEquals("result of " + i, texts[i], players()[i].resultText);
        }
    }

    /** The bots ask for the next round; this player does so from "continue?" (7). */
    private void continueRound() {
        play(bot, "CN-NEXT");
        play(bot2, "CN-NEXT");
        waitState(7);
        tap(RIGHT_SOFT);
        waitState(6);
    }

    /**
     * The hall has the screen back: the seat list (108) after sitting down from the room list, the
     * mode menu (100) after a quick seat, which chooses no room on the hall's side.
     */
    private void backInTheHall(int scene) {
        waitFor("the hall's screen", 15000, () -> current() == hall);
        waitScene(scene);
        assertEquals(-1, state());
    }

    private static void play(Bot who, String command, String... args) {
        assertEquals(command + " " + String.join(" ", args), "CN-OK|", who.send(command, args));
    }

    private int state() {
        return (Byte) get(game, "screenState");
    }

    private void waitState(int s) {
        waitFor("state " + s, 30000, () -> state() == s);
    }

    private int choice() {
        BidScreen b = (BidScreen) get(game, "bidScreen");
        return b == null ? -1 : b.choice;
    }

    private PlayerInfo[] players() {
        return (PlayerInfo[]) get(game, "players");
    }

    /** The server's dice: these faces in turn. */
    private static final class LoadedDice extends Random {
        private final int[] faces;
        private int next;

        LoadedDice(int... faces) {
            this.faces = faces;
        }

        @Override
        public int nextInt(int bound) {
            return faces[next++ % faces.length] - 1;
        }
    }
}
