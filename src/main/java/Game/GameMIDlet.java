package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MainCanvas;

/**
 * Entry point. The first startApp builds the canvas; later calls go through resumeGame.
 */
public class GameMIDlet
  extends MIDlet
{
  public MainCanvas gameCanvas;

  public static Display display;

  public Thread gameThread;

  private static GameMIDlet instance;

  public static int startCount = 0;

  public void startApp()
  {
    // startApp runs again after every pauseApp. The counter stops the canvas and its thread from
    // being created a second time.
    if (startCount == 0)
    {
      GameCanvas canvas = new GameCanvas(this);
      canvas.startThread();
      startCount++;
    }
    else
    {
      resumeGame();
    }
  }

  public void pauseApp()
  {
    // gameCanvas is null until createGame runs and again after destroyApp.
    if (gameCanvas != null)
      gameCanvas.hideNotify();
  }

  public void destroyApp(boolean unconditional)
  {
    gameCanvas = null;
    notifyDestroyed();
  }

  public static GameMIDlet getInstance()
  {
    return instance;
  }

  public void createGame()
  {
    // instance and display are only set here, so getInstance returns null until createGame has
    // run.
    instance = this;
    display = Display.getDisplay(this);
    gameCanvas = new MainCanvas();
    gameThread = new Thread(gameCanvas);
    display.setCurrent(gameCanvas);

    gameThread.start();
  }

  public void resumeGame()
  {
  }

  public void startGame()
  {
    createGame();
  }

  public void continueGame()
  {
    resumeGame();
  }
}
