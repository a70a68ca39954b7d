package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.Fresh.class)
public class BattleTest {
  @Test
  public void theBattleLoadsThenTheVsIntroThenTheRunIn() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.toHeroSelect(1);
    final GameCanvas session = MainCanvas.session;
    Phone.press(53);
    Phone.until("the loading bar", () -> canvas.screenState == 0);
    Phone.until("the VS intro", () -> canvas.screenState == 2 && session.mode == 10);
    int introY = session.introEffect.posY;
    Phone.frames(10);
    assertEquals(introY, session.introEffect.posY);
    Phone.until("the run-in", () -> session.mode == 0 && session.cutscene);
    int gap = session.heroes[0].posX - session.heroes[1].posX;
    Phone.frames(3);
    assertTrue(session.heroes[0].posX - session.heroes[1].posX < gap);
    Phone.until("the fight", Phone::fighting);
    assertEquals(1000, session.heroes[0].hitPoints);
    assertEquals(99, ResourceLoader.getRemainingTime());
  }

  @Test
  public void theStoryOpensWithThePairsDialog() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    Phone.toHeroSelect(0);
    Phone.press(53);
    Phone.pageThrough();
    Phone.until("the dialog", () -> canvas.dialogActive);
    GameCanvas session = MainCanvas.session;
    assertEquals(3, session.heroA);
    assertEquals(5, session.heroB);
    assertEquals(12, canvas.sceneIndex);
    assertTrue(StoryData.dialogLines[12][0].startsWith((String) canvas.lines.elementAt(0)));
    assertTrue(Fighter.isFrozen);
    while (canvas.dialogActive) {
      Phone.press(53);
    }
    assertEquals(StoryData.dialogLines[12].length, canvas.dialogIndex);
    Phone.until("the fight", Phone::fighting);
  }

  @Test
  public void theFighterWalksDashesJumpsAndAttacksInTheAir() throws Exception {
    Phone.toMenu();
    GameCanvas session = Phone.toFight(1);
    final Fighter player = session.heroes[0];
    session.heroes[1].isHeld = true;
    int x = player.posX;
    Phone.canvas.keyPressed(54);
    Phone.frames(5);
    assertEquals(1, player.currentState);
    assertTrue(player.posX > x);
    Phone.canvas.keyReleased(54);
    Phone.frames(2);
    assertEquals(0, player.currentState);

    Phone.canvas.keyPressed(52);
    Phone.canvas.keyReleased(52);
    Phone.canvas.keyPressed(52);
    Phone.canvas.keyReleased(52);
    Phone.until("the dash", () -> player.currentState == 25 || player.currentState == 26);
    Phone.until("the guard", () -> player.currentState == 0);

    int ground = player.posY;
    Phone.press(50);
    assertEquals(8, player.currentState);
    Phone.frames(2);
    assertTrue(player.posY < ground);
    Phone.press(53);
    Phone.until("the air attack", () -> player.currentState == 9);
    Phone.until("the landing", () -> player.currentState == 0);
    assertEquals(ground, player.posY);
  }

  @Test
  public void hitsCostHpSpecialsSpendChargesAndTheClockRuns() throws Exception {
    Phone.toMenu();
    GameCanvas session = Phone.toFight(1);
    final Fighter player = session.heroes[0];
    final Fighter opponent = session.heroes[1];
    opponent.isHeld = true;
    Phone.strike();
    assertTrue(opponent.hitPoints < 1000);
    assertTrue(opponent.rage > 0);
    assertEquals(1, player.hitCount);

    Phone.until("the player's guard", () -> player.currentState == 0);
    final int charges = player.specialCharges;
    Phone.press(55);
    Phone.until("the projectile special", () -> player.specialCharges == charges - 1);
    assertTrue(player.currentState == 31 || player.currentState == 32);

    int time = ResourceLoader.getRemainingTime();
    Phone.frames(45);
    assertTrue(ResourceLoader.getRemainingTime() < time);

    opponent.isHeld = false;
    Phone.until("the opponent's move", () -> opponent.currentState != 0 && opponent.currentState != 15);
  }

  @Test
  public void aKoWinsTheRoundAndTwoWinTheMatch() throws Exception {
    Phone.toMenu();
    final GameCanvas session = Phone.toFight(1);
    session.heroes[1].isHeld = true;
    session.heroes[1].hitPoints = 1;
    Phone.strike();
    assertEquals(0, session.heroes[1].hitPoints);
    assertTrue(session.resultPending);
    assertEquals(1, session.heroes[0].hitCount);
    int time = ResourceLoader.getRemainingTime();
    Phone.until("the next round", () -> session.progress.round == 1 && Phone.fighting());
    assertEquals(1, session.progress.wins);
    assertEquals(1000, session.heroes[1].hitPoints);

    session.heroes[1].hitPoints = 500;
    Phone.timeOut();
    Phone.until("the hero select", () -> session.mode == 1 && Phone.canvas.screenState == 2);
  }

  @Test
  public void theInBattleMenuResumesOpensOptionsAndHelpAndQuits() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    final GameCanvas session = Phone.toFight(1);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(2, session.mode);
    Phone.press(53);
    assertEquals(0, session.mode);

    Phone.press(Phone.SOFT_LEFT);
    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(15);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(2);
    assertEquals(2, session.mode);

    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(7);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(2);
    assertEquals(2, session.mode);

    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(5);
  }

  @Test
  public void pauseStopsTheGameUntilTheRightSoftKey() throws Exception {
    Phone.midlet().pauseApp();
    final MainCanvas canvas = Phone.toMenu();
    final GameCanvas session = Phone.toFight(1);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(6, canvas.screenState);
    int x = session.heroes[1].posX;
    int time = ResourceLoader.getRemainingTime();
    Phone.frames(60);
    assertEquals(x, session.heroes[1].posX);
    assertEquals(time, ResourceLoader.getRemainingTime());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(2, canvas.screenState);

    Phone.midlet.pauseApp();
    assertEquals(6, canvas.screenState);
  }

  @Test
  public void aDrawInSurvivalLosesAndEndsTheGameOnTheRanking() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    final GameCanvas session = Phone.toFight(2);
    Phone.drawOnTheClock(700);
    Phone.until("the ending", () -> session.mode == 9);
    Phone.until("game over", () -> session.timer == 2);
    Phone.untilScreen(20);
  }

  @Test
  public void winningTheStoryUnlocksTheHiddenHeroes() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    final GameCanvas session = MainCanvas.session;
    Phone.toHeroSelect(0);
    Phone.press(53);
    Phone.pageThrough();
    for (int round = 0; round < 10; round++) {
      Phone.until("a fight", () -> canvas.dialogActive || Phone.fighting());
      while (canvas.dialogActive) {
        Phone.press(53);
      }
      Phone.until("the fight", Phone::fighting);
      session.heroes[1].hitPoints = 1;
      Phone.timeOut();
      Phone.until("the round's end", () -> !session.resultPending || canvas.screenState != 2);
    }
    assertEquals(5, session.stageReached);
    Phone.untilScreen(28);
    assertEquals(2, canvas.paragraphIndex);
    Phone.pageThrough();
    Phone.untilScreen(16);
    assertEquals(1, canvas.hiddenUnlocked);
    Phone.press(53);
    Phone.untilScreen(20);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);

    Phone.toHeroSelect(1);
    Phone.press(54);
    Phone.press(53);
    Phone.until("the fight", Phone::fighting);
    assertTrue(session.bonusUnlocked);
    assertEquals(4, session.heroA);
    assertNotNull(ResourceManager.resourceCache[167]);
  }

  @Test
  public void musicFollowsTheScreensWhenSoundIsOn() throws Exception {
    final MainCanvas canvas = Phone.toMenu();
    MainCanvas.soundEnabled = true;
    canvas.dirty = true;
    Phone.frames(2);
    assertEquals(0, canvas.musicTrack);
    Phone.until("the menu track", () -> MusicPlayer.getRequestedTrack() == 0 && !MusicPlayer.busy);
    Phone.toFight(1);
    assertEquals(1, canvas.musicTrack);
    assertEquals(1, MusicPlayer.getRequestedTrack());
    Phone.press(Phone.SOFT_RIGHT);
    canvas.dirty = true;
    Phone.frames(2);
    assertEquals(-1, canvas.musicTrack);
  }
}
