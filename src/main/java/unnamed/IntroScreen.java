package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This is a phase machine. update performs one step of the current phase per tick, and render
 * draws that phase. Phases 0 to 11 play the logo sequence and phase 12 shows the menu actor.
 */
public final class IntroScreen
{
	/** The graphics of the intro screen */
	private Sprite[] sprites;

	/** The menu actor */
	private Actor menu;
	
	/** The positions of the menu transition graphics. A temporary variable, not one that needs saving */
	public int[][] positions = 
	{
		{ 0x5 << 16, 0x3e8 << 8 }, { 0x0 << 16, 0x0 << 8 }, { 0x37400, 0x45800 },
		{ 0x3c000, 0x38000 }, { 0xfffec400, 0x3c400 }, { 0x3bc00, 0x3d800 }
	};
	/** The targets of the menu transitions. A temporary variable, not one that needs saving */
	public int[][] targets =
	{
		{ 0x36400, 0x4f800 }, { 0x22000, 0x42400 }, { 0x37400, 0x45800 },
		{ 0x2cc00, 0x38000 }, { 0x28400, 0x3c400 }, { 0x3bc00, 0x3d800 } 
	};
	/** The speeds of the menu transtions. A temporary variable, not one that needs saving */
	public int[][] speeds =
	{
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }
	};
	
	/** The current phase of the intro sequence */
	private int phase;
	
    /** The graphic to be displayed on top of the menu transition */
    private Sprite cursor;
    
	/**
	 * Meaning depends on the phase: an overlay alpha in 1 and 2, half the clip width in 3, an x
	 * position in 5 and 7, and a tick count in 12.
	 */
	private int timer;

	/**
	 * When set, render draws one white full-screen frame and then clears the flag.
	 */
	private boolean flash;

	/**
	 * Holds the black overlay alpha in phases 5 and 6, then serves as a hold counter in phase 9.
	 */
	private int alpha;

	/**
	 * Counts ticks that sprite 7 has held its centred position in phase 5.
	 */
	private int counter;
	
	public IntroScreen()
	{
	}

	/**
	 * Handles the moving of a particular graphic of the menu transitions
	 * @param index The index of the graphic to move
	 * @param targetPt A int array of two elements, x in index 0, and y in index 1, that
	 *  describe the coordinates that are the destination of this movement
	 * @param speed The speed of the movement
	 */
	private void stepTowards(int index, int[] targetPt, int speed)
	{
		// Sets a velocity of length speed toward the target, or zero once the target is reached.
		// Axis-aligned moves skip the square root.
		int sX = 0, sY = 0;
		int targetX = targetPt[0], targetY = targetPt[1];

		// Check if this graphics is not at the target position
		if (this.positions[index][0] != targetX || this.positions[index][1] != targetY)
		{
			// If the x coordinate of the target is equal to the current
			if (this.positions[index][0] == targetX)
			{
				// The only coordinate that is not equal must be then the y
				sX = 0;
				if (this.positions[index][1] < targetY)
					sY = speed;
				else
					sY = -speed;
			}
			// If the y coordinate of the target is equal to the current
			else if (this.positions[index][1] == targetY)
			{
				// The only coordinate that is not equal must be then the x
				sY = 0;
				if (this.positions[index][0] < targetX)
					sX = speed;
				else
					sX = -speed;
			}
			else
			{
				// both are not equal
				int dX = this.positions[index][0] - targetX;
				int dY = this.positions[index][1] - targetY;

				// Move the thing at the same speed towards the target
				int len = ResourceLoader.sqrt((long)dX*dX + (long)dY*dY);
				
				// Set the speed
				sX = -speed * dX / len;
				// For example, dX -30 and dY -40 give len 50, so speed 20 yields sX 12 and sY 16.
				sY = -speed * dY / len;
			}
		}
	
		// Set its speed
		this.speeds[index][0] = sX;
		this.speeds[index][1] = sY;
	}

	/**
	 * Loads the sprites for the intro screen
	 */
	public final void loadSprites()
	{
		// Only slots 1 to 9 are loaded here. A failed load ends the loop and leaves later slots
		// null; the menu is still created.
		this.sprites = new Sprite[16];
        // Load graphics
		try
		{
			for (int i = 1; i < 10; i++)
			{
				this.sprites[i] = Sprite.loadImage("/Image/00" + i + ".png");

                // Update the progress bar for drawing graphics
                MainCanvas.getInstance().targetProgress += 4;
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		this.flash = false;

        MainCanvas.getInstance().updateProgress();
		
		// Create the menu
		this.createMenu();
	}

	/**
	 * Renders the intro
	 * @param renderer The renderer to use
	 * @param g The graphics canvas to paint with
	 */
	public final void render(Renderer renderer, Graphics g)
	{
		if (GameCanvas.checkHash14())
			return;

		switch (this.phase)
		{
			case 0:
				// This phase is 1 frame long and it only sets up the next phase 
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				break;
			case 1:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				// Minus binds tighter than the shift, so this is (320 - height) >> 1, which
				// centres the image vertically. Height 200 gives y 60.
				this.sprites[1].draw(g, 0, 240 * 4 / 3 - this.sprites[1].height >> 1);
				// Draw a black rectangle with the current alpha over the image
				int color = 0x00000000 | (this.timer << 24);
				ResourceLoaderFill(g, color);
				break;
			case 2:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[2].draw(g, 0, 240 * 4 / 3 - this.sprites[2].height >> 1);
				// Draw a black rectangle with the current alpha over the image
				color = 0x00000000 | (this.timer << 24);
				ResourceLoaderFill(g, color);
				break;
			case 3:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);

				// Reveal the image from the center outwards
				g.setClip(240 / 2 - this.timer, 0, this.timer + this.timer, 240 * 4 / 3);
				this.sprites[3].draw(g, 240 - this.sprites[3].width >> 1, 240 * 4 / 3 - this.sprites[3].height >> 1);
				break;
			case 4:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[3].draw(g, 240 - this.sprites[3].width >> 1, 240 * 4 / 3 - this.sprites[3].height >> 1);
				this.sprites[5].draw(g, 240 - this.sprites[5].width >> 1, 240 * 4 / 3 - this.sprites[5].height >> 1);
				break;
			case 5:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[6].draw(g, 22, 0);
				this.sprites[7].draw(g, this.timer, 233);
				// Draw a black rectangle with the current alpha over the image
				color = 0x00000000 | (this.alpha << 24);
				ResourceLoaderFill(g, color);
				break;
			case 6:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[6].draw(g, 22, 0);
				this.sprites[7].draw(g, this.timer, 233);
				// Draw a black rectangle with the current alpha over the image
				color = 0x00000000 | (this.alpha << 24);
				ResourceLoaderFill(g, color);
				break;
			case 7:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[8].draw(g, this.timer, 240 * 4 / 3 - this.sprites[8].height >> 1);
				break;
			case 8:
			case 9:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				this.sprites[8].draw(g, this.timer, 240 * 4 / 3 - this.sprites[8].height >> 1);
				this.sprites[9].draw(g, 240 - this.sprites[9].width >> 1, 240 * 4 / 3 - this.sprites[9].height >> 1);
				break;
			case 10:
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
				break;
			case 11:
				g.setColor(0x0);
				g.fillRect(0, 0, 240, 320);
				break;
			case 12:
				this.renderMenu(renderer, g);
				
			  	// White flash on frames 53 and 54
				if (this.timer == 0x35 || this.timer == 0x36)
				{
					g.setColor(0xffffff);
					g.fillRect(0, 0, 240, 320);
				}
				break;
		}
	
		// Used for flashing
		if (this.flash)
		{	
			// Drawn after the phase so it covers everything, then cleared so the flash lasts one
			// frame.
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			this.flash = false;
		}
	}

	/**
	 * Fills the whole screen with the given ARGB color
	 */
	private static void ResourceLoaderFill(Graphics g, int color)
	{
		// 240 * 4 / 3 is 320, the full screen height.
		ResourceLoader.fillAlphaRect(g, 0, 0, 240, 240 * 4 / 3, color);
	}
	
	/**
	 *	Updates the graphics of the intro (moving, etc.), and keyboard input
	 */
	public final void update()
	{
		switch (this.phase)
		{
			case 0:
				this.phase++;
				// Phases 1 and 2 fade each image in from black. Starting at 255 and dropping by 15
				// reaches exactly 0 after 17 ticks.
				this.timer = 255;
				break;
			case 1:
				this.timer -= 15;
				if (this.timer <= 0)
				{
					this.phase++;
					this.timer = 255;
				}
				break;
			case 2:
				this.timer -= 15;
				if (this.timer <= 0)
				{
					this.phase++;
					this.timer = 0;
				}
				break;
			case 3:
				// The clip is 2 * timer wide around x 120, so after 12 ticks it spans the full
				// 240.
				this.timer += 10;
				if (this.timer >= 120)
				{
					this.phase++;
					this.timer = 0;
					
					// Alpha must be set before fading, because fadeBy adds to the stored alpha,
					// which is -1 when never set.
					this.sprites[3].setAlpha(255);
					this.sprites[5].setAlpha(0);
				}
				break;
			case 4:
				this.sprites[3].fadeBy(-10);
				this.sprites[5].fadeBy(10);
				// The equality test works only because setAlpha clamps. Alpha rises from 0 by 10
				// to 250, then 260 clamps to 255 on the 26th tick.
				if (this.sprites[5].alpha == 255)
				{
					this.phase++;
					this.timer = 240;
					this.alpha = 255;
					this.counter = 0;
				}
				break;
			case 5:
				this.timer -= 15;
				this.alpha -= 10;
				if (this.alpha < 0)
				{
					this.alpha = 0;
				}
				// This is (240 - width) >> 1, the x that centres sprite 7. The sprite slides left
				// 15 px per tick until it gets there.
				if (this.timer <= 240 - this.sprites[7].width >> 1)
				{
					this.counter++;
					this.timer = 240 - this.sprites[7].width >> 1;
				}
				// The phase holds for 21 ticks after the sprite arrives.
				if (this.counter > 20)
				{
					this.phase++;
					this.alpha = 0;
				}
				break;
			case 6:
				this.alpha += 10;
				if (this.alpha >= 255)
				{
					this.phase++;
					// This starts negative for images wider than the screen. Phase 7 moves the
					// image right by 7 px per tick until x is 0 or more.
					this.timer = 240 - this.sprites[8].width;
				}
				break;
			case 7:
				this.timer += 7;
				if (this.timer >= 0)
				{
					this.phase++;
					this.sprites[9].setAlpha(0);
				}
				break;
			case 8:
				this.sprites[9].fadeBy(10);
				if (this.sprites[9].alpha == 255)
				{
					this.phase++;
					this.alpha = 0;
				}
				break;
			case 9:
				// Because of the post-increment, the test sees 0 to 11, so the phase holds for 12
				// ticks.
				if (this.alpha++ > 10)
					this.phase++;
				break;
			case 10:
				this.phase++;
				break;
			case 11:
				this.phase++;
				this.stepTowards(0, this.targets[0], 20);
				break;
			case 12:
				// Not reset when phase 12 begins, so the flash ticks in render count on from the
				// value phase 7 left.
				this.timer++;
				this.updateMenu();
				break;
			case 13:
				this.sprites[11].fadeBy(-20);
				this.cursor.fadeBy(20);
				
				// Cursor alpha rises from 0 by 20 and clamps to 255 on the 13th tick.
				if (this.cursor.alpha == 255)
				{
					this.phase++;
					
					this.sprites[12].setAlpha(255);
					
					// Use an invisible, double-sized copy as the next cursor
					this.cursor = this.sprites[12].copy();
					this.cursor.setAlpha(0);
					this.cursor.resize(
                        this.sprites[12].width*8/4,
                        this.sprites[12].height*8/4
            		);
					
					this.flash = true;
				}
				break;
			case 14:
				this.sprites[12].fadeBy(-20);
				this.cursor.fadeBy(20);
				
				if (this.cursor.alpha == 255)
				{
					this.phase++;
					
					this.sprites[13].setAlpha(255);

					// Use an invisible, double-sized copy as the next cursor
					this.cursor = this.sprites[13].copy();
					this.cursor.setAlpha(0);
					this.cursor.resize(
                        this.sprites[13].width*8/4,
                        this.sprites[13].height*8/4
            		);
					
					this.flash = true;
				}
				break;
			case 15:
				this.sprites[13].fadeBy(-20);
				this.cursor.fadeBy(20);
				
				if (this.cursor.alpha == 255)
				{
					this.phase++;
					
					this.sprites[14].setAlpha(255);

					// Use an invisible, double-sized copy as the next cursor
					this.cursor = this.sprites[14].copy();
					this.cursor.setAlpha(0);
					this.cursor.resize(
                        this.sprites[14].width*8/4,
                        this.sprites[14].height*8/4
            		);
					
					this.flash = true;
				}
				break;
			case 16:
				this.sprites[14].fadeBy(-20);
				this.cursor.fadeBy(20);
				
				if (this.cursor.alpha == 255)
				{
					this.phase++;
					
					this.sprites[15].setAlpha(255);

					// Use an invisible, double-sized copy as the next cursor
					this.cursor = this.sprites[15].copy();
					this.cursor.setAlpha(0);
					this.cursor.resize(
                        this.sprites[15].width*8/4,
                        this.sprites[15].height*8/4
            		);
					
					this.flash = true;
				}
				break;
			case 17:
				this.sprites[15].fadeBy(-20);
				this.cursor.fadeBy(20);
				
				if (this.cursor.alpha == 255)
				{
					this.phase++;
				}
				break;
			case 18:
				this.phase++;
				break;
			case 19:
				this.phase++;
				break;
			case 20:
				this.clear();
				
				// Transition to menu
				MainCanvas.getInstance().changeState(6, (byte)14, MainCanvas.FLAG_TITLE);
				break;
		}
		
		// Skip the intro when a key is pressed
		int menuKeys = MainCanvas.pollKey(0);
		// Checked after the phase step on every tick, so any key skips to the title from any
		// phase.
		if (menuKeys != 0)
		{
			this.clear();
			
			// Transition to menu
			MainCanvas.getInstance().changeState(6, (byte)14, MainCanvas.FLAG_TITLE);
		}
	}

	/**
	 * Clears the used resources (notably the sprites array)
	 */
	private void clear()
	{
        // Destroy resources that were allocated for the intro.
		this.sprites = null;
		// After this, render and the phase steps that use sprites, cursor or menu must not run
		// again.
		this.cursor = null;
		this.menu = null;
	}
	
	/**
	 * Creates the layout of the menu 
	 */
	private void createMenu()
	{
		// Create the menu actor
		this.menu = new Actor();
		this.menu.bindParts(new int[]{ 146, 144, 143, 142, 141, 145, 182 });
	}
	
	/**
	 * Draws the menu, without the transitions 
	 */
	private void renderMenu(Renderer renderer, Graphics g)
	{
		g.setColor(0x0);
		g.fillRect(0, 0, 240, 320);
		this.menu.paint(renderer, g, 240 / 2, 320 / 2, false, false);
	}
	
	/**
	 * Updates the menu
	 */
	private void updateMenu()
	{
		this.menu.tick();

		try
		{
			// Blocks the calling thread for 20 ms on every menu tick. An interruption is ignored.
			Thread.sleep(20);
		}
		catch (Exception e)
		{}
		
		if (this.menu.finished)
		{
			this.clear();
			
			// Transition to menu
			MainCanvas.getInstance().changeState(6, (byte)14, MainCanvas.FLAG_TITLE);
		}
	}

    /**
     * Loads a resource of the given index and returns it.
     * Resources could be either sprites or animations.
     */
	public static final Object loadResource(int index)
	{
        return createResource(index);
	}

	/**
	 * Loads one resource of the given index; returns null if loading fails.
	 */
	private static Object createResource(int num)
	{
		// Returns null on failure or for an unknown suffix, so callers must check.
		Object image = null;
		String str;
		if ((str = ResourceManager.resourcePaths[num]).endsWith("png"))
		{
			try
			{
				image = Sprite.loadImage(str);
			}
			catch (Exception err)
			{
				err.printStackTrace();
				System.out.println("read ani error: "+err+" "+str);
				image = null;
			}
		}
		else if (str.endsWith("anim"))
		{
			Animation ani = new Animation();
			image = ani;
			try
			{
				// image is already set, so the catch must reset it to null on failure.
				ani.load(str);
			}		
			catch (Exception err2)
			{
				err2.printStackTrace();
				System.out.println("read ani error: "+err2+" "+str);
				image = null;
			}
		}
		
		return image;
	}
	
}
