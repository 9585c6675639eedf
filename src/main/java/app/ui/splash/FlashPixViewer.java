/*
 * Displays one frame of an image that packs many frames as tiles in a grid, and lets the user step
 * through frames by dragging, pan, zoom with clicks and follow hotspots. loadObjectMovie sets the
 * grid, tile sizes and drag thresholds and starts the image load. step is the repeated driver: it
 * either advances frames on a timer or repaints when the inherited dirty flag is set. paintFrame
 * asks canDraw, which refits through fitView when tilesPerRow is 0, turns mouse motion into frame
 * steps (scrollBy) or pan (panBy), and recomputes the rectangles in updateBounds. Event handlers
 * mostly record mouse positions and set dirty.
 */
package app.ui.splash;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import app.host.AppletHost;
import app.toolbar.Initializer;
import app.toolbar.Toolbar;
import app.viewer.ViewerCanvas;
import app.viewer.ViewerMessages;
import vj.viewer.applet.ui.platform.Platform;
import unnamed.vtjpeg;

/**
 * Panel that shows one frame of a tiled image grid and supports zooming, panning,
 * stepping through frames and clickable hotspots.
 */

public class FlashPixViewer extends SplashPanel {
    private static String supportUrl = "http://www.viewer-vendor.example/support";
    private static final String propertiesFile = "vtjpeg.properties";
    public static final String COPYRIGHT = "\u00a92000 Sample Imaging Ltd. All rights reserved.";

    private vtjpeg vtjpeg = null;

    /**
     * Set once by showError; while it is non-null, paintFrame draws only this text and step does
     * not animate.
     */
    private String errorMessage;
    private String errorDetail;

    private String toolbarAlign = null;
    private AppletContext appletContext;
    /**
     * Lets initialize paint the splash and create the viewport only on its first call.
     */
    private boolean firstPaint = true;
    private Image image = null;
    /**
     * Caches a finished load, so canDraw asks SplashPanel.isImageLoaded only until it first
     * succeeds.
     */
    private boolean imageReady = false;
    /**
     * Frames per row in the loaded image, computed by fitView; 0 means the view must be refitted
     * before updateBounds can divide by it.
     */
    private int tileRows = 0;
    private int tilesPerRow = 0;
    private boolean powerOfTwo;

    private Image backBuffer = null;
    private Image viewBuffer = null;
    /**
     * Area the frame is drawn into: the whole panel less 24 pixels at the bottom, created lazily
     * by initialize or applyFrame.
     */
    private Rectangle viewport = null;
    private Rectangle spareRect = null;
    private ViewerCanvas zoomIcon = null;
    private boolean pending;
    private Thread animThread = null;
    private int level = 2;
    private int startLevel;
    /**
     * True between mouseDown and mouseUp; step repaints on each call while it is set.
     */
    private boolean dragging;
    private boolean hotspotsShown;

    /**
     * pressX and pressY give the click-versus-drag test in mouseUp.
     */
    private int pressX, pressY;
    /**
     * Point the last mouse motion was consumed from; canDraw takes mouse minus last as the pending
     * drag delta.
     */
    private int lastX, lastY;
    private int mouseX, mouseY;
    /**
     * Pixels of drag per frame step, set by loadObjectMovie and capped at 40.
     */
    private int tileStepX, tileStepY;

    /**
     * Zero-based index of the shown frame, row-major in a grid of columns by rows.
     */
    private int frameIndex = 0;
    /**
     * Frame a refit starts from when tilesPerRow is 0; set through moveTo.
     */
    private int displayLevel = 1;

    /**
     * Requested visible region of a frame as fractions 0..1 of its width and height, read by
     * fitView.
     */
    private float viewX0 = 0.0f,
            viewX1 = 1.0f;
    private float viewY0 = 0.0f,
            viewY1 = 1.0f;
    /**
     * Progress value passed to loadObjectMovie, kept so resetView can restore it.
     */
    private float zoomFactor = 0.0f;

    /**
     * View saved by a non-temporary moveTo and put back by restoreSavedView after the next paint.
     */
    private int savedLevel = 0;
    private float savedX0 = 0.0f,
            savedX1 = 1.0f;
    private float savedY0 = 0.0f,
            savedY1 = 1.0f;
    private boolean restoreState = false;
    /**
     * Pan offset measured in tile widths and heights; updateBounds multiplies it by scale times
     * tile size to get pixels.
     */
    private double panX = 0,
            panY = 0;

    private boolean readOnly;

    /**
     * Swaps the horizontal drag direction in scrollBy.
     */
    private boolean reverseX = false;

    /**
     * Screen pixels per image pixel; zoomIn caps it at 1.0.
     */
    private double scale = 1.0;

    /**
     * imageBounds is the whole scaled grid image, imageRect the current frame within it, and
     * visibleRect the part of imageRect inside the viewport, all in panel coordinates.
     */
    private Rectangle visibleRect,
            imageRect,
            imageBounds;
    /**
     * Frames per row and number of rows of the grid.
     */
    private int columns = 0,
            rows = 0;
    /**
     * An arc of exactly 0 to 360 makes horizontal stepping wrap within a row; any other arc clamps
     * at the row ends.
     */
    private float startAngle,
            endAngle;
    private float cropLeft,
            cropTop;
    /**
     * Size of one frame in image pixels.
     */
    private int imageWidth,
            imageHeight;
    /**
     * Spacing of frames in the image; equals the frame size unless powerOfTwo rounds it up.
     */
    private int tileWidth,
            tileHeight;
    /**
     * Direction of automatic stepping; step flips it when a step leaves the frame unchanged.
     */
    private boolean reverseDirection;
    /**
     * Milliseconds step sleeps between automatic frame steps.
     */
    private int frameMillis;
    private MediaTracker tracker;

    public FlashPixViewer(URL documentBase, AppletContext appletContext, int startLevel, Dimension size,
                          Frame frame, boolean readOnly, String viewerClass, String jpegLibDir,
                          String toolbarAlign, String splash, vtjpeg vtjpeg) {
        this.vtjpeg = vtjpeg;

        // supportUrl is static, so reading it from the properties resource here replaces it for
        // every instance.
        supportUrl = Platform.readHelpPage(Platform.openResource(propertiesFile));
        this.readOnly = readOnly;
        this.documentBase = documentBase;

        this.appletContext = appletContext;

        this.startLevel = startLevel;

        this.toolbarAlign = toolbarAlign;

        this.splashUrl = splash;

        // With no layout manager, the reshape below sets the panel bounds directly.
        setLayout(null);
        imageBounds = new Rectangle(0, 0, 0, 0);
        imageRect = new Rectangle(0, 0, 0, 0);
        visibleRect = new Rectangle(0, 0, 0, 0);

        level = startLevel;

        this.frame = frame;

        Initializer.initialize();

        // Mode 3 is the default: drags step frames and clicks do not zoom.
        setCursorMode(3);
        reshape(0, 0, size.width, size.height);

        zoomIcon = new ViewerCanvas(this, this.appletContext, !this.readOnly);

        dragging = false;
        // Off-panel values keep hit tests and drag deltas inactive until the mouse first reports a
        // position.
        pressX = pressY = -1000;
        mouseX = mouseY = -1000;
        lastX = lastY = -1000;
        hotspotsShown = false;
    }

    public AppletHost getViewer() {
        return vtjpeg;
    }

    /**
     * Clears slot n of the inherited items array without shifting later slots, so the other
     * hotspots keep their indices.
     */
    public void removeHotspot(int n) {
        items[n] = null;
        for (int x = MAX_ITEMS - 1; x >= 0; x--) {
            if (items[x] != null) {
                return;
            }
        }
    }

    protected void initialize() {
        // A progress of 0 leaves atStart true, so step never animates; any other value starts
        // automatic stepping.
        atStart = progress == 0.0f;

        if (firstPaint) {
            firstPaint = false;

            // The splash is drawn straight to the panel once, only when the ready flag from
            // loadObjectMovie is set.
            Graphics g = getGraphics();

            if (ready)
                paintSplash(g);

            g.dispose();

            if (viewport == null) {
                // Leaves 24 pixels at the bottom of the panel outside the image area.
                viewport = new Rectangle(0, 0, bounds().width, bounds().height - 24);
            }
        }

        if (toolbar == null) {
            toolbar = new Toolbar(this, bounds().height, appletContext, documentBase, toolbarAlign, true, false, false);
            // Any non-null hotspot slot switches the toolbar to bar index 1.
            for (int x = MAX_ITEMS - 1; x >= 0; x--) {
                if (items[x] != null) {
                    toolbar.setBarIndex(1);
                    break;
                }
            }
            // Button 2 takes style 3 while hotspots are shown and style 4 while hidden, as in
            // showHotspots and hideHotspots.
            if (hotspotsShown) {
                toolbar.setButtonStyle(2, 3);
            }
            toolbar.selectButton(3);
        }

        configureToolbar();

        setCursorMode(3);

        // Derives timing and direction from the progress value now that it is final.
        onProgressComplete();

        requestFocus();
    }

    @Override
    protected void onProgressComplete() {
        // A negative progress runs the frames backwards; its magnitude is the seconds for one pass
        // over a row. Example: progress 2.0 with 36 columns gives 2.0 / 36 * 1000 = 55 ms per
        // frame. With no columns the 50 ms default stays.
        reverseDirection = progress < 0.0f;
        frameMillis = 50;
        if (columns > 0)
            frameMillis = Math.abs((int) (progress / columns * 1000.0f));
    }

    /**
     * Flushing releases the pixel data held by the two offscreen images; removeAll drops any child
     * components.
     */
    protected void cleanup() {
        appletContext = null;
        image = null;

        if (backBuffer != null) {
            backBuffer.flush();
        }
        if (viewBuffer != null) {
            viewBuffer.flush();
        }
        removeAll();
    }

    protected boolean step() {
        // An error message is painted once, when marked, and no animation runs.
        if (errorMessage != null && !dirty)
            return false;
        // Automatic stepping: each pass moves by one step, paints, then sleeps frameMillis.
        if (!atStart && errorMessage == null) {

            // n keeps the frame before the step for the direction check below.
            int n = frameIndex;
            if (reverseDirection) {
                // A move of tileStepX + 1 always passes scrollBy's threshold; for tileStepX of 2
                // or more it is exactly one frame.
                scrollBy(tileStepX + 1, 0);
            } else {
                scrollBy(-tileStepX - 1, 0);
            }

            try {
                paintFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An unchanged index means a row end clamped the step (an arc other than 0 to 360), so
            // the direction reverses and the frames bounce back and forth.
            if (n == frameIndex) {
                reverseDirection = !reverseDirection;
            }

            try {
                Thread.sleep(frameMillis);
            } catch (InterruptedException ie) {
                // An interrupt stops automatic stepping by setting atStart.
                onReady();
            }
        } else if (dirty || dragging) {
            // dirty is cleared before painting so paintFrame can set it again when canDraw cannot
            // draw yet, which makes the next step retry.
            dirty = false;
            paintFrame();
            return true;
        }
        return false;
    }

    /**
     * Sets whether the viewer is read-only.
     *
     * @param readOnly true if the object is to be read-only.
     */

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Marks the animation as stopped; step then only repaints on demand.
     */
    public void onReady() {
        atStart = true;
    }

    /**
     * Sets up the frame grid and the image size, then starts loading the image.
     */

    public void loadObjectMovie(String imgUrl, int numHorz, int numVert,
                          float startAng, float endAng, float cropLeft, float cropTop, int imgWidth, int imgHeight,
                          boolean reverseDir, boolean powerOfTwo, float valueY, boolean imageMap, boolean ready) {
        // valueY is kept in zoomFactor and set as the progress, which initialize and
        // onProgressComplete turn into animation timing.
        zoomFactor = valueY;
        setProgress(valueY);
        this.ready = ready;
        columns = numHorz;
        rows = numVert;

        this.startAngle = startAng;
        this.endAngle = endAng;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        imageWidth = imgWidth;
        imageHeight = imgHeight;
        reverseX = reverseDir;

        this.powerOfTwo = powerOfTwo;
        // Tile side is the smallest power of two, at least 2, not below the larger frame
        // dimension; a 300 by 200 frame gets 512 by 512 tiles.
        if (this.powerOfTwo) {
            int maxDim = imageWidth;
            if (maxDim < imageHeight)
                maxDim = imageHeight;
            int tileSide = 2;
            while (tileSide < maxDim)
                tileSide *= 2;
            tileWidth = tileSide;
            tileHeight = tileSide;
        } else {
            tileWidth = imageWidth;
            tileHeight = imageHeight;
        }

        // Checked before the divisions below; a zero grid or size shows the load error and leaves
        // no image.
        if ((numHorz == 0) || (numVert == 0) || (imgWidth == 0) || (imgHeight == 0)) {
            showError(ViewerMessages.errorLoadImage, ViewerMessages.errorVerifyUrl);
            return;
        }
        // Drag distance per frame step is the panel width spread over one row, capped at 40 px.
        // Example: 640 px and 36 columns give 17 px per frame; 8 columns give 80, capped to 40.
        tileStepX = size().width / columns;
        if (tileStepX > 40)
            tileStepX = 40;
        tileStepY = size().height / rows;
        if (tileStepY > 40)
            tileStepY = 40;

        if (imageMap) {
            showHotspots();
        } else {
            hideHotspots();
        }

        try {
            // Toolkit.getImage returns at once and loads in the background; canDraw waits for the
            // load to finish.
            image = Toolkit.getDefaultToolkit().getImage(new URL(documentBase, imgUrl));
        } catch (Exception e) {
            image = null;
            showError(ViewerMessages.errorLoadImage, ViewerMessages.errorVerifyUrl);
        }
    }

    public void showHotspots() {
        // Only sets state; the hotspots are drawn at the next paintFrame.
        hotspotsShown = true;
        if (toolbar != null)
            toolbar.setButtonStyle(2, 3);
        dirty = true;
    }

    public void hideHotspots() {
        hotspotsShown = false;
        if (toolbar != null)
            toolbar.setButtonStyle(2, 4);
        dirty = true;
    }

    private void showError(final String message, final String detail) {
        // The first error wins; later calls are ignored so the first cause stays on screen.
        if (errorMessage != null) {
            return;
        }
        errorMessage = message;
        errorDetail = detail;
        dirty = true;
    }

    public void paint(Graphics g) {
        // All drawing happens in paintFrame, driven by step; paint only requests it.
        dirty = true;
    }

    private void drawBackground(Graphics g) {
        // Fills the four bands above, left of, right of and below visibleRect with white, leaving
        // the image area to the blit that follows.
        g.setColor(Color.white);

        g.fillRect(0, 0, size().width, visibleRect.y);
        g.fillRect(0, 0, visibleRect.x, size().height);
        g.fillRect(visibleRect.x + visibleRect.width, 0, size().width - (visibleRect.x + visibleRect.width), size().height);
        g.fillRect(0, visibleRect.y + visibleRect.height, size().width, size().height - (visibleRect.y + visibleRect.height));
    }

    public void update(Graphics g) {
        // Overriding update skips AWT's default clearing of the background, so a repaint request
        // does not blank the panel before paintFrame redraws it.
        paint(g);
    }

    private void drawHotspots(Graphics g) {
        float[] p = new float[]{-1, -1};
        // With the mouse outside the visible image, the point stays at -1, -1, which lies outside
        // the 0..1 frame.
        if (visibleRect.inside(mouseX, mouseY)) {
            toNormalized(p);
        }
        for (int j = 0; j < MAX_ITEMS; j++) {
            if (items[j] != null) {

                int s1[] = new int[2];
                toScreenCoords(items[j].left, items[j].top, s1);
                // Frame numbers are passed on one-based, the numbering groupId uses.
                items[j].layoutAndDrawInGroup(frameIndex + 1, p[0], p[1], appletContext, g, visibleRect, imageRect, viewport);
                items[j].drawTooltipForGroup(frameIndex + 1, size().width, size().height, mouseX, mouseY, s1[0], s1[1], g);
            }
        }
    }

    private void toScreenCoords(float nx, float ny, int[] v) {
        v[0] = (int) (imageRect.width * nx) + imageRect.x;
        v[1] = (int) (imageRect.height * ny) + imageRect.y;
    }

    private void toScreenPoint(float nx, float ny, int[] p) {
        p[0] = (int) (imageRect.width * nx) + imageRect.x;
        p[1] = (int) (imageRect.height * ny) + imageRect.y;
    }

    private void toNormalized(float[] p) {
        // Maps the mouse to fractions of the current frame; imageRect x 100 and width 400 put
        // mouseX 300 at 0.5. Points off the frame fall outside 0..1.
        p[0] = (float) (mouseX - imageRect.x) / (float) imageRect.width;
        p[1] = (float) (mouseY - imageRect.y) / (float) imageRect.height;
    }

    public boolean mouseDown(Event event, int x, int y) {
        // Any press stops automatic stepping; press, last and current points are set equal so the
        // drag delta starts at zero.
        atStart = true;
        dragging = true;
        pressX = x;
        mouseX = x;
        lastX = x;
        pressY = y;
        mouseY = y;
        lastY = y;
        return true;
    }

    public boolean mouseDrag(Event event, int x, int y) {

        // Only records the point; canDraw consumes the difference from lastX, lastY at the next
        // paint.
        if (dragging) {

            mouseX = x;
            mouseY = y;
        }

        dirty = true;

        return true;
    }

    public boolean mouseMove(Event event, int x, int y) {
        // Setting last equal to the current point discards motion made without a button, so
        // hovering neither steps nor pans.
        mouseX = x;
        lastX = x;
        mouseY = y;
        lastY = y;
        // Hover tests wait while a repaint is pending.
        if (hotspotsShown && !dirty) {
            float[] p = new float[]{-1f, -1f};
            toNormalized(p);
            for (int j = 0; j < MAX_ITEMS; j++) {
                // Skips empty slots and hotspots of other frames.
                if (items[j] == null ||
                        (items[j].groupId != 0 && items[j].groupId != frameIndex + 1))
                    continue;
                // Continues when the hit state equals the selected flag, so only enter and leave
                // transitions change the cursor and force a repaint.
                if (items[j].isHit(p[0], p[1], imageRect, mouseX, mouseY) != !items[j].selected)
                    continue;
                items[j].selected = items[j].isHit(p[0], p[1], imageRect, mouseX, mouseY);
                dirty = true;
                if (items[j].selected) {
                    frame.setCursor(Cursor.HAND_CURSOR);
                } else {
                    setCursorMode(cursorState);
                }
            }
        }
        return true;
    }

    public boolean mouseUp(Event event, int x, int y) {
        dragging = false;
        mouseX = x;
        mouseY = y;

        // A move of 3 pixels or more on either axis since the press counts as a drag, which
        // canDraw already handled; it neither zooms nor follows a hotspot.
        if (Math.abs(mouseX - pressX) >= 3 || Math.abs(mouseY - pressY) >= 3) {
            dirty = true;
            return true;
        }

        // Clicks outside the visible part of the frame are ignored.
        if (!visibleRect.inside(x, y)) {
            return true;
        }
        if (hotspotsShown) {
            float[] p = new float[]{-1, -1};
            toNormalized(p);
            for (int n = 0; n < MAX_ITEMS; n++) {
                // groupId 0 applies to every frame; otherwise it is 1-based like
                // getFrameNumber.
                if (items[n] != null &&
                        (items[n].groupId == 0 || items[n].groupId == frameIndex + 1) &&
                        items[n].isHit(p[0], p[1], imageRect, mouseX, mouseY)) {

                    if (items[n].sceneFile != null) {

                        // Before following the hotspot, the current visible fractions and frame
                        // index are stored in the current scene's saved view.
                        vtjpeg.getCurrentScene().getSavedView().setOrientation(getLeftRatio(),
                                getRightRatio(), getTopRatio(), getBottomRatio());

                        vtjpeg.getCurrentScene().getSavedView().setMode(frameIndex);

                        followHotspot(vtjpeg, items[n]);
                    } else if (items[n].getLink() != null) {

                        // A visited link opens in a new window, a titled one in the window named
                        // by its title, any other in the current page.
                        if (items[n].getLink().isVisited()) {

                            appletContext.showDocument(items[n].getLink().getUrl(), "_blank");
                        } else if (items[n].getLink().getTitle() != null) {

                            appletContext.showDocument(items[n].getLink().getUrl(), items[n].getLink().getTitle());
                        } else {

                            appletContext.showDocument(items[n].getLink().getUrl());
                        }
                    }
                    // Only the first hit hotspot handles the click, and it suppresses zooming.
                    return true;
                }
            }
        }

        // mode 0 zooms in on the click point, mode 1 zooms out
        if (cursorState == 0) {
            zoomIn(mouseX, mouseY);
        } else if (cursorState == 1) {
            zoomOut(mouseX, mouseY);
        }

        dirty = true;
        return true;
    }

    public boolean mouseExit(Event event, int x, int y) {
        // On Mac platforms, unless Platform.isMicrosoft is set, leaving the panel ends a drag.
        if (Platform.isMac && (!Platform.isMicrosoft)) {
            dragging = false;
        }
        dirty = true;
        return true;
    }

    public boolean handleEvent(Event event) {
        // Shift selects mode 1 and Control mode 2 for each event carrying those modifiers; with
        // neither the mode is left unchanged.
        if (event.shiftDown())
            setCursorMode(1);
        else if (event.controlDown())
            setCursorMode(2);

        return super.handleEvent(event);
    }

    public void paintFrame() {

        // Nothing can be placed until initialize or applyFrame creates the viewport.
        if (viewport == null) {
            return;
        }

        if (errorMessage != null) {
            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.white);
            g.fillRect(viewport.x, viewport.y, viewport.width, viewport.height);
            g.setColor(Color.black);
            // Centers the message at half the viewport size minus half the text width; the detail
            // goes one font line lower.
            g.drawString(errorMessage, viewport.x + (viewport.width >> 1) - (fm.stringWidth(errorMessage) >> 1), viewport.y + (viewport.height >> 1));
            if (errorDetail != null) {
                g.drawString(errorDetail, viewport.x + (viewport.width >> 1) - (fm.stringWidth(errorDetail) >> 1), viewport.y + (viewport.height >> 1) + fm.getHeight());
            }
            g.dispose();
            return;
        }

        if (canDraw() == false) {

            // Keeping dirty set makes step retry on its next call, for example while the image is
            // still loading.
            dirty = true;
            return;
        }

        if (backBuffer == null) {

            backBuffer = createImage(size().width, size().height);
        }
        if (viewBuffer == null) {

            viewBuffer = createImage(visibleRect.width, visibleRect.height);
        }
        // The view buffer holds exactly the visible part, so it is recreated whenever visibleRect
        // changes size.
        if ((viewBuffer.getWidth(this) != visibleRect.width) || (viewBuffer.getHeight(this) != visibleRect.height)) {
            viewBuffer = createImage(visibleRect.width, visibleRect.height);
        }
        Graphics vg = viewBuffer.getGraphics();

        // These platforms draw the whole scaled image offset so the visible part lands at the
        // buffer origin; otherwise only the matching source area is scaled. Example: a 4096 px
        // wide image shown 2048 wide gives ratioX 2, so a visible part starting 100 px into
        // imageBounds reads from source x 200.
        if (Platform.isMac || Platform.isMicrosoft || (!Platform.isJava115)) {
            vg.drawImage(image, imageBounds.x - visibleRect.x, imageBounds.y - visibleRect.y, imageBounds.width, imageBounds.height, this);
        } else {
            float ratioX = (float) image.getWidth(this) / (float) imageBounds.width;
            float ratioY = (float) image.getHeight(this) / (float) imageBounds.height;
            vg.drawImage(image, 0, 0, visibleRect.width, visibleRect.height,
                    (int) ((visibleRect.x - imageBounds.x) * ratioX),
                    (int) ((visibleRect.y - imageBounds.y) * ratioY),
                    (int) ((visibleRect.x - imageBounds.x + visibleRect.width) * ratioX),
                    (int) ((visibleRect.y - imageBounds.y + visibleRect.height) * ratioY), this);
        }
        vg.dispose();

        Graphics g = getGraphics();

        drawBackground(g);

        g.drawImage(viewBuffer, visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height, null);

        if (hotspotsShown)
            drawHotspots(g);

        // Queued audio plays once, after the first frame painted following the request.
        if (audioPending) {
            vtjpeg.playAudio();
            audioPending = false;
        }

        g.dispose();

        // A non-temporary moveTo lasts for this one paint; the saved view is put back afterwards.
        if (restoreState) {
            restoreSavedView();
        }
    }

    private void restoreSavedView() {
        restoreState = false;
        displayLevel = savedLevel;
        viewX0 = savedX0;
        viewX1 = savedX1;
        viewY0 = savedY0;
        viewY1 = savedY1;
    }

    public void moveTo(int level, float left, float top, float right, float bottom, boolean temporary) {
        // A temporary move replaces the view fields; otherwise the current view is saved first and
        // restored after the next paintFrame. The view fields take effect only when a refit runs,
        // while tilesPerRow is 0.
        if (temporary) {
            applyView(level, left, top, right, bottom);
        } else {
            restoreState = true;
            savedX0 = viewX0;
            savedX1 = viewX1;
            savedY0 = viewY0;
            savedY1 = viewY1;
            savedLevel = displayLevel;
            applyView(level, left, top, right, bottom);
        }
    }

    private void applyView(int level, float left, float right, float bottom, float top) {
        // A negative level is clamped to 0. The four fractions are stored in argument order into
        // viewX0, viewX1, viewY0 and viewY1.
        displayLevel = level;
        if (displayLevel < 0)
            displayLevel = 0;
        viewX0 = left;
        viewX1 = right;
        viewY0 = bottom;
        viewY1 = top;
    }

    /**
     * Resets the tile layout so that the view is fitted again on the next paint.
     */

    public void resetTiles() {

        // Zero makes the next canDraw call fitView before updateBounds.
        tilesPerRow = 0;
        dirty = true;
    }

    private boolean canDraw() {
        // Deltas are taken before the mode switch, so each mode consumes the motion since it last
        // reset lastX and lastY.
        int deltaX = mouseX - lastX;
        int deltaY = mouseY - lastY;
        // Nothing is drawn until the grid and frame sizes are set, Image.getWidth and getHeight
        // report sizes (they return -1 while unknown), and the requested view region is non-empty.
        if ((columns <= 0) || (rows <= 0) || (imageWidth <= 0) || (imageHeight <= 0) ||
                (image.getWidth(this) <= 0) || (image.getHeight(this) <= 0) ||
                (viewY1 - viewY0 <= 0.0f) || (viewX1 - viewX0 <= 0.0f))
            return false;
        if (!imageReady) {
            if (!SplashPanel.isImageLoaded(image, this))
                return false;
        }
        imageReady = true;
        // A tile count of 0 requests a refit, as resetTiles and resetView do; the refit restarts at
        // frame displayLevel.
        if (tilesPerRow == 0) {
            frameIndex = displayLevel;
            fitView(viewX0, viewX1, viewY0, viewY1);
        }
        // mode 2 pans the image, modes 0, 1 and 3 step through the frames
        switch (cursorState) {
            case 0:
            case 1:
            case 3:
                // The drag is inverted into frame steps; scrollBy resets lastX or lastY only when
                // a step happens, so small moves add up until they pass tileStepX or tileStepY.
                scrollBy(-deltaX, -deltaY);
                break;
            case 2:
                // Panning consumes the whole delta each time, so the image follows the pointer
                // pixel for pixel.
                lastX = mouseX;
                lastY = mouseY;
                panBy(deltaX, deltaY);
                break;
        }

        updateBounds();

        return true;
    }

    private void zoomIn(int screenX, int screenY) {
        double previousScale = scale;
        scale *= 2.0;
        // Scale is capped at 1.0, one screen pixel per image pixel; a request made already at the
        // cap starts zoomIcon instead.
        if (scale > 1.0) {
            scale = 1.0;
            if (zoomIcon != null) {
                if (previousScale == scale) {
                    zoomIcon.start();
                }
            }
        }

        // Multiplying by previousScale / scale keeps the pan's pixel offset unchanged at the new
        // scale.
        panX *= previousScale / scale;
        panY *= previousScale / scale;

        // The pan then moves the clicked point, where it lands after scaling, to the viewport
        // center. Example: scale 0.25 to 0.5, imageRect.x 100, click at 300: the point lands at
        // 200 * 2 + 100 = 500; with a viewport 640 wide at 0 the center is 320, so panX drops by
        // 180 / (0.5 * tileWidth).
        panX -= (((screenX - imageRect.x) * scale / previousScale + imageRect.x)
                - (viewport.x + viewport.width / 2)) / (scale * tileWidth);
        panY -= (((screenY - imageRect.y) * scale / previousScale + imageRect.y)
                - (viewport.y + viewport.height / 2)) / (scale * tileHeight);

        dirty = true;
    }

    private void zoomOut(int screenX, int screenY) {
        double previousScale = scale;
        scale /= 2.0;
        // Zooming out stops where the frame would be under half the viewport on both axes; the
        // scale is then set to fit it into half the viewport, at most 1.0. Example: a 640 by 456
        // viewport and a 512 by 512 frame give min(0.625, 0.445) = 0.445.
        if ((scale * imageWidth < (viewport.width / 2)) && (scale * imageHeight < (viewport.height / 2))) {
            scale = Math.min(viewport.width / (2.0 * imageWidth), viewport.height / (2.0 * imageHeight));
            if (scale > 1.0) {
                scale = 1.0;
            }
        }

        // Re-anchors the pan on the click point in the same way as zoomIn.
        panX *= previousScale / scale;
        panY *= previousScale / scale;

        panX -= (((screenX - imageRect.x) * scale / previousScale + imageRect.x)
                - (viewport.x + viewport.width / 2)) / (scale * tileWidth);
        panY -= (((screenY - imageRect.y) * scale / previousScale + imageRect.y)
                - (viewport.y + viewport.height / 2)) / (scale * tileHeight);

        dirty = true;
    }

    public void panBy(int dx, int dy) {
        double saveX = panX;
        double saveY = panY;

        // Pixel deltas become tile units at the current scale.
        panX += dx / (scale * tileWidth);
        panY += dy / (scale * tileHeight);

        updateBounds();

        // If less than half the viewport width shows and the frame reaches or passes a viewport
        // edge, the horizontal pan is undone; the vertical check works alike. An undone value
        // takes effect at the next updateBounds.
        if ((visibleRect.width < viewport.width / 2) && ((visibleRect.x <= viewport.x) ||
                (visibleRect.x + visibleRect.width >= viewport.x + viewport.width))) {
            panX = saveX;
        }
        if ((visibleRect.height < viewport.height / 2) && ((visibleRect.y <= viewport.y) ||
                (visibleRect.y + visibleRect.height >= viewport.y + viewport.height))) {
            panY = saveY;
        }
    }

    private void scrollBy(int dx, int dy) {
        // n is the frame before the step and n / columns its row; horizontal steps stay in that
        // row.
        int n = frameIndex;

        if (reverseX) {
            dx = -dx;
        }
        // Steps by whole multiples of tileStepX, truncating toward zero; tileStepX 10 and dx -25
        // give -2 frames. lastX is reset only when a step is taken.
        if (Math.abs(dx) > tileStepX) {

            frameIndex += dx / tileStepX;
            lastX = mouseX;

            // The frameIndex < 0 test is needed because integer division gives -1 / columns as 0,
            // which would look like the same row.
            if (frameIndex < 0 || frameIndex / columns < n / columns) {

                // A full circle wraps within the row, otherwise the step clamps to the row ends.
                // Example with 36 columns: from frame 35, +1 gives 36, which wraps to 0 or clamps
                // to 35.
                if (startAngle == 0 && endAngle == 360) {
                    while (frameIndex < columns * (n / columns))
                        frameIndex += columns;
                } else {
                    frameIndex = columns * (n / columns);
                }
            } else if (frameIndex / columns > n / columns) {

                if (startAngle == 0 && endAngle == 360) {
                    while (frameIndex >= columns * (n / columns + 1))
                        frameIndex -= columns;
                } else {
                    frameIndex = columns * (n / columns) + columns - 1;
                }
            }
        }

        if (Math.abs(dy) > tileStepY) {

            int p = frameIndex;
            // Vertical steps move a whole row per tileStepY of drag; past the top or bottom row
            // the column is kept and the row clamped.
            frameIndex += columns * (dy / tileStepY);
            lastY = mouseY;

            if (frameIndex < 0) {
                frameIndex = p % columns;
            }
            if (frameIndex >= columns * rows) {
                frameIndex = (rows - 1) * columns + (p % columns);
            }
        }
        // Only a real frame change requests a repaint.
        if (n != frameIndex)
            dirty = true;
    }

    private void updateBounds() {
        // Needs tilesPerRow above 0, as set by fitView. The grid image is shifted left and up by
        // the current frame's column and row times the scaled tile size, so that frame sits at the
        // origin before the pan is added; subtracting 1e-4 makes exact halves round down in
        // Math.round.
        double d0 = -(frameIndex % tilesPerRow) * (scale * tileWidth) - 1e-4;
        double d1 = -(frameIndex / tilesPerRow) * (scale * tileHeight) - 1e-4;
        d0 += panX * scale * tileWidth;
        d1 += panY * scale * tileHeight;
        imageBounds.reshape((int) Math.round(d0),
                (int) Math.round(d1),
                (int) Math.round(image.getWidth(this) * scale),
                (int) Math.round(image.getHeight(this) * scale));

        // imageRect adds the tile offset back, giving the frame's own position, sized to the
        // scaled frame rather than the tile.
        imageRect.reshape((int) Math.round(d0 + (frameIndex % tilesPerRow) * (scale * tileWidth)),
                (int) Math.round(d1 + (frameIndex / tilesPerRow) * (scale * tileHeight)),
                (int) Math.round(scale * imageWidth),
                (int) Math.round(scale * imageHeight));

        // Can be empty when the frame is panned fully out of the viewport.
        visibleRect = imageRect.intersection(viewport);

    }

    private void fitView(float viewX0, float viewX1, float viewY0, float viewY1) {
        // Adding 5 still counts a tile when the image is up to 5 pixels short; 4091 px wide with
        // 512 px tiles gives 8 per row. The parameters shadow the fields, so the clamping below
        // changes only local copies.
        tilesPerRow = (image.getWidth(this) + 5) / tileWidth;
        tileRows = (image.getHeight(this) + 5) / tileHeight;

        float aspect = (float) viewport.width / viewport.height;

        int x, y;

        // Fits the axis on which the requested region is relatively wider than the viewport, whose
        // width over height is aspect.
        if (((viewX1 - viewX0) * imageWidth) / ((viewY1 - viewY0) * imageHeight) > aspect) {
            scale = (double) viewport.width / ((viewX1 - viewX0) * imageWidth);
            // When fitting would magnify past 1.0, the region is widened around its center by the
            // same factor, clipped to 0..1, and the scale set to 1.0. Example: a viewport 640 wide
            // and a region of 0.25 of a 1024 px frame (256 px) give scale 2.5; delta 0.5 * 0.25 *
            // 2.5 = 0.3125 around 0.5 gives 0.1875..0.8125.
            if (scale > 1.0) {
                float delta = (float) (0.5 * (viewX1 - viewX0) * scale);
                float cx = (float) (0.5 * (viewX1 + viewX0));
                viewX0 = (float) Math.max(0.0, cx - delta);
                viewX1 = (float) Math.min(1.0, cx + delta);
                delta = (float) (0.5 * (viewY1 - viewY0) * scale);
                float cy = (float) (0.5 * (viewY1 + viewY0));
                viewY0 = (float) Math.max(0.0, cy - delta);
                viewY1 = (float) Math.min(1.0, cy + delta);
                scale = 1.0;
            }
            // x and y are the target origin of imageBounds: a frame smaller than the viewport on
            // that axis is placed by a centering formula, else the region start or region center
            // is aligned to the viewport; each subtracts the frame's tile offset in the grid.
            if (viewport.width > (int) Math.ceil(scale * imageWidth)) {
                x = (int) (viewport.x - size().width / 2 + viewport.width / 2 -
                        (frameIndex % tilesPerRow) * (scale * tileWidth) + (viewport.width / (2.0 * scale * imageWidth) - 0.5) * (scale * imageWidth));
            } else {
                x = (int) (viewport.x - (frameIndex % tilesPerRow) * (scale * tileWidth) - scale * viewX0 * imageWidth);
            }
            if (viewport.height > (int) Math.ceil(scale * imageHeight)) {
                y = (int) (viewport.y - size().height / 2 + viewport.height / 2
                        - (frameIndex / tilesPerRow) * (scale * tileHeight) + (viewport.height / (2.0 * scale * imageHeight) - 0.5) * (scale * imageHeight));
            } else {
                y = (int) (viewport.y - (frameIndex / tilesPerRow) *
                        (scale * tileHeight) - (viewY1 + viewY0 - (float) viewport.height / (scale * imageHeight)) / 2.0 * scale * imageHeight);
            }

        } else {

            scale = (double) viewport.height / ((viewY1 - viewY0) * imageHeight);
            if (scale > 1.0) {
                float delta = (float) (0.5 * (viewX1 - viewX0) * scale);
                float cx = (float) (0.5 * (viewX1 + viewX0));
                viewX0 = (float) Math.max(0.0, cx - delta);
                viewX1 = (float) Math.min(1.0, cx + delta);
                delta = (float) (0.5 * (viewY1 - viewY0) * scale);
                float cy = (float) (0.5 * (viewY1 + viewY0));
                viewY0 = (float) Math.max(0.0, cy - delta);
                viewY1 = (float) Math.min(1.0, cy + delta);
                scale = 1.0;
            }
            if (viewport.width > (int) Math.ceil(scale * imageWidth)) {
                x = (int) (viewport.x - size().width / 2 + viewport.width / 2
                        - (frameIndex % tilesPerRow) * (scale * tileWidth) + (size().width / (2.0 * scale * imageWidth) - 0.5) * (scale * imageWidth));
            } else {
                x = (int) (viewport.x - (frameIndex % tilesPerRow) * (scale * tileWidth) - (viewX1 + viewX0 - (float) viewport.width / (scale * imageWidth)) / 2.0 * scale * imageWidth);
            }
            if (viewport.height > (int) Math.ceil(scale * imageHeight)) {
                y = (int) (viewport.y - size().height / 2 + viewport.height / 2
                        - (frameIndex / tilesPerRow) * (scale * tileHeight) + (viewport.height / (2.0 * scale * imageHeight) - 0.5) * (scale * imageHeight));
            } else {
                y = (int) (viewport.y - (frameIndex / tilesPerRow) * (scale * tileHeight) - scale * viewY0 * imageHeight);
            }
        }

        // Two passes: with zero pan updateBounds gives the unpanned position, the difference to x,
        // y becomes the pan in tile units, and the second pass applies it.
        panX = 0.0;
        panY = 0.0;
        updateBounds();
        panX = (x - imageBounds.x) / (scale * tileWidth);
        panY = (y - imageBounds.y) / (scale * tileHeight);
        updateBounds();
    }

    public void applyFrame(int frameIndex, float viewX0, float viewX1, float viewY0, float viewY1) {
        // Stops automatic stepping and fits at once rather than at the next paint, from the
        // image's reported size as canDraw's refit does.
        onReady();

        this.frameIndex = frameIndex;
        if (viewport == null) {
            viewport = new Rectangle(0, 0, bounds().width, bounds().height - 24);
        }
        fitView(viewX0, viewX1, viewY0, viewY1);
    }

    public void zoomIn() {

        // Zooms about the viewport center when it lies on the visible frame, otherwise about the
        // center of the visible part, keeping the anchor on the image.
        if (visibleRect.inside(viewport.x + viewport.width / 2, viewport.y + viewport.height / 2)) {
            zoomIn(viewport.x + viewport.width / 2,
                    viewport.y + viewport.height / 2);
        } else {
            zoomIn(visibleRect.x + visibleRect.width / 2,
                    visibleRect.y + visibleRect.height / 2);
        }
    }

    public void zoomOut() {

        if (visibleRect.inside(viewport.x + viewport.width / 2, viewport.y + viewport.height / 2)) {
            zoomOut(viewport.x + viewport.width / 2,
                    viewport.y + viewport.height / 2);
        } else {
            zoomOut(visibleRect.x + visibleRect.width / 2,
                    visibleRect.y + visibleRect.height / 2);
        }
    }

    public void resetView() {
        setCursorMode(3);
        // Zeroing tilesPerRow makes the next canDraw refit from displayLevel and the current view
        // fields.
        tilesPerRow = 0;
        // Restores the progress value given to loadObjectMovie.
        setProgress(zoomFactor);
        vtjpeg.playAudio();
        if (toolbar != null)
            toolbar.selectButton(3);
        vtjpeg.playAudio();
        setCursorMode(3);
        dirty = true;
    }

    public void showHelp() {
        // Opens the support page in a fixed named window; a malformed address is silently ignored.
        try {
            appletContext.showDocument(new URL(supportUrl), "mgiZoom");
        }
        catch (MalformedURLException mfe) {
        }
    }


    public float getLeftRatio() {
        // Fraction of the frame width hidden left of the visible part; visibleRect.x 0,
        // imageRect.x -200 and width 800 give 0.25. These four ratios are what mouseUp stores
        // before following a hotspot.
        if ((visibleRect != null) && (imageRect != null)) {
            return ((float) (visibleRect.x - imageRect.x) / (float) imageRect.width);
        }
        return 0.0f;
    }

    public float getTopRatio() {
        if ((visibleRect != null) && (imageRect != null)) {
            return ((float) (visibleRect.y - imageRect.y) / (float) imageRect.height);
        }
        return 0.0f;
    }

    public float getRightRatio() {
        // Fraction at which the visible part ends; 1.0 when the frame's right edge is visible.
        if ((visibleRect != null) && (imageRect != null)) {
            return ((float) (visibleRect.x + visibleRect.width - imageRect.x) /
                    (float) imageRect.width);
        }
        return 0.0f;
    }

    public float getBottomRatio() {
        if ((visibleRect != null) && (imageRect != null)) {
            return ((float) (visibleRect.y + visibleRect.height - imageRect.y) /
                    (float) imageRect.height);
        }
        return 0.0f;
    }

    public int getFrameNumber() {
        // One-based, the numbering hotspot groupId uses.
        return frameIndex + 1;
    }
}
