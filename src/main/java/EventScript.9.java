/**
 * Runs a scripted sequence one tick per call, block by block, from a table of command rows, and
 * also fills label rows for bonus messages. runScriptStep waits until every started row of the
 * current block has finished. It also waits for any curve on the watched sprite to end. It then
 * advances state[120] and sets up the next block's rows before ticking them in the same call. The
 * rows act on shared state: the position pair state[10]/state[11], sprites found through the slot
 * map at state[211 + id], and the flat rectangle, tile and text tables, which grow by one entry
 * when a new id appears. All progress lives in the state array and in slots 1 and 2 of each
 * command row, so each call resumes where the last one stopped.
 */
public final class EventScript implements Drawable {
    private SnoopyRedBaron game;
    /**
     * Receives the select calls from opcodes 16 and 17; opcode 17 passes -1.
     */
    private GameData gameData;
    private TextLabel renderer;
    /**
     * Integer registers that hold all script progress. runScriptStep uses 120 to 125 for block
     * position, flags and fade progress, 128 to 130 for table counts, 10 and 11 for a position
     * pair, 211 onward as an id-to-sprite-slot map and 272 for the watched sprite slot;
     * addBonusLine uses 99 as its next free label row.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    /**
     * Script indexed as [block][row][slot]: slot 0 is the opcode, slot 1 a done flag, slot 2 a
     * countdown lowered by 100 per tick, and the higher slots hold arguments or steps computed at
     * setup. Each block must end with a row whose opcode is 0.
     */
    private int[][][] commands;
    /**
     * Flat rectangle table, 8 ints per entry, with the entry count in state[128]; it is replaced
     * by a larger copy each time a new id is added.
     */
    private int[] rects;
    /**
     * Flat tile table, 7 ints per entry, with the entry count in state[129]; it grows the same way
     * as the rectangle table.
     */
    private int[] tiles;
    /**
     * Flat text table, 11 ints per entry, with the entry count in state[130].
     */
    private int[] texts;
    /**
     * All wrapped lines of every text entry, stored back to back; an entry finds its own lines
     * through the start index and count kept in its slots 9 and 8.
     */
    private String[] wrappedLines;
    /**
     * Addressed by slot numbers taken from state[211 + id] and state[272], not directly by script
     * ids.
     */
    private Sprite[] sprites;
    private int[][] bands;
    /**
     * One row per wrapped message line: column 0 holds the line text and column 1 the value, which
     * addBonusLine fills only on a message's last line.
     */
    private String[][] labels = new String[22][3];
    /**
     * Counts messages added, not label rows.
     */
    private int bonusCount = 0;
    public static boolean cheatUsed = false;

    // Advances the running script by one tick; returns 1 once the last block has finished.
    private int runScriptStep() {
        try {
            // state[123] is 0 while a block is running. The completion check below runs only then,
            // and the setup branch runs only when state[123] is nonzero.
            if (this.state[123] == 0) {
                int allDone = 1;

                // state[122] is the block's row count set during setup, so only rows before the
                // terminating opcode 0 are checked; a single row with done flag 0 keeps the block
                // open.
                for(int row = 0; row < this.state[122]; ++row) {
                    if (this.commands[this.state[120]][row][1] == 0) {
                        allDone = 0;
                    }
                }

                short[] spr;
                // The sprite in slot state[272] can also hold the block open. While its curve
                // index params[19] is 0 or more, the block waits until its point index params[22]
                // reaches the curve's last point.
                if ((spr = this.sprites[this.state[272]].params)[19] >= 0) {
                    if (spr[22] < GameResources.getCurvePointCount(spr[19]) - 1) {
                        allDone = 0;
                    }

                    // When the curve ends it is cleared and the block finishes even if some rows
                    // are still unfinished, because allDone is forced back to 1.
                    if (spr[22] >= GameResources.getCurvePointCount(spr[19]) - 1) {
                        spr[19] = -1;
                        spr[22] = 0;
                        allDone = 1;
                        this.state[123] = 1;
                    }
                } else if (this.state[125] == 0) {
                    allDone = 0;
                }

                // Advancing state[120] and setting state[123] here makes the setup branch below
                // prepare the next block in this same call.
                if (allDone == 1) {
                    this.state[123] = 1;
                    ++this.state[120];
                }
            }

            if (this.state[123] != 0) {
                // state[121] is the block count. Past the last block the script clears its block
                // index, row count and fade progress and reports completion. state[123] stays
                // nonzero, so the next call skips the check and sets up block 0 again.
                if (this.state[120] > this.state[121] - 1) {
                    this.state[124] = 0;
                    this.state[122] = 0;
                    this.state[120] = 0;
                    return 1;
                }

                // Setup walks the rows in order from row 0 until it meets opcode 0, clearing each
                // done flag and loading countdowns; state[122] ends as the index of that
                // terminating row, which is the block's row count.
                this.state[123] = 0;
                this.state[122] = 0;
                int op = this.commands[this.state[120]][this.state[122]][0];

                while(op != 0) {
                    this.commands[this.state[120]][this.state[122]][1] = 0;
                    switch (op) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            break;
                        case 3:
                            // Opcode 3 moves the position pair toward target ([4], [5]) over
                            // duration [3]. The per-tick step is 100 times the whole-number
                            // quotient of distance by duration: with state[10] at 0, target 25600
                            // and duration 1000, [6] becomes 100 * 25 = 2500. An axis whose target
                            // matches the current value after shifting out the low 8 bits keeps
                            // whatever step [6] or [7] already held.
                            this.commands[this.state[120]][this.state[122]][2] = this.commands[this.state[120]][this.state[122]][3];
                            if (this.commands[this.state[120]][this.state[122]][4] >> 8 != this.state[10] >> 8) {
                                this.commands[this.state[120]][this.state[122]][6] = 100 * ((this.commands[this.state[120]][this.state[122]][4] - this.state[10]) / this.commands[this.state[120]][this.state[122]][3]);
                            }

                            if (this.commands[this.state[120]][this.state[122]][5] >> 8 != this.state[11] >> 8) {
                                this.commands[this.state[120]][this.state[122]][7] = 100 * ((this.commands[this.state[120]][this.state[122]][5] - this.state[11]) / this.commands[this.state[120]][this.state[122]][3]);
                            }

                            op = this.commands[this.state[120]][++this.state[122]][0];
                            continue;
                        case 6:
                            // Opcode 6 loads its countdown from the duration in [4].
                            this.commands[this.state[120]][this.state[122]][2] = this.commands[this.state[120]][this.state[122]][4];
                            break;
                        case 13:
                            // Opcode 13 does for a sprite what opcode 3 does for the position
                            // pair: sprite id [3], duration [4], target x [5] and y [6]. Its steps
                            // go to [7] and [8] and are mirrored into the sprite's params[17] and
                            // params[18]. Unlike opcode 3 it compares full coordinates, not
                            // shifted ones.
                            this.commands[this.state[120]][this.state[122]][2] = this.commands[this.state[120]][this.state[122]][4];
                            if (this.commands[this.state[120]][this.state[122]][5] != this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].x) {
                                this.commands[this.state[120]][this.state[122]][7] = 100 * ((this.commands[this.state[120]][this.state[122]][5] - this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].x) / this.commands[this.state[120]][this.state[122]][4]);
                                this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].params[17] = (short) this.commands[this.state[120]][this.state[122]][7];
                            }

                            if (this.commands[this.state[120]][this.state[122]][6] != this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].y) {
                                this.commands[this.state[120]][this.state[122]][8] = 100 * ((this.commands[this.state[120]][this.state[122]][6] - this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].y) / this.commands[this.state[120]][this.state[122]][4]);
                                this.sprites[this.state[211 + this.commands[this.state[120]][this.state[122]][3]]].params[18] = (short) this.commands[this.state[120]][this.state[122]][8];
                            }

                            op = this.commands[this.state[120]][++this.state[122]][0];
                            continue;
                        case 18:
                            // Opcode 18 is a plain wait whose countdown starts from [3].
                            this.commands[this.state[120]][this.state[122]][2] = this.commands[this.state[120]][this.state[122]][3];
                            break;
                        default:
                            continue;
                    }

                    op = this.commands[this.state[120]][++this.state[122]][0];
                }

                // Requested once per block, right after its rows are set up.
                System.gc();
            }

            // Rows tick only in a call where the block is running, including the call that just
            // set it up. Rows already marked done are skipped, so each one-shot opcode acts only
            // once per block run.
            for(int row = 0; row < this.state[122] && this.state[123] == 0; ++row) {
                if (this.commands[this.state[120]][row][1] != 1) {
                    switch (this.commands[this.state[120]][row][0]) {
                        case 1:
                            // Opcode 1 sets the position pair at once from [2] and [3].
                            this.state[10] = this.commands[this.state[120]][row][2];
                            this.state[11] = this.commands[this.state[120]][row][3];
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 2:
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 3:
                            // Each tick takes 100 from the countdown. In the opcode 3 example the
                            // first nine ticks add 2500 each, reaching 22500, and on the tenth the
                            // countdown hits 0 and state[10] snaps to 25600.
                            this.commands[this.state[120]][row][2] -= 100;
                            if (this.commands[this.state[120]][row][2] <= 0) {
                                // On expiry only an axis with a nonzero step is snapped to its
                                // target, so an axis that was not meant to move keeps its value.
                                if (this.commands[this.state[120]][row][6] != 0) {
                                    this.state[10] = this.commands[this.state[120]][row][4];
                                }

                                if (this.commands[this.state[120]][row][7] != 0) {
                                    this.state[11] = this.commands[this.state[120]][row][5];
                                }

                                this.commands[this.state[120]][row][1] = 1;
                                break;
                            }

                            this.state[10] += this.commands[this.state[120]][row][6];
                            this.state[11] += this.commands[this.state[120]][row][7];
                            // Clamping stops an axis at its target instead of overshooting. Once
                            // both axes sit exactly on target, the row finishes before its
                            // countdown runs out.
                            if (this.commands[this.state[120]][row][6] > 0) {
                                if (this.state[10] > this.commands[this.state[120]][row][4]) {
                                    this.state[10] = this.commands[this.state[120]][row][4];
                                }
                            } else if (this.commands[this.state[120]][row][6] < 0 && this.state[10] < this.commands[this.state[120]][row][4]) {
                                this.state[10] = this.commands[this.state[120]][row][4];
                            }

                            if (this.commands[this.state[120]][row][7] > 0) {
                                if (this.state[11] > this.commands[this.state[120]][row][5]) {
                                    this.state[11] = this.commands[this.state[120]][row][5];
                                }
                            } else if (this.commands[this.state[120]][row][7] < 0 && this.state[11] < this.commands[this.state[120]][row][5]) {
                                this.state[11] = this.commands[this.state[120]][row][5];
                            }

                            if (this.state[10] == this.commands[this.state[120]][row][4] && this.state[11] == this.commands[this.state[120]][row][5]) {
                                this.commands[this.state[120]][row][1] = 1;
                            }
                            break;
                        case 4: {
                            // Rectangles are stored flat, 8 ints per entry: seven command arguments
                            // at 0..6, with the id at 0, and an active flag at 7. state[128] is
                            // the entry count. A matching id is overwritten in place and
                            // reactivated, and only the first match is used.
                            int found = -1;
                            if (this.state[128] != 0) {
                                for (int i = 0; i < this.state[128] && found == -1; ++i) {
                                    if (this.rects[i << 3] == this.commands[this.state[120]][row][2]) {
                                        found = i;
                                        this.rects[(i << 3) + 7] = 1;

                                        for (int n = 0; n < 7; ++n) {
                                            this.rects[(i << 3) + n] = this.commands[this.state[120]][row][n + 2];
                                        }
                                    }
                                }
                            }

                            if (found == -1) {
                                // Shift binds looser than addition, so this allocates (count + 1)
                                // * 8 ints. The old entries are copied first, then the new one is
                                // appended with its active flag set.
                                int[] grown = new int[this.state[128] + 1 << 3];
                                int pos = 0;

                                for (int n = 0; n < this.state[128] << 3; ++n) {
                                    grown[pos++] = this.rects[n];
                                }

                                for (int n = 0; n < 7; ++n) {
                                    grown[pos++] = this.commands[this.state[120]][row][n + 2];
                                }

                                grown[pos] = 1;
                                this.rects = new int[this.state[128] + 1 << 3];
                                System.arraycopy(grown, 0, this.rects, 0, this.state[128] + 1 << 3);
                                ++this.state[128];
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        }
                        case 5:
                            // Deactivates every rectangle with this id rather than removing it, so
                            // the entry can be reused by a later case 4.
                            for (int i2 = 0; i2 < this.state[128]; ++i2) {
                                if (this.rects[i2 << 3] == this.commands[this.state[120]][row][2]) {
                                    this.rects[(i2 << 3) + 7] = 0;
                                }
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 6: {
                            // Fades a rectangle's value at slot 1 from [5] to [6]. state[124] is a
                            // shared 0..100 progress counter, raised each tick by 100 / (duration
                            // / 100). For example, a duration of 1000 gives steps of 10, reaching
                            // 100 in 10 ticks. A duration of 10000 or more steps by 1 per tick.
                            this.commands[this.state[120]][row][2] -= 100;
                            int found = -1;

                            for (int i = 0; i < this.state[128] && found == -1; ++i) {
                                if (this.rects[i << 3] == this.commands[this.state[120]][row][3]) {
                                    found = i;
                                    this.rects[(i << 3) + 7] = 1;
                                }
                            }

                            if (this.commands[this.state[120]][row][2] <= 0) {
                                // When the countdown ends, slot 1 gets the exact end value and the
                                // shared progress returns to 0 for the next fade.
                                this.rects[(found << 3) + 1] = this.commands[this.state[120]][row][6];
                                this.state[124] = 0;
                                this.commands[this.state[120]][row][1] = 1;
                                break;
                            }

                            if (this.commands[this.state[120]][row][4] / 100 >= 100) {
                                ++this.state[124];
                            } else {
                                this.state[124] += 100 / (this.commands[this.state[120]][row][4] / 100);
                            }

                            if (this.state[124] > 100) {
                                this.state[124] = 100;
                            }

                            // Before that, slot 1 follows GameData.interpolate from [5] to [6],
                            // with the progress capped at 100 as its third argument.
                            this.rects[(found << 3) + 1] = GameData.interpolate(this.commands[this.state[120]][row][5], this.commands[this.state[120]][row][6], this.state[124]);
                            break;
                        }
                        case 7: {
                            // Tiles use the same scheme as rectangles with 7 ints per entry: six
                            // arguments at 0..5, with the id at 0, and an active flag at 6.
                            // state[129] is the count.
                            int found = -1;
                            if (this.state[129] != 0) {
                                for (int i = 0; i < this.state[129] && found == -1; ++i) {
                                    if (this.tiles[i * 7] == this.commands[this.state[120]][row][2]) {
                                        found = i;
                                        this.tiles[i * 7 + 6] = 1;

                                        for (int n = 0; n < 6; ++n) {
                                            this.tiles[i * 7 + n] = this.commands[this.state[120]][row][n + 2];
                                        }
                                    }
                                }
                            }

                            if (found == -1) {
                                // Same growth as the rectangle table: the old entries are copied,
                                // then the new entry is appended and flagged active.
                                int[] grown = new int[(this.state[129] + 1) * 7];
                                int pos = 0;

                                for (int n = 0; n < this.state[129] * 7; ++n) {
                                    grown[pos++] = this.tiles[n];
                                }

                                for (int n = 0; n < 6; ++n) {
                                    grown[pos++] = this.commands[this.state[120]][row][n + 2];
                                }

                                grown[pos] = 1;
                                this.tiles = new int[(this.state[129] + 1) * 7];
                                System.arraycopy(grown, 0, this.tiles, 0, (this.state[129] + 1) * 7);
                                ++this.state[129];
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        }
                        case 8:
                            // Like opcode 5 for rectangles, this only clears the active flag of
                            // matching tiles and keeps their data for a later opcode 7.
                            for (int i3 = 0; i3 < this.state[129]; ++i3) {
                                if (this.tiles[i3 * 7] == this.commands[this.state[120]][row][2]) {
                                    this.tiles[i3 * 7 + 6] = 0;
                                }
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 9: {
                            // The slot is read before spawnSprite runs, so the mode and update
                            // calls target the slot mapped before placement.
                            int sprSlot = this.state[211 + this.commands[this.state[120]][row][2]];
                            this.spawnSprite(this.commands[this.state[120]][row][2], -1, this.commands[this.state[120]][row][3], this.commands[this.state[120]][row][4]);
                            this.setSpriteState(sprSlot, 1, -1, -1);
                            this.queueSpriteSlots(sprSlot);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        }
                        case 10:
                            // Opcode 10 passes mode 0 to setSpriteState for the mapped slot, where
                            // opcode 9 passes 1.
                            this.setSpriteState(this.state[211 + this.commands[this.state[120]][row][2]], 0, -1, -1);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 11:
                            // Opcode 11 writes value [4] into params[23 + [3] - 1], so [3] counts
                            // from 1: with [3] = 1 the value lands in params[23]. It also sets
                            // params[7] and queues the slot.
                            this.sprites[this.state[211 + this.commands[this.state[120]][row][2]]].params[7] = 1;
                            this.sprites[this.state[211 + this.commands[this.state[120]][row][2]]].params[23 + (this.commands[this.state[120]][row][3] - 1)] = (short) this.commands[this.state[120]][row][4];
                            this.queueSpriteSlots(this.state[211 + this.commands[this.state[120]][row][2]]);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 12: {
                            int sprSlot = this.state[211 + this.commands[this.state[120]][row][2]];
                            short[] params = this.sprites[sprSlot].params;
                            // Only the low 13 bits of [3] select the curve, since 8191 is 2^13 -
                            // 1.
                            short curve = (short) (this.commands[this.state[120]][row][3] & 8191);
                            params[7] = 1;
                            params[19] = curve;
                            // Restarting at point 0 places the sprite at its origin, params[20]
                            // and params[21] shifted left by 8, plus the curve's first point. If
                            // this sprite is the one in state[272], the block now waits for this
                            // curve to end.
                            params[22] = 0;
                            this.sprites[sprSlot].x = (params[20] << 8) + GameResources.getCurveX(params[19], params[22]);
                            this.sprites[sprSlot].y = (params[21] << 8) + GameResources.getCurveY(params[19], params[22]);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        }
                        case 13:
                            // The countdown works as for opcode 3. With duration 500 and a target
                            // 2560 to the right of the sprite, setup gives a step of 100 * (2560 /
                            // 500) = 500. Four ticks move it 2000, and the fifth snaps x to the
                            // target and clears the sprite's step params.
                            this.commands[this.state[120]][row][2] -= 100;
                            if (this.commands[this.state[120]][row][2] <= 0) {
                                if (this.commands[this.state[120]][row][7] != 0) {
                                    this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x = this.commands[this.state[120]][row][5];
                                }

                                if (this.commands[this.state[120]][row][8] != 0) {
                                    this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y = this.commands[this.state[120]][row][6];
                                }

                                this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].params[17] = 0;
                                this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].params[18] = 0;
                                this.commands[this.state[120]][row][1] = 1;
                                break;
                            }

                            // While the sprite moves, params[7] is set again on every tick.
                            this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].params[7] = 1;
                            this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x += this.commands[this.state[120]][row][7];
                            this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y += this.commands[this.state[120]][row][8];
                            if (this.commands[this.state[120]][row][7] > 0) {
                                if (this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x > this.commands[this.state[120]][row][5]) {
                                    this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x = this.commands[this.state[120]][row][5];
                                }
                            } else if (this.commands[this.state[120]][row][7] < 0 && this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x < this.commands[this.state[120]][row][5]) {
                                this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x = this.commands[this.state[120]][row][5];
                            }

                            if (this.commands[this.state[120]][row][8] > 0) {
                                if (this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y > this.commands[this.state[120]][row][6]) {
                                    this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y = this.commands[this.state[120]][row][6];
                                }
                            } else if (this.commands[this.state[120]][row][8] < 0 && this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y < this.commands[this.state[120]][row][6]) {
                                this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y = this.commands[this.state[120]][row][6];
                            }

                            if (this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].x == this.commands[this.state[120]][row][5] && this.sprites[this.state[211 + this.commands[this.state[120]][row][3]]].y == this.commands[this.state[120]][row][6]) {
                                this.commands[this.state[120]][row][1] = 1;
                            }
                            break;
                        case 14: {
                            // Text entries use 11 ints each. Slots 0..7 hold command arguments,
                            // with the id at 0. Slot 8 holds the wrapped line count, slot 9 the
                            // index of the first line in wrappedLines, and slot 10 the active flag. An
                            // existing id is only reactivated and its text is not laid out again.
                            int found = -1;
                            if (this.state[130] != 0) {
                                for (int i = 0; i < this.state[130] && found == -1; ++i) {
                                    if (this.texts[i * 11] == this.commands[this.state[120]][row][2]) {
                                        found = i;
                                        this.texts[i * 11 + 10] = 1;
                                    }
                                }
                            }

                            if (found == -1) {
                                int[] grown = new int[(this.state[130] + 1) * 11];
                                int pos = 0;

                                for (int n = 0; n < this.state[130] * 11; ++n) {
                                    grown[pos++] = this.texts[n];
                                }

                                for (int n = 0; n < 8; ++n) {
                                    grown[pos++] = this.commands[this.state[120]][row][n + 2];
                                }

                                // The wrapped lines are appended to wrappedLines. Each entry records
                                // where its lines start, so wrappedLines only ever grows while entries
                                // exist.
                                Object[] layout = GameResources.wrapSingle(this.commands[this.state[120]][row][4], GameResources.textStrings[this.commands[this.state[120]][row][3]], this.commands[this.state[120]][row][7] >> 8);
                                String[] lines = (String[]) layout[0];
                                grown[pos++] = lines.length;
                                if (this.wrappedLines != null) {
                                    // For example, if wrappedLines already holds 5 lines and the
                                    // new text wraps to 3, the entry records 3 and 5, and
                                    // wrappedLines grows to 8 with the new lines at 5 to 7.
                                    grown[pos++] = this.wrappedLines.length;
                                    String[] merged = new String[this.wrappedLines.length + lines.length];
                                    int from = 0;
                                    System.arraycopy(this.wrappedLines, 0, merged, 0, this.wrappedLines.length);

                                    for (int n = this.wrappedLines.length; n < this.wrappedLines.length + lines.length; ++n) {
                                        merged[n] = lines[from++];
                                    }

                                    this.wrappedLines = new String[this.wrappedLines.length + lines.length];
                                    System.arraycopy(merged, 0, this.wrappedLines, 0, this.wrappedLines.length);
                                } else {
                                    // With no earlier text the entry starts at index 0 of wrappedLines.
                                    grown[pos++] = 0;
                                    this.wrappedLines = new String[lines.length];

                                    for (int n = 0; n < lines.length; ++n) {
                                        this.wrappedLines[n] = lines[n];
                                    }
                                }

                                grown[pos] = 1;
                                this.texts = new int[(this.state[130] + 1) * 11];
                                System.arraycopy(grown, 0, this.texts, 0, (this.state[130] + 1) * 11);
                                ++this.state[130];
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        }
                        case 15:
                            // Hides every text entry with this id while keeping its lines in
                            // wrappedLines.
                            for (int i4 = 0; i4 < this.state[130]; ++i4) {
                                if (this.texts[i4 * 11] == this.commands[this.state[120]][row][2]) {
                                    this.texts[i4 * 11 + 10] = 0;
                                }
                            }

                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 16:
                            this.gameData.select(this.commands[this.state[120]][row][2]);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 17:
                            this.gameData.select(-1);
                            this.commands[this.state[120]][row][1] = 1;
                            break;
                        case 18:
                            // Opcode 18 counts down 100 per tick: starting from 250 it reads 150,
                            // 50, then -50, finishing on the third tick and holding its block open
                            // until then.
                            this.commands[this.state[120]][row][2] -= 100;
                            if (this.commands[this.state[120]][row][2] <= 0) {
                                this.commands[this.state[120]][row][1] = 1;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            return 0;
        } catch (Exception e) {
            // Any exception during a tick returns 0, so the caller sees the script as still
            // running; state written before the exception is kept as it is.
            return 0;
        }
    }

    /**
     * Wraps the message and stores one label row per line, with state[99] as the next free row.
     * Only the last line of a message carries its value in column 1, and earlier lines get an
     * empty string. labels has 22 rows, so the callers must keep the total wrapped lines within
     * that.
     */
    private void addBonusLine(String message, int type, int width, int value) {
        // wrapText gets a fixed first argument of 0 and the caller's width; each returned line
        // takes the next free label row.
        String[] text = GameResources.wrapText(0, message, width);

        for(int j = 0; j < text.length; ++j) {
            this.labels[this.state[99]][0] = text[j];
            this.labels[this.state[99]][1] = "";
            ++this.state[99];
        }
        // After the loop, state[99] - 1 is the row of the message's last line. A message wrapped
        // to 3 lines from row 4 fills rows 4 to 6, leaves state[99] at 7 and puts the value in row
        // 6.
        this.labels[this.state[99] - 1][1] = "" + value;
        ++this.bonusCount;
    }


}
