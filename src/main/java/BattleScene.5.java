/*
 * Draws one frame of a game screen, with the layout chosen by the mode code in vars[0]. Modes 12
 * to 14 draw a framed scene from three record tables: filled rectangles, tiled sprites and text
 * blocks. Mode 15 draws a scrolling playfield with a scaled strip map and a status row, mode 19
 * draws only the playfield, and modes 23 and 24 lay a scrolling list panel over it. Almost all
 * state lives in the shared int array vars, and its only write here is the collider cursor at
 * vars[112]. Table positions are fixed point with 8 fractional bits, so each is shifted right by 8
 * and then offset by the camera origin in vars[10] and vars[11].
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Widget {
    private SnoopyRedBaron midlet;
    private GameData gameData;
    private MenuList menu;
    private Controls controls;
    /**
     * Shared state addressed by fixed index. render reads the mode (0), camera (10, 11), table
     * counts (128 to 130), view width (15), level size (8, 9) and list layout (60 to 63, 75, 99,
     * 100), among others.
     */
    private int[] vars = new int[371];
    /**
     * Set by render when a mode 12 to 14 frame finds all three tables empty; render never clears
     * it.
     */
    public static boolean loaded = false;
    /**
     * Records of 8 ints each: fill colour at 1, then x, y, width and height at 2 to 5 in fixed
     * point, border colour at 6 (negative means no border) and a visible flag at 7.
     */
    private int[] effects;
    /**
     * Records of 7 ints each: sprite id in the low 12 bits of slot 1, fixed point x and y at 2 and
     * 3, extra repeat counts across and down at 4 and 5, and a visible flag at 6.
     */
    private int[] tiledSprites;
    /**
     * Records of 11 ints each: font at 2, fixed point x and y at 3 and 4, fixed point height at 6,
     * alignment code at 7, line count at 8, first index into dialogText at 9 and a visible flag at
     * 10.
     */
    private int[] dialogs;
    /**
     * Text lines that dialog records reference by a start index and a count.
     */
    private String[] dialogText;
    /**
     * Indexed by sprite numbers held in vars. render reads values slots 6, 8, 9, 10 and 23 and the
     * fixed point x and y.
     */
    private ShortTable[] sprites;
    /**
     * Rows hold an entity index at 0, an x at 1 and a y at 2; slot 3 set to -1 excludes the row
     * from the map. The map scan stops at the first x at or past the view's right edge, so it
     * relies on rows being in ascending x order.
     */
    private short[][] colliders;
    /**
     * values[0] of each table is a kind code; only kinds 1 and 7 get a mark on the strip map.
     */
    private ShortTable[] templates = new ShortTable[80];
    private int[][] cells;
    /**
     * Images laid side by side as the strip map background; only the first vars[115] count toward
     * its total width.
     */
    private Image[] backdrop;
    /**
     * Rows of up to three column strings shown in the list panels of modes 23 and 24.
     */
    private String[][] menuItems = new String[22][3];
    /**
     * Number shown after the title in the mode 24 panel.
     */
    private int count = 0;
    public static boolean paused = false;

    /**
     * Switches on vars[0]. Every mode except 12 to 14 repaints the whole 176x208 screen itself.
     * Any exception ends the frame silently, which also skips the overlays at the end.
     */
    public final void render(Graphics graphics) {
        try {
            switch (vars[0]) {
                case 12:
                case 13:
                case 14: {
                    // With all three tables empty, only the flag is set and the mode draws
                    // nothing; the controls and menu overlays below still paint.
                    if (vars[128] == 0 && vars[129] == 0 && vars[130] == 0) {
                        loaded = true;
                        break;
                    }
                    int clipX = vars[10] >> 8;
                    int clipY = vars[11] >> 8;
                    // Mode 14 paints a white 186x208 block at the camera position; modes 12 and 13
                    // fill the screen with palette entry vars[117].
                    if (vars[0] == 14) {
                        graphics.translate(0, 0);
                        graphics.setColor(16777215);
                        graphics.setClip(clipX, clipY, 186, 208);
                        graphics.fillRect(clipX, clipY, 186, 208);
                        graphics.translate(0, 0);
                    } else {
                        graphics.translate(0, 0);
                        graphics.setColor(GameUtil.palette[vars[117]]);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.fillRect(0, 0, 176, 208);
                    }
                    int shiftX;
                    int shiftY;
                    // Mode 14 shifts the scene 2 pixels left, and scrolls it up when the first
                    // visible dialog is too tall.
                    if (vars[0] == 14) {
                        shiftX = -2;
                        graphics.translate(-2, 0);
                        int lineHeight = GameUtil.getTextHeight(1) + 1;
                        int lineCount = 0;
                        // Only the first visible dialog record sets the scroll, even if later ones
                        // are longer.
                        for (int d = 0; d < vars[130]; d++) {
                            if (dialogs[d * 11 + 10] != 0) {
                                lineCount = 0 + dialogs[d * 11 + 8];
                                break;
                            }
                        }
                        // scroll the view up when the visible dialog does not fit
                        if ((shiftY = 69 - lineCount * lineHeight) < 0) {
                            // With getTextHeight(1) at 11, a line takes 12 pixels, so 7 lines give
                            // 69 - 84 = -15 and the scene moves up 15 pixels. At 5 lines the
                            // result is positive and no scroll applies.
                            graphics.translate(0, shiftY);
                        } else {
                            shiftY = 0;
                        }
                    } else {
                        // Modes 12 and 13 shift the scene 1 pixel right and never scroll.
                        shiftX = 1;
                        graphics.translate(1, 0);
                        shiftY = 0;
                    }
                    // The clip is given in translated coordinates so that it starts at the device
                    // origin. Its 258 height leaves room for up to 50 pixels of upward scroll.
                    graphics.setClip(-shiftX, -shiftY, 176, 258);
                    // Each visible effect is filled 5 pixels wider on the left than its stored
                    // rectangle. The optional border is drawn on the stored rectangle with width
                    // and height reduced by 1, so it lies inside the fill.
                    for (int f = 0; f < vars[128]; f++) {
                        if (effects[(f << 3) + 7] != 0) {
                            graphics.setClip((effects[(f << 3) + 2] >> 8) - (clipX + 5), (effects[(f << 3) + 3] >> 8) - clipY,
                                    (effects[(f << 3) + 4] >> 8) + 5, effects[(f << 3) + 5] >> 8);
                            graphics.setColor(effects[(f << 3) + 1]);
                            graphics.fillRect((effects[(f << 3) + 2] >> 8) - (clipX + 5), (effects[(f << 3) + 3] >> 8) - clipY,
                                    (effects[(f << 3) + 4] >> 8) + 5, effects[(f << 3) + 5] >> 8);
                            if (effects[(f << 3) + 6] >= 0) {
                                graphics.setColor(effects[(f << 3) + 6]);
                                graphics.drawRect((effects[(f << 3) + 2] >> 8) - clipX, (effects[(f << 3) + 3] >> 8) - clipY,
                                        (effects[(f << 3) + 4] >> 8) - 1, (effects[(f << 3) + 5] >> 8) - 1);
                            }
                            // After a drawn effect the clip is 0, 0, 176, 258 in translated space,
                            // which differs from the clip set before the loop whenever a shift is
                            // active.
                            graphics.setClip(0, 0, 176, 258);
                        }
                    }
                    // Each visible tiledSprites record tiles its sprite in a grid one larger than the
                    // stored counts. Counts of 2 and 0 draw three copies in a row, each one sprite
                    // width apart.
                    for (int p = 0; p < vars[129]; p++) {
                        if (tiledSprites[p * 7 + 6] != 0) {
                            int spriteId = tiledSprites[p * 7 + 1] & 0xfff;
                            int baseX = tiledSprites[p * 7 + 2] >> 8;
                            int baseY = tiledSprites[p * 7 + 3] >> 8;
                            for (int i = 0; i < tiledSprites[p * 7 + 4] + 1; i++) {
                                for (int j = 0; j < tiledSprites[p * 7 + 5] + 1; j++) {
                                    GameUtil.drawSprite(graphics, spriteId, baseX + i * GameUtil.getSpriteWidth(spriteId) - clipX,
                                            baseY + j * GameUtil.getSpriteHeight(spriteId) - clipY);
                                }
                            }
                        }
                    }
                    // The sprite layer goes over the rectangles and tiles but under the frame and
                    // the text.
                    this.drawSprites(graphics);
                    // Grey bars around a 174x126 area at the world origin, then a black outline
                    // inset 6 pixels. The bottom bar grows down to the screen bottom, taking the
                    // scroll into account.
                    if (vars[0] == 14) {
                        // frame around the dialog area
                        graphics.setColor(16777215);
                        graphics.setClip(-shiftX, 0, 186, 258);
                        graphics.setColor(10066329);
                        int topX = 0 - clipX;
                        int leftX = 0 - clipX;
                        int rightX = 174 - clipX - 1;
                        int bottomX = 0 - clipX;
                        int borderX = 6 - clipX;
                        int topY = 0 - clipY;
                        int leftY = 0 - clipY;
                        int rightY = 0 - clipY;
                        int bottomY = 126 - clipY;
                        int borderY = 6 - clipY;
                        int borderW = 167;
                        int bottomH = 208 - bottomY - shiftY;
                        int borderH = 119;
                        if (shiftX < -3) {
                            int inset = -3 - shiftX;
                            topX += inset;
                            leftX += inset;
                            rightX -= inset;
                            bottomX += inset;
                            borderX += inset;
                            borderW = 167 - (inset << 1);
                        }
                        // When the scroll would put the outline's top above screen row 3, the top
                        // bar and the outline move down and the outline shrinks. With clipY 0 and
                        // shiftY -15, -9 is below 3, so the inset is 12: topY becomes 12, borderY
                        // 18 and borderH 107.
                        if (topY + shiftY + 6 < 3) {
                            int inset = 3 - (topY + shiftY + 6);
                            topY += inset;
                            borderY += inset;
                            borderH = 119 - inset;
                        }
                        graphics.fillRect(topX, topY, 192, 6);
                        graphics.fillRect(leftX, leftY, 6, 132);
                        graphics.fillRect(rightX, rightY, 7, 132);
                        graphics.fillRect(bottomX, bottomY, 192, bottomH);
                        graphics.setColor(0);
                        graphics.drawRect(borderX, borderY, borderW, borderH);
                    }
                    // Mode 13 shows a right-hand counter against the total card[110 + card[43]].
                    // It shows "?" until values[23] of sprite vars[268] equals 77, then vars[49] +
                    // card[44].
                    if (vars[0] == 13) {
                        graphics.translate(0, 0);
                        String total = new StringBuffer().append(" / ")
                                .append(Integer.toString(GameData.card[110 + GameData.card[43]])).toString();
                        if (sprites[vars[268]].values[23] != 77) {
                            GameUtil.drawText(graphics, 2, new StringBuffer().append("?").append(total).toString(), 168, 6 - clipY, 24);
                        } else {
                            int score = vars[49] + GameData.card[44];
                            // When card[46] is 1 the score is drawn only while the clock's
                            // remainder mod 800 is at most 400, so it blinks at about half duty.
                            if (GameData.card[46] == 1) {
                                // blink
                                if ((int) (System.currentTimeMillis() % 800L) <= 400) {
                                    GameUtil.drawText(graphics, 2, new StringBuffer().append("").append(score).append(total).toString(),
                                            168, 6 - clipY, 24);
                                }
                            } else {
                                GameUtil.drawText(graphics, 2, new StringBuffer().append("").append(score).append(total).toString(),
                                        168, 6 - clipY, 24);
                            }
                        }
                        graphics.translate(0, 0);
                    }
                    // Mode 14 undoes its 2 pixel shift before the text, so dialogs sit at
                    // unshifted x. Modes 12 and 13 keep their 1 pixel shift through the text and
                    // undo it afterwards.
                    if (vars[0] == 14) {
                        graphics.translate(-shiftX, 0);
                    }
                    for (int d = 0; d < vars[130]; d++) {
                        if (dialogs[d * 11 + 10] != 0) {
                            int textX = (dialogs[d * 11 + 3] >> 8) - clipX;
                            int textY = (dialogs[d * 11 + 4] >> 8) - clipY;
                            int maxHeight = dialogs[d * 11 + 6] >> 8;
                            int font = dialogs[d * 11 + 2];
                            // The dialog's lines are copied from dialogText, starting at slot 9
                            // and counting slot 8 of the record.
                            String[] lines = new String[dialogs[d * 11 + 8]];
                            int n = 0;
                            for (int h = dialogs[d * 11 + 9]; h < dialogs[d * 11 + 9] + lines.length; h++) {
                                lines[n++] = dialogText[h];
                            }
                            int line = 0;
                            int lineHeight = GameUtil.getTextHeight(font) + 1;
                            int anchor;
                            // Alignment code 0 gives 17, 5 gives 24 and anything else 20. These
                            // match the MIDP anchors TOP|HCENTER, TOP|RIGHT and TOP|LEFT.
                            if (dialogs[d * 11 + 7] == 0) {
                                anchor = 17;
                            } else if (dialogs[d * 11 + 7] == 5) {
                                anchor = 24;
                            } else {
                                anchor = 20;
                            }
                            // Lines are drawn while their offset stays within the stored height,
                            // stopping at the last line. A height of 30 with 12 pixel lines allows
                            // offsets 0, 12 and 24, so at most three lines. A record with a zero
                            // line count throws on the first draw, and the outer catch ends the
                            // frame.
                            for (int dy = 0; dy <= maxHeight; dy += lineHeight) {
                                GameUtil.drawText(graphics, font, lines[line++], textX, textY + dy, anchor);
                                if (line >= lines.length) {
                                    break;
                                }
                            }
                        }
                    }
                    if (vars[0] == 14) {
                        graphics.translate(0, 0);
                        graphics.translate(0, 0);
                    } else {
                        graphics.translate(-shiftX, 0);
                        graphics.translate(0, 0);
                    }
                    // The scroll is undone so the overlays after the switch draw unscrolled.
                    if (shiftY < 0) {
                        graphics.translate(0, -shiftY);
                    }
                    break;
                }
                // Playfield mode: palette background vars[116], then bands, sprites and segments.
                // After that come the strip map and the status row.
                case 15: {
                    graphics.setColor(GameUtil.palette[vars[116]]);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.fillRect(0, 0, 176, 208);
                    this.drawBands(graphics);
                    this.drawSprites(graphics);
                    this.drawSegments(graphics);
                    // minimap and status bar
                    try {
                        int colliderCount = colliders.length;
                        int viewLeft;
                        // The map window is vars[15] wide and starts a quarter of that width
                        // behind the camera x, clamped to the level width vars[8]. With camera 400
                        // and width 800 it spans 200 to 1000; if vars[8] is 900, it becomes 100 to
                        // 900.
                        if ((viewLeft = (vars[10] >> 8) - vars[15] / 4) < 0) {
                            viewLeft = 0;
                        }
                        int viewRight;
                        if ((viewRight = viewLeft + vars[15]) > vars[8]) {
                            viewLeft = (viewRight = vars[8]) - vars[15];
                        }
                        int totalWidth = 0;
                        for (int b = 0; b < vars[115]; b++) {
                            totalWidth += backdrop[b].getWidth();
                        }
                        // The backdrop scrolls in proportion to the window's left edge across the
                        // level, so reaching the level's end brings the backdrop's far end into
                        // view.
                        int imageX = -viewLeft * totalWidth / vars[8];
                        int tile = 0;
                        // Whole images left of the screen are skipped, then images are drawn until
                        // x reaches 176. Running out of images throws into the catch.
                        for (; imageX + backdrop[tile].getWidth() < 0; imageX += backdrop[tile++].getWidth()) {}
                        for (; imageX < 176; imageX += backdrop[tile++].getWidth()) {
                            graphics.drawImage(backdrop[tile], imageX, 3, 20);
                        }
                        // vars[112] is a cursor kept between frames. It moves forward past rows
                        // left of the window, or back while the previous row is still right of the
                        // window's left edge. Past the last row it stays at the row count.
                        if (vars[112] < colliderCount && colliders[vars[112]][1] < viewLeft) {
                            while (vars[112] < colliderCount && colliders[vars[112]][1] < viewLeft) {
                                vars[112]++;
                            }
                        } else if (vars[112] >= colliderCount || colliders[vars[112]][1] > viewLeft) {
                            while (vars[112] > 0 && colliders[vars[112] - 1][1] > viewLeft) {
                                vars[112]--;
                            }
                        }
                        // From the cursor, rows are scanned until one reaches the window's right
                        // edge.
                        for (int k = vars[112]; k < colliderCount && colliders[k][1] < viewRight; k++) {
                            short kind;
                            if (colliders[k][3] != -1 && ((kind = templates[colliders[k][0]].values[0]) == 1 || kind == 7)) {
                                int spriteIndex = vars[211 + colliders[k][0]];
                                short markW = sprites[spriteIndex].values[8];
                                short markH = sprites[spriteIndex].values[9];
                                short markColor = sprites[spriteIndex].values[10];
                                if (markW > 0 && markH > 0 && markColor >= 0) {
                                    int relX = colliders[k][1] - viewLeft;
                                    short posY = colliders[k][2];
                                    // Positions are scaled from the window width to 176 pixels,
                                    // and from the level height vars[9] to a 26 pixel band.
                                    int markX = relX * 176 / (viewRight - viewLeft);
                                    int markY = posY * 26 / vars[9];
                                    // values[6] picks which point of the mark lands on the
                                    // position. 0 centres the mark, 2 and 7 centre it
                                    // horizontally, 3, 5 and 8 put the position at its right edge,
                                    // and 4, 5 and 6 to 8 move the mark up by half or all of its
                                    // height. Other codes leave it at the top left.
                                    switch (sprites[spriteIndex].values[6]) {
                                        case 0:
                                            markX -= markW / 2;
                                            markY -= markH / 2;
                                            break;
                                        case 2:
                                            markX -= markW / 2;
                                            break;
                                        case 3:
                                            markX -= markW;
                                            break;
                                        case 4:
                                            markY -= markH / 2;
                                            break;
                                        case 5:
                                            markX -= markW;
                                            markY -= markH / 2;
                                            break;
                                        case 6:
                                            markY -= markH;
                                            break;
                                        case 7:
                                            markX -= markW / 2;
                                            markY -= markH;
                                            break;
                                        case 8:
                                            markX -= markW;
                                            markY -= markH;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The 3 pixel offset matches the y at which the backdrop
                                    // images are drawn.
                                    markY += 3;
                                    graphics.setColor(GameUtil.palette[markColor]);
                                    graphics.fillRect(markX, markY, markW, markH);
                                }
                            }
                        }
                        // The panel is drawn over the backdrop and the marks, before the player
                        // icon.
                        GameUtil.drawPanel(graphics, 5, -2, 0, 178, 31);
                        // The player icon (sprite 150) follows sprite vars[243], scaled like the
                        // marks and clamped into the map band.
                        int playerX = (sprites[vars[243]].x >> 8) - viewLeft;
                        int playerY = sprites[vars[243]].y >> 8;
                        int mapX = playerX * 176 / (viewRight - viewLeft);
                        int mapY = playerY * 26 / vars[9];
                        int iconX = mapX - GameUtil.getSpriteWidth(150) / 2;
                        int iconY = mapY - GameUtil.getSpriteHeight(150) / 2;
                        iconY += 3;
                        if (iconY < 4) {
                            iconY = 5;
                        }
                        if (iconX < 0) {
                            iconX = 5;
                        }
                        if (iconX > 178) {
                            iconX = 175;
                        }
                        if (iconY > 26) {
                            iconY = 26;
                        }
                        GameUtil.drawSprite(graphics, 150, iconX, iconY);
                        // Status row at y 33: an icon, then the count vars[49] over card[86 +
                        // card[42]] in font vars[106].
                        GameUtil.drawSprite(graphics, 16, 4, 33);
                        int hudX = 4 + (GameUtil.getSpriteWidth(16) + 4);
                        GameUtil.drawText(graphics, vars[106],
                                new StringBuffer().append(vars[49]).append(" / ").append(GameData.card[86 + GameData.card[42]])
                                        .toString(), hudX, 33, 20);
                        // The next icon's position uses the width of "000 / 000", not the real
                        // text, so it stays still while the digits change.
                        int weaponIconX = hudX + (GameUtil.getStringWidth(vars[106], "000 / 000") + 4);
                        int bonusX;
                        // Timer vars[37] shows the icon steadily above 2000, and below that only
                        // for the first 250 of every 500 units, which gives a blink. vars[19]
                        // picks which of the three sprites follows.
                        if (vars[37] > 0 && (vars[37] > 2000 || vars[37] % 500 < 250)) {
                            GameUtil.drawSprite(graphics, 18, weaponIconX, 33);
                            int weaponX = weaponIconX + (GameUtil.getSpriteWidth(18) + 1);
                            switch (vars[19]) {
                                case 3:
                                    GameUtil.drawSprite(graphics, 272, weaponX, 33);
                                    break;
                                case 4:
                                    GameUtil.drawSprite(graphics, 273, weaponX, 33);
                                    break;
                                default:
                                    GameUtil.drawSprite(graphics, 271, weaponX, 33);
                                    break;
                            }
                            bonusX = weaponX + (GameUtil.getSpriteWidth(273) + 4);
                        } else {
                            // This gives the same bonusX as the drawn branch when sprite 273 is
                            // used, so the next icon keeps its place while the timer icon is
                            // hidden.
                            bonusX = weaponIconX + (GameUtil.getSpriteWidth(18) + 1 + GameUtil.getSpriteWidth(273) + 4);
                        }
                        // vars[38] blinks sprite 151 by the same rule as vars[37].
                        if (vars[38] > 0 && (vars[38] > 2000 || vars[38] % 500 < 250)) {
                            GameUtil.drawSprite(graphics, 151, bonusX, 33);
                        }
                        int rightIconX = 172 - (1 + GameUtil.getSpriteWidth(152));
                        // The right-hand icon shows when either card[17] or card[18] is nonzero.
                        if (GameData.card[17] != 0 || GameData.card[18] != 0) {
                            GameUtil.drawSprite(graphics, 152, rightIconX, 33);
                        }
                    } catch (Exception e) {}
                    // A non-negative vars[109] is the y of the centre of sprite 289, which is
                    // centred horizontally.
                    if (vars[109] >= 0) {
                        GameUtil.drawSprite(graphics, 289, (176 - GameUtil.getSpriteWidth(289)) / 2, vars[109] - GameUtil.getSpriteHeight(289) / 2);
                    }
                    break;
                }
                // Playfield only, with no map, status row or panel.
                case 19: {
                    graphics.setColor(GameUtil.palette[vars[116]]);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.fillRect(0, 0, 176, 208);
                    this.drawBands(graphics);
                    this.drawSprites(graphics);
                    this.drawSegments(graphics);
                    break;
                }
                // Playfield with an optional list panel while vars[1] is nonzero. The panel box is
                // vars[60] to vars[63], as x, y, width and height.
                case 23: {
                    graphics.setColor(GameUtil.palette[vars[116]]);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.fillRect(0, 0, 176, 208);
                    this.drawBands(graphics);
                    this.drawSprites(graphics);
                    this.drawSegments(graphics);
                    if (vars[1] != 0) {
                        GameUtil.drawPanel(graphics, 9, vars[60], vars[61], vars[62], vars[63]);
                        int titleX = vars[60] + 8;
                        int titleY = vars[61] + 8 + GameUtil.getTextHeight(2) / 2;
                        GameUtil.drawText(graphics, 2, GameUtil.otherText[13], titleX, titleY, 6);
                        // Five copies of sprite 18, each 2 pixels further left, draw a small
                        // stacked pile at the title's right end.
                        int iconX = vars[60] + vars[62] - 8 - GameUtil.getSpriteWidth(18);
                        int iconY = titleY - GameUtil.getSpriteHeight(18) / 2;
                        GameUtil.drawSprite(graphics, 18, iconX, iconY);
                        iconX -= 2;
                        GameUtil.drawSprite(graphics, 18, iconX, iconY);
                        iconX -= 2;
                        GameUtil.drawSprite(graphics, 18, iconX, iconY);
                        iconX -= 2;
                        GameUtil.drawSprite(graphics, 18, iconX, iconY);
                        iconX -= 2;
                        GameUtil.drawSprite(graphics, 18, iconX, iconY);
                        int listX = vars[60] + 8;
                        int rowY = vars[61] + 12 + GameUtil.getTextHeight(2);
                        GameUtil.drawPanel(graphics, 6, listX, rowY, vars[62] - 16, vars[100] * (4 + GameUtil.getTextHeight(1)) + 4);
                        rowY += 2;
                        // vars[100] rows are shown starting at menuItems row vars[75]. Columns are
                        // name, value at offset vars[124], and a right-anchored amount. A
                        // separator goes between rows but not after the last.
                        for (int i = 0; i < vars[100]; i++) {
                            int textY = rowY + (2 + GameUtil.getTextHeight(1) / 2);
                            int nameX = vars[60] + 8 + 4;
                            GameUtil.drawText(graphics, 0, menuItems[i + vars[75]][0], nameX, textY, 6);
                            int valueX = vars[60] + 12 + 4 + vars[124];
                            GameUtil.drawText(graphics, 0, menuItems[i + vars[75]][1], valueX, textY, 6);
                            int amountX = vars[60] + vars[62] - 8 - 4;
                            GameUtil.drawText(graphics, 1, menuItems[i + vars[75]][2], amountX, textY, 10);
                            rowY = textY + (2 + GameUtil.getTextHeight(1) / 2);
                            if (i < vars[100] - 1) {
                                graphics.setColor(13290186);
                                graphics.drawLine(vars[60] + 8 + 2, rowY, vars[60] + vars[62] - 8 - 2, rowY);
                            }
                        }
                        // The slider only appears when some rows are hidden. Its position is a
                        // percentage: 10 rows in total, 4 visible and first row 3 give 100 * 3 / 6
                        // = 50.
                        if (vars[100] != vars[99]) {
                            GameUtil.drawSlider(graphics, 176 - vars[60] / 2, vars[61], vars[63], 100 * vars[75] / (vars[99] - vars[100]));
                        }
                        // The coin count card[41] is centred horizontally, halfway between the
                        // screen top and the panel top.
                        int coinX = (176 - GameUtil.getSpriteWidth(18) - 4
                                - GameUtil.getStringWidth(vars[106], new StringBuffer().append("x").append(GameData.card[41]).toString())) / 2;
                        int coinY = vars[61] / 2;
                        GameUtil.drawSprite(graphics, 18, coinX, coinY - GameUtil.getSpriteHeight(18) / 2);
                        int countX = coinX + (GameUtil.getSpriteWidth(18) + 4);
                        GameUtil.drawText(graphics, vars[106], new StringBuffer().append("x").append(GameData.card[41]).toString(), countX, coinY,
                                6);
                    }
                    break;
                }
                // Like mode 23, but with two columns and a count after the title.
                case 24: {
                    graphics.setColor(GameUtil.palette[vars[116]]);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.fillRect(0, 0, 176, 208);
                    this.drawBands(graphics);
                    this.drawSprites(graphics);
                    this.drawSegments(graphics);
                    if (vars[1] != 0) {
                        GameUtil.drawPanel(graphics, 9, vars[60], vars[61], vars[62], vars[63]);
                        int titleX = vars[60] + 8;
                        int titleY = vars[61] + 8 + GameUtil.getTextHeight(2) / 2;
                        GameUtil.drawText(graphics, 2, GameUtil.otherText[37], titleX, titleY, 6);
                        int amountX = titleX + (4 + GameUtil.getStringWidth(2, GameUtil.otherText[37]));
                        // The count shows as "x0" whenever the first row's name equals
                        // otherText[78]; otherwise the field count is shown.
                        if (GameUtil.otherText[78].equals(menuItems[0][0])) {
                            GameUtil.drawText(graphics, 1, "x0", amountX, titleY, 6);
                        } else {
                            GameUtil.drawText(graphics, 1, new StringBuffer().append("x").append(count).toString(), amountX, titleY, 6);
                        }
                        GameUtil.drawSprite(graphics, 270, vars[60] + vars[62] - 8 - GameUtil.getSpriteWidth(270), titleY - GameUtil.getSpriteHeight(270) / 2);
                        int listX = vars[60] + 8;
                        int rowY = titleY + (GameUtil.getTextHeight(2) / 2 + 4);
                        GameUtil.drawPanel(graphics, 6, listX, rowY, vars[62] - 16, vars[100] * (4 + GameUtil.getTextHeight(1)) + 4);
                        rowY += 2;
                        for (int i = 0; i < vars[100]; i++) {
                            int textY = rowY + (2 + GameUtil.getTextHeight(1) / 2);
                            int nameX = vars[60] + 8 + 6;
                            GameUtil.drawText(graphics, 0, menuItems[i + vars[75]][0], nameX, textY, 6);
                            int valueX = vars[60] + vars[62] - 8 - 6;
                            GameUtil.drawText(graphics, 1, menuItems[i + vars[75]][1], valueX, textY, 10);
                            rowY = textY + (2 + GameUtil.getTextHeight(1) / 2);
                            if (i < vars[100] - 1) {
                                graphics.setColor(13290186);
                                graphics.drawLine(vars[60] + 8 + 2, rowY, vars[60] + vars[62] - 8 - 2, rowY);
                            }
                        }
                        if (vars[100] != vars[99]) {
                            GameUtil.drawSlider(graphics, 176 - vars[60] / 2, vars[61], vars[63], 100 * vars[75] / (vars[99] - vars[100]));
                        }
                        int coinX = (176 - GameUtil.getSpriteWidth(18) - 4
                                - GameUtil.getStringWidth(vars[106], new StringBuffer().append("x").append(GameData.card[41]).toString())) / 2;
                        int coinY = vars[61] / 2;
                        GameUtil.drawSprite(graphics, 18, coinX, coinY - GameUtil.getSpriteHeight(18) / 2);
                        int countX = coinX + (GameUtil.getSpriteWidth(18) + 4);
                        GameUtil.drawText(graphics, vars[106], new StringBuffer().append("x").append(GameData.card[41]).toString(), countX, coinY, 6);
                    }
                    break;
                }
                default:
                    break;
            }

            // Controls and then the menu paint over every mode, but only while vars[4] is 0.
            if (vars[4] == 0) {
                if (this.controls != null) {
                    this.controls.paint(graphics);
                }

                if (this.menu != null) {
                    this.menu.paint(graphics);
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }
}
