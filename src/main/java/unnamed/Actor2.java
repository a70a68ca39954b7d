package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor2 extends Animation2 
{
    public int velX;
    public int velY;
    public int veloZ;
    public int accX;
    public int gravity;
    public int accZ;

    static public int tempVeloX;
    static public int tempVeloY;
    static public int tempVeloZ;


    public int targetX;
    public int slideX;
    public int slideY;
    public boolean sliding;
    public boolean landed;
    public boolean collided;
    public int width;
    public int height;
    public byte drawOrder;
    public boolean inUse;
    public boolean invisible;
    public boolean bounced;
    public int side;
    public boolean mirrored;
    public int direction;
    public short age;
    public int currentState;
    public int shakeOffset;
    public int shakeTicks;
    public boolean blockedX;
    public boolean clashing;
    static public boolean edgeClamp;
    static public boolean collisionEnabled;
    public int typeId;
    public int hitCount;
    public boolean hitFlash;
    public int invulnerableTicks;
    public int actorClass;
    public byte category;
    static public int hideMode;
    private int flags;

    public Actor2()
    {
        gravity = 3000;
        width = 30;
        height = 40;
    }

    public final void resetSlide()
    {
        if (GameCanvas.checkHash8() )
        {
            return;
        }

        sliding = false;
        slideX = 0;
        slideY = 0;
    }

    public final void startSlide(int dx, int dy, int vx, int vy)
    {
        int offsetX = dx;
        int speedX = vx;
        offsetX += offsetX;
        speedX += speedX;
        targetX = posX + offsetX;
        if (offsetX == 0)
        {
            speedX = 0;
        }

        if (dy == 0)
        {
            vy = 0;
        }

        slideX = speedX;
        slideY = vy;
        sliding = true;
    }

    public final void updateSlide()
    {
        if (!sliding)
        {
            return;
        }

        if (slideX < 0)
        {
            if (posX <= targetX)
            {
                posX = targetX;
                sliding = false;
            }
        }
        else if (slideX > 0 && posX >= targetX)
        {
            posX = targetX;
            sliding = false;
        }

        // stop sliding horizontally when the next step would leave the screen
        if (
            ((posX + slideX) >> 10) - (width >> 1) < TileMap.camera.getDrawX()
            || ((posX + slideX) >> 10) + (width >> 1) > TileMap.camera.getDrawX() + 240
        )
        {
            slideX = 0;
        }

        posX += slideX;
        posY += slideY;
    }

    public final void setDirection(int d)
    {
        direction = d;
        if (direction == 1)
        {
            mirrored = false;
        }
        else
        {
            mirrored = true;
        }
    }

    @Override
    public void setSequence(int sequence, boolean forceReset, boolean loop)
    {
        age = 0;
        super.setSequence(sequence, forceReset, loop);
        collided = false;
    }

    @Override
    public final void tick()
    {
        age++;
        tempVeloX = velX;
        tempVeloY = velY;
        tempVeloZ = veloZ;

        velX += accX;
        velY += gravity;
        veloZ += accZ;

        moveAndCollide();

        posX += tempVeloX;
        posY += tempVeloY;
        depth += tempVeloZ;

        super.tick();
    }

    public final void update()
    {
        super.tick();
    }

    public final void claim()
    {
        inUse = true;
    }

    public void discard()
    {
        inUse = false;
    }

    public void updateState()
    {
    }

    public void reset()
    {
        ClassifyType();
        setDirection(-1);
        invisible = false;
        collided = false;
        landed = false;
    }

    public final boolean loadImages(int[] ids)
    {
        Image[] array = new Image[ids.length - 1];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = (Image) ResourceManager.getResource(ids[i]);
            if (array[i] == null)
            {
                return false;
            }
        }



        images = array;
        sprite = (SpriteSet) ResourceManager.getResource(ids[ids.length - 1]);

        return true;
    }

    public final void release()
    {
        clearImages();
    }

    public final void shake()
    {
        if (shakeTicks-- > 0)
        {
            shakeOffset =(MainCanvas.frameCount % 2 == 0) ? -1 : 1;
        }
        else
        {
            shakeOffset = 0;
        }
    }

    public void render(Renderer renderer, Graphics g)
    {
        if (isCulled())
        {
            return;
        }
        if (invisible)
        {
            return;
        }

        int xOffset = (posX >> 10) - TileMap.getCameraX() + TileMap.offsetX;
        int yOffset = (posY >> 10) + (depth >> 10) - TileMap.getCameraY() + TileMap.offsetY;
        draw(renderer, xOffset + shakeOffset, yOffset, mirrored,  false);
    }

    public final void renderAt(Renderer renderer)
    {
        if (invisible)
        {
            return;
        }
        draw(renderer, posX >> 10, (posY >> 10) + (depth >> 10), mirrored,  false);
    }

    public void moveAndCollide()
    {
        if (tempVeloX == 0 && tempVeloY == 0)
        {
            return;
        }
        bounced = false;

        int nextX = ((posX + tempVeloX) >> 10);
        int nextY = ((posY + tempVeloY) >> 10);

        blockedX = false;
        if (edgeClamp)
        {
            if (
                nextX - (width >> 1) < TileMap.camera.getDrawX()
                || nextX + (width >> 1) > TileMap.camera.getDrawX() + 240
            )
            {
                tempVeloX = 0;
                blockedX = true;
            }
        }

        int tileType = TileMap.classifyPosition(posX >> 10, nextY);
        if (tileType == 1 && tempVeloY > 0)
        {
            tempVeloY = 0;
            velY = 2000;
            bounced = true;
            posY = TileMap.groundLine << 10;
        }
    }

    public final void move()
    {
        if (!collisionEnabled)
        {
            return;
        }
        int i = ResourceManager.activeCount - 1;
        while (true)
        {
            if (i < 0)
            {
                break;
            }

            Actor2 otherActor = ResourceManager.activeSprites[i];

            if (!(otherActor == this || otherActor instanceof Enemy))
            {
                if (MainCanvas.overlapsBoxes(this, otherActor))
                {
                    blockedX = true;
                    if (this.velX == 0 && otherActor.velX == 0 || this.velX != 0 && otherActor.velX != 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            tryMove(-5120, 0);
                            otherActor.tryMove(5120, 0);
                        }
                        else
                        {
                            tryMove(5120, 0);
                            otherActor.tryMove(-5120, 0);
                        }
                    }
                    else if (this.velX == 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            tryMove(-Math.abs(otherActor.velX >> 1), 0);
                            otherActor.tryMove(Math.abs(otherActor.velX >> 1), 0);
                        }
                        else
                        {
                            tryMove(Math.abs(otherActor.velX >> 1), 0);
                            otherActor.tryMove(-(Math.abs(otherActor.velX) >> 1), 0);
                        }
                    }
                    else if (otherActor.velX == 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            otherActor.tryMove(Math.abs(this.velX) >> 1, 0);
                            tryMove(-(Math.abs(this.velX) >> 1), 0);
                        }
                        else
                        {
                            otherActor.tryMove(-(Math.abs(this.velX) >> 1), 0);
                            tryMove(Math.abs(this.velX) >> 1, 0);
                        }
                    }
                }
            }

            i--;
        }
    }

    public boolean checkCollisions()
    {
        boolean hit = false;

        int i = ResourceManager.activeCount - 1;
        while (true)
        {
            if (i < 0)
            {
                break;
            }


            Actor2 otherActor = ResourceManager.activeSprites[i];
            if (
                otherActor != this
                && MainCanvas.overlapsActors(this, otherActor)
            )
            {
                onCollide();
                otherActor.onContact(this);
                hit = true;
                collided = true;
            }
            i--;
        }

        return hit;
    }

    public void onCollide()
    {
    }

    public void onContact(Actor2 a)
    {
    }

    public final boolean tryMove(int moveX, int moveY)
    {
        boolean result = true;

        int oldVeloX = velX;
        int oldVeloY = velY;
        velX = moveX;
        velY = moveY;

        if (velX != 0 || velY != 0)
        {
            // capture next position
            int nextX = ((posX + velX) >> 10);
            int nextY = ((posY + velY) >> 10);

            int tileType = TileMap.classifyPosition(nextX, posY >> 10);
            if (tileType == 1 || tileType == -1)
            {
                velX = 0;
            }
            
            // clamp to camera
            if (
                nextX - (width >> 1) < TileMap.camera.getDrawX() ||
                nextX + (width >> 1) > TileMap.camera.getDrawX() + 240
            )
            {
                velX = 0;
            }

            tileType = TileMap.classifyPosition(posX >> 10, nextY);
            if (tileType == 1 || tileType == -1)
            {
                if (velY > 0)
                {
                    velY = 0;
                    posY = (TileMap.groundLine << 10);
                }
            }
        }

        if (velX == 0 && velY == 0)
        {
            result = false;
        }
        posX += velX;
        posY += velY;

        velX = oldVeloX;
        velY = oldVeloY;

        return result;
    }

    public final int distanceToEdge(boolean leftSide)
    {
        int distance = 0;
        if (leftSide)
        {
            distance = (posX >> 10) - (width >> 1);
            distance -= TileMap.camera.getDrawX();
        }
        else
        {
            distance = TileMap.camera.getDrawX() + 240;
            distance -= (posX >> 10) + (width >> 1);
        }
        return distance;
    }

    public final void recordHit()
    {
        hitCount++;
        hitFlash = true;
    }

    public int getRadius()
    {
        return 15;
    }

    public final void setFlags(int mask)
    {
        flags = 0;
        flags |= mask;
    }

    public final boolean hasFlag(int mask)
    {
        if ((flags & mask) != 0)
        {
            return true;
        }
        return false;
    }

    public final void ClassifyType()
    { 
        switch (typeId)
        {
            case 10:
            case 35:
            case 51:
            case 52:
                category = 2;
                return;
            case 36:
            case 41:
            case 43:
            case 45:
            case 46:
                category = 1;
                return;
            default:
                category = 0;
                return;
        }
    }

    public final boolean isCulled()
    {
        switch (hideMode)
        {
            case 0:
                return false;
            case 1:
                switch (category)
                {
                case 0:
                    return false;
                case 1:
                    return true;
                case 2:
                    return false;
                }
                return false;
            case 2:
                switch (category)
                {
                case 0:
                    return true;
                case 1:
                    return true;
                case 2:
                    return false;
                }
                return false;
        }
        return false;
    }
}
