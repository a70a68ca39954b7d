package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static helpers: resources, text and image drawing, the screen transition, the round clock and random numbers.
public final class ResourceLoader {

  // [0] the menu screens' track, [1] the others'
  public static final String[] tracks = { "/Music/menu.mid", "/Music/battle.mid" };

  private static Random random = new Random();

  private static int transitionFrames;

  private static int timerSeconds;

  private static int timerFrames;

  private static boolean timerRunning;

  // null when the file is missing
  public static Image loadImage(String path) {
    try {
      return Image.createImage(GameCanvas.openResource(ResourceLoader.class, path));
    }
    catch (Exception e) {
      return null;
    }
  }

  public static DataInputStream load(String path) {
    return new DataInputStream(GameCanvas.openResource(ResourceLoader.class, path));
  }

  public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int outlineColor, int textColor) {
    graphics.setColor(outlineColor);
    graphics.drawString(text, x, y - 1, anchor);
    graphics.drawString(text, x - 1, y, anchor);
    graphics.drawString(text, x + 1, y, anchor);
    graphics.drawString(text, x, y + 1, anchor);
    graphics.setColor(textColor);
    graphics.drawString(text, x, y, anchor);
  }

  public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
    graphics.drawString(text, x, y, anchor);
  }

  // wraps as MainCanvas.layoutText does: at '^', '\n' or when the next glyph would pass the width
  public static void drawParagraph(Graphics graphics, String text, int x, int y, int width, int height, int color, int lineGap) {
    Font font = graphics.getFont();
    String line = "";
    graphics.setColor(color);
    for (int i = 0; i < text.length() && height >= font.getHeight(); i++) {
      char ch = text.charAt(i);
      if (ch != '^' && ch != '\n') {
        line += ch;
      }
      if (ch == '^' || ch == '\n' || font.stringWidth(line) > width - font.charWidth('\u6c49') || i == text.length() - 1) {
        graphics.drawString(line, x, y, 20);
        line = "";
        y += font.getHeight() + lineGap;
        height -= font.getHeight() + lineGap;
      }
    }
  }

  // frame index of count in a strip: stacked when vertical is 1, side by side when 0
  public static void drawFrame(Renderer renderer, Graphics graphics, int x, int y, int anchor, Image strip, int index, int count, int vertical) {
    int w = vertical == 1 ? strip.getWidth() : strip.getWidth() / count;
    int h = vertical == 1 ? strip.getHeight() / count : strip.getHeight();
    renderer.drawPart(strip, vertical == 1 ? 0 : index * w, vertical == 1 ? index * h : 0, w, h, 0, x, y, anchor);
  }

  // digits from a strip of ten cells, '0' to '9'
  public static void drawLabel(Graphics graphics, int x, int y, int anchor, Image digits, String number) {
    int w = digits.getWidth() / 10;
    for (int i = 0; i < number.length(); i++) {
      int digit = number.charAt(i) - '0';
      if (digit >= 0 && digit <= 9) {
        graphics.drawRegion(digits, digit * w, 0, w, digits.getHeight(), 0, x + i * w, y, anchor);
      }
    }
  }

  // repeats the image over the rectangle, inside the current clip
  public static void tileImage(Graphics graphics, Image image, int x, int y, int width, int height) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.clipRect(x, y, width, height);
    for (int ty = y; ty < y + height; ty += image.getHeight()) {
      for (int tx = x; tx < x + width; tx += image.getWidth()) {
        graphics.drawImage(image, tx, ty, 20);
      }
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  // drawRGB does not blend here: an alpha image does
  public static void fillAlphaRect(Graphics graphics, int x, int y, int width, int height, int argb) {
    int[] pixels = new int[width * height];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = argb;
    }
    graphics.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, 20);
  }

  // a new screen fades in from black over a few frames
  public static void setTransition(Object target, int type, boolean start) {
    transitionFrames = start ? 4 : 0;
  }

  public static void drawOverlay(Graphics graphics) {
    if (transitionFrames > 0) {
      fillAlphaRect(graphics, 0, 0, 240, 320, transitionFrames * 0x30 << 24);
    }
  }

  public static void endFrame() {
    if (transitionFrames > 0) {
      transitionFrames--;
    }
  }

  // the round clock, counted in game frames, 20 a second
  public static void setTimer(int seconds) {
    timerSeconds = seconds;
    timerFrames = 0;
  }

  public static void startTimer() {
    timerRunning = true;
  }

  public static void stopAll() {
    timerRunning = false;
  }

  public static void updateTimers() {
    if (timerRunning && ++timerFrames >= 20) {
      timerFrames = 0;
      if (timerSeconds > 0) {
        timerSeconds--;
      }
    }
  }

  public static int getRemainingTime() {
    return timerSeconds > 0 ? timerSeconds : 0;
  }

  // both ends included
  public static int randomInRange(int min, int max) {
    return min + (random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
  }

  // never 0, as it divides
  public static int sqrt(long square) {
    int root = (int)Math.sqrt(square);
    return root > 0 ? root : 1;
  }
}
