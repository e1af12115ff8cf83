/*
 * A text box for one chat line: Send passes non-empty text to the game through sendChatText, then
 * both Send and Back hand the display back through returnToGame.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Table chat input shared by both games. The game keeps running behind it.
 */
public final class ChatScreen extends TextBox
    implements CommandListener
{

    private GameHost game;
    private Command sendCommand;
    private Command backCommand;

    public ChatScreen(GameHost gamehost)
    {
        // Input is limited to 30 characters of any kind.
        super("\u804a\u5929", "", 30, TextField.ANY);
        game = gamehost;
        sendCommand = new Command("\u53d1\u9001", Command.OK, 1);
        backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == sendCommand)
        {
            String s = getString();
            // An empty box sends nothing, yet Send still closes the screen.
            if(s != null && s.length() > 0)
                game.sendChatText(s);
            game.returnToGame();
        } else
        if(command == backCommand)
            game.returnToGame();
    }
}
