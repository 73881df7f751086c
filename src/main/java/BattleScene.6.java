// This part of the class handles battle-screen input. It maps key masks to
// menu, screen and sprite actions and runs the update and release hooks. Members
// used here and declared in other parts:
//   private void reset()
//   private synchronized void showScreen(int, boolean)
//   private void setSpriteState(int, int, int, int)
public final class BattleScene implements Widget {

    /**
     * Not read in this part; the other fields below carry the input handling.
     */
    private SnoopyRedBaron game;


    /**
     * Receives every side effect this part produces: sounds through playSound, persisted settings
     * through saveRecord, soft-key labels and screen changes.
     */
    private GameConfig display;
    /**
     * The scroll and option-cycling step is skipped when this is null, but the per-screen cases
     * below call it directly.
     */
    private MenuList menu;
    private Controls renderer;
    /**
     * Shared game state read and written by index. Here state[0] selects the play phase and
     * state[7] selects the screen branch; its values match the ids passed to showScreen. A nonzero
     * state[4] blocks all input except the key-sequence tracking.
     */
    private int[] state = new int[371];

    public static boolean loaded = false;

    private int[] tiledSprites;
    /**
     * Each entry's values[1] is a type code matched against the collider type codes, and
     * values[18] is passed on to setSpriteState. The entry at index state[0xf3] is also moved and
     * tested directly.
     */
    private ShortTable[] sprites;
    /**
     * Each row holds a type code in [0]; setting [3] to -1 is how the sequence actions below mark
     * a row, and case 0 uses it to skip rows already marked.
     */
    private short[][] colliders;

    // Key sequences that trigger special actions once entered in full
    private final int[][] keySequences = {
        { 0x100, 0x20000, 0x20000, 0x100, 0x800 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x1000 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x2000 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x4000 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x8000 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x10000 },
        { 0x100, 0x20000, 0x20000, 0x100, 0x20000 }
    };
    /**
     * Holds, for each row of keySequences, the position of the next expected key. It stays in
     * 0..length-1 because it is reset to 0 as soon as a row completes.
     */
    private int[] sequenceIndex = new int[7];

    /**
     * Set by any key that advances any sequence; nothing in this part clears it again.
     */
    public static boolean paused = false;




    /**
     * Handles one key event; k is the current key mask and prevK the previous one. Sequence
     * tracking runs first and always. Everything after it runs inside a try block and returns
     * early for some keys, so the order of the blocks decides which handler wins.
     */
    private synchronized void handleInput(int k, int prevK) {

        // A zero mask skips matching, so releasing a key between presses keeps every row's
        // progress.
        if (k != 0) {
            for (int i = 0; i < 7; i++) {
                // The key must equal the expected value exactly, so a combined mask never matches.
                // A mismatch resets that row to 0 without testing the key against the row's first
                // entry. All rows share their first four entries, so they advance together and the
                // fifth key picks the row. Example: after 0x100, 0x20000, 0x20000, 0x100, every
                // index is 4; pressing 0x1000 completes row 1 and resets the other rows to 0.
                if (keySequences[i][sequenceIndex[i]] == k) {
                    paused = true;
                    sequenceIndex[i]++;
                    
                    // Completing a row resets its index before the action runs, so the same
                    // sequence can be entered again straight away.
                    if (sequenceIndex[i] == keySequences[i].length) {
                        sequenceIndex[i] = 0;
                        switch (i) {
                            case 0:
                                // Type codes 0 to 2 share the block that ends in case 2. A type 0
                                // row is counted in case 0, where [3] becomes -1, so the checks it
                                // falls into in cases 1 and 2 fail. Each unmarked row therefore
                                // adds exactly one to state[76] and to state[49].
                                for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {

                                        case 0:
                                            if(colliders[j][3] != -1){
                                                state[76] ++;
                                            state[49] ++;
                                            colliders[j][3] = -1;
                                            }
                                        case 1:
                                            if(colliders[j][3] != -1){
                                                state[76] ++;
                                            state[49] ++;
                                            colliders[j][3] = -1;
                                            }
                                        case 2:
                                            if(colliders[j][3] != -1){
                                                state[76] ++;
                                            state[49] ++;
                                            colliders[j][3] = -1;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Sprites are visited from the last index down to 0. Those of type
                                // 0 to 2 get setSpriteState with arguments 3 and 0 and their own
                                // values[18].
                                for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 0:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        case 1:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        case 2:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                // Sets the sprite's X origin with 8 fractional bits, the same
                                // scale that state[23] is read back with >> 8. Example: state[8] =
                                // 200 gives (200 - 117) << 8 = 21248.
                                sprites[state[0xf3]].originX = (state[8] - 117) << 8;
                                break;
                            case 2:
                                // Types 3 and 4 add to state[77] with no check of [3], so rows
                                // marked by an earlier trigger are counted again.
                                for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {
                                        case 3:
                                            state[77]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 4:
                                            state[77]++;
                                            colliders[j][3] = -1;
                                            break;
                                       
                                        default:
                                            break;
                                    }
                                }
                                for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 3:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        case 4:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                       
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 3:
                                // Same pattern as the previous case, for type 5 only, counting
                                // into state[80].
                                for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {
                                        case 5:
                                            state[80]++;
                                            colliders[j][3] = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 5:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 4:
                                // Types 6 to 9 count into state[79]. Their sprites get setSpriteState
                                // with arguments 2 and 5 rather than the 3 and 0 used by the other
                                // groups.
                                for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {
                                        case 6:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 7:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 8:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 9:
                                           state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        
                                        default:
                                            break;
                                    }
                                }
                                for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 6:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 7:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 8:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 9:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                       
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 5:
                                 // Type 25 only, counting into state[81] and using setSpriteState
                                 // with arguments 3 and 0.
                                 for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {
                                        case 25:
                                            state[81]++;
                                            colliders[j][3] = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                 for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 25:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 6:
                                // Applies the type 5, 6 to 9 and 25 handling of the three cases
                                // above in one pass, with the same counters and setSpriteState
                                // arguments.
                                for (int j = 0; j < colliders.length; j++) {
                                    switch (colliders[j][0]) {
                                        case 5:
                                            state[80]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 6:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 7:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 25:
                                            state[81]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 8:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        case 9:
                                            state[79]++;
                                            colliders[j][3] = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                for (int j = sprites.length - 1; j >= 0; j--) {
                                    switch (sprites[j].values[1]) {
                                        case 5:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                            break;
                                        case 6:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 7:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 8:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 9:
                                            setSpriteState(j, 2, 5, sprites[j].values[18]);
                                            break;
                                        case 25:
                                            setSpriteState(j, 3, 0, sprites[j].values[18]);
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        
                        }
                    }
                } else {
                    sequenceIndex[i] = 0;
                }
            }
        }
        // Any exception thrown below is caught and ignored, so a failure silently skips the rest
        // of this call. Changes made before it stay in place.
        try {
            // State 4 being nonzero blocks menus, screens and gameplay input; the sequence
            // tracking above has already run.
            if (state[4] != 0) {

                return;
            }
            // Bit 0x40000 toggles settings 17 and 18 as a pair. When either is on, the one that
            // was on is remembered in settings[20], with 18 taking priority, and both are cleared.
            // Otherwise the remembered one is switched back on. Example: with settings[18] = 1,
            // one press stores 18 and clears both, and the next press sets settings[18] = 1 again.
            // The branch returns after saving, so this bit never reaches the menu or screen
            // handling.
            if ((k & 0x40000) != 0) {

                if (GameConfig.settings[17] != 0 || GameConfig.settings[18] != 0) {

                    if (GameConfig.settings[18] != 0) {
                        GameConfig.settings[20] = 18;

                    } else if (GameConfig.settings[17] != 0) {
                        GameConfig.settings[20] = 17;

                    }
                    display.playSound(-1);
                    GameConfig.settings[17] = 0;
                    GameConfig.settings[18] = 0;
                    // On screen 31, option 0 of the menu is set to 1 to match both settings being
                    // cleared.
                    if (state[7] == 31) {
                        menu.setOption(0, 1);
                    }
                } else {
                    if (GameConfig.settings[20] == 0) {
                        GameConfig.settings[17] = 1;
                    } else {
                        // Relies on settings[20] holding 0, 17 or 18. Only 17 and 18 are written
                        // here, and 0 takes the branch above.
                        GameConfig.settings[GameConfig.settings[20]] = 1;
                    }
                    // Plays sound 0x0f only in phase 0x0f with no screen shown and setting 18
                    // restored. Screen 44 makes the same call when it closes.
                    if (state[0] == 0x0f && state[7] == -1 && GameConfig.settings[18] != 0) {
                        display.playSound(0x0f);
                    } else if (state[7] == 31) {
                        // On screen 31, option 0 is set to 0 when setting 17 is on and to 1 when
                        // both are off, so the menu follows the restored state.
                        if (GameConfig.settings[17] != 0) {
                            menu.setOption(0, 0);
                        }
                        if (GameConfig.settings[18] == 0 && GameConfig.settings[17] == 0) {
                            menu.setOption(0, 1);
                        }
                    }
                }


                // Each change to settings in this method is persisted right away under this same
                // record name.
                display.saveRecord("redGMD");

                return;
            }

            // k == 2 scrolls forward and k == 1 scrolls back. A mask equal to prevK's 2 or 1 also
            // scrolls when the key has just changed away from it, but only while the menu is
            // a text page and state[5] is not negative. state[5] is post-incremented every time that
            // test is reached and reset to 0 on each scroll.
            if (menu != null) {
                if (k != 2 && (prevK != 2 || !menu.isTextPage() || state[5]++ < 0)) {
                    if (k != 1 && (prevK != 1 || !menu.isTextPage() || state[5]++ < 0)) {
                        // Bits 4 and 8 cycle the highlighted option back or forward. On screen 31
                        // with row 0 selected, option 0 being 0 turns setting 17 on; any other
                        // value turns both off. Setting 18 is always cleared here, so settings[20]
                        // only becomes 17 or keeps its old value.
                        if (k == 4) {
                            menu.cycleOption(-1);

                            if (state[7] == 31) {
                                int selected = menu.getSelectedIndex();

                                if (selected == 0) {

                                    if (menu.getOption(0) == 0) {
                                        GameConfig.settings[17] = 1;
                                        GameConfig.settings[18] = 0;
                                    } else {
                                        GameConfig.settings[17] = 0;
                                        GameConfig.settings[18] = 0;
                                    }
                                    if (GameConfig.settings[18] != 0) {
                                        GameConfig.settings[20] = 18;
                                    } else if (GameConfig.settings[17] != 0) {
                                        GameConfig.settings[20] = 17;
                                    }

                                }
                                // Saves on screen 31 whatever row is selected, even when no
                                // setting changed.
                                display.saveRecord("redGMD");
                            }
                        } else if (k == 8) {
                            // Mirror of the bit 4 branch in the other direction, with the same
                            // screen 31 settings sync.
                            menu.cycleOption(1);




                            if (state[7] == 31) {
                                int selected = menu.getSelectedIndex();

                                if (selected == 0) {

                                    if (menu.getOption(0) == 0) {
                                        GameConfig.settings[17] = 1;
                                        GameConfig.settings[18] = 0;
                                    } else {
                                        GameConfig.settings[17] = 0;
                                        GameConfig.settings[18] = 0;
                                    }
                                    if (GameConfig.settings[18] != 0) {
                                        GameConfig.settings[20] = 18;
                                    } else if (GameConfig.settings[17] != 0) {
                                        GameConfig.settings[20] = 17;
                                    }

                                }
                                display.saveRecord("redGMD");
                            }
                        }
                    } else {
                        // Clearing the counter lets the next repeat test of the guard pass.
                        state[5] = 0;
                        menu.scroll(-1);
                    }
                } else {
                    state[5] = 0;
                    menu.scroll(1);
                }
            }

            // Dispatches on the current screen. Bits 0x20 and 0x10 are handled alike in every
            // case, and bit 0x40 takes the other branch. Screens 34, 36, 54 and 31 call showScreen
            // with true when they leave through bit 0x40.
            switch (state[7]) {
                // Bits 0x20 or 0x10 open screen 34; bit 0x40 opens screen 35 with row 3
                // preselected.
                case 33:
                    if ((k & 32) != 0 || (k & 16) != 0) {
                        showScreen(34, false);
                    } else if ((k & 64) != 0) {
                        showScreen(35, false);
                        menu.select(3);
                    }
                    break;
                case 34:
                    if ((k & 64) != 0) {
                        showScreen(33, true);
                    }
                    break;
                case 35:
                    if ((k & 32) != 0 || (k & 16) != 0) {
                        // Maps the selected row of screen 35 to a target: 0 closes screens (-1), 1
                        // opens 54, 2 opens 31, 3 opens 33 and 4 opens 36. Row 0 uses a separate
                        // if, but no row matches two tests.
                        int selected = menu.getSelectedIndex();
                        if (selected == 0) {
                            showScreen(-1, false);

                        }
                        if (selected == 1) {
                            showScreen(54, false);

                        } else if (selected == 2) {
                            showScreen(31, false);

                        } else if (selected == 3) {
                            showScreen(33, false);
                        } else if (selected == 4) {
                            showScreen(36, false);
                        }


                    } else if ((k & 64) != 0) {
                        // Leaving screen 35 through bit 0x40 closes it and plays sound -3.
                        showScreen(-1, false);
                        display.playSound(-3);
                    }
                    break;
                case 36:
                    if ((k & 32) != 0 || (k & 16) != 0) {

                        // Settings 48 and 44 are cleared and saved only when settings[42] is a
                        // multiple of 3. Example: 6 clears them and 7 keeps them. Either way the
                        // scene then closes and changes to screen 0, 9.
                        if (GameConfig.settings[42] % 3 == 0) {

                            GameConfig.settings[48] = 0;
                            GameConfig.settings[44] = 0;
                            display.saveRecord("redGMD");
                        }
                        showScreen(-1, false);
                        display.setSoftKeys(null, null);
                        display.changeScreen(0, 9);
                        display.playSound(-1);
                        display.setSoftKeys(null, null);
                    } else if ((k & 0x40) != 0) {
                        showScreen(35, true);

                    }
                    break;
                case 54:
                    // Confirming row 0 zeroes state[49], which sequence 0 increments, then saves
                    // and changes to screen 1, 16.
                    if (((k & 32) != 0 || (k & 16) != 0) && menu.getSelectedIndex() == 0) {

                        display.playSound(-1);
                        state[49] = 0;
                        display.saveRecord("redGMD");
                        showScreen(-1, false);
                        display.setSoftKeys(null, null);
                        display.changeScreen(1, 16);


                    } else if ((k & 0x40) != 0 || (((k & 32) != 0 || (k & 16) != 0) && menu.getSelectedIndex() == 1)) {
                        // Confirming row 1 has the same effect as bit 0x40.
                        showScreen(35, true);
                    }
                    break;
                case 31:
                    if ((k & 32) != 0 || (k & 16) != 0) {

                        // Confirming on screen 31 cycles the option forward and then runs the same
                        // settings sync as bits 4 and 8. Bit 0x40 is tested separately afterwards,
                        // so a mask holding both bits also leaves to screen 35.
                        menu.cycleOption(1);

                        int selected = menu.getSelectedIndex();

                        if (selected == 0) {

                            if (menu.getOption(0) == 0) {
                                GameConfig.settings[17] = 1;
                                GameConfig.settings[18] = 0;
                            } else {
                                GameConfig.settings[17] = 0;
                                GameConfig.settings[18] = 0;
                            }
                            if (GameConfig.settings[18] != 0) {
                                GameConfig.settings[20] = 18;
                            } else if (GameConfig.settings[17] != 0) {
                                GameConfig.settings[20] = 17;
                            }

                            display.saveRecord("redGMD");
                        }

                    }
                    if ((k & 0x40) != 0) {
                        showScreen(35, true);

                    }
                    break;

                case 40:
                    // Screen 40 responds only to bit 0x40, which closes it.
                    if ((k & 0x40) != 0) {
                        showScreen(-1, false);

                    }
                    break;
                case 44:
                    if ((k & 0x20) != 0 || (k & 0x10) != 0) {
                        showScreen(-1, false);

                        // Plays sound 0x0f on close when setting 18 is on, matching the restore
                        // path of the 0x40000 toggle.
                        if (GameConfig.settings[18] != 0) {
                            display.playSound(0x0f);
                        }
                    }
                    break;
                case 45:
                    if ((k & 0x20) != 0 || (k & 0x10) != 0) {
                        // Row 0 sets state[1] to 2. Rows 1 and 2 switch to phase 23 or 24 with
                        // state[1] cleared. Every row closes the screen.
                        int selected = menu.getSelectedIndex();
                        if (selected == 0) {
                            state[1] = 2;
                            showScreen(-1, false);

                        } else if (selected == 1) {
                            state[0] = 23;
                            state[1] = 0;
                            showScreen(-1, false);
                        } else if (selected == 2) {
                            state[0] = 24;
                            state[1] = 0;

                            showScreen(-1, false);

                        }

                    }
                    break;

                // With no screen shown, state[0] chooses the gameplay handler. The phase 12, 13
                // and 14 handlers act on either bit of 0x30 and return right after reset().
                case -1:
                    if (state[0] == 12) {
                        if (state[7] == -1 && (k & 0x30) != 0) {

                            state[0] = 16;
                            display.playSound(-1);
                            display.setSoftKeys(null, null);
                            reset();
                            return;

                        }


                    } else if (state[0] == 13) {
                        // Advances settings[43] by one, up to 7, when settings[44] has reached the
                        // threshold stored at settings[110 + settings[43]]. Example: settings[43]
                        // = 2 compares against settings[112]. The cap keeps that index no higher
                        // than 117.
                        if ((k & 0x30) != 0) {

                            display.setSoftKeys(null, null);
                            reset();

                            if (GameConfig.settings[44] >= GameConfig.settings[110 + GameConfig.settings[43]]) {
                                if (GameConfig.settings[43] < 7) {
                                    GameConfig.settings[43] += 1;
                                }
                            }

                            // Settings 48 and 44 are cleared after the threshold test, which reads
                            // settings[44] first.
                            GameConfig.settings[48] = 0;
                            GameConfig.settings[44] = 0;
                            display.saveRecord("redGMD");

                            display.playSound(-1);
                            display.setSoftKeys(null, null);
                            display.changeScreen(0, 18);
                            return;
                        }


                    } else if (state[0] == 14) {
                        if ((k & 0x30) != 0) {
                            // Branch order matters. A non-negative settings[47] wins and changes
                            // to screen 0, 9. Otherwise settings[45] is incremented when it equals
                            // twice settings[42]. Otherwise the phase becomes 12 when settings[42]
                            // is a multiple of 3, and 16 if not. Example: 47 = -1, 42 = 3 and 45 =
                            // 6 give 45 = 7 with the phase unchanged; with 45 = 5 the phase
                            // becomes 12.
                            if (GameConfig.settings[47] >= 0) {
                                display.changeScreen(0, 9);

                            } else if (GameConfig.settings[45] == GameConfig.settings[42] << 1) {
                                GameConfig.settings[45] += 1;

                            } else if (GameConfig.settings[42] % 3 == 0) {

                                state[0] = 12;
                                showScreen(-1, false);
                            } else {
                                state[0] = 16;
                            }
                            display.setSoftKeys(null, null);

                            reset();
                            return;
                        }

                    } else if (state[0] == 15) {

                        // Bit 32 opens screen 35 and bit 64 opens screen 40. Both return before
                        // the hold logic, so a mask that also holds 0x10 does not count as held.
                        if ((k & 32) != 0) {
                            showScreen(35, false);
                            return;
                        } else if ((k & 64) != 0) {
                            showScreen(40, false);
                            return;
                        }
                        // Bits 0x10 and 0x2000 count as held when set in either k or prevK, so a
                        // key still counts as held for the one event in which it is released.
                        if (((k & 0x10) != 0) || ((prevK & 0x10) != 0)
                                || ((k & 0x2000) != 0) || ((prevK & 0x2000) != 0)) {
                            // state[20] is latched to 1 on the first real press and never cleared
                            // here.
                            if (state[20] == 0 && (((k & 0x10) != 0) || ((k & 0x2000) != 0))) {
                                state[20] = 1;
                            }
                            if (((k & 0x10) != 0) || ((k & 0x2000) != 0)) {
                                // A first press with state[36] not above 0 only sets it to 250;
                                // the action below needs state[36] to be positive already.
                                if (state[36] > 0) {
                                    // If state[29] is set and state[28] is positive, a press
                                    // zeroes state[28]. If state[29] is clear, the press sets it,
                                    // counts in state[96], loads state[28] from the sprite's
                                    // values[28] << 8 and plays sound 17. This needs state[23] >>
                                    // 8 to be in 0..60 and the sprite's values[7] to be 1.
                                    // Example: state[23] = 15360 gives 60 and passes; 15616 gives
                                    // 61 and fails.
                                    if (state[29] != 0 && state[28] > 0) {
                                        state[28] = 0;
                                    } else if (state[29] == 0 && (state[23] >> 8) >= 0 && (state[23] >> 8) <= 60
                                            && sprites[state[0xf3]].values[7] == 1) {
                                        state[29] = 1;
                                        state[96]++;

                                        state[28] = sprites[state[0xf3]].values[28] << 8;
                                        display.playSound(17);
                                    }
                                } else {
                                    state[36] = 250;
                                }
                            }
                            // A Y origin of 0 or less sets state[33] while the key is held.
                            if (sprites[state[0xf3]].originY <= 0) {
                                state[33] = 1;
                            }

                            // While held, state[21] is 1, state[24] starts at 256 if it was 0, and
                            // state[26] is cleared. On release the roles swap, but state[24] is
                            // kept while state[29] is set.
                            state[21] = 1;
                            if (state[24] == 0) {
                                state[24] = 256;
                            }
                            state[26] = 0;
                        } else {
                            state[21] = 0;
                            if (state[26] == 0) {
                                state[26] = 256;
                            }
                            if (state[29] == 0) {
                                state[24] = 0;
                            }
                        }
                        // Phase 15 always returns here, so the break of case -1 is reached only by
                        // the phases after it.
                        return;
                    } else if (state[0] == 23) {
                        // While state[1] is nonzero, bits 1 and 2 move state[75] down to no lower
                        // than 0 and up while state[75] + state[100] stays below state[99].
                        // Example: state[99] = 10 and state[100] = 4 cap state[75] at 6. Bit 64
                        // sets state[1] to 2.
                        if (state[1] != 0) {
                            if ((k & 1) != 0) {
                                if (state[75] > 0) {
                                    state[75]--;
                                }
                            } else if ((k & 2) != 0) {
                                if (state[75] + state[100] < state[99]) {
                                    state[75]++;
                                }
                            } else if ((k & 64) != 0) {
                                state[1] = 2;
                            }
                        }
                    } else if (state[0] == 24) {
                        // Same handling as phase 23.
                        if (state[1] != 0) {
                            if ((k & 1) != 0) {
                                if (state[75] > 0) {
                                    state[75]--;
                                }
                            } else if ((k & 2) != 0) {
                                if (state[75] + state[100] < state[99]) {
                                    state[75]++;
                                }
                            } else if ((k & 64) != 0) {
                                state[1] = 2;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
        }

    }


    /**
     * In phase 15 with no screen shown, stops sound through playSound(-1) and opens screen 40. In
     * every other state it only calls playSound(-2). Exceptions are ignored.
     */
    @Override
    public final void update() {
        try {
            if (state[0] == 15 && state[7] == -1) {
                display.playSound(-1);
                showScreen(40, false);


            } else {
                display.playSound(-2);
            }

        } catch (Exception e) {
        }
    }


    /**
     * Opens screen 40 under the same phase 15, no-screen condition as update, but makes no sound
     * call. Exceptions are ignored.
     */
    @Override
    public final void release() {
        try {
              if (state[0] == 15) {
                if (state[7] == -1) {
                    showScreen(40, false);

                }
            }
        } catch (Exception e) {
        }
    }


}
