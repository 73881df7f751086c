import javax.microedition.lcdui.Graphics;

public final class EventScript implements Drawable
{
    private SnoopyRedBaron game;
    private GameData gameData;
    private TextLabel renderer;
    private int[] state = new int[371];
    public static boolean loaded = false;
    private int[][][] commands;
    private int[] rects;
    private int[] tiles;
    private int[] texts;
    private String[] wrappedLines;
    private Sprite[] sprites;
    private short[][] entities;
    private Sprite[] slots = new Sprite[80];
    private short[][] groundSegments;
    private short[][] parts;
    private short[] drawOrder;
    private int[][] bands;
    private final int[] tanTable = { 0, 22, 45, 68, 93, 119, 147, 179, 214, 255, 305, 365, 443, 548, 703, 955, 1451, 2926 };
    public static boolean cheatUsed = false;


    private void spawnNearby() {
        try {
            int i = 0;
            final int length = this.entities.length;
            // Positions are fixed-point with 8 fraction bits. The shift turns the spawn window
            // around the tracked sprite into whole units, the same units used by entities[][1].
            final short n = (short)(this.sprites[this.state[243]].x - this.state[13] >> 8);
            final short n2 = (short)(this.sprites[this.state[243]].x + this.state[12] >> 8);
            // The skip stops one short of the end, so entities must be sorted by x and hold at
            // least one row. An empty table throws and is swallowed by the catch.
            while (i < length - 1 && this.entities[i][1] < n) {
                ++i;
            }
            do { int n3;
                if (this.entities[i][1] > n2) {
                    return;
                }
                final short n4 = this.entities[i][0];
                // Column 3 holds the spawn state: 0 means the entity may spawn, 1 means a sprite
                // is live, and -1 means it will never spawn again. Type-4 sprites are set to -1 at
                // once, so each one appears only once.
                if (this.entities[i][3] == 0 && (n3 = this.spawnSprite(n4, i, this.entities[i][1] << 8, this.entities[i][2] << 8)) != -1) {
                    this.entities[i][3] = 1;
                    if (this.sprites[n3].data[0] == 4) {
                        this.entities[i][3] = -1;
                    }
                }
                ++i;
            } while (i < length);
        }
        catch (Exception ex) {}
    }

    private void queueSpriteSlots(final int n) {
        // Fills this sprite's slot range in parts, data[14] up to data[14] + data[13] - 1, with
        // frame ids picked from data by sprite type (data[0]) and mode (data[7]). Every slot left
        // at -1 is hidden.
        try {
            final short[] data = this.sprites[n].data;
            final short n2 = data[7];
            short n3 = data[15];
            final short n4 = data[13];
            final short n5 = data[14];
            // data[13] must be large enough for the highest index each case writes, for example 10
            // for type 9. A smaller value throws, the catch swallows it, and no slot is updated.
            final short[] array = new short[n4];
            for (int i = 0; i < n4; ++i) {
                array[i] = -1;
            }
            switch (data[0]) {
                case 0: {
                    if (n2 == 2) {
                        array[0] = data[32];
                        array[1] = data[33];
                        array[2] = data[34];
                        array[3] = data[35];
                        array[4] = data[36];
                        break;
                    }
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[27];
                    array[1] = data[28];
                    array[2] = data[29];
                    array[3] = data[30];
                    array[4] = data[31];
                    break;
                }
                case 1: {
                    if (n2 == 3) {
                        array[0] = data[33];
                        array[1] = data[34];
                        array[2] = data[35];
                        array[3] = data[36];
                        array[4] = data[37];
                        break;
                    }
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[28];
                    array[1] = data[29];
                    array[2] = data[30];
                    array[3] = data[31];
                    array[4] = data[32];
                    break;
                }
                case 2: {
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[24];
                    array[1] = data[25];
                    array[2] = data[26];
                    array[3] = data[27];
                    break;
                }
                case 3: {
                    if (n2 == 10) {
                        array[0] = data[34];
                        array[1] = data[35];
                        break;
                    }
                    if (n2 == 11) {
                        array[0] = data[36];
                        array[1] = data[37];
                        break;
                    }
                    if (n2 == 12) {
                        array[0] = data[38];
                        array[1] = data[39];
                        break;
                    }
                    if (n2 == 14) {
                        array[0] = data[40];
                        array[1] = data[41];
                        break;
                    }
                    if (n2 == 13) {
                        array[0] = data[42];
                        array[1] = data[43];
                        break;
                    }
                    if (n2 == 15) {
                        array[0] = data[44];
                        array[1] = data[45];
                        break;
                    }
                    if (n2 == 0) {
                        break;
                    }
                    // Mode 9 blinks: for the first 150 ticks of every 300 in data[11], no frame is
                    // queued.
                    if (data[7] == 9 && data[11] % 300 < 150) {
                        break;
                    }
                    // Adds state[23] / 10, rounded down, to the base frame. For example, state[23]
                    // = 25 gives frame data[33] + 2.
                    array[0] = (short)(data[33] + ((this.state[23] << 8) / 2560 >> 8));
                    break;
                }
                case 4: {
                    if (n2 == 7) {
                        n3 = data[31];
                        array[0] = data[39];
                        array[1] = data[40];
                        array[2] = data[41];
                        break;
                    }
                    if (n2 != 1 && n2 != 2) {
                        break;
                    }
                    n3 = data[21];
                    array[0] = data[36];
                    array[1] = data[37];
                    array[2] = data[38];
                    break;
                }
                case 5: {
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[23];
                    array[1] = data[24];
                    array[2] = data[25];
                    array[3] = data[26];
                    break;
                }
                case 6: {
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[21];
                    break;
                }
                case 7: {
                    if (n2 == 2) {
                        array[0] = data[29];
                        array[1] = data[30];
                        array[2] = data[31];
                        array[3] = data[32];
                        break;
                    }
                    if (n2 == 5) {
                        array[0] = data[33];
                        array[1] = data[34];
                        array[2] = data[35];
                        array[3] = data[36];
                        break;
                    }
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[25];
                    array[1] = data[26];
                    array[2] = data[27];
                    array[3] = data[28];
                    break;
                }
                case 8: {
                    if (n2 == 0) {
                        break;
                    }
                    array[0] = data[21];
                    array[1] = data[22];
                    array[2] = data[23];
                    break;
                }
                case 9: {
                    if (n2 != 0) {
                        if (data[1] == 61) {
                            final short n6;
                            // Only frames 4168 to 4203 of sprite kind 61 get the same state[23] /
                            // 10 offset as above.
                            if ((n6 = data[23]) >= 4168 && n6 <= 4203) {
                                array[0] = (short)(n6 + ((this.state[23] << 8) / 2560 >> 8));
                            }
                            else {
                                array[0] = n6;
                            }
                        }
                        else {
                            array[0] = data[23];
                        }
                        array[1] = data[24];
                        array[2] = data[25];
                        array[3] = data[26];
                        array[4] = data[27];
                        array[5] = data[28];
                        array[6] = data[29];
                        array[7] = data[30];
                        array[8] = data[31];
                        array[9] = data[32];
                        break;
                    }
                    break;
                }
            }
            for (int j = 0; j < n4; ++j) {
                if (array[j] < 0) {
                    this.parts[n5 + j][0] = -1;
                    this.parts[n5 + j][6] = 0;
                }
                else {
                    this.parts[n5 + j][0] = array[j];
                    this.parts[n5 + j][1] = (short)(this.sprites[n].x >> 8);
                    this.parts[n5 + j][2] = (short)(this.sprites[n].y >> 8);
                    // Column 3 becomes the sort layer in sortDrawOrder. Types 4 switch it to
                    // data[31] or data[21] depending on mode.
                    this.parts[n5 + j][3] = n3;
                    this.parts[n5 + j][4] = 0;
                    this.parts[n5 + j][5] = 0;
                    this.parts[n5 + j][6] = 1;
                }
            }
        }
        catch (Exception ex) {}
    }

    // Shell sort of the visible entries by layer, then x, y and frame; the list ends with -1.
    private void sortDrawOrder() {
        try {
            final int length = this.parts.length;
            int num = 0;
            for (int i = 0; i < length; ++i) {
                if (this.parts[i][0] >= 0 && this.parts[i][6] != 0) {
                    this.drawOrder[num++] = (short)i;
                }
            }
            // The -1 marks the end of the list that drawParts reads. drawOrder therefore needs at
            // least one more entry than the number of visible parts.
            this.drawOrder[num] = -1;
            int num2 = num / 2;
            while (num2 > 0) {
                for (int j = 0; j < num; ++j) {
                    int n = j;
                    final short n2 = this.drawOrder[n];
                    // On a tie at one key the loop falls through to the next key. Equal entries
                    // stop the shift, so items already in order keep their place within the pass.
                    while (n >= num2 && this.parts[this.drawOrder[n - num2]][3] >= this.parts[n2][3]) {
                        if (this.parts[this.drawOrder[n - num2]][3] != this.parts[n2][3]) {
                            this.drawOrder[n] = this.drawOrder[n - num2];
                            n -= num2;
                            continue;
                        }
                        if (this.parts[this.drawOrder[n - num2]][1] < this.parts[n2][1]) {
                            break;
                        }
                        if (this.parts[this.drawOrder[n - num2]][1] != this.parts[n2][1]) {
                            this.drawOrder[n] = this.drawOrder[n - num2];
                            n -= num2;
                            continue;
                        }
                        if (this.parts[this.drawOrder[n - num2]][2] < this.parts[n2][2]) {
                            break;
                        }
                        if (this.parts[this.drawOrder[n - num2]][2] != this.parts[n2][2]) {
                            this.drawOrder[n] = this.drawOrder[n - num2];
                            n -= num2;
                            continue;
                        }
                        if (this.parts[this.drawOrder[n - num2]][0] < this.parts[n2][0]) {
                            break;
                        }
                        this.drawOrder[n] = this.drawOrder[n - num2];
                        n -= num2;
                    }
                    this.drawOrder[n] = n2;
                }
                if (num2 / 2 != 0) {
                    num2 /= 2;
                }
                else if (num2 == 1) {
                    num2 = 0;
                }
                else {
                    num2 = 1;
                }
            }
        }
        catch (Exception ex) {}
    }

    private void drawParts(final Graphics graphics) {
        try {
            final int length = this.drawOrder.length;
            final short n = (short)(this.state[10] >> 8);
            final short n2 = (short)(this.state[11] >> 8);
            for (int i = 0; i < length && this.drawOrder[i] != -1; ++i) {
                short hitX;
                short n3;
                short n4;
                // With bit 0x1000 set, the low 12 bits are a direct sprite id and columns 1 and 2
                // give its center. Without it, the frame is resolved through the animation tables.
                if ((this.parts[this.drawOrder[i]][0] & 0x1000) != 0x0) {
                    hitX = (short)(this.parts[this.drawOrder[i]][0] & 0xFFF);
                    n3 = this.parts[this.drawOrder[i]][1];
                    n4 = this.parts[this.drawOrder[i]][2];
                }
                else {
                    hitX = GameResources.getFrameSprite(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]);
                    final short n5 = this.parts[this.drawOrder[i]][1];
                    final short n6 = this.parts[this.drawOrder[i]][2];
                    n3 = (short)(n5 + GameResources.getFrameOffsetX(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]));
                    n4 = (short)(n6 + GameResources.getFrameOffsetY(this.parts[this.drawOrder[i]][0], this.parts[this.drawOrder[i]][4]));
                }
                final short n7 = (short)(n3 - GameResources.getSpriteWidth(hitX) / 2);
                final short n8 = (short)(n4 - GameResources.getSpriteHeight(hitX) / 2);
                short n9 = (short)(n7 - n);
                final short n10 = (short)(n8 - n2);
                // For these three ids, the sprite is pushed left when its right edge would pass a
                // limit that depends on GameData.data[37], so it stays inside the view.
                if ((this.parts[this.drawOrder[i]][0] == 4351 || this.parts[this.drawOrder[i]][0] == 4350 || this.parts[this.drawOrder[i]][0] == 78) && 125 - (n9 + (128 - ((3712 * GameData.data[37] >> 8) + (128 * GameData.data[37] >> 8))) / 2) - 4 < GameResources.getSpriteWidth(hitX)) {
                    n9 -= n9 + GameResources.getSpriteWidth(hitX) + (128 - ((3712 * GameData.data[37] >> 8) + (128 * GameData.data[37] >> 8))) / 2 - 125 + 4;
                }
                GameResources.drawSprite(graphics, hitX, n9, n10);
            }
        }
        catch (Exception ex) {}
    }

    private void drawBands(final Graphics graphics) {
        int i = 0;
        int n = 0;
        final int n2 = this.state[11] >> 8;
        try {
            // Skips whole bands above the camera, then steps back one band so the band cut by the
            // top edge is drawn as well.
            while (i < n2) {
                i += this.bands[n++][1];
            }
            if (n > 0) {
                --n;
                i -= this.bands[n][1];
            }
            // If bands runs out before the lower limit is reached, the index exception ends drawing
            // through the catch.
            while (i < this.state[9] - GameData.data[37]) {
                graphics.setColor(this.bands[n][0]);
                graphics.fillRect(0, i - n2, 128, this.bands[n][1]);
                i += this.bands[n][1];
                ++n;
            }
        }
        catch (Exception ex) {}
    }

    private void drawGround(final Graphics graphics) {
        final int n = this.state[10] >> 8;
        final int n2 = this.state[11] >> 8;
        try {
            final int n3 = this.state[10] >> 8;
            int i = 0;
            // Finds the last segment starting before the camera's x. Each segment row holds type,
            // rise, step width, start x and start y.
            while (i < this.groundSegments.length - 1 && this.groundSegments[i + 1][3] < n3) {
                ++i;
            }
            int n4 = this.groundSegments[i][3];
            int n5 = this.groundSegments[i][4];
            short n6 = this.groundSegments[i][2];
            short n7 = this.groundSegments[i][1];
            int n8 = 0;
            int n9;
            switch (this.groundSegments[i][0]) {
                case 1: {
                    n9 = 238;
                    break;
                }
                case 2: {
                    n9 = 239;
                    break;
                }
                case 3: {
                    n9 = 240;
                    break;
                }
                case 4: {
                    n9 = 241;
                    n8 = GameData.data[37];
                    break;
                }
                case 5: {
                    n9 = 242;
                    n8 = GameData.data[37];
                    break;
                }
                case 6: {
                    n9 = 243;
                    n8 = GameData.data[37];
                    break;
                }
                case 7: {
                    n9 = 230;
                    break;
                }
                default: {
                    n9 = 237;
                    n8 = GameResources.getSpriteHeight(237);
                    break;
                }
            }
            // Steps along the segment in tiles of width n6. Each tile moves y up by n7, until the
            // first tile that reaches the view.
            while (n4 + n6 < n3) {
                n4 += n6;
                n5 -= n7;
            }
            // Draws one view width of 128 plus two tiles, so the partly visible tiles at both
            // edges are covered.
            final int n10 = n4 + 128 + (n6 << 1);
            graphics.setColor(GameResources.palette[this.state[14]]);
            while (n4 < n10) {
                // The fill runs from the surface down to y = 160, so tiles whose top is more than
                // 160 below the view are skipped.
                if (n5 - GameData.data[37] - n2 <= 160) {
                    graphics.fillRect(n4 - n, n5 + n8 - n2, n6, 160 - (n5 - n8 - n2));
                    GameResources.drawSprite(graphics, n9, n4 - n, n5 - n2);
                }
                n4 += n6;
                n5 -= n7;
                // Crossing into the next segment snaps x and y to that segment's start, and the
                // next frame and offset come from its type.
                if (i < this.groundSegments.length - 1 && n4 >= this.groundSegments[i + 1][3]) {
                    n4 = this.groundSegments[++i][3];
                    n5 = this.groundSegments[i][4];
                    n6 = this.groundSegments[i][2];
                    n7 = this.groundSegments[i][1];
                    switch (this.groundSegments[i][0]) {
                        case 1: {
                            n9 = 238;
                            n8 = 0;
                            continue;
                        }
                        case 2: {
                            n9 = 239;
                            n8 = 0;
                            continue;
                        }
                        case 3: {
                            n9 = 240;
                            n8 = 0;
                            continue;
                        }
                        case 4: {
                            n9 = 241;
                            n8 = GameData.data[37];
                            continue;
                        }
                        case 5: {
                            n9 = 242;
                            n8 = GameData.data[37];
                            continue;
                        }
                        case 6: {
                            n9 = 243;
                            n8 = GameData.data[37];
                            continue;
                        }
                        case 7: {
                            n9 = 230;
                            n8 = 0;
                            continue;
                        }
                        default: {
                            n9 = 237;
                            n8 = GameResources.getSpriteHeight(237);
                            continue;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    private void setSpriteState(final int n, final int n2, final int n3, final int n4) {
        try {
            // Setting mode 0 releases the sprite from its entity. Mode 3 marks the entity as never
            // respawning. Otherwise the entity may spawn again, unless it has already been set to
            // -1.
            if (this.sprites[n].data[16] >= 0 && n2 == 0) {
                if (this.sprites[n].data[7] == 3) {
                    this.entities[this.sprites[n].data[16]][3] = -1;
                }
                else if (this.entities[this.sprites[n].data[16]][3] != -1) {
                    this.entities[this.sprites[n].data[16]][3] = 0;
                }
                this.sprites[n].data[16] = -1;
            }
            this.sprites[n].data[7] = (short)n2;
            this.sprites[n].data[11] = (short)n4;
            this.sprites[n].data[12] = (short)n3;
            // Frame slots must be rebuilt after every mode change, because the frames chosen
            // depend on data[7].
            this.queueSpriteSlots(n);
        }
        catch (Exception ex) {}
    }

    private int spawnSprite(final int n, final int n2, int n3, int n4) {
        try {
            // state[n + 211] is the first pool index for kind n and state[n + 131] is the pool
            // size. The first sprite with mode 0 in that range is reused.
            int i = this.state[n + 211];
            final int j = i + this.state[n + 131];
            int n5 = 1;
            while (i < j) {
                if (this.sprites[i].data[7] == 0) {
                    // data[6] is an anchor code. The given point is moved by half the sprite's
                    // width (data[2]) or height (data[3]) in fixed-point, so that point becomes
                    // the chosen edge or corner.
                    switch (this.sprites[i].data[6]) {
                        case 1: {
                            n3 += (this.sprites[i].data[2] << 8) / 2;
                            n4 += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 2: {
                            n4 += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 3: {
                            n3 -= (this.sprites[i].data[2] << 8) / 2;
                            n4 += (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 4: {
                            n3 += (this.sprites[i].data[2] << 8) / 2;
                            break;
                        }
                        case 5: {
                            n3 -= (this.sprites[i].data[2] << 8) / 2;
                            break;
                        }
                        case 6: {
                            n3 += (this.sprites[i].data[2] << 8) / 2;
                            n4 -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 7: {
                            n4 -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                        case 8: {
                            n3 -= (this.sprites[i].data[2] << 8) / 2;
                            n4 -= (this.sprites[i].data[3] << 8) / 2;
                            break;
                        }
                    }
                    if (this.sprites[i].data[0] == 4) {
                        // Only one type-4 sprite may be active at a time, guarded by state[35].
                        // The sprite enters from the left or right edge of the view, depending on
                        // the sign of data[19].
                        if (this.state[35] != 0) {
                            return -1;
                        }
                        if (this.sprites[i].data[19] < 0) {
                            this.sprites[i].x = this.state[10] - (this.sprites[i].data[2] << 8) / 2;
                        }
                        else {
                            this.sprites[i].x = this.state[10] + 32768 + (this.sprites[i].data[2] << 8) / 2;
                        }
                        this.sprites[i].y = this.sprites[this.state[243]].y;
                        this.sprites[i].data[18] = (short)(n4 >> 8);
                        n5 = 7;
                        this.sprites[i].data[29] = this.slots[n].data[29];
                        this.gameData.playSound(-1);
                        this.gameData.playSound(0);
                        this.state[35] = 1;
                    }
                    else if (this.sprites[i].data[0] == 6) {
                        final int b = this.gameData.randomInt(0, 2);
                        this.sprites[i].data[21] = this.sprites[i].data[b + 18];
                        this.sprites[i].x = n3;
                        this.sprites[i].y = n4;
                    }
                    else if (this.sprites[i].data[0] == 9) {
                        this.sprites[i].x = n3;
                        this.sprites[i].y = n4;
                        final short[] data = this.sprites[i].data;
                        final short n11 = data[14];
                        final short n12 = data[13];
                        for (int k = 0; k < n12; ++k) {
                            this.parts[n11 + k][0] = data[k + 23];
                        }
                        data[17] = 0;
                        data[18] = 0;
                        if (data[1] == 61) {
                            this.state[23] = 0;
                        }
                    }
                    else {
                        if (this.sprites[i].data[1] == 21) {
                            // Spawning kind 21 also spawns kinds 44 and 43 next to it. These calls
                            // pass -1, so they are not tied to any entity.
                            this.spawnSprite(44, -1, n3 - (this.sprites[i].data[2] << 8) / 2 - (GameData.data[37] << 8 << 1), n4 + (GameData.data[37] << 8 << 1));
                            this.spawnSprite(43, -1, n3 - (this.sprites[i].data[2] << 8) / 2 + (GameData.data[37] << 8) / 2, n4 + (this.sprites[i].data[3] << 8) / 2);
                        }
                        this.sprites[i].x = n3;
                        this.sprites[i].y = n4;
                    }
                    this.sprites[i].data[7] = (short)n5;
                    // Setting -1 for the timer and target marks them as unset for the new sprite.
                    this.sprites[i].data[11] = -1;
                    this.sprites[i].data[12] = -1;
                    this.sprites[i].data[16] = (short)n2;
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

    private void placeSprite(final int n, final int n2) {
        try {
            int n5;
            // The spawn height depends on which kind matches: state[40] appears just above the top
            // at -data[37], while state[41] and state[44] appear at a random height between their
            // own limits.
            if (n == this.state[40]) {
                n5 = -GameData.data[37] << 8;
            }
            else if (n == this.state[41]) {
                n5 = this.gameData.randomInt(this.state[42], this.state[43]) << 8;
            }
            else {
                if (n != this.state[44]) {
                    return;
                }
                n5 = this.gameData.randomInt(this.state[45], this.state[46]) << 8;
            }
            this.spawnSprite(n, -1, n2, n5);
        }
        catch (Exception ex) {}
    }

    private int getGroundY(final int n) {
        try {
            int i;
            for (i = 0; i < this.groundSegments.length - 1 && this.groundSegments[i + 1][3] < n; ++i) {}
            // Linear interpolation along the segment that contains x. For example, start y 100,
            // rise 8 per step 16, and x 24 past the start gives 100 - 8 * 24 / 16 = 88. A step
            // width of 0 throws, and the method returns -1.
            return this.groundSegments[i][4] - this.groundSegments[i][1] * (n - this.groundSegments[i][3]) / this.groundSegments[i][2];
        }
        catch (Exception ex) {
            return -1;
        }
    }

    // Approximates the direction angle in 5-degree steps using a slope lookup table.
    private int getAngle(final int n, final int n2) {
        try {
            final int n3 = n;
            final int n4 = n2;
            int n5 = n;
            int n6 = n2;
            if (n5 < 0) {
                n5 = n5 * -256 >> 8;
            }
            if (n6 < 0) {
                n6 = n6 * -256 >> 8;
            }
            int n7;
            // A zero dx returns 90 before any division, so the slope is never computed with a zero
            // divisor. When both inputs are zero the result is 90, which later maps to 270.
            if (n3 == 0) {
                n7 = 90;
            }
            else if (n4 == 0) {
                n7 = 0;
            }
            else {
                int n8 = (n6 << 8) / n5;
                if (n8 < 0) {
                    n8 = n8 * -256 >> 8;
                }
                int i = 0;
                while (i < 18 && this.tanTable[i] < n8) {
                    ++i;
                }
                n7 = i * 5;
            }
            // Signs of dx and dy move the first-quadrant angle into the right quadrant. The final
            // 360 - angle then flips the direction of rotation, and an angle of 0 comes back as 0,
            // not 360.
            if (n4 < 0) {
                if (n3 < 0) {
                    n7 += 180;
                }
                else {
                    n7 = 360 - n7;
                }
            }
            else if (n3 < 0) {
                n7 = 180 - n7;
            }
            final int n9;
            if ((n9 = 360 - n7) >= 360) {
                return n9 - 360;
            }
            return n9;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private void resetState() {
        // Returns pool sprites 52 to 79 to mode 0, which also frees their entities and clears
        // their frame slots. The enemy order is rebuilt at the end so that the cleared slots drop
        // out of the draw list.
        for (int i = 52; i < 80; ++i) {
            this.setSpriteState(this.state[i + 211], 0, -1, -1);
        }
        this.state[23] = 0;
        this.sprites[this.state[272]].data[19] = -1;
        this.sprites[this.state[272]].data[22] = 0;
        this.commands = null;
        this.rects = null;
        this.state[128] = 0;
        this.tiles = null;
        this.state[129] = 0;
        this.texts = null;
        this.wrappedLines = null;
        this.state[130] = 0;
        System.gc();
        this.sortDrawOrder();
    }
}
