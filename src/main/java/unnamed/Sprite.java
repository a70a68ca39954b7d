package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ARGB pixels are kept in memory so their alpha can be rewritten. Each draw builds a new Image
 * from them.
 */
public final class Sprite
{
	/** The ARGB pixel data of this image */
	private int[] pixelData;
	/** Width and height */
	public int width, height;

	/** The alpha of the whole image. -1 means that the alpha has not been set at all */
	public int alpha = -1;
	
	/**
	 * Creates a copy of this image; the copy's alpha is left unset
	 * @return the copy
	 */
	public final Sprite copy()
	{
		// The copy's alpha stays -1, so the next setAlpha from 0 to 255 always rewrites its
		// pixels.
		Sprite mImage = new Sprite();
		
		mImage.width = this.width;
		mImage.height = this.height;
		
		mImage.pixelData = new int[this.pixelData.length];
		System.arraycopy(this.pixelData, 0, mImage.pixelData, 0, mImage.pixelData.length);
		
		return mImage;
	}
	
	/**
	 * Replaces, rather than scales, the alpha of each non-transparent pixel. The early return
	 * compares before clamping, so setAlpha(300) at 255 rewrites anyway. Zero-alpha pixels never
	 * change, so the shape survives repeated fades.
	 */
	public final void setAlpha(int nAlpha)
	{
		// Nothing to do if the alpha has not changed
		if (this.alpha == nAlpha)
		{
			return;
		}
		
		// If the alpha is greater than what the 8 bits can reserve
		if (nAlpha > 255)
			nAlpha = 255;
		// If the alpha is lesser than what the 8 bits can reserve
		if (nAlpha < 0)
			nAlpha = 0;
		
		// A fully transparent image is simply not drawn, so the pixels are left as they are
		this.alpha = nAlpha;
		if (nAlpha == 0)
		{
			return;
		}
		
		// Set the new alpha for each pixel
		for (int i = 0; i < this.pixelData.length; i++)
		{
			// Only change the alpha if it has an alpha in the first place
			if ((this.pixelData[i] & 0xff000000) != 0)
				this.pixelData[i] = (this.pixelData[i] & 0x00ffffff) | (nAlpha << 0x18);
		}
	}
	
	public final void fadeBy(int deltaAlpha)
	{
		// From an unset alpha of -1, fadeBy(10) gives 9.
		this.setAlpha(deltaAlpha + this.alpha);
	}

	/**
	 * Resizes this image to the specified resolution
	 * @param newwidth
	 * @param newheight
	 */
	public final void resize(int newwidth, int newheight)
	 {
		// Nearest-pixel scaling. ha and wa map each target row and column to a source one; scaling
		// height 2 to 4 gives ha = [0, 0, 1, 1]. The alpha field is kept.
		int oldwidth = this.width;
		int oldheight = this.height;
		int[] originalRGB = this.pixelData;
		int[] ha = new int[newheight];
		int[] wa = new int[newwidth];
		
		// First nearest-pixel vertically
		int srcY = 0;
		int y2_ = 0;
		int jMax2 = 0;
		
		int error2 = 0, error2_ = 0;
		jMax2 = oldheight > newheight ? oldheight : newheight;
		for (int i = 0; i <= jMax2; i++)
		{
			ha[y2_] = srcY;

			error2 += oldheight;
			error2_ += newheight;

			if(error2 > jMax2)
			{
				error2 -= jMax2;
				srcY++;
			}
			if(error2_ > jMax2)
			{
				error2_ -= jMax2;
				y2_++;
			}
		}
		
		// Then nearest-pixel horizontally
		int srcX = 0;
		int x2_ = 0;
		int jMax = 0;
		
		int error = 0, error_ = 0;
		jMax = oldwidth > newwidth ? oldwidth : newwidth;
		for (int i = 0; i <= jMax; i++)
		{
			wa[x2_] = (short)srcX;

			error += oldwidth;
			error_ += newwidth;

			if(error > jMax)
			{
				error -= jMax;
				srcX++;
			}
			if(error_ > jMax)
			{
				error_ -= jMax;
				x2_++;
			}
		}
			
		// Now scale the image, copying the previous row when the source row repeats
		int[] newImage = new int[newwidth * newheight];
		// c is the start of the current source row. Starting at -oldwidth with lastY1 at -1 puts
		// the first row at ha[0] * oldwidth.
		int c = -oldwidth;
		int nexty = 0;
		int m = 0;
		int lastY1 = -1;
		for (int y = 0; y < newheight; y++)
		{
			final int lY = ha[y];
			if(lastY1 == lY)
				System.arraycopy(newImage, nexty-newwidth, newImage, nexty, newwidth);
			else
			{
				c += (ha[y]  - lastY1)*oldwidth;
				int nextx = 0;
				for (int x = 0; x < newwidth; x++)
					newImage[nexty+nextx++] = originalRGB[c + wa[x]];
			}

			lastY1 = ha[y];
			nexty += newwidth;
		}
		
		this.width = newwidth;
		this.height = newheight;
		this.pixelData = newImage;
	}

	public final void draw(Graphics g, int x, int y)
	{
		// A fully transparent image is not drawn
		if (this.alpha == 0)
		{
			return;
		}
		// Anchor 20 is TOP | LEFT, and the alpha channel is kept.
		g.drawImage(Image.createRGBImage(this.pixelData, this.width, this.height, true), x, y, 20);
	}
	
	private Sprite()
	{
	}
	
	/**
	 * Loads an image from the given resource path and converts it to a Sprite.
	 * Opaque white pixels are made fully transparent.
	 * 
	 * @param imagePath
	 * @return
	 * @throws IOException
	 */
	public static Sprite loadImage(String imagePath) throws IOException
	{
		Sprite mImage = new Sprite();
		
		Image loadImage = null;

		loadImage = Image.createImage(imagePath);
		mImage.pixelData = new int[loadImage.getWidth() * loadImage.getHeight()];
		mImage.width = loadImage.getWidth();
		mImage.height = loadImage.getHeight();
		loadImage.getRGB(mImage.pixelData, 0, mImage.width, 0, 0, mImage.width, mImage.height);

		for (int i = 0; i < mImage.pixelData.length; i++)
		{
			// Only exact opaque white becomes transparent; near-white pixels stay opaque.
			if (mImage.pixelData[i] == 0xffffffff)
				mImage.pixelData[i] = 0xffffff;
		}

		System.gc();
		
		return mImage;
	}
	
}
