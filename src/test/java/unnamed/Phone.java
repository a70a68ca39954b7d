package unnamed;

import static net.bytebuddy.matcher.ElementMatchers.named;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import net.bytebuddy.implementation.FixedValue;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import Game.GameMIDlet;

/**
 * The game behind its start-up check, on MicroEmulator's headless phone: the checks answer "passed" and
 * ready is set, the state the publisher's splash leaves. Frames are painted into an offscreen 240x320 image.
 */
public final class Phone {
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

  public static GameMIDlet midlet;
  public static MainCanvas canvas;
  public static Graphics graphics = null;

  private static boolean set;

  private static synchronized void behindCheck() throws Exception {
    if (set) {
      return;
    }
    set = true;
    ByteBuddyAgent.install();
    new ByteBuddy().redefine(GameCanvas.class)
        .method(named("checkHash8").or(named("checkHash10")).or(named("checkHash14")))
        .intercept(FixedValue.value(false))
        .make().load(GameCanvas.class.getClassLoader(), ClassReloadingStrategy.fromInstalledAgent());
    Field ready = GameCanvas.class.getDeclaredField("ready");
    ready.setAccessible(true);
    ready.setInt(null, 1);
    if (DeviceFactory.getDevice() == null) {
      phone();
    }
    graphics = Image.createImage(240, 320).getGraphics();
  }

  private static void phone() {
    EmulatorContext context = new EmulatorContext() {
      private DisplayComponent displayComponent = new NoUiDisplayComponent();
      private InputMethod inputMethod = new J2SEInputMethod();
      private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private FontManager fontManager = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    ArrayList params = new ArrayList();
    params.add("--rms");
    params.add("memory");
    params.add("--device");
    params.add("org/microemu/device/large/device.xml");
    new Common(context).initParams(params, null, J2SEDevice.class);
  }

  /**
   * Runs each test in classes of the game loaded afresh, as a new start of the MIDlet has them: the game keeps
   * its state in statics. MicroEmulator's phone stays, as on a device.
   */
  public static final class Fresh extends BlockJUnit4ClassRunner {
    public Fresh(Class testClass) throws InitializationError {
      super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
      return new Statement() {
        public void evaluate() throws Throwable {
          URL[] urls = { GameCanvas.class.getProtectionDomain().getCodeSource().getLocation(),
              Phone.class.getProtectionDomain().getCodeSource().getLocation() };
          ClassLoader game = new URLClassLoader(urls, Phone.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
              if (!name.startsWith("unnamed.") && !name.startsWith("Game.")) {
                return super.loadClass(name, resolve);
              }
              Class c = findLoadedClass(name);
              return c != null ? c : findClass(name);
            }
          };
          Class fresh = game.loadClass(getTestClass().getName());
          try {
            fresh.getMethod(method.getName()).invoke(fresh.newInstance());
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        }
      };
    }
  }

  /** The MIDlet as the phone makes it, current, behind the check. */
  public static GameMIDlet midlet() throws Exception {
    behindCheck();
    midlet = new GameMIDlet();
    MIDletBridge.setCurrentMIDlet(midlet);
    return midlet;
  }

  /** From createGame on, as on a fresh start: a new save and session; the test paints the frames. */
  public static MainCanvas start() throws Exception {
    behindCheck();
    try {
      RecordStore.deleteRecordStore("sanguosave");
    } catch (Exception e) {
    }
    MainCanvas.session = new GameCanvas();
    midlet().createGame();
    canvas = midlet.gameCanvas;
    canvas.stopped = true;
    midlet.gameThread.join();
    return canvas;
  }

  public static void frame() throws InterruptedException {
    canvas.paint(graphics);
    Thread.sleep(1);
  }

  public static void frames(int n) throws InterruptedException {
    for (int i = 0; i < n; i++) {
      frame();
    }
  }

  public static void press(int keyCode) throws InterruptedException {
    canvas.keyPressed(keyCode);
    frame();
    canvas.keyReleased(keyCode);
    frame();
  }

  public interface Condition {
    boolean holds();
  }

  /** Paints frames until the condition holds; fails after a simulated two minutes. */
  public static void until(String what, Condition condition) throws InterruptedException {
    for (int i = 0; i < 2400 && !condition.holds(); i++) {
      frame();
    }
    if (!condition.holds()) {
      throw new AssertionError(what + " not reached; at screen " + canvas.screenState + ", mode " + MainCanvas.session.mode);
    }
  }

  /** Paints frames until the screen is reached and takes keys again. */
  public static void untilScreen(final int screen) throws InterruptedException {
    until("screen " + screen, () -> canvas.screenState == screen && canvas.transitionTimer == 0);
  }

  /** Start, sound off, the intro skipped, the title: the main menu of a game that is not on its first run. */
  public static MainCanvas toMenu() throws Exception {
    start();
    untilScreen(9);
    press(SOFT_RIGHT);
    untilScreen(22);
    press(53);
    untilScreen(14);
    MainCanvas.session.storeSaveValue(2, 0);
    GameCanvas.getSaveStore(MainCanvas.session).save();
    press(53);
    untilScreen(5);
    return canvas;
  }

  /** From the main menu: the mode list's row, then the hero select. */
  public static void toHeroSelect(int row) throws InterruptedException {
    press(53);
    untilScreen(27);
    for (int i = 0; i < row; i++) {
      press(56);
    }
    press(53);
    if (row == 0) {
      pageThrough();
    }
    until("hero select", () -> canvas.screenState == 2 && MainCanvas.session.mode == 1 && canvas.transitionTimer == 0);
  }

  /** A story page: fire until it is left. */
  public static void pageThrough() throws InterruptedException {
    untilScreen(28);
    while (canvas.screenState == 28) {
      frames(15);
      press(53);
    }
  }

  /** The fight itself: after the VS intro, the run-in, the dialog and the start banner. */
  public static boolean fighting() {
    GameCanvas s = MainCanvas.session;
    return canvas.screenState == 2 && s.mode == 0 && !s.cutscene && !s.roundOpening && !s.resultPending && !canvas.dialogActive && !Fighter.isFrozen;
  }

  /** The player steps up to the opponent and strikes. */
  public static void strike() throws InterruptedException {
    Fighter[] heroes = MainCanvas.session.heroes;
    heroes[0].posX = heroes[1].posX - (40 << 10);
    press(53);
    frames(3);
  }

  /** Ends the round on the clock, with the HP as they are. */
  public static void timeOut() throws InterruptedException {
    ResourceLoader.setTimer(0);
    until("the round's end", () -> MainCanvas.session.resultPending);
  }

  /** Ends the round on the clock with both at the same HP; the opponent is held, so no hit parts them. */
  public static void drawOnTheClock(int hitPoints) throws InterruptedException {
    Fighter[] heroes = MainCanvas.session.heroes;
    heroes[1].isHeld = true;
    heroes[0].hitPoints = hitPoints;
    heroes[1].hitPoints = hitPoints;
    timeOut();
  }

  /** From the main menu, one match (row 1) or survival (row 2) with the first hero, to the fight. */
  public static GameCanvas toFight(int row) throws InterruptedException {
    toHeroSelect(row);
    press(53);
    until("the fight", Phone::fighting);
    return MainCanvas.session;
  }
}
