/**
 * Advances one sprite by one frame. It works on a shared int array of state and on the sprite's
 * short data record, and positions, speeds and headings are fixed point with 8 fractional bits. A
 * mode is chosen from state[0] and data[7]. The modes are: a scripted path, a heading-and-speed
 * flight model, or one of the modes 13, 14 and 15. Paths and ground height come from Resources and
 * pathYAt. Effects go out through display and runCommand, and buildDrawEntries runs after movement
 * for types 1 and 9. Every normal exit ends by recomputing the camera offsets in state[10] and
 * state[11].
 */
public final class GameController implements Screen {
    private SnoopyRedBaron game;
    private Display2 display;
    private ImageHandler imageHandler;
    private TileMap tiles;
    /**
     * Shared state slots, read and written by index. For example, state[22] is speed and state[23]
     * is heading in degrees times 256, so 92160 is one full turn of 360°.
     */
    private int[] state = new int[380];
    /**
     * Indexed by the same index passed to the movement method. The x and y fields are pixel
     * coordinates times 256.
     */
    private Sprite[] sprites;

    // Moves the player's sprite one frame along its path or by its flight physics, then updates the camera.
    private void compareScore(int index, short[] data, int delta) {
        try {
            // In mode 14 the sprite is not moved at all. Only the heading is set, from the path
            // points on either side of step data[22]. That is why the first and last steps return
            // early: they have no neighbour on one side.
            if (state[0] == 14) {
                if (data[19] < 0) {
                    return;
                }
                if (data[22] == 0) {
                    return;
                }
                if (data[22] == Resources.pathLength(data[19]) - 1) {
                    return;
                }
                int prevX = Resources.pathX(data[19], data[22] - 1);
                int prevY = Resources.pathY(data[19], data[22] - 1);
                int angle = directionAngle(Resources.pathX(data[19], data[22] + 1) - prevX, Resources.pathY(data[19], data[22] + 1) - prevY) << 8;
                state[23] = angle;
                return;
            }
            switch (data[7]) {
                case 1:
                case 9:
                case 10:
                case 11:
                case 12:
                    {
                        // state[36] drops by 50 per frame while positive, so it can end up to 49
                        // below zero.
                        if (state[36] > 0) {
                            state[36] -= 50;
                        }
                        // A path index of 0 or more means scripted movement. While state[20] is
                        // zero the path is paused, and the flight model below is skipped for this
                        // frame.
                        if (data[29] >= 0) {
                            if (state[20] == 0) {
                                break;
                            }
                            ++data[32];
                            if (data[32] < Resources.pathLength(data[29])) {
                                // The path origin in data[30] and data[31] is in pixels, so it is
                                // shifted into fixed point before the path offset is added.
                                sprites[index].x = (data[30] << 8) + Resources.pathX(data[29], data[32]);
                                sprites[index].y = (data[31] << 8) + Resources.pathY(data[29], data[32]);
                                runCommand(index, -1, Resources.pathDelay(data[29], data[32]));
                                if (data[7] == 1 || data[7] == 9) {
                                    int prevX;
                                    int prevY;
                                    int nextX;
                                    int nextY;
                                    // The direction is a central difference between the points
                                    // before and after the current step. At the first and last
                                    // step it falls back to a one-sided difference, so no index
                                    // falls outside the path.
                                    if (data[32] == 0) {
                                        prevX = Resources.pathX(data[29], 0);
                                        prevY = Resources.pathY(data[29], 0);
                                        nextX = Resources.pathX(data[29], 1);
                                        nextY = Resources.pathY(data[29], 1);
                                    } else if (data[32] == Resources.pathLength(data[29]) - 1) {
                                        prevX = Resources.pathX(data[29], data[32] - 1);
                                        prevY = Resources.pathY(data[29], data[32] - 1);
                                        nextX = Resources.pathX(data[29], data[32]);
                                        nextY = Resources.pathY(data[29], data[32]);
                                    } else {
                                        prevX = Resources.pathX(data[29], data[32] - 1);
                                        prevY = Resources.pathY(data[29], data[32] - 1);
                                        nextX = Resources.pathX(data[29], data[32] + 1);
                                        nextY = Resources.pathY(data[29], data[32] + 1);
                                    }
                                    int angle = directionAngle(nextX - prevX, nextY - prevY) << 8;
                                    // While state[34] is set, the heading snaps to the path
                                    // direction. Otherwise it turns 10° (2560) per frame, the
                                    // shorter way round. state[34] is set once the heading passes
                                    // the target. Example: heading 350° (89600) with target 10°
                                    // (2560) gives a diff of -87040. That is below -46080, so the
                                    // heading gains 2560, reaches 92160 and wraps to 0.
                                    if (state[34] != 0) {
                                        state[23] = angle;
                                    } else {
                                        int diff;
                                        if ((diff = angle - state[23]) > 0) {
                                            if (diff > 46080) {
                                                state[23] -= 2560;
                                                if (state[23] < 0) {
                                                    state[23] += 92160;
                                                }
                                            } else {
                                                state[23] += 2560;
                                                if (state[23] > angle) {
                                                    state[34] = 1;
                                                }

                                                if (state[23] >= 92160) {
                                                    state[23] -= 92160;
                                                }
                                            }
                                        } else if (diff < -46080) {
                                            state[23] += 2560;
                                            if (state[23] >= 92160) {
                                                state[23] -= 92160;
                                            }
                                        } else {
                                            state[23] -= 2560;
                                            if (state[23] < angle) {
                                                state[34] = 1;
                                            }

                                            if (state[23] < 0) {
                                                state[23] += 92160;
                                            }
                                        }
                                    }
                                }
                                if (data[7] != 1 && data[7] != 9) {
                                    break;
                                }
                                buildDrawEntries(index);
                                break;
                            }
                            // The path has ended. The index is cleared, and control falls through
                            // into the flight model in this same frame.
                            data[29] = -1;
                        }

                        // While state[29] is set, the heading first rises until it reaches 180°.
                        // It then stays pinned at 180° while state[28] is drained by the current
                        // speed, and sound 18 plays once state[28] goes negative. On the other
                        // path, turning at 300° or more clears state[29].
                        if (state[29] != 0) {
                            if (state[23] >> 8 >= 180 && state[28] >= 0) {
                                state[23] = 46080;
                                state[28] -= state[22] * delta >> 8;
                                if (state[28] < 0) {
                                    display.playSound(18);
                                }
                            } else {
                                // The turn rate grows with speed and shrinks with data[27]. If
                                // data[27] is zero, the division throws and the catch ends the
                                // frame without a camera update.
                                int turnRate = 360 * state[22] / (3 * data[27]);
                                state[23] += turnRate * delta >> 8;
                                if (state[23] >> 8 >= 300) {
                                    state[29] = 0;
                                }
                            }
                        } else if (state[20] != 0) {
                            // This branch runs when state[21] is set and either state[33] is clear
                            // or the heading is outside (0°, 60°]. In it the heading increases,
                            // using the ramp in state[24]. Otherwise the else branch decreases the
                            // heading, using the ramp in state[26].
                            if (state[21] != 0 && (state[21] == 0 || state[33] == 0 || state[23] >> 8 > 60 || state[23] >> 8 <= 0)) {
                                if (state[21] != 0 && (state[33] == 0 || state[33] != 0 && state[23] >> 8 != 0)) {
                                    // Each direction restarts its own ramp at 256 and clears the
                                    // other one. This way a reversal begins slowly again.
                                    if (state[24] == 0) {
                                        state[24] = 256;
                                        state[26] = 0;
                                    }

                                    // The ramp grows by data[22]·delta/100 until it reaches
                                    // (state[25]·data[22]) << 8.
                                    if (state[24] < state[25] * data[22] << 8) {
                                        state[24] += data[22] * delta / 100;
                                    }

                                    // Headings from 60° up to but not including 270° are forced to
                                    // exactly 60° (15360) rather than turned further.
                                    if (state[23] >> 8 >= 60 && state[23] >> 8 < 270) {
                                        state[23] = 15360;
                                    } else {
                                        if (state[38] > 0) {
                                            // When state[38] is positive, the turn is further
                                            // scaled by state[53] as a fraction of 256.
                                            state[23] += (state[24] * data[21] * state[53] >> 8) * delta >> 8;
                                        } else {
                                            state[23] += state[24] * data[21] * delta >> 8;
                                        }

                                        // Going past 360° either stops at 0, when state[33] is
                                        // set, or wraps by one full turn.
                                        if (state[23] >> 8 >= 360) {
                                            if (state[33] != 0) {
                                                state[23] = 0;
                                            } else {
                                                state[23] -= 92160;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (state[26] == 0) {
                                    state[26] = 256;
                                    state[24] = 0;
                                }

                                if (state[26] < state[27] * data[24] << 8) {
                                    state[26] += data[24] * delta / 100;
                                }

                                // Headings in (90°, 300°] are forced to 300° (76800). This mirrors
                                // the 60° limit of the other direction.
                                if (state[23] >> 8 > 90 && state[23] >> 8 <= 300) {
                                    state[23] = 76800;
                                } else {
                                    if (state[38] > 0) {
                                        state[23] -= (state[26] * data[23] * state[54] >> 8) * delta >> 8;
                                    } else {
                                        state[23] -= state[26] * data[23] * delta >> 8;
                                    }

                                    // Going below zero either stops at 0, when both state[33] and
                                    // state[21] are set, or wraps up by 92160.
                                    if (state[23] < 0) {
                                        if (state[33] != 0 && state[21] != 0) {
                                            state[23] = 0;
                                        } else {
                                            state[23] += 92160;
                                        }
                                    }
                                }
                            }
                        }

                        state[33] = 0;
                        // The tables are indexed in 5° steps. For example, 137° gives index 27.
                        int angleIndex = (state[23] >> 8) / 5;
                        int speedLoss;
                        // Headings from 180° up use the data[26] coefficient, and lower ones use
                        // data[25]. Each is scaled by state[56] or state[55] when state[38] is
                        // positive.
                        if (state[23] >> 8 >= 180) {
                            if (state[38] > 0) {
                                speedLoss = (state[56] * (data[26] * sineTable[angleIndex]) >> 8) * delta >> 8;
                            } else {
                                speedLoss = data[26] * sineTable[angleIndex] * delta >> 8;
                            }
                        } else if (state[38] > 0) {
                            speedLoss = (state[55] * (data[25] * sineTable[angleIndex]) >> 8) * delta >> 8;
                        } else {
                            speedLoss = data[25] * sineTable[angleIndex] * delta >> 8;
                        }

                        state[22] -= speedLoss;
                        // state[97] keeps the highest whole-unit speed seen.
                        if (state[22] >> 8 >= state[97]) {
                            state[97] = state[22] >> 8;
                        }

                        // Above data[18] the speed loses an extra data[20]·delta per frame. The
                        // result is then clamped between data[19] and data[17].
                        if (state[22] > data[18] << 8) {
                            state[22] -= data[20] * delta;
                        }

                        if (state[22] > data[17] << 8) {
                            state[22] = data[17] << 8;
                        } else if (state[22] < data[19] << 8) {
                            state[22] = data[19] << 8;
                        }

                        int speedX = state[22] * cosTable[angleIndex] >> 8;
                        int speedY = state[22] * sineTable[angleIndex] >> 8;
                        int dx = speedX * delta >> 8;
                        int dy = speedY * delta >> 8;
                        sprites[index].x += dx;
                        // Screen y grows downward, so a positive vertical speed is subtracted.
                        if (state[33] == 0 || dy < 0) {
                            sprites[index].y -= dy;
                        }

                        int px = sprites[index].x >> 8;
                        int py = sprites[index].y >> 8;
                        int frame;
                        // The sprite frame is 181 plus heading/10°. For example, 180° (46080)
                        // gives 46080·256/2560 = 4608, and 4608 >> 8 = 18, so the frame is 199.
                        // Its width and height size the ground test.
                        int width = Resources.spriteWidth(frame = 181 + ((state[23] << 8) / 2560 >> 8));
                        int height = Resources.spriteHeight(frame);
                        int left = px - width / 2;
                        int bottom;
                        // A hit is counted when the bottom edge is below the ground height at
                        // either the left or the right edge. It counts into state[94], plays sound
                        // 8, and runs commands 3 and 19.
                        if ((bottom = py + height / 2) > pathYAt(left) || bottom > pathYAt(left + width)) {
                            ++state[94];
                            display.playSound(8);
                            runCommand(index, -1, 3);
                            runCommand(index, -1, 19);
                        }

                        // This check is made only on frames where Display2.counters[42] % 3 equals
                        // 2. Passing x = state[51] resets slots 109 to 111 and switches the sprite
                        // to mode 14.
                        if (state[51] > 0 && Display2.counters[42] % 3 == 2 && px >= state[51]) {
                            state[109] = 0;
                            state[111] = 0;
                            state[110] = 0;
                            setSpriteState(index, 14, -1, -1);
                            break;
                        }

                        // Within 160 pixels of state[8], the same reset applies but the sprite
                        // switches to mode 15. The break skips buildDrawEntries for this frame.
                        if (px >= state[8] - 160) {
                            state[109] = 0;
                            state[111] = 0;
                            state[110] = 0;
                            setSpriteState(index, 15, -1, -1);
                            break;
                        }

                        if (data[7] != 1 && data[7] != 9) {
                            break;
                        }
                        buildDrawEntries(index);
                        break;
                    }
                case 13:
                    // Speed falls by 30·delta per frame. When it reaches zero, state[0] becomes 19
                    // and the sprite stops before moving this frame.
                    if (state[22] > 0) {
                        state[22] -= 30 * delta;
                        if (state[22] <= 0) {
                            state[0] = 19;
                            state[1] = 0;
                            break;
                        }
                    }

                    sprites[index].x += state[22] * delta >> 8;
                    break;
                case 14:
                    {
                        // Mode 14 first plays any assigned path. When the path runs out, the
                        // sprite switches to mode 13 instead of using the glide below.
                        if (data[29] >= 0) {
                            ++data[32];
                            if (data[32] >= Resources.pathLength(data[29])) {
                                data[29] = -1;
                                setSpriteState(index, 13, -1, -1);
                                break;
                            }
                            sprites[index].x = (data[30] << 8) + Resources.pathX(data[29], data[32]);
                            sprites[index].y = (data[31] << 8) + Resources.pathY(data[29], data[32]);
                            runCommand(index, -1, Resources.pathDelay(data[29], data[32]));
                            break;
                        }

                        if (state[22] > data[19] << 8) {
                            state[22] -= 5 * delta;
                        }

                        // The glide uses table index 62, a fixed heading of 310°, while the speed
                        // eases down toward data[19].
                        int step = 0;
                        int speedX = state[22] * cosTable[62] >> 8;
                        int speedY = state[22] * sineTable[62] >> 8;
                        sprites[index].x += speedX * delta >> 8;
                        sprites[index].y -= speedY * delta >> 8;
                        int px = sprites[index].x >> 8;
                        // On reaching the ground, the sprite is set so that its bottom, half of
                        // data[3] below its centre, rests on the ground. Command state[57] then
                        // runs, and it runs again on every frame the sprite stays down.
                        if ((sprites[index].y >> 8) + data[3] / 2 >= pathYAt(px)) {
                            sprites[index].y = pathYAt(px) - data[3] / 2 << 8;
                            runCommand(index, -1, state[57]);
                        }
                        break;
                    }
                case 15:
                    sprites[index].x += state[22] * delta >> 8;
                    // state[8] is in pixels, so it is shifted before being compared with the
                    // fixed-point x. Both conditions must hold before state[0] becomes 19.
                    if (sprites[index].x >= state[8] << 8 && state[110] >= 21) {
                        state[0] = 19;
                        state[1] = 0;
                    }
                    break;
                default:
                    break;
            }

            // The camera sits 80 pixels (20480) left of and 180 pixels above the sprite. It is
            // clamped to 0 at the left edge, and to state[8]-240 once x passes state[8]-160. Below
            // state[9]-140 it is held at state[9]-320.
            state[10] = sprites[index].x - 20480;
            state[11] = sprites[index].y - 10240 - 35840;
            if (sprites[index].x < 20480) {
                state[10] = 0;
            } else if (sprites[index].x > state[8] - 160 << 8) {
                state[10] = state[8] - 240 << 8;
            }

            if (sprites[index].y > state[9] - 140 << 8) {
                state[11] = state[9] - 320 << 8;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }
}
