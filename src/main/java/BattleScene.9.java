/*
 * Loads one event block from the bundled event.bin resource and decodes its command stream into a
 * three-level table of integers. loadEventData first skips a given number of length-prefixed
 * blocks, then reads the chosen block's 8-byte header to size the table. It walks the block's
 * bytes and writes each command's type and big-endian parameters into script[group][row][slot].
 * Its cursors and counts live in the shared state array. After a full parse it resets those
 * cursors and allocates effects, tiledSprites and dialogs. A non-null script makes every later call
 * return at once, so a block is decoded only once per instance.
 */
import java.io.DataInputStream;

/**
 * Only the event-loading path is shown; its results are left in the fields below for other members
 * of the class to read.
 */
public final class BattleScene implements Widget {
    private SnoopyRedBaron game;
    private Controls renderer;

    public static boolean loaded = false;

    /**
     * Shared integer store addressed by fixed index. Loading uses state[120] as the group cursor,
     * state[121] as the group count from the header, and state[122] as the row cursor within a
     * group. Index 271 selects the sprite table entry that loading resets.
     */
    private int[] state = new int[371];

    /**
     * Indexed as [group][row][slot]. Slot 0 holds the command type, slot 1 is cleared to 0, and
     * slots 2 onward hold that command's parameters at positions fixed by its type.
     */
    private int[][][] script;
    private int[] effects;
    private int[] tiledSprites;
    private int[] dialogs;
    /**
     * Indexed by state[271]. Loading writes values[19] and values[22] of that entry, so the array
     * and that element must exist before a parse completes.
     */
    private ShortTable[] sprites;
    private int[][] bands;

    private void loadEventData(int skipCount) {
        // Also reached after a parse that threw part way, since script is allocated before
        // parsing starts; only a failure while reading the resource leaves it null, and a later
        // call then tries again.
        if (script != null) {
            return;
        }

        byte[] header = new byte[8];
        int block = 0;
        int offset = 0;
        int width = 0;
        int height = 0;
        byte[] data = null;
        DataInputStream is = null;

        try {
            int skip = 0;
            is = new DataInputStream(getClass().getResourceAsStream("/event.bin"));

            // Skip the preceding event blocks; each header starts with the block's total length
            for (int i = 0; i < skipCount; i++) {
                is.readFully(header, 0, 8);
                skip = (header[0] & 255) << 8 | (header[1] & 255);
                // Group counts read from skipped headers land here too but are overwritten by the
                // target header below. The length is an unsigned 16-bit value, so one block,
                // header included, holds at most 65535 bytes.
                state[121] = (header[6] & 255) << 8 | (header[7] & 255);
                skip -= 8;
                is.skipBytes(skip);
            }

            // Header layout, each field an unsigned big-endian 16-bit value: total length
            // including the header, width, height, and group count.
            is.readFully(header, 0, 8);
            block = (header[0] & 255) << 8 | (header[1] & 255);
            width = (header[2] & 255) << 8 | (header[3] & 255);
            height = (header[4] & 255) << 8 | (header[5] & 255);
            state[121] = (header[6] & 255) << 8 | (header[7] & 255);
            // The stored length counts the 8 header bytes. For example, a length field of 01 00
            // gives 256, leaving 248 bytes of commands to read into data.
            block -= 8;
            data = new byte[block];
            is.readFully(data, 0, block);
            is.close();
            System.gc();
        } catch (Exception e) {
            try { is.close(); } catch (Exception e2) { }
            return;
        }
        offset = 0;
        int command_type = 0;
        int param1 = 0;
        int param2 = 0;
        // Every group gets the same number of rows, so height must cover the longest group plus
        // the row that command 0 writes after it. Each row gets width + 3 slots; for example,
        // width 7 gives slots 0 to 9, which command 14 needs because it writes slot 9.
        script = new int[state[121]][height][width + 3];
        state[120] = 0;
        state[122] = 0;
        String debugText = "";

        try {
            while (offset < block) {
                // Each command opens with an unsigned 16-bit type. Its parameter bytes follow
                // directly, and their count depends only on the type.
                command_type = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                debugText = "Block=" + state[120] + ". Command type " + command_type + ": {";
                // Each row receives exactly one command and was zero-filled when allocated, so
                // slots a command's case does not write stay 0.
                script[state[120]][state[122]][0] = command_type;
                script[state[120]][state[122]][1] = 0;

                // Parameters are either unsigned 16-bit values (0 to 65535) or signed 32-bit
                // values, both big-endian. Many 32-bit values are multiplied by 12, which wraps
                // silently if their magnitude exceeds Integer.MAX_VALUE / 12. A type with no case
                // consumes no parameter bytes, but it still occupies a row.
                switch (command_type) {
                    case 1:
                        for (int i = 0; i < 2; i++) {
                            if (i == 0) {
                                // Command 1 is 12 bytes in all. Two 32-bit values are scaled by 12
                                // into slots 2 and 3; for example, bytes 00 00 01 F4 give 500,
                                // which is stored as 6000.
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            } else if (i == 1) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        // A trailing unscaled 16-bit value goes to slot 4.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][4] = param1;
                        debugText += param1 + " ";
                        break;
                    case 2:
                        // Unlike most 32-bit parameters, this one is stored unscaled.
                        param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][2] = param1;
                        debugText += param1 + " ";
                        break;
                    case 5:
                    case 8:
                    case 10:
                    case 15:
                        // These four types share one layout: a single 16-bit value in slot 2.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][2] = param1;
                        debugText += param1 + " ";
                        break;
                    case 9:
                        // A 16-bit value goes to slot 2, then two scaled 32-bit values go to slots
                        // 3 and 4.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][2] = param1;
                        debugText += param1 + " ";
                        for (int i = 1; i < 3; i++) {
                            param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                    | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            param1 *= 12;
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                    case 18:
                        // Only slot 3 is written, so slot 2 reads as 0 for this type.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][3] = param1;
                        debugText += param1 + " ";
                        break;
                    case 16:
                        // Same layout as types 5, 8, 10 and 15, one 16-bit value in slot 2.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][2] = param1;
                        debugText += param1 + " ";
                        break;
                    case 0:
                        // Type 0 ends the current group. It leaves a 0 in slot 0 of the row after
                        // the group's last command, since that row was written above, and it does
                        // not advance the row cursor. The next command starts at row 0 of the
                        // following group.
                        state[120]++;
                        state[122] = 0;
                        break;
                    case 12:
                        for (int i = 0; i < 3; i++) {
                            // Three 16-bit values go to slots 2 to 4; slot 3 is then replaced by a
                            // value derived from it and slot 4.
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        // Only the low 13 bits of slot 3 are passed on; for example, 0x2005
                        // becomes 5.
                        param1 = script[state[120]][state[122]][3] & 8191;
                        param1 = GameUtil.getOrBuildCurve(param1, script[state[120]][state[122]][4], 12);
                        // Bit 13 (value 8192) is set on the looked-up result. The short cast keeps
                        // the low 16 bits and sign-extends bit 15, so a stored value can come out
                        // negative.
                        param1 |= 8192;
                        script[state[120]][state[122]][3] = (short)param1;
                        break;
                    case 7:
                        for (int i = 0; i < 2; i++) {
                            // Two 16-bit values go to slots 2 and 3, two scaled 32-bit values to
                            // slots 4 and 5, and two 16-bit values to slots 6 and 7. This needs
                            // width of at least 5.
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 2; i < 4; i++) {
                            if (i == 2) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            } else if (i == 3) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 4; i < 6; i++) {
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                    case 6:
                        for (int i = 0; i < 2; i++) {
                            // Slot 2 is left at 0. Two 16-bit values go to slots 3 and 4, then two
                            // 32-bit values go to slots 5 and 6 without the scaling that type 13
                            // applies to the same positions.
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 2; i < 4; i++) {
                            param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                    | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                    case 14:
                        // Type 14 is 26 bytes in all. Three 16-bit values go to slots 2 to 4, four
                        // scaled 32-bit values to slots 5 to 8 (every branch of the nested test
                        // reads the same way), and a final 16-bit value to slot 9.
                        for (int i = 0; i < 3; i++) {
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 3; i < 7; i++) {
                            if (i != 3) {
                                if (i != 5) {
                                    if (i != 4) {
                                        if (i == 6) {
                                            param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                                    | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                            param1 *= 12;
                                        }
                                    } else {
                                        param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                                | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                        param1 *= 12;
                                    }
                                } else {
                                    param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                            | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                    param1 *= 12;
                                }
                            } else {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][9] = param1;
                        debugText += param1 + " ";
                        break;
                    case 13:
                        for (int i = 0; i < 2; i++) {
                            // Same field order as type 7 but shifted one slot right, into slots 3
                            // to 8, so slot 2 stays 0 and width must be at least 6.
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 2; i < 4; i++) {
                            if (i == 2) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            } else if (i == 3) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        for (int i = 4; i < 6; i++) {
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                    case 4:
                        // A 16-bit value goes to slot 2 and an unscaled 32-bit value to slot 3.
                        // Four scaled 32-bit values follow, then one more unscaled 32-bit value.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][2] = param1;
                        debugText += param1 + " ";
                        param2 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][3] = param2;
                        debugText += param2 + " ";

                        // Both branches read alike, so slots 4 to 7 each get a 32-bit value times
                        // 12.
                        for (int i = 2; i < 6; i++) {
                            if (i == 2 || i == 4) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            } else {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        // The last 32-bit value goes to slot 8 unscaled; type 4 is 26 bytes in
                        // all.
                        param2 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][8] = param2;
                        debugText += param2 + " ";
                        break;
                    case 11:
                        for (int i = 0; i < 3; i++) {
                            // Three 16-bit values go to slots 2 to 4, the same layout as the first
                            // part of type 12 but without the lookup.
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 2] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                    case 3:
                        // A 16-bit value goes to slot 3, leaving slot 2 at 0. Two scaled 32-bit
                        // values go to slots 4 and 5, and two 16-bit values to slots 6 and 7.
                        param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                        script[state[120]][state[122]][3] = param1;
                        debugText += param1 + " ";

                        for (int i = 1; i < 3; i++) {
                            if (i == 1) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            } else if (i == 2) {
                                param1 = ((data[offset++] & 255) << 24) | ((data[offset++] & 255) << 16)
                                        | ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                                param1 *= 12;
                            }
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }

                        for (int i = 3; i < 5; i++) {
                            param1 = ((data[offset++] & 255) << 8) | (data[offset++] & 255);
                            script[state[120]][state[122]][i + 3] = param1;
                            debugText += param1 + " ";
                        }
                        break;
                }

                // Only real commands take a row; type 0 has already moved the cursor to the next
                // group.
                if (command_type != 0) {
                    state[122]++;
                }
                debugText += "}";
            }
        } catch (Exception e) {
            // Truncated data or a group with more rows or slots than the header allows ends the
            // parse here. The table stays partly filled and the resets below do not run.
            return;
        }
        // Both cursors are rewound to the first row of the first group, and the other counters get
        // their starting values for reading the table from its start.
        state[123] = 1;
        state[124] = 0;
        state[122] = 0;
        state[120] = 0;
        state[125] = 1;
        // Each successful load replaces these arrays with new zero-filled ones, so values from any
        // earlier run are dropped.
        effects = new int[8];
        state[128] = 0;
        tiledSprites = new int[7];
        state[129] = 0;
        dialogs = new int[11];
        state[130] = 0;
        // This line is outside the try blocks, so a null sprites array or a null entry at
        // state[271] raises an exception to the caller.
        sprites[state[271]].values[19] = -1;
        sprites[state[271]].values[22] = 0;
        System.gc();
    }
}
