package unnamed;

import Game.GameMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public Selector progress;
   public Fighter[] heroes;
   public int heroA;
   public int heroB;
   public boolean hasPriority;
   public byte mode;
   public static final String[][] BACKGROUND_PATHS = new String[][]{
         {"/Background/cbp.bin", "/Background/cj_cbp.png", "/Background/cj_cbp.png", "/Background/cj_cbp.png", "/Background/cj_cbp.png"},
         {"/Background/zhulin.bin", "/Background/cj_ly.png", "/Background/cj_ly.png", "/Background/cj_ly.png", "/Background/cj_ly.png"},
         {"/Background/xdhg.bin", "/Background/cj_xdhg.png", "/Background/cj_xdhg.png", "/Background/cj_xdhg.png", "/Background/cj_xdhg.png"},
         {"/Background/chibi.bin", "/Background/cj_cb.png", "/Background/cj_cb.png", "/Background/cj_cb.png", "/Background/cj_cb.png"}};
   public int stage;
   public static int difficulty = 1;
   public int score;
   public int kills;
   // story opponents beaten in this game, of the story's stageTotal; all of them unlock the heroes' alternate sheets
   public int stageReached;
   public int stageTotal = 5;
   public boolean bonusUnlocked;
   private int fadeStep;
   private int fadeAlpha;
   public boolean showTitle;
   public int titleTimer;
   public int menuIndex;
   public int cursorPos;
   private int savedCursor;
   public static final int[] HERO_ORDER = new int[]{3, 4, 0, 1, 2, 5};
   public boolean useAltSave;
   private String[] currentBackgrounds;
   public int chapter;
   public int savedHitPoints;
   public int savedChargeTicks;
   public int savedSpecialCharges;
   private int lastLeftCharges;
   private String leftChargesText;
   private int lastRightCharges;
   private String rightChargesText;
   public boolean roundOver;
   public Actor2 leftEffect;
   public Actor2 rightEffect;
   public Actor2 introEffect;
   public Actor2 outroEffect;
   public int outroCounter;
   public boolean cutscene;
   public int timer;
   public int subTimer;
   public boolean roundOpening;
   public boolean resultPending;
   public int winner;
   public boolean transition;
   public int transitionType;
   private int transitionSize;
   private int transitionStep;
   private int transitionPos;
   public int resultAction;
   public boolean flashing;
   public boolean flashActive;
   public int flashCounter;
   public int flashDuration;
   public boolean blinking;
   public int blinkCounter;
   public boolean fillActive;
   public int fillCounter;
   public int fillDuration;
   public int fillColor;
   public int overlayCount;
   public boolean[] overlayActive;
   public int[] overlayTimers;
   public int[] overlayLimits;
   public int[] overlayValues;
   public int menuCursor;
   private RecordSaver saveStore;
   private int creditsY;
   private String endingText;
   private static String[] stringTable = new String[20];
   private static byte[] packedData = new byte[6944];
   private int paintCount = 0;
   private int frameDelay;
   private long totalRunTime;
   private static long elapsedTime;
   private static MIDlet midlet;
   private Image splashImage;
   private byte headerTag = 2;
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   private int hashA;
   private int hashB;
   private int hashC;
   private int hashD;
   private int hashE;
   private long byteCount;
   private int bufferLength;
   private byte[] blockBuffer;
   private int[] wordBuffer;
   private static int ready = 0;
   private static int expectedHash0 = -1042405006;
   private static long expectedHash1 = -580752917L;
   private static int expectedHash2 = 466154666;
   private static long expectedHash3 = -1484669029L;
   private static int expectedHash4 = 23300549;
   private static long expectedHash5 = -1614353535L;
   private static int expectedHash6 = 1788025160;
   private static long expectedHash7 = -1915468192L;
   private static int expectedHash8 = -779149751;
   private static long expectedHash9 = 466620543L;
   private static int expectedHash10 = 1320981104;
   private static long expectedHash11 = -365611049L;
   private static int expectedHash12 = -624049017;
   private static long expectedHash13 = 88837555L;
   private static int expectedHash14 = 466702241;
   private static long expectedHash15 = -1342977042L;
   private static int expectedHash16 = -126577053;
   private static long expectedHash17 = -88256321L;
   private static int expectedHash18 = -270746416;
   private static long expectedHash19 = -1965218119L;

   static {
      try {
         InputStream in = "".getClass().getResourceAsStream("/_bb");
         in.read(packedData);
         in.close();
      } catch (Exception e) {
      }
   }

   public GameCanvas() {
      this.progress = new Selector();
      this.heroes = new Fighter[2];
      this.heroA = 5;
      this.heroB = 1;
      this.currentBackgrounds = BACKGROUND_PATHS[0];
      this.chapter = 1;
      this.lastLeftCharges = -1;
      this.leftChargesText = "";
      this.lastRightCharges = -1;
      this.rightChargesText = "";
      this.overlayActive = new boolean[2];
      this.overlayTimers = new int[2];
      this.overlayLimits = new int[2];
      this.overlayValues = new int[2];
      this.saveStore = new RecordSaver("sanguosave");
      this.endingText = "天下风云话三国，横刀立马，长啸万里江山。今日惜败，何日方能雪前耻？";
   }

   public final void renderFrame(Renderer renderer, Graphics graphics) {
      switch (this.mode) {
         case 0:
            this.renderGame(renderer, graphics);
            break;
         case 1:
            this.renderSelect(renderer, graphics);
            break;
         case 2:
            this.renderGame(renderer, graphics);
            this.renderMenu(renderer, graphics);
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         default:
            break;
         case 9:
            this.renderEnding(renderer, graphics);
            break;
         case 10:
            this.renderGame(renderer, graphics);
            this.renderIntroEffect(renderer, graphics);
      }

   }

   private void renderGame(Renderer renderer, Graphics graphics) {
      MainCanvas mainCanvas = MainCanvas.getInstance();
      ResourceManager.compactActive();
      mainCanvas.drawer.renderMap(renderer, graphics);
      this.renderOverlays(graphics);
      if (this.heroes[0].hitCount > 1) {
         drawDamageText(graphics, 5, 70, true, "" + (this.heroes[0].hitCount < 100 ? this.heroes[0].hitCount : 99), this.heroes[0]);
      }

      if (this.heroes[1].hitCount > 1) {
         drawDamageText(graphics, 235, 70, false, "" + (this.heroes[1].hitCount < 100 ? this.heroes[1].hitCount : 99), this.heroes[1]);
      }

      this.renderTopBar(renderer, graphics);
      ResourceManager.drawAll(renderer, graphics);
      this.renderBottomBar(renderer, graphics);
      if (this.roundOpening) {
         this.renderStartBanner(renderer, graphics);
      } else if (this.resultPending) {
         this.renderResult(renderer, graphics);
      } else if (!this.cutscene && mainCanvas.dialogActive) {
         mainCanvas.renderDialog(renderer, graphics, 40, 70);
      }

      if (this.transition) {
         this.renderAnimBars(graphics);
      }

      mainCanvas.drawBanner(graphics);
   }

   private void updateGame() {
      MainCanvas mainCanvas = MainCanvas.getInstance();
      ResourceLoader.updateTimers();
      TileMap.updateCamera();
      ResourceManager.updateAll();
      this.updateOverlays();
      if (this.roundOpening) {
         this.updateRoundOpening();
      } else if (this.resultPending) {
         this.updateResult();
      } else if (this.cutscene) {
         this.updateEntrance();
      } else if (mainCanvas.dialogActive) {
         mainCanvas.updateDialog();
      }

      if (this.transition) {
         this.updateAnimBars();
      }

      MainCanvas.getInstance().updateBanner();
      // the round clock ran out: end the round once
      if (ResourceLoader.getRemainingTime() <= 0 && !MainCanvas.session.roundOver) {
         MainCanvas.session.roundOver = true;
         this.endRound();

         for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].hitCount = 0;
            if (this.heroes[i].currentState == 1) {
               this.heroes[i].setState(0);
            }
         }
      }
   }

   public final void update() {
      switch (this.mode) {
         case 0:
            this.updateGame();
            break;
         case 1:
            this.updateSelect();
            break;
         case 2:
            this.updateMenu();
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         default:
            break;
         case 9:
            this.updateEnding();
            break;
         case 10:
            this.updateIntroEffect();
            ResourceManager.updateAll();
      }

   }

   private void resetFlags() {
      Actor2.hideMode = 0;
      this.showTitle = false;
   }

   private void renderBackground(Graphics graphics) {
      int x = TileMap.offsetX;
      int y = TileMap.offsetY;
      switch (this.fadeStep) {
         case 0:
            graphics.setColor(15923963);
            graphics.fillRect(x, y, 240, 320);
            break;
         case 1:
            graphics.setColor(7234177);
            graphics.fillRect(x, y, 240, 320);
            break;
         case 2:
            graphics.setColor(7234177);
            graphics.fillRect(x, y, 240, 320);
            break;
         case 3:
            ResourceLoader.tileImage(graphics, (Image)ResourceManager.loadResource(66, true), x, y, 240, 320);
      }

   }

   private void updateFade() {
      if (this.titleTimer != -1) {
         --this.titleTimer;
         if (this.titleTimer == 0) {
            this.resetFlags();
         }
      }

      if (this.fadeAlpha < 32) {
         this.fadeAlpha += 20;
      } else {
         this.fadeAlpha = 32;
      }

      switch (this.fadeStep) {
         case 0:
         case 1:
         case 2:
            ++this.fadeStep;
         default:
      }
   }

   public final void startGame() {
      MainCanvas.getInstance().changeState(2, (byte)2, MainCanvas.FLAG_TITLE | MainCanvas.FLAG_RELEASE);
      this.mode = 1;
      MainCanvas.resetKeys();
   }

   public static void loadSpriteKeys() {
      ResourceManager.getResource(138);
      ResourceManager.getResource(139);
      ResourceManager.getResource(140);
      ResourceManager.getResource(24);
      ResourceManager.getResource(141);
      ResourceManager.getResource(142);
      ResourceManager.getResource(143);
      ResourceManager.getResource(144);
      ResourceManager.getResource(145);
      ResourceManager.getResource(146);
      ResourceManager.getResource(131);
      ResourceManager.getResource(132);
      ResourceManager.getResource(133);
      ResourceManager.getResource(134);
      ResourceManager.getResource(135);
      ResourceManager.getResource(136);
      ResourceManager.getResource(186);
      ResourceManager.getResource(187);
      ResourceManager.getResource(188);
   }

   private void renderSelect(Renderer renderer, Graphics graphics) {
      this.renderHeroSelect(renderer, graphics);
   }

   private void renderHeroSelect(Renderer renderer, Graphics graphics) {
      MainCanvas mainCanvas;
      (mainCanvas = MainCanvas.getInstance()).renderFrame(renderer, graphics);
      graphics.drawImage((Image)ResourceManager.loadResource(138, true), 8, 22, 20);
      switch (HERO_ORDER[this.menuIndex]) {
         case 0: {
            graphics.drawImage((Image)ResourceManager.loadResource(143, true), 24, 50, 20);
            Image portrait = (Image)ResourceManager.loadResource(135, true);
            graphics.drawImage((Image)ResourceManager.loadResource(139, true), 115, 33, 20);
            graphics.drawImage(portrait, 151, 68, 20);
            break;
         }
         case 1: {
            graphics.drawImage((Image)ResourceManager.loadResource(146, true), 49, 68, 20);
            Image portrait = (Image)ResourceManager.loadResource(133, true);
            graphics.drawImage((Image)ResourceManager.loadResource(139, true), 6, 57, 20);
            graphics.drawImage(portrait, 45, 118, 20);
            break;
         }
         case 2: {
            graphics.drawImage((Image)ResourceManager.loadResource(145, true), 112, 85, 20);
            Image portrait = (Image)ResourceManager.loadResource(136, true);
            graphics.drawImage((Image)ResourceManager.loadResource(139, true), 23, 83, 20);
            graphics.drawImage(portrait, 77, 82, 20);
            break;
         }
         case 3: {
            Image figure = (Image)ResourceManager.loadResource(141, true);
            Image plate = (Image)ResourceManager.loadResource(139, true);
            Image portrait = (Image)ResourceManager.loadResource(131, true);
            graphics.drawImage(figure, 8, 83, 20);
            graphics.drawImage(plate, 99, 89, 20);
            graphics.drawImage(portrait, 161, 105, 20);
            break;
         }
         case 4: {
            graphics.drawImage((Image)ResourceManager.loadResource(142, true), 83, 101, 20);
            Image portrait = (Image)ResourceManager.loadResource(132, true);
            graphics.drawImage((Image)ResourceManager.loadResource(140, true), 41, 105, 20);
            graphics.drawImage(portrait, 147, 118, 20);
            break;
         }
         case 5: {
            graphics.drawImage((Image)ResourceManager.loadResource(144, true), 56, 22, 20);
            Image portrait = (Image)ResourceManager.loadResource(134, true);
            graphics.drawImage((Image)ResourceManager.loadResource(139, true), 4, 43, 20);
            graphics.drawImage(portrait, 50, 67, 20);
            break;
         }
         default:
            break;
      }

      MainCanvas.drawSoftKey(graphics, 0, true);
      MainCanvas.drawSoftKey(graphics, 1, false);
   }

   public static void drawHeroName(Graphics graphics, int x, int y, int slot) {
      switch (slot) {
         case 0:
            ResourceLoader.drawOutlinedText(graphics, "关羽", x, y, 20, 0, 16777215);
            break;
         case 1:
            ResourceLoader.drawOutlinedText(graphics, "赵云", x, y, 20, 0, 16777215);
            break;
         case 2:
            ResourceLoader.drawOutlinedText(graphics, "诸葛亮", x, y, 20, 0, 16777215);
            break;
         case 3:
            ResourceLoader.drawOutlinedText(graphics, "曹操", x, y, 20, 0, 16777215);
            break;
         case 4:
            ResourceLoader.drawOutlinedText(graphics, "貂禅", x, y, 20, 0, 16777215);
            break;
         case 5:
            ResourceLoader.drawOutlinedText(graphics, "吕布", x, y, 20, 0, 16777215);
            break;
         default:
            break;
      }

   }

   private void updateSelect() {
      this.savedCursor = this.cursorPos;
      switch (this.menuIndex) {
         case -1:
            ++this.cursorPos;
            if (this.cursorPos >= HERO_ORDER.length - 1) {
               this.cursorPos = 0;
            }

            if (this.cursorPos == -1) {
               ++this.cursorPos;
            }

            if (HERO_ORDER[this.cursorPos] == -1) {
               ++this.cursorPos;
            }
         default:
            switch (MainCanvas.pollKey(0)) {
               case 1:
               case 3:
                  if (this.menuIndex > 0) {
                     --this.menuIndex;
                     return;
                  }

                  this.menuIndex = HERO_ORDER.length - 1;
                  return;
               case 2:
               case 4:
                  if (this.menuIndex < HERO_ORDER.length - 1) {
                     ++this.menuIndex;
                     return;
                  }

                  this.menuIndex = 0;
                  return;
               case 5:
               case 6:
               case 53:
                  switch (this.menuIndex) {
                     case -1:
                        this.heroA = HERO_ORDER[this.savedCursor];
                        break;
                     default:
                        this.heroA = HERO_ORDER[this.menuIndex];
                  }

                  if (this.stage == 0) {
                     MainCanvas.getInstance().openStory(1);
                  } else {
                     MainCanvas.session.progress.configure(MainCanvas.session.stage, this.heroA);
                     this.startLevel();
                  }
               default:
                  break;
               case 7:
                  MainCanvas.getInstance().openMainMenu(0, MainCanvas.FLAG_TITLE | MainCanvas.FLAG_RELEASE);
            }
      }
   }

   private static int heroSpriteIndex(int slot) {
      switch (slot) {
         case 0:
            return 28;
         case 1:
            return 33;
         case 2:
            return 31;
         case 3:
            return 29;
         case 4:
            return 32;
         case 5:
            return 30;
         default:
            return -1;
      }
   }

   public final void startLevel() {
      if (!this.useAltSave) {
         this.startNewSave();
      } else {
         this.startLoadedSave();
      }

   }

   private void startNewSave() {
      if (this.stage == 2 && this.progress.cursor == 0) {
         this.savedHitPoints = 1000;
         this.savedChargeTicks = 0;
         this.savedSpecialCharges = 0;
      }

      if (this.stage == 5) {
         difficulty = 1;
      }

      this.heroB = this.progress.pick();
      MainCanvas.getInstance().changeState(8, (byte)2, MainCanvas.FLAG_TITLE | MainCanvas.FLAG_RELEASE);
      this.mode = 0;
      MainCanvas.resetKeys();
   }

   private void startLoadedSave() {
      if (this.stage == 2 && this.progress.cursor == 0) {
         this.savedHitPoints = 100;
         this.savedChargeTicks = 0;
         this.savedSpecialCharges = 0;
      }

      if (this.stage == 5) {
         difficulty = 1;
      }

      MainCanvas.getInstance().changeState(8, (byte)2, MainCanvas.FLAG_TITLE | MainCanvas.FLAG_RELEASE);
      this.mode = 0;
      MainCanvas.resetKeys();
   }

   public final void initBattle() {
      try {
         this.chapter = ResourceLoader.randomInRange(0, 3);
         this.currentBackgrounds = BACKGROUND_PATHS[this.chapter];
         ResourceManager.getResource(19);
         ResourceManager.getResource(55);
         MainCanvas.getInstance().targetProgress = 4;
         String[] layers = new String[this.currentBackgrounds.length - 1];

         for (int i = 0; i < layers.length; ++i) {
            layers[i] = this.currentBackgrounds[1 + i];
         }

         MainCanvas.getInstance().targetProgress = 9;
         MainCanvas.getInstance().drawer.loadMap(this.currentBackgrounds[0], layers);
         MainCanvas.getInstance().drawer.initBuffers();
         TileMap.createCamera();
         TileMap.updateScrollLimit();
         this.hasPriority = false;
         ResourceManager.fillPool(heroSpriteIndex(this.heroA), 2);
         if (this.heroA == this.heroB) {
            this.hasPriority = true;
         } else if (ResourceLoader.randomInRange(0, 100) > 50) {
            this.hasPriority = true;
         }

         ResourceManager.fillPool(heroSpriteIndex(this.heroB), 2);
         MainCanvas.getInstance().targetProgress = 31;
         MainCanvas.getInstance().targetProgress = 46;
         ResourceManager.fillPool(10, 10);
         ResourceManager.fillPool(11, 10);
         ResourceManager.fillPool(12, 10);
         ResourceManager.fillPool(35, 10);
         ResourceManager.fillPool(34, 2);
         ResourceManager.fillPool(26, 2);
         ResourceManager.fillPool(27, 1);
         ResourceManager.fillPool(51, 2);
         ResourceManager.fillPool(52, 2);
         if (this.chapter == 0) {
            ResourceManager.fillPool(36, 2);
         } else if (this.chapter == 1) {
            ResourceManager.fillPool(41, 2);
            ResourceManager.getResource(73);
         } else if (this.chapter == 2) {
            ResourceManager.fillPool(43, 4);
         } else if (this.chapter == 3) {
            ResourceManager.fillPool(45, 2);
            ResourceManager.fillPool(46, 3);
         }

         ResourceManager.fillPool(38, 10);
         ResourceManager.fillPool(39, 10);
         ResourceManager.fillPool(40, 20);
         if (this.heroA == this.heroB) {
            loadHeroAssets(this.heroA);
         } else {
            loadHeroAssets(this.heroA);
            loadHeroAssets(this.heroB);
         }

         Actor2 prop;
         if (this.chapter == 0) {
            (prop = ResourceManager.fetchFromPool(36)).posX = 97280;
            prop.posY = 353280;
            (prop = ResourceManager.fetchFromPool(36)).posX = 288768;
            prop.posY = 353280;
         } else if (this.chapter == 1) {
            (prop = ResourceManager.fetchFromPool(41)).posX = 97280;
            prop.posY = 363520;
            prop.setDirection(1);
            (prop = ResourceManager.fetchFromPool(41)).setDirection(1);
            prop.posX = 288768;
            prop.posY = 363520;
         } else if (this.chapter == 2) {
            (prop = ResourceManager.fetchFromPool(43)).posX = 120832;
            prop.posY = 337920;
            prop.setDirection(1);
            (prop = ResourceManager.fetchFromPool(43)).setDirection(1);
            prop.posX = 305152;
            prop.posY = 337920;
            (prop = ResourceManager.fetchFromPool(43)).setDirection(1);
            prop.posX = 151552;
            prop.posY = 266240;
            prop.drawOrder = -1;
            (prop = ResourceManager.fetchFromPool(43)).setDirection(1);
            prop.posX = 274432;
            prop.posY = 266240;
            prop.drawOrder = -1;
         } else if (this.chapter == 3) {
            (prop = ResourceManager.fetchFromPool(45)).setDirection(1);
            prop.posX = -7168;
            prop.posY = 204800;
            (prop = ResourceManager.fetchFromPool(45)).setDirection(-1);
            prop.posX = 433152;
            prop.posY = 204800;
            (prop = ResourceManager.fetchFromPool(46)).setDirection(1);
            prop.posX = 110592;
            prop.posY = 266240;
            (prop = ResourceManager.fetchFromPool(46)).setDirection(1);
            prop.posX = 212992;
            prop.posY = 266240;
            (prop = ResourceManager.fetchFromPool(46)).setDirection(1);
            prop.posX = 315392;
            prop.posY = 266240;
         }

         MainCanvas.getInstance().targetProgress = 108;
         Actor2 playerActor = ResourceManager.fetchFromPool(heroSpriteIndex(this.heroA));
         Actor2 enemyActor = ResourceManager.fetchFromPool(heroSpriteIndex(this.heroB));
         Actor2 playerView = ResourceManager.fetchFromPool(26);
         Actor2 enemyView = ResourceManager.fetchFromPool(26);
         ((Fighter)playerActor).playerControlled = true;
         this.heroes[0] = (Fighter)playerActor;
         this.heroes[1] = (Fighter)enemyActor;
         this.heroes[0].shadow = (Enemy)playerView;
         this.heroes[1].shadow = (Enemy)enemyView;
         ResourceManager.getResource(53);
         ResourceManager.getResource(33);
         ResourceManager.getResource(34);
         ResourceManager.getResource(37);
         ResourceManager.getResource(38);
         ResourceManager.getResource(181);
         ResourceManager.getResource(180);
         ResourceManager.getResource(54);
         ResourceManager.getResource(66);
         ResourceManager.getResource(25);
         ResourceManager.getResource(41);
         ResourceManager.getResource(108);
         ResourceManager.getResource(109);
         ResourceManager.getResource(110);
         ResourceManager.getResource(111);
         ResourceManager.getResource(112);
         ResourceManager.getResource(113);
         ResourceManager.getResource(114);
         ResourceManager.getResource(115);
         ResourceManager.getResource(116);
         ResourceManager.getResource(117);
         ResourceManager.getResource(119);
         ResourceManager.getResource(120);
         ResourceManager.getResource(121);
         ResourceManager.getResource(124);
         ResourceManager.getResource(164);
         ResourceManager.getResource(165);
         getHeroImage(this.heroA, false);
         getHeroImage(this.heroB, false);
         ResourceManager.getResource(110);
         ResourceManager.getResource(152);
         ResourceManager.getResource(157);
         this.leftEffect = new Actor2();
         this.leftEffect.loadImages(new int[]{121, 183, 184});
         this.rightEffect = new Actor2();
         this.rightEffect.loadImages(new int[]{121, 183, 184});
         this.setupBattle(0);
         this.spawnIntroEffect();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void loadHeroAssets(int slot) {
      switch (slot) {
         case 0:
            ResourceManager.fillPool(37, 10);
            break;
         case 1:
            ResourceManager.fillPool(50, 10);
            break;
         case 2:
            ResourceManager.fillPool(47, 20);
            ResourceManager.fillPool(48, 10);
            break;
         case 3:
            ResourceManager.fillPool(42, 20);
            break;
         case 4:
            ResourceManager.fillPool(49, 10);
            break;
         case 5:
            ResourceManager.fillPool(44, 20);
            break;
         default:
            break;
      }

   }

   private static Image getHeroImage(int slot, boolean keep) {
      int id;
      switch (slot) {
         case 0:
            id = 127;
            break;
         case 1:
            id = 128;
            break;
         case 2:
            id = 130;
            break;
         case 3:
            id = 126;
            break;
         case 4:
            id = 125;
            break;
         case 5:
            id = 129;
            break;
         default:
            id = -1;
      }

      return (Image)ResourceManager.loadResource(id, keep);
   }

   public static int heroIndexToSlot(int index) {
      switch (index) {
         case 0:
            return 0;
         case 1:
            return 1;
         case 2:
            return 5;
         case 3:
            return 4;
         case 4:
            return 3;
         case 5:
            return 2;
         default:
            return -1;
      }
   }

   private void setupBattle(int side) {
      this.timer = 0;
      this.subTimer = 0;
      this.resultPending = false;
      this.showTitle = false;
      this.flashing = false;
      this.blinking = false;
      this.flashActive = false;
      this.roundOpening = false;
      this.cutscene = false;
      MainCanvas.getInstance().dialogActive = false;
      this.overlayCount = 0;
      this.fillActive = false;
      this.roundOver = false;
      Actor2.hideMode = 0;
      int offset;
      if (side == 0) {
         offset = -150;
      } else {
         offset = 50;
      }

      this.heroes[0].posX = TileMap.mapPixelWidth / 2 - offset << 10;
      this.heroes[0].posY = TileMap.groundLine << 10;
      this.heroes[1].posX = TileMap.mapPixelWidth / 2 + offset << 10;
      this.heroes[1].posY = TileMap.groundLine << 10;
      this.heroes[0].side = 0;
      this.heroes[1].side = 1;
      this.heroes[0].shadow.attachTo(this.heroes[0]);
      this.heroes[0].shadow.setSequence(0, true, false);
      this.heroes[1].shadow.attachTo(this.heroes[1]);
      this.heroes[1].shadow.setSequence(0, true, false);
      if (this.stage == 2) {
         this.heroes[0].hitPoints = this.savedHitPoints + 20;
         this.heroes[0].chargeTicks = this.savedChargeTicks;
         this.heroes[0].specialCharges = this.savedSpecialCharges;
         if (this.heroes[0].hitPoints > 1000) {
            this.heroes[0].hitPoints = 1000;
         }

         this.heroes[1].initForStage(0);
      } else if (this.progress.round == 0) {
         this.heroes[0].initForStage(0);
         this.heroes[1].initForStage(0);
      } else {
         this.heroes[0].initForStage(1);
         this.heroes[1].initForStage(1);
      }

      this.heroes[0].reset();
      this.heroes[1].reset();
      if (side == 0) {
         this.heroes[0].setDirection(-1);
         this.heroes[1].setDirection(1);
      } else {
         this.heroes[0].setDirection(1);
         this.heroes[1].setDirection(-1);
      }

      if (this.progress.round == 0) {
         this.heroes[0].setState(22);
         this.heroes[1].setState(22);
      } else {
         this.heroes[0].setState(0);
         this.heroes[1].setState(0);
      }

      TileMap.cameraOffset[0] = Math.abs(this.heroes[0].posX - this.heroes[1].posX) >> 1;
      TileMap.cameraOffset[0] += this.heroes[0].posX < this.heroes[1].posX ? this.heroes[0].posX : this.heroes[1].posX;
      TileMap.cameraOffset[1] = Math.abs(this.heroes[0].posY - this.heroes[1].posY) >> 1;
      TileMap.cameraOffset[1] += this.heroes[0].posY < this.heroes[1].posY ? this.heroes[0].posY : this.heroes[1].posY;
      TileMap.camera.moveX(TileMap.cameraOffset[0] >> 10, 5, 10, true);
      TileMap.camera.moveY(TileMap.cameraOffset[1] >> 10, 5, 10, true);
      TileMap.camera.update();
      if (side == 0) {
         this.beginBattle();
      } else if (this.progress.round == 0 && this.stage == 0) {
         MainCanvas.getInstance().startDialog(this.heroA, this.heroB);
      } else {
         this.enableBattle();
      }

      ResourceLoader.setTimer(99);
      ResourceLoader.stopAll();
   }

   public final void unloadScene() {
      try {
         this.savedHitPoints = this.heroes[0].hitPoints;
         this.savedChargeTicks = this.heroes[0].chargeTicks;
         this.savedSpecialCharges = this.heroes[0].specialCharges;
         this.leftEffect = null;
         this.rightEffect = null;
         ResourceManager.releasePool();
         ResourceManager.reset();
         ResourceManager.clearAllResources();
         MainCanvas.getInstance().drawer.unload();
      } catch (Exception e) {
         System.out.println("delete scene err: " + e);
      }

      System.out.println("delete scene!!");
   }

   private void renderTopBar(Renderer renderer, Graphics graphics) {
      this.renderStatusIcons(renderer, graphics);
   }

   private void renderBottomBar(Renderer renderer, Graphics graphics) {
      this.renderHealthBars(renderer, graphics);
   }

   private void renderHealthBars(Renderer renderer, Graphics graphics) {
      Image barBack = (Image)ResourceManager.loadResource(115, true);
      Image chargeBar = (Image)ResourceManager.loadResource(116, true);
      Image recoilBar = (Image)ResourceManager.loadResource(117, true);
      Image chargeDigits = (Image)ResourceManager.loadResource(119, true);
      drawSprite(renderer, graphics, barBack, 144, 290, 0, 0, true);
      drawSprite(renderer, graphics, barBack, 144, 290, 0, 0, false);
      if (this.heroes[0].recoilTimer > 0) {
         int width = this.heroes[0].recoilTimer * 67 / 1000;
         if (MainCanvas.frameCount % 2 == 0) {
            drawSpriteClipped(renderer, graphics, recoilBar, 144, 290, 2, 11, true, 0, 0, width, chargeBar.getHeight());
         }
      } else {
         drawSpriteClipped(renderer, graphics, chargeBar, 144, 290, 2, 11, true, 0, 0, this.heroes[0].chargeTicks * 67 / 100, chargeBar.getHeight());
      }

      if (this.heroes[1].recoilTimer > 0) {
         int width = this.heroes[1].recoilTimer * 67 / 1000;
         if (MainCanvas.frameCount % 2 == 0) {
            drawSpriteClipped(renderer, graphics, recoilBar, 144, 290, 2, 11, false, 67 - width, 0, width, chargeBar.getHeight());
         }
      } else {
         int width = this.heroes[1].chargeTicks * 67 / 100;
         drawSpriteClipped(renderer, graphics, chargeBar, 144, 290, 2, 11, false, 67 - width, 0, width, chargeBar.getHeight());
      }

      if (this.lastLeftCharges != this.heroes[0].specialCharges) {
         this.lastLeftCharges = this.heroes[0].specialCharges;
         this.leftChargesText = "" + this.heroes[0].specialCharges;
      }

      if (this.lastRightCharges != this.heroes[1].specialCharges) {
         this.lastRightCharges = this.heroes[1].specialCharges;
         this.rightChargesText = "" + this.heroes[1].specialCharges;
      }

      ResourceLoader.drawLabel(graphics, 5, 294, 20, chargeDigits, this.leftChargesText);
      ResourceLoader.drawLabel(graphics, 217, 294, 20, chargeDigits, this.rightChargesText);
      if (this.heroes[0].recoilTimer > 0) {
         this.leftEffect.posX = 20480;
         this.leftEffect.posY = 319 << 10;
         this.leftEffect.renderAt(renderer);
         this.leftEffect.tick();
      }

      if (this.heroes[1].recoilTimer > 0) {
         this.rightEffect.posX = 227328;
         this.rightEffect.posY = 319 << 10;
         this.rightEffect.renderAt(renderer);
         this.rightEffect.tick();
      }

   }

   private void renderStatusIcons(Renderer renderer, Graphics graphics) {
      Image frame = (Image)ResourceManager.loadResource(108, true);
      Image nameStrip = (Image)ResourceManager.loadResource(110, true);
      Image timerBack = (Image)ResourceManager.loadResource(109, true);
      Image hpBar = (Image)ResourceManager.loadResource(111, true);
      Image powerBar = (Image)ResourceManager.loadResource(112, true);
      Image staminaBar = (Image)ResourceManager.loadResource(114, true);
      Image timerDigits = (Image)ResourceManager.loadResource(120, true);
      Image roundMark = (Image)ResourceManager.loadResource(113, true);
      Image leftPortrait = getHeroImage(this.heroA, true);
      Image rightPortrait = getHeroImage(this.heroB, true);
      graphics.drawImage(timerBack, 120, 3, 17);
      ResourceLoader.drawLabel(graphics, 100, 8, 20, timerDigits, ResourceLoader.getRemainingTime() < 10 ? "0" + ResourceLoader.getRemainingTime() : "" + ResourceLoader.getRemainingTime());
      graphics.drawImage(frame, 121, 0, 20);
      renderer.drawPart(frame, 0, 0, frame.getWidth(), frame.getHeight(), 2, 119, 0, 24);
      if (this.progress.wins < 2) {
         drawSpriteClipped(renderer, graphics, roundMark, 0, 0, 4, 44, false, 0, 0, roundMark.getWidth(), roundMark.getHeight());
      }

      if (this.progress.wins < 1) {
         drawSpriteClipped(renderer, graphics, roundMark, 0, 0, 17, 48, false, 0, 0, roundMark.getWidth(), roundMark.getHeight());
      }

      if (this.progress.losses < 2) {
         drawSpriteClipped(renderer, graphics, roundMark, 0, 0, 4, 44, true, 0, 0, roundMark.getWidth(), roundMark.getHeight());
      }

      if (this.progress.losses < 1) {
         drawSpriteClipped(renderer, graphics, roundMark, 0, 0, 17, 48, true, 0, 0, roundMark.getWidth(), roundMark.getHeight());
      }

      graphics.drawImage(leftPortrait, 25, 26, 3);
      graphics.drawImage(rightPortrait, 215, 26, 3);
      ResourceLoader.drawFrame(renderer, graphics, 50, 23, 20, nameStrip, heroIndexToSlot(this.heroA), 6, 1);
      ResourceLoader.drawFrame(renderer, graphics, 190, 23, 24, nameStrip, heroIndexToSlot(this.heroB), 6, 1);
      int leftPower = this.heroes[0].displayedHitPoints;
      int rightPower = this.heroes[1].displayedHitPoints;
      int leftWidth = leftPower * 84 / 1000;
      int rightWidth = rightPower * 84 / 1000;
      drawSpriteClipped(renderer, graphics, powerBar, 121, 0, 2, 44, true, 0, 0, leftWidth, powerBar.getHeight());
      drawSpriteClipped(renderer, graphics, powerBar, 121, 0, 2, 44, false, 84 - rightWidth, 0, rightWidth, powerBar.getHeight());
      int leftHp = this.heroes[0].hitPoints;
      int rightHp = this.heroes[1].hitPoints;
      leftWidth = leftHp * 84 / 1000;
      rightWidth = rightHp * 84 / 1000;
      drawSpriteClipped(renderer, graphics, hpBar, 121, 0, 2, 44, true, 0, 0, leftWidth, hpBar.getHeight());
      drawSpriteClipped(renderer, graphics, hpBar, 121, 0, 2, 44, false, 84 - rightWidth, 0, rightWidth, hpBar.getHeight());
      int leftStamina = this.heroes[0].stamina;
      int rightStamina = this.heroes[1].stamina;
      leftWidth = leftStamina * 28 / 10000;
      rightWidth = rightStamina * 28 / 10000;
      drawSpriteClipped(renderer, graphics, staminaBar, 121, 0, 42, 44, true, 0, 0, leftWidth, staminaBar.getHeight());
      drawSpriteClipped(renderer, graphics, staminaBar, 121, 0, 42, 44, false, 28 - rightWidth, 0, rightWidth, staminaBar.getHeight());
   }

   private static void drawSprite(Renderer renderer, Graphics graphics, Image image, int x, int y, int dx, int dy, boolean mirrored) {
      if (!mirrored) {
         graphics.drawImage(image, x + dx, y + dy, 20);
      } else {
         renderer.drawPart(image, 0, 0, image.getWidth(), image.getHeight(), 2, 240 - (x + dx), y + dy, 24);
      }
   }

   private static void drawSpriteClipped(Renderer renderer, Graphics graphics, Image image, int x, int y, int dx, int dy, boolean mirrored,
                                         int clipX, int clipY, int clipWidth, int clipHeight) {
      if (!mirrored) {
         graphics.setClip(x + dx + clipX, y + dy + clipY, clipWidth, clipHeight);
         graphics.drawImage(image, x + dx, y + dy, 20);
      } else {
         renderer.drawPart(image, image.getWidth() - clipWidth, 0, clipWidth, image.getHeight(), 2, 240 - (x + dx) - (image.getWidth() - clipWidth), y + dy,
                           24);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   private void spawnIntroEffect() {
      this.mode = 10;
      this.outroCounter = 0;
      this.introEffect = new Actor2();
      this.introEffect.gravity = 0;
      this.introEffect.posX = 122880;
      this.introEffect.posY = 163840;
      this.introEffect.loadImages(new int[]{175, 176, 177});
      getHeroIcon(this.heroA);
      getHeroIcon(this.heroB);
      this.heroes[0].velX = 0;
      this.heroes[1].velX = 0;
   }

   private static Image getHeroIcon(int slot) {
      Image icon = null;
      switch (slot) {
         case 0:
            icon = (Image)ResourceManager.getResource(135);
            break;
         case 1:
            icon = (Image)ResourceManager.getResource(133);
            break;
         case 2:
            icon = (Image)ResourceManager.getResource(136);
            break;
         case 3:
            icon = (Image)ResourceManager.getResource(131);
            break;
         case 4:
            icon = (Image)ResourceManager.getResource(132);
            break;
         case 5:
            icon = (Image)ResourceManager.getResource(134);
      }

      return icon;
   }

   private void renderIntroEffect(Renderer renderer, Graphics graphics) {
      MainCanvas.getInstance().renderFrame(renderer, graphics);
      this.introEffect.renderAt(renderer);
      Image leftIcon = getHeroIcon(this.heroA);
      Image rightIcon = getHeroIcon(this.heroB);
      graphics.drawImage(leftIcon, 70, 160, 10);
      graphics.drawImage(rightIcon, 170, 160, 6);
      getHeroIcon(this.heroB);
      getHeroIcon(this.heroB);
      if (this.outroCounter == 19) {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 240, 320);
      }

   }

   private void updateIntroEffect() {
      this.introEffect.tick();
      ++this.outroCounter;
      if (this.outroCounter > 20) {
         this.introEffect.release();
         this.introEffect = null;
         if (this.outroEffect != null) {
            this.outroEffect.release();
         }

         this.outroEffect = null;
         this.mode = 0;
         this.beginBattle();
      }

   }

   private void beginBattle() {
      this.cutscene = true;
      Fighter.isFrozen = true;
      this.heroes[0].velX = -15360;
      this.heroes[1].velX = 15360;
      this.heroes[0].setSequence(5, true, true);
      this.heroes[1].setSequence(5, true, true);
      Actor2.edgeClamp = false;
      Actor2.collisionEnabled = false;
      this.timer = 0;
   }

   private void updateEntrance() {
      if (this.timer == 0 && this.heroes[0].posX - this.heroes[1].posX < 10240) {
         Animation2 clash;
         (clash = ResourceManager.fetchFromPool(10)).posX = TileMap.mapPixelWidth / 2 << 10;
         clash.posY = TileMap.groundLine - 30 << 10;
         ++this.timer;
         this.startFill(1, 16777215);
         MainCanvas.startHitStop(0);
      }

      if (this.heroes[0].posX <= TileMap.mapPixelWidth / 2 - 50 << 10) {
         this.cutscene = false;
         this.heroes[0].posX = TileMap.mapPixelWidth / 2 - 50 << 10;
         this.heroes[1].posX = TileMap.mapPixelWidth / 2 + 50 << 10;
         if (this.progress.round == 0 && this.stage == 0) {
            MainCanvas.getInstance().startDialog(this.heroA, this.heroB);
         } else {
            this.enableBattle();
         }

         this.heroes[0].setDirection(1);
         this.heroes[1].setDirection(-1);
         this.heroes[0].velX = 0;
         this.heroes[1].velX = 0;
         if (this.progress.round == 0) {
            this.heroes[0].setState(22);
            this.heroes[1].setState(22);
         } else {
            this.heroes[0].setSequence(0, true, true);
            this.heroes[1].setSequence(0, true, true);
         }
      }

   }

   public final void enableBattle() {
      if (this.stage != 2 && this.stage != 5) {
         this.timer = 0;
      } else {
         this.timer = 25;
      }

      this.subTimer = 0;
      this.roundOpening = true;
      Fighter.isFrozen = true;
      Actor2.edgeClamp = true;
      Actor2.collisionEnabled = true;
   }

   private void renderStartBanner(Renderer renderer, Graphics graphics) {
      Image banner;
      if (this.timer > 30) {
         if ((banner = (Image)ResourceManager.loadResource(124, true)) == null) {
            return;
         }

         ResourceLoader.drawFrame(renderer, graphics, 240 - banner.getWidth() >> 1, 160, 36, banner, 0, 2, 1);
      } else if (this.timer > 5 && this.stage != 2 && this.stage != 5) {
         int round = this.progress.round;
         if ((banner = (Image)ResourceManager.loadResource(33, true)) == null) {
            return;
         }

         ResourceLoader.drawFrame(renderer, graphics, 240 - banner.getWidth() / 3 >> 1, 160, 36, banner, round, 3, 0);
      }

   }

   private void updateRoundOpening() {
      if (this.timer > 50) {
         Fighter.isFrozen = false;
         this.roundOpening = false;
         MainCanvas.resetKeys();
         ResourceLoader.startTimer();
      }

      if ((this.timer == 20 || this.timer == 40) && this.progress.round == 0) {
         this.heroes[0].setState(0);
         this.heroes[1].setState(0);
      }

      ++this.timer;
   }

   public final void endRound() {
      this.timer = 0;
      this.subTimer = 0;
      this.resultPending = true;
      Fighter.isFrozen = true;
   }

   private void renderResult(Renderer renderer, Graphics graphics) {
      Image banner;
      if (this.subTimer == 0) {
         if (this.timer > 30) {
            if (this.heroes[0].hitPoints > this.heroes[1].hitPoints) {
               this.winner = 0;
            } else if (this.heroes[0].hitPoints < this.heroes[1].hitPoints) {
               this.winner = 1;
            } else if (this.heroes[0].hitPoints == this.heroes[1].hitPoints) {
               this.winner = 2;
            }

            if ((banner = (Image)ResourceManager.loadResource(25, true)) != null) {
               ResourceLoader.drawFrame(renderer, graphics, 240 - banner.getWidth() / 3 >> 1, 160, 36, banner, this.winner, 3, 0);
            }

            this.subTimer = 1;
            this.timer = 0;
         }
      } else if (this.subTimer == 1) {
         if ((banner = (Image)ResourceManager.loadResource(25, true)) == null) {
            return;
         }

         ResourceLoader.drawFrame(renderer, graphics, 240 - banner.getWidth() / 3 >> 1, 160, 36, banner, this.winner, 3, 0);
      }

   }

   private void updateResult() {
      if (ResourceManager.isHitStopOver()) {
         if (this.subTimer == 1) {
            if (this.timer > 40) {
               if (stage == 1) {
                  if (progress.advance() == 0 || progress.advance() == 1) {
                     resultAction = 4;
                     startResultAnim();
                  } else {
                     resultAction = 0;
                     startResultAnim();
                     if (winner != 2) {
                        ++progress.round;
                     }
                  }
               } else if (stage == 6) {
                  resultAction = 5;
                  startResultAnim();
               } else if (progress.advance() == 0) {
                  if (stage == 0) {
                     ++stageReached;
                  }
                  resultAction = 1;
                  score += 2000;
                  ++kills;
                  startResultAnim();
               } else if (progress.advance() == 1) {
                  resultAction = 3;
                  startResultAnim();
               } else if (progress.advance() == 2) {
                  ++stageReached;
                  score += 2000;
                  ++kills;
                  resultAction = 2;
                  startResultAnim();
               } else {
                  score += 2000;
                  resultAction = 0;
                  startResultAnim();
                  if (winner != 2) {
                     ++progress.round;
                  }
               }

               ++this.subTimer;
            } else if (this.timer == 10) {
               if (this.heroes[0].hitPoints > this.heroes[1].hitPoints) {
                  this.winner = 0;
               } else if (this.heroes[0].hitPoints < this.heroes[1].hitPoints) {
                  this.winner = 1;
               } else if (this.heroes[0].hitPoints == this.heroes[1].hitPoints) {
                  this.winner = 2;
               }

               switch (this.winner) {
                  case 0:
                     ++this.progress.wins;
                     this.heroes[0].setState(13);
                     break;
                  case 1:
                     ++this.progress.losses;
                     this.heroes[1].setState(13);
                     break;
                  case 2:
                     if (this.stage == 2) {
                        ++this.progress.losses;
                     }
               }
            }
         }

         ++this.timer;
      }
   }

   private static void drawDamageText(Graphics graphics, int x, int y, boolean leftSide, String text, Fighter fighter) {
      Image normalDigits = (Image)ResourceManager.loadResource(181, true);
      Image flashDigits = (Image)ResourceManager.loadResource(180, true);
      Image suffix = (Image)ResourceManager.loadResource(38, true);
      int textWidth = 24 * text.length();
      int totalWidth = textWidth + suffix.getWidth();
      if (!leftSide) {
         x -= totalWidth;
      }

      ResourceLoader.drawLabel(graphics, x, y, 20, fighter.hitFlash ? flashDigits : normalDigits, text);
      graphics.drawImage(suffix, x + textWidth, y, 20);
      fighter.hitFlash = false;
   }

   private void startResultAnim() {
      this.transition = true;
      switch (this.transitionType) {
         case 0:
            this.transitionSize = 0;
            this.transitionPos = 30;
            this.transitionStep = 340 / this.transitionPos;
         default:
      }
   }

   private void renderAnimBars(Graphics graphics) {
      switch (this.transitionType) {
         case 0:
            graphics.setColor(0);
            for (int i = 0; i < this.transitionPos + 3; ++i) {
               graphics.fillRect(0, 0 + i * this.transitionStep, 240, this.transitionSize);
            }
            break;
         default:
      }
   }

   private void updateAnimBars() {
      switch (this.transitionType) {
         case 0:
            if (this.transitionSize > this.transitionStep) {
               this.finishResultAction();
            }

            ++this.transitionSize;
         default:
      }
   }

   private void finishResultAction() {
      this.transition = false;
      switch (this.resultAction) {
         case 0:
            this.resultPending = false;
            this.setupBattle(1);
            return;
         case 1:
            this.resultPending = false;
            this.progress.wins = 0;
            this.progress.losses = 0;
            this.progress.round = 0;
            this.unloadScene();
            this.startLevel();
            return;
         case 2:
            this.resultPending = false;
            this.progress.wins = 0;
            this.progress.losses = 0;
            this.progress.round = 0;
            this.unloadScene();
            MainCanvas.getInstance().openEpilogue();
            return;
         case 3:
            this.resultPending = false;
            this.progress.wins = 0;
            this.progress.losses = 0;
            this.progress.round = 0;
            this.unloadScene();
            if (this.stage != 0 && this.stage != 2) {
               MainCanvas.getInstance().openMainMenu(0, 0);
            } else {
               this.startEnding();
            }

            return;
         case 4:
            this.resultPending = false;
            this.progress.wins = 0;
            this.progress.losses = 0;
            this.progress.round = 0;
            this.unloadScene();
            this.startGame();
            return;
         case 5:
            this.resultPending = false;
            this.progress.wins = 0;
            this.progress.losses = 0;
            this.progress.round = 0;
            this.unloadScene();
            MainCanvas.getInstance().openMainMenu(0, 0);
         default:
      }
   }

   private static void fillRed(Graphics graphics) {
      graphics.setColor(16711680);
      graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
   }

   public final void startRedFlash(int duration) {
      if (!this.flashActive) {
         ++this.overlayCount;
         Actor2.hideMode = 1;
         this.flashDuration = duration;
         this.flashCounter = 0;
         this.flashActive = true;
      }
   }

   private void renderFlash(Graphics graphics) {
      if (this.flashCounter % 2 == 0) {
         graphics.setColor(16711680);
         graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
      } else {
         graphics.setColor(16777215);
         graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
      }
   }

   private void updateFlash() {
      if (this.flashCounter++ > this.flashDuration) {
         this.flashActive = false;
         --this.overlayCount;
         if (this.overlayCount < 0) {
            this.overlayCount = 0;
         }

         if (this.overlayCount == 0) {
            Actor2.hideMode = 0;
         }
      }

   }

   public final void startBlink() {
      if (!this.blinking) {
         this.blinkCounter = 0;
         this.blinking = true;
      }
   }

   private static void fillWhite(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
   }

   private void updateBlink() {
      if (this.blinkCounter++ > 0) {
         this.blinking = false;
      }

   }

   public final void startFill(int duration, int color) {
      ++this.overlayCount;
      Actor2.hideMode = 1;
      this.fillColor = color;
      this.fillDuration = duration;
      this.fillCounter = 0;
      this.fillActive = true;
   }

   public final void startCooldownFill(int color) {
      ++this.overlayCount;
      this.fillColor = color;
      this.fillDuration = -1;
      this.fillCounter = 0;
      this.fillActive = true;
   }

   private void renderFill(Graphics graphics) {
      graphics.setColor(this.fillColor);
      graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
      graphics.fillRect(TileMap.offsetX, TileMap.offsetY, 240, 320);
   }

   private void updateFill() {
      // a duration of -1 keeps the fill until stopFill()
      if (this.fillCounter++ > this.fillDuration && this.fillDuration != -1) {
         this.fillActive = false;
         --this.overlayCount;
         if (this.overlayCount < 0) {
            this.overlayCount = 0;
         }

         if (this.overlayCount == 0) {
            Actor2.hideMode = 0;
         }
      }

   }

   public final void stopFill() {
      this.overlayCount = 0;
      this.fillActive = false;
      if (this.overlayCount == 0) {
         Actor2.hideMode = 0;
      }

   }

   public final void startCooldown(int index, int limit, int value) {
      if (!this.overlayActive[index]) {
         this.overlayActive[index] = true;
         this.overlayTimers[index] = 0;
         this.overlayLimits[index] = limit;
         this.overlayValues[index] = value;
      }

   }

   private void tickCooldown(int index) {
      ++this.overlayTimers[index];
      if (this.overlayTimers[index] > 4) {
         this.overlayActive[index] = false;
      }

   }

   private void renderOverlays(Graphics graphics) {
      if (this.showTitle) {
         this.renderBackground(graphics);
      }

      if (this.flashing) {
         fillRed(graphics);
      }

      if (this.blinking) {
         fillWhite(graphics);
      }

      if (this.flashActive) {
         this.renderFlash(graphics);
      }

      if (this.fillActive) {
         this.renderFill(graphics);
      }

   }

   private void updateOverlays() {
      if (this.showTitle) {
         this.updateFade();
      }

      if (this.blinking) {
         this.updateBlink();
      }

      if (this.flashActive) {
         this.updateFlash();
      }

      if (this.fillActive) {
         this.updateFill();
      }

      for (int i = 0; i < this.overlayActive.length; ++i) {
         if (this.overlayActive[i]) {
            this.tickCooldown(i);
         }
      }

      MainCanvas.getInstance().drawer.advanceAnim();
   }

   public final void openMenu() {
      this.menuCursor = 0;
      this.mode = 2;
      MainCanvas.resetKeys();
   }

   private void renderMenu(Renderer renderer, Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      MainCanvas.drawMapFrame(graphics, 0, 60, 240, 200);
      Image items = (Image)ResourceManager.loadResource(152, true);
      int y = 160 - ((items.getHeight() / 4 + 10) * 5 - 10 >> 1);
      y += 20;
      Image pointer = (Image)ResourceManager.loadResource(157, true);

      for (int i = 0; i < 4; ++i) {
         int itemY = y + i * (items.getHeight() / 4 + 10);
         if (i == this.menuCursor) {
            graphics.setClip(240 - items.getWidth() - 60 >> 1, itemY - 20, MainCanvas.getInstance().slideOffset, 100);
         }

         graphics.setClip(0, 0, 240, 320);
         renderMenuItem(renderer, graphics, i, itemY, i == this.menuCursor);
         if (i == this.menuCursor) {
            graphics.drawImage(pointer, 240 - items.getWidth() - 80 >> 1, itemY - 5, 20);
         }
      }

   }

   private static void renderMenuItem(Renderer renderer, Graphics graphics, int index, int y, boolean selected) {
      Image items = (Image)ResourceManager.loadResource(152, true);
      ResourceLoader.drawFrame(renderer, graphics, 240 - items.getWidth() >> 1, y, 20, items, index, 4, 1);
   }

   private void updateMenu() {
      if (MainCanvas.getInstance().slideOffset < 240) {
         MainCanvas.getInstance().slideOffset += 40;
      }

      switch (MainCanvas.pollKey(0)) {
         case 1:
         case 3:
            if (this.menuCursor > 0) {
               --this.menuCursor;
               MainCanvas.getInstance().slideOffset = 0;
            }
            break;
         case 2:
         case 4:
            if (this.menuCursor < 3) {
               ++this.menuCursor;
               MainCanvas.getInstance().slideOffset = 0;
            }
            break;
         case 5:
         case 6:
         case 53:
            switch (this.menuCursor) {
               case 0:
                  this.mode = 0;
                  return;
               case 1:
                  MainCanvas.getInstance().openOptions();
                  return;
               case 2:
                  MainCanvas.getInstance().openPopup(0, MainCanvas.getInstance().screenState);
                  MainCanvas.getInstance().dirty = true;
                  return;
               case 3:
                  this.unloadScene();
                  MainCanvas.getInstance().openMainMenu(0, MainCanvas.FLAG_TITLE | MainCanvas.FLAG_RELEASE);
               default:
                  return;
            }
         default:
            break;
         case 7:
            this.mode = 0;
      }

   }

   public final void loadSaveData() {
      int[] defaults = new int[]{0, 0, 1, 0};
      this.clearSave();
      if (this.saveStore.load() == null) {
         this.saveStore.writeInts(defaults);
         this.saveStore.save();
      }

   }

   public final int loadSaveValue(int index) {
      return this.saveStore.load()[index];
   }

   public final void storeSaveValue(int index, int value) {
      int[] values = this.saveStore.load();
      values[index] = value;
      this.saveStore.writeInts(values);
   }

   public final void saveInBackground() {
      (new Thread() {
         public final void run() {
            GameCanvas.getSaveStore(GameCanvas.this).save();
         }
      }).start();
   }

   private void clearSave() {
      this.saveStore.clearRecords();
   }

   private void startEnding() {
      this.mode = 9;
      this.creditsY = 320;
      this.timer = 0;
   }

   private void renderEnding(Renderer renderer, Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      MainCanvas.getInstance().renderFrame(renderer, graphics);
      switch (this.timer) {
         case 0:
         case 1:
            ResourceLoader.drawParagraph(graphics, this.endingText, 10, this.creditsY, 210, 400, 0, 5);
            break;
         case 2:
            graphics.setColor(0);
            graphics.drawString("游戏结束", 120, 160, 33);
            break;
         default:
      }

   }

   private void updateEnding() {
      switch (this.timer) {
         case 0:
            this.creditsY -= 5;
            if (this.creditsY < 45) {
               this.creditsY = 45;
               this.timer = 1;
               this.subTimer = 0;
            }
            break;
         case 1:
            if (this.subTimer++ >= 30) {
               this.timer = 2;
               this.subTimer = 0;
            }
            break;
         case 2:
            if (this.subTimer++ >= 40) {
               if (this.progress.useRandom) {
                  MainCanvas.getInstance().openRanking();
               } else {
                  MainCanvas.getInstance().openMainMenu(0, 0);
               }
            }
         default:
      }

   }

   public static RecordSaver getSaveStore(GameCanvas canvas) {
      return canvas.saveStore;
   }

   private void initRc4Key(byte[] key) {
      for (int i = 0; i < 256; ++i) {
         this.rc4State[i] = (byte)i;
      }

      int j = 0;

      for (int i = 0; i < 256; ++i) {
         j = j + this.rc4State[i] + key[i % key.length] & 255;
         byte swap = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = swap;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int length = bytes.length;
         while (length > 0) {
            --length;
            hash = hash * 147 ^ bytes[length];
         }
         return hash;
      } catch (Exception e) {
         return hash;
      }
   }

   public static long currentTime() {
      return ready >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class cls, String name) {
      if (ready >= 1) {
         if (cls != null) {
            return cls.getResourceAsStream(name);
         } else {
            if (!name.startsWith("/")) {
               name = "/" + name;
            }

            return "".getClass().getResourceAsStream(name);
         }
      } else {
         return null;
      }
   }

   private String decodeString(String text) {
      char[] ch = new char[text.length()];
      text.getChars(0, text.length(), ch, 0);
      int l = '\u0000';

      for (int i = 0; i < ch.length; ++i) {
         ch[i] = (char)(ch[i] - 1 ^ l++);
      }

      return new String(ch);
   }

   private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
      int i = this.rc4I;
      int j = this.rc4J;

      for (int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.rc4State[i] & 255;
         byte temp = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = temp;
         output[outOffset + n] = (byte)(input[inOffset + n] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   private final void initSha1() {
      this.hashA = 1732584193;
      this.hashB = -271733879;
      this.hashC = -1732584194;
      this.hashD = 271733878;
      this.hashE = 0;
      this.byteCount = 0L;
      this.bufferLength = 0;
      this.hashE = -1009589776;
      this.blockBuffer = new byte[64];
      this.wordBuffer = new int[80];
   }

   private static void writeInt(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   private void sha1Block(byte[] block, int offset) {
      int[] w = this.wordBuffer;

      int index;
      for (index = 0; index < 16; ++index) {
         w[index] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         offset += 4;
      }

      for (int t = 16; t < 80; ++t) {
         int mix = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
         w[t] = mix << 1 | mix >>> 31;
      }

      int a = this.hashA;
      int b = this.hashB;
      int c = this.hashC;
      int d = this.hashD;
      int e = this.hashE;

      int round;
      for (round = 0; round < 20; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for (; round < 40; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for (; round < 60; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for (; round < 80; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.hashA += a;
      this.hashB += b;
      this.hashC += c;
      this.hashD += d;
      this.hashE += e;
      this.byteCount += 512L;
   }

   private final void sha1Finish(byte[] output, int offset) {
      byte[] block = this.blockBuffer;
      if (block != null) {
         int pos = this.bufferLength;
         long bits = this.byteCount + (pos << 3);
         block[pos++] = -128;
         if (pos > 56) {
            while (pos < 64) {
               block[pos++] = 0;
            }

            this.sha1Block(block, 0);
            pos = 0;
         }

         while (pos < 56) {
            block[pos++] = 0;
         }

         writeInt(block, 56, (int)(bits >> 32));
         writeInt(block, 60, (int)bits);
         this.sha1Block(block, 0);
         this.blockBuffer = null;
         this.wordBuffer = null;
      }

      writeInt(output, offset, this.hashA);
      writeInt(output, offset + 4, this.hashB);
      writeInt(output, offset + 8, this.hashC);
      writeInt(output, offset + 12, this.hashD);
      writeInt(output, offset + 16, this.hashE);
   }

   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Finish(digest, 0);
      return digest;
   }

   private final void sha1Update(byte[] input, int offset, int length) {
      int fill;
      if (this.bufferLength > 0 && length >= (fill = 64 - this.bufferLength)) {
         System.arraycopy(input, offset, this.blockBuffer, this.bufferLength, fill);
         this.sha1Block(this.blockBuffer, 0);
         this.bufferLength = 0;
         offset += fill;
         length -= fill;
      }

      while (length >= 64) {
         this.sha1Block(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.blockBuffer, this.bufferLength, length);
      this.bufferLength += length;
   }

   public static Displayable currentDisplayable() {
      return Display.getDisplay(midlet).getCurrent() == null ? null : (ready < 1 ? null : Display.getDisplay(midlet).getCurrent());
   }

   private void incrementReady() {
      ++ready;
   }

   private static int readInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   // RC4 payload keyed by SHA-1 of the header and key, followed by a SHA-1 check value
   private byte[] decryptData(byte[] key, byte[] input) {
      int length = input.length;
      if (length >= 36 && input[0] == this.headerTag) {
         this.initSha1();
         this.sha1Update(input, 1, 7);
         this.sha1Update(key, 0, key.length);
         this.initRc4Key(this.sha1Digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(input, 8, plain, 0, length - 8);
         this.initSha1();
         this.sha1Update(input, 0, 8);
         this.sha1Update(plain, 0, length - 28);
         byte[] check = this.sha1Digest();

         for (int n = 0; n < 20; ++n) {
            if (check[n] != plain[length - 28 + n]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readInt(plain, 0);
         int marker = readInt(plain, 4);
         byte[] result = new byte[size];
         if (marker == -1) {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadPackedData() {
      try {
         byte[] key = new byte[16];
         System.arraycopy(this.decodeString("8h;g3g67").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.decodeString("6cef4b3e").getBytes(), 0, key, 8, 8);
         return this.decryptData(key, packedData);
      } catch (Exception e) {
      }
      return null;
   }

   private void initAssets() {
      try {
         packedData = this.loadPackedData();
         int offset = 0;

         for (int n = 0; n < stringTable.length; ++n) {
            stringTable[n] = new StringBuffer().append("").append((packedData[offset] & 255) << 24 | (packedData[offset + 1] & 255) << 16 | (packedData[offset + 2] & 255) << 8 | packedData[offset + 3] & 255).toString();
            offset += 4;
         }

         this.splashImage = Image.createImage(packedData, 80, packedData.length - 80);
         packedData = null;
         if (this.splashImage == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         packedData = null;
         midlet.notifyDestroyed();
      }
   }

   public void notifyMidlet() throws Exception {
      ((GameMIDlet)midlet).startGame();
      ((GameMIDlet)midlet).continueGame();
   }

   private void tick() {
   }

   public GameCanvas(MIDlet midletInstance) {
      this.frameDelay = 64;
      this.totalRunTime = 2048L;
      elapsedTime = 0L;
      midlet = midletInstance;
      this.initAssets();
      ((Canvas)this).setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public void run() {
      while(elapsedTime < this.totalRunTime) {
         if (((Displayable)this).isShown()) {
            long startTime = System.currentTimeMillis();
            this.tick();
            ((Canvas)this).repaint();
            ((Canvas)this).serviceRepaints();
            int frameTime = (int)(System.currentTimeMillis() - startTime);
            if (frameTime < this.frameDelay) {
               try {
                  Thread.sleep((long)(this.frameDelay - frameTime));
               } catch (Exception e) {
               }

               elapsedTime += (long)this.frameDelay;
            } else {
               elapsedTime += (long)this.frameDelay;
            }
         }
      }

      this.incrementReady();

      try {
         this.notifyMidlet();
      } catch (Exception e) {
      }

   }

   public void startThread() {
      (new Thread(this)).start();
   }

   public void paint(Graphics graphics) {
      if (ready < 1) {
         if (this.paintCount < 20) {
            stringTable[this.paintCount] = this.decodeString(stringTable[this.paintCount]);
            ++this.paintCount;
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, ((Canvas)this).getWidth(), ((Canvas)this).getHeight());
         graphics.setColor(16777215);
         if (this.splashImage != null) {
            graphics.drawImage(this.splashImage, ((Canvas)this).getWidth() / 2, ((Canvas)this).getHeight() / 2, 3);
         }

      }
   }

   public static boolean checkHash14() {
      return expectedHash14 != hashString(stringTable[14]) - elapsedTime;
   }

   public static boolean checkHash10() {
      return expectedHash10 != hashString(stringTable[10]) - elapsedTime;
   }

   public static boolean checkHash8() {
      return expectedHash8 != hashString(stringTable[8]) - elapsedTime;
   }
}
