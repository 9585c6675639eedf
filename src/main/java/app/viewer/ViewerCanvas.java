/*
 * Shows a small 24 by 24 status icon on a splash panel. The icon is parked off-panel when idle and
 * moved to the panel's bottom-right corner when active. submitRequest shows the sand-watch image
 * until documentDone hides it again. start runs a worker thread that shows the max-zoom image for
 * one second, then hides it unless a request replaced the image meanwhile. Status text goes to the
 * applet context only when one was given.
 */
package app.viewer;

import java.applet.AppletContext;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

import app.toolbar.Initializer;
import app.ui.splash.SplashPanel;

public final class ViewerCanvas extends Canvas implements Runnable
{

    private int canvasWidth;
    private int iconWidth;
    private int canvasHeight;
    private int iconHeight;
    private static final int SLEEP_MILLIS = 1000;
    private static final String MAX_ZOOM_NAME = "max_zoom";
    private static final String SAND_WATCH_NAME = "sand_watch";

    boolean running;
    Thread worker;
    Image maxZoomImage;
    Image sandWatchImage;
    Image currentImage;
    AppletContext context;

    public ViewerCanvas(SplashPanel panel, AppletContext ac, boolean flag)
    {
        canvasWidth = 0;
        iconWidth = 0;
        canvasHeight = 0;
        iconHeight = 0;
        // flag decides whether start may show the max-zoom icon at all.
        running = flag;
        context = ac;
        maxZoomImage = Initializer.loadImage(MAX_ZOOM_NAME);
        sandWatchImage = Initializer.loadImage(SAND_WATCH_NAME);
        currentImage = sandWatchImage;
        // The panel size is read only once, here; later panel resizes do not change where the icon
        // is placed.
        canvasWidth = panel.size().width;
        canvasHeight = panel.size().height;
        iconWidth = 24;
        iconHeight = 24;
        panel.add(this);
        // The icon starts hidden: its position lies 100 pixels beyond the panel's right and bottom
        // edges.
        reshape(canvasWidth + 100, canvasHeight + 100, iconWidth, iconHeight);
    }

    public void paint(Graphics g)
    {
        g.drawImage(currentImage, 0, 0, getBackground(),  null);
    }

    /**
     * Painting directly skips AWT's default background clear in update, so the icon does not
     * flicker.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void submitRequest()
    {
        currentImage = sandWatchImage;
        // With a 400 by 300 panel the icon lands at (376, 276), flush with the bottom-right
        // corner.
        move(canvasWidth - iconWidth, canvasHeight - iconHeight);
        showStatus(ViewerMessages.submitTip);
    }

    public void documentDone()
    {
        move(canvasWidth + 100, canvasHeight + 100);
        showStatus(ViewerMessages.documentDoneTip);
    }

    // Briefly shows the max-zoom icon on a worker thread, if enabled.
    public boolean start()
    {
        if(!running)
            return false;
        // A new worker is created only when none is alive, so repeated calls during the one-second
        // display do not start extra threads.
        if(worker == null || !worker.isAlive())
        {
            worker = new Thread(this);
            worker.start();
        }
        return true;
    }

    public void run()
    {
        currentImage = maxZoomImage;
        move(canvasWidth - iconWidth, canvasHeight - iconHeight);
        try
        {
            Thread.sleep(SLEEP_MILLIS);
        }
        catch(Exception exception) { }
        // A request submitted meanwhile keeps its sand watch in place.
        if(currentImage == maxZoomImage)
            move(canvasWidth + 100, canvasHeight + 100);
    }

    private void showStatus(String s)
    {
        if(context != null)
            context.showStatus(s);
    }
}
