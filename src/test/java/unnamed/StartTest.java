package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import Game.GameMIDlet;

@RunWith(Phone.Fresh.class)
public class StartTest {
  @Test
  public void withoutThePublishersPackageTheMidletCloses() throws Exception {
    final GameMIDlet midlet = Phone.midlet();
    try {
      midlet.startApp();
    } catch (NullPointerException e) {
      // the splash asks the display of a MIDlet that has already ended
    }
    // A null context means the MIDlet was destroyed before any canvas was made.
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertNull(midlet.gameCanvas);
  }

  @Test
  public void logosLeadToTheSoundPrompt() throws Exception {
    MainCanvas canvas = Phone.start();
    // The logo screens end on screen 3 and then the sound prompt, screen 9.
    Phone.untilScreen(3);
    Phone.untilScreen(9);
    assertEquals(9, canvas.screenState);
  }

  @Test
  public void soundPromptSetsSoundAndPlaysTheIntro() throws Exception {
    Phone.start();
    Phone.untilScreen(9);
    // Left soft key turns sound on and right soft key turns it off; either way the intro, screen
    // 22, follows.
    Phone.press(Phone.SOFT_LEFT);
    assertTrue(MainCanvas.soundEnabled);
    Phone.untilScreen(22);

    Phone.start();
    Phone.untilScreen(9);
    Phone.press(Phone.SOFT_RIGHT);
    assertFalse(MainCanvas.soundEnabled);
    Phone.untilScreen(22);
  }

  @Test
  public void theIntroEndsOnTheTitleAndTheFirstRunPlaysTheTutorial() throws Exception {
    MainCanvas canvas = Phone.start();
    Phone.untilScreen(9);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.untilScreen(22);
    Phone.until("the title's run-in", () -> canvas.menuAnim.speeds[0][0] != 0);
    assertArrayEquals(new int[] { -16, 11 }, canvas.menuAnim.speeds[0]);
    Phone.untilScreen(14);
    // Save value 2 is 1 on a first run, which sends the 5 key from the title into the tutorial.
    assertEquals(1, MainCanvas.session.loadSaveValue(2));
    Phone.press(53);
    Phone.untilScreen(23);
    Phone.until("the tutorial fight", () -> MainCanvas.session.mode == 0 && canvas.screenState == 2);
    assertEquals(6, MainCanvas.session.stage);
    assertEquals(3, MainCanvas.session.heroA);
    assertEquals(4, MainCanvas.session.heroB);
    Phone.untilScreen(5);
    // Finishing the tutorial clears value 2, so later runs skip it.
    assertEquals(0, MainCanvas.session.loadSaveValue(2));
  }

  @Test
  public void laterRunsGoFromTheTitleToTheMenu() throws Exception {
    MainCanvas canvas = Phone.toMenu();
    assertEquals(5, canvas.screenState);
    assertEquals(0, canvas.selectedIndex);
  }

  @Test
  public void theSaveStartsWithItsDefaults() throws Exception {
    Phone.start();
    RecordSaver save = new RecordSaver("sanguosave");
    int[] values = save.load();
    assertEquals(4, values.length);
    assertEquals(0, values[0]);
    assertEquals(0, values[1]);
    // Value 2 defaults to 1, and the tutorial test depends on this.
    assertEquals(1, values[2]);
    assertEquals(0, values[3]);
  }
}
