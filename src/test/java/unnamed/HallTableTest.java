/*
 * Takes the hall into games, rooms and tables while Bots fill seats, start games, send horns and
 * leave. GameTestBase supplies the quick seat, the game opening and the second-seat bot; the
 * helpers here add more bots and wait on the table view's player count. Some tests pause the
 * hall's polling with ServerLink.pause, so a request meets a table the hall has not yet seen
 * change. Tables live on the server across tests, so everyone logs out after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Quick game, rooms and seats, table view, game and room horns, back from a game; the table
 * refusals (FULL, RUNERR, STANDNOT, the room points bounds).
 */
public class HallTableTest extends GameTestBase {

    /**
     * Source of the "tt" nicknames; the counter is static, so names stay distinct across the tests
     * of the class.
     */
    private static int users;
    /**
     * Bots created by newBot for this test, logged out in everyoneLeaves.
     */
    private final List<Bot> bots = new ArrayList<>();

    /**
     * Tables are shared by the tests of this class: everyone of this test leaves the server.
     */
    @After
    public void everyoneLeaves() throws IOException {
        // Logs the hall out with a direct request, whatever scene it ended in.
        NetworkClient.get().request("c=LOGOUT");
        for (Bot b : bots) {
            b.send("LOGOUT");
        }
        // bot is only set when a test calls botJoins.
        if (bot != null) {
            bot.send("LOGOUT");
        }
    }

    @Test
    public void quickGameSeatsThePlayerAtATable() {
        quickSeat("CN");
        waitScene(109);
        assertEquals("新手房", hall.session.areaName);
        assertNotNull(hall.session.tableNo);
        assertEquals(1, hall.playerList.length);
        assertEquals(hall.session.nickname, hall.playerList[0].nickname);
        assertEquals(hall.session.account, hall.playerList[0].owner);
        // With a single player at the table, hasNextPage, which the start button follows, is
        // false.
        assertFalse("no start button for one player", (Boolean) get(hall, "hasNextPage"));
    }

    @Test
    public void roomListChecksPointsThenShowsSeatsAndJoinsATable() {
        Bot owner = newBot();
        owner.sit("CN", "1");
        logInNew();
        toRoomList("CN");
        // Of the two CN rooms, the second bounds its players' points; the new player is refused
        // and FIRE returns to the room list.
        assertEquals(2, hall.roomList.length);
        assertEquals("新手房", hall.roomList[0][0]);
        press(DOWN);
        press(FIRE);
        waitScene(205);
        assertEquals("对不起！你的游戏点数必须大于20000并小于99999999才能进入此房间！请换个房间进入。",
                get(hall, "errorMessage"));
        press(FIRE);
        waitScene(105);
        press(FIRE);
        waitScene(108);
        // The owner bot sat at table "1", so that table's entry reports one player.
        assertEquals("1", hall.seatInfo[1][1]);
        assertEquals("1", hall.searchResults[0].index);
        press(RIGHT);
        // Moving to the table sets tableNo at once, with no server round trip waited for.
        assertEquals("1", hall.session.tableNo);
        press(RIGHT_SOFT);
        waitScene(109);
        assertEquals(2, hall.playerList.length);
        // The bot sat first, so it owns the table and the hall player gets no start button.
        assertEquals(owner.account, hall.playerList[0].owner);
        assertFalse("only the owner may start", (Boolean) get(hall, "hasNextPage"));
    }

    @Test
    public void ownerStartsTheGameFromTheTable() {
        quickSeat("CN");
        waitScene(109);
        botJoins("CN", nick());
        // The start button only appears once the bot's arrival has reached the hall.
        waitFor("the start button", 10000, () -> (Boolean) get(hall, "hasNextPage"));
        assertEquals(2, hall.playerList.length);
        press(FIRE);
        waitFor("the dice canvas", 15000, () -> current() instanceof DiceGame);
        assertEquals(200, hall.screenState);
        // The bot, too, is told that the CN game started.
        bot.await("START CN");
    }

    @Test
    public void tableShowsTheGameHelpAndLeavesToTheModeMenu() {
        quickSeat("CN");
        waitScene(109);
        botJoins("CN", nick());
        waitFor("the second player", 10000, () -> players() == 2);
        press(LEFT_SOFT);
        waitScene(36);
        press(LEFT_SOFT);
        waitScene(77);
        // The popup's first item at the table shows the current game's help, and the right soft
        // key returns to the table.
        assertEquals(ServerLink.currentHelpText(), get(TextRenderer.get(), "text"));
        press(RIGHT_SOFT);
        waitScene(109);
        press(RIGHT_SOFT);
        waitScene(100);
        String table = bot.await("TABLE");
        // Leaving the table takes the hall to the mode menu, and the bot's next TABLE push no
        // longer lists the hall player's account.
        assertFalse("the hall player left: " + table, table.contains("P " + hall.session.account + " "));
    }

    @Test
    public void gameAndRoomHornsReachTheirScopeOnly() {
        // inRoom enters a CN room and elsewhere only lists CQ rooms, so the room horn should reach
        // the first and not the second.
        Bot inRoom = newBot();
        inRoom.send("ROOMS", "CN");
        inRoom.send("ENTER", "1");
        Bot elsewhere = newBot();
        elsewhere.send("ROOMS", "CQ");
        String me = logInNew();
        toRoomList("CN");
        press(LEFT_SOFT);
        waitScene(36);
        press(DOWN);
        press(LEFT_SOFT);
        submit("game hi");
        waitScene(105);
        // The popup's second item, used from the room list, is the game horn, heard by a player in
        // a CN room.
        assertEquals("NOTICE " + me + ":game hi", inRoom.await("NOTICE"));
        press(FIRE);
        waitScene(108);
        // 107 asks for the seat list twice; the second reply would close the popup.
        waitFor("both seat lists applied", 5000, () -> NetworkClient.get().idle() && !hall.pendingSwitch);
        press(LEFT_SOFT);
        waitScene(36);
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        submit("room hi");
        waitScene(108);
        // From the seat list the popup's third item sends the room horn.
        assertEquals("NOTICE " + me + ":room hi", inRoom.await("NOTICE"));
        // POLL returns what is queued for elsewhere, which holds no notice.
        assertFalse(elsewhere.send("POLL").contains("NOTICE"));
    }

    @Test
    public void leavingAGameReturnsToTheRoomsSeatList() {
        logInNew();
        toRoomList("CQ");
        press(FIRE);
        waitScene(108);
        press(RIGHT_SOFT);
        // Starting a CQ table opens the duel canvas; its waiting screen (state 7) is where the
        // keys below take it back.
        waitFor("the duel canvas", 15000, () -> current() instanceof DuelGameCanvas);
        DuelGameCanvas duel = (DuelGameCanvas) current();
        waitFor("the waiting screen", 10000, () -> ((Number) get(duel, "screenState")).intValue() == 7);
        duelKey(duel, LEFT_SOFT);
        duelKey(duel, UP);
        duelKey(duel, LEFT_SOFT);
        waitFor("the hall back", 10000, () -> current() == hall);
        waitScene(108);
        // After the leave, the first table's entry reads "0" players.
        assertEquals("the seat is free again", "0", hall.seatInfo[0][1]);
    }

    @Test
    public void joiningATableThatFilledMeanwhileIsRefusedAsFull() {
        logInNew();
        toRoomList("CN");
        press(FIRE);
        waitScene(108);
        Bot first = newBot();
        // Two bots fill table 0 and one starts it, after the hall has shown the seat list, so the
        // hall still offers a join that the server refuses.
        first.sit("CN", "0");
        newBot().sit("CN", "0");
        assertEquals("OK|", first.send("START"));
        press(RIGHT_SOFT);
        waitScene(205);
        assertEquals("房间或桌子已满，请另选择!", get(hall, "errorMessage"));
        press(FIRE);
        waitScene(108);
        // The seat list refreshed after the refusal shows both bots at table 0.
        assertEquals("2", hall.seatInfo[0][1]);
    }

    @Test
    public void enterRoomFromThePopupChecksTheUpperPointsBound() {
        logInNew();
        toRoomList("CQ");
        // The second CQ room is entered through the popup's first item, and the upper points bound
        // turns the new player away.
        press(DOWN);
        press(LEFT_SOFT);
        waitScene(36);
        press(LEFT_SOFT);
        waitScene(205);
        assertEquals("对不起！你的游戏点数必须大于100并小于8000才能进入此房间！请换个房间进入。",
                get(hall, "errorMessage"));
        press(FIRE);
        waitScene(105);
    }

    /**
     * The start push is held back, as a slow network would, so the view still offers the start.
     */
    @Test
    public void startWithTooFewPlayersGoesBackToTheTable() {
        quickSeat("CN");
        waitScene(109);
        botJoins("CN", nick());
        waitFor("the start button", 10000, () -> (Boolean) get(hall, "hasNextPage"));
        holdPushes();
        // The bot leaves while pushes are held, so the hall still shows two players and the start
        // button.
        bot.send("LEAVE");
        press(FIRE);
        waitFor("the RUNERR reply", 10000, () -> "RUNERR".equals(get(hall, "serverResult")));
        waitScene(109);
        assertEquals("其他玩家未准备好...", get(hall, "errorMessage"));
        // Once polling resumes, the table change arrives and the start button goes away.
        ServerLink.resume();
        waitFor("the table change", 10000, () -> players() == 1);
        assertFalse((Boolean) get(hall, "hasNextPage"));
    }

    /**
     * The start push is held back, so the leave request reaches a table that already plays.
     */
    @Test
    public void leavingATableThatStartedIsRefused() {
        quickSeat("CN");
        waitScene(109);
        botJoins("CN", nick());
        // A third player joins and the wait makes sure the hall has seen it before polling stops.
        newBot().send("QUICK", "CN");
        waitFor("three players", 10000, () -> players() == 3);
        holdPushes();
        // This fourth player joins while the hall sees none of it, so the hall's leave meets a
        // table that already started.
        newBot().send("QUICK", "CN");
        press(RIGHT_SOFT);
        waitScene(205);
        assertEquals("游戏开始中，不能退出，请稍候...", get(hall, "errorMessage"));
        ServerLink.resume();
        // After polling resumes, the start push takes the hall into the game.
        waitFor("the dice canvas", 15000, () -> current() instanceof DiceGame);
    }

    @Test
    public void aTableChangeSeenUnderThePopupShowsOnReturn() {
        String me = logInNew();
        openGame("CN");
        press(FIRE);
        waitScene(109);
        botJoins("CN", nick());
        waitFor("the second player", 10000, () -> players() == 2);
        press(LEFT_SOFT);
        waitScene(36);
        bot.send("LEAVE");
        bot.send("HORN", "ALL", "bye");
        // The bot's horn is sent after its leave, so the notice on the ticker shows the hall has
        // polled past the table change.
        waitFor("the push after the table change", 10000,
                () -> String.valueOf(get(TextRenderer.get(), "notice")).endsWith(":bye"));
        int tick = (Integer) get(hall, "tickCount");
        // Waiting until tickCount has risen by at least two gives the hall time to handle that
        // push before the popup closes.
        waitFor("two more ticks", 5000, () -> (Integer) get(hall, "tickCount") > tick + 1);
        press(RIGHT_SOFT);
        waitScene(109);
        // Closing the popup shows the table without the bot.
        waitFor("the table view without the bot", 5000, () -> players() == 1);
        assertEquals(me, hall.playerList[0].nickname);
    }

    /**
     * Pre-increments, so the first name is "tt1".
     */
    private static String nick() {
        return "tt" + (++users);
    }

    private Bot newBot() {
        Bot b = Bot.registered(server.port(), nick());
        bots.add(b);
        return b;
    }

    /**
     * Returns the hall's nickname, which tests compare with NOTICE texts and the player list.
     */
    private String logInNew() {
        Bot me = Bot.registered(server.port(), nick());
        me.send("LOGOUT");
        logIn(me.account, me.password);
        return hall.session.nickname;
    }

    private int players() {
        PlayerInfo2[] list = hall.playerList;
        // -1 while the hall has no player list, so waits for 1, 2 or 3 are never met early.
        return list == null ? -1 : list.length;
    }

    private void toRoomList(String game) {
        openGame(game);
        // The mode menu's second item leads to the room list, scene 105.
        press(DOWN);
        press(FIRE);
        waitScene(105);
    }

    /**
     * Stops the hall's polling; a poll already on its way is given time to finish.
     */
    private static void holdPushes() {
        ServerLink.pause();
        // The 100 ms pause lets a poll that was already sent come back before the test acts.
        Bot.sleep(100);
    }

    /**
     * A duel key is taken on the game's next frame; the next one may follow once it is.
     */
    private static void duelKey(DuelGameCanvas duel, int key) {
        press(duel, key);
        // pendingKey returns to 100 once the canvas has taken the key, so the next key is not
        // lost.
        waitFor("the duel takes key " + key, 5000, () -> duel.pendingKey == 100);
    }

    /**
     * Display.setCurrent takes effect later, so this waits for the Form the hall built last.
     */
    private void submit(String... texts) {
        waitFor("the hall's Form on screen", 10000, () -> current() == get(hall, "form"));
        submitForm(0, texts);
    }
}
