package unnamed;

/**
 * Holds the game chosen from the list and polls the server for the logged-in player's pushes. It
 * passes game frames whole to that game, notices and chat lines to NetworkClient, and keeps a game
 * start and a table change for the hall's next tick.
 */
public final class ServerLink implements Runnable {

    private static final long POLL_INTERVAL = 300L;

    private static GameHost game;
    private static boolean polling;
    private static boolean paused;
    private static Thread thread;
    private static String startCode;
    private static String tableBody;

    private ServerLink() {
    }

    /**
     * Registers the game chosen from the list. A game registered before it stops its frame loop.
     */
    static synchronized void setGame(GameHost chosen) {
        if (game != null && game != chosen) {
            game.stopLoop();
        }
        game = chosen;
    }

    static synchronized GameHost game() {
        return game;
    }

    /**
     * Code of the current game, or null before one is chosen.
     */
    public static synchronized String currentGameCode() {
        return game != null ? game.getGameCode() : null;
    }

    /**
     * Help text of the current game.
     */
    public static synchronized String currentHelpText() {
        return game != null ? game.getHelpText() : "";
    }

    /**
     * Starts polling after a login.
     */
    static synchronized void start() {
        polling = true;
        paused = false;
        if (thread == null) {
            thread = new Thread(new ServerLink());
            thread.start();
        }
    }

    /**
     * Stops polling after a logout.
     */
    static synchronized void stop() {
        polling = false;
    }

    public static synchronized void pause() {
        paused = true;
    }

    public static synchronized void resume() {
        paused = false;
    }

    /**
     * The hall hides behind the game: a table change kept for the hall is dropped, and polling
     * runs again if it was paused.
     */
    public static synchronized void reset() {
        tableBody = null;
        paused = false;
    }

    /**
     * Game code of a start that arrived since the last call, or null.
     */
    static synchronized String takeStart() {
        String code = startCode;
        startCode = null;
        return code;
    }

    /**
     * Table state body of a table change that arrived since the last call, or null.
     */
    static synchronized String takeTable() {
        String body = tableBody;
        tableBody = null;
        return body;
    }

    public void run() {
        while (isPolling()) {
            if (!isPaused()) {
                try {
                    String reply = NetworkClient.get().request("c=POLL");
                    if (reply.length() > 0) {
                        dispatch(reply);
                    }
                } catch (Exception e) {
                    // The next poll tries again.
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private static synchronized boolean isPolling() {
        if (!polling) {
            thread = null;
        }
        return polling;
    }

    private static synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Each line of a poll reply is "KIND payload".
     */
    private static void dispatch(String reply) {
        String[] lines = StringUtil.split(reply, '\n', 0);
        for (int i = 0; i < lines.length; i++) {
            String[] push = StringUtil.split(lines[i], ' ', 2);
            if (push.length < 2) {
                continue;
            }
            String kind = push[0];
            if (kind.equals("GAME")) {
                GameHost current = game();
                if (current != null) {
                    current.queueMessage(push[1]);
                }
            } else if (kind.equals("MSG")) {
                NetworkClient.get().addMessage(push[1]);
            } else if (kind.equals("NOTICE")) {
                NetworkClient.get().addNotice(push[1]);
            } else if (kind.equals("START")) {
                synchronized (ServerLink.class) {
                    startCode = push[1];
                }
            } else if (kind.equals("TABLE")) {
                synchronized (ServerLink.class) {
                    tableBody = push[1];
                }
            }
        }
    }
}
