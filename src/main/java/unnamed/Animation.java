package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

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
    public static final int[] ALPHA_LEVELS = { 65, 130, 190, 255 };
	
	/**
	 * Loads the animation data from the given resource.
	 * 
	 * @param resource		Path of the animation resource.
	 * @throws IOException
	 */
	public final void load(String resource) throws IOException
	{
		InputStream in2 = GameCanvas.openResource(getClass(), resource);
		this.parse(in2);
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
		int X = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        
		int Y = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int yShortFlag = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int W = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int wShortFlag = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int Z = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int T = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        int V = Animation.readValue(input, 1 /* short */, true /* unsigned */);
        
		int P = Animation.readValue(input, 0 /* byte */, true /* unsigned */);
        
        // read strings
        this.strings = new String[X];
        for (int i = 0; i < X; i++)
            this.strings[i] = input.readUTF();

        // read part data
        this.partData = new short[yShortFlag*5];
        for (int i = 0; i < yShortFlag*5; i++)
            this.partData[i] = (short)Animation.readValue(input, Y, true);

        // read frame part data
        this.frameParts = new short[wShortFlag][];

        this.offsets = new short[wShortFlag][];
        this.transforms = new short[wShortFlag][];

        for (int i = 0; i < wShortFlag; i++)
        {
            int uByteFlag = Animation.readValue(input, 0 /* byte */, false /* unsigned */);

            this.offsets[i] = new short[4];
            this.transforms[i] = new short[4];

            if ((uByteFlag >> 4 & 0xff) > 0)
            {
                for (int j = 0; j < 4; j++)
                    this.offsets[i][j] = (short)Animation.readValue(input, W, false);
            }
            if ((uByteFlag & 0x0f) > 0)
            {
                for (int j = 0; j < 4; j++)
                    this.transforms[i][j] = (short)Animation.readValue(input, W, false);
            }

            int s = Animation.readValue(input, 1 /* short */, true /* unsigned */);

            this.frameParts[i] = new short[s << 2];
            for (int j = 0; j < s << 2; j++)
            {
                if (j % 4 == 0)
                    this.frameParts[i][j] = (short)Animation.readValue(input, 0 /* byte */, true /* unsigned */);
                else
                    this.frameParts[i][j] = (short)Animation.readValue(input, Z, false /* signed */);
            }
        }

        // read animations
        this.keyframes = new short[V][];
        this.keyframeCounts = new byte[V];
        this.frameFlags = new byte[V*6];
        for (int i = 0; i < V; i++)
        {
            int kfCount = Animation.readValue(input, 1 /* short */, false /* signed */);
            this.keyframeCounts[i] = (byte)kfCount;
            this.keyframes[i] = new short[kfCount<<1];
            for (int j = 0; j < kfCount; j++)
            {
                this.keyframes[i][(j<<1)+0] = (short)Animation.readValue(input, T, false);
                this.keyframes[i][(j<<1)+1] = (short)Animation.readValue(input, 0 /* byte */, false /* signed */);
            }

            int byt = Animation.readValue(input, 0 /* byte */, false /* signed */);
            this.frameFlags[i*6+0] = (byte)((byt & 0xf0) >> 4);
            if ((byt & 0x0f) != 0)
            {
                for (int j = 1; j < 6; j++) 
                {
                    this.frameFlags[i*6+j] = (byte)Animation.readValue(input, P, false);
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
	    return (int)((this.keyframes[animation][frameIndex <<  1] & 0xff));
	}
	
	public final boolean advance(int[] anim, boolean loopIt)
	{
        boolean hadMore = false;
    	anim[3]++;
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
		int w2 = renderer.graphics.getClipWidth();
		int h2 = renderer.graphics.getClipHeight();

		for (int i = 0; i < frame.length; i += 4)
		{
			int id = (int)(frame[i+1]) * 5;

			int trans = (int)(frame[i] & 0xff);

			short getpart = this.partData[id];
			short relX = this.partData[id + 3];
			short relY = this.partData[id + 4];

			boolean flipX = (screenFlipX ^ (trans & 1) != 0);
			boolean flipY = (screenFlipY ^ (trans & 2) != 0);
			boolean swapFlag = (trans & 4) != 0;

			int defX = screenFlipX ? (xPos - frame[(i + 2)]) : (xPos + frame[(i + 2)]);
			int defY = screenFlipY ? (yPos - frame[(i + 3)]) : (yPos + frame[(i + 3)]);

			short reX = swapFlag ? relY : relX;
			short reY = swapFlag ? relX : relY;
			int dX = defX - (flipX^swapFlag ? reX : (short)0);
			int dY = defY - (flipY ? reY : (short)0);
			if (Actor.overlaps(dX, dY, relX, relY, 0, 0, w2, h2))
			{
				if (this.transforms[num][0] != 0)
					sps[this.transforms[num][0]].setAlpha(Animation.ALPHA_LEVELS[this.transforms[num][1]]);
				sps[getpart].draw(graphics, dX, dY);
				sps[getpart].setAlpha(255);
			}
		}
	}
}
