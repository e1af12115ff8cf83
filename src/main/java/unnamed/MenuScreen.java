package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The popup menu of state 11, opened by the left soft key. Rows are stacked upward from the soft
 * key bar: item 0 is the bottom row, so UP moves to the next item. Item ids: 0 help, 1 and 2 quit,
 * 3 player info, 4 sound.
 */
public final class MenuScreen
{

    private static final String[] labels = {
        "\u5e2e\u52a9", "\u79bb\u5f00\u5ea7\u4f4d", "\u9000\u51fa\u6e38\u620f", "\u73a9\u5bb6\u4fe1\u606f", "\u97f3\u6548"
    };

    private DiceGame game;
    private byte[] items;
    private int cursor;

    public MenuScreen(DiceGame dicegame)
    {
        game = dicegame;
        items = new byte[0];
        cursor = 0;
    }

    public final void setItems(byte items[])
    {
        this.items = items;
        cursor = 0;
    }

    public final void reset()
    {
        cursor = 0;
    }

    public final void moveUp()
    {
        if(cursor < items.length - 1)
            cursor++;
    }

    public final void moveDown()
    {
        if(cursor > 0)
            cursor--;
    }

    /**
     * The id under the cursor, not its position.
     */
    public final int getSelectedItem()
    {
        return items[cursor];
    }

    /**
     * Draws the empty table, then the rows above the soft key bar at the left.
     */
    public final void draw(Graphics g)
    {
        game.paintGame(g);
        Font font = DiceGame.defaultFont;
        int w = 60;
        for(int i = 0; i < items.length; i++)
        {
            int j = font.stringWidth(labels[items[i]]) + 16;
            if(j > w)
                w = j;
        }

        int h = DiceGame.lineHeight + 4;
        for(int k = 0; k < items.length; k++)
        {
            int y = 195 - h * (k + 1);
            g.setColor(0);
            g.fillRect(0, y, w, h);
            if(k == cursor)
            {
                g.setColor(235, 97, 0);
                g.fillRect(1, y + 1, w - 2, h - 2);
                g.setColor(0xffffff);
            } else
            {
                g.setColor(255, 239, 250);
                g.fillRect(1, y + 1, w - 2, h - 2);
                g.setColor(125, 0, 0);
            }
            g.drawString(labels[items[k]], 8, y + 2, 20);
        }

    }
}
