package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The hall's text box and its bottom hint line. The box wraps the text set last to the width it is
 * drawn at and scrolls by lines. The hint line runs one notice at a time from right to left.
 */
public final class TextRenderer {

    private static final Font SMALL_FONT = Font.getFont(0, 0, 8);
    private static TextRenderer instance;

    /**
     * True while the hint line is free for the next notice.
     */
    public boolean active = true;

    private String text = "";
    private Vector lines;
    private int lineWidth;
    private int color = 0x7D0000;
    private Font font = SMALL_FONT;
    private int scroll;
    private int visibleLines = 1;

    private String notice;
    private int noticePasses;
    private int noticeColor;
    private int noticeBackground;
    private int noticeX;
    private boolean noticeStarted;

    private TextRenderer() {
    }

    public static synchronized TextRenderer get() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    public void setText(String s) {
        setText(s, 0x7D0000, SMALL_FONT);
    }

    public synchronized void setText(String s, int textColor, Font textFont) {
        text = s == null ? "" : s;
        color = textColor;
        font = textFont;
        lines = null;
        scroll = 0;
    }

    /**
     * Starts a notice on the hint line, shown passes times in textColor on background.
     */
    public synchronized void setText(String s, int passes, int textColor, int background) {
        notice = s;
        noticePasses = passes;
        noticeColor = textColor;
        noticeBackground = background;
        noticeStarted = false;
        active = false;
    }

    /**
     * Drops the source text once it is laid out. The box keeps showing the wrapped lines until the
     * next setText.
     */
    public synchronized void clearText() {
        text = null;
    }

    /**
     * Draws the text in the w×h box at x, y. With scrollBar a bar on the right shows the position
     * when the text is longer than the box. With centred each line is centred.
     */
    public synchronized void drawBox(Graphics g, int x, int y, int w, int h, boolean scrollBar,
                                     boolean centred) {
        if (text != null && (lines == null || lineWidth != w)) {
            lines = wrap(text, w - 4);
            lineWidth = w;
        }
        if (lines == null) {
            return;
        }
        int lineHeight = font.getHeight();
        visibleLines = Math.max(1, h / lineHeight);
        g.setFont(font);
        g.setColor(color);
        g.setClip(x, y, w, h);
        for (int i = 0; i < visibleLines && scroll + i < lines.size(); i++) {
            String line = (String) lines.elementAt(scroll + i);
            if (centred) {
                g.drawString(line, x + w / 2, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(line, x + 2, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (scrollBar && lines.size() > visibleLines) {
            int barHeight = h * visibleLines / lines.size();
            g.fillRect(x + w - 3, y + (h - barHeight) * scroll / (lines.size() - visibleLines), 3,
                    barHeight);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the running notice, if any, on a one-line strip of width w at x, y.
     */
    public synchronized void drawHint(Graphics g, int x, int y, int w) {
        if (notice == null) {
            return;
        }
        if (!noticeStarted) {
            noticeX = w;
            noticeStarted = true;
        }
        g.setClip(x, y, w, SMALL_FONT.getHeight());
        g.setColor(noticeBackground);
        g.fillRect(x, y, w, SMALL_FONT.getHeight());
        g.setFont(SMALL_FONT);
        g.setColor(noticeColor);
        g.drawString(notice, x + noticeX, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
        noticeX -= 3;
        if (noticeX < -SMALL_FONT.stringWidth(notice)) {
            noticeX = w;
            if (--noticePasses <= 0) {
                notice = null;
                active = true;
            }
        }
    }

    public synchronized void scrollUp() {
        if (scroll > 0) {
            scroll--;
        }
    }

    public synchronized void scrollDown() {
        if (lines != null && scroll + visibleLines < lines.size()) {
            scroll++;
        }
    }

    /**
     * Breaks text into lines no wider than width, at each '\n' and wherever the next character
     * would not fit.
     */
    private Vector wrap(String s, int width) {
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidthNow = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n') {
                result.addElement(line.toString());
                line.setLength(0);
                lineWidthNow = 0;
                continue;
            }
            int charWidth = font.charWidth(ch);
            if (lineWidthNow + charWidth > width && line.length() > 0) {
                result.addElement(line.toString());
                line.setLength(0);
                lineWidthNow = 0;
            }
            line.append(ch);
            lineWidthNow += charWidth;
        }
        result.addElement(line.toString());
        return result;
    }
}
