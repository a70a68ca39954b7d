package unnamed;

import Game.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends KeyCanvas implements Runnable {
    public static GameCanvas session = new GameCanvas();
    public int transitionTimer;
    public byte screenState = 1;
    public TileMap drawer = new TileMap();
    public static Image mapImage;
    public static Image borderImage;
    public static Image pauseImage;
    public static Image confirmImage;
    public static Image backImage;
    public static Image loadingImage;
    public static int frameCount;
    public static Font font = Font.getFont(0, 0, 8);
    public static String nullText = "null";
    private int logoTimer;
    private int logoDuration = 100;
    private Image[] logoImages;
    public int frameDelay = 50;
    public boolean stopped;
    private int waitCounter;
    private int waitRepeat;
    private int waitIndex;
    private boolean waiting;
    public static final int[][] waitTable = {{3, 0}, {8, 0}, {8, 0}, {2, 8}, {2, 4}, {3, 0}};
    public byte loadState;
    private byte returnState;
    public static int FLAG_RELEASE = 1;
    public static int FLAG_SOFT = 2;
    public static int FLAG_TITLE = 4;
    public static int FLAG_HELP = 8;
    public static int pendingStateArg;
    public static byte pendingState;
    public static int pendingFlags;
    public static int centerX;
    public static int centerY;
    private static MainCanvas instance;
    // Two ring buffers of key codes: index 0 for presses, index 1 for releases
    private static int[][] keyQueue = new int[2][];
    private static int[] keyTail = new int[2];
    private static int[] keyHead = new int[2];
    public static int lastKey;
    public int[] heldKeys = new int[4];
    public static boolean soundEnabled = false;
    public int selectedIndex;
    public static int menuItemCount = 5;
    public Actor2 level;
    public int[] menuApply;
    public static int maxStat = 5;
    public int menuRow;
    public static int listGaugeMax = 5;
    public int slideOffset;
    public int[] menuItems;
    public byte pausedState;
    public PagedText popup;
    public String[] infoTabs;
    private int infoIndex;
    public int nextScreen;
    private String soundPrompt = "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f";
    public Enemy helpScreen;
    public int playState;
    public int playType;
    public boolean dirty;
    public int loadingProgress;
    public int targetProgress;
    public int rankingMode;
    public static final String[] MODE_NAMES = {"fight", "survive", "story"};
    public int[][] rankings = new int[3][];
    public String[] settingTitles;
    public String[] onOffLabels;
    public String[] difficultyLabels;
    public int settingsRow;
    public int hiddenUnlocked;
    public int introTimer = 30;
    public int bannerX;
    public boolean bannerVisible;
    public static int bannerWidth = 0;
    public IntroScreen menuAnim = new IntroScreen();
    public int paragraphIndex;
    private String[] textLines;
    private int textPos;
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

    private static void loadImages() {
        mapImage = ResourceLoader.loadImage("/Image/ditu.png");
        borderImage = ResourceLoader.loadImage("/Image/biantiao.png");
        confirmImage = ResourceLoader.loadImage("/Image/cebiandi.png");
        backImage = ResourceLoader.loadImage("/Image/cebiantiao.png");
        confirmImage = ResourceLoader.loadImage("/Image/caidan_queding.png");
        backImage = ResourceLoader.loadImage("/Image/caidan_fanhui.png");
        loadingImage = ResourceLoader.loadImage("/Image/loading.png");
    }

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

    public final Renderer prepareFrame(Graphics graphics) {
        return RegionRenderer.create(graphics);
    }

    public final void render(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        frameCount++;
        getInstance().updateSound();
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
                if (this.isWaiting()) {
                    session.update();
                }
                this.updateWait();
                break;
            }
            case 3: {
                this.drawFade(graphics);
                break;
            }
            case 5: {
                this.renderLevelView(renderer, graphics);
                this.updateMenu();
                break;
            }
            case 6: {
                this.renderPause(renderer, graphics);
                this.updatePopup();
                break;
            }
            case 7:
            case 8: {
                this.renderPopup(renderer, graphics);
                int n2 = keyToFlag(0);
                this.popup.handleKey((byte)n2);
                break;
            }
            case 9: {
                this.renderSoundPrompt(renderer, graphics);
                break;
            }
            case 12: {
                this.openLevelSelect(0, 0);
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
                this.drawPause(graphics);
                this.updateConfirm();
                break;
            }
            case 20: {
                this.renderRanking(renderer, graphics);
                this.updateLoading();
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
                this.updateStory();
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
        ResourceLoader.drawOverlay(graphics);
        ResourceLoader.endFrame();
    }

    private void startLogo() {
        this.setState(13, (byte)3);
        resetKeys();
    }

    private void drawFade(Graphics graphics) {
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
        if (this.logoTimer > this.logoDuration) {
            this.logoImages = null;
            resetKeys();
            this.screenState = 9;
            ResourceLoader.setTransition(null, 0, true);
        }
    }

    public final void run() {
        if (GameCanvas.checkHash14()) {
            return;
        }
        try {
            while (!this.stopped) {
                long start = GameCanvas.currentTime();
                this.repaint();
                this.serviceRepaints();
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

    public static void loadStage(int n2) {
        ResourceManager.startStage(n2);
    }

    private boolean isWaiting() {
        return !this.waiting || this.waitCounter == 0;
    }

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

    public final void hideNotify() {
        if (this.screenState != 25) {
            this.pauseGame();
        }
    }

    private void setState(int n2, byte by2) {
        if (GameCanvas.checkHash10()) {
            return;
        }
        this.changeState(n2, by2, 0);
    }

    public final void changeState(int n2, byte by2, int n3) {
        pendingStateArg = n2;
        pendingState = by2;
        pendingFlags = n3;
        this.returnState = pendingState == -1 ? this.screenState : pendingState;
        if ((pendingFlags & FLAG_RELEASE) != 0) {
            getInstance().clearPopup();
            this.releaseLevel();
            ResourceManager.clearAllResources();
        }
        this.loadState = (byte)pendingStateArg;
        if ((pendingFlags & FLAG_TITLE) != 0) {
            this.screenState = 0;
        } else if ((pendingFlags & FLAG_HELP) != 0) {
            this.screenState = 19;
        } else {
            this.screenState = 21;
        }
        Thread thread = new Thread(){

            public final void run() {
                switch (MainCanvas.this.loadState) {
                    case 0: {
                        MainCanvas.this.menuAnim.loadSprites();
                        MainCanvas.this.targetProgress = 155;
                    }
                    case 11: {
                        playLogoSound();
                        MainCanvas.this.targetProgress = 155;
                        break;
                    }
                    case 1: {
                        MainCanvas.this.startStage();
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
                    case 6: {
                        MainCanvas.this.targetProgress = 77;
                        MainCanvas.this.helpScreen = new Enemy();
                        MainCanvas.this.helpScreen.loadImages(new int[]{47, 48, 49});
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
                        MainCanvas.this.updateHelpPage();
                        break;
                    }
                    default:
                        break;
                }
                // wait until the loading bar has caught up with the loader
                while (MainCanvas.this.loadingProgress < MainCanvas.this.targetProgress && MainCanvas.this.screenState != 21) {
                    Thread.yield();
                }
                MainCanvas.this.targetProgress = 0;
                MainCanvas.this.loadingProgress = 0;
                resetKeys();
                MainCanvas.this.transitionTimer = 5;
                MainCanvas.this.screenState = MainCanvas.this.returnState;
                ResourceLoader.setTransition(null, 0, true);
                getInstance().dirty = true;
            }
        };
        thread.start();
    }

    public static boolean overlapsActors(Actor2 actor2, Actor2 actor3) {
        int n2 = actor2.getPartX(0, actor2.active) + (actor2.posX >> 10);
        int n3 = actor2.getPartX(1, actor2.active) + (actor2.posY >> 10) + (actor2.depth >> 10);
        int n4 = actor2.getPartX(2, actor2.active) + (actor2.posX >> 10);
        int n5 = actor2.getPartX(3, actor2.active) + (actor2.posY >> 10) + (actor2.depth >> 10);
        int n6 = actor3.getPartY(0, actor3.active) + (actor3.posX >> 10);
        int n7 = actor3.getPartY(1, actor3.active) + (actor3.posY >> 10) + (actor3.depth >> 10);
        int n8 = actor3.getPartY(2, actor3.active) + (actor3.posX >> 10);
        int n9 = actor3.getPartY(3, actor3.active) + (actor3.posY >> 10) + (actor3.depth >> 10);
        if (actor3.timer > 0) {
            return false;
        }
        if (actor2.collided || actor3.landed) {
            return false;
        }
        computeCenter(n2, n3, n4, n5, n6, n7, n8, n9);
        if (overlapsRect(n2, n3, n4, n5, n6, n7, n8, n9)) {
            return true;
        }
        return false;
    }

    public static boolean overlapsBoxes(Actor2 actor2, Actor2 actor3) {
        int n2 = actor2.getPartY(0, actor2.active) + (actor2.posX >> 10);
        int n3 = actor2.getPartY(1, actor2.active) + (actor2.posY >> 10) + (actor2.depth >> 10);
        int n4 = actor2.getPartY(2, actor2.active) + (actor2.posX >> 10);
        int n5 = actor2.getPartY(3, actor2.active) + (actor2.posY >> 10) + (actor2.depth >> 10);
        int n6 = actor3.getPartY(0, actor3.active) + (actor3.posX >> 10);
        int n7 = actor3.getPartY(1, actor3.active) + (actor3.posY >> 10) + (actor3.depth >> 10);
        int n8 = actor3.getPartY(2, actor3.active) + (actor3.posX >> 10);
        int n9 = actor3.getPartY(3, actor3.active) + (actor3.posY >> 10) + (actor3.depth >> 10);
        return overlapsRect(n2, n3, n4, n5, n6, n7, n8, n9);
    }

    private static void computeCenter(int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
        int n10 = n6 > n2 ? n6 : n2;
        int n11 = n7 > n3 ? n7 : n3;
        int n12 = n8 < n4 ? n8 : n4;
        int n13 = n9 < n5 ? n9 : n5;
        centerX = n10 + (n12 - n10 >> 1);
        centerY = n11 + (n13 - n11 >> 1);
    }

    private static boolean overlapsRect(int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
        if (n6 + 1 > n4 - 1) {
            return false;
        }
        if (n2 + 1 > n8 - 1) {
            return false;
        }
        if (n7 + 1 > n5 - 1) {
            return false;
        }
        if (n3 + 1 > n9 - 1) {
            return false;
        }
        if (n2 == n4 && n3 == n5) {
            return false;
        }
        return n6 != n8 || n7 != n9;
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    private boolean isIdle() {
        return this.screenState == 0;
    }

    private int mapKeyCode(int n2) {
        try {
            switch (this.getGameAction(n2)) {
                case 1: 
                case 50: {
                    return 1;
                }
                case 2: 
                case 52: {
                    return 3;
                }
                case 5: 
                case 54: {
                    return 4;
                }
                case 6: 
                case 56: {
                    return 2;
                }
                case 8: 
                case 53: {
                    return 5;
                }
                default:
                    break;
            }
        }
        catch (Exception exception) {}
        switch (n2) {
            case 35: 
            case 42: 
            case 48: 
            case 49: 
            case 51: 
            case 55: 
            case 57: {
                return n2;
            }
            case 50: {
                return 1;
            }
            case 52: {
                return 3;
            }
            case 53: {
                return 5;
            }
            case 54: {
                return 4;
            }
            case 56: {
                return 2;
            }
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

    public final void keyPressed(int n2) {
        if (this.isIdle()) {
            return;
        }
        lastKey = this.mapKeyCode(n2);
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

    public final void keyReleased(int n2) {
        lastKey = this.mapKeyCode(n2);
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

    public static void resetKeys() {
        lastKey = 0;
        keyHead[0] = 0;
        keyTail[0] = 0;
        keyHead[1] = 0;
        keyTail[1] = 0;
    }

    private static void recordKey(int n2, int n3) {
        keyQueue[n2][keyTail[n2]] = n3;
        keyTail[n2]++;
        if (keyTail[n2] >= 5) {
            keyTail[n2] = 0;
        }
        // queue full: drop the oldest entry
        if (keyTail[n2] == keyHead[n2]) {
            keyHead[n2]++;
            if (keyHead[n2] >= 5) {
                keyHead[n2] = 0;
            }
        }
    }

    public static int keyToFlag(int n2) {
        if (keyTail[n2] == keyHead[n2]) {
            return 0;
        }
        int n3 = keyQueue[n2][keyHead[n2]];
        if (++keyHead[n2] == 5) {
            keyHead[n2] = 0;
        }
        return n3;
    }

    public final void startStage() {
        this.initStage();
    }

    public final void initStage() {
        ResourceManager.getResource(149);
        ResourceManager.getResource(150);
        ResourceManager.getResource(151);
        this.level = new Actor2();
        this.level.loadImages(new int[]{172, 173, 174});
        this.level.posX = 122880;
        this.level.posY = 163840;
        this.level.gravity = 0;
    }

    private void releaseLevel() {
        if (this.level != null) {
            this.level.release();
            this.level = null;
        }
    }

    private void renderLevelView(Renderer renderer, Graphics graphics) {
        Image image = (Image)ResourceManager.loadResource(149, true);
        Image image2 = (Image)ResourceManager.loadResource(150, true);
        Image image3 = (Image)ResourceManager.loadResource(151, true);
        this.level.renderAt(renderer);
        graphics.drawImage(image, 120, 270, 17);
        renderer.drawPart(image2, 0, 0, image2.getWidth(), image2.getHeight(), 2, (240 - image.getWidth() >> 1) + (frameCount % 6 > 3 ? 2 : 0), 270 + (image.getHeight() >> 1), 6);
        graphics.drawImage(image2, (240 + image.getWidth() >> 1) + (frameCount % 6 > 3 ? -2 : 0), 270 + (image.getHeight() >> 1), 10);
        drawGaugeFrame(renderer, graphics, this.selectedIndex, 270 + (image.getHeight() >> 1) - (image3.getHeight() / maxStat >> 1));
    }

    private static void drawGaugeFrame(Renderer renderer, Graphics graphics, int n2, int n3) {
        Image image = (Image)ResourceManager.loadResource(151, true);
        ResourceLoader.drawFrame(renderer, graphics, 240 - image.getWidth() >> 1, n3, 20, image, n2, maxStat, 1);
    }

    private void updateMenu() {
        this.level.tick();
        int n2 = keyToFlag(0);
        switch (n2) {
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
                switch (this.menuApply[this.selectedIndex]) {
                    case 0: {
                        this.startLevelSelect();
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

    public final void openLevelSelect(int n2, int n3) {
        this.selectedIndex = n2;
        this.menuApply = new int[]{0, 1, 2, 3, 4};
        for (int i2 = 0; i2 < this.menuApply.length; ++i2) {
            if (this.menuApply[i2] != n2) continue;
            this.selectedIndex = i2;
            break;
        }
        this.changeState(1, (byte)5, n3);
        resetKeys();
    }

    private void startLevelSelect() {
        this.menuRow = 0;
        this.menuItems = new int[]{0, 1, 2, 4};
        for (int i2 = 0; i2 < this.menuItems.length; ++i2) {
            if (this.menuItems[i2] != this.menuRow) continue;
            this.menuRow = i2;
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
        MainCanvas mainCanvas = getInstance();
        mainCanvas.renderFrame(renderer, graphics);
        Image image = (Image)ResourceManager.loadResource(155, true);
        int n2 = 160 - ((image.getHeight() / listGaugeMax + 10) * 5 - 10 >> 1);
        Image image2 = (Image)ResourceManager.getResource(156);
        Image image3 = (Image)ResourceManager.getResource(157);
        for (int i2 = 0; i2 < this.menuItems.length; ++i2) {
            int n3 = n2 + i2 * (image.getHeight() / listGaugeMax + 10);
            if (i2 == this.menuRow) {
                graphics.setClip(0, n3 - 20, this.slideOffset, 100);
                if (image2 != null) {
                    graphics.drawImage(image2, 240 - image.getWidth() - 60 >> 1, n3 - 20, 20);
                }
            }
            graphics.setClip(0, 0, 240, 320);
            renderItem(renderer, graphics, this.menuItems[i2], n3, i2 == this.menuRow);
            if (i2 == this.menuRow) {
                graphics.drawImage(image3, 240 - image.getWidth() - 80 >> 1, n3 - 5, 20);
            }
        }
        drawSoftKey(graphics, 0, true);
        drawSoftKey(graphics, 1, false);
    }

    private static void renderItem(Renderer renderer, Graphics graphics, int n2, int n3, boolean bl) {
        Image image = bl ? (Image)ResourceManager.loadResource(155, true) : (Image)ResourceManager.loadResource(154, true);
        ResourceLoader.drawFrame(renderer, graphics, 240 - image.getWidth() >> 1, n3, 20, image, n2, listGaugeMax, 1);
    }

    private void updateModeSelect() {
        if (this.slideOffset < 240) {
            this.slideOffset += 40;
        }
        int n2 = keyToFlag(0);
        switch (n2) {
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
                        getInstance().resetLevelStats();
                    }
                }
                break;
            }
            case 7: {
                this.openLevelSelect(0, 0);
            }
        }
    }

    private void pauseGame() {
        if (this.screenState == 6) {
            return;
        }
        MusicPlayer.stopMusic();
        this.pausedState = this.screenState;
        this.screenState = 6;
    }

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

    private void updatePopup() {
        int n2 = keyToFlag(0);
        if (n2 == 7) {
            this.screenState = this.pausedState;
            this.pausedState = -1;
            getInstance().dirty = true;
        }
    }

    public final void openPopup(int n2, int n3) {
        this.nextScreen = n3;
        if (n2 == 0) {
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
        renderInfo(renderer, graphics, this.infoIndex);
        this.popup.render(renderer, graphics);
        graphics.setClip(0, 0, 240, 320);
        drawSoftKey(graphics, 1, false);
    }

    private void renderSoundPrompt(Renderer renderer, Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        this.renderFrame(renderer, graphics);
        ResourceLoader.drawOutlinedText(graphics, this.soundPrompt, 120, 160, 33, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u5f00", 2, 317, 36, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u5173", 238, 317, 40, 0, 16777215);
        int n2 = keyToFlag(0);
        switch (n2) {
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

    private void renderPressAny(Renderer renderer, Graphics graphics) {
        this.helpScreen.renderAt(renderer);
        this.helpScreen.update();
        if (this.helpScreen.animDone) {
            this.helpScreen.setSequence(1, true, false);
        }
        if (frameCount % 10 < 5) {
            ResourceLoader.drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 120, 266, 33, 0, 16777215);
        }
        int n2 = keyToFlag(0);
        if (n2 != 0) {
            if (session.loadSaveValue(2) == 1) {
                session.storeSaveValue(2, 0);
                session.startLoaderThread();
                this.closeHelp();
                this.enterHelp();
                return;
            }
            this.closeHelp();
            this.openLevelSelect(0, 0);
        }
    }

    private void closeHelp() {
        this.helpScreen.release();
        this.helpScreen = null;
    }

    private void updateSound() {
        if (!this.dirty) {
            return;
        }
        this.dirty = false;
        if (MusicPlayer.busy) {
            return;
        }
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
                this.playState = 0;
                this.playType = -1;
                break;
            }
            case 6: {
                this.playState = -1;
                this.playType = -1;
                break;
            }
            default: {
                this.playState = 1;
                this.playType = -1;
            }
        }
        if (soundEnabled) {
            if (this.playState != -1) {
                MusicPlayer.requestTrack(this.playState, this.playType);
            } else {
                MusicPlayer.stopAsync();
            }
        } else {
            MusicPlayer.stopAsync();
        }
    }

    public static void drawSoftKey(Graphics graphics, int n2, boolean bl) {
        if (n2 == 0) {
            if (bl) {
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
        } else if (bl) {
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
        int n2 = (240 - loadingImage.getWidth() >> 1) + 3;
        int n3 = this.loadingProgress * (240 - n2 * 2) / 155 - 1;
        graphics.setColor(16745314);
        graphics.drawLine(n2, 300, n2 + n3, 300);
        graphics.setColor(16634567);
        graphics.drawLine(n2, 301, n2 + n3, 301);
        graphics.setColor(16634567);
        graphics.drawLine(n2, 302, n2 + n3, 302);
        graphics.setColor(16730392);
        graphics.drawLine(n2, 303, n2 + n3, 303);
        graphics.setColor(16730392);
        graphics.drawLine(n2, 304, n2 + n3, 304);
        graphics.setColor(16730392);
        graphics.drawLine(n2, 305, n2 + n3, 305);
        graphics.setColor(12593152);
        graphics.drawLine(n2, 306, n2 + n3, 306);
        graphics.setColor(12593152);
        graphics.drawLine(n2, 307, n2 + n3, 307);
        graphics.setColor(12593152);
        graphics.drawLine(n2, 308, n2 + n3, 308);
    }

    public static void loadBattleAssets() {
        ResourceManager.getResource(20);
        ResourceManager.getResource(21);
        ResourceManager.getResource(23);
    }

    public final void resetLevelStats() {
        this.rankingMode = 0;
        this.setState(9, (byte)20);
        resetKeys();
    }

    private boolean insertScore(int[] nArray, int n2) {
        for (int i2 = 0; i2 < this.rankings[n2].length / 3; ++i2) {
            if (nArray[1] <= this.rankings[n2][i2 * 3 + 1]) continue;
            for (int i3 = this.rankings[n2].length / 3 - 2; i3 >= i2; --i3) {
                this.rankings[n2][(i3 + 1) * 3] = this.rankings[n2][i3 * 3];
                this.rankings[n2][(i3 + 1) * 3 + 1] = this.rankings[n2][i3 * 3 + 1];
                this.rankings[n2][(i3 + 1) * 3 + 2] = this.rankings[n2][i3 * 3 + 2];
            }
            this.rankings[n2][i2 * 3] = nArray[0];
            this.rankings[n2][i2 * 3 + 1] = nArray[1];
            this.rankings[n2][i2 * 3 + 2] = nArray[2];
            return true;
        }
        return false;
    }

    private void loadProgress() {
        for (int i2 = 0; i2 < this.rankings.length; ++i2) {
            RecordSaver recordSaver = new RecordSaver(MODE_NAMES[i2]);
            recordSaver.load();
            int[] nArray = recordSaver.readInts();
            if (nArray == null) {
                int[] nArray2 = new int[]{5, 3, 0, 1, 4};
                nArray = new int[15];
                for (int i3 = 0; i3 < nArray.length / 3; ++i3) {
                    nArray[i3 * 3] = nArray2[i3];
                }
            }
            this.rankings[i2] = nArray;
        }
    }

    private void saveProgress() {
        for (int i2 = 0; i2 < this.rankings.length; ++i2) {
            RecordSaver recordSaver = new RecordSaver(MODE_NAMES[i2]);
            recordSaver.writeInts(this.rankings[i2]);
            recordSaver.save();
        }
    }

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
        for (int i2 = 0; i2 < 5; ++i2) {
            renderRankRow(renderer, graphics, this.rankings[this.rankingMode][i2 * 3], this.rankings[this.rankingMode][i2 * 3 + 1], this.rankings[this.rankingMode][i2 * 3 + 2], 12, 88 + i2 * 35);
        }
        drawSoftKey(graphics, 1, false);
    }

    private static void renderRankRow(Renderer renderer, Graphics graphics, int n2, int n3, int n4, int n5, int n6) {
        GameCanvas.drawHeroName(graphics, n5 + 9, n6 + 10, n2);
        ResourceLoader.drawOutlinedText(graphics, "" + n3, n5 + 115, n6 + 10, 24, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "" + n4, n5 + 175, n6 + 10, 24, 0, 16777215);
        ResourceLoader.drawOutlinedText(graphics, "\u4eba\u65a9", n5 + 175, n6 + 10, 20, 0, 16777215);
    }

    private void updateLoading() {
        if (GameCanvas.checkHash10()) {
            return;
        }
        int n2 = keyToFlag(0);
        switch (n2) {
            case 7: {
                this.openLevelSelect(0, 0);
            }
        }
    }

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

    public final void openOptions() {
        this.nextScreen = this.screenState;
        this.settingsRow = 0;
        this.setState(10, (byte)15);
        resetKeys();
    }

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
            Image image = (Image)ResourceManager.loadResource(150, true);
            renderer.drawPart(image, 0, 0, image.getWidth(), image.getHeight(), 2, (240 - graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? 2 : 0), soundY + (graphics.getFont().getHeight() >> 1), 10);
            graphics.drawImage(image, (240 + graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? -2 : 0), soundY + (graphics.getFont().getHeight() >> 1), 6);
        }
        int titleY = soundY + (graphics.getFont().getHeight() + 10);
        ResourceLoader.drawOutlinedText(graphics, this.settingTitles[1], 120, titleY, 17, 0, 16777215);
        int difficultyY = titleY + (graphics.getFont().getHeight() + 10);
        switch (GameCanvas.phase) {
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
            Image image = (Image)ResourceManager.loadResource(150, true);
            renderer.drawPart(image, 0, 0, image.getWidth(), image.getHeight(), 2, (240 - graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? 2 : 0), difficultyY + (graphics.getFont().getHeight() >> 1), 10);
            graphics.drawImage(image, (240 + graphics.getFont().charWidth('\u6c49') * 3 >> 1) + (frameCount % 6 > 3 ? -2 : 0), difficultyY + (graphics.getFont().getHeight() >> 1), 6);
        }
        drawSoftKey(graphics, 1, false);
    }

    private void updateOptions() {
        int n2 = keyToFlag(0);
        switch (n2) {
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
                    GameCanvas.phase--;
                    if (GameCanvas.phase < 0) {
                        GameCanvas.phase = 0;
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
                    GameCanvas.phase++;
                    if (GameCanvas.phase > 2) {
                        GameCanvas.phase = 2;
                    }
                    break;
                }
                if (this.settingsRow != 0) break;
                soundEnabled = !soundEnabled;
                getInstance().dirty = true;
                break;
            }
            case 7: {
                if (getInstance().nextScreen == 2) {
                    getInstance().screenState = (byte)getInstance().nextScreen;
                    ResourceLoader.setTransition(null, 0, true);
                    return;
                }
                session.unloadScene();
                this.openLevelSelect(1, 0);
            }
        }
    }

    public final void startGameFromHelp() {
        this.openStory(2);
    }

    public static void playLogoSound() {
        ResourceManager.getResource(40);
    }

    private void drawPause(Graphics graphics) {
        if (this.hiddenUnlocked == 0) {
            graphics.drawImage((Image)ResourceManager.loadResource(40, true), 120, 160, 33);
            return;
        }
        ResourceLoader.drawOutlinedText(graphics, "\u73b0\u5728\u53ef\u4ee5\u4f7f\u7528\u9690\u85cf\u89d2\u8272\u4e86\u3002", 120, 160, 33, 0, 16777215);
    }

    private void updateConfirm() {
        int n2 = keyToFlag(0);
        if (n2 != 0) {
            this.resetLevelStats();
        }
    }

    private void enterHelp() {
        this.screenState = 23;
        this.introTimer = 0;
        getInstance().dirty = true;
    }

    private void updateStory() {
        if (this.introTimer > 20) {
            session.heroA = 3;
            session.stage = 6;
            session.progress.configure(6, 3);
            session.startLevel();
        }
        ++this.introTimer;
    }

    public final void drawBanner(Graphics graphics) {
        if (session.stage != 6) {
            return;
        }
        if (this.bannerVisible) {
            graphics.drawImage((Image)ResourceManager.loadResource(53, true), this.bannerX, 95, 20);
        }
    }

    public final void updateBanner() {
        if (session.stage != 6) {
            return;
        }
        if (session.heroes[0].specialCharges >= 1 && !this.bannerVisible) {
            this.bannerVisible = true;
            this.bannerX = 240;
            if (bannerWidth == 0) {
                Image image = (Image)ResourceManager.getResource(53);
                bannerWidth = image.getWidth();
            }
        }
        if (this.bannerVisible) {
            this.bannerX -= 3;
            if (this.bannerX + bannerWidth < 0) {
                this.bannerX = 240;
            }
        }
    }

    public final void renderFrame(Renderer renderer, Graphics graphics) {
        drawMapFrame(graphics, 0, 0, 240, 320);
    }

    public static void drawMapFrame(Graphics graphics, int n2, int n3, int n4, int n5) {
        if (mapImage == null) {
            graphics.setColor(13025714);
            graphics.fillRect(n2, n3, n4, n5);
        } else {
            ResourceLoader.tileImage(graphics, mapImage, n2, n3, n4, n5);
        }
        if (borderImage == null) {
            graphics.setColor(8215354);
            graphics.fillRect(n2, n3, n4, 18);
            graphics.fillRect(n2, n3 + n5 - 18, n4, 18);
        } else {
            ResourceLoader.tileImage(graphics, borderImage, n2, n3, n4, borderImage.getHeight());
            ResourceLoader.tileImage(graphics, borderImage, n2, n3 + n5 - borderImage.getHeight(), n4, borderImage.getHeight());
        }
    }

    private static void renderInfo(Renderer renderer, Graphics graphics, int n2) {
        Image image = (Image)ResourceManager.loadResource(153, true);
        Image image2 = (Image)ResourceManager.loadResource(156, true);
        if (image2 != null) {
            graphics.drawImage(image2, 120, 30, 17);
        }
        ResourceLoader.drawFrame(renderer, graphics, 240 - image.getWidth() >> 1, 43, 20, image, n2, 5, 1);
    }

    private static void drawBarBack(Renderer renderer, Graphics graphics, int n2, int n3, int n4) {
        Image image = (Image)ResourceManager.loadResource(147, true);
        graphics.drawImage(image, n2, n3, 20);
        if (n4 > image.getHeight() * 2) {
            graphics.setColor(0);
            graphics.fillRect(n2, n3 + image.getHeight(), image.getWidth(), n4 - image.getHeight() * 2);
            graphics.setColor(8684676);
            graphics.drawLine(n2 + 1, n3 + image.getHeight(), n2 + 1, n3 + n4 - image.getHeight());
            graphics.drawLine(n2 - 2 + image.getWidth(), n3 + image.getHeight(), n2 - 2 + image.getWidth(), n3 + n4 - image.getHeight());
        }
        renderer.drawPart(image, 0, 0, image.getWidth(), image.getHeight(), 1, n2, n3 + n4, 36);
    }

    private static void drawBarFill(Renderer renderer, Graphics graphics, int n2, int n3, int n4) {
        n3 -= 1;
        n4 += 4;
        Image image = (Image)ResourceManager.loadResource(148, true);
        graphics.drawImage(image, n2, n3, 20);
        if (n4 > image.getHeight() * 2) {
            graphics.setColor(8684676);
            graphics.fillRect(n2 + 1, n3 + image.getHeight(), image.getWidth() - 2, n4 - image.getHeight() * 2);
            graphics.setColor(16777215);
            graphics.drawLine(n2 + 1, n3 + image.getHeight(), n2 + 1, n3 + n4 - image.getHeight());
            graphics.drawLine(n2 - 2 + image.getWidth(), n3 + image.getHeight(), n2 - 2 + image.getWidth(), n3 + n4 - image.getHeight());
        }
        renderer.drawPart(image, 0, 0, image.getWidth(), image.getHeight(), 1, n2, n3 + n4, 36);
    }

    public static void drawGauge(Renderer renderer, Graphics graphics, int n2, int n3, int n4, int n5, int n6, int n7) {
        Image image = (Image)ResourceManager.loadResource(147, true);
        drawBarBack(renderer, graphics, n2, n3, n4);
        long l2 = n7;
        long l3 = n6;
        long l4 = n5;
        long l5 = (n4 - image.getHeight() * 2) * l3 / l4;
        drawBarFill(renderer, graphics, n2, n3 + (int)(l2 * (n4 - image.getHeight() * 2) / l4 + image.getHeight()), (int)l5);
    }

    public final void openStory(int n2) {
        this.paragraphIndex = n2;
        this.changeState(15, (byte)28, 0);
    }

    public final void updateHelpPage() {
        if (GameCanvas.checkHash10()) {
            return;
        }
        Image image = (Image)ResourceManager.getResource(158);
        ResourceManager.getResource(159);
        String string = null;
        switch (this.paragraphIndex) {
            case 0: {
                string = "\u4e1c\u6c49\u672b\u5e74\uff0c\u7fa4\u96c4\u5272\u636e,\u864e\u89c6\u5929\u4e0b,\u9010\u9e7f\u4e2d\u539f,\u5404\u81ea\u4e3a\u81ea\u5df1\u7684\u9738\u4e1a\u800c\u6218\u4e89\u3002\u6709\u4eba\u4e3a\u7ef4\u62a4\u5927\u4e49\u63ed\u7aff\u800c\u8d77\uff0c\u4e5f\u6709\u4eba\u4e3a\u4e86\u5b9e\u73b0\u9738\u9053\u5317\u4f10\u5357\u5f81\u3002\u5728\u98ce\u8d77\u4e91\u6d8c\u7684\u5e74\u4ee3\uff0c\u82f1\u96c4\u4eec\u7eb7\u7eb7\u62ff\u8d77\u624b\u4e2d\u7684\u6b66\u5668\uff0c\u5f00\u62d3\u81ea\u5df1\u7684\u9738\u4e1a\u3002";
                image = (Image)ResourceManager.getResource(158);
                break;
            }
            case 1: {
                image = (Image)ResourceManager.getResource(159);
                string = StoryData.narrativeParagraphs[session.heroA];
                break;
            }
            case 2: {
                image = (Image)ResourceManager.getResource(158);
                string = StoryData.epilogueParagraphs[session.heroA];
            }
        }
        this.startText(string, 210, 320 - image.getHeight() - 70);
    }

    private void renderStory(Renderer renderer, Graphics graphics) {
        Image image = null;
        switch (this.paragraphIndex) {
            case 0: {
                image = (Image)ResourceManager.loadResource(158, true);
                break;
            }
            case 1: {
                image = (Image)ResourceManager.loadResource(159, true);
                break;
            }
            case 2: {
                image = (Image)ResourceManager.loadResource(158, true);
            }
        }
        this.renderFrame(renderer, graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 34, 240, image.getHeight());
        graphics.drawImage(image, 120, 34, 17);
        this.drawText(graphics, 10, 34 + image.getHeight() + 10);
    }

    private void updateStoryPage() {
        this.updateText();
    }

    private void startText(String string, int n2, int n3) {
        this.textPos = 0;
        this.storyText = string;
        this.textWidth = n2;
        this.linesLeft = n3 / (font.getHeight() + 1);
        this.linesPerPage = this.linesLeft;
        this.layoutText();
    }

    private boolean layoutText() {
        if (this.storyText == null) {
            return true;
        }
        boolean bl = false;
        this.lines.removeAllElements();
        String string = "";
        if (this.textPos >= this.storyText.length() - 1) {
            bl = true;
        }
        this.linesLeft = this.linesPerPage;
        int i2 = this.textPos;
        while (i2 < this.storyText.length() && this.linesLeft > 0) {
            string = string + this.storyText.substring(i2, i2 + 1);
            // '^' and '\n' force a line break
            if (this.storyText.charAt(i2) == '^' || this.storyText.charAt(i2) == '\n' || font.stringWidth(string) > this.textWidth - font.charWidth('\u6c49') || i2 == this.storyText.length() - 1) {
                if (this.storyText.charAt(i2) == '\n' || this.storyText.charAt(i2) == '^') {
                    string = string.substring(0, string.length() - 1);
                }
                this.lines.addElement(string);
                string = "";
                --this.linesLeft;
                if (this.linesLeft == 0) break;
            }
            ++i2;
            ++this.textPos;
        }
        ++this.textPos;
        this.textLines = null;
        this.textLines = new String[this.lines.size()];
        for (int i3 = 0; i3 < this.textLines.length; ++i3) {
            this.textLines[i3] = (String)this.lines.elementAt(i3);
        }
        this.revealedLine = -1;
        this.revealTimer = 0;
        return bl;
    }

    private void drawText(Graphics graphics, int n2, int n3) {
        graphics.setColor(16777215);
        for (int i2 = 0; i2 < this.textLines.length; ++i2) {
            if (this.revealedLine >= i2) {
                graphics.setClip(n2, n3 + i2 * (font.getHeight() + 1), this.textWidth, graphics.getFont().getHeight() + 1);
            } else {
                graphics.setClip(0, 0, 0, 0);
            }
            ResourceLoader.drawText(graphics, this.textLines[i2], n2, n3 + i2 * (font.getHeight() + 1), 20);
        }
    }

    private void updateText() {
        if (this.revealedLine < this.linesPerPage - 1) {
            ++this.revealTimer;
            if (this.revealTimer == 10) {
                ++this.revealedLine;
                this.revealTimer = 0;
            }
        }
        int n2 = keyToFlag(0);
        switch (n2) {
            case 5: 
            case 6: {
                if (this.revealedLine == this.linesPerPage - 1) {
                    if (!this.layoutText()) break;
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

    public final void startDialog(int n2, int n3) {
        Fighter.isFrozen = true;
        this.dialogIndex = 0;
        this.dialogActive = true;
        if (n2 == 0 && n3 == 4) {
            this.loadScene(0, false);
        } else if (n3 == 0 && n2 == 4) {
            this.loadScene(0, true);
        } else if (n2 == 0 && n3 == 5) {
            this.loadScene(1, false);
        } else if (n3 == 0 && n2 == 5) {
            this.loadScene(1, true);
        } else if (n2 == 0 && n3 == 1) {
            this.loadScene(2, false);
        } else if (n3 == 0 && n2 == 1) {
            this.loadScene(2, true);
        } else if (n2 == 0 && n3 == 2) {
            this.loadScene(3, false);
        } else if (n3 == 0 && n2 == 2) {
            this.loadScene(3, true);
        } else if (n2 == 0 && n3 == 3) {
            this.loadScene(4, false);
        } else if (n3 == 0 && n2 == 3) {
            this.loadScene(4, true);
        } else if (n2 == 1 && n3 == 4) {
            this.loadScene(5, false);
        } else if (n3 == 1 && n2 == 4) {
            this.loadScene(5, true);
        } else if (n2 == 1 && n3 == 5) {
            this.loadScene(6, false);
        } else if (n3 == 1 && n2 == 5) {
            this.loadScene(6, true);
        } else if (n2 == 1 && n3 == 2) {
            this.loadScene(7, false);
        } else if (n3 == 1 && n2 == 2) {
            this.loadScene(7, true);
        } else if (n2 == 1 && n3 == 3) {
            this.loadScene(8, false);
        } else if (n3 == 1 && n2 == 3) {
            this.loadScene(8, true);
        } else if (n2 == 2 && n3 == 4) {
            this.loadScene(9, false);
        } else if (n3 == 2 && n2 == 4) {
            this.loadScene(9, true);
        } else if (n2 == 2 && n3 == 5) {
            this.loadScene(10, false);
        } else if (n3 == 2 && n2 == 5) {
            this.loadScene(10, true);
        } else if (n2 == 2 && n3 == 3) {
            this.loadScene(11, false);
        } else if (n3 == 2 && n2 == 3) {
            this.loadScene(11, true);
        } else if (n2 == 3 && n3 == 5) {
            this.loadScene(12, false);
        } else if (n3 == 3 && n2 == 5) {
            this.loadScene(12, true);
        } else if (n2 == 3 && n3 == 4) {
            this.loadScene(13, false);
        } else if (n3 == 3 && n2 == 4) {
            this.loadScene(13, true);
        } else if (n2 == 4 && n3 == 5) {
            this.loadScene(14, false);
        } else if (n3 == 4 && n2 == 5) {
            this.loadScene(14, true);
        }
        this.startDialogLine(StoryData.dialogLines[this.sceneIndex][this.dialogIndex], 2, 160);
    }

    private void loadScene(int n2, boolean bl) {
        this.sceneIndex = n2;
        this.sceneFlags = new boolean[StoryData.dialogSpeakerFlags[this.sceneIndex].length];
        for (int i2 = 0; i2 < this.sceneFlags.length; ++i2) {
            this.sceneFlags[i2] = StoryData.dialogSpeakerFlags[this.sceneIndex][i2];
            if (!bl) continue;
            this.sceneFlags[i2] = !this.sceneFlags[i2];
        }
    }

    private void startDialogLine(String string, int n2, int n3) {
        this.dialogText = string;
        this.textPos = 0;
        font.getHeight();
        this.layoutDialog(n2, n3);
    }

    private boolean layoutDialog(int n2, int n3) {
        if (this.dialogText == null) {
            return true;
        }
        this.autoAdvanceTimer = -1;
        boolean bl = false;
        this.dialogWidth = n3;
        this.dialogLines = n2;
        this.lines.removeAllElements();
        String string = "";
        if (this.textPos >= this.dialogText.length() - 1) {
            bl = true;
        }
        int i2 = this.textPos;
        while (i2 < this.dialogText.length() && n2 > 0) {
            string = string + this.dialogText.substring(i2, i2 + 1);
            if (font.stringWidth(string) > n3 - font.charWidth('\u6c49') || i2 == this.dialogText.length() - 1) {
                this.lines.addElement(string);
                string = "";
                if (--n2 == 0) break;
            }
            ++i2;
            ++this.textPos;
        }
        ++this.textPos;
        this.textLines = null;
        this.textLines = new String[this.lines.size()];
        for (int i3 = 0; i3 < this.textLines.length; ++i3) {
            this.textLines[i3] = (String)this.lines.elementAt(i3);
        }
        this.dialogReveal = -20;
        this.dialogEnd = this.lines.size() * this.dialogWidth;
        return bl;
    }

    public final void renderDialog(Renderer renderer, Graphics graphics, int n2, int n3) {
        if (this.dialogReveal <= this.dialogEnd) {
            this.dialogReveal += 10;
        } else if (this.autoAdvanceTimer == -1) {
            this.autoAdvanceTimer = 0;
        }
        this.speakerVisible = this.sceneFlags[this.dialogIndex];
        Image image = (Image)ResourceManager.getResource(165);
        Image image2 = (Image)ResourceManager.getResource(164);
        renderer.drawPart(image2, 0, 0, image2.getWidth(), image2.getHeight(), this.speakerVisible ? 0 : 2, 0, n3 - 20, 20);
        if (this.speakerVisible) {
            ResourceLoader.drawFrame(renderer, graphics, 17, n3 - 10, 20, image, GameCanvas.heroIndexToSlot(session.heroA), 6, 1);
        } else {
            ResourceLoader.drawFrame(renderer, graphics, 223 - image.getWidth(), n3 - 10, 20, image, GameCanvas.heroIndexToSlot(session.heroB), 6, 1);
        }
        graphics.setColor(0);
        for (int i2 = 0; i2 < this.textLines.length; ++i2) {
            graphics.setClip(n2, n3 + (i2 + 1) * (font.getHeight() + 1), this.dialogReveal - i2 * this.dialogWidth, font.getHeight());
            graphics.drawString(this.textLines[i2], n2, n3 + (i2 + 1) * (font.getHeight() + 1), 20);
        }
    }

    public final void updateCredits() {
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
        int n2 = keyToFlag(0);
        switch (n2) {
            case 5: 
            case 6: {
                this.advanceText();
            }
        }
    }

    private void advanceText() {
        if (this.dialogReveal <= this.dialogEnd) {
            this.dialogReveal = this.dialogEnd + 1;
            return;
        }
        if (this.layoutDialog(this.dialogLines, this.dialogWidth)) {
            ++this.dialogIndex;
            if (this.dialogIndex < StoryData.dialogSpeakerFlags[this.sceneIndex].length) {
                this.startDialogLine(StoryData.dialogLines[this.sceneIndex][this.dialogIndex], 2, 160);
                return;
            }
            this.dialogActive = false;
            session.enableBattle();
        }
    }
}
