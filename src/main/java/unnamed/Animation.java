package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds parsed animation data in flat arrays. Each part takes 5 shorts, each frame-part entry 4
 * shorts, each keyframe 2 shorts and each animation 6 flag bytes.
 */
public final class Animation
{
    private short[][] transforms;
    private short[] partData;
    private short[][] frameParts;
    private short[][] keyframes;
    private byte[] keyframeCounts;
    private short[][] offsets;
    private byte[] frameFlags;
    private String[] strings;
    /**
     * These are alpha values indexed by a frame's second transform value, about 25%, 51%, 75% and
     * 100% of 255. The index must be 0 to 3.
     */
    public static final int[] ALPHA_LEVELS = { 65, 130, 190, 255 };
	
	/**
	 * Loads the animation data from the given resource.
	 * 
	 * @param resource		Path of the animation resource.
	 * @throws IOException
	 */
	public final void load(String resource) throws IOException
	{
		InputStream in = GameCanvas.openResource(getClass(), resource);
		this.parse(in);
	}
	
	/**
	 * Parses the binary animation data and converts it into Animation's internal structures.
	 * 
	 * @param inputData		The binary animation data.
	 * @throws IOException
	 */
	private void parse(InputStream inputData) throws IOException
	{
        DataInputStream input = new DataInputStream(inputData);

        // Read the header: element counts and the value types used by each section
        // (0 = byte, 1 = short, otherwise int).
		int stringCount = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        
		int partValueModel = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int partCount = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int offsetValueModel = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int frameCount = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int framePartValueModel = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int keyframeValueModel = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int animationCount = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int flagValueModel = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        
        // read strings
        this.strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++)
            this.strings[i] = input.readUTF();

        // read part data
        this.partData = new short[partCount*5];
        // Each part is 5 values. draw uses value 0 as the sprite index and values 3 and 4 as width
        // and height.
        for (int i = 0; i < partCount*5; i++)
            this.partData[i] = (short)Animation.readValue(input, partValueModel, true);

        // read frame part data
        this.frameParts = new short[frameCount][];

        this.offsets = new short[frameCount][];
        this.transforms = new short[frameCount][];

        for (int i = 0; i < frameCount; i++)
        {
            // This byte is read signed, but the shift and mask still test the high nibble. For
            // 0xF0 the byte is -16, and -16 >> 4 & 0xff is 255, so offsets are read.
            int sections = Animation.readValue(input, 0 /* byte */, false /* unsigned */);

            // Both arrays are always allocated, so a section absent from the stream reads as four
            // zeros.
            this.offsets[i] = new short[4];
            this.transforms[i] = new short[4];

            if ((sections >> 4 & 0xff) > 0)
            {
                for (int j = 0; j < 4; j++)
                    this.offsets[i][j] = (short)Animation.readValue(input, offsetValueModel, false);
            }
            if ((sections & 0x0f) > 0)
            {
                for (int j = 0; j < 4; j++)
                    this.transforms[i][j] = (short)Animation.readValue(input, offsetValueModel, false);
            }

            int framePartCount = Animation.readValue(input, 1 /* short */, true /* unsigned */);

            // Four values per part: unsigned transform flags, part index, then signed x and y
            // offsets.
            this.frameParts[i] = new short[framePartCount << 2];
            for (int j = 0; j < framePartCount << 2; j++)
            {
                if (j % 4 == 0)
                    this.frameParts[i][j] = (short)Animation.readValue(input, 0 /* byte */, true /* unsigned */);
                else
                    this.frameParts[i][j] = (short)Animation.readValue(input, framePartValueModel, false /* signed */);
            }
        }

        // read animations
        this.keyframes = new short[animationCount][];
        this.keyframeCounts = new byte[animationCount];
        this.frameFlags = new byte[animationCount*6];
        for (int i = 0; i < animationCount; i++)
        {
            int kfCount = Animation.readValue(input, 1 /* short */, false /* signed */);
            this.keyframeCounts[i] = (byte)kfCount;
            this.keyframes[i] = new short[kfCount<<1];
            for (int j = 0; j < kfCount; j++)
            {
                // Each keyframe is a frame value, of which only the low 8 bits are used, and a
                // signed duration in ticks.
                this.keyframes[i][(j<<1)+0] = (short)Animation.readValue(input, keyframeValueModel, false);
                this.keyframes[i][(j<<1)+1] = (short)Animation.readValue(input, 0 /* byte */, false /* signed */);
            }

            // The high nibble becomes flag 0. Flags 1 to 5 are read only when the low nibble is
            // non-zero, and otherwise stay zero.
            int flagHeader = Animation.readValue(input, 0 /* byte */, false /* signed */);
            this.frameFlags[i*6+0] = (byte)((flagHeader & 0xf0) >> 4);
            if ((flagHeader & 0x0f) != 0)
            {
                for (int j = 1; j < 6; j++) 
                {
                    this.frameFlags[i*6+j] = (byte)Animation.readValue(input, flagValueModel, false);
                }
            } 
        }

        input.close();
        System.gc();
	}
	
	/**
	 * Utility routine that reads and returns a value from the given stream given the given type. 
	 * 
	 * @param input			The stream that the value is to be read from.
	 * @param type			0 for a byte, 1 for a short, any other value for an int.
	 * @param unsigned		Whether a byte or short is read as unsigned.
	 * 
	 * @return				The value that was read from the stream
	 * 
	 * @throws IOException
	 */
	private static int readValue(DataInputStream input, int type, boolean unsigned) throws IOException
	{
		// Type 0 is a byte, 1 a short, anything else a 4-byte int, for which the unsigned flag has
		// no effect. Callers narrow results to short, keeping only the low 16 bits of an int.
		if (type == 0) {			// byte
		    return (unsigned ? input.readUnsignedByte() : input.readByte());
		}
		else if (type == 1) {		// short
		    return (unsigned ? input.readUnsignedShort() : input.readShort());
		}
		else {						// integer
		    return input.readInt();
		}
	}

	private int getFrameImage(int animation, int frameIndex)
	{
	    return this.keyframes[animation][frameIndex <<  1] & 0xff;
	}
	
	/**
	 * anim holds the current frame image, animation index, keyframe index and ticks spent in the
	 * keyframe. A duration of 3 moves on at the third call; 0 or less moves on every call. Returns
	 * true each time it steps past the last keyframe, which without looping recurs whenever the
	 * last duration elapses again.
	 */
	public final boolean advance(int[] anim, boolean loopIt)
	{
        boolean hadMore = false;
    	anim[3]++;
        // The animation needs at least one keyframe; an empty keyframe array fails here.
        if (anim[3] >= this.keyframes[anim[1]][(anim[2] << 1) + 1])
        {
        	anim[2]++;
            if (anim[2] > this.keyframeCounts[anim[1]] - 1)
            {
                if (loopIt)
                	anim[2] = 0;
                else
                	anim[2]--;
                hadMore = true;
            }
            anim[0] = getFrameImage(anim[1], anim[2]);
            anim[3] = 0;
        }
        return hadMore;
	}
	
	/**
	 * Given the index of an animation frame to draw and the x and y
	 * coordinates at which to draw it, draws that frame to the given graphics object,
	 * skipping parts that lie outside the renderer's clip size.
	 * 
	 * @param renderer				Renderer whose clip size is used for culling.
	 * @param graphics				Graphics object to paint with
	 * @param sps					The Sprites which define this animation frame.
	 * @param xPos					The x coordinate at which to draw this frame.
	 * @param yPos					The y coordinate at which to draw this frame.
	 * @param num					Index of the animation frame to draw.
	 * @param screenFlipX			Whether the drawn image should be flipped horizontally.
	 * @param screenFlipY			Whether the drawn image should be flipped vertically.
	 */
	public final void draw(Renderer renderer, Graphics graphics, Sprite[] sps, int xPos, int yPos, int num, boolean screenFlipX, boolean screenFlipY)
	{
		short[] frame = this.frameParts[num];
		// Culling uses the renderer's clip, not that of the graphics argument.
		int clipWidth = renderer.graphics.getClipWidth();
		int clipHeight = renderer.graphics.getClipHeight();

		for (int i = 0; i < frame.length; i += 4)
		{
			int partOffset = frame[i+1] * 5;

			// Value 1 flips x, 2 flips y and 4 swaps width and height. These only move the anchor.
			int trans = frame[i] & 0xff;

			short spriteIndex = this.partData[partOffset];
			short partWidth = this.partData[partOffset + 3];
			short partHeight = this.partData[partOffset + 4];

			boolean flipX = (screenFlipX ^ (trans & 1) != 0);
			boolean flipY = (screenFlipY ^ (trans & 2) != 0);
			boolean swapFlag = (trans & 4) != 0;

			int partX = screenFlipX ? (xPos - frame[(i + 2)]) : (xPos + frame[(i + 2)]);
			int partY = screenFlipY ? (yPos - frame[(i + 3)]) : (yPos + frame[(i + 3)]);

			short drawnWidth = swapFlag ? partHeight : partWidth;
			short drawnHeight = swapFlag ? partWidth : partHeight;
			// A part flipped or swapped, but not both, is anchored at its right edge. For example,
			// partX 100 with drawn width 16 gives drawX 84.
			int drawX = partX - (flipX^swapFlag ? drawnWidth : 0);
			int drawY = partY - (flipY ? drawnHeight : 0);
			if (Actor.overlaps(drawX, drawY, partWidth, partHeight, 0, 0, clipWidth, clipHeight))
			{
				// A first value of 0 means no fade, so sprite 0 cannot be faded this way.
				if (this.transforms[num][0] != 0)
					sps[this.transforms[num][0]].setAlpha(Animation.ALPHA_LEVELS[this.transforms[num][1]]);
				sps[spriteIndex].draw(graphics, drawX, drawY);
				// setAlpha changes the sprite's own pixels, which later draws reuse, so the drawn
				// sprite is put back to full alpha.
				sps[spriteIndex].setAlpha(255);
			}
		}
	}
}
