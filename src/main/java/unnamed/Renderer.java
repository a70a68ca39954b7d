/*
 * Supplies a drawing hook for image regions and a helper that turns anchor flags into a packed
 * pixel offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Renderer
{
  public Graphics graphics;
  
  public Renderer(Graphics g)
  {
    graphics = g;
  }
  
  public abstract void drawPart(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor);
  
  // Returns the anchor offset packed as (dx << 16 | dy).
  public static int computeAnchor(int anchor, int transform, int width, int height)
  {
    int dx = 0;
    int dy = 0;
    
    // Bit 0x4 of transform swaps the sides, so anchoring uses the rotated dimensions.
    if ((transform & 0x4) != 0) {
      int tmp = width;
      width = height;
      height = tmp;
    }
    
    if ((anchor & 0x40) != 0) {
      throw new IllegalArgumentException();
    }
    

    if ((anchor & 0x1) != 0) {
      dx = width >> 1;
    } else if ((anchor & 0x8) != 0) {
      dx = width;
    }
    

    if ((anchor & 0x2) != 0) {
      dy = height >> 1;
    } else if ((anchor & 0x20) != 0) {
      dy = height;
    }
    

    // Example: width 10, height 6 and anchor 0x21 give dx 5 and dy 6, returned as 0x50006.
    return dx << 16 | dy;
  }
}
