/*
 * Loads a layered tile map and draws it around a camera that follows the midpoint between two
 * heroes. loadMap must run before initBuffers, which derives the layer-0 sizes and creates an
 * offscreen ring buffer. renderMap then redraws only the tile columns and rows that newly enter
 * view, and copies the buffer to the screen in up to four wrapped pieces. The class also holds the
 * shared ground line and position test used by actors, helpers that pin actors to screen points,
 * and a small shake sequencer whose offsets move the chapter 1 wallpaper.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * When false, renderMap draws every tile straight to the target each frame instead of using
     * the ring buffer.
     */
    public static boolean useOffscreen = true;
    
    //MAP LAYERS
    private short tileMap[][][];
    
    //Tile sheet of each layer
    public static Image tileImages[];
    /**
     * Number of tiles across each layer's sheet, used to split a tile index into a sheet column
     * and row.
     */
    public static byte tilesPerImage[];
    
    /**
     * Set by initBuffers to force a full buffer fill on the next renderMap.
     */
    public static boolean needsRedraw;
    public static int layerCount;
    
    //DIMENSION TILEMAP
    public short layerWidths[];
    /**
     * Whatever the names say, the first size read per layer (layerWidths) serves as the row count
     * and this one as the column count.
     */
    public short layerHeights[];
    
    //TILEMAP tile sizes per layer
    public static byte tileSizeX[];
    public static byte tileSizeY[];
    
    /**
     * Ring buffer at least one tile larger than the screen; drawTiles stores cell (row, col) at
     * slot (col % bufferCols, row % bufferRows).
     */
    public static Image offscreenImage;
    public static Graphics offscreenGraphics;
    public static Renderer renderer;

    public static int bufferWidth;
    public static int bufferHeight;
    
    
    
    //Dimensions of layer 0
    public static int mapRows;
    public static int mapCols;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapPixelWidth;
    public static int mapPixelHeight;

    //SCREEN 
    public static int bufferRows;
    public static int bufferCols;
    /**
     * Inclusive tile range the buffer currently holds, compared each frame to find newly exposed
     * columns and rows.
     */
    public static int viewStartX;
    public static int viewEndX;
    public static int viewStartY;
    public static int viewEndY;
    public static int screenWidth;
    public static int screenHeight;
    
    
    
    
    //DIMENSION LAYER decoration
    public static int decorCols;
    public static int decorRows;
    public static int decorTileWidth;
    public static int decorTileHeight;
    /**
     * Column count times tile width for layer 3, which is a pixel length rather than a tile count.
     */
    public static int decorTileCount;
    
    
    
    
    
    private String imageNames[];
    public static Mover camera;
    /**
     * Hero midpoint in pixels, rebuilt on every updateCamera call.
     */
    public static int cameraOffset[] = new int[2];
    /**
     * Screen offset added to every buffer copy and to the snapToCamera positions.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    public byte animStep;
    /**
     * -1 means no animation has been started yet.
     */
    public byte animState = -1;
    public byte animTimer = 0;
    public static int animDx;
    public static int animDy;
    /**
     * Offsets consumed one entry per advanceAnim call for types 1 and 2.
     */
    public static final byte shakeTable[] =
    {
        14, -12, 8, -8, 3, -3
    };
    /**
     * Pixel y of the ground. Enemy shifts it left by 10 into fixed point, and classifyPosition
     * reports anything below it as 1.
     */
    public static int groundLine = 160;

    public final void loadMap(String filename, String imagenames[])
    {
        try
        {
            DataInputStream dataInLayer;
            // File layout: one unsigned byte for the layer count, then per layer two shorts for
            // the grid sizes, a tileSizeY byte, a tileSizeX byte and the cells. Layer 3 cells are
            // single signed bytes; all other layers use shorts.
            layerCount = (dataInLayer = ResourceLoader.load(filename)).readUnsignedByte();
            layerWidths = new short[layerCount];
            layerHeights = new short[layerCount];
            tileSizeX = new byte[layerCount];
            tileSizeY = new byte[layerCount];
            tileMap = new short[layerCount][][];
            for (int i = 0; i < layerCount; i++)
            {
                layerWidths[i] = dataInLayer.readShort();
                layerHeights[i] = dataInLayer.readShort();
                tileSizeY[i] = dataInLayer.readByte();
                tileSizeX[i] = dataInLayer.readByte();
                tileMap[i] = new short[layerWidths[i]][layerHeights[i]];
                for (int r = 0; r < layerWidths[i]; r++)
                {
                    for (int c = 0; c < layerHeights[i]; c++)
                    {
                        if (i == 3)
                        {
                        	tileMap[i][r][c] = dataInLayer.readByte();
                        } else
                        {
                        	tileMap[i][r][c] = dataInLayer.readShort();
                        }
                    }
                }
            }

            dataInLayer.close();
        }
        catch (Exception e)
        {
            // A read failure is only printed, and the sheet loading below still runs on whatever
            // was read.
            e.printStackTrace();
        }
        imageNames = imagenames;
        tileImages = new Image[imagenames.length];
        tilesPerImage = new byte[tileImages.length];
        for (int i = 0; i < tileImages.length; i++)
        {
            tileImages[i] = loadImage(imagenames[i]);
            // Sheet i is paired with layer i's tile width; for example, a 128-pixel-wide sheet
            // with 16-pixel tiles holds 8 tiles per row.
            tilesPerImage[i] = (byte)(tileImages[i].getWidth() / tileSizeX[i]);
        }

    }

    private Image loadImage(String name)
    {
        // Returns the cached image when the name was loaded before; a name not found in imageNames
        // gives null.
        for (int i = 0; i < imageNames.length; i++)
            if (name.equals(imageNames[i]))
            {
                if (tileImages[i] != null)
                    return tileImages[i];
                tileImages[i] = ResourceLoader.loadImage(name);
                return tileImages[i];
            }

        return null;
    }

    public final void initBuffers()
    {
        // Layer 0 sets the map size: mapRows cells of tileHeight give the pixel height, and
        // mapCols cells of tileWidth give the width.
        mapRows = layerWidths[0];
        mapCols = layerHeights[0];
        tileWidth = tileSizeX[0];
        tileHeight = tileSizeY[0];
        mapPixelWidth = mapCols * tileWidth;
        mapPixelHeight = mapRows * tileHeight;
       
        //DECORATION
        decorCols = layerWidths[3];
        decorRows = layerHeights[3];
        decorTileWidth = tileSizeX[3];
        decorTileHeight = tileSizeY[3];
        decorTileCount = decorCols * decorTileWidth;

       
        
        screenWidth = 240;
        screenHeight = 320;
        // Rounds the screen up to whole tiles and adds a spare one. With 16-pixel tiles, 240
        // becomes 256 and 320 becomes 336. With 24-pixel rows, 320 + 8 = 328, 328 / 24 = 13, and
        // 13 * 24 + 24 = 336. This way the whole inclusive tile range a screen can touch, such as
        // 16 columns of 16 pixels, fits in the buffer.
        bufferWidth = (screenWidth + screenWidth % tileWidth) / tileWidth * tileWidth + tileWidth;
        bufferHeight = (screenHeight + screenHeight % tileHeight) / tileHeight * tileHeight + tileHeight;
        bufferRows = bufferHeight / tileHeight;
        bufferCols = bufferWidth / tileWidth;
        if (useOffscreen)
        {
        	//Create buffering
            offscreenImage = Image.createImage(bufferWidth, bufferHeight);
            offscreenGraphics = offscreenImage.getGraphics();
            // Renderer that draws into the buffer; drawTiles fetches it again on each call.
            renderer = MainCanvas.getInstance().prepareFrame(offscreenGraphics);
        }
        needsRedraw = true;
    }

    /**
     * Drops the map data and the buffer; renderMap needs loadMap and initBuffers again after this.
     */
    public final void unload()
    {
        tileMap = null;
        tileImages = null;
        layerWidths = null;
        layerHeights = null;
        tileSizeX = null;
        tileSizeY = null;
        offscreenImage = null;
        offscreenGraphics = null;
        renderer = null;
    }

    public final void renderMap(Renderer target, Graphics graphics2D)
    {
        // Clears the full 240x320 screen to black first, so any area the map does not cover stays
        // black.
        graphics2D.setColor(0);
        graphics2D.fillRect(0, 0, 240, 320);
        // Inclusive tile range the camera covers; baseX 100 with 16-pixel tiles gives columns 6
        // through 21.
        int startCol = camera.getBaseX() / tileWidth;
        int endCol = (camera.getBaseX() + screenWidth) / tileWidth;
        int startRow = camera.getBaseY() / tileHeight;
        int endRow = (camera.getBaseY() + screenHeight) / tileHeight;
        if (useOffscreen)
        {
            if (needsRedraw)
            {
                viewStartX = startCol;
                viewEndX = endCol;
                viewStartY = startRow;
                viewEndY = endRow;
                drawTiles(viewStartX, viewStartY, viewEndX, viewEndY);
                needsRedraw = false;
            } else
            {
                // Only the columns that entered view are drawn: viewEndX+1 to endCol when moving
                // right, otherwise startCol to viewStartX-1. Columns that left view are
                // overwritten later through the wrap-around.
                if (startCol != viewStartX || endCol != viewEndX)
                {
                    if (endCol > viewEndX)
                        drawTiles(viewEndX + 1, startRow, endCol, endRow);
                    else
                        drawTiles(startCol, startRow, viewStartX - 1, endRow);
                    viewStartX = startCol;
                    viewEndX = endCol;
                }
                // The row update uses the column range just stored, so on a diagonal move the
                // corner tiles are drawn here with the new rows.
                if (startRow != viewStartY || endRow != viewEndY)
                {
                    if (endRow > viewEndY)
                        drawTiles(startCol, viewEndY + 1, endCol, endRow);
                    else
                        drawTiles(startCol, startRow, endCol, viewStartY - 1);
                    viewStartY = startRow;
                    viewEndY = endRow;
                }
            }
            // Screen edges mapped into the ring buffer. With bufferWidth 256 and baseX 100, srcX
            // is 100 and srcEndX is 340 % 256 = 84, so the end has wrapped past the buffer edge.
            int srcX = camera.getBaseX() % bufferWidth;
            int srcY = (camera.getBaseY() + bufferHeight) % bufferHeight;
            int srcEndX = (camera.getBaseX() + screenWidth) % bufferWidth;
            int srcEndY = (camera.getBaseY() + screenHeight) % bufferHeight;
            // When the end is past the start, that axis does not wrap. Otherwise the copy is split
            // in two, and in four when both axes wrap. Anchor 20 is TOP|LEFT.
            if (srcEndX > srcX)
            {
                if (srcEndY > srcY)
                    target.drawPart(offscreenImage, srcX, srcY, screenWidth, screenHeight, 0, offsetX, offsetY, 20);
                else
                {
                    target.drawPart(offscreenImage, srcX, srcY, screenWidth, screenHeight - srcEndY, 0, offsetX, offsetY, 20);
                    target.drawPart(offscreenImage, srcX, 0, screenWidth, srcEndY, 0, offsetX, (offsetY + screenHeight) - srcEndY, 20);
                }
            } else
            if (srcEndY > srcY)
            {
                // Continuing the example, 156 pixels from buffer x 100 fill screen x 0 to 155, and
                // the first 84 buffer pixels go to screen x 156.
                target.drawPart(offscreenImage, srcX, srcY, screenWidth - srcEndX, screenHeight, 0, offsetX, offsetY, 20);
                target.drawPart(offscreenImage, 0, srcY, srcEndX, screenHeight, 0, (offsetX + screenWidth) - srcEndX, offsetY, 20);
            } else
            {
                target.drawPart(offscreenImage, srcX, srcY, screenWidth - srcEndX, screenHeight - srcEndY, 0, offsetX, offsetY, 20);
                target.drawPart(offscreenImage, srcX, 0, screenWidth - srcEndX, srcEndY, 0, offsetX, (offsetY + screenHeight) - srcEndY, 20);
                target.drawPart(offscreenImage, 0, srcY, srcEndX, screenHeight - srcEndY, 0, (offsetX + screenWidth) - srcEndX, offsetY, 20);
                target.drawPart(offscreenImage, 0, 0, srcEndX, srcEndY, 0, (offsetX + screenWidth) - srcEndX, (offsetY + screenHeight) - srcEndY, 20);
            }
            Image wallpaper;
            // In chapter 1, resource 73 is tiled across the 240-pixel width, raised by a fixed 15
            // pixels and moved by the shake offsets.
            if (MainCanvas.session.chapter == 1 && (wallpaper = (Image)ResourceManager.loadResource(73, true)) != null)
                ResourceLoader.tileImage(graphics2D, wallpaper, offsetX + animDx, -15 + offsetY + animDy, 240, wallpaper.getHeight());
        } else
        {
            // Direct mode draws each layer except the last straight to the target.
            for (int layer = 0; layer < layerCount - 1; layer++)
                drawLayerTiles(target, camera.getBaseX(), camera.getBaseY(), screenWidth, screenHeight, layer);

        }
    }

    /**
     * cols and rows are inclusive end indices. Each cell is drawn to its ring-buffer slot using
     * layer 0's tile size and bounds for every layer, and cells outside those bounds are filled
     * black.
     */
    private void drawTiles(int startCol, int startRow, int cols, int rows)
    {
        renderer = MainCanvas.getInstance().prepareFrame(offscreenGraphics);
        // The last layer is never drawn here.
        for (int layer = 0; layer < layerCount - 1; layer++)
        {
            if (layer == -1)
                continue;
            for (int r = startRow; r <= rows; r++)
            {
                for (int c = startCol; c <= cols; c++)
                {
                    if (r >= 0 && r < mapRows && c >= 0 && c < mapCols)
                    {
                        // The low 12 bits hold the tile index and the high 4 bits the transform
                        // passed to drawPart. For example, 0x2005 gives tile 5 with transform 2,
                        // which on an 8-tile-wide sheet sits at sheet pixel (5 * tileWidth, 0).
                        // Index 0xfff marks an empty cell and leaves the slot untouched.
                        int tileIndex = tileMap[layer][r][c] & 0xfff;
                        int trans = (tileMap[layer][r][c] & 0xf000) >> 12;
                        int drawX1 = c % bufferCols * tileWidth;
                        int drawY1 = r % bufferRows * tileHeight;
                        int srcX = (tileIndex % tilesPerImage[layer]) * tileWidth;
                        int srcY = (tileIndex / tilesPerImage[layer]) * tileHeight;
                        if (tileIndex != 0xfff)
                            renderer.drawPart(tileImages[layer], srcX, srcY, tileWidth, tileHeight, trans, drawX1, drawY1, 0);
                        continue;
                    }
                    int drawX2 = c % bufferCols * tileWidth;
                    int drawY2 = r % bufferRows * tileHeight;
                    offscreenGraphics.setColor(0);
                    // Out-of-map cells are painted black so that tiles left from an earlier wrap
                    // do not show.
                    offscreenGraphics.fillRect(drawX2, drawY2, tileWidth, tileHeight);
                }

            }

        }

    }

    private void drawLayerTiles(Renderer target, int x, int y, int width, int height, int layerIndex)
    {
        // Same cell decoding as drawTiles, but the range is clamped to the map and tiles are
        // placed relative to (x, y) on the target.
        int startCol = x / tileWidth;
        int cols = (x + width) / tileWidth;
        int startRow = y / tileHeight;
        int rows = (y + height) / tileHeight;
        if (startRow < 0)
            startRow = 0;
        if (rows >= mapRows)
            rows = mapRows - 1;
        if (startCol < 0)
            startCol = 0;
        if (cols >= mapCols)
            cols = mapCols - 1;
        for (int r = startRow; r <= rows; r++)
        {
            for (int c = startCol; c <= cols; c++)
            {
                int tileIndex = tileMap[layerIndex][r][c] & 0xfff;
                int trans = (tileMap[layerIndex][r][c] & 0xf000) >> 12;
                int drawX = c * tileWidth - x;
                int drawY = r * tileHeight - y;
                int srcX = (tileIndex % tilesPerImage[layerIndex]) * tileWidth;
                int srcY = (tileIndex / tilesPerImage[layerIndex]) * tileHeight;
                if (tileIndex != 0xfff)
                    target.drawPart(tileImages[layerIndex], srcX, srcY, tileWidth, tileHeight, trans, drawX, drawY, 0);
            }

        }

    }

    public static void createCamera()
    {
        camera = new Mover(offsetX, offsetY, 240, 320, 120, 213);
        // The camera starts at the screen offset and is limited to the map, with 14 pixels cut
        // from the bottom.
        camera.setBounds(0, 0, mapPixelWidth, mapPixelHeight - 14);
    }

    public static void updateCamera()
    {
        int spriteX0 = MainCanvas.session.heroes[0].posX;
        int spriteY0 = MainCanvas.session.heroes[0].posY;
        int spriteX1 = MainCanvas.session.heroes[1].posX;
        int spriteY1 = MainCanvas.session.heroes[1].posY;
        // Midpoint of the two heroes: half their distance is added to the smaller coordinate, then
        // the result is shifted from fixed point to pixels. For x values 204800 and 102400, this
        // gives 51200 + 102400 = 153600, which is pixel 150.
        cameraOffset[0] = (Math.abs(spriteX0 - spriteX1) >> 1) + (spriteX0 >= spriteX1 ? spriteX1 : spriteX0);
        cameraOffset[1] = (Math.abs(spriteY0 - spriteY1) >> 1) + (spriteY0 >= spriteY1 ? spriteY1 : spriteY0);
        cameraOffset[0] >>= 10;
        cameraOffset[1] >>= 10;

        camera.moveX(cameraOffset[0], 5, 10, false);
        camera.moveY(cameraOffset[1], 2, 1, false);
        camera.update();
    }

    public static int getCameraX()
    {
        return camera.getDrawX();
    }

    public static int getCameraY()
    {
        return camera.getDrawY();
    }

    public final void snapToCameraX(Actor2 s, int x)
    {
        // Precedence gives (x + camera x + offsetX) << 10, converting a screen pixel into a
        // fixed-point world position.
        s.posX = x + getCameraX() + offsetX << 10;
    }

    public final void snapToCameraY(Actor2 s, int y)
    {
        s.posY = y + getCameraY() + offsetY << 10;
    }

    private void startAnim(int type, int lifetime, boolean force)
    {
        // Lifetime -1 leaves the timer running without end, and anything below -1 is ignored.
        if (lifetime < -1)
            return;
        // Nothing starts while another animation still has time left; a type that is already set
        // restarts only when forced.
        if (animTimer != 0)
            return;
        if (animState != type || force)
        {
            animState = (byte)type;
            animTimer = (byte)lifetime;
            animStep = 0;
        }
    }

    public final void playShake()
    {
        // Vertical shake for one pass through shakeTable. Forcing does not override a running
        // animation, because startAnim checks the timer first.
        startAnim(2, 1, true);
    }

    public final void advanceAnim()
    {
        byte values[] = null;
        byte dx = 0;
        byte dy = 0;
        // Returns without stepping when this check is true.
        if (GameCanvas.checkHash14())
            return;
        if (animTimer == 0)
            return;
        values = shakeTable;
        switch (animState)
        {
            case 1:
                dx = values[animStep];
                break;

            case 2:
                dy = values[animStep];
                break;

            case 3:
                // Type 3 moves diagonally, using the same value on both axes.
                values = (new byte[] {
                    1, -1, -1, 0, 0, 0
                });
                dx = values[animStep];
                dy = values[animStep];
                break;

            // Types 4 and 5 keep both offsets at zero and only set the cycle length to two calls.
            case 4:
                values = (new byte[] {
                    1, -1
                });
                break;

            case 5:
                values = (new byte[] {
                    1, 0
                });
                break;
        }
        animDx = dx;
        animDy = dy;
        // The post-increment compares the old step, so a 6-entry table wraps on the sixth call,
        // when step 5 is seen, and that last entry is set and zeroed in the same call. Each wrap
        // uses up one unit of lifetime unless the timer is -1.
        if (animStep++ > values.length - 2)
        {
            animStep = 0;
            if (animTimer != -1)
            {
                animTimer--;
                if (animTimer == 0)
                    animTimer = 0;
            }
            animDx = 0;
            animDy = 0;
        }
    }

    public static void updateScrollLimit()
    {
        switch (MainCanvas.session.chapter)
        {
            default:
                // Every branch sets the same value of 300.
                groundLine = 300;
                break;

            case 0:
                groundLine = 300;
                break;

            case 1:
                groundLine = 300;
                break;

            case 2:
                groundLine = 300;
                break;
        }
    }

    public static int classifyPosition(int px, int py)
    {
        // px and py are pixel coordinates: the result is -1 outside the map width, 1 below the
        // ground line, and 2 otherwise. Enemy shifts its fixed-point positions right by 10 before
        // calling.
        if (px < 0 || px > mapPixelWidth)
            return -1;
        if (py > groundLine)
            return 1;
        return 2;
    }

}
