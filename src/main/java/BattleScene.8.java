/*
 * Runs the scrolling battle view: sprites live in fixed per-type pools of ShortTable slots,
 * positions are 8.8 fixed point, and state holds the view origin, counters and the pool tables.
 * triggerColliders walks the x-sorted colliders near sprites[state[243]] and calls spawnSprite.
 * spawnSprite claims a free pool slot, places it and calls applySpriteFrame to write its frames
 * into drawQueue. setSpriteState changes a sprite's mode and releases its collider. Drawing runs
 * drawBands and drawSegments for the background; sortDrawOrder must run before drawSprites, which
 * reads the sorted, -1-terminated drawOrder list.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScene implements Widget
{
    private SnoopyRedBaron game;
    private GameConfig      display;
    private Controls        renderer;

    /**
     * The code reads state[t + 131] as the slot count and state[t + 211] as the first sprite slot
     * for type t, so types 0 to 79 fill indices 131 to 290. state[10] and state[11] hold the view
     * origin in 8.8 fixed point.
     */
    private int[] state = new int[ 371 ];
    public static boolean loaded = false;

    private int[][][]       script;

    private int[]           effects;
    private int[]           tiledSprites;
    private int[]           dialogs;
    private String[]        dialogText;
    private ShortTable[]    sprites;
    /**
     * Rows of [type, x in pixels, y in pixels, flag]. The flag is 0 while the entry may spawn, 1
     * once its sprite is live, and -1 when it must never spawn again.
     */
    private short[][]       colliders;
    /**
     * One entry per sprite type 0 to 79; spawnSprite copies data[29] from the type's entry.
     */
    private ShortTable[]    templates = new ShortTable[ 80 ];

    /**
     * segments rows are [kind, slope, step width, start x, start y], ordered by start x. drawQueue
     * rows are [frame, x, y, layer, variant, 0, visible], and a negative frame or a zero visible
     * field hides the row.
     */
    private short[][]       segments, drawQueue;
    /**
     * Indices into drawQueue in paint order, ended by -1. sortDrawOrder writes it and drawSprites
     * reads it, so it needs one slot more than the number of visible rows.
     */
    private short[]         drawOrder;
    /**
     * Rows of [color, height in pixels], stacked from y = 0 downward by drawBands.
     */
    private int[][]         bands;

    /**
     * Entry k is the threshold for 5k degrees. getAngle compares a 256-scaled ratio |dy| / |dx|
     * against it, so the table must stay ascending.
     */
    private final int[] angleTable =
    {
         0,   22,   45,   68,   93,  119,  147,  179,
       214,  255,  305,  365,  443,  548,  703,  955,
      1451, 2926
    };

    public static boolean   paused = false;

    /**
     * Spawns sprites for collider entries whose x lies in a window around sprites[state[243]]. The
     * window runs from its x minus state[13] to its x plus state[12], both shifted from 8.8 to
     * pixels, and the break relies on colliders being sorted by x. Example: x = 25600 with
     * state[13] = 4096 gives (21504 >> 8) = 84, so entries left of pixel 84 are skipped.
     */
    private void triggerColliders()
    {
        try
        {
            int              i = 0, n = colliders.length;
            short            fromX = (short)( (sprites[ state[ 243 ] ].x - state[ 13 ]) >> 8 ),
                             toX = (short)( (sprites[ state[ 243 ] ].x + state[ 12 ]) >> 8 );
            short            type;
            int              spawned;

            while  ( (i < n) && (colliders[ i ][ 1 ] < fromX) ) i++;

            // When every entry lies left of fromX, the scan above ends at n and nothing spawns.
            for  ( ; i < n; i++ )
            {
                if  ( colliders[ i ][ 1 ] > toX ) break;
                type = colliders[ i ][ 0 ];
                // Only entries with flag 0 spawn. A failed spawn, such as a full pool, leaves the
                // flag at 0, so the entry is tried again on a later pass.
                if  ( (colliders[ i ][ 3 ] == 0) && 
                      ( (spawned = spawnSprite( type, i, colliders[ i ][ 1 ] << 8, colliders[ i ][ 2 ] << 8 )) != -1) )
                {
                    // A type-4 sprite marks its entry -1, so that entry never spawns again, even
                    // after the sprite is released.
                    colliders[ i ][ 3 ] = 1;
                    if  ( sprites[ spawned ].data[ 0 ] == 4 )
                        colliders[ i ][ 3 ] = -1;
                }
            }
        }
        catch  ( Exception e )
        {

        }
    }

    // Fills the sprite's draw-queue slots with the frames for its current state.
    private void applySpriteFrame( int id )
    {
        try
        {
            // Reads the kind from data[0], the mode from data[7], the draw layer from data[15],
            // and the drawQueue slot range from data[14] to data[14] + data[13] - 1. data[13] must
            // be at least the number of frames the kind's case writes; otherwise the write throws,
            // is caught, and drawQueue stays unchanged.
            short   mode = sprites[ id ].data[ 7 ], layer = sprites[ id ].data[ 15 ];
            short   n = sprites[ id ].data[ 13 ],
                    first = sprites[ id ].data[ 14 ];
            short[] frames = new short[ n ];
            int     i;

            // Slots start at -1, so any slot a mode does not fill ends up hidden. For every kind,
            // mode 0 leaves all slots hidden.
            for  ( i = 0; i < n; i++ )
            { frames[ i ] = -1; }

            switch  ( sprites[ id ].data[ 0 ] )
            {
                case  0:
                      if  ( mode == 2 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 32 ];
                          frames[ 1 ] = sprites[ id ].data[ 33 ];
                          frames[ 2 ] = sprites[ id ].data[ 34 ];
                          frames[ 3 ] = sprites[ id ].data[ 35 ];
                          frames[ 4 ] = sprites[ id ].data[ 36 ];
                      }
                      else
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 27 ];
                          frames[ 1 ] = sprites[ id ].data[ 28 ];
                          frames[ 2 ] = sprites[ id ].data[ 29 ];
                          frames[ 3 ] = sprites[ id ].data[ 30 ];
                          frames[ 4 ] = sprites[ id ].data[ 31 ];
                      }
                      break;
                case  1:
                      if  ( mode == 3 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 33 ];
                          frames[ 1 ] = sprites[ id ].data[ 34 ];
                          frames[ 2 ] = sprites[ id ].data[ 35 ];
                          frames[ 3 ] = sprites[ id ].data[ 36 ];
                          frames[ 4 ] = sprites[ id ].data[ 37 ];
                      }
                      else
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 28 ];
                          frames[ 1 ] = sprites[ id ].data[ 29 ];
                          frames[ 2 ] = sprites[ id ].data[ 30 ];
                          frames[ 3 ] = sprites[ id ].data[ 31 ];
                          frames[ 4 ] = sprites[ id ].data[ 32 ];
                      }
                      break;
                case  2:
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 24 ];
                          frames[ 1 ] = sprites[ id ].data[ 25 ];
                          frames[ 2 ] = sprites[ id ].data[ 26 ];
                          frames[ 3 ] = sprites[ id ].data[ 27 ];
                      }
                      break;
                case  3:
                      if  ( mode == 10 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 34 ];
                          frames[ 1 ] = sprites[ id ].data[ 35 ];
                      }
                      else if   ( mode == 11 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 36 ];
                          frames[ 1 ] = sprites[ id ].data[ 37 ];
                      }
                      else if   ( mode == 12 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 38 ];
                          frames[ 1 ] = sprites[ id ].data[ 39 ];
                      }
                      else if   ( mode == 14 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 40 ];
                          frames[ 1 ] = sprites[ id ].data[ 41 ];
                      }
                      else if   ( mode == 13 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 42 ];
                          frames[ 1 ] = sprites[ id ].data[ 43 ];
                      }
                      else if   ( mode == 15 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 44 ];
                          frames[ 1 ] = sprites[ id ].data[ 45 ];
                      }
                      else
                      if  ( (mode != 0) && ((sprites[ id ].data[ 7 ] != 9) || ((sprites[ id ].data[ 11 ] % 300) >= 150)) )
                          frames[ 0 ] = (short)(sprites[ id ].data[ 33 ] + (short)(((state[ 23 ] << 8) / 2560) >> 8));
                      break;
                case  4:
                      if  ( mode == 7 )
                      {
                          // Kind 4 also swaps the layer: it uses data[31] in mode 7 and data[21]
                          // in modes 1 and 2.
                          layer = sprites[ id ].data[ 31 ];
                          frames[ 0 ] = sprites[ id ].data[ 39 ];
                          frames[ 1 ] = sprites[ id ].data[ 40 ];
                          frames[ 2 ] = sprites[ id ].data[ 41 ];
                      }
                      else
                      if  ( (mode == 1) || (mode == 2) )
                      {
                          layer = sprites[ id ].data[ 21 ];
                          frames[ 0 ] = sprites[ id ].data[ 36 ];
                          frames[ 1 ] = sprites[ id ].data[ 37 ];
                          frames[ 2 ] = sprites[ id ].data[ 38 ];
                      }
                      break;
                case  5:
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 23 ];
                          frames[ 1 ] = sprites[ id ].data[ 24 ];
                          frames[ 2 ] = sprites[ id ].data[ 25 ];
                          frames[ 3 ] = sprites[ id ].data[ 26 ];
                      }
                      break;
                case  6:
                      if  ( mode != 0 )
                      { frames[ 0 ] = sprites[ id ].data[ 21 ]; }
                      break;
                case  7:
                      if  ( mode == 2 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 29 ];
                          frames[ 1 ] = sprites[ id ].data[ 30 ];
                          frames[ 2 ] = sprites[ id ].data[ 31 ];
                          frames[ 3 ] = sprites[ id ].data[ 32 ];
                      }
                      else
                      if  ( mode == 5 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 33 ];
                          frames[ 1 ] = sprites[ id ].data[ 34 ];
                          frames[ 2 ] = sprites[ id ].data[ 35 ];
                          frames[ 3 ] = sprites[ id ].data[ 36 ];
                      }
                      else
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 25 ];
                          frames[ 1 ] = sprites[ id ].data[ 26 ];
                          frames[ 2 ] = sprites[ id ].data[ 27 ];
                          frames[ 3 ] = sprites[ id ].data[ 28 ];
                      }
                      break;
                case  8:
                      if  ( mode != 0 )
                      {
                          frames[ 0 ] = sprites[ id ].data[ 21 ];
                          frames[ 1 ] = sprites[ id ].data[ 22 ];
                          frames[ 2 ] = sprites[ id ].data[ 23 ];
                      }
                      break;
                case  9:
                      if  ( mode != 0 )
                      {
                          // The first frame gets the same state[23]-driven offset as kind 3 only
                          // when data[1] == 60 and the base frame lies in 4182..4217.
                          if  ( sprites[ id ].data[ 1 ] == 60 )
                          {
                              short b = sprites[ id ].data[ 23 ];
                              if  ( (b >= 4182) && (b <= 4217) )
                              { frames[ 0 ] = (short)( b + (short)(((state[ 23 ] << 8) / 2560) >> 8) ); }
                              else frames[ 0 ] = b;
                          }
                          else frames[ 0 ] = sprites[ id ].data[ 23 ];
                          frames[ 1 ] = sprites[ id ].data[ 24 ];
                          frames[ 2 ] = sprites[ id ].data[ 25 ];
                          frames[ 3 ] = sprites[ id ].data[ 26 ];
                          frames[ 4 ] = sprites[ id ].data[ 27 ];
                          frames[ 5 ] = sprites[ id ].data[ 28 ];
                          frames[ 6 ] = sprites[ id ].data[ 29 ];
                          frames[ 7 ] = sprites[ id ].data[ 30 ];
                          frames[ 8 ] = sprites[ id ].data[ 31 ];
                          frames[ 9 ] = sprites[ id ].data[ 32 ];
                      }
                      break;
            }

            // Each shown row gets the sprite's pixel position (x >> 8, y >> 8) and the layer. The
            // variant and field 5 reset to 0, and the row is marked visible.
            for  ( i = 0; i < n; i++ )
            {
                if  ( frames[ i ] < 0 )
                { drawQueue[ first + i ][ 0 ] = -1; drawQueue[ first + i ][ 6 ] = 0; }
                else
                {
                    drawQueue[ first + i ][ 0 ] = frames[ i ];
                    drawQueue[ first + i ][ 1 ] = (short)(sprites[ id ].x >> 8);
                    drawQueue[ first + i ][ 2 ] = (short)(sprites[ id ].y >> 8);
                    drawQueue[ first + i ][ 3 ] = layer;
                    drawQueue[ first + i ][ 4 ] = 0;
                    drawQueue[ first + i ][ 5 ] = 0;
                    drawQueue[ first + i ][ 6 ] = 1;
                }
            }
        }
        catch  ( Exception e )
        {

        }
    }

    // Collects the visible draw-queue entries and shell-sorts them by layer, x, y and frame.
    private void sortDrawOrder()
    {
        try
        {
            // Only rows with a non-negative frame and a nonzero visible field are gathered; hidden
            // rows never reach drawOrder.
            int         i, inc, j, n = drawQueue.length, m = 0;
            short       v;

            for  ( i = 0; i < n; i++ )
            {
                if  ( (drawQueue[ i ][ 0 ] >= 0) && (drawQueue[ i ][ 6 ] != 0) )
                { drawOrder[ m++ ] = (short)i; }
            }
            // The -1 terminator is how drawSprites finds the end. If drawOrder has no spare slot for
            // it, the write throws and the gathered list is left unsorted.
            drawOrder[ m ] = -1;

            // Gaps halve each round: with m = 10 they run 5, 2, 1. The round with gap 1 is a plain
            // insertion pass that leaves drawOrder fully ordered.
            inc = m / 2;
            while  ( inc > 0 )
            {
                for  ( i = 0; i < m; i++ )
                {
                    j = i; v = drawOrder[ j ];
                    // Sort key, all ascending: layer (field 3), then x, then y, then frame. Lower
                    // layers paint first, and within a layer rows paint left to right.
                    while  ( (j >= inc) && 
                             (
                                 (drawQueue[ drawOrder[ j - inc ] ][ 3 ] > drawQueue[ v ][ 3 ]) ||
                                 (
                                     (drawQueue[ drawOrder[ j - inc ] ][ 3 ] == drawQueue[ v ][ 3 ]) &&
                                     (
                                         (drawQueue[ drawOrder[ j - inc ] ][ 1 ] > drawQueue[ v ][ 1 ]) ||
                                         (
                                             (drawQueue[ drawOrder[ j - inc ] ][ 1 ] == drawQueue[ v ][ 1 ]) &&
                                             (
                                                 (drawQueue[ drawOrder[ j - inc ] ][ 2 ] > drawQueue[ v ][ 2 ]) ||
                                                 (
                                                     (drawQueue[ drawOrder[ j - inc ] ][ 2 ] == drawQueue[ v ][ 2 ]) &&
                                                     (drawQueue[ drawOrder[ j - inc ] ][ 0 ] >= drawQueue[ v ][ 0 ])
                                                 )
                                             )
                                         )
                                     )
                                 )
                             ) )
                    { drawOrder[ j ] = drawOrder[ j - inc ]; j -= inc; }
                    drawOrder[ j ] = v;
                }
                inc = ((inc / 2) != 0) ? (inc / 2) : ((inc == 1) ? 0 : 1);
            }
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Paints the rows listed in drawOrder, in order, up to the -1 terminator. A frame with bit 0x1000
     * set names an image directly by its low 12 bits. Any other frame is resolved through
     * ImageBank together with the row's variant, which also supplies a position offset. Row
     * positions are image centres; they are turned into top-left corners and then into view
     * coordinates by subtracting the pixel origin from state[10] and state[11].
     */
    private void drawSprites( Graphics g )
    {
        try
        {
            int         i, n = drawOrder.length;
            short       id, x, y, x1, y1;
            short       ox = (short)(state[ 10 ] >> 8), oy = (short)(state[ 11 ] >> 8);

            for  ( i = 0; (i < n) && (drawOrder[ i ] != -1); i++ )
            {
                if  ( (drawQueue[ drawOrder[ i ] ][ 0 ] & 0x1000) != 0 )
                {
                    id = (short)(drawQueue[ drawOrder[ i ] ][ 0 ] & 0xfff);
                    x = drawQueue[ drawOrder[ i ] ][ 1 ];
                    y = drawQueue[ drawOrder[ i ] ][ 2 ];
                }
                else
                {
                    id = ImageBank.frameImage( drawQueue[ drawOrder[ i ] ][ 0 ], drawQueue[ drawOrder[ i ] ][ 4 ] );
                    x = drawQueue[ drawOrder[ i ] ][ 1 ]; y = drawQueue[ drawOrder[ i ] ][ 2 ];
                    x += ImageBank.frameOffsetX( drawQueue[ drawOrder[ i ] ][ 0 ], drawQueue[ drawOrder[ i ] ][ 4 ] );
                    y += ImageBank.frameOffsetY( drawQueue[ drawOrder[ i ] ][ 0 ], drawQueue[ drawOrder[ i ] ][ 4 ] );
                }

                x1 = (short)(x - (ImageBank.imageWidth( id ) / 2));
                y1 = (short)(y - (ImageBank.imageHeight( id ) / 2));

                x1 -= ox; y1 -= oy;

                // These three frames are pinned inside the right edge: when x1 + width exceeds
                // 171, the shift sets x1 to 171 - width. Example: width 30 at x1 = 150 gives 180 >
                // 171, so x1 becomes 141.
                if  ( (drawQueue[ drawOrder[ i ] ][ 0 ] == 4365) ||
                      (drawQueue[ drawOrder[ i ] ][ 0 ] == 4364) ||
                      (drawQueue[ drawOrder[ i ] ][ 0 ] == 78) )
                {
                    if  ( (173 - (x1 - 2) - 4) < ImageBank.imageWidth( id ) )
                    { x1 -= ((x1 + ImageBank.imageWidth( id )) - 2) - 173 + 4; }
                }

                ImageBank.drawImage( g, id, x1, y1 );
            }
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Fills full-width horizontal bands behind the scene, from the band covering the view top
     * (state[11] in pixels) down to state[9] minus GameConfig.metrics[37]. Running out of bands
     * ends the drawing through the caught exception.
     */
    private void drawBands( Graphics g )
    {
        int     y = 0, i = 0;
        int     sy = (state[ 11 ] >> 8);

        try
        {
            while  ( y < sy )
            {
                y += bands[ i++ ][ 1 ];
            }

            // The first loop overshoots into the band below the top, so stepping back selects the
            // band that straddles it. Example: heights 40, 40, 40 with the top at 50 end the loop
            // at y = 80, i = 2; stepping back gives band 1 at y = 40, drawn at screen y -10.
            if  ( i > 0 )
            {
                i--;
                y -= bands[ i ][ 1 ];
            }

            while  ( y < state[ 9 ] - GameConfig.metrics[ 37 ] )
            {
                g.setColor( bands[ i ][ 0 ] );
                g.fillRect( 0, y - sy, 176, bands[ i ][ 1 ] );
                y += bands[ i ][ 1 ];
                i++;
            }
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Draws the ground as steps. Each segment row starts a straight run at (start x, start y);
     * every step advances x by the step width and lowers y by the slope. Each step gets a column
     * filled in colors[state[14]] and a cap image chosen by the row's kind.
     */
    private void drawSegments( Graphics g )
    {
        int     rx = (state[ 10 ] >> 8),
                ry = (state[ 11 ] >> 8);
        int     i = 0;
        int     x, y, endX;
        int     capImage, corrY = 0;
        short   stepWidth, slope;

        try
        {
            x = state[ 10 ] >> 8;
            // Stops at the first run whose successor starts at or right of the view's left pixel.
            // A view left of every run stays on run 0.
            while  ( (i < segments.length - 1) && (segments[ i + 1 ][ 3 ] < x) )
            { i++; }

            x = segments[ i ][ 3 ];
            y = segments[ i ][ 4 ];
            stepWidth = segments[ i ][ 2 ];
            slope = segments[ i ][ 1 ];
            
            // The kind selects the cap image and a vertical offset. Kinds 4 to 6 use
            // GameConfig.metrics[37], the default uses the height of image 251, and the rest use
            // 0. The same table repeats when the next run begins.
            switch  ( segments[ i ][ 0 ] )
            {
                case  1: capImage = 252; corrY = 0; break;
                case  2: capImage = 253; corrY = 0; break;
                case  3: capImage = 254; corrY = 0; break;
                case  4: capImage = 255; corrY = GameConfig.metrics[ 37 ]; break;
                case  5: capImage = 256; corrY = GameConfig.metrics[ 37 ]; break;
                case  6: capImage = 257; corrY = GameConfig.metrics[ 37 ]; break;
                case  7: capImage = 244; corrY = 0; break;
                default: capImage = 251; corrY = ImageBank.imageHeight( 251 ); break;
            }

            // Steps forward to the step that covers the view's left edge. Example: start x 100,
            // step 16, slope 4 and view left 140 move x to 116, then 132, then stop because 148 is
            // not below 140; y has dropped by 8.
            while  ( (x + stepWidth) < (state[ 10 ] >> 8) )
            {
                x += stepWidth; y -= slope;
            }
            // Drawing runs two steps past the 176-pixel width, so a partly visible last step is
            // still covered.
            endX = (x + 176) + (stepWidth << 1);

            g.setColor( ImageBank.colors[ state[ 14 ] ] );
            while  ( x < endX )
            {
                // Steps whose top lies more than 208 pixels below the view top are skipped; 208 is
                // also the lower edge the filled column reaches.
                if  ( (y - GameConfig.metrics[ 37 ]) - ry <= 208 )
                {
                    g.fillRect( x - rx, (y + corrY) - ry, stepWidth,
                                208 - ((y + corrY) - ry) );
                    ImageBank.drawImage( g, capImage, (x - rx), (y - ry) );
                }

                x += stepWidth; y -= slope;
                // Crossing the next run's start snaps x and y to that run's own start, so a run
                // need not begin where the previous one ended.
                if  ( (i < segments.length - 1) && (x >= segments[ i + 1 ][ 3 ] ) )
                {
                    i++;
                    x = segments[ i ][ 3 ];
                    y = segments[ i ][ 4 ];
                    stepWidth = segments[ i ][ 2 ];
                    slope = segments[ i ][ 1 ];

                    switch  ( segments[ i ][ 0 ] )
                    {
                        case  1: capImage = 252; corrY = 0; break;
                        case  2: capImage = 253; corrY = 0; break;
                        case  3: capImage = 254; corrY = 0; break;
                        case  4: capImage = 255; corrY = GameConfig.metrics[ 37 ]; break;
                        case  5: capImage = 256; corrY = GameConfig.metrics[ 37 ]; break;
                        case  6: capImage = 257; corrY = GameConfig.metrics[ 37 ]; break;
                        case  7: capImage = 244; corrY = 0; break;
                        default: capImage = 251; corrY = ImageBank.imageHeight( 251 ); break;
                    }
                }
            }
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Sets mode in data[7], data[11] = delay and data[12] = nextMode, then rewrites the sprite's
     * draw-queue rows. When mode is 0 and the sprite is tied to a collider (data[16] >= 0), the
     * collider is released first. That check reads the old mode, so the release must stay before
     * data[7] is overwritten.
     */
    private void setSpriteState( int id, int mode, int nextMode, int delay )
    {
        try
        {
            if  ( sprites[ id ].data[ 16 ] >= 0 )
            {
                if  ( mode == 0 )
                {
                    // A sprite leaving mode 3 retires its collider for good (-1). Any other sprite
                    // sets its collider back to 0 so it can spawn again when back in range, unless
                    // the collider is already -1.
                    if  ( sprites[ id ].data[ 7 ] == 3 )
                    { colliders[ sprites[ id ].data[ 16 ] ][ 3 ] = -1; }
                    else
                    {
                        if  ( colliders[ sprites[ id ].data[ 16 ] ][ 3 ] != -1 )
                        { colliders[ sprites[ id ].data[ 16 ] ][ 3 ] = 0; }
                    }

                    sprites[ id ].data[ 16 ] = -1;
                }
            }
            sprites[ id ].data[ 7 ] = (short)mode;
            sprites[ id ].data[ 11 ] = (short)delay;
            sprites[ id ].data[ 12 ] = (short)nextMode;
            applySpriteFrame( id );
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Claims the first slot with mode 0 in the type's pool, whose first slot is state[type + 211]
     * and count is state[type + 131], and returns its index. It returns -1 when the pool is full,
     * the type is out of range, or anything throws. x and y are 8.8 fixed point, and colliderRow is
     * the collider row to link, or -1 for none.
     */
    private int spawnSprite( int type, int colliderRow, int x, int y )
    {
        int     j;
        short   firstRow;
        int     n, m, startMode = 1;

        try
        { m = j = state[ type + 211 ]; n = m + state[ type + 131 ]; }
        catch  ( Exception e )
        { return -1; }

        try
        {
            for  ( ; j < n; j++ )
            {
                if  ( sprites[ j ].data[ 7 ] == 0 )
                {
                    // data[6] says which point of the sprite the given position names; each case
                    // shifts it by half the width (data[2]) or half the height (data[3]). Example:
                    // width 20 gives (20 << 8) / 2 = 2560, which is 10 pixels.
                    switch  ( sprites[ j ].data[ 6 ] )
                    {
                        case  1: x += (sprites[ j ].data[ 2 ] << 8) / 2; y += (sprites[ j ].data[ 3 ] << 8) / 2; break;
                        case  2: y += (sprites[ j ].data[ 3 ] << 8) / 2; break;
                        case  3: x -= (sprites[ j ].data[ 2 ] << 8) / 2; y += (sprites[ j ].data[ 3 ] << 8) / 2; break;
                        case  4: x += (sprites[ j ].data[ 2 ] << 8) / 2; break;
                        case  5: x -= (sprites[ j ].data[ 2 ] << 8) / 2; break;
                        case  6: x += (sprites[ j ].data[ 2 ] << 8) / 2; y -= (sprites[ j ].data[ 3 ] << 8) / 2; break;
                        case  7: y -= (sprites[ j ].data[ 3 ] << 8) / 2; break;
                        case  8: x -= (sprites[ j ].data[ 2 ] << 8) / 2; y -= (sprites[ j ].data[ 3 ] << 8) / 2; break;
                    }

                    // Kind 4 allows only one live sprite at a time, tracked through state[35]. It
                    // enters just left of the view when data[19] is negative, otherwise 176 pixels
                    // right of the view origin. It takes the y of sprites[state[243]] and starts
                    // in mode 7 instead of 1, and the requested y is kept in pixels in data[18].
                    if  ( sprites[ j ].data[ 0 ] == 4 )
                    {
                        if  ( state[ 35 ] != 0 ) return -1;

                        if  ( sprites[ j ].data[ 19 ] < 0 )
                        {
                            sprites[ j ].x = state[ 10 ] - ((sprites[ j ].data[ 2 ] << 8) / 2);
                        }
                        else
                        {
                            sprites[ j ].x = state[ 10 ] + (176 << 8) + ((sprites[ j ].data[ 2 ] << 8) / 2);
                        }

                        sprites[ j ].y = sprites[ state[ 243 ] ].y;
                        sprites[ j ].data[ 18 ] = (short)(y >> 8);

                        startMode = 7; sprites[ j ].data[ 29 ] = templates[ type ].data[ 29 ];
                        state[ 35 ] = 1;
                    }
                    else
                    if  ( sprites[ j ].data[ 0 ] == 6 )
                    {
                        // Kind 6 copies one of the fields from data[18] on into data[21], which
                        // applySpriteFrame draws as its only frame.
                        int pick = display.randomInRange( 0, 2 );
                        sprites[ j ].data[ 21 ] = sprites[ j ].data[ 18 + pick ];

                        sprites[ j ].x = x;
                        sprites[ j ].y = y;
                    }
                    else
                    if  ( sprites[ j ].data[ 0 ] == 9 )
                    {
                        sprites[ j ].x = x;
                        sprites[ j ].y = y;
                        // Kind 9 restores its draw-queue frames from data[23] onward and clears
                        // data[17] and data[18]. When data[1] == 60 it also restarts the shared
                        // counter state[23] that drives its frame offset.
                        firstRow = sprites[ j ].data[ 14 ];
                        for  ( n = sprites[ j ].data[ 13 ], m = 0; m < n; m++ )
                        {
                            drawQueue[ firstRow + m ][ 0 ] = sprites[ j ].data[ 23 + m ];
                        }
                        sprites[ j ].data[ 17 ] = sprites[ j ].data[ 18 ] = 0;
                        if  ( sprites[ j ].data[ 1 ] == 60 )
                        { state[ 23 ] = 0; }
                    }
                    else
                    {
                        // data[1] == 21 first spawns two unlinked sprites of types 44 and 43,
                        // placed relative to this sprite's left edge; their results are ignored.
                        if  ( sprites[ j ].data[ 1 ] == 21 )
                        {
                            spawnSprite( 44, -1, x - ((sprites[ j ].data[ 2 ] << 8) / 2) - ((GameConfig.metrics[ 37 ] << 8) << 1),
                                         y + ((GameConfig.metrics[ 37 ] << 8) << 1) );
                            spawnSprite( 43, -1, x - ((sprites[ j ].data[ 2 ] << 8) / 2) + ((GameConfig.metrics[ 37 ] << 8) / 2),
                                         y + ((sprites[ j ].data[ 3 ] << 8) / 2) );
                        }
                        sprites[ j ].x = x;
                        sprites[ j ].y = y;
                    }

                    sprites[ j ].data[ 7 ] = (short)startMode;
                    // data[11] and data[12] start at -1. data[16] ties the sprite to collider row
                    // colliderRow so setSpriteState can release that row later.
                    sprites[ j ].data[ 11 ] = sprites[ j ].data[ 12 ] = -1;
                    sprites[ j ].data[ 16 ] = (short)colliderRow;
                    applySpriteFrame( j );
                    return j;
                }
            }
        }
        catch  ( Exception e )
        { return -1; }
        return -1;
    }

    /**
     * Spawns an unlinked sprite of the given type at x (8.8) for the three types held in state[40],
     * state[41] and state[44]. The first enters just above the top; the others enter at a random
     * pixel row between state[42] and state[43], or between state[45] and state[46]. Any other
     * type is ignored.
     */
    private void placeSprite( int type, int x )
    {
        int     y;

        try
        {
            if  ( type == state[ 40 ] )
                y = -(GameConfig.metrics[ 37 ] << 8);
            else
            if  ( type == state[ 41 ] )
                y = (display.randomInRange( state[ 42 ], state[ 43 ] ) << 8);
            else
            if  ( type == state[ 44 ] )
                y = (display.randomInRange( state[ 45 ], state[ 46 ] ) << 8);
            else return;

            spawnSprite( type, -1, x, y );
        }
        catch  ( Exception e )
        {

        }
    }

    /**
     * Gives the ground y at pixel x by straight-line interpolation on the run found as in
     * drawSegments. Example: run start (100, 200), slope 4, step 16 and x = 132 give 200 - (4 *
     * 32) / 16 = 192. An x before the first run extrapolates run 0, and any exception, such as a
     * zero step width or no segments, returns -1.
     */
    private int getSegmentY( int x )
    {
        int     i = 0, ox;

        try
        {
            while  ( (i < segments.length - 1) && (segments[ i + 1 ][ 3 ] < x) )
            { i++; }

            ox = segments[ i ][ 3 ];

            return ( segments[ i ][ 4 ] - ((segments[ i ][ 1 ] * (x - ox)) / 
                     segments[ i ][ 2 ]) );
        }
        catch  ( Exception e )
        { return -1; }
    }

    // Angle in 5-degree steps, looked up from the tangent table.
    private int getAngle( int dx, int dy )
    {
        // The result is a multiple of 5 between 0 and 355.
        int     angle = 0;
        int     ratio, result;
        int     absDx = dx, absDy = dy;

        try
        {
            // Multiplying by -256 and shifting back by 8 negates, giving |dx| and |dy|.
            if  ( absDx < 0 ) absDx = (absDx * -256) >> 8;
            if  ( absDy < 0 ) absDy = (absDy * -256) >> 8;

            if  ( dx == 0 )
                angle = 90;
            else
            if  ( dy == 0 )
            { angle = 0; }
            else
            {
                // ratio is |dy| / |dx| scaled by 256, and the first table entry not below it gives
                // the step count. Example: dx = dy = 10 gives ratio = 256; entry 9 (255) is below it
                // and entry 10 (305) is not, so the angle is 50. Ratios above the last entry end
                // at 18 steps, which is 90.
                ratio = (absDy << 8) / absDx;
                if  ( ratio < 0 ) ratio = (ratio * -256) >> 8;

                angle = 0;
                while  ( (angle < 18) && (angleTable[ angle ] < ratio) )
                { angle++; }
                angle *= 5;
            }

            // The quadrant is fixed in the input's own axes, then 360 - angle mirrors the result.
            // So dx = dy = 10 returns 310, and dx = 0 with dy < 0 goes 90, 270, then returns 90.
            // dx = dy = 0 takes the dx == 0 branch and returns 270.
            if  ( dy < 0 )
            {
                if  ( dx < 0 )
                    angle += 180;
                else angle = 360 - angle;
            }
            else if  ( dx < 0 ) angle = 180 - angle;
            result = 360 - angle;
            // Only an angle of 0 yields 360 here, and the wrap turns it into 0.
            if  ( result >= 360 ) result -= 360;
            return result;
        }
        catch  ( Exception e )
        { return 0; }
    }

    /**
     * Clears level data. It releases the first slot of each of types 52 to 79 through
     * setSpriteState; mode 0 also hides that slot's draw rows. It then resets state[23] and two
     * fields of the first type-60 sprite (state[271]), drops the level arrays with their counters
     * in state[128] to state[130], and asks for garbage collection.
     */
    private void reset()
    {
        for  ( int i = 52; i < 80; i++ )
            setSpriteState( state[ i + 211 ], 0, -1, -1 );

        state[ 23 ] = 0;
        sprites[ state[ 271 ] ].data[ 19 ] = -1;
        sprites[ state[ 271 ] ].data[ 22 ] = 0;

        script = null;
        effects = null; state[ 128 ] = 0;
        tiledSprites = null; state[ 129 ] = 0;
        dialogs = null;
        dialogText = null; state[ 130 ] = 0;
        System.gc();

        // Rebuilding drawOrder afterwards keeps drawSprites from painting rows the releases just hid.
        sortDrawOrder();
    }

}
