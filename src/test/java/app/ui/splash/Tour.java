package app.ui.splash;

import static org.junit.jupiter.api.Assertions.assertTrue;

import appletviewer.AppletFrame;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import unnamed.vtjpeg;

/**
 * Test helper: starts the applet in the stand-in host on a scene file, sends it mouse events
 * through AWT, and reads what the host printed and what the screen shows.
 */
public class Tour implements AutoCloseable {
    private static final StringBuffer printed = new StringBuffer();

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.append((char) b);
            }
        }, true));
    }

    public final vtjpeg applet = new vtjpeg();
    public final AppletFrame frame;
    private final int mark = printed.length();

    public Tour(String folder, String... params) throws Exception {
        String[] args = new String[params.length + 1];
        args[0] = folder;
        System.arraycopy(params, 0, args, 1, params.length);
        frame = new AppletFrame(applet, args);
        settle();
    }

    public static Tour example(String scene) throws Exception {
        return new Tour("example", "xmlfile=" + scene);
    }

    public SplashPanel viewer() {
        return (SplashPanel) applet.getComponent(0);
    }

    /** Writes a scene file into the folder, beside copies of the example tour's files. */
    public static String scene(Path folder, String name, String xml) throws Exception {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("example"))) {
            for (Path f : files) {
                Files.copy(f, folder.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(folder.resolve(name), xml.getBytes());
        return folder.toString();
    }

    /** The settings of an object movie of the example's 12 frames, starting at the first. */
    public static String movie(String range, String quantization) {
        return "<ImageNavigator><ViewerType>OBJ</ViewerType><ImageFile>object.gif</ImageFile>"
                + "<quantization>" + quantization + "</quantization><frameSize>240 180</frameSize>"
                + "<range>" + range + "</range><initialView>0 0 1 0 1</initialView></ImageNavigator>";
    }

    /** Writes a PNG of the given size whose colour changes across and down it. */
    public static void image(Path folder, String name, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
            }
        }
        ImageIO.write(image, "png", folder.resolve(name).toFile());
    }

    /** Waits until the viewer has drawn its first frame, then a little longer for it to idle. */
    public void settle() throws Exception {
        for (int i = 0; i < 100 && (applet.getComponentCount() == 0 || viewer().audioPending); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    public String printed() {
        return printed.substring(mark);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    public void send(Component target, int id, int x, int y, int modifiers) throws Exception {
        EventQueue.invokeAndWait(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    public void click(Component target, int x, int y) throws Exception {
        click(target, x, y, 0);
    }

    public void click(Component target, int x, int y, int modifiers) throws Exception {
        send(target, MouseEvent.MOUSE_PRESSED, x, y, modifiers);
        send(target, MouseEvent.MOUSE_RELEASED, x, y, modifiers);
    }

    /** Presses at the start, drags in steps of 10 pixels with a pause for the viewer, releases. */
    public void drag(int x0, int y0, int x1, int y1, int modifiers) throws Exception {
        Component v = viewer();
        send(v, MouseEvent.MOUSE_PRESSED, x0, y0, modifiers);
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10;
        for (int i = 1; i <= steps; i++) {
            send(v, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, modifiers);
            Thread.sleep(40);
        }
        send(v, MouseEvent.MOUSE_RELEASED, x1, y1, modifiers);
        Thread.sleep(200);
    }

    public void move(Component target, int x, int y) throws Exception {
        send(target, MouseEvent.MOUSE_MOVED, x, y, 0);
    }

    public Color pixel(Component c, int x, int y) throws Exception {
        Point p = c.getLocationOnScreen();
        return new Robot().getPixelColor(p.x + x, p.y + y);
    }

    /** Counts the pixels of a part of the component on screen that match. */
    public int pixels(Component c, Rectangle r, Predicate<Color> match) throws Exception {
        Point p = c.getLocationOnScreen();
        BufferedImage shot = new Robot().createScreenCapture(new Rectangle(p.x + r.x, p.y + r.y, r.width, r.height));
        int n = 0;
        for (int i = 0; i < r.width; i++) {
            for (int j = 0; j < r.height; j++) {
                n += match.test(new Color(shot.getRGB(i, j))) ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits until text shows across the middle of the view, which is otherwise white. */
    public void waitForMessage() throws Exception {
        waitFor(() -> {
            try {
                return pixels(viewer(), new Rectangle(50, 160, 400, 60),
                        c -> c.getRed() + c.getGreen() + c.getBlue() < 150) > 50;
            } catch (Exception e) {
                return false;
            }
        });
    }

    public void close() {
        frame.close();
    }
}
