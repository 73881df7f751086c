/**
 * Advances one vehicle sprite by one frame of a side-on scene. Shared scene data lives in the int
 * array state and per-sprite data in a short array passed in. Heading is held in state[23] as
 * whole degrees shifted left by 8, and speed in state[22] with the same scaling. updateVehicle
 * either follows a scripted curve or turns the heading from flags in state, then changes speed by
 * the sine of the heading, clamps it, and moves sprites[index] in 8.8 fixed point. Ground contact,
 * end-of-level checks and state changes go through getSegmentY, handleEvent and setSpriteState,
 * and the view offset state[10]/state[11] then follows the sprite.
 */
public final class BattleScene implements Widget {

    /**
     * Subtracted from the sprite's y when the vertical view offset is derived.
     */
    private static final int VIEW_OFFSET_Y = 23296;

    private static final int SPRITE_STATE_INDEX = 7;

    /**
     * Used in multiples: 30 times it is 46080, which is 180 shifted by 8, and 60 times it is
     * 92160, one full 360-degree turn in the scale of state[23].
     */
    private static final int SIX_DEGREES = 1536;

    /**
     * Taken from the level end x state[8]; reaching that x switches the sprite to state 15, and
     * past it the view stops following.
     */
    private static final int LEVEL_END_MARGIN = 117;
    /**
     * Subtracted from state[9] to give the lowest vertical view offset allowed.
     */
    private static final int VIEWPORT_HEIGHT = 208;
    private static final int SPRITE_STATE_LANDING = 14;
    /**
     * Index into GameConfig.data; that value mod 3 decides whether the state[51] x limit applies.
     */
    private static final int LEVEL_SLOT = 42;

    private SnoopyRedBaron game;

    private GameConfig display;

    private MenuList menu;

    private Controls renderer;

    /**
     * Shared scene state; slots used here include the mode state[0], speed state[22], heading
     * state[23], level end x state[8] and view offset state[10]/state[11].
     */
    private int[] state = new int[371];

    public static boolean paused = false;

    private ShortTable[] sprites;

    public static boolean halted = false;

    /**
     * Runs one frame for sprite index, where values is that sprite's data and dt scales every step
     * as value*dt>>8.
     */
    private void updateVehicle(int index, short[] values, int dt) {
        try {
            // In mode 14 only the heading is refreshed, from the curve point before values[22] to
            // the one after it on curve values[19]. The first and last points are skipped because
            // one neighbour is missing, and the method returns before moving the sprite or the
            // view.
            if (state[0] == 14) {
                if (values[19] < 0) {
                    return;
                }
                if (values[22] == 0) {
                    return;
                }
                int curvePointCount = GameUtil.getCurvePointCount(values[19]);
                if (values[22] == curvePointCount - 1) {
                    return;
                }
                int prevX = GameUtil.getCurvePointX(values[19], values[22] - 1);
                int prevY = GameUtil.getCurvePointY(values[19], values[22] - 1);
                int nextX = GameUtil.getCurvePointX(values[19], values[22] + 1);
                int nextY = GameUtil.getCurvePointY(values[19], values[22] + 1);
                // Shifting by 8 puts the angle into the same scale as state[23].
                int heading = getAngle(nextX - prevX, nextY - prevY) << 8;
                state[23] = heading;
                return;
            }
            switch (values[SPRITE_STATE_INDEX]) {
                case 1:
                case 9:
                case 10:
                case 11:
                case 12: {
                    // Counts down by 50 each frame while positive, whatever dt is.
                    if (state[36] > 0) {
                        state[36] -= 50;
                    }
                    // A non-negative values[29] means a curve is being followed: values[32] is the
                    // point index, and values[30]/values[31] is a base offset shifted by 8 and added
                    // to each point. Past the last point values[29] becomes -1, and normal flight
                    // runs in the same frame.
                    if (values[29] >= 0) {
                        // While state[20] is 0 the curve does not advance, and the frame ends with
                        // only the view update.
                        if (state[20] == 0) {
                            break;
                        }
                        values[32]++;
                        if (values[32] < GameUtil.getCurvePointCount(values[29])) {
                            sprites[index].x =
                                    (values[30] << 8) + GameUtil.getCurvePointX(values[29], values[32]);
                            sprites[index].y =
                                    (values[31] << 8) + GameUtil.getCurvePointY(values[29], values[32]);
                            // Each point's tag is run as an action through handleEvent.
                            handleEvent(index, -1, GameUtil.getCurvePointTag(values[29], values[32]));
                            if (values[SPRITE_STATE_INDEX] == 1
                                    || values[SPRITE_STATE_INDEX] == 9) {
                                int prevX;
                                int prevY;
                                int nextX;
                                int nextY;
                                // Direction comes from one neighbour on each side, or from the
                                // point and its single neighbour at either end of the curve.
                                if (values[32] == 0) {
                                    prevX = GameUtil.getCurvePointX(values[29], 0);
                                    prevY = GameUtil.getCurvePointY(values[29], 0);
                                    nextX = GameUtil.getCurvePointX(values[29], 1);
                                    nextY = GameUtil.getCurvePointY(values[29], 1);
                                } else if (values[32] == GameUtil.getCurvePointCount(values[29]) - 1) {
                                    prevX = GameUtil.getCurvePointX(values[29], values[32] - 1);
                                    prevY = GameUtil.getCurvePointY(values[29], values[32] - 1);
                                    nextX = GameUtil.getCurvePointX(values[29], values[32]);
                                    nextY = GameUtil.getCurvePointY(values[29], values[32]);
                                } else {
                                    prevX = GameUtil.getCurvePointX(values[29], values[32] - 1);
                                    prevY = GameUtil.getCurvePointY(values[29], values[32] - 1);
                                    nextX = GameUtil.getCurvePointX(values[29], values[32] + 1);
                                    nextY = GameUtil.getCurvePointY(values[29], values[32] + 1);
                                }
                                int targetAngle = getAngle(nextX - prevX, nextY - prevY) << 8;
                                // Once state[34] is set the heading snaps to the target; until
                                // then it turns 10 degrees (2560) per frame.
                                if (state[34] != 0) {
                                    state[23] = targetAngle;
                                } else {
                                    // turn towards the target angle by the shorter way round
                                    int delta;
                                    if ((delta = targetAngle - state[23]) > 0) {
                                        if (delta > SIX_DEGREES * 30) {
                                            state[23] -= 2560;
                                            if (state[23] < 0) {
                                                state[23] += SIX_DEGREES * 60;
                                            }
                                        } else {
                                            state[23] += 2560;
                                            // Example: heading 80 degrees, target 90: one step
                                            // lands exactly on 23040, not past it, so state[34]
                                            // stays 0. On the next frame delta is 0, and the
                                            // heading stays on the target.
                                            if (state[23] > targetAngle) {
                                                state[34] = 1;
                                            }
                                            if (state[23] >= SIX_DEGREES * 60) {
                                                state[23] -= SIX_DEGREES * 60;
                                            }
                                        }
                                    } else if (delta < -SIX_DEGREES * 30) {
                                        state[23] += 2560;
                                        if (state[23] >= SIX_DEGREES * 60) {
                                            state[23] -= SIX_DEGREES * 60;
                                        }
                                    } else if (delta < 0) {

                                        state[23] -= 2560;
                                        if (state[23] < targetAngle) {
                                            state[34] = 1;
                                        }

                                        if (state[23] < 0) {
                                            state[23] += SIX_DEGREES * 60;
                                        }
                                    }
                                }
                            }
                            if (values[SPRITE_STATE_INDEX] == 1
                                    || values[SPRITE_STATE_INDEX] == 9) {
                                applySpriteFrame(index);
                            }
                            // A curve frame replaces the physics below; only the view update
                            // follows.
                            break;
                        }
                        values[29] = -1;
                    }
                    if (state[29] != 0) {
                        // At 180 degrees or more with state[28] non-negative, the heading is
                        // pinned to 180 and state[28] is drained by speed times dt. Effect 18
                        // plays on the frame it drops below 0; later frames take the turning
                        // branch.
                        if (state[23] >> 8 >= 180 && state[28] >= 0) {
                            state[23] = SIX_DEGREES * 30;
                            state[28] -= state[22] * dt >> 8;
                            if (state[28] < 0) {
                                display.playEffect(18);
                            }
                        } else {
                            // The turn rate grows with speed and shrinks with values[27]. Example:
                            // speed 512 and values[27] 2 give 360*512/6 = 30720, added as
                            // 30720*dt>>8. At 300 degrees state[29] is cleared.
                            int turnRate = 360 * state[22] / (3 * values[27]);
                            state[23] += turnRate * dt >> 8;
                            if (state[23] >> 8 >= 300) {
                                state[29] = 0;
                            }
                        }
                    } else if (state[20] != 0) {
                        // The raising branch needs state[21] set. When state[33] is also set, the
                        // whole degrees must be above 60 or below 0, and at exactly 0 neither
                        // branch runs. Every other case takes the lowering branch.
                        if (state[21] != 0 && (state[21] == 0 || state[33] == 0 || state[23] >> 8 > 60 || state[23] >> 8 <= 0)) {
                            if (state[21] != 0 && (state[33] == 0 || state[33] != 0 && state[23] >> 8 != 0)) {
                                if (state[24] == 0) {
                                    // state[24] and state[26] are growing turn rates for the two
                                    // directions; starting one zeroes the other, so a reversal
                                    // always starts again from 256.
                                    state[24] = 256;
                                    state[26] = 0;
                                }
                                // Shift binds looser than multiply, so the cap is
                                // (state[25]*values[22])<<8; below it the rate grows by
                                // values[22]*dt/100 each frame.
                                if (state[24] < state[25] * values[22] << 8) {
                                    state[24] += values[22] * dt / 100;
                                }
                                // Headings from 60 up to, but not including, 270 degrees are held
                                // at 60 (15360 = 60<<8).
                                if (state[23] >> 8 >= 60 && state[23] >> 8 < 270) {
                                    state[23] = SIX_DEGREES * 10;
                                } else {
                                    // When state[38] is positive, state[53] here and state[54]
                                    // below scale the turn as factors over 256.
                                    if (state[38] > 0) {
                                        state[23] += (state[24] * values[21] * state[53] >> 8) * dt >> 8;
                                    } else {
                                        state[23] += state[24] * values[21] * dt >> 8;
                                    }
                                    // wrap the angle
                                    if (state[23] >> 8 >= 360) {
                                        // With state[33] set, the heading stops at 0 instead of
                                        // wrapping round past 360.
                                        if (state[33] != 0) {
                                            state[23] = 0;
                                        } else {
                                            state[23] -= SIX_DEGREES * 60;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (state[26] == 0) {
                                state[26] = 256;
                                state[24] = 0;
                            }
                            if (state[26] < state[27] * values[24] << 8) {
                                state[26] += values[24] * dt / 100;
                            }
                            // Headings above 90 and up to 300 degrees are held at 300 (76800 =
                            // 300<<8).
                            if (state[23] >> 8 > 90 && state[23] >> 8 <= 300) {
                                state[23] = SIX_DEGREES * 50;
                            } else {
                                if (state[38] > 0) {
                                    state[23] -= (state[26] * values[23] * state[54] >> 8) * dt
                                            >> 8;
                                } else {
                                    state[23] -= state[26] * values[23] * dt >> 8;
                                }

                                if (state[23] < 0) {
                                    if (state[33] != 0 && state[21] != 0) {
                                        state[23] = 0;
                                    } else {
                                        state[23] += SIX_DEGREES * 60;
                                    }
                                }
                            }
                        }
                    }
                    // Table index in 5-degree steps; for example, 47 degrees gives 9.
                    int angleIndex = (state[23] >> 8) / 5;
                    int speedLoss;
                    // The sine times values[26] (at 180 degrees or more) or values[25] (below 180)
                    // is subtracted from speed, so its sign decides whether the sprite slows or
                    // speeds up. state[55]/state[56] scale it over 256 when state[38] is positive.
                    if (state[23] >> 8 >= 180) {
                        if (state[38] > 0) {
                            speedLoss = (state[56] * (values[26] * sinTable[angleIndex]) >> 8) * dt >> 8;
                        } else {
                            speedLoss = values[26] * sinTable[angleIndex] * dt >> 8;
                        }
                    } else if (state[38] > 0) {
                        speedLoss = (state[55] * (values[25] * sinTable[angleIndex]) >> 8) * dt >> 8;
                    } else {
                        speedLoss = values[25] * sinTable[angleIndex] * dt >> 8;
                    }
                    state[22] -= speedLoss;
                    // Records the highest whole speed reached.
                    if (state[22] >> 8 >= state[97]) {
                        state[97] = state[22] >> 8;
                    }
                    // Above values[18], speed bleeds off by values[20]*dt, and is then clamped
                    // between values[19] and values[17], both shifted into speed scale.
                    if (state[22] > values[18] << 8) {
                        state[22] -= values[20] * dt;
                    }
                    if (state[22] > values[17] << 8) {
                        state[22] = values[17] << 8;
                    } else if (state[22] < values[19] << 8) {
                        state[22] = values[19] << 8;
                    }
                    int velocityX = state[22] * cosTable[angleIndex] >> 8;
                    int velocityY = state[22] * sinTable[angleIndex] >> 8;
                    // The y step is subtracted because y grows downward, as the ground test below
                    // shows.
                    int stepX = velocityX * dt >> 8;
                    int stepY = velocityY * dt >> 8;
                    sprites[index].x += stepX;
                    if (state[33] == 0 || stepY < 0) {
                        sprites[index].y -= stepY;
                    }
                    // Cleared after the turn step and the move, so a value in state[33] affects
                    // only this frame.
                    state[33] = 0;
                    int posX = sprites[index].x >> 8;
                    int posY = sprites[index].y >> 8;
                    // 86 plus the heading in tens of degrees goes to the size lookups; for
                    // example, 45 degrees gives (11520<<8)/2560 = 1152, then >>8 = 4, so 90.
                    int spriteWidth = 86 + ((state[23] << 8) / 2560 >> 8);
                    spriteWidth = GameUtil.getSpriteWidth(spriteWidth);
                    int spriteHeight = 86 + ((state[23] << 8) / 2560 >> 8);
                    spriteHeight = GameUtil.getSpriteHeight(spriteHeight);
                    int left = posX - spriteWidth / 2;
                    int bottom = posY + spriteHeight / 2;
                    // touching the ground at either edge
                    if (bottom > getSegmentY(left) || bottom > getSegmentY(left + spriteWidth)) {
                        // This repeats on every frame the box stays below the ground at either
                        // edge.
                        state[94]++;
                        display.playEffect(8);
                        handleEvent(index, -1, 3);
                        handleEvent(index, -1, 19);
                    }
                    // With the state[51] limit active and the config value matching, reaching that
                    // x clears state[109] to state[111] and switches to state 14. Otherwise the
                    // LEVEL_END_MARGIN test below does the same with state 15.
                    if (state[51] > 0 && GameConfig.data[LEVEL_SLOT] % 3 == 2 && posX >= state[51]) {
                        state[109] = 0;
                        state[111] = 0;
                        state[110] = 0;
                        setSpriteState(index, SPRITE_STATE_LANDING, -1, -1);
                        break;
                    }
                    if (posX >= state[8] - LEVEL_END_MARGIN) {
                        state[109] = 0;
                        state[111] = 0;
                        state[110] = 0;
                        setSpriteState(index, 15, -1, -1);
                        break;
                    }
                    // Frame refresh only for states 1 and 9, the same states whose heading is
                    // steered on curves.
                    if (values[SPRITE_STATE_INDEX] == 1
                            || values[SPRITE_STATE_INDEX] == 9) {
                        applySpriteFrame(index);
                    }
                }
                break;
                case 13:
                    // Coasts while speed falls by 30*dt per frame. When speed reaches 0 the mode
                    // becomes 19 with state[1] reset, and the sprite does not move that frame.
                    if (state[22] > 0) {
                        state[22] -= dt * 30;
                        if (state[22] <= 0) {
                            state[0] = 19;
                            state[1] = 0;
                            break;
                        }
                    }
                    sprites[index].x += state[22] * dt >> 8;
                    break;
                case SPRITE_STATE_LANDING:
                    // The curve is followed first, and after its last point the sprite switches to
                    // state 13.
                    if (values[29] >= 0) {
                        values[32]++;
                        if (values[32] >= GameUtil.getCurvePointCount(values[29])) {
                            values[29] = -1;
                            setSpriteState(index, 13, -1, -1);
                            break;
                        }
                        sprites[index].x =
                                (values[30] << 8) + GameUtil.getCurvePointX(values[29], values[32]);
                        sprites[index].y =
                                (values[31] << 8) + GameUtil.getCurvePointY(values[29], values[32]);
                        handleEvent(index, -1, GameUtil.getCurvePointTag(values[29], values[32]));
                        break;
                    }
                    // Then the sprite slows toward values[19] by 5*dt per frame and moves along
                    // fixed table entry 62 rather than the heading.
                    if (state[22] > values[19] << 8) {
                        state[22] -= dt * 5;
                    }
                    int offset = 0;
                    int velocityX = state[22] * cosTable[62] >> 8;
                    int velocityY = state[22] * sinTable[62] >> 8;
                    int stepX = velocityX * dt >> 8;
                    int stepY = velocityY * dt >> 8;
                    sprites[index].x += stepX;
                    sprites[index].y -= stepY;
                    int posX = sprites[index].x >> 8;
                    int posY = sprites[index].y >> 8;
                    // When y plus half of values[3] reaches the ground under the sprite's centre,
                    // the sprite is set back onto the ground and the action in state[57] runs.
                    if ((posY + values[3] / 2) >= getSegmentY(posX)) {
                        sprites[index].y = (getSegmentY(posX) - values[3] / 2) << 8;
                        handleEvent(index, -1, state[57]);
                    }
                    break;
                case 15:
                    // Moves right at the current speed; past state[8] the scene ends with mode 19,
                    // but only once state[110] has reached 21.
                    sprites[index].x += state[22] * dt >> 8;
                    if (
                            sprites[index].x >= state[8] << 8) {
                        if (state[110] >= 21) {
                            state[0] = 19;
                            state[1] = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The view follows the sprite at a fixed distance of 58 and 26 times 256. It is
            // clamped to 0 near the start and to (state[8]-176)<<8 near the end, because the shift
            // applies after the subtraction.
            state[10] = sprites[index].x - 58 * 256;
            state[11] = sprites[index].y - 26 * 256 - VIEW_OFFSET_Y;
            if (sprites[index].x < 15018) {
                state[10] = 0;
            } else if (sprites[index].x > state[8] - LEVEL_END_MARGIN << 8) {
                state[10] = state[8] - 176 << 8;
            }

            // Past (state[9]-91)<<8, the vertical offset is held at (state[9]-208)<<8.
            if (sprites[index].y > state[9] - 91 << 8) {
                state[11] = state[9] - VIEWPORT_HEIGHT << 8;
            }
        }
        catch (Exception ex) {
        }

    }

}
