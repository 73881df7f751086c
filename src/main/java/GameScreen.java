/*
 * Runs the front end around the play screens: loading and splash screens, the sound and language
 * prompts, the title with its main, options, help and exit menus, a plane picker, and a screen
 * that fetches pictures through the midlet's request calls and lets the player scroll them. Three
 * values select what happens: the phase in vars[0], its sub-step in vars[1] and the open menu
 * screen in vars[7]. Each update call advances timers and network polling and, in most phases,
 * passes the current and held key bits to handleKey; paint draws whatever those values select.
 * After construction only setScreen changes vars[7], building the ListMenu and Hud for it, saving
 * the outgoing selection and raising vars[4] so paint leaves the menu alone while it is replaced.
 * Settings live in the shared GameData.globals array and are saved through
 * engine.saveStore("redGMD").
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {

    /**
     * Supplies the request calls and the shared state array polled here: state[1] is the request
     * phase, state[2] is compared with 10, the id setScreen(49) sends, state[8] is the timeout
     * stamp and state[10] the cancel flag.
     */
    private SnoopyRedBaron midlet;
    /**
     * Used for store loading and saving, sounds, soft-key labels through setLabels, the loading
     * progress and screen changes; its images array holds the pictures decoded in phase 17 and
     * drawn by paint.
     */
    private GameData engine;
    /**
     * Current list menu or null; while it is non-null the phase 10 prompt stops blinking and
     * handleKey routes the movement keys to it.
     */
    private ListMenu menu;
    /**
     * Message box painted over the menu; on the yes/no screens its y is placed from the menu's
     * scroll position.
     */
    private Hud dialog;
    /**
     * State slots used by index: [0] phase, [1] sub-step, [3] splash countdown, [4] rebuild flag,
     * [5] key repeat counter, [6] saved selection, [7] open screen id (-1 for none), [58] to [63]
     * picture count, choice, x, y, width and height (x to height are reused for the picker and
     * option boxes), [66]/[67] arrow bob frame and its timer, [73]/[74] cursor frame and timer,
     * [75] chosen option, [101]/[102] blink timer and state, [119] delay before the background
     * clip.
     */
    private int[] vars = new int[380];
    /**
     * Forty colours, one per 8-pixel band, built once from Resources.colors[12] and [13]; it stays
     * null if game.bin could not be read that far, and drawBackground then draws nothing, because
     * gradient[0] throws into its handler.
     */
    private int[] gradient;
    /**
     * Gate for the background clip in update; handleKey clears it when a picture request starts or
     * is retried, and the end, failure or cancel of a request sets it again.
     */
    private boolean active = true;
    private int savedLanguage = 0;
    /**
     * Three five-key sequences matched against the pressed-key value in handleKey; they share
     * their first four keys and differ only in the last, so one run of input advances all three
     * together.
     */
    private final int[][] cheatCodes = { {256, 131072, 131072, 256, 512}, {256, 131072, 131072, 256, 1024}, {256, 131072, 131072, 256, 2048} };
    /**
     * How many keys of each sequence have matched so far, 0 to 4; it drops back to 0 on completion
     * or on any other non-zero key.
     */
    private int[] cheatProgress = new int[3];
    
    /**
     * Creates a new screen.
     */
    public GameScreen(GameData engine, SnoopyRedBaron midlet, int mode) {
        // The progress bar is set to 30, 45, 65 and 99 as each stage finishes; the outer handlers
        // also catch Error, so a failed load leaves a partly set up screen instead of throwing out
        // of the constructor.
        try {
            this.engine = engine;
            this.midlet = midlet;
            this.engine.setProgress(30);
            
            // -1 means no menu screen is open, and handleKey's case -1 then routes keys by phase.
            vars[7] = -1;
            
            // Runs before globals[47] and globals[28] are tested below.
            this.engine.loadStore("redGMD");
            this.engine.setProgress(45);
            
            // Mode 0 starts at phase 4, which ends the loading frame on the first update.
            if(mode == 0)
                vars[0] = 4;
            else
                vars[0] = mode;
    
            try {
                // A non-negative globals[47] holds a list entry picked on screen 51; the
                // background clip then waits 1000, which is 20 update calls at 50 each.
                if(GameData.globals[47] >= 0) {
                    vars[119] = 1000;
                }
                // Requests a collection before the read buffer and the colour table are allocated.
                System.gc();
                // The file is read into a fixed 386-byte buffer: 4 skipped bytes, 45 ints (180
                // bytes) and a 2-byte count end at offset 186. That leaves 200 bytes, so the table
                // can hold at most 50 entries. A larger count runs past the buffer and the
                // exception skips the rest of this block, including the gradient and the first-run
                // setup.
                final byte[] b = new byte[386];
                // getResourceAsStream returns null for a missing resource, and the read below then
                // throws into the inner handler.
                final InputStream is = this.getClass().getResourceAsStream("/game.bin");
                // Keeps reading until the buffer is full or read returns 0 or -1; a short file
                // leaves the rest of the buffer at zero, so the later fields read as 0.
                for(int n = 0, r; n < b.length && (r = is.read(b, n, b.length - n)) > 0; n += r);
                int i = 0;
                is.close();
                
                // Read the game data from the game data file.
                i += 4;
                // Each int is built big-endian from four bytes, and the masks undo the sign
                // extension of Java bytes: for example 0x00 0x00 0x01 0xFF gives 511, not a
                // negative value. These three fill offsets 4 to 15.
                GameData.globals[35] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
                GameData.globals[36] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
                GameData.globals[37] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
    
                for(int j = 0; j < 24; j++) {
                    // Twenty-four values go to GameData.globals[86..109]: three per plane for the eight
                    // planes. The plane screen compares them with GameData.globals[54..77] to draw the row
                    // tick.
                    GameData.globals[86 + j] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
                }
                
                // Eight ints from offsets 112 to 143, after the 24 plane values at offsets 16 to
                // 111.
                for(int j = 0; j < 8; j++)
                    GameData.globals[110 + j] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
                    
                // Ten ints from offsets 144 to 183.
                for(int j = 0; j < 10; j++)
                    GameData.globals[141 + j] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
    
                // Unsigned 16-bit count at offsets 184 and 185; each colour that follows takes 4
                // bytes from offset 186.
                final int size = ((b[i++] << 8) & 0xff00 | b[i++] & 0x00ff);
    
                // Replaces the shared colour table; entries 12 and 13 must exist, so a count below
                // 14 throws at the lookup below and the gradient stays null.
                Resources.colors = new int[size];
    
                for(int j = 0; j < size; j++) {
                    Resources.colors[j] = ((b[i++] << 24) & 0xff000000 | (b[i++] << 16) & 0x00ff0000 | (b[i++] << 8) & 0x0000ff00 | b[i++] & 0x000000ff);
                }
                
                final int topColor = Resources.colors[12];
                final int bottomColor = Resources.colors[13];

                // Create the gradient for the background using the two colours from above.
                gradient = new int[40];

                // The blend amount is j * 100 / 40 worked in 8.8 fixed point and runs from 0 to
                // 97: for j = 20 it is 100 * 5120 / 40 = 12800, and 12800 >> 8 = 50, halfway; j =
                // 39 gives 24960 >> 8 = 97.
                for(int j = 0; j < 40; j++) {
                    gradient[j] = GameData.blendColor(topColor, bottomColor, (100 * (j << 8) / 40) >> 8);
                }
                
                System.gc();
                // Group 1 is the same group that the options and language handlers free and load
                // again after a language change.
                Resources.loadGroup(1);
                this.engine.setProgress(65);
                
                // GameData.globals[28] == 0 marks a first run, so defaults are restored before any menu
                // reads them.
                if(GameData.globals[28] == 0) {
                    GameData.resetDefaults();
                    GameData.globals[49] = -1;
                }
                this.engine.setProgress(99);
            } catch(Exception exception) {}
        } catch(Exception ex) {
        } catch(Error err) {
        }
    }
    
    /**
     * Acts on the command id in globals[22]: 34 opens the help page for the current selection and
     * clears vars[25], 39 saves the settings store, and any other id does nothing. setScreen(34)
     * reads the open menu's selection, so it needs a list menu to be open.
     */
    public final void processCommand() {
        try {
            switch(GameData.globals[22]) {
                case 34:
                    setScreen(34, false);
                    vars[25] = 0;
                break;
                case 39:
                    engine.saveStore("redGMD");
                break;
            }
        } catch(Exception ex) {
        }
    }
    
    /**
     * Advances the phase in vars[0] by one step: 4 and 5 end loading, 6 and 7 are timed splash
     * screens, 8 and 10 wait on input, 9 sets up the title, 17 runs the picture fetch, 18 is the
     * plane picker and 22 the option screen that leads to the fetch; other phases do nothing.
     * Phases 4, 5 and 6 are the only handled ones that do not pass the keys from globals[7] and
     * globals[6] to handleKey.
     */
    public final void update() {
        try {
            // Timers count down by 50 on each call.
            if(GameData.globals[21] == 0 && (GameData.globals[17] != 0 || GameData.globals[18] != 0) && GameData.globals[29] < 0 && vars[0] > 9 && GameData.globals[47] < 0 && GameData.globals[28] != 0) {
                // With vars[119] = 1000 from the constructor the clip waits 20 calls. Once the
                // delay is at or below 0, playSound(23) is requested on every call for as long as
                // all these conditions hold.
                if(vars[119] > 0)
                    vars[119] -= 50;
                else if(engine.isShown() && GameData.globals[15] == 0 && GameData.globals[52] == 0 && active)
                    engine.playSound(23);
            }
            
            // Phases 4 and 5 break out of this switch to the end of loading below. Every other phase
            // returns first, so only they reach it.
            switch(vars[0]) {
                // Phase 4 moves to 5, and the break then reaches the end of loading below, which
                // overwrites vars[0] with 6 in the same call.
                case 4:
                    vars[0] = 5;
                break;
                case 5:
                break;
                case 6:
                    // While globals[21] is non-zero the splash countdown is frozen, and no keys
                    // are handled either.
                    if(GameData.globals[21] != 0)
                        return;

                    // vars[3] starts at 2500, so the first splash lasts 50 calls.
                    vars[3] -= 50;

                    if(vars[3] <= 0) {
                        // GameData.globals[53] == 0 means no language has been picked yet, so the list on
                        // screen 59 asks for one before the 5000 countdown.
                        if(GameData.globals[53] == 0) {
                            setScreen(59, false);
                            vars[0] = 8;
                            return;
                        }
                        // The second splash lasts 5000, that is 100 calls, unless a key with bit
                        // 0x10 zeroes vars[3] in handleKey.
                        vars[0] = 7;
                        vars[3] = 5000;
                        return;
                    }
                    return;
                case 7:
                    if(GameData.globals[21] != 0)
                        return;

                    vars[3] -= 50;

                    if(vars[3] <= 0) {
                        // When the countdown ends, the sound prompt (screen 37) opens and phase 8
                        // waits for its answer; its accept handler then moves to phase 9.
                        setScreen(37, false);
                        vars[0] = 8;
                    }
                    // Keys are passed even during the countdown, so the 0x10 bit can cut it short.
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 8:
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 9:
                    // Phase 9 lasts one call: it moves to phase 10 and falls through into the
                    // phase 10 code. With globals[47] set, the screen 51 list reopens at that
                    // entry; otherwise the title waits with the left label strings[175].
                    if(GameData.globals[47] >= 0) {
                        vars[0] = 10;
                        setScreen(51, false);
                    } else {
                        vars[0] = 10;
                        engine.setLabels(Resources.strings[175], null);
                    }

                    // globals[43] is the plane index used by the picker, reset to 0 on each return
                    // to the title.
                    GameData.globals[43] = 0;
                    
                    // When no delay is pending the clip is requested here, after playSound(-1)
                    // unless globals[29] already reads 23; with a pending delay, the timer at the
                    // top of update requests it later.
                    if(vars[119] <= 0) {
                        if(GameData.globals[29] != 23)
                            engine.playSound(-1);
                        
                        engine.playSound(23);
                    }
                case 10:
                    // The prompt blinks only with no menu or dialog open: vars[101] runs from 500
                    // to 0 in 10 calls, then vars[102] flips, so the text is shown for 10 calls
                    // and hidden for 10.
                    if(menu == null && dialog == null) {
                        vars[101] -= 50;

                        if(vars[101] <= 0) {
                            vars[102] ^= 1;
                            vars[101] = 500;
                        }
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 17:
                    // Sub-steps: 0 opens the waiting dialog and sends the first request, 1 polls,
                    // 2 shows the pictures, 3 waits on the retry prompt and has no case here, so
                    // only handleKey runs for it.
                    switch(vars[1]) {
                        case 0:
                            // setScreen(49) resets the request, stamps midlet.state[8] and sends
                            // message 10.
                            setScreen(49, false);
                            vars[1] = 1;
                        break;
                        case 1:
                            // The 31-bit millisecond clock keeps the stamp positive. midlet.state[8] <=
                            // 0 means no clock is running, and a request is given up 30000 ms (30
                            // s) after the stamp.
                            if(midlet.state[8] > 0 && midlet.state[8] + 30000 <= (int) (0x7FFFFFFFL & System.currentTimeMillis())) {
                                setScreen(50, false);
                                vars[1] = 3;
                                midlet.closeConnection();
                                break;
                            }
                            // midlet.state[2] == 10 is the state left by the message 10 sent from
                            // setScreen(49). It waits for phase 3 or 4 or the timeout, then sends
                            // message 8 or 9 depending on the choice copied into vars[59].
                            if(midlet.state[2] == 10) {
                                if(midlet.state[1] != 3 && midlet.state[1] != 4 && (midlet.state[8] <= 0 || midlet.state[8] + 30000 > (int) (0x7FFFFFFFL & System.currentTimeMillis())))
                                    break;

                                // On phase 3 the result is taken and dropped; on phase 4 or a
                                // timeout the connection is closed. Either way the second request
                                // goes out with globals[38] and globals[39] as text and the two
                                // fixed strings.
                                if(midlet.state[1] == 3)
                                    midlet.takeResult();
                                else
                                    midlet.closeConnection();
    
                                final String[] params = new String[4];
    
                                params[0] = Integer.toString(GameData.globals[38]);
                                params[1] = Integer.toString(GameData.globals[39]);
                                params[2] = "png";
                                params[3] = "large";
    
                                if(vars[59] != 0) {
                                    midlet.startRequest(8, params);
                                    break;
                                }
                                midlet.startRequest(9, params);
                                break;
                            }
                            if(midlet.state[1] == 3) {
                                // A result is used only when midlet.requestId equals
                                // midlet.lastCompletedId; otherwise it is treated like an empty
                                // reply and leads to the retry prompt.
                                byte[] bytes = (byte[]) midlet.takeResult();
                                if(midlet.requestId != midlet.lastCompletedId)
                                    bytes = null;

                                int i = 0;

                                // Read the scores and the images from the reply.
                                try {
                                    // Fewer than 5 bytes cannot hold the 2 + 1 + 2 byte header, so
                                    // the retry prompt opens and the request state is reset.
                                    if(bytes == null || bytes.length < 5) {
                                        setScreen(50, false);
                                        vars[1] = 3;
                                        midlet.resetRequest(true);
                                        break;
                                    }
                                    // Reply layout: a 2-byte value for GameData.globals[38], a 1-byte
                                    // image count, a 2-byte value for GameData.globals[40], then for each
                                    // image a 4-byte length followed by that many encoded image
                                    // bytes.
                                    GameData.globals[38] = ((bytes[i++] << 8) & 0xff00 | bytes[i++] & 0x00ff);
    
                                    // globals[39] keeps the highest globals[38] seen; a new high
                                    // adds one to globals[131], which stops at Integer.MAX_VALUE
                                    // instead of wrapping, and sets statFlags[5].
                                    if(GameData.globals[39] < GameData.globals[38]) {
                                        GameData.globals[39] = GameData.globals[38];

                                        if(GameData.globals[131] < Integer.MAX_VALUE)
                                            GameData.globals[131] += 1;

                                        engine.statFlags[5] = 1;
                                    }

                                    // The count is one signed byte, so only 0 to 127 give a usable
                                    // array; a higher byte reads negative and the allocation below
                                    // throws into the empty handler.
                                    vars[58] = bytes[i++]; // Number of images

                                    GameData.globals[40] = ((bytes[i++] << 8) & 0xff00 | bytes[i++] & 0x00ff);
    
                                    // vars[62] restarts at 0 and is then summed from the image
                                    // widths, giving the strip width that limits scrolling and
                                    // shows the right arrow.
                                    engine.images = new Image[vars[58]];
                                    vars[62] = 0;
                                } catch(Exception exception) {
                                }

                                try {
                                    // Images sit back to back after the 5-byte header, and i moves
                                    // on by 4 plus each length; a decoding failure ends the loop
                                    // at that image.
                                    for(int j = 0; j < vars[58]; j++) {
                                        final int len = ((bytes[i++] << 24) & 0xff000000 | (bytes[i++] << 16) & 0x00ff0000 | (bytes[i++] << 8) & 0x0000ff00 | bytes[i++] & 0x000000ff); // Image length

                                        engine.images[j] = Image.createImage(bytes, i, len);
                                        vars[62] += engine.images[j].getWidth();
                                        i += len;
                                    }
                                } catch(Exception exception) {
                                }

                                try {
                                    System.gc();

                                    if(vars[59] == 0) {
                                        // This pays for option 0. Screen 22 only lets this option
                                        // through when GameData.globals[41] is at least 1000.
                                        GameData.globals[41] -= 1000;

                                        // Same capped counter rule as globals[131], here counting
                                        // the paid option.
                                        if(GameData.globals[132] < Integer.MAX_VALUE)
                                            GameData.globals[132] += 1;

                                        engine.statFlags[6] = 1;
                                    }
                                } catch(Exception exception) {
                                }

                                try {
                                    // Both stores are written straight after the charge, so the
                                    // lowered globals[41] is saved along with the new high.
                                    engine.saveStore("redGMD");
                                    engine.saveStore("redSTA");
                                } catch(Exception exception) {
                                }

                                try {
                                    // The strip starts unscrolled at x = 0, and its height comes
                                    // from the first image alone.
                                    vars[60] = 0;
                                    vars[63] = engine.images[0].getHeight();
                                } catch(Exception exception) {
                                }

                                try {
                                    // With room for the picture and arrow sprite 19 above y = 305,
                                    // the free space is split in thirds, one third above the
                                    // picture and one between it and the arrows, which paint
                                    // places the same way. For example, height 200 and arrow
                                    // height 15 leave 90, so the picture sits at y = 30 and the
                                    // arrows at 260. Without that room the picture is centred in
                                    // 305: height 281 gives y = 12.
                                    if((305 - Resources.spriteHeight(19)) >= vars[63])
                                        vars[61] = ((305 - vars[63] - Resources.spriteHeight(19)) / 3);
                                    else
                                        vars[61] = ((305 - vars[63]) / 2);
                                } catch(Exception exception) {
                                }
                                
                                try {
                                    // Closes the waiting dialog before sub-step 2, in which paint
                                    // draws the strip and handleKey scrolls it.
                                    setScreen(-1, false);
                                    engine.setLabels(null, Resources.strings[177]);
    
                                    vars[1] = 2;
                                } catch(Exception exception) {}
    
                                try {
                                    // Every finished or failed fetch here calls playSound(-3) and
                                    // sets active again, so update may request the clip once more.
                                    engine.playSound(-3);
                                    active = true;
                                    break;
                                } catch(Exception exception) {
                                    break;
                                }
                            }
                            // Keep polling unless phase 4 arrives or the 30 s clock runs out.
                            // Either one leads to the retry prompt on screen 50.
                            if(midlet.state[1] != 4 && (midlet.state[8] <= 0 || midlet.state[8] + 30000 > (int) (0x7FFFFFFFL & System.currentTimeMillis())))
                                break;

                            try {
                                if(midlet.state[1] != 4 && (midlet.state[8] <= 0 || midlet.state[8] + 30000 > (int) (0x7FFFFFFFL & System.currentTimeMillis())))
                                    break;

                                engine.playSound(-3);
                                active = true;

                                setScreen(50, false);
                                vars[1] = 3;
                                break;
                            } catch(Exception exception) {
                                break;
                            }
                        case 2:
                            // vars[66] steps 0, 1, 2, 3 and wraps, moving on every second call
                            // because vars[67] reaches 100 after two steps of 50; paint shifts the
                            // arrows by 2 * vars[66], 0 to 6 pixels.
                            vars[67] += 50;

                            if(vars[67] >= 100) {
                                vars[67] = 0;
                                vars[66] = (vars[66] + 1) >= 4 ? 0 : vars[66] + 1;
                            }
                        break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 18:
                    switch(vars[1]) {
                        case 0:
                            // Sub-step 0 runs once per visit: it closes any menu, then sizes the
                            // plane panel and centres it on the 240 by 320 screen in vars[60] to
                            // vars[63].
                            setScreen(-1, false);
                            engine.setLabels(Resources.strings[176], Resources.strings[177]);

                            // The width adds 42 pixels of margin, sprites 74 and 16, the widest
                            // row label sampled as strings[19] followed by the digit 3, and a
                            // sample count "000 / 000".
                            vars[62] = 42 + Resources.spriteWidth(74) + Resources.spriteWidth(16) + Resources.stringWidth(1, Resources.strings[19] + 3) + Resources.stringWidth(0, "000 / 000");
                            // The height covers two text lines, three rows of sprite 74 and 41
                            // pixels of padding; the neighbour boxes above and below are outside
                            // it.
                            vars[63] = Resources.fontHeight() + Resources.fontHeight(0) + 3 * Resources.spriteHeight(74) + 25 + 16;
                            vars[60] = ((240 - vars[62]) / 2);
                            vars[61] = ((320 - vars[63]) / 2);

                            // A non-zero globals[51] first shows message screen 55 over the
                            // picker.
                            if(GameData.globals[51] != 0)
                                setScreen(55, false);

                            // Falls through into the animation step so the arrows start moving in
                            // this same call.
                            vars[1] = 1;
                        case 1:
                            vars[67] += 50;

                            if(vars[67] >= 100) {
                                vars[67] = 0;
                                vars[66] = (vars[66] + 1) >= 4 ? 0 : vars[66] + 1;
                            }
                        break;
                        case 2:
                            // Play starts at slot plane * 3, the first of that plane's three
                            // slots; plane 2 starts at slot 6. The resume point globals[48] and
                            // globals[44] are cleared before saving.
                            GameData.globals[42] = GameData.globals[43] * 3;
                            GameData.globals[44] = 0;
                            GameData.globals[48] = 0;
                            engine.saveStore("redGMD");

                            engine.playSound(-1);
                            engine.setLabels(null, null);
                            // The same hand-over call that the resume choice on screen 53 makes.
                            engine.changeScreen(1, 4);
                        break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 22:
                    switch(vars[1]) {
                        case 0:
                            // Sub-step 0 sizes the option box from strings[20], sprite 17 and
                            // three text lines, centres it, and resets the choice vars[75] to the
                            // first option.
                            setScreen(-1, false);

                            vars[62] = 30 + Resources.stringWidth(2, Resources.strings[20]) + Resources.spriteWidth(17);
                            vars[63] = 34 + Resources.spriteHeight(17) + 3 * Resources.fontHeight(0);
                            vars[60] = (240 - vars[62]) / 2;
                            vars[61] = (320 - vars[63]) / 2;
                            vars[75] = 0;

                            engine.setLabels(Resources.strings[176], Resources.strings[177]);

                            vars[1] = 1;
                        // vars[73] alternates 0 and 1 every five calls (250 in steps of 50); paint
                        // draws sprite 24 + vars[73], so the cursor flips between two frames.
                        case 1:
                            vars[74] += 50;

                            if(vars[74] >= 250) {
                                vars[74] = 0;
                                vars[73] = (vars[73] + 1) >= 2 ? 0 : vars[73] + 1;
                            }
                        break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                default:
                    return;
            }
            engine.endLoading();
            vars[3] = 2500;
            vars[0] = 6;
        } catch(Exception exception) {
        }
    }
    
    /**
     * Clears the 240 by 320 screen to black and draws the picture for the phase in vars[0]; phases
     * without a case show only black and any open menu. The menu and dialog are drawn last, over
     * the phase picture, unless setScreen is in the middle of a rebuild.
     */
    public final void paint(Graphics graphics) {
        try {
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);

        switch(vars[0]) {
            // Phase 6 shows sprite 84 centred on white.
            case 6:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                Resources.drawSprite(graphics, 84, (240 - Resources.spriteWidth(84)) / 2, (320 - Resources.spriteHeight(84)) / 2);
            break;
            case 7:
                // Phase 7 shows sprite 65 centred on the bottom edge and sprite 83 centred at y =
                // 5.
                Resources.drawSprite(graphics, 65, (240 - Resources.spriteWidth(65)) / 2, 320 - Resources.spriteHeight(65));
                Resources.drawSprite(graphics, 83, (240 - Resources.spriteWidth(83)) / 2, 5);
            break;
            case 8:
            case 10:
                drawBackground(graphics);

                if(menu == null && dialog == null && vars[7] == -1 && vars[102] != 0) {
                    // Anchor 33 is BOTTOM|HCENTER and 17 is TOP|HCENTER, so the two strings sit
                    // just above and below y = 145, centred on x = 120.
                    Resources.drawText(graphics, 1, Resources.strings[146], 120, 145, 33);
                    Resources.drawText(graphics, 1, Resources.strings[147], 120, 145, 17);
                }
            break;
            case 17:
                drawBackground(graphics);

                // The strip is drawn only once the fetch has reached sub-step 2.
                if(vars[1] == 2) {
                    int i = vars[60];

                    // Images are laid left to right from the scroll offset vars[60]; one is
                    // skipped while it lies wholly left of x = 0, and the loop stops once the next
                    // would start at or past x = 240. With 100-pixel images and vars[60] = -150,
                    // the first ends at -50 and is skipped, the next ones are drawn at -50, 50 and
                    // 150, and the loop stops at 250.
                    for(int j = 0; j < engine.images.length; j++) {
                        final int width = engine.images[j].getWidth();

                        if(i + width >= 0)
                            graphics.drawImage(engine.images[j], i, vars[61], Graphics.TOP | Graphics.LEFT);

                        i += width;
                        if(i >= 240)
                            break;
                    }

                    // Scroll arrows
                    int j = (240 - (Resources.spriteWidth(19) * 2)) / 3;

                    // Same vertical rule as the layout step in update: one third of the free space
                    // below the picture, or at the 305 limit when there is no room.
                    if((305 - Resources.spriteHeight(19)) >= vars[63])
                        i = ((305 - vars[63] - Resources.spriteHeight(19)) / 3) + (vars[61] + vars[63]);
                    else
                        i = 305 - Resources.spriteHeight(19);

                    // The left arrow shows only while the strip is scrolled (vars[60] < 0) and the
                    // right one only while part of it lies past x = 240; they move outward by 2 *
                    // vars[66].
                    if(vars[60] < 0)
                        Resources.drawSprite(graphics, 19, j - (2 * vars[66]), i);

                    j = 240 - j - Resources.spriteWidth(20);

                    if((vars[60] + vars[62]) > 240)
                        Resources.drawSprite(graphics, 20, j + (2 * vars[66]), i);
                }
            break;
            case 18:
                drawBackground(graphics);

                // The panel has not been sized before sub-step 1, so only the background is drawn.
                if(vars[1] == 0) break;

                final int plane = GameData.globals[43];

                // Frame 8 marks a locked plane (state 0) and frame 9 any other state, the same
                // rule the neighbour boxes use.
                if(GameData.globals[118 + plane] == 0)
                    Resources.drawRegion(graphics, 8, vars[60], vars[61], vars[62], vars[63]);
                else
                    Resources.drawRegion(graphics, 9, vars[60], vars[61], vars[62], vars[63]);

                int i = vars[60] + 10;
                int j = vars[61] + 10 + (Resources.fontHeight() / 2);

                Resources.drawSprite(graphics, 75 + plane, i, j - Resources.spriteHeight(75) / 2);
                i += Resources.spriteWidth(75) + 5;
                // Anchor 6 is LEFT|VCENTER, which centres the label on row y beside the plane
                // sprite.
                Resources.drawText(graphics, 2, Resources.strings[18] + (plane + 1), i, j, 6);

                i = (vars[60] + vars[62]) - 5 - (Resources.spriteWidth(71) / 2);
                int icon = -1;

                // The plane state picks the corner icon: 4, 3, 2 and 0 give sprites 71, 72, 73 and
                // 70; any other value, such as the 1 the first cheat sets, shows none.
                if(GameData.globals[118 + plane] == 4)
                    icon = 71;
                else if(GameData.globals[118 + plane] == 3)
                    icon = 72;
                else if(GameData.globals[118 + plane] == 2)
                    icon = 73;
                else if(GameData.globals[118 + plane] == 0)
                    icon = 70;
                
                if(icon >= 0)
                    Resources.drawSprite(graphics, icon, i - (Resources.spriteWidth(icon) / 2), j - (Resources.spriteHeight(icon) / 2));

                j += 5 + (Resources.fontHeight(2) / 2);

                // Description line text[29 + plane], centred on x = 120.
                Resources.drawText(graphics, 0, Resources.text[29 + plane], 120, j, 17);

                i = vars[60] + 10;
                j += Resources.fontHeight(0) + 5;

                // The row box is three rows of sprite 74 height plus 16: 4 pixels at the top and 4
                // per row from its two 2-pixel steps.
                Resources.drawRegion(graphics, 6, i, j, vars[62] - 20, (3 * Resources.spriteHeight(74)) + 16);
                
                // Each row compares globals[54 + 3 * plane + k] with globals[86 + 3 * plane + k];
                // for plane 2, row 1 compares globals[61] with globals[93] and prints them as
                // "a/b".
                final int bombBase = GameData.globals[43] * 3;
                j += 4 + (Resources.spriteHeight(74) / 2);

                for(int k = 0; k < 3; k++) {
                    i = vars[60] + 10 + 4;
                    Resources.drawText(graphics, 1, Resources.strings[19] + (k + 1), i, j, 6);

                    i = (vars[60] + vars[62] - Resources.spriteWidth(74) - 10 - 4);
                    
                    // Sprite 74 appears only when the two values are equal.
                    if(GameData.globals[bombBase + 54 + k] == GameData.globals[bombBase + 86 + k])
                        Resources.drawSprite(graphics, 74, i, j - (Resources.spriteHeight(74) / 2));

                    i -= Resources.spriteWidth(16) + 2;
                    Resources.drawSprite(graphics, 16, i, j - (Resources.spriteHeight(16) / 2));
                    i -= 2;
                    // Anchor 10 is RIGHT|VCENTER, so the text ends 2 pixels left of sprite 16.
                    Resources.drawText(graphics, 0, GameData.globals[bombBase + 54 + k] + "/" + GameData.globals[bombBase + 86 + k], i, j, 10);

                    j += (Resources.spriteHeight(74) / 2) + 2;

                    if(k < 2) { // No separator after the last row.
                        graphics.setColor(0xCACACA);
                        graphics.drawLine(vars[60] + 10 + 2, j, vars[60] + vars[62] - 10 - 2, j);
                    }

                    j += (Resources.spriteHeight(74) / 2) + 2;
                }

                // Previous plane
                int other = GameData.globals[43] - 1;
                // Each neighbour box is the icon height plus 10 tall and sits 10 pixels above or
                // below the main panel.
                final int boxHeight = Resources.spriteHeight(71) + 10;
                
                // Plane indexes run 0 to 7, so plane 0 has no previous box.
                if(other >= 0) {
                    int x = vars[60];
                    final int top = vars[61] - 10 - boxHeight;

                    if(GameData.globals[other + 118] == 0)
                        Resources.drawRegion(graphics, 8, x, top, vars[62], boxHeight);
                    else
                        Resources.drawRegion(graphics, 9, x, top, vars[62], boxHeight);
                    
                    x += 10;
                    final int midY = top + (boxHeight / 2);

                    Resources.drawSprite(graphics, other + 75, x, midY - (Resources.spriteHeight(75) / 2));
                    x += Resources.spriteWidth(75) + 5;
                    Resources.drawText(graphics, 1, Resources.strings[18] + (other + 1), x, midY, 6);

                    int otherIcon = -1;
                    x = vars[60] + vars[62] - 5 - (Resources.spriteWidth(71) / 2);

                    if(GameData.globals[other + 118] == 4)
                        otherIcon = 71;
                    else if(GameData.globals[other + 118] == 3)
                        otherIcon = 72;
                    else if(GameData.globals[other + 118] == 2)
                        otherIcon = 73;
                    else if(GameData.globals[other + 118] == 0)
                        otherIcon = 70;

                    if(otherIcon >= 0)
                        Resources.drawSprite(graphics, otherIcon, x - (Resources.spriteWidth(otherIcon) / 2), midY - (Resources.spriteHeight(otherIcon) / 2));

                    // and the little up arrow
                    x = (240 - Resources.spriteWidth(68)) / 2;
                    // The up arrow sits 10 pixels above the previous-plane box and bobs down by 2
                    // * vars[66]; if it would start above the screen it moves down in half-sprite
                    // steps until y is at least 0.
                    int arrowY = vars[61] - 20 - boxHeight - Resources.spriteHeight(68) + (2 * vars[66]);

                    while(arrowY < 0)
                        arrowY += Resources.spriteHeight(68) / 2;
                    
                    Resources.drawSprite(graphics, 68, x, arrowY);
                }

                // Next plane
                other = GameData.globals[43] + 1;

                // Plane 7 has no next box.
                if(other < 8) {
                    int x = vars[60];
                    final int top = vars[61] + vars[63] + 10;

                    if(GameData.globals[other + 118] != 0)
                        Resources.drawRegion(graphics, 9, x, top, vars[62], boxHeight);
                    else
                        Resources.drawRegion(graphics, 8, x, top, vars[62], boxHeight);

                    x += 10;
                    final int midY = top + (boxHeight / 2);
                    Resources.drawSprite(graphics, other + 75, x, midY - (Resources.spriteHeight(75) / 2));
                    x += Resources.spriteWidth(75) + 5;
                    Resources.drawText(graphics, 1, Resources.strings[18] + (other + 1), x, midY, 6);

                    int otherIcon = -1;
                    x = vars[60] + vars[62] - 5 - (Resources.spriteWidth(71) / 2);

                    if(GameData.globals[other + 118] == 4)
                        otherIcon = 71;
                    else if(GameData.globals[other + 118] == 3)
                        otherIcon = 72;
                    else if(GameData.globals[other + 118] == 2)
                        otherIcon = 73;
                    else if(GameData.globals[other + 118] == 0)
                        otherIcon = 70;

                    if(otherIcon >= 0)
                        Resources.drawSprite(graphics, otherIcon, x - (Resources.spriteWidth(otherIcon) / 2), midY - (Resources.spriteHeight(otherIcon) / 2));

                    // and the little down arrow
                    x = (240 - Resources.spriteWidth(69)) / 2;
                    // Mirror of the up arrow: it bobs up by 2 * vars[66] and moves up in
                    // half-sprite steps until its bottom is within 320.
                    int arrowY = vars[61] + vars[63] + 20 + boxHeight - (2 * vars[66]);
                    
                    while((arrowY + Resources.spriteHeight(69)) > 320)
                        arrowY -= Resources.spriteHeight(69) / 2;

                    Resources.drawSprite(graphics, 69, x, arrowY);
                }
            break;
            case 22:
                drawBackground(graphics);

                // The box has not been sized before sub-step 1, so only the background is drawn.
                if(vars[1] == 0) break;

                Resources.drawRegion(graphics, 9, vars[60], vars[61], vars[62], vars[63]);

                int x = vars[60] + 10;
                int y = vars[61] + 5 + (Resources.spriteHeight(17) / 2);

                Resources.drawText(graphics, 2, Resources.strings[20], x, y, 6);
                Resources.drawSprite(graphics, 17, vars[60] + vars[62] - Resources.spriteWidth(17) - 10, y - (Resources.spriteHeight(17) / 2));

                x = vars[60] + 10;
                y += 5 + (Resources.spriteHeight(17) / 2);

                final int boxWidth = vars[62] - 20;

                // The inner box holds two text lines per option plus the price line, so three text
                // heights and 19 pixels of padding.
                Resources.drawRegion(graphics, 6, x, y, boxWidth, 19 + (3 * Resources.fontHeight(0)));

                // A negative GameData.globals[38] shows only the first option, centred. The key handler
                // then refuses to toggle vars[75].
                if(GameData.globals[38] < 0) {
                    int tx = (240 - Resources.stringWidth(0, Resources.strings[60]) - 4 - Resources.spriteWidth(24)) / 2;
                    y += 7;
                    Resources.drawSprite(graphics, 24 + vars[73], tx, y);
                    tx += Resources.spriteWidth(24) + 4;
                    Resources.drawText(graphics, 0, Resources.strings[58], tx, y, 20);
                    Resources.drawText(graphics, 0, Resources.strings[60], tx, y + Resources.fontHeight(0), 20);

                    final int cy = y + (2 * Resources.fontHeight(0) + 5);
                    Resources.drawText(graphics, 0, "x1000", 122, cy, 20);
                    Resources.drawSprite(graphics, 18, 120 - (2 + Resources.spriteWidth(18)), cy - Resources.fontHeight(0) / 2);
                } else {
                    int sx;
                    // The cursor sits 7 pixels inside the inner box for the first option, or at x
                    // = 125, just right of the centre, for the second.
                    if(vars[75] == 0)
                        sx = x + 5 + 2;
                    else
                        sx = 125;

                    y += 7;
                    Resources.drawSprite(graphics, 24 + vars[73], sx, y);

                    int tx = vars[60] + 15 + 6 + Resources.spriteWidth(24);
                    Resources.drawText(graphics, 0, Resources.strings[58], tx, y, 20);
                    Resources.drawText(graphics, 0, Resources.strings[60], tx, y + Resources.fontHeight(0), 20);

                    // The second option's text starts 4 pixels right of a cursor drawn at 125,
                    // matching the first option's layout.
                    tx = 129 + Resources.spriteWidth(24);
                    Resources.drawText(graphics, 0, Resources.strings[59], tx, y, 20);
                    Resources.drawText(graphics, 0, Resources.strings[60], tx, y + Resources.fontHeight(0), 20);

                    // Option labels sit at the quarter points of the inner box. For example, boxWidth =
                    // 200 puts them at x = 70 and x = 170.
                    final int left = 120 - boxWidth / 4;
                    final int cy = y + (2 * Resources.fontHeight(0) + 5);
                    // The price starts 2 pixels right of the quarter point and coin sprite 18 ends
                    // 2 pixels left of it, so each pair meets at its option's quarter point.
                    Resources.drawText(graphics, 0, "x1000", left + 2, cy, 20);
                    Resources.drawSprite(graphics, 18, left - (2 + Resources.spriteWidth(18)), cy - Resources.fontHeight(0) / 2);

                    final int right = 120 + boxWidth / 4;
                    Resources.drawText(graphics, 0, "x0", right + 2, cy, 20);
                    Resources.drawSprite(graphics, 18, right - (2 + Resources.spriteWidth(18)), cy - Resources.fontHeight(0) / 2);
                }

                // Coin count above the box
                int cx = (240 - Resources.spriteWidth(18) - 5 - Resources.stringWidth(3, "x" + GameData.globals[41])) / 2;
                // Halfway between the top of the screen and the top of the box.
                final int cy = vars[61] / 2;
                Resources.drawSprite(graphics, 18, cx, cy - Resources.spriteHeight(18) / 2);
                cx += Resources.spriteWidth(18) + 5;
                Resources.drawText(graphics, 3, "x" + GameData.globals[41], cx, cy, 6);
            break;
        }
        
        // Now paint the menu.
        if(vars[4] == 0) {
            if(menu != null)
                menu.render(graphics);

            if(dialog != null) {
                dialog.paint(graphics);
            }
        }
        } catch(Exception ex) {}
    }
    
    /**
     * Handles the keys pressed this call (key) and held (held), both bit sets, in three stages:
     * cheat sequences are matched first, even during a rebuild; then the two global toggle bits
     * and menu movement; then the handler for the open screen in vars[7], or for the phase when no
     * screen is open. It is synchronized with setScreen, so another thread cannot rebuild the menu
     * while a key is handled.
     */
    private synchronized void handleKey(int key, int held) {
        if(key != 0) {
            // Each sequence keeps its own position; a match moves it on and any other non-zero key
            // sends it back to 0 without testing that key as a new start. Typing 256 then 256
            // leaves all three at 0, because the second 256 is checked only against 131072.
            for(int i = 0; i < 3; i++) {
                if(cheatCodes[i][cheatProgress[i]] == key) { // Cheat key was pressed
                    // Raised for every key that fits a sequence, whether or not the sequence
                    // completes.
                    GameController.anyMatched = true;
                    cheatProgress[i]++;
                    if(cheatProgress[i] == cheatCodes[i].length) { // Cheat code completed
                        cheatProgress[i] = 0;

                        switch(i) {
                            case 0:
                                // The first sequence sets all eight plane states globals[118..125]
                                // to 1, which the picker treats as unlocked with no icon.
                                for(int j = 0; j < 8; j++)
                                    GameData.globals[118 + j] = 1;
                            break;
                            case 1:
                                // The second adds 1000 to globals[41], the price of option 0 on
                                // screen 22.
                                GameData.globals[41] += 1000;
                            break;
                        }
                    }
                } else
                    cheatProgress[i] = 0;
            }
        }

        try {
        // During a rebuild only the cheat matching above runs.
        if(vars[4] != 0) return;

        if((key & 0x40000) != 0) {
            // GameData.globals[17] and GameData.globals[18] are never both set here. GameData.globals[20] remembers which
            // one was last on (17 or 18), so turning back on restores it, defaulting to 17 when
            // GameData.globals[20] is 0.
            if(GameData.globals[17] == 0 && GameData.globals[18] == 0) {
                if(GameData.globals[20] == 0)
                    GameData.globals[17] = 1;
                else
                    GameData.globals[GameData.globals[20]] = 1;

                // The clip is requested only past phase 9, once the title is up.
                if(vars[0] > 9)
                    engine.playSound(23);

                if(vars[7] == 31) {
                    // Option 0 of the options menu encodes this pair: value 0 means GameData.globals[17]
                    // is on, 1 means GameData.globals[18] is on, 2 means both are off.
                    if(GameData.globals[17] != 0)
                        menu.setOptionValue(0, 0);
                    if(GameData.globals[18] != 0)
                        menu.setOptionValue(0, 1);
                    if(GameData.globals[18] == 0 && GameData.globals[17] == 0)
                        menu.setOptionValue(0, 2);
                }
            } else {
                if(GameData.globals[18] != 0)
                    GameData.globals[20] = 18;
                else if(GameData.globals[17] != 0)
                    GameData.globals[20] = 17;

                engine.playSound(-1);
                GameData.globals[17] = 0;
                GameData.globals[18] = 0;

                if(vars[7] == 31)
                    menu.setOptionValue(0, 2);
            }
            // Either direction is saved at once, and the key goes no further.
            engine.saveStore("redGMD");
            return;
        }
        if((key & 0x80000) != 0) {
            // Bit 0x80000 flips globals[19] between 0 and 1 on any screen, applies it and mirrors
            // it into the options menu when that is open.
            if(GameData.globals[19] == 0)
                GameData.globals[19] = 1;
            else
                GameData.globals[19] = 0;

            GameData.applyVibrationSetting();

            if(vars[7] == 31)
                menu.setOptionValue(menu.getSelectableCount() - 2, GameData.globals[19]);

            engine.saveStore("redGMD");
            return;
        }
        ////////////////////
        // Move
        ////////////////////
        if(menu != null) {
            // A held key repeats only in the text view. vars[5] is reset on every
            // move.
            if(key == 2 || (held == 2 && menu.isTextView() && vars[5]++ >= 0)) {
                // Since vars[5] is reset to 0 and never goes negative, the test vars[5]++ >= 0
                // always passes, so a held key moves the text view one row per call.
                vars[5] = 0;
                menu.moveSelection(1);
            } else if(key == 1 || (held == 1 && menu.isTextView() && vars[5]++ >= 0)) {
                vars[5] = 0;
                menu.moveSelection(-1);
            } else if(key == 4) {
                menu.cycleOption(-1);
                if(vars[7] == 31) { // options
                    int ndx;

                    if((ndx = menu.getSelection()) == 0) {
                        int value;

                        // Same handling as key 8 below and accept in case 31, with the option
                        // cycled the other way.
                        if((value = menu.getOptionValue(0)) == 0) {
                            GameData.globals[17] = 1;
                            GameData.globals[18] = 0;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else if(value == 1) {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 1;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 0;
                            engine.playSound(-1);
                        }

                        if(GameData.globals[18] != 0)
                            GameData.globals[20] = 18;
                        else if(GameData.globals[17] != 0)
                            GameData.globals[20] = 17;
                    } else if(ndx == 1) {
                        GameData.globals[19] ^= 1;
                        GameData.applyVibrationSetting();
                    } else if(ndx == 2) { // language
                        // GameData.globals[53] wraps within 1..5, matching the five option strings; option
                        // value = GameData.globals[53] - 1.
                        GameData.globals[53]--;

                        if(GameData.globals[53] < 1)
                            GameData.globals[53] = 5;
                    }
                    // Each left or right change in the options menu is saved at once, including
                    // the language, but resources are reloaded only when the menu is left.
                    engine.saveStore("redGMD");
                }
            } else if(key == 8) {
                menu.cycleOption(1);

                if(vars[7] == 31) { // options
                    int ndx;

                    if((ndx = menu.getSelection()) == 0) {
                        int value;

                        if((value = menu.getOptionValue(0)) == 0) {
                            GameData.globals[17] = 1;
                            GameData.globals[18] = 0;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else if(value == 1) {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 1;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 0;
                            engine.playSound(-1);
                        }

                        if(GameData.globals[18] != 0)
                            GameData.globals[20] = 18;
                        else if(GameData.globals[17] != 0)
                            GameData.globals[20] = 17;
                    } else if(ndx == 1) {
                        GameData.globals[19] ^= 1;
                        GameData.applyVibrationSetting();
                    } else if(ndx == 2) { // language
                        GameData.globals[53]++;

                        if(GameData.globals[53] > 5)
                            GameData.globals[53] = 1;
                    }
                    engine.saveStore("redGMD");
                }
            }
        }
        // On every screen below, bit 0x10 or 0x20 accepts and bit 0x40 acts as back; vars[7] = -1
        // routes keys by phase instead.
        switch(vars[7]) {
            ////////////////////
            // NO MENU
            ////////////////////
            case -1:
                switch(vars[0]) {
                    case 7:
                        // Accept ends the phase 7 countdown, and the next update opens screen 37.
                        if((key & 0x10) != 0) {
                            vars[3] = 0;
                            return;
                        }
                    break;
                    case 10:
                        // Either accept bit opens the main menu from the title.
                        if((key & 0x20) == 0 && (key & 0x10) == 0)
                            break;

                        setScreen(30, false);
                        return;
                    case 17:
                        switch(vars[1]) {
                            case 2: // Scroll the images
                                // Each press, or each call while held, moves the strip 5 pixels;
                                // it stops at x = 0 on the left and once its right end is within
                                // 240. Because steps are 5 wide the right stop can fall up to 4
                                // pixels inside: a 502-wide strip stops at -265 and ends at 237.
                                if((key & 0x04) != 0 || ((held & 0x04) != 0 && vars[5]++ >= 0)) {
                                    vars[5] = 0;

                                    if(vars[60] < 0)
                                        vars[60] += 5;
                                    return;
                                }
                                if((key & 0x08) != 0 || ((held & 0x08) != 0 && vars[5]++ >= 0)) {
                                    vars[5] = 0;

                                    if((vars[60] + vars[62]) > 240)
                                        vars[60] -= 5;
                                    return;
                                }
                                // Back returns to the option screen of phase 22 and its layout
                                // step; engine.images is left as it is here.
                                if((key & 0x40) != 0) {
                                    vars[0] = 22;
                                    vars[1] = 0;
                                }
                                return;
                            default:
                                return;
                        }
                    case 18:
                        if(vars[1] == 1) {
                            // Bits 0x01 and 0x02 step the plane within 0 to 7; at either end the
                            // key is ignored.
                            if((key & 0x01) != 0) {
                                if(GameData.globals[43] > 0) {
                                    GameData.globals[43] -= 1;
                                    return;
                                }
                                break;
                            }
                            if((key & 0x02) != 0) {
                                if(GameData.globals[43] < 7) {
                                    GameData.globals[43] += 1;
                                    return;
                                }
                                break;
                            }
                            if((key & 0x20) == 0 && (key & 0x10) == 0) {
                                // Back shows the main menu over the title phase 10.
                                if((key & 0x40) != 0) {
                                    vars[0] = 10;
                                    setScreen(30, false);
                                    return;
                                }
                                break;
                            }
                            // State 0 is a locked plane, so it plays sound 8 instead of starting.
                            if(GameData.globals[118 + GameData.globals[43]] == 0) { // Locked plane.
                                engine.playSound(8);
                                return;
                            }
                            // Sub-step 2 makes the next update start play on this plane.
                            vars[1] = 2;
                            return;
                        }
                    break;
                    case 22:
                        if(vars[1] != 0) {
                            // The left and right bits toggle between the two options, except when
                            // globals[38] is negative and only option 0 is offered.
                            if((key & 0x08) == 0 && (key & 0x04) == 0) {
                                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                                    if((key & 0x40) != 0) {
                                        // Back drops the fetched images so their memory can be
                                        // reclaimed, and restores the main menu's earlier
                                        // selection.
                                        engine.images = null;
                                        System.gc();
                                        vars[0] = 10;
                                        setScreen(30, true);
                                        return;
                                    }
                                    break;
                                }
                                // Option 0 costs 1000, and screen 52 is shown when GameData.globals[41] is
                                // below that.
                                if(vars[75] == 0 && GameData.globals[41] < 1000) {
                                    setScreen(52, false);
                                    return;
                                }
                                engine.playSound(-1);
                                // Cleared so update does not start clip 23 while the request
                                // runs.
                                active = false;
                                // The choice is copied because the fetch reads it from vars[59],
                                // while vars[75] is reset whenever phase 22 is laid out again.
                                vars[59] = vars[75];
                                // On the next update, sub-step 0 of phase 17 opens the waiting
                                // dialog and sends the first request.
                                vars[0] = 17;
                                vars[1] = 0;
                                engine.setLabels(null, null);
                                return;
                            }
                            if(GameData.globals[38] >= 0) {
                                vars[75] ^= 1;
                                return;
                            }
                        }
                    break;
                }
                return;
            ///////////////////
            // MAIN MENU
            ///////////////////
            case 30: {
                // Back closes the main menu and leaves the title of phase 10 showing.
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        setScreen(-1, false);
                        return;
                    }
                    break;
                }
                // Rows are matched by counting up through the optional items in the order
                // setScreen(30) lists them. With comics on and more games off the rows are 0 play,
                // 1 comics, 2 options, 3 help and 4 exit; the && stops before index++ when more
                // games is off, so exit keeps index 4.
                final int selection = menu.getSelection();
                int index = 1;

                if(selection == 0) {
                    // A saved resume point in globals[48] asks first on screen 53; otherwise the
                    // plane picker opens.
                    if(GameData.globals[48] != 0) {
                        setScreen(53, false);
                        return;
                    }
                    vars[0] = 18;
                    vars[1] = 0;
                    return;
                }
                if(engine.comicsEnabled) {
                    index++;
                    // The comics row leads to phase 22, the option screen before the picture
                    // fetch.
                    if(selection == 1) {
                        vars[0] = 22;
                        vars[1] = 0;
                        return;
                    }
                }
                if(selection == index++) {
                    setScreen(31, false);
                    return;
                }
                if(selection == index++) {
                    setScreen(33, false);
                    return;
                }
                if(engine.moreGamesEnabled && selection == index++) {
                    midlet.openMoreGames();
                    return;
                }
                if(selection == index) {
                    setScreen(38, false);
                    return;
                }
                break;
            }
            ////////////////////
            // OPTIONS MENU
            ////////////////////
            case 31:
                // Accept cycles the selected row forward, like key 8, but a language change made
                // this way is saved only when the menu is left.
                if(((key & 0x20) != 0) || ((key & 0x10) != 0)) {
                    menu.cycleOption(1);

                    final int ndx;

                    if((ndx = menu.getSelection()) == 0) {
                        final int value;

                        if((value = menu.getOptionValue(0)) == 0) {
                            GameData.globals[17] = 1;
                            GameData.globals[18] = 0;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else if(value == 1) {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 1;

                            if(GameData.globals[29] != 23) {
                                engine.playSound(-1);
                                engine.playSound(23);
                            }
                        } else {
                            GameData.globals[17] = 0;
                            GameData.globals[18] = 0;
                            engine.playSound(-1);
                        }

                        if(GameData.globals[18] != 0)
                            GameData.globals[20] = 18;
                        else if(GameData.globals[17] != 0)
                            GameData.globals[20] = 17;

                        engine.saveStore("redGMD");
                    } else if(ndx == 1) {
                        GameData.globals[19] ^= 1;
                        GameData.applyVibrationSetting();
                        engine.saveStore("redGMD");
                    } else if(ndx == 2) { // language
                        GameData.globals[53]++;

                        if(GameData.globals[53] > 5)
                            GameData.globals[53] = 1;
                    }
                }
                if((key & 0x40) != 0) {
                    // A changed language releases and reloads all resources and group 1, so the
                    // main menu is rebuilt from the new strings.
                    if(savedLanguage != GameData.globals[53]) { // Reload resources for the changed setting
                        Resources.releaseResources();
                        Resources.loadResources(this.getClass());
                        Resources.freeGroup(1);
                        Resources.loadGroup(1);
                    }

                    engine.saveStore("redGMD");
                    // The main menu gets back the row saved when it was left, the options row.
                    setScreen(30, true);
                    return;
                }
            break;
            case 33: {
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        setScreen(30, true);
                        // The help row is 3 in the main menu when the comics row is present, 2
                        // otherwise.
                        menu.select(engine.comicsEnabled ? 3 : 2);
                        return;
                    }
                    break;
                }
                // Row 2 of the help list (strings[21]) opens list screen 51 instead of a text
                // page.
                if(menu.getSelection() == 2) {
                    setScreen(51, false);
                    return;
                }
                setScreen(34, false);
                return;
            }
            case 34:
                if((key & 0x40) != 0) {
                    // Back from a page restores the help row it was opened from.
                    setScreen(33, true);
                    return;
                }
            break;
            case 37: {
                if((key & 0x20) == 0 && (key & 0x10) == 0)
                    break;

                // Row 0 turns on globals[17] unless one of the two is already on; the other row
                // turns both off and sets globals[20] to 17, so a later toggle turns 17 back on.
                if(menu.getSelection() == 0) {
                    if(GameData.globals[17] == 0 && GameData.globals[18] == 0)
                        GameData.globals[17] = 1;
                } else {
                    GameData.globals[17] = 0;
                    GameData.globals[18] = 0;
                    GameData.globals[20] = 17;
                }
                engine.saveStore("redGMD");
                setScreen(-1, false);
                // Phase 9 lets the next update set up the title.
                vars[0] = 9;
                engine.setLabels(null, null);
                return;
            }
            ////////////////////
            // EXIT
            ////////////////////
            case 38:
                // Accept on row 0 ends the application; accept on row 1, or back, returns to the
                // main menu with its earlier selection; any other key is ignored.
                if((key & 0x20) == 0 && (key & 0x10) == 0 || menu.getSelection() != 0) {
                    if((key & 0x40) == 0 && ((key & 0x20) == 0 && (key & 0x10) == 0 || menu.getSelection() != 1))
                        break;

                    setScreen(30, true);
                    return;
                }
                engine.playSound(-1);
                midlet.destroyApp(true);
                return;
            case 49:
                // midlet.state[10] marks a cancel request. The screen waits for phase 5 before closing
                // and returning to phase 22.
                if(midlet.state[10] != 0) {
                    if(midlet.state[1] == 5) {
                        midlet.state[10] = 0;
                        midlet.closeConnection();
                        setScreen(-1, false);
                        vars[0] = 22;
                        vars[1] = 0;
                        return;
                    }
                    break;
                }
                // Back does not close at once: it shows the cancel message, clears the labels and
                // raises midlet.state[10], and the check above then runs on each later call until
                // the request reports phase 5.
                if((key & 0x40) != 0) {
                    engine.playSound(-3);
                    active = true;
                    dialog = new Hud(Resources.strings[131]);
                    engine.setLabels(null, null);
                    midlet.state[10] = 1;
                    return;
                }
            break;
            case 50:
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        engine.playSound(-3);
                        active = true;
                        // Back gives up: phase 22 is laid out again and the timeout stamp is
                        // cleared.
                        vars[0] = 22;
                        vars[1] = 0;
                        midlet.state[8] = 0;
                        return;
                    }
                    break;
                }
                // Accept retries: with vars[1] = 0 the next update reopens screen 49 and sends a
                // fresh request.
                vars[1] = 0;
                midlet.state[8] = (int) (0x7FFFFFFFL & System.currentTimeMillis());
                engine.playSound(-1);
                active = false;
                return;
            case 51: {
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        setScreen(33, false);
                        // Back returns to the help list on its row 2 and clears the remembered
                        // entry.
                        menu.select(2);
                        GameData.globals[47] = -1;
                        return;
                    }
                    break;
                }
                // The chosen row also goes to globals[45], and plane and slot are cleared before
                // changeScreen(1, 14) hands over.
                engine.playSound(-1);
                final int selection = menu.getSelection();
                vars[0] = 10;
                // The chosen entry is kept in GameData.globals[47] so that setScreen(51) can reopen the
                // list on it once, then clear it to -1.
                GameData.globals[47] = selection;
                GameData.globals[45] = selection;
                GameData.globals[43] = 0;
                GameData.globals[42] = 0;
                engine.setLabels(null, null);
                engine.changeScreen(1, 14);
                return;
            }
            case 52:
                if((key & 0x20) == 0 && (key & 0x10) == 0)
                    break;

                setScreen(-1, false);
                engine.setLabels(Resources.strings[176], Resources.strings[177]);
                return;
            case 53:
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        setScreen(30, true);
                        return;
                    }
                    break;
                }
                if(menu.getSelection() == 0) {
                    engine.playSound(-1);
                    // Splits the saved entry into plane and slot, three slots per plane. For
                    // example, 7 gives plane 2 and GameData.globals[42] = 2 * 3 + 1 = 7.
                    GameData.globals[43] = GameData.globals[48] / 3;
                    GameData.globals[42] = GameData.globals[43] * 3 + GameData.globals[48] % 3;
                    engine.setLabels(null, null);
                    engine.changeScreen(1, 4);
                    return;
                }
                // Row 1 starts afresh in the plane picker at plane 0 instead of resuming.
                GameData.globals[43] = 0;
                GameData.globals[42] = 0;
                vars[0] = 18;
                vars[1] = 0;
                return;
            case 55:
                if((key & 0x20) == 0 && (key & 0x10) == 0)
                    break;

                setScreen(-1, false);
                engine.setLabels(Resources.strings[176], Resources.strings[177]);
                GameData.globals[51] = 0;
                return;
            case 58: {
                if((key & 0x20) == 0 && (key & 0x10) == 0) {
                    if((key & 0x40) != 0) {
                        setScreen(30, true);
                        return;
                    }
                    break;
                }
                if(menu.getSelection() == 0) {
                    try {
                        // Asks the platform to open midlet.pendingUrl, then ends the midlet; if
                        // the request throws, this screen stays as it is.
                        midlet.platformRequest(midlet.pendingUrl);
                        midlet.destroyApp(false);
                        return;
                    } catch(Exception exception) {
                        return;
                    }
                }
                setScreen(30, true);
                return;
            }
            case 59:
                if((key & 0x20) == 0 && (key & 0x10) == 0)
                    break;

                // List position 0..4 becomes a GameData.globals[53] value of 1..5.
                GameData.globals[53] = menu.getSelection() + 1;
                setScreen(-1, false);
                vars[0] = 7;
                // Re-enters the 5000 countdown of phase 7 after loading resources for the chosen
                // language.
                vars[3] = 5000;
                engine.setLabels(null, null);
                // The reload puts the chosen language's text in place before phase 7 shows the
                // next splash.
                Resources.releaseResources();
                Resources.loadResources(this.getClass());
                Resources.freeGroup(1);
                Resources.loadGroup(1);
                engine.saveStore("redGMD");
                engine.endLoading();
            break;
        }
        } catch(Exception ex) {}
    }
    
    /**
     * Both visibility callbacks only call playSound(-1); update requests the clip again once its
     * conditions hold.
     */
    public final void hideNotify() {
        try {
            engine.playSound(-1);
        } catch(Exception exception) {
        }
    }
    
    public final void showNotify() {
        try {
            engine.playSound(-1);
        } catch(Exception exception) {
        }
    }
    
    /**
     * Builds the menu and dialog for screenId and records it in vars[7]; -1 closes both. It saves
     * the outgoing menu's selection in vars[6] and, with restoreSelection, selects the value
     * vars[6] held on entry. vars[4] stays 1 for the whole rebuild, so paint skips the menu and
     * handleKey ignores keys until it is cleared.
     */
    public final synchronized void setScreen(int screenId, boolean restoreSelection) {
        vars[4] = 1;

        try {
            // vars[6] holds the selection saved when the menu before the current one was left, so
            // restoreSelection restores one level back. Going from 34 to 33 restores the help item. Going
            // from 33 to 30 would restore the help page's value instead, which is why the caller
            // selects the main item itself.
            final int previousSelection = vars[6];

            // With no menu open, vars[6] keeps its value, so a saved row survives dialog-only
            // screens.
            if(menu != null)
                vars[6] = menu.getSelection();

            vars[7] = screenId;
            switch(screenId) {
                //////////////////////////////
                // EXIT
                //////////////////////////////
                case -1:
                    menu = null;
                    dialog = null;

                    // Back on the title, the left label returns to strings[175], the same one
                    // phase 9 sets.
                    if(vars[0] == 10)
                        engine.setLabels(Resources.strings[175], null);
                break;
                //////////////////////////////
                // MAIN MENU
                //////////////////////////////
                case 30: {
                    // Four fixed rows (strings[2], [4], [5] and [10]) plus one each for the comics
                    // and more-games flags; with both on there are 6.
                    int count = 4;
                    int next = 0;

                    if(engine.comicsEnabled)
                        count++;

                    if(engine.moreGamesEnabled)
                        count++;

                    final String[] items = new String[count];
                    items[next++] = Resources.strings[2];

                    if(engine.comicsEnabled)
                        items[next++] = Resources.strings[3];

                    items[next++] = Resources.strings[4];
                    items[next++] = Resources.strings[5];

                    if(engine.moreGamesEnabled)
                        items[next++] = Resources.strings[7];

                    items[next] = Resources.strings[10];

                    dialog = null;
                    menu = new ListMenu(Resources.strings[0], items, null, 1, 17);
                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                //////////////////////////////
                // OPTIONS MENU
                //////////////////////////////
                case 31: {
                    dialog = null;

                    final String[] items = {Resources.strings[32], Resources.strings[34], "  Language  "};
                    // Row 0 has three values (globals[17] on, globals[18] on, both off), row 1 two
                    // for globals[19] being 0 or 1, and row 2 five languages for globals[53]
                    // values 1 to 5.
                    final String[][] options = {{Resources.strings[30], Resources.strings[31], Resources.strings[32]}, {Resources.strings[34], Resources.strings[33]},
                            {Resources.strings[116], Resources.strings[117], Resources.strings[118], Resources.strings[119], Resources.strings[120]}};

                    menu = new ListMenu(Resources.strings[4], items, null, 1, 17);

                    for(int k = 0; k < options.length; k++)
                        menu.addOptions(k, options[k], 0);

                    if(GameData.globals[17] != 0)
                        menu.setOptionValue(0, 0);
                    if(GameData.globals[18] != 0)
                        menu.setOptionValue(0, 1);
                    if(GameData.globals[18] == 0 && GameData.globals[17] == 0)
                        menu.setOptionValue(0, 2);

                    // globals[19] is used directly as the option index, so only 0 and 1 match an
                    // entry.
                    menu.setOptionValue(1, GameData.globals[19]);
                    // Recorded so leaving the menu can tell whether GameData.globals[53] changed.
                    savedLanguage = GameData.globals[53]; // Compared on leaving the menu
                    // The options store GameData.globals[53] as 0..4.
                    menu.setOptionValue(2, GameData.globals[53] - 1);
                    
                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                case 33: {
                    final String[] items;

                    if(engine.comicsEnabled)
                        items = new String[] {Resources.strings[22], Resources.strings[23], Resources.strings[21], Resources.strings[24], Resources.strings[25], Resources.strings[26], Resources.strings[27], Resources.strings[28],
                                Resources.strings[29]};
                    else
                        items = new String[] {Resources.strings[22], Resources.strings[23], Resources.strings[21], Resources.strings[24], Resources.strings[25], Resources.strings[26], Resources.strings[28], Resources.strings[29]};

                    menu = new ListMenu(Resources.strings[5], items, null, 1, 17);
                    dialog = null;
                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                case 34: {
                    int selection;

                    // Help row 2 opens screen 51 rather than a page, so later rows shift down by
                    // one to index titles and helpText; with comics, row 3 (strings[24]) becomes
                    // selection 2.
                    if((selection = menu.getSelection()) > 2)
                        selection--;

                    final String[] titles;
                    final String[] pages;

                    if(engine.comicsEnabled) {
                        titles = new String[] {Resources.strings[22], Resources.strings[23], Resources.strings[24], Resources.strings[25], Resources.strings[26], Resources.strings[27], Resources.strings[28], Resources.strings[29]};
                        pages = Resources.helpText[selection];
                    } else {
                        titles = new String[] {Resources.strings[22], Resources.strings[23], Resources.strings[24], Resources.strings[25], Resources.strings[26], Resources.strings[28], Resources.strings[29]};

                        // Without music, the strings[27] page is absent, so from title 5 on the
                        // help text index skips one page. For example, list item 6 becomes
                        // selection 5, showing titles[5] = strings[28] with helpText[6].
                        if(selection > 4)
                            pages = Resources.helpText[selection + 1];
                        else
                            pages = Resources.helpText[selection];
                    }

                    try {
                        // The page titled strings[29] gets the MIDlet-Version property in place of
                        // the placeholder; pages is the array held in Resources.helpText, so the
                        // change stays for later visits.
                        if(titles[selection].equals(Resources.strings[29])) {
                            final String version;

                            if((version = midlet.getAppProperty("MIDlet-Version")) != null) {
                                for(int k = 0; k < pages.length; k++)
                                    pages[k] = Resources.replace(pages[k], "SET_VERSION_STRING", version);
                            }

                            final String internalVersion;

                            // The Internal-Version property, when present, replaces the whole last
                            // page rather than adding to it.
                            if((internalVersion = midlet.getAppProperty("Internal-Version")) != null)
                                pages[pages.length - 1] = "<BR><BR>" + internalVersion;
                        }
                    } catch(Exception exception) {}

                    // A page view has no item list; setItems gives it a title and pages, and only
                    // the right label strings[177] is shown.
                    menu = new ListMenu(Resources.strings[9], null, null, 1, 17);
                    menu.setItems(titles[selection], pages);
                    dialog = null;
                    engine.setLabels(null, Resources.strings[177]);
                break;
                }
                case 37: {
                    final String[] items = {Resources.strings[52], Resources.strings[53]};
                    menu = new ListMenu(null, items, null, 0, 17);
                    dialog = new Hud(Resources.strings[126]);
                    // Starts on row 1, so accepting without moving takes the second answer, which
                    // on screen 37 turns sound off.
                    menu.select(1);
                    menu.scrollTo(160);
                    // dialog.y depends on menu.scrollY, so it must be set after scrollTo places the menu.
                    // This keeps the message 5 pixels above the selected row.
                    dialog.y = menu.scrollY - dialog.height - 5;
                    engine.setLabels(Resources.strings[176], null);
                break;
                }
                //////////////////////////////
                // EXIT
                //////////////////////////////
                case 38: {
                    menu = null;

                    final String[] items = {Resources.strings[52], Resources.strings[53]};
                    menu = new ListMenu(null, items, null, 0, 17);
                    // The exit prompt also starts on row 1, which the key handler treats as
                    // returning to the main menu.
                    dialog = new Hud(Resources.strings[128]);
                    menu.select(1);
                    menu.scrollTo(160);
                    dialog.y = menu.scrollY - dialog.height - 5;
                    engine.setLabels(Resources.strings[176], null);
                break;
                }
                case 49:
                    menu = null;

                    // The request state is reset before the stamp is taken, so update's 30 s limit
                    // counts from this call.
                    midlet.resetRequest(true);
                    midlet.state[8] = (int) (0x7FFFFFFFL & System.currentTimeMillis()); // Start timeout clock
                    midlet.startRequest(10, null);

                    dialog = new Hud(Resources.strings[142]);
                    engine.setLabels(null, Resources.strings[185]);
                break;
                case 50:
                    menu = null;
                    dialog = new Hud(Resources.strings[143]);
                    // The retry prompt offers both labels: accept retries, back returns to phase
                    // 22.
                    engine.setLabels(Resources.strings[184], Resources.strings[185]);
                break;
                case 51: {
                    // Twelve entries, text[12] to text[23]; on accept the row index goes into
                    // globals[45] and globals[47].
                    final String[] items = {Resources.text[12], Resources.text[13], Resources.text[14], Resources.text[15], Resources.text[16], Resources.text[17], Resources.text[18],
                        Resources.text[19], Resources.text[20], Resources.text[21], Resources.text[22], Resources.text[23]};
                    menu = new ListMenu(Resources.strings[21], items, null, 1, 17);
                    dialog = null;

                    // An index outside 0 to 11 is not used and is left in globals[47].
                    if(GameData.globals[47] >= 0 && GameData.globals[47] < items.length) {
                        menu.select(GameData.globals[47]);
                        GameData.globals[47] = -1;
                    }

                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                case 52:
                    menu = null;
                    // Shown when option 0 is picked with less than 1000 in globals[41]; accept
                    // closes it and restores the phase 22 labels.
                    dialog = new Hud(Resources.strings[145]);
                    engine.setLabels(Resources.strings[182], null);
                break;
                case 53: {
                    dialog = null;

                    // Shows the resume point as plane-entry, both 1-based. For example,
                    // GameData.globals[48] = 7 shows "3-2".
                    final String[] items = {Resources.strings[81] + Integer.toString(1 + GameData.globals[48] / 3) + "-" + Integer.toString(1 + GameData.globals[48] % 3),
                        Resources.strings[82]};

                    menu = new ListMenu(Resources.strings[2], items, null, 1, 17);
                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                case 55:
                    menu = null;
                    // The text is built from GameData.globals[51] before it is cleared, so the message
                    // still shows the count.
                    dialog = new Hud(Resources.strings[149] + GameData.globals[51] + Resources.strings[150]);
                    GameData.globals[51] = 0;
                    engine.setLabels(Resources.strings[182], null);
                break;
                case 58: {
                    final String[] items = {Resources.strings[52], Resources.strings[53]};
                    // Same yes/no layout as screens 37 and 38; row 0 opens midlet.pendingUrl.
                    menu = new ListMenu(null, items, null, 0, 17);
                    dialog = new Hud(Resources.strings[129]);
                    menu.select(1);
                    menu.scrollTo(160);
                    dialog.y = menu.scrollY - dialog.height - 5;
                    engine.setLabels(Resources.strings[176], Resources.strings[177]);
                break;
                }
                case 59: {
                    menu = null;

                    final String[] items = {Resources.strings[116], Resources.strings[117], Resources.strings[118], Resources.strings[119], Resources.strings[120]};
                    // Five languages in the order of globals[53] values 1 to 5; the list starts on
                    // the first.
                    menu = new ListMenu(null, items, null, 0, 17);
                    menu.select(0);
                    dialog = null;
                    engine.setLabels(Resources.strings[182], null);
                break;
                }
            }

            // Screens that build no menu ignore restoreSelection.
            if(restoreSelection && menu != null)
                menu.select(previousSelection);

        } catch(Exception exception) {}
        
        // Cleared outside the try, so a rebuild that throws does not leave paint without the menu
        // and handleKey ignoring every key.
        vars[4] = 0;
    }
    
    /**
     * Paints the sky gradient, the grass strip and, in phase 10, the title art; the menu, picker,
     * picture and option phases all draw it first.
     */
    private void drawBackground(final Graphics graphics) {
        int tileX = 0, bandY = 0;

        try {
            // Forty 8-pixel bands cover the full 320-pixel height, and the grass is drawn over the
            // bottom afterwards.
            for(int gI = 0; gI < 40; gI++) { // Draw the gradient
                graphics.setColor(gradient[gI]);
                graphics.fillRect(0, bandY, 240, 8);
                bandY += 8;
            }
            
            for(; tileX < 240; tileX += Resources.spriteWidth(26)) // Draw the grass
                Resources.drawSprite(graphics, 26, tileX, 266);

            // Solid green fills y = 266 to 320, the bottom 54 pixels.
            graphics.setColor(0x197D0D);
            graphics.fillRect(0, 266, 240, 54);

            if(vars[0] == 10) {
                // While no menu screen is open, sprite 66 is centred on x = 40 and sprite 67 is
                // moved left by both halves of its width, so its right edge lands at about x =
                // 200; both stand on y = 293.
                if(vars[7] == -1) { // only if no menu
                    Resources.drawSprite(graphics, 66, 40 - (Resources.spriteWidth(66) / 2), 293 - Resources.spriteHeight(66));
                    Resources.drawSprite(graphics, 67, 200 - (Resources.spriteWidth(67) >> 1) - (Resources.spriteWidth(67) / 2), 293 - Resources.spriteHeight(67));
                }
                
                // Title sprite 83 is centred at y = 5, the same place phase 7 draws it.
                Resources.drawSprite(graphics, 83, (240 - Resources.spriteWidth(83)) / 2, 5);
            }
        } catch(Exception exception) {} 
    }
}
