/*
 * Loads a binary sprite description and draws its frames. A frame is a list of four-value entries,
 * each placing a rectangle cut from one of the images. A sequence is a list of frame-and-duration
 * pairs. Animation2 keeps a state array that advance updates in place. draw builds a frame from
 * its parts, applying mirroring and rotation and skipping parts outside the clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteSet
{
  private String[] names;
  private short[] partData;
  private short[][] frames;
  private short[][] sequences;
  private short[][] offsetsX;
  private short[][] offsetsY;
  
  public byte[] frameCounts;
  
  private byte[] cycles;
  
  public final void load(String resource)
    throws IOException
  {
    read(GameCanvas.openResource(getClass(), resource));
  }
  
  private void read(InputStream stream) throws IOException
  {
    DataInputStream input = new DataInputStream(stream);
    
    int nameCount = readValue(input, 0, true);
    int partValueModel = readValue(input, 0, true);
    int partDataCount = readValue(input, 1, true);
    int offsetValueModel = readValue(input, 0, true);
    int offsetSetCount = readValue(input, 1, true);
    int frameIndexModel = readValue(input, 0, true);
    int paletteIndexModel = readValue(input, 0, true);
    int sequenceCount = readValue(input, 1, true);
    int cycleIndexModel = readValue(input, 0, true);
    
    names = new String[nameCount];
    for (int i = 0; i < nameCount; i++) {
      names[i] = input.readUTF();
    }
    // Each part is five values, read by draw as image index, source x, source y, width and height.
    partData = new short[partDataCount * 5];
    for (int i = 0; i < partDataCount * 5; i++) {
      partData[i] = ((short)readValue(input, partValueModel, true));
    }
    frames = new short[offsetSetCount][];
    offsetsX = new short[offsetSetCount][];
    offsetsY = new short[offsetSetCount][];
    for (int i = 0; i < offsetSetCount; i++) {
      int axes = readValue(input, 0, false);
      offsetsX[i] = new short[4];
      offsetsY[i] = new short[4];
      // The axis byte's high nibble means X offsets follow, and its low nibble means Y offsets
      // follow; an absent axis keeps four zeros.
      if ((axes >> 4 & 0xFF) > 0) {
        for (int j = 0; j < 4; j++) {
          offsetsX[i][j] = ((short)readValue(input, offsetValueModel, false));
        }
      }
      if ((axes & 0xF) > 0) {
        for (int j = 0; j < 4; j++) {
          offsetsY[i][j] = ((short)readValue(input, offsetValueModel, false));
        }
      }
      int frameCount = readValue(input, 1, true);
      frames[i] = new short[frameCount * 4];
      for (int j = 0; j < frameCount * 4; j++) {
        // In each four-value entry the first value is an unsigned flag byte; the rest (part index,
        // dx, dy) use frameIndexModel.
        if (j % 4 == 0) {
          frames[i][j] = ((short)readValue(input, 0, true));
        } else {
          frames[i][j] = ((short)readValue(input, frameIndexModel, false));
        }
      }
    }
    sequences = new short[sequenceCount][];
    frameCounts = new byte[sequenceCount];
    cycles = new byte[sequenceCount * 6];
    for (int i = 0; i < sequenceCount; i++) {
      int frameCount = readValue(input, 1, false);
      // The count is stored as a byte, so a count above 127 reads back as negative.
      frameCounts[i] = ((byte)frameCount);
      sequences[i] = new short[frameCount * 2];
      for (int j = 0; j < frameCount; j++) {
        sequences[i][(j * 2)] = ((short)readValue(input, paletteIndexModel, false));
        sequences[i][(j * 2 + 1)] = ((short)readValue(input, 0, false));
      }
      int cycleSize = readValue(input, 0, false);
      // Slot 0 takes the high nibble; slots 1 to 5 are read only when the low nibble is nonzero.
      cycles[(i * 6 + 0)] = ((byte)((cycleSize & 0xF0) >> 4));
      if ((cycleSize & 0xF) != 0) {
        for (int j = 1; j < 6; j++) {
          cycles[(i * 6 + j)] = ((byte)readValue(input, cycleIndexModel, false));
        }
      }
    }
    input.close();
    
    System.gc();
  }
  
  // width: 0 = byte, 1 = short, anything else = int
  private static int readValue(DataInputStream input, int width, boolean unsigned) throws IOException
  {
    if (width == 0) {
      return unsigned ? input.readUnsignedByte() : input.readByte();
    }
    if (width == 1) {
      return unsigned ? input.readUnsignedShort() : input.readShort();
    }
    return input.readInt();
  }
  
  public final int getFrame(int sequence, int subIndex) {
    // Masking with 0xFF gives frame ids 0 to 255 even when the stored short is negative; for
    // example, -1 yields 255.
    return sequences[sequence][(subIndex << 1)] & 0xFF;
  }
  
  // state: [0] frame, [1] sequence, [2] index in sequence, [3] ticks on current frame
  public final boolean advance(int[] state, boolean loop)
  {
    state[3] += 1;
    // The odd slot of each pair is that entry's duration in ticks. With durations {2, 3}, the
    // second tick moves to entry 1. Three ticks later a looping sequence returns to entry 0 and
    // reports true, while a non-looping one stays on entry 1 and reports true every three ticks.
    if (state[3] < sequences[state[1]][(state[2] << 1 | 0x1)]) {
      return false;
    }
    state[2] += 1;
    boolean changedByWrap = false;
    if (state[2] > frameCounts[state[1]] - 1) {
      if (loop) {
        state[2] = 0;
      } else {
        state[2] -= 1;
      }
      changedByWrap = true;
    }
    state[0] = getFrame(state[1], state[2]);
    state[3] = 0;
    
    return changedByWrap;
  }
  
  public final void draw(Renderer renderer, Image[] images, int x, int y, int frame, boolean mirrorX, boolean mirrorY) {
    short[] code = frames[frame];
    int clipWidth = renderer.graphics.getClipWidth();
    int clipHeight = renderer.graphics.getClipHeight();
    
    for (int i = 0; i < code.length; i += 4) {
      int partOffset = code[(i + 1)] * 5;
      int tileFlags = code[i] & 0xFF;
      short img = partData[partOffset];
      short sx = partData[(partOffset + 1)];
      short sy = partData[(partOffset + 2)];
      short tileWidth = partData[(partOffset + 3)];
      short tileHeight = partData[(partOffset + 4)];
      
      // Flag bit 1 mirrors horizontally, 2 mirrors vertically and 4 rotates; each mirror flag
      // toggles the caller's mirroring.
      boolean mx = mirrorX ^ (tileFlags & 0x1) != 0;
      boolean my = mirrorY ^ (tileFlags & 0x2) != 0;
      boolean rot = (tileFlags & 0x4) != 0;
      
      int px = mirrorX ? x - code[(i + 2)] : x + code[(i + 2)];
      int py = mirrorY ? y - code[(i + 3)] : y + code[(i + 3)];
      
      // A rotated part covers height by width on screen, so its size is swapped for placement and
      // culling.
      short rw = rot ? tileHeight : tileWidth;
      short rh = rot ? tileWidth : tileHeight;
      
      // The draw point shifts left by the on-screen width when horizontal mirroring and rotation
      // differ, and up by the height when mirrored vertically.
      int fx = px - (mx ^ rot ? rw : 0);
      int fy = py - (my ? rh : 0);
      // Culling tests against a box at (0, 0) with the clip's width and height.
      if (Animation2.overlaps(fx, fy, rw, rh, 0, 0, clipWidth, clipHeight)) {
        int trans;
        int flip; if (rot) {
          // The sum is a Sprite transform value: 0 (TRANS_NONE) without changes, 2 (TRANS_MIRROR)
          // for a horizontal mirror, 5 (TRANS_ROT90) for rotation alone. The source size stays
          // unrotated because drawRegion takes the region's own size.
          flip = (mx ? 0 : 1) + (my ? 2 : 0);
          trans = 4;
        } else {
          flip = mx ? 2 : 0;
          trans = my ? 1 : 0;
        }
        renderer.drawPart(images[img], sx, sy, tileWidth, tileHeight, flip + trans, 
          fx, fy, 0);
      }
    }
  }
  
  public final short getOffsetX(int frame, int index, boolean mirror) {
    if (mirror) {
      // Mirroring swaps points 0 and 2 and negates them; points 1 and 3 are returned unchanged.
      // For example, X offsets {-5, 0, 7, 0} mirrored give -7 for index 0.
      if (index == 0) {
        return (short)-offsetsX[frame][2];
      }
      if (index == 2) {
        return (short)-offsetsX[frame][0];
      }
      return offsetsX[frame][index];
    }
    return offsetsX[frame][index];
  }
  
  public final short getOffsetY(int frame, int index, boolean mirror)
  {
    if (mirror) {
      if (index == 0) {
        return (short)-offsetsY[frame][2];
      }
      if (index == 2) {
        return (short)-offsetsY[frame][0];
      }
      return offsetsY[frame][index];
    }
    return offsetsY[frame][index];
  }
}
