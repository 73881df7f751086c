/*
 * Runs a side-scrolling scene in 8.8 fixed point. Entities from a list sorted by x become pooled
 * sprites when they enter a window around a followed sprite, and each active sprite writes its
 * frame ids into the shared parts table. sortDrawOrder then turns the visible parts into the
 * -1-terminated drawOrder list that drawParts walks. drawBands, drawGround and drawParts all draw
 * relative to the camera at state[10] and state[11]. Every method except resetState catches
 * exceptions, so a bad index silently ends that method.
 */
import javax.microedition.lcdui.Graphics;

public final class EventScript implements Drawable
{
    private SnoopyRedBaron game;
    private GameData gameData;
    private TextLabel renderer;
    /**
     * Shared scene values at fixed slots: 10 and 11 are the camera x and y in 8.8 fixed point, 211
     * + kind and 131 + kind give each kind's first pool index and pool size, and 243 is the sprite
     * that spawnNearby and type-4 spawns follow.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    private int[][][] commands;
    private int[] rects;
    private int[] tiles;
    private int[] texts;
    private String[] wrappedLines;
    private Sprite[] sprites;
    /**
     * Rows are type, x, y and a spawn flag, with x and y in whole pixels. spawnNearby relies on
     * rows being sorted by x. A flag of 0 means the row can spawn, 1 that its sprite is active,
     * and -1 that it never spawns again.
     */
    private short[][] entities;
    /**
     * Indexed by kind in spawnSprite, where a type-4 sprite copies data[29] from the entry for its
     * kind.
     */
    private Sprite[] slots = new Sprite[80];
    /**
     * Rows are type, rise, step, start x and start y, sorted by start x; drawGround and getGroundY
     * both scan them in that order.
     */
    private short[][] groundSegments;
    /**
     * Rows are frame id, x and y in whole pixels, sort layer, an animation index passed to
     * GameResources, an unused-here column, and a visible flag.
     */
    private short[][] parts;
    /**
     * Indices into parts in draw order, ended by -1.
     */
    private short[] drawOrder;
    /**
     * Rows are color and height in pixels, stacked from y = 0 downward.
     */
    private int[][] bands;
    /**
     * getAngle compares a slope scaled by 256 against these entries; the index of the first entry
     * not below the slope, times 5, is the angle.
     */
    private final int[] tanTable = { 0, 22, 45, 68, 93, 119, 147, 179, 214, 255, 305, 365, 443, 548, 703, 955, 1451, 2926 };
    public static boolean cheatUsed = false;


    private void spawnNearby() {
        try {
            int i = 0;
            final int length = this.entities.length;
            // The window runs from the followed sprite's x minus state[13] to x plus state[12], in
            // whole pixels. For example x = 25600, state[13] = 12800 and state[12] = 19200 give
            // left 50 and right 175.
            final short left = (short)(this.sprites[this.state[243]].x - this.state[13] >> 8);
            final short right = (short)(this.sprites[this.state[243]].x + this.state[12] >> 8);
            // Skips rows left of the window but stops at the last row, so the loop below always
            // examines at least one row; an empty list throws and is caught.
            while (i < length - 1 && this.entities[i][1] < left) {
                ++i;
            }
            do { int spawned;
                if (this.entities[i][1] > right) {
                    return;
                }
                final short type = this.entities[i][0];
                // Only rows with flag 0 spawn. A spawnSprite result of -1 (full pool) leaves the
                // flag at 0, so the row is retried on the next call.
                if (this.entities[i][3] == 0 && (spawned = this.spawnSprite(type, i, this.entities[i][1] << 8, this.entities[i][2] << 8)) != -1) {
                    this.entities[i][3] = 1;
                    // Type-4 sprites mark their row -1 so they spawn only once.
                    if (this.sprites[spawned].data[0] == 4) {
                        this.entities[i][3] = -1;
                    }
                }
                ++i;
            } while (i < length);
        }
        catch (Exception ex) {}
    }

    private void queueSpriteSlots(final int sprite) {
        // Fills this sprite's slot range in parts, data[14] up to data[14] + data[13] - 1, with
        // frame ids picked from data by sprite type (data[0]) and mode (data[7]). Every slot left
        // at -1 is hidden.
        try {
            final short[] data = this.sprites[sprite].data;
            final short mode = data[7];
            short layer = data[15];
            final short partCount = data[13];
            final short firstPart = data[14];
            // Some types write up to ten frames. If partCount is smaller, the index throws before
            // any part is updated, and the catch leaves the parts unchanged.
            final short[] frames = new short[partCount];
            for (int i = 0; i < partCount; ++i) {
                frames[i] = -1;
            }
            switch (data[0]) {
                case 0: {
                    if (mode == 2) {
                        frames[0] = data[32];
                        frames[1] = data[33];
                        frames[2] = data[34];
                        frames[3] = data[35];
                        frames[4] = data[36];
                        break;
                    }
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[27];
                    frames[1] = data[28];
                    frames[2] = data[29];
                    frames[3] = data[30];
                    frames[4] = data[31];
                    break;
                }
                case 1: {
                    if (mode == 3) {
                        frames[0] = data[33];
                        frames[1] = data[34];
                        frames[2] = data[35];
                        frames[3] = data[36];
                        frames[4] = data[37];
                        break;
                    }
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[28];
                    frames[1] = data[29];
                    frames[2] = data[30];
                    frames[3] = data[31];
                    frames[4] = data[32];
                    break;
                }
                case 2: {
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[24];
                    frames[1] = data[25];
                    frames[2] = data[26];
                    frames[3] = data[27];
                    break;
                }
                case 3: {
                    if (mode == 10) {
                        frames[0] = data[34];
                        frames[1] = data[35];
                        break;
                    }
                    if (mode == 11) {
                        frames[0] = data[36];
                        frames[1] = data[37];
                        break;
                    }
                    if (mode == 12) {
                        frames[0] = data[38];
                        frames[1] = data[39];
                        break;
                    }
                    if (mode == 14) {
                        frames[0] = data[40];
                        frames[1] = data[41];
                        break;
                    }
                    if (mode == 13) {
                        frames[0] = data[42];
                        frames[1] = data[43];
                        break;
                    }
                    if (mode == 15) {
                        frames[0] = data[44];
                        frames[1] = data[45];
                        break;
                    }
                    if (mode == 0) {
                        break;
                    }
                    // In mode 9 the frame stays -1 while data[11] mod 300 is below 150, so the
                    // part is hidden for half of every 300 counts of data[11].
                    if (data[7] == 9 && data[11] % 300 < 150) {
                        break;
                    }
                    // For non-negative values, (state[23] << 8) / angleStep >> 8 is the whole
                    // quotient state[23] / angleStep, added to data[33] as a frame offset.
                    frames[0] = (short)(data[33] + ((this.state[23] << 8) / angleStep >> 8));
                    break;
                }
                case 4: {
                    if (mode == 7) {
                        layer = data[31];
                        frames[0] = data[39];
                        frames[1] = data[40];
                        frames[2] = data[41];
                        break;
                    }
                    if (mode != 1 && mode != 2) {
                        break;
                    }
                    layer = data[21];
                    frames[0] = data[36];
                    frames[1] = data[37];
                    frames[2] = data[38];
                    break;
                }
                case 5: {
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[23];
                    frames[1] = data[24];
                    frames[2] = data[25];
                    frames[3] = data[26];
                    break;
                }
                case 6: {
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[21];
                    break;
                }
                case 7: {
                    if (mode == 2) {
                        frames[0] = data[29];
                        frames[1] = data[30];
                        frames[2] = data[31];
                        frames[3] = data[32];
                        break;
                    }
                    if (mode == 5) {
                        frames[0] = data[33];
                        frames[1] = data[34];
                        frames[2] = data[35];
                        frames[3] = data[36];
                        break;
                    }
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[25];
                    frames[1] = data[26];
                    frames[2] = data[27];
                    frames[3] = data[28];
                    break;
                }
                case 8: {
                    if (mode == 0) {
                        break;
                    }
                    frames[0] = data[21];
                    frames[1] = data[22];
                    frames[2] = data[23];
                    break;
                }
                case 9: {
                    if (mode != 0) {
                        if (data[1] == 61) {
                            final short image;
                            // Only images in 4168..4203 on a sprite with data[1] equal to 61 get
                            // the same state[23] offset as type 3; other images are used as
                            // stored.
                            if ((image = data[23]) >= 4168 && image <= 4203) {
                                frames[0] = (short)(image + ((this.state[23] << 8) / angleStep >> 8));
                            }
                            else {
                                frames[0] = image;
                            }
                        }
                        else {
                            frames[0] = data[23];
                        }
                        frames[1] = data[24];
                        frames[2] = data[25];
                        frames[3] = data[26];
                        frames[4] = data[27];
                        frames[5] = data[28];
                        frames[6] = data[29];
                        frames[7] = data[30];
                        frames[8] = data[31];
                        frames[9] = data[32];
                        break;
                    }
                    break;
                }
            }
            // Mode 0 leaves every frame at -1 for every type, so it hides all of the sprite's
            // parts.
            for (int j = 0; j < partCount; ++j) {
                if (frames[j] < 0) {
                    this.parts[firstPart + j][0] = -1;
                    this.parts[firstPart + j][6] = 0;
                }
                else {
                    this.parts[firstPart + j][0] = frames[j];
                    // Positions are copied from the sprite's 8.8 coordinates as whole pixels.
                    this.parts[firstPart + j][1] = (short)(this.sprites[sprite].x >> 8);
                    this.parts[firstPart + j][2] = (short)(this.sprites[sprite].y >> 8);
                    // Column 3 becomes the sort layer in sortDrawOrder. Types 4 switch it to
                    // data[31] or data[21] depending on mode.
                    this.parts[firstPart + j][3] = layer;
                    this.parts[firstPart + j][4] = 0;
                    this.parts[firstPart + j][5] = 0;
                    this.parts[firstPart + j][6] = 1;
                }
            }
        }
        catch (Exception ex) {}
    }

    // Shell sort of the visible entries by layer, then x, y and frame; the list ends with -1.
    private void sortDrawOrder() {
        try {
            final int length = this.parts.length;
            int count = 0;
            for (int i = 0; i < length; ++i) {
                if (this.parts[i][0] >= 0 && this.parts[i][6] != 0) {
                    this.drawOrder[count++] = (short)i;
                }
            }
            // The -1 marks the end of the list that drawParts reads. drawOrder therefore needs at
            // least one more entry than the number of visible parts.
            this.drawOrder[count] = -1;
            int gap = count / 2;
            while (gap > 0) {
                for (int j = 0; j < count; ++j) {
                    int pos = j;
                    final short entry = this.drawOrder[pos];
                    // The result is ascending by layer, then x, then y, then frame id. An earlier
                    // entry moves forward while its key is greater, and also when all four keys
                    // are equal.
                    while (pos >= gap && this.parts[this.drawOrder[pos - gap]][3] >= this.parts[entry][3]) {
                        if (this.parts[this.drawOrder[pos - gap]][3] != this.parts[entry][3]) {
                            this.drawOrder[pos] = this.drawOrder[pos - gap];
                            pos -= gap;
                            continue;
                        }
                        if (this.parts[this.drawOrder[pos - gap]][1] < this.parts[entry][1]) {
                            break;
                        }
                        if (this.parts[this.drawOrder[pos - gap]][1] != this.parts[entry][1]) {
                            this.drawOrder[pos] = this.drawOrder[pos - gap];
                            pos -= gap;
                            continue;
                        }
                        if (this.parts[this.drawOrder[pos - gap]][2] < this.parts[entry][2]) {
                            break;
                        }
                        if (this.parts[this.drawOrder[pos - gap]][2] != this.parts[entry][2]) {
                            this.drawOrder[pos] = this.drawOrder[pos - gap];
                            pos -= gap;
                            continue;
                        }
                        if (this.parts[this.drawOrder[pos - gap]][0] < this.parts[entry][0]) {
                            break;
                        }
                        this.drawOrder[pos] = this.drawOrder[pos - gap];
                        pos -= gap;
                    }
                    this.drawOrder[pos] = entry;
                }
                // The gap halves down to 1, for example 5, 2, 1 for ten entries. The last pass
                // with gap 1 is a plain insertion sort that leaves the list fully ordered, and the
                // next step sets gap to 0.
                if (gap / 2 != 0) {
                    gap /= 2;
                }
                else if (gap == 1) {
                    gap = 0;
                }
                else {
                    gap = 1;
                }
            }
        }
        catch (Exception ex) {}
    }

    private void drawParts(final Graphics graphics) {
        try {
            final int length = this.drawOrder.length;
            final short camX = (short)(this.state[10] >> 8);
            final short camY = (short)(this.state[11] >> 8);
            // Stops at the -1 written by sortDrawOrder, or at the end of the array if no marker
            // exists.
            for (int i = 0; i < length && this.drawOrder[i] != -1; ++i) {
                short sprite;
                short x;
                short y;
                // With bit 0x1000 set, the low 12 bits are a direct sprite id and columns 1 and 2
                // give its center. Without it, the frame is resolved through the animation tables.
                if ((this.parts[this.drawOrder[i]][0] & 0x1000) != 0x0) {
                    sprite = (short)(this.parts[this.drawOrder[i]][0] & 0xFFF);
                    x = this.parts[this.drawOrder[i]][1];
                    y = this.parts[this.drawOrder[i]][2];
                }
                else {
                    sprite = GameResources.getFrameSprite(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]);
                    final short baseX = this.parts[this.drawOrder[i]][1];
                    final short baseY = this.parts[this.drawOrder[i]][2];
                    // Animated frames add a per-frame offset from GameResources to the part's base
                    // position.
                    x = (short)(baseX + GameResources.getFrameOffsetX(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]));
                    y = (short)(baseY + GameResources.getFrameOffsetY(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]));
                }
                // Positions are centers, so half the sprite size is subtracted. For example x =
                // 100 with width 16 gives left 92, and the camera x is then subtracted for the
                // screen.
                final short left = (short)(x - GameResources.getSpriteWidth(sprite) / 2);
                final short top = (short)(y - GameResources.getSpriteHeight(sprite) / 2);
                short drawX = (short)(left - camX);
                final short drawY = (short)(top - camY);
                // With m as the half-difference term built from GameData.data[37], frames 4351,
                // 4350 and 78 are pulled left when drawX + width + m exceeds 121. drawX then
                // becomes 121 - width - m. For example width 20, m 10 and drawX 100 give 91.
                if ((this.parts[this.drawOrder[i]][0] == 4351 || this.parts[this.drawOrder[i]][0] == 4350 || this.parts[this.drawOrder[i]][0] == 78) && 125 - (drawX + (128 - ((3712 * GameData.data[37] >> 8) + (128 * GameData.data[37] >> 8))) / 2) - 4 < GameResources.getSpriteWidth(sprite)) {
                    drawX -= drawX + GameResources.getSpriteWidth(sprite) + (128 - ((3712 * GameData.data[37] >> 8) + (128 * GameData.data[37] >> 8))) / 2 - 125 + 4;
                }
                GameResources.drawSprite(graphics, sprite, drawX, drawY);
            }
        }
        catch (Exception ex) {}
    }

    private void drawBands(final Graphics graphics) {
        int y = 0;
        int band = 0;
        final int camY = this.state[11] >> 8;
        try {
            // Adds band heights until the running total reaches the camera y. Stepping back one
            // band then gives the band that contains the camera top.
            while (y < camY) {
                y += this.bands[band++][1];
            }
            // For example, heights of 40 each and camY 50 stop the loop at y 80 with band 2;
            // stepping back gives band 1 at y 40, drawn at screen y -10.
            if (band > 0) {
                --band;
                y -= this.bands[band][1];
            }
            // If bands runs out before the lower limit is reached, the index exception ends drawing
            // through the catch.
            while (y < this.state[9] - GameData.data[37]) {
                graphics.setColor(this.bands[band][0]);
                // Each band fills the full 128-pixel width; drawing continues until y reaches
                // state[9] minus GameData.data[37].
                graphics.fillRect(0, y - camY, 128, this.bands[band][1]);
                y += this.bands[band][1];
                ++band;
            }
        }
        catch (Exception ex) {}
    }

    private void drawGround(final Graphics graphics) {
        final int camX = this.state[10] >> 8;
        final int camY = this.state[11] >> 8;
        try {
            int i = 0;
            // Finds the last segment that starts at or before the camera x, or the first segment
            // if the camera is left of it.
            while (i < this.groundSegments.length - 1 && this.groundSegments[i + 1][3] < camX) {
                ++i;
            }
            int x = this.groundSegments[i][3];
            int y = this.groundSegments[i][4];
            short step = this.groundSegments[i][2];
            short rise = this.groundSegments[i][1];
            // Types 4 to 6 start the fill GameData.data[37] pixels below the tile, and the default
            // type starts it one tile height below; other types fill from the tile's own y.
            int fillOffset = 0;
            int sprite;
            switch (this.groundSegments[i][0]) {
                case 1: {
                    sprite = 238;
                    break;
                }
                case 2: {
                    sprite = 239;
                    break;
                }
                case 3: {
                    sprite = 240;
                    break;
                }
                case 4: {
                    sprite = 241;
                    fillOffset = GameData.data[37];
                    break;
                }
                case 5: {
                    sprite = 242;
                    fillOffset = GameData.data[37];
                    break;
                }
                case 6: {
                    sprite = 243;
                    fillOffset = GameData.data[37];
                    break;
                }
                case 7: {
                    sprite = 230;
                    break;
                }
                default: {
                    sprite = 237;
                    fillOffset = GameResources.getSpriteHeight(237);
                    break;
                }
            }
            // Steps along the segment in tiles of width step. Each tile moves y up by rise, until the
            // first tile that reaches the view.
            while (x + step < camX) {
                x += step;
                y -= rise;
            }
            // Covers the 128-pixel view plus two tiles, so the last partly visible tile is drawn.
            final int endX = x + 128 + (step << 1);
            // One palette color, chosen by state[14], fills under every tile.
            graphics.setColor(GameResources.palette[this.state[14]]);
            while (x < endX) {
                // Tiles more than 160 pixels below the view top (after subtracting
                // GameData.data[37]) are skipped but still advance x and y.
                if (y - GameData.data[37] - camY <= 160) {
                    graphics.fillRect(x - camX, y + fillOffset - camY, step, 160 - (y - fillOffset - camY));
                    GameResources.drawSprite(graphics, sprite, x - camX, y - camY);
                }
                x += step;
                // Rise is subtracted, so a positive rise climbs upward on screen. For example step
                // 8 and rise 2 move each tile 8 pixels right and 2 pixels up.
                y -= rise;
                // When x reaches the next segment's start, x and y jump to that segment's stored
                // start rather than continuing the previous slope.
                if (i < this.groundSegments.length - 1 && x >= this.groundSegments[i + 1][3]) {
                    x = this.groundSegments[++i][3];
                    y = this.groundSegments[i][4];
                    step = this.groundSegments[i][2];
                    rise = this.groundSegments[i][1];
                    switch (this.groundSegments[i][0]) {
                        case 1: {
                            sprite = 238;
                            fillOffset = 0;
                            continue;
                        }
                        case 2: {
                            sprite = 239;
                            fillOffset = 0;
                            continue;
                        }
                        case 3: {
                            sprite = 240;
                            fillOffset = 0;
                            continue;
                        }
                        case 4: {
                            sprite = 241;
                            fillOffset = GameData.data[37];
                            continue;
                        }
                        case 5: {
                            sprite = 242;
                            fillOffset = GameData.data[37];
                            continue;
                        }
                        case 6: {
                            sprite = 243;
                            fillOffset = GameData.data[37];
                            continue;
                        }
                        case 7: {
                            sprite = 230;
                            fillOffset = 0;
                            continue;
                        }
                        default: {
                            sprite = 237;
                            fillOffset = GameResources.getSpriteHeight(237);
                            continue;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    private void setSpriteState(final int sprite, final int mode, final int nextMode, final int delay) {
        try {
            // Returning a linked sprite to mode 0 releases its entity row. A row whose sprite was
            // in mode 3 becomes -1 and never respawns. Any other row goes back to 0, unless it is
            // already -1, so spawnNearby can spawn it again.
            if (this.sprites[sprite].data[16] >= 0 && mode == 0) {
                if (this.sprites[sprite].data[7] == 3) {
                    this.entities[this.sprites[sprite].data[16]][3] = -1;
                }
                else if (this.entities[this.sprites[sprite].data[16]][3] != -1) {
                    this.entities[this.sprites[sprite].data[16]][3] = 0;
                }
                this.sprites[sprite].data[16] = -1;
            }
            this.sprites[sprite].data[7] = (short)mode;
            this.sprites[sprite].data[11] = (short)delay;
            this.sprites[sprite].data[12] = (short)nextMode;
            // Refreshes the parts at once. With mode 0 this hides every part of the sprite.
            this.queueSpriteSlots(sprite);
        }
        catch (Exception ex) {}
    }

    private int spawnSprite(final int kind, final int entity, int x, int y) {
        try {
            // state[kind + 211] is the first pool index for this kind and state[kind + 131] is the pool
            // size. The first sprite with mode 0 in that range is reused.
            int i = this.state[kind + 211];
            // Pool indices for one kind run from state[kind + 211] up to, but not including, that
            // value plus state[kind + 131]; a pool of size 0 returns -1 at once.
            final int end = i + this.state[kind + 131];
            int mode = 1;
            while (i < end) {
                if (this.sprites[i].data[7] == 0) {
                    // data[6] picks an anchor. The spawn point moves by half of data[2] in x or
                    // half of data[3] in y, converted to 8.8, so the point becomes the sprite
                    // center. For example case 1 with data[2] = 16 adds 8 pixels (2048) to x.
                    switch (this.sprites[i].data[6]) {
                        case 1: {
                            x += (this.sprites[i].data[2] << 8) / 2;
                            y += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 2: {
                            y += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 3: {
                            x -= (this.sprites[i].data[2] << 8) / 2;
                            y += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 4: {
                            x += (this.sprites[i].data[2] << 8) / 2;
                            break;
                        }
                        case 5: {
                            x -= (this.sprites[i].data[2] << 8) / 2;
                            break;
                        }
                        case 6: {
                            x += (this.sprites[i].data[2] << 8) / 2;
                            y -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 7: {
                            y -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 8: {
                            x -= (this.sprites[i].data[2] << 8) / 2;
                            y -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                    }
                    if (this.sprites[i].data[0] == 4) {
                        // state[35] allows only one type-4 sprite at a time; a second request
                        // returns -1 without using the pool entry.
                        if (this.state[35] != 0) {
                            return -1;
                        }
                        if (this.sprites[i].data[19] < 0) {
                            // The sign of data[19] selects the side. The sprite starts just left
                            // of the camera x, or just past camera x plus 128 pixels (32768), and
                            // takes the followed sprite's y while keeping the requested y in
                            // data[18] as whole pixels.
                            this.sprites[i].x = this.state[10] - (this.sprites[i].data[2] << 8) / 2;
                        }
                        else {
                            this.sprites[i].x = this.state[10] + 32768 + (this.sprites[i].data[2] << 8) / 2;
                        }
                        this.sprites[i].y = this.sprites[this.state[243]].y;
                        this.sprites[i].data[18] = (short)(y >> 8);
                        mode = 7;
                        this.sprites[i].data[29] = this.slots[kind].data[29];
                        this.gameData.playSound(-1);
                        this.gameData.playSound(0);
                        this.state[35] = 1;
                    }
                    else if (this.sprites[i].data[0] == 6) {
                        // The drawn frame data[21] is copied from data[18 + choice], with choice
                        // taken from randomInt(0, 2).
                        final int choice = this.gameData.randomInt(0, 2);
                        this.sprites[i].data[21] = this.sprites[i].data[choice + 18];
                        this.sprites[i].x = x;
                        this.sprites[i].y = y;
                    }
                    else if (this.sprites[i].data[0] == 9) {
                        this.sprites[i].x = x;
                        this.sprites[i].y = y;
                        final short[] data = this.sprites[i].data;
                        final short firstPart = data[14];
                        final short partCount = data[13];
                        for (int k = 0; k < partCount; ++k) {
                            // Restores each part's frame id from data[23] onward before
                            // queueSpriteSlots runs. Data[1] equal to 61 also zeroes state[23],
                            // the offset queueSpriteSlots adds to its frames.
                            this.parts[firstPart + k][0] = data[k + 23];
                        }
                        data[17] = 0;
                        data[18] = 0;
                        if (data[1] == 61) {
                            this.state[23] = 0;
                        }
                    }
                    else {
                        if (this.sprites[i].data[1] == 21) {
                            // Data[1] equal to 21 also spawns kinds 44 and 43 from their own
                            // pools, placed relative to this sprite's left edge and scaled by
                            // GameData.data[37]. Their results are ignored.
                            this.spawnSprite(44, -1, x - (this.sprites[i].data[2] << 8) / 2 - (GameData.data[37] << 8 << 1), y + (GameData.data[37] << 8 << 1));
                            this.spawnSprite(43, -1, x - (this.sprites[i].data[2] << 8) / 2 + (GameData.data[37] << 8) / 2, y + (this.sprites[i].data[3] << 8) / 2);
                        }
                        this.sprites[i].x = x;
                        this.sprites[i].y = y;
                    }
                    // New sprites enter mode 1, or mode 7 for type 4, with no pending delay or
                    // next mode. data[16] records the entity row, or -1 when called from
                    // placeSprite.
                    this.sprites[i].data[7] = (short)mode;
                    this.sprites[i].data[11] = -1;
                    this.sprites[i].data[12] = -1;
                    this.sprites[i].data[16] = (short)entity;
                    this.queueSpriteSlots(i);
                    return i;
                }
                ++i;
            }
            return -1;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    private void placeSprite(final int kind, final int x) {
        try {
            int y;
            // Only the kinds named in state[40], state[41] and state[44] are placed; the first
            // match wins if two of those slots are equal.
            if (kind == this.state[40]) {
                // This kind starts GameData.data[37] pixels above y = 0. The other two get a
                // random y from the ranges in state[42]..[43] or state[45]..[46], shifted to 8.8.
                y = -GameData.data[37] << 8;
            }
            else if (kind == this.state[41]) {
                y = this.gameData.randomInt(this.state[42], this.state[43]) << 8;
            }
            else {
                if (kind != this.state[44]) {
                    return;
                }
                y = this.gameData.randomInt(this.state[45], this.state[46]) << 8;
            }
            this.spawnSprite(kind, -1, x, y);
        }
        catch (Exception ex) {}
    }

    private int getGroundY(final int x) {
        try {
            int i;
            for (i = 0; i < this.groundSegments.length - 1 && this.groundSegments[i + 1][3] < x; ++i) {}
            // Interpolates along the segment as startY - rise * (x - startX) / step. For example
            // start (100, 200), rise 2, step 8 and x 116 give 196. x left of the first segment
            // extrapolates it, and an empty table or a step of 0 returns -1.
            return this.groundSegments[i][4] - this.groundSegments[i][1] * (x - this.groundSegments[i][3]) / this.groundSegments[i][2];
        }
        catch (Exception ex) {
            return -1;
        }
    }

    // Approximates the direction angle in 5-degree steps using a slope lookup table.
    private int getAngle(final int dx, final int dy) {
        try {
            int absX = dx;
            int absY = dy;
            if (absX < 0) {
                // Multiplying by -256 and shifting right by 8 negates the value, giving its
                // absolute size.
                absX = absX * -256 >> 8;
            }
            if (absY < 0) {
                absY = absY * -256 >> 8;
            }
            int angle;
            // dx = 0 gives 90 even when dy is also 0, which ends as 270.
            if (dx == 0) {
                angle = 90;
            }
            else if (dy == 0) {
                angle = 0;
            }
            else {
                int slope = (absY << 8) / absX;
                if (slope < 0) {
                    slope = slope * -256 >> 8;
                }
                int i = 0;
                // For example dx = 10 and dy = 10 give slope 256. The first entry not below it is
                // at index 10, so angle is 50. A slope beyond the last entry gives index 18, or
                // 90.
                while (i < 18 && this.tanTable[i] < slope) {
                    ++i;
                }
                angle = i * 5;
            }
            // Maps the first-quadrant angle onto the quadrant of (dx, dy): 180 + angle, 360 -
            // angle or 180 - angle.
            if (dy < 0) {
                if (dx < 0) {
                    angle += 180;
                }
                else {
                    angle = 360 - angle;
                }
            }
            else if (dx < 0) {
                angle = 180 - angle;
            }
            final int result;
            // The result is mirrored as 360 - angle and kept in 0..359. For example dx = 5 and dy
            // = 0 give 360, wrapped to 0, and dx = 10, dy = 10 give 310.
            if ((result = 360 - angle) >= 360) {
                return result - 360;
            }
            return result;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private void resetState() {
        // Returns only the first pool sprite of each kind 52 to 79 to mode 0, which hides its
        // parts and releases its entity row.
        for (int i = 52; i < 80; ++i) {
            this.setSpriteState(this.state[i + 211], 0, -1, -1);
        }
        this.state[23] = 0;
        this.sprites[this.state[272]].data[19] = -1;
        this.sprites[this.state[272]].data[22] = 0;
        // Drops the command, rect, tile and text arrays and the wrapped lines, and zeroes
        // state[128] to state[130] with them.
        this.commands = null;
        this.rects = null;
        this.state[128] = 0;
        this.tiles = null;
        this.state[129] = 0;
        this.texts = null;
        this.wrappedLines = null;
        this.state[130] = 0;
        System.gc();
        // Rebuilds drawOrder, so the parts hidden above leave the draw list before the next
        // drawParts.
        this.sortDrawOrder();
    }
}
