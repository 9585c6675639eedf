/*
 * Draws a sphere or cylinder panorama by mapping each pixel of the view back to a fraction of the
 * panorama image and copying the pixel found there into an off-screen buffer. loadPanorama grabs
 * the image's pixels once. setAngle and applyPosition change the shared yaw, pitch and fov, clamp
 * them to the allowed ranges, and set dirty. step either advances an autospin or redraws when
 * dirty or dragging, and paint only sets dirty. The mouse handlers turn the view, zoom, or follow
 * hotspots; a hotspot's panorama fractions are turned into screen space by spaceFor, which uses
 * the same mapping as render.
 */
package vj.app.viewer.core.display;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import app.host.AppletHost;
import app.toolbar.Initializer;
import app.toolbar.Toolbar;
import app.ui.splash.SplashPanel;
import app.viewer.ViewerCanvas;
import app.viewer.ViewerMessages;
import vj.app.image.ImageBuffer;
import vj.viewer.applet.ui.platform.Platform;
import vj.viewer.applet.ui.widget.Widget;

/**
 * Panorama viewer: a sphere (equirectangular) or cylinder panorama drawn for a yaw, pitch and
 * horizontal field of view, all in radians. Dragging turns the view, clicks zoom, and hotspots are
 * placed as fractions of the whole panorama.
 */
public class PanoViewer extends SplashPanel {

    private static String helpUrl = "http://www.panohelp.example/support";

    private static final String PROPERTIES_FILE = "vtjpeg.properties";

    //  The field of view is kept between 10 and 120 degrees
    private static final float FOV_MIN = 0.17453294f;
    private static final float FOV_MAX = 2.0943952f;
    private static final float TWO_PI = 6.2831855f;

    private AppletHost host;
    private AppletContext appletContext;
    private String align;

    //  The panorama and its pixels
    private int[] panorama = null;
    private int panoWidth;
    private int panoHeight;
    private int panoType;
    /**
     * Set when the image loaded but is a cube or too narrow; draw then prints the notice lines
     * instead of leaving the view blank.
     */
    private boolean notice = false;

    //  What the image covers and where the view may go
    private float vFovMin, vFovMax, hFovMin, hFovMax;
    /**
     * When hFovMax is not above hFovMin, the image is taken as a full turn with longitude 0 at its
     * horizontal middle; vFovMax is the elevation of the top row and vFovMin that of the bottom
     * row.
     */
    private float pitchMin, pitchMax, yawMin, yawMax;

    //  Current and initial view
    private float yaw, pitch, fov = 1.0f;
    private float initialYaw, initialPitch, initialFov = 1.0f;

    //  Spin
    private float level;
    /**
     * level is the yaw turned by one spin step, and spinRate keeps the first autospin rate so
     * resetView can restore it; spinMillis is the sleep between spin steps, 50 until
     * onProgressComplete derives it.
     */
    private float spinRate;
    private int spinMillis = 50;

    //  Drawing
    private ImageBuffer buffer = null;
    private Rectangle viewBounds;
    private boolean firstPaint = true;

    //  Mouse state
    private boolean dragging;
    private int pressX, pressY;
    private int lastX, lastY;
    /**
     * Starts far outside the view, so no hotspot counts as hovered before the first mouse event.
     */
    private int mouseX = -1000, mouseY = -1000;

    public PanoViewer(URL base, AppletContext context, Dimension size, Frame f, String label1, String label2,
            String toolbarAlign, String splash, AppletHost appletHost) {
        this.host = appletHost;
        // helpUrl is static, so the help page read here replaces the default for every viewer in
        // the process.
        helpUrl = Platform.readHelpPage(Platform.openResource(PROPERTIES_FILE));
        documentBase = base;
        appletContext = context;
        align = toolbarAlign;
        splashUrl = splash;
        setLayout(null);
        items = new Widget[MAX_ITEMS];
        frame = f;
        // cut reads the toolbar sheet's source, so Initializer.setToolbarImage has to run before
        // this.
        Initializer.initialize();
        setCursorMode(0);
        reshape(0, 0, size.width, size.height);
        statusIcon = new ViewerCanvas(this, appletContext, true);
        // Leaves a 24-pixel strip under the view, the height of the toolbar cells.
        viewBounds = new Rectangle(0, 0, size.width, size.height - 24);
    }

    public AppletHost getViewer() {
        return host;
    }

    /**
     * Loads the panorama relative to the document base. A cube, or a panorama not wider than 500
     * pixels, is not drawn: the panorama notice shows instead.
     */
    public void loadPanorama(String imageFile, int panoType, float vFovMin, float vFovMax, float hFovMin, float hFovMax,
            float pitchMin, float pitchMax, float yawMin, float yawMax, float autoSpinRate, boolean imageMap,
            boolean ready) {
        this.ready = ready;
        this.panoType = panoType;
        this.vFovMin = vFovMin;
        this.vFovMax = vFovMax;
        this.hFovMin = hFovMin;
        this.hFovMax = hFovMax;
        this.pitchMin = pitchMin;
        this.pitchMax = pitchMax;
        this.yawMin = yawMin;
        this.yawMax = yawMax;
        spinRate = autoSpinRate;
        // The rate goes into the inherited progress, whose sign step uses as the spin direction.
        setProgress(autoSpinRate);
        if (imageMap) {
            showHotspots();
        } else {
            hideHotspots();
        }
        Image image;
        try {
            image = Toolkit.getDefaultToolkit().getImage(new URL(documentBase, imageFile));
        } catch (Exception e) {
            image = null;
        }
        // If the image did not load, the method returns before the size is read and no pixels are
        // grabbed.
        if (!SplashPanel.isImageLoaded(image, this)) {
            return;
        }
        panoWidth = image.getWidth(this);
        panoHeight = image.getHeight(this);
        // A 500-pixel-wide image gets the notice, while a 501-pixel one is drawn.
        if (panoType == PANO_CUBE || panoWidth <= 500) {
            notice = true;
            return;
        }
        // Row-major ARGB pixels, so the pixel at (x, y) is at y * panoWidth + x; render indexes it
        // that way.
        panorama = new int[panoWidth * panoHeight];
        try {
            new PixelGrabber(image, 0, 0, panoWidth, panoHeight, panorama, 0, panoWidth).grabPixels();
        } catch (InterruptedException e) {
            // An interrupted grab leaves no pixels, and draw then paints a blank white view.
            panorama = null;
        }
        dirty = true;
    }

    /**
     * The initial view, which Reset returns to.
     */
    public void applyBounds(float yaw, float pitch, float roll, float fov) {
        // roll is not stored.
        initialYaw = yaw;
        initialPitch = pitch;
        initialFov = fov;
    }

    public void setAngle(float f) {
        // For example, 0.1 becomes 0.1745 and 3.0 becomes 2.0944; the position is then applied
        // again, because the yaw and pitch margins depend on fov.
        fov = Math.max(FOV_MIN, Math.min(FOV_MAX, f));
        applyPosition(new float[]{yaw, pitch, 0.0f});
    }

    /**
     * Sets yaw and pitch, held so that the view stays within the yaw and pitch ranges. A yaw range
     * of 0 to 0 is a full turn.
     */
    public void applyPosition(float[] p) {
        float halfH = fov / 2;
        // The vertical half-angle comes from the horizontal one and the view's aspect: fov 1.0 in
        // a 500 by 376 view gives atan(tan 0.5 * 0.752) = atan(0.4108), about 0.390 rad.
        float halfV = (float) Math.atan(Math.tan(halfH) * viewBounds.height / viewBounds.width);
        yaw = p[0];
        if (yawMax > yawMin) {
            // Keeps the view's edges inside the yaw range: with a range of -1 to 1 and halfH 0.5,
            // yaw stays between -0.5 and 0.5.
            yaw = clamp(yaw, yawMin + halfH, yawMax - halfH);
        } else {
            // Wraps yaw into [-pi, pi): 4.0 gives floor(7.1416 / 6.2832) = 1, so yaw becomes 4.0 -
            // 6.2832 = -2.2832.
            yaw -= TWO_PI * (float) Math.floor((yaw + Math.PI) / TWO_PI);
        }
        // Pitch never wraps, so its range always limits it.
        pitch = clamp(p[1], pitchMin + halfV, pitchMax - halfV);
        dirty = true;
    }

    private static float clamp(float value, float min, float max) {
        // When the range is narrower than the view, the value is centred: min 0.2 and max -0.2
        // give 0.
        if (min > max) {
            return (min + max) / 2;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The turn of one spin step.
     */
    public void setLevel(float f, boolean flag) {
        // flag is ignored.
        level = f;
    }

    public float getStartScale() {
        return level;
    }

    public float getStartRotation() {
        return fov;
    }

    public float[] getStartPosition() {
        return new float[]{yaw, pitch, 0.0f};
    }

    /**
     * A non-zero rate is the time in seconds of a full turn; its sign gives the direction.
     */
    protected void onProgressComplete() {
        // Each step turns level, so a full turn takes 2pi / level steps: a 20-second rate with
        // level 0.05 gives 20 * 1000 * 0.05 / 6.2832, truncated to 159 ms, and 125.7 steps of 159
        // ms make about 20 s; a zero level gives no sleep.
        spinMillis = Math.abs((int) (progress * 1000.0f * level / TWO_PI));
    }

    protected void initialize() {
        // The splash is painted only on the first call, and only when ready is set.
        if (firstPaint) {
            firstPaint = false;
            Graphics g = getGraphics();
            if (ready) {
                paintSplash(g);
            }
            g.dispose();
        }
        // The toolbar is built once; the first item found, searching from the top index down, is
        // enough to tell setBarIndex(1) that the scene has hotspots, which unlocks the Hotspots
        // button.
        if (toolbar == null) {
            toolbar = new Toolbar(this, bounds().height, appletContext, documentBase, align, false, false, false);
            configureToolbar();
            for (int i = MAX_ITEMS - 1; i >= 0; i--) {
                if (items[i] != null) {
                    toolbar.setBarIndex(1);
                    break;
                }
            }
            if (active) {
                // Style 3 on button 2 marks the Hotspots button when active is already set.
                toolbar.setButtonStyle(2, 3);
            }
        }
        requestFocus();
    }

    protected void cleanup() {
        appletContext = null;
        // Dropping the pixels means any later draw paints a blank view.
        panorama = null;
        if (toolbar != null) {
            toolbar.dispose();
            toolbar = null;
        }
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
        removeAll();
    }

    protected boolean step() {
        // While atStart is false the view spins: a negative progress adds level to yaw and a
        // positive one subtracts it, and each step sleeps spinMillis and returns false; an
        // interrupt ends the spin.
        if (!atStart) {
            applyPosition(new float[]{progress < 0 ? yaw + level : yaw - level, pitch, 0.0f});
            draw();
            try {
                Thread.sleep(spinMillis);
            } catch (InterruptedException e) {
                atStart = true;
            }
        } else if (dirty || dragging) {
            dirty = false;
            draw();
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        // Painting only marks the view dirty; the drawing itself happens in draw.
        dirty = true;
    }

    public void update(Graphics g) {
        // Calls paint directly, so AWT's default clearing of the background is skipped.
        paint(g);
    }

    private synchronized void draw() {
        Graphics g = getGraphics();
        // Without a Graphics there is nothing to draw on.
        if (g == null) {
            return;
        }
        if (panorama == null) {
            //  Nothing to sample: the notice for a cube or a small panorama, else a blank view
            String[] lines = notice ? new String[]{ViewerMessages.panoramaNoticeA, ViewerMessages.panoramaNoticeB,
                    ViewerMessages.panoramaNoticeC, ViewerMessages.panoramaNoticeD} : new String[0];
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.white);
            g.fillRect(viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);
            g.setColor(Color.black);
            for (int i = 0; i < lines.length; i++) {
                // Each line is centred horizontally; line i has its baseline (i - 1) font heights
                // below the middle, so the second line sits on the middle and the first one height
                // above it.
                g.drawString(lines[i], viewBounds.x + (viewBounds.width >> 1) - (fm.stringWidth(lines[i]) >> 1),
                        viewBounds.y + (viewBounds.height >> 1) + (i - 1) * fm.getHeight());
            }
        } else {
            if (buffer == null) {
                // The buffer is made at the view size on first use and is not made again while it
                // exists.
                buffer = new ImageBuffer(viewBounds.width, viewBounds.height);
            }
            render();
            g.drawImage(buffer.image, viewBounds.x, viewBounds.y, null);
            if (active) {
                paintHotspots(g);
            }
        }
        // A pending sound is played after the first draw that finds the flag set.
        if (audioPending) {
            host.playAudio();
            audioPending = false;
        }
        g.dispose();
    }

    /**
     * Samples the panorama into the buffer for the current yaw, pitch and field of view.
     */
    private void render() {
        // i follows the buffer row by row; a point that maps outside [0, 1) in either direction
        // becomes opaque black. For a 2000 by 1000 panorama, uv (0.5, 0.25) reads row 250, column
        // 1000, index 250 * 2000 + 1000 = 501000.
        float[] uv = new float[2];
        int i = 0;
        for (int y = 0; y < buffer.height; y++) {
            for (int x = 0; x < buffer.width; x++) {
                toPanorama(x, y, uv);
                if (uv[0] < 0 || uv[0] >= 1 || uv[1] < 0 || uv[1] >= 1) {
                    buffer.pixels[i++] = 0xff000000;
                } else {
                    buffer.pixels[i++] = panorama[(int) (uv[1] * panoHeight) * panoWidth + (int) (uv[0] * panoWidth)];
                }
            }
        }
        buffer.refreshImage();
    }

    private float focalLength() {
        // The distance in pixels to the image plane at which half the view width spans fov / 2:
        // width 500 and fov 1.0 give 250 / tan 0.5, about 457.6.
        return (float) (viewBounds.width / 2 / Math.tan(fov / 2));
    }

    /**
     * Maps a point of the view to fractions of the whole panorama.
     */
    private void toPanorama(int x, int y, float[] uv) {
        // The ray (dx, dy, f) has y pointing up and is tilted by pitch; up is its vertical part,
        // ahead its forward part, and flat its length in the horizontal plane.
        double dx = x - viewBounds.width / 2;
        double dy = viewBounds.height / 2 - y;
        double f = focalLength();
        double up = dy * Math.cos(pitch) + f * Math.sin(pitch);
        double ahead = f * Math.cos(pitch) - dy * Math.sin(pitch);
        double flat = Math.sqrt(dx * dx + ahead * ahead);
        double lon = yaw + Math.atan2(dx, ahead);
        if (hFovMax > hFovMin) {
            double mid = (hFovMin + hFovMax) / 2;
            // The longitude is wrapped into one turn centred on the middle of the covered range
            // and then scaled linearly, so directions outside the range fall outside [0, 1) and
            // draw black.
            lon -= TWO_PI * Math.floor((lon - mid + Math.PI) / TWO_PI);
            uv[0] = (float) ((lon - hFovMin) / (hFovMax - hFovMin));
        } else {
            // For a full turn, longitude 0 maps to 0.5 and the result is wrapped into [0, 1).
            uv[0] = (float) (lon / TWO_PI + 0.5);
            uv[0] -= (float) Math.floor(uv[0]);
        }
        if (panoType == PANO_CYLINDER) {
            double top = Math.tan(vFovMax);
            // On a cylinder the row is linear in the tangent of the elevation (up / flat), and on
            // a sphere it is linear in the angle itself; both put vFovMax at 0. A sphere from
            // -pi/2 to pi/2 puts the horizon at 0.5.
            uv[1] = (float) ((top - up / flat) / (top - Math.tan(vFovMin)));
        } else {
            uv[1] = (float) ((vFovMax - Math.atan2(up, flat)) / (vFovMax - vFovMin));
        }
    }

    /**
     * The screen rectangle that the whole panorama would cover at the scale of the view's centre,
     * shifted by whole turns so that the hotspot lies nearest the centre.
     */
    private Rectangle spaceFor(Widget item) {
        float[] centre = new float[2];
        toPanorama(viewBounds.width / 2, viewBounds.height / 2, centre);
        float f = focalLength();
        // For a full turn the width is f * 2pi; the width, like the height, is the panorama's span
        // in radians times the focal length.
        float width = f * (hFovMax > hFovMin ? hFovMax - hFovMin : TWO_PI);
        float height = panoType == PANO_CYLINDER ? f * (float) (Math.tan(vFovMax) - Math.tan(vFovMin)) : f * (vFovMax - vFovMin);
        float shift = (item.left + item.right) / 2 - centre[0];
        if (hFovMax <= hFovMin) {
            // For a full turn the shift is brought into [-0.5, 0.5]: an item centred at 0.95 with
            // the view centre at 0.05 gives 0.9, which becomes -0.1, so the hotspot is placed just
            // left of centre rather than almost a turn away.
            shift -= Math.round(shift);
        }
        // The left edge is set so the item's centre lands shift * width from the view's centre.
        return new Rectangle(Math.round(viewBounds.width / 2 + (shift - (item.left + item.right) / 2) * width),
                Math.round(viewBounds.height / 2 - centre[1] * height), Math.round(width), Math.round(height));
    }

    private void paintHotspots(Graphics g) {
        // -1 marks the pointer as outside the view, so no item treats it as hovering.
        float[] uv = new float[]{-1.0f, -1.0f};
        if (viewBounds.inside(mouseX, mouseY)) {
            toPanorama(mouseX, mouseY, uv);
        }
        for (int i = 0; i < MAX_ITEMS; i++) {
            if (items[i] != null) {
                Rectangle space = spaceFor(items[i]);
                items[i].layoutAndDraw(uv[0], uv[1], appletContext, g, viewBounds, space, viewBounds);
                // The tooltip is anchored at the item's left and top fractions within its space.
                items[i].drawTooltipIfHovered(size().width, size().height, mouseX, mouseY,
                        (int) (space.width * items[i].left) + space.x, (int) (space.height * items[i].top) + space.y, g);
            }
        }
    }

    private Widget hotspotAt(int x, int y) {
        float[] uv = new float[2];
        toPanorama(x, y, uv);
        // When items overlap, the lowest index wins.
        for (int i = 0; i < MAX_ITEMS; i++) {
            if (items[i] != null && items[i].isHit(uv[0], uv[1], spaceFor(items[i]), x, y)) {
                return items[i];
            }
        }
        return null;
    }

    public boolean mouseDown(Event event, int x, int y) {
        // Any press stops the spin and starts a drag; the press point is kept for the click test
        // in mouseUp.
        atStart = true;
        dragging = true;
        pressX = lastX = mouseX = x;
        pressY = lastY = mouseY = y;
        return true;
    }

    /**
     * The view follows the pointer: dragging right turns it left.
     */
    public boolean mouseDrag(Event event, int x, int y) {
        if (dragging) {
            // One view width of drag turns the view by fov: with fov 1.0 and width 500, each pixel
            // is 0.002 rad, so 100 pixels to the right lower yaw by 0.2; dragging down raises
            // pitch.
            float perPixel = fov / viewBounds.width;
            applyPosition(new float[]{yaw + (lastX - x) * perPixel, pitch + (y - lastY) * perPixel, 0.0f});
            lastX = mouseX = x;
            lastY = mouseY = y;
        }
        return true;
    }

    public boolean mouseMove(Event event, int x, int y) {
        mouseX = x;
        mouseY = y;
        // Hover is checked only while hotspots show and pixels are loaded.
        if (!active || panorama == null) {
            return true;
        }
        Widget hit = hotspotAt(x, y);
        for (int i = 0; i < MAX_ITEMS; i++) {
            // Only items whose selection changes set dirty and the cursor: the hand when one
            // becomes selected, otherwise the cursor of the current mode.
            if (items[i] != null && (items[i] == hit) != items[i].selected) {
                items[i].selected = items[i] == hit;
                dirty = true;
                if (items[i].selected) {
                    frame.setCursor(Frame.HAND_CURSOR);
                } else {
                    setCursorMode(cursorState);
                }
            }
        }
        return true;
    }

    /**
     * A click opens the hotspot under it while hotspots show, otherwise zooms in mode 0 and out in
     * mode 1.
     */
    public boolean mouseUp(Event event, int x, int y) {
        dragging = false;
        dirty = true;
        // A press and release 3 or more pixels apart on either axis counts as a drag, not a click:
        // from (100, 100), a release at (102, 100) is a click and one at (103, 100) is not; a
        // release outside the view is ignored too.
        if (Math.abs(x - pressX) >= 3 || Math.abs(y - pressY) >= 3 || !viewBounds.inside(x, y)) {
            return true;
        }
        Widget hit = active && panorama != null ? hotspotAt(x, y) : null;
        if (hit != null && hit.sceneFile != null) {
            // The current view is stored as the scene's saved view before the hotspot is followed.
            if (hit.exitPoint.dirty) {
                animateTo(hit.exitPoint);
            }
            host.getCurrentScene().getSavedView().setPositionX(yaw);
            host.getCurrentScene().getSavedView().setPositionY(pitch);
            host.getCurrentScene().getSavedView().setAngle(fov);
            followHotspot(host, hit);
        } else if (hit != null && hit.getLink() != null) {
            // A visited link opens in a new window, otherwise in the window named by its title
            // when it has one, otherwise in the default target.
            if (hit.getLink().isVisited()) {
                appletContext.showDocument(hit.getLink().getUrl(), "_blank");
            } else if (hit.getLink().getTitle() != null) {
                appletContext.showDocument(hit.getLink().getUrl(), hit.getLink().getTitle());
            } else {
                appletContext.showDocument(hit.getLink().getUrl());
            }
        } else if (hit == null && cursorState == 0) {
            zoomIn();
        } else if (hit == null && cursorState == 1) {
            zoomOut();
        }
        return true;
    }

    public boolean handleEvent(Event e) {
        // The modifiers are checked on every event before the normal handling; shift wins when
        // both are held, and nothing here restores the mode when they are released.
        if (e.shiftDown()) {
            setCursorMode(1);
        } else if (e.controlDown()) {
            setCursorMode(2);
        }
        return super.handleEvent(e);
    }

    /**
     * Zoom in: halves the field of view; at the narrowest the max-zoom icon shows.
     */
    public void zoomIn() {
        // The icon starts only when fov is already at the minimum: from 0.3 the first zoom clamps
        // 0.15 to 0.1745, and the next zoom shows the icon.
        if (fov <= FOV_MIN) {
            statusIcon.start();
        }
        setAngle(fov / 2);
    }

    /**
     * Zoom out: doubles the field of view.
     */
    public void zoomOut() {
        // For example, 1.5 would become 3.0 and is clamped to 2.0944.
        setAngle(fov * 2);
    }

    /**
     * Back to the initial view, with the spin it started with.
     */
    public void resetView() {
        // The fov is restored before the position, so yaw and pitch are clamped with the margins
        // of the initial fov.
        setProgress(spinRate);
        setAngle(initialFov);
        applyPosition(new float[]{initialYaw, initialPitch, 0.0f});
        host.playAudio();
        if (toolbar != null) {
            toolbar.resetIndex();
        }
    }

    public void showHelp() {
        try {
            // A malformed help address is ignored, and nothing opens.
            appletContext.showDocument(new URL(helpUrl), "mgiZoom");
        } catch (MalformedURLException e) {
        }
    }
}
