/*
 * Base canvas that turns key presses and releases into a bitmask of held keys and records each
 * change in a fixed-size ring buffer. keyPressed and keyReleased both pass the key code through
 * keyToFlag, set or clear that bit in the shared static heldKeys, then enqueue the whole new mask,
 * so each queue entry is a full snapshot rather than a single event. Painting runs in two steps
 * that subclasses supply: prepareFrame builds a Renderer, which paint then hands to render.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class KeyCanvas extends Canvas {
    public static int softKeyLeft = -1;
    public static int softKeyRight = -1;
    public static int heldKeys = 0;
    public static boolean gameKeyMode = false;
    public static int queueCapacity = 32;
    /**
     * Holds heldKeys snapshots; queueTail is the next slot to write, and queueHead equal to
     * queueTail means the queue is empty.
     */
    public static int[] keyQueue = new int[queueCapacity];
    public static int queueTail = 0;
    public static int queueHead = 0;

    public KeyCanvas() {
        // Constructing any instance turns the shared mode on, so number keys 2, 4, 5, 6 and 8
        // report their own flags instead of directions.
        gameKeyMode = true;
    }

    public void paint(Graphics g) {
        Renderer renderer = this.prepareFrame(g);
        this.render(renderer, g);
    }

    public abstract void render(Renderer renderer, Graphics g);
    public abstract Renderer prepareFrame(Graphics g);

    // Ring buffer of key states; drops the state when full
    private static boolean enqueue(int keyState) {
        // One slot is always left free so a full buffer can be told apart from an empty one; with
        // capacity 32 at most 31 snapshots are held, and any further one is dropped.
        if ((queueTail + 1) % queueCapacity == queueHead) {
            return false;
        }
        keyQueue[queueTail] = keyState;
        queueTail = (queueTail + 1) % queueCapacity;
        return true;
    }

    public void keyPressed(int keyCode) {
        int flag = this.keyToFlag(keyCode);
        // E.g. with LEFT held (1), pressing UP makes heldKeys 5 and queues 5; releasing LEFT
        // afterwards queues 4.
        heldKeys = heldKeys | flag;
        enqueue(heldKeys);
    }

    public void keyReleased(int keyCode) {
        int flag = this.keyToFlag(keyCode);
        heldKeys = heldKeys & ~flag;
        enqueue(heldKeys);
    }

    private int keyToFlag(int keyCode) {
        int flag = 0;

        // getGameAction can throw for codes the device does not know; the error is ignored and
        // flag stays 0.
        try {
            switch (this.getGameAction(keyCode)) {
            case UP:
                flag = 4;
                break;
            case LEFT:
                flag = 1;
                break;
            case RIGHT:
                flag = 2;
                break;
            case DOWN:
                flag = 8;
                break;
            }
        } catch (Exception e) {}

        int mapped = Math.abs(keyCode);

        // && binds tighter than ||, so code 20 yields the fire flag 16 even after a direction was
        // found, while 5 does so only when none was.
        if (flag == 0 && mapped == 5 || mapped == 20) {
            flag = 16;
        } else {
            // Number keys map to their own flags or double as directions
            if (gameKeyMode) {
                // These switches run after the game action, so a number key replaces any direction
                // flag found for the same code.
                switch (mapped) {
                case KEY_NUM2: flag = 256; break;
                case KEY_NUM4: flag = 512; break;
                case KEY_NUM5: flag = 128; break;
                case KEY_NUM6: flag = 1024; break;
                case KEY_NUM8: flag = 2048; break;
                }
            } else {
                switch (mapped) {
                case KEY_NUM2: flag = 4; break;
                case KEY_NUM4: flag = 1; break;
                case KEY_NUM5: flag = 16; break;
                case KEY_NUM6: flag = 2; break;
                case KEY_NUM8: flag = 8; break;
                }
            }

            // Until softKeyLeft or softKeyRight is set, codes 6 or 22 and 7 or 21 act as the soft
            // keys; each later match overwrites flag, so the method returns a single bit or 0.
            if (softKeyLeft == -1 && (mapped == 6 || mapped == 22)) {
                flag = 32;
            } else if (mapped == softKeyLeft) {
                flag = 32;
            } else if (softKeyRight == -1 && (mapped == 7 || mapped == 21)) {
                flag = 64;
            } else if (mapped == softKeyRight) {
                flag = 64;
            } else {
                // The remaining keys get high bits from 4096 to 1048576, clear of the low bits
                // used for directions, fire and soft keys.
                switch (mapped) {
                case KEY_POUND: flag = 1048576; break;
                case KEY_STAR: flag = 524288; break;
                case KEY_NUM0: flag = 65536; break;
                case KEY_NUM1: flag = 4096; break;
                case KEY_NUM3: flag = 8192; break;
                case KEY_NUM7: flag = 16384; break;
                case KEY_NUM9: flag = 32768; break;
                }
            }
        }

        return flag;
    }
}
