/*
 * Draws an image region with Graphics.drawRegion. The target point is moved back by the pair that
 * computeAnchor packs into one int: x above bit 16, y in the low 16 bits. Drawing then anchors at
 * TOP|LEFT (20).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionRenderer
  extends Renderer
{
  private RegionRenderer(Graphics g)
  {
    super(g);
  }
  
  public static RegionRenderer create(Graphics g) {
    return new RegionRenderer(g);
  }
  
  public final void drawPart(Image img, int x, int y, int w, int h, int trans, int px, int py, int anchor) {
    int q = computeAnchor(anchor, trans, w, h);
    graphics.drawRegion(img, x, y, w, h, trans, px - (q >> 16), py - (q & 0xFFFF), 20);
  }
}
