/*
 * Plays a multi-player dice bidding game for a host hall: the hall queues server lines through
 * queueMessage, calls startGame, and gets the outcome back through returnFromGame when endGame
 * runs. In each frame of run(), the latest key goes to the handler for screenState,
 * processServerLine applies one queued line, and the screen is repainted. Both of those paths
 * switch screens through changeState, which frees what the old state loaded and loads what the new
 * one draws with. Player actions leave through sendRequest, which runs each blocking
 * navigator.request on its own worker thread; a game action whose reply does not open with CN-OK
 * ends the game through endGame. Game data such as players, playerCount, selfIndex and screenState
 * sit in static fields, so every instance shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen and runs a frame loop on its own thread. Server lines arrive through
 * queueMessage and are handled one per frame. screenState selects both the painter in paint and
 * the key handler in dispatchKey, and -1 pauses both. The screen is treated as a fixed 176×208.
 */
public final class DiceGame extends Canvas implements Runnable, GameHost {

    /**
     * logDebug prints only while this is true.
     */
    private static boolean debugEnabled = false;

    /**
     * While true, processServerLine returns at once, so server lines wait in incomingLines.
     * Opening the menu from a game screen sets it. Closing the menu, help, sound or player page
     * clears it, and so does resetGame.
     */
    private static boolean busy = false;
    /**
     * Least gap in milliseconds between two frames of run(). endGame raises it to 100 and
     * startGame puts it back to 50.
     */
    private long frameDelay = 50L;

    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size (Font.SIZE_SMALL is 8).
     * paint sets it before any drawing, and all text measuring here uses it.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 8);
    /**
     * Width of one sample wide character; nameX, nameColumnWidth and marqueeWidth are measured in
     * it.
     */
    public static int charWidth = defaultFont.charWidth('\u5B57');
    public static int lineHeight = defaultFont.getHeight();
    /**
     * Height of the top bar and the vertical offset of the panel: 31 for fonts under 17 px high,
     * 33 otherwise. loadImages makes panelImage 183 - 2 * boardHeight tall, for example 121 when
     * boardHeight is 31.
     */
    public static int boardHeight = lineHeight < 17 ? 31 : 33;

    /**
     * Each '~' forces a line break in wrapText. The text is wrapped to helpLineWidth only when the
     * help item of the menu is picked.
     */
    public static String helpText = "\u5439\u725b\u6e38\u620f\u6307\u5357~~\u64cd\u4f5c\uff1a~\u6bcf\u4eba5\u4e2a\u9ab0\u5b50\uff0c\u3010\u2190\u3011\u3010\u2192\u3011\u7528\u6765\u9009\u62e9\u9ab0\u5b50\u9762\u6570\uff1b\u3010\u2191\u3011\u3010\u2193\u3011\u7528\u6765\u9009\u62e9\u9ab0\u5b50\u4e2a\u6570\uff0c\u9ab0\u6570\uff1d\u9ab0\u5b50\u4e2a\u6570*\u9ab0\u5b50\u9762\u6570\uff0c\u7136\u540e\u901a\u8fc7\u81ea\u5df1\u7684\u5224\u65ad\u9009\u62e9\u76f8\u4fe1\u6216\u8005\u4e0d\u76f8\u4fe1\uff0c\u76f8\u4fe1\u7684\u8bdd\u6e38\u620f\u7ee7\u7eed\u89c4\u5219\u4e00\u6837\uff0c\u4e0d\u76f8\u4fe1\u7684\u8bdd\u6e38\u620f\u7ed3\u675f\uff0c\u5c55\u793a\u7ed3\u679c\u3002\uff08\u5f53\u63b7\u51fa\u7684\u9ab0\u5b50\u9762\u6570\u662f1\u65f6\uff0c1\u5373\u4e3a\u738b\u724c\uff0c\u53ef\u5206\u522b\u5145\u5f53\u4efb\u4f55\u9ab0\u6570\uff0c\u7136\u800c\u5f531\u88ab\u5f53\u6210\u9ab0\u6570\u53eb\u51fa\u65f6\uff0c\u5219\u5931\u53bb\u738b\u724c\u7684\u4f5c\u7528\u3002\u6bcf\u5bb6\u6240\u558a\u51fa\u7684\u9ab0\u6570\u603b\u548c\u5fc5\u987b\u5927\u4e8e\u4e0a\u5bb6\uff0c\u82e5\u6000\u7591\u5bf9\u65b9\u5439\u725b\uff0c\u53ef\u558a\u5f00\u724c\u3002\uff09~\u8f93\u8d62\u89c4\u5219\uff1a~\u81ea\u5df1\u4e0d\u76f8\u4fe1\u522b\u4eba\u5f00\u76d8\uff0c\u522b\u4eba\u5439\u7834\u5219\u81ea\u5df1\u8d62\uff0c\u53cd\u4e4b\u5219\u8f93\u3002\u522b\u4eba\u4e0d\u76f8\u4fe1\u81ea\u5df1\u5f00\u76d8\uff0c\u81ea\u5df1\u5439\u7834\u5219\u81ea\u5df1\u8f93\uff0c\u53cd\u4e4b\u5219\u8d62\u3002~\u70b9\u6570\u83b7\u5f97\u89c4\u5219\uff1a~\u73a9\u5bb6\u8d62\u5f97\u70b9\u6570=\u9ab0\u6570\u00d71=\u80a1\u5b50\u4e2a\u6570\u00d7\u80a1\u5b50\u9762\u6570\u00d71\u3002\u73a9\u5bb6\u8f93\u7684\u70b9\u6570\uff1d\u524d\u4e00\u73a9\u5bb6\u53eb\u7684\u80a1\u6570\u3002\u73a9\u5bb6\u4e0d\u8f93\u4e0d\u8d62\u8005\u7684\u70b9\u6570\u4e0d\u53d8\uff0c\u82e5\u4e0d\u662f\u81ea\u5df1\u5f00\u76d8\u6216\u81ea\u5df1\u53eb\u522b\u4eba\u5f00\u76d8\uff0c\u5219\u4e0d\u8f93\u4e0d\u8d62\u3002~\u73a9\u5bb6\u4f7f\u7528\u53f3\u8f6f\u952e\u53ef\u4ee5\u8fdb\u884c\u804a\u5929\uff0c\u6570\u5b57\u952e0\u53ef\u4ee5\u6253\u5f00\u6216\u5173\u95ed\u804a\u5929\u8bb0\u5f55\u67e5\u770b\u804a\u5929\u4fe1\u606f\u3002";

    /**
     * Scrolling hints for drawScrollingHint: index 0 while openingBid is set, 2 for later bids,
     * and 1 on the challenge screen while bidScreen.choice is 0.
     */
    public static String[] hintLines;
    /**
     * Action code that the worker started by sendRequest is running, or -1 once it is done.
     */
    public byte pendingAction;
    /**
     * Last message taken from NetworkClient by pollMessages; it goes both to the ticker queue and
     * to the chat record.
     */
    public String lastMessage;
    /**
     * True while messageQueue holds a message for the ticker. While it is set, pollMessages
     * fetches no new message.
     */
    public boolean messageShowing;
    /**
     * Ticker width: the screen less room for four characters and 20 px. For example, charWidth 12
     * gives 176 - (4 + 48 + 16) = 108.
     */
    private int marqueeWidth;
    /**
     * Offset of the ticker text from the ticker's left edge. It starts at the right edge and drops
     * 3 px per frame.
     */
    private int marqueeX;
    /**
     * Passes made by the current message; drawMessageTicker removes a message after its second
     * pass.
     */
    private int marqueeCycles;
    /**
     * Messages waiting for the ticker. The Vector is created with the first message, so it is null
     * until then.
     */
    private Vector messageQueue;
    /**
     * Frames since the last poll for a message. A poll happens when it passes 10, that is every
     * eleventh frame while no message is on show.
     */
    private byte messageTimer;
    /**
     * Wrapped help lines, built when the help page opens and set to null when it closes.
     */
    public Vector helpLines;
    /**
     * Index of the first help line on screen.
     */
    private int helpScroll;
    /**
     * Help lines that fit in 148 px, for example 9 when lineHeight is 16.
     */
    private byte helpVisibleCount;
    private int helpLineWidth;
    /**
     * topShadow and sideShadow are mirrored copies (transform 2, Sprite.TRANS_MIRROR) of parts of
     * topBar and sideBar. They supply the left-hand pieces of the chat panel border.
     */
    private Image topShadow;
    private Image topBar;
    private Image sideShadow;
    private Image sideBar;
    /**
     * Number of 7 px border tiles across and down the chat panel, rounded up by setChatPanel.
     */
    private int chatColumns;
    private int chatRows;
    /**
     * Left edge and bottom edge of the chat panel; the panel grows upward from chatBottom.
     */
    private int chatX;
    private int chatBottom;
    private int chatWidth;
    private int chatHeight;
    /**
     * Up to five latest chat messages; chatWrapped holds them wrapped for drawing.
     */
    private Vector chatLines;
    /**
     * Whether the chat record is drawn over the screen; the '0' key toggles it on the game
     * screens.
     */
    private boolean chatVisible;
    /**
     * First wrapped chat line shown; handleChatKeys wraps it around at both ends.
     */
    private int chatScroll;
    /**
     * Hall host: it receives busy flags and the game result, and it runs the blocking requests
     * made by sendRequest.
     */
    private HallHost navigator;
    private static Display display;
    private boolean running;
    /**
     * Current screen; -1 stops key handling, server lines and repaint in run(). Screens 9 to 12
     * are pages opened from the menu, and they return to previousState.
     */
    private static byte screenState;
    /**
     * Screen to return to when the menu, or a page opened from it, closes. The menu openers and
     * setPendingScreen set it.
     */
    private static byte previousState;
    /**
     * Latest key from keyPressed after mapKey, or 1000 when there is none. dispatchKey handles it
     * once per frame and then resets it, so of several presses within one frame only the last is
     * seen.
     */
    private static int keyCode;
    /**
     * Server lines from queueMessage, taken from the front one per frame by processServerLine.
     */
    public Vector incomingLines;
    /**
     * Images shared by the screens. changeState loads, and releaseImages drops, the ones that only
     * some states need.
     */
    public static Image[] barImages;
    public static Image panelImage;
    public static Image[] ballImages;
    public static Image softKeyImage;
    public static Image diceImage;
    public static Image winRateImage;
    public static Image numberImage;
    public static Image headImage;
    public static Image timeDigit0;
    public static Image timeDigit1;
    public static Image hornImage;
    public static Image pointerImage;
    /**
     * Pointer blink phase in drawBottomBar: values 0 to 2 show one cell, 3 to 5 show the other,
     * and 6 starts the cycle over.
     */
    public int blinkFrame;
    /**
     * Turn timer counted in painted frames, -1 when stopped. drawTimer and the menu screen count
     * it down and send quit when it reaches 0.
     */
    public int countdown;
    /**
     * Face column chosen on the bid screen, 0 to 5; betDice[1] is selectedIndex + 1.
     */
    public int selectedIndex;
    /**
     * Claim to beat, as [count, face]. resetGame sets it to 1 of face 1, so any bid whose count
     * times face exceeds 1 beats it.
     */
    public int[] standingClaim;
    /**
     * Own claim being edited, as [count, face]; case 12 of sendRequest sends it.
     */
    public int[] betDice;
    /**
     * [dice found in CN-SHOW, face claimed]; the reveal screens print both values.
     */
    public int[] claimDice;
    /**
     * Whether ones also count toward the claimed face when CN-SHOW is tallied. A claim of face 1
     * clears it until resetGame.
     */
    public boolean oneIsWild;
    /**
     * Idle horn animation step, 0 to 11; drawTurnHorn shows frame animFrame / 3.
     */
    public int animFrame;
    /**
     * x and y of each horn slot that updateTurnIndex can pick.
     */
    public static int[] hornXs;
    public static int[] hornYs;
    /**
     * Slot the horn slides away from, or -1 while the horn stays on currentTurn.
     */
    public int hornFromSlot;
    /**
     * Set when the standing claim reaches a count of playerCount * 5 with face 6 or more; the
     * challenge screen then keeps choice at 2. For example, with two players this is 10 dice of
     * face 6.
     */
    private boolean ceilingClaim;
    /**
     * Player index drawn at each screen position, or -1 when no player sits there; assignSeats
     * fills them after CN-BEGIN.
     */
    public int seatTop;
    public int seatSelf;
    public int seatRight;
    public int seatLeft;
    /**
     * This player's index in players, found by account name in CN-BEGIN.
     */
    private static int selfIndex;
    private static int playerCount;
    /**
     * currentTurn is a horn slot, while lastTurn is the player index from the latest CN-TURN.
     */
    private static int currentTurn;
    private static int lastTurn;
    /**
     * One entry per player in server order, allocated by setPlayerCount while firstLoad is set.
     */
    private static PlayerInfo[] players;
    /**
     * Set by startGame so that the next setPlayerCount builds a new players array.
     */
    private static boolean firstLoad;
    /**
     * Set when quitting starts. From then on dispatchKey ignores keys and CN-WINLOSE lines are
     * skipped, until startGame or resetGame clears it.
     */
    private static boolean gameOver;
    /**
     * Dice faces shown in the bottom bar. A value of 7 blanks a die, because drawDie draws face 7
     * from the same cell as 0.
     */
    private byte[] diceShown;
    /**
     * Screen helpers created by changeState for the states that use them, and set to null by
     * releaseImages when those states end.
     */
    private RulesScreen rulesScreen;
    private DiceBoard boardScreen;
    private ResultScreen resultScreen;
    private BidScreen bidScreen;
    private DiceRoller rollScreen;
    private MenuScreen menuScreen;
    private ChatScreen chatScreenRef;
    /**
     * Cleared by disableRepaint to keep run() idle without changing screenState.
     */
    private static boolean repaintEnabled;
    /**
     * Frames counted by run() while idleTimerOn is set; reaching 1800 ends the game.
     */
    public int idleTicks;
    public boolean idleTimerOn;
    private Vector chatWrapped;
    /**
     * Position of the scrolling hint; changeState puts scrollX back to 40 for each new screen.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Player shown on the info page; handleSelectPlayer steps over selfIndex.
     */
    private int selectedPlayer;
    /**
     * -1 or 1 after LEFT or RIGHT on the info page, and 0 after any key release; it picks which
     * arrow is drawn white.
     */
    private int scrollDirection;
    /**
     * Labels for the five info rows, in the order drawPlayerInfo prints them.
     */
    public String[] headers;
    private boolean soundEnabled;
    /**
     * Chat text waiting to be sent. sendChatText appends to it, and the chat worker takes and
     * empties it under the buffer's own lock.
     */
    private StringBuffer requestBuffer;

    /**
     * Text of the exit dialog on screen 13.
     */
    private static String bannerText;

    /**
     * Text of the waiting dialog on screen 14.
     */
    private static String pendingScreenText;

    /**
     * Score table layout. nameX centres six characters plus a 16 px gap; for example, charWidth 12
     * gives (176 - 72 - 16) / 2 = 44. The name column is four characters wide.
     */
    public int nameX;
    public int rowY;
    public int nameColumnWidth;
    /**
     * Current horn position during a slide, as [x, y].
     */
    private int[] hornPos;
    /**
     * True from the first frame of a slide, when hornPos is set to the start slot, until the horn
     * arrives.
     */
    private boolean hornMoving;
    /**
     * Set when a bid is refused and cleared by the next key; while set, the bid screen shows the
     * refusal text.
     */
    private boolean sumTooLow;

    /**
     * 176 by 12 image holding own points and dice, rebuilt by rebuildPlayerBar and drawn at y 183.
     */
    public static Image bottomBar;
    /**
     * While set, the bid screen shows hint 0 instead of hint 2.
     */
    public boolean openingBid;

   /**
    * resultFrames counts frames after the dice reveal ends, resultStep counts reveal frames, and
    * resultX and resultY are the top-left corner of the reveal grid.
    */
   private int resultFrames;
private int resultStep;
private int resultX;
private int resultY;
/**
 * Lays out fixed geometry, resets round state and leaves screenState at -1. The frame thread,
 * started last, therefore handles nothing until startGame calls changeState.
 */
public DiceGame(HallHost host, Display display)
    {
        pendingAction = -1;
        lastMessage = null;
        messageShowing = false;
        marqueeWidth = 176 - (4 + 4 * charWidth + 16);
        marqueeX = marqueeWidth;
        helpLines = new Vector();
        helpVisibleCount = (byte)(148 / lineHeight);
        helpLineWidth = 146;
        running = false;
        standingClaim = new int[2];
        betDice = new int[2];
        claimDice = new int[2];
        hornFromSlot = -1;
        ceilingClaim = false;
        // Face 7 leaves the bottom-bar dice blank until a hand arrives.
        diceShown = (new byte[] {
            7, 7, 7, 7, 7
        });
        idleTicks = 0;
        chatWrapped = new Vector();
        scrollX = 40;
        scrollY = 120;
        selectedPlayer = 0;
        scrollDirection = 0;
        headers = (new String[] {
            "\u7528\u6237\u540d", "\u6635\u79f0", "\u6027\u522b", "\u80dc\u7387", "\u70b9\u6570"
        });
        requestBuffer = new StringBuffer();
        nameX = (176 - charWidth * 6 - 16) >> 1;
        rowY = 40;
        nameColumnWidth = charWidth << 2;
        hornPos = new int[2];
        hornMoving = false;
        sumTooLow = false;
        openingBid = false;
        resultFrames = 0;
        resultStep = 0;
        resultX = 0;
        resultY = 0;
        // Takes the whole display, to match the fixed 176 by 208 layout.
        setFullScreenMode(true);
        navigator = host;
        DiceGame.display = display;
        // resetGame does not touch screenState, so -1 is set after it.
        resetGame();
        previousState = -1;
        screenState = -1;
        incomingLines = new Vector();
        if(menuScreen == null)
            menuScreen = new MenuScreen(this);
        // Images that several screens use are loaded once here; state-specific ones come in
        // changeState.
        softKeyImage = loadImage("gamecn/softkey");
        headImage = loadImage("heads");
        pointerImage = loadImage("gamecn/point");
        numberImage = loadImage("gamecn/shuzibai");
        timeDigit0 = loadImage("gamecn/time0");
        timeDigit1 = loadImage("gamecn/time1");
        topBar = loadImage("top");
        // Left 33 by 19 of the top bar, mirrored (transform 2, Sprite.TRANS_MIRROR).
        topShadow = Image.createImage(topBar, 0, 0, 33, 19, 2);
        sideBar = loadImage("bian");
        sideShadow = Image.createImage(sideBar, 0, 0, 21, 7, 2);
        loadImages();
        chatScroll = 0;
        // Chat panel: full width, six text lines plus 14 px of border, with its bottom at y 183
        // above the bottom bar. For example, lineHeight 16 gives a panel 110 px high, from y 73 to
        // 183.
        setChatPanel(176, lineHeight * 6 + 14, 0, 183);
        // Started last, so the thread does not run before the images and vectors above exist.
        startThread();
    }

    /**
     * Passes the busy flag to the hall; endGame sets it before handing control back.
     */
    public final void setBusy(boolean hallBusy)
    {
        if(navigator != null)
            navigator.setBusy(hallBusy);
    }

    /**
     * Sets the chat panel size and position and counts 7 px border tiles, rounding up. For
     * example, width 176 gives 162 / 7 = 23 with 1 left over, so 24 columns. It also starts a new,
     * empty chat record.
     */
    private void setChatPanel(int i, int j, int k, int l)
    {
        chatWidth = i;
        chatHeight = j;
        chatColumns = (chatWidth - 14) / 7 + ((chatWidth - 14) % 7 != 0 ? 1 : 0);
        chatRows = (chatHeight - 7) / 7 + ((chatHeight - 7) % 7 != 0 ? 1 : 0);
        chatX = k;
        chatBottom = l;
        chatLines = new Vector();
    }

    /**
     * Keeps the five latest messages and rewraps all of them. Joining them with '~' makes wrapText
     * start each message on a new line. The wrap width of chatWidth - 20 matches the text clip in
     * drawChatPanel.
     */
    private void addChatLine(String text)
    {
        if(chatLines.size() >= 5)
            chatLines.removeElementAt(0);
        chatLines.addElement(text);
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < chatLines.size() - 1; i++)
            stringbuffer.append(chatLines.elementAt(i) + "~");

        stringbuffer.append((String)chatLines.elementAt(chatLines.size() - 1));
        chatWrapped = wrapText(stringbuffer.toString(), chatWidth - 20);
    }

    /**
     * Fills the panel and tiles its left, right and top borders with 7 px pieces of sideShadow and
     * sideBar. It then draws the titled header across the top edge and shows up to six wrapped
     * lines from chatScroll. Each tile is drawn under a 7 by 7 clip, and the image offset picks
     * which part of the strip shows.
     */
    private void drawChatPanel(Graphics g)
    {
        g.setColor(8356934);
        g.fillRect(chatX, chatBottom - chatHeight, chatWidth, chatHeight);
        g.setColor(7256);
        g.drawLine(chatX, chatBottom, chatBottom + chatWidth, chatBottom);
        int i = chatX;
        int j = chatBottom - 7;
        // Left border, from bottom to top, one tile per chat row.
        for(int k = 0; k < chatRows; k++)
        {
            g.setClip(i, j - k * 7, 7, 7);
            g.drawImage(sideShadow, i, j - k * 7, 20);
        }

        int l = chatX + chatWidth - 7;
        for(int i1 = 0; i1 < chatRows; i1++)
        {
            g.setClip(l, j - i1 * 7, 7, 7);
            g.drawImage(sideBar, l - 14, j - i1 * 7, 20);
        }

        // Top edge: a corner tile, chatColumns middle tiles and a right corner tile.
        int j1 = chatBottom - chatHeight;
        g.setClip(chatX, j1, 7, 7);
        g.drawImage(sideShadow, chatX - 7, j1, 20);
        int k1 = chatX + 7;
        for(int l1 = 0; l1 < chatColumns; l1++)
        {
            g.setClip(k1 + l1 * 7, j1, 7, 7);
            g.drawImage(sideBar, k1 + l1 * 7, j1, 20);
        }

        int i2 = chatX + chatWidth - 7;
        g.setClip(i2, j1, 7, 7);
        g.drawImage(sideBar, i2 - 7, j1, 20);
        // topShadow is the mirrored left half of topBar. Drawing it right-anchored and topBar
        // left-anchored at j2 gives a 66 px header centred on the panel.
        int j2 = chatX + (chatWidth >> 1);
        int k2 = j1 + 6;
        g.setClip(j2 - 33, k2 - 19, 33, 19);
        g.drawImage(topShadow, j2, k2, 40);
        g.setClip(j2, k2 - 19, 33, 19);
        g.drawImage(topBar, j2, k2, 36);
        g.setClip(0, 0, 176, 208);
        // Title centred on the header; anchor 17 is TOP | HCENTER.
        drawOutlinedText("\u804a\u5929\u8bb0\u5f55", j2, k2 - 18, g, 17, 5908232, 0xffffff);
        int l2 = chatX + 10;
        int i3 = k2 + 6;
        // Clips to the inside of the border so that long lines do not paint over it.
        g.setClip(l2, i3, chatWidth - 20, chatHeight - 14);
        // Six lines match the panel height of lineHeight * 6 + 14 set in the constructor.
        for(int j3 = 0; j3 < 6 && chatScroll + j3 < chatWrapped.size(); j3++)
            g.drawString((String)chatWrapped.elementAt(j3 + chatScroll), l2, i3 + lineHeight * j3, 20);

    }

    /**
     * Starts the count in run() that calls endGame(1) after 1800 frames, unless stopIdleTimer
     * comes first.
     */
    public final void resetIdleTimer()
    {
        idleTimerOn = true;
        idleTicks = 0;
    }

    public final void stopIdleTimer()
    {
        idleTimerOn = false;
    }

    public final void enableRepaint()
    {
        repaintEnabled = true;
    }

    public final void disableRepaint()
    {
        repaintEnabled = false;
    }

    /**
     * Puts per-round values back. betDice starts at count 2 and face 7, and face 7 fails the face
     * check in handleBidKeys, so an opening bid needs a LEFT or RIGHT press to pick a face first.
     * Seats go to -1 until the next CN-BEGIN runs assignSeats.
     */
    private void resetGame()
    {
        idleTimerOn = false;
        busy = false;
        gameOver = false;
        ceilingClaim = false;
        oneIsWild = true;
        chatVisible = false;
        seatTop = -1;
        seatSelf = -1;
        seatRight = -1;
        seatLeft = -1;
        standingClaim[0] = 1;
        standingClaim[1] = 1;
        betDice[0] = 2;
        betDice[1] = 7;
        selectedIndex = 0;
        countdown = -1;
        animFrame = 0;
    }

    public final String getHelpText()
    {
        return "\u5439\u725b\u6e38\u620f\u6307\u5357\u64cd\u4f5c\uff1a\u6bcf\u4eba5\u4e2a\u9ab0\u5b50\uff0c\u3010\u2190\u3011\u3010\u2192\u3011\u7528\u6765\u9009\u62e9\u9ab0\u5b50\u9762\u6570\uff1b\u3010\u2191\u3011\u3010\u2193\u3011\u7528\u6765\u9009\u62e9\u9ab0\u5b50\u4e2a\u6570\uff0c\u9ab0\u6570\uff1d\u9ab0\u5b50\u4e2a\u6570*\u9ab0\u5b50\u9762\u6570\uff0c\u7136\u540e\u901a\u8fc7\u81ea\u5df1\u7684\u5224\u65ad\u9009\u62e9\u76f8\u4fe1\u6216\u8005\u4e0d\u76f8\u4fe1\uff0c\u76f8\u4fe1\u7684\u8bdd\u6e38\u620f\u7ee7\u7eed\u89c4\u5219\u4e00\u6837\uff0c\u4e0d\u76f8\u4fe1\u7684\u8bdd\u6e38\u620f\u7ed3\u675f\uff0c\u5c55\u793a\u7ed3\u679c\u3002\uff08\u5f53\u63b7\u51fa\u7684\u9ab0\u5b50\u9762\u6570\u662f1\u65f6\uff0c1\u5373\u4e3a\u738b\u724c\uff0c\u53ef\u5206\u522b\u5145\u5f53\u4efb\u4f55\u9ab0\u6570\uff0c\u7136\u800c\u5f531\u88ab\u5f53\u6210\u9ab0\u6570\u53eb\u51fa\u65f6\uff0c\u5219\u5931\u53bb\u738b\u724c\u7684\u4f5c\u7528\u3002\u6bcf\u5bb6\u6240\u558a\u51fa\u7684\u9ab0\u6570\u603b\u548c\u5fc5\u987b\u5927\u4e8e\u4e0a\u5bb6\uff0c\u82e5\u6000\u7591\u5bf9\u65b9\u5439\u725b\uff0c\u53ef\u558a\u5f00\u724c\u3002\uff09\u8f93\u8d62\u89c4\u5219\uff1a\u81ea\u5df1\u4e0d\u76f8\u4fe1\u522b\u4eba\u5f00\u76d8\uff0c\u522b\u4eba\u5439\u7834\u5219\u81ea\u5df1\u8d62\uff0c\u53cd\u4e4b\u5219\u8f93\u3002\u522b\u4eba\u4e0d\u76f8\u4fe1\u81ea\u5df1\u5f00\u76d8\uff0c\u81ea\u5df1\u5439\u7834\u5219\u81ea\u5df1\u8f93\uff0c\u53cd\u4e4b\u5219\u8d62\u3002\u70b9\u6570\u83b7\u5f97\u89c4\u5219\uff1a\u73a9\u5bb6\u8d62\u5f97\u70b9\u6570=\u9ab0\u6570\u00d71=\u80a1\u5b50\u4e2a\u6570\u00d7\u80a1\u5b50\u9762\u6570\u00d71\u3002\u73a9\u5bb6\u8f93\u7684\u70b9\u6570\uff1d\u524d\u4e00\u73a9\u5bb6\u53eb\u7684\u80a1\u6570\u3002\u73a9\u5bb6\u4e0d\u8f93\u4e0d\u8d62\u8005\u7684\u70b9\u6570\u4e0d\u53d8\uff0c\u82e5\u4e0d\u662f\u81ea\u5df1\u5f00\u76d8\u6216\u81ea\u5df1\u53eb\u522b\u4eba\u5f00\u76d8\uff0c\u5219\u4e0d\u8f93\u4e0d\u8d62\u3002\u73a9\u5bb6\u4f7f\u7528\u53f3\u8f6f\u952e\u53ef\u4ee5\u8fdb\u884c\u804a\u5929\uff0c\u6570\u5b57\u952e0\u53ef\u4ee5\u6253\u5f00\u6216\u5173\u95ed\u804a\u5929\u8bb0\u5f55\u67e5\u770b\u804a\u5929\u4fe1\u606f\u3002";
    }

    /**
     * The layout in this class uses 176 and 208 directly rather than the canvas size.
     */
    public final int getScreenWidth()
    {
        return 176;
    }

    public final int getScreenHeight()
    {
        return 208;
    }

    /**
     * Frame, panel and bottom bar shared by the game screens; each state's screen draws on top of
     * them.
     */
    public final void paintGame(Graphics g)
    {
        drawFrame(g);
        drawBottomBar(g);
    }

    /**
     * Loads /name.png. A missing or unreadable image gives a 1 by 1 blank image, so callers can
     * draw the result without a null check. null comes back only if even the blank image cannot be
     * made.
     */
    public final Image loadImage(String s)
    {
        try
        {
            return Image.createImage((new StringBuffer("/")).append(s).append(".png").toString());
        }
        catch(Exception exception)
        {
        }
        logDebug((new StringBuffer("ERR IMAGE    :")).append(s).toString());
        Image image;
        try
        {
            image = Image.createImage(1, 1);
        }
        catch(Exception exception1)
        {
            return null;
        }
        return image;
    }

    /**
     * Stores only the mapped code; the frame loop acts on it later.
     */
    public final void keyPressed(int i)
    {
        keyCode = mapKey(i);
    }

    /**
     * Release sets the no-key value and clears the arrow highlight on the info page.
     */
    public final void keyReleased(int i)
    {
        keyCode = 1000;
        scrollDirection = 0;
    }

    /**
     * Clears the menu and chat, parks the canvas in state -1, marks the hall busy and hands status
     * back through returnFromGame. Status is 0 after a confirmed quit, and 1 after a failed
     * request, an idle timeout or the exit notice.
     */
    public final void endGame(byte status)
    {
        if(menuScreen != null)
            menuScreen.reset();
        if(chatLines != null)
            chatLines.removeAllElements();
        if(chatWrapped != null)
            chatWrapped.removeAllElements();
        screenState = -1;
        // With screenState at -1, run() skips key handling, server lines and repaint until a later
        // changeState. frameDelay doubles to 100 ms until startGame sets it back.
        frameDelay = 100L;
        setBusy(true);
        navigator.returnFromGame(status);
    }

    /**
     * Profile from ProfileStore; its account identifies this player in CN-BEGIN, and it stores the
     * sound setting.
     */
    private static Profile getProfile()
    {
        return ProfileStore.get();
    }

    /**
     * Draws the screen for screenState. Game screens add the message ticker, and the chat record,
     * when visible, is drawn last so it lies over the screen.
     */
    public final void paint(Graphics g)
    {
        g.setFont(defaultFont);
        switch(screenState)
        {
        case 6:
            rulesScreen.draw(g);
            drawBottomSoftkeys(g, 5, 1);
            drawMessageTicker(g);
            break;

        // The menu keeps counting down the turn timer, since drawTimer is not called while the
        // menu is open; reaching 0 sends quit.
        case 11:
            drawBottomSoftkeys(g, -1, 3);
            menuScreen.draw(g);
            // With no timer running, the menu frame returns here, so the chat record is not drawn
            // over the menu.
            if(countdown < 0)
                return;
            if(countdown == 0)
                endTurnTimeout();
            countdown--;
            break;

        case 0:
            paintRoll(g);
            drawMessageTicker(g);
            break;

        case 1:
            paintBid(g);
            drawMessageTicker(g);
            break;

        case 2:
            paintChallenge(g);
            drawMessageTicker(g);
            break;

        case 3:
            paintReveal(g);
            drawMessageTicker(g);
            break;

        case 4:
            paintResult(g);
            drawMessageTicker(g);
            break;

        case 5:
            paintEnd(g);
            drawMessageTicker(g);
            break;

        case 7:
            paintContinue(g);
            drawMessageTicker(g);
            break;

        case 13:
            paintGame(g);
            drawSeats(g);
            drawExitDialog(g);
            break;

        // Waiting dialog shown by setPendingScreen after a quit from the menu. dispatchKey has no
        // case for it, so it stays until endGame.
        case 14:
            drawDialog(g, pendingScreenText);
            break;

        case 12:
            drawPlayerInfo(g);
            break;

        case 9:
            drawHelpPage(g);
            break;

        case 10:
            drawSoundScreen(g);
            break;

        case 8:
        default:
            break;
        }
        if(chatVisible)
            drawChatPanel(g);
    }

    /**
     * Scrolls hint i leftward 4 px per frame inside a 110 px window that starts at x 33. Once the
     * hint's right end passes x 33, it restarts at x 143, the window's right edge.
     */
    private void drawScrollingHint(Graphics g, int i)
    {
        g.setClip(33, scrollY, 110, 20);
        drawOutlinedText(hintLines[i], scrollX, scrollY, g, 20, 0, 0xffffff);
        scrollX -= 4;
        if(defaultFont.stringWidth(hintLines[i]) + scrollX < 33)
            scrollX = 143;
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws text at the eight offsets around (x, y) in colour outline, then in fill on top. The
     * fill has to come last or the outline would cover it.
     */
    public final void drawOutlinedText(String text, int x, int y, Graphics g, int anchor, int outline, int fill)
    {
        g.setColor(outline);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(fill);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Builds the rotated frame pieces and the panel image. Transforms 5, 3 and 6 are
     * Sprite.TRANS_ROT90, TRANS_ROT180 and TRANS_ROT270, so one ball image and one bar image yield
     * four of each. If a copy fails, the error is logged and that array slot stays null.
     */
    private void loadImages()
    {
        // Panel height: the space between the top and bottom bars, 183 - 2 * boardHeight.
        int i = 183 - (boardHeight << 1);
        ballImages = new Image[4];
        barImages = new Image[4];
        ballImages[0] = loadImage("gamecn/yuan");
        barImages[0] = loadImage("gamecn/tiao");
        try
        {
            ballImages[1] = Image.createImage(ballImages[0], 0, 0, 32, 32, 5);
            ballImages[2] = Image.createImage(ballImages[0], 0, 0, 32, 32, 3);
            ballImages[3] = Image.createImage(ballImages[0], 0, 0, 32, 32, 6);
            barImages[1] = Image.createImage(barImages[0], 0, 0, 176, 31, 5);
            barImages[2] = Image.createImage(barImages[0], 0, 0, 176, boardHeight, 3);
            barImages[3] = Image.createImage(barImages[0], 0, 0, 176, 31, 6);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            logDebug("error");
        }
        // panelImage is drawn once here and reused in each frame by drawFrame.
        panelImage = Image.createImage(114, i);
        Graphics g;
        (g = panelImage.getGraphics()).setColor(39236);
        g.fillRect(0, 0, 114, i);
        Image image = loadImage("gamecn/jiao");
        // i - 81 >> 1 means (i - 81) / 2, because - binds tighter than >>; for example, i of 121
        // puts the background at y 20.
        g.drawImage(loadImage("gamecn/bg"), 16, i - 81 >> 1, 20);
        g.drawImage(image, 0, 0, 20);
        // The corner piece is rotated into the other three corners, each anchored to its own
        // corner.
        g.drawRegion(image, 0, 0, 7, 7, 5, 114, 0, 24);
        g.drawRegion(image, 0, 0, 7, 7, 3, 114, i, 40);
        g.drawRegion(image, 0, 0, 7, 7, 6, 0, i, 36);
        g.setColor(16773376);
        g.drawLine(0, 0, 114, 0);
        g.drawLine(113, 0, 113, i);
        g.drawLine(0, i - 1, 114, i - 1);
        g.drawLine(0, 0, 0, i);
        // Asks the VM to collect the temporary images just dropped.
        System.gc();
    }

    /**
     * Draws bars on all four sides, corner balls over their ends, and the panel between the top
     * and bottom bars. Anchors: 17 is TOP|HCENTER, 33 BOTTOM|HCENTER, 20 TOP|LEFT, 40
     * BOTTOM|RIGHT, 36 BOTTOM|LEFT and 24 TOP|RIGHT.
     */
    private static void drawFrame(Graphics g)
    {
        g.drawImage(barImages[2], 88, 0, 17);
        g.drawImage(barImages[0], 88, 183, 33);
        g.drawImage(barImages[1], 0, 3, 20);
        g.drawImage(barImages[3], 145, 3, 20);
        g.drawImage(ballImages[0], 176, 183, 40);
        g.drawImage(ballImages[1], 0, 183, 36);
        g.drawImage(ballImages[2], 0, 0, 20);
        g.drawImage(ballImages[3], 176, 0, 24);
        g.drawImage(panelImage, 31, boardHeight, 20);
    }

    /**
     * Info page for selectedPlayer: a head icon between two arrows, then five label rows. The
     * block of head, 24 px gap and five lines is centred vertically; with lineHeight 16 it starts
     * at (208 - 80 - 24) / 2 = 52. The arrow for the last direction pressed stays white until the
     * key is released.
     */
    private void drawPlayerInfo(Graphics g)
    {
        drawRoundPanel(g, 0, 0, 176, 208);
        int i = 208 - headers.length * lineHeight - 24 >> 1;
        drawHeadIcon(g, players[selectedPlayer].headIndex, 30, i);
        if(scrollDirection < 0)
        {
            g.setColor(0xffffff);
            g.fillTriangle(22, i + 12, 26, i + 8, 26, i + 16);
        } else
        {
            g.setColor(0);
            g.fillTriangle(22, i + 12, 26, i + 8, 26, i + 16);
        }
        if(scrollDirection > 0)
        {
            g.setColor(0xffffff);
            g.fillTriangle(62, i + 12, 58, i + 8, 58, i + 16);
        } else
        {
            g.setColor(0);
            g.fillTriangle(62, i + 12, 58, i + 8, 58, i + 16);
        }
        i += 25;
        g.setColor(125, 0, 0);
        g.drawString((new StringBuffer()).append(headers[0]).append("\uff1a").append(players[selectedPlayer].userName).toString(), 15, i, 20);
        g.drawString((new StringBuffer()).append(headers[1]).append("\uff1a").append(players[selectedPlayer].nickname).toString(), 15, i + lineHeight, 20);
        g.drawString((new StringBuffer()).append(headers[2]).append("\uff1a").append(players[selectedPlayer].gender).toString(), 15, i + lineHeight * 2, 20);
        g.drawString((new StringBuffer()).append(headers[3]).append("\uff1a").append(players[selectedPlayer].winRate).append("%").toString(), 15, i + lineHeight * 3, 20);
        g.drawString((new StringBuffer()).append(headers[4]).append("\uff1a").append(players[selectedPlayer].points).toString(), 15, i + lineHeight * 4, 20);
        g.drawString("\u8fd4\u56de", 169, 203, 40);
    }

    /**
     * Sound page in the lower part of the screen; its two softkey labels match the keys handled by
     * handleSoundToggle.
     */
    private void drawSoundScreen(Graphics g)
    {
        drawRoundPanel(g, 0, 124, 176, 84);
        g.setColor(125, 0, 0);
        g.drawString((new StringBuffer("\u97f3\u6548\uff1a")).append(soundEnabled ? "\u5f00" : "\u5173").toString(), 88, 124 + lineHeight, 17);
        g.drawString("\u4fee\u6539", 7, 203, 36);
        g.drawString("\u8fd4\u56de", 169, 203, 40);
    }

    /**
     * Layered rounded panel: a filled body, three nested outlines, and a light inner area inset by
     * 7 px on each side.
     */
    private static void drawRoundPanel(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(235, 97, 0);
        g.fillRoundRect(i, j, k, l, 10, 10);
        g.setColor(0, 0, 0);
        g.drawRoundRect(i, j, k, l, 10, 10);
        g.setColor(161, 34, 0);
        g.drawRoundRect(i + 1, j + 1, k - 2, l - 2, 10, 10);
        g.setColor(125, 0, 0);
        g.drawRoundRect(i + 2, j + 2, k - 4, l - 4, 10, 10);
        g.setColor(255, 239, 250);
        g.fillRoundRect(i + 7, j + 7, k - 14, l - 14, 10, 10);
        g.setColor(255, 160, 160);
        g.drawRoundRect(i + 7, j + 7, k - 14, l - 14, 10, 10);
    }

    /**
     * Help page: wrapped lines from helpScroll, drawn as a centred 146 px column. Small triangles
     * at the bottom show whether lines remain above (upper triangle) or below (lower triangle).
     */
    private void drawHelpPage(Graphics g)
    {
        drawRoundPanel(g, 0, 0, 176, 208);
        g.setColor(125, 0, 0);
        // 176 - helpLineWidth >> 1 means (176 - 146) / 2 = 15.
        int i = 176 - helpLineWidth >> 1;
        g.drawString("\u6e38\u620f\u5e2e\u52a9", 88, 10, 17);
        for(int j = 0; j < helpVisibleCount && j + helpScroll < helpLines.size(); j++)
            g.drawString((String)helpLines.elementAt(helpScroll + j), i, 30 + lineHeight * j, 20);

        g.drawString("\u8fd4\u56de", 169, 203, 40);
        if(helpScroll > 0)
        {
            for(int k = 0; k < 4; k++)
                g.drawLine(88 - k, 191 + k, 88 + k, 191 + k);

        }
        if(helpVisibleCount + helpScroll < helpLines.size())
        {
            for(int l = 0; l < 4; l++)
                g.drawLine(88 - l, 199 - l, 88 + l, 199 - l);

        }
    }

    public final void run()
    {
        // An exception in a frame step, for example a malformed number in a server line, is caught
        // in that frame, so keys, server lines and repaints go on in the next one.
        try
        {
            long l1 = 0L;
            long l2 = 0L;
            while(running) 
            {
                Thread.yield();
                // A frame runs once more than frameDelay ms have passed since the last one ended;
                // Thread.yield lets other threads run while waiting.
                if((l2 = System.currentTimeMillis()) - l1 > frameDelay)
                {
                    // With repaint disabled or screenState at -1, the loop still keeps time but
                    // does no work, and the idle count stops.
                    if(repaintEnabled && screenState != -1)
                    {
                        try
                        {
                            dispatchKey();
                            pollMessages();
                            repaint();
                            serviceRepaints();
                        }
                        catch(RuntimeException runtimeexception)
                        {
                            runtimeexception.printStackTrace();
                        }
                        // While idleTimerOn is set the frame count serves as a timeout. At 50 ms per
                        // frame, 1800 frames is at least 90 s before the loop leaves for screen 1.
                        if(idleTimerOn)
                        {
                            idleTicks++;
                            if(idleTicks >= 1800)
                            {
                                stopIdleTimer();
                                endGame((byte)1);
                            }
                        }
                    }
                    // Sleeps for the rest of the frame less 10 ms; for example, a 15 ms frame at a
                    // 50 ms delay sleeps 25 ms. sleepFor ignores zero and negative values.
                    sleepFor((frameDelay - (System.currentTimeMillis() - l2)) - 10L);
                    l1 = System.currentTimeMillis();
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void startThread()
    {
        running = true;
        (new Thread(this)).start();
    }

    /**
     * Clearing running makes run() leave its loop after the current pass.
     */
    public final void stopLoop()
    {
        running = false;
    }

    /**
     * Sleeps only for a positive time; an interrupt is printed and ends the sleep early.
     */
    private static void sleepFor(long l)
    {
        if(l > 0L)
        {
            try
            {
                Thread.sleep(l);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Splits at every c and keeps empty fields: "a||b" gives a, an empty string, and b, and a
     * trailing separator gives a trailing empty string. An empty s gives one empty string.
     */
    public static String[] splitString(String s, char c)
    {
        Vector vector = new Vector();
        int i = s.length();
        int j = 0;
        for(int k = 0; k < i; k++)
            if(s.charAt(k) == c)
            {
                vector.addElement(s.substring(j, k));
                j = k + 1;
            }

        vector.addElement(s.substring(j, i));
        String as[] = new String[vector.size()];
        for(int l = 0; l < as.length; l++)
            as[l] = (String)vector.elementAt(l);

        return as;
    }

    /**
     * Game code for the hall; the game commands sent here and the server lines read here start
     * with CN-.
     */
    public final String getGameCode()
    {
        return "CN";
    }

    /**
     * Splits one frame at '|' and queues each non-empty piece. For example, "CN-TURN 1|CN-HIM 1 3
     * 4|" queues two lines.
     */
    public final void queueMessage(String frame)
    {
        String as[] = splitString(frame, '|');
        for(int i = 0; i < as.length; i++)
        {
            logDebug((new StringBuffer("\u88ab\u52a8\u534f\u8bae data[")).append(i).append("]=").append(as[i]).toString());
            if(!as[i].equals(""))
                incomingLines.addElement(as[i]);
        }

    }

    /**
     * Applies the first queued line and then removes it, so at most one line is handled per frame.
     * Fields are space-separated, with the command in field 0. A line with no matching command is
     * removed without effect.
     */
    private void processServerLine()
    {
        if(busy)
            return;
        if(incomingLines.size() == 0)
            return;
        logDebug((new StringBuffer("(String)dlreStr.elementAt(0)=")).append((String)incomingLines.elementAt(0)).append("...").toString());
        String as[];
        if((as = splitString((String)incomingLines.elementAt(0), ' '))[0].equals("CN-BEGIN"))
        {
            // CN-BEGIN carries the command plus five fields per player, so 21 tokens mean four
            // players, 16 mean three and 11 mean two. With fewer than 11 tokens, setPlayerCount is
            // not called and the previous count stays.
            if(as.length >= 21)
                setPlayerCount(4);
            else
            if(as.length >= 16)
                setPlayerCount(3);
            else
            if(as.length >= 11)
                setPlayerCount(2);
            String s = getProfile().account;
            for(int i = 0; i < playerCount; i++)
            {
                int offset = i * 5;
                // Field 1 of each block is the account name. The block whose name matches the
                // profile becomes selfIndex, and the info page starts on another player.
                if(as[offset + 1].equals(s))
                {
                    selfIndex = i;
                    if(selfIndex == 0)
                        selectedPlayer = 1;
                    else
                        selectedPlayer = 0;
                }
                players[i].userName = as[offset + 1];
                players[i].nickname = as[offset + 2];
                // Field 3 indexes the 24 px head cells of headImage. A field 4 equal to "1"
                // selects the first of the two gender strings, and any other value selects the
                // second.
                players[i].headIndex = Integer.parseInt(as[offset + 3]);
                players[i].gender = as[offset + 4].equals("1") ? "\u5973" : "\u7537";
            }

            // Seats are placed relative to selfIndex, and the horn starts with no slot and no
            // slide.
            assignSeats();
            currentTurn = -1;
            hornFromSlot = -1;
            lastTurn = -1;
        } else
        if(as[0].equals("CN-PARA"))
        {
            // CN-PARA: field 1 is a comma list of three values per player, namely points as text
            // and two counts passed to calcPercent. The bottom bar is rebuilt to show the new
            // points.
            String as1[] = splitString(as[1], ',');
            for(int j = 0; j < playerCount; j++)
            {
                int offset = 3 * j;
                players[j].points = as1[offset];
                players[j].winRate = calcPercent(Integer.parseInt(as1[offset + 1]), Integer.parseInt(as1[offset + 2]));
            }

            rebuildPlayerBar();
        } else
        if(as[0].equals("CN-DICE"))
        {
            // CN-DICE: five faces of this player's hand, sorted ascending; then the roll screen
            // starts.
            for(int k = 0; k < 5; k++)
                players[selfIndex].dice[k] = (byte)Integer.parseInt(as[k + 1]);

            sortDice(players[selfIndex].dice);
            changeState((byte)0);
        } else
        if(as[0].equals("CN-TURN"))
        {
            // CN-TURN: field 1 is the player whose turn it is. The first CN-TURN after CN-BEGIN
            // only places the horn, since currentTurn is -1 at that point. Later ones also open
            // the bid screen for this player, or the challenge screen when another player is on
            // turn.
            lastTurn = Integer.parseInt(as[1]);
            logDebug((new StringBuffer("playerGameTURN=")).append(currentTurn).toString());
            if(currentTurn != -1)
            {
                updateTurnIndex(lastTurn);
                if(selfIndex == lastTurn)
                {
                    // The standing claim is at the maximum, so no higher bid exists; the turn
                    // opens the challenge screen with choice 2 preset.
                    if(standingClaim[0] >= playerCount * 5 && standingClaim[1] >= 6)
                    {
                        changeState((byte)2);
                        bidScreen.choice = 2;
                        ceilingClaim = true;
                    } else
                    {
                        changeState((byte)1);
                        openingBid = false;
                    }
                } else
                {
                    changeState((byte)2);
                }
            } else
            {
                updateTurnIndex(lastTurn);
            }
        } else
        if(as[0].equals("CN-HIM"))
        {
            // CN-HIM: field 1 is the bidder, and fields 2 and 3 are the count and face claimed.
            // This player's own claim is already known locally, so it is skipped.
            if(selfIndex == Integer.parseInt(as[1]))
                ;
            else
            {
                // standingClaim holds the claim another player just made, as [count, face]. betDice
                // starts from it, so the next raise is edited upward from there.
                standingClaim[0] = Integer.parseInt(as[2]);
                standingClaim[1] = Integer.parseInt(as[3]);
                betDice[0] = standingClaim[0];
                betDice[1] = standingClaim[1];
                claimDice[1] = standingClaim[1];
                if(standingClaim[1] == 1)
                    oneIsWild = false;
                // A maximum claim leaves only choice 2; otherwise choice 1 is preselected.
                if(standingClaim[0] >= playerCount * 5 && standingClaim[1] >= 6)
                {
                    bidScreen.choice = 2;
                    ceilingClaim = true;
                } else
                {
                    bidScreen.choice = 1;
                }
                // Restarts the turn timer on the current screen; changeState is not called here.
                startTimer();
            }
        } else
        if(as[0].equals("CN-WINLOSE"))
        {
            // CN-WINLOSE: field 1 lists a result code and a text for each player. It is applied
            // only when the list has exactly 2 * playerCount entries and no quit is under way.
            // Only this player's own code changes the screen: 1 goes to screen 4, 0 to screen 5
            // and 2 to screen 3.
            if(!gameOver)
            {
                String as2[];
                if((as2 = splitString(as[1], ',')).length == playerCount * 2)
                {
                    for(int l = 0; l < playerCount; l++)
                    {
                        players[l].result = (byte)Integer.parseInt(as2[l * 2]);
                        players[l].resultText = as2[l * 2 + 1];
                        switch(players[l].result)
                        {
                        case 1:
                            if(selfIndex == l)
                                changeState((byte)4);
                            // Code 1 texts get a leading '-' if they have none, so "5" becomes
                            // "-5".
                            if(players[l].resultText.indexOf("-") == -1)
                                players[l].resultText = (new StringBuffer("-")).append(players[l].resultText).toString();
                            break;

                        case 0:
                            if(selfIndex == l)
                                changeState((byte)5);
                            break;

                        case 2:
                            if(selfIndex == l)
                                changeState((byte)3);
                            break;
                        }
                    }

                }
            }
        } else
        if(as[0].equals("CN-SHOW"))
        {
            // CN-SHOW: field 1 holds five faces per player, in player order. claimDice[0] counts
            // dice equal to the claimed face, plus ones while oneIsWild is set; for example,
            // claimed face 4 and a hand of 1, 4, 4, 6, 2 add 3. A claim of face 1 clears oneIsWild
            // in the same step, so those ones count once.
            String as3[] = splitString(as[1], ',');
            claimDice[0] = 0;
            logDebug((new StringBuffer(String.valueOf(oneIsWild))).append("diceCount[0]").append(claimDice[0]).append("diceCount[1]=").append(claimDice[1]).toString());
            for(int i1 = 0; i1 < playerCount; i1++)
            {
                for(int k1 = 0; k1 < 5; k1++)
                {
                    players[i1].dice[k1] = (byte)Integer.parseInt(as3[i1 * 5 + k1]);
                    if(players[i1].dice[k1] == claimDice[1])
                        claimDice[0]++;
                    if(oneIsWild && players[i1].dice[k1] == 1)
                        claimDice[0]++;
                    logDebug((new StringBuffer(String.valueOf(oneIsWild))).append("diceCount[0]=").append(claimDice[0]).toString());
                }

                // Sorted after counting, since the count does not depend on order.
                sortDice(players[i1].dice);
            }

        } else
        if(as[0].equals("CN-RES"))
            logDebug((new StringBuffer("data[1]=")).append(as[1]).toString());
        else
        if(as[0].equals("CN-MISS"))
        {
            logDebug((new StringBuffer("data[1]=")).append(as[1]).toString());
            sendRequest((byte)15);
        } else
        {
            as[0].equals("CN-END");
        }
        incomingLines.removeElementAt(0);
    }

    /**
     * Returns the share of wins in wins+losses as a percentage: 3 and 1 give 75. No losses returns
     * 99 before wins is checked, so 0 and 0 also gives 99.
     */
    private static int calcPercent(int wins, int losses)
    {
        if(losses == 0)
            return 99;
        if(wins == 0)
            return 0;
        else
            return (wins * 100) / (wins + losses);
    }

    /**
     * Starts a worker thread for one request to the hall. Actions 12 to 16 are game commands that
     * run under the idle timeout, and action 20 sends chat.
     */
    private void sendRequest(final byte action)
    {
        // The worker runs the action it was started with, so a second request cannot change it.
        // pendingAction is set back to -1 when it finishes.
        pendingAction = action;
        (new Thread() {

            public final void run()
            {
                switch(action)
                {
                default:
                    break;

                case 15:
                    // resetIdleTimer starts the idle count in run(), which acts as a timeout for the
                    // blocking request below. stopIdleTimer stops it.
                    resetIdleTimer();
                    gameOver = true;
                    String s2;
                    // Quit reports status 0 to the hall when the reply's first field is CN-OK, and
                    // 1 otherwise.
                    String as1[] = splitString(s2 = navigator.request("c=CN-QUIT"), '|');
                    DiceGame.logDebug((new StringBuffer("quit=")).append(s2).toString());
                    if(as1[0].equals("CN-OK"))
                        endGame((byte)0);
                    else
                        endGame((byte)1);
                    stopIdleTimer();
                    break;

                case 16:
                    resetIdleTimer();
                    String s3;
                    // Next round: only a reply other than CN-OK ends the game; success leaves the
                    // screen as handleContinueKeys set it.
                    String as2[] = splitString(s3 = navigator.request("c=CN-NEXT"), '|');
                    DiceGame.logDebug((new StringBuffer("next=")).append(s3).toString());
                    if(!as2[0].equals("CN-OK"))
                        endGame((byte)1);
                    stopIdleTimer();
                    break;

                case 14:
                    resetIdleTimer();
                    String s4;
                    // Call, sent from the challenge screen when the choice is 2.
                    String as3[] = splitString(s4 = navigator.request("c=CN-CALL"), '|');
                    DiceGame.logDebug((new StringBuffer("call=")).append(s4).toString());
                    if(!as3[0].equals("CN-OK"))
                        endGame((byte)1);
                    stopIdleTimer();
                    break;

                case 13:
                    resetIdleTimer();
                    String s5;
                    // Pass, sent from the challenge screen when the choice is 1.
                    String as4[] = splitString(s5 = navigator.request("c=CN-PASS"), '|');
                    DiceGame.logDebug((new StringBuffer("pass=")).append(s5).toString());
                    if(!as4[0].equals("CN-OK"))
                        endGame((byte)1);
                    stopIdleTimer();
                    break;

                case 12:
                    resetIdleTimer();
                    String s6;
                    // Bid with count and face; for example, betDice {3, 4} sends c=CN-OUT+3+4.
                    String as6[] = splitString(s6 = navigator.request((new StringBuffer("c=CN-OUT+")).append(betDice[0]).append("+").append(betDice[1]).toString()), '|');
                    DiceGame.logDebug((new StringBuffer("out=")).append(s6).toString());
                    if(!as6[0].equals("CN-OK"))
                        endGame((byte)1);
                    stopIdleTimer();
                    break;

                case 20:
                    pendingAction = -1;
                    String s = null;
                    String text;
                    // The text gathered by sendChatText is taken and the buffer emptied in one
                    // step before the send, so text added meanwhile waits for its own request.
                    synchronized(requestBuffer)
                    {
                        text = requestBuffer.toString();
                        requestBuffer.setLength(0);
                    }
                    // The chat text is encoded by StringUtil.encode; the reply only affects the
                    // debug log.
                    if((s = navigator.request((new StringBuffer("c=TALKTABLE+")).append(StringUtil.encode(text)).toString())).equals("OK|"))
                        DiceGame.logDebug((new StringBuffer("TALKTABLE:")).append(s).toString());
                    break;
                }
                pendingAction = -1;
            }
        }
).start();
    }

    /**
     * Adds text to the pending buffer and starts a chat worker. Text appended before a worker
     * empties the buffer goes out in that worker's request.
     */
    public final void sendChatText(String text)
    {
        requestBuffer.append(text);
        sendRequest((byte)20);
    }

    /**
     * Shows this canvas again after the chat screen and drops the reference to that screen.
     */
    public final void returnToGame()
    {
        display.setCurrent(this);
        chatScreenRef = null;
    }

    /**
     * Exit notice on screen 13: the banner plus a prompt below it; handleExitNoticeKeys ends the
     * game on FIRE.
     */
    private void drawExitDialog(Graphics g)
    {
        drawDialog(g, bannerText);
        drawOutlinedText("\u6309\u786e\u5b9a\u952e\u9000\u51fa\u6e38\u620f", 88, (208 - lineHeight - 30 >> 1) + 40, g, 17, 0, 0xffffff);
    }

    /**
     * Shows a dialog screen and remembers the screen below it.
     */
    private static void setPendingScreen(String text, byte state)
    {
        pendingScreenText = text;
        previousState = screenState;
        screenState = state;
    }

    /**
     * Rounded dialog sized to its text: width is the text width + 36 and height is lineHeight +
     * 26. It is centred across the screen (clamped at x 0 for wide text) and within the 178 px
     * above the softkey band. For example, 100 px of text gives a width of 136 at x 20.
     */
    private static void drawDialog(Graphics g, String s)
    {
        int i = defaultFont.stringWidth(s) + 16 + 20;
        int j = lineHeight + 16 + 10;
        int k;
        if((k = 176 - i >> 1) < 0)
            k = 0;
        int l = 208 - j - 30 >> 1;
        g.setColor(7798784);
        g.fillRoundRect(k, l, i, j, 10, 10);
        g.setColor(15623680);
        g.fillRoundRect(k + 2, l + 2, i - 4, j - 4, 10, 10);
        g.setColor(0xffeeff);
        g.fillRoundRect(k + 6, l + 6, i - 12, j - 12, 10, 10);
        g.setColor(8192000);
        g.drawString(s, k + 18, l + 13, 20);
    }

    private void updateTurnIndex(int i)
    {
        // The old slot becomes hornFromSlot so that drawTurnHorn slides the horn from it to the new
        // slot. A player index matching no seat leaves currentTurn unchanged.
        hornFromSlot = currentTurn;
        // currentTurn is a slot in hornXs/hornYs, not a player index. Slot 0 is this player, 1
        // seatLeft, 2 seatTop and 3 seatRight, so two players use slots 0 and 2 and three use
        // 0, 1 and 3.
        if(playerCount == 2)
        {
            if(i == seatSelf)
                currentTurn = 0;
            else
            if(i == seatTop)
                currentTurn = 2;
        } else
        if(playerCount == 3)
        {
            if(i == seatSelf)
                currentTurn = 0;
            else
            if(i == seatLeft)
                currentTurn = 1;
            else
            if(i == seatRight)
                currentTurn = 3;
        } else
        if(playerCount == 4)
        {
            if(i == seatSelf)
                currentTurn = 0;
            else
            if(i == seatLeft)
                currentTurn = 1;
            else
            if(i == seatTop)
                currentTurn = 2;
            else
            if(i == seatRight)
                currentTurn = 3;
        }
    }

    /**
     * Starts a game. It drops queued lines that come before the first CN-BEGIN, leaving that line
     * at the head for processServerLine. It then resets round state, enters the rules screen and
     * shows this canvas.
     */
    public final void startGame()
    {
        String as[];
        // The loop ends when the queue is empty or its head is CN-BEGIN.
        for(int i = incomingLines.size(); i > 0; i = incomingLines.size())
        {
            if((as = splitString((String)incomingLines.elementAt(0), ' '))[0].equals("CN-BEGIN"))
                break;
            incomingLines.removeElementAt(0);
        }

        rebuildPlayerBar();
        frameDelay = 50L;
        resetGame();
        if(menuScreen == null)
            menuScreen = new MenuScreen(this);
        // The next CN-BEGIN allocates a new players array.
        firstLoad = true;
        gameOver = false;
        changeState((byte)6);
        display.setCurrent(this);
    }

    /**
     * Softkeys -6 and -7, '#', '*' and the digits '0' to '9' keep their raw codes. Other keys
     * become Canvas game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. A digit key therefore
     * never produces a game action here, and the handlers test raw 48 for '0'.
     */
    private int mapKey(int i)
    {
        switch(i)
        {
        case -7:
        case -6:
        case 35:
        case 42:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            return i;
        }
        return getGameAction(i);
    }

    public static void logDebug(String s)
    {
        if(debugEnabled)
            System.out.println(s);
    }

    /**
     * Two-column score table with a nickname and a result text per player, rows 20 px apart below
     * the headings. A nickname wider than the column scrolls 2 px per frame inside a clip and
     * starts over once the offset reaches its width.
     */
    private void drawScores(Graphics g)
    {
        drawOutlinedText("\u6635\u79f0", nameX, rowY, g, 20, 0, 0xffffff);
        drawOutlinedText("\u8f93\u8d62", nameX + nameColumnWidth + 16, rowY, g, 20, 0, 0xffffff);
        g.setColor(0xffffff);
        int i = 0;
        int j = 0;
        for(int k = 0; k < playerCount; k++)
        {
            int l;
            if((l = defaultFont.stringWidth(players[k].nickname)) > nameColumnWidth)
            {
                g.setClip(nameX, rowY + (i += 20), nameColumnWidth, lineHeight);
                players[k].nameOffset += 2;
                drawOutlinedText(players[k].nickname, nameX - players[k].nameOffset, rowY + i, g, 20, 0, 0xffffff);
                if(players[k].nameOffset >= l)
                    players[k].nameOffset = 0;
                g.setClip(0, 0, 176, 208);
            } else
            {
                drawOutlinedText(players[k].nickname, nameX, rowY + (i += 20), g, 20, 0, 0xffffff);
            }
            drawOutlinedText(players[k].resultText, nameX + nameColumnWidth + 16, rowY + i, g, 20, 0, 0xffffff);
        }

    }

    /**
     * seatTop is drawn across the top. seatLeft and seatRight fill the left and right
     * columns, and they appear only when both are set.
     */
    private void drawSeats(Graphics g)
    {
        if(seatTop >= 0)
        {
            g.setClip(61, 0, 26, 13);
            g.drawImage(winRateImage, 61, 0, 20);
            g.setClip(101, 0, 13, 13);
            g.drawImage(winRateImage, 75, 0, 20);
            drawNumber(g, players[seatTop].winRate, 87, 2);
            g.setColor(0xffffff);
            g.drawString(players[seatTop].nickname, 88, 14, 17);
            drawHeadIcon(g, players[seatTop].headIndex, 152, 0);
        }
        if(seatSelf >= 0)
        {
            g.setClip(61, 170, 26, 13);
            g.drawImage(winRateImage, 61, 170, 20);
            g.setClip(101, 170, 13, 13);
            g.drawImage(winRateImage, 75, 170, 20);
            drawNumber(g, players[seatSelf].winRate, 87, 172);
            g.setColor(0xffffff);
            g.drawString(players[seatSelf].nickname, 88, 170, 33);
            drawHeadIcon(g, players[seatSelf].headIndex, 0, 159);
        }
        if(seatLeft >= 0 && seatRight >= 0)
        {
            g.setClip(0, 71, 13, 13);
            g.drawImage(winRateImage, 0, 71, 20);
            g.setClip(163, 71, 13, 13);
            g.drawImage(winRateImage, 163, 71, 20);
            g.setClip(0, 84, 13, 13);
            g.drawImage(winRateImage, -13, 84, 20);
            g.setClip(163, 84, 13, 13);
            g.drawImage(winRateImage, 150, 84, 20);
            drawNumber(g, players[seatLeft].winRate, 0, 99);
            drawVerticalText(g, players[seatLeft].nickname, 15, 20);
            drawHeadIcon(g, players[seatLeft].headIndex, 0, 0);
            drawNumber(g, players[seatRight].winRate, 163, 99);
            drawVerticalText(g, players[seatRight].nickname, 161, 24);
            drawHeadIcon(g, players[seatRight].headIndex, 152, 159);
            g.setClip(0, 110, 13, 13);
            g.drawImage(winRateImage, -26, 110, 20);
            g.setClip(163, 110, 13, 13);
            g.drawImage(winRateImage, 137, 110, 20);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the horn for slot i. While a slide is set up, it moves up to 15 px on each axis per
     * frame from hornFromSlot toward slot i, and the & (not &&) makes both axes step in every
     * frame. On arrival the slide ends, and the idle animation shows four frames, each held for
     * three frames.
     */
    private void drawTurnHorn(Graphics g, int i)
    {
        if(hornFromSlot != -1)
        {
            if(!hornMoving)
            {
                hornPos[0] = hornXs[hornFromSlot];
                hornPos[1] = hornYs[hornFromSlot];
                hornMoving = true;
            }
            if(stepToward(hornPos, 0, hornXs[i], 15) & stepToward(hornPos, 1, hornYs[i], 15))
            {
                hornFromSlot = -1;
                hornMoving = false;
            }
            drawHornIcon(g, hornPos[0], hornPos[1], 1);
        } else
        {
            if(animFrame >= 12)
                animFrame = 0;
            drawHornIcon(g, hornXs[i], hornYs[i], animFrame / 3);
            animFrame++;
        }
    }

    /**
     * Moves ai[i] by k toward j and returns true once it is there; a step that would pass j lands
     * on j. For example, from 26 toward 127 in steps of 15: 41, 56, and so on to 116, then 127.
     */
    private static boolean stepToward(int ai[], int i, int j, int k)
    {
        if(ai[i] == j)
            return true;
        if(ai[i] < j)
        {
            if(ai[i] + k >= j)
            {
                ai[i] = j;
                return true;
            }
            ai[i] += k;
        } else
        {
            if(ai[i] - k <= j)
            {
                ai[i] = j;
                return true;
            }
            ai[i] -= k;
        }
        return false;
    }

    /**
     * hornImage holds 24 px frames side by side. Frames 1 and 2 both use the second cell, raised
     * by 9 and 7 px, and frame 3 uses the third cell.
     */
    private static void drawHornIcon(Graphics g, int i, int j, int k)
    {
        switch(k)
        {
        case 0:
            g.setClip(i, j, 24, 20);
            g.drawImage(hornImage, i, j, 20);
            break;

        case 1:
            g.setClip(i, j - 9, 24, 20);
            g.drawImage(hornImage, i - 24, j - 9, 20);
            break;

        case 2:
            g.setClip(i, j - 7, 24, 20);
            g.drawImage(hornImage, i - 24, j - 7, 20);
            break;

        case 3:
            g.setClip(i, j, 24, 20);
            g.drawImage(hornImage, i - 48, j, 20);
            break;
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Writes s one character per line, top to bottom. It starts so that a column of lineHeight per
     * character is centred in 183 px, and lines then step lineHeight - 1 apart.
     */
    private static void drawVerticalText(Graphics g, String s, int i, int j)
    {
        int k = s.length();
        int l = 183 - lineHeight * k >> 1;
        g.setColor(0xffffff);
        for(int i1 = 0; i1 < k; i1++)
        {
            g.drawString(s.substring(i1, i1 + 1), i, l, j);
            l += lineHeight - 1;
        }

    }


    /**
     * Draws i using 7 px digit cells of numberImage, where digit d sits at offset 7 * d. A tens
     * digit is drawn only when i >= 10, and a single digit is moved 3 px right to stay centred.
     * For example, 75 draws 7 at x and 5 at x + 7.
     */
    private static void drawNumber(Graphics g, int i, int j, int k)
    {
        int l = i / 10;
        int i1 = i % 10;
        if(l > 0)
        {
            g.setClip(j, k, 7, 10);
            g.drawImage(numberImage, j - l * 7, k, 20);
            j += 7;
        } else
        {
            j += 3;
        }
        g.setClip(j, k, 7, 10);
        g.drawImage(numberImage, j - i1 * 7, k, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Head n is the 24 px cell at offset 24 * n in headImage.
     */
    private static void drawHeadIcon(Graphics g, int i, int j, int k)
    {
        g.setClip(j, k, 24, 24);
        g.drawImage(headImage, j - i * 24, k, 20);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Redraws the bottom bar image: two colour bands, own points from drawDecimalText, then five
     * dice from diceShown 10 px apart. The dice start at x 63, or after the points if those run
     * further. While players is null, it only creates the image.
     */
    private void rebuildPlayerBar()
    {
        if(bottomBar == null)
            bottomBar = Image.createImage(176, 12);
        if(players != null)
        {
            bottomBar.getGraphics();
            Graphics g;
            (g = bottomBar.getGraphics()).setColor(0xffffff);
            g.fillRect(0, 0, 176, 6);
            g.setColor(16773376);
            g.fillRect(0, 6, 176, 6);
            int i;
            if((i = drawDecimalText(g, players[selfIndex].points, 6, 2, 176, 12)) < 63)
                i = 63;
            for(int j = 0; j < 5; j++)
            {
                drawDie(g, i, 1, diceShown[j]);
                i += 10;
            }

        }
    }

    /**
     * Draws the bar image, blinks the pointer by showing one 8 px cell for three frames and the
     * other for three, and outlines the bar edges.
     */
    private void drawBottomBar(Graphics g)
    {
        g.drawImage(bottomBar, 0, 183, 20);
        if(blinkFrame < 3)
        {
            g.setClip(6, 185, 8, 8);
            g.drawImage(pointerImage, 6, 185, 20);
        } else
        if(blinkFrame < 6)
        {
            g.setClip(6, 185, 8, 8);
            g.drawImage(pointerImage, -2, 185, 20);
        } else
        {
            blinkFrame = -1;
        }
        blinkFrame++;
        g.setClip(0, 0, 176, 208);
        g.setColor(9255681);
        g.drawLine(0, 183, 176, 183);
        g.drawLine(0, 183, 0, 184);
        g.drawLine(175, 183, 175, 184);
        g.drawLine(0, 194, 176, 194);
        g.drawLine(0, 193, 0, 195);
        g.drawLine(175, 193, 175, 195);
    }

    private void setDiceShown(byte dice[])
    {
        for(int i = 0; i < 5; i++)
            diceShown[i] = dice[i];

    }

    /**
     * Draws s digit by digit, 7 px apart, starting at i + 8; a '.' draws a small dot 3 px further
     * on. Returns the x after the last digit plus 7; for example, "12" from x 6 draws at 14 and 21
     * and returns 35.
     */
    private int drawDecimalText(Graphics g, String s, int i, int j, int k, int l)
    {
        int i1 = s.length();
        i += 8;
        j--;
        for(int j1 = 0; j1 < i1; j1++)
        {
            String s1;
            if((s1 = s.substring(j1, j1 + 1)).equals("."))
            {
                g.setClip(0, 0, k, l);
                g.setColor(0);
                i += 3;
                g.fillRect(i, j + 7, 3, 3);
                g.setColor(0xffffff);
                g.fillRect(i + 1, j + 8, 1, 1);
            } else
            {
                drawNumber(g, Integer.parseInt(s1), i, j);
                i += 7;
            }
        }

        return i + 7;
    }

    /**
     * diceImage has 10 px cells: face k uses the cell at (k - 1) * 10, and 0 uses the cell at 60,
     * the same cell as face 7.
     */
    private static void drawDie(Graphics g, int i, int j, int k)
    {
        if(k == 0)
        {
            g.setClip(i, j, 10, 10);
            g.drawImage(diceImage, i - 60, j, 20);
        } else
        {
            g.setClip(i, j, 10, 10);
            g.drawImage(diceImage, i - (k - 1) * 10, j, 20);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Softkey band at the bottom. softKeyImage rows are 12 px high; i picks the left label row and
     * j the right one, and -1 leaves that side empty.
     */
    private static void drawBottomSoftkeys(Graphics g, int i, int j)
    {
        g.setColor(15425792);
        g.fillRoundRect(0, 195, 176, 13, 2, 2);
        g.setColor(16687401);
        g.drawRoundRect(0, 195, 176, 13, 2, 2);
        if(i >= 0)
        {
            g.setClip(4, 195, 25, 12);
            g.drawImage(softKeyImage, 4, 195 - 12 * i, 20);
        }
        if(j >= 0)
        {
            g.setClip(147, 195, 25, 12);
            g.drawImage(softKeyImage, 147, 195 - 12 * j, 20);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Shows countdown / 16 as three digits: i / 60, (i / 10) % 6 and i % 10, where digit d uses
     * the 7 px cell at 7 * (d + 1). startTimer's 969 gives 60, shown as 1, 0, 0. Each call also
     * counts down and sends quit on reaching 0, so the timer runs only on screens that draw it or
     * in the menu.
     */
    private void drawTimer(Graphics g)
    {
        if(countdown < 0)
            return;
        int i = countdown >> 4;
        g.drawImage(timeDigit0, 64, 148, 36);
        g.setClip(67, 139, 7, 6);
        g.drawImage(timeDigit1, 60, 145, 36);
        g.setClip(75, 139, 7, 6);
        g.drawImage(timeDigit1, 75 - 7 * (i / 60 + 1), 145, 36);
        g.setClip(83, 139, 7, 6);
        g.drawImage(timeDigit1, 83, 145, 36);
        g.setClip(91, 139, 7, 6);
        g.drawImage(timeDigit1, 91 - 7 * ((i / 10) % 6 + 1), 145, 36);
        g.setClip(99, 139, 7, 6);
        g.drawImage(timeDigit1, 99 - 7 * (i % 10 + 1), 145, 36);
        if(countdown == 0)
            endTurnTimeout();
        countdown--;
        g.setClip(0, 0, 176, 208);
    }

    /**
     * 969 frames, which drawTimer shows as 60 units.
     */
    private void startTimer()
    {
        countdown = 969;
    }

    private void endTurnTimeout()
    {
        sendRequest((byte)15);
    }

    /**
     * Scrolls the front message leftward 3 px per frame across the ticker at the bottom. After it
     * leaves the left edge it starts over from the right, and after two passes it is removed. When
     * the queue empties, the ticker closes and pollMessages resumes fetching.
     */
    private void drawMessageTicker(Graphics g)
    {
        if(messageShowing)
        {
            int i = 176 - marqueeWidth >> 1;
            int j = defaultFont.stringWidth((String)messageQueue.elementAt(0));
            g.setClip(i, 188, marqueeWidth, 20);
            g.setColor(255, 255, 255);
            g.fillRoundRect(i, 208 - (lineHeight - 2), marqueeWidth, lineHeight - 2, 6, 6);
            g.setColor(0);
            g.drawString((String)messageQueue.elementAt(0), i + marqueeX, 208, 68);
            if(j + marqueeX > 0)
            {
                marqueeX -= 3;
            } else
            {
                marqueeX = marqueeWidth;
                marqueeCycles++;
                if(marqueeCycles >= 2)
                {
                    marqueeCycles = 0;
                    messageQueue.removeElementAt(0);
                    if(messageQueue.size() <= 0)
                        messageShowing = false;
                }
            }
            g.setClip(0, 0, 176, 208);
        }
    }

    /**
     * Replaces this canvas with the chat input screen; returnToGame brings the canvas back.
     */
    private void openChatScreen()
    {
        chatScreenRef = new ChatScreen(this);
        display.setCurrent(chatScreenRef);
    }

    /**
     * Chat record keys: DOWN and UP scroll one wrapped line and wrap around at the ends. The right
     * softkey opens chat input, and '0' closes the record.
     */
    private void handleChatKeys()
    {
        if(keyCode == 6)
        {
            chatScroll++;
            if(chatScroll >= chatWrapped.size())
                chatScroll = 0;
        } else
        if(keyCode == 1)
        {
            chatScroll--;
            if(chatScroll < 0)
            {
                // Wraps from the first line to the last.
                chatScroll = chatWrapped.size() - 1;
                // an empty record leaves nothing to wrap to
                if(chatScroll < 0)
                    chatScroll = 0;
            }
        } else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    /**
     * Roll screen keys: with the chat record open, keys go to it. Otherwise the left softkey opens
     * the menu with items 2, 0, 3, 1, the right softkey opens chat input, and '0' toggles the chat
     * record.
     */
    private void handleRollKeys()
    {
        if(chatVisible)
            handleChatKeys();
        else
        if(keyCode == -6)
        {
            menuScreen.setItems(new byte[] {
                2, 0, 3, 1
            });
            previousState = screenState;
            screenState = 11;
            // Server lines wait while the menu is open.
            busy = true;
        } else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    /**
     * Rules screen keys: the left softkey quits at once, without the menu.
     */
    private void handleWaitingKeys()
    {
        if(chatVisible)
            handleChatKeys();
        else
        if(keyCode == -6)
            sendRequest((byte)15);
        else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    /**
     * Bid screen keys. LEFT and RIGHT choose the face, 1 to 6, without wrapping; DOWN raises and
     * UP lowers the count, wrapping between 2 and playerCount * 5. FIRE sends the bid when the
     * count is at least 2, the face is 1 to 6, and count * face beats the standing product. For
     * example, against 3 of 4 (12), a bid of 4 of 3 (12) is refused and 5 of 3 (15) is sent.
     */
    private void handleBidKeys()
    {
        // Any key hides the refusal text.
        if(keyCode != 1000)
            sumTooLow = false;
        if(chatVisible)
            handleChatKeys();
        else
        switch(keyCode)
        {
        case -7: 
            openChatScreen();
            break;

        case -6: 
            menuScreen.setItems(new byte[] {
                2, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
            break;

        case 48:
            chatVisible = !chatVisible;
            chatScroll = 0;
            break;

        case 8:
            if(betDice[0] >= 2 && betDice[1] > 0 && betDice[1] < 7)
            {
                if(betDice[0] * betDice[1] > standingClaim[0] * standingClaim[1])
                {
                    sendRequest((byte)12);
                    logDebug((new StringBuffer("mydice[1]=")).append(betDice[1]).toString());
                    if(betDice[1] == 1)
                        oneIsWild = false;
                    claimDice[1] = betDice[1];
                    selectedIndex = 0;
                    // Leaves the bid screen at once, without waiting for the reply.
                    changeState((byte)2);
                } else
                {
                    sumTooLow = true;
                }
            } else
            {
                sumTooLow = true;
            }
            break;

        case 2:
            if(selectedIndex < 6)
            {
                if((--selectedIndex < 0))
                    selectedIndex = 0;
            } else
            {
                selectedIndex = 5;
            }
            betDice[1] = selectedIndex + 1;
            break;

        case 5:
            if(selectedIndex < 6)
            {
                if(++selectedIndex > 5)
                    selectedIndex = 5;
            } else
            {
                selectedIndex = 0;
            }
            betDice[1] = selectedIndex + 1;
            break;

        case 6:
            // DOWN raises the count and wraps from playerCount * 5 back to 2.
            if(++betDice[0] > playerCount * 5)
                betDice[0] = 2;
            break;

        case 1:
            if(--betDice[0] < 2)
            {
                betDice[0] = playerCount * 5;
                break;
            }
            break;
        }
    }

    /**
     * Challenge screen keys. FIRE acts on bidScreen.choice: 1 passes and restarts the timer, and 2
     * calls and clears the maximum flag. Both set choice to 0, so a second FIRE sends nothing.
     * LEFT and RIGHT change the choice only while one is open, and a maximum claim pins it to 2.
     */
    private void handleChallengeKeys()
    {
        if(chatVisible)
            handleChatKeys();
        else
        switch(keyCode)
        {
        default:
            break;

        case -6: 
            menuScreen.setItems(new byte[] {
                2, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
            break;

        case -7: 
            openChatScreen();
            break;

        case 48:
            chatVisible = !chatVisible;
            chatScroll = 0;
            break;

        case 8:
            if(bidScreen.choice == 1)
            {
                bidScreen.choice = 0;
                sendRequest((byte)13);
                startTimer();
            } else
            if(bidScreen.choice == 2)
            {
                bidScreen.choice = 0;
                ceilingClaim = false;
                sendRequest((byte)14);
            }
            break;

        case 2:
            if(bidScreen.choice > 0)
            {
                if(ceilingClaim)
                    bidScreen.choice = 2;
                else
                    bidScreen.selectBelieve();
            }
            break;

        case 5:
            if(bidScreen.choice > 0)
            {
                if(ceilingClaim)
                    bidScreen.choice = 2;
                else
                    bidScreen.selectDisbelieve();
            }
            break;
        }
    }

    /**
     * Handles one server line per frame. Then, while no message is showing, it polls NetworkClient
     * every eleventh frame, and a new message goes to both the ticker and the chat record.
     */
    private void pollMessages()
    {
        processServerLine();
        if(!messageShowing)
        {
            messageTimer++;
            if(messageTimer > 10)
            {
                messageTimer = 0;
                if((lastMessage = NetworkClient.get().takeMessage()) != null)
                {
                    if(messageQueue == null)
                        messageQueue = new Vector();
                    logDebug((new StringBuffer("message:")).append(lastMessage).toString());
                    messageQueue.addElement(lastMessage);
                    addChatLine(lastMessage);
                    messageShowing = true;
                }
            }
        }
    }

    /**
     * Reveal screen keys, the same set the result and end screens use: the left softkey opens the
     * menu with items 2, 0, 3, the right softkey opens chat input, and '0' toggles the chat
     * record.
     */
    private void handleReveal()
    {
        if(chatVisible)
            handleChatKeys();
        else
        if(keyCode == -6)
        {
            menuScreen.setItems(new byte[] {
                2, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
        } else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    private void handleResult()
    {
        if(chatVisible)
            handleChatKeys();
        else
        if(keyCode == -6)
        {
            menuScreen.setItems(new byte[] {
                2, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
        } else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    private void handleOver()
    {
        if(chatVisible)
            handleChatKeys();
        else
        if(keyCode == -6)
        {
            menuScreen.setItems(new byte[] {
                2, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
        } else
        if(keyCode == -7)
            openChatScreen();
        else
        if(keyCode == 48)
        {
            chatVisible = !chatVisible;
            chatScroll = 0;
        }
    }

    /**
     * Continue screen: the right softkey sends next and returns to the rules screen without
     * waiting for the reply. The left softkey opens the menu with items 1, 0, 3.
     */
    private void handleContinueKeys()
    {
        if(keyCode == -7)
        {
            sendRequest((byte)16);
            resetGame();
            changeState((byte)6);
            ceilingClaim = false;
        } else
        if(keyCode == -6)
        {
            menuScreen.setItems(new byte[] {
                1, 0, 3
            });
            previousState = screenState;
            screenState = 11;
            busy = true;
        }
    }

    /**
     * Sends the key to the handler for screenState; screens 8 and 14 have no handler.
     */
    private void dispatchKey()
    {
        // Once gameOver is set, keys are ignored until startGame clears the flag.
        if(gameOver)
            return;
        if(keyCode == 1000)
            return;
        switch(screenState)
        {
        case 8:
        default:
            break;

        case 0:
            handleRollKeys();
            break;

        case 1:
            handleBidKeys();
            break;

        case 2:
            handleChallengeKeys();
            break;

        case 3:
            handleReveal();
            break;

        case 4:
            handleResult();
            break;

        case 5:
            handleOver();
            break;

        case 6:
            handleWaitingKeys();
            break;

        case 7:
            handleContinueKeys();
            break;

        case 11:
            handleMenuKeys();
            break;

        case 12:
            handleSelectPlayer();
            break;

        case 13:
            handleExitNoticeKeys();
            break;

        case 9:
            handleHelpScroll();
            break;

        case 10:
            handleSoundToggle();
            break;
        }
        // Marks the key consumed, so the same press is not handled again in the next frame.
        keyCode = 1000;
    }

    private void handleExitNoticeKeys()
    {
        if(keyCode == 8)
            endGame((byte)1);
    }

    /**
     * Menu keys: the right softkey closes it and returns to previousState. FIRE acts on the
     * selected item: 0 opens help, 1 and 2 both quit behind the waiting dialog, 3 opens the player
     * page and 4 the sound page. Those pages return to previousState, not to the menu.
     */
    private void handleMenuKeys()
    {
        switch(keyCode)
        {
        default:
            break;

        case -7:
            menuScreen.reset();
            screenState = previousState;
            busy = false;
            break;

        case 6:
            menuScreen.moveDown();
            break;

        case 1:
            menuScreen.moveUp();
            break;

        case 8:
            switch(menuScreen.getSelectedItem())
            {
            case 0:
                // Help is wrapped each time it opens and dropped again when the page closes.
                helpLines = wrapText(helpText, helpLineWidth);
                screenState = 9;
                break;

            case 1:
                sendRequest((byte)15);
                setPendingScreen("\u8bf7\u7a0d\u5019...", (byte)14);
                break;

            case 2:
                sendRequest((byte)15);
                setPendingScreen("\u8bf7\u7a0d\u5019...", (byte)14);
                break;

            case 3:
                screenState = 12;
                break;

            case 4:
                screenState = 10;
                break;
            }
            menuScreen.reset();
            break;
        }
    }

    /**
     * Player page: LEFT and RIGHT step through players with wraparound, skipping selfIndex; with
     * two players it stays on the other player. The right softkey returns to previousState.
     */
    private void handleSelectPlayer()
    {
        switch(keyCode)
        {
        case -7:
            selectedPlayer = 0;
            screenState = previousState;
            busy = false;
            break;

        case 2:
            if(--selectedPlayer < 0)
                selectedPlayer = players.length - 1;
            if(selectedPlayer == selfIndex)
            {
                if(--selectedPlayer < 0)
                    selectedPlayer = players.length - 1;
            }
            scrollDirection = -1;
            break;

        case 5:
            if(++selectedPlayer >= players.length)
                selectedPlayer = 0;
            if(selectedPlayer == selfIndex)
            {
                if(++selectedPlayer >= players.length)
                    selectedPlayer = 0;
            }
            scrollDirection = 1;
            break;
        }
    }

    /**
     * The left softkey flips sound and stores the setting in the profile; the right softkey
     * returns.
     */
    private void handleSoundToggle()
    {
        if(keyCode == -6)
        {
            soundEnabled = !soundEnabled;
            getProfile().soundEnabled = soundEnabled;
        } else
        if(keyCode == -7)
        {
            screenState = previousState;
            busy = false;
        }
    }

    /**
     * The right softkey closes help and frees its lines. DOWN and UP scroll one line, and DOWN
     * stops when the last line reaches the bottom.
     */
    private void handleHelpScroll()
    {
        switch(keyCode)
        {
        case -7:
            screenState = previousState;
            busy = false;
            helpLines.removeAllElements();
            helpLines = null;
            break;

        case 6:
            helpScroll++;
            if(helpScroll >= helpLines.size() - helpVisibleCount)
                helpScroll = helpLines.size() - helpVisibleCount;
            break;

        case 1:
            if(--helpScroll < 0)
                helpScroll = 0;
            break;
        }
    }

    /**
     * Cuts s into lines no wider than i px. Each line is the longest prefix that fits, ending
     * early at '~', which is dropped; for example, "ab~cd" gives "ab" and "cd".
     */
    public final Vector wrapText(String s, int i)
    {
        Vector vector = new Vector();
        int j = s.length();
        int k = 0;
        while(k < j)
        {
            int l;
            for(l = k; l < j && s.charAt(l) != '~'; l++)
                if(defaultFont.stringWidth(s.substring(k, l)) > i)
                {
                    l--;
                    break;
                }

            vector.addElement(s.substring(k, l));
            if(l < j && s.charAt(l) == '~')
                l++;
            k = l;
        }
        return vector;
    }

    /**
     * Roll animation. When rollScreen.draw reports it is done, the hand goes into the bottom bar
     * and the screen moves on: to the bid screen if CN-TURN named this player, otherwise to the
     * challenge screen.
     */
    private void paintRoll(Graphics g)
    {
        paintGame(g);
        drawSeats(g);
        if(rollScreen.draw(g, players[selfIndex].dice))
        {
            setDiceShown(players[selfIndex].dice);
            rebuildPlayerBar();
            if(selfIndex == lastTurn)
            {
                changeState((byte)1);
                // openingBid selects hint 0 for the opening bid. A later CN-TURN clears it, which
                // selects hint 2.
                openingBid = true;
            } else
            {
                changeState((byte)2);
            }
        }
        drawBottomSoftkeys(g, 0, 1);
    }

    /**
     * Bid screen: the claim to beat, the bid being edited, the timer, the refusal text when set, a
     * hint, and the horn on currentTurn.
     */
    private void paintBid(Graphics g)
    {
        paintGame(g);
        drawSeats(g);
        drawBottomSoftkeys(g, 0, 1);
        boardScreen.drawPreviousBid(g, 64, standingClaim[0], standingClaim[1]);
        boardScreen.drawOwnBid(g, selectedIndex, betDice[0], betDice[1]);
        drawTimer(g);
        if(sumTooLow)
        {
            g.setColor(0xffffff);
            g.drawString("\u603b\u70b9\u6570\u592a\u5c0f", 88, 114, 65);
        }
        if(openingBid)
            drawScrollingHint(g, 0);
        else
            drawScrollingHint(g, 2);
        drawTurnHorn(g, currentTurn);
    }

    /**
     * Challenge screen: it shows the claim to beat only while a choice is open, and hint 1 while
     * waiting for others.
     */
    private void paintChallenge(Graphics g)
    {
        paintGame(g);
        drawSeats(g);
        drawBottomSoftkeys(g, 0, 1);
        bidScreen.draw(g);
        if(bidScreen.choice > 0)
            boardScreen.drawPreviousBid(g, 64, standingClaim[0], standingClaim[1]);
        if(ceilingClaim)
        {
            g.setColor(0xffffff);
            g.drawString("\u603b\u70b9\u6570\u6700\u5927", 88, 67, 65);
        }
        drawTimer(g);
        if(bidScreen.choice == 0)
            drawScrollingHint(g, 1);
        drawTurnHorn(g, currentTurn);
    }

    /**
     * Win sequence: dice are revealed one per frame for playerCount * 5 frames, followed by 30
     * frames holding the tally. Then the win animation runs until frame 85, scores show until
     * frame 105, and the continue screen follows. For example, two players give 40 reveal frames.
     */
    private void paintReveal(Graphics g)
    {
        paintGame(g);
        if(resultStep < playerCount * 5 + 30)
        {
            drawRevealDice(g);
            drawOutlinedText((new StringBuffer("\u7ed3\u679c\u4e3a")).append(claimDice[0]).append("\u4e2a").append(claimDice[1]).toString(), 88, 32, g, 17, 0, 0xffffff);
        } else
        {
            resultFrames++;
            if(resultFrames > 105)
            {
                changeState((byte)7);
                resultFrames = 0;
            } else
            if(resultFrames > 85)
                drawScores(g);
            else
            if(resultFrames > 0)
                resultScreen.drawWin(g);
        }
        drawBottomSoftkeys(g, 0, 1);
    }

    /**
     * Loss sequence: the same reveal, then the loss animation until frame 60, scores until frame
     * 90, then the continue screen.
     */
    private void paintResult(Graphics g)
    {
        paintGame(g);
        if(resultStep < playerCount * 5 + 30)
        {
            drawRevealDice(g);
            drawOutlinedText((new StringBuffer("\u7ed3\u679c\u4e3a")).append(claimDice[0]).append("\u4e2a").append(claimDice[1]).toString(), 88, 32, g, 17, 0, 0xffffff);
        } else
        {
            resultFrames++;
            if(resultFrames > 90)
            {
                changeState((byte)7);
                resultFrames = 0;
            } else
            if(resultFrames > 60)
                drawScores(g);
            else
            if(resultFrames > 0)
                resultScreen.drawLose(g);
        }
        drawBottomSoftkeys(g, 0, 1);
    }

    /**
     * End sequence: the same reveal, then the end text until frame 25, scores until frame 55, then
     * the continue screen.
     */
    private void paintEnd(Graphics g)
    {
        paintGame(g);
        if(resultStep < playerCount * 5 + 30)
        {
            drawRevealDice(g);
            drawOutlinedText((new StringBuffer("\u7ed3\u679c\u4e3a")).append(claimDice[0]).append("\u4e2a").append(claimDice[1]).toString(), 88, 32, g, 17, 0, 0xffffff);
        } else
        {
            resultFrames++;
            if(resultFrames > 55)
            {
                changeState((byte)7);
                resultFrames = 0;
            } else
            if(resultFrames > 25)
                drawScores(g);
            else
            if(resultFrames > 0)
                drawOutlinedText("\u672c\u5c40\u7ed3\u675f", 88, 104, g, 65, 0, 0xffffff);
        }
        drawBottomSoftkeys(g, 0, 1);
    }

    /**
     * Starts the reveal at step 0, with the grid at (53, 51).
     */
    private void resetRevealTimer()
    {
        resultStep = 0;
        resultX = 53;
        resultY = 51;
    }

    /**
     * Advances one step and draws the first resultStep dice: five per row, one row per player,
     * each row below that player's name. Names are drawn only for the rows reached so far.
     */
    private void drawRevealDice(Graphics g)
    {
        resultStep++;
        int k = 0;
        int l = 0;
        for(int i1 = 0; i1 < resultStep && i1 < playerCount * 5; i1++)
        {
            k = i1 / 5;
            l = i1 % 5;
            drawDie(g, resultX + l * 15, resultY + k * (lineHeight + 10 + 5) + lineHeight, players[k].dice[l]);
        }

        for(int j1 = 0; j1 <= k; j1++)
            drawOutlinedText(players[j1].nickname, resultX, resultY + j1 * (lineHeight + 10 + 5), g, 20, 0, 0xffffff);

    }

    /**
     * Continue prompt; handleContinueKeys answers it.
     */
    private void paintContinue(Graphics g)
    {
        paintGame(g);
        g.setColor(0xffffff);
        drawOutlinedText("\u662f\u5426\u7ee7\u7eed", 88, 104, g, 65, 0, 0xffffff);
        drawBottomSoftkeys(g, 0, 4);
    }

    /**
     * Sets the player count, and while firstLoad is set also allocates a fresh players array.
     * Later calls reset the entries of the existing array.
     */
    private static void setPlayerCount(int i)
    {
        if(firstLoad)
        {
            playerCount = i;
            players = new PlayerInfo[playerCount];
            for(int j = 0; j < playerCount; j++)
                players[j] = new PlayerInfo();

            for(int l = 0; l < playerCount; l++)
                players[l].reset();

            firstLoad = false;
        } else
        {
            playerCount = i;
            for(int k = 0; k < playerCount; k++)
                players[k].reset();

        }
    }

    /**
     * Maps the other players to screen positions relative to this player.
     */
    private void assignSeats()
    {
        seatSelf = selfIndex;
        // j is how many places after selfIndex player i sits, wrapped with % playerCount. With 4
        // players and selfIndex 2: player 3 becomes seatLeft, 0 seatTop and 1 seatRight.
        for(int i = selfIndex + 1; i < playerCount + selfIndex; i++)
        {
            int j = i - selfIndex;
            if(playerCount == 2)
            {
                if(j == 1)
                    seatTop = i % playerCount;
            } else
            if(playerCount == 3)
            {
                if(j == 1)
                    seatLeft = i % playerCount;
                else
                if(j == 2)
                    seatRight = i % playerCount;
            } else
            if(playerCount == 4)
            {
                if(j == 1)
                    seatLeft = i % playerCount;
                else
                if(j == 2)
                    seatTop = i % playerCount;
                else
                if(j == 3)
                    seatRight = i % playerCount;
            }
        }

    }

    /**
     * Bubble sort, ascending and in place. Each pass moves the largest remaining face to the end;
     * for example, 5, 1, 3 becomes 1, 3, 5.
     */
    private static void sortDice(byte dice[])
    {
        int j = 0;
        for(int k = 0; k < dice.length - 1; k++)
        {
            for(int l = 0; l < dice.length - 1 - j; l++)
                if(dice[l] > dice[l + 1])
                {
                    byte byte0 = dice[l];
                    dice[l] = dice[l + 1];
                    dice[l + 1] = byte0;
                }

            j++;
        }
    }

    /**
     * Switches screens: frees what the old state loaded and clears the pending key, so a press
     * meant for the old screen is not applied to the new one. It then loads what the new state
     * draws with. Screen helpers are built new each time, so their state does not carry over.
     */
    private void changeState(byte state)
    {
        releaseImages(screenState);
        keyCode = 1000;
        scrollX = 40;
        // Any countdown stops here, before the switch, so the turn timer that states 1 and 2 start
        // runs on.
        countdown = -1;
        switch(state)
        {
        default:
            break;

        case 6:
            // The rules screen starts a round, so results from the last round are cleared.
            if(players != null)
            {
                for(int i = 0; i < playerCount; i++)
                    players[i].reset();

            }
            rulesScreen = new RulesScreen(this);
            diceImage = loadImage("gamecn/xdice");
            break;

        case 0:
            diceImage = loadImage("gamecn/xdice");
            winRateImage = loadImage("gamecn/shenglv");
            rollScreen = new DiceRoller(this);
            break;

        case 1:
            boardScreen = new DiceBoard(this);
            diceImage = loadImage("gamecn/xdice");
            winRateImage = loadImage("gamecn/shenglv");
            loadImage("gamecn/shuzi");
            loadImage("gamecn/kuang");
            hornImage = loadImage("gamecn/niutou");
            startTimer();
            break;

        case 2:
            boardScreen = new DiceBoard(this);
            bidScreen = new BidScreen(this);
            diceImage = loadImage("gamecn/xdice");
            winRateImage = loadImage("gamecn/shenglv");
            hornImage = loadImage("gamecn/niutou");
            startTimer();
            break;

        case 3:
        case 4:
            diceImage = loadImage("gamecn/xdice");
            resultScreen = new ResultScreen(this);
            winRateImage = loadImage("gamecn/shenglv");
            resetRevealTimer();
            break;

        case 5:
            resultFrames = 0;
            diceImage = loadImage("gamecn/xdice");
            winRateImage = loadImage("gamecn/shenglv");
            resetRevealTimer();
            break;

        case 7:
            // Blanks the dice in the bottom bar between rounds.
            for(int j = 0; j < 5; j++)
                diceShown[j] = 7;

            rebuildPlayerBar();
            diceImage = loadImage("gamecn/xdice");
            break;
        }
        screenState = state;
    }

    /**
     * Drops references held for a state. Case 6 falls through to case 7, so leaving the rules
     * screen also drops diceImage. System.gc then asks the VM to reclaim them.
     */
    private void releaseImages(byte state)
    {
        switch(state)
        {
        default:
            break;

        case 6:
            rulesScreen = null;
        case 7:
            diceImage = null;
            break;

        case 0:
            diceImage = null;
            winRateImage = null;
            rollScreen = null;
            break;

        case 1:
            boardScreen = null;
            diceImage = null;
            winRateImage = null;
            hornImage = null;
            break;

        case 2:
            boardScreen = null;
            bidScreen = null;
            diceImage = null;
            winRateImage = null;
            hornImage = null;
            break;

        case 3:
        case 4:
            resultScreen = null;
            winRateImage = null;
            break;

        case 5:
            winRateImage = null;
            break;
        }
        System.gc();
    }
    /**
     * Sets the hint texts, the horn slot positions and the starting static values; keyCode starts
     * at 1000 (no key) and repaintEnabled starts true.
     */
    static
    {
    	hintLines = (new String[] {
    			  "\u8bf7\u9009\u62e9\u70b9\u6570\u548c\u4e2a\u6570\uff0c\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u63a7\u5236\u65b9\u5411,\u4e2d\u95f4\u952e\u786e\u5b9a,1\u4e0d\u9009\u53ef\u505a\u767d\u642d", "\u7b49\u5f85\u5176\u4ed6\u4eba\u64cd\u4f5c\uff0c\u725b\u5934\u8df3\u52a8\u7684\u4eba\u6b63\u5728\u64cd\u4f5c", "\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u63a7\u5236\u65b9\u5411,\u4e2d\u95f4\u952e\u786e\u5b9a,\u70b9\u6570\u548c\u5fc5\u987b\u5927\u4e8e\u4e0a\u5bb6"
    			});
        hornXs = (new int[] {
            26, 0, 127, 152
        });
        hornYs = (new int[] {
            163, 31, 9, 131
        });
        selfIndex = 0;
        playerCount = 0;
        currentTurn = -1;
        lastTurn = -1;
        keyCode = 1000;
        repaintEnabled = true;
        bannerText = "";
        pendingScreenText = "";
    }

}
