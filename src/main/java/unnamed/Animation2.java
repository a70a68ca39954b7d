/*
 * Plays one sequence of a SpriteSet. setSequence rewinds a four-slot state array. tick passes that
 * same array to SpriteSet.advance, which updates the frame, the position in the sequence and the
 * tick count in place. draw renders either the override frame or the current frame through the
 * sprite, using the images array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Animation2
{
  public int posX;
  public int posY;
  public int depth;
  public SpriteSet sprite;
  private int frameOverride = -1;
  
  private int[] state = new int[4];
  private boolean hidden;
  public boolean animDone;
  public Image[] images;
  private boolean looping = true;
  private boolean justChanged;
  
  public void setSequence(int sequence, boolean forceReset, boolean loop) {
    // The |= turns forceReset on whenever the sequence differs. Requesting the sequence that is
    // already running therefore keeps its progress unless a reset is forced.
    if ((forceReset |= sequence != state[1])) {
      state[1] = sequence;
      state[3] = 0;
      state[2] = 0;
      state[0] = sprite.getFrame(state[1], state[2]);
      animDone = false;
      frameOverride = -1;
      looping = loop;
      // The next tick returns without advancing, so the first frame is held one tick longer than
      // its duration.
      justChanged = true;
    }
  }
  
  public void tick() {
    if (justChanged) {
      justChanged = false;
      return;
    }
    animDone = sprite.advance(state, looping);
  }
  
  public final void draw(Renderer renderer, int x, int y, boolean mirrorX, boolean mirrorY) {
    if (!hidden) {
      drawWith(renderer, x, y, frameOverride != -1 ? frameOverride : state[0], mirrorX, mirrorY);
    }
  }
  
  public final void drawWith(Renderer renderer, int x, int y, int frame, boolean mirrorX, boolean mirrorY) {
    if (!hidden) {
      sprite.draw(renderer, images, x, y, frame, mirrorX, mirrorY);
    }
  }
  
  public final void clearImages() {
    images = null;
  }
  
  public final int getSequence() {
    return state[1];
  }
  
  public final int getSubCount() {
    return sprite.frameCounts[state[1]];
  }
  
  public final int getPartX(int index, boolean mirror) {
    return sprite.getOffsetX(state[0], index, mirror);
  }
  
  public final int getPartY(int index, boolean mirror) {
    return sprite.getOffsetY(state[0], index, mirror);
  }
  
  public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // Shared edges count as overlapping: boxes spanning x 0..10 and x 10..20 overlap, because 10
    // <= 0 + 10.
    return (y2 + h2 >= y1) && (y2 <= y1 + h1) && (x2 + w2 >= x1) && (x2 <= x1 + w1);
  }
}
