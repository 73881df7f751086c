/*
 * Builds a battle scene from a packed map file and keeps nearly all of its numeric state in one
 * int array addressed by fixed slot numbers. The constructor resets fields and slots, then calls
 * loadMap, loadObjects and buildBarImages in that order, so the later two see the slots, sprite
 * tables, colliders, segments and bands that loadMap has filled. loadMap reads a binary record of
 * big-endian integers, scales the coordinate fields by GameConfig.settings[37], and turns per-kind
 * counts into offsets into a flat sprite array. Loading progress is reported to the display at
 * fixed percentages between stages.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Widget {
    private SnoopyRedBaron game;
    private GameConfig display;
    private MenuList menu;
    private Controls renderer;
    /**
     * Shared scene state addressed by slot number: 131 to 210 hold a per-kind count, 211 to 290
     * each kind's start offset in sprites, and 291 to 370 a second per-kind value, so these three
     * 80-slot regions end exactly at the array's length of 371.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    private int[][][] script;
    private int[] effects;
    private int[] tiledSprites;
    private int[] dialogs;
    private String[] dialogText;
    private Sprite[] sprites;
    private short[][] colliders;
    /**
     * One entry per kind index, the same 80 kinds as the state regions; loadMap clears every entry
     * before a map is parsed.
     */
    private Sprite[] templates = new Sprite[80];
    private short[][] segments;
    private short[][] drawQueue;
    private short[] drawOrder;
    private int[][] bands;
    /**
     * Sine table of 72 entries covering one full turn, scaled so that the peak at index 18 is 256.
     */
    private final int[] sinTable = new int[]{0, 22, 44, 66, 87, 108, 127, 146, 164, 181,
            196, 209, 221, 232, 240, 247, 252, 255, 256, 255,
            252, 247, 240, 232, 221, 209, 196, 181, 164, 146,
            127, 108, 87, 66, 44, 22, 0, -22, -44, -66,
            -87, -108, -128, -146, -164, -181, -196, -209, -221, -232,
            -240, -247, -252, -255, -256, -255, -252, -247, -240, -232,
            -221, -209, -196, -181, -164, -146, -128, -108, -87, -66,
            -44, -22};
    /**
     * Cosine table on the same 72-step index and scale as sinTable, starting at 256 for index 0.
     */
    private final int[] cosTable = new int[]{256, 255, 252, 247, 240, 232, 221, 209, 196, 181,
            164, 146, 128, 108, 87, 66, 44, 22, 0, -22,
            -44, -66, -87, -108, -127, -146, -164, -181, -196, -209,
            -221, -232, -240, -247, -252, -255, -256, -255, -252, -247, -240,
            -232, -221, -209, -196, -181, -164, -146, -128, -108, -87,
            -66, -44, -22, 0, 22, 44, 66, 87,
            108, 128, 146, 164, 181, 196, 209, 221,
            232, 240, 247, 252, 255};
    /**
     * Tangent table of 18 entries on the same step size, reaching 255 at index 9; it covers only
     * the first quarter turn short of its end.
     */
    private final int[] angleTable = new int[]{0, 22, 45, 68, 93, 119, 147, 179, 214, 255, 305, 365, 443, 548, 703, 955, 1451, 2926};
    private Image[] backdrop;
    private String[][] menuItems = new String[22][3];
    private int count = 0;
    /**
     * Seven rows that differ only in the last column, which doubles from row to row, from 2048 up
     * to 131072.
     */
    private final int[][] scaleTable = {{256, 131072, 131072, 256, 2048}, {256, 131072, 131072, 256, 4096},
            {256, 131072, 131072, 256, 8192}, {256, 131072, 131072, 256, 16384}, {256, 131072, 131072, 256, 32768},
            {256, 131072, 131072, 256, 65536}, {256, 131072, 131072, 256, 131072}};
    /**
     * One value per row of scaleTable.
     */
    private int[] scaleValues = new int[7];
    public static boolean active = false;

    /**
     * The mode is kept in state[0]; the array fields are dropped and GameUtil.curveCount zeroed
     * before garbage collection, so memory from an earlier scene can be reclaimed before loadMap
     * allocates the new arrays.
     */
    public BattleScene(GameConfig display, SnoopyRedBaron game, int mode) {
        this.display = display;
        this.game = game;
        this.state[7] = -1;
        this.state[0] = mode;
        this.sprites = null;
        this.colliders = null;
        this.segments = null;
        this.drawQueue = null;
        this.drawOrder = null;
        GameUtil.curveCount = 0;
        this.bands = null;
        System.gc();
        this.state[25] = 3;
        this.state[27] = 3;
        this.state[28] = 0;
        this.state[23] = 0;
        this.state[20] = 0;
        this.state[21] = 0;
        this.state[29] = 0;
        this.state[19] = 1;
        this.state[109] = -1;
        this.state[111] = 0;
        this.state[110] = 0;
        this.state[12] = 90112;
        this.state[13] = 45056;
        // Progress starts at 40 here; loadMap then raises it in steps up to 65.
        this.display.setProgress(40);
        loadMap();
        loadObjects();
        buildBarImages();
        // A zero in settings[28] means the settings have not been set up yet, so defaults are
        // written and saved once the scene has been built.
        if (GameConfig.settings[28] == 0) {
            GameConfig.initDefaults();
            GameConfig.persist();
        }
    }

    // Reads the current map record from its maps file; retried until it loads
    private void loadMap() {
        boolean retry;
        InputStream inputstream = null;
        do {
            retry = false;
            try {
                // The global map number in settings[42] is split into a file number and an index
                // inside that file; with settings[42] = 7 and settings[36] = 4, the file is
                // maps1.bin and the index is 3.
                int fileIndex = GameConfig.settings[42] / GameConfig.settings[36];
                int mapIndex = GameConfig.settings[42] % GameConfig.settings[36];
                String fileName = new StringBuffer().append("maps").append(fileIndex).append(".bin").toString();
                inputstream = getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
                // The length is measured on one stream, and the bytes are then read from a freshly
                // opened one into an array of exactly that size.
                int i = GameConfig.streamLength(inputstream);
                inputstream.close();
                inputstream = getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
                byte[] fileData = new byte[i];
                new DataInputStream(inputstream).readFully(fileData);
                inputstream.close();
                this.display.setProgress(47);
                int c = 0;
                // The file starts with a 2-byte map count, followed by one 4-byte start offset per
                // map. Index 3 reads its start from bytes 14 to 17 and its end from the next entry
                // at bytes 18 to 21. The last map has no next entry, so its record runs to the end
                // of the file.
                int mapCount = (fileData[c++] & 0xff) << 8 | (fileData[c++] & 0xff);
                c += mapIndex << 2;
                int startOffset = (fileData[c++] & 0xff) << 24 | (fileData[c++] & 0xff) << 16 | (fileData[c++] & 0xff) << 8 | (fileData[c++] & 0xff);
                int endOffset = 0;
                if (mapIndex == mapCount - 1) {
                    endOffset = fileData.length;
                } else {
                    endOffset = (fileData[c++] & 0xff) << 24 | (fileData[c++] & 0xff) << 16 | (fileData[c++] & 0xff) << 8 | (fileData[c] & 0xff);
                }
                // Only the selected map's bytes are kept in their own array, and all later parsing
                // indexes this record from its own start.
                byte[] record = new byte[endOffset - startOffset];
                System.arraycopy(fileData, startOffset, record, 0, record.length);
                System.gc();
                this.display.setProgress(50);
                // the record's first two bytes are skipped
                c = 2;
                // Slots 116, 117 and 118 are indices into GameUtil.tempIndices that give the band
                // values at the top, in the middle and at the bottom; the band loops at the end of
                // this method read them.
                this.state[116] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[117] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[118] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                // Band counts and screen-height percentages for the top and bottom gradients.
                int topBandCount = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                int bottomBandCount = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                int topBandPct = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                int bottomBandPct = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                // Percentages that are not positive, or that together exceed 100, are both
                // replaced by 20; for example, 30 and 80 become 20 and 20.
                if (topBandPct <= 0 || bottomBandPct <= 0 || topBandPct + bottomBandPct > 100) {
                    topBandPct = 20;
                    bottomBandPct = 20;
                }
                this.state[40] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[41] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                // Slots 42, 43, 45, 46 and later 51 are multiplied by the scale in settings[37],
                // while slots 40, 41 and 44 are stored as read.
                this.state[42] = GameConfig.settings[37] * ((record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                this.state[43] = GameConfig.settings[37] * ((record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                this.state[44] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[45] = GameConfig.settings[37] * ((record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                this.state[46] = GameConfig.settings[37] * ((record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                // Slots 53 to 56 and 39 are converted from a percentage to a fraction out of 256
                // by shifting left 8 bits and dividing by 100; 50 becomes 12800 / 100 = 128.
                this.state[53] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[53] <<= 8;
                this.state[53] /= 100;
                this.state[54] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[54] <<= 8;
                this.state[54] /= 100;
                this.state[55] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[55] <<= 8;
                this.state[55] /= 100;
                this.state[56] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[56] <<= 8;
                this.state[56] /= 100;
                this.state[16] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[17] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[14] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[39] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[39] <<= 8;
                this.state[39] /= 100;
                this.state[48] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[47] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[70] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[51] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[51] *= GameConfig.settings[37];
                this.state[103] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[104] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[106] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[50] = (record[c++] & 0xff) << 24 | (record[c++] & 0xff) << 16 | (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.display.setProgress(52);
                // Every kind is reset to a count of 0 and a value of -1, so kinds that the record
                // does not list keep these values.
                for (i = 0; i < 80; i++) {
                    this.state[i + 131] = 0;
                    this.state[i + 291] = -1;
                    this.templates[i] = null;
                }
                // The record lists entries as a 2-byte count, then for each entry a kind index
                // below 80, its count and its value, each 2 bytes.
                int entryCount = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                for (i = 0; i < entryCount; i++) {
                    int j = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                    this.state[j + 131] = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                    this.state[j + 291] = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                }
                // Kinds 52 to 79 always get a count of 1 and the values 47 to 74 in order,
                // overriding anything the record gave for them.
                i = 47;
                for (int k = 52; k < 80; k++) {
                    this.state[k + 291] = i;
                    this.state[k + 131] = 1;
                    i++;
                }
                // A running prefix sum turns counts into start offsets. Counts of 2, 0 and 3 give
                // starts of 0, 2 and 2 and a running total of 5. The final total over all 80 kinds
                // sizes the sprites array.
                int l = 0;
                for (i = 0; i < 80; i++) {
                    this.state[i + 211] = l;
                    l += this.state[i + 131];
                }
                this.sprites = new Sprite[l];
                this.display.setProgress(55);
                // Both values are scaled by settings[37]; state[9] is the total height that the
                // bands below share out.
                this.state[8] = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[9] = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.state[8] *= GameConfig.settings[37];
                this.state[9] *= GameConfig.settings[37];
                // Each collider is read as a 2-byte type and two scaled 2-byte coordinates, with
                // column 3 starting at 0. The casts to short keep only 16 bits of the scaled
                // values.
                int colliderCount = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                this.colliders = new short[colliderCount][4];
                for (i = 0; i < colliderCount; i++) {
                    this.colliders[i][0] = (short) ((record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                    this.colliders[i][1] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                    this.colliders[i][2] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                    this.colliders[i][3] = 0;
                    // Per-type tallies go to state[88] for types 0 to 2, 89 for types 3 and 4, 90
                    // for type 21, 91 for types 6 to 9, 92 for type 5 and 93 for type 25; other
                    // types are not counted.
                    switch (this.colliders[i][0]) {
                        case 0: // '\0'
                        case 1: // '\001'
                        case 2: // '\002'
                            this.state[88]++;
                            break;

                        case 3: // '\003'
                        case 4: // '\004'
                            // When settings[118 + settings[43]] is below 2, types 3 and 4 are
                            // marked -1 in column 3 and left out of the state[89] tally.
                            if (GameConfig.settings[118 + GameConfig.settings[43]] < 2) {
                                this.colliders[i][3] = -1;
                                break;
                            }
                            this.state[89]++;
                            break;

                        case 6: // '\006'
                        case 7: // '\007'
                        case 8: // '\b'
                        case 9: // '\t'
                            this.state[91]++;
                            break;

                        case 5: // '\005'
                            this.state[92]++;
                            break;
                        case 21: // '\025'
                            this.state[90]++;
                            break;
                        case 25: // '\031'
                            this.state[93]++;
                            break;
                    }
                }

                this.display.setProgress(65);
                l = (record[c++] & 0xff) << 8 | (record[c++] & 0xff);
                // Each segment is a 2-byte id followed by four 2-byte values that are all scaled by
                // settings[37] and truncated to short.
                this.segments = new short[l][5];
                for (i = 0; i < l; i++) {
                    this.segments[i][0] = (short) ((record[c++] & 0xff) << 8 | (record[c++] & 0xff));
                    this.segments[i][1] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                    this.segments[i][2] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                    this.segments[i][3] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                    this.segments[i][4] = (short) (GameConfig.settings[37] * ((record[c++] & 0xff) << 8 | (record[c++] & 0xff)));
                }

                System.gc();
                // The bands array holds the top gradient bands, then one middle band at index
                // topBandCount, then the bottom gradient bands, each as a value and a height.
                int topHeight = (this.state[9] * topBandPct) / 100;
                int bottomHeight = (this.state[9] * bottomBandPct) / 100;
                this.bands = new int[topBandCount + bottomBandCount + 1][2];
                // the middle band takes whatever height the gradient bands leave
                this.bands[topBandCount][0] = GameUtil.tempIndices[this.state[117]];
                this.bands[topBandCount][1] = this.state[9];
                int band = 0;
                for (i = 0; i < topBandCount; i++) {
                    // Values step from the top value toward the middle value at i*100/topBandCount
                    // percent, so the first band is exactly the top value and the last band stops
                    // short of the middle value.
                    this.bands[band][0] = GameConfig.interpolate(GameUtil.tempIndices[this.state[116]], GameUtil.tempIndices[this.state[117]], (i * 100) / topBandCount);
                    this.bands[band][1] = topHeight / topBandCount;
                    // Every band is at least 1 high, even when the share per band rounds down to
                    // 0.
                    if (this.bands[band][1] < 1) {
                        this.bands[band][1] = 1;
                    }
                    this.bands[topBandCount][1] -= this.bands[band][1];
                    band++;
                }

                // The increment skips the middle band's slot, so the bottom bands start right
                // after it.
                band++;
                for (i = 0; i < bottomBandCount; i++) {
                    // Bottom bands step from the middle value toward the bottom value in the same
                    // way as the top bands.
                    this.bands[band][0] = GameConfig.interpolate(GameUtil.tempIndices[this.state[117]], GameUtil.tempIndices[this.state[118]], (i * 100) / bottomBandCount);
                    this.bands[band][1] = bottomHeight / bottomBandCount;
                    if (this.bands[band][1] < 1) {
                        this.bands[band][1] = 1;
                    }
                    this.bands[topBandCount][1] -= this.bands[band][1];
                    band++;
                }

            } catch (Exception exception) {
                try { inputstream.close(); } catch (Exception e) { }
                retry = true;
            } catch (Error error) {
                try { inputstream.close(); } catch (Exception e) { }
                retry = true;
            }
        } while (retry || GameConfig.settings[21] != 0);
    }

}
