/*
 * Runs the game's screen state machine on one canvas: a frame loop calls render, which dispatches
 * on screenState to draw and update the logos, loading bar, menus, options, ranking, story pages,
 * pause screen and the game session. Screen changes that need assets go through changeState, which
 * shows a loading or black screen while a background thread runs a numbered load step and then
 * restores the requested screen. Key events become small codes (1–4 directions, 5 fire, 6 and 7
 * soft keys) and are stored in two five-slot ring buffers that each screen's update drains with
 * pollKey. Story pages and in-battle dialogs share one line-wrapping buffer, and both reveal their
 * text gradually over many frames.
 */
package unnamed;

import Game.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One instance drives everything; the constructor stores it in the static instance, and static
 * helpers such as drawSoftKey, drawMapFrame and the key queues are shared with other classes.
 */
public final class MainCanvas extends KeyCanvas implements Runnable {
    /**
     * Single shared game session; its rendering and updates run while screenState is 2, and
     * several menu actions set its stage, score and hero fields before starting it.
     */
    public static GameCanvas session = new GameCanvas();
    /**
     * Frames left after a load finishes; while positive, render clears the key queues on every
     * frame so input typed during the switch is thrown away (except on screens 0 and 21).
     */
    public int transitionTimer;
    /**
     * Current screen: 0 loading bar, 2 game, 3 logos, 5 main menu, 6 pause, 7/8 info pages, 9
     * sound prompt, 14 press-any-key, 15 options, 16 ending, 20 ranking, 21 black, 22 intro
     * animation, 23 tutorial intro, 27 mode list, 28 story; any other value draws nothing.
     */
    public byte screenState = 1;
    public TileMap drawer = new TileMap();
    public static Image mapImage;
    public static Image borderImage;
    public static Image pauseImage;
    public static Image confirmImage;
    public static Image backImage;
    public static Image loadingImage;
    /**
     * Incremented once per render call; used to blink text and to bob menu arrows.
     */
    public static int frameCount;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static String nullText = "null";
    private int logoTimer;
    /**
     * Logo sequence length in frames, split evenly into three logos.
     */
    private int logoDuration = 100;
    private Image[] logoImages;
    /**
     * Target frame time in milliseconds for run; at 50 ms the loop aims for about 20 frames per
     * second.
     */
    public int frameDelay = 50;
    public boolean stopped;
    /**
     * While waiting is set, waitCounter counts frames down and waitRepeat counts how many more
     * times it is reloaded from the waitIndex row of waitTable.
     */
    private int waitCounter;
    private int waitRepeat;
    private int waitIndex;
    private boolean waiting;
    /**
     * Only the first value of each row is read, as the reload value for waitCounter.
     */
    public static final int[][] waitTable = {{3, 0}, {8, 0}, {8, 0}, {2, 8}, {2, 4}, {3, 0}};
    /**
     * Load step handed to the background thread in changeState; selects which assets to load.
     */
    public byte loadState;
    /**
     * Screen restored after the load thread finishes.
     */
    private byte returnState;
    /**
     * Bit flags for changeState: RELEASE frees the popup, menu cover and all cached resources
     * first; TITLE shows the loading bar (screen 0); HELP shows screen 19; with neither, screen 21
     * (black) is shown during the load.
     */
    public static int FLAG_RELEASE = 1;
    public static int FLAG_SOFT = 2;
    public static int FLAG_TITLE = 4;
    public static int FLAG_HELP = 8;
    public static int pendingStateArg;
    public static byte pendingState;
    public static int pendingFlags;
    /**
     * Middle of the overlap area of the last two boxes compared by overlapsActors, kept for use
     * after the call returns.
     */
    public static int centerX;
    public static int centerY;
    private static MainCanvas instance;
    // Two ring buffers of key codes: index 0 for presses, index 1 for releases
    private static int[][] keyQueue = new int[2][];
    /**
     * Next slot to write in each queue; keyHead is the next slot to read, and the queue is empty
     * when they are equal.
     */
    private static int[] keyTail = new int[2];
    private static int[] keyHead = new int[2];
    public static int lastKey;
    /**
     * Direction keys currently held: index 0 up, 1 down, 2 left, 3 right; each holds its key code
     * while pressed and 0 after release.
     */
    public int[] heldKeys = new int[4];
    public static boolean soundEnabled = false;
    public int selectedIndex;
    /**
     * Entry count of the main menu; selection wraps around at both ends.
     */
    public static int menuItemCount = 5;
    public Actor2 menuCover;
    public int[] menuActions;
    public static int menuTextFrames = 5;
    public int menuRow;
    public static int modeItemFrames = 5;
    /**
     * Width in pixels of the clip that reveals the highlight brush behind the selected mode row;
     * grows 40 per frame up to 240 and resets to 0 when the row changes.
     */
    public int slideOffset;
    public int[] menuItems;
    /**
     * Screen that was showing when the game paused, restored by updatePause.
     */
    public byte pausedState;
    public PagedText popup;
    public String[] infoTabs;
    private int infoIndex;
    /**
     * Screen to return to from the options and info pages; the options back key only checks it for
     * 2 (in game).
     */
    public int nextScreen;
    private String soundPrompt = "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f";
    public Enemy cover;
    public int musicTrack;
    public int musicLoops;
    /**
     * When set, the next render call re-chooses and requests the music track for the current
     * screen.
     */
    public boolean dirty;
    /**
     * Displayed loading bar value on a 0–155 scale; drawLoadingBar moves it toward targetProgress,
     * and the load thread waits on the two before leaving the loading screen.
     */
    public int loadingProgress;
    public int targetProgress;
    public int rankingMode;
    public static final String[] MODE_NAMES = {"fight", "survive", "story"};
    /**
     * High-score tables, one per MODE_NAMES entry; each holds five entries of three ints (hero,
     * score, kills) sorted by score, highest first.
     */
    public int[][] rankings = new int[3][];
    public String[] settingTitles;
    public String[] onOffLabels;
    public String[] difficultyLabels;
    public int settingsRow;
    public int hiddenUnlocked;
    public int introTimer = 30;
    /**
     * X of the scrolling tutorial banner; moves left 3 px per frame while bannerVisible.
     */
    public int bannerX;
    public boolean bannerVisible;
    /**
     * Cached width of the banner image, read once from the resource on first show.
     */
    public static int bannerWidth = 0;
    public IntroScreen menuAnim = new IntroScreen();
    public int paragraphIndex;
    private String[] textLines;
    private int textPos;
    /**
     * Wrapped lines of the current story page or dialog chunk; story text and dialogs share this,
     * textPos and textLines, so only one can be laid out at a time.
     */
    public Vector lines;
    private String storyText;
    private int textWidth;
    private int linesLeft;
    private int linesPerPage;
    private int revealedLine;
    private int revealTimer;
    public boolean dialogActive;
    private String dialogText;
    public int dialogLines;
    private int dialogWidth;
    public int dialogEnd;
    public int dialogReveal;
    public int dialogIndex;
    public int sceneIndex;
    public boolean[] sceneFlags;
    public int autoAdvanceTimer;
    public boolean speakerVisible;

    static {
        // Each queue has five slots; because a full queue drops its oldest entry, at most four
        // keys are kept.
        keyQueue[0] = new int[5];
        keyHead[0] = 0;
        keyTail[0] = 0;
        keyQueue[1] = new int[5];
        keyHead[1] = 0;
        keyTail[1] = 0;
        // Screen titles, not used anywhere
        String[] titles = {"\u4e3b\u83dc\u5355", "\u6545\u4e8b\u6a21\u5f0f", "\u4e89\u9738\u6a21\u5f0f",
                "\u5feb\u901f\u6a21\u5f0f", "\u751f\u5b58\u6a21\u5f0f", "\u7ec3\u4e60\u6a21\u5f0f",
                "\u6392\u884c\u699c", "\u51c6\u5907\u6218\u6597", "\u8bfb\u53d6\u4e2d", "\u5e2e\u52a9", "\u5173\u4e8e"};
    }

    /**
     * Loads the static images used for the menu background, borders, soft-key labels and loading
     * screen; the draw helpers fall back to plain fills or text when an image is null.
     */
    private static void loadImages() {
        mapImage = ResourceLoader.loadImage("/Image/ditu.png");
        borderImage = ResourceLoader.loadImage("/Image/biantiao.png");
        confirmImage = ResourceLoader.loadImage("/Image/cebiandi.png");
        backImage = ResourceLoader.loadImage("/Image/cebiantiao.png");
        confirmImage = ResourceLoader.loadImage("/Image/caidan_queding.png");
        backImage = ResourceLoader.loadImage("/Image/caidan_fanhui.png");
        loadingImage = ResourceLoader.loadImage("/Image/loading.png");
    }

    /**
     * Sets up the canvas in a fixed order: publishes the instance first so static helpers can
     * reach it, loads the save data, starts the intro music, loads images, clears input, then
     * begins the logo screen.
     */
    public MainCanvas() {
        Image.createImage(240, 320);
        this.lines = new Vector();
        setFullScreenMode(true);
        instance = this;
        session.loadSaveData();
        MusicPlayer.playIntro();
        pauseImage = ResourceLoader.loadImage("/Image/zanting.png");
        loadImages();
        resetKeys();
        startLogo();
    }

    /**
     * Wraps the Graphics in a RegionRenderer that render then draws through.
     */
    public final Renderer prepareFrame(Graphics graphics) {
        return RegionRenderer.create(graphics);
    }

    /**
     * Called once per frame: sets the full 240×320 clip and font, counts the frame, applies any
     * pending music change, then draws and updates the current screen, and finally draws the
     * overlay and closes the frame.
     */
    public final void render(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        frameCount++;
        getInstance().updateSound();
        // Screens 0 (loading bar) and 21 (black) are excluded so the transition countdown only
        // runs once the target screen is showing.
        if (screenState != 0 && screenState != 21 && transitionTimer > 0) {
            transitionTimer--;
            resetKeys();
        }
        switch (this.screenState) {
            case 0: {
                drawLoadingBar(graphics);
                break;
            }
            case 2: {
                session.renderFrame(renderer, graphics);
                // The game only advances on frames where no wait is running or the wait counter
                // has reached zero, so a wait holds the picture still while rendering goes on.
                if (this.isWaiting()) {
                    session.update();
                }
                this.updateWait();
                break;
            }
            case 3: {
                this.drawLogos(graphics);
                break;
            }
            case 5: {
                this.renderMainMenu(renderer, graphics);
                this.updateMenu();
                break;
            }
            case 6: {
                this.renderPause(renderer, graphics);
                this.updatePause();
                break;
            }
            // Both info pages share one handler; the PagedText receives the next queued key, or 0
            // when the queue is empty.
            case 7:
            case 8: {
                this.renderPopup(renderer, graphics);
                int key = pollKey(0);
                this.popup.handleKey(key);
                break;
            }
            case 9: {
                this.renderSoundPrompt(renderer, graphics);
                break;
            }
            // Screen 12 is only a jump point: it reopens the main menu through the loader with
            // item 0 selected.
            case 12: {
                this.openMainMenu(0, 0);
                break;
            }
            case 14: {
                this.renderPressAny(renderer, graphics);
                break;
            }
            case 15: {
                this.renderOptions(renderer, graphics);
                this.updateOptions();
                break;
            }
            case 16: {
                this.drawEnding(graphics);
                this.updateConfirm();
                break;
            }
            case 20: {
                this.renderRanking(renderer, graphics);
                this.updateRanking();
                break;
            }
            case 21: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                break;
            }
            case 22: {
                this.menuAnim.render(renderer, graphics);
                this.menuAnim.update();
                break;
            }
            case 23: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                ResourceLoader.drawOutlinedText(graphics, "\u6e38\u620f\u8bd5\u73a9", 120, 160, 33, 255, 16777215);
                this.updateTutorialIntro();
                break;
            }
            case 27: {
                this.renderItemList(renderer, graphics);
                this.updateModeSelect();
                break;
            }
            case 28: {
                this.renderStory(renderer, graphics);
                this.updateStoryPage();
                break;
            }
            default:
                break;
        }
        // Runs after every screen so the overlay and frame end apply to all of them.
        ResourceLoader.drawOverlay(graphics);
        ResourceLoader.endFrame();
    }

    /**
     * Load step 13 loads the three logo images and sets no targetProgress, so the loader returns
     * to screen 3 without waiting on a loading bar.
     */
    private void startLogo() {
        this.setState(13, (byte)3);
        resetKeys();
    }

    /**
     * With logoDuration 100, frames 1–32 show logo 0, 33–65 logo 1, 66–99 logo 2; frame 100 is
     * blank and frame 101 frees the images and switches to the sound prompt (screen 9).
     */
    private void drawLogos(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.logoTimer++;
        if (this.logoTimer < this.logoDuration / 3) {
            graphics.drawImage(this.logoImages[0], 120, 160, 3);
        } else if (this.logoTimer < this.logoDuration * 2 / 3) {
            graphics.drawImage(this.logoImages[1], 120, 160, 3);
        } else if (this.logoTimer < this.logoDuration) {
            graphics.drawImage(this.logoImages[2], 120, 160, 3);
        }
        // Dropping the images lets their memory go once the sequence has played.
        if (this.logoTimer > this.logoDuration) {
            this.logoImages = null;
            resetKeys();
            this.screenState = 9;
            ResourceLoader.setTransition(null, 0, true);
        }
    }

    /**
     * Frame loop: repaints and waits for the paint to finish, then sleeps for whatever is left of
     * frameDelay; for example a frame that took 30 ms sleeps 20 ms. It exits when stopped is set,
     * and returns at once if GameCanvas.checkHash14() is true.
     */
    public final void run() {
        if (GameCanvas.checkHash14()) {
            return;
        }
        try {
            while (!this.stopped) {
                long start = GameCanvas.currentTime();
                this.repaint();
                this.serviceRepaints();
                // An interrupted sleep is swallowed so one failure does not end the loop.
                try {
                    Thread.yield();
                    long elapsed = GameCanvas.currentTime() - start;
                    if (elapsed < this.frameDelay) {
                        Thread.sleep(this.frameDelay - elapsed);
                    }
                }
                catch (Exception exception) {}
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void updateProgress() {
    }

    public static void startHitStop(int index) {
        ResourceManager.startHitStop(index);
    }

    /**
     * True when no wait is active or the counter has just reached zero, i.e. on the frames the
     * session may update.
     */
    private boolean isWaiting() {
        return !this.waiting || this.waitCounter == 0;
    }

    /**
     * Counts the wait down one frame; when it goes below zero it reloads from waitTable while
     * repeats remain, otherwise it ends the wait. Example: counter 3 and one repeat gives updates
     * on the frame the counter reads 0, reloads to waitTable[waitIndex][0], and stops waiting
     * after that second count-down.
     */
    private void updateWait() {
        if (!this.waiting) {
            return;
        }
        this.waitCounter--;
        if (this.waitCounter < 0) {
            if (this.waitRepeat > 0) {
                this.waitCounter = waitTable[this.waitIndex][0];
                this.waitRepeat--;
                return;
            }
            this.waiting = false;
        }
    }

    /**
     * Called when the canvas is hidden; pauses on every screen except 25.
     */
    public final void hideNotify() {
        if (this.screenState != 25) {
            this.pauseGame();
        }
    }

    /**
     * Starts a load with no flags, so the black screen 21 shows during the load; does nothing when
     * GameCanvas.checkHash10() returns true.
     */
    private void setState(int loadStep, byte nextState) {
        if (GameCanvas.checkHash10()) {
            return;
        }
        this.changeState(loadStep, nextState, 0);
    }

    /**
     * Records the request, frees resources if asked, switches to a holding screen, and starts a
     * thread that runs load step loadStep and then sets screenState to nextState (or back to the
     * current screen when nextState is -1). Callers must not touch screen data the step creates
     * until the thread has switched screens.
     */
    public final void changeState(int loadStep, byte nextState, int flags) {
        pendingStateArg = loadStep;
        pendingState = nextState;
        pendingFlags = flags;
        // Decided before screenState is overwritten below, so -1 means "come back to the screen
        // that was showing".
        this.returnState = pendingState == -1 ? this.screenState : pendingState;
        if ((pendingFlags & FLAG_RELEASE) != 0) {
            getInstance().clearPopup();
            this.releaseMenuCover();
            ResourceManager.clearAllResources();
        }
        // Copied into a field because the anonymous thread reads loadState, not the method
        // argument.
        this.loadState = (byte)pendingStateArg;
        if ((pendingFlags & FLAG_TITLE) != 0) {
            this.screenState = 0;
        } else if ((pendingFlags & FLAG_HELP) != 0) {
            this.screenState = 19;
        } else {
            this.screenState = 21;
        }
        // Loading runs off the paint thread so render keeps drawing the loading bar or black
        // screen meanwhile.
        Thread thread = new Thread(){

            public final void run() {
                switch (MainCanvas.this.loadState) {
                    // No break here, so step 0 also runs step 11 and loads the ending image after
                    // the intro sprites.
                    case 0: {
                        MainCanvas.this.menuAnim.loadSprites();
                        MainCanvas.this.targetProgress = 155;
                    }
                    case 11: {
                        loadEndingImage();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 1: {
                        MainCanvas.this.startMainMenu();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 2: {
                        GameCanvas.loadSpriteKeys();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 4: {
                        ResourceManager.getResource(17);
                        MainCanvas.this.infoTabs = InfoText.getInfoStrings();
                        MainCanvas.this.popup = new PagedText();
                        MainCanvas.this.infoIndex = 0;
                        // The popup height is 210 rounded down to a whole number of lines of
                        // height font height + 2, plus 4; with a 12 px font that is 210 / 14 = 15
                        // lines, 15 × 14 + 4 = 214.
                        MainCanvas.this.popup.layout(8, 85, 210, 210 / (font.getHeight() + 2) * (font.getHeight() + 2) + 4, font, MainCanvas.this.infoTabs[0], 16777215, true, true);
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 5: {
                        ResourceManager.getResource(17);
                        ResourceManager.getResource(153);
                        MainCanvas.this.infoTabs = InfoText.getInfoStrings();
                        MainCanvas.this.infoIndex = 1;
                        MainCanvas.this.popup = new PagedText();
                        MainCanvas.this.popup.layout(8, 85, 210, 210 / (font.getHeight() + 2) * (font.getHeight() + 2) + 4, font, MainCanvas.this.infoTabs[1], 16777215, true, true);
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    // targetProgress is raised in two stages so the bar can fill halfway while the
                    // cover images load.
                    case 6: {
                        MainCanvas.this.targetProgress = 77;
                        MainCanvas.this.cover = new Enemy();
                        MainCanvas.this.cover.loadImages(new int[]{47, 48, 49});
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 8: {
                        session.initBattle();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 9: {
                        MainCanvas.this.loadGameData();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 10: {
                        MainCanvas.this.initMenuData();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    // Steps 12, 13 and 15 leave targetProgress at 0, so the thread does not wait
                    // for the bar and switches screens as soon as loading ends.
                    case 12: {
                        loadBattleAssets();
                        break;
                    }
                    case 13: {
                        MainCanvas.this.logoImages = new Image[3];
                        MainCanvas.this.logoImages[0] = ResourceLoader.loadImage("/logo_0.png");
                        MainCanvas.this.logoImages[1] = ResourceLoader.loadImage("/logo_1.png");
                        MainCanvas.this.logoImages[2] = ResourceLoader.loadImage("/logo_2.png");
                        break;
                    }
                    case 14: {
                        loadMenuAssets();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 15: {
                        MainCanvas.this.layoutStoryPage();
                        break;
                    }
                    default:
                        break;
                }
                // wait until the loading bar has caught up with the loader
                while (MainCanvas.this.loadingProgress < MainCanvas.this.targetProgress && MainCanvas.this.screenState != 21) {
                    Thread.yield();
                }
                // Reset so the next load starts its bar from empty.
                MainCanvas.this.targetProgress = 0;
                MainCanvas.this.loadingProgress = 0;
                resetKeys();
                // Gives five frames in which render discards input after the switch.
                MainCanvas.this.transitionTimer = 5;
                MainCanvas.this.screenState = MainCanvas.this.returnState;
                ResourceLoader.setTransition(null, 0, true);
                // Marks the music for re-selection now that the screen has changed.
                getInstance().dirty = true;
            }
        };
        thread.start();
    }

    /**
     * Tests the attacker's first box (from getPartX) against the target's second box (from
     * getPartY), each offset by the actor's position with 10 fraction bits dropped and with depth
     * added to y. Returns false when the target is invulnerable, the attacker has already collided
     * or the target has landed. The overlap middle is stored in centerX/centerY before the test,
     * so it is updated even on a miss.
     */
    public static boolean overlapsActors(Actor2 attacker, Actor2 target) {
        // posX >> 10 turns a fixed-point position into pixels; for example 122880 >> 10 = 120.
        int ax1 = attacker.getPartX(0, attacker.mirrored) + (attacker.posX >> 10);
        int ay1 = attacker.getPartX(1, attacker.mirrored) + (attacker.posY >> 10) + (attacker.depth >> 10);
        int ax2 = attacker.getPartX(2, attacker.mirrored) + (attacker.posX >> 10);
        int ay2 = attacker.getPartX(3, attacker.mirrored) + (attacker.posY >> 10) + (attacker.depth >> 10);
        int bx1 = target.getPartY(0, target.mirrored) + (target.posX >> 10);
        int by1 = target.getPartY(1, target.mirrored) + (target.posY >> 10) + (target.depth >> 10);
        int bx2 = target.getPartY(2, target.mirrored) + (target.posX >> 10);
        int by2 = target.getPartY(3, target.mirrored) + (target.posY >> 10) + (target.depth >> 10);
        if (target.invulnerableTicks > 0) {
            return false;
        }
        if (attacker.collided || target.landed) {
            return false;
        }
        computeCenter(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
        if (overlapsRect(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2)) {
            return true;
        }
        return false;
    }

    /**
     * Same box conversion as overlapsActors but uses the getPartY box of both actors and skips the
     * invulnerability and collision checks.
     */
    public static boolean overlapsBoxes(Actor2 mover, Actor2 other) {
        int ax1 = mover.getPartY(0, mover.mirrored) + (mover.posX >> 10);
        int ay1 = mover.getPartY(1, mover.mirrored) + (mover.posY >> 10) + (mover.depth >> 10);
        int ax2 = mover.getPartY(2, mover.mirrored) + (mover.posX >> 10);
        int ay2 = mover.getPartY(3, mover.mirrored) + (mover.posY >> 10) + (mover.depth >> 10);
        int bx1 = other.getPartY(0, other.mirrored) + (other.posX >> 10);
        int by1 = other.getPartY(1, other.mirrored) + (other.posY >> 10) + (other.depth >> 10);
        int bx2 = other.getPartY(2, other.mirrored) + (other.posX >> 10);
        int by2 = other.getPartY(3, other.mirrored) + (other.posY >> 10) + (other.depth >> 10);
        return overlapsRect(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
    }

    /**
     * Intersects the two boxes and stores the middle of the intersection; for a = (0,0)–(10,10)
     * and b = (6,4)–(20,20) the overlap is (6,4)–(10,10) and the center is (8,7).
     */
    private static void computeCenter(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        int left = bx1 > ax1 ? bx1 : ax1;
        int top = by1 > ay1 ? by1 : ay1;
        int right = bx2 < ax2 ? bx2 : ax2;
        int bottom = by2 < ay2 ? by2 : ay2;
        centerX = left + (right - left >> 1);
        centerY = top + (bottom - top >> 1);
    }

    /**
     * Boxes must overlap by at least 2 px on each axis: for a spanning x 0–10, b starting at 8
     * passes (9 > 9 is false) but b starting at 9 fails (10 > 9).
     */
    private static boolean overlapsRect(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        if (bx1 + 1 > ax2 - 1) {
            return false;
        }
        if (ax1 + 1 > bx2 - 1) {
            return false;
        }
        if (by1 + 1 > ay2 - 1) {
            return false;
        }
        if (ay1 + 1 > by2 - 1) {
            return false;
        }
        // A box whose two corners are the same point never counts as overlapping, even if it lies
        // inside the other box.
        if (ax1 == ax2 && ay1 == ay2) {
            return false;
        }
        return bx1 != bx2 || by1 != by2;
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    /**
     * Input is ignored while the loading bar shows.
     */
    private boolean isIdle() {
        return this.screenState == 0;
    }

    /**
     * Maps a raw key to the codes the screens read: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left
     * soft key, 7 right soft key; #, *, 0, 1, 3, 7 and 9 pass through as their raw key codes, and
     * anything else becomes 0.
     */
    private int mapKeyCode(int keyCode) {
        try {
            // getGameAction may throw for codes the device does not know, so the exception only
            // sends the key on to the raw-code switch below.
            switch (this.getGameAction(keyCode)) {
                case UP: 
                case KEY_NUM2: {
                    return 1;
                }
                case LEFT: 
                case KEY_NUM4: {
                    return 3;
                }
                case RIGHT: 
                case KEY_NUM6: {
                    return 4;
                }
                case DOWN: 
                case KEY_NUM8: {
                    return 2;
                }
                case FIRE: 
                case KEY_NUM5: {
                    return 5;
                }
                default:
                    break;
            }
        }
        catch (Exception exception) {}
        switch (keyCode) {
            case KEY_POUND: 
            case KEY_STAR: 
            case KEY_NUM0: 
            case KEY_NUM1: 
            case KEY_NUM3: 
            case KEY_NUM7: 
            case KEY_NUM9: {
                return keyCode;
            }
            case KEY_NUM2: {
                return 1;
            }
            case KEY_NUM4: {
                return 3;
            }
            case KEY_NUM5: {
                return 5;
            }
            case KEY_NUM6: {
                return 4;
            }
            case KEY_NUM8: {
                return 2;
            }
            // Raw soft-key codes; -6 and -7 are the common left and right soft-key values on many
            // handsets.
            case -22: 
            case -6: 
            case 22: {
                return 6;
            }
            case -21: 
            case -7: 
            case 21: {
                return 7;
            }
            case 5: 
            case 20: {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Updates held direction state, then either handles the in-game soft keys at once or queues
     * the code for the current screen's update.
     */
    public final void keyPressed(int keyCode) {
        if (this.isIdle()) {
            return;
        }
        lastKey = this.mapKeyCode(keyCode);
        switch (lastKey) {
            case 1: {
                this.heldKeys[0] = lastKey;
                break;
            }
            case 2: {
                this.heldKeys[1] = lastKey;
                break;
            }
            case 3: {
                this.heldKeys[2] = lastKey;
                break;
            }
            case 4: {
                this.heldKeys[3] = lastKey;
            }
        }
        // In the game with session mode 0, the soft keys act here and are never queued: the left
        // one opens the game menu and the right one pauses.
        if (this.screenState == 2 && session.mode == 0) {
            if (lastKey == 6) {
                session.openMenu();
                return;
            }
            if (lastKey == 7) {
                this.pauseGame();
                return;
            }
        }
        recordKey(0, lastKey);
    }

    /**
     * Release events go to queue 1 and clear the held state; unlike keyPressed they are handled on
     * every screen, including the loading bar.
     */
    public final void keyReleased(int keyCode) {
        lastKey = this.mapKeyCode(keyCode);
        switch (lastKey) {
            case 1: {
                this.heldKeys[0] = 0;
                break;
            }
            case 2: {
                this.heldKeys[1] = 0;
                break;
            }
            case 3: {
                this.heldKeys[2] = 0;
                break;
            }
            case 4: {
                this.heldKeys[3] = 0;
            }
        }
        recordKey(1, lastKey);
        lastKey = 0;
    }

    /**
     * Empties both queues by setting their read and write indexes to the same slot; the old codes
     * stay in the arrays but can no longer be read.
     */
    public static void resetKeys() {
        lastKey = 0;
        keyHead[0] = 0;
        keyTail[0] = 0;
        keyHead[1] = 0;
        keyTail[1] = 0;
    }

    /**
     * Writes at the tail and wraps it at five; if the tail then meets the head the queue would
     * look empty, so the head moves on and the oldest key is lost.
     */
    private static void recordKey(int queue, int key) {
        keyQueue[queue][keyTail[queue]] = key;
        keyTail[queue]++;
        if (keyTail[queue] >= 5) {
            keyTail[queue] = 0;
        }
        // queue full: drop the oldest entry
        if (keyTail[queue] == keyHead[queue]) {
            keyHead[queue]++;
            if (keyHead[queue] >= 5) {
                keyHead[queue] = 0;
            }
        }
    }

    /**
     * Returns the oldest queued code for the given queue, or 0 when it is empty.
     */
    public static int pollKey(int queue) {
        if (keyTail[queue] == keyHead[queue]) {
            return 0;
        }
        int key = keyQueue[queue][keyHead[queue]];
        if (++keyHead[queue] == 5) {
            keyHead[queue] = 0;
        }
        return key;
    }

    public final void startMainMenu() {
        this.initMainMenu();
    }

    /**
     * Load step 1 work: caches the three menu images and creates the cover actor at pixel
     * (120,160), the screen center, with gravity off so it stays in place.
     */
    public final void initMainMenu() {
        ResourceManager.getResource(149);
        ResourceManager.getResource(150);
        ResourceManager.getResource(151);
        this.menuCover = new Actor2();
        this.menuCover.loadImages(new int[]{172, 173, 174});
        this.menuCover.posX = 122880;
        this.menuCover.posY = 163840;
        this.menuCover.gravity = 0;
    }

    /**
     * Safe to call repeatedly; the cover is released once and the field nulled.
     */
    private void releaseMenuCover() {
        if (this.menuCover != null) {
            this.menuCover.release();
            this.menuCover = null;
        }
    }

    /**
     * Draws the cover, the menu bar anchored top-center at y 270, two arrows at the bar's left and
     * right edges that bob 2 px inward on frames 4 and 5 of every 6, and the current item's label
     * frame centered vertically on the bar.
     */
    private void renderMainMenu(Renderer renderer, Graphics graphics) {
        Image menuImage = (Image)ResourceManager.loadResource(149, true);
        Image arrowImage = (Image)ResourceManager.loadResource(150, true);
        Image menuTextImage = (Image)ResourceManager.loadResource(151, true);
        this.menuCover.renderAt(renderer);
        graphics.drawImage(menuImage, 120, 270, 17);
        // The left arrow is drawn through the renderer with transform 2 and anchor 6
        // (VCENTER|LEFT); the right arrow is drawn plainly with anchor 10 (VCENTER|RIGHT).
        renderer.drawPart(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, (240 - menuImage.getWidth() >> 1) + (frameCount % 6 > 3 ? 2 : 0), 270 + (menuImage.getHeight() >> 1), 6);
        graphics.drawImage(arrowImage, (240 + menuImage.getWidth() >> 1) + (frameCount % 6 > 3 ? -2 : 0), 270 + (menuImage.getHeight() >> 1), 10);
        drawMenuText(renderer, graphics, this.selectedIndex, 270 + (menuImage.getHeight() >> 1) - (menuTextImage.getHeight() / menuTextFrames >> 1));
    }

    /**
     * The label strip holds menuTextFrames frames stacked vertically; frame index selects the
     * item's label, centered horizontally.
     */
    private static void drawMenuText(Renderer renderer, Graphics graphics, int index, int y) {
        Image menuTextImage = (Image)ResourceManager.loadResource(151, true);
        ResourceLoader.drawFrame(renderer, graphics, 240 - menuTextImage.getWidth() >> 1, y, 20, menuTextImage, index, menuTextFrames, 1);
    }

    /**
     * Up/left and down/right move the selection with wrap-around; fire or the left soft key runs
     * the action mapped to the selected row.
     */
    private void updateMenu() {
        this.menuCover.tick();
        int key = pollKey(0);
        switch (key) {
            case 1: 
            case 3: {
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    break;
                }
                this.selectedIndex = menuItemCount - 1;
                break;
            }
            case 2: 
            case 4: {
                if (this.selectedIndex < menuItemCount - 1) {
                    this.selectedIndex++;
                    break;
                }
                this.selectedIndex = 0;
                break;
            }
            case 5: 
            case 6: 
            case 53: {
                // Action 0 opens the mode list, 1 options, 2 and 3 the two info pages (returning
                // to this screen), 4 exits.
                switch (this.menuActions[this.selectedIndex]) {
                    case 0: {
                        this.openModeList();
                        break;
                    }
                    case 1: {
                        this.openOptions();
                        break;
                    }
                    case 2: {
                        this.openPopup(0, this.screenState);
                        break;
                    }
                    case 3: {
                        this.openPopup(1, this.screenState);
                        break;
                    }
                    case 4: {
                        // -1 matches no render case, so the screen stops drawing while the exit
                        // request runs on its own thread.
                        this.screenState = -1;
                        Thread thread = new Thread(){

                            public final void run() {
                                ((MIDlet)GameMIDlet.getInstance()).notifyDestroyed();
                            }
                        };
                        thread.start();
                    }
                }
            }
        }
    }

    /**
     * item is an action id; the loop turns it into a row of menuActions, and if no row matches,
     * selectedIndex keeps the raw id. The menu itself is built by load step 1.
     */
    public final void openMainMenu(int item, int flags) {
        this.selectedIndex = item;
        this.menuActions = new int[]{0, 1, 2, 3, 4};
        for (int i = 0; i < this.menuActions.length; ++i) {
            if (this.menuActions[i] != item) continue;
            this.selectedIndex = i;
            break;
        }
        this.changeState(1, (byte)5, flags);
        resetKeys();
    }

    /**
     * The mode list holds ids 0, 1, 2 and 4; the loop picks the row holding id 0, which is row 0.
     * Load step 14 caches the list images before screen 27 shows.
     */
    private void openModeList() {
        this.menuRow = 0;
        this.menuItems = new int[]{0, 1, 2, 4};
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (this.menuItems[i] != this.menuRow) continue;
            this.menuRow = i;
            break;
        }
        this.changeState(14, (byte)27, 0);
        resetKeys();
        this.slideOffset = 0;
    }

    public static void loadMenuAssets() {
        ResourceManager.getResource(149);
        ResourceManager.getResource(150);
        ResourceManager.getResource(151);
        ResourceManager.getResource(154);
        ResourceManager.getResource(155);
        ResourceManager.getResource(157);
        ResourceManager.getResource(156);
        ResourceManager.getResource(157);
    }

    private void renderItemList(Renderer renderer, Graphics graphics) {
        MainCanvas canvas = getInstance();
        canvas.renderFrame(renderer, graphics);
        Image itemImage = (Image)ResourceManager.loadResource(155, true);
        // Centers five rows of height (frame height + 10) minus the last gap around y 160; for a
        // 150 px strip of 5 frames the row height is 40, the block 190 and startY 65. The list has
        // four rows, so the block sits slightly higher than centered.
        int startY = 160 - ((itemImage.getHeight() / modeItemFrames + 10) * 5 - 10 >> 1);
        Image brushImage = (Image)ResourceManager.getResource(156);
        Image markerImage = (Image)ResourceManager.getResource(157);
        for (int i = 0; i < this.menuItems.length; ++i) {
            int rowY = startY + i * (itemImage.getHeight() / modeItemFrames + 10);
            if (i == this.menuRow) {
                // Clipping to slideOffset makes the brush wipe in from the left over six frames
                // after each row change.
                graphics.setClip(0, rowY - 20, this.slideOffset, 100);
                if (brushImage != null) {
                    graphics.drawImage(brushImage, 240 - itemImage.getWidth() - 60 >> 1, rowY - 20, 20);
                }
            }
            // The full clip is restored before drawing the row text so only the brush is wiped.
            graphics.setClip(0, 0, 240, 320);
            renderItem(renderer, graphics, this.menuItems[i], rowY, i == this.menuRow);
            if (i == this.menuRow) {
                graphics.drawImage(markerImage, 240 - itemImage.getWidth() - 80 >> 1, rowY - 5, 20);
            }
        }
        drawSoftKey(graphics, 0, true);
        drawSoftKey(graphics, 1, false);
    }

    /**
     * Selected rows use strip 155 and others 154; the item id picks the frame, so ids must be
     * below modeItemFrames.
     */
    private static void renderItem(Renderer renderer, Graphics graphics, int item, int y, boolean selected) {
        Image itemImage = selected ? (Image)ResourceManager.loadResource(155, true) : (Image)ResourceManager.loadResource(154, true);
        ResourceLoader.drawFrame(renderer, graphics, 240 - itemImage.getWidth() >> 1, y, 20, itemImage, item, modeItemFrames, 1);
    }

    /**
     * Unlike the main menu, the selection stops at the first and last rows instead of wrapping.
     */
    private void updateModeSelect() {
        if (this.slideOffset < 240) {
            this.slideOffset += 40;
        }
        int key = pollKey(0);
        switch (key) {
            case 1: 
            case 3: {
                if (this.menuRow <= 0) break;
                --this.menuRow;
                this.slideOffset = 0;
                break;
            }
            case 2: 
            case 4: {
                if (this.menuRow >= this.menuItems.length - 1) break;
                ++this.menuRow;
                this.slideOffset = 0;
                break;
            }
            case 5: 
            case 6: 
            case 53: {
                // Id 0 resets the stage progress and opens the opening story page, which starts
                // the game when finished; ids 1 and 2 start the game at once on that stage; id 4
                // clears score and kills and opens the ranking; id 3 does nothing.
                switch (this.menuItems[this.menuRow]) {
                    case 0: {
                        session.stage = 0;
                        session.stageReached = 0;
                        getInstance().openStory(0);
                        break;
                    }
                    case 1: {
                        session.stage = 1;
                        session.startGame();
                        break;
                    }
                    case 2: {
                        session.stage = 2;
                        session.startGame();
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        session.score = 0;
                        session.kills = 0;
                        session.stage = 0;
                        getInstance().openRanking();
                    }
                }
                break;
            }
            // The right soft key goes back to the main menu with its first item selected.
            case 7: {
                this.openMainMenu(0, 0);
            }
        }
    }

    /**
     * Guarded so a second pause cannot overwrite pausedState with the pause screen itself.
     */
    private void pauseGame() {
        if (this.screenState == 6) {
            return;
        }
        MusicPlayer.stopMusic();
        this.pausedState = this.screenState;
        this.screenState = 6;
    }

    /**
     * Draws the background frame and the pause image, or centered text when the image failed to
     * load.
     */
    private void renderPause(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.renderFrame(renderer, graphics);
        if (pauseImage == null) {
            ResourceLoader.drawOutlinedText(graphics, "\u6682\u505c", 120, 160, 33, 16777215, 0);
        } else {
            graphics.drawImage(pauseImage, 120, 160, 33);
        }
        drawSoftKey(graphics, 1, false);
    }

    /**
     * Only the right soft key resumes; the dirty flag makes the next frame restart the music
     * stopped by pauseGame.
     */
    private void updatePause() {
        int key = pollKey(0);
        if (key == 7) {
            this.screenState = this.pausedState;
            this.pausedState = -1;
            getInstance().dirty = true;
        }
    }

    /**
     * Page 0 loads through step 4 into screen 7 and page 1 through step 5 into screen 8;
     * returnScreen is kept in nextScreen.
     */
    public final void openPopup(int page, int returnScreen) {
        this.nextScreen = returnScreen;
        if (page == 0) {
            this.setState(4, (byte)7);
        } else {
            this.setState(5, (byte)8);
        }
        resetKeys();
    }

    private void clearPopup() {
        this.popup = null;
    }

    private void renderPopup(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.renderFrame(renderer, graphics);
        // The title frame matches the page: infoIndex is 0 or 1, set by the load step that built
        // the popup.
        renderInfo(renderer, graphics, this.infoIndex);
        this.popup.render(renderer, graphics);
        graphics.setClip(0, 0, 240, 320);
        drawSoftKey(graphics, 1, false);
    }

    /**
     * Drawn every frame until a soft key is pressed; either choice records the sound setting and
     * loads the intro (step 0, screen 22) with the loading bar shown and all cached resources
     * freed first.
     */
    private void renderSoundPrompt(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.renderFrame(renderer, graphics);
        ResourceLoader.drawOutlinedText(graphics, this.soundPrompt, 120, 160, 33, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u5f00", 2, 317, 36, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u5173", 238, 317, 40, 0, 16777215);
        int key = pollKey(0);
        switch (key) {
            case 6: {
                soundEnabled = true;
                this.changeState(0, (byte)22, FLAG_TITLE | FLAG_RELEASE);
                break;
            }
            case 7: {
                soundEnabled = false;
                this.changeState(0, (byte)22, FLAG_TITLE | FLAG_RELEASE);
            }
        }
    }

    /**
     * Plays the cover's first sequence, then keeps looping sequence 1 once it ends; the prompt
     * blinks five frames on and five off.
     */
    private void renderPressAny(Renderer renderer, Graphics graphics) {
        this.cover.renderAt(renderer);
        this.cover.update();
        if (this.cover.animDone) {
            this.cover.setSequence(1, true, false);
        }
        if (frameCount % 10 < 5) {
            ResourceLoader.drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 120, 266, 33, 0, 16777215);
        }
        int key = pollKey(0);
        if (key != 0) {
            // Save slot 2 equal to 1 marks a first run: it is cleared and saved in the background
            // and the tutorial starts instead of the menu.
            if (session.loadSaveValue(2) == 1) {
                session.storeSaveValue(2, 0);
                session.saveInBackground();
                this.closeCover();
                this.startTutorial();
                return;
            }
            this.closeCover();
            this.openMainMenu(0, 0);
        }
    }

    /**
     * Releases the cover actor; later code must not use cover until it is created again by load
     * step 6.
     */
    private void closeCover() {
        this.cover.release();
        this.cover = null;
    }

    /**
     * Runs only after something set dirty. The flag is cleared before the busy check, so if
     * MusicPlayer is busy the change is skipped and nothing retries until dirty is set again.
     */
    private void updateSound() {
        if (!this.dirty) {
            return;
        }
        this.dirty = false;
        if (MusicPlayer.busy) {
            return;
        }
        // Menu-type screens use track 0, pause uses -1 (stop), and every other screen, including
        // the game, uses track 1; the loading and black screens 0, 19 and 21 keep the previously
        // chosen track. Loops -1 is passed in all cases.
        switch (this.screenState) {
            case 0: 
            case 19: 
            case 21: {
                break;
            }
            case 5: 
            case 7: 
            case 8: 
            case 14: 
            case 15: 
            case 20: 
            case 22: {
                this.musicTrack = 0;
                this.musicLoops = -1;
                break;
            }
            case 6: {
                this.musicTrack = -1;
                this.musicLoops = -1;
                break;
            }
            default: {
                this.musicTrack = 1;
                this.musicLoops = -1;
            }
        }
        // With sound off, any request stops the music regardless of the chosen track.
        if (soundEnabled) {
            if (this.musicTrack != -1) {
                MusicPlayer.requestTrack(this.musicTrack, this.musicLoops);
            } else {
                MusicPlayer.stopAsync();
            }
        } else {
            MusicPlayer.stopAsync();
        }
    }

    /**
     * Index 0 draws the confirm label and any other index the back label; leftSide anchors it at
     * the bottom-left corner (anchor 36, BOTTOM|LEFT), otherwise at the bottom-right (anchor 40,
     * BOTTOM|RIGHT). Text is used when the label image is missing.
     */
    public static void drawSoftKey(Graphics graphics, int index, boolean leftSide) {
        if (index == 0) {
            if (leftSide) {
                if (confirmImage == null) {
                    ResourceLoader.drawOutlinedText(graphics, "\u786e\u5b9a", 1, 318, 36, 0, 16777215);
                } else {
                    graphics.drawImage(confirmImage, 1, 318, 36);
                }
            } else if (confirmImage == null) {
                ResourceLoader.drawOutlinedText(graphics, "\u786e\u5b9a", 239, 318, 40, 0, 16777215);
            } else {
                graphics.drawImage(confirmImage, 239, 318, 40);
            }
        } else if (leftSide) {
            if (backImage == null) {
                ResourceLoader.drawOutlinedText(graphics, "\u8fd4\u56de", 1, 318, 36, 0, 16777215);
            } else {
                graphics.drawImage(backImage, 1, 318, 36);
            }
        } else if (backImage == null) {
            ResourceLoader.drawOutlinedText(graphics, "\u8fd4\u56de", 239, 318, 40, 0, 16777215);
        } else {
            graphics.drawImage(backImage, 239, 318, 40);
        }
    }

    /**
     * Advances the shown progress by 8 per frame toward targetProgress, capped at 155, then draws
     * the loading image and a nine-pixel-tall bar in four color bands under it. Filling from 0 to
     * 155 takes 20 frames.
     */
    private void drawLoadingBar(Graphics graphics) {
        if (this.loadingProgress < this.targetProgress) {
            this.loadingProgress += 8;
        }
        if (this.loadingProgress > 155) {
            this.loadingProgress = 155;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(loadingImage, 120, 320, 33);
        // The bar starts 3 px inside the loading image's left edge and is mirrored on the right.
        int barX = (240 - loadingImage.getWidth() >> 1) + 3;
        // Scales progress onto the span between the margins; for a 200 px image barX is 23, the
        // span 194, and progress 77 gives 77 × 194 / 155 − 1 = 95 px.
        int barLength = this.loadingProgress * (240 - barX * 2) / 155 - 1;
        graphics.setColor(16745314);
        graphics.drawLine(barX, 300, barX + barLength, 300);
        graphics.setColor(16634567);
        graphics.drawLine(barX, 301, barX + barLength, 301);
        graphics.setColor(16634567);
        graphics.drawLine(barX, 302, barX + barLength, 302);
        graphics.setColor(16730392);
        graphics.drawLine(barX, 303, barX + barLength, 303);
        graphics.setColor(16730392);
        graphics.drawLine(barX, 304, barX + barLength, 304);
        graphics.setColor(16730392);
        graphics.drawLine(barX, 305, barX + barLength, 305);
        graphics.setColor(12593152);
        graphics.drawLine(barX, 306, barX + barLength, 306);
        graphics.setColor(12593152);
        graphics.drawLine(barX, 307, barX + barLength, 307);
        graphics.setColor(12593152);
        graphics.drawLine(barX, 308, barX + barLength, 308);
    }

    /**
     * Load step 12 work: only caches resources, with no loading bar target.
     */
    public static void loadBattleAssets() {
        ResourceManager.getResource(20);
        ResourceManager.getResource(21);
        ResourceManager.getResource(23);
    }

    /**
     * Load step 9 merges the current session score into the tables and saves them before screen 20
     * shows.
     */
    public final void openRanking() {
        this.rankingMode = 0;
        this.setState(9, (byte)20);
        resetKeys();
    }

    /**
     * Inserts entry (hero, score, kills) into the sorted table of the given mode: it finds the
     * first entry with a lower score, shifts that entry and later ones down one place (the last
     * drops off), and writes the new one there. Equal scores keep the older entry first. Example:
     * scores 50, 40, 30, 0, 0 and a new 40 give 50, 40, 40, 30, 0. Returns false when the score
     * beats no entry.
     */
    private boolean insertScore(int[] entry, int mode) {
        for (int i = 0; i < this.rankings[mode].length / 3; ++i) {
            if (entry[1] <= this.rankings[mode][i * 3 + 1]) continue;
            // Shifting runs from the bottom up so no entry is overwritten before it has been
            // copied.
            for (int j = this.rankings[mode].length / 3 - 2; j >= i; --j) {
                this.rankings[mode][(j + 1) * 3] = this.rankings[mode][j * 3];
                this.rankings[mode][(j + 1) * 3 + 1] = this.rankings[mode][j * 3 + 1];
                this.rankings[mode][(j + 1) * 3 + 2] = this.rankings[mode][j * 3 + 2];
            }
            this.rankings[mode][i * 3] = entry[0];
            this.rankings[mode][i * 3 + 1] = entry[1];
            this.rankings[mode][i * 3 + 2] = entry[2];
            return true;
        }
        return false;
    }

    /**
     * Reads each mode's table from the record named by MODE_NAMES; when none is stored, a
     * five-entry default is built with fixed hero ids and zero scores and kills.
     */
    private void loadProgress() {
        for (int i = 0; i < this.rankings.length; ++i) {
            RecordSaver recordSaver = new RecordSaver(MODE_NAMES[i]);
            recordSaver.load();
            int[] table = recordSaver.readInts();
            if (table == null) {
                int[] defaultHeroes = new int[]{5, 3, 0, 1, 4};
                table = new int[15];
                for (int j = 0; j < table.length / 3; ++j) {
                    table[j * 3] = defaultHeroes[j];
                }
            }
            this.rankings[i] = table;
        }
    }

    /**
     * Writes every table back, one record per mode.
     */
    private void saveProgress() {
        for (int i = 0; i < this.rankings.length; ++i) {
            RecordSaver recordSaver = new RecordSaver(MODE_NAMES[i]);
            recordSaver.writeInts(this.rankings[i]);
            recordSaver.save();
        }
    }

    /**
     * Load step 9 work: load the tables, insert the session result into table 0, save all tables,
     * then cache the images the ranking screen draws.
     */
    public final void loadGameData() {
        this.loadProgress();
        this.insertScore(new int[]{session.heroA, session.score, session.kills}, 0);
        this.saveProgress();
        ResourceManager.getResource(16);
        ResourceManager.getResource(18);
        ResourceManager.getResource(23);
        ResourceManager.getResource(19);
        ResourceManager.getResource(39);
        ResourceManager.getResource(153);
    }

    private void renderRanking(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.renderFrame(renderer, graphics);
        renderInfo(renderer, graphics, 2);
        // Always draws all five entries of the table for rankingMode; openRanking sets that to 0.
        for (int i = 0; i < 5; ++i) {
            renderRankRow(renderer, graphics, this.rankings[this.rankingMode][i * 3], this.rankings[this.rankingMode][i * 3 + 1], this.rankings[this.rankingMode][i * 3 + 2], 12, 88 + i * 35);
        }
        drawSoftKey(graphics, 1, false);
    }

    /**
     * Draws one 35 px row: hero name at the left, score right-aligned (anchor 24, TOP|RIGHT) at x
     * + 115, and the kill count right-aligned at x + 175 with its label left-aligned at the same x
     * so the two meet.
     */
    private static void renderRankRow(Renderer renderer, Graphics graphics, int hero, int score, int kills, int x, int y) {
        GameCanvas.drawHeroName(graphics, x + 9, y + 10, hero);
        ResourceLoader.drawOutlinedText(graphics, "" + score, x + 115, y + 10, 24, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "" + kills, x + 175, y + 10, 24, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u4eba\u65a9", x + 175, y + 10, 20, 0, 16777215);
    }

    /**
     * The right soft key returns to the main menu; nothing happens when GameCanvas.checkHash10()
     * returns true.
     */
    private void updateRanking() {
        if (GameCanvas.checkHash10()) {
            return;
        }
        int key = pollKey(0);
        switch (key) {
            case 7: {
                this.openMainMenu(0, 0);
            }
        }
    }

    /**
     * Load step 10 work: caches the option screen images and builds its label arrays, which
     * renderOptions reads, so screen 15 must only show after this step.
     */
    public final void initMenuData() {
        if (GameCanvas.checkHash14()) {
            return;
        }
        ResourceManager.getResource(155);
        ResourceManager.getResource(156);
        ResourceManager.getResource(153);
        this.settingTitles = new String[2];
        this.settingTitles[0] = "\u58f0\u97f3\u8bbe\u7f6e";
        this.settingTitles[1] = "\u96be\u5ea6\u8bbe\u7f6e";
        this.onOffLabels = new String[2];
        this.onOffLabels[0] = "\u5f00";
        this.onOffLabels[1] = "\u5173";
        this.difficultyLabels = new String[3];
        this.difficultyLabels[0] = "\u7b80\u5355";
        this.difficultyLabels[1] = "\u4e2d\u7b49";
        this.difficultyLabels[2] = "\u56f0\u96be";
    }

    /**
     * Remembers the current screen so the back key can return straight to the game when options
     * were opened from it.
     */
    public final void openOptions() {
        this.nextScreen = this.screenState;
        this.settingsRow = 0;
        this.setState(10, (byte)15);
        resetKeys();
    }

    /**
     * Lays out four text lines down from y 120, each one font height + 10 below the previous:
     * sound title, on/off value, difficulty title, difficulty value. Arrows flank the value of the
     * selected row.
     */
    private void renderOptions(Renderer renderer, Graphics graphics) {
        this.renderFrame(renderer, graphics);
        renderInfo(renderer, graphics, 3);
        ResourceLoader.drawOutlinedText(graphics, this.settingTitles[0], 120, 120, 17, 0, 16777215);
        int soundY = 120 + (graphics.getFont().getHeight() + 10);
        if (soundEnabled) {
            ResourceLoader.drawOutlinedText(graphics, this.onOffLabels[0], 120, soundY, 17, 0, 16777215);
        } else {
            ResourceLoader.drawOutlinedText(graphics, this.onOffLabels[1], 120, soundY, 17, 0, 16777215);
        }
        if (this.settingsRow == 0) {
            Image arrowImage = (Image)ResourceManager.loadResource(150, true);
            // Arrows are placed around a width of three CJK characters; with 12 px characters the
            // left arrow ends at (240 − 36) / 2 = 102 and the right one starts at 138, each moving
            // 2 px inward on frames 4 and 5 of every 6.
            renderer.drawPart(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, (240 - graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? 2 : 0), soundY + (graphics.getFont().getHeight() >> 1), 10);
            graphics.drawImage(arrowImage, (240 + graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? -2 : 0), soundY + (graphics.getFont().getHeight() >> 1), 6);
        }
        int titleY = soundY + (graphics.getFont().getHeight() + 10);
        ResourceLoader.drawOutlinedText(graphics, this.settingTitles[1], 120, titleY, 17, 0, 16777215);
        int difficultyY = titleY + (graphics.getFont().getHeight() + 10);
        // Only difficulty values 0–2 draw a label; updateOptions keeps it in that range.
        switch (GameCanvas.difficulty) {
            case 0: {
                ResourceLoader.drawOutlinedText(graphics, this.difficultyLabels[0], 120, difficultyY, 17, 0, 16777215);
                break;
            }
            case 1: {
                ResourceLoader.drawOutlinedText(graphics, this.difficultyLabels[1], 120, difficultyY, 17, 0, 16777215);
                break;
            }
            case 2: {
                ResourceLoader.drawOutlinedText(graphics, this.difficultyLabels[2], 120, difficultyY, 17, 0, 16777215);
            }
        }
        if (this.settingsRow == 1) {
            Image arrowImage = (Image)ResourceManager.loadResource(150, true);
            renderer.drawPart(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, (240 - graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? 2 : 0), difficultyY + (graphics.getFont().getHeight() >> 1), 10);
            graphics.drawImage(arrowImage, (240 + graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? -2 : 0), difficultyY + (graphics.getFont().getHeight() >> 1), 6);
        }
        drawSoftKey(graphics, 1, false);
    }

    /**
     * Up and down wrap between the two rows. Left and right change difficulty on row 1, clamped to
     * 0–2, and toggle sound on row 0, marking the music for re-selection.
     */
    private void updateOptions() {
        int key = pollKey(0);
        switch (key) {
            case 1: {
                this.settingsRow--;
                if (this.settingsRow < 0) {
                    this.settingsRow = 1;
                }
                break;
            }
            case 2: {
                this.settingsRow++;
                if (this.settingsRow > 1) {
                    this.settingsRow = 0;
                }
                break;
            }
            case 3: {
                if (this.settingsRow == 1) {
                    GameCanvas.difficulty--;
                    if (GameCanvas.difficulty < 0) {
                        GameCanvas.difficulty = 0;
                    }
                    break;
                }
                if (this.settingsRow != 0) break;
                soundEnabled = !soundEnabled;
                getInstance().dirty = true;
                break;
            }
            case 4: {
                if (this.settingsRow == 1) {
                    GameCanvas.difficulty++;
                    if (GameCanvas.difficulty > 2) {
                        GameCanvas.difficulty = 2;
                    }
                    break;
                }
                if (this.settingsRow != 0) break;
                soundEnabled = !soundEnabled;
                getInstance().dirty = true;
                break;
            }
            // Returning to a game in progress just restores screen 2 without a load; from anywhere
            // else the scene is unloaded and the main menu reopens with action 1 (options)
            // selected.
            case 7: {
                if (getInstance().nextScreen == 2) {
                    getInstance().screenState = (byte)getInstance().nextScreen;
                    ResourceLoader.setTransition(null, 0, true);
                    return;
                }
                session.unloadScene();
                this.openMainMenu(1, 0);
            }
        }
    }

    public final void openEpilogue() {
        this.openStory(2);
    }

    public static void loadEndingImage() {
        ResourceManager.getResource(40);
    }

    /**
     * Shows image 40 until the hidden character is unlocked, after which the unlock message
     * replaces it.
     */
    private void drawEnding(Graphics graphics) {
        if (this.hiddenUnlocked == 0) {
            graphics.drawImage((Image)ResourceManager.loadResource(40, true), 120, 160, 33);
            return;
        }
        ResourceLoader.drawOutlinedText(graphics, "\u73b0\u5728\u53ef\u4ee5\u4f7f\u7528\u9690\u85cf\u89d2\u8272\u4e86\u3002", 120, 160, 33, 0, 16777215);
    }

    /**
     * Any key leaves the ending screen for the ranking.
     */
    private void updateConfirm() {
        int key = pollKey(0);
        if (key != 0) {
            this.openRanking();
        }
    }

    /**
     * Switches straight to screen 23 without the loader, so nothing is loaded before the tutorial
     * starts.
     */
    private void startTutorial() {
        this.screenState = 23;
        this.introTimer = 0;
        getInstance().dirty = true;
    }

    /**
     * After more than 20 frames it configures stage 6 with hero 3 and starts the level; the timer
     * is incremented after the check, so the start comes on the 22nd call.
     */
    private void updateTutorialIntro() {
        if (this.introTimer > 20) {
            session.heroA = 3;
            session.stage = 6;
            session.progress.configure(6, 3);
            session.startLevel();
        }
        ++this.introTimer;
    }

    /**
     * Only used on stage 6; draws the banner at bannerX, 95 px down.
     */
    public final void drawBanner(Graphics graphics) {
        if (session.stage != 6) {
            return;
        }
        if (this.bannerVisible) {
            graphics.drawImage((Image)ResourceManager.loadResource(53, true), this.bannerX, 95, 20);
        }
    }

    /**
     * On stage 6, once the first hero has at least one special charge the banner appears at the
     * right edge and scrolls left 3 px per frame, restarting at 240 once fully off screen; a 120
     * px banner takes 121 frames to cross.
     */
    public final void updateBanner() {
        if (session.stage != 6) {
            return;
        }
        if (session.heroes[0].specialCharges >= 1 && !this.bannerVisible) {
            this.bannerVisible = true;
            this.bannerX = 240;
            if (bannerWidth == 0) {
                Image bannerImage = (Image)ResourceManager.getResource(53);
                bannerWidth = bannerImage.getWidth();
            }
        }
        if (this.bannerVisible) {
            this.bannerX -= 3;
            if (this.bannerX + bannerWidth < 0) {
                this.bannerX = 240;
            }
        }
    }

    /**
     * Common background for the menu screens; covers the whole screen.
     */
    public final void renderFrame(Renderer renderer, Graphics graphics) {
        drawMapFrame(graphics, 0, 0, 240, 320);
    }

    /**
     * Tiles the map image over the area, or fills a flat color when it is missing, then adds top
     * and bottom border strips: the border image height, or 18 px when that image is missing.
     */
    public static void drawMapFrame(Graphics graphics, int x, int y, int width, int height) {
        if (mapImage == null) {
            graphics.setColor(13025714);
            graphics.fillRect(x, y, width, height);
        } else {
            ResourceLoader.tileImage(graphics, mapImage, x, y, width, height);
        }
        if (borderImage == null) {
            graphics.setColor(8215354);
            graphics.fillRect(x, y, width, 18);
            graphics.fillRect(x, y + height - 18, width, 18);
        } else {
            ResourceLoader.tileImage(graphics, borderImage, x, y, width, borderImage.getHeight());
            ResourceLoader.tileImage(graphics, borderImage, x, y + height - borderImage.getHeight(), width, borderImage.getHeight());
        }
    }

    /**
     * Draws the brush image and a title frame from strip 153, which holds five frames: 0 and 1 are
     * used by the info pages, 2 by the ranking and 3 by the options.
     */
    private static void renderInfo(Renderer renderer, Graphics graphics, int titleIndex) {
        Image titleImage = (Image)ResourceManager.loadResource(153, true);
        Image brushImage = (Image)ResourceManager.loadResource(156, true);
        if (brushImage != null) {
            graphics.drawImage(brushImage, 120, 30, 17);
        }
        ResourceLoader.drawFrame(renderer, graphics, 240 - titleImage.getWidth() >> 1, 43, 20, titleImage, titleIndex, 5, 1);
    }

    /**
     * Draws a vertical track of the given height from a cap image: top cap, a filled middle with
     * two side lines when the height is larger than two caps, and the cap again at the bottom
     * through the renderer with transform 1 and anchor 36 (BOTTOM|LEFT).
     */
    private static void drawBarBack(Renderer renderer, Graphics graphics, int x, int y, int height) {
        Image trackImage = (Image)ResourceManager.loadResource(147, true);
        graphics.drawImage(trackImage, x, y, 20);
        if (height > trackImage.getHeight() * 2) {
            graphics.setColor(0);
            graphics.fillRect(x, y + trackImage.getHeight(), trackImage.getWidth(), height - trackImage.getHeight() * 2);
            graphics.setColor(8684676);
            graphics.drawLine(x + 1, y + trackImage.getHeight(), x + 1, y + height - trackImage.getHeight());
            graphics.drawLine(x - 2 + trackImage.getWidth(), y + trackImage.getHeight(), x - 2 + trackImage.getWidth(), y + height - trackImage.getHeight());
        }
        renderer.drawPart(trackImage, 0, 0, trackImage.getWidth(), trackImage.getHeight(), 1, x, y + height, 36);
    }

    /**
     * Same shape as drawBarBack but uses the thumb image, drawn 1 px higher and 4 px taller so it
     * overlaps the track's inner edges.
     */
    private static void drawBarFill(Renderer renderer, Graphics graphics, int x, int y, int height) {
        y -= 1;
        height += 4;
        Image thumbImage = (Image)ResourceManager.loadResource(148, true);
        graphics.drawImage(thumbImage, x, y, 20);
        if (height > thumbImage.getHeight() * 2) {
            graphics.setColor(8684676);
            graphics.fillRect(x + 1, y + thumbImage.getHeight(), thumbImage.getWidth() - 2, height - thumbImage.getHeight() * 2);
            graphics.setColor(16777215);
            graphics.drawLine(x + 1, y + thumbImage.getHeight(), x + 1, y + height - thumbImage.getHeight());
            graphics.drawLine(x - 2 + thumbImage.getWidth(), y + thumbImage.getHeight(), x - 2 + thumbImage.getWidth(), y + height - thumbImage.getHeight());
        }
        renderer.drawPart(thumbImage, 0, 0, thumbImage.getWidth(), thumbImage.getHeight(), 1, x, y + height, 36);
    }

    /**
     * Draws a scrollbar: the thumb's size and offset are the visible and scroll amounts scaled by
     * the track's inner length over total, which must not be zero. Example: height 200 with 10 px
     * caps gives inner 180; total 30, visible 10, scroll 15 give a 60 px thumb starting at y + 10
     * + 90.
     */
    public static void drawGauge(Renderer renderer, Graphics graphics, int x, int y, int height, int total, int visible, int scroll) {
        Image trackImage = (Image)ResourceManager.loadResource(147, true);
        drawBarBack(renderer, graphics, x, y, height);
        // Widened to long so the products with the inner length cannot overflow int for large
        // totals.
        long scrollPos = scroll;
        long visibleSize = visible;
        long totalSize = total;
        long thumbHeight = (height - trackImage.getHeight() * 2) * visibleSize / totalSize;
        drawBarFill(renderer, graphics, x, y + (int)(scrollPos * (height - trackImage.getHeight() * 2) / totalSize + trackImage.getHeight()), (int)thumbHeight);
    }

    /**
     * Load step 15 lays out the first page for the given paragraph (0 opening, 1 hero story, 2
     * epilogue) before screen 28 shows.
     */
    public final void openStory(int paragraph) {
        this.paragraphIndex = paragraph;
        this.changeState(15, (byte)28, 0);
    }

    /**
     * Picks the text and picture for paragraphIndex and lays out the first page in a 210 px wide
     * area whose height is what the picture leaves, minus 70 px. Does nothing when
     * GameCanvas.checkHash10() returns true.
     */
    public final void layoutStoryPage() {
        if (GameCanvas.checkHash10()) {
            return;
        }
        Image storyImage = (Image)ResourceManager.getResource(158);
        ResourceManager.getResource(159);
        String text = null;
        switch (this.paragraphIndex) {
            case 0: {
                text = "\u4e1c\u6c49\u672b\u5e74\uff0c\u7fa4\u96c4\u5272\u636e,\u864e\u89c6\u5929\u4e0b,\u9010\u9e7f\u4e2d\u539f,\u5404\u81ea\u4e3a\u81ea\u5df1\u7684\u9738\u4e1a\u800c\u6218\u4e89\u3002\u6709\u4eba\u4e3a\u7ef4\u62a4\u5927\u4e49\u63ed\u7aff\u800c\u8d77\uff0c\u4e5f\u6709\u4eba\u4e3a\u4e86\u5b9e\u73b0\u9738\u9053\u5317\u4f10\u5357\u5f81\u3002\u5728\u98ce\u8d77\u4e91\u6d8c\u7684\u5e74\u4ee3\uff0c\u82f1\u96c4\u4eec\u7eb7\u7eb7\u62ff\u8d77\u624b\u4e2d\u7684\u6b66\u5668\uff0c\u5f00\u62d3\u81ea\u5df1\u7684\u9738\u4e1a\u3002";
                storyImage = (Image)ResourceManager.getResource(158);
                break;
            }
            case 1: {
                storyImage = (Image)ResourceManager.getResource(159);
                text = StoryData.narrativeParagraphs[session.heroA];
                break;
            }
            case 2: {
                storyImage = (Image)ResourceManager.getResource(158);
                text = StoryData.epilogueParagraphs[session.heroA];
            }
        }
        // storyImage starts as image 158, so a paragraph index outside 0–2 still has a picture but
        // leaves text null, which makes the layout empty.
        this.startText(text, 210, 320 - storyImage.getHeight() - 70);
    }

    private void renderStory(Renderer renderer, Graphics graphics) {
        Image storyImage = null;
        switch (this.paragraphIndex) {
            case 0: {
                storyImage = (Image)ResourceManager.loadResource(158, true);
                break;
            }
            case 1: {
                storyImage = (Image)ResourceManager.loadResource(159, true);
                break;
            }
            case 2: {
                storyImage = (Image)ResourceManager.loadResource(158, true);
            }
        }
        this.renderFrame(renderer, graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 34, 240, storyImage.getHeight());
        graphics.drawImage(storyImage, 120, 34, 17);
        this.drawText(graphics, 10, 34 + storyImage.getHeight() + 10);
    }

    private void updateStoryPage() {
        this.updateText();
    }

    /**
     * Resets the read position and derives the page size from the height; for a 150 px area and a
     * 14 px font that is 150 / 15 = 10 lines.
     */
    private void startText(String text, int width, int height) {
        this.textPos = 0;
        this.storyText = text;
        this.textWidth = width;
        this.linesLeft = height / (font.getHeight() + 1);
        this.linesPerPage = this.linesLeft;
        this.layoutText();
    }

    /**
     * Fills one page from textPos and returns true when the previous call had already consumed all
     * the text, so the caller can tell "new page laid out" (false) from "no text left" (true).
     * Null text counts as finished.
     */
    private boolean layoutText() {
        if (this.storyText == null) {
            return true;
        }
        boolean finished = false;
        this.lines.removeAllElements();
        String line = "";
        // Tested before laying out, so the page that reaches the end still returns false and only
        // the following call returns true.
        if (this.textPos >= this.storyText.length() - 1) {
            finished = true;
        }
        // Every page starts with the full line budget.
        this.linesLeft = this.linesPerPage;
        int i = this.textPos;
        while (i < this.storyText.length() && this.linesLeft > 0) {
            line = line + this.storyText.substring(i, i + 1);
            // '^' and '\n' force a line break
            if (this.storyText.charAt(i) == '^' || this.storyText.charAt(i) == '\n' || font.stringWidth(line) > this.textWidth - font.charWidth('\u6c49') || i == this.storyText.length() - 1) {
                // The break marker itself is dropped from the line; a width break keeps the
                // character that overflowed.
                if (this.storyText.charAt(i) == '\n' || this.storyText.charAt(i) == '^') {
                    line = line.substring(0, line.length() - 1);
                }
                this.lines.addElement(line);
                line = "";
                --this.linesLeft;
                // Breaking here skips the increments below, so textPos still points at the last
                // character used; the increment after the loop moves past it.
                if (this.linesLeft == 0) break;
            }
            ++i;
            ++this.textPos;
        }
        ++this.textPos;
        this.textLines = null;
        this.textLines = new String[this.lines.size()];
        for (int j = 0; j < this.textLines.length; ++j) {
            this.textLines[j] = (String)this.lines.elementAt(j);
        }
        // The new page starts fully hidden and is revealed line by line by updateText.
        this.revealedLine = -1;
        this.revealTimer = 0;
        return finished;
    }

    /**
     * Each line is drawn through a clip: revealed lines get their own line strip, others an empty
     * clip, so hidden lines draw nothing.
     */
    private void drawText(Graphics graphics, int x, int y) {
        graphics.setColor(16777215);
        for (int i = 0; i < this.textLines.length; ++i) {
            if (this.revealedLine >= i) {
                graphics.setClip(x, y + i * (font.getHeight() + 1), this.textWidth, graphics.getFont().getHeight() + 1);
            } else {
                graphics.setClip(0, 0, 0, 0);
            }
            ResourceLoader.drawText(graphics, this.textLines[i], x, y + i * (font.getHeight() + 1), 20);
        }
    }

    /**
     * Reveals one more line every 10 frames until the reveal reaches the page size, even if the
     * page has fewer lines; a 10-line page takes 100 frames, about five seconds.
     */
    private void updateText() {
        if (this.revealedLine < this.linesPerPage - 1) {
            ++this.revealTimer;
            if (this.revealTimer == 10) {
                ++this.revealedLine;
                this.revealTimer = 0;
            }
        }
        int key = pollKey(0);
        switch (key) {
            case 5: 
            case 6: {
                // The first fire or left soft press reveals the whole page at once; a press on a
                // fully revealed page turns to the next one, or, when no text is left, leaves the
                // story.
                if (this.revealedLine == this.linesPerPage - 1) {
                    if (!this.layoutText()) break;
                    // Paragraph 0 starts the game, 1 starts the configured level, and 2 unlocks
                    // the hidden character and loads the ending screen 16 through step 11.
                    switch (this.paragraphIndex) {
                        case 0: {
                            session.startGame();
                            break;
                        }
                        case 1: {
                            session.progress.configure(session.stage, session.heroA);
                            session.startLevel();
                            break;
                        }
                        case 2: {
                            this.hiddenUnlocked = 1;
                            this.setState(11, (byte)16);
                        }
                    }
                    return;
                }
                this.revealedLine = this.linesPerPage - 1;
            }
        }
    }

    /**
     * Freezes fighters and opens the dialog for a pair of heroes: each of the 15 pairs of ids 0–5
     * has one scene, and the scene's speaker flags are inverted when heroA has the larger id. With
     * equal or out-of-range ids no scene is chosen and sceneIndex and sceneFlags keep their
     * previous values.
     */
    public final void startDialog(int heroA, int heroB) {
        Fighter.isFrozen = true;
        this.dialogIndex = 0;
        this.dialogActive = true;
        if (heroA == 0 && heroB == 4) {
            this.loadScene(0, false);
        } else if (heroB == 0 && heroA == 4) {
            this.loadScene(0, true);
        } else if (heroA == 0 && heroB == 5) {
            this.loadScene(1, false);
        } else if (heroB == 0 && heroA == 5) {
            this.loadScene(1, true);
        } else if (heroA == 0 && heroB == 1) {
            this.loadScene(2, false);
        } else if (heroB == 0 && heroA == 1) {
            this.loadScene(2, true);
        } else if (heroA == 0 && heroB == 2) {
            this.loadScene(3, false);
        } else if (heroB == 0 && heroA == 2) {
            this.loadScene(3, true);
        } else if (heroA == 0 && heroB == 3) {
            this.loadScene(4, false);
        } else if (heroB == 0 && heroA == 3) {
            this.loadScene(4, true);
        } else if (heroA == 1 && heroB == 4) {
            this.loadScene(5, false);
        } else if (heroB == 1 && heroA == 4) {
            this.loadScene(5, true);
        } else if (heroA == 1 && heroB == 5) {
            this.loadScene(6, false);
        } else if (heroB == 1 && heroA == 5) {
            this.loadScene(6, true);
        } else if (heroA == 1 && heroB == 2) {
            this.loadScene(7, false);
        } else if (heroB == 1 && heroA == 2) {
            this.loadScene(7, true);
        } else if (heroA == 1 && heroB == 3) {
            this.loadScene(8, false);
        } else if (heroB == 1 && heroA == 3) {
            this.loadScene(8, true);
        } else if (heroA == 2 && heroB == 4) {
            this.loadScene(9, false);
        } else if (heroB == 2 && heroA == 4) {
            this.loadScene(9, true);
        } else if (heroA == 2 && heroB == 5) {
            this.loadScene(10, false);
        } else if (heroB == 2 && heroA == 5) {
            this.loadScene(10, true);
        } else if (heroA == 2 && heroB == 3) {
            this.loadScene(11, false);
        } else if (heroB == 2 && heroA == 3) {
            this.loadScene(11, true);
        } else if (heroA == 3 && heroB == 5) {
            this.loadScene(12, false);
        } else if (heroB == 3 && heroA == 5) {
            this.loadScene(12, true);
        } else if (heroA == 3 && heroB == 4) {
            this.loadScene(13, false);
        } else if (heroB == 3 && heroA == 4) {
            this.loadScene(13, true);
        } else if (heroA == 4 && heroB == 5) {
            this.loadScene(14, false);
        } else if (heroB == 4 && heroA == 5) {
            this.loadScene(14, true);
        }
        // Each dialog line wraps into chunks of at most two lines, 160 px wide.
        this.startDialogLine(StoryData.dialogLines[this.sceneIndex][this.dialogIndex], 2, 160);
    }

    /**
     * Copies the scene's speaker flags so that inverting them for a swapped pair leaves StoryData
     * unchanged.
     */
    private void loadScene(int scene, boolean swapped) {
        this.sceneIndex = scene;
        this.sceneFlags = new boolean[StoryData.dialogSpeakerFlags[this.sceneIndex].length];
        for (int i = 0; i < this.sceneFlags.length; ++i) {
            this.sceneFlags[i] = StoryData.dialogSpeakerFlags[this.sceneIndex][i];
            if (!swapped) continue;
            this.sceneFlags[i] = !this.sceneFlags[i];
        }
    }

    /**
     * Starts a new dialog line from its first character, reusing the shared textPos.
     */
    private void startDialogLine(String text, int maxLines, int width) {
        this.dialogText = text;
        this.textPos = 0;
        font.getHeight();
        this.layoutDialog(maxLines, width);
    }

    /**
     * Wraps the next chunk of dialogText by width only (no break markers), up to maxLines lines,
     * and sets the reveal to start 20 px before the first line. Returns true when the previous
     * chunk had used all the text, the same convention as layoutText.
     */
    private boolean layoutDialog(int maxLines, int width) {
        if (this.dialogText == null) {
            return true;
        }
        // -1 means the auto-advance countdown is off until renderDialog sees the chunk fully
        // revealed.
        this.autoAdvanceTimer = -1;
        boolean finished = false;
        this.dialogWidth = width;
        this.dialogLines = maxLines;
        this.lines.removeAllElements();
        String line = "";
        if (this.textPos >= this.dialogText.length() - 1) {
            finished = true;
        }
        int i = this.textPos;
        while (i < this.dialogText.length() && maxLines > 0) {
            line = line + this.dialogText.substring(i, i + 1);
            if (font.stringWidth(line) > width - font.charWidth('\u6c49') || i == this.dialogText.length() - 1) {
                this.lines.addElement(line);
                line = "";
                if (--maxLines == 0) break;
            }
            ++i;
            ++this.textPos;
        }
        ++this.textPos;
        this.textLines = null;
        this.textLines = new String[this.lines.size()];
        for (int j = 0; j < this.textLines.length; ++j) {
            this.textLines[j] = (String)this.lines.elementAt(j);
        }
        this.dialogReveal = -20;
        // The reveal runs across the lines one after another, each worth dialogWidth pixels; two
        // 160 px lines give dialogEnd 320.
        this.dialogEnd = this.lines.size() * this.dialogWidth;
        return finished;
    }

    /**
     * Advances the reveal 10 px per frame, then starts the auto-advance timer once the chunk is
     * fully shown. The speaker flag picks the box orientation and whether heroA's portrait is
     * drawn at the left or heroB's at the right.
     */
    public final void renderDialog(Renderer renderer, Graphics graphics, int x, int y) {
        // From -20, a 320 px chunk takes 35 frames to pass dialogEnd; the timer starts on the next
        // frame.
        if (this.dialogReveal <= this.dialogEnd) {
            this.dialogReveal += 10;
        } else if (this.autoAdvanceTimer == -1) {
            this.autoAdvanceTimer = 0;
        }
        this.speakerVisible = this.sceneFlags[this.dialogIndex];
        Image portraitImage = (Image)ResourceManager.getResource(165);
        Image boxImage = (Image)ResourceManager.getResource(164);
        renderer.drawPart(boxImage, 0, 0, boxImage.getWidth(), boxImage.getHeight(), this.speakerVisible ? 0 : 2, 0, y - 20, 20);
        if (this.speakerVisible) {
            ResourceLoader.drawFrame(renderer, graphics, 17, y - 10, 20, portraitImage, GameCanvas.heroIndexToSlot(session.heroA), 6, 1);
        } else {
            ResourceLoader.drawFrame(renderer, graphics, 223 - portraitImage.getWidth(), y - 10, 20, portraitImage, GameCanvas.heroIndexToSlot(session.heroB), 6, 1);
        }
        graphics.setColor(0);
        for (int i = 0; i < this.textLines.length; ++i) {
            graphics.setClip(x, y + (i + 1) * (font.getHeight() + 1), this.dialogReveal - i * this.dialogWidth, font.getHeight());
            graphics.drawString(this.textLines[i], x, y + (i + 1) * (font.getHeight() + 1), 20);
        }
    }

    /**
     * Called each frame while a dialog runs: counts the auto-advance timer, puts both fighters
     * back to state 0 after their animations end, and advances after 30 frames of a fully shown
     * chunk or on fire or the left soft key.
     */
    public final void updateDialog() {
        if (this.autoAdvanceTimer >= 0) {
            ++this.autoAdvanceTimer;
        }
        if (session.heroes[0].animDone) {
            session.heroes[0].setState(0);
        }
        if (session.heroes[1].animDone) {
            session.heroes[1].setState(0);
        }
        if (this.autoAdvanceTimer > 30) {
            this.advanceText();
        }
        int key = pollKey(0);
        switch (key) {
            case 5: 
            case 6: {
                this.advanceText();
            }
        }
    }

    /**
     * First finishes the reveal if it is still running; otherwise lays out the next chunk, and
     * when the current line has no text left it moves to the next line, or ends the dialog and
     * enables the battle after the scene's last line.
     */
    private void advanceText() {
        if (this.dialogReveal <= this.dialogEnd) {
            this.dialogReveal = this.dialogEnd + 1;
            return;
        }
        if (this.layoutDialog(this.dialogLines, this.dialogWidth)) {
            ++this.dialogIndex;
            // The line count is taken from the speaker flags array, so it must be as long as the
            // scene's line array.
            if (this.dialogIndex < StoryData.dialogSpeakerFlags[this.sceneIndex].length) {
                this.startDialogLine(StoryData.dialogLines[this.sceneIndex][this.dialogIndex], 2, 160);
                return;
            }
            this.dialogActive = false;
            session.enableBattle();
        }
    }
}
