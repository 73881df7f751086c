/*
 * Draws one frame of the game screen, with the layout chosen by the mode code in state[0]. Mode 15
 * draws a mini-map strip with HUD icons, modes 12 to 14 draw the scrolling field built from
 * rectangle, tiled-image and text layers, and modes 23 and 24 draw a box whose content list
 * appears over the background. Positions, counts and flags are read from the shared int array
 * state and from Display2.values, so the code that fills them must run before paint; many entries
 * hold 24.8 fixed-point values that are shifted right by 8 to get pixels. The background, sprite,
 * tiled-layer and path helpers run in a fixed order, so later layers cover earlier ones. The hud
 * and menu are drawn last unless state[4] is nonzero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint is the only shown method; between frames it changes nothing it owns except the row cursor
 * state[112].
 */
public final class GameController implements Screen {

    // ==== Oyun Motorunun Parçaları ====
    private SnoopyRedBaron game;
    private Display2 display;
    /**
     * May be null; paint checks before rendering it, after the hud so the menu lies on top.
     */
    private ListMenu menu;
    /**
     * May be null; paint checks before drawing it.
     */
    private Hud hud;

    // ==== Oyuna Ait Verileri Depolayan Diziler ====
    private int[] state = new int[380]; // Oyun için gerekli verilerin depolandığı dizi
    /*
     * 0 : oyun moduna göre iş yapan değişken
     *
     * 1 : kutu içeriği açık ise "true"
     *
     * 4 : "true" ise menü ve hud çizilmiyor
     *
     * 8 : oyun haritasının genişliği (MaxX)
     * 9 : oyun haritasının yüksekliği (MaxY)
     * 10 : kameranın x değeri
     * 11 : kameranın y değeri
     *
     * 15: haritanın bir tarafını gösteren çift sayı
     *
     * 49 : puan değeri
     * 64 : ana silahın tipi
     * 68 : ikinci silahın tipi
     *
     * 99 : listedeki toplam satır sayısı
     * 100 : ekranda gösterilen satır sayısı
     * 106 : yazı tipi indisi
     * 128 : map sprite hareketli renk deseni katman sayısı
     * 129 : map sprite hareketli imaj deseni katman sayısı
     * 130 : map sprite hareketli yazı katman sayısı
     * 116, 117 : arka plan renk indisleri
     * 115 : harita resimlerinden dilim sayısı
     * 214 : map spriteların elemanları eski value sprite Rumuzu index satırı
     * 245 : sprite rumuzu
     *
     * 112 : spritesheet item dizisinde okanan satır
     * 271 : oyuncunun sprite rumuzu
     *
     * 109 : canlanan düşmanın y pozisyonu
     * 110 : canlanan düşmanın rumuzu
     */
    public static boolean redrawNeeded = false;

    // ==== KATMANLAR ====
    private int[] cellsA;  // renkli dikdörtgen katmanı
    /**
     * Seven ints per entry: [1] holds the frame id in its low 12 bits, [2] and [3] hold the 24.8 x
     * and y, [4] and [5] hold the extra repeats across and down, and [6] is nonzero when visible;
     * only the first state[129] entries are drawn.
     */
    private int[] cellsB;  // döşenen imaj katmanı
    /**
     * Eleven ints per entry: [2] font, [3] and [4] 24.8 position, [6] 24.8 block height, [7]
     * alignment code, [8] line count, [9] first index into labels, [10] nonzero when visible; only
     * the first state[130] entries are drawn.
     */
    private int[] cellsC;  // yazı katmanı
    /**
     * Text lines that text-layer entries refer to by start index plus count.
     */
    private String[] labels;
    /**
     * Indexed by sprite id; paint reads x and y as 24.8 fixed point and attributes 6 to 10 as
     * anchor code, a flag, width, height and colour index.
     */
    private Sprite[] sprites;
    /**
     * Each row: [0] object type index, [1] position along the map's long axis, [2] cross-axis
     * position, [3] -1 to skip. The mini-map scan stops at the first row past the window, so rows
     * are expected to be sorted by [1].
     */
    private short[][] items;
    /**
     * attributes[0] of an entry decides whether items of that type appear on the mini-map; only
     * types 1 and 7 do.
     */
    private Sprite[] objectTypes = new Sprite[83];
    private int[][] paths2;
    /**
     * Map slices laid end to end across the mini-map strip; the first state[115] of them count
     * toward the total width.
     */
    private Image[] images;
    /**
     * Rows of up to three strings for the list in modes 23 and 24; rows state[75] through
     * state[75] + state[100] - 1 are shown.
     */
    private String[][] labels2 = new String[22][3];

    // ==== DİĞER ====
    private int labelRow = 0;

    /**
     * Called once per frame with the screen's Graphics.
     */
    @Override
    public final void paint (Graphics graphics) {
        // A single outer try: any exception skips the rest of the frame, including the hud and
        // menu.
        try {
            // Despite their names, these two also serve as plain drawing cursors in most modes.
            int xKamera = 0, yKamera = 0;
            switch (state[0]) {
                // Mode 15 draws the background layers, then a 240x40 mini-map strip and a HUD row
                // beneath it.
                case 15:	/**** MİNİ HARİTALI OYUN MODU ****/
                    graphics.setColor (Resources.colors[state[116]]);
                    // Resetting the clip first makes the fill cover the whole 240x320 screen,
                    // whatever clip was set before.
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    // Order matters: each later helper paints over the earlier ones.
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);

                    // If anything in the strip or HUD throws, the remaining HUD drawing is
                    // skipped, but the spawn banner below is still drawn.
                    try{
                        int rowCount = items.length;
                        // The visible window spans state[15] map units and starts a quarter window
                        // behind the camera. Example: camera 0x3200 (50) and state[15]=40 give
                        // minY 40 and maxY 80; with state[8]=70, maxY becomes 70 and minY 30.
                        int minY = (state[10] >> 8) - state[15] / 4;
                        if (minY < 0) minY = 0;
                        int maxY = minY + state[15];
                        // Clamped at the map end while the window length is kept; if the map is
                        // shorter than the window, minY goes negative.
                        if (maxY > state[8]) {
                            maxY = state[8];
                            minY = maxY - state[15];
                        }

                        // Total pixel width of the slices laid end to end.
                        int imagesWidth = 0;
                        for (int i = 0; i < state[115]; i++)
                            imagesWidth += images[i].getWidth();
                        // Scales minY from map units to slice pixels to get the start offset of
                        // the first slice. Example: minY 30, total width 700 and map length 70
                        // give -300.
                        yKamera = (-minY * imagesWidth) / state[8] + yKamera;

                        // Skips slices that lie wholly left of the screen, then draws until the
                        // strip passes x 240. The index is not bounded here; running past the
                        // array throws and is caught below.
                        int i = 0;
                        while (yKamera + images[i].getWidth() < 0)
                            yKamera += images[i++].getWidth();
                        while (yKamera < 240) {
                            // Anchor 20 is TOP|LEFT; the slices sit 3 px below the top.
                            graphics.drawImage (images[i], yKamera, 3, 20);
                            yKamera += images[i++].getWidth();
                        }

                        // state[112] is a cursor kept across frames. It moves forward past rows
                        // before minY, or back while the previous row is still after minY, so each
                        // frame starts near the first visible row without a full scan. The
                        // backward loop stops at index 1.
                        if (items[state[112]][1] < minY)
                            while (state[112] < rowCount && items[state[112]][1] < minY)
                                state[112]++;
                        else if (items[state[112]][1] > minY)
                            while (state[112] - 1 > 0 && items[state[112] - 1][1] > minY)
                                state[112]--;

                        // Stops at the first row at or beyond maxY.
                        for (int i2 = state[112]; i2 < rowCount && items[i2][1] < maxY; i2++) {
                            if (items[i2][3] == -1) continue;
                            short type = objectTypes[items[i2][0]].attributes[0];
                            if(type == 1 || type == 7){
                                short width, height, colorIndex;
                                // The sprite for an object type comes from the table of sprite ids
                                // starting at state[214].
                                int spriteRumuz = state[214 + items[i2][0]];
                                width = sprites[spriteRumuz].attributes[8];
                                height = sprites[spriteRumuz].attributes[9];
                                colorIndex = sprites[spriteRumuz].attributes[10];

                                // Sprites with no size or a negative colour index are left off the
                                // mini-map.
                                if (width > 0 && height > 0 && colorIndex >= 0) {
                                    // X ve Y değerlerini 240 x 40'lık mini harita düzleminde hesaplayalım
                                    int x2 = items[i2][1] - minY;
                                    int y2 = items[i2][2];
                                    // Maps the window length onto 240 px and the full map height
                                    // state[9] onto 40 px. Example: offset 20 in a 40-unit window
                                    // gives x 120; y 200 with state[9]=400 gives 20.
                                    x2 = (x2 * 240) / (maxY - minY);
                                    y2 = (y2 * 40) / state[9];

                                    // Anchor codes: 0 centre, 2 top centre, 3 top right, 4 middle
                                    // left, 5 middle right, 6 bottom left, 7 bottom centre, 8
                                    // bottom right; any other code keeps the top-left corner.
                                    switch (sprites[spriteRumuz].attributes[6]) {
                                        case 0: x2 -= width / 2; y2 -= height / 2; break;
                                        case 2: x2 -= width / 2;break;
                                        case 3: x2 -= width;	break;
                                        case 4:	y2 -= height / 2; break;
                                        case 5: x2 -= width; y2 -= height / 2; break;
                                        case 6: y2 -= height; break;
                                        case 7: x2 -= width / 2; y2 -= height; break;
                                        case 8: x2 -= width;	y2 -= height;	break;
                                    }
                                    // Matches the 3 px top margin of the slice strip.
                                    y2 += 3;
                                    graphics.setColor (Resources.colors[colorIndex]);
                                    graphics.fillRect(x2, y2, width, height);
                                }
                            }
                        }
                        // Drawn after the strip and dots, so it lies over them.
                        Resources.drawPanel (graphics, 5, 0, 0, 240, 45);
                        // The player marker uses sprite state[245], converted from 24.8 and scaled
                        // the same way; its x is measured against minY, so sprite x runs along the
                        // map's long axis.
                        int markerX = (sprites[state[245]].x >> 8) - minY;
                        int markerY = sprites[state[245]].y >> 8;
                        xKamera = (markerX * 240) / (maxY - minY);
                        yKamera = (markerY * 40) / state[9];

                        // Centres frame 245 on the point.
                        xKamera -= Resources.frameWidth (245) / 2;
                        yKamera -= Resources.frameHeight (245) / 2;
                        yKamera += 3;
                        // Keeps the marker near the strip. The replacement values differ from the
                        // tested bounds: y below 4 becomes 5, x below 0 becomes 5, and x above 240
                        // becomes 237.
                        if (yKamera < 4) yKamera = 5;
                        if (xKamera < 0) xKamera = 5;
                        if (xKamera > 240) xKamera = 237;
                        if (yKamera > 40) yKamera = 40;
                        Resources.drawFrame (graphics, 245, xKamera, yKamera);


                        // The HUD row starts at (5, 48), below the 45 px panel; xKamera then
                        // advances after each item.
                        xKamera = 5;
                        yKamera = 48;

                        Resources.drawFrame (graphics, 16, xKamera, yKamera);
                        xKamera += Resources.frameWidth (16) + 5;
                        // Shows the score over the value at Display2.values[86 + values[42]].
                        Resources.drawText (graphics, state[106], state[49] + " / " + Display2.values[86 + Display2.values[42]], xKamera, yKamera, Graphics.TOP | Graphics.LEFT);
                        // Advances by the width of a fixed sample string, so the icons after it
                        // keep their place as the numbers change length.
                        xKamera += Resources.textWidth(state[106], "000 / 000") + 5;

                        // Above 2000 the icon shows steadily; from 1 to 2000 it shows only while
                        // the value mod 500 is under 250, so it blinks as the value changes.
                        // Example: 1300 mod 500 is 300, hidden; 1100 mod 500 is 100, shown.
                        if (state[37] > 0 && (state[37] > 2000 || (state[37] % 500) < 250)) {
                            Resources.drawFrame(graphics, 18, xKamera, yKamera);
                            xKamera += Resources.frameWidth(18) + 2;
                            // state[19] picks a group of three frames starting at 409, 412 or 415,
                            // and state[64] picks within the group.
                            switch (state[19]) {
                                default:
                                    Resources.drawFrame(graphics, 409 + state[64], xKamera, yKamera);
                                    break;
                                case 3:
                                    Resources.drawFrame(graphics, 409 + 3 + state[64], xKamera, yKamera);
                                    break;
                                case 4:
                                    Resources.drawFrame(graphics, 409 + 6 + state[64], xKamera, yKamera);
                                    break;
                            }
                            // Advances by the width of frame 415, whichever frame was drawn.
                            xKamera += Resources.frameWidth (409 + 6) + 5;
                        } else {
                            // When the icon is hidden, the cursor still advances by the same
                            // amount, so the second icon does not jump.
                            xKamera += Resources.frameWidth (18) + 2 + Resources.frameWidth (409 + 6) + 5;
                        }
                        // The second weapon icon, frame 246 + state[68], follows the same
                        // steady-then-blink rule on state[38].
                        if (state[38] > 0) {
                            if (state[38] > 2000 || (state[38] % 500) < 250)
                                Resources.drawFrame (graphics, 246 + state[68], xKamera, yKamera);
                        }

                        // Frame 251 is right-aligned to end at x 235, and frame 250 sits 2 px to
                        // its left; their positions are fixed, and each is drawn only when its
                        // Display2 flags are nonzero.
                        xKamera = 235 - Resources.frameWidth (251);
                        if (Display2.values[19] != 0) Resources.drawFrame (graphics, 251, xKamera, yKamera);
                        xKamera = xKamera - (2 + Resources.frameWidth (250));
                        if (Display2.values[17] != 0 || Display2.values[18] != 0) {
                            Resources.drawFrame (graphics, 250, xKamera, yKamera);
                        }
                    }catch (Exception ex) {
                    }

                    // A negative state[109] means no banner. Otherwise it is centred across the
                    // screen at y state[109]; state[110] values of 7 and above all use frame 449.
                    if (state[109] >= 0) {
                        xKamera = (240 - Resources.frameWidth(449)) / 2;
                        yKamera = state[109] - Resources.frameHeight(449) / 2;
                        if (state[110] >= 7) Resources.drawFrame (graphics, 449, xKamera, yKamera);
                        else Resources.drawFrame (graphics, 449 + state[110], xKamera, yKamera);
                    }
                    break;
                case 12:
                case 13:
                // Modes 12 to 14 draw the play field from the three layer arrays; mode 14 also
                // adds a grey border and mode 13 adds two numbers.
                case 14:	/**** OYUN MODU ****/
                    // With no layers of any kind, nothing is drawn and the static flag is raised;
                    // the break still lets the hud and menu draw.
                    if (state[128] == 0 && state[129] == 0 && state[130] == 0) {
                        redrawNeeded = true;
                        break;
                    }

                    // Camera position converted from 24.8 fixed point to pixels.
                    xKamera = state[10] >> 8;
                    yKamera = state[11] >> 8;

                    // Mode 14 clears a white area 250 wide at the camera position; the other modes
                    // clear the whole screen with colour state[117].
                    if (state[0] == 14) {
                        graphics.translate(-0, -0);
                        graphics.setColor (0xffffff);
                        graphics.setClip (xKamera, yKamera, 250, 320);
                        graphics.fillRect (xKamera, yKamera, 250, 320);
                        graphics.translate(0, 0);
                    } else {
                        graphics.translate(-0, -0);
                        graphics.setColor (Resources.colors[state[117]]);
                        graphics.setClip (0, 0, 240, 320);
                        graphics.fillRect (0, 0, 240, 320);
                    }

                    int kamerax = 0;
                    int kameray = 0;

                    if (state[0] == 14) {
                        // Display2.values[37] acts as a scale in 1/256 steps; the board is 3712 +
                        // 128 units wide and is centred. Example: scale 16 gives 232 + 8 = 240, so
                        // kamerax is 0; scale 8 gives 120, so kamerax is 60.
                        kamerax = 240 - ((3712 * Display2.values[37] >> 8) + (128 * Display2.values[37] >> 8));
                        kamerax = kamerax / 2;
                        graphics.translate (kamerax, 0);
                        // Line height for font 1, plus a 2 px gap.
                        int dh = 2 + Resources.fontHeight (1);

                        // Takes the line count of the first visible text entry only, because of
                        // the break.
                        int min = 0;
                        for (int i2 = 0; i2 < state[130]; i2++) {
                            if (cellsC[i2 * 11 + 10] == 0) continue;
                            min += cellsC[i2 * 11 + 8];
                            break;
                        }

                        // Subtracts the board height (128 + 2560 units) plus 13 px, then the
                        // height of that first text block. A negative result shifts everything up
                        // so the bottom fits. Example: scale 16 gives 139, and 10 lines at a dh of
                        // 14 give -1.
                        kameray = 320 - ((128 * Display2.values[37] >> 8) + (2560 * Display2.values[37] >> 8) + 15 - 2);
                        kameray = kameray - min * dh;
                        if (kameray < 0) graphics.translate (0, kameray);
                        else kameray = 0;
                    } else {
                        // Other modes use 14.5 px per scale step across and 15 down. Example:
                        // scale 16 gives width 232, so kamerax is 4, and kameray is 80, which
                        // resets to 0.
                        kamerax = 240 - (29 * Display2.values[37] / 2);
                        kamerax = kamerax / 2;
                        graphics.translate (kamerax, 0);
                        kameray = 320 - (15 * Display2.values[37]);
                        if (kameray < 0) graphics.translate (0, kameray);
                        else kameray = 0;
                    }

                    // Clip in translated coordinates: the screen area plus 50 px below.
                    graphics.setClip (-kamerax, -kameray, 240, 370);

                    // Eight ints per rectangle: [1] fill colour, [2] to [5] the 24.8 x, y, width
                    // and height, [6] outline colour (negative for none), [7] visibility. j << 3 |
                    // k equals j*8 + k because k is below 8.
                    for (int j = 0; j < state[128]; j++) {
                        if (cellsA[j << 3 | 7] == 0) continue;
                        // The clip and the fill start 5 px further left with 5 px more width, so
                        // the right edge stays put; the outline below uses the unshifted x.
                        graphics.setClip (
                                (cellsA[j << 3 | 2] >> 8) - (xKamera + 5),
                                (cellsA[j << 3 | 3] >> 8) - yKamera,
                                (cellsA[j << 3 | 4] >> 8) + 5,
                                (cellsA[j << 3 | 5] >> 8));
                        graphics.setColor (cellsA[j << 3 | 1]);
                        graphics.fillRect (
                                (cellsA[j << 3 | 2] >> 8) - (xKamera + 5),
                                (cellsA[j << 3 | 3] >> 8) - yKamera,
                                (cellsA[j << 3 | 4] >> 8) + 5,
                                (cellsA[j << 3 | 5] >> 8));
                        if (cellsA[j << 3 | 6] >= 0) {
                            graphics.setColor (cellsA[j << 3 | 6]);
                            graphics.drawRect (
                                    (cellsA[j << 3 | 2] >> 8) - xKamera,
                                    (cellsA[j << 3 | 3] >> 8) - yKamera,
                                    (cellsA[j << 3 | 4] >> 8) - 1,
                                    (cellsA[j << 3 | 5] >> 8) - 1);
                        }

                        // Widens the clip again after each rectangle so the next clip starts from
                        // a full area.
                        graphics.setClip (0, 0, 240, 370);
                    }

                    for (int j = 0; j < state[129]; j++) {
                        // Hidden entries are skipped.
                        if (cellsB[j * 7 + 6] == 0) continue;

                        // Only the low 12 bits hold the frame id.
                        int rumuz = cellsB[j * 7 + 1] & 0xfff;
                        int x2 = cellsB[j * 7 + 2] >> 8;
                        int y2 = cellsB[j * 7 + 3] >> 8;
                        // The frame repeats count + 1 times in each direction, so counts of 0 draw
                        // one frame.
                        for (int i2 = 0; i2 < (cellsB[j * 7 + 4] + 1); i2++)
                            for (int j2 = 0; j2 < (cellsB[j * 7 + 5] + 1); j2++)
                                Resources.drawFrame (graphics, rumuz,
                                        x2 + i2 * Resources.frameWidth (rumuz) - xKamera,
                                        y2 + j2 * Resources.frameHeight (rumuz) - yKamera);
                    }

                    // Sprites go over the rectangles and tiles, and under the texts.
                    drawSprites (graphics);
                    // Mode 14 draws a grey frame around the board.
                    if(state[0]==14)
                    {
                        graphics.setColor (0xffffff);



                        graphics.setClip(-kamerax, 0, 250, 370);

                        graphics.setColor (0x999999);

                        // Border pieces in board units, scaled and shifted by the camera: a top
                        // bar 4096x128, left and right bars 128 wide and 2816 tall, a bottom bar
                        // from 2688 down, and an outline at (128,128) sized 3584x2560.
                        int x0 = (0 * Display2.values[37] >> 8) - xKamera;
                        int x1 = (0 * Display2.values[37] >> 8) - xKamera;
                        int x2 = (3712 * Display2.values[37] >> 8) - xKamera - 1;
                        int x3 = (0 * Display2.values[37] >> 8) - xKamera;
                        int x4 = (128 * Display2.values[37] >> 8) - xKamera;

                        int y0 = (0 * Display2.values[37] >> 8) - yKamera;
                        int y1 = (0 * Display2.values[37] >> 8) - yKamera;
                        int y2 = (0 * Display2.values[37] >> 8) - yKamera;
                        int y3 = (2688 * Display2.values[37] >> 8) - yKamera;
                        int y4 = (128 * Display2.values[37] >> 8) - yKamera;

                        int w0 = 4096 * Display2.values[37] >> 8;
                        int w1 = 128 * Display2.values[37] >> 8;
                        int w2 = (128 * Display2.values[37] >> 8) + 1;
                        int w3 = 4096 * Display2.values[37] >> 8;
                        int w4 = (3584 * Display2.values[37] >> 8) - 1;


                        int h0 = 128 * Display2.values[37] >> 8;
                        int h1 = 2816 * Display2.values[37] >> 8;
                        int h2 = 2816 * Display2.values[37] >> 8;
                        // Runs the bottom bar to screen y 320, counting the vertical translate.
                        int h3 = 320 - y3 - kameray;
                        int h4 = (2560 * Display2.values[37] >> 8) - 1;

                        // çerçeve ekranın sol kenarından taşıyorsa içeri kaydır
                        if (kamerax < -(128 * Display2.values[37] >> 8) + 3) {
                            // When the left bar would end less than 3 px into the screen, dx is
                            // the shortfall: the left pieces move right, the right bar moves left,
                            // and the outline narrows by twice dx.
                            int dx = -(128 * Display2.values[37] >> 8) + 3 - kamerax;
                            x0 += dx;
                            x1 += dx;
                            x2 -= dx;
                            x3 += dx;
                            x4 += dx;
                            w4 -= dx << 1;
                        }

                        // çerçeve ekranın üst kenarından taşıyorsa aşağı kaydır
                        if (y0 + kameray + h0 < 3) {
                            // When the top bar would end above screen y 3, the top bar and the
                            // outline move down by dy, and the outline shortens by dy.
                            int dy = 3 - (y0 + kameray + h0);
                            y0 += dy;
                            y4 += dy;
                            h4 -= dy;
                        }



                        graphics.fillRect (x0, y0,
                                w0, h0);
                        graphics.fillRect (x1, y1,
                                w1, h1);
                        graphics.fillRect (x2, y2,
                                w2, h2);
                        graphics.fillRect (x3, y3,
                                w3, h3);


                        // The outline is drawn in black over the grey pieces.
                        graphics.setColor(0x000000);
                        graphics.drawRect(x4, y4, w4, h4);
                    }

                    // Mode 13 shows two numbers over the field.
                    if(state[0]==13)
                    {
                        // Only when the player sprite state[271] has attributes[7] equal to 1.
                        if(sprites[state[271]].attributes[7]==1) {
                            // Value at Display2.values[110 + values[43]].
                            int h = Display2.values[110 + Display2.values[43]];
                            String s23 = Integer.toString(h);

                            int textY = 3328*Display2.values[37] >> 8;
                            // Its y is 3328 units, or 512 when Display2.values[46] is 2.
                            if(Display2.values[46]==2) textY=512*Display2.values[37] >> 8;

                            graphics.translate(-0, -0);
                            // state[127] is shown in whole units at (128,128) with anchor 20
                            // (TOP|LEFT). The second number uses anchor 24 (TOP|RIGHT) at x 3840
                            // and is offset by the camera only in y.
                            Resources.drawText (graphics, 2, Integer.toString(state[127]>>8 ), 128*Display2.values[37] >> 8, 128*Display2.values[37] >> 8, 20);



                            graphics.translate(-0, -0);
                            Resources.drawText (graphics, 2, s23, 3840*Display2.values[37] >> 8,
                                    textY-yKamera, 24);
                        }
                    }

                // Only the translate depends on the mode; the text loop below runs for modes 12,
                // 13 and 14.
                if (state[0] == 14)
                    graphics.translate (-kamerax, 0);

                    // Text layer: each visible entry prints its lines from labels.
                    for (int j = 0; j < state[130]; j++) {
                        if (cellsC[j * 11 + 10] == 0) continue;
                        int x2 = (cellsC[j * 11 + 3] >> 8) - xKamera;
                        int y2 = (cellsC[j * 11 + 4] >> 8) - yKamera;
                        // Block height in pixels. Lines are placed every dh pixels while the
                        // offset stays within it, and never past the entry's line count.
                        int dy = cellsC[j * 11 + 6] >> 8;
                        int fontType = cellsC[j * 11 + 2];
                        // Copies labels from index [9] for [8] entries.
                        String[] dizi = new String[cellsC[j * 11 + 8]];
                        int index = 0;
                        for (int i2 = cellsC[j * 11 + 9]; i2 < (cellsC[j * 11 + 9] + dizi.length); i2++)
                            dizi[index++] = labels[i2];
                        int i2 = 0;
                        int dh = 2 + Resources.fontHeight (fontType);
                        int anchor = 0;
                        // Alignment code 0 centres, 5 right-aligns, and any other code
                        // left-aligns.
                        if (cellsC[j * 11 + 7] == 0) anchor = Graphics.TOP | Graphics.HCENTER;
                        else if (cellsC[j * 11 + 7] == 5) anchor = Graphics.TOP | Graphics.RIGHT;
                        else anchor = Graphics.TOP | Graphics.LEFT;
                        // Example: dy 30 and dh 14 give offsets 0, 14 and 28, so at most three
                        // lines.
                        for (int i = 0; i <= dy; i += dh) {
                            Resources.drawText (graphics, fontType, dizi[i2++], x2, y2 + i, anchor);
                            if (i2 >= dizi.length) break;
                        }
                    }

                // For the other modes this undoes the horizontal translate; mode 14 already undid
                // it before the texts.
                if (state[0] == 14) {
                    graphics.translate (0, 0);
                        graphics.translate (0, 0);
                } else {
                    graphics.translate (-kamerax, 0);
                        graphics.translate (0,  0);
                }
                // Undoes the upward shift, so the hud and menu draw in screen coordinates.
                if (kameray < 0) graphics.translate (0, -kameray);
                break;
                // Box screen: the background layers, then, when state[1] is nonzero, a panel at
                // state[60..63] (x, y, width, height) with a title, icons and a three-column list.
                case 23:
                    graphics.setColor (Resources.colors[state[116]]);
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);

                    if (state[1] != 0) {
                        Resources.drawPanel (graphics, 9, state[60], state[61], state[62], state[63]);
                        xKamera = state[60] + 10;
                        yKamera = state[61] + 10 + Resources.fontHeight (2) / 2;
                        Resources.drawText (graphics, 2, Resources.texts[13], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);

                        // Five copies of frame 18, stepping 4 px left from the panel's inner right
                        // edge, overlap one another.
                        xKamera = state[60] + state[62] - 10 - Resources.frameWidth (18);
                        yKamera -= Resources.frameHeight (18) / 2;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera);

                        xKamera = state[60] + 10;
                        yKamera = state[61] + 15 + Resources.fontHeight (2);

                        // The list panel is 4 plus the font 1 height per visible row, plus 4.
                        Resources.drawPanel (graphics, 6, xKamera, yKamera, state[62] - 10 - 10, state[100] * (4 + Resources.fontHeight (1)) + 4);
                        yKamera += 2;
                        for (int i = 0; i < state[100]; i++) {
                            int ySatir = yKamera + 2 + Resources.fontHeight (1) / 2;

                            int xSatir = state[60] + 10 + 4;
                            // Column one is at the left, column two is offset by state[124], and
                            // column three is right-aligned at the inner edge; rows start at
                            // state[75].
                            Resources.drawText (graphics, 0, labels2[i + state[75]][0], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + 10 + 4 + 5 + state[124];
                            Resources.drawText (graphics, 0, labels2[i + state[75]][1], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + state[62] - 10 - 4;
                            Resources.drawText (graphics, 1, labels2[i + state[75]][2], xSatir, ySatir, Graphics.VCENTER | Graphics.RIGHT);

                            yKamera = ySatir + 2 + Resources.fontHeight (1) / 2;
                            // Separators go between rows, not after the last one.
                            if (i < state[100] - 1) {
                                graphics.setColor (0xcacaca);
                                graphics.drawLine (state[60] + 10 + 2, yKamera, state[60] + state[62] - 10 - 2, yKamera);
                            }
                        }

                        // Drawn only when some rows are hidden, which also keeps the divisor
                        // nonzero. Example: 10 rows, 4 visible and start 3 give 50 percent.
                        if(state[100]!=state[99])
                            Resources.drawBar (graphics, 240 - state[60] / 2, state[61], state[63], 100 * state[75] / (state[99] - state[100]));

                        // Centres frame 18, a 5 px gap and the count text across the screen,
                        // halfway down the space above the panel.
                        xKamera = 240
                                - Resources.frameWidth (18) - 5
                                - Resources.textWidth(state[106], "x" + Display2.values[41]);
                        xKamera = xKamera / 2;
                        yKamera = state[61] / 2;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera - Resources.frameHeight (18) / 2);

                        xKamera += Resources.frameWidth (18) + 5;
                        Resources.drawText (graphics, state[106], "x" + Display2.values[41], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
                // Same layout as mode 23, with a count beside the title and a two-column list.
                case 24:
                    graphics.setColor (Resources.colors[state[116]]);
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);

                    if (state[1] != 0) {
                        Resources.drawPanel (graphics, 9, state[60], state[61], state[62], state[63]);
                        xKamera = state[60] + 10;
                        yKamera = state[61] + 10 + Resources.fontHeight (2) / 2;
                        Resources.drawText (graphics, 2, Resources.texts[37], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                        xKamera += 5 + Resources.textWidth (2, Resources.texts[37]);
                        // When the first row's label equals texts[78], the count reads x0;
                        // otherwise it shows labelRow.
                        if (Resources.texts[78].equals (labels2[0][0]))  Resources.drawText(graphics, 1, "x0", xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                        else Resources.drawText (graphics, 1, "x" + labelRow, xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);

                        // Frame 408 is right-aligned at the panel's inner edge, centred on the
                        // title line.
                        Resources.drawFrame (graphics, 408, state[60] + state[62] - 10 - Resources.frameWidth (408), yKamera - Resources.frameHeight (408) / 2);

                        xKamera = state[60] + 10;
                        yKamera += Resources.fontHeight (2) / 2 + 5;

                        Resources.drawPanel (graphics, 6, xKamera, yKamera, state[62] - 10 - 10, state[100] * (4 + Resources.fontHeight (1)) + 4);
                        yKamera += 2;
                        for (int i = 0; i < state[100]; i++) {
                            int ySatir = yKamera + 2 + Resources.fontHeight (1) / 2;
                            int xSatir = state[60] + 10 + 6;
                            Resources.drawText (graphics, 0, labels2[i + state[75]][0], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + state[62] - 10 - 6;
                            Resources.drawText (graphics, 1, labels2[i + state[75]][1], xSatir, ySatir, Graphics.VCENTER | Graphics.RIGHT);

                            yKamera = ySatir + 2 + Resources.fontHeight (1) / 2;
                            if (i < state[100] - 1) {
                                graphics.setColor (0xcacaca);
                                graphics.drawLine (state[60] + 10 + 2, yKamera, state[60] + state[62] - 10 - 2, yKamera);
                            }
                        }

                        if(state[100]!=state[99])
                            Resources.drawBar (graphics, 240 - state[60] / 2, state[61], state[63], 100 * state[75] / (state[99] - state[100]));

                        xKamera = 240 - Resources.frameWidth (18) - 5 - Resources.textWidth(state[106], "x" + Display2.values[41]);
                        xKamera = xKamera / 2;
                        yKamera = state[61] / 2;
                        Resources.drawFrame (graphics, 18, xKamera, yKamera - Resources.frameHeight (18) / 2);

                        xKamera += Resources.frameWidth (18) + 5;
                        Resources.drawText (graphics, state[106], "x" + Display2.values[41], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
            }

            // Nonzero state[4] hides both overlays.
            if (state[4] == 0) {
                if (hud != null)
                    hud.paint (graphics);
                if (menu != null)
                    menu.render (graphics);
            }
        }catch(Exception ex){}
    }


}
