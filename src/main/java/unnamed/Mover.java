/*
 * Moves a width-by-height box toward a target, one step per update call, with a speed that grows
 * as it goes; both target and position are clamped into the bounds box. moveX and moveY set the
 * target from a point minus its anchor. update closes the gap and reports when both axes have
 * arrived. The draw getters add the wobble offset and the shared TileMap.animDx/animDy shift. The
 * bounds start at zero, so setBounds replays the current point through moveX and moveY to clamp it
 * again under the new limits.
 */
package unnamed;

public final class Mover
{
  private int width;
  private int height;
  private int velocityX;
  private int velocityY;
  private int stepX;
  private int stepY;
  private int targetX;
  private int targetY;
  /**
   * The step counter wraps at this value, so the extra step per update grows 1, 2, ... 29 and then
   * restarts at 0.
   */
  private int steps = 30;
  private int stepsY = 30;
  private int posX;
  private int posY;
  private int anchorX;
  public int anchorY;
  public int minX;
  public int maxX;
  public int minY;
  public int maxY;
  private boolean wobbling = false;
  private int wobbleTime;
  private int wobbleIndex;
  private int wobbleAmp = 2;
  private byte offsetX;
  private byte offsetY;
  
  private int[][] wobbleTable = { { 0, wobbleAmp }, { wobbleAmp, 0 }, { wobbleAmp, -wobbleAmp } };
  
  public Mover(int x, int y, int width, int height, int anchorX, int anchorY) {
    this.width = width;
    this.height = height;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    
    moveX(x, 0, 0, true);
    moveY(y, 0, 0, true);
  }
  
  public final void setBounds(int minX, int minY, int maxX, int maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    moveX(posX + anchorX, 0, 0, true);
    moveY(posY + anchorY, 0, 0, true);
  }
  
  public final void moveX(int x, int speed, int acceleration, boolean instant) {
    // Positions are stored with the anchor removed, which is why the far limit is maxX - width.
    targetX = (x - anchorX);
    velocityX = Math.abs(speed);
    stepX = Math.abs(acceleration);
    
    if (instant) {
      posX = (x - anchorX);
      // An instant move enforces only the lower bound here; update applies the upper one on its
      // next call.
      if (posX < minX) {
        posX = minX;
      }
    }
    if (targetX < minX) {
      targetX = minX;
    } else if (targetX >= maxX - width) {
      targetX = (maxX - width);
    }
    // When speed and acceleration sum to zero, the defaults are speed 4 and step 1, so successive
    // updates move 5, then 6, then 7.
    if (speed + acceleration == 0) {
      velocityX = 4;
      stepX = 1;
    }
  }
  
  public final void moveY(int y, int speed, int acceleration, boolean instant) {
    targetY = (y - anchorY);
    velocityY = Math.abs(speed);
    stepY = Math.abs(acceleration);
    
    if (instant) {
      posY = (y - anchorY);
      if (posY < minY) {
        posY = minY;
      }
    }
    if (targetY < minY) {
      targetY = minY;
    } else if (targetY >= maxY - height) {
      targetY = (maxY - height);
    }
    if (speed + acceleration == 0) {
      velocityY = 4;
      stepY = 1;
    }
  }
  
  public final boolean update() {
    boolean arrivedX = false;
    boolean arrivedY = false;
    // Each call moves by velocity plus the growing step and snaps to the target on overshoot. For
    // example, a target 3 away with velocity 4 and step 1 is reached exactly in one call.
    if (posX < targetX) {
      posX += velocityX + stepX;
      stepX = ((stepX + 1) % steps);
      if (posX > targetX) {
        posX = targetX;
        stepX = 0;
      }
    } else if (posX > targetX) {
      posX -= velocityX + stepX;
      stepX = ((stepX + 1) % steps);
      if (posX < targetX) {
        posX = targetX;
        stepX = 0;
        velocityX = 0;
      }
    } else {
      posX = targetX;
      stepX = 0;
      velocityX = 0;
    }
    // Clamping runs on every call, so a start position outside the bounds is pulled inside on the
    // next update.
    if (posX <= minX) {
      posX = minX;
    } else if (posX >= maxX - width) {
      posX = (maxX - width);
    }
    if (posX == targetX) {
      stepX = 0;
      velocityX = 0;
      arrivedX = true;
    }
    if (posY < targetY) {
      posY += velocityY + stepY;
      stepY = ((stepY + 1) % stepsY);
      if (posY > targetY) {
        posY = targetY;
        stepY = 0;
      }
    } else if (posY > targetY) {
      posY -= velocityY + stepY;
      stepY = ((stepY + 1) % stepsY);
      if (posY < targetY) {
        posY = targetY;
        stepY = 0;
        velocityY = 0;
      }
    } else {
      posY = targetY;
      stepY = 0;
      velocityY = 0;
    }
    if (posY <= minY) {
      posY = minY;
    } else if (posY >= maxY - height) {
      posY = (maxY - height);
    }
    if (posY == targetY) {
      stepY = 0;
      velocityY = 0;
      arrivedY = true;
    }
    // The sign flips each time wobbleTime changes parity, so the offset swings back and forth by
    // the table row's amounts until wobbleTime drops below zero.
    if (wobbling) {
      wobbleTime -= 1;
      offsetX += (wobbleTime % 2 == 0 ? wobbleTable[wobbleIndex][0] : 
        -wobbleTable[wobbleIndex][0]);
      offsetY += (wobbleTime % 2 == 0 ? wobbleTable[wobbleIndex][1] : 
        -wobbleTable[wobbleIndex][1]);
      if (wobbleTime < 0) {
        wobbleTime = 0;
        wobbling = false;
      }
    }
    if ((arrivedX) && (arrivedY)) {
      return true;
    }
    return false;
  }
  
  public final int getDrawX() {
    return posX + offsetX + TileMap.animDx;
  }
  
  public final int getDrawY() {
    return posY + offsetY + TileMap.animDy;
  }
  
  public final int getBaseX() {
    return posX + offsetX + TileMap.animDx;
  }
  
  public final int getBaseY() {
    return posY + offsetY + TileMap.animDy;
  }
}
