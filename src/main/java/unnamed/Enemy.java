/*
 * Drives a family of non-player actors chosen by typeId, most of them short-lived shots or effects
 * tied to a leader. reset sets the draw order, zero gravity and the starting sequence or flags for
 * each type. updateState then runs that type's behaviour each tick, usually a collision sweep
 * followed by a discard once the animation ends. checkCollisions pairs this actor with the other
 * active sprites through onCollide and the other actor's onContact. discard keeps the leader
 * Fighter's activeShots count in step when a shot type leaves play.
 */
package unnamed;

public final class Enemy extends Actor2
{

    /**
     * Owning actor. It supplies the radius and is skipped by the collision sweep, and for shot
     * types discard casts it to Fighter to lower its activeShots.
     */
    public Actor2 leader;
    /**
     * Per-type counter: type 48 counts up from the 0 set in reset, type 47 counts down, and type
     * 49 uses its parity.
     */
    public int ticks;

    public Enemy()
    {
        actorClass = 2;
    }

    /**
     * Shares the leader's radius so attached pieces match it, and uses 10 when there is no leader.
     */
    public final int getRadius()
    {
        if (leader != null)
            return leader.getRadius();
        else
            return 10;
    }

    public final void updateState()
    {
        handleState();
    }

    /**
     * Types with no case fall to handleDefault and are removed when their animation ends, while
     * 26, 27, 36, 43, 45 and 46 are left untouched and persist.
     */
    private void handleState()
    {
        switch (typeId)
        {
            case 26:
                break;

            case 27:
            case 36:
            case 43:
            case 45:
            case 46:
                break;

            case 37:
                checkCollisions();
                // Type 37 restarts sequence 1 instead of being removed when its animation
                // finishes.
                if (animDone)
                {
                    setSequence(1, true, true);
                    return;
                }
                break;

            case 42:
            case 44:
                checkCollisions();
                if (animDone)
                {
                    discard();
                    return;
                }
                break;

            case 47:
            {
                checkCollisions();
                switch (currentState)
                {
                    case 0:
                        // The post-decrement tests the old value. Starting from 2, the checks see
                        // 2, 1, 0 and then -1, so the speed set in reset is cut to zero on the
                        // fourth update and again on every update after that.
                        if (ticks-- < 0)
                            setVelocityY(1);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 48:
            {
                // Cleared before the sweep so that collided reports only this tick's contacts.
                collided = false;
                checkCollisions();
                // ticks starts at 0 from reset and the old value is compared, so the shot is
                // discarded on its twelfth update, when the value 11 is seen.
                if (ticks++ > 10)
                {
                    discard();
                    return;
                }
                break;
            }

            case 49:
            {
                checkCollisions();
                // This runs after the sweep, so a contact flag set on an even tick is wiped at
                // once and survives only from odd ticks.
                if (ticks % 2 == 0)
                    collided = false;
                ticks++;
                break;
            }

            case 50:
                checkCollisions();
                break;

            case 52:
                // Re-pinned to screen point (120,160) each tick so it follows the camera instead
                // of staying fixed in the world.
                MainCanvas.getInstance().drawer.snapToCameraX(this, 120);
                MainCanvas.getInstance().drawer.snapToCameraY(this, 160);
                if (animDone)
                {
                    discard();
                    return;
                }
                break;

            default:
                handleDefault();
                break;
        }
    }

    private void handleDefault()
    {
        if (animDone)
            discard();
    }

    private void setVelocityY(int state)
    {
        switch (typeId)
        {
            case 47:
                switch (state)
                {
                    case 0:
                        velY = -8000;
                        break;

                    case 1:
                        velY = 0;
                        break;
                }
                break;
        }
    }

    public final void reset()
    {
        // The base reset runs first, so the per-type values below are applied on top of it.
        super.reset();
        switch (typeId)
        {
            case 13:
            case 40:
                drawOrder = 101;
                gravity = 0;
                setSequence(0, true, false);
                return;

            case 34:
                gravity = 0;
                setSequence(0, true, false);
                return;

            case 10:
                drawOrder = 100;
                gravity = 0;
                setSequence(7, true, false);
                return;

            case 11:
                drawOrder = 101;
                gravity = 0;
                setSequence(5, true, false);
                return;

            case 12:
                drawOrder = 101;
                gravity = 0;
                setSequence(6, true, false);
                return;

            case 45:
                drawOrder = -50;
                gravity = 0;
                setSequence(0, true, true);
                return;

            case 35:
                drawOrder = 101;
                gravity = 0;
                // frameCount % 3 picks sequence 1, 2 or 3; for example, frame 7 gives 1 + 1 =
                // sequence 2.
                setSequence(1 + MainCanvas.frameCount % 3, true, false);
                return;

            case 36:
            case 43:
                drawOrder = 101;
                gravity = 0;
                setSequence(0, true, true);
                return;

            case 46:
                drawOrder = -1;
                gravity = 0;
                setSequence(1, true, true);
                return;

            case 26:
                drawOrder = -1;
                gravity = 0;
                setSequence(1, true, true);
                return;

            case 27:
                gravity = 0;
                invisible = true;
                return;

            case 37:
                drawOrder = 101;
                gravity = 0;
                setFlags(865);
                return;

            case 38:
                drawOrder = 101;
                gravity = 0;
                setSequence(12, true, false);
                return;

            case 39:
                drawOrder = 101;
                gravity = 0;
                setSequence(11, true, false);
                break;

            case 42:
            case 44:
                drawOrder = 101;
                gravity = 0;
                setSequence(0, true, false);
                setFlags(874);
                return;

            case 47:
                drawOrder = 101;
                gravity = 0;
                setFlags(865);
                // State 0 gives velY = -8000, the starting vertical speed that handleState later
                // sets to zero.
                setVelocityY(0);
                return;

            case 48:
                drawOrder = 101;
                gravity = 0;
                setFlags(874);
                // Start of the lifetime count that handleState checks.
                ticks = 0;
                return;

            case 49:
                drawOrder = 101;
                gravity = 0;
                setFlags(873);
                return;

            case 50:
                drawOrder = 101;
                gravity = 0;
                setFlags(874);
                return;

            case 51:
                drawOrder = 120;
                gravity = 0;
                setSequence(10, true, false);
                return;

            case 52:
                drawOrder = 127;
                gravity = 0;
                setDirection(1);
                setSequence(0, true, false);
                // Placed at screen point (120,160) immediately, before handleState starts
                // re-pinning it each tick.
                MainCanvas.getInstance().drawer.snapToCameraX(this, 120);
                MainCanvas.getInstance().drawer.snapToCameraY(this, 160);
                return;

            default:
                return;
        }
    }

    public final void moveAndCollide()
    {
        switch (typeId)
        {
            default:
            {
                // Precedence gives (posX + tempVeloX) >> 10, turning 10-bit fixed point into
                // pixels: posX 102400 with tempVeloX 2048 gives pixel 102. The actor is discarded
                // once it lies a full width beyond either side of the 240-pixel view, or off the
                // map horizontally.
                int newX = posX + Actor2.tempVeloX >> 10;
                if (newX + width < TileMap.camera.getDrawX() || newX - width > TileMap.camera.getDrawX() + 240)
                    discard();
                if (TileMap.classifyPosition(newX, posY >> 10) == -1)
                    discard();
                break;
            }

            case 36:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                break;

            case -1:
            {
                // A resting actor skips every test.
                if (velX == 0 && velY == 0)
                    return;
                bounced = false;
                // Keeps the actor inside the view by reversing and halving velX at an edge, so
                // velX 4096 becomes -2048. It stops the actor on the ground line when it is
                // falling, and bounced records a landing for this tick.
                int newX = posX + velX >> 10;
                int newY = posY + velY >> 10;
                if (TileMap.classifyPosition(newX, posY >> 10) == 1)
                    velX = 0;
                if (newX - (width >> 1) < TileMap.camera.getDrawX() || newX + (width >> 1) > TileMap.camera.getDrawX() + 240)
                    velX = -(velX >> 1);
                if (TileMap.classifyPosition(posX >> 10, newY) == 1 && velY > 0)
                {
                    velY = 0;
                    bounced = true;
                    // The ground line is shifted back into fixed point so the actor sits exactly
                    // on it.
                    posY = TileMap.groundLine << 10;
                    return;
                }
                break;
            }
        }
    }

    public final boolean checkCollisions()
    {
    	boolean hasCollided = false;

        for (int i = ResourceManager.activeCount - 1; i >= 0; i--)
        {
            Actor2 other = ResourceManager.activeSprites[i];
            // Skips this actor, its leader, siblings of the same type under the same leader (so
            // shots from one leader ignore each other) and anything that does not overlap. Once
            // the types match, the sibling test casts other to Enemy.
            if (other == this || other == leader || other.typeId == typeId && leader == ((Enemy) other).leader || !MainCanvas.overlapsActors(this, other))
                continue;
            // Both sides are notified, this actor first, and a 37 or 47 shot may discard itself
            // here.
            onCollide();
            other.onContact(this);
            hasCollided = true;
            collided = true;
        }

        return hasCollided;
    }

    public final void onCollide()
    {
        switch (typeId)
        {
            case 37:
            case 47:
                spawnEffect(posX, posY);
                discard();
                break;
        }
    }

    public final void onContact(Actor2 other)
    {
        // Only contact with another Enemy destroys 37 and 47 shots; other actor classes have no
        // effect here.
        if (other instanceof Enemy)
        {
            switch (typeId)
            {
                case 37:
                case 47:
                    spawnEffect(posX, posY);
                    discard();
                    break;
            }
        }
    }

    public final void discard()
    {
        // Lowers the leader's live-shot count only while this instance is still marked in use, and
        // only for the shot types that isShot lists.
        if (leader != null && inUse && isShot(typeId))
            ((Fighter) leader).activeShots--;
        super.discard();
    }

    public static boolean isShot(int type)
    {
        switch (type)
        {
            default:
                return false;

            case 37:
            case 42:
            case 44:
            case 47:
            case 48:
            case 49:
            case 50:
                return true;
        }
    }

    public final void attachTo(Fighter fighter)
    {
        posX = fighter.posX;
        // Follows the fighter horizontally but stays on the ground line. It shows sequence 0 while
        // the fighter has bounced and 1 otherwise, and calls setSequence only when the sequence
        // differs, so a sequence already showing is left as is.
        posY = TileMap.groundLine << 10;
        if (fighter.bounced)
        {
            if (getSequence() != 0)
                setSequence(0, true, false);
        } else
        if (getSequence() != 1)
            setSequence(1, true, false);
    }

    private static void spawnEffect(int px, int py)
    {
        // Pool slot 40 supplies the hit effect, which is placed at this actor's fixed-point
        // position.
        Animation2 effect = ResourceManager.fetchFromPool(40);
        effect.posY = py;
        effect.posX = px;
    }
}
