/**
 * Advances one sprite's motion for a single frame, keeping its heading, speed and position in 8.8
 * fixed point in the shared state array and scaling every per-frame change by hStep, where 256
 * counts as one full step. Behaviour is picked by the sprite's action code in attrs[7]: follow a
 * stored curve, fly freely with pitch, gravity and drag, glide down after finishing, or roll out
 * to the results screen. Curve data, sprite sizes and ground height come from GameResources and
 * getGroundY, while runCommand and setSpriteState handle events and action changes. Every path
 * ends by moving the camera origin in state[10] and state[11] to follow the sprite.
 */
public final class EventScript implements Drawable {
    // 脚本状态索引
    public static final int STATE_RESULTS       = 19;
    // 旋转控制常量
    private static final int vStepSpeed       = 30,
                            angleStep = 2560,
                            stateSize    = 371;

    // 成员变量
    private SnoopyRedBaron game;
    private GameData gameData;
    private OptionMenu menu;
    private TextLabel renderer;
    private int[] state = new int[stateSize];
    public static boolean loaded = false;
    private Sprite[] sprites;
    public static boolean cheatUsed = false;

    private void updateEntity(int idx, short[] attrs, int hStep) {
        // Any exception thrown during the update is caught and dropped, so that frame's remaining
        // steps are skipped and changes already made stay in place.
        try {
            // In script state 14, only the heading is updated, from the curve's slope across the
            // points on either side of the current one. The first and last points are skipped
            // because one of those neighbours does not exist.
            if (state[0] == 14) {
                // 按曲线切线方向设置角度
                if (attrs[19] < 0) return;  // attrs[19]: 曲线ID
                if (attrs[22] == 0) return; // attrs[22]: 当前点索引
                if (attrs[22] == GameResources.getCurvePointCount(attrs[19]) - 1) return;
                int tangent = getAngle(
                        GameResources.getCurveX(attrs[19], attrs[22] + 1) - GameResources.getCurveX(attrs[19], attrs[22] - 1),
                        GameResources.getCurveY(attrs[19], attrs[22] + 1) - GameResources.getCurveY(attrs[19], attrs[22] - 1));
                // getAngle returns whole degrees, so it is shifted into the same 8-bit fixed point as
                // state[23].
                state[23] = tangent << 8;
                return;
            }
            switch (attrs[7]) {             // attrs[7]: 当前动作
                case 1:
                case 9:
                case 10:
                case 11:
                case 12:
                    {
                        // state[36] drops by a fixed 100 per call while it is positive, without
                        // hStep scaling, so it may end slightly below zero.
                        if (state[36] > 0) {
                            state[36] -= 100;
                        }
                        if (attrs[29] >= 0) {           // attrs[29]: 当前路径索引
                            // While on a path with state[20] at zero, the sprite stays on its
                            // current curve point and skips the rest of this action's update.
                            if (state[20] == 0) {
                                break;
                            }
                            // The path advances exactly one point per call, whatever hStep is.
                            attrs[32]++;              // attrs[32] incr
                            if (attrs[32] < GameResources.getCurvePointCount(attrs[29])) {
                                // attrs[30] and attrs[31] are the path origin in whole pixels,
                                // shifted into fixed point before the curve offset is added.
                                sprites[idx].x = (attrs[30] << 8) + GameResources.getCurveX(attrs[29], attrs[32]);
                                sprites[idx].y = (attrs[31] << 8) + GameResources.getCurveY(attrs[29], attrs[32]);
                                // Each curve point carries a type that is run as a command, so
                                // events can be placed along the path.
                                runCommand(idx, -1, GameResources.getCurvePointType(attrs[29], attrs[32]));
                                if (attrs[7] == 1 || attrs[7] == 9) {
                                    int tangent;
                                    // The first point uses a forward difference and the last a
                                    // backward difference, and interior points use the central
                                    // difference.
                                    if (attrs[32] == 0) {
                                        tangent = getAngle(
                                                GameResources.getCurveX(attrs[29], 1) - GameResources.getCurveX(attrs[29], 0),
                                                GameResources.getCurveY(attrs[29], 1) - GameResources.getCurveY(attrs[29], 0));
                                    } else if (attrs[32] == GameResources.getCurvePointCount(attrs[29]) - 1) {
                                        tangent = getAngle(
                                                GameResources.getCurveX(attrs[29], attrs[32]) - GameResources.getCurveX(attrs[29], attrs[32] - 1),
                                                GameResources.getCurveY(attrs[29], attrs[32]) - GameResources.getCurveY(attrs[29], attrs[32] - 1));
                                    } else {
                                        int x1 = GameResources.getCurveX(attrs[29], attrs[32] - 1),
                                            y1 = GameResources.getCurveY(attrs[29], attrs[32] - 1),
                                            x2 = GameResources.getCurveX(attrs[29], attrs[32] + 1),
                                            y2 = GameResources.getCurveY(attrs[29], attrs[32] + 1);
                                        tangent = getAngle(x2 - x1, y2 - y1);
                                    }
                                    tangent = tangent << 8;
                                    // Once state[34] is set, the heading snaps straight to the
                                    // tangent. Until then it turns 10 degrees (angleStep) per
                                    // point, and state[34] is set when the turn passes the target.
                                    if (state[34] != 0) {
                                        state[23] = tangent;
                                    } else {
                                        // A gap of more than 180 degrees means turning the other
                                        // way round the circle is shorter. Example: tangent 30,
                                        // heading 350 gives a difference of -320 degrees, so the
                                        // heading rises 10 degrees to 360 and wraps to 0.
                                        if ((tangent - state[23]) > 0) {
                                            if ((tangent - state[23]) > (angleStep * 18)) {
                                                state[23] -= angleStep;
                                                if (state[23] < 0) state[23] += 92160;
                                            } else {
                                                state[23] += angleStep;
                                                if (state[23] > tangent) state[34] = 1;
                                                if (state[23] >= angleStep * 36) state[23] -= angleStep * 36;
                                            }
                                        } else if ((tangent - state[23]) < -(angleStep * 18)) {
                                            state[23] += angleStep;
                                            if (state[23] >= angleStep * 36) state[23] -= angleStep * 36;
                                        } else {
                                            state[23] -= angleStep;
                                            if (state[23] < tangent) state[34] = 1;
                                            if (state[23] < 0) state[23] += angleStep * 36;
                                        }
                                    }
                                }
                                if (attrs[7] != 1 && attrs[7] != 9) {
                                    break;
                                }
                                queueSpriteSlots(idx);
                                break;
                            }
                            // At the end of the curve the path is cleared, and control falls
                            // through to free flight in this same call.
                            attrs[29] = -1;
                        }
                        // During the flip, the heading locks at 180 degrees while the state[28]
                        // budget lasts and shrinks with distance flown. Otherwise it keeps turning
                        // at a rate set by speed over attrs[27], and the flip ends once the
                        // heading reaches 300 degrees.
                        if (state[29] != 0) {           // state[29]: 飞机翻转状态
                            if ((state[23] >> 8) >= 180 && state[28] >= 0) {
                                state[23] = angleStep * 18;
                                state[28] -= (state[22] * hStep) >> 8;  // state[22]: 飞行速度, state[23]: 飞行角度
                            } else {
                                // Example: state[22] 2560 with attrs[27] 10 gives 360*2560/30 =
                                // 30720, which is 120 degrees per full step.
                                int turnStep = 360 * state[22] / (3 * attrs[27]);
                                state[23] += (turnStep * hStep) >> 8;  // 本次转角
                                if ((state[23] >> 8) >= 300) state[29] = 0;
                            }
                        } else if (state[20] != 0) {
                            // This branch pitches the nose up, using state[24] as a turn-rate
                            // factor that starts at 256 and grows each frame up to
                            // state[25]*attrs[22] in fixed point. Starting it resets the opposite
                            // factor, state[26].
                            if (state[21] != 0 && (state[21] == 0 || state[33] == 0 || (state[23] >> 8) > 60 || (state[23] >> 8) <= 0)) {
                                if (state[21] != 0 && (state[33] == 0 || (state[33] != 0 && (state[23] >> 8) != 0))) {
                                    if (state[24] == 0) {
                                        state[24] = 256;
                                        state[26] = 0;
                                    }
                                    if (state[24] < (state[25] * attrs[22]) << 8) {
                                        state[24] += (attrs[22] * hStep) / 100;
                                    }
                                    // The climb is capped: between 60 and 270 degrees the heading
                                    // is forced to 60 degrees (angleStep*6).
                                    if ((state[23] >> 8) < 60 || (state[23] >> 8) >= 270) {
                                        // While state[38] is positive, each rate is scaled by an
                                        // 8.8 multiplier, from state[53] to state[56].
                                        if (state[38] > 0) {
                                            state[23] += ((((((state[24] * (attrs[21])) * state[53]) >> 8) * hStep) >> 8));
                                        } else {
                                            state[23] += (((state[24] * (attrs[21])) * hStep) >> 8);
                                        }
                                        if ((state[23] >> 8) >= 360) {
                                            // With state[33] set, passing 360 degrees clamps to 0
                                            // instead of wrapping around.
                                            state[23] = state[33] != 0 ? 0 : (state[23] - (angleStep * 36));
                                        }
                                    } else {
                                        state[23] = angleStep * 6;
                                    }
                                }
                            } else {
                                // This is the nose-down counterpart. state[26] ramps up to
                                // state[27]*attrs[24], and the heading cannot fall past 300
                                // degrees (angleStep*30) from above 90 degrees.
                                if (state[26] == 0) {
                                    state[26] = 256;
                                    state[24] = 0;
                                }
                                if (state[26] < (state[27] * attrs[24]) << 8) {
                                    state[26] += (attrs[24] * hStep) / 100;
                                }
                                if ((state[23] >> 8) > (90) && (state[23] >> 8) <= 300) {
                                    state[23] = angleStep * 30;
                                } else {
                                    if (state[38] > 0) {
                                        state[23] -= ((((((state[26] * (attrs[23])) * state[54]) >> 8) * hStep) >> 8));
                                    } else {
                                        state[23] -= (((state[26] * (attrs[23])) * hStep) >> 8);
                                    }
                                    if (state[23] < 0) {
                                        state[23] = (state[33] != 0 && state[21] != 0) ? 0 : (((angleStep * 36) + state[23]));
                                    }
                                }
                            }
                        }
                        // 查表索引：每5度一项
                        int angleIndex = (state[23] >> 8) / 5;
                        int speedLoss;
                        // The upper half of the circle uses the attrs[26] coefficient and the
                        // lower half uses attrs[25], both weighted by the sine of the heading.
                        if ((state[23] >> 8) >= 180) {
                            if (state[38] > 0) {
                                speedLoss = ((((state[56]) * ((attrs[26]) * sineTable[angleIndex])) >> 8) * hStep) >> 8;
                            } else {
                                speedLoss = ((((((attrs[26]) * sineTable[angleIndex])) * hStep) >> 8));
                            }
                        } else {
                            if (state[38] > 0) {
                                speedLoss = ((((state[55]) * ((attrs[25]) * sineTable[angleIndex])) >> 8) * hStep) >> 8;
                            } else {
                                speedLoss = ((((((attrs[25]) * sineTable[angleIndex])) * hStep) >> 8));
                            }
                        }
                        state[22] -= speedLoss;
                        // state[97] records the highest whole-unit speed reached so far.
                        if ((state[22] >> 8) >= state[97]) state[97] = state[22] >> 8;
                        // Above attrs[18], drag of attrs[20] per step applies. Speed is then
                        // clamped between attrs[19] and attrs[17], with all three given in whole
                        // units.
                        if (state[22] > ((attrs[18]) << 8)) state[22] -= (((attrs[20]) * hStep));
                        if (state[22] > ((attrs[17]) << 8)) state[22] = ((attrs[17]) << 8);
                        else if (state[22] < ((attrs[19]) << 8)) state[22] = ((attrs[19]) << 8);
                        int vx = (state[22] * cosTable[angleIndex]) >> 8;  // 水平
                        int vy = (state[22] * sineTable[angleIndex]) >> 8;  // 垂直
                        vx = ((vx * hStep) >> 8);
                        vy = ((vy * hStep) >> 8);
                        sprites[idx].x += vx;
                        // When state[33] is set, only downward motion is applied.
                        if (state[33] == 0 || vy < 0) sprites[idx].y -= vy;
                        // state[33] is cleared every frame, so it only limits the frame after it
                        // is set.
                        state[33] = 0;
                        int posX = sprites[idx].x >> 8;
                        int posY = sprites[idx].y >> 8;
                        // There is one sprite frame per 10 degrees of heading, starting at frame
                        // 72. Example: 45 degrees gives 11520*256/2560 = 1152, and 1152>>8 = 4, so
                        // frame 76.
                        int frame = (((state[23] << 8) / (angleStep)) >> 8) + 72;
                        int width = GameResources.getSpriteWidth(frame);
                        int height = GameResources.getSpriteHeight(frame);
                        int left = posX - width / 2;
                        // 机身底部碰到地面
                        int groundLevel = getGroundY(left);
                        // The ground is checked under both the left and right edges of the frame.
                        // A hit counts a crash in state[94], plays sound 3 and runs commands 3 and
                        // 19.
                        if ((posY + height / 2) > groundLevel ||
                                (posY + height / 2) > getGroundY(left + width)) {
                            state[94]++;
                            gameData.playSound(3);
                            runCommand(idx, -1, 3);
                            runCommand(idx, -1, 19);
                        }
                        // When a landing point is set in state[51] and GameData.data[42] leaves
                        // remainder 2 modulo 3, reaching that x switches the sprite to action 14.
                        // The counters in state[109] to state[111] are reset first.
                        if (state[51] > 0 && (GameData.data[42] % 3) == 2 && (posX >= state[51])) {
                            state[109] = state[111] = state[110] = 0;
                            setSpriteState(idx, 14, -1, -1);
                            break;
                        }
                        // Within 85 pixels of the horizontal limit in state[8], the sprite
                        // switches to action 15 instead.
                        if (posX >= (state[8] - 85)) {
                            state[109] = state[111] = state[110] = 0;
                            setSpriteState(idx, 15, -1, -1);
                            break;
                        }
                        // Only actions 1 and 9 queue sprite slots after moving.
                        if (attrs[7] != 1 && attrs[7] != 9) {
                            break;
                        }
                        queueSpriteSlots(idx);
                        break;
                    }
                case 13:
                    // The entity slows by vStepSpeed*hStep per frame. When the speed reaches zero
                    // the script moves to STATE_RESULTS.
                    if (state[22] > 0) {
                        // Example: with hStep 256 the speed drops by 7680 per frame, so a speed of
                        // 2560 ends in one frame and the sprite does not move that frame.
                        state[22] -= vStepSpeed * hStep;
                        if (state[22] <= 0) {
                            state[0] = STATE_RESULTS;
                            state[1] = 0;
                            break;
                        }
                    }
                    // Reached only while speed is still positive or already at zero, so a zero
                    // speed stays put without triggering results again.
                    sprites[idx].x += (state[22] * hStep) >> 8;
                    break;
                case 14:
                    {
                        // While a landing curve is set, it is followed point by point as in free
                        // flight. When it runs out, the sprite switches to action 13.
                        if (attrs[29] >= 0) {
                            attrs[32]++;
                            if (attrs[32] >= GameResources.getCurvePointCount(attrs[29])) {
                                attrs[29] = -1;
                                setSpriteState(idx, 13, -1, -1);
                                break;
                            }
                            sprites[idx].x = (attrs[30] << 8) + GameResources.getCurveX(attrs[29], attrs[32]);
                            sprites[idx].y = (attrs[31] << 8) + GameResources.getCurveY(attrs[29], attrs[32]);
                            runCommand(idx, -1, GameResources.getCurvePointType(attrs[29], attrs[32]));
                            break;
                        }
                        // Without a curve the sprite glides at a fixed 310-degree heading, losing
                        // 5*hStep of speed per frame down to the attrs[19] minimum.
                        if (state[22] > ((attrs[19]) << 8)) {
                            state[22] -= (5 * hStep);
                        }
                        int vx = ((state[22] * cosTable[62]) >> 8);
                        int vy = ((state[22] * sineTable[62]) >> 8);
                        sprites[idx].x += (vx * hStep) >> 8;
                        sprites[idx].y -= (vy * hStep) >> 8;
                        int groundLevel = getGroundY(sprites[idx].x >> 8);
                        // On touching the ground, the sprite's bottom (half of attrs[3] below its
                        // centre) is pinned to the ground height, and the command in state[57]
                        // runs every frame it stays there.
                        if (((sprites[idx].y >> 8) + (attrs[3]) / 2) >= groundLevel) {
                            sprites[idx].y = ((groundLevel - (attrs[3]) / 2) << 8);
                            runCommand(idx, -1, state[57]);
                        }
                        break;
                    }
                case 15:
                    sprites[idx].x += (state[22] * hStep) >> 8;
                    // Results start only when x has passed state[8] and state[110] has reached at
                    // least 21.
                    if (sprites[idx].x >= (state[8] << 8) && state[110] >= 21) {
                        state[0] = STATE_RESULTS;
                        state[1] = 0;
                    }
                    break;
                default:
                    break;
            }
            // The camera sits 42 pixels left of and 80 pixels above the sprite, in fixed point.
            state[10] = sprites[idx].x - 42 * 256;
            state[11] = sprites[idx].y - 80 * 256;
            // Near the left edge the camera is pinned to 0, and past the finish zone it is pinned
            // 128 pixels before state[8].
            if (sprites[idx].x < 10922) {
                state[10] = 0;
            } else if (sprites[idx].x > ((state[8] - 85) << 8)) {
                state[10] = ((state[8] - 128) << 8);
            }
            // Past 80 pixels above the vertical limit in state[9], the camera is pinned 160 pixels
            // above that limit.
            if (sprites[idx].y > ((state[9] - 80) << 8)) {
                state[11] = ((state[9] - 160) << 8);
            }
        } catch (Exception e) {
        }
    }
}
