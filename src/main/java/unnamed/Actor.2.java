package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Animation2 
{
    public int veloX;
    public int veloY;
    public int veloZ;
    public int accX;
    public int accY;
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
    public byte kind;
    public boolean frozen;
    public boolean hidden2;
    public boolean bounced;
    public int state2;
    public boolean active;
    public int mode;
    public short age;
    public int counter;
    public int wanderDir;
    public int wanderTTL;
    public boolean blockedX;
    public boolean flagAt;
    static public boolean edgeClamp;
    static public boolean collisionEnabled;
    public int typeId;
    public int hitCount;
    public boolean hitFlag;
    public int timer;
    public int score;
    public byte category;
    static public int hideMode;
    private int flags0;

    public Actor()
    {
        accY = 3000;
        width = 30;
        height = 40;
    }

    public final void ResetSlide()
    {
        if (GameCanvas.__emitHashHook1() )
        {
            return;
        }

        sliding = false;
        slideX = 0;
        slideY = 0;
    }

    public final void StartSlide(int dx, int dy, int vx, int vy)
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

    public final void UpdateSlide()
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
            ((posX + slideX) >> 10) - (width >> 1) < TileMap.camera.GetLeft()
            || ((posX + slideX) >> 10) + (width >> 1) > TileMap.camera.GetLeft() + 240
        )
        {
            slideX = 0;
        }

        posX += slideX;
        posY += slideY;
    }

    public final void SetMode(int m)
    {
        mode = m;
        if (mode == 1)
        {
            active = false;
        }
        else
        {
            active = true;
        }
    }

    @Override
    public void SetAnimation(int i, boolean flag, boolean autoTick)
    {
        age = 0;
        super.SetAnimation(i, flag, autoTick);
        collided = false;
    }

    @Override
    public final void Update()
    {
        age++;
        tempVeloX = veloX;
        tempVeloY = veloY;
        tempVeloZ = veloZ;

        veloX += accX;
        veloY += accY;
        veloZ += accZ;

        HandleCollisions();

        posX += tempVeloX;
        posY += tempVeloY;
        depth += tempVeloZ;

        super.Update();
    }

    public final void UpdateBase()
    {
        super.Update();
    }

    public final void Freeze()
    {
        frozen = true;
    }

    public void UnFreeze()
    {
        frozen = false;
    }

    public void Init()
    {
    }

    public void Reset()
    {
        ClassifyType();
        SetMode(-1);
        hidden2 = false;
        collided = false;
        landed = false;
    }

    public final boolean LoadAssets(int[] ids)
    {
        Image[] array = new Image[ids.length - 1];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = (Image) ResourceManager.GetResource(ids[i]);
            if (array[i] == null)
            {
                return false;
            }
        }



        images = array;
        sprite = (SpriteSet) ResourceManager.GetResource(ids[ids.length - 1]);

        return true;
    }

    public final void Refresh()
    {
        ClearFieldA();
    }

    public final void Wander()
    {
        if (wanderTTL-- > 0)
        {
            wanderDir =(MainCanvas.frameCount % 2 == 0) ? -1 : 1;
        }
        else
        {
            wanderDir = 0;
        }
    }

    public void Render(Renderer renderer, Graphics g)
    {
        if (IsHidden())
        {
            return;
        }
        if (hidden2)
        {
            return;
        }

        int xOffset = (posX >> 10) - TileMap.GetCameraX() + TileMap.offsetX;
        int yOffset = (posY >> 10) + (depth >> 10) - TileMap.GetCameraY() + TileMap.offsetY;
        Draw(renderer, xOffset + wanderDir, yOffset, active,  false);
    }

    public final void RenderSimple(Renderer renderer)
    {
        if (hidden2)
        {
            return;
        }
        Draw(renderer, posX >> 10, (posY >> 10) + (depth >> 10), active,  false);
    }

    public void HandleCollisions()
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
                nextX - (width >> 1) < TileMap.camera.GetLeft()
                || nextX + (width >> 1) > TileMap.camera.GetLeft() + 240
            )
            {
                tempVeloX = 0;
                blockedX = true;
            }
        }

        int tileType = TileMap.GetTileTypeAtPixel(posX >> 10, nextY);
        if (tileType == 1 && tempVeloY > 0)
        {
            tempVeloY = 0;
            veloY = 2000;
            bounced = true;
            posY = TileMap.groundRow << 10;
        }
    }

    public final void ResolveSpriteCollisions()
    {
        if (!collisionEnabled)
        {
            return;
        }
        int nextX = ResourceManager.spriteCount - 1;
        while (true)
        {
            if (nextX < 0)
            {
                break;
            }

            Actor otherActor = ResourceManager.spritePool[nextX];

            if (!(otherActor == this || otherActor instanceof Enemy))
            {
                if (MainCanvas.CheckCollision(this, otherActor))
                {
                    blockedX = true;
                    if (this.veloX == 0 && otherActor.veloX == 0 || this.veloX != 0 && otherActor.veloX != 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            TryMove(-5120, 0);
                            otherActor.TryMove(5120, 0);
                        }
                        else
                        {
                            TryMove(5120, 0);
                            otherActor.TryMove(-5120, 0);
                        }
                    }
                    else if (this.veloX == 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            TryMove(0 - Math.abs(otherActor.veloX >> 1), 0);
                            otherActor.TryMove(Math.abs(otherActor.veloX >> 1), 0);
                        }
                        else
                        {
                            TryMove(Math.abs(otherActor.veloX >> 1), 0);
                            otherActor.TryMove(0 - (Math.abs(otherActor.veloX) >> 1), 0);
                        }
                    }
                    else if (otherActor.veloX == 0)
                    {
                        if (this.posX >> 10 <= otherActor.posX >> 10)
                        {
                            otherActor.TryMove(Math.abs(this.veloX) >> 1, 0);
                            TryMove(0 - (Math.abs(this.veloX) >> 1), 0);
                        }
                        else
                        {
                            otherActor.TryMove(0 - (Math.abs(this.veloX) >> 1), 0);
                            TryMove(Math.abs(this.veloX) >> 1, 0);
                        }
                    }
                }
            }

            nextX--;
        }
    }

    public boolean CheckSpriteOverlap()
    {
        boolean hit = false;

        int nextX = ResourceManager.spriteCount - 1;
        while (true)
        {
            if (nextX < 0)
            {
                break;
            }


            Actor otherActor = ResourceManager.spritePool[nextX];
            if (
                otherActor != this
                && MainCanvas.IsCollidingWith(this, otherActor)
            )
            {
                OnHit();
                otherActor.OnBump(this);
                hit = true;
                collided = true;
            }
            nextX--;
        }

        return hit;
    }

    public void OnHit()
    {
    }

    public void OnBump(Actor a)
    {
    }

    public final boolean TryMove(int moveX, int moveY)
    {
        boolean result = true;

        int oldVeloX = veloX;
        int oldVeloY = veloY;
        veloX = moveX;
        veloY = moveY;

        if (veloX != 0 || veloY != 0)
        {
            // capture next position
            int nextX = ((posX + veloX) >> 10);
            int nextY = ((posY + veloY) >> 10);

            int tileType = TileMap.GetTileTypeAtPixel(nextX, moveY >> 10);
            if (tileType == 1 || tileType == -1)
            {
                veloX = 0;
            }
            
            // clamp to camera
            if (
                nextX - (width >> 1) < TileMap.camera.GetLeft() ||
                nextX + (width >> 1) > TileMap.camera.GetLeft() + 240
            )
            {
                veloX = 0;
            }

            tileType = TileMap.GetTileTypeAtPixel(moveX >> 10, nextY);
            if (tileType == 1 || tileType == -1)
            {
                if (veloY > 0)
                {
                    veloY = 0;
                    posY = (TileMap.groundRow << 10);
                }
            }
        }

        if (veloX == 0 && veloY == 0)
        {
            result = false;
        }
        posX += veloX;
        posY += veloY;

        veloX = oldVeloX;
        veloY = oldVeloY;

        return result;
    }

    public final int DistanceToEdge(boolean leftSide)
    {
        int tmp = 0;
        if (leftSide)
        {
            tmp = (posX >> 10) - (width >> 1);
            tmp -= TileMap.camera.GetLeft();
        }
        else
        {
            tmp = TileMap.camera.GetLeft() + 240;
            tmp -= (posX >> 10) + (width >> 1);
        }
        return tmp;
    }

    public final void RegisterHit()
    {
        hitCount++;
        hitFlag = true;
    }

    public int GetRadius()
    {
        int radius = 15;
        return radius;
    }

    public final void SetFlag0(int mask)
    {
        flags0 = 0;
        flags0 |= mask;
    }

    public final boolean HasFlag0(int mask)
    {
        if ((flags0 & mask) != 0)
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

    public final boolean IsHidden()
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
