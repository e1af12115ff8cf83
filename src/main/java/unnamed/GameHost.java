package unnamed;

/**
 * A table game as the hall sees it. The hall registers the game chosen from the list, hands it the
 * display when the server starts the table, and passes it each push frame whole.
 */
public interface GameHost {

    /**
     * Game code as the server and the game list name it, such as "CN".
     */
    String getGameCode();

    String getHelpText();

    void queueMessage(String frame);

    /**
     * Shows the game's canvas and starts its round.
     */
    void startGame();

    void stopLoop();

    void enableRepaint();

    void disableRepaint();

    /**
     * Called by the chat screen with the text to send to the table.
     */
    void sendChatText(String text);

    /**
     * Called by the chat screen to show the game again.
     */
    void returnToGame();
}
