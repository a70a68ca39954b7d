/*
 * Drives one animated figure: tick advances the shared frame state through its Animation, and
 * paint draws the current frame, or a forced one, from the bound sprite parts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor
{
  public Animation model;
  /**
   * Frame index that paint uses instead of state[0] while it is not -1.
   */
  private int forcedIndex = -1;
  private int[] state = new int[4];
  private boolean hidden;
  public boolean finished;
  public Sprite[] parts;
  private boolean looping = true;
  /**
   * When set, the next tick call only clears it and leaves the frame unchanged.
   */
  private boolean skipTick;
  
  public final void tick() {
    if (skipTick) {
      skipTick = false;
      return;
    }
    finished = model.advance(state, looping);
  }
  



  public final void paint(Renderer renderer, Graphics graphics, int x, int y, boolean mirror, boolean flip)
  {
    if (!hidden) {
      paintPart(renderer, graphics, x, y, forcedIndex != -1 ? forcedIndex : state[0], mirror, flip);
    }
  }
  
  private void paintPart(Renderer renderer, Graphics graphics, int x, int y, int frame, boolean mirror, boolean flip)
  {
    if (!hidden) {
      model.draw(renderer, graphics, parts, x, y, frame, mirror, flip);
    }
  }
  

  public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // Edges count as touching: boxes at x 0 width 10 and x 10 return true.
    return (y2 + h2 >= y1) && (y2 <= y1 + h1) && (x2 + w2 >= x1) && (x2 <= x1 + w1);
  }
  

  // The last index names the animation model, the others its parts.
  public final boolean bindParts(int[] indices)
  {
    Sprite[] nParts = new Sprite[indices.length - 1];
    for (int i = 0; i < nParts.length; i++) {
      nParts[i] = ((Sprite)IntroScreen.loadResource(indices[i]));
      // A missing sprite returns false before parts or model is replaced.
      if (nParts[i] == null) {
        return false;
      }
    }
    parts = nParts;
    model = ((Animation)IntroScreen.loadResource(indices[(indices.length - 1)]));
    return true;
  }
}
