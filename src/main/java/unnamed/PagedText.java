/*
 * Wraps a block of text into lines that fit a box and draws them with outlined text, either as a
 * scrolling view or as a fixed page. layout must run first: it sets the box, font metrics and wrap
 * width, calls wrapLines to fill lines, and returns the total content height. handleKey then moves
 * textY and scrollPos together by one line per key, and render works out the visible range from
 * textY, draws it inside the box clip, and adds a gauge when the content is taller than the box.
 * One key also switches screens through the MainCanvas singleton.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText {
    private Font font;
    private int color;
    private int glyphWidth;
    private int lineHeight;
    public String[] lines = null;
    public int x;
    public int wrapWidth;
    public int y;
    public int width;
    public int height;
    public int textX;
    public int textY;
    public int scrollPos;
    public int firstLine;
    public int lineCount;
    public int contentHeight;
    public int pageSize;
    public int lineStep;
    public boolean scrollable;

    /**
     * Drops the previous line array before a new layout, then requests garbage collection even if
     * clearing fails.
     */
    private void clearLines() {
        try {
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) lines[i] = null;
                lines = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    private int firstVisibleLine() {
        // textY starts at y + 4 and drops by lineHeight per scroll step, so this counts lines
        // scrolled past; after 14 steps with lineHeight 14 it gives 196 / 14 = 14.
        return (-(textY - this.y - 4)) / this.lineHeight;
    }

    private int visibleLineCount() {
        return this.height / this.lineHeight;
    }

    public final int layout(int x, int y, int width, int height, Font font,
                             String text, int color, boolean scrollable, boolean textIndent) {
        // Widens the box by one pixel on each side.
        x--;
        width += 2;
        clearLines();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.color = color;
        this.textY = y + 4;
        this.scrollable = scrollable;
        // The width of one fixed reference glyph is the unit for the wrap width.
        this.glyphWidth = font.charWidth('\u5a9b');
        this.lineHeight = font.getHeight() + 2;
        this.lineStep = this.lineHeight;

        // Wrap width is a whole number of glyphs; the remainder centres the text
        if (textIndent) {
            // E.g. width 102 and glyphWidth 12: without indent, 102 % 12 = 6, so wrapWidth is 96
            // and textX is x + 3; with indent, 97 % 12 = 1 gives wrapWidth 96 and textX x + 0.
            this.wrapWidth = width - 5 - (width - 5) % this.glyphWidth;
            this.textX = x + ((width - 5) % this.glyphWidth >> 1);
        } else {
            this.wrapWidth = width - width % this.glyphWidth;
            this.textX = x + (width % this.glyphWidth >> 1);
        }

        this.lineCount = 0;
        this.contentHeight = 0;

        this.lines = wrapLines(text, -1);
        this.lineCount += this.lines.length;
        // One extra line of height is added below the text, so empty text still yields lineHeight.
        this.contentHeight += this.lineHeight * this.lines.length + this.lineHeight;
        this.pageSize = height / this.lineHeight;
        this.firstLine = 0;
        // scrollPos marks the bottom edge of the view in content pixels, starting one box height
        // down.
        this.scrollPos = height;

        return this.contentHeight;
    }

    /**
     * A maxLines of -1 never equals the rising count, so the whole text is wrapped.
     */
    private String[] wrapLines(String text, int maxLines) {
        int len = text.length();
        StringBuffer buf = new StringBuffer();
        int lineCount = 0;
        Vector vec = new Vector();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            // A lone '\r' ends the line, and the extra i++ skips the character after it, taken to
            // be '\n'.
            if (ch == '\r') {
                vec.addElement(buf.toString());
                buf.delete(0, buf.capacity());
                ++lineCount;
                ++i;
            } else {
                buf.append(ch);

                if (i == len - 1) {
                    vec.addElement(buf.toString());
                    buf.delete(0, buf.capacity());
                    ++lineCount;
                } else if (text.charAt(i + 1) != '\r') {
                    // Measures the line with the next character added, so the break comes before
                    // the line would exceed wrapWidth.
                    if (font.stringWidth(buf.toString()) + font.charWidth(text.charAt(i + 1)) > wrapWidth) {
                        vec.addElement(buf.toString());
                        buf.delete(0, buf.capacity());
                        ++lineCount;
                    }
                } else {
                    // Line break follows: end the line and skip the "\r\n" pair
                    vec.addElement(buf.toString());
                    buf.delete(0, buf.capacity());
                    ++lineCount;
                    i += 2;
                }
            }

            if (lineCount == maxLines) break;
        }

        // Copies the lines into an exact-size array; text ending right after a line break adds no
        // empty final line.
        String[] resultArr = new String[lineCount];
        for (int i = 0; i < lineCount; ++i) {
            resultArr[i] = (String) vec.elementAt(i);
        }

        vec.removeAllElements();
        buf.delete(0, buf.length());
        System.gc();
        return resultArr;
    }

    public final void handleKey(int key) {
        // 50 and 56 are the character codes of '2' and '8', so those number keys scroll like codes
        // 1 and 2.
        switch (key) {
        case 1:
        case 50:
            if (!this.scrollable) return;
            // scrollPos stays between height and contentHeight; e.g. height 98, lineHeight 14 and
            // 20 lines give contentHeight 294, allowing at most 14 steps down.
            if (this.scrollPos > this.height) {
                this.scrollPos -= this.lineStep;
                this.textY += this.lineStep;
            }
            return;

        case 2:
        case 56:
            if (!this.scrollable) return;
            if (this.scrollPos < this.contentHeight) {
                this.scrollPos += this.lineStep;
                this.textY -= this.lineStep;
            }
            return;

        case 7:
            if (MainCanvas.getInstance().nextScreen == 2) {
              MainCanvas.getInstance().screenState = (byte) MainCanvas.getInstance().nextScreen;
              ResourceLoader.setTransition(null, 0, true);
            } else if (MainCanvas.getInstance().screenState == 7) {
              MainCanvas.getInstance().openMainMenu(2, 0);
            } else {
              MainCanvas.getInstance().openMainMenu(3, 0);
            }
            // Any of the three screen changes marks MainCanvas dirty so it repaints.
            MainCanvas.getInstance().dirty = true;
            break;
        }
    }

    public final void render(Renderer renderer, Graphics g) {
        int end;
        g.setFont(this.font);
        g.setClip(this.x, this.y, this.width, this.height);
        MainCanvas.drawMapFrame(g, this.x, this.y, this.width, this.height);

        if (this.scrollable) {
            g.setColor(this.color);
            int firstLine = firstVisibleLine();
            // end is exclusive and one below the visible count, so height 98 with lineHeight 14
            // draws six lines; the cap keeps the last page inside the array.
            end = firstLine + visibleLineCount() - 1;
            if (end >= this.lines.length) end = this.lines.length;

            for (int i = firstLine; i < end; i++) {
                // textY already holds the scroll offset, so line firstLine lands at y + 4 on
                // screen; 20 is Graphics.TOP | Graphics.LEFT.
                ResourceLoader.drawOutlinedText(g, this.lines[i], this.textX, this.textY + this.lineHeight * i, 20, 0, 16777215);
            }
        } else {
            g.setFont(this.font);
            g.setColor(this.color);

            // The fixed page draws up to pageSize lines from firstLine, placed from y without the
            // 4-pixel top margin.
            for (int i = this.firstLine; i < this.firstLine + this.pageSize && i <= this.lineCount - 1; i++) {
                ResourceLoader.drawOutlinedText(g, this.lines[i], this.textX,
                    this.y + (this.font.getHeight() + 2) * (i - this.firstLine),
                    20, 0, 16777215);
            }
        }

        g.setClip(this.x, this.y, this.width, this.height);

        if (this.contentHeight > this.height) {
            int total = this.contentHeight;
            int visible = this.height;
            // Pixels scrolled past, y - textY, which starts at -4.
            int scroll = -this.textY + this.y;
            // The clip is widened before drawing the gauge so the gauge at x 220 is not cut off by
            // the text box clip.
            g.setClip(0, 0, 240, 320);
            MainCanvas.drawGauge(renderer, g, 220, this.y, this.height, total, visible, scroll);
        }
    }
}
