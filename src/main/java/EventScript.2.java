/**
 * Runs one frame of a mode machine whose mode is state[0], and reads and writes the shared int
 * array state and the global GameData.data. In the play mode it counts down effect timers, then
 * tests the player's box against nearby sprites and runs their command slots. It then moves each
 * sprite according to attrs[0], steps the animation of every part row, sorts the draw order and
 * passes the keys to handleKey. Other modes set up a level (16), record end-of-level scores and
 * bonuses in GameData.data (19), and fill result tables into labels (23, 24). Modes 12, 13 and 14
 * fall through the switch to code that loads an event script and steps it each frame. Any
 * exception ends the frame without a message.
 */
public final class EventScript implements Drawable {
    private SnoopyRedBaron game;
    private GameData gameData;
    private OptionMenu menu;
    private TextLabel renderer;
    /**
     * Mode and scratch values indexed by number. state[0] is the mode and state[1] its sub-step.
     * state[10] and state[11] are the view origin in 8.8 fixed point (pixel = value >> 8) over a
     * 128 by 160 view, and state[243] is the player's sprite index. Most timers here change by 100
     * for each update call.
     */
    private int[] state = new int[371];
    public static boolean loaded = false;
    /**
     * Loaded event script. The script modes call loadEvents on the first update where this is null
     * and runScriptStep on each later update, so loading and the first step never happen in the
     * same frame.
     */
    private int[][][] commands;
    private int[] rects;
    private int[] tiles;
    private int[] texts;
    /**
     * Live sprites, with x and y in 8.8 fixed point. attrs[0] selects the movement and collision
     * kind and attrs[1] the template in slots. attrs[7] is the sprite state, where 0 means
     * inactive and skipped. attrs[13] and attrs[14] give the sprite's row count and first row in
     * parts.
     */
    private Sprite[] sprites;
    /**
     * Template sprites indexed by a live sprite's attrs[1]. The movement code reloads expired
     * reversal timers and reads the attrs[29] sweep duration from here, and scoring compares
     * state[97] against slots[32].attrs[17].
     */
    private Sprite[] slots = new Sprite[80];
    /**
     * Draw rows, one per sprite part. Column 0 is the image, 1 and 2 the pixel x and y, 3 a copy
     * of the owner's attrs[15] in the script modes, 4 the frame index, 5 the frame timer and 6 the
     * visible flag.
     */
    private short[][] parts;
    private int[][] bands;
    /**
     * Result-table text, 22 rows of three columns. Mode 23 fills the name, the count or percent
     * and the points. Mode 24 fills the name and puts the points in column 1. state[99] counts the
     * filled rows.
     */
    private String[][] labels = new String[22][3];
    /**
     * Set back to 0 each time mode 24 starts building its bonus rows through addBonusLine.
     */
    private int bonusCount = 0;
    public static boolean cheatUsed = false;

    /**
     * Modes 12, 13 and 14, and mode 4 when it moves to 12 or 14, break out of the switch and reach
     * the script code after it. Every other mode returns inside the switch, so it never runs a
     * script step in the same call.
     */
    public final void update() {
        try {
            switch (this.state[0]) {
                case 4:
                    // Chooses how a level begins. Stages 0 and 1 go to mode 14. In other stages,
                    // levels where data[42] % 3 is 0 go to mode 12 (script 0, then setup), and the
                    // rest go straight to setup in mode 16. Example: data[43] = 2 and data[42] = 4
                    // gives 4 % 3 = 1, so mode 16.
                    if (GameData.data[43] != 0 && GameData.data[43] != 1) {
                        if (GameData.data[42] % 3 == 0) {
                            this.state[0] = 12;
                            this.showScreen(-1, false);
                        } else {
                            this.state[0] = 16;
                            return;
                        }
                    } else {
                        // The script loaded later is 3 + data[45], so level 2 gives data[45] = 4
                        // and loads script 7.
                        GameData.data[45] = GameData.data[42] << 1;
                        this.state[0] = 14;
                        this.showScreen(-1, false);
                    }
                    break;
                case 12:
                case 13:
                case 14:
                    break;
                case 15: {
                    // Holds the index returned by spawnSprite below.
                    int targetIndex = 0;
                    int count = this.sprites.length;
                    // All collision, movement and part animation in this mode runs only while
                    // state[7] is -1. Otherwise only the state[70] cycle and key handling run.
                    if (this.state[7] == -1) {
                        // state[37] is a countdown that loses 100 per update, so a value of 1000
                        // lasts ten updates. Music 1 is requested on every one of those updates
                        // while data[17] is nonzero.
                        if (this.state[37] > 0) {
                            this.state[37] -= 100;
                            if (GameData.data[17] != 0) {
                                this.gameData.playMusic(1);
                            }

                            // When the state[37] timer runs out, state[19] is raised, the music
                            // started above is stopped if it is still the current track, and
                            // a kind-51 sprite is spawned at the player and set to state 1.
                            if (this.state[37] <= 0) {
                                this.state[19] = 1;
                                if (GameData.data[29] == 1) {
                                    this.gameData.playMusic(-1);
                                }

                                // A negative return from spawnSprite is treated as no sprite, and
                                // the state setup is skipped. The new sprite is placed at the
                                // player's fixed-point position.
                                if ((targetIndex = this.spawnSprite(51, -1, this.sprites[this.state[243]].x, this.sprites[this.state[243]].y)) >= 0) {
                                    this.setSpriteState(targetIndex, 1, 0, this.sprites[targetIndex].attrs[17]);
                                    this.sprites[targetIndex].attrs[18] = -1;
                                }
                            }
                        }

                        // Second countdown. While it runs, state[69] gains 100 per update and
                        // wraps at 400, so state[68] steps through 0..3, one step every four
                        // updates. Example: state[69] at 300 reaches 400 on the next update,
                        // resets to 0, and state[68] goes from 3 back to 0.
                        if (this.state[38] > 0) {
                            state[38] -= 100;
                            state[69] += 100;
                            if (state[69] >= 400) {
                                state[69] = 0;
                                if (++state[68] >= 4) {
                                    state[68] = 0;
                                }
                            }

                            if (GameData.data[17] != 0) {
                                gameData.playMusic(4);
                            }

                            // The music is stopped only if the current track in data[29] is still
                            // 4, so a track started meanwhile keeps playing.
                            if (state[38] <= 0 && GameData.data[29] == 4) {
                                gameData.playMusic(-1);
                            }
                        }

                        // A state[109] of 0 or more enables this effect. state[109] grows until it
                        // reaches a target of (80 - height of image 273) / 2, by (50 * target) >>
                        // 8 per update. Example: height 40 gives target 20 and a step of 1000 >> 8
                        // = 3, so about seven updates. After that, state[110] counts up by one on
                        // every update.
                        if (state[109] >= 0) {
                            if (state[109] < 0 + (80 - GameResources.getSpriteHeight(273)) / 2) {
                                state[109] += 50 * (0 + (80 - GameResources.getSpriteHeight(273)) / 2) >> 8;
                            } else {
                                state[111] += 100;
                                if (state[111] >= 100) {
                                    state[111] = 0;
                                    ++state[110];
                                }
                            }
                        }

                        // Collision of the player's box with every active sprite on screen
                        try {
                            // The collision pass sits in one try block, so an exception on any
                            // sprite ends the checks for the remaining sprites in this frame. The
                            // movement pass below still runs.
                            int player = this.state[243];
                            int frame;
                            // The player's box size comes from the image at 72 plus the heading
                            // state[23] divided by angleStep, so it changes as the player turns.
                            int width = GameResources.getSpriteWidth(frame = 72 + ((this.state[23] << 8) / angleStep >> 8));
                            int height = GameResources.getSpriteHeight(frame);
                            // left and top are pixel corners of a box centred on the player's
                            // position.
                            int left = (this.sprites[player].x >> 8) - (width >> 1);
                            int top = (this.sprites[player].y >> 8) - (height >> 1);
                            // A player in sprite state 15 skips the whole pass: no collisions and
                            // no culling.
                            if (this.sprites[player].attrs[7] != 15) {
                                for (int other = this.sprites.length - 1; other >= 0; --other) {
                                    // Inactive sprites and sprites of attrs[0] kind 3 are never
                                    // culled or tested here.
                                    if (this.sprites[other].attrs[7] != 0 && this.sprites[other].attrs[0] != 3) {
                                        int otherX = this.sprites[other].x;
                                        int otherY = this.sprites[other].y;
                                        short[] attrs = this.sprites[other].attrs;
                                        // A sprite more than state[13] behind the player or more
                                        // than state[12] ahead is deactivated. A kind-6 sprite is
                                        // also placed again at the opposite edge, so scenery of
                                        // that kind recycles. Example: one that drops off the left
                                        // edge reappears at player.x + state[12].
                                        if (otherX < this.sprites[player].x - this.state[13]) {
                                            this.setSpriteState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.placeSprite(attrs[1], this.sprites[player].x + this.state[12]);
                                            }
                                        } else if (otherX > this.sprites[player].x + this.state[12]) {
                                            this.setSpriteState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.placeSprite(attrs[1], this.sprites[player].x - this.state[13]);
                                            }
                                        } else if (attrs[7] == 1) {
                                            // The other sprite's box uses its attrs[4] by attrs[5]
                                            // size, centred on its position, not its image size.
                                            short otherWidth = attrs[4];
                                            short otherHeight = attrs[5];
                                            int otherLeft = (otherX >> 8) - otherWidth / 2;
                                            int otherTop = (otherY >> 8) - otherHeight / 2;
                                            // The comparisons are inclusive, so boxes that only
                                            // touch count as a hit. Example: player left 10 and
                                            // width 20 spans 10..30, and an otherLeft of 30 passes
                                            // because 30 <= 30.
                                            if (otherLeft <= left + width && otherLeft + otherWidth >= left && otherTop <= top + height && otherTop + otherHeight >= top) {
                                                // Each collision type runs its command slots in a
                                                // fixed order. Types 0 and 2 fire only while the
                                                // player's attrs[7] is 1. Types 0 and 2 run their
                                                // slots in descending order, and type 4 runs 34 down
                                                // to 32, then 35; keep this order, since later
                                                // commands can see the effects of earlier ones.
                                                switch (attrs[0]) {
                                                    case 0:
                                                        if (this.sprites[player].attrs[7] == 1) {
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
                                                        if (this.sprites[player].attrs[7] == 1) {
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
                        } catch (Exception e) {
                        }

                        // The view is updated after collisions and before movement, so the
                        // movement pass and its visibility test use the new state[10] and
                        // state[11].
                        this.updateCamera();

                        // Each sprite has its own try block, so an exception skips only that
                        // sprite's movement, timer and part updates.
                        for (int i = 0; i < count; ++i) {
                            try {
                                if (this.sprites[i] != null && this.sprites[i].attrs[7] != 0) {
                                    short[] attrs = this.sprites[i].attrs;
                                    switch (attrs[0]) {
                                        case 0:
                                            // Kind 0 patrols. attrs[18] and attrs[19] are
                                            // velocities added 25 times to the fixed-point
                                            // position each update. attrs[20] and attrs[21] are
                                            // reversal timers that lose 100 per update; a negative
                                            // timer means the sprite never turns. Example:
                                            // velocity 4 with timer 1000 moves 100 units per
                                            // update for ten updates, then reverses.
                                            if (attrs[18] != 0) {
                                                this.sprites[i].x += attrs[18] * 25;
                                                if (attrs[20] >= 0) {
                                                    attrs[20] -= 100;
                                                    if (attrs[20] <= 0) {
                                                        // The expired timer is reloaded from the template
                                                        // slot, so each leg of the patrol lasts the same
                                                        // time.
                                                        attrs[20] = this.slots[attrs[1]].attrs[20];
                                                        attrs[18] = (short) (-attrs[18]);
                                                    }
                                                }
                                            }

                                            if (attrs[19] != 0) {
                                                this.sprites[i].y += attrs[19] * 25;
                                                if (attrs[21] >= 0) {
                                                    attrs[21] -= 100;
                                                    if (attrs[21] < 0) {
                                                        attrs[21] = this.slots[attrs[1]].attrs[21];
                                                        attrs[19] = (short) (-attrs[19]);
                                                    }
                                                }
                                            }
                                            break;
                                        case 1: {
                                            // Pixel offset of this sprite from the player. The
                                            // subtraction happens before the shift.
                                            int dx = this.sprites[i].x - this.sprites[this.state[243]].x >> 8;
                                            int dy = this.sprites[i].y - this.sprites[this.state[243]].y >> 8;
                                            // Only templates 0, 1 and 2 home in, and only within
                                            // state[47] pixels of the player. Squared distances
                                            // are compared so no square root is needed. Example:
                                            // dx 30 and dy 40 give 2500, which passes when
                                            // state[47] is 50 or more.
                                            if ((attrs[1] == 0 || attrs[1] == 1 || attrs[1] == 2) && dx * dx + dy * dy <= this.state[47] * this.state[47]) {
                                                // getAngle returns degrees that are divided by 5 to
                                                // index 72-entry trig tables. The sine term is added
                                                // and the cosine term subtracted because the offset
                                                // points from the player to the sprite.
                                                int angle = this.getAngle(dx << 8, dy << 8) / 5;
                                                // state[48] is the homing speed, scaled by the table
                                                // entry and by 25 per update like the other
                                                // velocities.
                                                int stepX = this.state[48] * this.cosTable[angle] * 25 >> 8;
                                                int stepY = this.state[48] * this.sineTable[angle] * 25 >> 8;
                                                this.sprites[i].x -= stepX;
                                                this.sprites[i].y += stepY;
                                            } else {
                                                // Outside the homing radius, kind 1 patrols like
                                                // kind 0, but with velocities in attrs[19] and
                                                // attrs[20] and timers in attrs[21] and attrs[22].
                                                if (attrs[19] != 0) {
                                                    this.sprites[i].x += attrs[19] * 25;
                                                    if (attrs[21] >= 0) {
                                                        attrs[21] -= 100;
                                                        if (attrs[21] <= 0) {
                                                            attrs[21] = this.slots[attrs[1]].attrs[21];
                                                            attrs[19] = (short) (-attrs[19]);
                                                        }
                                                    }
                                                }

                                                if (attrs[20] != 0) {
                                                    this.sprites[i].y += attrs[20] * 25;
                                                    if (attrs[22] >= 0) {
                                                        attrs[22] -= 100;
                                                        if (attrs[22] < 0) {
                                                            attrs[22] = this.slots[attrs[1]].attrs[22];
                                                            attrs[20] = (short) (-attrs[20]);
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 3:
                                            // Kind 3 movement is handled by updateEntity with the
                                            // play-mode velocity scale of 25. The script pass
                                            // below calls it with 0.
                                            this.updateEntity(i, attrs, 25);
                                            break;
                                        case 4:
                                            // Kind 4 in sprite state 7 follows the player's height
                                            // at attrs[30] * 25 per update. attrs[18] is the
                                            // largest pixel y it may take.
                                            if (attrs[7] == 7) {
                                                if (this.sprites[i].y >> 8 < this.sprites[this.state[243]].y >> 8) {
                                                    this.sprites[i].y += attrs[30] * 25;
                                                } else if (this.sprites[i].y >> 8 > this.sprites[this.state[243]].y >> 8) {
                                                    this.sprites[i].y -= attrs[30] * 25;
                                                }

                                                if (this.sprites[i].y >> 8 > attrs[18]) {
                                                    this.sprites[i].y = attrs[18] << 8;
                                                }

                                                // attrs[29] counts this phase down. When it runs
                                                // out, attrs[17] takes the wait time state[50] and
                                                // the sprite moves to state 6.
                                                attrs[29] -= 100;
                                                if (attrs[29] <= 0) {
                                                    attrs[17] = (short) this.state[50];
                                                    this.setSpriteState(i, 6, -1, -1);
                                                }

                                                short duration = this.slots[attrs[1]].attrs[29];
                                                // span is (128 + 2 * width) pixels in 8.8 form, and
                                                // x starts one width left of the view. Example:
                                                // width 16, duration 2000 and 1000 left give a span
                                                // of 160 px and x = state[10] + 64 px, the middle of
                                                // the view.
                                                int span = 128 + (attrs[2] << 1) << 8;
                                                this.sprites[i].x = this.state[10] - (attrs[2] << 8);
                                                if (attrs[19] > 0) {
                                                    // With a positive attrs[19], x is tied to the time
                                                    // left, so the sprite starts at the right end of the
                                                    // span and reaches the left end as attrs[29] reaches
                                                    // 0. The other branch uses the elapsed time and goes
                                                    // the other way.
                                                    this.sprites[i].x += span * attrs[29] / duration;
                                                } else {
                                                    this.sprites[i].x += span * (duration - attrs[29]) / duration;
                                                }
                                            } else if (attrs[7] == 6) {
                                                // Sprite state 6 is a wait that counts attrs[17]
                                                // down by 100 per update. When it ends, the sprite
                                                // enters state 1 with the image in attrs[21].
                                                attrs[17] -= 100;
                                                if (attrs[17] <= 0) {
                                                    attrs[15] = attrs[21];
                                                    this.setSpriteState(i, 1, -1, -1);
                                                    if (GameData.data[17] == 1 && GameData.data[29] == 0) {
                                                        this.gameData.playMusic(-1);
                                                    }

                                                    // The sprite enters from the side it moves away
                                                    // from: half a width past the right edge when it
                                                    // moves left, and half a width before the left edge
                                                    // when it moves right. 32768 is 128 pixels in 8.8
                                                    // form.
                                                    if (attrs[19] < 0) {
                                                        this.sprites[i].x = this.state[10] + 32768 + (attrs[2] << 8) / 2;
                                                    } else {
                                                        this.sprites[i].x = this.state[10] - (attrs[2] << 8) / 2;
                                                    }

                                                    // attrs[27] is used as the curve when the sprite is
                                                    // below the player (larger y) and attrs[28]
                                                    // otherwise.
                                                    if (this.sprites[i].y > this.sprites[this.state[243]].y) {
                                                        attrs[22] = attrs[27];
                                                    } else {
                                                        attrs[22] = attrs[28];
                                                    }

                                                    if (attrs[30] == 0) {
                                                        this.sprites[i].y = this.sprites[this.state[243]].y;
                                                    }

                                                    if (this.sprites[i].y >> 8 > attrs[18]) {
                                                        this.sprites[i].y = attrs[18] << 8;
                                                    }

                                                    // The curve restarts at point 0, and its origin is
                                                    // stored in pixels in attrs[24] and attrs[25],
                                                    // because curve points are offsets from that origin.
                                                    attrs[23] = 0;
                                                    attrs[24] = (short) (this.sprites[i].x >> 8);
                                                    attrs[25] = (short) (this.sprites[i].y >> 8);
                                                } else if (attrs[19] > 0) {
                                                    // While waiting, a right-moving sprite stays at the
                                                    // view's left edge.
                                                    this.sprites[i].x = this.state[10];
                                                }
                                            } else {
                                                // A curve index of 0 or more plays one point per
                                                // update. After the last point the index becomes -1
                                                // and the sprite switches to straight motion with
                                                // attrs[19] and attrs[20].
                                                if (attrs[22] >= 0) {
                                                    ++attrs[23];
                                                    if (attrs[23] >= GameResources.getCurvePointCount(attrs[22])) {
                                                        attrs[22] = -1;
                                                    } else {
                                                        this.sprites[i].x = (attrs[24] << 8) + GameResources.getCurveX(attrs[22], attrs[23]);
                                                        this.sprites[i].y = (attrs[25] << 8) + GameResources.getCurveY(attrs[22], attrs[23]);
                                                    }
                                                } else {
                                                    if (attrs[19] != 0) {
                                                        this.sprites[i].x += attrs[19] * 25;
                                                    }

                                                    if (attrs[20] != 0) {
                                                        this.sprites[i].y += attrs[20] * 25;
                                                    }
                                                }

                                                // Culling depends on direction: a left-moving sprite
                                                // is removed once it is half a width past the left
                                                // edge, and a right-moving one once it is half a
                                                // width past the right edge. Moving toward the view
                                                // never removes it.
                                                int offScreen = 0;
                                                if (attrs[19] < 0 && this.sprites[i].x < this.state[10] - (attrs[2] << 8) / 2) {
                                                    offScreen = 1;
                                                } else if (attrs[19] > 0 && this.sprites[i].x > this.state[10] + 32768 + (attrs[2] << 8) / 2) {
                                                    offScreen = 1;
                                                }

                                                if (offScreen != 0) {
                                                    this.setSpriteState(i, 0, -1, -1);
                                                    this.state[35] = 0;
                                                    // This continue moves on to the next sprite, so a
                                                    // removed sprite skips its attrs[11] timer and part
                                                    // updates this frame.
                                                    continue;
                                                }
                                            }
                                            break;
                                        case 5:
                                            // An attrs[18] of 0 or more attaches the sprite to
                                            // that sprite's position. Otherwise it patrols with
                                            // the same fields as kind 1.
                                            if (attrs[18] >= 0) {
                                                this.sprites[i].x = this.sprites[attrs[18]].x;
                                                this.sprites[i].y = this.sprites[attrs[18]].y;
                                            } else {
                                                if (attrs[19] != 0) {
                                                    this.sprites[i].x += attrs[19] * 25;
                                                    if (attrs[21] >= 0) {
                                                        attrs[21] -= 100;
                                                        if (attrs[21] <= 0) {
                                                            attrs[21] = this.slots[attrs[1]].attrs[21];
                                                            attrs[19] = (short) (-attrs[19]);
                                                        }
                                                    }
                                                }

                                                if (attrs[20] != 0) {
                                                    this.sprites[i].y += attrs[20] * 25;
                                                    if (attrs[22] >= 0) {
                                                        attrs[22] -= 100;
                                                        if (attrs[22] < 0) {
                                                            attrs[22] = this.slots[attrs[1]].attrs[22];
                                                            attrs[20] = (short) (-attrs[20]);
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case 6:
                                            // Kind 6 scrolls only while the player's fixed-point x
                                            // is above 10922 and below (state[8] - 85) << 8;
                                            // outside that range it stays put.
                                            if (this.sprites[this.state[243]].x > 10922 && this.sprites[this.state[243]].x < this.state[8] - 85 << 8) {
                                                // The sprite whose kind is state[40] is held at a
                                                // fixed view position, 128 - 5 * width / 4 pixels
                                                // from the view's left edge. Example: width 16 gives
                                                // 108 pixels. Level setup places it at the same
                                                // offset.
                                                if (attrs[1] == this.state[40]) {
                                                    this.sprites[i].x = this.state[10] + (128 - 5 * attrs[2] / 4 << 8);
                                                } else {
                                                    // The heading state[23] is in 8.8 degrees; it is
                                                    // turned into a table index by shifting and dividing
                                                    // by 5.
                                                    int angle = (this.state[23] >> 8) / 5;
                                                    int speed = this.state[22] * this.cosTable[angle] >> 8;
                                                    // attrs[17] is a percentage of the player's
                                                    // horizontal speed. Example: 50 moves this layer at
                                                    // half the rate of the player's horizontal speed
                                                    // component.
                                                    int step = speed * attrs[17] / 100;
                                                    this.sprites[i].x += step * 25 >> 8;
                                                }
                                            }
                                            break;
                                        case 7:
                                            if (attrs[7] == 2) {
                                                this.sprites[i].x += attrs[19] * 25;
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // attrs[11] is a delayed state change: a negative value is
                                    // off. When it drops below 0, the sprite enters the state in
                                    // attrs[12], with fixed extra arguments for states 9 and 5.
                                    if (attrs[11] >= 0) {
                                        attrs[11] -= 100;
                                        if (attrs[11] < 0) {
                                            if (attrs[12] == 9) {
                                                this.setSpriteState(i, 9, 1, 2500);
                                            } else if (attrs[12] == 5) {
                                                this.setSpriteState(i, 5, 0, 2000);
                                            } else {
                                                this.setSpriteState(i, attrs[12], -1, -1);
                                            }
                                        }
                                    }

                                    short firstPart = attrs[14];
                                    short partCount = attrs[13];
                                    // Screen position relative to the view. A sprite counts as
                                    // visible when its attrs[2] by attrs[3] box overlaps the 128
                                    // by 160 view.
                                    int screenX = this.sprites[i].x - this.state[10] >> 8;
                                    int screenY = this.sprites[i].y - this.state[11] >> 8;
                                    int halfWidth = attrs[2] / 2;
                                    int halfHeight = attrs[3] / 2;
                                    int visible;
                                    if (screenX + halfWidth >= 0 && screenX - halfWidth <= 128 && screenY + halfHeight >= 0 && screenY - halfHeight <= 160) {
                                        visible = 1;
                                    } else {
                                        visible = 0;
                                    }

                                    // Each sprite owns partCount consecutive rows in parts,
                                    // starting at attrs[14]. Each row holds the image, x, y, the
                                    // visible flag, the frame and the frame timer.
                                    for (int part = 0; part < partCount; ++part) {
                                        int slot = firstPart + part;
                                        short image = this.parts[slot][0];
                                        // The visible flag is written on every part, so every row
                                        // of a sprite shares one visibility result.
                                        this.parts[slot][6] = visible != 0 ? (short) 1 : (short) 0;
                                        this.parts[slot][1] = (short) (this.sprites[i].x >> 8);
                                        this.parts[slot][2] = (short) (this.sprites[i].y >> 8);
                                        // Images with the 0x1000 bit are not animated. A one-shot
                                        // animation, whose first frame has a zero at field 4, stops
                                        // on its last frame. The timer advances by 100 and steps
                                        // the frame when it reaches that frame's duration,
                                        // wrapping to 0.
                                        if ((image & 0x1000) == 0 && (this.parts[slot][4] + 1 != GameResources.animations[image].length || GameResources.animations[image][0][4] != 0)) {
                                            this.parts[slot][5] += 100;
                                            if (this.parts[slot][5] >= GameResources.getFrameDuration(this.parts[slot][0], this.parts[slot][4])) {
                                                this.parts[slot][4]++;
                                                this.parts[slot][5] = 0;
                                                if (this.parts[slot][4] >= GameResources.animations[image].length) {
                                                    this.parts[slot][4] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The draw order is sorted once, after every sprite has moved.
                        this.sortDrawOrder();
                    }

                    // The state[70] cycle also runs when state[7] is not -1. Its threshold equals
                    // its step, so state[71] moves through 0..3 on every update.
                    if (this.state[70] >= 0) {
                        this.state[72] += 100;
                        if (this.state[72] >= 100) {
                            this.state[72] = 0;
                            if (++this.state[71] >= 4) {
                                this.state[71] = 0;
                            }
                        }
                    }

                    // Keys are handled last, after all movement in this frame.
                    this.handleKey(GameData.data[7], GameData.data[6]);
                    return;
                }
                case 16: {
                    // Before the sprites are spawned, the first image entries of sprite info 237
                    // and 244 are replaced by gameData.getFrameIndex, using state[103] and
                    // state[104].
                    int firstImage = GameResources.spriteInfo[237][0];
                    GameResources.images[firstImage] = this.gameData.getFrameIndex(firstImage, this.state[103]);
                    int secondImage = GameResources.spriteInfo[244][0];
                    GameResources.images[secondImage] = this.gameData.getFrameIndex(secondImage, this.state[104]);
                    // Kind 32 is spawned at x 0 and half of state[9], in 8.8 form.
                    this.spawnSprite(32, -1, 0, (this.state[9] << 8) / 2);
                    int player = this.state[243];
                    // Levels where data[42] % 3 is 0 start with the player standing on the ground.
                    // Others start at the left edge at half height, with attrs[29] set to -1.
                    if (GameData.data[42] % 3 == 0) {
                        int startX;
                        // Start x is data[37] * 15 / 3 pixels, or 42 when data[37] * 15 exceeds
                        // 128. Example: data[37] = 6 gives 30, and data[37] = 9 gives 135, so 42.
                        if (GameData.data[37] * 15 > 128) {
                            startX = 42;
                        } else {
                            startX = GameData.data[37] * 15 / 3;
                        }

                        this.sprites[player].x = startX << 8;
                        // The player's centre is half its height above the ground, so its feet
                        // rest on getGroundY.
                        this.sprites[player].y = (this.getGroundY(startX) << 8) - (this.sprites[player].attrs[3] << 8) / 2;
                        // state[57] holds the command run once when the player starts on the
                        // ground.
                        this.runCommand(player, -1, this.state[57]);
                        this.state[34] = 1;
                        this.state[20] = 0;
                    } else {
                        this.sprites[player].x = 0;
                        this.sprites[player].y = (this.state[9] << 8) / 2;
                        this.sprites[player].attrs[29] = -1;
                    }

                    // The heading starts at 0 and the speed state[22] comes from the player's
                    // attrs[19], shifted into 8.8 form.
                    this.state[23] = 0;
                    this.state[22] = this.sprites[this.state[243]].attrs[19] << 8;
                    this.state[10] = 0;
                    // The view's top starts 80 pixels (20480) above the player. When the player is
                    // lower than state[9] - 80, it is pinned so the view's bottom sits at
                    // state[9].
                    this.state[11] = this.sprites[this.state[243]].y - 20480;
                    if (this.sprites[player].y > this.state[9] - 80 << 8) {
                        this.state[11] = this.state[9] - 160 << 8;
                    }

                    // updateCamera runs before left and right are taken from state[12] and
                    // state[13], so spawning uses the ranges it sets.
                    this.updateCamera();
                    int left = this.sprites[player].x - this.state[13] >> 8;
                    int right = this.sprites[player].x + this.state[12] >> 8;
                    int kind;
                    // The kinds in state[41] and state[44] are each placed state[kind + 131]
                    // times, at positions from getTileAt over the player's range. A negative kind
                    // places none.
                    if ((kind = this.state[41]) >= 0) {
                        for (int n = 0; n < this.state[kind + 131]; ++n) {
                            this.placeSprite(kind, this.gameData.getTileAt(left, right) << 8);
                        }
                    }

                    if ((kind = this.state[44]) >= 0) {
                        for (int n = 0; n < this.state[kind + 131]; ++n) {
                            this.placeSprite(kind, this.gameData.getTileAt(left, right) << 8);
                        }
                    }

                    if ((kind = this.state[40]) >= 0) {
                        this.placeSprite(kind, 128 - 5 * this.slots[kind].attrs[2] / 4 << 8);
                    }

                    // Both branches enter play mode 15. Ground-start levels show screen 44; other
                    // levels start music 5 when data[18] is set and open a dialog.
                    if (GameData.data[42] % 3 == 0) {
                        this.showScreen(44, false);
                        this.state[0] = 15;
                    } else {
                        this.state[0] = 15;
                        if (GameData.data[18] != 0) {
                            this.gameData.playMusic(5);
                        }

                        this.gameData.showDialog(GameResources.otherTexts[175], GameResources.otherTexts[179]);
                    }

                    // The player's slots are queued and the draw order sorted, so the first drawn
                    // frame already shows the spawned sprites.
                    this.queueSpriteSlots(player);
                    this.sortDrawOrder();
                    return;
                }
                case 19:
                    switch (this.state[1]) {
                        case 0:
                            int level = GameData.data[42];
                            int stage = GameData.data[43];
                            // firstClear is read before data[stage + 118] is raised below, so it
                            // reflects the status before this result.
                            boolean firstClear = GameData.data[stage + 118] < 2;
                            // data[48] becomes the next level, or 0 after the last level of a
                            // group of three.
                            if (GameData.data[42] % 3 == 2) {
                                GameData.data[48] = 0;
                            } else {
                                GameData.data[48] = level + 1;
                            }

                            // The player is deactivated and the draw order re-sorted, so it
                            // disappears from the results screen.
                            this.setSpriteState(this.state[243], 0, -1, -1);
                            this.sortDrawOrder();
                            this.gameData.playMusic(-1);
                            // data[44] adds this level's collected total state[49] to the stage
                            // total, and data[41] adds state[18].
                            GameData.data[44] += this.state[49];
                            GameData.data[41] += this.state[18];
                            // data[level + 54] keeps the best total per level. When the stage's
                            // three bests at 54 + stage * 3 equal the three values at 86 + stage *
                            // 3, the stage status rises to 3.
                            if (GameData.data[level + 54] < this.state[49]) {
                                GameData.data[level + 54] = this.state[49];
                                if (GameData.data[86 + stage * 3] == GameData.data[54 + stage * 3] && GameData.data[86 + stage * 3 + 1] == GameData.data[54 + stage * 3 + 1] && GameData.data[86 + stage * 3 + 2] == GameData.data[54 + stage * 3 + 2] && GameData.data[stage + 118] < 3) {
                                    GameData.data[stage + 118] = 3;
                                }
                            }

                            // Only the last level of a group updates the stage best total in
                            // data[stage + 78] and the stage status.
                            if (level % 3 == 2) {
                                if (GameData.data[stage + 78] < GameData.data[44]) {
                                    GameData.data[stage + 78] = GameData.data[44];
                                }

                                // Status 4 needs the stage best to equal the sum of the three
                                // level values at level + 86 down to level + 84. Status 2 needs
                                // data[44] to reach the threshold data[stage + 110]; it never
                                // lowers a higher status.
                                if (GameData.data[stage + 78] == GameData.data[level + 86] + GameData.data[level + 86 - 1] + GameData.data[level + 86 - 2]) {
                                    GameData.data[stage + 118] = 4;
                                } else if (GameData.data[44] >= GameData.data[stage + 110] && GameData.data[stage + 118] < 2) {
                                    GameData.data[stage + 118] = 2;
                                }

                                // Reaching the threshold unlocks the next stage, up to index 7,
                                // only if its status is still 0. It also sets data[51] on a first
                                // clear and increments data[130], which stops at
                                // Integer.MAX_VALUE.
                                if (GameData.data[44] >= GameData.data[stage + 110]) {
                                    if (stage + 1 < 8 && GameData.data[stage + 118 + 1] == 0) {
                                        GameData.data[stage + 118 + 1] = 1;
                                    }

                                    if (firstClear) {
                                        GameData.data[51] = stage + 1;
                                    }

                                    if (GameData.data[130] < Integer.MAX_VALUE) {
                                        ++GameData.data[130];
                                    }

                                    this.gameData.dirtyFlags[4] = 1;
                                }
                            }

                            int percent;
                            int bonus;
                            // Integer division, so only an exact match scores 250. Example: 45 of
                            // 50 gives 90 and a bonus of 180, and 49 of 50 gives 98, which is also
                            // 180. Mode 23 repeats these tiers for its table, so change both
                            // together.
                            if ((percent = 100 * this.state[49] / GameData.data[level + 86]) == 100) {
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

                            GameData.data[41] += bonus;
                            // Stage completion is data[44] as a percentage of the three-level
                            // maximum. It is kept in data[stage + 133] only if it is higher.
                            int maxScore = GameData.data[level + 86] + GameData.data[level + 86 - 1] + GameData.data[level + 86 - 2];
                            int completion = 100 * GameData.data[44] / maxScore;
                            if (GameData.data[stage + 133] < completion) {
                                GameData.data[stage + 133] = completion;
                            }

                            this.gameData.dirtyFlags[7] = 1;
                            // Each of the ten condition checks down to data[150] adds its reward
                            // to data[41]. Mode 24 tests the same conditions to list them, so the
                            // two sets must stay the same.
                            if (this.state[94] == 0) {
                                GameData.data[41] += GameData.data[141];
                            }

                            if (this.state[95] == 0) {
                                GameData.data[41] += GameData.data[142];
                            }

                            if (this.state[76] == 0) {
                                GameData.data[41] += GameData.data[143];
                            }

                            if (this.state[91] > 0 && this.state[79] == this.state[91]) {
                                GameData.data[41] += GameData.data[144];
                            }

                            if (this.state[92] > 0 && this.state[80] == this.state[92]) {
                                GameData.data[41] += GameData.data[145];
                            }

                            if (this.state[96] >= 5) {
                                GameData.data[41] += GameData.data[146];
                            }

                            if (this.state[89] > 0 && this.state[77] == this.state[89]) {
                                GameData.data[41] += GameData.data[147];
                            }

                            if (this.state[89] > 0 && this.state[77] == 0) {
                                GameData.data[41] += GameData.data[148];
                            }

                            if (this.state[93] > 0 && this.state[81] == this.state[93]) {
                                GameData.data[41] += GameData.data[149];
                            }

                            if (this.state[97] >= this.slots[32].attrs[17]) {
                                GameData.data[41] += GameData.data[150];
                            }

                            // Both saves run after every score field above has been written.
                            this.gameData.saveFlag("redGMD");
                            this.gameData.saveFlag("redSTA");
                            // The view's top is moved to the ground under the view's left edge,
                            // minus 160 plus data[37] pixels. The subtraction happens before the
                            // shift.
                            this.state[11] = this.getGroundY(this.state[10] >> 8) - 160 + GameData.data[37] << 8;
                            // There is no break after this, so sub-step 0 runs into sub-step 1 in
                            // the same update and the state[71] cycle starts at once.
                            this.state[1] = 1;
                            this.showScreen(45, false);
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 100;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Sub-step 2 ends the results. After the last level of a group, or
                            // when the next level equals data[35], data[46] records 1 if the stage
                            // threshold was met and 2 otherwise. Mode 13 later loads event script
                            // data[46].
                            if (GameData.data[42] % 3 == 2 || GameData.data[42] + 1 == GameData.data[35]) {
                                if (GameData.data[44] >= GameData.data[110 + GameData.data[43]]) {
                                    GameData.data[46] = 1;
                                } else {
                                    GameData.data[46] = 2;
                                }

                                this.gameData.showPopup(1, 13);
                                this.gameData.showDialog(null, null);
                                break;
                            }

                            // Otherwise the level index advances and popup 4 is shown instead of
                            // popup 13.
                            ++GameData.data[42];
                            this.gameData.showPopup(1, 4);
                            this.gameData.showDialog(null, null);
                            break;
                        default:
                            break;
                    }

                    this.handleKey(GameData.data[7], GameData.data[6]);
                    return;
                case 23:
                    switch (this.state[1]) {
                        case 0: {
                            // Builds seven rows: five counts, the percentage row and the total.
                            // state[99] is the row count and state[75] is reset to 0.
                            int total = 0;
                            this.state[99] = 0;
                            this.state[75] = 0;
                            this.labels[this.state[99]][0] = GameResources.otherTexts[61];
                            // Column 1 shows the count with an x prefix, and column 2 shows the
                            // points for that row, which are summed into total.
                            this.labels[this.state[99]][1] = "x" + this.state[49];
                            this.labels[this.state[99]][2] = "" + this.state[82];
                            total += this.state[82];
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[62];
                            this.labels[this.state[99]][1] = "x" + this.state[77];
                            this.labels[this.state[99]][2] = "" + this.state[83];
                            total += this.state[83];
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[63];
                            this.labels[this.state[99]][1] = "x" + this.state[78];
                            this.labels[this.state[99]][2] = "" + this.state[84];
                            total += this.state[84];
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[64];
                            this.labels[this.state[99]][1] = "x" + this.state[79];
                            this.labels[this.state[99]][2] = "" + this.state[85];
                            total += this.state[85];
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[65];
                            this.labels[this.state[99]][1] = "x" + this.state[81];
                            this.labels[this.state[99]][2] = "" + this.state[87];
                            total += this.state[87];
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[66];
                            int percent;
                            int bonus;
                            if ((percent = 100 * this.state[49] / GameData.data[86 + GameData.data[42]]) == 100) {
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

                            this.labels[this.state[99]][1] = percent + "%";
                            this.labels[this.state[99]][2] = "" + bonus;
                            total = total + bonus;
                            ++this.state[99];
                            this.labels[this.state[99]][0] = GameResources.otherTexts[67];
                            this.labels[this.state[99]][1] = "";
                            this.labels[this.state[99]][2] = "" + total;
                            ++this.state[99];
                            // state[100] is the number of rows to show, at first all of them.
                            this.state[100] = this.state[99];
                            int maxWidth = 0;
                            bonus = 0;

                            for (int row = 0; row < this.state[99]; ++row) {
                                int width;
                                if ((width = GameResources.stringWidth(0, this.labels[row][0])) > maxWidth) {
                                    maxWidth = width;
                                }
                            }

                            this.state[124] = maxWidth;
                            // Box width is the widest name plus a 20 pixel gap plus the widths of
                            // "100%" and "3333" for the two value columns.
                            this.state[62] = maxWidth + 20 + GameResources.stringWidth(0, "100%") + GameResources.stringWidth(0, "3333");
                            // Box height is 12 plus one title line plus four pixels and one line
                            // per row. Example: line heights 10 and 8 give 12 + 10 + 7 * 12 = 106,
                            // which fits, because rows are dropped only above 106.
                            this.state[63] = 12 + GameResources.getLineHeight(1) + this.state[99] * (4 + GameResources.getLineHeight(0));

                            // Drop visible rows until the box fits on screen
                            for (; this.state[63] > 106 && this.state[100] != 1; this.state[63] -= 4 + GameResources.getLineHeight(0)) {
                                --this.state[100];
                            }

                            // The box is centred in the 128 by 160 view. Setting sub-step 1 and
                            // falling into case 1 starts the state[71] cycle in this same update.
                            this.state[60] = (128 - this.state[62]) / 2;
                            this.state[61] = (160 - this.state[63]) / 2;
                            this.gameData.showDialog(null, GameResources.otherTexts[177]);
                            this.state[1] = 1;
                        }
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 100;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Leaving the table returns to mode 19 at sub-step 1, with screen 45
                            // shown again.
                            this.state[0] = 19;
                            this.state[1] = 1;
                            this.showScreen(45, true);
                            break;
                        default:
                            break;
                    }

                    this.handleKey(GameData.data[7], GameData.data[6]);
                    return;
                case 24:
                    switch (this.state[1]) {
                        case 0: {
                            int total = 0;
                            this.state[99] = 0;
                            this.state[75] = 0;
                            this.bonusCount = 0;
                            // The widest text a bonus name may use, so that name, gap and points
                            // fit within 122 pixels.
                            int lineWidth = 122 - (20 + GameResources.stringWidth(0, "3333"));
                            if (this.state[94] == 0) {
                                // total is still 0 here, so this is a plain assignment. Each rule
                                // below matches one reward check in mode 19.
                                total = 0 + GameData.data[141];
                                this.addBonusLine(GameResources.otherTexts[68], 0, lineWidth, GameData.data[141]);
                            }

                            if (this.state[95] == 0) {
                                total += GameData.data[142];
                                this.addBonusLine(GameResources.otherTexts[69], 0, lineWidth, GameData.data[142]);
                            }

                            if (this.state[76] == 0) {
                                total += GameData.data[143];
                                this.addBonusLine(GameResources.otherTexts[70], 0, lineWidth, GameData.data[143]);
                            }

                            if (this.state[91] > 0 && this.state[79] == this.state[91]) {
                                total += GameData.data[144];
                                this.addBonusLine(GameResources.otherTexts[71], 0, lineWidth, GameData.data[144]);
                            }

                            if (this.state[92] > 0 && this.state[80] == this.state[92]) {
                                total += GameData.data[145];
                                this.addBonusLine(GameResources.otherTexts[72], 0, lineWidth, GameData.data[145]);
                            }

                            if (this.state[96] >= 5) {
                                total += GameData.data[146];
                                this.addBonusLine(GameResources.otherTexts[73], 0, lineWidth, GameData.data[146]);
                            }

                            if (this.state[89] > 0 && this.state[77] == this.state[89]) {
                                total += GameData.data[147];
                                this.addBonusLine(GameResources.otherTexts[74], 0, lineWidth, GameData.data[147]);
                            }

                            if (this.state[89] > 0 && this.state[77] == 0) {
                                total += GameData.data[148];
                                this.addBonusLine(GameResources.otherTexts[75], 0, lineWidth, GameData.data[148]);
                            }

                            if (this.state[93] > 0 && this.state[81] == this.state[93]) {
                                total += GameData.data[149];
                                this.addBonusLine(GameResources.otherTexts[76], 0, lineWidth, GameData.data[149]);
                            }

                            if (this.state[97] >= this.slots[32].attrs[17]) {
                                total += GameData.data[150];
                                this.addBonusLine(GameResources.otherTexts[77], 0, lineWidth, GameData.data[150]);
                            }

                            // When no bonus applies, a single placeholder row with "0" keeps the
                            // table from being empty.
                            if (this.state[99] == 0) {
                                this.labels[0][0] = GameResources.otherTexts[78];
                                this.labels[0][1] = "0";
                                ++this.state[99];
                            }

                            // The total row puts its points in column 1, like the bonus rows of
                            // this table.
                            this.labels[this.state[99]][0] = GameResources.otherTexts[67];
                            this.labels[this.state[99]][1] = "" + total;
                            ++this.state[99];
                            this.state[100] = this.state[99];
                            // The width starts from the title text in font 1 plus "33", so the box
                            // is never narrower than its title; it is then raised to at least 64
                            // and capped at 122.
                            int maxWidth = GameResources.stringWidth(1, GameResources.otherTexts[37]) + GameResources.stringWidth(1, "33");
                            int rows = 0;

                            for (int row = 0; row < this.state[99]; ++row) {
                                int width;
                                if ((width = GameResources.stringWidth(0, this.labels[row][0])) > maxWidth) {
                                    maxWidth = width;
                                }
                            }

                            if (maxWidth < 64) {
                                maxWidth = 64;
                            }

                            // Box width is the name column plus a 20 pixel gap plus "3333" for the
                            // points. Height uses 14 instead of 12 as its base.
                            this.state[62] = maxWidth + 20 + GameResources.stringWidth(0, "3333");
                            this.state[63] = 14 + GameResources.getLineHeight(1) + this.state[99] * (4 + GameResources.getLineHeight(0));
                            if (this.state[62] > 122) {
                                this.state[62] = 122;
                            }

                            // Drop visible rows until the box fits on screen
                            for (; this.state[63] > 106 && this.state[100] != 1; this.state[63] -= 4 + GameResources.getLineHeight(0)) {
                                --this.state[100];
                            }

                            this.state[60] = (128 - this.state[62]) / 2;
                            this.state[61] = (160 - this.state[63]) / 2;
                            this.state[1] = 1;
                            this.gameData.showDialog(null, GameResources.otherTexts[177]);
                        }
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 100;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Leaving the bonus table also returns to mode 19 at sub-step 1.
                            this.state[0] = 19;
                            this.state[1] = 1;
                            this.showScreen(45, true);
                            break;
                        default:
                            break;
                    }

                    this.handleKey(GameData.data[7], GameData.data[6]);
                    return;
                default:
                    return;
            }

            // Reached only from the modes that broke out of the switch. data[21] must be 0 for
            // scripts and sprites to update; otherwise the call ends here.
            int count = this.sprites.length;
            if (GameData.data[21] == 0) {
                // Mode 12 plays script 0. When runScriptStep returns 1, setup mode 16 follows,
                // state is reset and music stops.
                if (this.state[0] == 12) {
                    if (this.commands == null) {
                        this.loadEvents(0);
                        this.gameData.showDialog(GameResources.otherTexts[183], null);
                    } else if (this.runScriptStep() == 1) {
                        this.state[0] = 16;
                        this.resetState();
                        this.gameData.playMusic(-1);
                    }
                } else if (this.state[0] == 13) {
                    // Mode 13 plays the script chosen by data[46], which is 1 or 2 from the
                    // results. When it finishes, the stage advances if its threshold was met and
                    // it is below 7. Then data[48] and data[44] are cleared and saved.
                    if (this.commands == null) {
                        this.loadEvents(GameData.data[46]);
                        this.gameData.showDialog(GameResources.otherTexts[183], null);
                    } else if (this.runScriptStep() == 1) {
                        if (GameData.data[44] >= GameData.data[110 + GameData.data[43]] && GameData.data[43] < 7) {
                            ++GameData.data[43];
                        }

                        GameData.data[48] = 0;
                        GameData.data[44] = 0;
                        this.gameData.saveFlag("redGMD");
                        this.gameData.showDialog(null, null);
                        this.gameData.showPopup(0, 18);
                        this.resetState();
                        this.gameData.playMusic(-1);
                    }
                } else if (this.commands == null) {
                    // Mode 14, and mode 4 when it chose 14, load script 3 + data[45]. The dialog
                    // text depends on whether data[47] is negative.
                    this.loadEvents(3 + GameData.data[45]);
                    if (GameData.data[47] >= 0) {
                        this.gameData.showDialog(GameResources.otherTexts[182], null);
                    } else {
                        this.gameData.showDialog(GameResources.otherTexts[186], null);
                    }
                } else {
                    this.runScriptStep();
                }

                // Script pass. Only active sprites of kind 52 or higher with attrs[0] of 9 move
                // and animate here.
                for (int i = 0; i < count; ++i) {
                    short kind = this.sprites[i].attrs[1];
                    int drawn = 0;
                    if (kind >= 52 && this.sprites[i].attrs[0] == 9 && this.sprites[i].attrs[7] != 0) {
                        short[] attrs = this.sprites[i].attrs;
                        // Kind 61 follows curve attrs[19] from the pixel origin in attrs[20] and
                        // attrs[21], one point per update, with attrs[22] as the point index. Each
                        // point's type is run as a command. After the last point the curve becomes
                        // -1, but updateEntity still runs in that update.
                        if (attrs[1] == 61) {
                            if (attrs[19] >= 0) {
                                ++attrs[22];
                                if (attrs[22] >= GameResources.getCurvePointCount(attrs[19])) {
                                    attrs[19] = -1;
                                    attrs[22] = 0;
                                } else {
                                    this.sprites[i].x = (attrs[20] << 8) + GameResources.getCurveX(attrs[19], attrs[22]);
                                    this.sprites[i].y = (attrs[21] << 8) + GameResources.getCurveY(attrs[19], attrs[22]);
                                    this.runCommand(i, -1, GameResources.getCurvePointType(attrs[19], attrs[22]));
                                }

                                this.updateEntity(i, attrs, 0);
                            }

                            short firstPart = attrs[14];
                            short partCount = attrs[13];

                            for (int part = 0; part < partCount; ++part) {
                                int slot = firstPart + part;
                                // Each part takes its image from attrs[23 + part] on every update,
                                // so a script can switch images by writing attrs. Parts in this
                                // pass are always marked visible.
                                this.parts[slot][0] = attrs[part + 23];
                                short image = this.parts[slot][0];
                                this.parts[slot][6] = 1;
                                this.parts[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.parts[slot][2] = (short) (this.sprites[i].y >> 8);
                                // The animation step follows the same rules as in play mode. The
                                // 0x1000 bit stops animation, and a one-shot stops on its last
                                // frame.
                                this.parts[slot][3] = attrs[15];
                                if ((image & 0x1000) == 0 && (this.parts[slot][4] + 1 < GameResources.animations[image].length || GameResources.animations[image][0][4] != 0)) {
                                    this.parts[slot][5] += 100;
                                    if (this.parts[slot][5] >= GameResources.getFrameDuration(this.parts[slot][0], this.parts[slot][4])) {
                                        this.parts[slot][4]++;
                                        this.parts[slot][5] = 0;
                                        if (this.parts[slot][4] >= GameResources.animations[image].length) {
                                            this.parts[slot][4] = 0;
                                        }
                                    }
                                }
                            }

                            // With an image from 4168 to 4203 on the first part, the frames are
                            // queued again each frame so they follow the heading in state[23].
                            if (attrs[23] >= 4168 && attrs[23] <= 4203) {
                                this.queueSpriteSlots(i);
                            }
                        } else {
                            short firstPart = attrs[14];
                            short partCount = attrs[13];
                            // Kind 79 is pinned to the position of sprite state[272].
                            if (attrs[1] == 79) {
                                this.sprites[i].x = this.sprites[this.state[272]].x;
                                this.sprites[i].y = this.sprites[this.state[272]].y;
                            }

                            for (int part = 0; part < partCount; ++part) {
                                int slot = firstPart + part;
                                this.parts[slot][0] = attrs[part + 23];
                                short image = this.parts[slot][0];
                                this.parts[slot][6] = 1;
                                this.parts[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.parts[slot][2] = (short) (this.sprites[i].y >> 8);
                                this.parts[slot][3] = attrs[15];
                                if ((image & 0x1000) == 0 && (this.parts[slot][4] + 1 < GameResources.animations[image].length || GameResources.animations[image][0][4] != 0)) {
                                    this.parts[slot][5] += 100;
                                    if (this.parts[slot][5] >= GameResources.getFrameDuration(this.parts[slot][0], this.parts[slot][4])) {
                                        this.parts[slot][4]++;
                                        this.parts[slot][5] = 0;
                                        if (this.parts[slot][4] >= GameResources.animations[image].length) {
                                            this.parts[slot][4] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The draw order is sorted once after all script sprites have moved, then keys are
                // handled.
                this.sortDrawOrder();
                this.handleKey(GameData.data[7], GameData.data[6]);
                return;
            }
            return;
        } catch (Exception e) {
            // Any exception in update ends the frame here. Changes made before it stay, and the
            // next call continues from the current state.
            return;
        }
    }
}
