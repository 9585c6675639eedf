package app.ui.splash;

import java.applet.AppletContext;
import java.awt.Color;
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
import vj.viewer.applet.ui.listener.DataListener;
import vj.viewer.applet.ui.platform.Platform;
import app.toolbar.Initializer;
import app.toolbar.Toolbar;
import app.viewer.ViewerCanvas;
import app.viewer.ViewerMessages;
import vj.viewer.applet.ui.widget.Widget;
import vj.app.image.ImageBuffer;

/**
 * Pan/zoom image viewer with a hot-spot overlay.
 * <p/>
 * Zooming and panning are driven by the toolbar,
 * modifier keys or the mouse.
 */
public class ZoomView extends SplashPanel implements DataListener {

    private static String helpUrl = "http://www.zoomhelp.example/support";

    private static final String PROPERTIES_FILE = "vtjpeg.properties";

    //  Status message lines
    private String statusLine1 = null;
    private String statusLine2 = null;

    //  Constructor parameters
    private String toolbarAlign = null;
    private String splashImage = null;

    //  Applet info
    private AppletContext appletContext;        //  Applet context
    private boolean enabled2 = true;
    private String imageUrl = null;             //  Name of image to display
    private Image image = null;
    private int status = 0;
    private int counter = 0;
    private boolean flagSet;
    private Dimension imageSize = new Dimension();   //  Size of image
    private Image offscreenImage = null;         //  Offscreen image buffer
    private Image zoomedImage = null;            //  Buffer for the displayed region
    private ImageBuffer loader = null;                   //  Image buffer
    private Rectangle viewBounds = null;       //  Viewing rectangle in applet
    private Rectangle clipBounds = null;      //  Display rectangle in applet
    private Rectangle selection = null;       //  Current selection rectangle
    private ViewerCanvas zoomIcon = null;                //  Max-zoom and sand-watch icon
    private boolean busy;
    private boolean repaintNeeded;
    private Thread worker = null;
    private int level = 2;
    private MediaTracker tracker;                //  Media tracker

    //  Drag state
    private int spare;
    private boolean dragging;
    private boolean pending = false;

    //  Whether the hot-spot overlay is active
    private boolean interactive;

    //  Cursor state
    private int pressX;
    private int pressY;
    private int lastX;
    private int lastY;
    private int mouseX;
    private int mouseY;
    private float viewX0 = 0.0f;
    private float viewX1 = 1.0f;
    private float viewY0 = 0.0f;
    private float viewY1 = 1.0f;

    //  Pan offsets and zoom factor
    private double panX = 0.0;
    private double panY = 0.0;
    private boolean limitZoom;
    private double scale = 1.0;

    //  Displayed region
    private Rectangle displayRect;            //  Displayed region
    private Rectangle imageRect;          //  Scaled image rectangle on screen

    private AppletHost host;

    /**
     * Create the Zoom display panel.
     *
     * @param base       Applet base URL
     * @param context    Browser context object
     * @param size       Initial display size
     * @param f          Frame used to change the cursor
     * @param zoom       Whether zooming past the original size is allowed
     * @param label1
     * @param label2
     * @param toolbarAlign
     * @param splash
     * @param appletHost
     */
    public ZoomView(URL base, AppletContext context, Dimension size, Frame f, boolean zoom, String label1, String label2,
            String toolbarAlign, String splash, AppletHost appletHost) {

        this.host = appletHost;

        // The help address read from the properties resource replaces the static default for every
        // instance.
        helpUrl = Platform.readHelpPage(Platform.openResource(PROPERTIES_FILE));
        this.limitZoom = zoom;

        //  Save document base and applet context
        documentBase = base;
        appletContext = context;
        this.toolbarAlign = toolbarAlign;
        splashImage = splash;

        //  No layout manager
        setLayout(null);

        //  Create list of hot spots
        items = new Widget[MAX_ITEMS];

        //  Create Displayed region bounds (as a rectangle) and the entire image bounds
        imageRect = new Rectangle(0, 0, 0, 0);
        displayRect = new Rectangle(0, 0, 0, 0);

        //  Save frame reference
        frame = f;

        Initializer.initialize();

        //  Change the cursor appropriately
        setCursorMode(0);
        reshape(0, 0, size.width, size.height);

        // The zoom icon receives the inverse of limitZoom.
        zoomIcon = new ViewerCanvas(this, appletContext, !this.limitZoom);

        //  Pan/Zoom state variables
        repaintNeeded = true;
        dragging = false;         //  Indicates state of mouse buttons
        // -1000 puts the recorded pointer far outside the panel, so nothing reports a hover before
        // the first mouse event.
        lastY = mouseY = pressY = -1000;
        lastX = mouseX = pressX = -1000;
        interactive = false;
        viewX0 = viewY0 = 0.0f;
        viewX1 = viewY1 = 1.0f;
        scale = 1.0;
    }

    public AppletHost getViewer() {
        return host;
    }

    /**
     * Free the indicated hot spot index
     *
     * @param i
     */
    public void releaseTile(int i) {
        //  Drop the entry requested
        items[i] = null;

        //  Keep the toolbar button if any entries are still active
        for (i = MAX_ITEMS - 1; i >= 0; i--) {
            // The scan reuses i over all 20 slots and stops at the first occupied one. The toolbar
            // is told only when the last entry goes. i must be within 0..19.
            if (items[i] != null) {
                return;
            }
        }

        //  Note no hot spots left
        if (toolbar != null) {
            toolbar.setButtonState(1);
        }
    }

    /**
     * Set up the display bounds and the toolbar.
     */
    protected void initialize() {

        //  Initialize bounds of the display
        if (viewBounds == null) {
            // The bottom 24 pixels of the panel are kept out of the image view.
            viewBounds = new Rectangle(0, 0, bounds().width, bounds().height - 24);
        }

        //  If no image has been given, just show a status message
        if (imageUrl == null) {
            setStatus(ViewerMessages.errorLoadImage, ViewerMessages.errorVerifyUrl);
            return;
        }

        //  Create the toolbar
        if (toolbar == null) {

            //  Create the toolbar and configure
            toolbar = new Toolbar(this, bounds().height, appletContext, documentBase, toolbarAlign, false, false, false);
            configureToolbar();

            //  Is there anything in the list of hot spots
            for (int i = MAX_ITEMS - 1; i >= 0; i--) {
                // The toolbar button reflects whether any hot spot exists when the toolbar is
                // built.
                if (items[i] != null) {
                    //  Make the button active
                    toolbar.setBarIndex(1);
                    break;
                }
            }

            //  If we've turned on the interactive capability
            if (interactive) {
                toolbar.setButtonStyle(2, 3);
            }
        }

        //  Change keyboard focus
        requestFocus();
    }

    /**
     * Release all the resources held by this view.
     */
    protected void cleanup() {

        //  Drop applet context reference
        appletContext = null;

        //  Drop our image
        image = null;

        //  Drop the toolbar
        if (toolbar != null) {
            toolbar.dispose();
            toolbar = null;
        }

        //  Drop the zoom icon
        if (zoomIcon != null) {
            zoomIcon = null;
        }

        //  We need to flush the offscreen buffer
        if (offscreenImage != null) {
            // flush releases the image's resources before the reference is dropped.
            offscreenImage.flush();
        }

        //  Release the image buffer
        if (loader != null) {
            loader.release();
        }

        //  Remove any widgets
        removeAll();

        //  Erase references to the images
        offscreenImage = null;
        loader = null;
    }

    /**
     * Update the current frame
     */
    protected boolean step() {

        //  Paint any pending requests
        if (repaintNeeded || dragging || pending) {
            // Redraws every tick while dragging so the selection box and pan follow the mouse. The
            // flag is cleared first so redraw can set it again when the view is not ready.
            repaintNeeded = false;
            redraw();
            return true;
        }
        return false;
    }

    /**
     * Set whether zooming past the original size is allowed.
     */
    public void setLimitZoom(boolean b) {
        limitZoom = b;
    }

    /**
     * Receive progress from tile loader
     */
    public void NewData(int c) {
        // 100 from the tile loader marks its document done. Any progress value schedules a redraw.
        if (c == 100) {
            zoomIcon.documentDone();
        }
        repaintNeeded = true;
    }

    /**
     * Display given URL and optionally allow overlays.
     */
    public void showImage(String s, boolean enabled, boolean ready) {
        this.ready = ready;

        imageUrl = s;

        // Only the first call loads an image, since fetchImage returns once one is set.
        // interactive is updated regardless.
        fetchImage();

        interactive = enabled;
    }

    /**
     * Start loading the image to display.
     */
    private void fetchImage() {

        //  Initialize bounds of the display
        if (viewBounds == null) {
            // Same bounds as initialize, whichever runs first.
            viewBounds = new Rectangle(0, 0, bounds().width, bounds().height - 24);
        }

        URL u = null;

        if (image != null) {
            return;
        }

        //  Load the image relative to the document base
        try {
            // Relative names resolve against the document base. Any failure leaves image null, and
            // isImageLoaded is still called.
            u = new URL(documentBase, imageUrl);
            image = Toolkit.getDefaultToolkit().getImage(u);
        } catch (Exception ue) {
            image = null;
        }
        SplashPanel.isImageLoaded(image, this);
    }

    /**
     * Set simple status message.
     */
    private void setStatus(String s1, String s2) {
        // Only the first message is kept; later calls are ignored.
        if (statusLine1 != null) {
            return;
        }
        statusLine1 = s1;
        statusLine2 = s2;
        repaintNeeded = true;
    }

    /**
     * Respond to paint
     */
    public void paint(Graphics g) {
        // Drawing happens only in step via redraw; paint just requests it.
        repaintNeeded = true;
    }

    /**
     * Paint the areas around the displayed region
     */
    private void paintMargins(Graphics g) {

        //  Fill above, left, right and below the displayed region
        g.fillRect(0, 0, size().width, displayRect.y);
        // All four margin fills use the current colour of g.
        g.fillRect(0, 0, displayRect.x, size().height);
        g.fillRect(displayRect.x + displayRect.width, 0,
                size().width - (displayRect.x + displayRect.width), size().height);
        g.fillRect(0, displayRect.y + displayRect.height,
                size().width, size().height - (displayRect.y + displayRect.height));
    }

    /**
     * Paint contents without clear
     */
    public void update(Graphics g) {
        // Skips the default background clear. Margins and image together cover the whole panel.
        paint(g);
    }

    /**
     * Paint the hot spots in the current viewing window
     */
    private void paintTiles(Graphics g) {
        // Stays -1,-1 when the mouse is off the visible image, outside the 0..1 range, so no hot
        // spot sees a hover.
        float[] imagePos = new float[]{-1.0f, -1.0f};
        int i;

        //  Mouse position in image coordinates, if over the image
        if (displayRect.inside(mouseX, mouseY)) {
            screenToImage(imagePos);
        }

        //  Foreach entry in the list we'll paint the entry
        for (i = 0; i < MAX_ITEMS; i++) {
            if (items[i] != null) {
                int[] screenPos = new int[2];
                imageToScreen(items[i].left, items[i].top, screenPos);
                items[i].layoutAndDraw(imagePos[0], imagePos[1],
                        appletContext, g, displayRect, imageRect, viewBounds);
                items[i].drawTooltipIfHovered(size().width, size().height, mouseX, mouseY, screenPos[0], screenPos[1], g);
            }
        }
    }

    /**
     * Convert image relative coordinates to screen
     */
    private void imageToScreen(float x1, float y1, int[] point) {
        // Inverse of screenToImage, truncating to whole pixels.
        point[0] = (int) (x1 * imageRect.width) + imageRect.x;
        point[1] = (int) (y1 * imageRect.height) + imageRect.y;
    }

    /**
     * Convert screen coordinates to image relative
     */
    private void screenToImage(float[] point) {
        // Gives 0..1 across the image. With a 0-wide imageRect, float division yields NaN or
        // infinity rather than an exception.
        point[0] = (float) (mouseX - imageRect.x) / (float) imageRect.width;
        point[1] = (float) (mouseY - imageRect.y) / (float) imageRect.height;
    }

    /**
     * Respond to mouse press
     */
    public boolean mouseDown(Event event, int x1, int y1) {

        //  Note position and set drag flag
        dragging = true;

        pressX = x1;
        mouseX = x1;
        lastX = x1;

        pressY = y1;
        mouseY = y1;
        lastY = y1;
        return true;
    }

    /**
     * Callback on drag
     */
    public boolean mouseDrag(Event event, int x1, int y1) {

        //  Handle drag operation
        if (dragging) {
            mouseX = x1;
            mouseY = y1;
        }

        return true;
    }

    /**
     * Respond to mouse movement
     */
    public boolean mouseMove(Event event, int x1, int y1) {
        float[] imagePos = new float[2];
        int i;

        //  Update current cursor position
        mouseX = x1;
        lastX = x1;

        mouseY = y1;
        lastY = y1;

        // Hit testing is skipped while the overlay is off or a redraw is pending. lastX/lastY are
        // still updated above, so plain movement never becomes a pan delta.
        if (!interactive || repaintNeeded) {
            return true;
        }

        //  Convert to our normalized image coords and see if we have any
        //  boxes that this has hit...
        screenToImage(imagePos);

        for (i = 0; i < MAX_ITEMS; i++) {
            if (items[i] == null) {
                continue;
            }

            //  Compute hit testing
            if (items[i].isHit(imagePos[0], imagePos[1], imageRect, mouseX, mouseY) == !items[i].selected) {

                //  Change status of selection box
                items[i].selected = items[i].isHit(imagePos[0], imagePos[1], imageRect, mouseX, mouseY);
                // Reached only when the hit state differs from selected, so the cursor and repaint
                // change on entry and exit, not on every move.
                repaintNeeded = true;

                //  Change the cursor appropriately
                if (items[i].selected) {
                    frame.setCursor(Frame.HAND_CURSOR);
                    loaded = true;
                } else {
                    loaded = false;
                    setCursorMode(cursorState);
                }
            }
        }

        return true;
    }

    /**
     * Got a mouse event that we'll use for cursor controls..
     */
    public boolean mouseUp(Event event, int x1, int y1) {

        //  Drag has ended
        dragging = false;

        //  We'll zoom in and try to preserve display location
        //  if the up point is similar to the down point...
        mouseX = x1;
        mouseY = y1;
        // A release within 2 pixels of the press on both axes is a click. Anything larger is a
        // drag.
        if ((Math.abs(mouseX - pressX) < 3) && (Math.abs(mouseY - pressY) < 3)) {

            //  If its outside the display region skip the zoom operation
            if (!displayRect.inside(x1, y1)) {
                return true;
            }

            //  See if we should handle the event as a hit on a hot spot
            if (interactive) {
                // Hot spots take precedence over zooming. Any hit consumes the click, even one
                // with neither scene file nor link.
                float[] imagePos = new float[2];
                screenToImage(imagePos);

                for (int i = 0; i < MAX_ITEMS; i++) {
                    if (items[i] == null) {
                        continue;
                    }

                    //  Compute hit testing
                    if (items[i].isHit(imagePos[0], imagePos[1], imageRect, mouseX, mouseY)) {

                        //  Did we hit a hotspot to another scene?
                        if (items[i].sceneFile != null) {

                            //  Remember the boundaries we're at right now...and then
                            //  go to that scene
                            host.getCurrentScene().getSavedView().setOrientation(getViewX0(), getViewX1(), getViewY0(), getViewY1());
                            // The current viewport is saved on the current scene before the
                            // next scene loads.
                            followHotspot(host, items[i]);

                            //  See if we have a URL
                        } else if (items[i].getLink() != null) {

                            //  Links marked for a new window open in a blank one
                            if (items[i].getLink().isVisited()) {
                                appletContext.showDocument(items[i].getLink().getUrl(), "_blank");

                                //  See if the user named a target
                            } else if (items[i].getLink().getTitle() != null) {
                                appletContext.showDocument(items[i].getLink().getUrl(), items[i].getLink().getTitle());

                                //  No target window
                            } else {
                                appletContext.showDocument(items[i].getLink().getUrl());
                            }
                        }
                        return true;
                    }
                }
            }

            //  Depending on state either zoom in or out
            if (cursorState == 0) {
                // On a click, cursorState 0 zooms in and 1 zooms out. Mode 2 (pan) does nothing.
                zoomIn(mouseX, mouseY);
            } else if (cursorState == 1) {
                zoomOut(mouseX, mouseY);
            }

            //  If we were in select mode, then we're resizing...to the current
            //  selection that is...
        } else if (cursorState == 0) {
            // A drag in mode 0 fits the view to the selection as image fractions. Example: a
            // selection starting 250 pixels into a 1000-pixel-wide imageRect gives 0.25. A drag
            // wholly beside the image leaves an empty selection and the view as it is.
            if (selection != null && !selection.isEmpty()) {

                //  Zoom to the selection in image coordinates
                fitRect(((float) (selection.x - imageRect.x)) / imageRect.width,
                        ((float) (selection.x + selection.width - imageRect.x)) / imageRect.width,
                        ((float) (selection.y - imageRect.y)) / imageRect.height,
                        ((float) (selection.y + selection.height - imageRect.y)) / imageRect.height);
            }
        }

        //  We'll need to redraw the image...
        repaintNeeded = true;

        return true;
    }

    /**
     * Drop dragging state when we leave (treat as mouse up)...
     */
    public boolean mouseExit(Event event, int x1, int y1) {
        // Only on Mac VMs that are not Microsoft's does leaving the panel end a drag.
        if (Platform.isMac && !Platform.isMicrosoft) {
            dragging = false;
        }
        repaintNeeded = true;

        return true;
    }

    /**
     * Trap shift & control to select cursor modes.
     */
    public boolean handleEvent(Event e) {
        // Shift selects mode 1 and Ctrl mode 2, with Shift winning if both are held. Releasing the
        // key does not return to mode 0.
        if (e.shiftDown()) {
            setCursorMode(1);
        } else if (e.controlDown()) {
            setCursorMode(2);
        }

        return super.handleEvent(e);
    }

    /**
     * Re-render image at current resolution
     */
    private synchronized void redraw() {

        //  Bail immediately if the display isn't set up yet
        if (viewBounds == null) {
            return;
        }

        //  Show the status message if any
        if (statusLine1 != null) {
            // A status message replaces the image entirely, drawn straight to the screen and
            // centred on viewBounds.
            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();

            g.setColor(Color.white);
            g.fillRect(viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);

            g.setColor(Color.black);
            g.drawString(statusLine1, viewBounds.x + (viewBounds.width >> 1) -
                    (fm.stringWidth(statusLine1) >> 1), viewBounds.y + (viewBounds.height >> 1));
            if (statusLine2 != null) {
                g.drawString(statusLine2, viewBounds.x + (viewBounds.width >> 1) - (fm.stringWidth(statusLine2) >> 1),
                        viewBounds.y + (viewBounds.height >> 1) + fm.getHeight());
            }

            g.dispose();
            return;
        }

        //  Prepare the current scaled view
        if (prepareView()) {
            Graphics g;

            //  Allocate offscreen buffer if necessary
            if (offscreenImage == null) {
                offscreenImage = createImage(size().width, size().height);
            }

            // The buffer always matches displayRect and is rebuilt whenever the visible region
            // changes size.
            if (zoomedImage == null) {
                zoomedImage = createImage(displayRect.width, displayRect.height);
            }

            //  If our size has changed we need to reallocate the image
            if ((zoomedImage.getWidth(this) != displayRect.width) ||
                    (zoomedImage.getHeight(this) != displayRect.height)) {
                zoomedImage = createImage(displayRect.width, displayRect.height);
            }

            //  Get a new graphics context to render offscreen from the scaled image...
            g = zoomedImage.getGraphics();

            // On most VMs the whole scaled image is drawn and the buffer clips it. The other path
            // draws only the source rectangle behind displayRect.
            if (Platform.isMac || Platform.isMicrosoft || !Platform.isJava115) {
                g.drawImage(image, (imageRect.x - displayRect.x), (imageRect.y - displayRect.y), imageRect.width,
                        imageRect.height, this);
            } else {
                // Source pixels per screen pixel. Example: a 2000-pixel image shown 1000 wide
                // gives 2.0, so a display offset of 100 maps to source x 200.
                float scaleX = ((float) image.getWidth(this)) / imageRect.width;
                float scaleY = ((float) image.getHeight(this)) / imageRect.height;

                g.drawImage(image, 0, 0, displayRect.width, displayRect.height,
                        (int) ((displayRect.x - imageRect.x) * scaleX),
                        (int) ((displayRect.y - imageRect.y) * scaleY),
                        (int) ((displayRect.x - imageRect.x + displayRect.width) * scaleX),
                        (int) ((displayRect.y - imageRect.y + displayRect.height) * scaleY), this);
            }

            //  Dispose local graphics
            g.dispose();

            //  Draw the displayed image on screen
            g = getGraphics();

            //  Paint inactive areas around the image
            paintMargins(g);

            //  Then do the image itself
            g.drawImage(zoomedImage, displayRect.x, displayRect.y, displayRect.width, displayRect.height, this);

            //  Draw the hot spots
            if (interactive) {
                paintTiles(g);
            }

            //  If we have a selection area, then draw it
            if (selection != null) {
                // XOR drawing shows on any background, and the two nested rectangles give a
                // 2-pixel outline. setPaintMode restores normal drawing.
                g.setColor(Color.black);
                g.setXORMode(Color.white);

                //  Draw bounding box twice ...
                g.drawRect(selection.x, selection.y, selection.width - 1, selection.height - 1);
                g.drawRect(selection.x + 1, selection.y + 1, selection.width - 3, selection.height - 3);
                g.setPaintMode();
            }

            //  Play the scene audio once
            if (audioPending) {
                // The audio plays on the first completed frame after audioPending is set, then the
                // flag is cleared.
                host.playAudio();

                audioPending = false;
            }

            //  Dispose incoming graphics contexts
            g.dispose();
            return;
        }

        //  Not ready yet, try again next time
        repaintNeeded = true;
    }

    /**
     * Set the viewport to use on the next reinitialisation.
     */
    public void applyBounds(float x0, float x1, float y0, float y1) {
        // Stores a region only. It is applied when invalidateView or resetView sets enabled.
        scale = 1.0;
        viewX0 = x0;
        viewX1 = x1;
        viewY0 = y0;
        viewY1 = y1;
    }

    /**
     * Indicate the view needs to reinit
     */
    public void invalidateView() {
        enabled = true;
        repaintNeeded = true;
    }

    /**
     * Make sure all our variables and bounds are initialized
     */
    private boolean prepareView() {
        int deltaX, deltaY;

        //  Compute motion delta
        deltaX = mouseX - lastX;
        deltaY = mouseY - lastY;

        //  Keep the image bounded
        if ((image == null) || ((viewY1 - viewY0) < 0) || ((viewX1 - viewX0) < 0)) {
            // Without an image, or with a reversed stored region, nothing is laid out. redraw then
            // leaves repaintNeeded set and retries on the next step.
            return false;
        }

        //  Note new limits
        imageSize.setSize(image.getWidth(this), image.getHeight(this));

        //  If we're marked as initial update set up new bounds
        //  and mark the initial state as false...
        if (enabled) {
            // Set by invalidateView and resetView. The stored viewX0..viewY1 region is fitted once
            // and the flag is cleared.
            enabled = false;
            fitRect(viewX0, viewX1, viewY0, viewY1);
        }

        //  Do work requested by cursor mode
        switch (cursorState) {

            //  Do we have a selection box?
            case 0:
                //  See if we've pressed and dragged at all...
                if ((Math.abs(mouseX - pressX) < 3) || (Math.abs(mouseY - pressY) < 3) || !dragging) {

                    //  No drag: no selection box
                    selection = null;
                    // Under 3 pixels of motion on either axis, or no button held, counts as no
                    // drag and clears the box.
                    break;
                }

                //  Create a rectangle
                if (selection == null) {
                    selection = new Rectangle();
                }

                //  Now compute viewing rectangle
                if (mouseX < pressX) {
                    selection.x = mouseX;
                } else {
                    selection.x = pressX;
                }

                if (mouseY < pressY) {
                    selection.y = mouseY;
                } else {
                    selection.y = pressY;
                }

                selection.width = Math.abs(mouseX - pressX);
                selection.height = Math.abs(mouseY - pressY);

                // Clipped to the visible image, so mouseUp turns it into image fractions within
                // 0..1.
                selection = selection.intersection(displayRect);
                break;

            //  Otherwise if we're down we just mark our last
            //  location for the next move
            case 1:
                // Keeps the last position current, so switching to pan mode does not jump by old
                // motion.
                selection = null;
                lastX = mouseX;
                lastY = mouseY;
                break;

            //  We have a hand, let's pan around...
            case 2:
                // Pans only by the motion since the last frame. mouseDrag does not touch
                // lastX/lastY, so motion between frames accumulates into one delta.
                selection = null;
                lastX = mouseX;
                lastY = mouseY;
                pan(deltaX, deltaY);
                break;
        }

        //  Recompute the displayed region
        updateDisplayRect();

        //  Ok, prepared view is ready
        return true;
    }

    /**
     * Set zoom to some multiple of original (with limit)
     * centered about the given screen coordinate.
     */
    private void zoomIn(int x1, int y1) {
        double scale0 = scale;

        scale *= 2.0;
        // Scale above 1 is clamped only when limitZoom is false. So limitZoom true is what permits
        // magnification past the original, up to 32x.
        if ((scale > 1.0) && !limitZoom) {
            //  Don't allow zoom beyond original
            scale = 1.0;

            //  Show the max-zoom icon if we're already at full resolution
            if (zoomIcon != null) {
                // The icon shows only on a zoom-in made while already at 1:1.
                if (scale0 == scale) {
                    zoomIcon.start();
                }
            }
        }
        //  Don't allow zoom beyond 32 times the image
        if (scale > 32) {
            // A doubling that passes 32 is undone. Example: 16 to 32 is kept, but 32 to 64 reverts
            // to 32.
            scale = scale0;
        }

        //  Reset offsets in new units
        panX *= scale0 / scale;
        // The pan is rescaled so the screen offset panX*scale*width stays the same. Example: scale
        // 1 to 2 with panX 0.1 on a 1000-pixel image: panX becomes 0.05 and the offset stays 100.
        panY *= scale0 / scale;

        //  Compute deltas to adjust to center
        panX -= (((x1 - imageRect.x) * scale / scale0 + imageRect.x) - (viewBounds.x + viewBounds.width / 2)) / (scale *
                imageSize.width);
        // The clicked point sits at (x1-imageRect.x)*scale/scale0 + imageRect.x after scaling
        // about the image corner. The pan shifts it to the view centre, dividing the pixel
        // difference by the scaled size to get pan units.
        panY -= (((y1 - imageRect.y) * scale / scale0 + imageRect.y) - (viewBounds.y + viewBounds.height / 2)) / (scale *
                imageSize.height);

        //  Force regeneration of view next go around
        repaintNeeded = true;
    }

    /**
     * Set zoom to some submultiple of original centered
     * on the given screen coordinate.
     */
    private void zoomOut(int x1, int y1) {
        // Zoom-out floor: once the image would be under roughly half the view in both directions,
        // scale is set so the limiting side fills 1/1.95 of the view, capped at 1. Example: view
        // 800x600, image 1000x1000, halving 0.5 to 0.25 gives 250 pixels, below both 410 and 308,
        // so scale becomes 600/1950 ≈ 0.31.
        double scale0 = scale;

        //  Reduce the zoom
        scale /= 2.0;

        //  Don't allow to zoom beyond bounds
        if (((scale * imageSize.width) < (viewBounds.width / 1.95)) && ((scale * imageSize.height) < (viewBounds.height / 1.95))) {

            //  Set scale up
            scale = Math.min(viewBounds.width / (imageSize.width * 1.95), (viewBounds.height / (imageSize.height *
                    1.95)));

            //  Don't allow magnification past original size
            if (scale > 1.0) {
                scale = 1.0;
            }
        }

        //  Reset offsets in new units
        panX *= scale0 / scale;
        panY *= scale0 / scale;

        //  Compute deltas to adjust to center
        panX -= (((x1 - imageRect.x) * scale / scale0 + imageRect.x) - (viewBounds.x + viewBounds.width / 2)) / (scale *
                imageSize.width);
        panY -= (((y1 - imageRect.y) * scale / scale0 + imageRect.y) - (viewBounds.y + viewBounds.height / 2)) / (scale *
                imageSize.height);

        //  Force regeneration of view next go around
        repaintNeeded = true;
    }

    /**
     * Move laterally on viewport.
     */
    public void pan(int dx, int dy) {
        // An image less than half the view wide (or high) may not be pushed onto or past the view
        // edge. That axis's step is undone while the other axis can still move.
        double oldPanX = panX;
        double oldPanY = panY;

        //  Here we'll pan by x & y delta amount
        panX += dx / (scale * imageSize.width);
        // Dividing by the scaled image size means one pixel of mouse motion moves the image one
        // pixel.
        panY += dy / (scale * imageSize.height);

        //  Now we correct for display bounds (abs)
        updateDisplayRect();

        //  If the width of the bounding rect is less than half the view bounds
        //  then don't allow it to move off.
        if ((displayRect.width < viewBounds.width / 2) &&
                ((displayRect.x <= viewBounds.x) || (displayRect.x + displayRect.width >= viewBounds.x + viewBounds.width))) {

            //  Reset pan x value to the original value
            panX = oldPanX;
        }

        //  If the height of the bounding rect is less than half the view bounds
        //  then don't allow it to move off.
        if ((displayRect.height < viewBounds.height / 2) &&
                ((displayRect.y <= viewBounds.y) || (displayRect.y + displayRect.height >= viewBounds.y + viewBounds.height))) {

            //  Reset pan y value to the original value
            panY = oldPanY;
        }
    }

    /**
     * Compute a fresh displayed view rectangle based
     * on current centering and zoom factor.
     */
    private void updateDisplayRect() {
        // imageRect is the whole scaled image in screen pixels. displayRect is its visible part
        // inside viewBounds, and has non-positive size when the image is panned entirely out of
        // view.
        double offsetX, offsetY;
        Dimension bounds;
        double px, py;

        //  Grab bounds from image
        bounds = new Dimension(image.getWidth(this), image.getHeight(this));

        //  Small offset added before rounding
        offsetX = 0.0001;
        // A tiny bias before Math.round, so an offset that lands a floating-point hair below a
        // half pixel still rounds up.
        offsetY = 0.0001;

        //  Pan relative to the image size
        px = offsetX + panX * scale * bounds.width;
        // panX and panY are fractions of the scaled image size, so px and py are screen offsets in
        // pixels. Example: panX 0.1, scale 2, width 1000 gives px 200.
        py = offsetY + panY * scale * bounds.height;

        //  Note size of area we're painting
        imageRect.reshape((int) Math.round(px), (int) Math.round(py),
                (int) Math.round(bounds.width * scale), (int) Math.round(bounds.height * scale));

        //  Using the scaled image rectangle, we intersect this with
        //  the rectangle for the whole image area (if we're centered
        //  we'll have some empty area around us)
        displayRect = imageRect.intersection(viewBounds);
    }

    /**
     * Fit the given image rectangle to the bounds.
     */
    private void fitRect(float ix0, float ix1, float iy0, float iy1) {
        Dimension bounds;
        //  Bail if image isn't ready
        if (image == null) {
            return;
        }
        bounds = new Dimension(image.getWidth(this), image.getHeight(this));
        // The region's aspect ratio is compared with this one to pick the limiting side. Example:
        // the whole of a 1000x500 image (ratio 2.0) in an 800x600 view (1.33) is width-limited,
        // giving scale 0.8.
        float ratio0 = ((float) viewBounds.width) / viewBounds.height;
        double scale0 = scale;
        int destX, destY;

        //  See which dimension is most restricting
        if (((ix1 - ix0) * bounds.width) / ((iy1 - iy0) * bounds.height) > ratio0) {

            //  Fit according to limiting width
            scale = (((double) viewBounds.width) / (((double) (ix1 - ix0)) * ((double) bounds.width)));

            //  If zoom is limited, then constrain here
            if ((scale > 32) && limitZoom) {

                //  Restore the original scaling...
                scale = scale0;
                // With limitZoom set, a fit that needs more than 32x magnification is refused. The
                // old scale is restored and the pan is left untouched.
                return;
            }

            //  If we're zoomed past 1 to 1, forget it...
            if ((scale > 1.0) && !limitZoom) {
                // When zoom past 1:1 is not allowed, the requested region is widened about its
                // centre by the scale factor, clamped to 0..1, and then shown at scale 1. Example:
                // ix 0.40..0.50 of a 1000-pixel image in an 800-pixel view gives scale 8. Delta
                // 0.4 around mid 0.45 yields 0.05..0.85, which is 800 source pixels at 1:1.
                float delta = (float) (((ix1 - ix0) / 2.0f) * scale);
                float mid = (ix1 + ix0) / 2.0f;
                ix0 = (float) Math.max(0.0, mid - delta);
                ix1 = (float) Math.min(1.0, mid + delta);

                delta = (float) (((iy1 - iy0) / 2.0f) * scale);
                mid = (iy1 + iy0) / 2.0f;
                iy0 = (float) Math.max(0.0, mid - delta);
                iy1 = (float) Math.min(1.0, mid + delta);

                //  We can't go beyond unity scale, so right our selection
                //  to this...
                scale = 1.0;

                //  Show the max-zoom icon
                if (zoomIcon != null) {
                    zoomIcon.start();
                }
            }

            //  We now know how much smaller the image will be than the actual size
            //  of the allotted space, we can compute our x offset as actual space
            //  less allocated space
            if (viewBounds.width > ((int) Math.ceil(scale * bounds.width))) {
                // Centres an image narrower than the view. The expression reduces to viewBounds.x
                // + viewBounds.width - size().width/2 - scaledWidth/2, which is the panel centre
                // less half the image when viewBounds spans the full panel width. Example: panel
                // and view 800 wide, image drawn 400 wide, destX = 800 - 400 - 200 = 200.
                destX = (int) (viewBounds.x - size().width / 2 + viewBounds.width / 2 +
                        ((((double) (viewBounds.width)) / (scale * 2.0 * bounds.width) - 0.5) * (scale * bounds.width)));
            } else {
                // The image is at least as wide as the view. The region's left edge ix0 goes to
                // the view's left edge, since scale makes the region exactly fill the width.
                destX = (int) (viewBounds.x - scale * ix0 * bounds.width);
            }

            //  Vertical coordinate needs to be centered
            if (viewBounds.height > ((int) Math.ceil(scale * bounds.height))) {
                destY = (int) (viewBounds.y - size().height / 2 + viewBounds.height / 2 +
                        ((((double) viewBounds.height) / (scale * 2 * bounds.height) - 0.5) * (scale * bounds.height)));
            } else {
                // The region is taller than the view, so its vertical midpoint is placed at the
                // view centre: destY = viewBounds.y + viewBounds.height/2 - (iy0+iy1)/2 *
                // scaledHeight.
                destY = (int) (viewBounds.y -
                        (((iy1 + iy0 - ((double) viewBounds.height) / (scale * bounds.height)) / 2) *
                                scale * bounds.height));
            }
        } else {
            //  Fit according to limiting height
            scale = (((double) viewBounds.height) / (((double) (iy1 - iy0)) * bounds.height));

            //  If zoom is limited, then constrain here
            if ((scale > 32) && limitZoom) {
                scale = scale0;
                return;

            //  If we're zoomed past 1 to 1, forget it...
            } else if ((scale > 1.0) && !limitZoom) {
                float delta = (float) (((ix1 - ix0) / 2.0f) * scale);
                float mid = (ix1 + ix0) / 2.0f;
                ix0 = (float) Math.max(0.0, mid - delta);
                ix1 = (float) Math.min(1.0, mid + delta);

                delta = (float) (((iy1 - iy0) / 2.0f) * scale);
                mid = (iy1 + iy0) / 2.0f;
                iy0 = (float) Math.max(0.0, mid - delta);
                iy1 = (float) Math.min(1.0, mid + delta);

                //  We can't go beyond unity scale, so right our selection
                //  to this...
                scale = 1.0;

                //  Show the max-zoom icon
                if (zoomIcon != null) {
                    zoomIcon.start();
                }
            }

            if (viewBounds.width > ((int) Math.ceil(scale * bounds.width))) {
                destX = (int) (viewBounds.x - size().width / 2 + viewBounds.width / 2 +
                        (((((double) size().width) / (scale * 2 * bounds.width)) - 0.5) * (scale * bounds.width)));
            } else {
                // The region is wider than the view, so its horizontal midpoint is placed at the
                // view centre, mirroring the vertical case of the width-limited fit.
                destX = (int) (viewBounds.x -
                        (((ix1 + ix0 - ((double) viewBounds.width) / (scale * bounds.width)) / 2) * scale *
                                bounds.width));
            }

            //  Vertical coordinate needs to be centered
            if (viewBounds.height > ((int) Math.ceil(scale * bounds.height))) {
                destY = (int) (viewBounds.y - size().height / 2 + viewBounds.height / 2 +
                        ((((double) viewBounds.height) / (scale * 2 * bounds.height) - 0.5) * (scale * bounds.height)));
            } else {
                // Height-limited fit: the region's top edge iy0 goes to the view's top edge.
                destY = (int) (viewBounds.y - (scale * (double) iy0) * bounds.height);
            }
        }

        //  copy location and center
        panX = 0;
        panY = 0;

        //  Refresh all variables relative to these
        updateDisplayRect();

        //  Adjust pan to match this new location change by the delta
        panX = (destX - imageRect.x) / (scale * bounds.width);
        // Pan was zeroed, so the preceding updateDisplayRect put imageRect at the origin. Dividing
        // the distance to destX/destY by the scaled image size turns it into pan units. Example:
        // destX 200, scale 0.4, width 1000 gives panX 0.5, and 0.5 * 0.4 * 1000 = 200.
        panY = (destY - imageRect.y) / (scale * bounds.height);
        updateDisplayRect();
    }

    /**
     * Set the viewport as a rectangle (normalized coordinates).
     */
    public void setViewport(float x0, float x1, float y0, float y1) {
        fitRect(x0, x1, y0, y1);
    }

    /**
     * Zoom in centered on the viewport.
     */
    public void zoomIn() {

        //  Use the view center if it lies on the image, else the image center
        if (displayRect.inside((viewBounds.x + viewBounds.width / 2), (viewBounds.y + viewBounds.height / 2))) {
            // Zooms about the view centre if the image covers it, otherwise about the centre of
            // the visible image part.
            zoomIn(viewBounds.x + viewBounds.width / 2, viewBounds.y + viewBounds.height / 2);
        } else {
            zoomIn(displayRect.x + displayRect.width / 2, displayRect.y + displayRect.height / 2);
        }
    }

    /**
     * Zoom out centered on the viewport.
     */
    public void zoomOut() {

        //  Use the view center if it lies on the image, else the image center
        if (displayRect.inside((viewBounds.x + viewBounds.width / 2), (viewBounds.y + viewBounds.height / 2))) {
            zoomOut(viewBounds.x + viewBounds.width / 2, viewBounds.y + viewBounds.height / 2);
        } else {
            zoomOut(displayRect.x + displayRect.width / 2, displayRect.y + displayRect.height / 2);
        }
    }

    /**
     * Refresh view to its initial bounds.
     */
    public void resetView() {

        //  Mark the view for reinitialisation
        enabled = true;

        //  Play the scene audio again
        host.playAudio();

        //  Reset the toolbar
        if (toolbar != null) {
            toolbar.resetIndex();
        }

        //  Redraw with updated numbers
        repaintNeeded = true;
    }

    /**
     * Show the hot-spot overlay
     */
    public void showHotspots() {
        interactive = true;
        if (toolbar != null) {
            toolbar.setButtonStyle(2, 3);

        }
        repaintNeeded = true;
    }

    /**
     * Hide the hot-spot overlay
     */
    public void hideHotspots() {
        interactive = false;
        if (toolbar != null) {
            toolbar.setButtonStyle(2, 4);
        }
        repaintNeeded = true;
    }

    /**
     * Open the help page in a browser window
     */
    public void showHelp() {
        try {
            // A named target, so repeated help requests reuse one window. A malformed help address
            // is ignored.
            appletContext.showDocument(new URL(helpUrl), "mgiZoom");
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Get the viewport as a rectangle
     */
    public float[] getViewRect() {
        return new float[]{getViewX0(), getViewX1(), getViewY0(), getViewY1()};
    }

    public float getViewX0() {
        if (displayRect == null || imageRect == null) {
            return 0;
        }
        // Fraction of the image at the visible left edge. Example: displayRect.x 0, imageRect.x
        // -500, width 2000 gives 0.25.
        return (float) (displayRect.x - imageRect.x) / imageRect.width;
    }

    public float getViewY0() {
        if (displayRect == null || imageRect == null) {
            return 0;
        }
        return (float) (displayRect.y - imageRect.y) / imageRect.height;
    }

    public float getViewX1() {
        if (displayRect == null || imageRect == null) {
            return 0;
        }
        return (float) (displayRect.x + displayRect.width - imageRect.x) / imageRect.width;
    }

    public float getViewY1() {
        if (displayRect == null || imageRect == null) {
            return 0;
        }
        return (float) (displayRect.y + displayRect.height - imageRect.y) / imageRect.height;
    }
}
