package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Each test starts from a freshly reset phone, so state set here never leaks into another test.
 */
@RunWith(Phone.Fresh.class)
public class RulesTest {
  @Test
  public void theStoryFacesItsFiveOpponentsInOrderBestOfThree() throws Exception {
    Phone.start();
    Selector selector = MainCanvas.session.progress;
    MainCanvas.session.stage = 0;
    selector.configure(0, 3);
    // Story mode fights these five heroes in this fixed order, so the first pick is 5.
    assertArrayEquals(new int[] { 5, 4, 1, 2, 0 }, selector.order);
    assertEquals(5, selector.pick());
    selector.wins = 1;
    selector.losses = 1;
    // A result of -1 means the match is still open: at 1–1 in best of three, neither side has
    // reached two.
    assertEquals(-1, selector.advance());
    selector.wins = 2;
    // A result of 0 means this opponent is beaten, and the next pick moves on to the next entry in
    // the order.
    assertEquals(0, selector.advance());
    assertEquals(4, selector.pick());
    selector.cursor = 4;
    // Winning with the cursor on the last of the five entries returns 2 instead of 0.
    assertEquals(2, selector.advance());
    selector.wins = 0;
    selector.losses = 2;
    // A result of 1 means the match is lost: two losses end it.
    assertEquals(1, selector.advance());
  }

  @Test
  public void survivalTakesOneRoundAHeroAndOneMatchARandomOne() throws Exception {
    Phone.start();
    Selector selector = MainCanvas.session.progress;
    MainCanvas.session.stage = 2;
    MainCanvas.session.score = 5;
    // Configuring a mode also resets the score, even though it was 5 just before.
    selector.configure(2, 0);
    assertEquals(0, MainCanvas.session.score);
    selector.wins = 1;
    // In survival mode one round decides each opponent, and a win moves the cursor on by one.
    assertEquals(0, selector.advance());
    assertEquals(1, selector.cursor);
    selector.wins = 0;
    selector.losses = 1;
    assertEquals(1, selector.advance());

    MainCanvas.session.stage = 1;
    selector.configure(1, 0);
    boolean[] seen = new boolean[6];
    // Every pick is random. With 300 picks, the chance that any of the six heroes never appears is
    // about 6·(5/6)^300, which is negligible.
    for (int i = 0; i < 300; i++) {
      seen[selector.pick()] = true;
    }
    assertArrayEquals(new boolean[] { true, true, true, true, true, true }, seen);
  }

  @Test
  public void theRoundClockCountsGameFramesAndStopsAtZero() {
    // Setting the clock does not start it, so these 40 frames leave it unchanged.
    ResourceLoader.setTimer(2);
    for (int i = 0; i < 40; i++) {
      ResourceLoader.updateTimers();
    }
    assertEquals(2, ResourceLoader.getRemainingTime());
    ResourceLoader.startTimer();
    // The clock loses one second every 20 frames: 19 frames leave it at 2, and the 20th takes it
    // to 1.
    for (int i = 0; i < 19; i++) {
      ResourceLoader.updateTimers();
    }
    assertEquals(2, ResourceLoader.getRemainingTime());
    ResourceLoader.updateTimers();
    assertEquals(1, ResourceLoader.getRemainingTime());
    for (int i = 0; i < 100; i++) {
      ResourceLoader.updateTimers();
    }
    assertEquals(0, ResourceLoader.getRemainingTime());
    // A negative time reads back as 0, just as a clock that has run out stops at 0.
    ResourceLoader.setTimer(-3);
    assertEquals(0, ResourceLoader.getRemainingTime());
    ResourceLoader.setTimer(5);
    // Stopping all timers freezes the clock at its set value.
    ResourceLoader.stopAll();
    for (int i = 0; i < 40; i++) {
      ResourceLoader.updateTimers();
    }
    assertEquals(5, ResourceLoader.getRemainingTime());
  }

  @Test
  public void theRecordSaverKeepsIntsAndClearsThem() throws Exception {
    Phone.start();
    RecordSaver saver = new RecordSaver("rules");
    // Nothing has been saved under this name yet, so load returns null.
    assertNull(saver.load());
    saver.writeInts(new int[] { 7, -2, 100000, 0 });
    saver.save();
    // A second saver with the same name reads what the first one saved.
    assertArrayEquals(new int[] { 7, -2, 100000, 0 }, new RecordSaver("rules").load());
    saver.clearRecords();
    // Clearing keeps the record length and sets every value to 0.
    assertArrayEquals(new int[] { 0, 0, 0, 0 }, new RecordSaver("rules").load());
  }

  @Test
  public void keyQueuesKeepTheLastFourAndIgnoreTheLoadingBar() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    // There are six presses, but only the last four stay queued, oldest first; 50 and 56 are
    // dropped.
    int[] keys = { 50, 56, 52, 54, 53, Phone.SOFT_LEFT };
    for (int i = 0; i < keys.length; i++) {
      canvas.keyPressed(keys[i]);
    }
    assertEquals(3, MainCanvas.pollKey(0));
    assertEquals(4, MainCanvas.pollKey(0));
    assertEquals(5, MainCanvas.pollKey(0));
    assertEquals(6, MainCanvas.pollKey(0));
    assertEquals(0, MainCanvas.pollKey(0));
    // A release goes to queue 1, never to queue 0.
    canvas.keyReleased(53);
    assertEquals(0, MainCanvas.pollKey(0));
    assertEquals(5, MainCanvas.pollKey(1));
    canvas.keyPressed(35);
    MainCanvas.resetKeys();
    assertEquals(0, MainCanvas.pollKey(0));

    // Key presses are ignored while the loading bar of this state change is shown.
    canvas.changeState(10, (byte) 15, MainCanvas.FLAG_TITLE);
    canvas.keyPressed(53);
    assertEquals(0, MainCanvas.pollKey(0));
    // Waits for the change to finish before the test ends.
    Phone.untilScreen(15);
  }

  @Test
  public void theAnimAndMapReadersTakeThePlaceholderFiles() throws Exception {
    Phone.start();
    SpriteSet hero = (SpriteSet) ResourceManager.getResource(61);
    assertEquals(43, hero.frameCounts.length);
    assertEquals(3, hero.frameCounts[42]);
    assertEquals(-50, hero.getOffsetX(0, 0, false));
    assertEquals(50, hero.getOffsetX(0, 2, true));
    assertEquals(-15, hero.getOffsetY(0, 0, false));
    SpriteSet effect = (SpriteSet) ResourceManager.getResource(63);
    assertEquals(13, effect.frameCounts.length);
    assertEquals(0, effect.getOffsetY(0, 2, false));

    TileMap map = new TileMap();
    map.loadMap("/Background/zhulin.bin", new String[] { "/Background/cj_ly.png", "/Background/cj_ly.png",
        "/Background/cj_ly.png", "/Background/cj_ly.png" });
    map.initBuffers();
    assertEquals(27, TileMap.mapRows);
    assertEquals(26, TileMap.mapCols);
    // The width is 26 columns × 16 px = 416.
    assertEquals(416, TileMap.mapPixelWidth);
    assertEquals(1, TileMap.tilesPerImage[0]);
    TileMap.groundLine = 300;
    // With the ground at y=300, a point above it classifies as 2 and a point below it as 1.
    assertEquals(2, TileMap.classifyPosition(100, 200));
    assertEquals(1, TileMap.classifyPosition(100, 301));
    // An x outside 0..416 classifies as -1, so both 417 and -1 are out of range.
    assertEquals(-1, TileMap.classifyPosition(-1, 200));
    assertEquals(-1, TileMap.classifyPosition(417, 200));
  }

  @Test
  public void anAttackBoxHitsABodyBoxUnlessTheTargetIsDownOrGuarded() throws Exception {
    Phone.start();
    Actor2 attacker = new Actor2();
    Actor2 target = new Actor2();
    attacker.loadImages(new int[] { 57, 58, 59, 60, 61 });
    target.loadImages(new int[] { 57, 58, 59, 60, 61 });
    attacker.setSequence(0, true, true);
    target.setSequence(0, true, true);
    // Positions are fixed point shifted by 10 bits, so 100 << 10 is x=100.
    attacker.posX = 100 << 10;
    target.posX = 160 << 10;
    // At 60 px apart the body boxes touch but the attack box does not reach.
    assertTrue(MainCanvas.overlapsActors(attacker, target));
    assertFalse(MainCanvas.overlapsBoxes(attacker, target));
    target.posX = 170 << 10;
    assertFalse(MainCanvas.overlapsActors(attacker, target));
    target.posX = 120 << 10;
    assertTrue(MainCanvas.overlapsBoxes(attacker, target));
    // Each of these states blocks a hit on its own: the target landed, the target invulnerable, or
    // the attacker already collided.
    target.landed = true;
    assertFalse(MainCanvas.overlapsActors(attacker, target));
    target.landed = false;
    target.invulnerableTicks = 2;
    assertFalse(MainCanvas.overlapsActors(attacker, target));
    target.invulnerableTicks = 0;
    attacker.collided = true;
    assertFalse(MainCanvas.overlapsActors(attacker, target));
  }

  @Test
  public void aFullFetchListHandsOutNoSprite() throws Exception {
    Phone.start();
    // Compacting first empties the active list, so the pool starts with no sprites handed out.
    ResourceManager.compactActive();
    assertEquals(0, ResourceManager.activeCount);
    ResourceManager.fillPool(40, 2);
    Actor2 first = ResourceManager.fetchFromPool(40);
    assertSame(first, ResourceManager.fetchedSprites[0]);
    for (int j = 1; j < ResourceManager.fetchedSprites.length; j++) {
      // Every slot of the fetch list is now taken, so the next fetch has nowhere to go.
      ResourceManager.fetchedSprites[j] = first;
    }
    assertNull(ResourceManager.fetchFromPool(40));
  }

  @Test
  public void missingFilesGiveNullAndAreNotAskedForAgain() throws Exception {
    Phone.start();
    assertNull(ResourceLoader.loadImage("/Image/none.png"));
    assertNull(ResourceManager.getResource(0));
    // A resource that failed to load stays marked as not loaded.
    assertFalse(ResourceManager.resourceLoaded[0]);
  }

  @Test
  public void aDrawnFirstRoundInOneMatchGoesOnWithoutTheStoryDialog() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    final GameCanvas session = Phone.toFight(1);
    Phone.drawOnTheClock(500);
    Phone.until("the next round", () -> !session.resultPending);
    // A drawn round does not raise the round count.
    assertEquals(0, session.progress.round);
    // In one-match mode the story dialog is never opened, so the next round opens directly.
    assertFalse(canvas.dialogActive);
    assertTrue(session.roundOpening);
    Phone.until("the fight", Phone::fighting);
  }

  @Test
  public void theMapShakesWithTheCameraAtItsTop() throws Exception {
    Phone.toMenu();
    Phone.toFight(1);
    // With the camera at y=0, there is no room above the map to shake into.
    TileMap.camera.moveY(0, 0, 0, true);
    Phone.canvas.drawer.playShake();
    Phone.frames(8);
    assertEquals(0, TileMap.animDy);
  }

  @Test
  public void stripFramesAndDigitsComeFromTheirCells() throws Exception {
    Phone.start();
    int[] digitCells = new int[240 * 24];
    int[] frameCells = new int[10 * 50];
    for (int i = 0; i < digitCells.length; i++) {
      // Cell c of the digit image is 24 px wide and has blue value c·20. The alpha byte makes each
      // cell opaque.
      digitCells[i] = 0xFF000000 | (i % 240 / 24) * 20;
    }
    for (int i = 0; i < frameCells.length; i++) {
      // The strip holds five cells, each 10 px tall, and frame f has blue value f·20.
      frameCells[i] = 0xFF000000 | (i / 100) * 20;
    }
    Image digits = Image.createRGBImage(digitCells, 240, 24, true);
    Image strip = Image.createRGBImage(frameCells, 10, 50, true);
    Image screen = Image.createImage(240, 320);
    Graphics g = screen.getGraphics();
    ResourceLoader.drawLabel(g, 0, 0, 20, digits, "93");
    ResourceLoader.drawFrame(RegionRenderer.create(g), g, 100, 100, 20, strip, 2, 5, 1);
    ResourceLoader.drawFrame(RegionRenderer.create(g), g, 120, 100, 20, digits, 7, 10, 0);
    assertEquals(9 * 20, pixel(screen, 5, 5));
    assertEquals(3 * 20, pixel(screen, 29, 5));
    assertEquals(2 * 20, pixel(screen, 105, 105));
    // The frame is 10 px tall, so y=111 is below it and shows the blank white screen.
    assertEquals(0xFFFFFF, pixel(screen, 105, 111));
    assertEquals(7 * 20, pixel(screen, 130, 105));
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is masked off, so only the RGB part is compared.
    return rgb[0] & 0xFFFFFF;
  }
}
