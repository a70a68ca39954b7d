package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Phone.Fresh.class)
public class MenuTest {
  @Test
  public void theMainMenuMovesAndPicks() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.press(50);
    assertEquals(4, canvas.selectedIndex);
    Phone.press(56);
    Phone.press(56);
    assertEquals(1, canvas.selectedIndex);
    Phone.press(Phone.SOFT_LEFT);
    Phone.untilScreen(15);
  }

  @Test
  public void helpAndAboutScrollAndReturnToTheirItem() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.press(56);
    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(7);
    assertEquals(InfoText.getInfoStrings()[0].substring(0, 5), canvas.popup.lines[0].substring(0, 5));
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);
    assertEquals(2, canvas.selectedIndex);

    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(8);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);
    assertEquals(3, canvas.selectedIndex);
  }

  @Test
  public void optionsSetSoundAndDifficulty() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(15);
    Phone.press(54);
    assertTrue(MainCanvas.soundEnabled);
    Phone.press(56);
    Phone.press(52);
    assertEquals(0, GameCanvas.difficulty);
    Phone.press(52);
    assertEquals(0, GameCanvas.difficulty);
    Phone.press(54);
    Phone.press(54);
    Phone.press(54);
    assertEquals(2, GameCanvas.difficulty);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);
    assertEquals(1, canvas.selectedIndex);
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.press(50);
    Phone.press(53);
    Phone.until("the MIDlet's end", () -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
  }

  @Test
  public void theModeListStartsEachMode() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.toHeroSelect(1);
    assertEquals(1, MainCanvas.session.stage);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);

    Phone.toHeroSelect(2);
    assertEquals(2, MainCanvas.session.stage);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);

    Phone.press(53);
    Phone.untilScreen(27);
    Phone.press(56);
    Phone.press(56);
    Phone.press(56);
    Phone.press(53);
    Phone.untilScreen(20);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);
  }

  @Test
  public void storyPagesRevealLineByLineThenGoOn() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.press(53);
    Phone.untilScreen(27);
    Phone.press(53);
    Phone.untilScreen(28);
    assertEquals(0, canvas.paragraphIndex);
    assertTrue(canvas.lines.size() > 1);
    assertTrue(((String) canvas.lines.elementAt(0)).startsWith("东汉末年"));
    Phone.pageThrough();
    Phone.until("hero select", () -> canvas.screenState == 2 && MainCanvas.session.mode == 1 && canvas.transitionTimer == 0);

    Phone.press(54);
    Phone.press(53);
    Phone.untilScreen(28);
    assertEquals(1, canvas.paragraphIndex);
    assertEquals(GameCanvas.HERO_ORDER[1], MainCanvas.session.heroA);
    String narrative = StoryData.narrativeParagraphs[MainCanvas.session.heroA];
    assertTrue(narrative.startsWith((String) canvas.lines.elementAt(0)));
  }

  @Test
  public void heroSelectMovesAndPicks() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    Phone.toHeroSelect(1);
    GameCanvas session = MainCanvas.session;
    Phone.press(52);
    assertEquals(5, session.menuIndex);
    Phone.press(54);
    Phone.press(54);
    assertEquals(1, session.menuIndex);
    Phone.press(53);
    assertEquals(GameCanvas.HERO_ORDER[1], session.heroA);
    Phone.until("the battle load", () -> session.mode == 0);
  }

  @Test
  public void theRankingKeepsTheTopFiveInOrder() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    MainCanvas.session.heroA = 2;
    MainCanvas.session.score = 4000;
    MainCanvas.session.kills = 2;
    canvas.openRanking();
    Phone.untilScreen(20);
    assertEquals(2, canvas.rankings[0][0]);
    assertEquals(4000, canvas.rankings[0][1]);
    assertEquals(2, canvas.rankings[0][2]);
    assertEquals(5, canvas.rankings[0][3]);

    MainCanvas.session.heroA = 1;
    MainCanvas.session.score = 2000;
    MainCanvas.session.kills = 1;
    canvas.openRanking();
    Phone.untilScreen(20);
    assertArrayEquals(new int[] { 2, 4000, 2, 1, 2000, 1, 5, 0, 0, 3, 0, 0, 0, 0, 0 }, canvas.rankings[0]);
    RecordSaver fight = new RecordSaver("fight");
    assertEquals(2000, fight.load()[4]);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(5);
  }
}
