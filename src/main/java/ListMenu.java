/*
 * Builds and draws a vertical menu of Hud rows centred in a 240-wide, 305-tall area, using a
 * normal, popup or choice layout, or a scrolling text view that setItems switches to. The
 * constructor creates one Hud per option plus an optional title row, sizes the menu from the
 * widest and tallest rows, centres it and stacks the rows through relayout. After that, select,
 * moveSelection and render share selection, scrollY, visibleRows and the needsRepaint and
 * scrolling flags. A popup taller than the area is paged inside render, which hides rows outside a
 * window and recentres it through scrollTo. Per-row option cycling only works after addOptions has
 * filled optionIndexLists for that row.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu of Hud rows with three layouts, plus a text view entered through setItems. In the text
 * view, textView is true, optionLabels holds the wrapped lines and selectedOptions holds one flag
 * per line.
 */
public final class ListMenu {
    /**
     * A menuType of 3 is stored as 1 with non-clickable rows, so after construction mode is 0, 1
     * or 2 for those inputs.
     */
    private int mode; // 0: normal, 1: popup list, 2: choice list

    /**
     * Holds every label appended by addOptions, in call order across all rows; in text view it
     * holds the wrapped text lines instead.
     */
    private String[] optionLabels; // choice labels
    /**
     * Indexed by absolute row position, header included; each entry lists positions in
     * optionLabels, so a row's shown label is
     * optionLabels[optionIndexLists[row][selectedOptions[row]]].
     */
    private int[][] optionIndexLists; // choice index groups
    /**
     * Also indexed by absolute row position; in text view it holds one flag per wrapped line, and
     * a nonzero flag makes render centre that line.
     */
    private int[] selectedOptions; // selected option per item group

    /**
     * When headerCount is 1, items[0] is the title row and the options start at index 1.
     */
    private Hud[] items;
    private int itemCount;
    private int headerCount;
    /**
     * Absolute index into items, header included; getSelection and select convert to and from
     * option-relative indices by headerCount. In text view it is the first line shown.
     */
    private int selection;

    private int spacing; // row spacing

    private int originX; // menu X
    /**
     * Top edge of the menu; outside text view, render clamps a negative value to 0 before using
     * it.
     */
    public int scrollY; // menu Y
    private int width; // menu width
    private int height; // menu height

    private boolean open = true;
    private boolean textView = false;
    /**
     * Set by select and moveSelection so that the next render recomputes the popup paging window;
     * render clears it after paging.
     */
    private boolean needsRepaint = true;

    /**
     * Number of option rows shown at once in a paged popup, computed in render.
     */
    private int visibleRows; // visible row count
    /**
     * Set by render once a popup turns out taller than 305; from then on paging repeats on each
     * repaint request, and a closed menu moves by whole pages.
     */
    private boolean scrolling = false;
    private boolean laidOut = false; // visible rows have been laid out

    public ListMenu(String title, String[] options, int[] selectedIdx,
                    int menuType, int anchor) {
        int padX, padY, maxWidth, itemStyle;
        boolean clickable;

        mode = menuType;
        spacing = 0;
        originX = 0;
        padX = 5;
        padY = 5;
        maxWidth = -1;

        clickable = true;

        // A non-clickable popup is mode 1 with clickable false, which gives every option row state
        // 0 instead of 1.
        if (mode == 3) { // popup with non-clickable items
            mode = 1;
            clickable = false;
        }

        // Choice and popup modes override the caller's anchor, so anchor only reaches normal-mode
        // rows.
        if (mode == 2) { // choice mode
            itemStyle = 0;
            spacing = 2;
            anchor = 33;
            maxWidth = 2 * Resources.spriteWidth(0);
        } else if (mode == 1) { // popup mode
            itemStyle = -1;
            spacing = 2;
            anchor = 17;
            padX = 2;
            padY = 2;
        } else {
            padX = 2;
            padY = 2;
            itemStyle = -1;
        }

        // With null options items stays null and itemCount 0, so render returns early and select
        // ignores every index.
        if (options == null) return;

        try {
            // Normal mode ignores the title, so it never has a header row.
            if (title == null || mode == 0) {
                headerCount = 0;
                itemCount = options.length;
                items = new Hud[itemCount];
            } else {
                headerCount = 1;
                itemCount = options.length + 1;
                items = new Hud[itemCount];

                // header item
                if (mode == 2) {
                    items[0] = new Hud(title, 2, -1, 3,
                            maxWidth, padX, padY);
                } else if (mode == 1) {
                    // popup mode header
                    items[0] = new Hud(title, 2, -1, anchor, -1, 5, 2);
                } else {
                    // normal mode header
                    items[0] = new Hud(title, maxWidth);
                }
            }

            // Tallest option row plus spacing; the header is left out, but the height formula
            // below still counts the header as one such row.
            int maxHeight = 0; // max item height
            width = 0;
            height = 0;

            visibleRows = 0;

            // create menu items
            for (int i = 0; i < options.length; i++) {
                items[i + headerCount] = new Hud(
                        options[i],
                        clickable ? 1 : 0,
                        itemStyle,
                        anchor,
                        maxWidth,
                        padX,
                        padY);

                // update menu width
                if (width < items[i + headerCount].width) {
                    width = items[i + headerCount].width;
                }

                // update menu height
                if (maxHeight < items[i + headerCount].height + spacing) {
                    maxHeight = items[i + headerCount].height + spacing;
                }
            }

            // The popup frame adds 76 px to the widest option before the header width is compared.
            if (mode == 1) {
                // popup mode width
                width += 76;
            }

            // header width
            if (headerCount > 0 && width < items[0].width) {
                width = items[0].width;
            }

            // Example: three options of height 20 with a header and spacing 2 give maxHeight 22
            // and four items, so height is 4*22-2 = 86.
            height = items.length * maxHeight - spacing;

            // The header's extra height over a row step and a 19 px frame margin are added; with a
            // 24 px header the example above grows to 86+19+2 = 107.
            if (mode == 1) {
                // popup mode height
                height += 19 + (items[0].height - maxHeight);
            }

            // Centres the menu in a 305-tall, 240-wide area; a width of 100 gives originX 70, and
            // a height over 305 gives a negative scrollY.
            scrollY = (305 - height) / 2;
            originX += (240 - width) / 2;

            // Rows are stacked first so that select(0) can highlight the first option and run
            // render(null) for popup paging.
            relayout();
            select(0);
        }
        catch (Exception e) {}
    }

    /**
     * Shifts every row by the difference between the new and old top, keeping their relative
     * layout; moving scrollY from 10 to 40 moves each row down 30 px.
     */
    public final void scrollTo(int y) {
        try {
            // calculate scroll delta
            int dy = y - scrollY;

            // move all items
            for (int i = 0; i < itemCount; i++) {
                items[i].setBounds(
                        items[i].x,
                        items[i].y + dy,
                        items[i].width,
                        items[i].height);
            }

            // save scroll y
            scrollY = y;
        }
        catch (Exception e) {}
    }

    /**
     * Number of options, excluding the title row.
     */
    public final int getSelectableCount() {
        return itemCount - headerCount;
    }

    /**
     * Stacks all rows downward from scrollY. Choice rows get originX and the full menu width,
     * while the other rows are given -1 as x and keep their own width.
     */
    private void relayout() {
        try {
            int startY = scrollY;

            int rowStep = items[0].height + spacing;
            // When the menu sits more than 5 px above the top, stacking starts one header row step
            // lower.
            if (headerCount > 0 && scrollY < -5) {
                // hide header item (start y)
                startY += rowStep;
            }

            if (headerCount > 0) {
                // Every option row then uses the first option's height plus spacing, so all option
                // rows share one step.
                rowStep = items[headerCount].height + spacing;
            }

            // move all items
            for (int i = 0; i < itemCount; i++) {
                if (i == 0 && headerCount > 0) {
                    // header item
                    items[i].setBounds(
                            -1,
                            5 + startY,
                            items[i].width,
                            items[i].height - spacing);
                    startY += 5;
                    startY += 6; // extra gap after header
                } else if (mode == 0 || mode == 1) {
                    // normal mode item
                    items[i].setBounds(
                            -1,
                            startY,
                            items[i].width,
                            rowStep - spacing);
                } else {
                    // choice mode
                    items[i].setBounds(
                            originX,
                            startY,
                            width, // full width
                            rowStep - spacing);
                }

                // Advances by the row's height field as it stands after setBounds, plus spacing.
                startY += items[i].height + spacing;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Switches permanently to a text view: wraps the values with font -3 into a box 199 px wide
     * and 281 px tall at (17, 12), and drops the rows and any option lists built before.
     */
    public final void setItems(String title, String[] values) {
        if (values == null) return;

        try {
            originX = 17;
            scrollY = 12;
            width = 99 * 2 + 1;
            height = 281;
            {
                // The result carries the wrapped lines at index 0 and one flag per line at index
                // 1.
                Object[] result = Resources.wrapTextArrayWithFlags(-3, values, width);
                items = null;
                optionIndexLists = null;
                open = true;
                textView = true;

                // A title becomes the only Hud, placed at y 5; the text box starts below its
                // measured height and loses the same amount of height.
                if (title != null) {
                    items = new Hud[] {
                        new Hud(
                                title,
                                2, -1, 3, -1, 5, 5)
                    };

                    items[0].y = 5;
                    scrollY = 5 + items[0].measure();
                    height -= scrollY;
                }

                optionLabels = (String[])result[0];
                selectedOptions = (int[])result[1];
                itemCount = optionLabels.length;

                // If every line fits, the view is closed and cannot scroll. For example, with a 12
                // px font the row step is 15, so 18 lines need 270 px, which is less than 281.
                if (height > itemCount * (3 + Resources.fontHeight(-3))) {
                    open = false;
                }

                selection = 0;
                // headerCount is reset so that selection counts lines directly from the first one.
                headerCount = 0;

                return;
            }
        } catch (Exception e) {}
    }

    /**
     * Takes an option-relative index and ignores anything outside 0 to count-1. In text view it
     * only sets the first shown line. In choice mode it restyles every option row, and otherwise
     * it asks render(null) to recompute the popup window without drawing.
     */
    public final void select(int index) {
        try {
            if (index < 0 || index >= itemCount - headerCount) return;
            selection = index + headerCount;

            if (textView) return;

            if (mode == 2) {
                for (int i = headerCount; i < itemCount; i++) {
                    if (i == selection) {
                        items[i].setStyle(9); // selected
                    } else {
                        items[i].setStyle(0); // unselected
                    }
                }
            }

            // Needed so that render(null) repages a tall popup around the new selection.
            needsRepaint = true;
            // update layout without drawing
            render(null);
        }
        catch (Exception e) {}
    }

    public final int getSelection() {
        return selection - headerCount;
    }

    /**
     * Moves by the given signed step, wrapping around in open menus, moving by whole pages in a
     * closed paged popup, and stopping at the ends in text view.
     */
    public final void moveSelection(int direction) {
        try {
            int delta = direction;

            // A closed menu that isn't paging ignores every move.
            if (!open && !scrolling) return;

            if (textView &&
                    (delta > 0 && selection >= itemCount - (height / (3 + Resources.fontHeight(-3))) ||
                    delta < 0 && selection <= 0)) {
                return;
            }

            // A closed paged popup moves by visibleRows and is clamped between 1 and
            // itemCount-visibleRows; select is not called, so only needsRepaint triggers the new
            // window.
            if (scrolling && !open) {
                // scroll mode: move by one page
                if (delta > 0) {
                    delta = visibleRows; // page down
                } else if (delta < 0) {
                    delta = -visibleRows; // page up
                }

                // update selection
                selection += delta;
                if (selection < 1) selection = 1;
                if (selection > itemCount - visibleRows) {
                    selection = itemCount - visibleRows;
                }
            } else {
                // update selection
                selection += delta;
                // Wraps past the ends while skipping the header. With itemCount 5 and headerCount
                // 1, moving down from 4 gives 5-5+1 = 1, and moving up from 1 gives 0+5-1 = 4.
                if (delta > 0 && selection > itemCount - 1) {
                    selection = selection - itemCount + headerCount;
                }
                if (delta < 0 && selection < headerCount) {
                    selection = selection + itemCount - headerCount;
                }

                // select takes an option-relative index, so the header offset is removed here.
                select(selection - headerCount);
            }

            needsRepaint = true;
        }
        catch (Exception e) {}
    }

    // set selected option for item
    public final void setOptionValue(int itemIndex, int optionIndex) {
        try {
            if (textView) return;

            // Converts the option-relative index to the absolute row index that the option arrays
            // use.
            itemIndex += headerCount;

            // Nothing changes unless addOptions gave this row a list and optionIndex lies inside
            // it.
            if (itemIndex < headerCount || itemIndex >= itemCount ||
                    optionIndexLists == null ||
                    optionIndexLists[itemIndex] == null ||
                    optionIndex < 0 ||
                    optionIndex >= optionIndexLists[itemIndex].length) {
                return;
            }

            selectedOptions[itemIndex] = optionIndex;

            // The row's visible text follows the stored choice immediately.
            items[itemIndex].setText(
                    optionLabels[optionIndexLists[itemIndex][selectedOptions[itemIndex]]]);
        }
        catch (Exception e) {}
    }

    /**
     * Returns the stored choice index for the row, or 0 in text view or for rows without options;
     * 0 is also the first option's value.
     */
    public final int getOptionValue(int itemIndex) {
        if (textView) return 0;

        itemIndex += headerCount;

        if (optionIndexLists == null ||
                itemIndex < 0 ||
                itemIndex >= optionIndexLists.length ||
                optionIndexLists[itemIndex] == null) {
            return 0;
        }

        return selectedOptions[itemIndex];
    }

    /**
     * Steps the selected row's choice and wraps it by one list length. With three options, index 2
     * plus 1 becomes 0, and index 0 minus 1 becomes 2.
     */
    public final void cycleOption(int step) {
        try {
            if (optionIndexLists == null ||
                    optionIndexLists[selection] == null ||
                    !open || textView) {
                return;
            }

            // add to selected option
            selectedOptions[selection] += step;

            if (step > 0 &&
                    selectedOptions[selection] > optionIndexLists[selection].length - 1) {
                selectedOptions[selection] -= optionIndexLists[selection].length;
            }
            if (step < 0 &&
                    selectedOptions[selection] < 0) {
                selectedOptions[selection] += optionIndexLists[selection].length;
            }

            items[selection].setText(
                    optionLabels[optionIndexLists[selection][selectedOptions[selection]]]);
        }
        catch (Exception e) {}
    }

    /**
     * Appends the values to the shared optionLabels and records their positions as this row's
     * list. For example, a first call with three values gives positions 0 to 2, and a later call
     * with two values gives 3 and 4.
     */
    public final void addOptions(int itemIndex, String[] values, int defaultIndex) {
        try {
            if (textView) return;

            itemIndex += headerCount;

            if (itemIndex < headerCount || itemIndex > itemCount - 1 ||
                    values == null) {
                return;
            }

            int baseIndex = 0;

            // The first call allocates the per-row arrays at itemCount, so rows keep their
            // absolute indices.
            if (selectedOptions == null) {
                selectedOptions = new int[itemCount];
                optionIndexLists = new int[itemCount][];

                optionLabels = new String[values.length];
            } else {
                // Later calls start numbering after the labels already stored.
                baseIndex = optionLabels.length;

                String[] tmp = optionLabels;
                optionLabels = new String[tmp.length + values.length];

                System.arraycopy(tmp, 0, optionLabels, 0, tmp.length);
            }

            System.arraycopy(
                    values,
                    0,
                    optionLabels,
                    baseIndex,
                    values.length);

            optionIndexLists[itemIndex] = new int[values.length];

            for (int i = 0; i < values.length; i++) {
                optionIndexLists[itemIndex][i] = baseIndex++;
            }

            // Each call resets the row to its first new option and shows that label.
            selectedOptions[itemIndex] = 0; // reset selection

            items[itemIndex].setText(
                    optionLabels[optionIndexLists[itemIndex][selectedOptions[itemIndex]]]);
        }
        catch (Exception e) {}
    }

    /**
     * Closes the menu. Choice mode marks the selected row with style 2. An open popup moves right
     * by 26 px and narrows by 52 px, so both edges move in by 26 and the centre stays put.
     * Afterwards the cursor is no longer drawn.
     */
    public final void dismiss(boolean isPopup) {
        if (textView) return;

        if (mode == 2) {
            items[selection].setStyle(2); // choice mode
        } else if (mode == 1) {
            if (open) {
                // shift menu to right
                int delta = 13*2;
                try {
                    // This always equals delta; it is the same difference scrollTo uses for
                    // vertical shifts.
                    int dx = (originX + delta) - originX;

                    // move all items
                    for (int i = 0; i < itemCount; i++) {
                        items[i].setBounds(
                                items[i].x + dx,
                                items[i].y,
                                items[i].width,
                                items[i].height);
                    }

                    // save menu x
                    originX = originX + delta;
                }
                catch (Exception e) {}

                // shrink menu width
                delta = 52;
                try {
                    int w = width - delta;

                    for (int i = 0; i < itemCount; i++) {
                        items[i].setBounds(
                                items[i].x,
                                items[i].y,
                                w,
                                items[i].height);
                        // Lets each row recompute its size after the width change.
                        items[i].updateSize();
                    }

                    width = w;
                }
                catch (Exception e) {}

                // Restacks the rows vertically after the resize.
                relayout();
            }
        }

        open = false;
    }

    public final boolean isTextView() {
        return textView;
    }

    /**
     * Draws the menu, or with a null Graphics only runs the popup paging step that select relies
     * on. The text view is handled first and returns without touching the row layout.
     */
    public final void render(Graphics g) {
        try {
            if (textView) {
                if (g == null) return;

                // fill background (full screen)
                g.setColor(0x000000);
                // The text view clears the whole 240 by 320 screen before drawing the region 9
                // backdrop.
                g.fillRect(0, 0, 240, 320);

                Resources.drawRegion(g, 9, 0, 0, 240, 305);

                if (items != null) {
                    items[0].paint(g);
                }

                // draw box border
                Resources.drawRegion(g, 6, originX - 2, scrollY - 2, width + 4, height + 4);

                int itemIndex = selection;
                int rowStep = 3 + Resources.fontHeight(-3);

                int textHeight = Resources.fontHeight(-3);

                g.setColor(0x000000);
                // The clip keeps partly visible lines inside the box; it is reset to the full
                // screen afterwards.
                g.setClip(0, scrollY, 240, height);

                // Draws lines from the first shown one until the box is full or the lines run out.
                // Flagged lines are centred at the box middle plus 2 with HCENTER|TOP (17), and
                // the others use LEFT|TOP (20).
                for (int y = scrollY; y <= scrollY + height - textHeight; y += rowStep) {
                    if (selectedOptions != null && selectedOptions[itemIndex] != 0) {
                        Resources.drawText(g, -3,
                                optionLabels[itemIndex++],
                                originX + width / 2 + 2,
                                y,
                                17);
                    } else {
                        Resources.drawText(g, -3,
                                optionLabels[itemIndex++],
                                originX + 1,
                                y,
                                20);
                    }

                    if (itemIndex >= itemCount) break;
                }

                g.setClip(0, 0, 240, 320);

                if (open) {
                    // draw scroll bar
                    int percent = 100 * selection / (itemCount -
                            (height / (3 + Resources.fontHeight(-3))));

                    Resources.drawScrollBar(g, 227,
                                     scrollY,
                                     height,
                                     percent);
                }

                return;
            }

            if (items == null) return;

            int rowStep = items[0].height + spacing;

            if (scrollY < 0) scrollY = 0;

            int startY = scrollY;
            if (headerCount > 0) {
                startY += 5;
            }

            if (mode == 1) {
                // Paging runs only for a popup that is too tall or already paging, and only once
                // per needsRepaint request.
                if ((scrolling || height > 305) && needsRepaint) {
                    // calculate visible rows
                    needsRepaint = false;
                    scrolling = true;

                    if (headerCount > 0) {
                        rowStep = items[1].height + spacing;
                    }

                    int containerHeight = 305;

                    // Example: a 24 px header and a 22 px step give (305-24-20-4)/22-1 = 10
                    // visible rows.
                    int rows = (containerHeight - items[0].height -
                            20 - 4) / rowStep - 1;

                    visibleRows = rows;

                    // An open menu keeps the selection as the last visible row. With 10 rows, one
                    // header and selection 12, the window starts at 3. A closed menu starts the
                    // window at the selection.
                    int index = headerCount;
                    if (open) {
                        if (selection - headerCount >= visibleRows) {
                            index = selection - visibleRows + 1;
                        }
                    } else {
                        index = selection;
                    }

                    int maxHeight = 0;

                    if (headerCount > 0) {
                        items[0].setBounds(items[0].x, startY,
                                items[0].width, items[0].height);
                        startY += items[0].height + spacing + 5;
                        startY += 6;
                    }

                    for (int i = headerCount; i < itemCount; i++) {
                        if (i >= index && i < index + rows) {
                            items[i].visible = true;
                            items[i].setBounds(
                                    -1,
                                    startY,
                                    items[i].width,
                                    items[i].height);

                            // Each visible row advances by the step plus spacing once more, and
                            // maxHeight tracks the same total.
                            startY += rowStep + spacing;
                            maxHeight += rowStep + spacing;
                        } else {
                            items[i].visible = false;
                        }
                    }

                    // Height is rebuilt from the visible rows only, and scrollTo then recentres
                    // every row, including those just placed.
                    height = maxHeight + items[0].height + 20 + 4;

                    scrollTo((305 - height) / 2);

                    laidOut = true;
                }
            }

            if (g == null) return;

            // The scroll bar only appears once a popup has been paged.
            if (laidOut) {
                if (mode == 1) {
                    Resources.drawRegion(g, 9, originX, scrollY, width, height);
                    Resources.drawRegion(g, 6,
                                   originX + 10,
                                   scrollY + 10 + items[0].height,
                                   width - 20,
                                   height - 15 - 2 - items[0].height);
                }

                // draw scroll bar on right side of screen
                int percent = 0;
                int barX = 240 - originX / 2;

                if (open || mode != 1) {
                    // Example: five options with the third selected give 100*2/4 = 50 percent.
                    percent = 100 * (selection - headerCount) /
                            (itemCount - headerCount - 1);

                    Resources.drawScrollBar(g, barX, scrollY, height, percent);
                } else {
                    percent = 100 * (selection - headerCount) /
                            (itemCount - visibleRows - headerCount);

                    Resources.drawScrollBar(g, barX, scrollY, height, percent);
                }
            } else {
                if (mode == 1) {
                    Resources.drawRegion(g, 9, originX, scrollY, width, height);
                    Resources.drawRegion(g, 6,
                                   originX + 10,
                                   scrollY + 10 + items[0].height,
                                   width - 20,
                                   height - 15 - 2 - items[0].height);
                }
            }

            // A popup draws a divider under each visible option only when the next row is also
            // visible, so there is none after the last shown row.
            for (int i = 0; i < itemCount; i++) {
                items[i].paint(g);

                if (mode == 1 && i >= headerCount && items[i].visible) {
                    g.setColor(0xcacaca);

                    if (i < itemCount - 1 && items[i + 1].visible) {
                        g.drawLine(
                                originX + 10 + 2,
                                items[i].y + items[i].height,
                                originX + width - 10 - 2,
                                items[i].y + items[i].height);
                    }
                }
            }

            if ((mode == 0 || mode == 1) && open) {
                // blinking selection cursor
                if (System.currentTimeMillis() % 250 <= 125) {
                    Resources.drawSprite(g,
                              24,
                              items[selection].x - 5 -
                                Resources.spriteWidth(24),
                              items[selection].y - 1);
                }else{
                    Resources.drawSprite(g,
                              25,
                              items[selection].x - 5 -
                                Resources.spriteWidth(25),
                              items[selection].y - 1);
                }
            }
        }
        catch (Exception e) {}
    }
}
