/*
 * Builds a menu of TextLabel rows and draws it, either as a centred list with an optional header
 * row or, after setItems, as a scrolling page of wrapped text lines. The constructor picks styles
 * for the mode, sizes the menu to its widest label, centres it and places rows through
 * layoutItems. setSelected, moveSelection and collapse then change the selection and layout, and
 * paint draws the result. Row indices given by callers leave out the header, while the selected
 * field counts it. Rows can carry a cycle of choices: addOptions appends strings to the shared
 * labels array, optionIndices maps each row to its strings and selectedOptions holds each row's
 * current choice.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionMenu {

	private TextLabel[] items;

	/**
	 * In list mode, every choice string added by addOptions, reached through optionIndices; in
	 * text mode, the wrapped lines.
	 */
	private String[] labels;
	/**
	 * Per row, the indices into labels of that row's choices; a null entry marks a plain row with
	 * no choices.
	 */
	private int[][] optionIndices;
	/**
	 * Per row, the position within optionIndices[row]; in text mode, the per-line value from
	 * wrapTagged, where nonzero draws the line centred instead of left-aligned.
	 */
	private int[] selectedOptions;
	/**
	 * 1 when items[0] is a header row, otherwise 0.
	 */
	private int headerCount;
	/**
	 * Index into items including the header; in text mode, the first line drawn.
	 */
	private int selected;
	private int itemCount;
	private int itemGap;
	/**
	 * Set only by the paged layout in paint, which switches paint to the box-and-slider drawing.
	 */
	private boolean laidOut;
	/**
	 * Cleared by collapse; while false, moveSelection moves by pages and cycleOption does nothing.
	 */
	private boolean canScroll;
	/**
	 * Set by setItems; switches paint to the text page and makes the choice methods return early.
	 */
	private boolean hidden;
	private boolean needsRedraw;
	private boolean pagedMode;
	private int mode;
	private int x;
	public int y;
	private int width;
	private int height;
	/**
	 * Rows shown per page in paged mode, computed in paint.
	 */
	private int pageSize;

	public OptionMenu(String headerText, String[] itemLabels, int[] itemLongIds, int menuStyle, int itemStyle) {
		laidOut = false;
		canScroll = true;
		hidden = false;
		needsRedraw = true;
		pagedMode = false;
		mode = menuStyle;
		itemGap = 0;
		x = 0;
		int itemStyleFlags = 2;
		int itemGapFlags = 2;
		int itemWidth = -1;
		int itemAlign;
		// Mode 3 takes mode 1's layout and is stored as 1, so later checks never see a 3.
		if (mode == 3) mode = 1;
		if (mode == 2) {
			itemAlign = 0;
			itemGap = 1;
			itemStyle = 33;
			// Mode 2 rows get a fixed width of two sprite heights.
			itemWidth = 2 * GameResources.getSpriteHeight(0);
		} else if (mode == 1) {
			itemAlign = -1;
			itemGap = 1;
			itemStyle = 17;
			itemStyleFlags = itemGapFlags = 1;
		} else {
			itemStyleFlags = itemGapFlags = 1;
			itemAlign = -1;
		}
		// With no labels, items stays null and itemCount 0, so paint returns early and setSelected
		// rejects every index.
		if (itemLabels == null) return;
		try {
			// A header is added only with a title and a nonzero mode; it takes items[0] and shifts
			// each label down by one.
			if (headerText != null && mode != 0) {
				headerCount = 1;
				itemCount = itemLabels.length + 1;
				items = new TextLabel[itemCount];
				if (mode == 2) {
					items[0] = new TextLabel(headerText, 1, -1, 3, itemWidth, itemStyleFlags, itemGapFlags);
				} else if (mode == 1)
					items[0] = new TextLabel(headerText, 1, -1, itemStyle, -1, 2, 1);
				else
					items[0] = new TextLabel(headerText, itemWidth);
			} else 
			{
				headerCount = 0;
				itemCount = itemLabels.length;
				items = new TextLabel[itemCount];
			}
			int labelHeight = 0;
			width = 0;
			height = 0;
			pageSize = 0;
			for (int i = 0; i < itemLabels.length; i++) {
				items[i + headerCount] = new TextLabel(itemLabels[i], 0, itemAlign, itemStyle, itemWidth, itemStyleFlags, itemGapFlags);
				if (width < items[i + headerCount].width) width = items[i + headerCount].width;
				// labelHeight is replaced only by a taller row and already includes the gap plus
				// 2: heights 10 then 12 with gap 1 give 13, and 12 does not exceed 13, so it stays
				// 13.
				if (labelHeight < items[i + headerCount].height)
					labelHeight = items[i + headerCount].height + itemGap + 2;
			}
			if (mode == 1) {
				width += 36;
			}
			if (headerCount > 0 && width < items[0].width) width = items[0].width;
			// Example: four rows of 13 with gap 1 give 4*13-1 = 51; mode 1 then adds 10 plus the
			// header's extra height.
			height = items.length * labelHeight - itemGap;
			if (mode == 1) {
				height += 10 + (items[0].height - labelHeight);
			}
			// Centres the menu: a height of 51 gives y = (149-51)/2 = 49; x starts at 0, so the
			// add sets it outright.
			y = (149 - height) / 2;
			x += (128 - width) / 2;
			// layoutItems reads y, so it must follow the centring; setSelected(0) then selects the
			// first row below the header.
			layoutItems();
			setSelected(0);
		} catch (Exception e) { }
	}

	/**
	 * Moves each row by the difference between the new and old top, keeping x and size, then
	 * stores the new top.
	 */
	public final void setScroll(int yOffset) {
		try {
			int d = yOffset - y;
			for (int i = 0; i < itemCount; i++) {
				items[i].setBounds(items[i].x, items[i].y + d, items[i].width, items[i].height);
			}
			y = yOffset;
		} catch (Exception e) { }
	}

	/**
	 * Places rows downward from y, each row advancing by its own height plus the gap.
	 */
	private void layoutItems() {
		try {
			int itemY = y;
			int itemStep = items[0].height + itemGap;
			if (headerCount > 0) {
				// When the top lies above -2, rows start one header step lower.
				if (itemY < -2) itemY += itemStep;
			}
			// After the header, the step comes from the first label row.
			if (headerCount > 0) itemStep = items[headerCount].height + itemGap;
			for (int i = 0; i < itemCount; i++) {
				if (i == 0 && headerCount > 0) {
					// The header's height loses the gap, and 6 extra pixels follow it.
					items[i].setBounds(-1, itemY + 2, items[i].width, items[i].height - itemGap);
					itemY += 2;
					itemY += 2;
					itemY += 2;
				} else if (mode == 0 || mode == 1) {
					// Modes 0 and 1 keep each label's own width and add 2 pixels between rows.
					items[i].setBounds(-1, itemY + 2, items[i].width, itemStep - itemGap);
					itemY += 2;
				} else {
					// Mode 2 rows span the menu's full x and width.
					items[i].setBounds(x, itemY + 2, width, itemStep - itemGap);
				}
				itemY += items[i].height + itemGap;
			}
		} catch (Exception e) { }
	}

	/**
	 * Switches to text-page mode: a fixed 109-pixel-wide box at (8,6), with lines wrapped by
	 * wrapTagged, whose result holds the lines at [0] and per-line values at [1].
	 */
	public final void setItems(String title, String[] lines) {
		if (lines == null) return;
		try {
			height = 149 - 12;
			y = 6;
			x = 8;
			width = 109;

			Object[] wrapped = GameResources.wrapTagged(0, lines, width);

			items = null;
			optionIndices = null;
			canScroll = true; 
			hidden = true;

			if (title != null) {
				// A title becomes a one-row items array used only to draw it; the text area then
				// starts below the title and shrinks by the same amount.
				items = new TextLabel[] { new TextLabel(title, 1, -1, 3, -1, 2, 2) };
				items[0].y = 2;
				y = items[0].getTextBottom() + 2;
				height -= y; 
			}

			labels = (String[]) wrapped[0];
			selectedOptions = (int[]) wrapped[1];

			itemCount = labels.length;
			// Scrolling is turned off when every line fits: height 137 with 12-pixel rows holds 11
			// lines, since 11*12 = 132.
			if (height >= (itemCount) * (GameResources.getLineHeight(0) + 1))
				canScroll = false;

			selected = 0;
			headerCount = 0;
		} catch (Exception e) { }
	}

	/**
	 * Takes an index without the header and stores it with the header added.
	 */
	public final void setSelected(int index) {
		try {
			if (index < 0 || index >= itemCount - headerCount) return;
			selected = index + headerCount;
			// In text mode only the first drawn line changes.
			if (hidden) 
				return;
			// Mode 2 marks the selection by style: 9 for the chosen row, 0 for the rest.
			if (mode == 2) {
				for (int i = headerCount; i < itemCount; i++) {
					if (i == selected)
						items[i].setStyle(9);
					else
						items[i].setStyle(0);
				}
			}
			needsRedraw = true;
			// A null Graphics runs only paint's layout step, which can recompute paging in mode 1.
			paint(null);
		} catch (Exception e) { }
	}

	public final int getSelectedIndex() { return selected - headerCount; }

	public final void moveSelection(int yOffset) {
		try {
			if (!canScroll && !pagedMode) return;
			// In text mode, moving stops at 0 going up and, going down, once a full page remains:
			// 20 lines with 10 per page stop at 10.
			if (hidden && ((yOffset > 0 && selected >= itemCount - height / (GameResources.getLineHeight(0) + 1)) ||
					(yOffset < 0 && selected <= 0)))
				return;
			// Paged moves jump a whole page, clamped so the last page stays full: with pageSize 5,
			// 13 items and a header, 1 goes to 6, then 11 is cut to 8.
			if (pagedMode && !canScroll) {
				if (yOffset > 0) yOffset = pageSize;
				else if (yOffset < 0) yOffset = -pageSize;
				selected += yOffset;
				if (selected < headerCount) selected = headerCount;
				if (selected > itemCount - pageSize) selected = itemCount - pageSize;
			} else {
				// Single steps wrap around the rows: with 5 items and a header, 4+1 becomes 1 and
				// 1-1 becomes 4.
				selected += yOffset;
				if (yOffset > 0 && selected > itemCount - 1) {
					selected = selected - itemCount + headerCount;
				}
				if (yOffset < 0 && selected < headerCount) {
					selected = selected + itemCount - headerCount;
				}
				setSelected(selected - headerCount);
			}
			needsRedraw = true;
		} catch (Exception e) { }
	}

	public final void setOptionIndex(int index, int optionValue) {
		try {
			if (hidden) return;
			int itemIndex;
			// Ignores header rows, rows past the end, plain rows and choices outside the row's
			// range.
			if ((itemIndex = (index + headerCount)) < headerCount || itemIndex >= itemCount || optionIndices == null || optionIndices[itemIndex] == null || optionValue < 0 || optionValue >= optionIndices[itemIndex].length) return;
			selectedOptions[itemIndex] = optionValue;
			items[itemIndex].setText(labels[optionIndices[itemIndex][selectedOptions[itemIndex]]]);
		} catch (Exception e) { }
	}

	/**
	 * Returns 0 for plain rows and in text mode, the same as a row showing its first choice.
	 */
	public final int getOptionIndex(int index) {
		if (hidden) return 0;
		int itemIndex;
		if (optionIndices == null || (itemIndex = (index + headerCount)) < 0 || itemIndex >= optionIndices.length || optionIndices[itemIndex] == null) return 0;
		return selectedOptions[itemIndex];
	}

	public final void cycleOption(int xOffset) {
		try {
			if (optionIndices == null || optionIndices[selected] == null || !canScroll || hidden) return;
			selectedOptions[selected] += xOffset;
			// Wraps with one add or subtract, so the result stays in range only for offsets no
			// larger than the choice count: 3 choices at 2 plus 1 gives 0.
			if (xOffset > 0 && selectedOptions[selected] > optionIndices[selected].length - 1)
				selectedOptions[selected] = selectedOptions[selected] - optionIndices[selected].length;
			if (xOffset < 0 && selectedOptions[selected] < 0)
				selectedOptions[selected] = selectedOptions[selected] + optionIndices[selected].length;
			items[selected].setText(labels[optionIndices[selected][selectedOptions[selected]]]);
		} catch (Exception e) { }
	}

	/**
	 * Appends the choices to labels, records their positions for the row, and shows the first one.
	 */
	public final void addOptions(int index, String[] choices, int defaultIndex) {
		try {
			if (hidden) return;
			int itemIndex;
			if ((itemIndex = (index + headerCount)) < headerCount || itemIndex > itemCount - 1 || choices == null) return;
			int baseIndex = 0;
			// The first call sizes the per-row arrays to itemCount, so rows added later have no
			// slot.
			if (selectedOptions == null) {
				selectedOptions = new int[itemCount];
				optionIndices = new int[itemCount][];
				labels = new String[choices.length];
			} else { 
				// Later calls copy labels into a larger array; with 3 strings stored, adding 2
				// maps the row to {3, 4}.
				baseIndex = labels.length;
				String[] oldLabels = labels;
				labels = new String[baseIndex + choices.length];
				System.arraycopy(oldLabels, 0, labels, 0, baseIndex);
			}
			System.arraycopy(choices, 0, labels, baseIndex, choices.length);
			optionIndices[itemIndex] = new int[choices.length];
			for (int i = 0; i < choices.length; i++) optionIndices[itemIndex][i] = baseIndex++;
			selectedOptions[itemIndex] = 0;
			items[itemIndex].setText(labels[optionIndices[itemIndex][selectedOptions[itemIndex]]]);
		} catch (Exception e) { }
	}

	/**
	 * Mode 2 restyles the selected row; mode 1, while still scrollable, narrows the menu; every
	 * mode that reaches the end stops scrolling.
	 */
	public final void collapse(boolean collapse) {
		if (hidden) return;
		if (mode == 2)
			items[selected].setStyle(2);
		else if (mode == 1 && canScroll) {
			// Shifts all rows 12 pixels right and cuts 24 from the width, rewrapping each row: x
			// 14 and width 100 become 26 and 76.
			int newX = x + 12;
			try {
				int d = newX - this.x;
				for (int i = 0; i < itemCount; i++) {
					items[i].setBounds(items[i].x + d, items[i].y, items[i].width, items[i].height);
				}
				this.x = newX;
			} catch (Exception e) { }
			int newWidth = width - (12 + 12);
			try {
				for (int i = 0; i < itemCount; i++) {
					items[i].setBounds(items[i].x, items[i].y, newWidth, items[i].height);
					items[i].rewrap();
				}
				this.width = newWidth;
			} catch (Exception e) { }
			layoutItems();
		}
		canScroll = false;
	}

	public final boolean isHidden() { return hidden; }

	/**
	 * Text mode draws a page of lines from the selected one; list mode may first lay out a page,
	 * then draws boxes, a slider, rows, dividers and a cursor.
	 */
	public final void paint(Graphics g) {
		try {
			if (hidden) {
				// Text mode draws nothing for the paint(null) that setSelected makes.
				if (g == null) return;
				g.setColor(0x000000);
				g.fillRect(0, 0, 128, 160);
				GameResources.drawBox(g, 9, 0, 0, 128, 149);
				if (items != null) items[0].paint(g);
				GameResources.drawBox(g, 6, x - 2, y - 2, width + 4, height + 4);
				int line = this.selected;
				int rowHeight = (GameResources.getLineHeight(0) + 1);
				int lineHeight = GameResources.getLineHeight(0);
				g.setColor(0x000000);
				g.setClip(0, y, 128, height);
				// Draws one line per row from the selected line until the next line would not fit
				// fully or the lines run out.
				for (int i = y; i <= y + height - lineHeight; i += rowHeight) {
					// Anchor 20 is top-left at x+1; anchor 17 is top-centre at the box's middle.
					if (selectedOptions == null || selectedOptions[line] == 0) {
						GameResources.drawText(g, 0, labels[line++], x + 1,
								i, 20);
					} else {
						GameResources.drawText(g, 0, labels[line++],
								x + width / 2 + 2, i, 17);
					}
					if (line >= itemCount) break;
				}
				g.setClip(0, 0, 128, 160);
				if (canScroll) {
					int usableLines = (height / (GameResources.getLineHeight(0) + 1));
					// The slider position is a percentage of the scrollable range.
					int bar = 100 * selected / (itemCount - usableLines);
					GameResources.drawSlider(g, (128) - 9, y, height, bar);
				}
				return;
			}
			// List mode.
			if (items == null) return;
			int itemStep = items[0].height + itemGap;
			if (y < 0) y = 0;
			int itemY = y;
			if (headerCount > 0) itemY += 2;
			// Mode 1 turns to paging once the menu is taller than 149, and recomputes only after a
			// selection change sets needsRedraw.
			if (mode == 1 && (pagedMode || height > 149) && needsRedraw) {
				needsRedraw = false;
				pagedMode = true;
				if (headerCount > 0) itemStep = items[1].height + itemGap + 2;
				// Rows that fit below the header and 12 pixels of margin, minus one: header 12 and
				// step 15 give 125/15-1 = 7.
				int spaceAvailable = (149 - items[0].height - 2 * 4 - 4)
						/ itemStep - 1;
				pageSize = spaceAvailable;
				// While scrollable, the page scrolls just enough to keep the selection on its last
				// row; otherwise the page starts at the selection.
				int drawIndex = headerCount;
				if (canScroll) {
					if (selected - headerCount >= spaceAvailable) drawIndex = selected
							- spaceAvailable + 1;
				} else {
					drawIndex = selected;
				}
				int overallHeight = 0;
				if (headerCount > 0) {
					items[0].setBounds(items[0].x, itemY, items[0].width,
							items[0].height);
					itemY += (items[0].height + itemGap + 2);
					itemY += 2;
					itemY += 2;
				}
				for (int i = headerCount; i < itemCount; i++) {
					if (i < drawIndex || i >= drawIndex + spaceAvailable) {
						items[i].visible = false;
					} else {
						items[i].visible = true;
						items[i].setBounds(-1, itemY + 2, items[i].width,
								items[i].height);
						itemY += itemStep + itemGap;
						overallHeight += itemStep + itemGap;
					}
				}
				// The height then fits only the visible rows, and setScroll recentres every row,
				// hidden ones included.
				height = overallHeight + items[0].height + 2 * 4 + 4;
				setScroll((149 - height) / 2);
				laidOut = true;
			}
			if (g != null) {
				if (laidOut) {
					if (mode == 1) {
						GameResources.drawBox(g, 9, x, y, width, height);
						GameResources.drawBox(g, 6, x + 4,
								y + 4 + items[0].height, width - 2 * 4,
								height - 6 - 2 - items[0].height);
					}
					int displayWidth = 123;
					if (x <= 0) displayWidth = 128;
					// After collapse the slider shows the page's start within the scrollable
					// range; otherwise it shows the selected row among all rows.
					if (!canScroll && mode == 1)
						GameResources.drawSlider(g, displayWidth, y, height,
								100 * (selected - headerCount)
								/ (itemCount - pageSize - headerCount));
					else
						GameResources.drawSlider(g, displayWidth, y, height,
								100 * (selected - headerCount)
								/ (itemCount - headerCount - 1));
				} else if (mode == 1) {
					GameResources.drawBox(g, 9, x, y, width, height);
					GameResources.drawBox(g, 6, x + 4, y + 4 + items[0].height,
							width - 2 * 4, height - 6 - 2 - items[0].height);
				}
				for (int i = 0; i < itemCount; i++) {
					items[i].paint(g);
					// Mode 1 draws a grey divider under each visible row followed by another
					// visible row.
					if (mode == 1 && i >= headerCount && items[i].visible) {
						g.setColor(0xCACACA);
						if (i < itemCount - 1 && items[i + 1].visible)
							g.drawLine(x + 4 + 2, items[i].y + items[i].height,
									x + width - 4 - 2, items[i].y
									+ items[i].height);
					}
				}
				// The cursor sprite beside the selected row alternates between 25 and 26 every 125
				// ms and disappears after collapse.
				if ((mode == 0 || mode == 1) && canScroll) {
					int blinkTime = (int) (System.currentTimeMillis() % 250);
					if (blinkTime <= (125)) {
						GameResources.drawSprite(g, 25, items[selected].x - 2
								- GameResources.getSpriteWidth(25) + 2,
								items[selected].y);
					} else {
						GameResources.drawSprite(g, 26, items[selected].x - 2
								- GameResources.getSpriteWidth(26) + 2,
								items[selected].y);
					}
				}
			}
		} catch (Exception e) { }
	}
}
