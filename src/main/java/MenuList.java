/*
 * Builds and draws a centred menu or a scrolling text page on a 176-pixel-wide MIDP screen. The
 * constructor turns strings into Controls entries, with an optional title entry at index 0, sizes
 * and centres them, then selects the first entry. load switches the same object into text-page
 * mode: wrapped lines go into labels, per-line flags into selections, and index becomes the first
 * line shown. For menus, addOptions stores option strings in the shared labels pool and per-entry
 * index lists in optionIndices; setOption and cycleOption change the choice and the entry text.
 * Callers pass visible indices, and the code adds offset to reach items.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuList
{

    /**
     * Mode 3 becomes mode 1 with entries built as non-clickable, so the stored mode is 0, 1 or 2
     * afterwards. Mode 2 uses font 0, anchor 33 and a subtitle offset of two sprite heights; mode
     * 1 uses anchor 17 and 1-pixel padding. If items is null, the method returns before any entry
     * array exists. Exceptions are swallowed.
     */
    public MenuList(String title, String items[], int selections[], int mode, int align)
    {
        laidOut = false;
        interactive = true;
        textPage = false;
        dirty = true;
        scrolling = false;
        this.mode = mode;
        spacing = 0;
        x = 0;
        int clickable = 1;
        int padLeft = 4;
        int padRight = 4;
        int subtitleAlign = -1;
        // Mode 3 is mode 1 with non-clickable entries
        if(this.mode == 3)
        {
            clickable = 0;
            this.mode = 1;
        }
        int fontId = -1;
        if(this.mode == 2)
        {
            fontId = 0;
            spacing = 1;
            align = 33;
            subtitleAlign = 2 * GameUtil.getSpriteHeight(0);
        } else
        if(this.mode == 1)
        {
            align = 17;
            spacing = 1;
            padLeft = 1;
            padRight = 1;
        } else
        {
            padLeft = 1;
            padRight = 1;
        }
        if(items == null)
            return;
        try
        {
            // A title becomes an entry only outside mode 0; offset 1 then shifts every entry, so
            // visible index 0 maps to items[1].
            if(title != null && this.mode != 0)
            {
                offset = 1;
                count = items.length + 1;
                this.items = new Controls[count];
                if(this.mode == 2)
                    this.items[0] = new Controls(title, 2, -1, 3, subtitleAlign, padLeft, padRight);
                else
                if(this.mode == 1)
                    this.items[0] = new Controls(title, 2, -1, align, -1, 4, 1);
                else
                    this.items[0] = new Controls(title, subtitleAlign);
            } else
            {
                offset = 0;
                count = items.length;
                this.items = new Controls[count];
            }
            int maxH = 0;
            width = 0;
            height = 0;
            visibleCount = 0;
            // width tracks the widest entry, and maxH tracks the row pitch, including spacing plus
            // 2.
            for(int i = 0; i < items.length; i++)
            {
                this.items[i + offset] = new Controls(items[i], clickable, fontId, align, subtitleAlign, padLeft, padRight);
                if(width < this.items[i + offset].width)
                    width = this.items[i + offset].width;
                if(maxH < this.items[i + offset].height)
                    maxH = this.items[i + offset].height + spacing + 2;
            }

            // Mode 1 adds 44 pixels of frame margin around the widest entry.
            if(this.mode == 1)
                width += 44;
            if(offset > 0 && width < this.items[0].width)
                width = this.items[0].width;
            // Example: 3 entries, maxH 20, spacing 1 gives 3*20-1 = 59; mode 1 then adds 16 plus
            // the title height minus maxH.
            height = this.items.length * maxH - spacing;
            if(this.mode == 1)
                height += 16 + (this.items[0].height - maxH);
            // Centres in a 176x195 area; for example, width 100 gives x = 38, height 95 gives y =
            // 50.
            y = (195 - height) / 2;
            x += (176 - width) / 2;
            layoutItems();
            // select also calls paint(null), which in mode 1 may switch a list taller than 195 to
            // the scrolling layout.
            select(0);
        }
        catch(Exception e) { }
    }

    /**
     * Moves every entry by the difference, so this.y must still match the entries' current top for
     * their spacing to be kept.
     */
    public final void setY(int y)
    {
        try
        {
            int dy = y - this.y;
            for(int i = 0; i < count; i++)
                items[i].setBounds(items[i].x, items[i].y + dy, items[i].width, items[i].height);

            this.y = y;
        }
        catch(Exception e) { }
    }

    /**
     * Stacks entries downward from y; a title gets a 4-pixel top margin and the rows start 9
     * pixels lower. Mode 2 rows take the full list width at x.
     */
    private void layoutItems()
    {
        try
        {
            int curY = y;
            // Without a title, the row pitch comes from items[0]; with a title, it comes from the
            // first real entry, so rows are not sized like the title.
            int entryH = items[0].height + spacing;
            if(offset > 0 && curY < -4)
                curY += entryH;
            if(offset > 0)
                entryH = items[offset].height + spacing;
            for(int i = 0; i < count; i++)
            {
                if(i == 0 && offset > 0)
                {
                    items[i].setBounds(-1, curY + 4, items[i].width, items[i].height - spacing);
                    curY += 4;
                    curY += 5;
                } else
                if(mode == 0 || mode == 1)
                {
                    items[i].setBounds(-1, curY + 2, items[i].width, entryH - spacing);
                    curY += 2;
                } else
                    items[i].setBounds(x, curY + 2, width, entryH - spacing);
                curY += items[i].height + spacing;
            }

        }
        catch(Exception e) { }
    }

    /**
     * Fixes the text box at 14,10, size 144x175; element 0 of the wrapped result holds the line
     * strings and element 1 holds per-line flags. Menu option data is dropped, and items is left
     * holding only the title, or null.
     */
    public final void load(String title, String lines[])
    {
        if(lines == null)
            return;
        try
        {
            x = 14;
            y = 10;
            width = 144;
            height = 175;
            Object linesArray[] = GameUtil.wrapTextArrayWithFlags(-3, lines, width);
            items = null;
            optionIndices = null;
            interactive = true;
            textPage = true;
            if(title != null)
            {
                items = new Controls[1];
                items[0] = new Controls(title, 2, -1, 3, -1, 4, 4);
                items[0].y = 4;
                // The title pushes the text area below itself, and the height shrinks by the same
                // amount.
                y = items[0].getBottom() + 4;
                height -= y;
            }
            labels = (String[])linesArray[0];
            selections = (int[])linesArray[1];
            count = labels.length;
            // interactive is cleared when the area is taller than all lines, so it stays true only
            // when the text overflows and needs the slider.
            if(height > (GameUtil.getTextHeight(-3) + 1) * count)
                interactive = false;
            index = 0;
            offset = 0;
        }
        catch(Exception e) { }
    }

    /**
     * Out-of-range visible indices are ignored. On a text page, only index (the top line) changes;
     * mode 2 gives the chosen entry style 9 and all others style 0.
     */
    public final void select(int visibleIndex)
    {
        try
        {
            if(visibleIndex < 0 || visibleIndex >= count - offset)
                return;
            index = offset + visibleIndex;
            if(textPage)
                return;
            if(mode == 2)
            {
                for(int i = offset; i < count; i++)
                    if(i == index)
                        items[i].setStyle(9);
                    else
                        items[i].setStyle(0);

            }
            dirty = true;
            paint(null);
        }
        catch(Exception e) { }
    }
    /**
     * On a text page offset is 0, so this is the first line shown.
     */
    public final int getSelectedIndex()
    {
        return index - offset;
    }

    /**
     * On a text page, scrolling stops once index reaches count minus lines per page; for example,
     * 30 lines with 15 per page stop at index 15. A collapsed scrolling list moves a whole page
     * and is clamped to 1..count-visibleCount. Other cases move by delta and wrap.
     */
    public final void scroll(int delta)
    {
        try
        {
            if(!interactive && !scrolling)
                return;
            if(textPage && (delta > 0 && index >= count - height / (GameUtil.getTextHeight(-3) + 1) || delta < 0 && index <= 0))
                return;
            if(scrolling && !interactive)
            {
                if(delta > 0)
                    delta = visibleCount;
                else
                if(delta < 0)
                    delta = -visibleCount;
                index += delta;
                if(index < 1)
                    index = 1;
                if(index > count - visibleCount)
                    index = count - visibleCount;
            } else
            {
                // Wrap example: count 5, offset 1, index 4, delta 1 gives 5, then 5-5+1 = 1, the
                // first real entry.
                index += delta;
                if(delta > 0 && index > count - 1)
                    index = index - count + offset;
                if(delta < 0 && index < offset)
                    index = index + count - offset;
                select(index - offset);
            }
            dirty = true;
        }
        catch(Exception e) { }
    }

    /**
     * Ignored on text pages, for entries without an option list and for out-of-range choices;
     * otherwise the entry shows the chosen label.
     */
    public final void setOption(int visibleIndex, int selection)
    {
        try
        {
            if(textPage)
                return;
            int realIndex;
            if((realIndex = visibleIndex + offset) < offset || realIndex >= count || optionIndices == null || optionIndices[realIndex] == null)
                return;
            if(selection < 0 || selection >= optionIndices[realIndex].length)
                return;
            selections[realIndex] = selection;
            items[realIndex].setText(labels[optionIndices[realIndex][selections[realIndex]]]);
        }
        catch(Exception e) { }
    }

    /**
     * Returns 0 both for the first option and for entries that have no options.
     */
    public final int getOption(int visibleIndex)
    {
        if(textPage)
        {
            return 0;
        } else
        {
            int i = visibleIndex + offset;
            return optionIndices != null && i >= 0 && i < optionIndices.length && optionIndices[i] != null ? selections[i] : 0;
        }
    }

    /**
     * Acts on the current entry; a single add or subtract of the list length wraps a one-step
     * move. For example, with 3 options, 2+1 gives 0 and 0-1 gives 2.
     */
    public final void cycleOption(int direction)
    {
        try
        {
            if(optionIndices == null || optionIndices[index] == null || !interactive || textPage)
                return;
            selections[index] += direction;
            if(direction > 0 && selections[index] > optionIndices[index].length - 1)
                selections[index] -= optionIndices[index].length;
            if(direction < 0 && selections[index] < 0)
                selections[index] += optionIndices[index].length;
            items[index].setText(labels[optionIndices[index][selections[index]]]);
        }
        catch(Exception e) { }
    }

    /**
     * The first call allocates selections and optionIndices for every entry; later calls grow
     * labels by copying. Example: with 4 labels, adding 3 stores them at 4..6, and
     * optionIndices[realIndex] becomes {4,5,6}. The entry then shows its first option.
     */
    public final void addOptions(int visibleIndex, String lines[], int startIndex)
    {
        try
        {
            if(textPage)
                return;
            int realIndex;
            if((realIndex = visibleIndex + offset) < offset || realIndex > count - 1 || lines == null)
                return;
            int textIndex = 0;
            if(selections == null)
            {
                selections = new int[count];
                optionIndices = new int[count][];
                labels = new String[lines.length];
            } else
            {
                textIndex = labels.length;
                String temp[] = labels;
                labels = new String[textIndex + lines.length];
                System.arraycopy(temp, 0, labels, 0, textIndex);
            }
            System.arraycopy(lines, 0, labels, textIndex, lines.length);
            optionIndices[realIndex] = new int[lines.length];
            for(int i = 0; i < lines.length; i++)
                optionIndices[realIndex][i] = textIndex++;

            selections[realIndex] = 0;
            items[realIndex].setText(labels[optionIndices[realIndex][selections[realIndex]]]);
        }
        catch(Exception e) { }
    }

    /**
     * Mode 2 gives the current entry style 2. An interactive mode-1 list moves right by 12,
     * narrows by 24, re-lays each entry's content and restacks. interactive is cleared in every
     * case, which hides the cursor and makes scroll move by pages.
     */
    public final void collapse(boolean animated)
    {
        if(textPage)
            return;
        if(mode == 2)
        {
            items[index].setStyle(2);
        } else
        if(mode == 1 && interactive)
        {
            // Shift the list right by 12 and narrow it by 24
            int newX = x + 12;
            try
            {
                int dx = newX - x;
                for(int i = 0; i < count; i++)
                    items[i].setBounds(items[i].x + dx, items[i].y, items[i].width, items[i].height);

                x = newX;
            }
            catch(Exception e) { }
            int newWidth = width - 24;
            try
            {
                for(int i = 0; i < count; i++)
                {
                    items[i].setBounds(items[i].x, items[i].y, newWidth, items[i].height);
                    items[i].relayout();
                }

                width = newWidth;
            }
            catch(Exception e) { }
            layoutItems();
        }
        interactive = false;
    }

    public final boolean isTextPage()
    {
        return textPage;
    }

    /**
     * A null Graphics is allowed: it runs the mode-1 scroll layout without drawing. A text page
     * clears the screen, then draws the frame, the title and the lines from index.
     */
    public final void paint(Graphics g)
    {
        try{
            if(textPage)
            {
                if(g == null)
                    return;
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                GameUtil.drawPanel(g, 9, 0, 0, 176, 195);
                if(items != null)
                    items[0].paint(g);
                GameUtil.drawPanel(g, 6, x - 2, y - 2, width + 4, height + 4);
                int textIndex = index;
                int entryH = GameUtil.getTextHeight(-3) + 1;
                int lineH = GameUtil.getTextHeight(-3);
                g.setColor(0);
                int clipY = y;
                g.setClip(0, clipY, 176, height);
                // Draws only lines that fit whole inside the clip. Flagged lines are centred at
                // anchor HCENTER|TOP (17), and the rest are left-aligned at LEFT|TOP (20).
                for(int currY = y; currY <= (clipY + height) - lineH; currY += entryH)
                {
                    if(selections != null && selections[textIndex] != 0)
                        GameUtil.drawText(g, -3, labels[textIndex++], x + width / 2 + 2, currY, 17);
                    else
                        GameUtil.drawText(g, -3, labels[textIndex++], x + 1, currY, 20);
                    if(textIndex >= count)
                        break;
                }

                g.setClip(0, 0, 176, 208);
                if(interactive)
                {
                    // The slider percentage divides by lines beyond one screen; interactive guarantees
                    // there are more lines than fit, so the divisor is positive.
                    int pct = (100 * index) / (count - (height / (GameUtil.getTextHeight(-3) + 1)));
                    GameUtil.drawSlider(g, 166, y, height, pct);
                }
                return;
            }
            if(items == null)
                return;
            int entryH = items[0].height + spacing;
            if(y < 0)
                y = 0;
            int curY = y;
            if(offset > 0)
                curY += 4;
            // Mode 1 moves to a windowed layout once the list is taller than the 195-pixel area.
            // It is rebuilt only while dirty, which select and scroll set.
            if(mode == 1 && (scrolling || height > 195) && dirty)
            {
                dirty = false;
                scrolling = true;
                if(offset > 0)
                    entryH = items[1].height + spacing + 2;
                // Example: title height 20, row pitch 22 gives (195-20-16-4)/22 - 1 = 7 - 1 = 6
                // rows.
                int maxShown = ((195 - items[0].height - 16) - 4) / entryH - 1;
                visibleCount = maxShown;
                int startIndex = offset;
                // While interactive, the window follows the selection: index 9, offset 1, 6 rows
                // gives start 4, showing 4..9. Once collapsed, the window starts at index, which
                // paged scrolling moves.
                if(interactive)
                {
                    if(index - offset >= maxShown)
                        startIndex = (index - maxShown) + 1;
                } else
                {
                    startIndex = index;
                }
                int shownHeight = 0;
                if(offset > 0)
                {
                    items[0].setBounds(items[0].x, curY, items[0].width, items[0].height);
                    curY += items[0].height + spacing + 4;
                    curY += 5;
                }
                for(int i = offset; i < count; i++)
                {
                    if(i >= startIndex && i < startIndex + maxShown)
                    {
                        items[i].visible = true;
                        items[i].setBounds(-1, curY + 2, items[i].width, items[i].height);
                        curY += entryH + spacing;
                        shownHeight += entryH + spacing;
                    } else
                    {
                        items[i].visible = false;
                    }
                }

                // Height is recomputed from the rows shown, and setY re-centres every entry.
                height = shownHeight + items[0].height + 16 + 4;
                setY((195 - height) / 2);
                laidOut = true;
            }
            if(g == null)
                return;
            if(laidOut)
            {
                if(mode == 1)
                {
                    GameUtil.drawPanel(g, 9, x, y, width, height);
                    GameUtil.drawPanel(g, 6, x + 8, y + 8 + items[0].height, width - 16, height - 12 - 2 - items[0].height);
                }
                // The slider x derives from the list's left edge: 176 - x/2.
                int sx = 176 - x / 2;
                if(!interactive && mode == 1)
                    GameUtil.drawSlider(g, sx, y, height, (100 * (index - offset)) / ((count - visibleCount) - offset));
                else
                    GameUtil.drawSlider(g, sx, y, height, (100 * (index - offset)) / ((count - offset) - 1));
            } else
            if(mode == 1)
            {
                GameUtil.drawPanel(g, 9, x, y, width, height);
                GameUtil.drawPanel(g, 6, x + 8, y + 8 + items[0].height, width - 16, height - 12 - 2 - items[0].height);
            }
            for(int i = 0; i < count; i++)
            {
                items[i].paint(g);
                // Separators are drawn in light grey under each visible entry that is followed by
                // another visible one.
                if(mode == 1 && i >= offset && items[i].visible)
                {
                    g.setColor(0xcacaca);
                    if(i < count - 1 && items[i + 1].visible)
                        g.drawLine(x + 8 + 2, items[i].y + items[i].height, ((x + width) - 8) - 2, items[i].y + items[i].height);
                }
            }

            // The cursor alternates between sprites 25 and 26 in halves of each 250 ms cycle and
            // sits left of the selected entry.
            if((mode == 0 || mode == 1) && interactive)
            {
                if((int)(System.currentTimeMillis() % 250L) <= 125)
                    GameUtil.drawSprite(g, 25, (items[index].x - 4 - GameUtil.getSpriteWidth(25)) + 2, items[index].y - 2);
                else
                    GameUtil.drawSprite(g, 26, (items[index].x - 4 - GameUtil.getSpriteWidth(26)) + 2, items[index].y - 2);
            }
        }
        catch(Exception e) { }

    }

    /**
     * In a menu, index 0 holds the title when offset is 1.
     */
    private Controls items[];
    /**
     * Holds the menu option string pool or the wrapped text-page lines.
     */
    private String labels[];
    /**
     * Per entry, the indices into labels of its options; null where an entry has none.
     */
    private int optionIndices[][];
    /**
     * Per entry, the chosen option; on a text page, the per-line centring flag.
     */
    private int selections[];
    /**
     * 1 when items[0] is a title, else 0.
     */
    private int offset;
    /**
     * Absolute index into items, or the first shown text line.
     */
    private int index;
    private int count;
    private int spacing;
    private boolean laidOut;
    /**
     * Cleared by collapse, or by load when all the text fits.
     */
    private boolean interactive;
    private boolean textPage;
    /**
     * Set when the mode-1 window must be recomputed on the next paint.
     */
    private boolean dirty;
    /**
     * Set once mode 1 uses the windowed layout; it then stays set.
     */
    private boolean scrolling;
    private int mode;
    private int x;
    public int y;
    private int width;
    private int height;
    /**
     * Rows shown in the mode-1 window and the page size for collapsed scrolling.
     */
    private int visibleCount;
}
