package app.toolbar;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Hashtable;

/**
 * Cuts the toolbar sheet into named images. The sheet is 120 by 144 pixels in rows of 24 by 24
 * cells: the mode segments selected, then unselected; the buttons normal, pressed and locked, in
 * the order of their ids; and a last row with the logo (50 wide), the fill strip (2 wide), and the
 * max-zoom and sand-watch icons.
 */
public class Initializer
{
    static final String SEGMENTS[] = { "zoom_in", "zoom_out", "pan", "rotate" };
    static final String BUTTONS[] = { "magnifier", "reset", "hotspots", "previous", "next" };

    private static Image     toolbarImage;
    private static Hashtable images = new Hashtable();

    public static void setToolbarImage(Image image)
    {
        toolbarImage = image;
    }

    public static void initialize()
    {
        for(int i = 0; i < SEGMENTS.length; i++) {
            cut(SEGMENTS[i] + "_on", i * 24, 0, 24);
            cut(SEGMENTS[i] + "_off", i * 24, 24, 24);
        }
        for(int i = 0; i < BUTTONS.length; i++) {
            cut(BUTTONS[i], i * 24, 48, 24);
            cut(BUTTONS[i] + "_down", i * 24, 72, 24);
            cut(BUTTONS[i] + "_locked", i * 24, 96, 24);
        }
        cut("logo", 0, 120, 50);
        cut("fill", 50, 120, 2);
        cut("max_zoom", 52, 120, 24);
        cut("sand_watch", 76, 120, 24);
    }

    public static Image loadImage(String key)
    {
        return (Image)images.get(key);
    }

    private static void cut(String key, int x, int y, int w)
    {
        images.put(key, Toolkit.getDefaultToolkit().createImage(
                new FilteredImageSource(toolbarImage.getSource(), new CropImageFilter(x, y, w, 24))));
    }
}
