/*
 * Runs a two-player stone, scissors and paper game on a MIDP Canvas, against an opponent reached
 * through the host's request calls, or in local mode against a hand drawn from the clock. A thread
 * started in the constructor runs one frame at a time: tick applies the latest key to the handler
 * of the current screenState and handles one queued server line, then paint draws that screen with
 * the menu, popup and chat overlays on top. Server text arrives through queueMessage into
 * pendingLines and is parsed record by record, with the unread rest put back at the head of the
 * queue. Requests go out on short-lived threads through requestAction. startGame must run before
 * play, since it loads the images, speeds up the frames and shows the canvas; endGame undoes this
 * and passes a result code to the host.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Coordinates throughout are fixed for a 176 x 208 screen, and every clipped draw restores the
 * clip to that full area afterwards.
 */
public final class DuelGameCanvas extends Canvas implements Runnable, GameHost {
	/**
	 * Hand codes are what CQ-OUT sends and CQ-HIM carries; judgeRound's winning cycle and
	 * drawHandCard's image mapping both depend on these values.
	 */
	private static final byte HAND_SCISSORS = 1;
	private static final byte HAND_STONE = 0;
	private static final byte HAND_PAPER = 2;

	/**
	 * Values of screenState: paintCurrent picks the drawing and handleKey picks the key handler
	 * from it, and SCREEN_NONE makes the run loop skip frames entirely.
	 */
	private static final byte SCREEN_NONE = 0;
	private static final byte SCREEN_PLAY = 1;
	private static final byte SCREEN_REVEAL = 2;
	private static final byte SCREEN_WIN = 3;
	private static final byte SCREEN_LOSE = 4;
	private static final byte SCREEN_TIE = 5;
	private static final byte SCREEN_CONTINUE = 6;
	private static final byte SCREEN_WAITING = 7;
	private static final byte SCREEN_HELP = 8;
	private static final byte SCREEN_BET = 9;
	private static final byte SCREEN_BROKE = 10;
	private static final byte SCREEN_INFO = 11;
	private static final byte SCREEN_SETTINGS = 12;

	public boolean running = false;
	/**
	 * Time between frames in milliseconds: 1000 while no game runs, 125 after startGame, and back
	 * to 1000 in endGame. Being static, it is shared by every instance.
	 */
	private static long frameInterval = 1000L;
	/**
	 * Frames counted by the run loop while idleTimerOn is set; reaching 720 ends the game with
	 * code 1. Request threads switch the timer on before their call and off after it, so only a
	 * request that blocks that long trips it.
	 */
	public int idleTicks = 0;
	public boolean idleTimerOn;
	private static boolean logEnabled = false;
	/**
	 * While set, processIncoming handles nothing, so server lines wait while a menu or an overlay
	 * screen is open. Being static, it is cleared again by startGame and resetState.
	 */
	private static boolean incomingHeld = false;
	/**
	 * Latest mapped key code, or 100 when no key is waiting; the event thread writes it and the
	 * frame thread reads it.
	 */
	public int pendingKey = 100;
	public boolean keyHeld = false;

	/**
	 * One seat's data: score, bet, chosen hand and round result, plus the profile fields that
	 * CQ-BEGIN sends. choice and result use -1 for none.
	 */
	private class PlayerState {

		/**
		 * The score is kept as text for display and as integer and fraction digits for
		 * comparisons; setScore fills all three together.
		 */
		private int wholePart;
		private int fracPart;
		private String scoreText;
		private int bet;
		private int winRate;
		private int choice;
		private int result;
		private int headIndex;
		private String nameText;
		private String nicknameText;
		private String genderText;
		private String levelText;

		PlayerState() {
			wholePart = 0;
			fracPart = 0;
			scoreText = "0.0";
			nameText = "";
			nicknameText = "";
			genderText = "女";
			levelText = "";
			reset();
		}

		// Score rounded away from zero when it has a fractional part.
		public final int displayScore() {
			// For example, "-3.5" gives whole -3 and fraction 5, so -4 is returned, while "7.0"
			// gives fraction 0 and returns 7.
			if (fracPart > 0) {
				if (wholePart < 0) {
					return wholePart - 1;
				}
				return wholePart + 1;
			}
			return wholePart;
		}

		/**
		 * Parses decimal text digit by digit: digits before the first '.' build wholePart, negated
		 * afterwards when the text starts with '-', and the digits after it build fracPart as a
		 * plain integer, so "1.05" gives 5. The text must be non-empty and hold only digits
		 * besides the sign and one '.', or substring or parseInt throws.
		 */
		public final void setScore(String text) {
			scoreText = text;
			wholePart = 0;
			fracPart = 0;
			int length = scoreText.length();
			int index = 0;
			int negative = 0;
			if (text.substring(0, 1).equals("-")) {
				index = 1;
				negative = 1;
			}

			for (; index < length; ++index) {
				if (scoreText.substring(index, index + 1).equals(".")) {
					++index;
					break;
				}

				wholePart = wholePart * 10 + Integer.parseInt(scoreText.substring(index, index + 1));
			}

			if (negative != 0) {
				wholePart = -wholePart;
			}

			for (; index < length; ++index) {
				fracPart = fracPart * 10 + Integer.parseInt(scoreText.substring(index, index + 1));
			}

		}

		/**
		 * Clears the round's choice, result and bet, and takes the head and name from the local
		 * profile until CQ-BEGIN overwrites them with server values.
		 */
		private void reset() {
			choice = -1;
			result = -1;
			bet = 0;
			// avatarId must be a decimal string, or parseInt throws.
			headIndex = Integer.parseInt(getUserProfile().avatarId);
			nameText = getUserProfile().account;
		}
	}

	/**
	 * Default system font; lineHeight and cjkCharWidth are measured once from it and size the help
	 * list, the chat box and the marquee strip.
	 */
	public static Font font = Font.getFont(0, 0, 0);
	public static int lineHeight = font.getHeight();
	public static int cjkCharWidth = font.charWidth('字');
	/**
	 * Blocks a second quit request (action 2) while one is pending; startGame clears it for the
	 * next game.
	 */
	private boolean quitRequested;
	private byte screenState;
	/**
	 * Screen to go back to when help, info or settings closes. The chat toggles also store the
	 * current screen here, so paintChat can hide the overlay once the screen changes.
	 */
	private byte returnScreen;
	/**
	 * In local mode the opponent's hand comes from the clock, and no requests are sent for moves,
	 * bets or continues.
	 */
	private boolean localGame;
	/**
	 * Indexed in the seat order of CQ-BEGIN; mySeat picks this player's entry and 1 - mySeat the
	 * opponent's.
	 */
	private PlayerState[] players;
	/**
	 * Raw server text waiting to be handled; only the head line is parsed, one record group per
	 * frame.
	 */
	private Vector pendingLines;
	/**
	 * Countdown in frames, displayed divided by 7; -1 after stopCountdown.
	 */
	private short timeoutTicks;
	private boolean countdownOn;
	/**
	 * Hand code in each of the three card slots, left to right; slot 1, the middle one, is the
	 * hand chosen with fire.
	 */
	private byte[] handOrder;
	private byte animFrame;
	private byte animCounter;
	private byte shakeFrame;
	private boolean handsVisible;
	private boolean shuffleRight;
	private boolean shuffleLeft;
	/**
	 * Step of the shuffle animation, 0 to 3; -1 once a hand is chosen, which matches no stage and
	 * draws no cards.
	 */
	private byte shuffleStage;
	/**
	 * Frames left in the spinning-hand animation of the reveal screen; in local mode it also seeds
	 * the opponent's hand.
	 */
	private short revealTimer;
	private boolean revealing;
	/**
	 * Frames left in the slide of this player's card, down, and the opponent's card, up; -1 once a
	 * slide has finished and -2 while it is idle.
	 */
	private byte ownSlideFrames;
	private byte opponentSlideFrames;
	/**
	 * Frames spent on the win, lose or tie panel; each panel moves on after 13 frames.
	 */
	private byte frameCounter;
	private boolean menuOpen;
	private byte menuIndex;
	/**
	 * Item codes of the open menu: 0 help, 1 quit or stand, 2 quit, 3 opponent info, 4 settings, 5
	 * stand with readyRequested. Each code also picks a 12-px label row in fontImage.
	 */
	private byte[] menuItems;
	private byte menuCount;
	/**
	 * Set by the first complete CQ-BEGIN of a game and cleared by endGame; seat choice and menu
	 * item 1 depend on it.
	 */
	private boolean beginReceived;
	/**
	 * Set once the opponent's CQ-HIM has been handled; onTimeout then starts the reveal instead of
	 * quitting.
	 */
	private boolean opponentDone;
	/**
	 * Wrapped help text, built when help opens and dropped when it closes.
	 */
	public Vector helpLines;
	private int helpScroll;
	private byte helpVisibleLines;
	private int listWidth;
	/**
	 * This player's typed bet while dialogState is 0, or the opponent's offer after CQ-YOUBET;
	 * CQ-BETDONE copies it into this seat's bet.
	 */
	private int betAmount;
	private int roundNumber;
	/**
	 * Step of the bet dialog: 0 typing a bet, 1 waiting for the opponent's bet, 2 answering an
	 * offer, 3 waiting after sending a bet.
	 */
	private int dialogState;
	private byte mySeat;
	private boolean soundOn;
	/**
	 * True while the marquee has messages to scroll; pollServerMessages takes no new message until
	 * it clears.
	 */
	private boolean messageShowing;
	/**
	 * Width of the marquee strip; scrollOffset is the text's x inside the strip and scrollCycles
	 * the passes done for the current message.
	 */
	private int scrollWidth;
	private int scrollOffset;
	private int scrollCycles;
	private Vector marqueeQueue;
	/**
	 * -1 hides the popup, 0 shows a please-wait panel, and 1 a confirm-quit panel whose keys
	 * handleKey takes before any screen.
	 */
	private byte popupState;
	private Image topShadow;
	private Image topImage;
	private Image sideShadow;
	private Image sideImage;
	/**
	 * Wrapped chat lines shown at once; the box height is sized from it.
	 */
	private static final int CHAT_ROWS = 6;
	private int chatCols;
	private int chatRows;
	/**
	 * chatX and chatY are the bottom-left corner of the chat box, which grows upward from chatY.
	 */
	private int chatX;
	private int chatY;
	private int chatWidth;
	private int chatHeight;
	/**
	 * chatLog keeps at most this many messages.
	 */
	private static final int CHAT_MAX_MESSAGES = 5;
	private Vector chatLog;
	private boolean chatVisible;
	/**
	 * Index of the first wrapped chat line shown.
	 */
	private int chatScroll;
	public Image headsImage;
	public Image shine0Image;
	public Image shine1Image;
	public Image shine2Image;
	public Image handImage;
	public Image pointImage;
	public Image round0Image;
	public Image round1Image;
	public Image winImage;
	public Image loseImage;
	public Image softKeysImage;
	public Image fontImage;
	public Image popMenuBarImage;
	public Image backgroundImage;
	public Image pingImage;
	public Image pingMirror;
	private ChatScreen chatScreen;
	/**
	 * Host and display are static, so each new instance replaces them for all.
	 */
	private static HallHost app;
	private static Display display;
	/**
	 * While false, the run loop skips whole frames, so keys and server lines also wait.
	 */
	private static boolean repaintEnabled = true;
	private Vector chatWrapped = new Vector();
	private static final int SCROLL_SPEED = 5;
	private static final int SCROLL_PASSES = 2;
	/**
	 * Text waiting for the next chat request; action 5 uses it as its lock while it takes the
	 * text.
	 */
	private StringBuffer chatInput = new StringBuffer();
	private String lastMessage = null;
	/**
	 * -1 none, 0 this player's score is too low, 1 the opponent's score is too low; shown as the
	 * second line of the bet dialog.
	 */
	private byte betError = -1;
	/**
	 * Set when confirm is pressed with no amount, and cleared by the next digit that makes the
	 * amount positive.
	 */
	private boolean betRequired = false;
	/**
	 * Makes the next successful STAND reply end the game with code 2 instead of 0.
	 */
	private boolean readyRequested = false;
	/**
	 * Stays null when the player cannot be created; playMusic then does nothing.
	 */
	private Player musicPlayer;

	public DuelGameCanvas(HallHost gameApp, Display display) {
		// With a 16-px font, 148 / 16 gives 9 help lines from y 30 down to the scroll arrows.
		helpVisibleLines = (byte) (148 / lineHeight);
		listWidth = 146;
		// The marquee strip leaves room for four CJK characters plus 20 px; with 12-px characters
		// it is 176 - 68 = 108 px wide.
		scrollWidth = 176 - (20 + 4 * cjkCharWidth);
		scrollOffset = scrollWidth;
		marqueeQueue = null;
		popupState = -1;
		menuItems = new byte[1];
		menuCount = 1;
		screenState = SCREEN_NONE;
		returnScreen = -1;
		players = new PlayerState[2];
		pendingLines = new Vector();
		chatScroll = 0;
		setFullScreenMode(true);
		initMusic();
		// Players are built before app is set; PlayerState.reset reaches only the profile store.
		initPlayers();
		app = gameApp;
		DuelGameCanvas.display = display;
		topImage = loadImage("top");
		// Transform 2 is a mirror: these mirrored copies of the left part of each image supply the
		// other halves of the chat box's badge and border.
		topShadow = Image.createImage(topImage, 0, 0, 33, 19, 2);
		sideImage = loadImage("bian");
		sideShadow = Image.createImage(sideImage, 0, 0, 21, 7, 2);
		resetState();
		quitRequested = false;
		// The loop thread starts now but skips every frame until startGame leaves SCREEN_NONE.
		screenState = SCREEN_NONE;
		// CHAT_ROWS text lines plus 14 px of border, with the bottom at y 188 just above the
		// soft-key bar.
		setChatLayout(176, CHAT_ROWS * lineHeight + 14, 0, 188);
		startLoop();
	}

	private void setChatLayout(int width, int height, int x, int y) {
		chatWidth = width;
		chatHeight = height;
		// Border tiles are 7 px, so both counts round up: a width of 176 gives (176 - 14) / 7 = 23
		// with a remainder, so 24 top tiles.
		chatCols = (chatWidth - 14) / 7 + ((chatWidth - 14) % 7 == 0 ? 0 : 1);
		chatRows = (chatHeight - 7) / 7 + ((chatHeight - 7) % 7 == 0 ? 0 : 1);
		chatX = x;
		chatY = y;
		// Setting a layout also starts an empty chat log.
		chatLog = new Vector();
	}

	private void addChatLine(String text) {
		// Keeps the newest CHAT_MAX_MESSAGES; a sixth message removes the oldest.
		if (chatLog.size() >= CHAT_MAX_MESSAGES) {
			chatLog.removeElementAt(0);
		}

		chatLog.addElement(text);
		// The whole log is joined with '~' and wrapped again on every message, so wrapText starts
		// each message on a new line.
		StringBuffer buffer = new StringBuffer();

		for (int index = 0; index < chatLog.size() - 1; ++index) {
			buffer.append(new StringBuffer().append(chatLog.elementAt(index)).append("~").toString());
		}

		buffer.append(chatLog.elementAt(chatLog.size() - 1));
		chatWrapped = wrapText(buffer.toString(), chatWidth - 20);
	}

	/**
	 * Draws the box with chatY as its bottom edge: a tiled 7-px border, a title badge centred on
	 * the top edge, then up to CHAT_ROWS wrapped lines starting at chatScroll.
	 */
	private void paintChat(Graphics g) {
		g.setColor(8356934);
		g.fillRect(chatX, chatY - chatHeight, chatWidth, chatHeight);
		g.setColor(7256);
		g.drawLine(chatX, chatY, chatX + chatWidth, chatY);
		int x = chatX;
		int bottom = chatY - 7;

		int y;
		for (y = 0; y < chatRows; ++y) {
			// Each tile is one 7-px column of the side image, chosen by shifting the image under a
			// 7 x 7 clip by 0, 7 or 14 px; the left edge and the top-left corner use the mirrored
			// copy.
			g.setClip(x, bottom - y * 7, 7, 7);
			g.drawImage(sideShadow, x, bottom - y * 7, 20);
		}

		x = chatX + chatWidth - 7;

		for (y = 0; y < chatRows; ++y) {
			g.setClip(x, bottom - y * 7, 7, 7);
			g.drawImage(sideImage, x - 14, bottom - y * 7, 20);
		}

		x = chatX;
		y = chatY - chatHeight;
		g.setClip(x, y, 7, 7);
		g.drawImage(sideShadow, x - 7, y, 20);
		x += 7;

		for (int col = 0; col < chatCols; ++col) {
			g.setClip(x + col * 7, y, 7, 7);
			g.drawImage(sideImage, x + col * 7, y, 20);
		}

		x = chatX + chatWidth - 7;
		g.setClip(x, y, 7, 7);
		g.drawImage(sideImage, x - 7, y, 20);
		// The badge halves meet at the box centre: the mirrored half is anchored by its
		// bottom-right corner and the other by its bottom-left, both ending 6 px below the box
		// top.
		x = chatX + (chatWidth >> 1);
		y += 6;
		g.setClip(x - 33, y - 19, 33, 19);
		g.drawImage(topShadow, x, y, 40);
		g.setClip(x, y - 19, 33, 19);
		g.drawImage(topImage, x, y, 36);
		g.setClip(0, 0, 176, 208);
		drawOutlinedText("聊天记录", x, y - 18, g, 17, 5908232, 16777215);
		x = chatX + 10;
		y += 6;

		// Lines are drawn in the colour drawOutlinedText left set, its text colour.
		for (int line = 0; line < CHAT_ROWS && chatScroll + line < chatWrapped.size(); ++line) {
			g.drawString((String) chatWrapped.elementAt(line + chatScroll), x, y + lineHeight * line, 20);
		}

		// Toggling chat on stores the current screen in returnScreen; once the screen has moved
		// on, the overlay hides itself after this last draw.
		if (returnScreen != screenState) {
			chatVisible = false;
		}
	}

	/**
	 * Text is buffered before the request starts, so several calls made before a sender thread
	 * takes the buffer go out together in one request.
	 */
	public final void sendChatText(String text) {
		chatInput.append(text);
		requestAction(5);
	}

	/**
	 * Shows this canvas again after the chat entry screen and drops the reference to that screen.
	 */
	public final void returnToGame() {
		display.setCurrent(this);
		chatScreen = null;
	}

	private void openChatScreen() {
		chatScreen = new ChatScreen(this);
		display.setCurrent(chatScreen);
	}

	/**
	 * Eight copies offset by one pixel in outlineColor, then the text itself on top, give a 1-px
	 * outline.
	 */
	private static void drawOutlinedText(String text, int x, int y, Graphics g, int anchor, int outlineColor,
			int textColor) {
		g.setColor(outlineColor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Restarts the count from zero, so each new request gets the full 720 frames.
	 */
	public final void resetIdleTimer() {
		idleTimerOn = true;
		idleTicks = 0;
	}

	public final void stopIdleTimer() {
		idleTimerOn = false;
	}

	public final void enableRepaint() {
		repaintEnabled = true;
	}

	public final void disableRepaint() {
		repaintEnabled = false;
	}

	// Sends a server request on a background thread.
	private void requestAction(int action) {
		try {
			// Actions: 0 sends the chosen hand, 1 asks to continue, 2 quits, 3 sends betAmount, 4
			// stands, 5 sends buffered chat. Each reply is split on '|' and its first field
			// checked; for actions 0, 1 and 3 a reply other than the listed ones ends the game
			// with code 1.
			switch (action) {
				case 0:
					(new Thread() {
						public final void run() {
							String[] fields;
							resetIdleTimer();
							// choice is read when the thread runs; handlePlayKey sets it before
							// starting this request.
							if ((fields = splitString(app.request(new StringBuffer("c=CQ-OUT+")
									.append(players[mySeat].choice).toString()),
									'|'))[0].equals("CQ-OK")) {
								log("CQ_OUT CQ_OK.");
							} else if (fields[0].equals("CQ-ERR")) {
								log("CQ_OUT CQ_ERR.");
							} else {
								endGame((byte) 1);
							}

							stopIdleTimer();
						}
					}).start();
					break;
				case 1:
					(new Thread() {
						public final void run() {
							String[] fields;
							resetIdleTimer();
							if ((fields = splitString(app.request("c=CQ-CONT"), '|'))[0]
									.equals("CQ-OK")) {
								log("CQ_CONT CQ_OK.");
							} else if (fields[0].equals("CQ-ERR")) {
								log("CQ_CONT CQ_ERR.");
							} else {
								endGame((byte) 1);
							}

							stopIdleTimer();
						}
					}).start();
					break;
				case 2:
					// quitRequested stops a second quit thread, and the wait popup stays up until
					// the reply comes.
					if (!quitRequested) {
						quitRequested = true;
						(new Thread() {
							public final void run() {
								String[] fields;
								resetIdleTimer();
								popupState = 0;
								if ((fields = splitString(app.request("c=CQ-QUIT"), '|'))[0]
										.equals("CQ-OK")) {
									log("CQ_QUIT CQ_OK.");
									// A confirmed quit ends the game with code 0; any other reply
									// ends it with code 1.
									endGame((byte) 0);
								} else {
									log("CQ_QUIT CQ_ERR.");
									endGame((byte) 1);
								}

								popupState = -1;
								stopIdleTimer();
							}
						}).start();
					}
					break;
				case 3:
					(new Thread() {
						public final void run() {
							String[] fields;
							resetIdleTimer();
							if ((fields = splitString(
									app.request(new StringBuffer("c=CQ-BET+")
											.append(betAmount).toString()),
									'|'))[0].equals("CQ-OK")) {
								log("CQ_BET CQ_OK.");
							} else if (fields[0].equals("CQ-NOT")) {
								// CQ-NOT switches the dialog to its not-enough-points form,
								// dialogState 2 with betError 0.
								dialogState = 2;
								betError = 0;
								log("CQ_BET CQ_NOT.");
							} else if (fields[0].equals("CQ-ERR")) {
								log("CQ_BET CQ_ERR.");
							} else {
								endGame((byte) 1);
							}

							stopIdleTimer();
						}
					}).start();
					break;
				case 4:
					(new Thread() {
						public final void run() {
							String[] fields;
							resetIdleTimer();
							if ((fields = splitString(app.request("c=STAND"), '|'))[0]
									.equals("OK")) {
								log("STAND OK.");
								// A successful STAND ends the game, with code 2 after a ready
								// request or code 0 online, and clears the popup in every case.
								if (readyRequested) {
									readyRequested = false;
									if (app != null) {
										endGame((byte) 2);
									}
								} else if (!localGame) {
									endGame((byte) 0);
								}

								popupState = -1;
							} else {
								log(new StringBuffer("STAND ").append(fields[0]).append(".").toString());
								// Any other reply shows the confirm-quit popup; handleKey then
								// maps its left key to quit and its right key to dismiss.
								popupState = 1;
							}

							stopIdleTimer();
						}
					}).start();
					break;
				case 5:
					(new Thread() {
						public final void run() {
							resetIdleTimer();
							String text;
							// The chat text is taken and the buffer cleared in one step before the
							// send, so text added while sending goes out with its own request.
							synchronized (chatInput) {
								text = chatInput.toString();
								chatInput.setLength(0);
							}
							app.request(new StringBuffer("c=TALKTABLE+")
									.append(StringUtil.encode(text)).toString());
							stopIdleTimer();
						}
					}).start();
			}
		} catch (Exception e) {
		}

		System.gc();
	}

	/**
	 * Only the latest key is kept. handleKey consumes it on the next frame and resets it to 100,
	 * unless a newer key has taken its place.
	 */
	public final void keyPressed(int keyCode) {
		pendingKey = mapKey(keyCode);
		keyHeld = true;
	}

	public final void keyReleased(int keyCode) {
		keyHeld = false;
	}

	public final void paint(Graphics g) {
		paintCurrent(g);
	}

	/**
	 * A frame runs once more than frameInterval has passed since lastFrame, which is stamped after
	 * the sleep that follows each frame; between frames the loop spins with Thread.yield.
	 */
	public final void run() {
		try {
			long lastFrame = 0L;

			while (running) {
				Thread.yield();

				long now;
				if ((now = System.currentTimeMillis()) - lastFrame > frameInterval) {
					if (repaintEnabled && screenState != SCREEN_NONE) {
						// An exception in a frame, such as a bad number in a server line, ends
						// only that frame.
						try {
							tick();
							repaintNow();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						// The idle count advances only on frames that run, so it pauses while
						// repaint is disabled or no screen is shown.
						if (idleTimerOn) {
							++idleTicks;
							if (idleTicks >= 720) {
								stopIdleTimer();
								endGame((byte) 1);
							}
						}
					}

					// Sleeps for what is left of the interval after the frame's work, less 10 ms;
					// a frame that took longer skips the sleep.
					sleepMillis(frameInterval - (System.currentTimeMillis() - now) - 10L);
					lastFrame = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * running is set before the thread starts, so its loop does not exit at once.
	 */
	private void startLoop() {
		running = true;
		(new Thread(this)).start();
	}

	/**
	 * The loop ends at its next check of running; the thread is not joined.
	 */
	public final void stopLoop() {
		running = false;
	}

	/**
	 * serviceRepaints makes paint finish before the loop sleeps, so the animation state advanced
	 * inside paint moves once per frame.
	 */
	private void repaintNow() {
		repaint();
		serviceRepaints();
	}

	private static void sleepMillis(long millis) {
		if (millis > 0L) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public final void startGame() {
		int index;
		for (index = 0; index < pendingLines.size(); ++index) {
			log(new StringBuffer("show").append(index).append("=")
					.append((String) pendingLines.elementAt(index)).toString());
		}

		// Drop queued data that precedes the next CQ-BEGIN.
		while (pendingLines.size() > 0) {
			String[] fields = splitString((String) pendingLines.elementAt(0), '|');
			log(new StringBuffer().append(pendingLines.elementAt(0)).append("delete =").append(fields.length).toString());

			// Finds the first field holding CQ-BEGIN; when there is none, index stops on the last
			// field and consumeMessage then drops the whole line. For example, "CQ-PARA x|CQ-BEGIN
			// y|" becomes "CQ-BEGIN y|".
			for (index = 0; index < fields.length - 1 && fields[index].indexOf("CQ-BEGIN") == -1; ++index) {
			}

			// Stops once the head starts with CQ-BEGIN or holds a single field.
			if (index == 0) {
				break;
			}

			consumeMessage(fields, index);
		}

		quitRequested = false;
		// resetRound sets SCREEN_WAITING once the images are loaded, so no frame runs before that.
		// 125 ms gives 8 frames per second during play.
		frameInterval = 125L;
		incomingHeld = false;
		running = true;
		chatVisible = false;
		pendingKey = 100;
		loadImages();
		resetRound();
		log("游戏开始.");
		display.setCurrent(this);
	}

	/**
	 * The soft keys (-6, -7), '*', '#' and the digit keys keep their raw codes; every other key
	 * becomes its game action, so UP and the '2' key reach handlers as different codes and
	 * handlers list both.
	 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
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
				return keyCode;
			default:
				return getGameAction(keyCode);
		}
	}

	public static void log(String message) {
		if (logEnabled) {
			System.out.println(message);
		}

	}

	/**
	 * Clears round, animation and overlay state; runs from the constructor and from endGame before
	 * control returns to the host.
	 */
	private void resetState() {
		handOrder = new byte[3];
		roundNumber = 0;
		animFrame = 0;
		animCounter = 0;
		shakeFrame = 0;
		revealTimer = 0;
		frameCounter = 0;
		menuIndex = 0;
		mySeat = 0;
		shuffleStage = 0;
		scrollCycles = 0;
		scrollOffset = scrollWidth;
		messageShowing = false;
		handsVisible = false;
		shuffleRight = false;
		shuffleLeft = false;
		revealing = false;
		countdownOn = false;
		menuOpen = false;
		beginReceived = false;
		localGame = false;
		soundOn = false;
		incomingHeld = false;
		chatVisible = false;
		popupState = -1;
	}

	/**
	 * loadImage falls back to a 1 x 1 image, so a missing file leaves a blank area instead of a
	 * null field.
	 */
	private void loadImages() {
		headsImage = loadImage("heads");
		shine0Image = loadImage("gamecq/shine0");
		shine1Image = loadImage("gamecq/shine1");
		shine2Image = loadImage("gamecq/shine2");
		handImage = loadImage("gamecq/hand");
		pointImage = loadImage("gamecq/point");
		round0Image = loadImage("gamecq/round0");
		round1Image = loadImage("gamecq/round1");
		winImage = loadImage("gamecq/win");
		loseImage = loadImage("gamecq/lose");
		loadImage("hands");
		fontImage = loadImage("gamecq/font");
		softKeysImage = loadImage("softkeymenus");
		popMenuBarImage = loadImage("popmenusbar");
		pingImage = loadImage("gamecq/ping");
		// drawTiePanel draws this mirrored copy right-anchored at x 88 next to the original, so they
		// form one centred panel.
		pingMirror = Image.createImage(pingImage, 0, 0, pingImage.getWidth(), pingImage.getHeight(), 2);
		Image half = loadImage("gamecq/bg");
		// A half exactly 88 px wide fills the 176-px background once its mirror is drawn beside
		// it.
		backgroundImage = Image.createImage(176, half.getHeight());
		// The background is the image plus its mirror.
		Graphics g = backgroundImage.getGraphics();
		g.drawImage(half, 0, 0, 20);
		g.drawImage(
				Image.createImage(half, 0, 0, half.getWidth(), half.getHeight(), 2), half.getWidth(), 0, 20);
		System.gc();
	}

	/**
	 * Swaps the game's image fields for 1 x 1 images, so paint calls that still run get non-null
	 * images while the large ones can be collected.
	 */
	private void releaseImages() {
		try {
			pingImage = Image.createImage(1, 1);
			pingMirror = Image.createImage(1, 1);
			headsImage = Image.createImage(1, 1);
			shine0Image = Image.createImage(1, 1);
			shine1Image = Image.createImage(1, 1);
			shine2Image = Image.createImage(1, 1);
			handImage = Image.createImage(1, 1);
			pointImage = Image.createImage(1, 1);
			round0Image = Image.createImage(1, 1);
			round1Image = Image.createImage(1, 1);
			winImage = Image.createImage(1, 1);
			loseImage = Image.createImage(1, 1);
			Image.createImage(1, 1);
			fontImage = Image.createImage(1, 1);
			popMenuBarImage = Image.createImage(1, 1);
			backgroundImage = Image.createImage(1, 1);
		} catch (Exception e) {
		}

		System.gc();
	}

	public static Profile getUserProfile() {
		return ProfileStore.get();
	}

	/**
	 * Code 0 follows a confirmed quit or a leave, 1 a failed or unexpected reply or the idle
	 * timeout, and 2 a stand after a ready request. SCREEN_NONE is set first, so the loop stops
	 * ticking before images are released.
	 */
	public final void endGame(byte code) {
		screenState = SCREEN_NONE;
		if (chatLog != null) {
			chatLog.removeAllElements();
		}

		if (chatWrapped != null) {
			chatWrapped.removeAllElements();
		}

		frameInterval = 1000L;
		releaseImages();
		beginReceived = false;
		if (app != null) {
			resetState();
			app.returnFromGame(code);
		}

	}

	private void initPlayers() {
		for (int index = 0; index < 2; ++index) {
			players[index] = new PlayerState();
		}

	}

	/**
	 * ownSlideFrames and opponentSlideFrames at -2 mean their slide animations are idle.
	 */
	private void resetRound() {
		// Sound is read again from the profile each round, so a change made in settings carries
		// over.
		idleTimerOn = false;
		soundOn = getUserProfile().soundEnabled;
		opponentDone = false;
		ownSlideFrames = -2;
		opponentSlideFrames = -2;
		countdownOn = false;
		handsVisible = true;
		shuffleStage = 0;
		betAmount = 0;
		dialogState = 0;
		// In local mode the screen is left as it is.
		if (!localGame) {
			screenState = SCREEN_WAITING;
		}

		// Cards start in code order: stone on the left, scissors in the chosen middle slot, paper
		// on the right.
		for (int index = 0; index < 3; ++index) {
			handOrder[index] = (byte) index;
		}

	}

	/**
	 * Runs when the countdown reaches zero: the play and bet screens quit, while the reveal screen
	 * starts the opponent's slide if CQ-HIM has arrived and quits otherwise; other screens ignore
	 * it.
	 */
	private void onTimeout() {
		switch (screenState) {
			case SCREEN_PLAY:
				requestAction(2);
				return;
			case SCREEN_REVEAL:
				if (opponentDone) {
					revealing = false;
					opponentSlideFrames = 10;
					return;
				}

				requestAction(2);
				return;
			case SCREEN_BET:
				requestAction(2);
			default:
		}
	}

	/**
	 * processIncoming runs first; then one chat message is taken, only while none is scrolling,
	 * and goes to both the marquee and the chat log.
	 */
	private void pollServerMessages() {
		processIncoming();
		if (!messageShowing) {
			lastMessage = NetworkClient.get().takeMessage();
			if (lastMessage != null) {
				if (marqueeQueue == null) {
					marqueeQueue = new Vector();
				}

				marqueeQueue.addElement(lastMessage);
				addChatLine(lastMessage);
				messageShowing = true;
			}
		}

	}

	/**
	 * drawCountdown shows the 420 frames as 420 / 7 = 60 seconds.
	 */
	private void startCountdown() {
		timeoutTicks = 420;
		countdownOn = true;
	}

	/**
	 * -1 keeps drawCountdown from counting down or firing onTimeout again.
	 */
	private void stopCountdown() {
		timeoutTicks = -1;
		countdownOn = false;
	}

	private void openMenu(byte menuType) {
		// incomingHeld holds back server messages until a key press that leaves the menu or an
		// overlay screen releases it.
		menuOpen = true;
		incomingHeld = true;
		buildMenu(menuType);
	}

	private void closeMenu() {
		menuOpen = false;
	}

	/**
	 * Types 1 to 3, opened from the play, reveal and result screens, list items 0, 3, 2, 4; type
	 * 7, from the waiting screen, lists 0, 1, 4, 5. menuCount follows the array length.
	 */
	private void buildMenu(byte menuType) {
		menuItems = null;
		switch (menuType) {
			case 1:
			case 2:
			case 3: {
				byte[] items = {0, 3, 2, 4};
				menuItems = new byte[items.length];
				System.arraycopy(items, 0, menuItems, 0, items.length);
				break;
			}
			case 7: {
				byte[] items = {0, 1, 4, 5};
				menuItems = new byte[items.length];
				System.arraycopy(items, 0, menuItems, 0, items.length);
				break;
			}
		}

		menuCount = (byte) menuItems.length;
		System.gc();
	}

	// Splits text into lines at '~' and wherever a line grows wider than maxWidth.
	private static Vector wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		int length = text.length();

		int end;
		for (int start = 0; start < length; start = end) {
			// The line grows one character at a time; when start..end first measures wider than
			// maxWidth, end steps back one, so the line is the longest prefix that fits. With room
			// for 10 characters, the 11-character check fails and 10 are kept.
			for (end = start; end < length && text.charAt(end) != '~'; ++end) {
				if (font.stringWidth(text.substring(start, end)) > maxWidth) {
					--end;
					break;
				}
			}

			lines.addElement(text.substring(start, end));
			// A '~' ends the line and is skipped, so a text ending in '~' gets no empty last line.
			if (end < length && text.charAt(end) == '~') {
				++end;
			}
		}

		return lines;
	}

	/**
	 * Keys are handled before server lines, so a key press applies to the screen that was shown on
	 * the previous frame.
	 */
	private void tick() {
		handleKey();
		pollServerMessages();
	}

	/**
	 * Draws the screen, then the menu, the popup and the chat overlay in that order, so the
	 * overlay covers everything. Several draw methods also advance animations and switch screens,
	 * so paint drives the game's timing.
	 */
	private void paintCurrent(Graphics g) {
		g.setFont(font);
		switch (screenState) {
			case SCREEN_PLAY:
				drawBackground(g);
				drawShine(g);
				drawScoreScreen(g);
				drawHandAnimation(g);
				drawOwnHand(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawCountdown(g);
				drawMarquee(g);
				break;
			case SCREEN_REVEAL:
				drawBackground(g);
				drawScoreScreen(g);
				drawOwnHand(g);
				drawRevealHand(g);
				drawResultHand(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawCountdown(g);
				drawMarquee(g);
				break;
			case SCREEN_WIN:
				drawBackground(g);
				drawWinPanel(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawMarquee(g);
				break;
			case SCREEN_LOSE:
				drawBackground(g);
				drawLosePanel(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawMarquee(g);
				break;
			case SCREEN_TIE:
				drawBackground(g);
				drawTiePanel(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawMarquee(g);
				break;
			case SCREEN_CONTINUE:
				drawBackground(g);
				drawContinuePanel(g);
				break;
			case SCREEN_WAITING:
				drawBackground(g);
				drawWaitingScreen(g);
				drawSoftKeys(g, (byte) 1, (byte) 7);
				drawMarquee(g);
				break;
			case SCREEN_HELP:
				drawHelp(g);
				break;
			case SCREEN_BET:
				drawBackground(g);
				drawBetDialog(g);
				drawCountdown(g);
				drawMarquee(g);
				break;
			case SCREEN_BROKE:
				drawBackground(g);
				drawLostDialog(g);
				break;
			case SCREEN_INFO:
				drawInfo(g);
				break;
			case SCREEN_SETTINGS:
				drawSettings(g);
		}

		drawMenu(g);
		drawPopup(g);
		if (chatVisible) {
			paintChat(g);
		}

	}

	/**
	 * Filled box with three nested 1-px outlines inside its edge.
	 */
	private static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(235, 97, 0);
		g.fillRect(x, y, width, height);
		g.setColor(0, 0, 0);
		g.drawRect(x, y, width, height);
		g.setColor(161, 34, 0);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(125, 0, 0);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
	}

	/**
	 * Each label is a 12-px row of softKeysImage picked by its index; -1 leaves that side blank.
	 */
	private void drawSoftKeys(Graphics g, byte leftKey, byte rightKey) {
		drawFrame(g, 0, 188, 176, 20);
		if (leftKey != -1) {
			g.setClip(5, 192, 25, 12);
			g.drawImage(softKeysImage, 5, 192 - 12 * leftKey, 20);
		}

		if (rightKey != -1) {
			g.setClip(146, 192, 25, 12);
			g.drawImage(softKeysImage, 146, 192 - 12 * rightKey, 20);
		}

		g.setClip(0, 0, 176, 208);
	}

	private void drawBackground(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, 20);
	}

	/**
	 * Loads "/name.png" from the application's resources; on failure it logs and returns a 1 x 1
	 * image, and null only if that fails too.
	 */
	private Image loadImage(String name) {
		try {
			return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
		} catch (Exception e) {
			log(new StringBuffer("ERR IMAGE:").append(name).toString());

			try {
				return Image.createImage(1, 1);
			} catch (Exception ignored) {
			}

			return null;
		}
	}

	private void drawSettings(Graphics g) {
		drawFrame(g, 0, 124, 176, 84);
		drawPanel(g, 0, 124, 176, 84);
		g.setColor(125, 0, 0);
		g.drawString(new StringBuffer("音效：").append(soundOn ? "开" : "关").toString(), 88, 124 + lineHeight, 17);
		g.drawString("修改", 9, 203, 36);
		g.drawString("返回", 167, 203, 40);
	}

	private void drawPopup(Graphics g) {
		if (popupState != -1) {
			drawFrame(g, 0, 124, 176, 84);
			drawPanel(g, 0, 124, 176, 84);
			g.setColor(125, 0, 0);
			if (popupState == 0) {
				g.drawString("请稍等...", 88, 124 + lineHeight, 17);
			} else if (popupState == 1) {
				g.drawString("正等待游戏开始，", 88, 124 + lineHeight, 17);
				g.drawString("确定退出吗?", 88, 124 + (lineHeight << 1), 17);
				g.drawString("确定", 9, 203, 36);
				g.drawString("返回", 167, 203, 40);
			}

		}
	}

	/**
	 * The text enters from the right edge and moves 5 px per frame. Each message makes
	 * SCROLL_PASSES full passes before it is dropped. For example, 100 px of text in a 108
	 * px strip takes about 42 frames per pass.
	 */
	private void drawMarquee(Graphics g) {
		if (messageShowing) {
			// The strip is centred: a 108-px strip starts at (176 - 108) / 2 = 34.
			int left = 176 - scrollWidth >> 1;
			int textWidth = font.stringWidth((String) marqueeQueue.elementAt(0));
			g.setClip(left, 188, scrollWidth, 20);
			g.setColor(255, 255, 255);
			g.fillRoundRect(left, 208 - (lineHeight - 2), scrollWidth, lineHeight - 2, 6, 6);
			g.setColor(0);
			g.drawString((String) marqueeQueue.elementAt(0), left + scrollOffset, 208, 68);
			// A pass ends once the text's right end has left the strip's left edge; the offset
			// then jumps back to the right edge.
			if (textWidth + scrollOffset > 0) {
				scrollOffset -= SCROLL_SPEED;
			} else {
				scrollOffset = scrollWidth;
				++scrollCycles;
				if (scrollCycles >= SCROLL_PASSES) {
					scrollCycles = 0;
					marqueeQueue.removeElementAt(0);
					if (marqueeQueue.size() <= 0) {
						messageShowing = false;
					}
				}
			}

			g.setClip(0, 0, 176, 208);
		}

	}

	/**
	 * Shows the opponent's profile in label rows centred vertically: top = (208 - rows *
	 * lineHeight) / 2, using the label count.
	 */
	private void drawInfo(Graphics g) {
		drawFrame(g, 0, 0, 176, 208);
		drawPanel(g, 0, 0, 176, 208);
		g.setColor(125, 0, 0);
		int top = 208 - GameStrings.infoLabels.length * lineHeight >> 1;
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[0])).append("：")
				.append(players[1 - mySeat].nameText).toString(), 7, top, 20);
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[1])).append("：")
				.append(players[1 - mySeat].nicknameText).toString(), 7, top + 1 * lineHeight, 20);
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[2])).append("：")
				.append(players[1 - mySeat].genderText).toString(), 7, top + 2 * lineHeight, 20);
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[3])).append("：")
				.append(players[1 - mySeat].levelText).toString(), 7, top + 3 * lineHeight, 20);
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[4])).append("：")
				.append(players[1 - mySeat].winRate).append("%").toString(), 7, top + 4 * lineHeight, 20);
		g.drawString(new StringBuffer(String.valueOf(GameStrings.infoLabels[5])).append("：")
				.append(players[1 - mySeat].scoreText).toString(), 7, top + 5 * lineHeight, 20);
		g.drawString("返回", 167, 203, 40);
	}

	private void drawLostDialog(Graphics g) {
		drawFrame(g, 0, 124, 176, 84);
		drawPanel(g, 0, 124, 176, 84);
		g.setColor(125, 0, 0);
		g.drawString("输光了，返回大厅!", 88, 124 + lineHeight, 17);
		g.drawString("确定", 9, 203, 36);
	}

	/**
	 * Draws one of the four bet steps by dialogState; the bet-required line and both error lines
	 * share the second row.
	 */
	private void drawBetDialog(Graphics g) {
		drawFrame(g, 0, 124, 176, 84);
		drawPanel(g, 0, 124, 176, 84);
		g.setColor(125, 0, 0);
		int y;
		switch (dialogState) {
			case 0:
				y = 124 + lineHeight;
				if (betAmount == 0) {
					g.drawString(new StringBuffer(String.valueOf(GameStrings.betPrompt)).append("_").toString(), 88,
							y, 17);
				} else {
					g.drawString(
							new StringBuffer(String.valueOf(GameStrings.betPrompt)).append(betAmount).append("_").toString(),
							88, y, 17);
				}

				if (betRequired) {
					g.drawString("请您压分", 88, y + lineHeight, 17);
				}

				if (betError == 0) {
					g.drawString("您的分数不够", 88, y + lineHeight, 17);
				} else if (betError == 1) {
					g.drawString("对家分数不够", 88, y + lineHeight, 17);
				}

				g.drawString("确定", 9, 203, 36);
				g.drawString("撤消", 167, 203, 40);
				break;
			case 1:
				g.drawString(GameStrings.waitingBetText, 88, 124 + lineHeight, 17);
				g.drawString("返回", 9, 203, 36);
				g.drawString("聊天", 167, 203, 40);
				break;
			case 2:
				y = 124 + lineHeight;
				g.drawString(new StringBuffer(String.valueOf(GameStrings.betOfferPrefix)).append(betAmount)
						.append(GameStrings.betOfferSuffix).toString(), 88, y, 17);
				if (betError == 0) {
					g.drawString("您的分数不够", 88, y + lineHeight, 17);
					g.drawString("确定", 9, 203, 36);
					g.drawString("返回", 167, 203, 40);
				} else {
					g.drawString("同意", 9, 203, 36);
					g.drawString("拒绝", 167, 203, 40);
				}
				break;
			case 3:
				g.drawString(GameStrings.waitingConfirmText, 88, 124 + lineHeight, 17);
				g.drawString("返回", 9, 203, 36);
				g.drawString("聊天", 167, 203, 40);
		}

	}

	private void drawWaitingScreen(Graphics g) {
		drawAvatar(g, players[mySeat].headIndex, 0, 164);
		g.setColor(16777215);
		g.drawString(players[mySeat].nicknameText, 25, 164, 20);
		g.setColor(255, 239, 250);
		g.fillRoundRect(16, 82, 144, 44, 10, 10);
		g.setColor(255, 160, 160);
		g.drawRoundRect(16, 82, 144, 44, 10, 10);
		g.setColor(125, 0, 0);
		g.drawString("等待开始(1/2)", 88, 208 - lineHeight >> 1, 17);
	}

	/**
	 * This player's avatar and stats sit at the bottom and the opponent's at the top; the bet is
	 * shown only online.
	 */
	private void drawScoreScreen(Graphics g) {
		drawAvatar(g, players[mySeat].headIndex, 0, 164);
		g.setColor(16777215);
		g.drawString(players[mySeat].nicknameText, 40, 163, 36);
		g.drawString(new StringBuffer("第").append(roundNumber).append("局").toString(), 0, 164, 36);
		g.drawString(new StringBuffer("胜率").append(players[mySeat].winRate).append("%").toString(), 174, 183, 40);
		g.drawString(new StringBuffer("总分").append(players[mySeat].scoreText).toString(), 25, 183, 36);
		if (!localGame) {
			g.drawString(
					new StringBuffer("压分:").append(players[mySeat].bet).toString(), 174, 163, 40);
		}

		drawAvatar(g, players[1 - mySeat].headIndex, 0, 0);
		g.setColor(16777215);
		g.drawString(players[1 - mySeat].nicknameText, 25, 5, 20);
		g.drawString(
				new StringBuffer("胜率").append(players[1 - mySeat].winRate).append("%").toString(), 174, 0, 24);
	}

	/**
	 * The heads image is a strip of 24-px faces, and the clip shows the one at index head.
	 */
	private void drawAvatar(Graphics g, int head, int x, int y) {
		g.setClip(x, y, 24, 24);
		g.drawImage(headsImage, x - head * 24, y, 20);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * animFrame cycles 0, 1, 2 on each paint, picking a 39-px cell of one shine strip and a 17-px
	 * cell of another, drawn at a position set for that frame.
	 */
	private void drawShine(Graphics g) {
		++animFrame;
		if (animFrame > 2) {
			animFrame = 0;
		}

		g.setClip(0, 130, 39, 33);
		g.drawImage(shine2Image, 0 - animFrame * 39, 130, 20);
		int[] xs = new int[]{19, 14, 8};
		int[] ys = new int[]{84, 98, 117};
		g.setClip(xs[animFrame], ys[animFrame], 17, 14);
		g.drawImage(shine0Image, xs[animFrame] - animFrame * 17, ys[animFrame], 20);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * Counts down inside paint, one tick per frame; at zero it stops the countdown before calling
	 * onTimeout, so the timeout fires once. 13 ticks show as 13 / 7 = 1 second.
	 */
	private void drawCountdown(Graphics g) {
		if (countdownOn) {
			if (timeoutTicks > 0) {
				--timeoutTicks;
			} else if (timeoutTicks == 0) {
				stopCountdown();
				onTimeout();
			}

			String text = new StringBuffer(String.valueOf(timeoutTicks / 7)).append("秒").toString();
			g.setColor(15991878);
			g.drawString(text, 88, 2, 17);
		}

	}

	/**
	 * A shuffle takes four frames: each frame while shuffling adds one to animCounter, stages 0, 1
	 * and 2 advance at counts 1, 2 and 3, and on the fourth frame stage 3 applies the rotation,
	 * resets the counter and calls playMusic.
	 */
	private void drawHandAnimation(Graphics g) {
		if (handsVisible) {
			if (shuffleRight || shuffleLeft) {
				++animCounter;
			}

			switch (shuffleStage) {
				case 0:
					drawHandCard(g, 28, 20, handOrder[0], false);
					drawHandCard(g, 66, 75, handOrder[1], true);
					drawHandCard(g, 103, 20, handOrder[2], false);
					if (animCounter >= 1) {
						shuffleStage = 1;
					}
					break;
				case 1:
					if (shuffleRight) {
						drawHandCard(g, 33, 40, handOrder[0], false);
						drawHandCard(g, 88, 70, handOrder[1], false);
						drawHandCard(g, 91, 5, handOrder[2], false);
					} else if (shuffleLeft) {
						drawHandCard(g, 47, 5, handOrder[0], false);
						drawHandCard(g, 48, 70, handOrder[1], false);
						drawHandCard(g, 108, 40, handOrder[2], false);
					}

					if (animCounter >= 2) {
						shuffleStage = 2;
					}
					break;
				case 2:
					if (shuffleRight) {
						drawHandCard(g, 51, 55, handOrder[0], false);
						drawHandCard(g, 90, 54, handOrder[1], false);
						drawHandCard(g, 69, 20, handOrder[2], false);
					} else if (shuffleLeft) {
						drawHandCard(g, 66, 19, handOrder[0], false);
						drawHandCard(g, 51, 54, handOrder[1], false);
						drawHandCard(g, 88, 54, handOrder[2], false);
					}

					if (animCounter >= 3) {
						shuffleStage = 3;
					}
					break;
				case 3:
					if (animCounter >= 3) {
						byte swap;
						// Right turns [a, b, c] into [c, a, b], and left turns [a, b, c] into [b,
						// c, a].
						if (shuffleRight) {
							swap = handOrder[2];
							handOrder[2] = handOrder[1];
							handOrder[1] = handOrder[0];
							handOrder[0] = swap;
							shuffleRight = false;
						} else if (shuffleLeft) {
							swap = handOrder[0];
							handOrder[0] = handOrder[1];
							handOrder[1] = handOrder[2];
							handOrder[2] = swap;
							shuffleLeft = false;
						}

						shuffleStage = 0;
						animCounter = 0;
						playMusic();
					}

					drawHandCard(g, 28, 20, handOrder[0], false);
					drawHandCard(g, 66, 75, handOrder[1], false);
					drawHandCard(g, 103, 20, handOrder[2], false);
			}

			drawPointer(g);
		}
	}

	/**
	 * round1Image holds one 44-px card per hand (scissors, stone, paper from the left) and
	 * round0Image two 31-px faces per hand; the middle card's face alternates between its two
	 * cells while animCounter is 6 or less.
	 */
	private void drawHandCard(Graphics g, int x, int y, int hand, boolean selected) {
		int frame = -1;
		if (hand == HAND_STONE) {
			frame = 1;
		} else if (hand == HAND_SCISSORS) {
			frame = 0;
		} else if (hand == HAND_PAPER) {
			frame = 2;
		}

		g.setClip(x, y, 44, 44);
		g.drawImage(round1Image, x - 44 * frame, y, 20);
		x += 7;
		y += 6;
		g.setClip(x, y, 31, 30);
		byte shake = 0;
		// Only the card in the middle slot shakes; shakeFrame is shared with drawPointer, so the
		// pointer moves in step with it.
		if (selected && hand == handOrder[1]) {
			if (animCounter <= 6) {
				++shakeFrame;
				if (shakeFrame >= 2) {
					shakeFrame = 0;
				}
			} else {
				shakeFrame = 0;
			}

			shake = shakeFrame;
		}

		g.drawImage(round0Image, x - ((frame << 1) + shake) * 31, y, 20);
		g.setClip(0, 0, 176, 208);
	}

	private void drawPointer(Graphics g) {
		g.setClip(117, 110, 31, 37);
		g.drawImage(pointImage, 117 - shakeFrame * 31, 110, 20);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * After a pick the card moves down 4 px per frame, from y 79 to 119 over 11 frames; on the
	 * frame the count passes 0, the reveal screen starts.
	 */
	private void drawOwnHand(Graphics g) {
		if (ownSlideFrames != -2) {
			if (ownSlideFrames > 0) {
				--ownSlideFrames;
			} else if (ownSlideFrames == 0) {
				--ownSlideFrames;
				screenState = SCREEN_REVEAL;
				revealing = true;
				if (localGame) {
					// Local mode spins for 10 to 26 frames, and the opponent's hand is that count
					// mod 3, so 23 gives paper (2).
					revealTimer = (short) (System.currentTimeMillis() % 17L + 10L);
					players[1 - mySeat].choice = revealTimer % 3;
				} else {
					startCountdown();
					// Online the spin lasts up to 480 frames, normally cut short by CQ-HIM, while
					// the 420-frame countdown runs alongside.
					revealTimer = 480;
				}
			}

			drawHandCard(g, 66, 75 + (10 - ownSlideFrames) * 4, players[mySeat].choice, false);
		}
	}

	/**
	 * The spinning hand cycles three 26-px cells by revealTimer mod 3; at zero the opponent's card
	 * starts sliding up.
	 */
	private void drawRevealHand(Graphics g) {
		if (revealing) {
			if (revealTimer > 0) {
				--revealTimer;
			} else {
				revealing = false;
				opponentSlideFrames = 10;
			}

			g.setClip(75, 75, 26, 28);
			g.drawImage(handImage, 75 - revealTimer % 3 * 26, 75, 20);
			g.setClip(0, 0, 176, 208);
		}
	}

	/**
	 * The opponent's card slides up 4 px per frame; when its count passes 0, judgeRound picks the
	 * result screen. Online, a win or loss with a display score of 0 or less, such as "0.0", goes
	 * to SCREEN_BROKE instead.
	 */
	private void drawResultHand(Graphics g) {
		if (opponentSlideFrames != -2) {
			if (opponentSlideFrames > 0) {
				--opponentSlideFrames;
			} else if (opponentSlideFrames == 0) {
				--opponentSlideFrames;
				// The result is stored on this player's seat, and the win and lose panels draw
				// only when it matches.
				players[mySeat].result = judgeRound();
				switch (players[mySeat].result) {
					case 0:
						if (localGame || players[mySeat].displayScore() > 0) {
							screenState = SCREEN_WIN;
							playMusic();
						} else {
							screenState = SCREEN_BROKE;
						}
						break;
					case 1:
						if (localGame || players[mySeat].displayScore() > 0) {
							screenState = SCREEN_LOSE;
							playMusic();
						} else {
							screenState = SCREEN_BROKE;
						}
						break;
					case 2:
						screenState = SCREEN_TIE;
						playMusic();
				}
			}

			drawHandCard(g, 66, 75 - (10 - opponentSlideFrames) * 4, players[1 - mySeat].choice, false);
		}
	}

	/**
	 * Runs 13 frames before the continue prompt. The shine shows while frameCounter mod 6 is 0 to
	 * 2 and hides for 3 to 5, so it blinks in six-frame cycles.
	 */
	private void drawWinPanel(Graphics g) {
		if (players[mySeat].result == 0) {
			++frameCounter;
			if (frameCounter > 12) {
				frameCounter = 0;
				screenState = SCREEN_CONTINUE;
			}

			g.setColor(14807038);
			g.fillRoundRect(8, 85, 160, 37, 10, 10);
			g.drawImage(winImage, 8, 85, 20);
			int step;
			if ((step = frameCounter % 6) < 3) {
				int[] offsetsX = new int[]{6, -156, -314};
				int[] offsetsY = new int[]{14, 8, -2};
				g.setClip(8, 85, 158, 23);
				g.drawImage(shine1Image, 8 + offsetsX[step], 85 + offsetsY[step], 20);
				g.setClip(0, 0, 176, 208);
			}

		}
	}

	/**
	 * Same 13-frame timing as the win panel, without the shine.
	 */
	private void drawLosePanel(Graphics g) {
		if (players[mySeat].result == 1) {
			++frameCounter;
			if (frameCounter > 12) {
				frameCounter = 0;
				screenState = SCREEN_CONTINUE;
			}

			g.setColor(14807038);
			g.fillRoundRect(10, 87, 155, 34, 10, 10);
			g.drawImage(loseImage, 10, 87, 20);
		}
	}

	/**
	 * After 13 frames a fresh countdown starts in both modes. The text gets the same 1-px outline
	 * as drawOutlinedText, drawn inline.
	 */
	private void drawTiePanel(Graphics g) {
		++frameCounter;
		if (frameCounter > 12) {
			frameCounter = 0;
			if (localGame) {
				screenState = SCREEN_CONTINUE;
			} else {
				// Online, a tie goes straight into a new round. resetRound sets SCREEN_WAITING, and
				// the next line overrides it with play.
				resetRound();
				screenState = SCREEN_PLAY;
			}

			startCountdown();
		}

		g.drawImage(pingMirror, 88, 77, 24);
		g.drawImage(pingImage, 88, 77, 20);
		int y = 77 + (54 - lineHeight >> 1);
		g.setColor(125, 0, 0);
		g.drawString(GameStrings.tieText, 89, y, 17);
		g.drawString(GameStrings.tieText, 87, y, 17);
		g.drawString(GameStrings.tieText, 89, y + 1, 17);
		g.drawString(GameStrings.tieText, 87, y + 1, 17);
		g.drawString(GameStrings.tieText, 88, y + 1, 17);
		g.drawString(GameStrings.tieText, 89, y - 1, 17);
		g.drawString(GameStrings.tieText, 87, y - 1, 17);
		g.drawString(GameStrings.tieText, 88, y - 1, 17);
		g.setColor(16777215);
		g.drawString(GameStrings.tieText, 88, y, 17);
	}

	/**
	 * Rounded inner panel inset 7 px on every side, drawn over drawFrame's box.
	 */
	private static void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(255, 239, 250);
		g.fillRoundRect(x + 7, y + 7, width - 14, height - 14, 10, 10);
		g.setColor(255, 160, 160);
		g.drawRoundRect(x + 7, y + 7, width - 14, height - 14, 10, 10);
	}

	/**
	 * Items stack upward 17 px apart from y 171, item 0 lowest; the highlighted bar cell is at x 0
	 * and the plain one 51 px to its right. The label row is the item code times 12 (<<3 plus
	 * <<2), so code 4 shifts the font image up 48 px.
	 */
	private void drawMenu(Graphics g) {
		if (menuOpen) {
			for (int index = 0; index < menuCount; ++index) {
				int y = 171 - 17 * index;
				g.setClip(0, y, 51, 17);
				if (menuIndex == index) {
					g.drawImage(popMenuBarImage, 0, y, 20);
				} else {
					g.drawImage(popMenuBarImage, -51, y, 20);
				}

				y += 2;
				g.setClip(2, y, 47, 12);
				g.drawImage(fontImage, 2, y - (menuItems[index] << 3) - (menuItems[index] << 2), 20);
			}

			g.setClip(0, 0, 176, 208);
			drawSoftKeys(g, (byte) 2, (byte) 0);
		}
	}

	/**
	 * Continue is offered only when the display score is 0 or more, matching the check in
	 * handleContinueKey.
	 */
	private void drawContinuePanel(Graphics g) {
		drawFrame(g, 0, 124, 176, 84);
		drawPanel(g, 0, 124, 176, 84);
		g.setColor(125, 0, 0);
		if (players[mySeat].displayScore() >= 0) {
			g.drawString("是否继续", 88, 124 + lineHeight, 17);
			g.drawString("继续", 167, 203, 40);
		} else {
			g.drawString("太差了，你输光了", 88, 124 + lineHeight, 17);
		}

		g.drawString("离开", 9, 203, 36);
	}

	/**
	 * Up and down arrows appear only when lines are hidden above or below.
	 */
	private void drawHelp(Graphics g) {
		drawFrame(g, 0, 0, 176, 208);
		drawPanel(g, 0, 0, 176, 208);
		g.setColor(125, 0, 0);
		int left = 176 - listWidth >> 1;
		g.drawString("游戏帮助", 88, 10, 17);

		int index;
		for (index = 0; index < helpVisibleLines && index + helpScroll < helpLines.size(); ++index) {
			g.drawString((String) helpLines.elementAt(helpScroll + index), left, 30 + lineHeight * index, 20);
		}

		g.drawString("返回", 167, 203, 40);
		if (helpScroll > 0) {
			for (index = 0; index < 4; ++index) {
				g.drawLine(88 - index, 191 + index, 88 + index, 191 + index);
			}
		}

		if (helpVisibleLines + helpScroll < helpLines.size()) {
			for (index = 0; index < 4; ++index) {
				g.drawLine(88 - index, 199 - index, 88 + index, 199 - index);
			}
		}

	}

	// 0 = win, 1 = lose, 2 = draw, from this player's side.
	private int judgeRound() {
		int mine = players[mySeat].choice;
		int theirs = players[1 - mySeat].choice;
		if (mine == theirs) {
			return 2;
		} else {
			// Each hand loses to exactly one other: stone to paper, scissors to stone, paper to
			// scissors. Mine 1 (scissors) against 2 (paper) matches no losing pair, so 0 (win).
			return mine == HAND_STONE && theirs == HAND_PAPER || mine == HAND_SCISSORS && theirs == HAND_STONE
					|| mine == HAND_PAPER && theirs == HAND_SCISSORS ? 1 : 0;
		}
	}

	/**
	 * Precedence: an open menu, then the confirm-quit popup, then the current screen's handler;
	 * the wait popup (0) does not capture keys.
	 */
	private void handleKey() {
		int key;
		if ((key = pendingKey) != 100) {
			if (menuOpen) {
				handleMenuKey(key);
			} else if (popupState == 1) {
				if (key == -6) {
					requestAction(2);
				} else if (key == -7) {
					popupState = -1;
					incomingHeld = false;
				}
			} else {
				switch (screenState) {
					case SCREEN_PLAY:
						handlePlayKey(key);
						break;
					case SCREEN_REVEAL:
						handleRevealKey(key);
						break;
					case SCREEN_WIN:
					case SCREEN_LOSE:
					case SCREEN_TIE:
						handleResultKey(key);
						break;
					case SCREEN_CONTINUE:
						handleContinueKey(key);
						break;
					case SCREEN_WAITING:
						handleWaitingKey(key);
						break;
					case SCREEN_HELP:
						handleHelpKey(key);
						break;
					case SCREEN_BET:
						handleBetKey(key);
						break;
					case SCREEN_BROKE:
						handleLostKey(key);
						break;
					case SCREEN_INFO:
						handleInfoKey(key);
						break;
					case SCREEN_SETTINGS:
						handleSettingsKey(key);
				}
			}

			keyHeld = false;
			// A key pressed while this one was handled stays for the next frame.
			if (pendingKey == key) {
				pendingKey = 100;
			}

		}
	}

	/**
	 * Down and up (game actions 6 and 1) move one wrapped line and wrap around at either end; the
	 * right soft key opens chat entry and '0' closes the overlay.
	 */
	private void handleChatKey(int key) {
		if (key == 6) {
			++chatScroll;
			if (chatScroll >= chatWrapped.size()) {
				chatScroll = 0;
			}
		} else if (key == 1) {
			--chatScroll;
			if (chatScroll < 0) {
				chatScroll = chatWrapped.size() - 1;
			}
		} else if (key == -7) {
			openChatScreen();
		} else if (key == 48) {
			chatVisible = !chatVisible;
			chatScroll = 0;
		}

	}

	private void handleResultKey(int key) {
		if (chatVisible) {
			handleChatKey(key);
		} else if (key == -6) {
			openMenu((byte) 3);
		} else if (key == -7) {
			openChatScreen();
		} else if (key == 48) {
			// returnScreen marks the screen the overlay belongs to, and chatY 188 puts its bottom
			// on the top of the soft-key bar.
			chatVisible = !chatVisible;
			returnScreen = screenState;
			chatScroll = 0;
			chatY = 188;
		}

	}

	private void handleLostKey(int key) {
		if (key == -6) {
			requestAction(2);
		}

	}

	/**
	 * Appends a decimal digit, so 12 followed by 3 gives 123. A value beyond int range makes
	 * parseInt throw, and the amount stays as it was.
	 */
	private void appendDigit(int digit) {
		if (dialogState == 0) {
			if (betAmount < 0) {
				betAmount = 0;
			}

			try {
				betAmount = Integer.parseInt(new StringBuffer(String.valueOf(betAmount)).append(digit).toString());
			} catch (Exception e) {
			}

			if (betAmount > 0) {
				betRequired = false;
				betError = -1;
			}

		}
	}

	private void handleHelpKey(int key) {
		switch (key) {
			case -7:
				screenState = returnScreen;
				incomingHeld = false;
				helpLines.removeAllElements();
				helpLines = null;
				break;
			case 1:
			case 50:
				--helpScroll;
				if (helpScroll < 0) {
					helpScroll = 0;
				}
				break;
			case 6:
			case 56:
				++helpScroll;
				// Scrolling stops at size - helpVisibleLines, where the last line sits at the
				// bottom of the page.
				if (helpScroll >= helpLines.size() - helpVisibleLines) {
					helpScroll = helpLines.size() - helpVisibleLines;
				}
		}

	}

	private void handleSettingsKey(int key) {
		if (key == -6) {
			soundOn = !soundOn;
			getUserProfile().soundEnabled = soundOn;
		} else if (key == -7) {
			screenState = returnScreen;
			incomingHeld = false;
		}

	}

	private void handleInfoKey(int key) {
		if (key == -7) {
			screenState = returnScreen;
			incomingHeld = false;
		}

	}

	private void handleWaitingKey(int key) {
		if (chatVisible) {
			handleChatKey(key);
		} else if (key == -6) {
			openMenu((byte) 7);
		} else if (key == -7) {
			openChatScreen();
		} else if (key == 48) {
			chatVisible = !chatVisible;
			returnScreen = screenState;
			chatScroll = 0;
			chatY = 188;
		}

	}

	/**
	 * UP or '2' moves to a higher index, which is drawn higher on screen; the index is clamped to
	 * 0..menuCount - 1.
	 */
	private void handleMenuKey(int key) {
		switch (key) {
			case -7:
				closeMenu();
				incomingHeld = false;
				break;
			case -6:
				switch (menuItems[menuIndex]) {
					case 0:
						helpLines = wrapText(GameStrings.helpText, listWidth);
						returnScreen = screenState;
						screenState = SCREEN_HELP;
						break;
					case 1:
						// Before CQ-BEGIN, item 1 sends STAND with the wait popup; after it, the
						// item quits like item 2.
						if (beginReceived) {
							if (localGame) {
								endGame((byte) 0);
							} else {
								requestAction(2);
							}
						} else {
							popupState = 0;
							requestAction(4);
						}
						break;
					case 2:
						if (localGame) {
							endGame((byte) 0);
						} else {
							requestAction(2);
						}
						break;
					case 3:
						returnScreen = screenState;
						screenState = SCREEN_INFO;
						break;
					case 4:
						returnScreen = screenState;
						screenState = SCREEN_SETTINGS;
						break;
					case 5:
						if (localGame) {
							if (app != null) {
								endGame((byte) 2);
							}
						} else {
							// readyRequested makes the STAND reply end the game with code 2.
							readyRequested = true;
							requestAction(4);
						}
				}

				closeMenu();
				break;
			case 1:
			case 50:
				++menuIndex;
				if (menuIndex >= menuCount) {
					menuIndex = (byte) (menuCount - 1);
				}
				break;
			case 6:
			case 56:
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = 0;
				}
		}

	}

	/**
	 * Up, left, '2' and '4' rotate the cards right; right, down, '6' and '8' rotate them left;
	 * fire or '5' picks the middle card, but only while shuffleStage is 0.
	 */
	private void handlePlayKey(int key) {
		if (chatVisible) {
			handleChatKey(key);
		} else {
			switch (key) {
				case -7:
					openChatScreen();
					return;
				case -6:
					openMenu((byte) 1);
					return;
				case 1:
				case 2:
				case 50:
				case 52:
					animCounter = 0;
					shuffleRight = true;
					return;
				case 5:
				case 6:
				case 54:
				case 56:
					animCounter = 0;
					shuffleLeft = true;
					return;
				case 8:
				case 53:
					if (shuffleStage != 0) {
						return;
					}

					// choice is set before requestAction(0) starts its thread, which reads it.
					players[mySeat].choice = handOrder[1];
					handsVisible = false;
					shuffleStage = -1;
					ownSlideFrames = 10;
					if (!localGame) {
						requestAction(0);
					}

					return;
				case 48:
					chatVisible = !chatVisible;
					returnScreen = screenState;
					chatScroll = 0;
					chatY = 188;
					return;
				default:
			}
		}
	}

	private void handleRevealKey(int key) {
		if (chatVisible) {
			handleChatKey(key);
		} else {
			switch (key) {
				case -7:
					openChatScreen();
					return;
				case -6:
					openMenu((byte) 2);
					return;
				case 48:
					chatVisible = !chatVisible;
					returnScreen = screenState;
					chatScroll = 0;
					chatY = 188;
				default:
			}
		}
	}

	/**
	 * The right soft key continues when the score is 0 or more: online it sends CQ-CONT, and
	 * resetRound returns to the waiting screen. The left soft key leaves.
	 */
	private void handleContinueKey(int key) {
		switch (key) {
			case -7:
				if (players[mySeat].displayScore() >= 0) {
					if (!localGame) {
						requestAction(1);
					}

					resetRound();
				}
				break;
			case -6:
				if (!localGame) {
					requestAction(2);
				} else {
					endGame((byte) 0);
				}
			default:
		}
	}

	/**
	 * The left soft key (-6) confirms and the right one (-7) cancels or opens chat, by
	 * dialogState. For a typed bet, confirm checks this player's display score, then the
	 * opponent's: with 50 points, a bet of 80 sets betError 0 and clears the amount.
	 */
	private void handleBetKey(int key) {
		if (chatVisible) {
			handleChatKey(key);
		} else {
			switch (key) {
				case -7:
					if (dialogState == 0) {
						betAmount = 0;
						betError = -1;
					} else if (dialogState == 1) {
						openChatScreen();
					} else if (dialogState == 2) {
						// After a not-enough reply, cancel quits; otherwise it rejects the offer
						// and returns to typing a bet of one's own.
						if (betError >= 0) {
							requestAction(2);
							betError = -1;
						} else {
							dialogState = 0;
							betAmount = 0;
						}
					} else if (dialogState == 3) {
						openChatScreen();
					}
					break;
				case -6:
					if (dialogState == 0) {
						if (localGame) {
							break;
						}

						if (betAmount <= 0) {
							betRequired = true;
							betError = -1;
							return;
						}

						if (players[mySeat].displayScore() < betAmount) {
							betError = 0;
							betAmount = 0;
							return;
						}

						if (players[1 - mySeat].displayScore() < betAmount) {
							betError = 1;
							betAmount = 0;
							return;
						}

						requestAction(3);
						dialogState = 3;
						startCountdown();
					} else if (dialogState == 1) {
						requestAction(2);
					} else if (dialogState == 2) {
						// Accepting an offer sends the same amount back as this player's CQ-BET.
						if (betError >= 0) {
							dialogState = 0;
							betError = -1;
							betAmount = 0;
							return;
						}

						if (players[mySeat].displayScore() < betAmount) {
							betError = 0;
							return;
						}

						requestAction(3);
						dialogState = 3;
						startCountdown();
					} else if (dialogState == 3) {
						requestAction(2);
					}
					break;
				case 48:
					if (dialogState == 0) {
						appendDigit(0);
					} else {
						chatVisible = !chatVisible;
						returnScreen = screenState;
						chatScroll = 0;
						// On the bet screen the chat box sits at the very bottom, y 208, because
						// no soft-key bar is drawn there.
						chatY = 208;
					}
					break;
				case 49:
					appendDigit(1);
					break;
				case 50:
					appendDigit(2);
					break;
				case 51:
					appendDigit(3);
					break;
				case 52:
					appendDigit(4);
					break;
				case 53:
					appendDigit(5);
					break;
				case 54:
					appendDigit(6);
					break;
				case 55:
					appendDigit(7);
					break;
				case 56:
					appendDigit(8);
					break;
				case 57:
					appendDigit(9);
			}

		}
	}

	/**
	 * Returns false when the head record is not CQ-BEGIN. Otherwise it reads the header (name,
	 * nickname, head, gender and level per seat, space-separated), then CQ-SCORE, CQ-PARA and
	 * CQ-YOUBET from the next three fields, opens the bet dialog and counts a new round.
	 */
	private boolean handleBeginMessage(String[] fields) {
		String[] header;
		if ((header = splitString(fields[0], ' '))[0].equals("CQ-BEGIN")) {
			// Incomplete message: merge it with the next queued chunk and wait. A complete one has
			// its three records and the empty field after the last '|'.
			if (fields.length < 4) {
				if (pendingLines.size() >= 2) {
					String merged = new String(new StringBuffer(String.valueOf((String) pendingLines.elementAt(0)))
							.append((String) pendingLines.elementAt(1)).toString());
					pendingLines.removeElementAt(0);
					pendingLines.removeElementAt(0);
					pendingLines.insertElementAt(merged, 0);
				}

				return true;
			}

			if (popupState != -1) {
				popupState = -1;
			}

			players[0].nameText = header[1];
			players[0].nicknameText = header[2];
			players[0].headIndex = Integer.parseInt(header[3]);
			players[0].genderText = header[4].equals("1") ? "女" : "男";
			players[0].levelText = header[5];
			players[1].nameText = header[6];
			players[1].nicknameText = header[7];
			players[1].headIndex = Integer.parseInt(header[8]);
			players[1].genderText = header[9].equals("1") ? "女" : "男";
			players[1].levelText = header[10];
			// The seat is settled once per game, by matching seat 0's name to the local account.
			if (!beginReceived) {
				if (players[0].nameText.equals(getUserProfile().account)) {
					mySeat = 0;
				} else {
					mySeat = 1;
				}
			}

			beginReceived = true;
			String[] parts;
			if ((parts = splitString(fields[1], ' '))[0].equals("CQ-SCORE")) {
				String[] scores = splitString(parts[1], ',');
				players[0].setScore(scores[0]);
				players[1].setScore(scores[1]);
			}

			if ((parts = splitString(fields[2], ' '))[0].equals("CQ-PARA")) {
				parts = splitString(parts[1], ',');
				// CQ-PARA holds a comma list: wins and losses are items 0 and 1 for seat 0, and
				// items 4 and 5 for seat 1.
				players[0].winRate = computeWinRate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
				players[1].winRate = computeWinRate(Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
			}

			if ((parts = splitString(fields[3], ' '))[0].equals("CQ-YOUBET")) {
				// Zero opens the dialog for typing and drops the CQ-YOUBET record. Otherwise that
				// record stays at the head, and on the next frame processIncoming reads it as an
				// offer of that amount, switching the dialog to state 2.
				if (Integer.parseInt(parts[1]) == 0) {
					dialogState = 0;
					screenState = SCREEN_BET;
					startCountdown();
					consumeMessage(fields, 4);
				} else {
					dialogState = 1;
					screenState = SCREEN_BET;
					startCountdown();
					consumeMessage(fields, 3);
				}
			} else {
				// Without CQ-YOUBET the dialog waits, and the fourth record stays queued for the
				// next frame.
				dialogState = 1;
				screenState = SCREEN_BET;
				startCountdown();
				consumeMessage(fields, 3);
			}

			++roundNumber;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Percent of wins, truncated: 2 wins and 1 loss give 66. No losses gives 100, even with no
	 * wins.
	 */
	private static int computeWinRate(int wins, int losses) {
		if (losses == 0) {
			return 100;
		} else if (wins == 0) {
			return 0;
		} else {
			return wins * 100 / (wins + losses);
		}
	}

	// Splits on the separator, skipping empty pieces except the last one.
	public static String[] splitString(String text, char separator) {
		// For example, "A||B|" gives A, B and an empty last piece, and an empty text gives one
		// empty piece; that empty last piece is the field consumeMessage leaves out.
		Vector pieces = new Vector();
		int start = 0;

		int index;
		for (index = 0; index < text.length(); ++index) {
			if (text.charAt(index) == separator) {
				if (start < index) {
					pieces.addElement(text.substring(start, index));
				}

				start = index + 1;
			}
		}

		pieces.addElement(text.substring(start, text.length()));
		String[] result = new String[pieces.size()];

		for (index = 0; index < result.length; ++index) {
			result[index] = (String) pieces.elementAt(index);
		}

		return result;
	}

	public final String getHelpText() {
		return "猜拳游戏指南操作：【←】【→】用来选择“石头、剪刀、布”之中的一个，【确定】键确定要选择的对象。压分规则：由第一个坐下的玩家开始压分，当他压的分值你同意的话游戏开始玩家选择要出什么；如果对方压的分值你不同意可以选择你来压分，当对方同意后游戏开始。备注：猜拳直接使用游戏总积分压分没有积分则不能进入该游戏。玩家使用右软键可以进行聊天，数字键0可以打开或关闭聊天记录查看聊天信息。";
	}

	/**
	 * Matches the CQ- prefix of the request and reply records used throughout.
	 */
	public final String getGameCode() {
		return "CQ";
	}

	/**
	 * Appends at the tail, while the frame thread reads from the head; Vector's methods are each
	 * synchronized.
	 */
	public final void queueMessage(String message) {
		pendingLines.addElement(message);
		log(new StringBuffer("setDLRe..............").append(pendingLines.size()).append("=")
				.append(message).toString());
	}

	// Replaces the head of the queue with the fields from index on, or drops it when nothing is left.
	private void consumeMessage(String[] fields, int from) {
		// Rebuilds fields from..length-2, each followed by '|', leaving out the last field, which
		// is empty for a line ending in '|'. "A|B|C|" with from 1 becomes "B|C|", and with from 3
		// the line is removed.
		if (from + 1 < fields.length) {
			StringBuffer buffer = new StringBuffer();

			for (int index = from; index < fields.length - 1; ++index) {
				buffer.append(new StringBuffer(String.valueOf(fields[index])).append('|').toString());
			}

			if (pendingLines.size() > 0) {
				pendingLines.removeElementAt(0);
			}

			pendingLines.insertElementAt(new String(buffer.toString()), 0);
		} else if (pendingLines.size() > 0) {
			pendingLines.removeElementAt(0);
		}

	}

	/**
	 * Handles at most one queued server line per frame. It does nothing while incomingHeld is set,
	 * so messages wait while a menu or overlay screen is open.
	 */
	private void processIncoming() {
		if (!incomingHeld) {
			if (pendingLines.size() == 0) {
				return;
			}

			log(new StringBuffer("dlreStr====").append(pendingLines.elementAt(0)).toString());
			String[] fields = splitString((String) pendingLines.elementAt(0), '|');
			String[] parts;
			if (!handleBeginMessage(fields)) {
				// CQ-BETDONE starts play, with betAmount as this seat's bet and a fresh countdown.
				if (fields[0].equals("CQ-BETDONE")) {
					screenState = SCREEN_PLAY;
					players[mySeat].bet = betAmount;
					startCountdown();
					consumeMessage(fields, 1);
					return;
				}

				// CQ-MISS updates win rates from its third field, then quits and drops four
				// fields.
				if (fields[0].equals("CQ-MISS")) {
					if ((parts = splitString(fields[2], ' '))[0].equals("CQ-PARA")) {
						parts = splitString(parts[1], ',');
						players[0].winRate = computeWinRate(Integer.parseInt(parts[0]),
								Integer.parseInt(parts[1]));
						players[1].winRate = computeWinRate(Integer.parseInt(parts[4]),
								Integer.parseInt(parts[5]));
					}

					requestAction(2);
					consumeMessage(fields, 4);
					return;
				}

				// parts keeps fields[0] split on spaces for the CQ-PARA and CQ-HIM checks below.
				if ((parts = splitString(fields[0], ' '))[0].equals("CQ-YOUBET")) {
					// An offer: betAmount now holds the opponent's amount, and the countdown stops
					// until the player answers.
					betAmount = Integer.parseInt(parts[1]);
					dialogState = 2;
					stopCountdown();
					consumeMessage(fields, 1);
					return;
				}

				if (parts[0].equals("CQ-PARA")) {
					parts = splitString(parts[1], ',');
					players[0].winRate = computeWinRate(Integer.parseInt(parts[0]),
							Integer.parseInt(parts[1]));
					players[1].winRate = computeWinRate(Integer.parseInt(parts[4]),
							Integer.parseInt(parts[5]));
					consumeMessage(fields, 2);
					return;
				}

				// The opponent's card starts its slide at once. A following CQ-YOUWIN or
				// CQ-YOULOSE group updates scores, win rates and the profile's points; the result
				// screen itself is chosen later by judgeRound from the two hands.
				if (parts[0].equals("CQ-HIM")) {
					players[1 - mySeat].choice = Integer.parseInt(parts[1]);
					revealing = false;
					opponentSlideFrames = 10;
					if (fields[1].equals("CQ-YOUWIN")) {
						if ((parts = splitString(fields[2], ' '))[0].equals("CQ-SCORE")) {
							parts = splitString(parts[1], ',');
							players[0].setScore(parts[0]);
							players[1].setScore(parts[1]);
						}

						if ((parts = splitString(fields[3], ' '))[0].equals("CQ-PARA")) {
							parts = splitString(parts[1], ',');
							players[0].winRate = computeWinRate(Integer.parseInt(parts[0]),
									Integer.parseInt(parts[1]));
							players[1].winRate = computeWinRate(Integer.parseInt(parts[4]),
									Integer.parseInt(parts[5]));
						}

						getUserProfile().points = players[mySeat].scoreText;
						consumeMessage(fields, 4);
					} else if (fields[1].equals("CQ-YOULOSE")) {
						if ((parts = splitString(fields[2], ' '))[0].equals("CQ-SCORE")) {
							parts = splitString(parts[1], ',');
							players[0].setScore(parts[0]);
							players[1].setScore(parts[1]);
						}

						if ((parts = splitString(fields[3], ' '))[0].equals("CQ-PARA")) {
							parts = splitString(parts[1], ',');
							players[0].winRate = computeWinRate(Integer.parseInt(parts[0]),
									Integer.parseInt(parts[1]));
							players[1].winRate = computeWinRate(Integer.parseInt(parts[4]),
									Integer.parseInt(parts[5]));
						}

						getUserProfile().points = players[mySeat].scoreText;
						consumeMessage(fields, 4);
					} else if (fields[1].equals("CQ-DEUCE")) {
						// CQ-DEUCE leaves the scores unchanged and drops two fields.
						consumeMessage(fields, 2);
					} else {
						consumeMessage(fields, 1);
					}

					opponentDone = true;
					log(new StringBuffer("出拳完毕=").append(screenState).append(".").toString());
				} else {
					// A record with any other head is dropped, so the lines behind it still come.
					consumeMessage(fields, 1);
				}

			}
		}
	}

	/**
	 * Loads a MIDI tune from the application's resources; on failure musicPlayer stays null.
	 */
	private void initMusic() {
		try {
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gamecq/ws.mid"), "audio/midi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays only with sound on, and does not restart a tune that is still playing.
	 */
	private void playMusic() {
		if (!soundOn) {
			return;
		}
		try {
			// 400 is Player.STARTED.
			if (musicPlayer != null && musicPlayer.getState() != 400) {
				musicPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
