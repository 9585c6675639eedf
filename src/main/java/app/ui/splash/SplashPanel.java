/*
 * Runs a background worker loop for a viewer panel, stores and orders positioned widgets, paints a
 * centered splash image, and moves the view between poses. start() calls initialize() and then
 * launches a thread whose run() calls step() over and over, backing off when step reports no work.
 * stop() raises a volatile flag, waits for run to clear the thread field, then calls cleanup().
 * addItem fills the items array, which a subclass must allocate, and sortItems orders it by layer.
 * Many view operations are empty hooks for subclasses, and the shared dirty flag is raised
 * whenever visible state changes.
 */
package app.ui.splash;

import app.command.CommandImpl;
import app.host.AppletHost;
import app.toolbar.Toolbar;
import app.viewer.ViewerCanvas;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import vj.viewer.applet.ui.platform.Platform;
import vj.viewer.applet.ui.widget.Link;
import vj.viewer.applet.ui.widget.Pose;
import vj.viewer.applet.ui.widget.Widget;

/**
 * Panel that drives a background thread calling step() until stop() is requested. Subclasses
 * supply step, initialize, cleanup and resetView, and must allocate items before addItem is used.
 */
public abstract class SplashPanel extends Panel implements Runnable {
    public AppletHost viewer;
    public static final String SPLASH_IMAGE = "splashscreen.gif";
    public static final String CROSS_IMAGE = "cross.gif";
    /**
     * addItem stores only indices 0 to 18, so at most 19 widgets are kept.
     */
    public static final int MAX_ITEMS = 20;
    public static final int PANO_SPHERE = 90;
    public static final int PANO_CYLINDER = 91;
    public static final int PANO_CUBE = 92;
    public Widget[] items;
    public Widget[] slots = new Widget[50];
    public String title;
    public ViewerCanvas statusIcon;
    public String baseUrl;
    protected URL documentBase;
    public AppletContext appletContext;
    protected Frame frame;
    /**
     * Volatile so that the busy-wait in stop() sees the null written by the worker when run ends.
     */
    private volatile Thread thread;
    private volatile boolean stopRequested;
    /**
     * Idle back-off delay for the worker, kept between 10 and 75 milliseconds by run.
     */
    private int sleepMillis;
    protected String splashUrl;
    protected boolean audioPending;
    protected float progress;
    protected boolean atStart;
    public boolean active;
    public int mode;
    /**
     * Set to true by many methods here; nothing in this class clears it.
     */
    public boolean dirty;
    public boolean enabled;
    public Toolbar toolbar;
    /**
     * When true, setCursorMode shows the move cursor for modes 0 to 2.
     */
    protected boolean waiting;
    public int cursorState;
    protected boolean ready;
    protected boolean loaded;
    /**
     * Each holds a single space until setMessages replaces it.
     */
    public static String messageVoid;
    public static String messageNull;
    public static String messageLong;
    public static String messageGoto;
    public static String messageElse;
    public static String messageChar;
    public static String messageNew;
    public static String messageS;

    /**
     * Starts with audio pending, progress at its start, input enabled and no viewer, frame or
     * toolbar attached.
     */
    public SplashPanel() {
        viewer = null;
        title = null;
        statusIcon = null;
        frame = null;
        splashUrl = null;
        audioPending = true;
        progress = 0.0F;
        atStart = true;
        mode = 0;
        enabled = true;
        toolbar = null;
        waiting = false;
        loaded = false;
    }

    public void start() {
        // A second start while the worker runs only repaints and takes focus; initialize is not
        // repeated.
        if (thread == null) {
            initialize();
            // The flag is reset before the new thread exists, so an earlier stop cannot end the
            // new loop at once.
            stopRequested = false;
            sleepMillis = 10;
            thread = new Thread(this);
            thread.start();
        } else {
            repaint();
            requestFocus();
        }
    }

    public void stop() {
        if (thread != null) {
            stopRequested = true;
            // Spins until run sets thread to null, so cleanup never overlaps a step; this must not
            // be called from inside step, because the worker would then wait on itself.
            while (thread != null) {
                Thread.yield();
            }
            cleanup();
        }
    }

    public void run() {
        try {
            while (!stopRequested) {
                // A true result means work was done: the loop yields and resets the delay to 10
                // ms. Otherwise it sleeps and grows the delay by 5 ms, so idle waits go 10, 15, 20
                // up to 75 and stay there.
                if (step()) {
                    Thread.yield();
                    sleepMillis = 10;
                } else {
                    // back off gradually while there is nothing to do
                    Thread.sleep(sleepMillis);
                    if (sleepMillis < 75) {
                        sleepMillis += 5;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any Throwable, including one from step, ends the loop; the thread field is still
            // cleared below so stop() can return.
            ex.printStackTrace();
        }
        thread = null;
    }

    public void NewData(int i) {
        // The value 100 reports completion to statusIcon, which must then be non-null; every value
        // marks the panel dirty.
        if (i == 100) {
            statusIcon.documentDone();
        }
        dirty = true;
    }

    protected void configureToolbar() {
        // Needs a non-null toolbar, unlike showHotspots and hideHotspots, which check for null.
        toolbar.setButtonState(3);
        toolbar.setButtonState(4);
    }

    public boolean isJavaVersionSupported() {
        String version = System.getProperty("java.version");
        // Only a version starting with "1.1" on an Apple platform can be rejected; the single
        // character after the last dot is read as the minor number.
        if (version.startsWith("1.1") && Platform.isApple) {
            int minor = 5;
            String digit = version.substring(version.lastIndexOf(".") + 1, version.lastIndexOf(".") + 2);
            try {
                // For "1.1.7" the digit is 7 and the result is false, while "1.1.8" gives true.
                // For "1.1.10" only "1" is read, so it is rejected. A non-digit keeps the default
                // of 5, which is also rejected.
                minor = Integer.valueOf(digit).intValue();
            } catch (NumberFormatException _ex) {
            }
            if (minor <= 7) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public void setViewport(float f, float f1, float f2, float f3) {
    }

    public void applyFrame(int i, float f, float f1, float f2, float f3) {
    }

    public void skipAudio() {
        audioPending = false;
    }

    public void setProgress(float f) {
        progress = f;
        // Any nonzero value, including a negative one, clears atStart and calls the hook, not only
        // a finished one.
        if (progress == 0.0F) {
            atStart = true;
        } else {
            atStart = false;
            onProgressComplete();
        }
    }

    protected void onProgressComplete() {
    }

    public void followHotspot(AppletHost appletHost, Widget widget) {
        viewer = appletHost;
        // frame must be non-null here.
        frame.setCursor(Frame.WAIT_CURSOR);
        // The current scene is pushed before loadScene so that the history entry records the scene
        // being left; redo is cleared and forward disabled as for any new navigation.
        viewer.pushHistory(new CommandImpl(viewer, viewer.getCurrentScene()));
        viewer.getHistory().clearRedo();
        viewer.setCanGoForward(false);
        viewer.updateHistoryButtons();
        viewer.setCanGoBack(true);
        viewer.loadScene(widget.sceneFile);
        viewer.setEntryView(widget.entryPoint);
        viewer.ResetApplet();
        // Called again after back navigation has been enabled and the new scene loaded, so the
        // buttons match the final state.
        viewer.updateHistoryButtons();
    }

    public void addItem(int index, String base, float left, float top, float right, float bottom, int layer, Link link, String sceneFile, String tooltipText, String name, String imageName, int groupId, Pose exitPoint, Pose entryPoint, boolean visible) {
        // baseUrl is set before the index check, so even a dropped item changes the base that
        // loadImage uses.
        baseUrl = base;
        // Indices from 19 up are ignored silently; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index >= 19) {
            return;
        }
        items[index] = new Widget();
        if (imageName != null) {
            // loadImage blocks until the image finishes loading. Without a name, the cross
            // resource goes into largeImage instead, and the wait below ignores its result.
            items[index].smallImage = loadImage(imageName);
        } else {
            items[index].largeImage = loadResourceImage(CROSS_IMAGE);
            isImageLoaded(items[index].largeImage, this);
        }
        items[index].left = left;
        items[index].top = top;
        items[index].right = right;
        items[index].bottom = bottom;
        items[index].layer = layer;
        items[index].setLink(link);
        items[index].sceneFile = sceneFile;
        items[index].tooltipText = tooltipText;
        items[index].name = name;
        items[index].imageName = imageName;
        items[index].groupId = groupId;
        items[index].exitPoint = exitPoint;
        items[index].entryPoint = entryPoint;
        items[index].visible = visible;
    }

    public void sortItems() {
        // Selection sort by ascending layer. Null slots are skipped and never moved, so widgets
        // only trade places with other widgets.
        for (int i = 0; i < items.length - 1; i++) {
            if (items[i] == null) {
                continue;
            }
            int minLayer = items[i].layer;
            int minIndex = i;
            for (int other = i + 1; other < items.length - 1; other++) {
                if (items[other] != null && items[other].layer < minLayer) {
                    minLayer = items[other].layer;
                    minIndex = other;
                }
            }

            // Example with layers [3, null, 1, 2]: at i=0 the minimum 1 at index 2 is swapped in,
            // giving [1, null, 3, 2]. At i=2, 2 at index 3 is swapped, giving [1, null, 2, 3].
            if (minIndex != i) {
                Widget swap = items[i];
                items[i] = items[minIndex];
                items[minIndex] = swap;
            }
        }

    }

    public static void setMessages(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
        messageVoid = s;
        messageNull = s1;
        messageLong = s2;
        messageGoto = s3;
        messageElse = s4;
        messageChar = s5;
        messageNew = s6;
        messageS = s7;
    }

    /**
     * Returns true when it did work, which keeps the worker polling without sleeping.
     */
    protected abstract boolean step();

    /**
     * Runs on the thread that calls start, before the worker thread exists.
     */
    protected abstract void initialize();

    /**
     * Runs on the thread that calls stop, only after the worker has left run.
     */
    protected abstract void cleanup();

    public void onReady() {
    }

    public void showHotspots() {
        active = true;
        if (toolbar != null) {
            toolbar.setButtonStyle(2, 3);
        }
        dirty = true;
    }

    public void hideHotspots() {
        active = false;
        if (toolbar != null) {
            toolbar.setButtonStyle(2, 4);
        }
        dirty = true;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void showHelp() {
    }

    public void setCursorMode(int i) {
        cursorState = i;
        // The mode is stored even without a frame, so it is in place when a later call has one.
        if (frame == null) {
            return;
        }
        switch (cursorState) {
            case 0:
                // While waiting, modes 0 to 2 show the move cursor.
                if (waiting) {
                    frame.setCursor(Frame.MOVE_CURSOR);
                } else {
                    frame.setCursor(Frame.CROSSHAIR_CURSOR);
                }
                break;

            case 1:
                if (waiting) {
                    frame.setCursor(Frame.MOVE_CURSOR);
                } else {
                    frame.setCursor(Frame.CROSSHAIR_CURSOR);
                }
                break;

            case 2:
                if (waiting) {
                    frame.setCursor(Frame.MOVE_CURSOR);
                } else {
                    frame.setCursor(Frame.DEFAULT_CURSOR);
                }
                break;

            // Mode 3 and unknown modes show the default cursor whether or not waiting is set.
            case 3:
                frame.setCursor(Frame.DEFAULT_CURSOR);
                break;

            default:
                frame.setCursor(Frame.DEFAULT_CURSOR);
                break;
        }
    }

    public void animateTo(Pose pose) {
        frame.setCursor(Frame.WAIT_CURSOR);
        float position[] = new float[3];
        // The scale is read before the level is forced to 0.0001, so the last line restores the
        // value from before the move.
        float startScale = getStartScale();
        setLevel(0.0001F, false);
        // Pose angles are in degrees and converted to radians; the pose time is in seconds and
        // becomes milliseconds.
        float targetX = (pose.getPositionX() * 3.1415927F) / 180F;
        float targetY = (pose.getPositionY() * 3.1415927F) / 180F;
        float targetAngle = (pose.getAngle() * 3.1415927F) / 180F;
        float duration = pose.getTime() * 1000F;
        // Moves shorter than one second jump straight to the target with no interpolation.
        if (duration < 1000F) {
            position[0] = targetX;
            position[1] = targetY;
            position[2] = 0.0F;
            applyPosition(position);
            setAngle(targetAngle);
            dirty = true;
        } else {
            // A subclass must return a three-element array here, since the base version returns
            // null.
            float startPosition[] = getStartPosition();
            float startRotation = getStartRotation();
            long startTime = System.currentTimeMillis();
            // interpolate linearly from the start pose to the target over the duration
            for (long now = startTime; (float)(now - startTime) < duration; now = System.currentTimeMillis()) {
                float fraction = (float)(now - startTime) / duration;
                position[0] = startPosition[0] + (targetX - startPosition[0]) * fraction;
                position[1] = startPosition[1] + (targetY - startPosition[1]) * fraction;
                position[2] = 0.0F;
                setAngle(startRotation + (targetAngle - startRotation) * fraction);
                applyPosition(position);
                dirty = true;
            }

            // Snaps to the exact target, because the loop stops at a fraction below 1.
            position[0] = targetX;
            position[1] = targetY;
            position[2] = 0.0F;
            applyPosition(position);
            setAngle(targetAngle);
            dirty = true;
        }
        setLevel(startScale, false);
    }

    public float getStartRotation() {
        return 0.0F;
    }

    public float getStartScale() {
        return 0.0F;
    }

    public float[] getStartPosition() {
        return null;
    }

    public AppletHost findParentViewer(Component component) {
        // Checks ancestors only, not the component itself; if no ancestor is an AppletHost, the
        // walk reaches a null parent and throws NullPointerException.
        Container container = component.getParent();
        if (container instanceof AppletHost) {
            return (AppletHost) container;
        } else {
            return findParentViewer(container);
        }
    }

    public Image loadImage(String name) {
        Image image;
        try {
            if (baseUrl == null) {
                image = Toolkit.getDefaultToolkit().getImage(new URL(documentBase, name));
            } else {
                // Plain string concatenation, so baseUrl must end with its own separator; without
                // baseUrl the name is resolved against documentBase.
                image = Toolkit.getDefaultToolkit().getImage(new URL(baseUrl + name));
            }
            if (isImageLoaded(image, this)) {
                return image;
            }
        } catch (MalformedURLException _ex) {
            image = null;
        }
        // Returns the same image whether or not tracking reported an error; only a malformed URL
        // gives null.
        return image;
    }

    protected void paintSplash(Graphics g) {
        int width = bounds().width;
        int height = bounds().height;
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        // The image is loaded again and waited for on every paint.
        if (splashUrl != null) {
            Image image = loadImage(splashUrl);
            if (image == null) {
                return;
            }
            int imageHeight = image.getHeight(this);
            int imageWidth = image.getWidth(this);
            // A size of zero or less means the size is not yet known, so nothing is drawn.
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            // Centers the image: in a 400-wide panel a 100-wide image starts at x = 200 - 50 =
            // 150.
            g.drawImage(image, (width >> 1) - (imageWidth >> 1), (height >> 1) - (imageHeight >> 1), this);
        } else {
            Image image1 = loadResourceImage(SPLASH_IMAGE);
            if (!isImageLoaded(image1, this)) {
                return;
            }
            int imageHeight = image1.getHeight(this);
            int imageWidth = image1.getWidth(this);
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            g.drawImage(image1, (width >> 1) - (imageWidth >> 1), (height >> 1) - (imageHeight >> 1), this);
        }
    }

    private Image loadResourceImage(String name) {
        Image image = null;
        try (InputStream in = Platform.openResource(name)) {
            // Reads the whole resource into memory in 32 KB chunks and then decodes it. Any
            // exception or error, including one from a null stream, leaves the result null.
            byte buffer[] = new byte[32768];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            image = Toolkit.getDefaultToolkit().createImage(out.toByteArray());
        } catch (Throwable _ex) {
        }
        return image;
    }

    public static boolean isImageLoaded(Image image, Component component) {
        if (image == null) {
            return false;
        }
        // Blocks the caller until the image finishes; an interrupt or a load error gives false.
        MediaTracker mediatracker = new MediaTracker(component);
        mediatracker.addImage(image, 1);
        try {
            mediatracker.waitForID(1);
        } catch (InterruptedException _ex) {
            return false;
        }
        if (mediatracker.isErrorAny()) {
            return false;
        } else {
            return true;
        }
    }

    public void applyBounds(float f, float f1, float f2, float f3) {
    }

    public void updatePoint(int i, float f, float f1, float f2, float f3) {
    }

    public void moveTo(int i, float f, float f1, float f2, float f3, boolean flag) {
    }

    public void moveToFloat(float f, float f1, float f2, float f3, boolean flag) {
    }

    /**
     * Subclasses restore their own default view.
     */
    public abstract void resetView();

    public void onMessage(String s) {
    }

    public void loadPanorama(String s, int i, float f, float f1, float f2, float f3, float f4, float f5,
                        float f6, float f7, float f8, boolean flag, boolean flag1) {
    }

    public void loadObjectMovie(String s, int i, int j, float f, float f1, float f2, float f3, int k,
                          int l, boolean flag, boolean flag1, float f4, boolean flag2, boolean flag3) {
    }

    public void showImage(String s, boolean flag, boolean flag1) {
    }

    public void showTextAnimated(String s, boolean flag, boolean flag1) {
    }

    public void setLevel(float f, boolean flag) {
    }

    public void setAngle(float f) {
    }

    public void applyPosition(float af[]) {
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    /**
     * Subclasses return their viewer; the base version has none.
     */
    public AppletHost getViewer() {
        return null;
    }

    static {
        // Defaults until setMessages supplies the real texts.
        messageVoid = " ";
        messageNull = " ";
        messageLong = " ";
        messageGoto = " ";
        messageElse = " ";
        messageChar = " ";
        messageNew = " ";
        messageS = " ";
    }
}
