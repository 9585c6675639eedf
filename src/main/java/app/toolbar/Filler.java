/*
 * Paints a horizontal strip that pads the toolbar out to the host's width by tiling one image, and
 * takes no part in input. Toolbar gives it its width and places it right after the buttons.
 */
package app.toolbar;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class Filler extends Canvas
{
    private static final String FILL_KEY = "fill";

    Image               fillImage;
    Image               pressedFill;
    boolean             loaded;
    public int          cellWidth;
    public int          cellHeight;
    public int          step;
    public int          width;

    Filler(int w)
    {
        pressedFill = null;
        loaded = false;
        cellWidth = 50;
        cellHeight = 24;
        step = 2;
        width = 0;
        // The width passed in from Toolbar is the pixel space left over after the logo and the
        // buttons.
        fillImage = Initializer.loadImage(FILL_KEY);
        width = w;
    }

    public void release()
    {
        fillImage = null;
        pressedFill = null;
    }

    @Override
    public void paint(Graphics g)
    {
        // Tiles the image in 2-pixel columns, each scaled to step by cellHeight, with the
        // background colour showing through transparent pixels. For example, a width of 158 gives
        // 79 columns, at x = 0, 2, ..., 156. With no image loaded, nothing is drawn.
        if(fillImage != null) {
            for(int x = 0; x < width; x += step)
                g.drawImage(fillImage, x, 0, step, cellHeight, getBackground(), this);
            
        }
    }

    @Override
    public void update(Graphics g)
    {
        // AWT's default update clears the canvas before painting; calling paint directly skips
        // that clear.
        paint(g);
    }

    @Override
    public boolean handleEvent(Event evt)
    {
        // Only mouse up reaches super, which calls mouseUp, and mouseUp ignores it. Key events
        // return false so they pass on to the parent. Everything else is consumed.
        if(evt.id == Event.MOUSE_UP)
            return super.handleEvent(evt);
        if(evt.id == Event.KEY_ACTION || evt.id == Event.KEY_PRESS)
            return false;
        else
            return true;
    }

    @Override
    public boolean mouseUp(Event evt, int x, int y)
    {
        return true;
    }
}
