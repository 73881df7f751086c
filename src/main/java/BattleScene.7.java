/*
 * Builds the menu and text screens of a battle scene and applies the event codes that sprites
 * raise during play. showScreen replaces the current MenuList or Controls view for a screen id and
 * sets the soft-key labels. handleEvent decodes one event code and changes sprites, spawns effect
 * sprites and updates totals and counters. Both methods share the int array state, where fixed
 * slots hold the screen id, points, multiplier, flight values and tallies. Sprite records come
 * from the sprites array, and new ones are created through spawnSprite and setSpriteState.
 */

/**
 * Implements Widget. All scene data sits in instance arrays, while loaded and paused are static
 * flags shared by every instance.
 */
public final class BattleScene implements Widget {
    private SnoopyRedBaron game;
    private GameConfig display;
    private MenuList menu;
    private Controls renderer;
    /**
     * Slots used here: 4 is 1 while a screen is rebuilt, 6 holds the last menu selection, 7 the
     * current screen, 18 the points total and 19 its multiplier. 22 and 23 keep 8 fractional bits,
     * and 23 indexes the sine and cosine tables. 49 is a count spent on type-33 drops, 76 to 87
     * and 95 to 98 are tallies, and 232, 247, 248, 272, 283, 284 and 289 hold sprite indexes.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    private int[][][] script;
    /**
     * Sprite records indexed by the actor and other ids given to handleEvent. values holds
     * per-sprite fields, and originX and originY keep 8 fractional bits, which the code drops with
     * >> 8 to get whole units.
     */
    private ShortTable[] sprites;
    /**
     * Rows are named by a sprite's values[16]. Event 1 writes -1 into slot 3 of the row when that
     * sprite is destroyed.
     */
    private short[][] colliders;
    /**
     * Template records indexed by sprite type. Entry 33 supplies the default values[19] and
     * values[20] copied into spawned type-33 sprites.
     */
    private ShortTable[] templates = new ShortTable[80];
    private int[][] bands;
    public static boolean paused = false;

    /**
     * Builds the view for one screen id and sets the soft keys. It first saves the outgoing menu's
     * selection in state[6]. When restoreSelection is true, the new menu gets the selection that
     * state[6] held before this call. Synchronized, so two rebuilds cannot interleave their writes
     * to menu, renderer and state.
     */
    private synchronized void showScreen(int screen, boolean restoreSelection) {
        // The rebuild flag is cleared at the end even after a caught exception, because the catch
        // falls through to the reset.
        state[4] = 1;
        try {
            // Read before state[6] is overwritten, so a restore uses the value saved by an earlier
            // call. Example: state[6] is 2 and the current menu is at 4, so state[6] becomes 4 but
            // the new menu is set to 2.
            int previousSelection = state[6];
            if (this.menu != null) {
                state[6] = this.menu.getSelectedIndex();
            }
            state[7] = screen;
            switch (screen) {
                // Drops both views and asks for a garbage collection. The soft keys change only
                // when state[0] is 15.
                case -1:
                    this.menu = null;
                    renderer = null;
                    System.gc();
                    if (state[0] == 15) {
                        display.setSoftKeys(TextData.labels[175], TextData.labels[179]);
                    }
                    break;
                case 31:
                    {
                        renderer = null;
                        String[] items = {TextData.labels[32]};
                        String[][] options = {{TextData.labels[30], TextData.labels[32]}};
                        this.menu = new MenuList(TextData.labels[4], items, null, 1, 17);
                        for (int row = 0; row < options.length; row++) {
                            this.menu.addOptions(row, options[row], 0);
                        }
                        if (GameConfig.progress[17] != 0) {
                            this.menu.setOption(0, 0);
                        }
                        if (GameConfig.progress[18] == 0 && GameConfig.progress[17] == 0) {
                            this.menu.setOption(0, 1);
                        }
                        display.setSoftKeys(TextData.labels[176], TextData.labels[177]);
                        break;
                    }
                case 33:
                    {
                        // The same seven labels are rebuilt in screen 34, so a selection index
                        // from this menu names the same item there.
                        String[] items = {TextData.labels[22], TextData.labels[23], TextData.labels[24],
                                TextData.labels[25], TextData.labels[26], TextData.labels[28], TextData.labels[29]};
                        this.menu = new MenuList(TextData.labels[5], items, null, 1, 17);
                        renderer = null;
                        display.setSoftKeys(TextData.labels[176], TextData.labels[177]);
                        break;
                    }
                case 34:
                    {
                        // Reads the menu built by screen 33. A null menu throws into the outer
                        // catch, and the old view stays while state[7] already reads 34.
                        int selected = this.menu.getSelectedIndex();
                        String[] items = {TextData.labels[22], TextData.labels[23], TextData.labels[24],
                                TextData.labels[25], TextData.labels[26], TextData.labels[28], TextData.labels[29]};
                        String[] pages;
                        // Page sets skip index 5. Selections 0 to 4 map directly, and 5 and 6 map
                        // to sets 6 and 7. Example: selection 5 (labels[28]) reads
                        // TextData.pages[6].
                        if (selected >= 5) {
                            pages = TextData.pages[selected + 1];
                        } else {
                            pages = TextData.pages[selected];
                        }
                        try {
                            // Only the labels[29] item gets text substitution. Any exception here
                            // is dropped, and the pages are shown as they stand.
                            if (items[selected].equals(TextData.labels[29])) {
                                String version = "0.6.2";
                                for (int index = 0; index < pages.length; index++) {
                                    pages[index] = TextData.replace(pages[index], "SET_VERSION_STRING", version);
                                }
                                // The counter is static and goes up once, so the suffix is added
                                // to the last page only while it is below 1.
                                if (GameConfig.versionShown < 1) {
                                    StringBuffer buffer = new StringBuffer();
                                    int last = pages.length - 1;
                                    pages[last] = buffer.append(pages[last]).append("<BR><BR>V. 0.6.2").toString();
                                    GameConfig.versionShown++;
                                }
                                String appProperty;
                                // getAppProperty returns null when the descriptor lacks the key.
                                // When the key exists, the last page is replaced entirely, which
                                // discards its text and any suffix added above.
                                if ((appProperty = game.getAppProperty("Internal-Version")) != null) {
                                    pages[pages.length - 1] = new StringBuffer().append("<BR><BR>").append(appProperty)
                                            .toString();
                                }
                            }
                        } catch (Exception ex) {}
                        // A text-only menu with no items and mode 0, titled by the selected item's
                        // label.
                        this.menu = new MenuList(TextData.labels[9], null, null, 0, 17);
                        this.menu.load(items[selected], pages);
                        renderer = null;
                        display.setSoftKeys(null, TextData.labels[177]);
                        break;
                    }
                case 35:
                    {
                        display.playSound(-1);
                        String[] items = {TextData.labels[11], TextData.labels[12], TextData.labels[4],
                                TextData.labels[5], TextData.labels[15]};
                        renderer = null;
                        this.menu = new MenuList(TextData.labels[14], items, null, 1, 17);
                        display.setSoftKeys(TextData.labels[176], null);
                        break;
                    }
                // The only screen that leaves renderer non-null. The menu is cleared, so
                // restoreSelection has nothing to act on.
                case 36:
                    this.menu = null;
                    renderer = new Controls(TextData.labels[127]);
                    display.setSoftKeys(TextData.labels[180], TextData.labels[181]);
                    break;
                case 40:
                    {
                        display.playSound(-1);
                        // Sums three progress slots starting at 86 + progress[43] * 3. Example:
                        // progress[43] equal to 2 adds slots 92, 93 and 94.
                        int total = 0;
                        for (int index = 0; index < 3; index++) {
                            total += GameConfig.progress[86 + GameConfig.progress[43] * 3 + index];
                        }
                        // The first row shows progress[43] + 1 and 1 + progress[42] % 3, so its
                        // second number cycles 1, 2, 3. Later rows show state[18] + progress[41],
                        // then progress[110 + progress[43]], then state[49] + progress[44] over
                        // the sum above.
                        String[] items = {new StringBuffer().append(TextData.labels[18])
                                .append(Integer.toString(GameConfig.progress[43] + 1))
                                .append("  ").append(TextData.labels[19])
                                .append(Integer.toString(1 + GameConfig.progress[42] % 3)).toString(),
                                new StringBuffer().append(TextData.labels[55])
                                .append(Integer.toString(state[18] + GameConfig.progress[41]))
                                .toString(), TextData.labels[56],
                                Integer.toString(GameConfig.progress[110 + GameConfig.progress[43]]), TextData.labels[57],
                                new StringBuffer().append(Integer.toString(state[49] + GameConfig.progress[44]))
                                .append("/")
                                .append(Integer.toString(total)).toString()};
                        renderer = null;
                        this.menu = new MenuList(TextData.labels[54], items, null, 1, 17);
                        // Display-only rows. The soft keys offer just labels[178].
                        this.menu.setSelectable(false);
                        display.setSoftKeys(null, TextData.labels[178]);
                        break;
                    }
                case 44:
                    {
                        // Caption index is 29 offset by progress[43]. The list has empty-string
                        // rows between the text rows.
                        String title = TextData.captions[29 + GameConfig.progress[43]];
                        String[] items = {title, "",
                                new StringBuffer().append(TextData.labels[134])
                                .append(Integer.toString(GameConfig.progress[110 + GameConfig.progress[43]]))
                                .toString(), TextData.labels[135], TextData.labels[136], TextData.labels[137],
                                TextData.labels[138], TextData.labels[139], "", TextData.labels[140],
                                TextData.labels[141]};
                        this.menu = new MenuList(new StringBuffer().append(TextData.labels[18])
                                .append(GameConfig.progress[43] + 1).toString(), items, null, 1,
                                20);
                        this.menu.setSelectable(false);
                        renderer = null;
                        display.setSoftKeys(TextData.labels[182], null);
                        break;
                    }
                case 45:
                    {
                        String[] items = {TextData.labels[38], TextData.labels[13], TextData.labels[37]};
                        renderer = null;
                        // The only menu here built with mode 3 instead of 17 or 20.
                        this.menu = new MenuList(TextData.labels[36], items, null, 1, 3);
                        display.setSoftKeys(TextData.labels[176], null);
                        break;
                    }
                case 54:
                    {
                        String[] items = {TextData.labels[52], TextData.labels[53]};
                        this.menu = new MenuList(TextData.labels[148], items, null, 1, 17);
                        // Starts on the second item, labels[53], instead of the first.
                        this.menu.select(1);
                        display.setSoftKeys(TextData.labels[176], TextData.labels[177]);
                        break;
                    }
                default:
                    break;
            }
            // Screens -1 and 36 set menu to null, so nothing is restored. Screen 54 keeps the
            // current menu only when the restored value differs from its own default.
            if (restoreSelection && this.menu != null) {
                this.menu.select(previousSelection);
            }
        } catch (Exception ex) {}
        state[4] = 0;
    }

    /**
     * Applies one event code for actor, with other as an optional partner sprite. A negative other
     * means no partner in the cases that check it. Code 0 does nothing, the two flag bits are
     * tested before the switch, and every other code is matched whole. Any exception, such as a
     * negative sprite index, ends the call and keeps the writes already made.
     */
    private void handleEvent(int actor, int other, int event) {
        if (event == 0) {
            return;
        }
        try {
            // 0x1000 carries a sound id, 0x2000 starts a scripted path
            if ((event & 0x1000) != 0) {
                // The low 12 bits are the sound id, for example 0x1005 plays 5. This test comes
                // first, so a code with both flags only plays a sound.
                display.playSound(event & 0xfff);
                return;
            }
            // values[29] equal to -1 means no path is running. A path code that arrives while one
            // runs falls to the switch, where no case matches it.
            if ((event & 0x2000) != 0 && sprites[actor].values[29] == -1) {
                sprites[actor].values[29] = (short) (event & 0x1fff);
                sprites[actor].values[32] = 0;
                if (other >= 0) {
                    // Anchor in whole units: the partner's origin when given, otherwise the
                    // actor's own.
                    sprites[actor].values[30] = (short) (sprites[other].originX >> 8);
                    sprites[actor].values[31] = (short) (sprites[other].originY >> 8);
                } else {
                    sprites[actor].values[30] = (short) (sprites[actor].originX >> 8);
                    sprites[actor].values[31] = (short) (sprites[actor].originY >> 8);
                }
                // Fires the path's step-0 event with no partner. A nested path code is ignored,
                // because values[29] is already set.
                handleEvent(actor, -1, TextData.pathEvent(event & 0x1fff, 0));
                // The path value is shifted left 8 into state[22]'s fractional format, and
                // state[34] is reset.
                state[22] = TextData.pathValue(sprites[actor].values[29]) << 8;
                state[34] = 0;
                state[20] = 1;
                return;
            }
            switch (event) {
                case 1:
                    {
                        // Points are the destroyed sprite's values[17] times the multiplier
                        // state[19]. Example: values[17] of 10 and state[19] of 3 add 30 to
                        // state[18]. values[1] then chooses the tally slots and the new state.
                        int points = sprites[other].values[17] * state[19];
                        state[18] += points;
                        switch (sprites[other].values[1]) {
                            case 0:
                            case 1:
                            case 2:
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                state[76]++;
                                state[82] += points;
                                break;
                            case 3:
                            case 4:
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                state[77]++;
                                state[83] += points;
                                break;
                            case 5:
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                state[80]++;
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                // Types 6 to 9 move to state 2 with argument 5, while the other
                                // types use 3 and 0.
                                setSpriteState(other, 2, 5, sprites[other].values[18]);
                                state[79]++;
                                state[85] += points;
                                break;
                            case 10:
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                break;
                            case 25:
                                state[81]++;
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                break;
                            case 43:
                                setSpriteState(other, 3, 0, sprites[other].values[18]);
                                // Returns before the collider reset, so a type-43 sprite keeps its
                                // collider row's slot 3.
                                return;
                            default:
                                break;
                        }
                        colliders[sprites[other].values[16]][3] = -1;
                        return;
                    }
                case 2:
                    // Adds one unit to the count that the hit cases below spend on type-33 drops.
                    state[49]++;
                    return;
                case 3:
                    // With a partner, the case runs only for an actor in values[7] state 1. With
                    // no partner it always runs.
                    if (sprites[actor].values[7] != 1 && other >= 0) {
                        return;
                    }
                    // Lowers state[22] by values[19] times state[39], with a floor of values[19]
                    // << 8. Example: values[19] 4, state[39] 512 and state[22] 3000 give 3000 −
                    // 2048 = 952. That is below 1024, so the result is 1024.
                    state[22] -= sprites[actor].values[19] * state[39];
                    // 15360 is 60 << 8, and cases 4 to 6 use 76800, which is 300 << 8. The
                    // whole-unit angle lives in the bits above the low 8.
                    state[23] = 15360;
                    state[29] = 0;
                    state[20] = 1;
                    state[24] = 0;
                    state[26] = 0;
                    if (state[22] < sprites[actor].values[19] << 8) {
                        state[22] = sprites[actor].values[19] << 8;
                    }
                    if (state[49] > 0 && sprites[actor].values[7] == 1) {
                        int spawned;
                        // A negative result means no sprite. state[49] is still lowered, because
                        // the decrement sits outside the if.
                        if ((spawned = spawnSprite(33, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                            setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                            sprites[spawned].values[18] = -1;
                            sprites[spawned].values[19] = templates[33].values[19];
                            sprites[spawned].values[20] = templates[33].values[20];
                        }
                        state[49]--;
                    }
                    if (other >= 0) {
                        setSpriteState(other, 2, 1, sprites[other].values[17]);
                    }
                    // An actor already in values[7] state 9 or 10 keeps it. Any other actor moves
                    // to state 10.
                    if (sprites[actor].values[7] != 9 && sprites[actor].values[7] != 10) {
                        setSpriteState(actor, 10, 9, 1000);
                    }
                    state[95]++;
                    display.playSound(8);
                    return;
                case 4:
                    // Same as case 3 with angle 300 << 8, but it runs only from values[7] state 1
                    // and always ends in state 11.
                    if (sprites[actor].values[7] == 1) {
                        state[22] -= sprites[actor].values[19] * state[39];
                        state[23] = 76800;
                        state[29] = 0;
                        state[20] = 1;
                        state[24] = 0;
                        state[26] = 0;
                        if (state[22] < sprites[actor].values[19] << 8) {
                            state[22] = sprites[actor].values[19] << 8;
                        }
                        if (state[49] > 0 && sprites[actor].values[7] == 1) {
                            int spawned;
                            if ((spawned = spawnSprite(33, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                                setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                                sprites[spawned].values[18] = -1;
                                sprites[spawned].values[19] = templates[33].values[19];
                                sprites[spawned].values[20] = templates[33].values[20];
                            }
                            state[49]--;
                        }
                        if (other >= 0) {
                            setSpriteState(other, 2, 1, sprites[other].values[17]);
                        }
                        setSpriteState(actor, 11, 9, 1000);
                        state[95]++;
                        display.playSound(8);
                        return;
                    }
                    return;
                case 5:
                    if (sprites[actor].values[7] == 1) {
                        state[22] -= sprites[actor].values[19] * state[39];
                        state[23] = 76800;
                        state[29] = 0;
                        state[20] = 1;
                        state[24] = 0;
                        state[26] = 0;
                        if (state[22] < sprites[actor].values[19] << 8) {
                            state[22] = sprites[actor].values[19] << 8;
                        }
                        if (state[49] > 0 && sprites[actor].values[7] == 1) {
                            int spawned;
                            if ((spawned = spawnSprite(33, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                                setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                                sprites[spawned].values[18] = -1;
                                sprites[spawned].values[19] = templates[33].values[19];
                                sprites[spawned].values[20] = templates[33].values[20];
                            }
                            state[49]--;
                        }
                        int spawned;
                        // Besides the optional type-33 drop, this always tries a type-34 spawn at
                        // the actor, and the actor ends in state 12.
                        if ((spawned = spawnSprite(34, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                            setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                            sprites[spawned].values[18] = -1;
                        }
                        setSpriteState(actor, 12, 9, 1000);
                        state[95]++;
                        display.playSound(8);
                        return;
                    }
                    return;
                case 6:
                    if (sprites[actor].values[7] == 1) {
                        state[22] -= sprites[actor].values[19] * state[39];
                        state[23] = 76800;
                        state[29] = 0;
                        state[20] = 1;
                        state[24] = 0;
                        state[26] = 0;
                        if (state[22] < sprites[actor].values[19] << 8) {
                            state[22] = sprites[actor].values[19] << 8;
                        }
                        // Up to three drops, each spending one state[49] unit, so a count of 2
                        // gives two drops and leaves 0. The first drop sits at the partner's
                        // origin, or the actor's without one. The second zeroes values[19] and
                        // the third zeroes values[20].
                        if (state[49] > 0) {
                            int spawned;
                            if ((spawned = spawnSprite(33, -1, sprites[other >= 0 ? other : actor].originX, sprites[other >= 0 ? other : actor].originY)) >= 0) {
                                setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                                sprites[spawned].values[18] = -1;
                                sprites[spawned].values[19] = templates[33].values[19];
                                sprites[spawned].values[20] = templates[33].values[20];
                            }
                            state[49]--;
                        }
                        if (state[49] > 0) {
                            int spawned;
                            if ((spawned = spawnSprite(33, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                                setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                                sprites[spawned].values[18] = -1;
                                sprites[spawned].values[19] = 0;
                                sprites[spawned].values[20] = templates[33].values[20];
                            }
                            state[49]--;
                        }
                        if (state[49] > 0) {
                            int spawned;
                            if ((spawned = spawnSprite(33, -1, sprites[actor].originX, sprites[actor].originY)) >= 0) {
                                setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                                sprites[spawned].values[18] = -1;
                                sprites[spawned].values[19] = templates[33].values[19];
                                sprites[spawned].values[20] = 0;
                            }
                            state[49]--;
                        }
                        if (other >= 0) {
                            setSpriteState(other, 2, 1, sprites[other].values[17]);
                        }
                        setSpriteState(actor, 11, 9, 1000);
                        state[95]++;
                        // Only this hit case also counts into state[98].
                        state[98]++;
                        display.playSound(8);
                        return;
                    }
                    return;
                case 7:
                    state[33] = 1;
                    return;
                case 8:
                    // Runs only while state[29] is 0. Below 180 whole units the angle falls by the
                    // partner's values[17] times 12, with a floor of 0. From 180 up it rises, and
                    // reaching 92160 (360 << 8) resets it to 0.
                    if (state[29] == 0) {
                        if (state[23] >> 8 < 180) {
                            state[23] -= sprites[other].values[17] * 12;
                            if (state[23] < 0) {
                                state[23] = 0;
                            }
                        } else {
                            state[23] += sprites[other].values[17] * 12;
                            if (state[23] >= 92160) {
                                state[23] = 0;
                            }
                        }
                        state[22] += sprites[other].values[18] * 12;
                        // Table index is the whole-unit angle divided by 5. Example: state[23] of
                        // 23040 is 90 whole units, which gives index 18.
                        int angleIndex = (state[23] >> 8) / 5;
                        // state[22] gets values[18] * 12 twice: once as is on the line above, and
                        // once multiplied by the cosine entry and shifted right 8.
                        state[22] += sprites[other].values[18] * cosTable[angleIndex] * 12 >> 8;
                        // state[97] keeps the largest whole-unit value state[22] has reached.
                        if (state[22] >> 8 >= state[97]) {
                            state[97] = state[22] >> 8;
                        }
                        sprites[actor].originX += sprites[other].values[19] * 12 >> 8;
                        return;
                    }
                    return;
                case 9:
                    if (state[29] == 0) {
                        // The angle rises. A result strictly between 15360 and 46080 snaps to
                        // 15360, and 92160 or more wraps down. Example: 15000 + 600 snaps to
                        // 15360, and 91900 + 600 wraps to 340.
                        state[23] += sprites[other].values[17] * 12;
                        if (state[23] < 46080 && state[23] > 15360) {
                            state[23] = 15360;
                        } else if (state[23] >= 92160) {
                            state[23] -= 92160;
                        }
                        int angleIndex = (state[23] >> 8) / 5;
                        state[22] += sprites[other].values[18] * sinTable[angleIndex] * 12 >> 8;
                        if (state[22] >> 8 >= state[97]) {
                            state[97] = state[22] >> 8;
                        }
                        // Moves the actor up by the partner's values[19] * 12 >> 8, while case 10
                        // below moves it down.
                        sprites[actor].originY -= sprites[other].values[19] * 12 >> 8;
                        return;
                    }
                    return;
                case 10:
                    if (state[29] == 0) {
                        // Mirror of case 9: the angle falls, and a result strictly between 46080
                        // and 76800 snaps to 76800. A negative result wraps up by 92160, and
                        // state[22] loses the sine term.
                        state[23] -= sprites[other].values[17] * 12;
                        if (state[23] > 46080 && state[23] < 76800) {
                            state[23] = 76800;
                        } else if (state[23] < 0) {
                            state[23] += 92160;
                        }
                        int angleIndex = (state[23] >> 8) / 5;
                        state[22] -= sprites[other].values[18] * sinTable[angleIndex] * 12 >> 8;
                        if (state[22] >> 8 >= state[97]) {
                            state[97] = state[22] >> 8;
                        }
                        sprites[actor].originY += sprites[other].values[19] * 12 >> 8;
                        return;
                    }
                    return;
                case 11:
                    {
                        // Bonus is twice the whole-unit state[22] divided by progress[37], plus 3
                        // once that whole value reaches the actor's values[17]. Example: state[22]
                        // 2560 (10 whole), progress[37] 4 and values[17] 8 give 5 + 3 = 8. A zero
                        // progress[37] throws, and the catch ends the event with no points.
                        int bonus = (state[22] >> 8 << 1) / GameConfig.progress[37];
                        if (state[22] >> 8 >= sprites[actor].values[17]) {
                            bonus += 3;
                        }
                        int spawned;
                        if ((spawned = spawnSprite(35, -1, sprites[other].originX, sprites[other].originY)) >= 0) {
                            // The bonus threshold of 20 and state[106] choose the values[23] code.
                            // values[24] is bonus % 10 plus 54 or 41 with bit 0x1000 set. Example:
                            // bonus 8 with state[106] 0 gives 49 | 0x1000.
                            if (bonus >= 20) {
                                if (state[106] == 1) {
                                    sprites[spawned].values[23] = 4149;
                                } else {
                                    sprites[spawned].values[23] = 4136;
                                }
                            } else if (state[106] == 1) {
                                sprites[spawned].values[23] = 4148;
                            } else {
                                sprites[spawned].values[23] = 4135;
                            }
                            if (state[106] == 1) {
                                sprites[spawned].values[24] = (short) (54 + bonus % 10 | 0x1000);
                            } else {
                                sprites[spawned].values[24] = (short) (41 + bonus % 10 | 0x1000);
                            }
                            setSpriteState(spawned, 1, 0, sprites[spawned].values[17]);
                            sprites[spawned].values[18] = -1;
                        }
                        // Points are added even when the spawn failed, into both the total and the
                        // state[87] tally.
                        int points = bonus * state[19];
                        state[18] += points;
                        state[87] += points;
                        return;
                    }
                case 12:
                    {
                        // Raises the multiplier first, so the label choice below sees the new
                        // value: 4, 3 or anything else picks one of three values[23] codes.
                        state[19]++;
                        spawnSprite(36, -1, sprites[actor].originX, sprites[actor].originY);
                        int marker = state[247];
                        // Reactivates the sprite kept at state[247] and ties it to the actor
                        // through values[18]. Its values[17] is copied into state[37].
                        setSpriteState(marker, 1, 0, sprites[marker].values[17]);
                        sprites[marker].values[18] = (short) actor;
                        state[37] = sprites[marker].values[17];
                        // The spawn result is not checked. A negative index throws into the catch
                        // after the multiplier has already risen.
                        int label = spawnSprite(49, -1, sprites[actor].originX, sprites[actor].originY);
                        if (state[19] == 4) {
                            sprites[label].values[23] = 4369;
                        } else if (state[19] == 3) {
                            sprites[label].values[23] = 4368;
                        } else {
                            sprites[label].values[23] = 4367;
                        }
                        setSpriteState(label, 1, 0, sprites[label].values[17]);
                        sprites[label].values[18] = -1;
                        return;
                    }
                case 13:
                    {
                        // Like case 12 with slot 248 and state[38], but the multiplier is
                        // unchanged and no label is spawned.
                        spawnSprite(37, -1, sprites[actor].originX, sprites[actor].originY);
                        int marker = state[248];
                        setSpriteState(marker, 1, 0, sprites[marker].values[17]);
                        sprites[marker].values[18] = (short) actor;
                        state[38] = sprites[marker].values[17];
                        return;
                    }
                case 14:
                    {
                        // A fixed 20 points times the multiplier. The spawn lands at the centre of
                        // sprite state[232]. Example: values[2] of 16 adds (16 << 8) / 2 = 2048,
                        // which is 8 whole units.
                        int points = 20 * state[19];
                        state[18] += points;
                        state[84] += points;
                        state[78]++;
                        int target = state[232];
                        spawnSprite(42, -1, sprites[target].originX + (sprites[target].values[2] << 8) / 2,
                                sprites[target].originY + (sprites[target].values[3] << 8) / 2);
                        return;
                    }
                case 15:
                    // Cases 15 and 16 switch sprite state[232] to state 8 or state 1, passing -1
                    // for both other arguments.
                    setSpriteState(state[232], 8, -1, -1);
                    return;
                case 16:
                    setSpriteState(state[232], 1, -1, -1);
                    return;
                case 17:
                    setSpriteState(other, 0, -1, -1);
                    return;
                case 18:
                    {
                        int effect = spawnSprite(45, -1, sprites[actor].originX, sprites[actor].originY);
                        setSpriteState(effect, 1, 0, sprites[effect].values[17]);
                        return;
                    }
                case 19:
                    {
                        int effect;
                        if ((effect = spawnSprite(47, -1, sprites[actor].originX,
                                sprites[actor].originY + (sprites[actor].values[3] / 2 << 8))) >= 0) {
                            setSpriteState(effect, 1, 0, sprites[effect].values[17]);
                            sprites[effect].values[18] = -1;
                            return;
                        }
                        return;
                    }
                case 20:
                    {
                        int effect = spawnSprite(46, -1, sprites[actor].originX, sprites[actor].originY);
                        setSpriteState(effect, 1, 0, sprites[effect].values[17]);
                        // The second effect goes to the partner, when one is given.
                        if (other >= 0) {
                            int otherEffect = spawnSprite(46, -1, sprites[other].originX, sprites[other].originY);
                            setSpriteState(otherEffect, 1, 0, sprites[otherEffect].values[17]);
                            return;
                        }
                        return;
                    }
                case 21:
                    {
                        int effect;
                        // The effect spawns at the partner when one is given, otherwise at the
                        // actor.
                        if (other >= 0) {
                            effect = spawnSprite(50, -1, sprites[other].originX, sprites[other].originY);
                        } else {
                            effect = spawnSprite(50, -1, sprites[actor].originX, sprites[actor].originY);
                        }
                        if (effect >= 0) {
                            setSpriteState(effect, 1, 0, sprites[effect].values[17]);
                            sprites[effect].values[18] = -1;
                            return;
                        }
                        return;
                    }
                case 22:
                    // Cases 22 to 25 reactivate sprite state[272] and set its values[23] before
                    // applySpriteFrame reads it. 22 and 23 do the same, and 24 and 25 also set
                    // values[24] to -1.
                    setSpriteState(state[272], 1, -1, -1);
                    sprites[state[272]].values[23] = 4364;
                    applySpriteFrame(state[272]);
                    return;
                case 23:
                    setSpriteState(state[272], 1, -1, -1);
                    sprites[state[272]].values[23] = 4364;
                    applySpriteFrame(state[272]);
                    return;
                case 24:
                    setSpriteState(state[272], 1, -1, -1);
                    sprites[state[272]].values[23] = 4365;
                    sprites[state[272]].values[24] = -1;
                    applySpriteFrame(state[272]);
                    return;
                case 25:
                    setSpriteState(state[272], 1, -1, -1);
                    sprites[state[272]].values[23] = 78;
                    sprites[state[272]].values[24] = -1;
                    applySpriteFrame(state[272]);
                    return;
                case 26:
                    // Cases 26 to 29 point the angle at 300 << 8 and rewrite the actor's
                    // values[23] to values[25]. Case 28 also updates sprite state[284] and
                    // animates it.
                    state[23] = 76800;
                    sprites[actor].values[23] = 7;
                    sprites[actor].values[24] = 9;
                    sprites[actor].values[25] = 4317;
                    return;
                case 27:
                    state[23] = 76800;
                    sprites[actor].values[23] = 7;
                    sprites[actor].values[24] = 9;
                    sprites[actor].values[25] = -1;
                    return;
                case 28:
                    {
                        int target = state[284];
                        state[23] = 76800;
                        sprites[actor].values[23] = 6;
                        sprites[actor].values[24] = 9;
                        sprites[actor].values[25] = -1;
                        sprites[target].values[23] = 2;
                        sprites[target].values[24] = -1;
                        applySpriteFrame(target);
                        return;
                    }
                case 29:
                    state[23] = 76800;
                    sprites[actor].values[23] = 6;
                    sprites[actor].values[24] = 9;
                    sprites[actor].values[25] = -1;
                    return;
                case 30:
                    {
                        int target = state[289];
                        // Cases 30 to 33 differ only in the values[23] code, 54 to 57, given to
                        // sprite state[289].
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 54;
                        applySpriteFrame(target);
                        return;
                    }
                case 31:
                    {
                        int target = state[289];
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 55;
                        applySpriteFrame(target);
                        return;
                    }
                case 32:
                    {
                        int target = state[289];
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 56;
                        applySpriteFrame(target);
                        return;
                    }
                case 33:
                    {
                        int target = state[289];
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 57;
                        applySpriteFrame(target);
                        return;
                    }
                case 34:
                    // Cases 34 to 37 drive sprite state[283]. 34 activates and animates it, 35
                    // sets it to state 0, and 36 and 37 both give it code 4384.
                    setSpriteState(state[283], 1, -1, -1);
                    applySpriteFrame(state[283]);
                    return;
                case 35:
                    setSpriteState(state[283], 0, -1, -1);
                    return;
                case 36:
                    {
                        int target = state[283];
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 4384;
                        applySpriteFrame(target);
                        return;
                    }
                case 37:
                    {
                        int target = state[283];
                        setSpriteState(target, 1, -1, -1);
                        sprites[target].values[23] = 4384;
                        applySpriteFrame(target);
                        return;
                    }
                default:
                    // Codes without a case are ignored.
                    return;
            }
        } catch (Exception ex) {
            // Any failure ends this event, and state or sprite writes made before it stay in
            // place.
            return;
        }
    }
}
