/*
 * Keeps one lazily created RenderContext, shared by every caller through getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderContext
{

    private static RenderContext instance = null;

    private RenderContext(Graphics g)
    {
    }

    /**
     * Creates the instance on the first call only; later calls ignore their Graphics argument and
     * return that same instance.
     */
    public static RenderContext getInstance(Graphics g)
    {
        if (RenderContext.instance == null)
            RenderContext.instance = new RenderContext(g);
        return RenderContext.instance;
    }

}
