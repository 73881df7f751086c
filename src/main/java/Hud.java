/*
 * A text box for a 240 by 320 screen. It wraps its text to fit a width, sizes itself around the
 * lines, centres itself on screen, and paints a styled background, an optional sprite and the
 * lines. setBounds turns the size, padding, font, style and anchor into text offsets, and paint
 * draws at those offsets. The constructors measure once. After setText, call updateSize or
 * setBounds so the box fits the new text.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud
{
    private String[] lines = null;
    /**
     * A value above -1 makes paint draw that sprite at the box's left edge and makes setBounds
     * move the text 2 pixels left; -1 means no icon.
     */
    private int iconIndex = -1;
    private int hintX = 0;
    private int hintY = 0;
    private int font;
    private int style;
    private int anchor;
    private int padX, padY;
    /**
     * These are offsets from x and y where paint draws the first line. Each setBounds call
     * recomputes them from the padding, font, style and anchor.
     */
    private int textOffsetX, textOffsetY;
    private boolean autoLayout;
    public boolean visible = true;
    public int x, y, width, height;

    public Hud(String text)
    {
        padY = padX = 2;
        // 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred horizontally and hangs
        // from its top. A max width of -1 lets wrapping use the full 240-pixel screen.
        initLayout(text, 0, 0, 17, -1, -1, -1, -1, true);
    }
    public Hud(String text, int width)
    {
        padY = padX = 1;
        // Style -1 is neither 0 nor 1, so setBounds adds no style-based vertical shift.
        initLayout(text, 0, -1, 17, -1, -1, -1, width, true);
    }
    public Hud(String text, int font, int style, int anchor, int width, int padX, int padY)
    {
        this.padX = padX;
        this.padY = padY;
        initLayout(text, font, style, anchor, -1, -1, -1, width, true);
    }
    private void initLayout(String text, int font, int style, int anchor, int limit, int hintX, int hintY, int maxWidth, boolean autoLayout)
    {
        this.font = font;
        this.style = style;
        this.anchor = anchor;
        this.autoLayout = true;

        // Null text gives a 10 by 10 box centred on screen, with lines left null.
        if (text == null)
        {
            setBounds(-1, -1, 10, 10);
            return;
        }

        try
        {
            // the width starts at the given width (full screen when negative)
            setBounds(-1, -1, maxWidth, -1);
            {
                // The width now holds maxWidth, or 240 when it was negative or above 240, so the
                // single-line width decides whether the text must wrap.
                int lineWidth = Resources.stringWidth(font, text);
                if (lineWidth + 2 * padX > width)
                {
                    // layoutText returns an array whose first element holds the wrapped lines.
                    lines = (String[])Resources.layoutText(font, text, width - 2 * padX)[0];

                    // The widest wrapped line, not the wrap limit, becomes the content width, so
                    // the box shrinks to its text.
                    lineWidth = 0;
                    for (int i = 0; i < lines.length; i++)
                    {
                        if (Resources.stringWidth(font, lines[i]) > lineWidth) lineWidth = Resources.stringWidth(font, lines[i]);
                    }
                }
                else lines = new String[] { text };

                lineWidth += 2 * padX;

                // This keeps 240 - width even, so the centring in setBounds divides exactly. For
                // example, a width of 51 becomes 52, and x is (240 - 52) / 2 = 94.
                if ((240 - lineWidth) % 2 != 0) lineWidth++;

                // Lines are spaced one pixel more than the font height, with no gap after the
                // last. For example, two lines of height 12 with padY 2 give 2 * 13 - 1 + 4 = 29.
                setBounds(-1, -1, lineWidth, lines.length * (Resources.fontHeight(font) + 1) - 1 + 2 * padY);
            }

        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Negative values mean defaults: the width falls back to the 240-pixel screen, the height to
     * the 320-pixel screen, and x and y centre the box. A width above 240 is also clamped to 240.
     */
    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        int lineCount = 1;
        if (lines != null) lineCount = lines.length;
        if (width < 0 || width > 240) this.width = 240;
        if (height < 0) this.height = 320;
        if (x < 0) this.x = (240 - this.width) / 2;
        if (y < 0) this.y = (320 - this.height) / 2;

        // Padding is the starting offset. The font and style tweaks below adjust it, and the
        // anchor checks may then replace it.
        textOffsetX = padX;
        textOffsetY = padY;

        if (font == 0) textOffsetY -= 2;
        if (style == 0 || style == 1) textOffsetY += padY / 2;

        if ((anchor & Graphics.HCENTER) != 0)
        {
            // With HCENTER, drawText centres each line on this point, which is the middle of the
            // box.
            textOffsetX = this.width / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            textOffsetX = this.width - padX;
        }
        if (iconIndex > -1)
        {
            textOffsetX -= 2;
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            // The offset lands halfway down the space left after the line steps. For example,
            // height 30, two lines and font height 9 give (30 - 10) / 2 = 10.
            textOffsetY = (this.height - (lineCount - 1) * (Resources.fontHeight(font) + 1)) / 2;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            // The first line starts high enough that the last line's anchor point sits padY above
            // the bottom edge.
            textOffsetY = this.height - padY - (lineCount - 1) * (Resources.fontHeight(font) + 1);
        }
    }
    /**
     * Rejoins the current lines with single spaces and rewraps them against the current width, so
     * text given through setText gets fitted. lines must not be null here; a box built from null
     * text has none.
     */
    public final void updateSize()
    {
        String text = "";
        int prevHeight = 0;

        int len = lines.length;
        for (int i = 0; i < len; i++)
        {
            text += lines[i];
            if (i < len - 1) text += " ";
        }
        int lineWidth;

        lineWidth = Resources.stringWidth(font, text);
        if (lineWidth + (padX << 1) > width)
        {
            lines = Resources.wrapText(font, text, width - (padX << 1));
            lineWidth = 0;
            for (int i = 0; i < lines.length; i++)
            {
                if (Resources.stringWidth(font, lines[i]) > lineWidth) lineWidth = Resources.stringWidth(font, lines[i]);
            }
        }
        else lines = new String[] { text };

        // The height is recomputed only when the wrap produced a different number of lines.
        if (len != lines.length)
        {
            height = lines.length * (Resources.fontHeight(font) + 1) - 1 + 2 * padY;
        }
        if (autoLayout)
        {
            setBounds(-1, -1, lineWidth + 2 * padX, lines.length * (Resources.fontHeight(font) + 1) - 1 + 2 * padY);
        }
    }
    /**
     * Returns the screen y just below the last line. For example, y 100, offset 2 and two lines of
     * font height 12 give 100 + 2 + 26 = 128.
     */
    public final int measure()
    {
        if (lines == null) return y + textOffsetY;
        return y + textOffsetY + lines.length * (Resources.fontHeight(font) + 1);
    }
    /**
     * This replaces the text without recomputing the size. Call updateSize or setBounds afterwards to
     * fit it.
     */
    public final void setText(String value)
    {
        lines = new String[] { value };
    }
    public final void setStyle(int value)
    {
        style = value;
    }
    public final void paint(Graphics g)
    {
        try
        {
            int x = this.x;
            int w = this.width;
            
            // A hidden box draws nothing, not even its background or icon.
            if (!visible) return;

            if (iconIndex > -1)
            {
                // The sprite is drawn at the left edge, at the vertical middle of the box.
                Resources.drawSprite(g, iconIndex, this.x, y + this.height / 2);
            }

            // The background region is painted before the text so the text sits on top of it.
            Resources.drawRegion(g, style, x, y, w, this.height);

            if (lines != null)
            {
                if (lines.length == 1)
                {
                    Resources.drawText(g, font, lines[0], x + textOffsetX, y + textOffsetY, anchor);
                }
                else
                {
                    for (int i = 0; i < lines.length; i++)
                    {
                        // Each later line sits one font height plus one pixel below the previous
                        // one, matching the height used for sizing.
                        Resources.drawText(g, font, lines[i], x + textOffsetX, y + textOffsetY + i * (Resources.fontHeight(font) + 1), anchor);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
}
