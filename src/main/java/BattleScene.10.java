/**
 * Plays a scripted battle sequence one tick per call. runScript walks the steps of script: it
 * prepares each step's entries once, then advances them on every call until the step completes,
 * and prepares the next step in that same call. Entries set or glide a position pair held in
 * state[10] and state[11], start, stop and interpolate records in the effects, tiledSprites and dialogs
 * tables, spawn and move sprites, append wrapped text to dialogText and wait on timers. The int
 * array state is the shared store: state[120] is the current step, state[121] the step count,
 * state[122] the entries in the step, and state[123] whether the step still needs preparing.
 * addMessage separately fills rows of menuItems from wrapped text, using state[99] as the next
 * free row.
 */
public final class BattleScene implements Widget {
    private SnoopyRedBaron game;
    private GameConfig display;
    private Controls controls;
    /**
     * Shared store indexed by fixed slots: runScript uses 10–11 (position pair), 120–125 (step
     * control and progress), 128–130 (record counts), 211 onward (sprite slot to sprites index)
     * and 271 (the sprite whose curve gates step completion), and addMessage uses 99.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    /**
     * Script laid out as [step][entry][field]: field 0 is the command, and 0 ends the step's entry
     * list; field 1 is the entry's done flag; fields 2 onward are arguments, some of which are
     * overwritten with running countdowns and per-tick steps.
     */
    private int[][][] script;
    /**
     * Records of eight ints: slots 0–6 copy entry fields 2–8, with slot 0 as the id, and slot 7 is
     * an active flag; state[128] holds the record count.
     */
    private int[] effects;
    /**
     * Records of seven ints: slots 0–5 copy entry fields 2–7, with slot 0 as the id, and slot 6 is
     * an active flag; state[129] holds the count.
     */
    private int[] tiledSprites;
    /**
     * Records of eleven ints: slots 0–7 copy entry fields 2–9, slot 8 is the number of wrapped
     * lines, slot 9 is the index of the first of them in dialogText, and slot 10 is an active
     * flag; state[130] holds the count.
     */
    private int[] dialogs;
    /**
     * Pool of wrapped lines that only grows here; each dialogs record points into it by offset and
     * length.
     */
    private String[] dialogText;
    /**
     * Reached through state[211 + slot]; runScript reads and writes values entries 7, 17 to 22 and
     * 23 onward, as well as originX and originY.
     */
    private ShortTable[] sprites;
    private int[][] bands;
    /**
     * 22 rows: column 0 holds a wrapped line and column 1 holds its tag or an empty string.
     */
    private String[][] menuItems = new String[22][3];
    /**
     * Incremented once per addMessage call, however many rows the message wrapped to.
     */
    private int count = 0;
    public static boolean paused = false;

    // Runs one tick of the current script step; returns 1 once every step has run.
    private int runScript() {
        // Any exception thrown during the tick is caught and reported as 0, the same result as a
        // tick where the script is still running.
        try {
            // Completion check for a step that is already prepared: every entry must have its done
            // flag set.
            if (state[123] == 0) {
                boolean stepDone = true;
                for (int i = 0; i < state[122]; i++) {
                    if (script[state[120]][i][1] == 0) {
                        stepDone = false;
                    }
                }
                short[] values;
                // The sprite at sprites[state[271]] also gates the step. While its curve
                // (values[19] nonnegative) has not reached its last point, the step is held.
                // Reaching that point clears the curve and ends the step even if other entries are
                // still pending.
                if ((values = sprites[state[271]].values)[19] >= 0) {
                    if (values[22] < GameUtil.getCurvePointCount(values[19]) - 1) {
                        stepDone = false;
                    }
                    if (values[22] >= GameUtil.getCurvePointCount(values[19]) - 1) {
                        values[19] = -1;
                        values[22] = 0;
                        stepDone = true;
                        state[123] = 1;
                    }
                } else if (state[125] == 0) {
                    stepDone = false;
                }
                // Advancing state[120] here lets the preparation block below set up the next step
                // in this same call.
                if (stepDone) {
                    state[123] = 1;
                    state[120]++;
                }
            }
            // Preparation block. Once the last step has finished, it resets the step counters and
            // reports 1 instead.
            if (state[123] != 0) {
                // Example: with state[121] = 3, steps 0, 1 and 2 run, and the call that moves
                // state[120] to 3 returns 1.
                if (state[120] > state[121] - 1) {
                    state[124] = 0;
                    state[122] = 0;
                    state[120] = 0;
                    return 1;
                }
                state[123] = 0;
                state[122] = 0;
                // Walks entries until a command of 0, clearing each done flag and turning
                // durations into countdowns; state[122] ends as the number of entries in the step.
                int command = script[state[120]][state[122]][0];
                while (command != 0) {
                    script[state[120]][state[122]][1] = 0;
                    switch (command) {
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
                        // Linear move of the position pair. Field 2 becomes a countdown from the
                        // duration in field 3, and fields 6 and 7 become per-tick steps toward the
                        // targets in fields 4 and 5. An axis gets a step only when its target and
                        // current value differ after dropping the low 8 bits.
                        case 3:
                            script[state[120]][state[122]][2] = script[state[120]][state[122]][3];
                            if (script[state[120]][state[122]][4] >> 8 != state[10] >> 8) {
                                // Example: target 6400, current 1280 and duration 500 give 50 *
                                // (5120 / 500) = 50 * 10 = 500 per tick. The integer division
                                // drops the remainder, which the final snap to the target absorbs.
                                script[state[120]][state[122]][6] = 50 * ((script[state[120]][state[122]][4] - state[10]) / script[state[120]][state[122]][3]);
                            }
                            if (script[state[120]][state[122]][5] >> 8 != state[11] >> 8) {
                                script[state[120]][state[122]][7] = 50 * ((script[state[120]][state[122]][5] - state[11]) / script[state[120]][state[122]][3]);
                            }
                            command = script[state[120]][++state[122]][0];
                            continue;
                        // Field 4 is the duration of an interpolation of an effects record's
                        // second slot.
                        case 6:
                            script[state[120]][state[122]][2] = script[state[120]][state[122]][4];
                            break;
                        // Same as command 3 but for a sprite. Field 3 picks the sprite slot, field
                        // 4 is the duration, fields 5 and 6 are the target origin, and fields 7
                        // and 8 are the per-tick steps, which are also mirrored into the sprite's
                        // values 17 and 18.
                        case 13:
                            script[state[120]][state[122]][2] = script[state[120]][state[122]][4];
                            if (script[state[120]][state[122]][5] != sprites[state[211 + script[state[120]][state[122]][3]]].originX) {
                                script[state[120]][state[122]][7] = ((script[state[120]][state[122]][5] - sprites[state[211 + script[state[120]][state[122]][3]]].originX) / script[state[120]][state[122]][4]) * 50;
                                sprites[state[211 + script[state[120]][state[122]][3]]].values[17] = (short) script[state[120]][state[122]][7];
                            }
                            if (script[state[120]][state[122]][6] != sprites[state[211 + script[state[120]][state[122]][3]]].originY) {
                                script[state[120]][state[122]][8] = ((script[state[120]][state[122]][6] - sprites[state[211 + script[state[120]][state[122]][3]]].originY) / script[state[120]][state[122]][4]) * 50;
                                sprites[state[211 + script[state[120]][state[122]][3]]].values[18] = (short) script[state[120]][state[122]][8];
                            }
                            command = script[state[120]][++state[122]][0];
                            continue;
                        // Plain wait: the duration in field 3 becomes the countdown.
                        case 18:
                            script[state[120]][state[122]][2] = script[state[120]][state[122]][3];
                            break;
                        default:
                            continue;
                    }
                    command = script[state[120]][++state[122]][0];
                }
                // Requests a collection once per prepared step, not on every tick.
                System.gc();
            }
            // Execution loop. Instant commands set their done flag at once. Commands 3, 6, 13 and
            // 18 count field 2 down by 50 per call and finish when it reaches zero or, for moves,
            // when the target is met.
            for (int entry = 0; entry < state[122] && state[123] == 0; entry++) {
                if (script[state[120]][entry][1] != 1) {
                    switch (script[state[120]][entry][0]) {
                        case 1:
                            // Sets the position pair directly from fields 2 and 3.
                            state[10] = script[state[120]][entry][2];
                            state[11] = script[state[120]][entry][3];
                            script[state[120]][entry][1] = 1;
                            break;
                        case 2:
                            script[state[120]][entry][1] = 1;
                            break;
                        case 3:
                            // Trace with the example above: the countdown goes 450, 400 … 50 over
                            // nine calls, adding 500 each time to reach 5780. On the tenth call it
                            // hits 0 and the position snaps to 6400.
                            script[state[120]][entry][2] = script[state[120]][entry][2] - 50;
                            if (script[state[120]][entry][2] <= 0) {
                                // The snap is applied only on an axis that was given a nonzero
                                // step.
                                if (script[state[120]][entry][6] != 0) {
                                    state[10] = script[state[120]][entry][4];
                                }
                                if (script[state[120]][entry][7] != 0) {
                                    state[11] = script[state[120]][entry][5];
                                }
                                script[state[120]][entry][1] = 1;
                                break;
                            } else {
                                state[10] = state[10] + script[state[120]][entry][6];
                                state[11] = state[11] + script[state[120]][entry][7];
                                // Clamping keeps a step from carrying the position past its target
                                // in either direction. Once both axes sit on their targets, the
                                // entry finishes before its countdown runs out.
                                if (script[state[120]][entry][6] > 0) {
                                    if (state[10] > script[state[120]][entry][4]) {
                                        state[10] = script[state[120]][entry][4];
                                    }
                                } else if (script[state[120]][entry][6] < 0 && state[10] < script[state[120]][entry][4]) {
                                    state[10] = script[state[120]][entry][4];
                                }
                                if (script[state[120]][entry][7] > 0) {
                                    if (state[11] > script[state[120]][entry][5]) {
                                        state[11] = script[state[120]][entry][5];
                                    }
                                } else if (script[state[120]][entry][7] < 0 && state[11] < script[state[120]][entry][5]) {
                                    state[11] = script[state[120]][entry][5];
                                }
                                if (state[10] == script[state[120]][entry][4] && state[11] == script[state[120]][entry][5]) {
                                    script[state[120]][entry][1] = 1;
                                    break;
                                }
                            }
                            break;
                        // Starts the effect whose id is field 2. An existing record with that id
                        // is overwritten in place and reactivated; otherwise the table is rebuilt
                        // one record longer, with the new record appended and marked active.
                        case 4: {
                            int found = -1;
                            if (state[128] != 0) {
                                for (int n = 0; n < state[128] && found == -1; n++) {
                                    if (effects[n << 3] == script[state[120]][entry][2]) {
                                        found = n;
                                        effects[(found << 3) + 7] = 1;
                                        for (int k = 0; k < 7; k++) {
                                            effects[(found << 3) + k] = script[state[120]][entry][k + 2];
                                        }
                                    }
                                }
                            }
                            if (found == -1) {
                                // Copies the old records, then the seven new fields, then the
                                // active flag, so the new array holds exactly state[128] + 1
                                // records.
                                int[] grown = new int[(state[128] + 1) << 3];
                                int pos = 0;
                                for (int k = 0; k < (state[128] << 3); k++) {
                                    grown[pos++] = effects[k];
                                }
                                for (int k = 0; k < 7; k++) {
                                    grown[pos++] = script[state[120]][entry][k + 2];
                                }
                                grown[pos] = 1;
                                effects = new int[(state[128] + 1) << 3];
                                System.arraycopy(grown, 0, effects, 0, (state[128] + 1) << 3);
                                state[128] = state[128] + 1;
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        }
                        // Deactivates every effects record with the id in field 2 without removing
                        // it, so state[128] never shrinks here.
                        case 5:
                            for (int n = 0; n < state[128]; n++) {
                                if (effects[n << 3] == script[state[120]][entry][2]) {
                                    effects[(n << 3) + 7] = 0;
                                }
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        // Interpolates the second slot of the effects record whose id is field 3,
                        // from field 5 toward field 6, and reactivates that record. Progress is
                        // the percentage in state[124], one value for all entries of this kind.
                        case 6: {
                            script[state[120]][entry][2] = script[state[120]][entry][2] - 50;
                            int found = -1;
                            for (int n = 0; n < state[128] && found == -1; n++) {
                                if (effects[n << 3] == script[state[120]][entry][3]) {
                                    found = n;
                                    effects[(found << 3) + 7] = 1;
                                }
                            }
                            // When the countdown ends, the record gets exactly the end value and
                            // state[124] is reset for the next interpolation.
                            if (script[state[120]][entry][2] <= 0) {
                                effects[(found << 3) + 1] = script[state[120]][entry][6];
                                state[124] = 0;
                                script[state[120]][entry][1] = 1;
                                break;
                            } else {
                                // Percentage step per call is 100 / (duration / 50), or 1 once
                                // duration / 50 reaches 100. For example, a duration of 1000 gives
                                // 100 / 20 = 5, so the percentage reaches 100 after 20 calls.
                                if (script[state[120]][entry][4] / 50 >= 100) {
                                    state[124] = state[124] + 1;
                                } else {
                                    state[124] = state[124] + (100 / (script[state[120]][entry][4] / 50));
                                }
                                if (state[124] > 100) {
                                    state[124] = 100;
                                }
                                effects[(found << 3) + 1] = GameConfig.interpolate(script[state[120]][entry][5], script[state[120]][entry][6], state[124]);
                                break;
                            }
                        }
                        // Same find-or-append scheme as command 4, applied to the tiledSprites table,
                        // with six copied fields and the active flag in slot 6.
                        case 7: {
                            int found = -1;
                            if (state[129] != 0) {
                                for (int n = 0; n < state[129] && found == -1; n++) {
                                    if (tiledSprites[n * 7] == script[state[120]][entry][2]) {
                                        found = n;
                                        tiledSprites[(found * 7) + 6] = 1;
                                        for (int k = 0; k < 6; k++) {
                                            tiledSprites[(found * 7) + k] = script[state[120]][entry][k + 2];
                                        }
                                    }
                                }
                            }
                            if (found == -1) {
                                int[] grown = new int[(state[129] + 1) * 7];
                                int pos = 0;
                                for (int k = 0; k < state[129] * 7; k++) {
                                    grown[pos++] = tiledSprites[k];
                                }
                                for (int k = 0; k < 6; k++) {
                                    grown[pos++] = script[state[120]][entry][k + 2];
                                }
                                grown[pos] = 1;
                                tiledSprites = new int[(state[129] + 1) * 7];
                                System.arraycopy(grown, 0, tiledSprites, 0, (state[129] + 1) * 7);
                                state[129] = state[129] + 1;
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        }
                        // Deactivates matching tiledSprites records; state[129] never shrinks here.
                        case 8:
                            for (int n = 0; n < state[129]; n++) {
                                if (tiledSprites[n * 7] == script[state[120]][entry][2]) {
                                    tiledSprites[(n * 7) + 6] = 0;
                                }
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        // The sprite index is read from state[211 + slot] before spawnSprite is
                        // called with the slot and the position in fields 3 and 4. The sprite is
                        // then put in mode 1 and refreshed.
                        case 9: {
                            int sprite = state[211 + script[state[120]][entry][2]];
                            spawnSprite(script[state[120]][entry][2], -1, script[state[120]][entry][3], script[state[120]][entry][4]);
                            setSpriteState(sprite, 1, -1, -1);
                            applySpriteFrame(sprite);
                            script[state[120]][entry][1] = 1;
                            break;
                        }
                        // Puts the slot's sprite in mode 0 and finishes at once.
                        case 10:
                            setSpriteState(state[211 + script[state[120]][entry][2]], 0, -1, -1);
                            script[state[120]][entry][1] = 1;
                            break;
                        // Field 3 is 1-based: a value of 1 writes values[23], 2 writes values[24],
                        // and so on; values[7] is set before refreshing.
                        case 11:
                            sprites[state[211 + script[state[120]][entry][2]]].values[7] = 1;
                            sprites[state[211 + script[state[120]][entry][2]]].values[23 + (script[state[120]][entry][3] - 1)] = (short) script[state[120]][entry][4];
                            applySpriteFrame(state[211 + script[state[120]][entry][2]]);
                            script[state[120]][entry][1] = 1;
                            break;
                        // Starts the slot's sprite on a curve. Only the low 13 bits of field 3
                        // pick the curve, and the point index restarts at 0. The origin is placed
                        // at the base in values 20 and 21, shifted left 8, plus the curve's first
                        // point.
                        case 12: {
                            int sprite = state[211 + script[state[120]][entry][2]];
                            short[] values = sprites[sprite].values;
                            short curve = (short) (script[state[120]][entry][3] & 8191);
                            values[7] = 1;
                            values[19] = curve;
                            values[22] = 0;
                            sprites[sprite].originX = (values[20] << 8) + GameUtil.getCurvePointX(values[19], values[22]);
                            sprites[sprite].originY = (values[21] << 8) + GameUtil.getCurvePointY(values[19], values[22]);
                            script[state[120]][entry][1] = 1;
                            break;
                        }
                        // Runs the sprite move prepared above. On finishing, it snaps each axis
                        // that had a nonzero step and clears the mirrored steps in values 17 and
                        // 18. Otherwise it steps and clamps the origin exactly as command 3 does
                        // for the position pair.
                        case 13:
                            script[state[120]][entry][2] = script[state[120]][entry][2] - 50;
                            if (script[state[120]][entry][2] <= 0) {
                                if (script[state[120]][entry][7] != 0) {
                                    sprites[state[211 + script[state[120]][entry][3]]].originX = script[state[120]][entry][5];
                                }
                                if (script[state[120]][entry][8] != 0) {
                                    sprites[state[211 + script[state[120]][entry][3]]].originY = script[state[120]][entry][6];
                                }
                                sprites[state[211 + script[state[120]][entry][3]]].values[17] = 0;
                                sprites[state[211 + script[state[120]][entry][3]]].values[18] = 0;
                                script[state[120]][entry][1] = 1;
                                break;
                            } else {
                                sprites[state[211 + script[state[120]][entry][3]]].values[7] = 1;
                                sprites[state[211 + script[state[120]][entry][3]]].originX += script[state[120]][entry][7];
                                sprites[state[211 + script[state[120]][entry][3]]].originY += script[state[120]][entry][8];
                                if (script[state[120]][entry][7] > 0) {
                                    if (sprites[state[211 + script[state[120]][entry][3]]].originX > script[state[120]][entry][5]) {
                                        sprites[state[211 + script[state[120]][entry][3]]].originX = script[state[120]][entry][5];
                                    }
                                } else if (script[state[120]][entry][7] < 0 && sprites[state[211 + script[state[120]][entry][3]]].originX < script[state[120]][entry][5]) {
                                    sprites[state[211 + script[state[120]][entry][3]]].originX = script[state[120]][entry][5];
                                }
                                if (script[state[120]][entry][8] > 0) {
                                    if (sprites[state[211 + script[state[120]][entry][3]]].originY > script[state[120]][entry][6]) {
                                        sprites[state[211 + script[state[120]][entry][3]]].originY = script[state[120]][entry][6];
                                    }
                                } else if (script[state[120]][entry][8] < 0 && sprites[state[211 + script[state[120]][entry][3]]].originY < script[state[120]][entry][6]) {
                                    sprites[state[211 + script[state[120]][entry][3]]].originY = script[state[120]][entry][6];
                                }
                                if (sprites[state[211 + script[state[120]][entry][3]]].originX == script[state[120]][entry][5] && sprites[state[211 + script[state[120]][entry][3]]].originY == script[state[120]][entry][6]) {
                                    script[state[120]][entry][1] = 1;
                                    break;
                                }
                            }
                            break;
                        // Text record keyed by field 2. An existing record is only reactivated,
                        // with its fields and lines left as they were. A new one wraps
                        // GameUtil.text[field 3] to the width in field 4, with field 7 shifted
                        // right 8 passed as flags.
                        case 14: {
                            int found = -1;
                            if (state[130] != 0) {
                                for (int n = 0; n < state[130] && found == -1; n++) {
                                    if (dialogs[n * 11] == script[state[120]][entry][2]) {
                                        found = n;
                                        dialogs[(found * 11) + 10] = 1;
                                    }
                                }
                            }
                            if (found == -1) {
                                int[] grown = new int[(state[130] + 1) * 11];
                                int pos = 0;
                                for (int k = 0; k < state[130] * 11; k++) {
                                    grown[pos++] = dialogs[k];
                                }
                                for (int k = 0; k < 8; k++) {
                                    grown[pos++] = script[state[120]][entry][k + 2];
                                }
                                // Only element 0 of the returned array, the wrapped lines, is
                                // used.
                                Object[] wrapped = GameUtil.wrapTextWithFlags(script[state[120]][entry][4], GameUtil.text[script[state[120]][entry][3]], script[state[120]][entry][7] >> 8);
                                String[] lines = (String[]) wrapped[0];
                                grown[pos++] = lines.length;
                                // Appends the lines to dialogText and records where they start.
                                // Example: with 3 lines already pooled and 2 new ones, slot 8 gets
                                // 2, slot 9 gets 3, and dialogText grows to 5.
                                if (dialogText != null) {
                                    grown[pos++] = dialogText.length;
                                    String[] merged = new String[dialogText.length + lines.length];
                                    int src = 0;
                                    System.arraycopy(dialogText, 0, merged, 0, dialogText.length);
                                    for (int dest = dialogText.length; dest < dialogText.length + lines.length; dest++) {
                                        merged[dest] = lines[src];
                                        src++;
                                    }
                                    dialogText = new String[dialogText.length + lines.length];
                                    System.arraycopy(merged, 0, dialogText, 0, dialogText.length);
                                } else {
                                    grown[pos++] = 0;
                                    dialogText = new String[lines.length];
                                    for (int k = 0; k < lines.length; k++) {
                                        dialogText[k] = lines[k];
                                    }
                                }
                                grown[pos] = 1;
                                dialogs = new int[(state[130] + 1) * 11];
                                System.arraycopy(grown, 0, dialogs, 0, (state[130] + 1) * 11);
                                state[130] = state[130] + 1;
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        }
                        // Deactivates matching dialogs records; their lines stay in dialogText.
                        case 15:
                            for (int n = 0; n < state[130]; n++) {
                                if (dialogs[n * 11] == script[state[120]][entry][2]) {
                                    dialogs[(n * 11) + 10] = 0;
                                }
                            }
                            script[state[120]][entry][1] = 1;
                            break;
                        // Commands 16 and 17 pass field 2, or -1, to display.select and finish at
                        // once.
                        case 16:
                            display.select(script[state[120]][entry][2]);
                            script[state[120]][entry][1] = 1;
                            break;
                        case 17:
                            display.select(-1);
                            script[state[120]][entry][1] = 1;
                            break;
                        // Timer only: the entry finishes once its countdown reaches zero.
                        case 18:
                            script[state[120]][entry][2] = script[state[120]][entry][2] - 50;
                            if (script[state[120]][entry][2] <= 0) {
                                script[state[120]][entry][1] = 1;
                                break;
                            } else {
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
            // 0 means the script is still running, including on calls that only prepared a new
            // step.
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // Wraps the text into menu lines; the last line gets the tag in its second column.
    private void addMessage(String text, int flags, int width, int tag) {
        // Each wrapped line takes the next free row at state[99] with an empty tag column, so a
        // message of n lines fills n consecutive rows.
        String[] wrapText = GameUtil.wrapText(0, text, width);
        int line = 0;
        while (line < wrapText.length) {
            this.menuItems[state[99]][0] = wrapText[line];
            this.menuItems[state[99]][1] = "";
            line++;
            state[99]++;
        }
        // state[99] - 1 is the row of the message's last line; the tag is stored as its decimal
        // text.
        this.menuItems[state[99] - 1][1] = new StringBuffer().append("").append(tag).toString();
        this.count++;
    }

}
