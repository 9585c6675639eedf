/*
 * Draws the logo image in a fixed 50 by 24 pixel cell at the left end of the toolbar and forwards
 * clicks to the owning SplashPanel. Toolbar reads the public width and height to place it at the
 * bottom edge. release drops the host and the images when the toolbar is disposed.
 */
package app.toolbar;

import app.ui.splash.SplashPanel;
import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class LogoCanvas extends Canvas
{
    private static final String LOGO_KEY = "logo";

    SplashPanel         host;
    Image               logoImage;
    Image               hoverImage;
    boolean             active;
    public int          width;
    public int          height;

    LogoCanvas(SplashPanel sa)
    {
        hoverImage = null;
        active = false;
        width = 50;
        height = 24;
        host = sa;
        // The image is loaded once, here; paint scales it to the current width and height.
        logoImage = Initializer.loadImage(LOGO_KEY);
    }

    public void release()
    {
        // Once the host is dropped, the canvas must not get another mouse up, since mouseUp calls
        // the host without a null check.
        host = null;
        logoImage = null;
        hoverImage = null;
    }

    @Override
    public void paint(Graphics g)
    {
        // Scales the logo into width by height, so changing those fields resizes the drawing.
        g.drawImage(logoImage, 0, 0, width, height, this);
    }

    @Override
    public void update(Graphics g)
    {
        // Paints straight over the old content, without the clear that the default update does
        // first.
        paint(g);
    }

    @Override
    public boolean handleEvent(Event evt)
    {
        // Only mouse up is handled, and a release on the logo asks the host to show the help
        // page. Key events pass on to the parent.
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
        host.showHelp();
        return true;
    }

    public boolean isActive()
    {
        return active;
    }
}
