/*
 * Runs the game hall's user interface on one full-screen canvas as a state machine keyed by
 * screenState. A background thread in run() polls server replies, counts frames in tickCount and
 * repaints; paint() calls one draw method per scene, and some draw methods change scene
 * themselves. keyPressed wraps selectedRow within itemCount and selectedCol within itemTotal, then
 * handleKeyAction acts for the scene, while text input uses Forms built in switchScene and
 * answered in commandAction. Server requests enter loading scene 125 with nextScreen set, and
 * run() switches to nextScreen once pendingSwitch is set.
 */
package unnamed;

import hall2.YellzoneGame;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Acts as the canvas, the frame loop and the CommandListener of every Form it builds.
 * openGameByType hands this object to each game canvas it creates, and returnFromGame is the
 * public entry that brings the hall back to the display when a game ends.
 */
public final class GameHallScreen extends BaseCanvas implements HallHost, Runnable, CommandListener {

    /**
     * Codes of the games this package can open. openGameByType starts CQ and CN by exact match and
     * SM by suffix, and sortGameList puts these codes first. Index 0 is the entry checked for a
     * client update, and the points exchange uses indices 1 and 2 as its two columns (selectedCol
     * + 1).
     */
    private static final String[] gameTypeCodes = {"CQ", "SM", "CN"};
    /**
     * Created once in the static block. paint sets it on every frame, and list row heights and the
     * hint's y position are derived from its height.
     */
    private static final Font smallFont;
    /**
     * Body text for the upgrade scene 230. It starts as the built-in notice and is replaced by the
     * part after the first '&' in field 5 of the game list entry that triggered the update check.
     */
    private static String noticeText;
    /**
     * Frame numbers in the hallfonts strip for the six rows of the help tab, drawn top to bottom.
     */
    private static final byte[] menuFrameIds;
    /**
     * Frame numbers for the four account tab rows; its length is itemCount for scene 40.
     */
    private static final byte[] subMenuFrameIds;
    /**
     * One row of popup menu labels per origin scene: 35, then 40 or 75, then 55, 105, 108 and 109
     * map to rows 0 to 5 in both drawOptionMenu and switchScene(36), so the two switches must be
     * kept in step.
     */
    private static final int[][] menuItemIds;
    /**
     * Frame counter, raised once per run loop pass except while hidden in scene 200. Animations
     * take it modulo their frame count, the splash leaves after 20, and alertTicks drops every 10.
     */
    private int tickCount;
    /**
     * Cursor row. keyPressed wraps it in 0..itemCount-1, and each scene sets itemCount when it is
     * entered.
     */
    private byte selectedRow;
    /**
     * selectedRow as it was before the latest key. drawAvatarEdit puts it back when a move lands
     * past the last avatar, and scene 35 copies it before opening the popup menu.
     */
    private byte savedRow;
    /**
     * Cursor column, wrapped by keyPressed in 0..itemTotal-1. In the three hall tabs it is the tab
     * index (0 help, 1 account, 2 game list); in the table view it is the player index; on the
     * exchange screen it is the game column.
     */
    private byte selectedCol;
    /**
     * selectedCol before the latest key, restored together with savedRow.
     */
    private byte savedCol;
    /**
     * Scene that was showing when the loading scene 125 was entered. The tip dialog can return to
     * it, and switchScene(205) uses it as previousScreen when an error arrives during loading.
     */
    private int returnScene;
    /**
     * Fifteen image slots filled by loadImageSet. A slot's picture depends on the loaded set:
     * images[4] holds the row bar strip in sets 5 and 8 but the avatar strip in sets 35, 107 and
     * 109, so each draw method loads its set first.
     */
    private Image[] images;
    /**
     * Game action of the key being handled, or 0 after release or after a scene reset.
     * handleKeyAction tests it before falling back to keyCode.
     */
    private int gameAction;
    /**
     * Raw key code of the last press. Keys without a game action are tested here by their negative
     * codes, -5 to -8.
     */
    private int keyCode;
    /**
     * Text shown by the tip dialog, scene 205; set by handleServerReply, the room points checks
     * and returnFromGame.
     */
    private String errorMessage;
    /**
     * Refusal code from the server, normalised by handleServerReply. "EXITERR" makes any key in
     * the tip dialog clear the profile and go home, or exit when previousScreen is 0, and "RUNERR"
     * makes switchScene(205) open the table view instead of the dialog.
     */
    private String serverResult;
    /**
     * Two meanings. On the home menu it holds a one-frame cursor hint set by handleKeyAction (-2,
     * -1, 1 or 2) that drawHomeMenu resets to 0. In the room list it is the window offset: rows
     * scrollOffset - 3 to scrollOffset + 1 are visible, so it starts at 3.
     */
    private int scrollOffset;
    /**
     * Countdown for the loading scene. switchScene(125) sets 90 and run() takes one off every 10
     * ticks, so after about 900 frames still in 125 drawLoadingDots calls exitApp(false).
     */
    private int alertTicks;
    /**
     * Two uses. In the table view it means this user may start the game, so FIRE sends code 38 and
     * two buttons are drawn. On the personal info screen it stays true until an editor is opened
     * with code -6, and while it is true the back key skips the save prompt.
     */
    private boolean hasNextPage;
    /**
     * The run loop continues while this is true.
     */
    private boolean running;
    /**
     * Row count used for vertical wrapping; set per scene, such as 3 on the home menu, 6 on the
     * help tab or the number of tables in the seat list.
     */
    private byte itemCount;
    /**
     * Frame countdown. On the home menu the value 31 is turned into 16 by drawHomeMenu, which then
     * counts down to 0 while the rows slide in. On the sending screen it starts at 0 and falls
     * below -50 after 50 frames, when the caption changes.
     */
    private int animCounter;
    /**
     * Seat map per table, built in switchScene(108): seatGrid[t][k] is a 1-based index into
     * searchResults, or 0 for an empty place. Places fill from k = 0, so seatGrid[t][0] == 0 means
     * the table is empty.
     */
    private byte[][] seatGrid;
    /**
     * Form currently shown for text input, rebuilt by each form scene.
     */
    private Form form;
    /**
     * Text fields of the current form. Indices follow the scene: registration uses 1 and 2, login
     * and the nickname and birthday forms use 0 and 1, and the one-field forms use 0.
     */
    private TextField[] textFields;
    /**
     * Commands of the current form; commandAction compares the incoming command with commands[0]
     * (confirm) and commands[1] (cancel).
     */
    private Command[] commands;
    /**
     * Exclusive choice of the current form: gender in registration and the gender edit, search
     * type in the search form.
     */
    private ChoiceGroup choiceGroup;
    /**
     * Number typed on the exchange or recharge dialog, built digit by digit with at most nine
     * digits.
     */
    private int inputNumber;

    /**
     * MIDlet that owns this canvas; used for Display.getDisplay, platformRequest and destroyApp.
     */
    private YellzoneGame midlet;
    /**
     * Column count for horizontal wrapping: 3 for the hall tabs, 2 on the message tabs, the player
     * count in the table view and the result count in the search results.
     */
    private int itemTotal;
    /**
     * Scene that opened the popup menu 36; menu actions and the back key are chosen by it.
     */
    private int menuOrigin;
    /**
     * Cursor saved when the popup menu opened. The back key restores it, and the game list menu's
     * row 0 opens the game at menuOriginRow.
     */
    private byte menuOriginRow;
    private byte menuOriginCol;
    /**
     * Display passed to the main constructor; used to bring this canvas back after a form or
     * alert.
     */
    private Display display;
    /**
     * False when the account changed at login, which tells switchScene(35) to request user info
     * (code 65) before anything else.
     */
    private boolean userInfoFetched;

    /**
     * Pixel offsets inside a seat-list cell, relative to its top-left corner. The compact ones
     * serve tables with more than four seats, the others tables with two to four.
     */
    private static final byte[] compactTableNoOffset;
    private static final byte[] tableNoOffset;
    private static final byte[] compactCountOffset;
    /**
     * Position of the table picture in layouts 2 to 4; tableNoOffset is where its two-digit number
     * goes.
     */
    private static final byte[] tableOffset;
    private static final byte[] compactTableOffset;
    /**
     * Chair positions for layouts 2, 3 and 4, one {x, y} pair per seat; seated avatars are drawn 4
     * px to the left of their chair.
     */
    private static final byte[][] seatPos2;
    private static final byte[][] seatPos3;
    private static final byte[][] seatPos4;
    /**
     * Ten marker positions for the compact layout, one per place index.
     */
    private static final byte[][] seatPos5;
    /**
     * Game column last used on the exchange screen. switchScene(118) restores it, and dialog 119
     * compares the typed amount with scoreTable[exchangeCol + 2].
     */
    private byte exchangeCol;
    /**
     * Set most recently requested from loadImageSet. It starts at -100, a value no caller passes,
     * so the first call always loads.
     */
    private short loadedImageSet;
    /**
     * Row in gameList of the game being opened or downloaded; -1 until one is chosen.
     */
    private int selectedGameIndex;
    /**
     * Milliseconds the run loop sleeps per frame: 50 while the home menu slides in and in
     * registration, 100 otherwise.
     */
    private int frameDelay;
    /**
     * Last message taken from NetworkClient during paint.
     */
    private String pendingText;
    /**
     * True until the update check has passed once, so later connects skip the version comparison.
     */
    private boolean checkingUpdate;
    /**
     * Set when the newer version string ends in '1'; declining such an update exits the app.
     */
    private boolean mandatoryUpdate;

    /**
     * Builds the canvas without a MIDlet or Display and without starting the run loop; only the
     * splash image set is loaded.
     */
    public GameHallScreen() {
        tickCount = 0;
        scrollOffset = 0;
        alertTicks = 0;
        initState();
    }

    /**
     * Main constructor. The splash (scene 0) stays current, nextScreen 8 is where the sending
     * screen goes after connecting, and code 2 is sent before the frame loop starts.
     */
    public GameHallScreen(YellzoneGame midletRef, Display display) {
        // The update check compares this string with field 2 of the game list entry for
        // gameTypeCodes[0].
        session.clientVersion = "11071";
        setFullScreenMode(true);
        midlet = midletRef;
        selectedGameIndex = -1;
        this.display = display;
        initState();
        previousScreen = screenState;
        nextScreen = 8;
        pendingText = null;
        sendCommand(2, "");
        animCounter = 31;
        resetView();
        running = true;
        checkingUpdate = true;
        mandatoryUpdate = false;
        frameDelay = 100;
        // Started last, so run() sees frameDelay, running and the other fields already set.
        new Thread(this).start();
    }

    /**
     * Allocates the image slots before loading set 0, since loadImageSet writes into the array;
     * the -100 marker makes that first load happen.
     */
    private void initState() {
        images = new Image[15];
        hasNextPage = false;
        loadedImageSet = -100;
        loadImageSet((short) 0);
        screenState = 0;
    }

    /**
     * Public exit entry; goes through exitApp(true), which logs out before the app ends.
     */
    public final void exitGame() {
        exitGameFlow();
    }

    /**
     * Draws one frame for screenState. Scenes without a case, such as the Form scenes, draw
     * nothing on the canvas here.
     */
    public final void paint(Graphics graphics) {
        // bgImage comes from the base class; anchor 20 is TOP | LEFT.
        if (bgImage != null) {
            graphics.drawImage(bgImage, 0, 208, 20);
        }

        // Clips to the 176 x 208 screen that every layout in this class is drawn for.
        graphics.setClip(0, 0, 176, 208);
        graphics.setFont(smallFont);

        switch (screenState) {
            case 0:
                drawSplash(graphics);
                break;
            case 5:
                drawSendingScreen(graphics);
                break;
            case 8:
                drawHomeMenu(graphics);
                break;
            case 15:
                drawSettings(graphics);
                break;
            case 20:
                drawCommunityHelp(graphics);
                break;
            case 25:
                drawServiceInfo(graphics);
                break;
            case 35:
                drawGameListTab(graphics);
                break;
            case 36:
                drawOptionMenu(graphics);
                break;
            case 40:
                drawAccountTab(graphics);
                break;
            case 42:
                drawAvatarEdit(graphics);
                break;
            case 46:
                drawPersonalInfo(graphics);
                break;
            case 55:
                drawPlayerSearchResult(graphics);
                break;
            case 60:
                drawFriendsTab(graphics);
                break;
            case 65:
                drawInboxTab(graphics);
                break;
            case 70:
                drawMessageContent(graphics);
                break;
            case 75:
                drawHelpTab(graphics);
                break;
            case 77:
                drawHelpInfo(graphics);
                break;
            case 80:
                drawBasicOps(graphics);
                break;
            case 85:
                drawChatFriends(graphics);
                break;
            case 95:
                drawRewardPlan(graphics);
                break;
            case 97:
                drawHelpMenu(graphics);
                break;
            case 98:
                drawDownloadGame(graphics);
                break;
            case 100:
                drawGameModeMenu(graphics);
                break;
            case 105:
                drawGameRoomList(graphics);
                break;
            case 108:
                drawSeatChoiceScreen(graphics);
                break;
            case 109:
                drawTableView(graphics);
                break;
            case 118:
                drawPointsExchange(graphics);
                break;
            case 119:
                drawExchangeInput(graphics);
                break;
            case 120:
                drawNoticeBoard(graphics);
                break;
            case 121:
                drawSaveConfirm(graphics);
                break;
            case 125:
                drawLoadingDots(graphics);
                break;
            case 130:
                drawRechargeDialog(graphics);
                break;
            case 200:
                drawBlackScreen(graphics);
                break;
            case 205:
                drawTipDialog(graphics);
                break;
            case 220:
                drawBackupMenu(graphics);
                break;
            case 230:
                drawUpgradeMenu(graphics);
                break;
            default:
                break;
        }

        // Color -1 is 0xFFFFFFFF, white; the version label is drawn after the scene so it sits
        // above it.
        graphics.setColor(-1);
        graphics.drawString("V 1.0.7", 175, 1,
                Graphics.TOP | Graphics.RIGHT);
        String message;
        // Each frame takes at most one pending message and keeps it in pendingText.
        if ((message = NetworkClient.get().takeMessage()) != null) {
            pendingText = message;
        }
    }

    /**
     * Waits for the connection. Once connected it makes the same update check as switchScene(5)
     * and leaves, either to the upgrade scene or to nextScreen; until then it animates clouds, a
     * spinner and a caption.
     */
    private void drawSendingScreen(Graphics graphics) {
        if (connected) {
            if (checkingUpdate) {
                for (int i = 0; i < gameList.length; i++) {
                    // An update is offered when the entry for gameTypeCodes[0] carries a version
                    // in field 2 different from the client's. Example: against client 11071, an
                    // entry version 11081 differs and ends in '1', so scene 230 opens with the
                    // update marked mandatory.
                    if (gameList[i][0].equals(gameTypeCodes[0])
                            && !session.clientVersion.equals(gameList[i][2])) {
                        System.out.println("进入自动更新程序");
                        if (gameList[i][2].endsWith("1")) {
                            mandatoryUpdate = true;
                        }
                        updateEntryIdx = i;
                        noticeText = StringUtil.split(gameList[i][5], '&', 2)[1];
                        switchScene(230);
                        return;
                    }
                }
                // No update needed, so later connects skip the check.
                checkingUpdate = false;
            }
            switchScene(nextScreen);
            return;
        }
        // Set 5 holds the cloud, spinner, link and title images used below.
        loadImageSet((short) 5);

        animCounter--;
        graphics.setColor(0x08D7FF);
        graphics.fillRect(0, 0, 176, 208);
        // The cloud x runs from -76 to 175: a 76-px-wide cloud enters at the left edge and has
        // reached the right edge when the value wraps after 252 ticks. x2 moves twice as fast.
        int x1 = tickCount % 252 - 76;
        int x2 = tickCount * 2 % 252 - 76;

        drawFrameImage(graphics, images[8], x2, 110, 76, 38, 1, 0);

        drawFrameImage(graphics, images[8], x1, 10, 76, 38, 2, 0);
        graphics.drawImage(images[7], 88, 74, 17);
        graphics.drawImage(images[3], 0, 208, 36);
        graphics.drawImage(images[5], 88, 3, 17);
        graphics.drawImage(images[13], 88, 104, 33);
        // Centers a 23-px spinner frame inside the link image; tickCount % 12 + 1 cycles its
        // twelve frames.
        drawFrameImage(graphics, images[9], (176 - images[13].getWidth()) / 2 + 10, 81
                - (images[13].getHeight() - images[9].getHeight()) / 2, 23, 23, tickCount % 12 + 1, 0);
        graphics.setColor(0xFC9717);
        // The caption switches to the receiving text once animCounter, 0 when scene 5 was entered,
        // has fallen past -50.
        if (animCounter > -50) {
            graphics.drawString("数据发送中", 88, 104
                    - (images[13].getHeight() - smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.drawString("数据接收中", 88, 104
                    - (images[13].getHeight() - smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Home menu: three rows (frames 1, 2 and 6 of the label strip) slide in one after another,
     * then show a cursor on the selected row.
     */
    private void drawHomeMenu(Graphics graphics) {
        loadImageSet((short) 8);
        int[] slideX = {129, 30, 42, 38, 41};
        int[] rowIds = {1, 2, 6};
        graphics.setColor(0x08D7FF);
        graphics.fillRect(0, 0, 176, 208);

        // The constructor and switchScene(1) set 31; the first frame drawn turns that into 16,
        // starting a 15-frame slide-in. switchScene(8) leaves animCounter alone, so a later return
        // to the menu, with the counter at 0 or below, shows the rows at once.
        if (animCounter == 31) {
            animCounter = 16;
        }
        int x1 = tickCount % 252 - 76;
        int x2 = tickCount * 2 % 252 - 76;
        drawFrameImage(graphics, images[8], x2, 51, 76, 38, 1, 0);
        drawFrameImage(graphics, images[8], x1, 10, 76, 38, 2, 0);
        graphics.drawImage(images[7], 88, 74, 17);
        graphics.drawImage(images[3], 0, 208, 36);
        graphics.drawImage(images[5], 88, 3, 17);
        if (animCounter > 0) {
            // step runs from 1 to 15. full is the number of rows already in place, and rest
            // indexes slideX for the row sliding in. For example, step 7 gives full 1 and rest 1:
            // row 0 is settled and row 1 is drawn mirrored at 176 - 30 - 97 = 49.
            int step = 16 - animCounter;
            if (step > 0) {
                int full = (step - 1) / 5;
                int rest = (step - 1) % 5;
                for (int i = 0; i < full; i++) {
                    drawFrameImage(graphics, images[4], 39, 100 + i * 19, 97, 19, 1, 0);
                    drawFrameImage(graphics, images[6], 60, 100 + i * 19 + 3, 55, 13, rowIds[i], 0);
                }

                // Even rows slide in from the slideX positions and odd rows from the mirrored ones.
                // The last slideX entry, 41, sits near the resting x of 39.
                if (full % 2 == 0) {
                    drawFrameImage(graphics, images[4], slideX[rest], 100 + full * 19, 97, 19, 1, 0);

                    drawFrameImage(graphics, images[6], slideX[rest] + 21, 100 + full * 19 + 3, 55, 13,
                            rowIds[full], 0);
                } else {
                    drawFrameImage(graphics, images[4], 176 - slideX[rest] - 97, 100 + full * 19, 97, 19,
                            1, 0);

                    drawFrameImage(graphics, images[6], 176 - slideX[rest] - 97 + 21, 100 + full * 19 + 3,
                            55, 13, rowIds[full], 0);
                }
            }
            // Counts down to 0; handleKeyAction ignores keys in scene 8 until it is below 1.
            animCounter--;
        } else {
            for (int i = 0; i < rowIds.length; i++) {
                if (selectedRow == i) {
                    // scrollOffset carries the last key for one frame: -1 and 1 draw the cursor
                    // half a row up or down, -2 and 2 (a wrap) draw it at the menu's middle, 100 +
                    // 3 * 19 / 2 = 128. Each resets it to 0 so the next frame uses the animated
                    // default.
                    switch (scrollOffset) {
                        case -2:
                            drawFrameImage(graphics, images[9], 15, 100 + itemCount * 19 / 2, 23, 22, 4, 0);
                            drawFrameImage(graphics, images[9], 137, 100 + itemCount * 19 / 2, 23, 22, 4, 0);

                            scrollOffset = 0;
                            break;
                        case -1:
                            drawFrameImage(graphics, images[9], 15, 100 + i * 19 - 9, 23, 22, 4, 0);
                            drawFrameImage(graphics, images[9], 137, 100 + i * 19 - 9, 23, 22, 4, 0);
                            scrollOffset = 0;
                            break;
                        case 1:
                            drawFrameImage(graphics, images[9], 15, 100 + i * 19 + 9, 23, 22, 1, 0);
                            drawFrameImage(graphics, images[9], 137, 100 + i * 19 + 9, 23, 22, 1, 0);
                            scrollOffset = 0;
                            break;
                        case 2:
                            drawFrameImage(graphics, images[9], 15, 100 + itemCount * 19 / 2, 23, 22, 1, 0);
                            drawFrameImage(graphics, images[9], 137, 100 + itemCount * 19 / 2, 23, 22, 1, 0);

                            scrollOffset = 0;
                            break;
                        default:
                            drawFrameImage(graphics, images[9], 15, 100 + i * 19, 23, 22, tickCount % 4 + 1, 0);
                            drawFrameImage(graphics, images[9], 137, 100 + i * 19, 23, 22, tickCount % 4 + 1, 0);
                            break;
                    }

                    // The selected row uses bar frame 2 and label frame rowIds[i] + 6.
                    drawFrameImage(graphics, images[4], 39, 100 + i * 19, 97, 19, 2, 0);

                    drawFrameImage(graphics, images[6], 60, 100 + i * 19 + 3, 55, 13, rowIds[i] + 6, 0);
                } else {
                    drawFrameImage(graphics, images[4], 39, 100 + i * 19, 97, 19, 1, 0);

                    drawFrameImage(graphics, images[6], 60, 100 + i * 19 + 3, 55, 13, rowIds[i], 0);
                }
            }

            // The slide-in is over, so the run loop goes back from the 50 ms set by switchScene(8)
            // to 100 ms.
            frameDelay = 100;
        }
    }

    /**
     * The right soft key icon appears only when field 3 of the chosen entry holds a download
     * address instead of "NULL", the same test the scene's key handler makes before calling
     * platformRequest.
     */
    private void drawDownloadGame(Graphics graphics) {
        if (!gameList[selectedGameIndex][3].equals("NULL")) {
            drawTitledPanel(graphics, "游戏下载", 9, 1, false);
        } else {
            drawTitledPanel(graphics, "游戏下载", -1, 1, false);
        }

        TextRenderer.get().drawBox(graphics, 10, 21, 156, 161, true, false);
    }

    private void drawHelpMenu(Graphics graphics) {
        drawTitledPanel(graphics, "游戏帮助说明", 10, 1, false);

        TextRenderer.get().drawBox(graphics, 10, 21, 156, 161, true, false);
    }

    private void drawHelpInfo(Graphics graphics) {
        drawTitledPanel(graphics, "游戏帮助信息", 1, -1, false);

        TextRenderer.get().drawBox(graphics, 10, 21, 156, 161, true, false);
    }

    private void drawUpgradeMenu(Graphics graphics) {
        drawTitledPanel(graphics, "游戏升级", 4, 3, false);
        // Shows noticeText, put into TextRenderer by switchScene(230).
        TextRenderer.get().drawBox(graphics, 10, 21, 156, 161, true, false);
    }

    private void drawBackupMenu(Graphics graphics) {
        drawTitledPanel(graphics, "帐户备份", 4, 5, false);
        // Shows the registration result text set by switchScene(220).
        TextRenderer.get().drawBox(graphics, 10, 21, 156, 161, true, false);

    }

    /**
     * Shares drawPopupFrame with the exchange dialog; only the title frame differs, 40 here and 39
     * there.
     */
    private void drawRechargeDialog(Graphics graphics) {
        drawPopupFrame(graphics, 0, 124, 40);
    }

    private void drawExchangeInput(Graphics graphics) {
        drawPopupFrame(graphics, 0, 124, 39);
    }

    /**
     * Exchange screen. selectedCol picks the game, two columns since itemTotal is
     * gameTypeCodes.length - 1, and selectedRow picks one of two directions, opening dialog 119 or
     * 130 on FIRE.
     */
    private void drawPointsExchange(Graphics graphics) {
        // Set 118 has no case in loadImageSet, so the slots keep the previous set's images, but
        // the recorded set changes and the next request for any set reloads.
        loadImageSet((short) 118);

        // Names for columns 0 and 1, matching gameTypeCodes[1] and gameTypeCodes[2].
        String[] names = {"十面埋伏", "吹牛"};
        String[] infos = ratioInfo;
        // Keeps the column valid when itemTotal is smaller than the column already selected.
        if (selectedCol > itemTotal - 1) {
            selectedCol = (byte) (itemTotal - 1);
        }
        drawTitledPanel(graphics, "积分兑换", 1, -1, true);
        graphics.setColor(0x7D0000);
        drawFrameImage(graphics, images[1], 22, 42, 7, 7, 1, 0);
        drawFrameImage(graphics, images[1], 147, 42, 7, 7, 2, 0);
        graphics.drawString(names[selectedCol], 88, 46 - smallFont.getHeight() / 2,
                17 | Graphics.TOP);
        // ratioInfo is null until the server data arrives; field 1 is a ratio and field 2 a
        // percentage. With ratio 10 the strings are "1:10" and "10:1"; both have the same length,
        // so either one centers the other in 7-px digits.
        if (infos != null) {
            String oneToRatio = new StringBuffer("1:").append(infos[1]).toString();
            String ratioToOne = new StringBuffer(String.valueOf(infos[1])).append(":1").toString();
            String feeText = new StringBuffer(String.valueOf(infos[2])).append("%").toString();
            if (selectedRow == 0) {
                drawFrameImage(graphics, images[11], 41, 60, 94, 11, 1, 0);

                drawTextImage(graphics, ratioToOne, (176 - 7 * oneToRatio.length()) / 2, 76);
            } else {
                drawFrameImage(graphics, images[11], 41, 60, 94, 11, 3, 0);

                drawTextImage(graphics, oneToRatio, (176 - 7 * ratioToOne.length()) / 2, 76);
            }

            drawFrameImage(graphics, images[11], 33, 91, 94, 11, 2, 0);

            drawTextImage(graphics, feeText, 129, 91);
        } else {
            graphics.setColor(0, 0, 0);
            graphics.drawString("数据载入中，请稍候...", 88, 70, 17 | Graphics.TOP);
        }

        // Two stacked bars: the selected row's bar is orange, the other black and grey, and the
        // hand image moves down 13 px per row.
        if (selectedRow == 0) {
            graphics.setColor(0);
            graphics.fillRect(50, 107, 76, 15);
            graphics.setColor(112, 112, 112);
            graphics.fillRect(50, 109, 74, 5);
            graphics.setColor(236, 98, 4);
            graphics.fillRect(50, 120, 76, 15);
            graphics.setColor(243, 151, 0);
            graphics.fillRect(50, 122, 74, 5);
        } else {
            graphics.setColor(236, 98, 4);
            graphics.fillRect(50, 107, 76, 15);
            graphics.setColor(243, 151, 0);
            graphics.fillRect(50, 109, 74, 5);
            graphics.setColor(0);
            graphics.fillRect(50, 120, 76, 15);
            graphics.setColor(112, 112, 112);
            graphics.fillRect(50, 122, 74, 5);
        }
        drawFrameImage(graphics, images[9], 52, 109, 72, 11, 1, 0);

        drawFrameImage(graphics, images[9], 52, 122, 72, 11, 2, 0);
        graphics.drawImage(images[8], 38, 109 + selectedRow * 13, 20);
        graphics.setColor(0x7d0000);
        // Points per game sit at scoreTable[selectedCol + 2] and hall points at scoreTable[0], as
        // filled by switchScene(118): column 0 is code index 1, stored at index 2.
        graphics.drawString(new StringBuffer(String.valueOf(names[selectedCol])).append("点数:").append(scoreTable[selectedCol + 2]).toString(), 88, 143,
                17 | Graphics.TOP);
        graphics.drawString(new StringBuffer("游戏积分:").append(scoreTable[0]).toString(), 88,
                128 + smallFont.getHeight() + 17, 17 | Graphics.TOP);
    }

    /**
     * Popup for typing an amount: three nested rounded boxes, a title frame, two corner key frames
     * and inputNumber drawn as 6-px digits.
     */
    private void drawPopupFrame(Graphics graphics, int x, int y, int frameId) {
        graphics.setColor(0x7d0000);
        graphics.fillRoundRect(x, y, 177, 84, 4, 4);
        graphics.setColor(236, 98, 4);
        graphics.fillRoundRect(x + 2, y + 2, 173, 80, 4, 4);
        graphics.setColor(252, 238, 252);
        graphics.fillRoundRect(x + 7, y + 7, 163, 70, 4, 4);

        drawFrameImage(graphics, images[0], x + 65, y + 10, 47, 12, frameId, 0);

        drawFrameImage(graphics, images[0], x + 10, y + 74 - 12, 47, 12, 45, 0);

        drawFrameImage(graphics, images[0], x + 167 - 23, y + 74 - 12, 47, 12, 55, 0);

        graphics.drawImage(images[7], x + (177 - images[7].getWidth()) / 2, y
                + (84 - images[7].getHeight()) / 2, 20);
        // Digits are drawn from the right, least significant first, starting 6 px left of x + 121.
        // Example: 305 puts 5 at x + 115, 0 at x + 109 and 3 at x + 103. Frame d + 1 draws digit
        // d, and an empty amount shows a single 0.
        int length = new String(new StringBuffer(String.valueOf(inputNumber)).toString()).length();
        int number = inputNumber;
        for (int i = 0; i < length; i++) {
            drawFrameImage(graphics, images[10], x + 177 - 56 - (i + 1) * 6, y
                    + (84 - images[10].getHeight()) / 2, 6, 5, number % 10 + 1, 0);
            number /= 10;
        }
    }

    /**
     * Table view: up to ten players per page in a 5 x 2 grid of 30-px cells, selectedCol being the
     * player index. The selected player's avatar, nickname and gender appear below, and the bottom
     * bar shows one button or, when hasNextPage allows starting, two.
     */
    private void drawTableView(Graphics graphics) {
        loadImageSet((short) 109);

        // Resets the cursor when the player list has fewer entries than its position.
        if (playerList != null) {
            if (selectedCol >= itemTotal) {
                selectedCol = 0;
                selectedRow = 0;
            }
        }
        // Page of ten holding the cursor; player 13 (index 12) is on page 1, which covers indices
        // 10 to 19.
        int page = selectedCol / 10;
        // session.tableNo is 0-based, so the title shows it plus one.
        drawTitledPanel(graphics, new StringBuffer(String.valueOf(session.areaName)).append(
                Integer.parseInt(session.tableNo) + 1).append("号桌").toString(), 1, 2, false);

        graphics.drawImage(images[5], 14, 19, 20);
        graphics.drawImage(images[8], 14 + images[8].getWidth(), 19, 20);
        graphics.drawImage(images[6], 84, 30, 20);
        // Arrows blink by one pixel on alternate ticks: left when a previous page exists, right
        // when itemTotal reaches past this page. With 23 players the last page is (23 - 1) / 10 =
        // 2.
        if (selectedCol > 9) {
            drawFrameImage(graphics, images[1], 7 + tickCount % 2, 47, 7, 7, 1, 0);
        }

        if (page < (itemTotal - 1) / 10) {
            drawFrameImage(graphics, images[1], 162 + tickCount % 2, 47, 7, 7, 2, 0);
        }

        int firstIndex = page * 10;
        int lastIndex = (page + 1) * 10 > itemTotal ? itemTotal : (page + 1) * 10;
        graphics.setColor(200, 200, 200);
        graphics.fillRect(7, 69, 162, 65);
        graphics.setColor(212, 140, 32);
        graphics.drawRect(7, 69, 162, 65);
        for (int i = 0; i < 10; i++) {
            int index = firstIndex + i;
            // Cell i sits in column i % 5 and row i / 5 of the grid.
            int cellX = 14 + i % 5 * 30;
            int cellY = 72 + i / 5 * 30;
            if (index == selectedCol) {
                graphics.setColor(255, 160, 160);
                graphics.fillRect(cellX, cellY, 28, 28);
            } else {
                graphics.setColor(0x9f9f9f);
                graphics.fillRect(cellX, cellY, 28, 28);
            }
            graphics.setColor(212, 140, 32);
            graphics.drawRect(cellX, cellY, 28, 28);
            graphics.setColor(0xFFFF00);
            graphics.drawRect(cellX + 1, cellY + 1, 26, 26);
            // The cell shows the avatar and a two-digit number badge. Example: index 11 is player
            // 12, giving tens frame 2 and ones frame 3, drawn as 1 and 2.
            if (index >= firstIndex && index < lastIndex) {
                int tens = (index + 1) / 10 + 1;
                int ones = (index + 1) % 10 + 1;
                int avatar = Integer.parseInt(playerList[index].avatarId) + 1;
                drawFrameImage(graphics, images[4], cellX + 2, cellY + 2, 24, 24, avatar, 0);
                graphics.setColor(212, 140, 32);
                graphics.fillRect(cellX + 14, cellY + 1, 13, 9);
                graphics.setColor(0xFFFF00);
                graphics.drawRect(cellX + 14, cellY + 1, 13, 9);
                drawFrameImage(graphics, images[9], cellX + 15, cellY + 3, 6, 5, tens, 0);
                drawFrameImage(graphics, images[9], cellX + 20, cellY + 3, 6, 5, ones, 0);
            } else {
                graphics.setColor(212, 140, 32);
                graphics.fillRect(cellX + 14, cellY + 1, 13, 9);
                graphics.setColor(0xFFFF00);
                graphics.drawRect(cellX + 14, cellY + 1, 13, 9);
            }
        }
        // Avatar ids are 0-based in the data and 1-based as frames; gender "0" is shown as male.
        if (itemTotal > 0) {
            drawFrameImage(graphics, images[4], 9, 136, 24, 24,
                    Integer.parseInt(playerList[selectedCol].avatarId) + 1, 0);
            graphics.setColor(238, 97, 0);
            graphics.drawString(new StringBuffer("昵称:").append(playerList[selectedCol].nickname).toString(), 39,
                    136, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("性别:").append(playerList[selectedCol].gender.equals("0") ? "男" : "女").toString(),
                    39, 154, Graphics.LEFT | Graphics.TOP);
        }
        // Bottom button bar; hasNextPage decides between the two-button and one-button form.
        graphics.setColor(0xFFC456);
        graphics.fillRoundRect(29, 171, 118, 9, 3, 3);
        graphics.setColor(238, 97, 0);
        graphics.fillRect(29, 179, 118, 6);
        graphics.drawRoundRect(29, 171, 118, 15, 3, 3);
        if (hasNextPage) {
            drawFrameImage(graphics, images[7], 33, 173, 55, 13, 1, 0);
            drawFrameImage(graphics, images[7], 88, 173, 55, 13, 2, 0);

        } else {
            drawFrameImage(graphics, images[7], 60, 173, 55, 13, 3, 0);

        }
    }

    /**
     * Error and tip dialog for scene 205. The message is put in TextRenderer by switchScene(205),
     * and clearText runs after each draw.
     */
    private static void drawTipDialog(Graphics graphics) {
        graphics.setColor(0x7d0000);
        graphics.fillRoundRect(34, 69, 108, 70, 5, 5);
        graphics.setColor(235, 97, 4);
        graphics.fillRoundRect(35, 70, 106, 68, 5, 5);
        graphics.setColor(0x7d0000);
        graphics.drawRoundRect(34, 69, 108, 70, 5, 5);
        graphics.setColor(252, 238, 252);
        graphics.fillRect(38, 87, 100, 50);
        graphics.drawString("友情提示!", 40, 71, Graphics.LEFT | Graphics.TOP);
        TextRenderer.get().drawBox(graphics, 38, 87, 96, 50, false, true);
        TextRenderer.get().clearText();
        // Fonts taller than 16 px push the hint up so it sits flush with the bottom; otherwise it
        // goes at y 192. drawLoadingDots, drawMenuList, drawHallFrame and drawTitledPanel repeat
        // this test.
        if (smallFont.getHeight() > 16) {
            TextRenderer.get().drawHint(graphics, 32, 208 - smallFont.getHeight(), 112);
        } else {
            TextRenderer.get().drawHint(graphics, 32, 192, 112);
        }
    }

    /**
     * Draws the popup menu for the scene that opened it, using the same origin-to-row map as
     * switchScene(36); an origin without a row draws nothing.
     */
    private void drawOptionMenu(Graphics graphics) {
        switch (menuOrigin) {
            case 35:
                drawMenuList(graphics, 0, selectedRow);
                return;
            case 40:
            case 75:
                drawMenuList(graphics, 1, selectedRow);
                return;
            case 55:
                drawMenuList(graphics, 2, selectedRow);
                return;
            case 105:
                drawMenuList(graphics, 3, selectedRow);
                return;
            case 108:
                drawMenuList(graphics, 4, selectedRow);
                return;
            case 109:
                drawMenuList(graphics, 5, selectedRow);
                break;
            default:
                break;
        }
    }

    /**
     * Hidden scene 200 is all black while run() only sleeps.
     */
    private static void drawBlackScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
    }

    /**
     * Loading box for scene 125, which is also where a request that never moves the app on ends
     * it.
     */
    private void drawLoadingDots(Graphics graphics) {
        graphics.setColor(0x7D0000);
        graphics.fillRoundRect(48, 84, 80, 40, 5, 5);
        graphics.setColor(0xEB6100);
        graphics.fillRoundRect(50, 86, 76, 36, 5, 5);
        graphics.setColor(252, 238, 252);
        graphics.fillRoundRect(54, 90, 68, 28, 5, 5);

        // Each dot count lasts two frames: ticks 0-1 give one dot, 8-9 give five, then it repeats.
        switch (tickCount % 10) {
            case 0:
            case 1:
                drawFrameImage(graphics, images[0], 61, 97, 47, 12, 20, 0);
                graphics.setColor(0x7D0000);
                graphics.drawString(".  ", 101, 94, 20);

                break;
            case 2:
            case 3:
                drawFrameImage(graphics, images[0], 61, 97, 47, 12, 20, 0);
                graphics.setColor(0x7D0000);
                graphics.drawString(".. ", 101, 94, 20);

                break;
            case 4:
            case 5:
                drawFrameImage(graphics, images[0], 61, 97, 47, 12, 20, 0);
                graphics.setColor(0x7D0000);
                graphics.drawString("...", 101, 94, 20);

                break;
            case 6:
            case 7:
                drawFrameImage(graphics, images[0], 61, 97, 47, 12, 20, 0);
                graphics.setColor(0x7D0000);
                graphics.drawString("....", 101, 94, 20);
                break;
            case 8:
            case 9:
                drawFrameImage(graphics, images[0], 61, 97, 47, 12, 20, 0);
                graphics.setColor(0x7D0000);
                graphics.drawString(".....", 101, 94, 20);

                break;
            default:
                break;
        }
        // alertTicks reaches 0 about 900 frames after entering 125 without leaving it.
        if (alertTicks <= 0) {
            exitApp(false);

        }
        if (smallFont.getHeight() > 16) {
            TextRenderer.get().drawHint(graphics, 32, 208 - smallFont.getHeight(), 112);
        } else {
            TextRenderer.get().drawHint(graphics, 32, 192, 112);
        }
    }

    /**
     * Shows the announcement set by switchScene(120) while the login request runs. Keys do nothing
     * here; run() leaves to nextScreen, 35, when pendingSwitch is set.
     */
    private void drawNoticeBoard(Graphics graphics) {
        drawTitledPanel(graphics, "公告信息", -1, -1, false);
        graphics.setColor(0x7D0000);
        TextRenderer.get().drawBox(graphics, 10, 30, 156, 130, false, true);
        TextRenderer.get().clearText();
        graphics.drawImage(images[11], 31, 165, 20);
        drawFrameImage(graphics, images[10], 104, 170, 40, 10, tickCount % 3 + 1, 0);
    }

    private void drawSeatChoiceScreen(Graphics graphics) {
        // roomInfo field 3 is the seat count per table.
        drawSeatChoice(graphics, Integer.parseInt(roomInfo[3]));
    }

    /**
     * Room list: five visible rows 28 px apart, from scrollOffset - 3 to scrollOffset + 1.
     * Example: with 8 rooms and scrollOffset 5, rooms 2 to 6 show, and both arrows appear since 5
     * > 3 and 8 - 5 > 2.
     */
    private void drawGameRoomList(Graphics graphics) {
        drawTitledPanel(graphics, "游戏房间列表", 1, 2, true);

        if (scrollOffset > 3) {
            drawFrameImage(graphics, images[1], 84, 30 + tickCount % 2, 7, 7, 3, 0);
        }

        if (itemCount - scrollOffset > 2) {
            drawFrameImage(graphics, images[1], 84, 179 + tickCount % 2, 7, 7, 4, 0);
        }

        int first = scrollOffset - 3;
        int last = scrollOffset + 2 < itemCount ? scrollOffset + 2
                : itemCount;
        // Highlight position within the window, equal to selectedRow - first.
        int highlightY = selectedRow - scrollOffset + 3;
        graphics.setColor(255, 160, 160);
        graphics.fillRect(7, 39 + highlightY * 28, 162, 18);
        graphics.setColor(0x7d0000);
        for (int i = first; i < last; i++) {
            // Room field 0 is the name and field 4 the number shown in brackets.
            graphics.drawString(new StringBuffer(String.valueOf(roomList[i][0]))
                    .append("(").append(roomList[i][4]).append("人)").toString(), 88,
                    (i - first) * 28 + 29 + 7 + 3, 17 | Graphics.TOP);
        }
    }

    /**
     * Two options 69 px apart; the highlight lands at y 67 for row 0 and 136 for row 1.
     */
    private void drawGameModeMenu(Graphics graphics) {
        drawTitledPanel(graphics, "游戏模式", 1, 3, true);
        graphics.setColor(255, 160, 160);
        graphics.fillRect(7, 69 * (selectedRow + 1) - 2, 162, 18);
        drawFrameImage(graphics, images[0], 64, 69, 47, 12, 9, 0);

        drawFrameImage(graphics, images[0], 64, 138, 47, 12, 8, 0);
    }

    private void drawRewardPlan(Graphics graphics) {
        drawTitledPanel(graphics, "奖励计划", 1, 0, false);

        TextRenderer.get().drawBox(graphics, 10, 32, 156, 150, true, false);
    }

    private void drawChatFriends(Graphics graphics) {
        drawTitledPanel(graphics, "聊天交友", 1, 0, false);

        TextRenderer.get().drawBox(graphics, 10, 32, 156, 150, true, false);
    }

    private void drawBasicOps(Graphics graphics) {
        drawTitledPanel(graphics, "基本操作", 1, 0, false);

        TextRenderer.get().drawBox(graphics, 10, 32, 156, 150, true, false);
    }

    /**
     * Hall help tab. selectedCol is the tab: 0 draws here, while 1 and 2 switch to the account and
     * game list tabs from inside paint.
     */
    private void drawHelpTab(Graphics graphics) {
        switch (selectedCol) {
            case 0: {
                drawHallFrame(graphics, 1);
                graphics.setColor(255, 160, 160);
                graphics.fillRoundRect(66, 82 + selectedRow * 16, 49, 16, 3, 3);
                // Six rows 16 px apart, drawn from the last up; the cursor row gets icon frame 4,
                // the rest frame 5.
                for (int i = 6; --i >= 0;) {
                    if (i == selectedRow) {
                        drawFrameImage(graphics, images[6], 52, 84 + i * 16, 14, 14, 4, 0);

                    } else {
                        drawFrameImage(graphics, images[6], 52, 84 + i * 16, 14, 14, 5, 0);
                    }
                    drawFrameImage(graphics, images[0], 67, 84 + i * 16, 47, 12, menuFrameIds[i], 0);
                }

                return;
            }
            case 1:
                switchScene(40);
                return;
            case 2:
                // Entering 125 first stores this scene in returnScene. Clearing gameList then
                // makes switchScene(35) request the list with nextScreen 35, so the loading dots
                // stay up until the reply.
                switchScene(125);
                gameList = null;
                switchScene(35);
                break;
            default:
                break;
        }
    }

    /**
     * Header from fields 2 and 0 of the selected message; the body, field 4, was put in
     * TextRenderer by switchScene(70).
     */
    private void drawMessageContent(Graphics graphics) {
        drawTitledPanel(graphics, "信息内容", 1, 0, true);
        graphics.setColor(0x7D0000);
        graphics.drawString(new StringBuffer(String.valueOf(messages[selectedRow][2])).append("于")
                .append(messages[selectedRow][0]).append("发送的消息:").toString(), 9,
                31, Graphics.LEFT | Graphics.TOP);
        TextRenderer.get().drawBox(graphics, 9, 50, 158, 130, true, false);
    }

    /**
     * Inbox tab, pages of four messages 16 px apart. Example: selectedRow 5 gives first 4, the
     * highlight on the page's second row, and an up arrow since 5 > 3.
     */
    private void drawInboxTab(Graphics graphics) {
        drawTitledPanel(graphics, "我的信息", 1, 0, true);
        graphics.setColor(180, 180, 180);
        graphics.fillRoundRect(8, 30, 80, 30, 5, 5);
        graphics.setColor(255, 160, 160);
        graphics.fillRoundRect(88, 30, 80, 30, 5, 5);
        graphics.fillRoundRect(8, 50, 160, 134, 5, 5);
        graphics.setColor(0x000000);
        graphics.drawString("好友信息", 48, 33, 17 | Graphics.TOP);
        graphics.setColor(0x7d0000);
        graphics.drawString("我的信箱", 128, 33, 17 | Graphics.TOP);
        graphics.setColor(255, 239, 250);
        graphics.fillRect(10, 53, 156, 128);
        graphics.setColor(0x7d0000);
        graphics.drawRect(10, 52, 156, 130);
        int first = selectedRow / 4 * 4;
        int count;
        if (selectedRow > 3) {
            drawFrameImage(graphics, images[1], 84, 52, 7, 7, 3, 0);
        }

        // A full page of four is drawn when more than three messages remain from first, otherwise
        // only what is left.
        if (itemCount - first > 3) {
            count = 4;
            drawFrameImage(graphics, images[1], 84, 175, 7, 7, 4, 0);
        } else {
            count = itemCount - first;
        }

        graphics.setColor(255, 160, 160);
        graphics.fillRect(11, 60 + selectedRow % 4 * 16, 154, 16);
        graphics.setColor(0x7d0000);
        for (int i = first; i < first + count; i++) {
            graphics.drawString(new StringBuffer(String.valueOf(messages[i][2])).append(
                    "...")
                    .append(messages[i][0]).toString(), 13,
                    61 + (i - first) * 16, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Friends tab: the inbox frame with the tab highlight swapped, showing only a fixed text.
     */
    private void drawFriendsTab(Graphics graphics) {
        drawTitledPanel(graphics, "我的信息", 1, 0, true);
        graphics.setColor(180, 180, 180);
        graphics.fillRoundRect(88, 30, 80, 30, 5, 5);
        graphics.setColor(255, 160, 160);
        graphics.fillRoundRect(8, 30, 80, 30, 5, 5);
        graphics.fillRoundRect(8, 50, 160, 134, 5, 5);
        graphics.setColor(0);
        graphics.drawString("我的信箱", 128, 33, 17 | Graphics.TOP);
        graphics.setColor(0x7d0000);
        graphics.drawString("好友信息", 48, 33, 17 | Graphics.TOP);
        graphics.setColor(255, 239, 250);
        graphics.fillRect(10, 53, 156, 128);
        graphics.setColor(0x7d0000);
        graphics.drawRect(10, 52, 156, 130);
        graphics.drawString("好友功能尚未开放", 88, 104, 17 | Graphics.TOP);
    }

    /**
     * Search results: up to five avatars across the top, details of selectedCol below. A list of
     * exactly five shows a right arrow; RIGHT on the fifth wraps to column 0, and scene 55's
     * handler then asks for more with code 59.
     */
    private void drawPlayerSearchResult(Graphics graphics) {
        drawTitledPanel(graphics, "玩家搜索结果", 1, 0, true);
        if (searchResults != null && searchResults.length > 0) {
            graphics.setColor(255, 160, 160);
            graphics.fillRect(14 + selectedCol * 30, 30, 26, 26);
            graphics.setColor(0x7d0000);
            graphics.drawRect(14 + selectedCol * 30, 30, 26, 26);
            int length;
            if ((length = searchResults.length) == 5) {
                drawFrameImage(graphics, images[1], 163, 40, 7, 7, 2, 0);
            }

            int i = 0;
            while (i < length) {
                drawFrameImage(graphics, images[4], 16 + i * 30, 32, 24, 24,
                        Integer.parseInt(searchResults[i].avatarId) + 1, 0);
                i++;
            }
            graphics.setColor(0x7d0000);
            graphics.drawString(new StringBuffer("昵 称：        ").append(searchResults[selectedCol].nickname).toString(), 15,
                    64, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("性 别：        ").append(searchResults[selectedCol].gender.equals("0") ? "男" : "女").toString(), 15, 82,
                    Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("生 日：        ").append(searchResults[selectedCol].birthday).toString(), 15, 100, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("地 区：        ").append(searchResults[selectedCol].region).toString(), 15, 118, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("积 分：        ").append(searchResults[selectedCol].points).toString(), 15, 136, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(new StringBuffer("所在游戏：     ").append(searchResults[selectedCol].gameName).toString(), 15, 154, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.setColor(0x7d0000);
            graphics.drawString("没有符合搜寻条件的玩家", 88, 104, 17 | Graphics.TOP);
        }
    }

    /**
     * Personal info list. Rows 0 to 4 are nickname, avatar, gender, birthday and password,
     * matching scenes 41 to 45 opened with code -6; region and points are shown but not
     * selectable, as itemCount is 5.
     */
    private void drawPersonalInfo(Graphics graphics) {
        int avatar = Integer.parseInt(userInfo.avatarId) + 1;
        drawTitledPanel(graphics, "个人信息", 1, 6, true);
        graphics.setColor(255, 160, 160);
        // Row 1 has a taller band to fit the 24-px avatar.
        switch (selectedRow) {
            case 0:
                graphics.fillRoundRect(13, 34, 150, 20, 4, 4);
                break;
            case 1:
                graphics.fillRoundRect(13, 54, 150, 30, 4, 4);
                break;
            case 2:
                graphics.fillRoundRect(13, 84, 150, 20, 4, 4);
                break;
            case 3:
                graphics.fillRoundRect(13, 104, 150, 20, 4, 4);
                break;
            case 4:
                graphics.fillRoundRect(13, 124, 150, 20, 4, 4);
                break;
            default:
                break;
        }
        graphics.setColor(0x7d0000);
        graphics.drawString(new StringBuffer("昵称:   ").append(userInfo.nickname).toString(), 15, 35,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString("头像:   ", 15, 55, Graphics.LEFT | Graphics.TOP);
        drawFrameImage(graphics, images[4], 45, 55, 24, 24, avatar, 0);
        graphics.drawString(new StringBuffer("性别:   ").append(userInfo.gender.equals("0") ? "男" : "女").toString(), 15, 85,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(new StringBuffer("生日:   ").append(userInfo.birthday).toString(), 15, 105,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString("密码:   ********", 15, 125, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xeb6100);
        graphics.drawString(new StringBuffer("地区:   ").append(userInfo.region).toString(), 15, 145,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(new StringBuffer("积分:   ").append(userInfo.points).toString(), 15, 165,
                Graphics.LEFT | Graphics.TOP);
    }

    private void drawAvatarEdit(Graphics graphics) {
        // avatarCount is the heads strip width divided by 24. Four
        // avatars per row and 16 per page.
        int avatarCount = images[4].getWidth() / 24;
        // Each page spans four cursor rows, 16 avatars. Example: selectedRow 5 gives page 2,
        // drawing avatars 16 to 31 (or fewer) with the cursor on the page's second row.
        int pageRow = selectedRow / 4 + 1;
        drawTitledPanel(graphics, "头像修改", 3, 0, true);
        if (selectedRow > 3) {
            drawFrameImage(graphics, images[1], 85, 30, 7, 7, 3, 0);
        }
        // Down arrow while rows exist after this page.
        if (itemCount > pageRow * 4) {
            drawFrameImage(graphics, images[1], 85, 177, 7, 7, 4, 0);
        }

        int lastIndex = avatarCount < pageRow * 16 ? avatarCount : pageRow * 16;
        for (int i = (pageRow - 1) * 16; i < lastIndex; i++) {
            int cell = i % 16;
            drawFrameImage(graphics, images[4], cell % 4 * 40 + 16, cell / 4 * 35 + 42, 24, 24,
                    i + 1, 0);
        }
        // Restore the previous cursor when it points past the last avatar
        if (selectedRow * 4 + selectedCol > avatarCount - 1) {
            // Example: 18 avatars leave two on the last row, so moving right to column 2 of row 4
            // gives 4 * 4 + 2 = 18 > 17 and the old cursor comes back.
            selectedRow = savedRow;
            selectedCol = savedCol;
        }
        graphics.setColor(0x7d0000);
        graphics.drawRect(selectedCol % 4 * 40 + 15, selectedRow % 4 * 35 + 41, 25, 25);
    }

    /**
     * Account tab: four rows 20 px apart from subMenuFrameIds. Column 0 moves to the help tab and
     * column 2 reloads the game list, both from inside paint.
     */
    private void drawAccountTab(Graphics graphics) {
        switch (selectedCol) {
            case 0:
                switchScene(75);
                return;
            case 1: {
                drawHallFrame(graphics, 2);
                graphics.setColor(255, 160, 160);
                graphics.fillRoundRect(66, 82 + selectedRow * 20, 49, 18, 4, 4);
                int i = 4;
                while (--i >= 0) {
                    if (i == selectedRow) {
                        drawFrameImage(graphics, images[6], 52, 84 + i * 20, 14, 14, 4, 0);
                    } else {
                        drawFrameImage(graphics, images[6], 52, 84 + i * 20, 14, 14, 5, 0);
                    }
                    drawFrameImage(graphics, images[0], 67, 84 + i * 20, 47, 12, subMenuFrameIds[i], 0);
                }

                return;
            }
            // Same reload path as drawHelpTab: 125 records this tab before the list is fetched
            // again.
            case 2:
                switchScene(125);

                gameList = null;
                switchScene(35);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the game list tab (selectedCol 2) of the three-tab hall. A LEFT or RIGHT key only
     * changes selectedCol, and the next paint moves to the tab's scene: 0 goes to 75 and 1 goes to
     * 40. drawHelpTab and drawAccountTab follow the same rule, so the tab change happens during
     * painting.
     */
    private void drawGameListTab(Graphics graphics) {
        loadImageSet((short) 35);
        // Rows are the font height plus 2 px, and the list area is 86 px tall. Example: a 12-px
        // font gives 14-px rows and 86 / 14 = 6 rows per page.
        int lineHeight = smallFont.getHeight() + 2;
        switch (selectedCol) {
            case 0:
                switchScene(75);
                return;
            case 1:
                switchScene(40);
                return;
            case 2:
                drawHallFrame(graphics, 3);

                if (gameList != null) {
                    int perPage = 86 / lineHeight;
                    int pageNo = selectedRow / perPage;
                    int lineInPage = selectedRow % perPage;
                    int end = pageNo < itemCount / perPage ? (pageNo + 1) * perPage
                            : itemCount;
                    if (pageNo > 0) {
                        drawFrameImage(graphics, images[1], 84, 81 + tickCount % 2, 7, 7, 3, 0);
                    }
                    if (itemCount > (pageNo + 1) * perPage) {
                        drawFrameImage(graphics, images[1], 84, 178 - tickCount % 2, 7, 7, 4, 0);
                    }

                    graphics.setColor(255, 160, 160);
                    graphics.fillRect(7, 90 + lineInPage * lineHeight, 163, lineHeight);
                    int row = end;
                    // Draws the page bottom-up, from end - 1 down to the page's first row.
                    while (true) {
                        row--;
                        if (row < pageNo * perPage) {
                            break;
                        }
                        int isCode = 0;

                        // Bundled games, whose code is in gameTypeCodes, are drawn in dark red and
                        // the rest in grey; opening a grey one leads to the download scene.
                        for (int k = 0; k < gameTypeCodes.length; k++) {
                            if (gameList[row][0].equals(gameTypeCodes[k])) {
                                isCode = 1;
                                break;
                            }
                        }

                        if (isCode != 0) {
                            graphics.setColor(0x7d0000);
                        } else {
                            graphics.setColor(180, 180, 180);
                        }
                        // Field 1 is the game's name and field 4 its online count.
                        graphics.drawString(new StringBuffer(String.valueOf(gameList[row][1])).append("...在线人数").append(gameList[row][4]).append("人").toString(), 88,
                                90 + row % perPage * lineHeight, 17 | Graphics.TOP);

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves entries whose code is in gameTypeCodes to the front, keeping their order. Each other
     * slot takes the next bundled entry after it, so the rest may change order. Example: [X, CQ,
     * Y, CN] becomes [CQ, X, Y, CN] and then [CQ, CN, Y, X]. switchScene(35) calls it before the
     * list is shown, so row indices refer to the sorted order.
     */
    private void sortGameList() {
        boolean[] isCode = new boolean[gameList.length];

        for (int i = 0; i < gameList.length; i++) {
            isCode[i] = false;
            for (int j = 0; j < gameTypeCodes.length; j++) {
                if (gameList[i][0].equals(gameTypeCodes[j])) {
                    isCode[i] = true;
                    break;
                }
            }
        }

        for (int i = 0; i < gameList.length; i++) {
            if (!isCode[i]) {
                for (int j = i + 1; j < gameList.length; j++) {
                    if (isCode[j]) {
                        String[] tmp = gameList[j];
                        gameList[j] = gameList[i];
                        gameList[i] = tmp;
                        isCode[i] = true;
                        isCode[j] = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fixed contact lines; the -7 key returns to the home menu on row 4.
     */
    private void drawServiceInfo(Graphics graphics) {
        drawTitledPanel(graphics, "客服信息", 1, 0, false);
        graphics.setColor(0x7d0000);
        graphics.drawString("运营商:示例网络科技", 9, 28, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("客服电话:000-00000000", 9, 48, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("客服QQ:10000", 9, 68, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("官方网站:www.hall.example", 9, 88, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("官方论坛:bbs.hall.example", 9, 108, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("官方WAP:wap.hall.example", 9, 128, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Shows the text set by switchScene(20).
     */
    private void drawCommunityHelp(Graphics graphics) {
        drawTitledPanel(graphics, "社区帮助", 1, 0, false);
        TextRenderer.get().drawBox(graphics, 9, 28, 158, 155, true, false);
    }

    /**
     * Row 0 toggles musicOn and row 1 toggles soundEnabled with LEFT or RIGHT. The arrow after each
     * value is placed using the default font's width, not smallFont.
     */
    private void drawSettings(Graphics graphics) {
        String musicState = ProfileStore.get().musicOn ? "开启" : "关闭";
        String effectsState = ProfileStore.get().soundEnabled ? "开启" : "关闭";
        drawTitledPanel(graphics, "游戏设置", 3, 0, false);
        graphics.setColor(255, 160, 160);
        // The band sits at y 66 for row 0 and 100 for row 1, behind the labels at 68 and 102.
        graphics.fillRect(7, 34 * (2 + selectedRow) - 2, 162, 20);
        if (selectedRow == 0) {
            graphics.setColor(0x7d0000);
        } else {
            graphics.setColor(235, 97, 0);
        }
        graphics.drawString("音    乐 :   ", 88, 68, Graphics.TOP | Graphics.RIGHT);
        drawFrameImage(graphics, images[1], 88, 73, 7, 7, 1, 0);
        graphics.drawString(musicState, 95, 68, 20);
        drawFrameImage(graphics, images[1], 88
                + Font.getDefaultFont().stringWidth(musicState) + 7, 73, 7, 7, 2, 0);
        if (selectedRow == 1) {
            graphics.setColor(0x7d0000);
        } else {
            graphics.setColor(235, 97, 0);
        }
        graphics.drawString("音    效 :   ", 88, 102, Graphics.TOP | Graphics.RIGHT);
        drawFrameImage(graphics, images[1], 88, 107, 7, 7, 1, 0);
        graphics.drawString(effectsState, 95, 102, 20);
        drawFrameImage(graphics, images[1], 88
                + Font.getDefaultFont().stringWidth(effectsState) + 7, 107, 7, 7, 2,
                0);
    }

    /**
     * Splash: after 20 ticks, about 2 s at 100 ms per frame, it moves to the home menu from inside
     * paint.
     */
    private void drawSplash(Graphics graphics) {
        loadImageSet((short) 0);
        if (tickCount > 20) {
            switchScene(8);
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(images[1], 88, 35, 17);
        graphics.drawImage(images[5], 88, 130, 17);
        graphics.drawImage(images[2], 88, 180, 17);
    }

    /**
     * Popup menu rows stacked upward from the bottom, 17 px apart, so the last item sits at y 188.
     * Example: three items put item 0 at 154, item 1 at 171 and item 2 at 188. The selected row
     * uses bar frame 1.
     */
    private void drawMenuList(Graphics graphics, int menuIndex, int selected) {
        int length = menuItemIds[menuIndex].length;
        if (smallFont.getHeight() > 16) {
            TextRenderer.get().drawHint(graphics, 32, 208 - smallFont.getHeight(), 112);
        } else {
            TextRenderer.get().drawHint(graphics, 32, 192, 112);
        }

        for (int i = 0; i < length; i++) {

            int rev = length - i - 1;
            if (i == selected) {
                drawFrameImage(graphics, images[3], 3, 188 - rev * 17, 51, 17, 1, 0);
            } else {
                drawFrameImage(graphics, images[3], 3, 188 - rev * 17, 51, 17, 2, 0);
            }

            drawFrameImage(graphics, images[0], 4, 190 - rev * 17, 47, 12, menuItemIds[menuIndex][i],
                    0);
        }
        graphics.setColor(0xEB6100);
        graphics.fillRect(147, 192, 25, 12);
        drawFrameImage(graphics, images[2], 147, 192, 25, 12, 4, 0);
    }

    /**
     * Frame of the three hall tabs. tab is shown in the center, tab - 1 on the left and tab + 1 on
     * the right, wrapping in 1..3, so tab 1 gives 3 on the left and 2 on the right. Label frames
     * are the icon number + 1. Tab 1 is help (75), 2 account (40), 3 game list (35).
     */
    private void drawHallFrame(Graphics graphics, int tab) {
        int leftTab = 0;
        int rightTab = 0;
        int centerTab = 0;
        int avatar = Integer.parseInt(ProfileStore.get().avatarId) + 1;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(161, 34, 0);
        graphics.fillRect(1, 1, 174, 186);
        graphics.fillRect(1, 190, 174, 16);
        graphics.setColor(235, 97, 0);
        graphics.fillRoundRect(2, 2, 172, 186, 2, 2);
        graphics.fillRoundRect(2, 191, 172, 14, 2, 2);
        graphics.setColor(0x7d0000);
        graphics.drawRoundRect(2, 2, 172, 186, 2, 2);
        graphics.drawRoundRect(2, 191, 172, 14, 2, 2);
        graphics.setColor(255, 239, 250);
        graphics.fillRoundRect(7, 29, 162, 50, 4, 4);
        graphics.fillRoundRect(7, 81, 162, 104, 4, 4);
        switch (tab) {
            case 1:
                leftTab = 3;
                rightTab = 2;
                centerTab = 1;
                break;
            case 2:
                leftTab = 1;
                rightTab = 3;
                centerTab = 2;
                break;
            case 3:
                leftTab = 2;
                rightTab = 1;
                centerTab = 3;
                break;
            default:
                break;
        }

        drawFrameImage(graphics, images[6], 22, 38, 14, 14, leftTab, 0);

        drawFrameImage(graphics, images[0], 39, 39, 47, 12, leftTab + 1, 0);

        drawFrameImage(graphics, images[6], 95, 38, 14, 14, rightTab, 0);

        drawFrameImage(graphics, images[0], 112, 39, 47, 12, rightTab + 1, 0);

        drawFrameImage(graphics, images[6], 56, 58, 14, 14, centerTab, 0);

        drawFrameImage(graphics, images[0], 73, 59, 47, 12, centerTab + 1, 0);

        drawFrameImage(graphics, images[1], 48, 62, 7, 7, 1, 0);

        drawFrameImage(graphics, images[1], 121, 62, 7, 7, 2, 0);
        drawFrameImage(graphics, images[4], 8, 3, 24, 24, avatar, 0);
        graphics.drawString("游戏大厅", 34, 22, Graphics.BOTTOM | Graphics.LEFT);

        drawFrameImage(graphics, images[2], 147, 192, 25, 12, 1, 0);

        drawFrameImage(graphics, images[2], 6, 192, 25, 12, 2, 0);
        if (smallFont.getHeight() > 16) {
            TextRenderer.get().drawHint(graphics, 32, 208 - smallFont.getHeight(), 112);
        } else {
            TextRenderer.get().drawHint(graphics, 32, 192, 112);
        }
    }

    /**
     * Common panel frame. rightIcon and leftIcon are softkeymenus frames and are skipped when 0 or
     * less. withAvatar moves the title down beside the user's avatar and starts the white area at
     * y 29 instead of 18.
     */
    private void drawTitledPanel(Graphics graphics, String title, int rightIcon, int leftIcon,
                                 boolean withAvatar) {
        int avatar = Integer.parseInt(ProfileStore.get().avatarId) + 1;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(161, 34, 0);
        graphics.fillRect(1, 1, 174, 188);
        graphics.fillRect(1, 190, 174, 16);
        graphics.setColor(235, 97, 0);
        graphics.fillRoundRect(2, 2, 172, 186, 2, 2);
        graphics.fillRoundRect(2, 191, 172, 14, 2, 2);
        graphics.setColor(0x7D0000);
        graphics.drawRoundRect(2, 2, 172, 186, 2, 2);
        graphics.drawRoundRect(2, 191, 172, 14, 2, 2);
        graphics.setColor(255, 239, 250);
        if (!withAvatar) {
            graphics.fillRoundRect(7, 18, 162, 167, 5, 5);
            graphics.setColor(255, 255, 255);
            graphics.drawString(title, 8, 3, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.fillRoundRect(7, 29, 162, 156, 5, 5);
            drawFrameImage(graphics, images[4], 8, 3, 24, 24, avatar, 0);
            graphics.drawString(title, 34, 22, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (rightIcon > 0) {
            drawFrameImage(graphics, images[2], 147, 192, 25, 12, rightIcon, 0);
        }
        if (leftIcon > 0) {
            drawFrameImage(graphics, images[2], 6, 192, 25, 12, leftIcon, 0);
        }
        if (smallFont.getHeight() > 16) {
            TextRenderer.get().drawHint(graphics, 32, 208 - smallFont.getHeight(), 112);
        } else {
            TextRenderer.get().drawHint(graphics, 32, 192, 112);
        }
    }

    /**
     * Save prompt; only previousScreen 46 has content, with a pointer on the selected row blinking
     * between two frames.
     */
    private void drawSaveConfirm(Graphics graphics) {
        graphics.setColor(161, 34, 0);
        graphics.fillRoundRect(0, 124, 176, 84, 5, 5);
        graphics.setColor(235, 97, 0);
        graphics.fillRoundRect(1, 125, 174, 82, 5, 5);
        graphics.setColor(255, 239, 250);
        graphics.fillRoundRect(6, 130, 164, 60, 5, 5);
        graphics.setColor(0x7d0000);
        graphics.drawRoundRect(2, 191, 172, 14, 2, 2);

        switch (previousScreen) {
            case 46:
                graphics.setColor(0x7d0000);
                graphics.drawString("保存你所做的修改吗？", 88, 133, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("保存", 88, 151, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("放弃", 88, 167, Graphics.TOP | Graphics.HCENTER);
                if (selectedRow == 0) {
                    drawFrameImage(graphics, images[5], 61, 152, 14, 14, tickCount % 2 + 1, 0);
                    break;
                }
                drawFrameImage(graphics, images[5], 61, 168, 14, 14, tickCount % 2 + 1, 0);
                break;
            default:
                break;
        }

        drawFrameImage(graphics, images[2], 147, 192, 25, 12, 3, 0);
    }

    /**
     * Seat list: six tables per page in two columns of 81 x 52 cells. Example: selectedRow 7 gives
     * page 2 with tables 6 to 11, and a down arrow when itemCount is at least 12.
     */
    private void drawSeatChoice(Graphics graphics, int seatCount) {
        // Set 107 holds the chair, table, digit and marker strips drawSeatCell uses.
        loadImageSet((short) 107);
        int pageRow = selectedRow / 6 + 1;

        drawTitledPanel(graphics, "选择位子", 7, 2, true);

        if (pageRow > 1) {
            drawFrameImage(graphics, images[1], 84, 30, 7, 7, 3, 0);
        }

        int first = selectedRow / 6 * 6;
        int last;
        if (pageRow * 6 > itemCount) {
            last = itemCount;
        } else {
            last = pageRow * 6;
            drawFrameImage(graphics, images[1], 84, 177, 7, 7, 4, 0);
        }

        for (int i = first; i < last; i++) {

            int x = 7 + (i - first) % 2 * 81;
            int y = 29 + (i - first) / 2 * 52;

            seatInfo[i][2].startsWith("1");
            drawSeatCell(graphics, seatCount, x, y, i + 1, seatGrid[i], selectedRow);
        }
    }

    /**
     * Draws one table cell. A digit d is drawn as frame d+1. Tables with more than four seats use
     * the compact layout 5, which has at most ten seat positions (seatPos5).
     */
    private void drawSeatCell(Graphics graphics, int seatCount, int x, int y, int tableNo,
                              byte[] seats, byte selected) {
        int[] tableNoDigits = new int[2];
        int[] occupiedDigits = new int[2];
        int[] seatCountDigits = new int[2];
        try {

            tableNoDigits[0] = tableNo / 10;
            tableNoDigits[1] = tableNo % 10;
            // Counts filled places; seat entries are 1-based indices into searchResults.
            int occupied = 0;
            boolean inPlay;
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] > 0) {
                    occupied++;
                }
            }
            occupiedDigits[0] = occupied / 10;
            occupiedDigits[1] = occupied % 10;
            seatCountDigits[0] = seatCount / 10;
            seatCountDigits[1] = seatCount % 10;
            // Example: six seats give layout 5, the compact picture with markers; three seats use
            // the three chairs in seatPos3.
            int layout = seatCount > 4 ? 5 : seatCount;
            // inPlay follows the online flag of the player in the first place; switchScene(108)
            // fills places from 0, so an empty table has seats[0] == 0.
            if (seats[0] > 0) {
                inPlay = searchResults[seats[0] - 1].online;
            } else {
                inPlay = false;
            }
            // selected is the 0-based cursor and tableNo 1-based, hence the + 1.
            if (selected + 1 == tableNo) {
                graphics.setColor(255, 160, 160);
                graphics.fillRect(x + 1, y + 1, 79, 48);
            }
            switch (layout) {
                case 2:
                    drawFrameImage(graphics, images[6], x + seatPos2[0][0], y + seatPos2[0][1], 15,
                            23, 1, 0);
                    drawFrameImage(graphics, images[6], x + seatPos2[1][0], y + seatPos2[1][1], 15,
                            23, 2, 0);
                    // Table frame 1 when in play, frame 2 otherwise; layouts 3 and 4 repeat this.
                    if (inPlay) {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 1, 0);

                    } else {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 2, 0);

                    }

                    for (int i = 0; i < 2; i++) {
                        drawFrameImage(graphics, images[8], x + tableNoOffset[0] + i * 7, y
                                + tableNoOffset[1], 7, 10, tableNoDigits[i] + 1, 0);
                    }

                    if (seats[0] > 0) {
                        for (int i = 0; i < seats.length; i++) {
                            if (seats[i] > 0) {
                                drawFrameImage(graphics, images[4], x + seatPos2[i][0] - 4, y
                                                + seatPos2[i][1], 24, 24,
                                        Integer.parseInt(searchResults[seats[i] - 1].avatarId) + 1, 0);
                            }
                        }
                    }
                    break;
                case 3:
                    drawFrameImage(graphics, images[6], x + seatPos3[0][0], y + seatPos3[0][1], 15,
                            23, 1, 0);
                    drawFrameImage(graphics, images[6], x + seatPos3[1][0], y + seatPos3[1][1], 15,
                            23, 2, 0);
                    drawFrameImage(graphics, images[6], x + seatPos3[2][0], y + seatPos3[2][1], 15,
                            23, 2, 0);
                    if (inPlay) {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 1, 0);

                    } else {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 2, 0);

                    }

                    for (int i = 0; i < 2; i++) {
                        drawFrameImage(graphics, images[8], x + tableNoOffset[0] + i * 7, y
                                + tableNoOffset[1], 7, 10, tableNoDigits[i] + 1, 0);
                    }

                    if (seats[0] > 0) {
                        for (int i = 0; i < seats.length; i++) {
                            if (seats[i] > 0) {
                                drawFrameImage(graphics, images[4], x + seatPos3[i][0] - 4, y
                                                + seatPos3[i][1], 24, 24,
                                        Integer.parseInt(searchResults[seats[i] - 1].avatarId) + 1, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    drawFrameImage(graphics, images[6], x + seatPos4[0][0], y + seatPos4[0][1], 15,
                            23, 1, 0);
                    drawFrameImage(graphics, images[6], x + seatPos4[1][0], y + seatPos4[1][1], 15,
                            23, 2, 0);
                    drawFrameImage(graphics, images[6], x + seatPos4[2][0], y + seatPos4[2][1], 15,
                            23, 1, 0);
                    drawFrameImage(graphics, images[6], x + seatPos4[3][0], y + seatPos4[3][1], 15,
                            23, 2, 0);
                    if (inPlay) {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 1, 0);

                    } else {
                        drawFrameImage(graphics, images[7], x + tableOffset[0], y
                                + tableOffset[1], 25, 25, 2, 0);

                    }

                    for (int i = 0; i < 2; i++) {
                        drawFrameImage(graphics, images[8], x + tableNoOffset[0] + i * 7, y
                                + tableNoOffset[1], 7, 10, tableNoDigits[i] + 1, 0);
                    }

                    if (seats[0] > 0) {
                        for (int i = 0; i < seats.length; i++) {
                            if (seats[i] > 0) {
                                drawFrameImage(graphics, images[4], x + seatPos4[i][0] - 4, y
                                                + seatPos4[i][1], 24, 24,
                                        Integer.parseInt(searchResults[seats[i] - 1].avatarId) + 1, 0);
                            }
                        }
                    }
                    break;
                case 5:
                    graphics.drawImage(images[5], x + compactTableOffset[0], y + compactTableOffset[1], 20);
                    for (int i = 0; i < 2; i++) {
                        drawFrameImage(graphics, images[8], x + compactTableNoOffset[0] + i * 7, y
                                + compactTableNoOffset[1], 7, 10, tableNoDigits[i] + 1, 0);
                    }

                    if (seats[0] > 0) {
                        for (int i = 0; i < seats.length; i++) {
                            if (seats[i] > 0) {
                                drawFrameImage(graphics, images[10], x
                                        + seatPos5[i][0], y + seatPos5[i][1], 7, 15,
                                        searchResults[seats[i] - 1].gender.equals("0") ? 1 : 2, 0);
                            }
                        }

                        // Compact tables print occupied/seats with frame 11 between the numbers,
                        // leaving out a tens digit of 0. Example: 3 of 6 draws frames 4, 11, 1 and
                        // 7 at offsets 6, 12, 18 and 24.
                        if (occupiedDigits[0] > 0) {
                            drawFrameImage(graphics, images[9], x + compactCountOffset[0], y
                                            + compactCountOffset[1], 6, 5, occupiedDigits[0] + 1, 0);

                            drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 6, y
                                            + compactCountOffset[1], 6, 5, occupiedDigits[1] + 1, 0);

                        } else {
                            drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 6, y
                                            + compactCountOffset[1], 6, 5, occupiedDigits[1] + 1, 0);

                        }
                    } else {
                        // Empty table: a single 0 for the occupied count.
                        drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 6, y
                                + compactCountOffset[1], 6, 5, 1, 0);
                    }

                    drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 12, y
                            + compactCountOffset[1], 6, 5, 11, 0);

                    drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 18, y
                                    + compactCountOffset[1],
                            6, 5,
                            seatCountDigits[0] + 1, 0);
                    drawFrameImage(graphics, images[9], x + compactCountOffset[0] + 24, y
                                    + compactCountOffset[1],
                            6, 5,
                            seatCountDigits[1] + 1, 0);

                    if (inPlay) {
                        graphics.drawImage(images[12], x + 24, y + 20, 20);
                    }
                    break;
                default:
                    break;
            }
            if (selected + 1 == tableNo) {
                graphics.setColor(0x7d0000);
                graphics.drawRect(x + 1, y + 1, 79, 48);
            }
        } catch (NullPointerException e) {
            // If searchResults or another field is still null, the rest of the cell is skipped and
            // another paint is requested.
            repaint();
        }

    }

    /**
     * Draws digits, ':', '%' and '.' as 7 x 10 frames from /tablenumber.png, loaded again on each
     * call. Characters 48 to 57 are '0' to '9' (frames 1 to 10), 58 is ':' (11), 37 '%' (12) and
     * 46 '.' (13). Other characters get frame -1, which drawFrameImage reports and skips. Example:
     * "5%" draws frames 6 and 12.
     */
    private void drawTextImage(Graphics graphics, String text, int x, int y) {
        try {
            Image digits = Image.createImage("/tablenumber.png");
            int length = text.length();
            for (int i = 0; i < length; i++) {
                int frame;
                switch (text.charAt(i)) {
                    case 48:
                        frame = 1;
                        break;
                    case 49:
                        frame = 2;
                        break;
                    case 50:
                        frame = 3;
                        break;
                    case 51:
                        frame = 4;
                        break;
                    case 52:
                        frame = 5;
                        break;
                    case 53:
                        frame = 6;
                        break;
                    case 54:
                        frame = 7;
                        break;
                    case 55:
                        frame = 8;
                        break;
                    case 56:
                        frame = 9;
                        break;
                    case 57:
                        frame = 10;
                        break;
                    case 58:
                        frame = 11;
                        break;
                    case 37:
                        frame = 12;
                        break;
                    case 46:
                        frame = 13;
                        break;
                    default:
                        frame = -1;
                }
                drawFrameImage(graphics, digits, x + i * 7, y, 7, 10, frame, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once per frame by run(). It turns a server refusal into the tip dialog, feeds notices
     * to an active text box and logs out after three idle minutes.
     */
    private void handleServerReply() {
        String reply;
        if ((reply = NetworkClient.get().takeRefusal()) != null) {
            display.setCurrent(this);
            serverResult = NetworkClient.get().refusalCode();
            // Order matters: the exact codes LOW and NOTLOG are tested before the prefixes LOW and
            // NOT, so "LOW" gets the game-points text while a longer code starting with LOW gets
            // the room text.
            if (serverResult != null && !serverResult.startsWith("ERR")) {
                if (serverResult.startsWith("EXIST")) {
                    errorMessage = "注册名已存在，请重试!";
                    display.setCurrent(this);

                } else if (serverResult.startsWith("FULL")) {
                    errorMessage = "房间或桌子已满，请另选择!";
                } else if (serverResult.startsWith("ALREADY")) {
                    errorMessage = "用户不能重复登陆!";
                } else if (serverResult.startsWith("TOOMANY")) {
                    errorMessage = "服务器已满！";
                } else if (serverResult.equals("SMSERR")) {
                    errorMessage = "发送短信出错！";
                } else if (serverResult.equals("LOW")) {
                    errorMessage = "游戏积分太低,不能进入游戏!";
                } else if (serverResult.equals("STANDNOT")) {
                    errorMessage = "游戏开始中，不能退出，请稍候...";
                } else if (serverResult.equals("DLERR")) {
                    // Codes that mean the session is gone are rewritten to EXITERR, which the
                    // dialog's key handler turns into a return home.
                    serverResult = "EXITERR";
                    errorMessage = "网络发生错误请重新登录!";
                } else if (serverResult.equals("DLPROCESSERR1")) {
                    // For these two codes the server's own text is shown as received.
                    errorMessage = reply;
                } else if (serverResult.equals("DLPROCESSERR2")) {
                    errorMessage = "信息处理发生异常....";
                } else if (serverResult.equals("NETERR")) {
                    serverResult = "EXITERR";
                    errorMessage = "网络发生错误请重新登录!";
                } else if (serverResult.equals("MUSICERR")) {
                    errorMessage = reply;
                } else if (serverResult.equals("NOTLOG")) {
                    serverResult = "EXITERR";
                    errorMessage = "网络发生错误请重新登录!";
                } else if (serverResult.equals("RUNERR")) {
                    errorMessage = "其他玩家未准备好...";
                } else if (serverResult.startsWith("FAIL")) {
                    errorMessage = "用户名或密码错误，请检查用户名、密码是否正确。";
                } else if (serverResult.startsWith("NOT")) {
                    errorMessage = "查找不到该选项或无查询结果!";
                } else if (serverResult.startsWith("LOW")) {
                    errorMessage = "用户积分太低，请选择其他房间。";
                } else if (serverResult.startsWith("HIGH")) {
                    errorMessage = "用户积分太高，请选择其他房间。";
                } else {
                    serverResult = "EXITERR";
                    errorMessage = "网络发生错误请重新登录!";
                }
            } else {
                // A missing code or one starting with ERR is treated as a lost session.
                serverResult = "EXITERR";
                errorMessage = "网络发生错误请重新登录!";
            }
            switchScene(205);
        }
        String notice;
        // Notices are taken only while TextRenderer is active.
        if (TextRenderer.get().active) {
            if ((notice = NetworkClient.get().takeNotice()) != null) {
                TextRenderer.get().setText(notice, 2, 0xFFEFFA,
                        8192000);
            }
        }
        // Idle timeout: log out after three minutes without input
        if (screenState != 0 && screenState != 30 && screenState != 10 && screenState != 200
                && screenState != 8 && System.currentTimeMillis() - lastInputTime > 180000L) {
            display.setCurrent(this);
            releaseResources();
            switchScene(125);
            // Assigned after switchScene(125) has changed screenState, so it stores 125.
            previousScreen = screenState;
            nextScreen = 8;
            sendCommand(34, null);
            // Resetting the timer keeps the timeout from firing again on the next frame.
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * Frame loop on its own thread. In scene 200 it only checks replies every 2 s; otherwise it
     * sleeps frameDelay, ticks, calls sendCommand(-1, null), carries out a pending switch to
     * nextScreen, updates alertTicks and paints. Any exception ends the loop.
     */
    public final void run() {
        try {
            while (running) {
                Thread.yield();
                handleServerReply();
                if (screenState == 200) {
                    Thread.sleep(2000L);
                } else {
                    Thread.sleep(frameDelay);
                    tickCount++;
                    sendCommand(-1, null);
                    // The switch to nextScreen happens on this thread, between frames, once
                    // pendingSwitch has been set.
                    if (pendingSwitch) {
                        pendingSwitch = false;
                        switchScene(nextScreen);

                    }

                    // alertTicks stops at -1; at one step per 10 ticks, the 90 steps set by
                    // switchScene(125) last 900 frames.
                    if (alertTicks > -1 && tickCount % 10 == 0) {
                        alertTicks--;
                    }
                    // serviceRepaints returns after the pending paint has run, so each pass draws
                    // its frame before sleeping.
                    repaint();
                    serviceRepaints();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key first refreshes lastInputTime for the idle logout, saves the cursor and wraps it:
     * UP and DOWN move selectedRow within itemCount, LEFT and RIGHT move selectedCol within
     * itemTotal. Example: with itemCount 3, DOWN on row 2 gives row 0. handleKeyAction then acts
     * on the moved cursor.
     */
    public final void keyPressed(int key) {
        gameAction = getGameAction(key);
        keyCode = key;
        savedRow = selectedRow;
        savedCol = selectedCol;
        lastInputTime = System.currentTimeMillis();
        switch (gameAction) {
            case Canvas.UP:
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (itemCount > 0) {
                    selectedRow = (byte) (itemCount - 1);
                }
                break;
            case Canvas.LEFT:
                if (selectedCol > 0) {
                    selectedCol--;
                } else {
                    selectedCol = (byte) (itemTotal - 1);
                }
                break;
            case Canvas.RIGHT:
                if (selectedCol < itemTotal - 1) {
                    selectedCol++;
                } else {
                    selectedCol = 0;
                }
                break;
            case Canvas.DOWN:
                if (selectedRow < itemCount - 1) {
                    selectedRow++;
                } else {
                    selectedRow = 0;
                }
                break;
            default:
                break;
        }

        handleKeyAction();
    }

    /**
     * Clearing both means later handling sees no stale key.
     */
    public final void keyReleased(int key) {
        gameAction = 0;
        keyCode = 0;
    }

    /**
     * Handles the confirm and cancel commands of the Form shown for the current scene, usually
     * putting this canvas back on the display afterwards.
     */
    public final void commandAction(Command command, Displayable displayable) {
        switch (screenState) {
            case 10:
                if (command == commands[1]) {
                    switchScene(8);
                    selectedRow = 1;
                    display.setCurrent(this);
                    gameAction = 0;
                    keyCode = 0;
                    return;
                }
                if (command == commands[0]) {
                    // The non-short-circuit | runs both checks: nickname kind 3 and password kind
                    // 1.
                    if ((validateInput(textFields[1].getString(), 3) != 0)
                            | (validateInput(textFields[2].getString(), 1) != 0)) {
                        Alert alert = new Alert("格式错误", "请规范输入数据格式", null,
                                AlertType.WARNING);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert);
                        return;
                    }
                    Profile profile = new Profile();
                    profile.nickname = textFields[1].getString();
                    profile.password = textFields[2].getString();
                    // Choice index 0 sets gender "0" and avatar id "1"; index 1 sets "1" and "13".
                    profile.gender = choiceGroup.getSelectedIndex() == 0 ? "0" : "1";
                    profile.avatarId = choiceGroup.getSelectedIndex() == 0 ? "1" : "13";
                    // After the registration reply the app goes to the backup scene 220, which
                    // shows the new account and password.
                    nextScreen = 220;
                    sendCommand(5, profile);
                    // A running gauge is shown until the registration reply arrives.
                    Gauge gauge = new Gauge("正在注册中...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
                    form = new Form("注册");
                    form.append(gauge);
                    display.setCurrent(form);
                    return;
                }
                break;
            case 30:
                if (command == commands[1]) {
                    previousScreen = screenState;
                    switchScene(8);
                    Display.getDisplay(midlet).setCurrent(this);
                    selectedRow = 0;
                    gameAction = 0;
                    keyCode = 0;
                    return;
                }
                if (command == commands[0]) {
                    loadImageSet((short) 8);
                    String account = textFields[0].getString();
                    String password = textFields[1].getString();
                    // Both fields must be non-empty; otherwise the command does nothing and the
                    // form stays.
                    if (!((account.length() == 0) | (password.length() == 0))) {
                        // The notice board shows while code 22 is answered; nextScreen 35 then
                        // opens the game list.
                        nextScreen = 35;
                        switchScene(120);
                        display.setCurrent(this);
                        // A changed account or password is stored in the session and clears
                        // userInfoFetched, so switchScene(35) fetches user info first.
                        if (!session.account.equals(account)
                                || !session.password.equals(password)) {
                            session.account = account;
                            session.password = password;
                            userInfoFetched = false;
                        }
                        userInfo = null;
                        sendCommand(22, "");
                        return;
                    }
                }
                break;
            case 41:
                if (command == commands[0]) {
                    if (validateInput(textFields[1].getString(), 3) != 0) {
                        Alert alert = new Alert("格式错误",
                                "请规范输入数据格式,昵称最多8位英文字母或4个汉字", null,
                                AlertType.WARNING);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert);
                        return;
                    }
                    // Edits change only userInfo; nothing is sent until the save prompt (121) is
                    // confirmed.
                    userInfo.nickname = textFields[1].getString();
                    switchScene(46);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if (command == commands[1]) {
                    switchScene(46);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                break;
            case 43:
                if (command == commands[0]) {
                    userInfo.gender = choiceGroup.getSelectedIndex() == 0 ? "0" : "1";
                    switchScene(46);
                    // Returning to the info list puts the cursor back on the edited row: 2 gender,
                    // 3 birthday, 4 password.
                    selectedRow = 2;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if (command == commands[1]) {
                    switchScene(46);
                    selectedRow = 2;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                break;
            case 44:
                if (command == commands[0]) {
                    String text = textFields[1].getString();
                    // The field is numeric with 8 characters, entered as YYYYMMDD and stored as
                    // YYYY-MM-DD. Input shorter than 6 characters is refused.
                    if (text.length() < 6) {
                        Alert alert = new Alert("格式错误", "请规范输入数据格式", null,
                                AlertType.WARNING);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert);
                        return;
                    }
                    // Example: 19900715 becomes 1990-07-15, while six digits such as 199007 give
                    // 1990-07- with an empty day.
                    String birthday = new StringBuffer(String.valueOf(text.substring(0, 4))).append(
                            "-").append(text.substring(4, 6)).append("-").append(text.substring(6))
                            .toString();
                    userInfo.birthday = birthday;
                    switchScene(46);
                    selectedRow = 3;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if (command == commands[1]) {
                    switchScene(46);
                    selectedRow = 3;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                break;
            case 45:
                if (command == commands[0]) {
                    if (validateInput(textFields[0].getString(), 2) != 0) {
                        Alert alert = new Alert(
                                "格式错误",
                                "请规范输入数据格式,密码的字符数量要在大于3小于20",
                                null, AlertType.WARNING);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert);
                        return;
                    }
                    // Kept apart from the current password; the save prompt copies it into the
                    // session only when it is set.
                    userInfo.newPassword = textFields[0].getString();
                    switchScene(46);
                    selectedRow = 4;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if (command == commands[1]) {
                    switchScene(46);
                    selectedRow = 4;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                break;
            case 50:
                if (command == commands[0]) {
                    switchScene(125);
                    nextScreen = 55;
                    // Choice index 0, phone number, sends code 33 and index 1, nickname, code 59;
                    // results arrive in scene 55.
                    if (choiceGroup.getSelectedIndex() == 0) {
                        sendCommand(33, textFields[0].getString());
                    } else {
                        sendCommand(59, textFields[0].getString());
                    }
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if (command == commands[1]) {
                    switchScene(40);
                    selectedRow = 1;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                break;
            case 90:
                // Cancel returns to the help tab with the cursor on row 3, the row that opened
                // this form.
                if (command != commands[0] && command == commands[1]) {
                    switchScene(75);
                    selectedRow = 3;
                    display.setCurrent(this);
                    return;
                }
                break;
            case 210:
                if (command == commands[0]) {
                    String text;
                    // Empty text leaves the form up; otherwise the broadcast is sent with code 48
                    // and the reply leads back to the scene that opened the form. Scenes 213 and
                    // 214 follow this with codes 53 and 58.
                    if ((text = textFields[0].getString()).length() > 0) {
                        switchScene(125);
                        nextScreen = previousScreen;
                        sendCommand(48, text);
                        display.setCurrent(this);
                        return;
                    }
                    break;
                }
                if (command == commands[1]) {
                    switchScene(previousScreen);
                    display.setCurrent(this);
                    return;
                }
                break;
            case 213:
                if (command == commands[0]) {
                    String text;
                    if ((text = textFields[0].getString()).length() > 0) {
                        switchScene(125);
                        nextScreen = previousScreen;
                        sendCommand(53, text);
                        display.setCurrent(this);
                        return;
                    }
                    break;
                }
                if (command == commands[1]) {
                    switchScene(previousScreen);
                    display.setCurrent(this);
                    return;
                }
                break;
            case 214:
                if (command == commands[0]) {
                    String text;
                    if ((text = textFields[0].getString()).length() > 0) {
                        switchScene(125);
                        nextScreen = 107;
                        sendCommand(58, text);
                        display.setCurrent(this);
                        return;
                    }
                    break;
                }
                // Cancel here also reloads the seat list: scene 125, then code 30 with nextScreen
                // 107.
                if (command == commands[1]) {
                    switchScene(125);
                    nextScreen = 107;
                    sendCommand(30, "");
                    display.setCurrent(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the key for the current scene after keyPressed has moved the cursor. Arrows are read
     * from gameAction and other keys from keyCode. Most branches return at once, and break sw ends
     * the whole switch.
     */
    private void handleKeyAction() {
        sw: switch (screenState) {
            case 8:
                // Keys are ignored while the rows still slide in.
                if (animCounter < 1) {
                    switch (gameAction) {
                        case Canvas.UP:
                            // After an UP that wrapped to the last row the hint is -2; a plain UP
                            // gives 1, drawing the cursor half a row below for one frame. DOWN
                            // mirrors this.
                            if (selectedRow == itemCount - 1) {
                                scrollOffset = -2;
                            } else {
                                scrollOffset = 1;
                            }
                            break sw;
                        case Canvas.DOWN:
                            if (selectedRow == 0) {
                                scrollOffset = 2;
                            } else {
                                scrollOffset = -1;
                            }
                            break sw;
                        case Canvas.FIRE:
                            // Row 0 logs in and row 1 registers, both through the sending screen
                            // 5, which waits for the connection first; row 2 exits.
                            switch (selectedRow % 6) {
                                case 0:
                                    nextScreen = 30;
                                    switchScene(5);
                                    break;
                                case 1:
                                    nextScreen = 10;
                                    switchScene(5);
                                    break;
                                case 2:
                                    exitApp(false);
                                    break;
                                case 3:
                                    switchScene(20);
                                    break;
                                case 4:
                                    switchScene(25);
                                    break;
                                case 5:
                                    exitApp(false);
                                    return;
                                default:
                                    return;
                            }
                            break sw;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 10:
                return;
            case 15:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        // Row 0 toggles music and row 1 sound effects.
                        if (selectedRow == 0) {
                            ProfileStore.get().musicOn = !ProfileStore.get().musicOn;
                            return;
                        }
                        ProfileStore.get().soundEnabled = !ProfileStore.get().soundEnabled;
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // Back returns to whichever scene opened the settings; from the
                                // help tab playMusic(true) also starts or stops the music to match
                                // the new setting.
                                if (previousScreen == 8) {
                                    switchScene(8);
                                    selectedRow = 2;
                                    break sw;
                                }
                                if (previousScreen == 75) {
                                    playMusic(true);
                                    switchScene(75);
                                    selectedRow = 2;
                                }
                                break;
                            case -6:
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 20:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                previousScreen = screenState;
                                switchScene(8);
                                selectedRow = 3;
                                break;
                            case -6:
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 25:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                previousScreen = screenState;
                                switchScene(8);
                                selectedRow = 4;
                                break;
                            case -6:
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 30:
                return;
            case 35:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    case Canvas.FIRE:
                        // The download scene and the menu read the chosen entry through
                        // selectedGameIndex.
                        selectedGameIndex = selectedRow;
                        // A known code starts its game canvas and returns true; then code 75 is
                        // sent with the codes joined by commas, "CQ,SM,CN" once substring(1) drops
                        // the leading comma, and nextScreen 97 shows the game help. Unknown codes
                        // open the download scene instead.
                        if (openGameByType(gameList[selectedRow][0])) {
                            switchScene(125);

                            String codes = "";
                            for (int i = 0; i < gameTypeCodes.length; i++) {
                                codes = codes.concat(new StringBuffer(",").append(gameTypeCodes[i]).toString());
                            }
                            nextScreen = 97;
                            sendCommand(75, codes.substring(1));
                            return;
                        }
                        break sw;
                    default:
                        switch (keyCode) {
                            // Back logs out with code 34 and returns to the home menu.
                            case -7:
                                switchScene(125);
                                previousScreen = screenState;
                                nextScreen = 8;
                                sendCommand(34, "");
                                break;
                            case -6:
                                // -6 opens the popup menu; switchScene(36) records this scene and
                                // the cursor.
                                savedRow = selectedRow;
                                switchScene(36);
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 36:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    default:
                        inner: switch (keyCode) {
                            case -7:
                                // Back closes the menu. From the seat list the list is fetched
                                // again with code 32; other origins are shown directly. The cursor
                                // saved when the menu opened is restored in every case.
                                switch (menuOrigin) {
                                    case 108:
                                        switchScene(125);
                                        nextScreen = 108;
                                        sendCommand(32, "");
                                        searchResults = null;
                                        break;
                                    case 109:
                                        switchScene(menuOrigin);
                                        break;
                                    default:
                                        switchScene(menuOrigin);
                                        break;
                                }
                                selectedRow = menuOriginRow;
                                selectedCol = menuOriginCol;
                                break;
                            case -6:
                            case -5:
                                // -6 and -5 run the selected menu row for the origin scene.
                                switch (menuOrigin) {
                                    case 35:
                                        switch (selectedRow) {
                                            case 0:
                                                // Row 0 opens the game that was under the cursor
                                                // when the menu opened, then goes to the mode menu
                                                // 100 instead of the help.
                                                selectedGameIndex = menuOriginRow;
                                                if (openGameByType(gameList[menuOriginRow][0])) {
                                                    switchScene(125);
                                                    String codes = "";
                                                    for (int i = 0; i < gameTypeCodes.length; i++) {
                                                        codes = codes.concat(new StringBuffer(",").append(gameTypeCodes[i]).toString());
                                                    }
                                                    nextScreen = 100;
                                                    sendCommand(75, codes.substring(1));
                                                    break sw;
                                                }
                                                break;
                                            case 1:
                                                // Row 1 opens the hall-wide broadcast form;
                                                // previousScreen brings its reply back to this
                                                // scene.
                                                previousScreen = menuOrigin;
                                                switchScene(210);
                                                break sw;
                                            case 2:
                                                exitGameFlow();
                                                break;
                                            default:
                                                break;
                                        }
                                        break inner;
                                    case 40:
                                    case 75:
                                        switch (selectedRow) {
                                            case 0:
                                                previousScreen = menuOrigin;
                                                switchScene(210);
                                                break sw;
                                            case 1:
                                                exitGameFlow();
                                                break;
                                            default:
                                                break;
                                        }
                                        break inner;
                                    case 105:
                                        switch (selectedRow) {
                                            case 0: {
                                                // Same entry check as FIRE in the room list. Fields
                                                // 5 and 6 of roomInfo bound the points from below
                                                // and above; equal values apply only the lower
                                                // bound. Example: bounds 100 and 500 refuse 50 and
                                                // 600 and accept 300.
                                                long points = StringUtil.toLong(scoreForGame(ServerLink.currentGameCode()));
                                                if (roomInfo[5].equals(roomInfo[6]) && points < StringUtil.toLong(roomInfo[5])) {
                                                    System.out.println(new StringBuffer("游戏点数小于").append(roomInfo[5]).toString());
                                                    errorMessage = new StringBuffer("对不起！你的游戏点数必须大于").append(roomInfo[5]).append("才能进入此房间！请换个房间进入。").toString();
                                                    switchScene(205);
                                                    break;
                                                }
                                                // The non-short-circuit | evaluates both
                                                // comparisons.
                                                if ((!roomInfo[5].equals(roomInfo[6]) && points < StringUtil.toLong(roomInfo[5]))
                                                        | (!roomInfo[5].equals(roomInfo[6]) && points > StringUtil.toLong(roomInfo[6]))) {
                                                    errorMessage = new StringBuffer("对不起！你的游戏点数必须大于").append(roomInfo[5]).append("并小于").append(roomInfo[6]).append("才能进入此房间！请换个房间进入。").toString();
                                                    switchScene(205);
                                                    break;
                                                }
                                                switchScene(125);
                                                nextScreen = 107;
                                                sendCommand(30, "");
                                                break;
                                            }
                                            case 1:
                                                previousScreen = menuOrigin;
                                                switchScene(213);
                                                break;
                                            case 2:
                                                switchScene(125);
                                                gameList = null;
                                                switchScene(35);
                                                break inner;
                                            default:
                                                break inner;
                                        }
                                        break;
                                    case 108:
                                        switch (selectedRow) {
                                            case 0:
                                                // Row 0 takes a seat with code 44 and goes to the
                                                // table view, clearing the old player data and
                                                // cursor first.
                                                previousScreen = 108;
                                                switchScene(125);
                                                nextScreen = 109;
                                                searchResults = null;
                                                playerList = null;
                                                selectedCol = 0;
                                                selectedRow = 0;
                                                itemCount = 0;
                                                itemTotal = 0;
                                                sendCommand(44, "");
                                                break;
                                            case 1: {
                                                // Row 1 goes back to the room list through code 75
                                                // and nextScreen 105.
                                                String codes = "";
                                                for (int i = 0; i < gameTypeCodes.length; i++) {
                                                    codes = codes.concat(new StringBuffer(",").append(gameTypeCodes[i]).toString());
                                                }
                                                switchScene(125);
                                                nextScreen = 105;
                                                sendCommand(75, codes.substring(1));
                                                break;
                                            }
                                            case 2:
                                                previousScreen = menuOrigin;
                                                switchScene(214);
                                                break;
                                            case 3:
                                                switchScene(125);
                                                gameList = null;
                                                switchScene(35);
                                                break inner;
                                            default:
                                                break inner;
                                        }
                                        break;
                                    case 109:
                                        // From the table view, row 0 shows the game's help and row
                                        // 1 leaves the table with code 46, returning to a freshly
                                        // loaded game list.
                                        switch (selectedRow) {
                                            case 0:
                                                switchScene(77);
                                                break inner;
                                            case 1:
                                                switchScene(125);
                                                gameList = null;
                                                nextScreen = 35;
                                                sendCommand(46, "");
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 40:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    case Canvas.FIRE:
                        // FIRE on row 0 fetches the user's own info with code 65 and sets
                        // hasNextPage, meaning nothing has been edited yet.
                        switch (selectedRow) {
                            case 0:
                                switchScene(125);
                                nextScreen = 46;
                                sendCommand(65, ProfileStore.get().savedAccount);
                                hasNextPage = true;
                                break sw;
                            case 1:
                                switchScene(50);
                                break sw;
                            case 2:
                                previousScreen = screenState;
                                switchScene(220);
                                break sw;
                            // Row 3 opens the exchange: two requests are queued, the game codes
                            // (75) and the data for gameTypeCodes[1] (90), and the exchange starts
                            // at column 0.
                            case 3: {
                                switchScene(125);
                                String codes = "";
                                for (int i = 0; i < gameTypeCodes.length; i++) {
                                    codes = codes.concat(new StringBuffer(",").append(gameTypeCodes[i]).toString());
                                }
                                nextScreen = 118;
                                exchangeCol = 0;
                                scoreInfo = null;
                                sendCommand(75, codes.substring(1));
                                sendCommand(90, gameTypeCodes[1]);
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(125);
                                previousScreen = screenState;
                                nextScreen = 8;
                                sendCommand(34, "");
                                break;
                            case -6:
                                switchScene(36);
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 41:
                return;
            case 42:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // The avatar id is the cell index row * 4 + col, so row 2, column
                                // 1 gives 9; it is saved only through the save prompt.
                                userInfo.avatarId = new StringBuffer(String.valueOf(selectedRow * 4
                                        + selectedCol)).toString();
                                switchScene(46);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 43:
                return;
            case 44:
                return;
            case 45:
                return;
            case 46:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // Back from the info list asks to save only when an editor was
                                // opened (hasNextPage false); otherwise it returns to the account
                                // tab.
                                if (!hasNextPage) {
                                    previousScreen = screenState;
                                    nextScreen = 40;
                                    switchScene(121);
                                    break sw;
                                }
                                switchScene(40);
                                break sw;
                            case -6:
                                // Opening any editor marks the info as changed.
                                hasNextPage = false;
                                switch (selectedRow) {
                                    case 0:
                                        switchScene(41);
                                        break;
                                    case 1:
                                        switchScene(42);
                                        break;
                                    case 2:
                                        switchScene(43);
                                        break;
                                    case 3:
                                        switchScene(44);
                                        break;
                                    case 4:
                                        switchScene(45);
                                        return;
                                    default:
                                        return;
                                }
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 50:
                return;
            case 55:
                // With a full page of five, RIGHT on the last result wraps to column 0, and that
                // wrap asks for more results with code 59 and the same search text.
                if (searchResults != null && searchResults.length == 5) {
                    switch (gameAction) {
                        case Canvas.RIGHT:
                            if (selectedCol == 0) {
                                switchScene(125);
                                nextScreen = 55;
                                sendCommand(59, textFields[0].getString());
                            }
                            break;
                        default:
                            break;
                    }
                }

                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    default:
                        switch (keyCode) {
                            // Back drops the results and returns to the search row of the account
                            // tab.
                            case -7:
                                userInfo = null;
                                searchResults = null;
                                switchScene(40);
                                selectedRow = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 60:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                    case Canvas.FIRE:
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        // Moving to the inbox the first time fetches the messages with code 70;
                        // later moves use the loaded list, with selectedCol choosing the tab.
                        if (messages == null) {
                            switchScene(125);
                            nextScreen = 65;
                            sendCommand(70, "");
                            return;
                        }
                        switch (selectedCol) {
                            case 0:
                                switchScene(60);
                                break sw;
                            case 1:
                                switchScene(65);
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                messages = null;
                                switchScene(40);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 65:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                        System.out.println(new StringBuffer("当前选择行=").append(selectedRow).toString());
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        switch (selectedCol) {
                            case 0:
                                switchScene(60);
                                break sw;
                            case 1:
                                switchScene(65);
                                break;
                            default:
                                break;
                        }
                        return;
                    case Canvas.FIRE:
                        // FIRE opens the selected message when the inbox is not empty.
                        if (messages.length > 0) {
                            System.out.println("显示信息内容");
                            switchScene(70);
                            return;
                        }
                        break sw;
                    default:
                        switch (keyCode) {
                            case -7:
                                messages = null;
                                switchScene(40);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 70:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        if (keyCode == -7) {
                            switchScene(65);
                            return;
                        }
                        break;
                }
                break;
            case 75:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    case Canvas.FIRE:
                        // Rows: 0 basic help, 1 chat help, 2 settings, 3 message form, 4 reward
                        // text, 5 switch account, which logs out with code 34 and then opens the
                        // login form.
                        switch (selectedRow) {
                            case 0:
                                switchScene(80);
                                break sw;
                            case 1:
                                switchScene(85);
                                break sw;
                            case 2:
                                previousScreen = screenState;
                                switchScene(15);
                                break sw;
                            case 3:
                                switchScene(90);
                                break sw;
                            case 4:
                                switchScene(95);
                                break sw;
                            case 5:
                                switchScene(125);
                                nextScreen = 30;
                                sendCommand(34, "");
                                gameList = null;
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(125);
                                previousScreen = screenState;
                                nextScreen = 8;
                                sendCommand(34, "");
                                break;
                            case -6:
                                switchScene(36);
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 77:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(109);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 80:
            case 85:
            case 95:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(75);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 90:
                return;
            case 97:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(100);
                                break sw;
                            case -6:
                                switchScene(125);
                                gameList = null;
                                switchScene(35);
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 98:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // Back with a download address hands it to the platform and
                                // returns to the game list; without one nothing happens.
                                if (!gameList[selectedGameIndex][3].equals("NULL")) {
                                    try {
                                        midlet.platformRequest(gameList[selectedGameIndex][3]);

                                    } catch (ConnectionNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    switchScene(35);
                                    return;
                                }
                                break;
                            case -6:
                                switchScene(125);
                                gameList = null;
                                switchScene(35);
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 100:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    case Canvas.FIRE:
                        // Row 0 joins a table through code 43 and the table view; row 1 lists
                        // rooms with code 28. The -6 and -5 keys below do the same.
                        switch (selectedRow) {
                            case 0:
                                previousScreen = screenState;
                                switchScene(125);
                                searchResults = null;
                                playerList = null;
                                nextScreen = 109;
                                hasNextPage = false;
                                selectedCol = 0;
                                selectedRow = 0;
                                itemCount = 0;
                                itemTotal = 0;
                                sendCommand(43, "");
                                break sw;
                            case 1:
                                switchScene(125);
                                nextScreen = 105;
                                sendCommand(28, "");
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(125);
                                gameList = null;
                                switchScene(35);
                                break;
                            case -6:
                            case -5:
                                switch (selectedRow) {
                                    case 0:
                                        previousScreen = screenState;
                                        switchScene(125);
                                        playerList = null;
                                        searchResults = null;
                                        nextScreen = 109;
                                        hasNextPage = false;
                                        selectedCol = 0;
                                        selectedRow = 0;
                                        itemCount = 0;
                                        itemTotal = 0;
                                        sendCommand(43, "");
                                        return;
                                    case 1:
                                        switchScene(125);
                                        nextScreen = 105;
                                        sendCommand(28, "");
                                        break;
                                    default:
                                        break;
                                }
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 105:
                // Keep the highlighted room inside the visible window
                if (selectedRow - scrollOffset > 1) {
                    scrollOffset++;
                } else if (scrollOffset - selectedRow > 3) {
                    scrollOffset--;
                }

                // The second pair undoes a wrap on long lists. Example with 8 rooms: UP on row 0
                // gives row 7 in keyPressed, the first pair moves scrollOffset to 4, and since 7 -
                // 4 > 1 the cursor goes back to row 0 with offset 3. Short lists such as five
                // rooms wrap normally.
                if (scrollOffset - selectedRow > 3) {
                    selectedRow = (byte) (itemCount - 1);
                    scrollOffset = selectedRow - 1;
                } else if (selectedRow - scrollOffset > 1) {
                    selectedRow = 0;
                    scrollOffset = 3;
                }

                // roomInfo follows the cursor on every key, so the points check and later scenes
                // see the highlighted room.
                roomInfo = roomList[selectedRow];
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        return;
                    case Canvas.FIRE: {
                        long points = StringUtil.toLong(scoreForGame(ServerLink.currentGameCode()));
                        if (roomInfo[5].equals(roomInfo[6]) && points < StringUtil.toLong(roomInfo[5])) {
                            System.out.println(new StringBuffer("游戏点数小于").append(roomInfo[5]).toString());
                            errorMessage = new StringBuffer("对不起！你的游戏点数必须大于").append(roomInfo[5]).append("才能进入此房间！请换个房间进入。").toString();
                            serverResult = null;
                            switchScene(205);
                            return;
                        }
                        if ((!roomInfo[5].equals(roomInfo[6]) && points < StringUtil.toLong(roomInfo[5]))
                                | (!roomInfo[5].equals(roomInfo[6]) && points > StringUtil.toLong(roomInfo[6]))) {
                            errorMessage = new StringBuffer("对不起！你的游戏点数必须大于").append(roomInfo[5]).append("并小于").append(roomInfo[6]).append("才能进入此房间！请换个房间进入。").toString();
                            serverResult = null;
                            switchScene(205);
                            return;
                        }
                        // Accepted: code 30 with nextScreen 107; scene 107 then requests the seat
                        // list with code 32 and moves on to 108.
                        switchScene(125);
                        nextScreen = 107;
                        sendCommand(30, "");
                        return;
                    }
                    default:
                        switch (keyCode) {
                            case -7:
                                roomInfo = null;
                                switchScene(100);
                                break;
                            case -6:
                                switchScene(36);
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 107:
                return;
            case 108:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                        // Moves the table cursor with its own wrap, then records the highlighted
                        // table's seatInfo row and its number in session.tableNo.
                        selectedRow--;
                        if (selectedRow < 0) {
                            selectedRow = (byte) (itemCount - 1);
                        }
                        selectedRecord = seatInfo[selectedRow];
                        session.tableNo = selectedRecord[0];
                        return;
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        selectedRow++;
                        if (selectedRow > itemCount - 1) {
                            selectedRow = 0;
                        }
                        selectedRecord = seatInfo[selectedRow];
                        session.tableNo = selectedRecord[0];
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                            case -5: {
                                // A table can be joined when its first place is empty or its first
                                // player is not online, and it holds fewer players than
                                // roomInfo[3] seats.
                                int canJoin = seatGrid[selectedRow][0] > 0 ? searchResults[seatGrid[selectedRow][0] - 1].online ? 0 : 1 : 1;
                                int occupied = 0;
                                for (int i = 0; i < seatGrid[selectedRow].length; i++) {
                                    if (seatGrid[selectedRow][i] > 0) {
                                        occupied++;
                                    }
                                }
                                if (canJoin != 0 && occupied < Integer.parseInt(roomInfo[3])) {
                                    previousScreen = screenState;
                                    switchScene(125);
                                    nextScreen = 109;
                                    playerList = null;
                                    hasNextPage = false;
                                    sendCommand(42, "");
                                    selectedCol = 0;
                                    selectedRow = 0;
                                }
                                break;
                            }
                            case -6:
                                releaseResources();
                                switchScene(36);
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 109:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                        // Moves within the 5 x 2 grid: after keyPressed toggles the row, the
                        // column jumps five cells. Example: with 12 players, DOWN from index 3
                        // gives row 1 and index 8, and UP from 8 gives index 3.
                        if (selectedRow == 0 && selectedCol % 10 - 5 > -1) {
                            selectedCol -= 5;
                        }
                        if (selectedRow == 1 && itemTotal - selectedCol > 4) {
                            selectedCol += 5;
                            return;
                        }
                        break sw;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        return;
                    case Canvas.FIRE:
                        // FIRE starts the game with code 38 only when hasNextPage says this user
                        // may.
                        if (hasNextPage) {
                            nextScreen = 125;
                            switchScene(125);
                            sendCommand(38, "");
                            return;
                        }
                        break sw;
                    default:
                        switch (keyCode) {
                            case -7:
                                // Back leaves the table with code 46 and returns to where the
                                // table was entered: the mode menu (100) or the seat list (107).
                                switch (previousScreen) {
                                    case 100:
                                        switchScene(125);
                                        nextScreen = 100;
                                        sendCommand(46, "");
                                        releaseResources();
                                        break;
                                    case 108:
                                        switchScene(125);
                                        nextScreen = 107;
                                        sendCommand(46, "");
                                        return;
                                    default:
                                        break;
                                }
                                break sw;
                            case -6:
                                switchScene(36);
                                releaseResources();
                                break;
                            default:
                                break;
                        }
                        return;
                }
            case 118:
                switch (gameAction) {
                    case Canvas.UP:
                    case Canvas.DOWN:
                        break;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        // LEFT and RIGHT have already changed selectedCol; the data for the new
                        // game is fetched with code 90.
                        previousScreen = screenState;
                        nextScreen = 118;
                        switchScene(125);
                        sendCommand(90, gameTypeCodes[selectedCol + 1]);
                        break;
                    case Canvas.FIRE:
                        // FIRE remembers the game code and opens the exchange dialog (row 0) or
                        // the recharge dialog (row 1).
                        selectedGame = gameTypeCodes[selectedCol + 1];
                        switch (selectedRow) {
                            case 0:
                                switchScene(119);
                                break;
                            case 1:
                                switchScene(130);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (keyCode) {
                            case -7:
                                switchScene(40);
                                selectedRow = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                // Stored after every key so switchScene(118) can restore the column after a
                // reload.
                exchangeCol = selectedCol;
                return;
            case 119:
                // Typing is allowed while the number has fewer than nine digits, so it stays
                // within int range, at most 999,999,999. A 0 is ignored as a leading digit.
                if (new String(new StringBuffer(String.valueOf(inputNumber)).toString()).length() < 9) {
                    switch (keyCode) {
                        case Canvas.KEY_NUM0:
                            if (inputNumber > 0) {
                                inputNumber *= 10;
                            }
                            break;
                        case Canvas.KEY_NUM1:
                            inputNumber = inputNumber * 10 + 1;
                            break;
                        case Canvas.KEY_NUM2:
                            inputNumber = inputNumber * 10 + 2;
                            break;
                        case Canvas.KEY_NUM3:
                            inputNumber = inputNumber * 10 + 3;
                            break;
                        case Canvas.KEY_NUM4:
                            inputNumber = inputNumber * 10 + 4;
                            break;
                        case Canvas.KEY_NUM5:
                            inputNumber = inputNumber * 10 + 5;
                            break;
                        case Canvas.KEY_NUM6:
                            inputNumber = inputNumber * 10 + 6;
                            break;
                        case Canvas.KEY_NUM7:
                            inputNumber = inputNumber * 10 + 7;
                            break;
                        case Canvas.KEY_NUM8:
                            inputNumber = inputNumber * 10 + 8;
                            break;
                        case Canvas.KEY_NUM9:
                            inputNumber = inputNumber * 10 + 9;
                            break;
                        default:
                            break;
                    }
                }
                switch (keyCode) {
                    // -8 removes the last digit.
                    case -8:
                        inputNumber /= 10;
                        break;
                    case -7:
                        scoreInfo = null;
                        switchScene(118);
                        break sw;
                    case -6:
                        // Exchange needs a positive amount whose value times 1000 is below the
                        // chosen game's points, scoreTable[exchangeCol + 2].
                        if (inputNumber > 0
                                && inputNumber * 1000L < StringUtil.toLong(scoreTable[exchangeCol + 2])) {
                            // An accepted amount is sent with code 80; the long product keeps nine
                            // digits times 1000 from overflowing.
                            scoreInfo = null;
                            nextScreen = 118;
                            switchScene(125);
                            sendCommand(80, new StringBuffer(String.valueOf(inputNumber)).toString());
                            break sw;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 120:
                return;
            case 121:
                switch (previousScreen) {
                    case 46:
                        switch (gameAction) {
                            case Canvas.UP:
                            case Canvas.LEFT:
                            case Canvas.RIGHT:
                            case Canvas.DOWN:
                            case Canvas.FIRE:
                                break;
                            default:
                                // On the save prompt -7 or -5 acts: row 0 copies the edits into
                                // the session, sends code 18 and saves the profile, row 1 drops
                                // them and goes to nextScreen, set to 40 when the prompt opened.
                                if ((keyCode == -7) | (keyCode == -5)) {
                                    if (selectedRow == 0) {
                                        switchScene(125);
                                        session.nickname = userInfo.nickname;
                                        session.avatarId = userInfo.avatarId;
                                        session.gender = userInfo.gender;
                                        session.birthday = userInfo.birthday;
                                        if (userInfo.newPassword != null) {
                                            session.password = userInfo.newPassword;
                                        }
                                        session.region = userInfo.region;
                                        session.points = userInfo.points;
                                        sendCommand(18, session);
                                        ProfileStore.save(session);
                                        break;
                                    }
                                    switchScene(nextScreen);
                                }
                                return;
                        }
                        break sw;
                    default:
                        break;
                }
                return;
            case 125:
                return;
            case 130:
                // Recharge input with the same digit rules as 119, but checked against hall points
                // in scoreTable[0] and sent with code 85. Example: an amount of 5 needs more than
                // 5000 points.
                if (new String(new StringBuffer(String.valueOf(inputNumber)).toString()).length() < 9) {
                    switch (keyCode) {
                        case Canvas.KEY_NUM0:
                            if (inputNumber > 0) {
                                inputNumber *= 10;
                            }
                            break;
                        case Canvas.KEY_NUM1:
                            inputNumber = inputNumber * 10 + 1;
                            break;
                        case Canvas.KEY_NUM2:
                            inputNumber = inputNumber * 10 + 2;
                            break;
                        case Canvas.KEY_NUM3:
                            inputNumber = inputNumber * 10 + 3;
                            break;
                        case Canvas.KEY_NUM4:
                            inputNumber = inputNumber * 10 + 4;
                            break;
                        case Canvas.KEY_NUM5:
                            inputNumber = inputNumber * 10 + 5;
                            break;
                        case Canvas.KEY_NUM6:
                            inputNumber = inputNumber * 10 + 6;
                            break;
                        case Canvas.KEY_NUM7:
                            inputNumber = inputNumber * 10 + 7;
                            break;
                        case Canvas.KEY_NUM8:
                            inputNumber = inputNumber * 10 + 8;
                            break;
                        case Canvas.KEY_NUM9:
                            inputNumber = inputNumber * 10 + 9;
                            break;
                        default:
                            break;
                    }
                }
                switch (keyCode) {
                    case -8:
                        inputNumber /= 10;
                        break;
                    case -7:
                        scoreInfo = null;
                        switchScene(118);
                        break sw;
                    case -6:
                        if (inputNumber > 0
                                && inputNumber * 1000L < StringUtil.toLong(scoreTable[0])) {
                            scoreInfo = null;
                            nextScreen = 118;
                            switchScene(125);
                            sendCommand(85, new StringBuffer(String.valueOf(inputNumber)).toString());
                            break sw;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 200:
                return;
            case 205:
                // Any key closes the dialog. An error raised during the login notice board goes
                // back to the login form.
                if (previousScreen != 120) {
                    // A lost session clears the profile and goes home, or exits if it happened on
                    // the splash.
                    if (serverResult != null && serverResult.equals("EXITERR")) {
                        if (previousScreen == 0) {
                            exitApp(false);
                            return;
                        }
                        releaseResources();
                        Profile.clear();
                        display.setCurrent(this);
                        switchScene(8);
                        return;
                    }
                    // Otherwise the dialog returns where it came from: the menu's origin, the seat
                    // list through 107, which reloads it, the table view, or for 125 the scene
                    // that started the request.
                    switch (previousScreen) {
                        case 0:
                            exitApp(false);
                            return;
                        case 36:
                            switchScene(menuOrigin);
                            return;
                        case 108:
                            switchScene(107);
                            return;
                        case 109:
                            nextScreen = 109;
                            switchScene(109);
                            break;
                        case 125:
                            break;
                        default:
                            switchScene(previousScreen);
                            return;
                    }
                    switchScene(returnScene);
                    return;
                }
                switchScene(30);
                return;
            case 220:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // After registration, rather than from the account tab, both keys
                                // log the new account in with code 22; -6 first sends an SMS with
                                // the account to smsTarget.
                                if (previousScreen == 40) {
                                    switchScene(40);
                                    selectedRow = 2;
                                    break sw;
                                }
                                switchScene(125);
                                nextScreen = 35;
                                userInfo = null;
                                sendCommand(22, "");
                                break;
                            case -6:
                                switchScene(125);
                                sendSms(smsTarget, session.account);
                                nextScreen = 35;
                                userInfo = null;
                                sendCommand(22, "");
                                break sw;
                            default:
                                break;
                        }
                        return;
                }
            case 230:
                switch (gameAction) {
                    case Canvas.UP:
                        TextRenderer.get().scrollUp();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        return;
                    case Canvas.DOWN:
                        TextRenderer.get().scrollDown();
                        return;
                    default:
                        switch (keyCode) {
                            case -7:
                                // Declining turns the check off; a mandatory update exits,
                                // otherwise scene 5 continues to nextScreen.
                                checkingUpdate = false;
                                if (mandatoryUpdate) {
                                    exitApp(false);
                                    break sw;
                                }
                                switchScene(5);
                                break;
                            case -6:
                                try {
                                    // Accepting opens the update address, records the new version
                                    // and exits.
                                    midlet.platformRequest(gameList[updateEntryIdx][3]);
                                    session.clientVersion = gameList[updateEntryIdx][2];
                                    exitApp(false);
                                    break sw;
                                } catch (ConnectionNotFoundException e) {
                                    e.printStackTrace();
                                    break sw;
                                }
                            default:
                                break;
                        }
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Enters a scene: sets screenState and its cursor limits, builds forms, loads images or queues
     * requests, then paints at once. Some cases only queue a request and leave screenState as it
     * was, often 125, so the scene appears when a reply re-enters it through nextScreen.
     */
    public final void switchScene(int scene) {
        switch (scene) {
            case 0:
                screenState = 0;
                exitGameFlow();
                break;
            // Scene 1 is not a screen: it restarts the home menu's slide-in and sends code 26 with
            // nextScreen 8.
            case 1:
                nextScreen = 8;
                animCounter = 31;
                sendCommand(26, "");
                resetView();
                break;
            case 5:
                // Same update check as drawSendingScreen. While not connected, scene 5 shows the
                // sending animation until the connection exists.
                if (connected) {
                    if (checkingUpdate) {
                        for (int i = 0; i < gameList.length; i++) {
                            if (gameList[i][0].equals(gameTypeCodes[0])) {
                                if (!session.clientVersion.equals(gameList[i][2])) {
                                    System.out.println("进入自动更新程序");
                                    updateEntryIdx = i;
                                    if (gameList[i][2].endsWith("1")) {
                                        mandatoryUpdate = true;
                                    }
                                    noticeText = StringUtil.split(gameList[i][5], '&', 2)[1];
                                    switchScene(230);
                                    return;
                                }
                            }
                        }
                        checkingUpdate = false;
                    }
                    switchScene(nextScreen);
                    break;
                }
                screenState = 5;
                animCounter = 0;
                break;
            case 8:
                loadImageSet((short) 8);
                screenState = 8;
                // Faster frames for the slide-in; drawHomeMenu returns to 100 ms when it ends.
                frameDelay = 50;
                playMusic(false);
                itemCount = 3;
                selectedRow = 0;
                gameAction = 0;
                break;
            // Registration form. The second gender option is preselected; commandAction validates
            // and sends.
            case 10: {
                screenState = 10;
                form = new Form("用户注册");
                textFields = new TextField[4];
                commands = new Command[3];
                textFields[1] = new TextField("昵称:(1至8位字母、数字或4个汉字)", "", 18, TextField.ANY);
                textFields[2] = new TextField("密 码:(4到18位，格式同上)", "", 18, TextField.ANY);
                choiceGroup = new ChoiceGroup("性别", Choice.EXCLUSIVE);
                choiceGroup.append("男", null);
                choiceGroup.append("女", null);
                choiceGroup.setSelectedIndex(1, true);
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[1]);
                form.append(textFields[2]);
                form.append(choiceGroup);
                form.setCommandListener(this);
                frameDelay = 50;
                Display.getDisplay(midlet).setCurrent(form);
                sendCommand(99, "open-regist");
                playMusic(false);
                itemCount = 6;
                selectedRow = 0;
                gameAction = 0;
                break;
            }
            case 15:
                screenState = 15;
                itemCount = 2;
                selectedRow = 0;
                break;
            case 20:
                screenState = 20;
                TextRenderer.get().setText(
                        "GAMEHALL社区是一个包含了休闲、体育、益智、消遣等系列游戏的休闲游戏社区。本社区提供一流的游戏服务，让玩家享受到真正的联网游戏所带来的乐趣，同时使玩家能够玩到中国最好的游戏。");
                gameAction = 0;
                break;
            case 25:
                screenState = 25;
                break;
            case 30: {

                loadImageSet((short) 8);
                screenState = 30;
                form = new Form("用户登录");
                textFields = new TextField[2];
                commands = new Command[2];
                // Fields are prefilled with the saved account and password from ProfileStore.
                textFields[0] = new TextField("YO  号:", ProfileStore.get().savedAccount, 18, TextField.ANY);
                textFields[1] = new TextField("密  码:", ProfileStore.get().savedPassword, 18, TextField.PASSWORD);
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.append(textFields[1]);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                // Set true here; commandAction clears it if the entered account or password
                // differs from the session's.
                userInfoFetched = true;
                break;
            }

            // Entering the game list runs as a chain in which each missing piece is requested and
            // its reply re-enters this case: user info (code 65), then music (code 62, nextScreen
            // 35), then the list (code 26, nextScreen 35). Only when all three exist does
            // screenState become 35.
            case 35: {
                roomInfo = null;
                playMusic(true);
                if (!userInfoFetched) {
                    userInfo = null;
                    System.out.println("调用userinfo协议");
                    sendCommand(65, session.account);
                    userInfoFetched = true;
                } else {
                    // Fetched user info is copied into the session and flushed once, then dropped.
                    if (userInfo != null) {
                        session.userId = userInfo.userId;
                        session.account = userInfo.account;
                        session.nickname = userInfo.nickname;
                        session.avatarId = userInfo.avatarId;
                        session.gender = userInfo.gender;
                        session.birthday = userInfo.birthday;
                        session.region = userInfo.region;
                        session.points = userInfo.points;
                        ProfileStore.flush();
                        userInfo = null;
                    }

                    if (music == null) {
                        nextScreen = 35;
                        sendCommand(62, "/music.mid");
                    } else if (gameList == null) {
                        nextScreen = 35;
                        sendCommand(26, "");
                    } else {
                        loadImageSet((short) 35);
                        sortGameList();
                        screenState = 35;
                        itemCount = (byte) gameList.length;
                    }
                }

                // The game list tab is column 2 of the three tabs.
                itemTotal = 3;
                selectedRow = 0;
                selectedCol = 2;
                gameAction = 0;
                break;
            }
            case 36:
                // Records the opener and its cursor for the menu's back key, and sets itemCount to
                // the number of items in the origin's menu row.
                menuOrigin = screenState;
                menuOriginRow = selectedRow;
                menuOriginCol = selectedCol;
                switch (screenState) {
                    case 35:
                        itemCount = (byte) menuItemIds[0].length;
                        break;
                    case 40:
                    case 75:
                        itemCount = (byte) menuItemIds[1].length;
                        break;
                    case 55:
                        itemCount = (byte) menuItemIds[2].length;
                        break;
                    case 105:
                        itemCount = (byte) menuItemIds[3].length;
                        break;
                    case 108:
                        itemCount = (byte) menuItemIds[4].length;
                        break;
                    case 109:
                        itemCount = (byte) menuItemIds[5].length;
                        break;
                    default:
                        break;
                }
                screenState = 36;
                selectedRow = 0;
                break;
            case 40:
                screenState = 40;
                itemTotal = 3;
                itemCount = (byte) subMenuFrameIds.length;
                selectedRow = 0;
                // Column 1 is the account tab.
                selectedCol = 1;
                break;
            case 41: {
                screenState = 41;
                form = new Form("昵称修改");
                textFields = new TextField[2];
                commands = new Command[2];
                textFields[0] = new TextField("玩家原昵称:", userInfo.nickname, 20, TextField.UNEDITABLE);
                textFields[1] = new TextField("请输入新昵称:", "", 20, TextField.ANY);
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.append(textFields[1]);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                break;
            }
            case 42: {
                screenState = 42;
                itemTotal = 4;

                // Rows of four avatars, rounded up: 18 avatars give 5 rows. The cursor starts on
                // the current avatar, so id 9 lands on row 2, column 1.
                int avatarCount = images[4].getWidth() / 24;
                int avatarIndex = Integer.parseInt(ProfileStore.get().avatarId);
                itemCount = (byte) (avatarCount % 4 == 0 ? avatarCount / 4 : avatarCount / 4 + 1);
                selectedRow = (byte) (avatarIndex / 4);
                selectedCol = (byte) (avatarIndex % 4);
                break;
            }
            case 43: {
                screenState = 43;
                form = new Form("性别修改");
                choiceGroup = new ChoiceGroup("性别", Choice.EXCLUSIVE);
                choiceGroup.append("男", null);
                choiceGroup.append("女", null);
                commands = new Command[2];
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                if (userInfo.gender.equals("0")) {
                    choiceGroup.setSelectedIndex(0, true);
                } else {
                    choiceGroup.setSelectedIndex(1, true);
                }
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(choiceGroup);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                break;
            }
            case 44: {
                screenState = 44;
                form = new Form("生日修改");
                textFields = new TextField[2];
                commands = new Command[2];
                textFields[0] = new TextField("玩家原生日:", userInfo.birthday, 20, TextField.UNEDITABLE);
                // Numeric field of 8 characters with a sample value; commandAction reformats the
                // entry.
                textFields[1] = new TextField("请输入修改生日:", "19000101", 8, TextField.NUMERIC);
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.append(textFields[1]);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                break;
            }
            case 45: {
                screenState = 45;
                form = new Form("密码修改");
                textFields = new TextField[1];
                commands = new Command[2];
                commands[0] = new Command("确定", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields[0] = new TextField("请输入新密码:", "", 20, TextField.PASSWORD);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                break;
            }
            // Requires userInfo and copies it into the session.
            case 46:
                screenState = 46;
                itemCount = 5;
                selectedRow = 0;
                session.userId = userInfo.userId;
                session.account = userInfo.account;
                session.nickname = userInfo.nickname;
                session.avatarId = userInfo.avatarId;
                session.gender = userInfo.gender;
                session.birthday = userInfo.birthday;
                session.region = userInfo.region;
                session.points = userInfo.points;
                break;
            case 50: {
                screenState = 50;
                form = new Form("搜索玩家");
                choiceGroup = new ChoiceGroup("搜索类型:", Choice.EXCLUSIVE);
                choiceGroup.append("手机号码", null);
                choiceGroup.append("昵称", null);
                commands = new Command[2];
                commands[0] = new Command("搜索", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields = new TextField[1];
                textFields[0] = new TextField("请输入搜索条件", "", 11, TextField.ANY);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(choiceGroup);
                form.append(textFields[0]);
                form.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(form);
                break;
            }

            case 55:
                screenState = 55;
                // Columns are the result count, 0 when there are none.
                itemTotal = searchResults != null ? searchResults.length : 0;
                selectedCol = 0;
                break;
            case 60:
                screenState = 60;
                itemTotal = 2;
                selectedCol = 0;
                break;
            case 65:
                screenState = 65;
                selectedCol = 1;
                if (messages != null) {
                    itemCount = (byte) messages.length;
                    System.out.println(new StringBuffer("消息数量maxrows=").append(itemCount).toString());
                } else {
                    itemCount = 0;
                }
                selectedRow = 0;
                break;
            case 70:
                // The selected message's field 4 becomes the scrolling text.
                TextRenderer.get().setText(messages[selectedRow][4]);
                screenState = 70;
                break;
            case 75:
                screenState = 75;
                itemCount = 6;
                itemTotal = 3;
                selectedRow = 0;
                selectedCol = 0;
                break;
            case 77:
                screenState = 77;
                TextRenderer.get().setText(ServerLink.currentHelpText());
                break;
            case 80:
                screenState = 80;
                TextRenderer.get()
                        .setText(
                                "GAMEHALL游戏社区的游戏大厅是一个具有简洁明快的界面，在大厅的布局上面也体现了时尚高雅的气息，让玩家感受到舒适和优雅的感觉。快乐人生就在GAMEHALL游戏社区。");
                break;
            case 85:
                screenState = 85;
                TextRenderer.get()
                        .setText(
                                "在GAMEHALL里面玩家可以随意选择和自己喜欢的朋友聊天,游戏中提供了多种聊天方式，在游戏大厅玩家可以使用菜单中的超级喇叭对于所有游戏中的玩家都可以看到,这里可以找寻你游戏中的伙伴;在游戏房间列表中玩家可以在菜单键中选择游戏喇叭,可以找寻在这款游戏中的玩家一起游戏;在选择位子中的菜单键可以使用房间喇叭，玩家在这里可以和好友一起游戏;在游戏中玩家可以使用右软键进行聊天，游戏中的数字键0可以打开聊天记录，查看聊天信息。");
                break;
            case 90: {
                screenState = 90;
                form = new Form("发送客服信息");
                commands = new Command[2];
                commands[0] = new Command("发送", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields = new TextField[1];
                textFields[0] = new TextField("请输入信息", "", 100, TextField.ANY);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            }

            case 95:
                screenState = 95;
                TextRenderer
                        .get()
                        .setText(
                                "GAMEHALL游戏休闲社区的奖励活动是非常丰富的，我们会在每周、每月、每个季度提供不同的活动计划，对支持我们的玩家提供丰富的奖品。游戏多多、奖励多多！！！！！！");
                break;
            case 97:
                screenState = 97;
                TextRenderer.get().setText(ServerLink.currentHelpText());
                break;
            case 98: {
                screenState = 98;
                // The name is the part of field 5 before the first '&'; an entry with a download
                // address in field 3 also gets a note to press download.
                String name = StringUtil.split(gameList[selectedGameIndex][5], '&', 2)[0];
                if (!gameList[selectedGameIndex][3].equals("NULL")) {
                    TextRenderer.get().setText(
                            new StringBuffer(String.valueOf(name)).append("（此游戏不在本包内，请按下载）").toString());
                    break;
                }
                TextRenderer.get().setText(name);
                break;
            }
            case 100:
                screenState = 100;
                itemCount = 2;
                selectedRow = 0;
                break;
            case 105:
                screenState = 105;
                // scrollOffset 3 puts row 0 at the top of the five-row window.
                if (roomList != null) {
                    itemCount = (byte) roomList.length;
                    scrollOffset = 3;
                } else {
                    itemCount = 0;
                }
                selectedRow = 0;
                break;
            case 107:
                // Transient: enters loading and requests the seat list with code 32, leading to
                // 108; screenState stays 125.
                switchScene(125);
                nextScreen = 108;
                sendCommand(32, "");
                searchResults = null;
                sendCommand(32, "");
                break;
            case 108:
                // Builds the seat map only when the room, fresh player results and the seat-list
                // reply (lastCode 32) are all present; otherwise nothing changes.
                if (roomInfo != null && pendingResults != null && lastCode == 32) {
                    clearPending();
                    // A first load, with no earlier results, starts on table 0.
                    if (searchResults == null) {
                        selectedRow = 0;
                        session.tableNo = "0";
                        selectedCol = 0;
                    }

                    searchResults = new PlayerInfo2[pendingResults.length];
                    System.arraycopy(pendingResults, 0, searchResults, 0,
                            pendingResults.length);
                    int tableCount = Integer.parseInt(roomInfo[1]);
                    int seatsPerTable = Integer.parseInt(roomInfo[3]);
                    itemCount = (byte) tableCount;
                    itemTotal = 2;
                    seatGrid = new byte[tableCount][seatsPerTable];
                    int[] fillCount = new int[tableCount];

                    for (int i = 0; i < tableCount; i++) {
                        fillCount[i] = 0;
                    }

                    // Each player goes into the next free place of the table named in its index
                    // field, and that table's seatInfo field 2 records "1" or "0" from the online
                    // flag. Example: results 0 and 2 both at table 2 give seatGrid[2] = {1, 3, 0,
                    // ...}.
                    for (int i = 0; i < searchResults.length; i++) {
                        int tableIndex = Integer.parseInt(searchResults[i].index);
                        seatInfo[tableIndex][2] = searchResults[i].online ? "1" : "0";
                        seatGrid[tableIndex][fillCount[tableIndex]++] = (byte) (i + 1);
                    }

                    pendingResults = null;
                    screenState = 108;
                }
                break;
            case 109:
                // When the last reply was the seat list (code 32), the player list is discarded
                // and the scene is not entered.
                if (lastCode != 32) {
                    // After a join reply, codes 42, 43 or 44, code 35 is sent as well.
                    if (lastCode == 42 || lastCode == 43 || lastCode == 44) {
                        sendCommand(35, "");
                    }
                    clearPending();
                    hasNextPage = false;
                    itemTotal = 0;
                    itemCount = 0;
                    if (session.tableNo != null) {
                        screenState = 109;
                        loadImageSet((short) 109);
                        if (playerList != null) {
                            itemTotal = playerList.length;
                            itemCount = (byte) (itemTotal > 5 ? 2 : 1);
                            // Starting is offered to the user owning the first entry, when the
                            // table allows a range of player counts and the current count is at
                            // least the minimum and below the maximum.
                            if (itemTotal > 0 && playerList[0].owner.equals(session.account)
                                    && minPlayers != maxPlayers
                                    && playerList.length >= minPlayers
                                    && playerList.length < maxPlayers) {
                                hasNextPage = true;
                            }

                            // Clamps the cursor after players left. Example: 7 players with cursor
                            // 9 gives index 6, in row 6 % 10 / 5 = 1.
                            if (selectedCol >= itemTotal) {
                                selectedCol = (byte) (itemTotal - 1);
                                selectedRow = (byte) (selectedCol % 10 / 5);
                            }
                        }
                    }
                    break;
                }
                playerList = null;
                break;
            case 118:
                screenState = 118;
                itemCount = 2;
                // Two exchange columns, for codes 1 and 2 of gameTypeCodes.
                itemTotal = gameTypeCodes.length - 1;
                selectedRow = 0;
                selectedCol = 0;
                // New score data fills hall points at indices 0 and 1 and the game's own points at
                // its code index + 1, then is consumed. Example: data for SM, index 1, goes to
                // scoreTable[2].
                if (scoreInfo != null) {
                    scoreTable[0] = scoreInfo[3];
                    scoreTable[1] = scoreInfo[3];
                    for (int i = 1; i < gameTypeCodes.length; i++) {
                        if (scoreInfo[0].equals(gameTypeCodes[i])) {
                            scoreTable[i + 1] = scoreInfo[4];
                            break;
                        }
                    }
                    scoreInfo = null;
                }
                // Keeps the column the user had before the reload.
                if (exchangeCol > 0) {
                    selectedCol = exchangeCol;
                }
                break;
            case 119:
                screenState = 119;
                inputNumber = 0;
                break;
            case 120:
                screenState = 120;
                TextRenderer.get().setText(announcement, -106743, smallFont);
                break;
            case 121:
                switch (screenState) {
                    case 46:
                        itemCount = 2;
                        selectedRow = 0;
                        break;
                    default:
                        break;
                }
                screenState = 121;
                break;
            case 125:
                // Remembers the scene behind the loading box and starts the 90-step timeout.
                returnScene = screenState;
                screenState = 125;
                alertTicks = 90;
                break;
            case 130:
                screenState = 130;
                inputNumber = 0;
                break;
            case 200:
                // Hiding the app saves the profile, stops music, drops loaded data and images, and
                // resets the server link.
                saveProfile();
                loadImageSet((short) 200);
                screenState = 200;
                playMusic(false);
                searchResults = null;
                userInfo = null;
                playerList = null;
                ServerLink.reset();
                break;
            case 205:
                display.setCurrent(this);
                TextRenderer.get().setText("", -106743, smallFont);
                // A RUNERR refusal reopens the table view instead of the dialog.
                if (serverResult != null && serverResult.equals("RUNERR")) {
                    nextScreen = 109;
                    switchScene(109);
                    break;
                }
                // When the error comes during loading, the scene that started the request becomes
                // previousScreen, which the dialog's key handler returns to.
                if (screenState == 125) {
                    previousScreen = returnScene;
                } else {
                    previousScreen = screenState;
                }
                screenState = 205;
                if (screenState == 108 || screenState == 109) {
                    nextScreen = 205;
                }
                TextRenderer.get().setText(errorMessage, -106743, smallFont);
                break;
            case 210: {
                screenState = 210;
                form = new Form("发送超级喇叭信息");
                commands = new Command[2];
                commands[0] = new Command("发送", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields = new TextField[1];
                textFields[0] = new TextField("请输入信息", "", 15, TextField.ANY);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            }
            case 213: {
                screenState = 213;
                form = new Form("发送游戏内喇叭信息");
                commands = new Command[2];
                commands[0] = new Command("发送", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields = new TextField[1];
                textFields[0] = new TextField("请输入信息", "", 15, TextField.ANY);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            }
            case 214: {
                screenState = 214;
                form = new Form("发送房间内喇叭信息");
                commands = new Command[2];
                commands[0] = new Command("发送", Command.OK, 1);
                commands[1] = new Command("取消", Command.CANCEL, 2);
                textFields = new TextField[1];
                textFields[0] = new TextField("请输入信息", "", 15, TextField.ANY);
                form.addCommand(commands[0]);
                form.addCommand(commands[1]);
                form.append(textFields[0]);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            }
            case 220:
                display.setCurrent(this);
                screenState = 220;
                TextRenderer.get().setText(
                        new StringBuffer("恭喜您注册成功，你的\nYO号码:")
                                .append(session.account).append("\n登陆密码:")
                                .append(session.password).append("\n\n是否要进行短信备份？").append("\n\n\n")
                                .append("温馨提示:\n玩家通过手机号就可以找回自己YO号和密码").toString());
                break;
            case 230:
                screenState = 230;
                TextRenderer.get().setText(noticeText);
                break;
            // Scene 300 is the end state; queued logouts use it as nextScreen so that their reply
            // exits.
            case 300:
                screenState = 300;
                exitApp(false);
                break;
            default:
                break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Loads a set into the slots only when it differs from the last one requested. Sets share file
     * names in some slots and differ in others, so each draw method loads its own set first. Set
     * 200 empties every slot for the hidden state.
     */
    private void loadImageSet(short imageSet) {
        if (imageSet != loadedImageSet) {
            loadedImageSet = imageSet;
            try {
                switch (imageSet) {
                    case 0:
                        images[1] = Image.createImage("/logo1.png");
                        images[2] = Image.createImage("/lc.png");
                        images[3] = Image.createImage("/load.png");
                        images[5] = Image.createImage("/logo2.png");
                        System.out.println("logo图片载入...");
                        break;
                    case 5:
                        images[0] = Image.createImage("/hallfonts.png");
                        images[1] = Image.createImage("/arrows.png");
                        images[2] = Image.createImage("/softkeymenus.png");
                        images[3] = Image.createImage("/bg.png");
                        images[4] = Image.createImage("/tiao.png");
                        images[5] = Image.createImage("/title.png");
                        images[6] = Image.createImage("/wenzi.png");
                        images[7] = Image.createImage("/yellzone.png");
                        images[8] = Image.createImage("/yun.png");
                        images[9] = Image.createImage("/ld.png");
                        images[10] = Image.createImage("/guagegif.png");
                        images[11] = Image.createImage("/loading.png");
                        images[12] = null;
                        images[13] = Image.createImage("/link.png");
                        break;
                    case 8:
                        images[0] = Image.createImage("/hallfonts.png");
                        images[1] = Image.createImage("/arrows.png");
                        images[2] = Image.createImage("/softkeymenus.png");
                        images[3] = Image.createImage("/bg.png");
                        images[4] = Image.createImage("/tiao.png");
                        images[5] = Image.createImage("/title.png");
                        images[6] = Image.createImage("/wenzi.png");
                        images[7] = Image.createImage("/yellzone.png");
                        images[8] = Image.createImage("/yun.png");
                        images[9] = Image.createImage("/zhu.png");
                        images[10] = Image.createImage("/guagegif.png");
                        images[11] = Image.createImage("/loading.png");
                        images[12] = null;
                        images[13] = null;
                        break;
                    case 35:
                        images[0] = Image.createImage("/hallfonts.png");
                        images[1] = Image.createImage("/arrows.png");
                        images[2] = Image.createImage("/softkeymenus.png");
                        images[3] = Image.createImage("/popmenusbar.png");
                        images[4] = Image.createImage("/heads.png");
                        images[5] = Image.createImage("/hands.png");
                        images[6] = Image.createImage("/hallicons.png");
                        images[7] = Image.createImage("/scroll.png");
                        images[8] = Image.createImage("/arrow.png");
                        images[9] = Image.createImage("/wen.png");
                        images[10] = Image.createImage("/aznowcharsnumber.png");
                        images[11] = Image.createImage("/hlv.png");
                        images[12] = Image.createImage("/tablenumber.png");
                        images[13] = null;
                        break;
                    case 107:
                        images[0] = Image.createImage("/hallfonts.png");
                        images[1] = Image.createImage("/arrows.png");
                        images[2] = Image.createImage("/softkeymenus.png");
                        images[3] = Image.createImage("/popmenusbar.png");
                        images[4] = Image.createImage("/heads.png");
                        images[5] = Image.createImage("/aztable.png");
                        images[6] = Image.createImage("/cnchair.png");
                        images[7] = Image.createImage("/cntable.png");
                        images[8] = Image.createImage("/tablenumber.png");
                        images[9] = Image.createImage("/aznowcharsnumber.png");
                        images[10] = Image.createImage("/azchars.png");
                        images[11] = Image.createImage("/azchararrow.png");
                        images[12] = Image.createImage("/tvs.png");
                        images[13] = null;
                        break;
                    case 109:
                        images[0] = Image.createImage("/hallfonts.png");
                        images[1] = Image.createImage("/arrows.png");
                        images[2] = Image.createImage("/softkeymenus.png");
                        images[3] = Image.createImage("/popmenusbar.png");
                        images[4] = Image.createImage("/heads.png");
                        images[5] = Image.createImage("/zuo.png");
                        images[6] = Image.createImage("/vs.png");
                        images[7] = Image.createImage("/gamestart.png");
                        // Transform 2 is Sprite.TRANS_MIRROR, a mirrored copy of slot 5 that
                        // drawTableView draws next to the original.
                        images[8] = Image.createImage(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 2);
                        images[9] = Image.createImage("/aznowcharsnumber.png");
                        images[10] = null;
                        images[11] = null;
                        images[12] = null;
                        images[13] = null;
                        break;
                    case 200:
                        for (int i = 0; i < images.length; i++) {
                            images[i] = null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Status 0, and 2 after standing up, returns to the room's seat list when a room was chosen,
     * else to the game mode menu. Status 1 is fatal and routes through the dialog's "EXITERR" path.
     */
    public final void returnFromGame(byte status) {
        // Called when a game ends: resets the idle timer, brings the hall back to the display and
        // restarts music.
        lastInputTime = System.currentTimeMillis();
        display.setCurrent(this);
        playMusic(true);
        networkOk = true;
        switch (status) {
            case 0:
            case 2:
                // With a room chosen the seat list is reloaded through code 30 and scene 107;
                // otherwise the mode menu shows with set 35 loaded.
                if (roomInfo != null) {
                    loadImageSet((short) 107);
                    switchScene(125);
                    nextScreen = 107;
                    sendCommand(30, "");
                } else {
                    loadImageSet((short) 35);
                    switchScene(100);
                }
                break;
            case 1:
                errorMessage = "网络通信发生异常，游戏无法继续，任意键退出游戏";
                serverResult = "EXITERR";
                switchScene(205);
                break;
            default:
                break;
        }

    }

    /**
     * Delegates to requestNow from the base class.
     */
    public final String request(String s) {
        return requestNow(s);
    }

    /**
     * The run loop idles while in 200, and onShowNotify and onPauseNotify test for it.
     */
    public final void onHideNotify() {
        switchScene(200);
    }

    /**
     * Resumes the server link only when coming back from the hidden state.
     */
    public final void onShowNotify() {
        if (screenState == 200) {
            ServerLink.resume();
        }
    }

    /**
     * Pauses the server link only while hidden.
     */
    public final void onPauseNotify() {
        if (screenState == 200) {
            ServerLink.pause();
        }

    }

    /**
     * With Profile.loggedIn set it queues a logout with 300 as the next scene, which exits the app.
     * It then blocks the calling thread for 2 s. Otherwise the MIDlet finishes at once.
     */
    public final void onExitRequest() {
        if (Profile.loggedIn) {
            switchScene(125);
            nextScreen = 300;
            sendCommand(34, "");

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            midlet.finishApp();
        }
    }

    /**
     * Exit path that logs out first.
     */
    private void exitGameFlow() {
        System.out.println("进入游戏退出处理。。。");
        exitApp(true);
    }

    /**
     * confirm true logs out first: scene 125, nextScreen 300, code 34, and scene 300 later calls
     * exitApp(false). confirm false clears the profile and destroys the MIDlet at once. The
     * profile is flushed either way.
     */
    private void exitApp(boolean confirm) {
        ProfileStore.flush();
        if (confirm) {
            switchScene(125);
            nextScreen = 300;
            sendCommand(34, "");
            System.out.println("等待退出!");
        } else {
            Profile.clear();
            try {
                midlet.destroyApp(false);
                return;
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Returns true after starting the game canvas for a bundled code; CQ and CN must match
     * exactly, while SM only has to end the code. Other codes open the download scene and return
     * false.
     */
    private boolean openGameByType(String type) {
        boolean ok = true;
        if (type.equals("CQ")) {
            startGame(new DuelGameCanvas(this, display));
        } else if (type.equals("CN")) {
            startGame(new DiceGame(this, display));
        } else if (type.endsWith("SM")) {
            startGame(new SmGameScreen(this, display));
        } else {
            switchScene(98);
            ok = false;
        }
        return ok;
    }

    /**
     * musicOn, the music setting, is the flag checked here. on=false always stops the
     * player. A loop count of -1 repeats forever. Player errors are swallowed.
     */
    private void playMusic(boolean on) {
        try {
            if (on) {
                if (music != null) {
                    if (!ProfileStore.get().musicOn) {
                        music.stop();
                        return;
                    }
                    // A player not yet started is realized and prefetched before start; a started
                    // one is left playing.
                    if (music.getState() != Player.STARTED) {
                        music.realize();
                        music.prefetch();
                        music.setLoopCount(-1);
                        music.start();
                        return;
                    }
                }
                return;
            }
            if (music != null) {
                music.stop();
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up points for a game code: index i in gameTypeCodes maps to scoreTable[i + 1].
     * Example: SM is index 1, read from scoreTable[2]. An unknown code falls back to index 0,
     * scoreTable[1]; with no table it returns null.
     */
    private String scoreForGame(String key) {
        int index = 0;
        if (scoreTable != null) {
            for (int i = 0; i < gameTypeCodes.length; i++) {
                if (gameTypeCodes[i].equals(key)) {
                    index = i;
                    break;
                }
            }
            return scoreTable[index + 1];
        }
        return null;
    }


    /**
     * Draws one w x h frame of a strip, counted from 1, by clipping to the frame's box and
     * shifting the whole image. Example: frame 3 of a strip of 7-px frames at x 10 draws the image
     * at 10 - 14 = -4, so its pixels 14 to 20 show. A rotation other than 0 draws a transformed
     * copy. The clip is reset to the full screen afterwards.
     */
    private static void drawFrameImage(Graphics graphics, Image image, int x, int y, int w, int h,
                                       int frame, int rotation) {
        int width = image.getWidth();
        int height = image.getHeight();
        int index = frame - 1;
        graphics.setClip(x, y, w, h);
        Image image1 = image;
        if (rotation != 0) {
            image1 = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
                    rotation);
        }
        // Frames are laid out horizontally when the strip is wider than one frame, else vertically
        if ((width > w) | (width == w && frame == 1)) {
            // Out-of-range frames, including the -1 from drawTextImage, are reported and not
            // drawn; a strip exactly one frame wide accepts only frame 1.
            if (frame > width / w || frame <= 0) {
                System.out.println("图片序号出错!");
            } else {
                graphics.drawImage(image1, x - w * index, y, 20);
            }
        } else if (height > h) {
            if (frame <= 0 || frame > height / h) {
                System.out.println("图片序号出错!");
            } else {
                graphics.drawImage(image1, x, y - h * index, 20);
            }
        }
        graphics.setClip(0, 0, 176, 208);
    }


    /**
     * Returns 0 when the input is valid, otherwise the kind number. Kind 1 needs 4 to 20
     * characters, all letters, digits or '_'. Kind 2 needs at least 4 characters with no ' ', '|',
     * '/' or '&'. Kind 3 needs a non-empty string with no space and a width of at most 8.
     */
    private static int validateInput(String s, int kind) {
        int result = 0;
        switch (kind) {
            case 1:
                if (s.length() >= 4 && s.length() < 21) {
                    int length = s.length();
                    // Kind 1 scans from the end and stops at the first character outside letters,
                    // digits and '_'.
                    while (--length >= 0) {
                        char ch = s.charAt(length);
                        if (((ch >= 'a' && ch <= 'z') | (ch >= 'A' && ch <= 'Z')
                                | (ch >= '0' && ch <= '9') | (ch == '_')) == false) {
                            result = 1;
                            break;
                        }
                        result = 0;
                    }
                } else {
                    result = 1;
                }
                break;
            case 2:
                if (s.length() > 3) {
                    int length = s.length();
                    char ch;
                    // Kind 2 sets result 2 at any forbidden character and keeps scanning down to
                    // the first character.
                    do {
                        if (--length < 0) {
                            break;
                        }
                        if ((ch = s.charAt(length)) != ' ' && ch != '|' && ch != '/'
                                && ch != '&') {
                            continue;
                        }
                        result = 2;
                    } while (true);
                } else {
                    result = 2;
                }
                break;
            case 3:
                if (s.indexOf(" ") != -1 || s.length() <= 0) {
                    result = 3;
                } else {
                    // Non-ASCII characters count as two display columns
                    int width = 0;
                    int length = s.length();
                    while (--length >= 0) {
                        // '\200' is octal for 128; characters above it count two columns, so four
                        // Chinese characters reach the limit of 8.
                        if (s.charAt(length) > '\200') {
                            width += 2;
                        } else {
                            width++;
                        }
                    }
                    if (width <= 8) {
                        break;
                    }
                    result = 3;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sends text to phone as an SMS on a new thread, which keeps the key handler that calls it
     * from waiting on the connection. On any error it sets NetworkClient's message and code to an
     * SMS error, and the connection is closed whether or not sending worked.
     */
    private void sendSms(final String phone, final String text) {
        new Thread() {
            public final void run() {
                String address = new StringBuffer("sms://").append(phone).toString();
                MessageConnection connection = null;
                try {
                    TextMessage message;
                    (message = (TextMessage) (connection = (MessageConnection) Connector
                            .open(address)).newMessage(MessageConnection.TEXT_MESSAGE)).setPayloadText(text);
                    connection.send(message);
                } catch (Exception e) {
                    NetworkClient.get().message = "SMS通信错误！";
                    NetworkClient.get().code = "SMSERR";
                } finally {
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    static {

        // Layouts test its height against 16 px.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Default upgrade notice until a game list entry supplies its own text.
        noticeText = "本游戏包有最新版本推出，为了让你能继续正常玩本游戏请升级游戏包，按确定免费下载安装新游戏包，按取消继续游戏。";
        menuFrameIds = new byte[]{24, 25, 1, 27, 28, 29};
        subMenuFrameIds = new byte[]{21, 22, 34, 26};
        // Menu rows per origin: 0 game list, 1 account and help tabs, 2 search results, 3 room
        // list, 4 seat list, 5 table view; each number is a hallfonts frame.
        menuItemIds = new int[][]{{5, 33, 7},
                {33, 7},
                {38, 36, 19},
                {18, 31, 19},
                {9, 37, 32, 19},
                {53, 19}
        };
        // Offsets inside a seat-list cell for the compact layout (more than four seats) and the
        // regular ones.
        compactTableNoOffset = new byte[]{7, 40};
        tableNoOffset = new byte[]{33, 2};
        compactCountOffset = new byte[]{49, 43};
        tableOffset = new byte[]{27, 14};
        compactTableOffset = new byte[]{3, 8};
        seatPos2 = (new byte[][]{
                {8, 13},
                {58, 13}
        });
        seatPos3 = (new byte[][]{
                {8, 13},
                {58, 1},
                {58, 28}
        });
        seatPos4 = (new byte[][]{
                {8, 1},
                {58, 1},
                {8, 28},
                {58, 28}
        });
        // Ten marker positions, one per place in compact tables.
        seatPos5 = (new byte[][]{
                {32, 18},
                {42, 18},
                {37, 2},
                {37, 35},
                {22, 31},
                {52, 31},
                {22, 7},
                {52, 7},
                {13, 21},
                {61, 21}
        });

    }

}
