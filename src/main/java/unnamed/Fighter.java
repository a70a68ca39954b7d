/*
 * Runs one fighter in a two-fighter match as an integer state machine, and draws it. setState
 * prepares a state by setting its attack range, velocity, animation sequence and hit flags.
 * updateState runs once per tick in a fixed order. First updateTimers handles motion, guard,
 * stamina, rage and health-bar easing. Next, for a player-controlled fighter, handleInput and
 * steerFromInput read keys. Last, decideOrExecute runs either the player tick (executeAction) or
 * the computer tick (decideAction). onContact takes the hits, using the attacker's getRadius as
 * damage, filling both special meters and ending the round at zero health. The opponent is found
 * through MainCanvas.session.heroes, and spawned projectiles count toward activeShots on their
 * leader fighter. Positions and velocities are fixed point with 10 fractional bits, so 1024 units
 * make one pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fighter
        extends Actor2
{
    /**
     * Real health, set to 1000 by initForStage, lowered by each hit in onContact and clamped at 0.
     */
    public int hitPoints;
    /**
     * Health value the bar shows. updateTimers eases it down toward targetHitPoints by 24 per
     * tick, so a combo's damage drains visibly after it lands.
     */
    public int displayedHitPoints;
    /**
     * Level the bar drains to. It is resynced to hitPoints only in neutral and landing states, so
     * damage taken mid-combo shows all at once after the combo.
     */
    public int targetHitPoints;
    /**
     * Stocked special-move charges, between 0 and maxSpecialCharges. Specials 27, 29 and 31 each
     * spend one, and state 33 spends all of them.
     */
    public int specialCharges;
    /**
     * Charge cap. chargeUp stops filling at this cap, and state 33 (key 48 or the computer's roll)
     * needs a full stock.
     */
    public int maxSpecialCharges = 3;
    /**
     * Stun timer for state 15. It is set to 7 and post-decremented, so the exit check sees 7 down
     * to 0 as false and leaves on the ninth tick.
     */
    public int countdown;
    /**
     * Ticks to stay down in state 19 before getting up. onContact sets 45 when a flag-128 attack
     * knocks this fighter down.
     */
    public int delayTicks;
    /**
     * When set, the next bounce in state 18 spawns one pool-10 effect and then clears this flag.
     */
    public boolean effectPending;
    /**
     * While true the fighter ignores input and always runs executeAction, as it does when isFrozen
     * is set.
     */
    public boolean isHeld;
    /**
     * Progress toward the next special charge. chargeUp converts 100 of it into one charge.
     */
    public int chargeTicks;
    /**
     * Rage meter. Each unblocked hit adds 700 while it is in [0,100000). It decays 10 per tick
     * only inside (0,10000], so above 10000 it stays put. Above 10000, hits launch the fighter and
     * getting up leads to state 16, which sets it to -1. That negative value blocks growth until
     * state 0 resets it to 0.
     */
    public int rage;
    /**
     * Block durability out of 10000. Each blocked hit drains 500, so the 20th blocked hit from
     * full breaks the block. It regains 8 per tick.
     */
    public int stamina;
    /**
     * Ticks spent in state 16. The fighter returns to idle once this passes 30.
     */
    private int holdTicks;
    /**
     * Base damage of the current state, chosen by updateAttackRange and scaled by getRadius.
     */
    private int attackRange;
    /**
     * Combo-window flag. It becomes true for 20 ticks when one of this fighter's attacks in states
     * 2 to 5 connects. While it is set, the next attack press advances comboIndex instead of
     * restarting the chain.
     */
    public boolean guarding;
    /**
     * Ticks left before guarding clears itself in updateGuard.
     */
    public int blockTimer;
    /**
     * Position in the three-hit ground chain. Values 0, 1 and 2 select states 3, 4 and 5.
     */
    public int comboIndex;
    public boolean playerControlled;
    /**
     * Direction key (3 or 4) from a first tap, kept for double-tap dash detection. It is cleared
     * once inputWindow runs out.
     */
    private byte lastInput;
    /**
     * Ticks remaining for the second tap of a double-tap. A first tap sets it to 3.
     */
    private byte inputWindow;
    /**
     * Opponent caught by the state-11 grab, or null when the grab missed.
     */
    public Fighter target;
    /**
     * Chance out of 1000 that the computer fighter acts on a neutral tick, indexed by
     * GameCanvas.difficulty. All three entries are 200, so about one tick in five on every
     * difficulty.
     */
    public static final int[] hitChanceTable = {200, 200, 200};
    /**
     * Tick counter for state 14. Staying above 7 while the opponent is no longer busy returns the
     * fighter to idle.
     */
    public int pendingHits;
    /**
     * Direction code of the last lungeAt call, compared against the next one.
     */
    public int lastMoveDir;
    /**
     * Lunges since the last reset. Key handlers zero it before each lunge, but computer calls do
     * not. After one computer lunge it stays at 1, so lunges in a different direction are refused
     * until a same-direction lunge raises it past 1.
     */
    public int moveStreak;
    /**
     * Upward launch speed for lungeAt. Negative Y is up, so velY becomes -25000.
     */
    public static int jumpSpeed = 25000;
    /**
     * Pixel distance under which the opponent counts as close for the computer's choices and for
     * ending a walk.
     */
    public static int nearRange = 50;
    /**
     * Pixel distance under which the opponent counts as mid-range. Anything farther is far.
     */
    public static int farRange = 110;
    /**
     * posX at the start of a startLeap walk. isClearOfOpponent measures the distance travelled
     * from here.
     */
    public int knockbackOriginX;
    /**
     * Signed distance a startLeap walk should cover in fixed units. The sign picks toward
     * (positive) or away (negative).
     */
    public int knockbackForce;
    /**
     * Ticks counted by updatePhase within the current regeneration phase.
     */
    public int phaseTicks;
    /**
     * Shared by all fighters. While true, input is skipped and every fighter runs executeAction
     * instead of the computer logic.
     */
    public static boolean isFrozen = false;
    /**
     * Regeneration phase used on stage 5. Phase 0 waits and phase 1 heals.
     */
    public int phase;
    /**
     * Marker actor placed above the fighter by updateShadow on stage 6 when isInGrabRange holds.
     * It may be null, in which case it is ignored.
     */
    public Enemy grabHint;
    /**
     * Set to 1000 by state 33 and lowered 5 per tick, so it lasts 200 ticks. While it is positive,
     * specials are allowed with zero charges, and the charge count is floored at 0.
     */
    public int recoilTimer;
    /**
     * Companion actor re-attached every tick at the end of updateTimers. It must be assigned
     * before the first updateState.
     */
    public Enemy shadow;
    /**
     * Projectiles spawned by this fighter. The spawn helpers increment it, and isBusy reports true
     * while it is above 0.
     */
    public int activeShots;
    /**
     * Zeroed in neutral states and on landing, and incremented when this fighter is hit while
     * airborne.
     */
    public int idleTicks;
    /**
     * Per-state step counter. States 25, 26, 28 to 30 and 32 reset it on entry and then advance it
     * each tick or when an animation finishes.
     */
    public int stepIndex;
    /**
     * Secondary tick counter used inside multi-step specials.
     */
    public int subTimer;
    
    /**
     * Skips drawing when culled or invisible. It converts world coordinates to screen pixels by
     * dropping the 10 fraction bits, subtracting the camera and adding the map offset. For
     * example, posX 102400 with camera 40 and offsetX 0 draws at x 60.
     */
    public final void render(Renderer renderer, Graphics g) {
        if (isCulled()) return;

        if (this.invisible) return;

        int sx = (this.posX >> 10) - TileMap.getCameraX() + TileMap.offsetX;
        // Depth is added to the screen y, so a fighter raised by depth draws lower on screen by
        // depth>>10 pixels.
        int sy = (this.posY >> 10) + (this.depth >> 10) - TileMap.getCameraY() + TileMap.offsetY;

        // Vertical light column shown during state 33
        if (this.currentState == 33) {
            // age picks the frame. Age 1 stacks bands from 50 px wide down to 27, age 2 from 38
            // down to 27, and age 3 from 8 down to 2 around sx. Any other age draws nothing. Each
            // band is 320 px tall from offsetY, and every later fillRect paints over the middle of
            // the one before it.
            switch (this.age) {
                case 1:
                    g.setColor(13313024);
                    g.fillRect(sx - 15 - 10, TileMap.offsetY, 50, 320);
                    g.setColor(13850125);
                    g.fillRect(sx - 15 - 10, TileMap.offsetY, 50, 320);
                    g.setColor(16217858);
                    g.fillRect(sx - 12 - 10, TileMap.offsetY, 44, 320);
                    g.setColor(16302104);
                    g.fillRect(sx - 10 - 10, TileMap.offsetY, 40, 320);
                    g.setColor(16711344);
                    g.fillRect(sx - 6 - 10, TileMap.offsetY, 32, 320);
                    g.setColor(16645628);
                    g.fillRect(sx - 3 - 10, TileMap.offsetY, 27, 320);
                    break;

                case 2:
                    g.setColor(16217858);
                    g.fillRect(sx - 9 - 10, TileMap.offsetY, 38, 320);
                    g.setColor(16302104);
                    g.fillRect(sx - 7 - 10, TileMap.offsetY, 34, 320);
                    g.setColor(16711344);
                    g.fillRect(sx - 5 - 10, TileMap.offsetY, 30, 320);
                    g.setColor(16645628);
                    g.fillRect(sx - 3 - 10, TileMap.offsetY, 27, 320);
                    break;

                case 3:
                    g.setColor(16217858);
                    g.fillRect(sx - 4, TileMap.offsetY, 8, 320);
                    g.setColor(16302104);
                    g.fillRect(sx - 3, TileMap.offsetY, 6, 320);
                    g.setColor(16711344);
                    g.fillRect(sx - 2, TileMap.offsetY, 4, 320);
                    g.setColor(16645628);
                    g.fillRect(sx - 1, TileMap.offsetY, 2, 320);
                    break;
            }
        }

        // Type 45 halves both screen coordinates. This comes after the column is drawn, so the
        // column still uses full-scale coordinates.
        if (this.typeId == 45) {
            sx >>= 1;
            sy >>= 1;
        }

        // shakeOffset shifts the sprite only horizontally, so hit shake never moves it vertically.
        draw(renderer, sx + this.shakeOffset, sy, this.mirrored, false);
    }

    
    /**
     * Adds amount only while charges are below the cap. Reaching 100 grants one charge and
     * restarts at 0, dropping any excess: 95 plus 10 gives one charge and 0 progress, losing 5. At
     * the cap, progress is clamped to 100.
     */
    private void chargeUp(int amount) {
        if (this.specialCharges < this.maxSpecialCharges) {
            this.chargeTicks += amount;
        }
        if (this.chargeTicks >= 100 && this.specialCharges < this.maxSpecialCharges) {
            this.chargeTicks = 0;
            this.specialCharges++;
        } else if (this.chargeTicks > 100) {
            this.chargeTicks = 100;
        }
    }
    
    private void resetStamina() { this.stamina = 10000; }

    /**
     * Removes 500 per blocked hit and floors at 0, which makes isExhausted true.
     */
    private void drainStamina() {
        this.stamina -= 500;
        if (this.stamina < 0)
            this.stamina = 0;
    }

    /**
     * Called once per tick from updateTimers, so a full refill from 0 takes 1250 ticks.
     */
    private void regenStamina() { if (this.stamina < 10000) this.stamina += 8; }

    private boolean isExhausted() { return this.stamina <= 0; }


    /**
     * Damage this fighter deals. onContact subtracts other.getRadius() from the victim. Up to 6
     * combo hits it is the plain attackRange. Past that it scales by 6/hitCount and never drops
     * below 1. For example, range 32 at hitCount 8 gives 32*6/8 = 24, and at hitCount 300 the
     * result 0 becomes 1.
     */
    public final int getRadius() {
        if (this.hitCount > 6) {
            int val = this.attackRange * 6 / this.hitCount;

            if (val > 0) {
                return val;
            }

            return 1;
        }

        return this.attackRange;
    }
    
    

    /**
     * Sets attackRange for types 28 to 33 only; other types keep their previous value. The basic
     * hits (states 3, 4 and 5) and the air attack (9) share one value, states 28, 30 and 32 have
     * their own, and every other state gets 10. For example, type 30 entering state 32 gets 50.
     */
    private void updateAttackRange(int state) {
        switch (this.typeId) {

        case 28:
            switch (state) {
                case 3:  case 4:  case 5: case 9:
                    this.attackRange = 32;
                    return;
                case 28: this.attackRange = 38; return;
                case 30: this.attackRange = 30; return;
                case 32: this.attackRange = 43; return;
            }
            this.attackRange = 10;
            return;

        case 29:
            switch (state) {
                case 3: case 4: case 5:  case 9:
                    this.attackRange = 28;
                    return;
                case 28: this.attackRange = 34; return;
                case 30: this.attackRange = 13; return;
                case 32: this.attackRange = 30; return;
            }
            this.attackRange = 10;
            return;

        case 30:
            switch (state) {
                case 3: case 4: case 5: case 9:
                    this.attackRange = 34;
                    return;
                case 28: this.attackRange = 46; return;
                case 30: this.attackRange = 18; return;
                case 32: this.attackRange = 50; return;
            }
            this.attackRange = 10;
            return;

        case 31:
            switch (state) {
                case 3: case 4: case 5:  case 9:
                    this.attackRange = 26;
                    return;
                case 28: this.attackRange = 38; return;
                case 30: this.attackRange = 24; return;
                case 32: this.attackRange = 30; return;
            }
            this.attackRange = 10;
            return;

        case 32:
            switch (state) {
                case 3: case 4: case 5: case 9:
                    this.attackRange = 24;
                    return;
                case 28: this.attackRange = 30; return;
                case 30: this.attackRange = 15; return;
                case 32: this.attackRange = 24; return;
            }
            this.attackRange = 10;
            return;

        case 33:
            switch (state) {
                case 3:  case 4:  case 5:  case 9:
                    this.attackRange = 30;
                    return;
                case 28: this.attackRange = 42; return;
                case 30: this.attackRange = 26; return;
                case 32: this.attackRange = 35; return;
            }
            this.attackRange = 10;
            return;
        }

    }
    

    public Fighter() {
        // actorClass 1 marks a Fighter. onContact uses it to credit meter straight to a fighter,
        // while class 2 credits the projectile's leader instead.
        this.actorClass = 1;
    }

    
    public final void setSequence(int sequence, boolean forceReset, boolean loop) {
        super.setSequence(sequence, forceReset, loop);
    }

    
    /**
     * Restarts in state 22 (sequence 17, not looping) with rage cleared and full stamina, after
     * the Actor2 reset.
     */
    public final void reset() {
        super.reset();

        setState(22);

        this.collided = false;
        this.landed = false;
        this.rage = 0;
        resetStamina();
        this.recoilTimer = 0;
    }

    
    /**
     * Mode 0 sets full health and 3 charges with empty progress. Mode 1 sets full health only,
     * keeping charges. Other modes keep the current health. The displayed and target values are
     * then copied from hitPoints so the bar starts full instead of animating. It returns without
     * any change when GameCanvas.checkHash10() is true.
     */
    public final void initForStage(int mode) {
        if (GameCanvas.checkHash10())
            return;

        switch (mode) {
            case 0:
                this.hitPoints = 1000;
                this.chargeTicks = 0;
                this.specialCharges = 3;
                break;

            case 1:
                this.hitPoints = 1000;
                break;
        }
        this.displayedHitPoints = this.hitPoints;
        this.targetHitPoints = this.hitPoints;
    }

    /**
     * Turning guarding on restarts its 20-tick lifetime. Turning it off leaves blockTimer alone.
     */
    private void setGuarding(boolean val) {
        this.guarding = val;
        if (val)
            this.blockTimer = 20;
    }
    
    /**
     * Counts blockTimer down once per tick and clears guarding when it reaches 0. A fresh hit in
     * setGuarding(true) extends it back to 20.
     */
    private void updateGuard() {
        if (this.blockTimer > 0) {
            this.blockTimer--;
        } else {
            setGuarding(false);
        }
    }

    
    /**
     * updateAttackRange runs first so damage matches the new state. currentState is assigned only
     * at the end, so code inside each case, including nested setState calls, still sees the
     * previous state. States without a case (such as 24) change only the range and currentState.
     */
    public final void setState(int state) {
        updateAttackRange(state);

        switch (state) {

        case 0:
            // Neutral. A negative rage left by state 16 is reset to 0 here so hits can build rage
            // again.
            this.velX = 0;
            if (this.rage < 0)
                this.rage = 0;
            this.gravity = 3000;
            setSequence(0, true, true);
            break;

        // Walk. The caller must set velX first. Sequence 1 plays when velX points the way the
        // fighter faces, and sequence 2 when it walks backward. For example, direction 1 with velX
        // -5120 gives sequence 2.
        case 1:
            resetSlide();
            if (this.direction == -1) {
                if (this.velX < 0) {
                    setSequence(1, true, true);
                } else {
                    setSequence(2, true, true);
                }
            } else if (this.velX > 0) {
                setSequence(1, true, true);
            } else {
                setSequence(2, true, true);
            }
            break;

        // Stance that clears the combo, using sequence 20 with flags 41. Its sequence is not
        // restarted if already playing.
        case 2:
            this.velX = 0;
            this.comboIndex = 0;
            setGuarding(false);
            setSequence(20, false, true);
            setFlags(41);
            break;

        // States 3, 4 and 5 are the three ground hits (sequences 20, 21 and 22). They stop
        // movement and end the combo window so a new connection is needed to chain.
        case 3:
            this.velX = 0;
            setGuarding(false);
            setSequence(20, false, true);
            setFlags(57);
            break;

        case 4:
            this.velX = 0;
            setGuarding(false);
            setSequence(21, false, true);
            setFlags(57);
            break;

        case 5:
            this.velX = 0;
            setGuarding(false);
            setSequence(22, false, true);
            setFlags(42);
            break;

        case 6:
            this.velX = 0;
            break;

        case 7:
            // Types 4, 5 and 6 slide forward at 4000 units per tick during state 7, and other
            // types stand still.
            if (this.typeId == 4 || this.typeId == 5 || this.typeId == 6) {
                this.velX = (this.direction == -1) ? -4000 : 4000;
            } else {
                this.velX = 0;
            }
            break;

        // Airborne state. Its velocity comes from the caller, such as lungeAt, and it lands once
        // the fighter is grounded and not rising.
        case 8:
            this.gravity = 3000;
            resetSlide();
            setSequence(3, true, true);
            break;

        // Air attack using sequence 4 once, with normal gravity and flags 41.
        case 9:
            setFlags(41);
            this.gravity = 3000;
            setSequence(4, true, false);
            break;

        case 10:
            this.velX = 0;
            break;

        case 11:
            this.velX = 0;
            // Grab start. It stops and triggers hitstop 1, and the grab resolves once its
            // animation finishes.
            MainCanvas.startHitStop(1);
            break;

        case 12:
            this.velX = 0;
            break;

        case 13:
            setSequence(18, true, false);
            break;

        case 14:
            // pendingHits restarts so the stance lasts at least 8 ticks.
            this.velX = 0;
            this.pendingHits = 0;
            setSequence(7, true, true);
            break;

        case 15:
            // Stun. countdown 7 makes it last 9 ticks (see countdown).
            this.countdown = 7;
            setSequence(8, true, false);
            break;

        case 16:
            // Post-knockdown rage state. rage -1 keeps onContact from adding rage, and landed is
            // cleared so this fighter can be grabbed again.
            this.rage = -1;
            this.holdTicks = 0;
            this.landed = false;
            setSequence(16, false, true);
            break;

        case 17:
            this.gravity = 3000;
            setSequence(14, true, false);
            break;

        case 18:
            setSequence(9, true, false);
            break;

        case 19:
            // Lying down. Slide motion is reset so the body stays where it fell.
            resetSlide();
            if (this.delayTicks == 0)
                this.delayTicks = 0;
            setSequence(14, true, false);
            break;

        case 20:
            setSequence(15, true, false);
            break;

        case 21:
            setSequence(42, true, false);
            break;

        // Entry state after reset, playing sequence 17 once.
        case 22:
            setSequence(17, true, false);
            break;

        case 23:
            // Held by the opponent's grab. It stops and plays sequence 8, then leaves when the
            // opponent exits state 12.
            this.velX = 0;
            setSequence(8, true, false);
            break;

        // Forward dash at 17000 units per tick in the facing direction, with gravity off so the
        // path stays level. velY is zeroed only when not grounded, so an air dash stops falling. A
        // pool-39 effect is placed 200 units on the side opposite the facing and mirrored to
        // match.
        case 25:
            this.gravity = 0;
            if (!this.bounced)
                this.velY = 0;
            this.velX = (this.direction == -1) ? -17000 : 17000;
            setSequence(5, true, false);
            this.stepIndex = 0;
            Actor2 b = ResourceManager.fetchFromPool(39);
            b.posY = this.posY;
            int dir2 = (this.direction == -1) ? 1 : 0;
            b.posX = (dir2 != 0) ? (this.posX + 200) : (this.posX - 200);
            if (dir2 != 0) {
                b.mirrored = true;
            } else {
                b.mirrored = false;
            }
            break;

        case 26:
            // Backdash: the same as state 25 but moving against the facing direction (direction 1
            // gives -17000), with the effect's mirroring flipped.
            this.gravity = 0;
            if (!this.bounced)
                this.velY = 0;
            this.velX = (this.direction == 1) ? -17000 : 17000;
            setSequence(6, true, false);
            this.stepIndex = 0;
            b = ResourceManager.fetchFromPool(39);
            b.posY = this.posY;
            int dir = (this.direction == -1) ? 1 : 0;
            b.posX = (dir != 0) ? (this.posX + 200) : (this.posX - 200);
            if (dir != 0) {
                b.mirrored = false;
            } else {
                b.mirrored = true;
            }
            break;

        case 27:
            // First special (key 2): startup with 4 invulnerable ticks, an effect 60000 units
            // (about 58 px) above, hitstop 3 and a screen fill. It moves to state 28 when the
            // animation finishes.
            this.velX = 0;
            this.invulnerableTicks = 4;
            setSequence(25, true, true);
            Animation2 a = ResourceManager.fetchFromPool(34);
            a.posX = this.posX;
            a.posY = this.posY - 60000;
            ResourceManager.startHitStop(3);
            MainCanvas.session.startFill(9, 0);
            break;

        case 28:
            // Active part of the first special. It moves forward 5 px per tick with flags 0x339,
            // and the type's perform method then steps through its animations.
            this.velX = (this.direction == -1) ? -5120 : 5120;
            setFlags(0x339);
            setSequence(26, true, false);
            this.stepIndex = 0;
            break;

        case 29:
            // Second special (key 57): startup with the same effect, hitstop and fill as state 27.
            // The sequence depends on type, and types outside 28 to 33 keep the current one.
            // Because stepIndex restarts at 0, decideAction moves to state 30 on the second tick.
            this.velX = 0;
            this.invulnerableTicks = 4;
            this.stepIndex = 0;
            switch (this.typeId) {
                case 28:
                    setSequence(30, true, true);
                    break;
                case 29:
                    setSequence(31, true, true);
                    break;
                case 30:
                    setSequence(30, true, true);
                    break;
                case 31:
                    setSequence(29, true, true);
                    break;
                case 32:
                    setSequence(29, true, true);
                    break;
                case 33:
                    setSequence(29, true, true);
                    break;
            }
            a = ResourceManager.fetchFromPool(34);
            a.posX = this.posX;
            a.posY = this.posY - 60000;
            ResourceManager.startHitStop(3);
            MainCanvas.session.startFill(9, 0);
            break;

        case 30:
            // Active part of the second special. Type 28 stays in place, while types 29 and 30
            // rush at 17000. Type 31 releases two pool-48 minions, one moving each way at 6000,
            // both led by this fighter. Type 33 has no case here, so performSpin sets its
            // sequence.
            Enemy e;
            switch (this.typeId) {
                case 28:
                    setSequence(31, true, true);
                    setFlags(0x33C);
                    break;

                case 29:
                    setSequence(32, true, true);
                    this.velX = (this.direction == -1) ? -17000 : 17000;
                    setFlags(0x188);
                    break;

                case 30:
                    setSequence(31, true, true);
                    this.velX = (this.direction == -1) ? -17000 : 17000;
                    setFlags(0x36A);
                    break;

                case 31:
                    setSequence(30, true, true);
                    e = (Enemy) ResourceManager.fetchFromPool(48);
                    e.posY = this.posY;
                    e.posX = this.posX;
                    e.velX = 6000;
                    e.setDirection(1);
                    e.leader = this;
                    e = (Enemy) ResourceManager.fetchFromPool(48);
                    e.posY = this.posY;
                    e.posX = this.posX;
                    e.velX = -6000;
                    e.setDirection(-1);
                    e.leader = this;
                    break;

                case 32:
                    setSequence(30, true, true);
                    setFlags(0x32C);
                    break;
            }
            this.stepIndex = 0;
            break;

        case 31:
            // Third special (key 55): startup like state 27 without a type-specific sequence. It
            // moves to state 32 when the animation finishes.
            this.invulnerableTicks = 4;
            this.velX = 0;
            setSequence(23, true, true);
            a = ResourceManager.fetchFromPool(34);
            a.posX = this.posX;
            a.posY = this.posY - 60000;
            ResourceManager.startHitStop(3);
            MainCanvas.session.startFill(9, 0);
            break;

        case 32:
            // Every type from 28 to 33 uses sequence 24, played once. The per-type projectile
            // patterns live in decideAction and executeAction.
            switch (this.typeId) {
                case 28:
                    setSequence(24, true, false);
                    break;

                case 29:
                    setSequence(24, true, false);
                    break;

                case 30:
                    setSequence(24, true, false);
                    break;

                case 31:
                    setSequence(24, true, false);
                    break;

                case 32:
                    setSequence(24, true, false);
                    break;

                case 33:
                    setSequence(24, true, false);
                    break;
            }
            this.stepIndex = 0;
            break;

        case 33:
            // Ultimate (key 48 at full charges). It empties the charges and starts the 200-tick
            // recoilTimer window in which specials need no charges. It also asks the session to
            // start a cooldown at this fighter's position, using flags 0x702.
            this.invulnerableTicks = 4;
            this.recoilTimer = 1000;
            this.specialCharges = 0;
            setSequence(13, true, false);
            MainCanvas.session.startCooldown(side, this.posX, this.posY);
            setFlags(0x702);
            break;
        }

        this.currentState = state;
    }

    /**
     * Order matters. Timers and movement come first, then input, so key presses act on updated
     * positions, then the state logic reacts to both in the same tick.
     */
    public final void updateState() {
        updateTimers();
        if (this.playerControlled && !Fighter.isFrozen && !this.isHeld) {
            handleInput();
            steerFromInput();
        }
        decideOrExecute();
    }

    /**
     * Skipped entirely when GameCanvas.checkHash14() is true. Movement, slide and guard update
     * first, then the meters, and the shadow is attached last so it follows the final position.
     */
    private void updateTimers() {
        if (GameCanvas.checkHash14())
            return;

        move();
        updateSlide();
        updateGuard();

        regenStamina();

        if (this.recoilTimer > 0) {
            this.recoilTimer -= 5;
        }
        if (this.invulnerableTicks > 0) {
            this.invulnerableTicks--;
        }

        // Rage decays only inside (0,10000]. Values above 10000 stay until state 16 resets them,
        // and negative values stay until state 0.
        if (this.rage <= 10000 && this.rage > 0) {
            this.rage -= 10;
            if (this.rage < 0) {
                this.rage = 0;
            }
        }

        // Eases the bar 24 per tick without undershooting. For example, 1000 shown with a target
        // of 880 goes 976, 952, 928, 904 and then 880 on the fifth tick.
        if (this.displayedHitPoints > this.targetHitPoints) {
            this.displayedHitPoints -= 24;
            if (this.displayedHitPoints < this.targetHitPoints) {
                this.displayedHitPoints = this.targetHitPoints;
            }
        }

        // On stage 5 the fighter regenerates health through updatePhase and keeps a full special
        // stock every tick.
        if (MainCanvas.session.stage == 5) {
            updatePhase();

            this.specialCharges = this.maxSpecialCharges;

            this.chargeTicks = 0;
        }

        this.shadow.attachTo(this);
    }
    
    /**
     * Presses come from pollKey(0) and releases from pollKey(1). Keys 3 and 4 need a double tap:
     * the first tap stores the key and opens a 3-tick window. A second tap of the same key before
     * the window closes dashes, and state 25 or 26 is chosen so key 3 always dashes toward
     * negative x and key 4 toward positive x.
     */
    private void handleInput() {
        if (this.inputWindow > 0) {
            this.inputWindow--;
        } else {
            this.lastInput = 0;
        }

        int key = MainCanvas.pollKey(0);

        switch (key) {
            case 1:
                // Straight-up lunge. lungeAt(2) keeps the current velX, so a walking fighter
                // carries its walk speed into the jump.
                if (this.currentState == 0 || this.currentState == 1) {
                    this.moveStreak = 0;
                    lungeAt(2);
                } else if (this.currentState == 8 && this.moveStreak == 1) {
                }
                break;

            case 2:
                // State 27 special. recoilTimer lets it fire with zero charges, and the clamp
                // keeps the count from going negative in that case.
                if (this.specialCharges > 0 || this.recoilTimer > 0) {
                    if (this.currentState == 0 || this.currentState == 1) {
                        setState(27);
                        this.specialCharges--;
                        if (this.specialCharges < 0)
                            this.specialCharges = 0;
                    }
                }
                break;

            case 3:
                // Second tap in time: dash from neutral, walking, airborne or the state-14 stance.
                // With direction -1, state 25 gives velX -17000, and with direction 1, state 26
                // also gives -17000.
                if (this.lastInput == 3) {
                    this.lastInput = 0;
                    if (this.currentState == 0 || this.currentState == 1 || this.currentState == 8
                            || this.currentState == 14) {
                        if (this.direction == -1) {
                            setState(25);
                        } else {
                            setState(26);
                        }
                    }
                } else {
                    this.lastInput = 3;
                    this.inputWindow = 3;
                }
                break;

            case 4:
                // Mirror of key 3: the second tap dashes toward positive x whichever way the
                // fighter faces.
                if (this.lastInput == 4) {
                    this.lastInput = 0;
                    if (this.currentState == 0 || this.currentState == 1 || this.currentState == 8
                            || this.currentState == 14) {
                        if (this.direction == 1) {
                            setState(25);
                        } else {
                            setState(26);
                        }
                    }
                } else {
                    this.lastInput = 4;
                    this.inputWindow = 3;
                }
                break;

            case 55:
                if (this.specialCharges > 0 || this.recoilTimer > 0) {
                    if (this.currentState == 0 || this.currentState == 1) {
                        setState(31);
                        this.specialCharges--;
                        if (this.specialCharges < 0)
                            this.specialCharges = 0;
                    }
                }
                break;

            // Lunge toward positive x (type 1, velX 6000) from neutral or walking.
            case 51:
                if (this.currentState == 0 || this.currentState == 1) {
                    this.moveStreak = 0;
                    lungeAt(1);
                } else if (this.currentState == 8 && this.moveStreak == 1) {
                }
                break;

            // Lunge toward negative x (type 0, velX -6000) from neutral or walking.
            case 49:
                if (this.currentState == 0 || this.currentState == 1) {
                    this.moveStreak = 0;
                    lungeAt(0);
                }
                break;

            case 57:
                if (this.specialCharges > 0 || this.recoilTimer > 0) {
                    if (this.currentState == 0 || this.currentState == 1) {
                        setState(29);
                        this.specialCharges--;
                        if (this.specialCharges < 0)
                            this.specialCharges = 0;
                    }
                }
                break;

            // Ultimate only with a full stock, also allowed while airborne in state 8.
            case 48:
                if (this.currentState == 0 || this.currentState == 1 || this.currentState == 8)
                    if (this.specialCharges == this.maxSpecialCharges)
                        setState(33);
                break;

            case 5:
            case 53:
                // Chaining from a hit in progress requires the current animation finished and
                // getSubCount() above 2. State 5 is not listed, so the chain cannot continue past
                // the third hit until the fighter is back in neutral.
                if (this.currentState == 2 || this.currentState == 3 || this.currentState == 4) {
                    if (this.animDone && getSubCount() > 2) {

                        // A hit that connected recently (guarding) advances the chain 0, 1, 2 and
                        // back to 0, and a whiff restarts at 0. For example, hit 3 connects, the
                        // next press gives comboIndex 1 and state 4, and the one after gives 2 and
                        // state 5.
                        if (this.guarding) {
                            this.comboIndex++;
                            if (this.comboIndex > 2)
                                this.comboIndex = 0;
                        } else {
                            this.comboIndex = 0;
                        }

                        switch (this.comboIndex) {
                            case 1:
                                setState(4);
                                break;

                            case 2:
                                setState(5);
                                break;

                            default:
                                setState(3);
                                break;
                        }
                    }
                } else if (this.currentState == 0 || this.currentState == 1 || this.currentState == 25
                        || this.currentState == 26) {
                    if (this.guarding) {
                        this.comboIndex++;
                        if (this.comboIndex > 2)
                            this.comboIndex = 0;
                    } else {
                        this.comboIndex = 0;
                    }

                    // Gravity is restored because dash states 25 and 26 switch it off, and an
                    // attack from a dash would otherwise hang in the air.
                    this.gravity = 3000;

                    switch (this.comboIndex) {
                        case 1:
                            setState(4);
                            break;

                        case 2:
                            setState(5);
                            break;

                        default:
                            setState(3);
                            break;
                    }
                }
                // Airborne press becomes the air attack. This test runs after the ground branches,
                // so a ground attack started above is not affected.
                if (this.currentState == 8) {
                    setState(9);
                }
                break;
        }

        handleRelease(MainCanvas.pollKey(1));
    }

    /**
     * Releasing either direction key while walking returns the fighter to neutral, so walking
     * lasts only while the key is held.
     */
    private void handleRelease(int key) {
        switch (key) {

        case 3:
            if (this.currentState == 1)
                setState(0);
            break;

        case 4:
            if (this.currentState == 1)
                setState(0);
            break;
        }
    }

    private void decideOrExecute() {
        // Player-controlled, frozen and held fighters all run the same non-computer tick, so
        // freezing also stops the computer's decisions.
        if (this.playerControlled || Fighter.isFrozen || this.isHeld) {
            executeAction();
        } else {
            decideAction();
        }
    }

    /**
     * True on roughly one call in five at every difficulty, given the 200 entries out of a 0 to
     * 1000 roll.
     */
    private static boolean rollChance() {
        return ResourceLoader.randomInRange(0, 1000) < hitChanceTable[GameCanvas.difficulty];
    }
    

    /**
     * Computer tick. It matches executeAction in most states but makes choices in neutral and
     * walking, chains states 3, 4 and 5 without input, and may turn a jump into an air attack.
     */
    private void decideAction() {
        updateShadow();

        switch (this.currentState) {

        case 0:
            // Clearing the opponent's hitCount ends their combo damage scaling, and resyncing
            // targetHitPoints lets the bar drain.
            getOpponent().hitCount = 0;
            this.idleTicks = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();

            // Only about one neutral tick in five makes a decision, and the options are tried in
            // priority order. The first check is a full stock, which has about a 50% chance to
            // fire the ultimate.
            if (rollChance()) {
                if (ResourceLoader.randomInRange(0, 100) < 50 && this.specialCharges == this.maxSpecialCharges) {
                    setState(33);
                    return;
                }
                // Against a busy opponent, about half the time the fighter enters the state-14
                // stance.
                if (getOpponent().isBusy() && ResourceLoader.randomInRange(0, 100) < 50) {
                    setState(14);
                    return;
                }
                // Close range (under 50 px): about 60% open the ground chain. Otherwise about 60%
                // try the state-29 special, doing nothing without charges, and the rest back off
                // 60 px (61440 units).
                if (isOpponentWithin(nearRange)) {
                    if (ResourceLoader.randomInRange(0, 100) < 60) {
                        setState(3);
                        return;
                    }
                    if (ResourceLoader.randomInRange(0, 100) < 60) {
                        if (this.specialCharges > 0 || this.recoilTimer > 0) {
                            this.specialCharges--;
                            if (this.specialCharges < 0)
                                this.specialCharges = 0;
                            setState(29);
                            return;
                        }
                    } else {
                        startLeap(-61440);
                        return;
                    }
                } else if (isOpponentWithin(farRange)) {
                    // Mid range (under 110 px): about 30% walk in 60 px. Otherwise about 60% pick
                    // special 31, 29 or 27, each needing a charge or the recoil window, and the
                    // rest lunge the way the fighter faces.
                    if (ResourceLoader.randomInRange(0, 100) < 30) {
                        startLeap(61440);
                        return;
                    }
                    if (ResourceLoader.randomInRange(0, 100) < 60) {
                        if (ResourceLoader.randomInRange(0, 100) < 50) {
                            if (this.specialCharges > 0 || this.recoilTimer > 0) {
                                this.specialCharges--;
                                if (this.specialCharges < 0)
                                    this.specialCharges = 0;
                                setState(31);
                                return;
                            }
                        } else if (ResourceLoader.randomInRange(0, 100) < 50) {
                            if (this.specialCharges > 0 || this.recoilTimer > 0) {
                                this.specialCharges--;
                                if (this.specialCharges < 0)
                                    this.specialCharges = 0;
                                setState(29);
                                return;
                            }
                        } else if (this.specialCharges > 0 || this.recoilTimer > 0) {
                            this.specialCharges--;
                            if (this.specialCharges < 0)
                                this.specialCharges = 0;
                            setState(27);
                            return;
                        }
                    } else if (this.direction == -1) {
                        lungeAt(0);
                        return;
                    } else {
                        lungeAt(1);
                        return;
                    }
                } else {
                    // Far range: about 30% lunge the way it faces, then 30% walk in 90 px (92160
                    // units), then 30% dash forward, and otherwise it fires special 31 when it
                    // can.
                    if (ResourceLoader.randomInRange(0, 100) < 30) {
                        if (this.direction == -1) {
                            lungeAt(0);
                            return;
                        }
                        lungeAt(1);
                        return;
                    }
                    if (ResourceLoader.randomInRange(0, 100) < 30) {
                        startLeap(92160);
                        return;
                    }
                    if (ResourceLoader.randomInRange(0, 100) < 30) {
                        setState(25);
                        return;
                    }
                    if (this.specialCharges > 0 || this.recoilTimer > 0) {
                        this.specialCharges--;
                        if (this.specialCharges < 0)
                            this.specialCharges = 0;
                        setState(31);
                        return;
                    }
                }
            }
            return;

        case 1:
            this.idleTicks = 0;
            getOpponent().hitCount = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();
            // The setState(14) here does not return, so a fighter already clear of the opponent
            // can still drop to neutral later in the same tick.
            if (getOpponent().isBusy() && isOpponentThrowable()) {
                setState(14);
            }

            if (rollChance() && getOpponent().isBusy() && ResourceLoader.randomInRange(0, 100) < 30) {
                setState(14);
                return;
            }
            // Ends the walk once the planned distance is covered or the opponent is within
            // nearRange.
            if (isClearOfOpponent()) {
                setState(0);
            }
            return;

        case 2:
            getOpponent().hitCount = 0;
            this.idleTicks = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();
            if (this.animDone)
                setState(0);
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        // The computer chains its hits without input, going 3 to 4 to 5 and back to neutral as
        // each animation ends. A connection marks guarding so the meter and chain logic match the
        // player's.
        case 3:
            faceOpponent();
            if (this.animDone) {
                setState(4);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 4:
            faceOpponent();
            if (this.animDone) {
                setState(5);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 5:
            faceOpponent();
            if (this.animDone) {
                setState(0);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 6:
            return;

        case 7:
            // Clearing collided on these eight ages lets checkCollisions register contact again on
            // later frames of the same move.
            checkCollisions();
            if (this.age == 1 || this.age == 3 || this.age == 5 || this.age == 7 || this.age == 9 || this.age == 10
                    || this.age == 12 || this.age == 14) {
                this.collided = false;
            }
            if (this.animDone) {
                setState(0);
            }
            return;

        case 8:
            // At age 5 of a jump there is about a 50% chance of switching to the air attack.
            if (this.age == 5 && ResourceLoader.randomInRange(0, 100) < 50) {
                setState(9);
            }
            // Lands once grounded and no longer rising (velY not negative).
            if (this.bounced && this.velY >= 0) {
                setState(0);
            }
            return;

        case 9:
            checkCollisions();
            if (this.bounced && this.velY >= 0) {
                setState(0);
                spawnDust();
            }
            return;

        case 10:
            return;

        case 11:
            // When the grab animation ends, it catches an opponent who is within 80 px (81920
            // units), grounded, not already knocked down (landed) and not invulnerable. The caught
            // opponent is placed 20 px in front and clamped to the 240-px camera span. Because +
            // binds tighter than <<, the clamp is (drawX + width/2) << 10, so with drawX 100 and
            // width 40 the left limit is 120 px.
            if (this.animDone) {
                Fighter opponent = getOpponent();
                if (Math.abs(this.posX - opponent.posX) < 81920 && opponent.bounced && !opponent.landed
                        && opponent.invulnerableTicks <= 0) {
                    this.target = opponent;
                    this.target.setState(23);
                    this.target.posX = this.posX + ((this.direction != 1) ? -20480 : 20480);

                    if ((this.target.posX >> 10) - (this.width >> 1) < TileMap.camera.getDrawX()) {
                        this.target.posX = TileMap.camera.getDrawX() + (this.width >> 1) << 10;
                    }

                    if ((this.target.posX >> 10) + (this.width >> 1) > TileMap.camera.getDrawX() + 240) {
                        this.target.posX = TileMap.camera.getDrawX() + 240 - (this.width >> 1) << 10;
                    }

                    this.target.resetSlide();
                } else {
                    this.target = null;
                }
                // Enters state 12 whether or not the grab caught anyone, so a miss still ends the
                // grab.
                setState(12);
            }
            return;

        case 12:
            checkCollisions();
            return;

        case 14:
            faceOpponent();
            this.pendingHits++;
            // Leaves the stance after its eighth tick once the opponent is neither in an attack
            // state nor has projectiles in flight.
            if (this.pendingHits > 7 && !getOpponent().isBusy() && getOpponent().activeShots <= 0
                    && !getOpponent().isBusy()) {
                setState(0);
            }
            return;

        case 15:
            if (this.countdown-- < 0) {
                setState(0);
            }
            return;

        case 16:
            this.holdTicks++;
            if (this.holdTicks > 30) {
                setState(0);
            }
            return;

        case 17:
            // After the bounce from state 18, the first grounded contact stops the slide, lays the
            // fighter down (state 19) and raises dust.
            if (this.velY >= 0 && this.bounced) {
                this.velX = 0;
                setState(19);
                spawnDust();
            }
            return;

        case 18:
            // On first ground contact after a launch it bounces once: horizontal speed halves, it
            // rises at 12000, and landed is set so grabs ignore it. The attacker's combo count
            // resets here, so a juggle's damage scaling ends when the victim bounces.
            if (this.bounced) {
                this.velX >>= 1;
                this.velY = -12000;
                if (this.effectPending) {
                    Animation2 a = ResourceManager.fetchFromPool(10);
                    a.posX = this.posX;
                    a.posY = this.posY;
                    this.effectPending = false;
                }
                setState(17);
                this.landed = true;
                getOpponent().hitCount = 0;
                this.idleTicks = 0;
                this.targetHitPoints = this.hitPoints;
            }
            return;

        case 19:
            // Stays down while delayTicks runs out. At zero health it never gets up, holding the
            // KO pose.
            if (this.delayTicks > 0) {
                this.delayTicks--;
            } else if (this.hitPoints > 0) {
                this.invulnerableTicks = 3;
                setState(20);
            }
            return;

        case 20:
            // The getup animation ends in the rage state 16 when rage is above 10000, and
            // otherwise in neutral, with 3 invulnerable ticks either way.
            if (this.animDone)
                if (this.rage > 10000) {
                    this.landed = false;
                    this.invulnerableTicks = 3;
                    setState(16);
                } else {
                    this.landed = false;
                    this.invulnerableTicks = 3;
                    setState(0);
                }
            return;

        case 23:
            // Released as soon as the grabbing opponent leaves state 12.
            if (getOpponent().currentState != 12) {
                setState(0);
            }
            return;

        case 25:
            // Post-increment ends the dash on the seventh tick (checks 0 to 5 fail). An airborne
            // dash then drops straight down as state 8 with velX cleared.
            if (this.stepIndex++ > 5) {
                if (this.bounced) {
                    setState(0);
                } else {
                    this.velX = 0;
                    setState(8);
                }
            }
            return;

        case 26:
            if (this.stepIndex++ > 5) {
                if (this.bounced) {
                    setState(0);
                } else {
                    this.velX = 0;
                    setState(8);
                }
            }
            return;

        case 27:
            if (this.animDone) {
                setState(28);
            }
            return;

        case 28:
            // Each type runs its own animation chain, and checkCollisions runs every tick so each
            // step can connect.
            checkCollisions();
            if (this.typeId == 28) {
                performStrikeA();
            } else if (this.typeId == 29) {
                performStrikeB();
            } else if (this.typeId == 30) {
                performStrikeC();
            } else if (this.typeId == 31) {
                performStrikeD();
            } else if (this.typeId == 32) {
                performSuper();
            } else if (this.typeId == 33) {
                performFinisher();
            }
            return;

        case 29:
            // Post-increment sees 0 on the first tick and 1 on the second, so the startup hands
            // over to state 30 after exactly two ticks.
            if (this.stepIndex++ == 1) {
                setState(30);
            }
            return;

        case 30:
            if (this.typeId == 28) {
                performRun();
            } else if (this.typeId == 29) {
                performCharge();
            } else if (this.typeId == 30) {
                performWait();
            } else if (this.typeId == 31) {
                // Type 31's minions act on their own, so this state only waits. Post-increment
                // leaves on the tenth tick.
                if (this.stepIndex++ > 8) {
                    setState(0);
                }
            } else if (this.typeId == 32) {
                performDash();
            } else if (this.typeId == 33) {
                performSpin();
            }
            return;

        case 31:
            if (this.animDone) {
                setState(32);
            }
            return;

        case 32:
            // Type 28 fires a slash on every third age value. The slash sits 10000 units higher on
            // even ages and 10000 lower on odd ones, so consecutive slashes alternate height.
            if (this.typeId == 28) {
                if (this.animDone) {
                    setState(0);
                    return;
                }
                short s = this.age;
                if (s % 3 == 0) {
                    spawnSlash(this.posX + ((this.direction == 1) ? 30000 : -30000),
                            this.posY - 40000 + ((s % 2 == 0) ? 10000 : -10000));
                }
            } else if (this.typeId == 29) {
                if (this.animDone) {
                    setState(0);
                    return;
                }
                short s = this.age;
                // s % 1 is 0 for any age, so an orb spawns every tick while the animation plays,
                // each 20000 units farther ahead than the previous one (age 3 gives 60000).
                if (s % 1 == 0) {
                    spawnOrb(this.posX + ((this.direction == 1) ? (s * 20000) : (-s * 20000)), this.posY, this.direction);
                }
            } else if (this.typeId == 30) {
                if (this.stepIndex++ > 5) {
                    setState(0);
                    return;
                }
                short s = this.age;
                // Type 30 lays five chains 30000 units apart, starting 30000 ahead, on ages 2 and
                // 5. The state ends on its seventh tick.
                if (s == 2 || s == 5)
                    for (int i = 0; i < 5; i++) {
                        spawnChain(this.posX + ((this.direction == 1) ? (i * 30000 + 30000) : (-i * 30000 - 30000)),
                                this.posY, this.direction);
                    }
            } else if (this.typeId == 31) {
                if (this.stepIndex++ > 16) {
                    setState(0);
                    return;
                }
                if (this.stepIndex % 3 == 0) {
                    // Type 31 fires a wave on every third step. Its riseTicks argument is 13 -
                    // stepIndex: 10 at step 3 and -2 at step 15, so later waves get smaller or
                    // negative values.
                    spawnWave(this.posX + ((this.direction == 1) ? 15000 : -15000), this.posY - 15000, 13 - this.stepIndex);
                }
            } else if (this.typeId == 32) {
                // Type 32 throws one heavy blow on the first tick, then waits until stepIndex
                // passes 10.
                if (this.stepIndex++ == 0) {
                    spawnHeavyBlow(this.posX + ((this.direction == 1) ? 30000 : -30000), this.posY - 40000);
                }
                if (this.stepIndex > 10) {
                    setState(0);
                }
            } else if (this.typeId == 33) {
                if (this.stepIndex++ > 20) {
                    setState(0);
                    return;
                }
                if (this.stepIndex % 3 == 0) {
                    // Type 33 fires a barrage shot on every third step, offset vertically by a
                    // random multiple of 13000 from -3 to 3 around a point 40000 units up.
                    int v = ResourceLoader.randomInRange(-3, 3);
                    spawnBarrage(this.posX + ((this.direction == 1) ? 30000 : -30000), this.posY - 40000 + v * 13000);
                }
            }
            return;

        case 33:
            // The ultimate keeps checking contact each tick and ends into neutral on the ground or
            // state 8 in the air.
            checkCollisions();
            if (this.animDone) {
                if (this.bounced) {
                    setState(0);
                } else {
                    setState(8);
                }
            }
            return;
        }
    }
    

    /**
     * Tick for player-controlled, frozen or held fighters. States play out as in decideAction, but
     * neutral and walking make no choices, each ground hit returns to neutral (chaining comes from
     * handleInput), and a jump never becomes an air attack by itself. Nothing runs when
     * GameCanvas.checkHash14() is true.
     */
    private void executeAction() {
        if (GameCanvas.checkHash14()) {
            return;
        }
        updateShadow();

        switch (this.currentState) {
        // Neutral only keeps the meters synced and faces the opponent, and all actions come from
        // handleInput.
        case 0:
            getOpponent().hitCount = 0;
            this.idleTicks = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();
            return;

        case 1:
            getOpponent().hitCount = 0;
            this.idleTicks = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();
            // While walking, holding away from a busy opponent (isOpponentThrowable) enters the
            // state-14 stance.
            if (getOpponent().isBusy() && isOpponentThrowable()) {
                setState(14);
            }
            return;

        case 2:
            getOpponent().hitCount = 0;
            this.idleTicks = 0;
            this.targetHitPoints = this.hitPoints;
            faceOpponent();
            if (this.animDone)
                setState(0);
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 3:
            // Unlike the computer's chain, each hit ends in neutral, and the next press in
            // handleInput decides whether the chain continues.
            faceOpponent();
            if (this.animDone) {
                setState(0);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 4:
            faceOpponent();
            if (this.animDone) {
                setState(0);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 5:
            faceOpponent();
            if (this.animDone) {
                setState(0);
            }
            if (checkCollisions()) {
                setGuarding(true);
            }
            return;

        case 6:
            return;

        case 7:
            checkCollisions();
            if (this.age == 1 || this.age == 3 || this.age == 5 || this.age == 7 || this.age == 9 || this.age == 10
                    || this.age == 12 || this.age == 14) {
                this.collided = false;
            }
            if (this.animDone) {
                setState(0);
            }
            return;

        case 8:
            // The jump just waits for landing. Air attacks come only from the attack key in
            // handleInput.
            if (this.bounced && this.velY >= 0) {
                setState(0);
                spawnDust();
            }
            return;

        case 9:
            checkCollisions();
            if (this.bounced && this.velY >= 0) {
                setState(0);
                spawnDust();
            }
            return;

        case 10:
            return;

        case 11:
            // Same grab resolution as the computer tick: 80-px reach, placement 20 px ahead
            // clamped to the camera, then state 12 whether or not it caught.
            if (this.animDone) {
                Fighter opponent = getOpponent();
                if (Math.abs(this.posX - opponent.posX) < 81920 && opponent.bounced && !opponent.landed
                        && opponent.invulnerableTicks <= 0) {
                    this.target = opponent;
                    this.target.setState(23);
                    this.target.posX = this.posX + ((this.direction != 1) ? -20480 : 20480);

                    if ((this.target.posX >> 10) - (this.width >> 1) < TileMap.camera.getDrawX()) {
                        this.target.posX = TileMap.camera.getDrawX() + (this.width >> 1) << 10;
                    }

                    if ((this.target.posX >> 10) + (this.width >> 1) > TileMap.camera.getDrawX() + 240) {
                        this.target.posX = TileMap.camera.getDrawX() + 240 - (this.width >> 1) << 10;
                    }

                    this.target.resetSlide();
                } else {
                    this.target = null;
                }
                setState(12);
            }
            return;

        case 12:
            checkCollisions();
            return;

        case 14:
            faceOpponent();
            this.pendingHits++;
            if (this.pendingHits > 7 && !getOpponent().isBusy() && getOpponent().activeShots <= 0
                    && !getOpponent().isBusy()) {
                setState(0);
            }
            return;

        case 15:
            if (this.countdown-- < 0) {
                setState(0);
            }
            return;

        case 16:
            this.holdTicks++;
            if (this.holdTicks > 30) {
                setState(0);
            }
            return;

        case 17:
            if (this.velY >= 0 && this.bounced) {
                this.velX = 0;
                setState(19);
                spawnDust();
            }
            return;

        case 18:
            if (this.bounced) {
                this.velX >>= 1;
                this.velY = -12000;
                if (this.effectPending) {
                    Animation2 a = ResourceManager.fetchFromPool(10);
                    a.posX = this.posX;
                    a.posY = this.posY;
                    this.effectPending = false;
                }
                setState(17);
                this.landed = true;
                getOpponent().hitCount = 0;
                this.idleTicks = 0;
                this.targetHitPoints = this.hitPoints;
            }
            return;

        case 19:
            if (this.delayTicks > 0) {
                this.delayTicks--;
            } else if (this.hitPoints > 0) {
                this.invulnerableTicks = 3;
                setState(20);
            }
            return;

        case 20:
            if (this.animDone)
                if (this.rage > 10000) {
                    this.landed = false;
                    this.invulnerableTicks = 3;
                    setState(16);
                } else {
                    this.landed = false;
                    this.invulnerableTicks = 3;
                    setState(0);
                }
            return;

        case 23:
            if (getOpponent().currentState != 12) {
                setState(0);
            }
            return;

        case 25:
            if (this.stepIndex++ > 5) {
                if (this.bounced) {
                    setState(0);
                } else {
                    this.velX = 0;
                    setState(8);
                }
            }
            return;

        case 26:
            if (this.stepIndex++ > 5) {
                if (this.bounced) {
                    setState(0);
                } else {
                    this.velX = 0;
                    setState(8);
                }
            }
            return;

        case 27:
            if (this.animDone) {
                setState(28);
            }
            return;

        case 28:
            // Type-specific active phase, identical to the computer tick.
            checkCollisions();
            if (this.typeId == 28) {
                performStrikeA();
            } else if (this.typeId == 29) {
                performStrikeB();
            } else if (this.typeId == 30) {
                performStrikeC();
            } else if (this.typeId == 31) {
                performStrikeD();
            } else if (this.typeId == 32) {
                performSuper();
            } else if (this.typeId == 33) {
                performFinisher();
            }
            return;

        case 29:
            if (this.stepIndex++ == 1) {
                setState(30);
            }
            return;

        case 30:
            if (this.typeId == 28) {
                performRun();
            } else if (this.typeId == 29) {
                performCharge();
            } else if (this.typeId == 30) {
                performWait();
            } else if (this.typeId == 31) {
                if (this.stepIndex++ > 8) {
                    setState(0);
                }
            } else if (this.typeId == 32) {
                performDash();
            } else if (this.typeId == 33) {
                performSpin();
            }
            return;

        case 31:
            if (this.animDone) {
                setState(32);
            }
            return;

        case 32:
            // Type-specific projectile patterns, identical to the computer tick.
            if (this.typeId == 28) {
                if (this.animDone) {
                    setState(0);
                    return;
                }
                short s = this.age;
                if (s % 3 == 0) {
                    spawnSlash(this.posX + ((this.direction == 1) ? 30000 : -30000),
                            this.posY - 40000 + ((s % 2 == 0) ? 10000 : -10000));
                }
            } else if (this.typeId == 29) {
                if (this.animDone) {
                    setState(0);
                    return;
                }
                short s = this.age;
                if (s % 1 == 0) {
                    spawnOrb(this.posX + ((this.direction == 1) ? (s * 20000) : (-s * 20000)), this.posY, this.direction);
                }
            } else if (this.typeId == 30) {
                if (this.stepIndex++ > 5) {
                    setState(0);
                    return;
                }
                short s = this.age;
                if (s == 2 || s == 5)
                    for (int i = 0; i < 5; i++) {
                        spawnChain(this.posX + ((this.direction == 1) ? (i * 30000 + 30000) : (-i * 30000 - 30000)),
                                this.posY, this.direction);
                    }
            } else if (this.typeId == 31) {
                if (this.stepIndex++ > 16) {
                    setState(0);
                    return;
                }
                if (this.stepIndex % 3 == 0) {
                    spawnWave(this.posX + ((this.direction == 1) ? 15000 : -15000), this.posY - 15000, 13 - this.stepIndex);
                }
            } else if (this.typeId == 32) {
                if (this.stepIndex++ == 0) {
                    spawnHeavyBlow(this.posX + ((this.direction == 1) ? 30000 : -30000), this.posY - 40000);
                }
                if (this.stepIndex > 10) {
                    setState(0);
                }
            } else if (this.typeId == 33) {
                if (this.stepIndex++ > 20) {
                    setState(0);
                    return;
                }
                if (this.stepIndex % 3 == 0) {
                    int v = ResourceLoader.randomInRange(-3, 3);
                    spawnBarrage(this.posX + ((this.direction == 1) ? 30000 : -30000), this.posY - 40000 + v * 13000);
                }
            }

            return;

        case 33:
            checkCollisions();
            if (this.animDone) {
                if (this.bounced) {
                    setState(0);
                } else {
                    setState(8);
                }
            }
            break;
        }
    }
    

    /**
     * Each time an animation finishes, the next sequence is queued: 27, 29, 28, 26, 27 and then 26
     * with flags 0x33A for the final hit. Neutral follows after that, so the attack runs seven
     * animations counting the sequence 26 that setState(28) started.
     */
    private void performStrikeA() {
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 1:
                    setSequence(29, true, false);
                    this.stepIndex++;
                    return;
                case 2:
                    setSequence(28, true, false);
                    this.stepIndex++;
                    return;
                case 3:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 4:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 5:
                    setFlags(0x33A);
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 6:
                    setState(0);
                    break;
            }
        }
    }

    
    /**
     * Seven follow-up animations. The last one switches to flags 0x33A and fires an orb 7000 units
     * in front, then neutral follows when it ends.
     */
    private void performStrikeB() {
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 1:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 2:
                    setSequence(28, true, false);
                    this.stepIndex++;
                    return;
                case 3:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 4:
                    setSequence(29, true, false);
                    this.stepIndex++;
                    return;
                case 5:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 6:
                    setFlags(0x33A);
                    setSequence(30, true, false);
                    spawnOrb(this.posX + ((this.direction == -1) ? -7000 : 7000), this.posY, this.direction);
                    this.stepIndex++;
                    return;
                case 7:
                    setState(0);
                    break;
            }
        }
    }

    
    /**
     * Short chain of sequences 26, 27 and 28, then 29 with the finishing flags 0x33A, then
     * neutral.
     */
    private void performStrikeC() {
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 1:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 2:
                    setSequence(28, true, false);
                    this.stepIndex++;
                    return;
                case 3:
                    setFlags(0x33A);
                    setSequence(29, true, false);
                    this.stepIndex++;
                    return;
                case 4:
                    setState(0);
                    break;
            }
        }
    }

    
    /**
     * Chain of sequences 26, 27 and 26, then 28 with the finishing flags 0x33A, then neutral.
     */
    private void performStrikeD() {
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 1:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 2:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 3:
                    setFlags(0x33A);
                    setSequence(28, true, false);
                    this.stepIndex++;
                    return;

                case 4:
                    setState(0);
                    break;
            }
        }
    }

    
    private void performSuper() {
        // On the final rising step collided is cleared every tick, so the launching hit can
        // connect repeatedly.
        if (this.stepIndex == 4) {
            this.collided = false;
        }
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 1:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    return;
                case 2:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    return;
                case 3:
                    // The finishing hit leaps up at 20000 and forward at 10 px per tick with flags
                    // 0x33A. Once it finishes, a grounded fighter returns to neutral and an
                    // airborne one falls as state 8.
                    this.velY = -20000;
                    this.velX = (this.direction == -1) ? -10240 : 10240;
                    setFlags(0x33A);
                    setSequence(28, true, false);
                    this.stepIndex++;
                    return;

                case 4:
                    if (this.bounced) {
                        setState(0);
                        return;
                    }
                    setState(8);
                    break;
            }
        }
    }

    
    /**
     * After sequences 26 and 27, step 2 plants the fighter with flags 0x33C and jumps straight to
     * step 4, so the step-3 case (flags 0x37C) is not reached from step 2. Steps 3 and 4 clear
     * collided every tick so the last animation hits repeatedly, and the move then ends into
     * neutral or state 8.
     */
    private void performFinisher() {
        if (this.stepIndex == 4) {
            this.collided = false;
        }
        if (this.animDone) {
            switch (this.stepIndex) {
                case 0:
                    setSequence(26, true, false);
                    this.stepIndex++;
                    break;

                case 1:
                    setSequence(27, true, false);
                    this.stepIndex++;
                    break;

                case 2:
                    this.velX = 0;
                    setFlags(0x33C);
                    setSequence(28, true, false);
                    this.stepIndex = 4;
                    break;

                case 3:
                    if (this.animDone) {
                        setFlags(0x37C);
                        setSequence(28, true, false);
                        this.stepIndex++;
                    }
                    break;

                case 4:
                    if (this.animDone) {
                        if (this.bounced) {
                            setState(0);
                            break;
                        }
                        setState(8);
                    }
                    break;
            }
        }
        if (this.stepIndex == 3 || this.stepIndex == 4) {
            this.collided = false;
        }
    }

    
    /**
     * After the first animation the fighter hops (velY -18000) with flags 0x33C. Step 1 counts six
     * further animation-done ticks, then hovers with gravity and vertical speed at 0. Step 2
     * re-arms contact every tick until that animation ends, then falls as state 8 with gravity
     * restored.
     */
    private void performRun() {
        checkCollisions();
        switch (this.stepIndex) {
            case 0:
                if (this.animDone) {
                    setSequence(32, true, false);
                    this.stepIndex++;
                    this.subTimer = 0;
                    this.velY = -18000;
                    setFlags(0x33C);
                }
                break;

            case 1:
                if (this.animDone) {
                    this.subTimer++;
                    if (this.subTimer > 5) {
                        this.stepIndex++;
                        this.subTimer = 0;
                        setSequence(33, true, false);
                        this.gravity = 0;
                        this.velY = 0;
                        setFlags(0x339);
                    }
                }
                break;

            case 2:
                if (this.animDone) {
                    setState(8);
                    this.stepIndex++;
                    this.gravity = 3000;
                } else {
                    this.subTimer++;
                    this.collided = false;
                }
                break;
        }
    }

    
    private void performCharge() {
        switch (this.stepIndex) {
            case 0:
                // Step 0 rushes until contact with an opponent who is not in the state-14 stance.
                // If the opponent is also clashing, both sides take onContact as a trade.
                // Otherwise the fighter stops, the screen fill changes and hideMode becomes 2.
                // Being blocked horizontally cancels the rush into neutral.
                if (checkCollisions() && getOpponent().currentState != 14) {
                    if (getOpponent().clashing) {
                        getOpponent().onContact(this);
                        onContact(getOpponent());
                        return;
                    }
                    MainCanvas.session.stopFill();
                    MainCanvas.session.startCooldownFill(0);
                    Actor2.hideMode = 2;
                    this.stepIndex++;
                    this.subTimer = 0;
                    this.velX = 0;
                    return;
                }
                if (this.blockedX) {
                    setState(0);
                }
                break;

            case 1:
                // Step 1 lasts 34 ticks (subTimer 1 to 34). On each even tick it places an effect
                // within 40 px of screen centre and subtracts getRadius() straight from the
                // opponent's health, which is 17 direct hits that skip onContact.
                this.subTimer++;
                if (this.subTimer < 35) {
                    if (this.subTimer < 40 && this.subTimer % 2 == 0) {
                        // Because + binds tighter than <<, the random offset is added in pixels
                        // before conversion, giving (centerX + r) << 10.
                        int rx = MainCanvas.centerX + ResourceLoader.randomInRange(-40, 40) << 10;
                        int ry = MainCanvas.centerY + ResourceLoader.randomInRange(-40, 40) << 10;
                        Animation2 eff = ResourceManager.fetchFromPool(35);
                        eff.posX = rx;
                        eff.posY = ry;
                        recordHit();
                        getOpponent().hitPoints -= getRadius();
                    }
                    break;
                }
                // After the flurry it restores hideMode 1 and flashes red. The opponent is then
                // marked knocked down with their bar target synced, and one final onContact lands
                // the closing hit and its reaction.
                this.stepIndex++;
                Actor2.hideMode = 1;
                MainCanvas.session.stopFill();
                MainCanvas.session.startRedFlash(20);
                this.subTimer = 0;
                setSequence(33, true, false);
                getOpponent().landed = true;
                this.hitCount = 0;
                getOpponent().idleTicks = 0;
                getOpponent().targetHitPoints = getOpponent().hitPoints;
                getOpponent().onContact(this);
                break;

            case 2:
                // Step 2 holds for 11 ticks before neutral.
                this.subTimer++;
                if (this.subTimer > 10) {
                    setState(0);
                }
                break;
        }
    }
    

    
    /**
     * Clears collided every tick so the active frames can keep hitting, and ends on the nineteenth
     * tick. It does nothing while GameCanvas.checkHash10() is true.
     */
    private void performWait() {
        if (GameCanvas.checkHash10()) {
            return;
        }
        checkCollisions();
        this.collided = false;
        if (this.stepIndex++ > 17) {
            setState(0);
        }
    }

    
    /**
     * Moves at 5 px per tick. The player steers with held keys 2 (negative x) and 3 (positive x),
     * keeping the last speed when neither is held, while the computer always heads toward the
     * opponent. Contact is re-armed on even steps, and neutral follows on the fifty-second tick.
     */
    private void performDash() {
        checkCollisions();
        MainCanvas canvas = MainCanvas.getInstance();
        if (this.playerControlled) {
            if (canvas.heldKeys[2] != 0)
                this.velX = -5120;
            else if (canvas.heldKeys[3] != 0)
                this.velX = 5120;
        } else if (this.posX > getOpponent().posX) {
            this.velX = -5120;
        } else {
            this.velX = 5120;
        }
        if (this.stepIndex % 2 == 0) {
            this.collided = false;
        }
        if (this.stepIndex++ > 50) {
            setState(0);
        }
    }

    
    /**
     * Step 0 starts sequence 30 with flags 0x37C. Step 1 falls back to looping sequence 0 when
     * that ends, and on its seventh tick leaps forward (8000) and up (20000) with flags 0x33C.
     * Step 2 re-arms contact each tick and after 12 ticks ends into neutral or state 8.
     */
    private void performSpin() {
        checkCollisions();
        switch (this.stepIndex) {
            case 0:
                setSequence(30, true, false);
                this.stepIndex++;
                this.subTimer = 0;
                setFlags(0x37C);
                break;
            case 1:
                if (this.animDone) {
                    setSequence(0, true, true);
                }

                if (this.subTimer++ > 5) {
                    this.velX = (this.direction == -1) ? -8000 : 8000;
                    this.velY = -20000;
                    setSequence(31, true, true);
                    this.stepIndex++;
                    this.subTimer = 0;
                    setFlags(0x33C);
                }
                break;

            case 2:
                this.collided = false;
                if (this.subTimer++ > 10) {
                    if (this.bounced) {
                        setState(0);
                    } else {
                        setState(8);
                    }
                }
                break;
        }
    }

    
    /**
     * Held key 2 walks toward negative x and held key 3 toward positive x, both at 5 px per tick.
     * Walking starts only from neutral, and key 2 wins when both are held. It does nothing when
     * GameCanvas.checkHash14() is true.
     */
    private void steerFromInput() {
        if (GameCanvas.checkHash14()) {
            return;
        }
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas.heldKeys[2] != 0) {
            if (this.currentState != 1) {
                if (this.currentState == 0) {
                    this.velX = -5120;
                    setState(1);
                } else if (this.currentState == 1) {
                    this.velX = -5120;
                    setState(1);
                }
            }
        } else if (canvas.heldKeys[3] != 0 && this.currentState != 1) {
            if (this.currentState == 0) {
                this.velX = 5120;
                setState(1);
            } else if (this.currentState == 1) {
                this.velX = 5120;
                setState(1);
            }
        }
    }
    

    
    /**
     * Equal positions count as facing negative x (direction -1).
     */
    private void faceOpponent() {
        if (this.posX < getOpponent().posX) {
            setDirection(1);
        } else {
            setDirection(-1);
        }
    }

    
    /**
     * Pushes the pair 3 px apart. This fighter slides the way the other faces if it has at least 5
     * px to the edge. Otherwise room counts as 0 and the other fighter slides 3 px the opposite
     * way. With room 10, this one moves 3 and the other 0. With room 4, this one moves 0 and the
     * other 3.
     */
    private void separateFrom(Actor2 other) {
        if (other.direction == -1) {
            int room = distanceToEdge(true);
            int usableRoom = (room < 5) ? 0 : room;
            int ownShift = (3 < usableRoom) ? 3 : usableRoom;
            int leftOver = 3 - usableRoom;
            int otherShift = (0 < leftOver) ? leftOver : 0;

            startSlide(-ownShift << 10, 0, -2048, 0);
            if (otherShift > 0) {
                other.startSlide(otherShift << 10, 0, 2048, 0);
            }

        } else {
            int room = distanceToEdge(false);
            int usableRoom = (room < 5) ? 0 : room;
            int ownShift = (3 < usableRoom) ? 3 : usableRoom;
            int leftOver = 3 - usableRoom;
            int otherShift = (0 < leftOver) ? leftOver : 0;

            startSlide(ownShift << 10, 0, 2048, 0);
            if (otherShift > 0) {
                other.startSlide(-otherShift << 10, 0, -2048, 0);
            }

        }
    }

    
    /**
     * Sets the launch velocity and enters state 18. That state bounces on landing, so every
     * knockback goes through the same bounce and lie-down path.
     */
    private void leapTo(int vx, int vy) {
        this.velX = vx;
        this.velY = vy;
        setState(18);
    }

    
    /**
     * Block reaction: an effect at screen centre, a 3-px push apart, hitstop 0, and staying in the
     * state-14 stance with its tick counter restarted.
     */
    private void throwOpponent(Actor2 other) {
        Animation2 a = ResourceManager.fetchFromPool(10);
        a.posX = MainCanvas.centerX << 10;
        a.posY = MainCanvas.centerY << 10;
        separateFrom(other);
        MainCanvas.startHitStop(0);
        setState(14);
    }
    
    public final void onCollide() {}

    
    /**
     * Applies a contact from other, which is a Fighter (class 1) or a projectile (class 2) whose
     * leader gets the credit. Gravity is restored and a grounded fighter stops sliding. The
     * state-14 stance takes the blocked path. Otherwise the fighter gains rage and meter, loses
     * health equal to other.getRadius(), and reacts to the attacker's flag bits.
     */
    public final void onContact(Actor2 other) {
        this.gravity = 3000;
        if (this.bounced) {
            this.velX = 0;
        }

        // Hit while guarding: each hit drains stamina until the guard breaks
        if (this.currentState == 14) {
            drainStamina();
            if (isExhausted()) {
                resetStamina();
                setState(15);
                this.shakeTicks = 6;
                // Block broken: stamina refills for next time, a 9-tick stun starts, and both
                // sides gain 4 meter, credited to the projectile's leader when other is a
                // projectile.
                chargeUp(4);
                if (other.actorClass == 1)
                    ((Fighter) other).chargeUp(4);
                else if (other.actorClass == 2)
                    ((Fighter) ((Enemy) other).leader).chargeUp(4);
                Animation2 a = ResourceManager.fetchFromPool(10);
                a.posX = MainCanvas.centerX << 10;
                a.posY = MainCanvas.centerY << 10;
                Actor2 z = ResourceManager.fetchFromPool(51);
                z.posX = this.posX;
                z.posY = this.posY;
                z.setDirection(this.direction);
                separateFrom(other);
                MainCanvas.startHitStop(5);
                MainCanvas.session.startFill(4, 255);
                return;
            }
            // Blocked without breaking: the defender gains 4 meter and the attacker 2.
            throwOpponent(other);

            chargeUp(4);
            if (other.actorClass == 1)
                ((Fighter) other).chargeUp(2);
            else if (other.actorClass == 2) {
                ((Fighter) ((Enemy) other).leader).chargeUp(2);
            }

            this.shakeTicks = 4;
            return;
        }

        // Rage grows only from 0 up to 100000, so the -1 set by state 16 blocks it until neutral.
        if (this.rage < 100000 && this.rage >= 0) {
            this.rage += 700;
        }
        // The attacker gains 15 meter per hit except during special states 28 and 30, so specials
        // cannot refill the meter they spent.
        if (other.actorClass == 1 && other.currentState != 28 && other.currentState != 30) {
            ((Fighter) other).chargeUp(15);
        }

        chargeUp(10);
        // Damage is the attacker's range scaled by its combo length. For example, a 32-range hit
        // at the 8th combo hit deals 24.
        this.hitPoints -= other.getRadius();

        if (this.hitPoints < 0) {
            this.hitPoints = 0;
            this.targetHitPoints = this.hitPoints;
        }
        // Knockout runs once per round (roundOver) and only while round time remains. It records
        // the final hit, flashes and ends the round, stops all sound, drops a walking opponent to
        // neutral and spawns the assistants.
        if (this.hitPoints == 0 && !MainCanvas.session.roundOver && ResourceLoader.getRemainingTime() > 0) {
            MainCanvas.session.roundOver = true;

            if (Enemy.isShot(other.typeId)) {
                ((Enemy) other).leader.recordHit();
            } else {
                other.recordHit();
            }
            Animation2 a = ResourceManager.fetchFromPool(10);
            a.posX = MainCanvas.centerX << 10;
            a.posY = MainCanvas.centerY << 10;
            ResourceManager.fetchFromPool(52);
            MainCanvas.startHitStop(2);
            MainCanvas.session.startRedFlash(30);
            MainCanvas.session.endRound();
            ResourceLoader.stopAll();
            if (getOpponent().currentState == 1) {
                getOpponent().setState(0);
            }
            this.gravity = 3000;
            spawnAssistants();

            // Attacks without flag 128 launch the loser away along the attacker's facing, higher
            // if the loser was grounded.
            if (!other.hasFlag(128)) {
                leapTo(other.direction != -1 ? 6000 : -6000, this.bounced ? -17000 : -11000);
            }
            MainCanvas.getInstance().drawer.playShake();
            return;
        }

        if (Enemy.isShot(other.typeId)) {
            ((Enemy) other).leader.recordHit();
        } else {
            other.recordHit();
        }
        this.shakeTicks = 4;

        Animation2 a = ResourceManager.fetchFromPool(10);
        a.posX = MainCanvas.centerX << 10;
        a.posY = MainCanvas.centerY << 10;
        // Grounded reactions: flag 1 stuns, flag 2 launches back (6000 along the attacker's
        // facing, 17000 up), and flag 4 pops straight up 22000. Rage above 10000 replaces any of
        // these with the back launch. Airborne victims are juggled lower at 11000, and each
        // airborne hit adds to idleTicks.
        if (this.bounced && this.hitPoints > 0) {
            if (other.hasFlag(1)) {
                setState(15);
            } else if (other.hasFlag(2)) {
                leapTo(other.direction != -1 ? 6000 : -6000, -17000);
            } else if (other.hasFlag(4)) {
                leapTo(0, -22000);
            }
            if (this.rage > 10000) {
                leapTo(other.direction != -1 ? 6000 : -6000, -17000);
            }
        } else {
            this.idleTicks++;
            if (other.hasFlag(1) || other.hasFlag(2)) {
                leapTo(other.direction != -1 ? 6000 : -6000, -11000);
            } else if (other.hasFlag(4)) {
                leapTo(0, -11000);
            }
        }
        // Flag 256 shakes the screen and 512 blinks. Unless flag 64 is set, hitstop 6 applies for
        // flag-1024 attacks and hitstop 0 for others.
        if (other.hasFlag(256))
            MainCanvas.getInstance().drawer.playShake();
        if (other.hasFlag(512)) {
            MainCanvas.session.startBlink();
        }
        if (!other.hasFlag(64)) {
            if (other.hasFlag(1024)) {
                MainCanvas.startHitStop(6);
            } else {
                MainCanvas.startHitStop(0);
            }
        }
        other.clashing = false;
        this.clashing = false;
        // Two flag-128 attacks meeting become a clash: both take flags 826 (the same bits as
        // 0x33A), are marked clashing and restart their combo counts. A flag-128 hit on a fighter
        // without it knocks the fighter down for 45 ticks instead.
        if (other.hasFlag(128)) {

            if (hasFlag(128)) {

                setFlags(826);
                other.setFlags(826);

                other.clashing = true;
                this.clashing = true;

                other.hitCount = 0;
                this.hitCount = 0;
            } else {
                setState(19);
                this.delayTicks = 45;
                this.velX = 0;
            }
        }
        // A defender carrying flag 128 resets Actor2.hideMode to 0, undoing the value set by
        // performCharge.
        if (hasFlag(128))
            Actor2.hideMode = 0;
        // Flag 32 pushes the pair apart, 8 spawns the assistants, and 16 places a spark about 49
        // px above the defender.
        if (other.hasFlag(32)) {
            separateFrom(other);
        }
        if (other.hasFlag(8)) {
            spawnAssistants();
        }
        if (other.hasFlag(16)) {
            spawnSpark(this.posX, this.posY - 500);
        }
    }
    

    
    /**
     * Picks the other entry of session.heroes: entry 0 unless that is this fighter, else entry 1.
     * It returns null only for an empty array, and callers use the result without checking.
     */
    private Fighter getOpponent() {
        Fighter[] heroes = MainCanvas.session.heroes;
        if (0 < heroes.length) {
            if (heroes[0] != this) {
                return heroes[0];
            }
            return heroes[1];
        }
        return null;
    }

    
    private void lungeAt(int type) {
        // 이동 반복 방지를 위한 상태 체크
        if (this.moveStreak == 1 && this.lastMoveDir != type) {
            return;
        }

        // Type 0 sets -6000 and type 1 sets 6000, while any other type keeps the current velX.
        // Clearing bounced marks the fighter airborne so state 8 waits for real ground contact
        // before landing.
        this.lastMoveDir = type;
        this.moveStreak++;

        switch (type) {
            case 0: {
                this.velX = -6000;
                break;
            }
            case 1: {
                this.velX = 6000;
                break;
            }
        }
        this.velY = -jumpSpeed;
        this.bounced = false;
        setState(8);
    }

    
    /**
     * True during any attack, grab or special state, or while this fighter's projectiles are
     * counted in activeShots. The computer uses it to decide when to enter the state-14 stance and
     * when to leave it.
     */
    private boolean isBusy() {
        if (this.currentState == 2 || this.currentState == 3 || this.currentState == 4 || this.currentState == 5 || this.currentState == 6
                || this.currentState == 7 || this.currentState == 9 || this.currentState == 10 || this.currentState == 12
                || this.currentState == 27 || this.currentState == 28
                || this.currentState == 29 || this.currentState == 30
                || this.currentState == 31 || this.currentState == 32) {
            return true;
        }
        if (this.activeShots > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * True when the held direction points away from the facing direction. heldKeys entry 3 holding
     * key 4 while facing negative x counts, as does entry 2 holding key 3 while facing positive x.
     */
    private boolean isOpponentThrowable() {
        MainCanvas s = MainCanvas.getInstance();
        if (s.heldKeys[3] == 4) {
            if (this.direction == -1) {
                return true;
            }
            return false;
        } else if (s.heldKeys[2] == 3) {
            if (this.direction == -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    

    /**
     * Places two pooled helpers (pool entries 11 and 12) above the fighter by its height in
     * pixels, one 10 px in front facing back and one 20 px behind facing forward. If either fetch
     * returns null, neither is positioned, though both fetches have already run.
     */
    private void spawnAssistants() {
        Actor2 he = ResourceManager.fetchFromPool(11);
        Actor2 her = ResourceManager.fetchFromPool(12);

        if (he == null) {
            return;
        }
        if (her == null) {
            return;
        }

        if (this.direction == 1) {
            he.setDirection(-1);

            he.posX = this.posX + 10240;
            he.posY = this.posY - (this.height << 10);
            her.setDirection(1);

            her.posX = this.posX - 20480;
            her.posY = this.posY - (this.height << 10);
        } else {
            he.setDirection(1);
            he.posX = this.posX - 10240;
            he.posY = this.posY - (this.height << 10);
            her.setDirection(-1);
            her.posX = this.posX + 20480;
            her.posY = this.posY - (this.height << 10);
        }
    }

    /**
     * The spark sits 50000 units (about 49 px) above the given y.
     */
    private static void spawnSpark(int x, int y) {
        Animation2 a = ResourceManager.fetchFromPool(35);
        a.posX = x;
        a.posY = y - 50000;
    }

    private void spawnDust() {
        Animation2 a = ResourceManager.fetchFromPool(38);
        a.posY = this.posY;
        a.posX = this.posX;
    }

    /**
     * Each spawn helper links the projectile back to this fighter as leader and counts it in
     * activeShots, keeping isBusy true while it exists. Slashes travel at 14000 units per tick.
     */
    private void spawnSlash(int x, int y) {
        Actor2 a = ResourceManager.fetchFromPool(37);
        a.posY = y;
        a.posX = x;
        a.setDirection(this.direction);
        a.velX = (this.direction == -1) ? -14000 : 14000;
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    /**
     * Waves travel slowly at 3000 and carry riseTicks in their own ticks counter.
     */
    private void spawnWave(int x, int y, int riseTicks) {
        Actor2 a = ResourceManager.fetchFromPool(47);
        a.posY = y;
        a.posX = x;
        a.setDirection(this.direction);
        a.velX = (this.direction == -1) ? -3000 : 3000;
        ((Enemy) a).ticks = riseTicks;
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    /**
     * Barrage shots are the fastest projectile at 40000 units per tick.
     */
    private void spawnBarrage(int x, int y) {
        Actor2 a = ResourceManager.fetchFromPool(50);
        a.posY = y;
        a.posX = x;
        a.setDirection(this.direction);
        a.velX = (this.direction == -1) ? -40000 : 40000;
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    /**
     * Heavy blows travel at 7000. Nothing spawns while GameCanvas.checkHash10() is true.
     */
    private void spawnHeavyBlow(int x, int y) {
        if (GameCanvas.checkHash10())
            return;
        Actor2 a = ResourceManager.fetchFromPool(49);
        a.posY = y;
        a.posX = x;
        a.setDirection(this.direction);
        a.velX = (this.direction == -1) ? -7000 : 7000;
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    /**
     * Orbs and chains get only position and direction here, with no velocity.
     */
    private void spawnOrb(int x, int y, int direction) {
        Actor2 a = ResourceManager.fetchFromPool(42);
        a.posY = y;
        a.posX = x;
        a.setDirection(direction);
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    private void spawnChain(int x, int y, int direction) {
        Actor2 a = ResourceManager.fetchFromPool(44);
        a.posY = y;
        a.posX = x;
        a.setDirection(direction);
        ((Enemy) a).leader = this;
        ((Fighter) ((Enemy) a).leader).activeShots++;
    }

    /**
     * Compares horizontal distance in whole pixels, strictly less than dist. At 49 px the opponent
     * is within nearRange, and at 50 px it is not.
     */
    private boolean isOpponentWithin(int dist) {
        if (Math.abs((this.posX - getOpponent().posX) >> 10) < dist) {
            return true;
        }

        return false;
    }

    /**
     * Starts a planned walk of |dist| units at 5 px per tick, toward the facing direction for
     * positive dist and away for negative. For example, 61440 covers 60 px in 12 ticks, and
     * isClearOfOpponent then ends it.
     */
    private void startLeap(int dist) {
        this.knockbackOriginX = this.posX;
        this.knockbackForce = dist;
        if (dist > 0) {
            if (this.direction != -1) {
                this.velX = 5120;
            } else {
                this.velX = -5120;
            }
        } else {
            if (this.direction == -1) {
                this.velX = 5120;
            } else {
                this.velX = -5120;
            }
        }
        setState(1);
    }

    /**
     * True once the walk has covered its planned distance or the opponent has come within
     * nearRange, whichever happens first.
     */
    private boolean isClearOfOpponent() {
        if (Math.abs(this.posX - this.knockbackOriginX) >= Math.abs(this.knockbackForce)
                || isOpponentWithin(nearRange)) {
            return true;
        }

        return false;
    }
    
    /**
     * Phase 0 waits 31 ticks, then phase 1 heals 3 per tick until health reaches 1000, then the
     * cycle restarts. For example, 700 health takes 100 ticks to refill.
     */
    private void updatePhase() {
        this.phaseTicks++;
        switch (this.phase) {
            case 0:
                if (this.phaseTicks > 30) {
                    this.phase = 1;
                }
                break;
            case 1:
                if (this.hitPoints < 1000) {
                    this.hitPoints += 3;
                } else {
                    this.phase = 0;
                    this.phaseTicks = 0;
                }
                break;
        }
    }

    /**
     * True only with at least one charge, in neutral, walking or a basic hit state, against a
     * grounded opponent within 80 px.
     */
    private boolean isInGrabRange() {
        Fighter opponent = getOpponent();

        if (this.specialCharges == 0) {
            return false;
        }

        if ((this.currentState == 0 || this.currentState == 1) || (this.currentState == 3) || (this.currentState == 4)
                || (this.currentState == 5) || (this.currentState == 2)) {
            if (Math.abs(this.posX - opponent.posX) < 81920 && opponent.bounced) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows grabHint 90 px (92160 units) above the fighter only on stage 6 while isInGrabRange
     * holds, and hides it otherwise.
     */
    private void updateShadow() {
        if (this.grabHint == null) {
            return;
        }

        if (MainCanvas.session.stage != 6) {
            this.grabHint.invisible = true;
            return;
        }

        if (isInGrabRange()) {
            this.grabHint.posX = this.posX;
            this.grabHint.posY = this.posY - 92160;
            this.grabHint.invisible = false;
        } else {
            this.grabHint.invisible = true;
        }
    }
}
