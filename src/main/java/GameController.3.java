/*
 * Advances the game by one tick as a state machine keyed on state[0], with state[1] as a sub-step
 * on the result screens. Level setup swaps resource groups, spawns and places the starting sprites
 * and fills the draw list, then moves to the play state. Each play tick moves and collides
 * sprites, runs timed state changes and refreshes the per-sprite draw entries before sorting them.
 * Other states run scripted event sequences or build score and bonus tables in labels2. Nearly all
 * game data lives in the shared int array state and the static Display2.settings array, so an
 * index's meaning is fixed only by how the code below reads and writes it.
 */
import javax.microedition.lcdui.Displayable;

public final class GameController implements Screen {
    private SnoopyRedBaron game;
    private Display2 display;
    private ListMenu menu;
    private Hud hud;
    /**
     * Shared game state read and written by index across every branch of update; the array length
     * 380 bounds every index used, including computed ones such as state[type + 131].
     */
    private int[] state = new int[380];
    private int[][][] levelData;
    private int[] cellsA;
    private int[] cellsB;
    private int[] cellsC;
    private Sprite[] sprites;
    /**
     * Per-type template sprites; their data arrays supply the reset values for timers when a
     * moving sprite reverses direction, and type 31's data[17] is the threshold for one
     * end-of-level bonus.
     */
    private Sprite[] objectTypes = new Sprite[83];
    /**
     * Draw entries, one row per drawn part: [0] animation id, [1] and [2] position in whole units,
     * [3] a value copied from the owner's data[15], [4] frame index, [5] time spent on the frame
     * and [6] a visible flag.
     */
    private short[][] drawList;
    private int[][] paths2;
    /**
     * Rows for the score and bonus tables, three strings each; with 22 rows, a table that tries to
     * write past row 21 throws and the outer catch ends the tick.
     */
    private String[][] labels2 = new String[22][3];
    /**
     * Set once the event script in state 12 has reported completion, so the completion handling
     * (finishGame and stopping sound) runs only once.
     */
    private boolean dirty = false;
    /**
     * Reset to 0 before the bonus table is rebuilt in state 24.
     */
    private int labelRow = 0;
    public static boolean anyMatched = false;

    /**
     * Must be called once per tick; every timer here is advanced or reduced by 50 per call, and
     * any exception anywhere ends the tick silently through the outer catch.
     */
    public final void update() {
        try {
            switch (state[0]) {
                case 4:
                    // Branch on Display2.settings[43]: values 0 and 1 go to state 14 with
                    // settings[45] set to twice settings[42] (level 4 gives 8), otherwise a level
                    // divisible by 3 goes to state 12, and any other level goes straight to setup
                    // in state 16.
                    if (Display2.settings[43] == 0 || Display2.settings[43] == 1) {
                        Display2.settings[45] = Display2.settings[42] << 1;
                        state[0] = 14;
                        // Group 2 is freed and the collector run before group 3 loads so both
                        // groups are not held in memory at once; the short sleep gives the
                        // collector time before the allocation.
                        Resources.freeGroup(2);
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        Resources.loadGroup(3);
                        // The break (not return) lets states 12 and 14 fall to the event-script
                        // code after the switch in this same tick.
                        this.setScreen(-1, false);
                        break;
                    }
                    // Same swap in the other direction: group 3 is freed before group 2 loads.
                    if (Display2.settings[42] % 3 == 0) {
                        state[0] = 12;
                        Resources.freeGroup(3);
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        Resources.loadGroup(2);
                        this.setScreen(-1, false);
                        break;
                    }
                    // State 16 does its own group swap and the level setup on the next tick.
                    state[0] = 16;
                    return;
                case 12:
                // These states do nothing here and continue below the switch, where the event
                // scripts run.
                case 13:
                case 14:
                    break;
                case 15: {
                    int count = 0;
                    int length = sprites.length;
                    // state[7] equal to -1 gates all sprite simulation; when it is anything else
                    // only the shared animation counter and input handling below still run.
                    if (state[7] == -1) {
                        // state[37] is a countdown reduced by 50 per tick, while state[64] cycles
                        // 0, 1, 2, stepping every two ticks (state[65] reaches 100); sound 4 plays
                        // each tick while it runs.
                        if (state[37] > 0) {
                            state[37] -= 50;
                            state[65] += 50;
                            if (state[65] >= 100) {
                                state[65] = 0;
                                if (++state[64] >= 3) {
                                    state[64] = 0;
                                }
                            }
                            if (Display2.settings[17] != 0) {
                                this.display.playSound(4);
                            }
                            // When the countdown reaches zero, state[19] is set and a type-50
                            // sprite is spawned at the position of sprite state[245]; spawnSprite
                            // returns a negative index on failure, so the new sprite is only
                            // configured when the index is valid.
                            if (state[37] <= 0) {
                                state[19] = 1;
                                if (Display2.settings[29] == 4) {
                                    this.display.playSound(-1);
                                }
                                int spawned;
                                if ((spawned = this.spawnSprite(50, -1, this.sprites[state[245]].x, this.sprites[state[245]].y)) >= 0) {
                                    this.setSpriteState(spawned, 1, 0, sprites[spawned].data[17]);
                                    sprites[spawned].data[18] = -1;
                                }
                            }
                        }
                        // Second countdown in state[38], with state[68] cycling 0 to 3 every eight
                        // ticks (state[69] reaching 400).
                        if (state[38] > 0) {
                            state[38] -= 50;
                            state[69] += 50;
                            if (state[69] >= 400) {
                                state[69] = 0;
                                if (++state[68] >= 4) {
                                    state[68] = 0;
                                }
                            }
                            if (Display2.settings[17] != 0) {
                                this.display.playSound(20);
                            }
                            if (state[38] <= 0 && Display2.settings[29] == 20) {
                                display.playSound(-1);
                            }
                        }
                        // While state[109] is non-negative it rises toward 40 + (140 - h) / 2, h
                        // being the height of image 449, by 24 * target >> 8 per tick; for h = 100
                        // the target is 60 and each step is 1440 >> 8 = 5, after which state[110]
                        // counts up every two ticks.
                        if (state[109] >= 0) {
                            if (state[109] < 40 + (140 - Resources.imageHeight(449)) / 2) {
                                state[109] += 24 * (40 + (140 - Resources.imageHeight(449)) / 2) >> 8;
                            } else {
                                state[111] += 50;
                                if (state[111] >= 100) {
                                    state[111] = 0;
                                    state[110]++;
                                }
                            }
                        }
                        // Sound 15 is requested every tick while settings[21] is 0, settings[18]
                        // is on and the display is shown.
                        if (Display2.settings[21] == 0 && Display2.settings[18] != 0 && ((Displayable) this.display).isShown()) {
                            display.playSound(15);
                        }
                        // collisions between the player's hit box and the active sprites
                        try {
                            int player = state[245];
                            // Hit-box image is picked from state[23]: (state[23] << 8) / 2560 >> 8
                            // is roughly state[23] / 2560, so state[23] = 5120 gives 512 >> 8 = 2
                            // and image 183.
                            int image = 181 + ((state[23] << 8) / 2560 >> 8);
                            int width = Resources.imageWidth(image);
                            int height = Resources.imageHeight(image);
                            // Positions are fixed point with 8 fractional bits, so >> 8 gives
                            // whole units; the hit box is centred on sprite state[245].
                            int left = (sprites[player].x >> 8) - (width >> 1);
                            int top = (sprites[player].y >> 8) - (height >> 1);
                            // No collision pass at all while sprite state[245] has data[7] equal
                            // to 15.
                            if (sprites[player].data[7] != 15) {
                                // Walks sprites from last to first, skipping inactive ones
                                // (data[7] 0) and category 3.
                                for (int other = sprites.length - 1; other >= 0; other--) {
                                    if (sprites[other].data[7] != 0 && sprites[other].data[0] != 3) {
                                        int otherX = sprites[other].x;
                                        int otherY = sprites[other].y;
                                        short[] attrs = sprites[other].data;
                                        // A sprite more than state[13] behind or state[12] ahead
                                        // of sprite state[245] is switched to state 0; category 6
                                        // sprites are respawned at the opposite limit, so their
                                        // number in range stays constant as the view moves.
                                        if (otherX < sprites[player].x - state[13]) {
                                            this.setSpriteState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.spawnEdgeSprite(attrs[1], sprites[player].x + state[12]);
                                            }
                                        } else if (otherX > sprites[player].x + state[12]) {
                                            this.setSpriteState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.spawnEdgeSprite(attrs[1], sprites[player].x - state[13]);
                                            }
                                        } else if (attrs[7] == 1) {
                                            short otherWidth = attrs[4];
                                            short otherHeight = attrs[5];
                                            int otherLeft = (otherX >> 8) - otherWidth / 2;
                                            int otherTop = (otherY >> 8) - otherHeight / 2;
                                            if (otherLeft <= left + width && otherLeft + otherWidth >= left
                                                    && otherTop <= top + height && otherTop + otherHeight >= top) {
                                                // Each category fires its own set of command slots,
                                                // in the order written; categories 0 and 2 act only
                                                // while sprite state[245] also has data[7] equal to
                                                // 1, and categories 0, 2 and 4 run their slots in
                                                // descending order.
                                                switch (attrs[0]) {
                                                    case 0:
                                                        if (sprites[player].data[7] == 1) {
                                                            this.runCommand(player, other, attrs[26]);
                                                            this.runCommand(player, other, attrs[25]);
                                                            this.runCommand(player, other, attrs[24]);
                                                            this.runCommand(player, other, attrs[23]);
                                                            this.runCommand(player, other, attrs[22]);
                                                        }
                                                        break;
                                                    case 1:
                                                        this.runCommand(player, other, attrs[23]);
                                                        this.runCommand(player, other, attrs[24]);
                                                        this.runCommand(player, other, attrs[25]);
                                                        this.runCommand(player, other, attrs[26]);
                                                        this.runCommand(player, other, attrs[27]);
                                                        break;
                                                    case 2:
                                                        if (sprites[player].data[7] == 1) {
                                                            this.runCommand(player, other, attrs[23]);
                                                            this.runCommand(player, other, attrs[22]);
                                                            this.runCommand(player, other, attrs[21]);
                                                            this.runCommand(player, other, attrs[20]);
                                                        }
                                                        break;
                                                    case 4:
                                                        this.runCommand(player, other, attrs[34]);
                                                        this.runCommand(player, other, attrs[33]);
                                                        this.runCommand(player, other, attrs[32]);
                                                        this.runCommand(player, other, attrs[35]);
                                                        break;
                                                    case 7:
                                                        this.runCommand(player, other, attrs[20]);
                                                        this.runCommand(player, other, attrs[21]);
                                                        this.runCommand(player, other, attrs[22]);
                                                        this.runCommand(player, other, attrs[23]);
                                                        this.runCommand(player, other, attrs[24]);
                                                        break;
                                                    case 8:
                                                        this.runCommand(player, other, attrs[17]);
                                                        this.runCommand(player, other, attrs[19]);
                                                        this.runCommand(player, other, attrs[20]);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // Called between collision and movement, so zones are activated against
                        // positions from before this tick's moves.
                        this.activateZones();
                        for (int i = 0; i < length; ++i) {
                            try {
                                // Each active sprite is moved by its category (data[0]);
                                // velocities are scaled by 12 per tick in fixed point.
                                if (sprites[i] != null && sprites[i].data[7] != 0) {
                                    short[] c = sprites[i].data;
                                    switch (c[0]) {
                                        case 0:
                                            // Category 0 patrol: data[18] and data[19] are x and y
                                            // velocities, and data[20] and data[21] are their
                                            // reverse timers; a negative timer means the sprite
                                            // never turns, and on expiry the timer reloads from
                                            // the type template and the velocity flips sign.
                                            if (c[18] != 0) {
                                                // For example a template timer of 1000 flips the
                                                // horizontal direction every 20 ticks.
                                                sprites[i].x += c[18] * 12;
                                                if (c[20] >= 0) {
                                                    c[20] -= 50;
                                                    if (c[20] <= 0) {
                                                        c[20] = objectTypes[c[1]].data[20];
                                                        c[18] = (short) (-c[18]);
                                                    }
                                                }
                                            }
                                            if (c[19] != 0) {
                                                sprites[i].y += c[19] * 12;
                                                if (c[21] >= 0) {
                                                    c[21] -= 50;
                                                    // The vertical timer expires only below zero, unlike
                                                    // the horizontal one which expires at zero, so it
                                                    // can last one tick longer.
                                                    if (c[21] < 0) {
                                                        c[21] = objectTypes[c[1]].data[21];
                                                        c[19] = (short) (-c[19]);
                                                    }
                                                }
                                            }
                                            break;
                                        case 1: {
                                            int dx = sprites[i].x - sprites[state[245]].x >> 8;
                                            int dy = sprites[i].y - sprites[state[245]].y >> 8;
                                            // Category 1 uses different slots: data[19] and
                                            // data[20] are velocities and data[21] and data[22]
                                            // their timers; types other than 0, 1 and 2, and any
                                            // sprite farther than state[47] from sprite
                                            // state[245], simply patrol.
                                            if (c[1] != 0 && c[1] != 1 && c[1] != 2
                                                    || dx * dx + dy * dy > state[47] * state[47]) {
                                                if (c[19] != 0) {
                                                    sprites[i].x += c[19] * 12;
                                                    if (c[21] >= 0) {
                                                        c[21] -= 50;
                                                        if (c[21] <= 0) {
                                                            c[21] = objectTypes[c[1]].data[21];
                                                            c[19] = (short) (-c[19]);
                                                        }
                                                    }
                                                }
                                                if (c[20] != 0) {
                                                    sprites[i].y += c[20] * 12;
                                                    if (c[22] >= 0) {
                                                        c[22] -= 50;
                                                        if (c[22] < 0) {
                                                            c[22] = objectTypes[c[1]].data[22];
                                                            c[20] = (short) (-c[20]);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            // close enough to the player: home in on it
                                            int direction = directionAngle(dx << 8, dy << 8) / 5;
                                            int moveX = state[48] * this.cosTable[direction] * 12 >> 8;
                                            int moveY = state[48] * this.sineTable[direction] * 12 >> 8;
                                            sprites[i].x -= moveX;
                                            sprites[i].y += moveY;
                                            break;
                                        }
                                        case 3:
                                            this.updateObject(i, c, 12);
                                            break;
                                        case 4: {
                                            // Category 4 with data[7] equal to 7 tracks the
                                            // vertical position of sprite state[245] at data[30] *
                                            // 12 per tick, never going below the row data[18].
                                            if (c[7] == 7) {
                                                if (sprites[i].y >> 8 < sprites[state[245]].y >> 8) {
                                                    sprites[i].y += c[30] * 12;
                                                } else if (sprites[i].y >> 8 > sprites[state[245]].y >> 8) {
                                                    sprites[i].y -= c[30] * 12;
                                                }
                                                if (sprites[i].y >> 8 > c[18]) {
                                                    sprites[i].y = c[18] << 8;
                                                }
                                                // data[29] counts down; at zero data[17] is loaded
                                                // from state[50] and the sprite switches to state 6.
                                                c[29] -= 50;
                                                if (c[29] <= 0) {
                                                    c[17] = (short) state[50];
                                                    this.setSpriteState(i, 6, -1, -1);
                                                }
                                                // The x position sweeps across the view: span is
                                                // (240 + 2 * width) << 8, starting one width left of
                                                // state[10], moving left to right as the timer falls
                                                // when data[19] is negative and right to left when
                                                // it is positive; width 20 gives a span of 280 << 8
                                                // = 71680.
                                                short duration = objectTypes[c[1]].data[29];
                                                int span = 240 + (c[2] << 1) << 8;
                                                sprites[i].x = state[10] - (c[2] << 8);
                                                if (c[19] > 0) {
                                                    sprites[i].x += span * c[29] / duration;
                                                    break;
                                                }
                                                sprites[i].x += span * (duration - c[29]) / duration;
                                                break;
                                            }
                                            // State 6 is a wait: data[17] counts down and, while
                                            // waiting, a sprite with positive data[19] is kept at
                                            // state[10].
                                            if (c[7] == 6) {
                                                c[17] -= 50;
                                                if (c[17] <= 0) {
                                                    // When the wait ends the sprite goes to state 1 and
                                                    // is placed at the side opposite its direction;
                                                    // 61440 is 240 << 8, the same 240 width used by the
                                                    // visibility test below.
                                                    c[15] = c[21];
                                                    this.setSpriteState(i, 1, -1, -1);
                                                    if (Display2.settings[17] == 1) {
                                                        if (Display2.settings[29] == 1) {
                                                            this.display.playSound(-1);
                                                        }
                                                        this.display.playSound(2);
                                                    }
                                                    if (c[19] < 0) {
                                                        sprites[i].x = state[10] + 61440 + (c[2] << 8) / 2;
                                                    } else {
                                                        sprites[i].x = state[10] - (c[2] << 8) / 2;
                                                    }
                                                    // Path data[27] is chosen when the sprite is below
                                                    // sprite state[245], data[28] otherwise; data[30]
                                                    // equal to 0 instead snaps it to that sprite's
                                                    // height.
                                                    if (sprites[i].y > sprites[state[245]].y) {
                                                        c[22] = c[27];
                                                    } else {
                                                        c[22] = c[28];
                                                    }
                                                    if (c[30] == 0) {
                                                        sprites[i].y = sprites[state[245]].y;
                                                    }
                                                    if (sprites[i].y >> 8 > c[18]) {
                                                        sprites[i].y = c[18] << 8;
                                                    }
                                                    // The path restarts at step 0 from the origin stored
                                                    // in data[24] and data[25], in whole units.
                                                    c[23] = 0;
                                                    c[24] = (short) (sprites[i].x >> 8);
                                                    c[25] = (short) (sprites[i].y >> 8);
                                                    break;
                                                }
                                                if (c[19] > 0) {
                                                    sprites[i].x = state[10];
                                                }
                                                break;
                                            }
                                            // data[22] holds the current path id and data[23] its
                                            // step; positions are origin plus the path offset, and
                                            // after the last step data[22] becomes -1 and plain
                                            // velocity movement takes over.
                                            if (c[22] >= 0) {
                                                if (++c[23] >= Resources.pathLength(c[22])) {
                                                    c[22] = -1;
                                                } else {
                                                    sprites[i].x = (c[24] << 8) + Resources.pathX(c[22], c[23]);
                                                    sprites[i].y = (c[25] << 8) + Resources.pathY(c[22], c[23]);
                                                }
                                            } else {
                                                if (c[19] != 0) {
                                                    sprites[i].x += c[19] * 12;
                                                }
                                                if (c[20] != 0) {
                                                    sprites[i].y += c[20] * 12;
                                                }
                                            }
                                            // gone past the screen edge it was heading for
                                            boolean leftScreen = false;
                                            // Only the side the sprite is heading toward counts,
                                            // with half its width as margin, so a sprite still
                                            // entering from the other edge is not removed.
                                            if (c[19] < 0 && sprites[i].x < state[10] - (c[2] << 8) / 2) {
                                                leftScreen = true;
                                            } else if (c[19] > 0 && sprites[i].x > state[10] + 61440 + (c[2] << 8) / 2) {
                                                leftScreen = true;
                                            }
                                            if (leftScreen) {
                                                this.setSpriteState(i, 0, -1, -1);
                                                if (Display2.settings[29] == 2) {
                                                    display.playSound(-1);
                                                }
                                                state[35] = 0;
                                                // continue skips the timer and draw-list update
                                                // below for a sprite just switched off.
                                                continue;
                                            }
                                            break;
                                        }
                                        case 5:
                                            // Category 5 with data[18] non-negative is attached to
                                            // that sprite and copies its position; otherwise it
                                            // patrols with the same slots as category 1.
                                            if (c[18] >= 0) {
                                                sprites[i].x = sprites[c[18]].x;
                                                sprites[i].y = sprites[c[18]].y;
                                                break;
                                            }
                                            if (c[19] != 0) {
                                                sprites[i].x += c[19] * 12;
                                                if (c[21] >= 0) {
                                                    c[21] -= 50;
                                                    if (c[21] <= 0) {
                                                        c[21] = objectTypes[c[1]].data[21];
                                                        c[19] = (short) (-c[19]);
                                                    }
                                                }
                                            }
                                            if (c[20] != 0) {
                                                sprites[i].y += c[20] * 12;
                                                if (c[22] >= 0) {
                                                    c[22] -= 50;
                                                    if (c[22] < 0) {
                                                        c[22] = objectTypes[c[1]].data[22];
                                                        c[20] = (short) (-c[20]);
                                                    }
                                                }
                                            }
                                            break;
                                        case 6:
                                            // Category 6 only moves while sprite state[245] is
                                            // past 80 units (20480 is 80 << 8) and more than 160
                                            // units before state[8].
                                            if (sprites[state[245]].x > 20480 && sprites[state[245]].x < state[8] - 160 << 8) {
                                                // The type in state[40] is pinned at a fixed screen
                                                // offset: (240 - 5 * width / 4) << 8 from state[10],
                                                // so width 32 gives 200 units.
                                                if (c[1] == state[40]) {
                                                    sprites[i].x = state[10] + (240 - 5 * c[2] / 4 << 8);
                                                    break;
                                                }
                                                // Other category 6 sprites move by the x component
                                                // of state[22] along angle state[23], scaled by
                                                // data[17] percent; data[17] of 50 moves them at
                                                // half that speed.
                                                int angle = (state[23] >> 8) / 5;
                                                int speed = state[22] * this.cosTable[angle] >> 8;
                                                int offset = 0;
                                                int move = speed * c[17] / 100;
                                                sprites[i].x += move * 12 >> 8;
                                            }
                                            break;
                                        case 7:
                                            // Category 7 moves horizontally only while in state 2.
                                            if (c[7] == 2) {
                                                sprites[i].x += c[19] * 12;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // data[11] is a timed state change: when it runs below zero
                                    // the sprite enters state data[12], with fixed extra arguments
                                    // for states 9 and 5; a negative data[11] means no pending
                                    // change.
                                    if (c[11] >= 0) {
                                        c[11] -= 50;
                                        if (c[11] < 0) {
                                            if (c[12] == 9) {
                                                this.setSpriteState(i, 9, 1, 2500);
                                            } else if (c[12] == 5) {
                                                this.setSpriteState(i, 5, 0, 2000);
                                            } else {
                                                this.setSpriteState(i, c[12], -1, -1);
                                            }
                                        }
                                    }
                                    // Every draw entry of the sprite, starting at data[14] and
                                    // numbering data[13], gets its position and visible flag
                                    // refreshed.
                                    short first = c[14];
                                    short count2 = c[13];
                                    int screenX = sprites[i].x - state[10] >> 8;
                                    int screenY = sprites[i].y - state[11] >> 8;
                                    int halfWidth = c[2] / 2;
                                    int halfHeight = c[3] / 2;
                                    // Visible means the sprite's box overlaps the view 0 to 240
                                    // wide and 40 to 320 tall, in whole units relative to the
                                    // camera at state[10], state[11].
                                    boolean visible = screenX + halfWidth >= 0 && screenX - halfWidth <= 240
                                            && screenY + halfHeight >= 40 && screenY - halfHeight <= 320;
                                    for (int j = 0; j < count2; ++j) {
                                        int entry = first + j;
                                        short anim = this.drawList[entry][0];
                                        this.drawList[entry][6] = (visible ? ((short) 1) : ((short) 0));
                                        this.drawList[entry][1] = (short) (sprites[i].x >> 8);
                                        this.drawList[entry][2] = (short) (sprites[i].y >> 8);
                                        // Animation ids with bit 0x1000 set are frozen; otherwise
                                        // frames advance by 50 per tick, but an animation whose
                                        // first frame has field [4] equal to 0 stops on its last
                                        // frame instead of wrapping.
                                        if ((anim & 0x1000) == 0
                                                && (this.drawList[entry][4] + 1 != Resources.animations[anim].length || Resources.animations[anim][0][4] != 0)) {
                                            this.drawList[entry][5] += 50;
                                            if (this.drawList[entry][5] >= Resources.frameDuration(this.drawList[entry][0], this.drawList[entry][4])) {
                                                this.drawList[entry][4]++;
                                                this.drawList[entry][5] = 0;
                                                if (this.drawList[entry][4] >= Resources.animations[anim].length) {
                                                    this.drawList[entry][4] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Sorting after all positions are refreshed keeps the draw order
                        // consistent with this tick's moves.
                        this.sortDrawOrder();
                    }
                    // Shared counter: while state[70] is non-negative, state[71] cycles 0 to 3,
                    // stepping every two ticks.
                    if (state[70] >= 0) {
                        state[72] += 50;
                        if (state[72] >= 100) {
                            state[72] = 0;
                            if (++state[71] >= 4) {
                                state[71] = 0;
                            }
                        }
                    }
                    processInput(Display2.settings[7], Display2.settings[6]);
                    return;
                }
                case 16: {
                    Resources.freeGroup(2);
                    System.gc();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    Resources.loadGroup(3);
                    // Image slots 365 and 372 are rebuilt from state[103] and state[104] after
                    // group 3 has loaded.
                    int slot = Resources.imageSlots[365][0];
                    Resources.images[slot] = this.display.createImage(slot, state[103]);
                    int slot2 = Resources.imageSlots[372][0];
                    Resources.images[slot2] = this.display.createImage(slot2, state[104]);
                    // Setup spawns type 31 at mid-height, then reads state[245] as the index the
                    // remaining setup positions.
                    this.spawnSprite(31, -1, 0, (state[9] << 8) / 2);
                    int index = state[245];
                    // On levels divisible by 3 the start x is settings[37] * 5, capped at 80 once
                    // settings[37] * 15 exceeds 240: settings[37] of 10 gives 150 / 3 = 50, and
                    // both rules give 80 at 16.
                    if (Display2.settings[42] % 3 == 0) {
                        int startX;
                        if (Display2.settings[37] * 15 > 240) {
                            startX = 80;
                        } else {
                            startX = Display2.settings[37] * 15 / 3;
                        }
                        this.sprites[index].x = startX << 8;
                        // The sprite sits on the path height at its start x, raised by half its
                        // height so its bottom rests on it.
                        this.sprites[index].y = (this.pathYAt(startX) << 8) - (this.sprites[index].data[3] << 8) / 2;
                        this.runCommand(index, -1, state[57]);
                        state[34] = 1;
                        state[20] = 0;
                    } else {
                        sprites[index].x = 0;
                        sprites[index].y = (state[9] << 8) / 2;
                        sprites[index].data[29] = -1;
                    }
                    // Angle is reset and speed state[22] set from the sprite's data[19], in fixed
                    // point.
                    state[23] = 0;
                    state[22] = sprites[state[245]].data[19] << 8;
                    state[10] = 0;
                    // The camera starts 180 units above the sprite (10240 and 35840 are 40 and 140
                    // shifted left by 8), but is clamped to the bottom 320 units of height
                    // state[9] when the sprite starts low.
                    state[11] = sprites[state[245]].y - 10240 - 35840;
                    if (sprites[index].y > state[9] - 140 << 8) {
                        state[11] = state[9] - 320 << 8;
                    }
                    this.activateZones();
                    // Edge types in state[41] and state[44] are spawned state[type + 131] times
                    // each at random x within the activity range around the sprite, so a level
                    // starts already populated.
                    int minX = sprites[index].x - state[13] >> 8;
                    int maxX = sprites[index].x + state[12] >> 8;
                    int firstType;
                    if ((firstType = state[41]) >= 0) {
                        for (int n = 0; n < state[firstType + 131]; ++n) {
                            this.spawnEdgeSprite(firstType, display.randomRange(minX, maxX) << 8);
                        }
                    }
                    int secondType;
                    if ((secondType = state[44]) >= 0) {
                        for (int n = 0; n < state[secondType + 131]; ++n) {
                            this.spawnEdgeSprite(secondType, display.randomRange(minX, maxX) << 8);
                        }
                    }
                    int fixedType;
                    if ((fixedType = state[40]) >= 0) {
                        this.spawnEdgeSprite(fixedType, 240 - 5 * this.objectTypes[fixedType].data[2] / 4 << 8);
                    }
                    // Levels divisible by 3 open screen 44 first; others start immediately with
                    // the soft keys and sound.
                    if (Display2.settings[42] % 3 == 0) {
                        this.setScreen(44, false);
                        state[0] = 15;
                    } else {
                        state[0] = 15;
                        if (Display2.settings[18] != 0) {
                            display.playSound(15);
                        }
                        display.setSoftKeys(Resources.texts[175], Resources.texts[179]);
                    }
                    // Draw entries must exist before the first sort and before the first play tick
                    // refreshes them.
                    this.buildDrawEntries(index);
                    this.sortDrawOrder();
                    return;
                }
                case 19:
                    switch (state[1]) {
                        case 0: {
                            int level = Display2.settings[42];
                            int world = Display2.settings[43];
                            // firstClear is 1 when the world's status was below 2 before this
                            // result is recorded.
                            int firstClear = (Display2.settings[world + 118] < 2) ? 1 : 0;
                            // The last level of each group of three (level % 3 equal to 2) resets
                            // settings[48] to 0; others store the next level.
                            if (Display2.settings[42] % 3 == 2) {
                                Display2.settings[48] = 0;
                            } else {
                                Display2.settings[48] = level + 1;
                            }
                            this.setSpriteState(state[245], 0, -1, -1);
                            this.sortDrawOrder();
                            display.playSound(-1);
                            Display2.settings[44] += state[49];
                            Display2.settings[41] += state[18];
                            // A new best for the level is stored, and a world whose three bests
                            // all equal the values at settings[86 + world * 3] onward is raised to
                            // status 3.
                            if (Display2.settings[level + 54] < state[49]) {
                                Display2.settings[level + 54] = state[49];
                                if (Display2.settings[86 + world * 3] == Display2.settings[54 + world * 3]
                                        && Display2.settings[86 + world * 3 + 1] == Display2.settings[54 + world * 3 + 1]
                                        && Display2.settings[86 + world * 3 + 2] == Display2.settings[54 + world * 3 + 2]
                                        && Display2.settings[world + 118] < 3) {
                                    Display2.settings[world + 118] = 3;
                                }
                            }
                            // At the end of a group, the world best settings[world + 78] is
                            // updated and the world status becomes 4 when it equals the sum of the
                            // three level totals, or 2 once settings[44] reaches the threshold
                            // settings[world + 110].
                            if (level % 3 == 2) {
                                if (Display2.settings[world + 78] < Display2.settings[44]) {
                                    Display2.settings[world + 78] = Display2.settings[44];
                                }
                                if (Display2.settings[world + 78] == Display2.settings[level + 86] + Display2.settings[level + 86 - 1] + Display2.settings[level + 86 - 2]) {
                                    Display2.settings[world + 118] = 4;
                                } else if (Display2.settings[44] >= Display2.settings[world + 110] && Display2.settings[world + 118] < 2) {
                                    Display2.settings[world + 118] = 2;
                                }
                                if (Display2.settings[44] >= Display2.settings[world + 110]) {
                                    // Reaching the threshold unlocks the next world only if one
                                    // exists (fewer than 8) and is still locked.
                                    if (world + 1 < 8 && Display2.settings[world + 118 + 1] == 0) {
                                        Display2.settings[world + 118 + 1] = 1;
                                    }
                                    if (firstClear != 0) {
                                        Display2.settings[51] = world + 1;
                                    }
                                    // The counter stops at Integer.MAX_VALUE rather than wrapping.
                                    if (Display2.settings[130] < Integer.MAX_VALUE) {
                                        Display2.settings[130]++;
                                    }
                                    display.changeFlags[4] = 1;
                                }
                            }
                            int percent;
                            int bonus;
                            // Completion bonus from the integer percentage of state[49] over the
                            // level total: 45 of 50 gives 90 and 180 points, 100% gives 250, and
                            // below 50% nothing; a zero total throws and ends the tick through the
                            // outer catch.
                            if ((percent = 100 * state[49] / Display2.settings[level + 86]) == 100) {
                                bonus = 250;
                            } else if (percent >= 90) {
                                bonus = 180;
                            } else if (percent >= 80) {
                                bonus = 160;
                            } else if (percent >= 70) {
                                bonus = 140;
                            } else if (percent >= 50) {
                                bonus = 100;
                            } else {
                                bonus = 0;
                            }
                            Display2.settings[41] += bonus;
                            // The world percentage is the summed score over the summed totals of
                            // the three levels ending at this one.
                            int worldTotal = Display2.settings[level + 86] + Display2.settings[level + 86 - 1] + Display2.settings[level + 86 - 2];
                            int worldPercent = 100 * Display2.settings[44] / worldTotal;
                            if (Display2.settings[world + 133] < worldPercent) {
                                Display2.settings[world + 133] = worldPercent;
                            }
                            display.changeFlags[7] = 1;
                            // The ten bonus conditions match those listed by state 24, so the
                            // points added here equal the bonus table's total.
                            if (state[94] == 0) {
                                Display2.settings[41] += Display2.settings[141];
                            }
                            if (state[95] == 0) {
                                Display2.settings[41] += Display2.settings[142];
                            }
                            if (state[76] == 0) {
                                Display2.settings[41] += Display2.settings[143];
                            }
                            if (state[91] > 0 && state[79] == state[91]) {
                                Display2.settings[41] += Display2.settings[144];
                            }
                            if (state[92] > 0 && state[80] == state[92]) {
                                Display2.settings[41] += Display2.settings[145];
                            }
                            if (state[96] >= 5) {
                                Display2.settings[41] += Display2.settings[146];
                            }
                            if (state[89] > 0 && state[77] == state[89]) {
                                Display2.settings[41] += Display2.settings[147];
                            }
                            if (state[89] > 0 && state[77] == 0) {
                                Display2.settings[41] += Display2.settings[148];
                            }
                            if (state[93] > 0 && state[81] == state[93]) {
                                Display2.settings[41] += Display2.settings[149];
                            }
                            if (state[97] >= this.objectTypes[31].data[17]) {
                                Display2.settings[41] += Display2.settings[150];
                            }
                            // Both records are saved after every settings change above, so a saved
                            // game includes this level's result.
                            display.saveRecord("redGMD");
                            this.display.saveRecord("redSTA");
                            // The camera y becomes (path height at state[10] - 320 + settings[37])
                            // << 8.
                            state[11] = this.pathYAt(state[10] >> 8) - 320 + Display2.settings[37] << 8;
                            // No break: sub-step 0 falls into sub-step 1 and runs the shared
                            // counter in the same tick.
                            state[1] = 1;
                            this.setScreen(45, false);
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // After the last level of a group, or when the next level would equal
                            // settings[35], settings[46] records 1 or 2 depending on the world
                            // threshold before moving to screen 13; otherwise the level number
                            // advances.
                            if (Display2.settings[42] % 3 == 2 || Display2.settings[42] + 1 == Display2.settings[35]) {
                                if (Display2.settings[44] >= Display2.settings[110 + Display2.settings[43]]) {
                                    Display2.settings[46] = 1;
                                } else {
                                    Display2.settings[46] = 2;
                                }
                                display.changeScreen(1, 13);
                                display.setSoftKeys(null, null);
                                break;
                            }
                            Display2.settings[42]++;
                            display.changeScreen(1, 4);
                            display.setSoftKeys(null, null);
                            break;
                        default:
                            break;
                    }
                    processInput(Display2.settings[7], Display2.settings[6]);
                    return;
                case 23:
                    switch (state[1]) {
                        case 0: {
                            // Builds the score table: each row holds a text label, a count
                            // prefixed with x and its points, while state[99] counts rows and the
                            // points are summed into total.
                            int unusedTotal = 0;
                            state[99] = 0;
                            state[75] = 0;
                            this.labels2[state[99]][0] = Resources.texts[61];
                            this.labels2[state[99]][1] = new StringBuffer().append("x").append(state[49]).toString();
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(state[82]).toString();
                            int total = 0 + state[82];
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[62];
                            this.labels2[state[99]][1] = new StringBuffer().append("x").append(state[77]).toString();
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(state[83]).toString();
                            total += state[83];
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[63];
                            this.labels2[state[99]][1] = new StringBuffer().append("x").append(state[78]).toString();
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(state[84]).toString();
                            total += state[84];
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[64];
                            this.labels2[state[99]][1] = new StringBuffer().append("x").append(state[79]).toString();
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(state[85]).toString();
                            total += state[85];
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[65];
                            this.labels2[state[99]][1] = new StringBuffer().append("x").append(state[81]).toString();
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(state[87]).toString();
                            total += state[87];
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[66];
                            // Same percentage and bonus rule as the result code above, shown as a
                            // percent row.
                            int percent = 100 * state[49] / Display2.settings[86 + Display2.settings[42]];
                            this.labels2[state[99]][1] = new StringBuffer().append(percent).append("%").toString();
                            int bonus;
                            if (percent == 100) {
                                bonus = 250;
                            } else if (percent >= 90) {
                                bonus = 180;
                            } else if (percent >= 80) {
                                bonus = 160;
                            } else if (percent >= 70) {
                                bonus = 140;
                            } else if (percent >= 50) {
                                bonus = 100;
                            } else {
                                bonus = 0;
                            }
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(bonus).toString();
                            total += bonus;
                            state[99]++;
                            this.labels2[state[99]][0] = Resources.texts[67];
                            this.labels2[state[99]][1] = "";
                            this.labels2[state[99]][2] = new StringBuffer().append("").append(total).toString();
                            state[99]++;
                            // state[100] is the number of rows shown; it starts at all of them and
                            // shrinks below.
                            state[100] = state[99];
                            int labelWidth = 0;
                            int unusedWidth = 0;
                            for (int k = 0; k < state[99]; ++k) {
                                int width;
                                if ((width = Resources.stringWidth(0, this.labels2[k][0])) > labelWidth) {
                                    labelWidth = width;
                                }
                            }
                            state[124] = labelWidth;
                            // Table width is the widest label plus room for a percent column and a
                            // four-digit points column, measured in their own fonts.
                            state[62] = labelWidth + 42 + Resources.stringWidth(0, "100%") + Resources.stringWidth(1, "3333");
                            state[63] = 24 + Resources.fontHeight(2) + state[99] * (4 + Resources.fontHeight(1));
                            // Rows are dropped one at a time until the height fits in 213, but at
                            // least one row always stays.
                            while (state[63] > 213 && state[100] != 1) {
                                state[100]--;
                                state[63] -= 4 + Resources.fontHeight(1);
                            }
                            // state[60] and state[61] centre the table in a 240 by 320 area.
                            state[60] = (240 - state[62]) / 2;
                            state[61] = (320 - state[63]) / 2;
                            display.setSoftKeys(null, Resources.texts[177]);
                            state[1] = 1;
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Leaving the table returns to the result state at sub-step 1, so the
                            // result saving in sub-step 0 is not repeated.
                            state[0] = 19;
                            state[1] = 1;
                            this.setScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    processInput(Display2.settings[7], Display2.settings[6]);
                    return;
                case 24:
                    switch (state[1]) {
                        case 0: {
                            int bonusTotal = 0;
                            state[99] = 0;
                            state[75] = 0;
                            this.labelRow = 0;
                            // Value column x for the bonus rows, right-aligned to 231 with room
                            // for a four-digit number.
                            int valueX = 231 - (32 + Resources.stringWidth(1, "3333"));
                            if (state[94] == 0) {
                                bonusTotal = 0 + Display2.settings[141];
                                this.addMessage(Resources.texts[68], 0, valueX, Display2.settings[141]);
                            }
                            if (state[95] == 0) {
                                bonusTotal += Display2.settings[142];
                                this.addMessage(Resources.texts[69], 0, valueX, Display2.settings[142]);
                            }
                            if (state[76] == 0) {
                                bonusTotal += Display2.settings[143];
                                this.addMessage(Resources.texts[70], 0, valueX, Display2.settings[143]);
                            }
                            if (state[91] > 0 && state[79] == state[91]) {
                                bonusTotal += Display2.settings[144];
                                this.addMessage(Resources.texts[71], 0, valueX, Display2.settings[144]);
                            }
                            if (state[92] > 0 && state[80] == state[92]) {
                                bonusTotal += Display2.settings[145];
                                this.addMessage(Resources.texts[72], 0, valueX, Display2.settings[145]);
                            }
                            if (state[96] >= 5) {
                                bonusTotal += Display2.settings[146];
                                this.addMessage(Resources.texts[73], 0, valueX, Display2.settings[146]);
                            }
                            if (state[89] > 0 && state[77] == state[89]) {
                                bonusTotal += Display2.settings[147];
                                this.addMessage(Resources.texts[74], 0, valueX, Display2.settings[147]);
                            }
                            if (state[89] > 0 && state[77] == 0) {
                                bonusTotal += Display2.settings[148];
                                this.addMessage(Resources.texts[75], 0, valueX, Display2.settings[148]);
                            }
                            if (state[93] > 0 && state[81] == state[93]) {
                                bonusTotal += Display2.settings[149];
                                this.addMessage(Resources.texts[76], 0, valueX, Display2.settings[149]);
                            }
                            if (state[97] >= this.objectTypes[31].data[17]) {
                                bonusTotal += Display2.settings[150];
                                this.addMessage(Resources.texts[77], 0, valueX, Display2.settings[150]);
                            }
                            // When state[99] is still 0 after the bonus checks, a single
                            // placeholder row with value 0 keeps the table from being empty.
                            if (state[99] == 0) {
                                this.labels2[0][0] = Resources.texts[78];
                                this.labels2[0][1] = "0";
                                state[99]++;
                            }
                            // In this table column 1 holds the points, and the last row holds the
                            // sum.
                            this.labels2[state[99]][0] = Resources.texts[67];
                            this.labels2[state[99]][1] = new StringBuffer().append("").append(bonusTotal).toString();
                            state[99]++;
                            state[100] = state[99];
                            // Minimum width is set by texts[37] plus a two-digit number, then
                            // raised to the widest label and to at least 120.
                            int labelWidth = Resources.stringWidth(2, Resources.texts[37]) + Resources.stringWidth(2, "33");
                            int unusedWidth = 0;
                            for (int l = 0; l < state[99]; ++l) {
                                int width;
                                if ((width = Resources.stringWidth(0, this.labels2[l][0])) > labelWidth) {
                                    labelWidth = width;
                                }
                            }
                            if (labelWidth < 120) {
                                labelWidth = 120;
                            }
                            state[62] = labelWidth + 32 + Resources.stringWidth(1, "3333");
                            state[63] = 29 + Resources.fontHeight(2) + state[99] * (4 + Resources.fontHeight(1));
                            // Width is capped at 231; height is trimmed the same way as the score
                            // table.
                            if (state[62] > 231) {
                                state[62] = 231;
                            }
                            while (state[63] > 213 && state[100] != 1) {
                                state[100]--;
                                state[63] -= 4 + Resources.fontHeight(1);
                            }
                            state[60] = (240 - state[62]) / 2;
                            state[61] = (320 - state[63]) / 2;
                            state[1] = 1;
                            display.setSoftKeys(null, Resources.texts[177]);
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            state[0] = 19;
                            state[1] = 1;
                            this.setScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    processInput(Display2.settings[7], Display2.settings[6]);
                    return;
                default:
                    return;
            }
            // Reached only from states 4, 12, 13 and 14; nothing runs while settings[21] is
            // non-zero.
            int length = sprites.length;
            if (Display2.settings[21] == 0) {
                if (state[0] == 12) {
                    // The first tick after entering state 12 loads script 0; later ticks run it
                    // until it returns 1, and dirty keeps the completion step from repeating.
                    if (levelData == null) {
                        this.loadEvents(0);
                        display.setSoftKeys(Resources.texts[183], null);
                    } else if (!dirty && this.runEvents() == 1) {
                        if (Display2.settings[22] != 56) {
                            Display2.finishGame();
                        }
                        dirty = true;
                        display.playSound(-1);
                    }
                } else if (state[0] == 13) {
                    // State 13 plays script settings[46]; on completion the world advances when
                    // its threshold was met and it is below 7, the group counters are cleared and
                    // saved, and the level is reset.
                    if (levelData == null) {
                        this.loadEvents(Display2.settings[46]);
                        display.setSoftKeys(Resources.texts[183], null);
                    } else if (this.runEvents() == 1) {
                        if (Display2.settings[44] >= Display2.settings[110 + Display2.settings[43]] && Display2.settings[43] < 7) {
                            Display2.settings[43]++;
                        }
                        Display2.settings[48] = 0;
                        Display2.settings[44] = 0;
                        display.saveRecord("redGMD");
                        display.setSoftKeys(null, null);
                        display.changeScreen(0, 18);
                        this.resetLevel();
                        display.playSound(-1);
                    }
                    // While sprite state[271] is active, state[127] counts up in fixed point
                    // toward target = state[49] + settings[44].
                    if (this.sprites[state[271]].data[7] == 1) {
                        int counterIndex = state[271];
                        short[] c = this.sprites[counterIndex].data;
                        int target = state[49] + Display2.settings[44];
                        int counterY = this.sprites[counterIndex].y >> 8;
                        int interval;
                        // Counting one point every 2800 / target units takes 2800 units in total;
                        // target 10 gives one point every 280 units, about every six ticks.
                        if (target == 0) {
                            interval = 2800;
                        } else {
                            interval = 2800 / target;
                        }
                        // count up towards the score, in bigger steps when it is large
                        if (interval <= 50) {
                            int step;
                            if ((step = (target << 8) * 12800 / 716800) < -256) {
                                step = -step;
                            } else if (step >= -256 && step < 256) {
                                step = 256;
                            }
                            state[127] += step;
                        } else {
                            state[126] += 50;
                            if (state[126] >= interval) {
                                state[127] += 256;
                                state[126] -= interval;
                            }
                        }
                        // The count never overshoots the target.
                        if (state[127] > target << 8) {
                            state[127] = target << 8;
                        }
                        if (c[18] == 0 && counterY < 4096 * Display2.settings[37] >> 8) {
                            if (state[127] >= target) {
                                state[125] = 1;
                            } else {
                                state[125] = 0;
                            }
                        }
                    }
                } else if (levelData == null) {
                    this.loadEvents(3 + Display2.settings[45]);
                    if (Display2.settings[47] >= 0) {
                        display.setSoftKeys(Resources.texts[182], null);
                    } else {
                        display.setSoftKeys(Resources.texts[186], null);
                    }
                } else {
                    this.runEvents();
                }
                for (int i = 0; i < length; ++i) {
                    short type = sprites[i].data[1];
                    int entry = 0;
                    // Script-driven sprites are those of type 51 or above in category 9 that are
                    // active.
                    if (type >= 51 && sprites[i].data[0] == 9 && sprites[i].data[7] != 0) {
                        short[] c = sprites[i].data;
                        if (c[1] == 60) {
                            // Type 60 follows path data[19] from origin data[20], data[21], with
                            // data[22] as step; each step also runs that step's command, and after
                            // the last step the path is cleared and the step reset.
                            if (c[19] >= 0) {
                                c[22]++;
                                if (c[22] >= Resources.pathLength(c[19])) {
                                    c[19] = -1;
                                    c[22] = 0;
                                } else {
                                    this.sprites[i].x = (c[20] << 8) + Resources.pathX(c[19], c[22]);
                                    this.sprites[i].y = (c[21] << 8) + Resources.pathY(c[19], c[22]);
                                    this.runCommand(i, -1, Resources.pathCommand(c[19], c[22]));
                                }
                                this.updateObject(i, c, 0);
                            }
                            short first = c[14];
                            short count = c[13];
                            for (int n = 0; n < count; ++n) {
                                int slot = first + n;
                                // Animation ids come from data[23] onward, one per draw entry, so
                                // scripts can change them per tick; entries are always marked
                                // visible.
                                this.drawList[slot][0] = c[n + 23];
                                short anim = this.drawList[slot][0];
                                this.drawList[slot][6] = 1;
                                this.drawList[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.drawList[slot][2] = (short) (this.sprites[i].y >> 8);
                                this.drawList[slot][3] = c[15];
                                if ((anim & 0x1000) == 0 && (this.drawList[slot][4] + 1 < Resources.animations[anim].length || Resources.animations[anim][0][4] != 0)) {
                                    this.drawList[slot][5] += 50;
                                    if (this.drawList[slot][5] >= Resources.frameDuration(this.drawList[slot][0], this.drawList[slot][4])) {
                                        this.drawList[slot][4]++;
                                        this.drawList[slot][5] = 0;
                                        if (this.drawList[slot][4] >= Resources.animations[anim].length) {
                                            this.drawList[slot][4] = 0;
                                        }
                                    }
                                }
                            }
                            // Animation ids in this range rebuild the sprite's draw entries.
                            if (c[23] >= 4277 && c[23] <= 4312) {
                                this.buildDrawEntries(i);
                            }
                        } else {
                            short first = c[14];
                            short count = c[13];
                            // Type 80 copies the position of sprite state[274].
                            if (c[1] == 80) {
                                this.sprites[i].x = this.sprites[state[274]].x;
                                this.sprites[i].y = this.sprites[state[274]].y;
                            }
                            for (int n = 0; n < count; ++n) {
                                int slot = first + n;
                                this.drawList[slot][0] = c[n + 23];
                                short anim = this.drawList[slot][0];
                                this.drawList[slot][6] = 1;
                                this.drawList[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.drawList[slot][2] = (short) (this.sprites[i].y >> 8);
                                this.drawList[slot][3] = c[15];
                                if ((anim & 0x1000) == 0 && (this.drawList[slot][4] + 1 < Resources.animations[anim].length || Resources.animations[anim][0][4] != 0)) {
                                    this.drawList[slot][5] += 50;
                                    if (this.drawList[slot][5] >= Resources.frameDuration(this.drawList[slot][0], this.drawList[slot][4])) {
                                        this.drawList[slot][4]++;
                                        this.drawList[slot][5] = 0;
                                        if (this.drawList[slot][4] >= Resources.animations[anim].length) {
                                            this.drawList[slot][4] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sorting after every script sprite is refreshed keeps the draw order current
                // before input is read.
                this.sortDrawOrder();
                this.processInput(Display2.settings[7], Display2.settings[6]);
                return;
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }
}
