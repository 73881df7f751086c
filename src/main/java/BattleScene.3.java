/**
 * 战斗场景类，按 state[0] 的阶段推进每帧的战斗逻辑。
 */
public final class BattleScene implements Widget {

    private SnoopyRedBaron game;
    private GameConfig display;
    private MenuList menu;
    private Controls renderer;
    /** 场景状态数组 */
    private int[] state = new int[371];
    public static boolean loaded = false;
    private int[][][] script;
    private int[] effects;
    private int[] tiledSprites;
    private int[] dialogs;
    /** 场景中的精灵 */
    private PlaySpriteAnim[] sprites;
    /** 各类精灵的初始参数 */
    private PlaySpriteAnim[] templates = new PlaySpriteAnim[80];
    /** 待绘制的部件：帧号、坐标、当前帧与计时、是否可见 */
    private short[][] drawQueue;
    private int[][] bands;
    /** 结算界面的文本行 */
    private String[][] menuItems = new String[22][3];
    private int count = 0;
    public static boolean paused = false;

    /**
     * 每帧更新，按 state[0] 的阶段分别处理。
     */
    public final void hide() {
        // Every phase runs inside one catch-all block, so an exception ends this call quietly.
        // State changed before the throw stays changed. Phase 15's collision pass and each
        // sprite's movement have their own inner catch, so a failure there skips only that part.
        try {
            // state[0] selects the phase. Phases 15, 16, 19, 23 and 24 do their work and return.
            // Phases 4, 12, 13 and 14 break out of the switch into the shared transition block
            // after it. Any other value returns at once.
            switch (this.state[0]) {
                case 4:
                    // Case 4 never returns to itself; it picks the next phase from stats[43] and
                    // stats[42]. When stats[43] is 0 or 1, stats[45] is set to twice stats[42] and
                    // the scene goes to phase 14. For example, stats[42] = 5 gives stats[45] = 10,
                    // which the transition block later turns into loadEventData(13). Otherwise a
                    // level divisible by 3 goes to phase 12, and any other level jumps straight to
                    // 16.
                    if (GameConfig.stats[43] != 0 && GameConfig.stats[43] != 1) {
                        if (GameConfig.stats[42] % 3 == 0) {
                            this.state[0] = 12;
                            this.showScreen(-1, false);
                            // This break reaches the transition block in the same call with
                            // state[0] already set to 12, so the screen starts loading without
                            // waiting for another frame.
                            break;
                        }
                        // This path returns instead of breaking, which skips the transition block.
                        // Phase 16 then sets up the battle on the next call.
                        this.state[0] = 16;
                        return;
                    }
                    GameConfig.stats[45] = GameConfig.stats[42] << 1;
                    this.state[0] = 14;
                    this.showScreen(-1, false);
                    break;
                // These phases have no per-phase work. The break hands them to the transition
                // block below the switch, which loads, advances and finishes the screens.
                case 12:
                case 13:
                case 14:
                    break;
                case 15: {
                    // spriteCount is read once, so a call uses the array length from the start of
                    // the tick. Phase 15 is the live battle tick: countdowns, collisions,
                    // movement, draw-queue animation, then the shared animation counter and input.
                    final int spriteCount = this.sprites.length;
                    // The whole simulation is gated on state[7] being -1. With any other value the
                    // sprites, collisions and draw queue are frozen, but the state[70] counter and
                    // handleInput below still run, so input stays live.
                    if (this.state[7] == -1) {
                        // state[37] is a countdown that loses 50 per tick while positive. For
                        // example, 120 becomes 70, then 20, then -30; on that third tick state[19]
                        // becomes 1 and a type 51 sprite is spawned at the player's position.
                        // While it runs, playSound(4) is repeated every tick when stats[17] is
                        // nonzero.
                        if (this.state[37] > 0) {
                            this.state[37] -= 50;
                            if (GameConfig.stats[17] != 0) {
                                this.display.playSound(4);
                            }
                            if (this.state[37] <= 0) {
                                this.state[19] = 1;
                                // The sound is stopped only when stats[29] equals 4, the same id
                                // this countdown passes to playSound. A sound started by some other
                                // countdown is left alone.
                                if (GameConfig.stats[29] == 4) {
                                    this.display.playSound(-1);
                                }
                                final int spawned = this.spawnSprite(51, -1, this.sprites[this.state[243]].originX, this.sprites[this.state[243]].originY);
                                // spawnSprite can return a negative index when nothing was
                                // spawned. The guard stops that value from indexing sprites.
                                if (spawned >= 0) {
                                    this.setSpriteState(spawned, 1, 0, this.sprites[spawned].values[17]);
                                    this.sprites[spawned].values[18] = -1;
                                }
                            }
                        }
                        // state[38] runs its own countdown and also steps a four-frame cycle.
                        // state[69] gains 50 per tick, and each time it reaches 400 it resets and
                        // state[68] advances modulo 4, so each step lasts 8 ticks. The sound is
                        // stopped only when stats[29] matches the 20 passed to playSound.
                        if (this.state[38] > 0) {
                            this.state[38] -= 50;
                            this.state[69] += 50;
                            if (this.state[69] >= 400) {
                                this.state[69] = 0;
                                if (++this.state[68] >= 4) {
                                    this.state[68] = 0;
                                }
                            }
                            if (GameConfig.stats[17] != 0) {
                                this.display.playSound(20);
                            }
                            if (this.state[38] <= 0 && GameConfig.stats[29] == 20) {
                                this.display.playSound(-1);
                            }
                        }
                        // While state[109] is non-negative it slides toward a target of 26 + (91 -
                        // h) / 2, where h is the height of sprite 289. Each tick adds 24 * target
                        // >> 8, about 3/32 of the target. For example, h = 51 gives a target of 46
                        // and a step of 4, so the target is passed after 12 ticks (at 48). After
                        // that, state[110] climbs by one every two ticks through state[111].
                        if (this.state[109] >= 0) {
                            if (this.state[109] < 26 + (91 - GameUtil.getSpriteHeight(289)) / 2) {
                                this.state[109] += 24 * (26 + (91 - GameUtil.getSpriteHeight(289)) / 2) >> 8;
                            } else {
                                this.state[111] += 50;
                                if (this.state[111] >= 100) {
                                    this.state[111] = 0;
                                    ++this.state[110];
                                }
                            }
                        }
                        // The collision pass has its own try/catch, so a bad sprite here cannot
                        // stop the movement loop that follows.
                        try {
                            // 玩家与其它精灵的碰撞检测
                            final int player = this.state[243];
                            // The player's collision frame comes from the rotation value
                            // state[23]: the frame index is 86 plus state[23] / 2560, truncated by
                            // the shifts. For example, state[23] = 7680 gives (7680 << 8) / 2560 =
                            // 768, then 768 >> 8 = 3, so frame 89. The box is that frame's size,
                            // centred on the player's origin converted from 8-bit fixed point to
                            // pixels.
                            final int frame = 86 + ((this.state[23] << 8) / 2560 >> 8);
                            final int frameWidth = GameUtil.getSpriteWidth(frame);
                            final int frameHeight = GameUtil.getSpriteHeight(frame);
                            final int left = (this.sprites[player].originX >> 8) - (frameWidth >> 1);
                            final int top = (this.sprites[player].originY >> 8) - (frameHeight >> 1);
                            // A player whose values[7] is 15 skips every collision test for this
                            // tick.
                            if (this.sprites[player].values[7] != 15) {
                                // The loop walks the sprites from last to first. It skips inactive
                                // sprites (values[7] of 0) and any sprite whose kind in values[0]
                                // is 3. The player slot is not excluded here, so it is tested like
                                // any other sprite.
                                for (int k = this.sprites.length - 1; k >= 0; --k) {
                                    if (this.sprites[k].values[7] != 0 && this.sprites[k].values[0] != 3) {
                                        final int x = this.sprites[k].originX;
                                        final int y = this.sprites[k].originY;
                                        final short[] values = this.sprites[k].values;
                                        // state[12] and state[13] are the right and left reach
                                        // around the player, filled by updateViewRange. That call
                                        // runs only after this loop, so these tests use the
                                        // previous tick's bounds. A sprite past either bound is
                                        // switched to state 0. Kind 6 sprites are also placed
                                        // again through placeSprite with their type in values[1]
                                        // and the opposite bound, which recycles them to the other
                                        // side.
                                        if (x < this.sprites[player].originX - this.state[13]) {
                                            this.setSpriteState(k, 0, -1, -1);
                                            if (values[0] == 6) {
                                                this.placeSprite(values[1], this.sprites[player].originX + this.state[12]);
                                            }
                                        } else if (x > this.sprites[player].originX + this.state[12]) {
                                            this.setSpriteState(k, 0, -1, -1);
                                            if (values[0] == 6) {
                                                this.placeSprite(values[1], this.sprites[player].originX - this.state[13]);
                                            }
                                        } else if (values[7] == 1) {
                                            final short width = values[4];
                                            final short height = values[5];
                                            final int spriteLeft = (x >> 8) - width / 2;
                                            final int spriteTop = (y >> 8) - height / 2;
                                            if (spriteLeft <= left + frameWidth && spriteLeft + width >= left
                                                    && spriteTop <= top + frameHeight && spriteTop + height >= top) {
                                                // Each sprite kind triggers a fixed list of action
                                                // ids taken from its own values slots, passed to
                                                // handleEvent with the player first and the sprite
                                                // second. The listed order is the call order, and it
                                                // differs per kind, for example slots 26 down to 22
                                                // for kind 0 but 23 up to 27 for kind 1. Kinds 0 and
                                                // 2 act only while the player's values[7] is 1;
                                                // kinds not listed do nothing.
                                                switch (values[0]) {
                                                    case 0:
                                                        if (this.sprites[player].values[7] == 1) {
                                                            this.handleEvent(player, k, values[26]);
                                                            this.handleEvent(player, k, values[25]);
                                                            this.handleEvent(player, k, values[24]);
                                                            this.handleEvent(player, k, values[23]);
                                                            this.handleEvent(player, k, values[22]);
                                                        }
                                                        break;
                                                    case 1:
                                                        this.handleEvent(player, k, values[23]);
                                                        this.handleEvent(player, k, values[24]);
                                                        this.handleEvent(player, k, values[25]);
                                                        this.handleEvent(player, k, values[26]);
                                                        this.handleEvent(player, k, values[27]);
                                                        break;
                                                    case 2:
                                                        if (this.sprites[player].values[7] == 1) {
                                                            this.handleEvent(player, k, values[23]);
                                                            this.handleEvent(player, k, values[22]);
                                                            this.handleEvent(player, k, values[21]);
                                                            this.handleEvent(player, k, values[20]);
                                                        }
                                                        break;
                                                    case 4:
                                                        this.handleEvent(player, k, values[34]);
                                                        this.handleEvent(player, k, values[33]);
                                                        this.handleEvent(player, k, values[32]);
                                                        this.handleEvent(player, k, values[35]);
                                                        break;
                                                    case 7:
                                                        this.handleEvent(player, k, values[20]);
                                                        this.handleEvent(player, k, values[21]);
                                                        this.handleEvent(player, k, values[22]);
                                                        this.handleEvent(player, k, values[23]);
                                                        this.handleEvent(player, k, values[24]);
                                                        break;
                                                    case 8:
                                                        this.handleEvent(player, k, values[17]);
                                                        this.handleEvent(player, k, values[19]);
                                                        this.handleEvent(player, k, values[20]);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // The view bounds are refreshed here, after the collision pass and before
                        // movement. The off-screen tests inside movement and the next tick's
                        // collision pass both read them.
                        this.updateViewRange();
                        // Each sprite moves inside its own try/catch, so an exception only skips
                        // the rest of that sprite's update for this tick. Null slots and inactive
                        // sprites (values[7] of 0) are skipped. values[1] is the sprite's type and
                        // also indexes the templates entry used to reload timers.
                        for (int l = 0; l < spriteCount; ++l) {
                            try {
                                if (this.sprites[l] != null && this.sprites[l].values[7] != 0) {
                                    final short[] values = this.sprites[l].values;
                                    switch (values[0]) {
                                        case 0:
                                            // Kind 0 patrols in straight lines. Velocities
                                            // values[18] (x) and values[19] (y) are multiplied by
                                            // 12 and added to the fixed-point origin each tick.
                                            // When a reverse timer runs out, it is reloaded from
                                            // the template and the direction flips; a negative
                                            // timer means never flip. For example, speed 3 with
                                            // timer 200 moves 36 sub-pixel units a tick and turns
                                            // after 4 ticks. The x timer flips at zero, the y
                                            // timer only once it goes below zero.
                                            if (values[18] != 0) {
                                                this.sprites[l].originX += values[18] * 12;
                                                if (values[20] >= 0) {
                                                    values[20] -= 50;
                                                    if (values[20] <= 0) {
                                                        values[20] = this.templates[values[1]].values[20];
                                                        values[18] = (short) -values[18];
                                                    }
                                                }
                                            }
                                            if (values[19] != 0) {
                                                this.sprites[l].originY += values[19] * 12;
                                                if (values[21] >= 0) {
                                                    values[21] -= 50;
                                                    if (values[21] < 0) {
                                                        values[21] = this.templates[values[1]].values[21];
                                                        values[19] = (short) -values[19];
                                                    }
                                                }
                                            }
                                            break;
                                        case 1: {
                                            // dx and dy are the pixel offsets from the player.
                                            // Types 0, 1 and 2 chase the player while inside the
                                            // circle of radius state[47], compared squared to
                                            // avoid a square root. The break skips patrolling that
                                            // tick. Outside the circle, or for other types, kind 1
                                            // patrols like kind 0 but one slot later: speeds in
                                            // values[19] and [20], timers in values[21] and [22].
                                            final int dx = this.sprites[l].originX - this.sprites[this.state[243]].originX >> 8;
                                            final int dy = this.sprites[l].originY - this.sprites[this.state[243]].originY >> 8;
                                            if ((values[1] == 0 || values[1] == 1 || values[1] == 2) && dx * dx + dy * dy <= this.state[47] * this.state[47]) {
                                                // 靠近玩家时朝玩家方向移动
                                                final int angle = this.getAngle(dx << 8, dy << 8) / 5;
                                                final int moveX = this.state[48] * this.cosTable[angle] * 12 >> 8;
                                                final int moveY = this.state[48] * this.sinTable[angle] * 12 >> 8;
                                                this.sprites[l].originX -= moveX;
                                                this.sprites[l].originY += moveY;
                                                break;
                                            }
                                            if (values[19] != 0) {
                                                this.sprites[l].originX += values[19] * 12;
                                                if (values[21] >= 0) {
                                                    values[21] -= 50;
                                                    if (values[21] <= 0) {
                                                        values[21] = this.templates[values[1]].values[21];
                                                        values[19] = (short) -values[19];
                                                    }
                                                }
                                            }
                                            if (values[20] != 0) {
                                                this.sprites[l].originY += values[20] * 12;
                                                if (values[22] >= 0) {
                                                    values[22] -= 50;
                                                    if (values[22] < 0) {
                                                        values[22] = this.templates[values[1]].values[22];
                                                        values[20] = (short) -values[20];
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 3:
                                            // Kind 3 is moved entirely by updateVehicle with the same
                                            // multiplier of 12 used elsewhere in this tick. The
                                            // transition block calls it with 0 instead.
                                            this.updateVehicle(l, values, 12);
                                            break;
                                        case 4: {
                                            // Kind 4 in mode 7 crosses the screen on a timer. Y
                                            // steps toward the player by values[30] * 12 and is
                                            // clamped to the pixel limit values[18]. X is rebuilt
                                            // every tick from the camera x in state[10]: it sweeps
                                            // a range of (176 + 2w) pixels, w being values[2],
                                            // from just off one edge to just off the other as
                                            // values[29] counts down. For example, w = 32 with
                                            // half the duration left puts it 88 pixels right of
                                            // the camera, mid-screen. A zero template duration
                                            // throws, and the per-sprite catch skips it.
                                            if (values[7] == 7) {
                                                if (this.sprites[l].originY >> 8 < this.sprites[this.state[243]].originY >> 8) {
                                                    this.sprites[l].originY += values[30] * 12;
                                                } else if (this.sprites[l].originY >> 8 > this.sprites[this.state[243]].originY >> 8) {
                                                    this.sprites[l].originY -= values[30] * 12;
                                                }
                                                if (this.sprites[l].originY >> 8 > values[18]) {
                                                    this.sprites[l].originY = values[18] << 8;
                                                }
                                                // When the timer expires, values[17] is loaded from
                                                // state[50] and the sprite drops to mode 6, where
                                                // values[17] becomes the wait countdown. The
                                                // position below is still computed for this tick.
                                                values[29] -= 50;
                                                if (values[29] <= 0) {
                                                    values[17] = (short) this.state[50];
                                                    this.setSpriteState(l, 6, -1, -1);
                                                }
                                                final short duration = this.templates[values[1]].values[29];
                                                final int range = 176 + (values[2] << 1) << 8;
                                                this.sprites[l].originX = this.state[10] - (values[2] << 8);
                                                if (values[19] > 0) {
                                                    this.sprites[l].originX += range * values[29] / duration;
                                                    break;
                                                }
                                                this.sprites[l].originX += range * (duration - values[29]) / duration;
                                                break;
                                            }
                                            // Mode 6 waits until values[17] counts down. The
                                            // sprite then becomes active (mode 1): it starts just
                                            // outside the screen edge opposite its travel
                                            // direction, takes curve values[27] or values[28]
                                            // depending on whether it is below or above the
                                            // player, and clamps to values[18]. The curve index is
                                            // reset and its pixel anchor stored in values[24] and
                                            // values[25]. When values[30] is 0 it also lines up
                                            // with the player's y. While waiting, rightward movers
                                            // stay pinned to the camera's left edge.
                                            if (values[7] == 6) {
                                                values[17] -= 50;
                                                if (values[17] <= 0) {
                                                    values[15] = values[21];
                                                    this.setSpriteState(l, 1, -1, -1);
                                                    if (GameConfig.stats[17] == 1) {
                                                        if (GameConfig.stats[29] == 1) {
                                                            this.display.playSound(-1);
                                                        }
                                                        this.display.playSound(2);
                                                    }
                                                    if (values[19] < 0) {
                                                        // 45056 is 176 << 8, the same 176-pixel width the
                                                        // visibility test uses. A leftward mover therefore
                                                        // starts half its width past the right edge, and a
                                                        // rightward mover half its width before the left
                                                        // edge.
                                                        this.sprites[l].originX = this.state[10] + 45056 + (values[2] << 8) / 2;
                                                    } else {
                                                        this.sprites[l].originX = this.state[10] - (values[2] << 8) / 2;
                                                    }
                                                    if (this.sprites[l].originY > this.sprites[this.state[243]].originY) {
                                                        values[22] = values[27];
                                                    } else {
                                                        values[22] = values[28];
                                                    }
                                                    if (values[30] == 0) {
                                                        this.sprites[l].originY = this.sprites[this.state[243]].originY;
                                                    }
                                                    if (this.sprites[l].originY >> 8 > values[18]) {
                                                        this.sprites[l].originY = values[18] << 8;
                                                    }
                                                    values[23] = 0;
                                                    values[24] = (short) (this.sprites[l].originX >> 8);
                                                    values[25] = (short) (this.sprites[l].originY >> 8);
                                                    break;
                                                }
                                                if (values[19] > 0) {
                                                    this.sprites[l].originX = this.state[10];
                                                }
                                                break;
                                            }
                                            // An active kind 4 sprite follows curve values[22]
                                            // until its points run out. Each point is an offset
                                            // from the anchor in values[24] and values[25]. The
                                            // index is pre-incremented, so the first point used is
                                            // index 1. A finished curve is marked by setting
                                            // values[22] to -1, and from then on the sprite flies
                                            // straight with velocities values[19] and values[20].
                                            if (values[22] >= 0) {
                                                if (++values[23] >= GameUtil.getCurvePointCount(values[22])) {
                                                    values[22] = -1;
                                                } else {
                                                    this.sprites[l].originX = (values[24] << 8) + GameUtil.getCurvePointX(values[22], values[23]);
                                                    this.sprites[l].originY = (values[25] << 8) + GameUtil.getCurvePointY(values[22], values[23]);
                                                }
                                            } else {
                                                if (values[19] != 0) {
                                                    this.sprites[l].originX += values[19] * 12;
                                                }
                                                if (values[20] != 0) {
                                                    this.sprites[l].originY += values[20] * 12;
                                                }
                                            }
                                            // A sprite that has passed the far edge in its travel
                                            // direction, by half its width, is deactivated. The
                                            // sound is stopped if stats[29] is 2, and state[35] is
                                            // cleared. The continue skips the timer and draw-queue
                                            // updates, so a sprite removed this tick never gets
                                            // its parts refreshed.
                                            if ((values[19] < 0 && this.sprites[l].originX < this.state[10] - (values[2] << 8) / 2)
                                                    || (values[19] > 0 && this.sprites[l].originX > this.state[10] + 45056 + (values[2] << 8) / 2)) {
                                                this.setSpriteState(l, 0, -1, -1);
                                                if (GameConfig.stats[29] == 2) {
                                                    this.display.playSound(-1);
                                                }
                                                this.state[35] = 0;
                                                continue;
                                            }
                                            break;
                                        }
                                        case 5:
                                            // A non-negative values[18] ties a kind 5 sprite to
                                            // the sprite at that index and copies its position
                                            // each tick. Otherwise it patrols with the same slot
                                            // layout as kind 1.
                                            if (values[18] >= 0) {
                                                this.sprites[l].originX = this.sprites[values[18]].originX;
                                                this.sprites[l].originY = this.sprites[values[18]].originY;
                                                break;
                                            }
                                            if (values[19] != 0) {
                                                this.sprites[l].originX += values[19] * 12;
                                                if (values[21] >= 0) {
                                                    values[21] -= 50;
                                                    if (values[21] <= 0) {
                                                        values[21] = this.templates[values[1]].values[21];
                                                        values[19] = (short) -values[19];
                                                    }
                                                }
                                            }
                                            if (values[20] != 0) {
                                                this.sprites[l].originY += values[20] * 12;
                                                if (values[22] >= 0) {
                                                    values[22] -= 50;
                                                    if (values[22] < 0) {
                                                        values[22] = this.templates[values[1]].values[22];
                                                        values[20] = (short) -values[20];
                                                    }
                                                }
                                            }
                                            break;
                                        case 6:
                                            // Kind 6 only scrolls while the player's fixed-point x
                                            // lies between 15018 and (state[8] - 117) << 8. The
                                            // sprite type held in state[40] stays pinned relative
                                            // to the camera, (176 - 5w / 4) pixels in; for example
                                            // w = 32 puts it 136 pixels right of the camera. Other
                                            // types move by the player's horizontal speed,
                                            // state[22] times the cosine of its heading, scaled by
                                            // values[17] percent, so 50 moves them at half that
                                            // speed.
                                            if (this.sprites[this.state[243]].originX > 15018 && this.sprites[this.state[243]].originX < this.state[8] - 117 << 8) {
                                                if (values[1] == this.state[40]) {
                                                    this.sprites[l].originX = this.state[10] + (176 - 5 * values[2] / 4 << 8);
                                                    break;
                                                }
                                                final int angle = (this.state[23] >> 8) / 5;
                                                final int speedX = this.state[22] * this.cosTable[angle] >> 8;
                                                final int shift = speedX * values[17] / 100;
                                                this.sprites[l].originX += shift * 12 >> 8;
                                            }
                                            break;
                                        case 7:
                                            if (values[7] == 2) {
                                                this.sprites[l].originX += values[19] * 12;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // values[11] is a delayed state change. It counts down by 50,
                                    // and once it drops below zero the sprite switches to the
                                    // state stored in values[12]. States 9 and 5 are switched with
                                    // fixed extra arguments (1, 2500 and 0, 2000); any other state
                                    // gets -1, -1. A negative values[11] means no switch is
                                    // pending.
                                    if (values[11] >= 0) {
                                        values[11] -= 50;
                                        if (values[11] < 0) {
                                            if (values[12] == 9) {
                                                this.setSpriteState(l, 9, 1, 2500);
                                            } else if (values[12] == 5) {
                                                this.setSpriteState(l, 5, 0, 2000);
                                            } else {
                                                this.setSpriteState(l, values[12], -1, -1);
                                            }
                                        }
                                    }
                                    // Each sprite owns values[13] consecutive draw-queue rows
                                    // starting at values[14]. The sprite counts as visible when
                                    // its box, values[2] by values[3] around its screen position,
                                    // overlaps x 0 to 176 and y 26 to 208 relative to the camera
                                    // at state[10] and state[11]. Every owned row gets the
                                    // visibility flag and the sprite's pixel position.
                                    final short first = values[14];
                                    final short partCount = values[13];
                                    final int screenX = this.sprites[l].originX - this.state[10] >> 8;
                                    final int screenY = this.sprites[l].originY - this.state[11] >> 8;
                                    final int halfWidth = values[2] / 2;
                                    final int halfHeight = values[3] / 2;
                                    final boolean visible = screenX + halfWidth >= 0 && screenX - halfWidth <= 176
                                            && screenY + halfHeight >= 26 && screenY - halfHeight <= 208;
                                    for (int part = 0; part < partCount; part++) {
                                        final int index = first + part;
                                        final short frame = this.drawQueue[index][0];
                                        this.drawQueue[index][6] = visible ? (short) 1 : (short) 0;
                                        this.drawQueue[index][1] = (short) (this.sprites[l].originX >> 8);
                                        this.drawQueue[index][2] = (short) (this.sprites[l].originY >> 8);
                                        // Frame ids with bit 0x1000 set are not animated, and
                                        // because that test comes first, frameRects is never
                                        // indexed with such an id. Otherwise the frame advances
                                        // unless it sits on the last frame of an animation whose
                                        // first rect has a zero field 4; such one-shot animations
                                        // hold their last frame. Row field 5 gains 50 per tick,
                                        // and the frame steps once it reaches the hold value from
                                        // getFrameY, wrapping to 0 after the last frame.
                                        if ((frame & 0x1000) == 0
                                                && (this.drawQueue[index][4] + 1 != GameUtil.frameRects[frame].length || GameUtil.frameRects[frame][0][4] != 0)) {
                                            this.drawQueue[index][5] += 50;
                                            if (this.drawQueue[index][5] >= GameUtil.getFrameY(this.drawQueue[index][0], this.drawQueue[index][4])) {
                                                this.drawQueue[index][4]++;
                                                this.drawQueue[index][5] = 0;
                                                if (this.drawQueue[index][4] >= GameUtil.frameRects[frame].length) {
                                                    this.drawQueue[index][4] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex2) {
                            }
                        }
                        // Draw order is re-sorted only after every sprite's rows are updated, and
                        // only while the simulation runs.
                        this.sortDrawOrder();
                    }
                    // While state[70] is non-negative, state[71] cycles 0 to 3, advancing every
                    // second tick as state[72] reaches 100. The same counter runs in phases 15,
                    // 19, 23 and 24, even when the simulation is frozen.
                    if (this.state[70] >= 0) {
                        this.state[72] += 50;
                        if (this.state[72] >= 100) {
                            this.state[72] = 0;
                            if (++this.state[71] >= 4) {
                                this.state[71] = 0;
                            }
                        }
                    }
                    // Input is handled after the simulation, so handlers see this tick's
                    // positions. stats[7] and stats[6] are passed through unchanged.
                    this.handleInput(GameConfig.stats[7], GameConfig.stats[6]);
                    return;
                }
                case 16: {
                    // Phase 16 builds the battle once and always leaves for phase 15. It first
                    // swaps the images behind sprite-table entries 251 and 258 for recoloured
                    // versions chosen by state[103] and state[104]. It then spawns a type 32
                    // sprite at x 0, halfway down the map height held in state[9].
                    final int id = GameUtil.spriteTable[251][0];
                    GameUtil.images[id] = this.display.loadImage(id, this.state[103]);
                    final int id2 = GameUtil.spriteTable[258][0];
                    GameUtil.images[id2] = this.display.loadImage(id2, this.state[104]);
                    this.spawnSprite(32, -1, 0, (this.state[9] << 8) / 2);
                    final int player = this.state[243];
                    // On levels divisible by 3 the player starts on the ground. startX is
                    // stats[37] * 15 / 3, capped at 58 once stats[37] * 15 exceeds 176. For
                    // example, 10 gives 150 / 3 = 50, while 12 gives 180 and so 58. The player is
                    // lifted by half its height above getSegmentY at that x and gets the action in
                    // state[57]. Other levels start at x 0, halfway down the map, with values[29]
                    // set to -1.
                    if (GameConfig.stats[42] % 3 == 0) {
                        int startX;
                        if (GameConfig.stats[37] * 15 > 176) {
                            startX = 58;
                        } else {
                            startX = GameConfig.stats[37] * 15 / 3;
                        }
                        this.sprites[player].originX = startX << 8;
                        this.sprites[player].originY = (this.getSegmentY(startX) << 8) - (this.sprites[player].values[3] << 8) / 2;
                        this.handleEvent(player, -1, this.state[57]);
                        this.state[34] = 1;
                        this.state[20] = 0;
                    } else {
                        this.sprites[player].originX = 0;
                        this.sprites[player].originY = (this.state[9] << 8) / 2;
                        this.sprites[player].values[29] = -1;
                    }
                    // Heading and camera x start at zero, and the scroll speed state[22] is the
                    // player's values[19] in fixed point. The camera y is the player's y minus
                    // 6656 and 23296, that is 26 << 8 and 91 << 8. A player lower than (state[9] -
                    // 91) << 8 clamps the camera to (state[9] - 208) << 8, so the 208-pixel band
                    // ends at the map's bottom.
                    this.state[23] = 0;
                    this.state[22] = this.sprites[this.state[243]].values[19] << 8;
                    this.state[10] = 0;
                    this.state[11] = this.sprites[this.state[243]].originY - 6656 - 23296;
                    if (this.sprites[player].originY > this.state[9] - 91 << 8) {
                        this.state[11] = this.state[9] - 208 << 8;
                    }
                    // updateViewRange must run before fromX and toX are computed, because they
                    // read the view reach in state[12] and state[13].
                    this.updateViewRange();
                    final int fromX = this.sprites[player].originX - this.state[13] >> 8;
                    final int toX = this.sprites[player].originX + this.state[12] >> 8;
                    int type;
                    // The sprite types stored in state[41] and state[44] are pre-placed state[type
                    // + 131] times each, at x positions from randomInRange over the visible span; a
                    // negative type means none. The type in state[40] gets a single copy, using
                    // the same 176 - 5w / 4 offset that kind 6 movement later pins it to.
                    if ((type = this.state[41]) >= 0) {
                        for (int n = 0; n < this.state[type + 131]; ++n) {
                            this.placeSprite(type, this.display.randomInRange(fromX, toX) << 8);
                        }
                    }
                    if ((type = this.state[44]) >= 0) {
                        for (int n = 0; n < this.state[type + 131]; ++n) {
                            this.placeSprite(type, this.display.randomInRange(fromX, toX) << 8);
                        }
                    }
                    if ((type = this.state[40]) >= 0) {
                        this.placeSprite(type, 176 - 5 * this.templates[type].values[2] / 4 << 8);
                    }
                    // Both branches set phase 15. Levels divisible by 3 open screen 44. Others
                    // play sound 15 when stats[18] is set and set two fixed soft-key labels.
                    if (GameConfig.stats[42] % 3 == 0) {
                        this.showScreen(44, false);
                        this.state[0] = 15;
                    } else {
                        this.state[0] = 15;
                        if (GameConfig.stats[18] != 0) {
                            this.display.playSound(15);
                        }
                        this.display.setSoftKeys(GameUtil.otherText[175], GameUtil.otherText[179]);
                    }
                    // The player's frame is applied and the draw order sorted here, so the first
                    // frame after setup already draws correctly.
                    this.applySpriteFrame(player);
                    this.sortDrawOrder();
                    return;
                }
                case 19:
                    // state[1] is a sub-step. Step 0 does the level result once, sets step 1 and
                    // falls through into case 1 (there is no break), so the animation counter also
                    // runs that call. Nothing in this method sets state[1] to 2; step 2 runs only
                    // after another method sets it.
                    switch (this.state[1]) {
                        case 0: {
                            // 关卡结算
                            final int level = GameConfig.stats[42];
                            final int stage = GameConfig.stats[43];
                            // firstClear must be read before stats[stage + 118] is raised below.
                            // Otherwise a first clear would be seen as a repeat and stats[51]
                            // would not be set.
                            final boolean firstClear = GameConfig.stats[stage + 118] < 2;
                            // Every third level ends its group (level % 3 == 2). stats[48] becomes
                            // 0 there and level + 1 elsewhere; for example level 4 stores 5, while
                            // level 5 stores 0.
                            if (GameConfig.stats[42] % 3 == 2) {
                                GameConfig.stats[48] = 0;
                            } else {
                                GameConfig.stats[48] = level + 1;
                            }
                            this.setSpriteState(this.state[243], 0, -1, -1);
                            this.sortDrawOrder();
                            this.display.playSound(-1);
                            // The level's state[49] is added to the running group total stats[44],
                            // and state[18] to the score stats[41]. stats[level + 54] keeps the
                            // best state[49] for the level. On a new best, stats[stage + 118] is
                            // raised to 3 when the three values from 86 + stage * 3 equal the
                            // three from 54 + stage * 3.
                            GameConfig.stats[44] += this.state[49];
                            GameConfig.stats[41] += this.state[18];
                            if (GameConfig.stats[level + 54] < this.state[49]) {
                                GameConfig.stats[level + 54] = this.state[49];
                                if (GameConfig.stats[86 + stage * 3] == GameConfig.stats[54 + stage * 3]
                                        && GameConfig.stats[86 + stage * 3 + 1] == GameConfig.stats[54 + stage * 3 + 1]
                                        && GameConfig.stats[86 + stage * 3 + 2] == GameConfig.stats[54 + stage * 3 + 2]
                                        && GameConfig.stats[stage + 118] < 3) {
                                    GameConfig.stats[stage + 118] = 3;
                                }
                            }
                            // On the last level of a group, the best group total is kept in
                            // stats[stage + 78]. stats[stage + 118] becomes 4 when that best
                            // equals the sum of the group's three stats[level + 86] entries.
                            // Otherwise it is raised to 2 when the total reaches the threshold
                            // stats[stage + 110].
                            if (level % 3 == 2) {
                                if (GameConfig.stats[stage + 78] < GameConfig.stats[44]) {
                                    GameConfig.stats[stage + 78] = GameConfig.stats[44];
                                }
                                if (GameConfig.stats[stage + 78] == GameConfig.stats[level + 86] + GameConfig.stats[level + 86 - 1] + GameConfig.stats[level + 86 - 2]) {
                                    GameConfig.stats[stage + 118] = 4;
                                } else if (GameConfig.stats[44] >= GameConfig.stats[stage + 110] && GameConfig.stats[stage + 118] < 2) {
                                    GameConfig.stats[stage + 118] = 2;
                                }
                                // Reaching the threshold opens the next stage (only up to index 7)
                                // if it is still 0. On a first clear it also records stage + 1 in
                                // stats[51]. The counter stats[130] is bumped but stops at
                                // Integer.MAX_VALUE, and flags[4] is set.
                                if (GameConfig.stats[44] >= GameConfig.stats[stage + 110]) {
                                    if (stage + 1 < 8 && GameConfig.stats[stage + 118 + 1] == 0) {
                                        GameConfig.stats[stage + 118 + 1] = 1;
                                    }
                                    if (firstClear) {
                                        GameConfig.stats[51] = stage + 1;
                                    }
                                    if (GameConfig.stats[130] < Integer.MAX_VALUE) {
                                        ++GameConfig.stats[130];
                                    }
                                    this.display.flags[4] = 1;
                                }
                            }
                            // The percentage uses integer division, and the bonus is tiered. For
                            // example, 45 of 50 gives 90 and a bonus of 180, while 49 of 50 gives
                            // 98, still 180. Only an exact 100 earns 250. A zero stats[level + 86]
                            // throws, and the outer catch ends the call before state[1] advances.
                            // Phase 23 repeats this same table for display and must stay in step.
                            final int percent = 100 * this.state[49] / GameConfig.stats[level + 86];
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
                            GameConfig.stats[41] += bonus;
                            // The stage percentage compares the group total stats[44] with the sum
                            // of the three per-level stats[level + 86] entries, and the best
                            // result is kept in stats[stage + 133].
                            final int stageTotal = GameConfig.stats[level + 86] + GameConfig.stats[level + 86 - 1] + GameConfig.stats[level + 86 - 2];
                            final int stagePercent = 100 * GameConfig.stats[44] / stageTotal;
                            if (GameConfig.stats[stage + 133] < stagePercent) {
                                GameConfig.stats[stage + 133] = stagePercent;
                            }
                            this.display.flags[7] = 1;
                            // Each condition adds a bonus amount from stats[141] through
                            // stats[150] to the score. Phase 24 lists the same conditions, in the
                            // same order, to show them. The two lists must stay identical or the
                            // screen will disagree with the score.
                            if (this.state[94] == 0) {
                                GameConfig.stats[41] += GameConfig.stats[141];
                            }
                            if (this.state[95] == 0) {
                                GameConfig.stats[41] += GameConfig.stats[142];
                            }
                            if (this.state[76] == 0) {
                                GameConfig.stats[41] += GameConfig.stats[143];
                            }
                            if (this.state[91] > 0 && this.state[79] == this.state[91]) {
                                GameConfig.stats[41] += GameConfig.stats[144];
                            }
                            if (this.state[92] > 0 && this.state[80] == this.state[92]) {
                                GameConfig.stats[41] += GameConfig.stats[145];
                            }
                            if (this.state[96] >= 5) {
                                GameConfig.stats[41] += GameConfig.stats[146];
                            }
                            if (this.state[89] > 0 && this.state[77] == this.state[89]) {
                                GameConfig.stats[41] += GameConfig.stats[147];
                            }
                            if (this.state[89] > 0 && this.state[77] == 0) {
                                GameConfig.stats[41] += GameConfig.stats[148];
                            }
                            if (this.state[93] > 0 && this.state[81] == this.state[93]) {
                                GameConfig.stats[41] += GameConfig.stats[149];
                            }
                            if (this.state[97] >= this.templates[32].values[17]) {
                                GameConfig.stats[41] += GameConfig.stats[150];
                            }
                            this.display.saveRecord("redGMD");
                            this.display.saveRecord("redSTA");
                            // The camera y is set to (getSegmentY at the camera x - 208 +
                            // stats[37]) << 8; the shift applies to the whole sum.
                            this.state[11] = this.getSegmentY(this.state[10] >> 8) - 208 + GameConfig.stats[37] << 8;
                            this.state[1] = 1;
                            this.showScreen(45, false);
                        }
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 50;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Step 2 moves on to the next level, through transition (1, 4), unless
                            // this was the last level of its group or the next level equals
                            // stats[35]. Otherwise stats[46] records 1 when the group total met
                            // the threshold and 2 when it did not. Phase 13 later passes that
                            // value to loadEventData, after transition (1, 13).
                            if (GameConfig.stats[42] % 3 != 2 && GameConfig.stats[42] + 1 != GameConfig.stats[35]) {
                                ++GameConfig.stats[42];
                                this.display.setTransition(1, 4);
                                this.display.setSoftKeys(null, null);
                                break;
                            }
                            if (GameConfig.stats[44] >= GameConfig.stats[110 + GameConfig.stats[43]]) {
                                GameConfig.stats[46] = 1;
                            } else {
                                GameConfig.stats[46] = 2;
                            }
                            this.display.setTransition(1, 13);
                            this.display.setSoftKeys(null, null);
                            break;
                        default:
                            break;
                    }
                    this.handleInput(GameConfig.stats[7], GameConfig.stats[6]);
                    return;
                case 23:
                    switch (this.state[1]) {
                        case 0: {
                            // Step 0 fills menuItems with seven rows of label, count and points
                            // from paired state entries, plus the percentage row and a total row.
                            // state[99] ends up holding the row count, and state[100] starts at
                            // the same value.
                            this.state[99] = 0;
                            this.state[75] = 0;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[61];
                            this.menuItems[this.state[99]][1] = "x" + this.state[49];
                            this.menuItems[this.state[99]][2] = "" + this.state[82];
                            int total = this.state[82];
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[62];
                            this.menuItems[this.state[99]][1] = "x" + this.state[77];
                            this.menuItems[this.state[99]][2] = "" + this.state[83];
                            total += this.state[83];
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[63];
                            this.menuItems[this.state[99]][1] = "x" + this.state[78];
                            this.menuItems[this.state[99]][2] = "" + this.state[84];
                            total += this.state[84];
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[64];
                            this.menuItems[this.state[99]][1] = "x" + this.state[79];
                            this.menuItems[this.state[99]][2] = "" + this.state[85];
                            total += this.state[85];
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[65];
                            this.menuItems[this.state[99]][1] = "x" + this.state[81];
                            this.menuItems[this.state[99]][2] = "" + this.state[87];
                            total += this.state[87];
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[66];
                            // The percentage and bonus tiers repeat phase 19's score calculation,
                            // so the row shows what was actually added.
                            final int percent = 100 * this.state[49] / GameConfig.stats[86 + GameConfig.stats[42]];
                            this.menuItems[this.state[99]][1] = percent + "%";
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
                            this.menuItems[this.state[99]][2] = "" + bonus;
                            total += bonus;
                            this.state[99]++;
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[67];
                            this.menuItems[this.state[99]][1] = "";
                            this.menuItems[this.state[99]][2] = "" + total;
                            this.state[99]++;
                            this.state[100] = this.state[99];
                            int maxWidth = 0;
                            for (int row = 0; row < this.state[99]; ++row) {
                                final int stringWidth = GameUtil.getStringWidth(0, this.menuItems[row][0]);
                                if (stringWidth > maxWidth) {
                                    maxWidth = stringWidth;
                                }
                            }
                            this.state[124] = maxWidth;
                            // The sample strings "100%" and "3333" reserve room for the widest
                            // count and points columns beside the longest label. The height counts
                            // a title plus one line per row. Rows are dropped from state[100]
                            // until the box fits in 138 pixels or one row is left. The box is then
                            // centred on 176 by 208; for example, a width of 100 gives x 38.
                            this.state[62] = maxWidth + 36 + GameUtil.getStringWidth(0, "100%") + GameUtil.getStringWidth(1, "3333");
                            this.state[63] = 20 + GameUtil.getTextHeight(2) + this.state[99] * (4 + GameUtil.getTextHeight(1));
                            while (this.state[63] > 138 && this.state[100] != 1) {
                                this.state[100]--;
                                this.state[63] -= 4 + GameUtil.getTextHeight(1);
                            }
                            this.state[60] = (176 - this.state[62]) / 2;
                            this.state[61] = (208 - this.state[63]) / 2;
                            this.display.setSoftKeys(null, GameUtil.otherText[177]);
                            this.state[1] = 1;
                        }
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 50;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        // Leaving the table returns to phase 19 at step 1, so the result step does
                        // not run again.
                        case 2:
                            this.state[0] = 19;
                            this.state[1] = 1;
                            this.showScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    this.handleInput(GameConfig.stats[7], GameConfig.stats[6]);
                    return;
                case 24:
                    switch (this.state[1]) {
                        case 0: {
                            // Step 0 rebuilds the bonus list with state[99] and count reset. Each
                            // met condition adds its amount to total and a row through addMessage,
                            // with values right-aligned at valueX, leaving room for "3333" and a
                            // 28-pixel margin within 170.
                            int total = 0;
                            this.state[99] = 0;
                            this.state[75] = 0;
                            this.count = 0;
                            final int valueX = 170 - (28 + GameUtil.getStringWidth(1, "3333"));
                            if (this.state[94] == 0) {
                                total += GameConfig.stats[141];
                                this.addMessage(GameUtil.otherText[68], 0, valueX, GameConfig.stats[141]);
                            }
                            if (this.state[95] == 0) {
                                total += GameConfig.stats[142];
                                this.addMessage(GameUtil.otherText[69], 0, valueX, GameConfig.stats[142]);
                            }
                            if (this.state[76] == 0) {
                                total += GameConfig.stats[143];
                                this.addMessage(GameUtil.otherText[70], 0, valueX, GameConfig.stats[143]);
                            }
                            if (this.state[91] > 0 && this.state[79] == this.state[91]) {
                                total += GameConfig.stats[144];
                                this.addMessage(GameUtil.otherText[71], 0, valueX, GameConfig.stats[144]);
                            }
                            if (this.state[92] > 0 && this.state[80] == this.state[92]) {
                                total += GameConfig.stats[145];
                                this.addMessage(GameUtil.otherText[72], 0, valueX, GameConfig.stats[145]);
                            }
                            if (this.state[96] >= 5) {
                                total += GameConfig.stats[146];
                                this.addMessage(GameUtil.otherText[73], 0, valueX, GameConfig.stats[146]);
                            }
                            if (this.state[89] > 0 && this.state[77] == this.state[89]) {
                                total += GameConfig.stats[147];
                                this.addMessage(GameUtil.otherText[74], 0, valueX, GameConfig.stats[147]);
                            }
                            if (this.state[89] > 0 && this.state[77] == 0) {
                                total += GameConfig.stats[148];
                                this.addMessage(GameUtil.otherText[75], 0, valueX, GameConfig.stats[148]);
                            }
                            if (this.state[93] > 0 && this.state[81] == this.state[93]) {
                                total += GameConfig.stats[149];
                                this.addMessage(GameUtil.otherText[76], 0, valueX, GameConfig.stats[149]);
                            }
                            if (this.state[97] >= this.templates[32].values[17]) {
                                total += GameConfig.stats[150];
                                this.addMessage(GameUtil.otherText[77], 0, valueX, GameConfig.stats[150]);
                            }
                            // If state[99] is still zero, no bonus was earned, and a placeholder
                            // row showing "0" is added, so the list is never just the total row.
                            if (this.state[99] == 0) {
                                this.menuItems[0][0] = GameUtil.otherText[78];
                                this.menuItems[0][1] = "0";
                                this.state[99]++;
                            }
                            this.menuItems[this.state[99]][0] = GameUtil.otherText[67];
                            this.menuItems[this.state[99]][1] = "" + total;
                            this.state[99]++;
                            this.state[100] = this.state[99];
                            // The width starts from the title plus two digits, is at least 88
                            // pixels, and is capped at 170. The height fitting and centring work
                            // as in phase 23, with a 24-pixel base instead of 20.
                            int maxWidth = GameUtil.getStringWidth(2, GameUtil.otherText[37]) + GameUtil.getStringWidth(2, "33");
                            for (int row = 0; row < this.state[99]; ++row) {
                                final int stringWidth = GameUtil.getStringWidth(0, this.menuItems[row][0]);
                                if (stringWidth > maxWidth) {
                                    maxWidth = stringWidth;
                                }
                            }
                            if (maxWidth < 88) {
                                maxWidth = 88;
                            }
                            this.state[62] = maxWidth + 28 + GameUtil.getStringWidth(1, "3333");
                            this.state[63] = 24 + GameUtil.getTextHeight(2) + this.state[99] * (4 + GameUtil.getTextHeight(1));
                            if (this.state[62] > 170) {
                                this.state[62] = 170;
                            }
                            while (this.state[63] > 138 && this.state[100] != 1) {
                                this.state[100]--;
                                this.state[63] -= 4 + GameUtil.getTextHeight(1);
                            }
                            this.state[60] = (176 - this.state[62]) / 2;
                            this.state[61] = (208 - this.state[63]) / 2;
                            this.state[1] = 1;
                            this.display.setSoftKeys(null, GameUtil.otherText[177]);
                        }
                        case 1:
                            if (this.state[70] >= 0) {
                                this.state[72] += 50;
                                if (this.state[72] >= 100) {
                                    this.state[72] = 0;
                                    if (++this.state[71] >= 4) {
                                        this.state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            this.state[0] = 19;
                            this.state[1] = 1;
                            this.showScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    this.handleInput(GameConfig.stats[7], GameConfig.stats[6]);
                    return;
                default:
                    return;
            }
            // 阶段 4、12、13、14：画面切换
            final int spriteCount = this.sprites.length;
            if (GameConfig.stats[21] == 0) {
                // Phase 12 loads screen 0 and waits for runScript to report 1. It then frees
                // the screen, stops the sound and hands over to phase 16 for battle setup.
                if (this.state[0] == 12) {
                    if (this.script == null) {
                        this.loadEventData(0);
                        this.display.setSoftKeys(GameUtil.otherText[183], null);
                    } else if (this.runScript() == 1) {
                        this.state[0] = 16;
                        this.reset();
                        this.display.playSound(-1);
                    }
                } else if (this.state[0] == 13) {
                    if (this.script == null) {
                        this.loadEventData(GameConfig.stats[46]);
                        this.display.setSoftKeys(GameUtil.otherText[183], null);
                    } else if (this.runScript() == 1) {
                        if (GameConfig.stats[44] >= GameConfig.stats[110 + GameConfig.stats[43]] && GameConfig.stats[43] < 7) {
                            GameConfig.stats[43]++;
                        }
                        GameConfig.stats[48] = 0;
                        GameConfig.stats[44] = 0;
                        this.display.saveRecord("redGMD");
                        this.display.setSoftKeys(null, null);
                        this.display.setTransition(0, 18);
                        this.reset();
                        this.display.playSound(-1);
                    }
                } else if (this.script == null) {
                    this.loadEventData(3 + GameConfig.stats[45]);
                    if (GameConfig.stats[47] >= 0) {
                        this.display.setSoftKeys(GameUtil.otherText[182], null);
                    } else {
                        this.display.setSoftKeys(GameUtil.otherText[186], null);
                    }
                } else {
                    this.runScript();
                }
                // Cutscene sprites keep animating during transitions: active sprites of type 52
                // and up whose kind is 9. Unlike phase 15, each row's frame id is rewritten from
                // values[23 + part] every tick, visibility is forced on, and field 3 copies
                // values[15].
                for (int n = 0; n < spriteCount; n++) {
                    final short type = this.sprites[n].values[1];
                    if (type >= 52 && this.sprites[n].values[0] == 9 && this.sprites[n].values[7] != 0) {
                        final short[] values = this.sprites[n].values;
                        // Type 60 follows curve values[19] from the anchor in values[20] and
                        // values[21]. Each point's value is run through handleEvent, and the curve
                        // is marked done with -1 once its points run out. updateVehicle is called
                        // with 0 only while the curve flag was set at the start of the tick.
                        if (values[1] == 60) {
                            if (values[19] >= 0) {
                                values[22]++;
                                if (values[22] >= GameUtil.getCurvePointCount(values[19])) {
                                    values[19] = -1;
                                    values[22] = 0;
                                } else {
                                    this.sprites[n].originX = (values[20] << 8) + GameUtil.getCurvePointX(values[19], values[22]);
                                    this.sprites[n].originY = (values[21] << 8) + GameUtil.getCurvePointY(values[19], values[22]);
                                    this.handleEvent(n, -1, GameUtil.getCurvePointValue(values[19], values[22]));
                                }
                                this.updateVehicle(n, values, 0);
                            }
                            final short first = values[14];
                            final short partCount = values[13];
                            for (int part = 0; part < partCount; part++) {
                                final int index = first + part;
                                this.drawQueue[index][0] = values[part + 23];
                                final short frame = this.drawQueue[index][0];
                                this.drawQueue[index][6] = 1;
                                this.drawQueue[index][1] = (short) (this.sprites[n].originX >> 8);
                                this.drawQueue[index][2] = (short) (this.sprites[n].originY >> 8);
                                this.drawQueue[index][3] = values[15];
                                if ((frame & 0x1000) == 0 && (this.drawQueue[index][4] + 1 < GameUtil.frameRects[frame].length || GameUtil.frameRects[frame][0][4] != 0)) {
                                    this.drawQueue[index][5] += 50;
                                    if (this.drawQueue[index][5] >= GameUtil.getFrameY(this.drawQueue[index][0], this.drawQueue[index][4])) {
                                        this.drawQueue[index][4]++;
                                        this.drawQueue[index][5] = 0;
                                        if (this.drawQueue[index][4] >= GameUtil.frameRects[frame].length) {
                                            this.drawQueue[index][4] = 0;
                                        }
                                    }
                                }
                            }
                            // applySpriteFrame runs only when the first part's frame id lies
                            // between 4182 and 4217.
                            if (values[23] >= 4182 && values[23] <= 4217) {
                                this.applySpriteFrame(n);
                            }
                        } else {
                            final short first = values[14];
                            final short partCount = values[13];
                            // Type 78 copies the position of the sprite indexed by state[271]
                            // before its rows are updated.
                            if (values[1] == 78) {
                                this.sprites[n].originX = this.sprites[this.state[271]].originX;
                                this.sprites[n].originY = this.sprites[this.state[271]].originY;
                            }
                            for (int part = 0; part < partCount; part++) {
                                final int index = first + part;
                                this.drawQueue[index][0] = values[part + 23];
                                final short frame = this.drawQueue[index][0];
                                this.drawQueue[index][6] = 1;
                                this.drawQueue[index][1] = (short) (this.sprites[n].originX >> 8);
                                this.drawQueue[index][2] = (short) (this.sprites[n].originY >> 8);
                                this.drawQueue[index][3] = values[15];
                                if ((frame & 0x1000) == 0 && (this.drawQueue[index][4] + 1 < GameUtil.frameRects[frame].length || GameUtil.frameRects[frame][0][4] != 0)) {
                                    this.drawQueue[index][5] += 50;
                                    if (this.drawQueue[index][5] >= GameUtil.getFrameY(this.drawQueue[index][0], this.drawQueue[index][4])) {
                                        this.drawQueue[index][4]++;
                                        this.drawQueue[index][5] = 0;
                                        if (this.drawQueue[index][4] >= GameUtil.frameRects[frame].length) {
                                            this.drawQueue[index][4] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Draw order is sorted and input handled here only when the transition is running.
                // When stats[21] is set, the return below skips both.
                this.sortDrawOrder();
                this.handleInput(GameConfig.stats[7], GameConfig.stats[6]);
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }
}
