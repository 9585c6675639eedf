/*
 * Loads a scene description file, tokenizes it, and builds one viewer panel from it, for a
 * panorama, an object movie or a 2D zoom image, with the scene's hotspots placed on top. On start,
 * clearConfig and loadConfig read the applet parameters and call parseXml, which fills many shared
 * fields (viewer type, image file, view ranges, initial view, hotspot array). ResetApplet then
 * reads those fields to build and start the matching viewer. Hotspot jumps go through goToScene,
 * which reparses and rebuilds. Back and forward go through a CommandStack, and the
 * needsInitialView and pendingView fields decide which pose the next ResetApplet applies. stop
 * tears everything down so that the next start rebuilds from scratch.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import app.command.Command;
import app.command.CommandImpl;
import app.command.CommandStack;
import app.ui.splash.FlashPixViewer;
import vj.app.viewer.core.display.PanoViewer;
import app.ui.splash.SplashPanel;
import app.ui.splash.ZoomView;
import app.host.AppletHost;
import vj.viewer.applet.ui.platform.Platform;
import app.toolbar.Initializer;
import vj.viewer.applet.ui.widget.Link;
import vj.viewer.applet.ui.widget.Pose;
import vj.viewer.applet.ui.widget.Widget;

/**
 * Holds at most one SplashPanel viewer at a time and passes itself as the AppletHost to each
 * viewer it builds, so the viewer can call back into the history and scene methods.
 */
public final class vtjpeg extends Applet implements AppletHost {
    public static final String copyright =
            "©2000 Acme Imaging Ltd. All rights reserved.";
    /**
     * Shown only in the banner that init prints.
     */
    private String buildNumber;
    /**
     * Created in init. goBack and goForward drive it, and ResetApplet reads its undo and redo
     * stack sizes to enable toolbar buttons 3 and 4.
     */
    public CommandStack history;
    /**
     * After goBack and goForward these copy history.canUndo and canRedo, and updateHistoryButtons
     * maps them onto buttons 3 and 4.
     */
    public boolean canGoBack;
    public boolean canGoForward;
    public boolean enabled;
    public static final int BUTTON_BACK = 80;
    public static final int BUTTON_FORWARD = 81;
    private String webHost;
    private String xmlFile;
    public String viewerType;
    public String fallbackType;
    /**
     * Replaced with a new Widget at the start of every parseXml, so it always describes the most
     * recently parsed file.
     */
    public Widget currentScene;
    /**
     * Result of the last parseXml. Entries 0 through the last HotSpot index are filled and the
     * rest stay null, which is why loadScene and rebuildHotspots skip null entries.
     */
    Widget[] hotspots;
    /**
     * Null whenever the applet is stopped. start only builds a new viewer while this is null.
     */
    private SplashPanel viewer;
    public String imageFile;
    /**
     * Filled by the OBJ initialView key (all four values) or by setInitialView for j2D. resetState
     * puts them back to 0, 1, 0, 1 before each parse.
     */
    private float viewPan;
    private float viewTilt;
    private float viewOffsetX;
    private float viewOffsetY;
    private byte[] colorTable;
    /**
     * Written only through setSlot, which ignores indices 19 and above.
     */
    private String[] slots;
    private boolean hasHotspots;
    private Frame parentFrame;
    /**
     * The vertical range defaults to ±1.5707964 and the horizontal range to 0. The pitch and yaw
     * ranges fall back to these when their own values are missing.
     */
    private float vFovMin;
    private float vFovMax;
    private float hFovMin;
    private float hFovMax;
    private float pitchMin;
    private float pitchMax;
    private float yawMin;
    private float yawMax;
    /**
     * Stored in radians by setInitialOrientation. ResetApplet overwrites them from the scene's
     * saved view when needsInitialView is set.
     */
    private float initialYaw;
    private float initialPitch;
    private float initialFov;
    private String userId;
    private String proxyHost;
    /**
     * Set to 0.17453294 by clearConfig and passed to the panorama viewer's setLevel.
     */
    private float spinStep;
    private boolean toolbarVisible;
    private String statusText;
    private int frameOffset;
    private int zoomLevel;
    private int viewWidth;
    private int viewHeight;
    private int redLevel;
    private int greenLevel;
    private int blueLevel;
    private int controlMode;
    private int panoType;
    private String labelText;
    private boolean preloadEnabled;
    /**
     * Holds the negated value from setAutoSpinRate and is handed to the panorama and object
     * loaders.
     */
    private float autoSpinRate;
    private String toolbarAlign;
    private String splashImage;
    private int quantizationY;
    private int quantizationX;
    private float rangeEndH;
    private float rangeEndV;
    private float rangeStartH;
    private float rangeStartV;
    private int frameWidth;
    private int frameHeight;
    private boolean reverse;
    private boolean padded;
    private boolean embedded;
    private int viewMode;
    /**
     * Set by goBack, then read and cleared by the next ResetApplet.
     */
    private boolean needsInitialView;
    private static final String TOOLBAR_IMAGE_NAME = "vtm_toolbar.gif";
    private static final String HOTSPOT_ICON_NAME = "hotspoticon.gif";
    private Image toolbarImage;
    private String audioFile;
    /**
     * Set by setEntryView. ResetApplet applies it only when its dirty flag is set.
     */
    private Pose pendingView;
    private AudioClip audioClip;
    /**
     * True until the first ResetApplet that builds a viewer runs to its end. Each viewer loader
     * receives it as its last argument.
     */
    private boolean firstLoad;

    /**
     * Defaults here are overwritten once parseXml and the setters run. Several of the view values
     * start at 1 rather than 0.
     */
    public vtjpeg() {
        canGoBack = false;
        canGoForward = false;
        enabled = true;
        viewerType = "OO";
        fallbackType = "OO";
        currentScene = null;
        viewPan = 0.0F;
        viewTilt = 1.0F;
        viewOffsetX = 0.0F;
        viewOffsetY = 1.0F;
        colorTable = new byte[256];
        slots = new String[20];
        hasHotspots = false;
        initialYaw = 0.0F;
        initialPitch = 1.0F;
        initialFov = 0.5F;
        viewMode = 1;
        needsInitialView = false;
        firstLoad = true;
        buildNumber = "0001";
    }

    /**
     * A null layout leaves the viewer to place itself. The toolbar image is loaded and handed to
     * Initializer here, before start builds any viewer.
     */
    public void init() {
        System.out.println("Acme Imaging Ltd. VTM 1.0." + new Date() + "bld:" + buildNumber);
        setLayout(null);
        toolbarImage = loadImage(TOOLBAR_IMAGE_NAME);
        Initializer.setToolbarImage(toolbarImage);
        history = new CommandStack();
    }

    /**
     * Copies the whole resource into memory in 32 KB chunks, builds an Image from the bytes, and
     * blocks until MediaTracker reports it loaded. Any Throwable, such as a missing resource or an
     * interrupt, is swallowed, so the result may be null, or an image that was created before a
     * failure.
     */
    private Image loadImage(String s) {
        Image image = null;
        try (InputStream inputstream = Platform.openResource(s)) {
            MediaTracker mediatracker = new MediaTracker(this);
            byte abyte0[] = new byte[32768];
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int i;
            // read returns -1 at end of stream. The > 0 test ends the loop on that and on a
            // zero-length read.
            while ((i = inputstream.read(abyte0)) > 0)
                bytearrayoutputstream.write(abyte0, 0, i);
            image = Toolkit.getDefaultToolkit()
                    .createImage(bytearrayoutputstream.toByteArray());
            mediatracker.addImage(image, 0);
            // Waiting here means the image is fully decoded before Initializer receives it.
            mediatracker.waitForAll();
            return image;
        } catch (Throwable throwable) {}
        return image;
    }

    public Widget getCurrentScene() {
        return currentScene;
    }

    public void setEntryView(Pose pose) {
        pendingView = pose;
    }

    /**
     * loadScene replaces currentScene and clears parentFrame. So the cursor is set first, and the
     * saved view is copied onto the newly parsed scene afterwards. ResetApplet then looks the
     * frame up again.
     */
    public void goToScene(Widget scene) {
        parentFrame.setCursor(Frame.WAIT_CURSOR);
        loadScene(scene.sceneFile);
        // getSavedView is read from the hotspot widget passed in, and the value lands on the fresh
        // currentScene that loadScene just created.
        currentScene.savedView = scene.getSavedView();
        ResetApplet();
    }

    public CommandStack getHistory() {
        return history;
    }

    public void setCanGoBack(boolean flag) {
        canGoBack = flag;
    }

    public void setCanGoForward(boolean flag) {
        canGoForward = flag;
    }

    public void pushHistory(Command command) {
        history.push(command);
    }

    protected void setViewerType(String s) {
        viewerType = s;
    }

    public String getViewerType() {
        return viewerType;
    }

    /**
     * When the webhost parameter is absent, webHost stays null, and resolveUrl and playAudio
     * resolve against the document base instead.
     */
    private void loadConfig() {
        webHost = getParameter("webhost");
        xmlFile = getParameter("xmlfile");
        hotspots = parseXml(xmlFile);
    }

    /**
     * If either string is null or unparsable, both ends revert to ±1.5707964. For example, ("0.2",
     * "x") sets vFovMin to 0.2, then the catch resets both ends.
     */
    public void setVFovRange(String s, String s1) {
        vFovMin = -1.5707964F;
        vFovMax = 1.5707964F;
        try {
            vFovMin = Float.valueOf(s).floatValue();
            vFovMax = Float.valueOf(s1).floatValue();
        } catch (Exception _ex) {
            vFovMin = -1.5707964F;
            vFovMax = 1.5707964F;
        }
    }

    /**
     * Same all-or-nothing parsing as setVFovRange, but the fallback for both ends is 0.
     */
    public void setHFovRange(String s, String s1) {
        hFovMin = 0.0F;
        hFovMax = 0.0F;
        try {
            hFovMin = Float.valueOf(s).floatValue();
            hFovMax = Float.valueOf(s1).floatValue();
        } catch (Exception _ex) {
            hFovMin = 0.0F;
            hFovMax = 0.0F;
        }
    }

    // -100 marks a missing value; it then falls back to the vertical range.
    public void setPitchRange(String s, String s1) {
        // A failure on either end resets both to the marker. For example, ("-0.5", "x") ends with
        // both ends taken from vFovMin and vFovMax. A vFov key placed after pitchRange in the file
        // is too late to serve as the fallback.
        pitchMin = -100F;
        pitchMax = -100F;
        try {
            pitchMin = Float.valueOf(s).floatValue();
            pitchMax = Float.valueOf(s1).floatValue();
        } catch (Exception _ex) {
            pitchMin = -100F;
            pitchMax = -100F;
        }
        if (pitchMin == -100F) pitchMin = vFovMin;
        if (pitchMax == -100F) pitchMax = vFovMax;
    }

    // -100 marks a missing value; it then falls back to the horizontal range.
    public void setYawRange(String s, String s1) {
        // Same scheme as setPitchRange, falling back to the horizontal range. A literal -100 in
        // the file is treated as missing too.
        yawMin = -100F;
        yawMax = -100F;
        try {
            yawMin = Float.valueOf(s).floatValue();
            yawMax = Float.valueOf(s1).floatValue();
        } catch (Exception _ex) {
            yawMin = -100F;
            yawMax = -100F;
        }
        if (yawMin == -100F) yawMin = hFovMin;
        if (yawMax == -100F) yawMax = hFovMax;
    }

    // Takes degrees and stores radians.
    public void setInitialOrientation(float f, float f1, float f2) {
        // For example, a yaw of 90 becomes 90 × 3.1415927 / 180 = 1.5707964.
        initialYaw = f * 3.1415927F / 180F;
        initialPitch = f1 * 3.1415927F / 180F;
        initialFov = f2 * 3.1415927F / 180F;
    }

    public void setPanoType(String s) {
        panoType = SplashPanel.PANO_SPHERE;
        // The names match regardless of case. Any other name selects the sphere type.
        if (s.equalsIgnoreCase("SPHERE"))
            panoType = SplashPanel.PANO_SPHERE;
        else if (s.equalsIgnoreCase("CYLINDER"))
            panoType = SplashPanel.PANO_CYLINDER;
        else if (s.equalsIgnoreCase("CUBE"))
            panoType = SplashPanel.PANO_CUBE;
        else
            panoType = SplashPanel.PANO_SPHERE;
    }

    /**
     * With webHost set, the file name is appended as plain text, so the webhost value must already
     * end where the file name begins. For example, a host ending in "/dir/" plus "a.xml" gives
     * ".../dir/a.xml". A malformed result yields null.
     */
    private URL resolveUrl(String s) {
        URL url = null;
        try {
            if (webHost == null)
                url = new URL(getDocumentBase(), s);
            else
                url = new URL(webHost + s);
        } catch (MalformedURLException malformedurlexception) {}
        return url;
    }

    // Reads the given file and splits all of its lines on the given delimiters.
    public String[] fetchTokens(String s, String s1) {
        Vector vector = new Vector();
        try {
            URL url = resolveUrl(s);
            // Turning a null URL into an exception sends it to the "Cannot Connect" message below,
            // instead of a NullPointerException on openStream.
            if (url == null)
                throw new MalformedURLException(s);
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(url.openStream()));
            String s2;
            // An IOException while reading is swallowed, so the tokens read before the failure are
            // still returned.
            try (bufferedreader) {
                while ((s2 = bufferedreader.readLine()) != null) {
                    // Each line is tokenized on its own, so a token never spans two lines, and the
                    // delimiter characters are dropped.
                    StringTokenizer stringtokenizer1 = new StringTokenizer(s2, s1);
                    while (stringtokenizer1.hasMoreElements())
                        vector.addElement(stringtokenizer1.nextToken());
                }
            } catch (IOException _ex) {}
        } catch (MalformedURLException malformedurlexception) {
            System.out.println("Cannot Connect to URL" + malformedurlexception.getMessage());
        } catch (IOException ioexception) {
            System.out.println(ioexception);
        }
        // An unreachable or empty file gives a zero-length array, so parseXml finds no blocks.
        String as1[] = new String[vector.size()];
        vector.copyInto(as1);
        return as1;
    }

    /**
     * Runs at the start of every parse so the audio, hotspot flag, spin rate and 2D or object view
     * of the previous scene do not carry over into the next one.
     */
    private void resetState() {
        audioFile = null;
        hasHotspots = false;
        autoSpinRate = 0.0F;
        viewPan = 0.0F;
        viewOffsetX = 0.0F;
        viewTilt = 1.0F;
        viewOffsetY = 1.0F;
    }

    // Reads the scene settings and returns its hotspots (room for 20).
    public Widget[] parseXml(String s) {
        resetState();
        // Index of the last hotspot filled. It starts at -1 so the first HotSpot block lands in
        // slot 0.
        int j = -1;
        currentScene = new Widget();
        currentScene.sceneFile = s;
        Widget awidget[] = new Widget[SplashPanel.MAX_ITEMS];
        // Because < and > are delimiters, tags turn into bare words. For example,
        // "<ImageFile>room.jpg</ImageFile>" becomes "ImageFile", "room.jpg", "/ImageFile".
        String as[] = fetchTokens(s, " <>\t\r\n");
        int k = 0;
        // At top level only the ImageNavigator and HotSpot tokens open a block, and every other
        // token is passed over.
        for (; k < as.length; k++) {
            if (as[k].equalsIgnoreCase("ImageNavigator")) {
                // Each ImageNavigator block starts from the default ranges, so ranges from an
                // earlier scene never leak in.
                resetViewBounds();
                // The loop peeks at the next token and stops just before the closing tag, which
                // the outer k++ then steps over. Each keyword handler below advances k past its
                // own arguments.
                while (!as[k + 1].equalsIgnoreCase("/ImageNavigator")) {
                    k++;
                    if (as[k].equalsIgnoreCase("audioFile")) {
                        k++;
                        audioFile = as[k];
                    }
                    // The branches below test viewerType, so ViewerType must come before any
                    // type-specific key in the block. The value is also stored as the scene's
                    // name.
                    if (as[k].equalsIgnoreCase("ViewerType")) {
                        k++;
                        setViewerType(as[k]);
                        currentScene.name = as[k];
                    }
                    if (as[k].equalsIgnoreCase("ImageFile")) {
                        k++;
                        setImageFile(as[k]);
                        currentScene.imageFile = as[k];
                    }
                    if (viewerType.equalsIgnoreCase("PANO")) {
                        if (as[k].equalsIgnoreCase("initialView")) {
                            try {
                                // Three values in degrees: yaw, pitch and field of view. If one
                                // fails to parse, the old orientation stays, but k still skips
                                // three tokens.
                                setInitialOrientation(Float.valueOf(as[k + 1]).floatValue(), Float.valueOf(as[k + 2]).floatValue(), Float.valueOf(as[k + 3]).floatValue());
                            } catch (NumberFormatException _ex) {
                            }
                            k += 3;
                        }
                        if (as[k].equalsIgnoreCase("autospin")) {
                            k++;
                            setAutoSpinRate(as[k]);
                        }
                        if (as[k].equalsIgnoreCase("panotype")) {
                            k++;
                            setPanoType(as[k]);
                        }
                        if (as[k].equalsIgnoreCase("vFov")) {
                            setVFovRange(as[k + 1], as[k + 2]);
                            k += 2;
                        }
                        if (as[k].equalsIgnoreCase("hFov")) {
                            setHFovRange(as[k + 1], as[k + 2]);
                            k += 2;
                        }
                        if (as[k].equalsIgnoreCase("pitchRange")) {
                            setPitchRange(as[k + 1], as[k + 2]);
                            k += 2;
                        }
                        if (as[k].equalsIgnoreCase("YawRange")) {
                            setYawRange(as[k + 1], as[k + 2]);
                            k += 2;
                        }
                    }
                    // Four floats go to setInitialView. Here k advances only when all four parse.
                    if (viewerType.equalsIgnoreCase("j2D"))
                        if (as[k].equalsIgnoreCase("initialView")) {
                            try {
                                setInitialView(Float.valueOf(as[k + 1]).floatValue(), Float.valueOf(as[k + 2]).floatValue(), Float.valueOf(as[k + 3]).floatValue(), Float.valueOf(as[k + 4]).floatValue());
                                k += 4;
                            } catch (NumberFormatException _ex) {
                            }
                        }
                    // One try covers every object key, so a bad number abandons the remaining
                    // tests for that token, while the enclosing loop carries on with the next one.
                    if (viewerType.equalsIgnoreCase("OBJ"))
                        try {
                            if (as[k].equalsIgnoreCase("quantization")) {
                                // X is read from the first value and Y from the second.
                                // ResetApplet later passes them to loadObjectMovie in the order Y,
                                // X.
                                quantizationX = (Integer.valueOf(as[k + 1])).intValue();
                                quantizationY = (Integer.valueOf(as[k + 2])).intValue();
                            }
                            // Five values: an integer mode, then pan, tilt, offset X and offset Y.
                            if (as[k].equalsIgnoreCase("initialView")) {
                                k++;
                                viewMode = (Integer.valueOf(as[k])).intValue();
                                k++;
                                viewPan = Float.valueOf(as[k]).floatValue();
                                k++;
                                viewTilt = Float.valueOf(as[k]).floatValue();
                                k++;
                                viewOffsetX = Float.valueOf(as[k]).floatValue();
                                k++;
                                viewOffsetY = Float.valueOf(as[k]).floatValue();
                            }
                            if (as[k].equalsIgnoreCase("reverse")) {
                                k++;
                                if (as[k].equalsIgnoreCase("true"))
                                    reverse = true;
                                else
                                    reverse = false;
                            }
                            if (as[k].equalsIgnoreCase("autospin")) {
                                k++;
                                setAutoSpinRate(as[k]);
                            }
                            if (as[k].equalsIgnoreCase("padded")) {
                                k++;
                                if (as[k].equalsIgnoreCase("true"))
                                    padded = true;
                                else
                                    padded =
                                            false;
                            }
                            // Four floats in the order start H, start V, end H, end V.
                            if (as[k].equalsIgnoreCase("range")) {
                                k++;
                                rangeStartH = Float.valueOf(as[k]).floatValue();
                                k++;
                                rangeStartV = Float.valueOf(as[k]).floatValue();
                                k++;
                                rangeEndH = Float.valueOf(as[k]).floatValue();
                                k++;
                                rangeEndV = Float.valueOf(as[k]).floatValue();
                            }
                            // Width and then height, as integers.
                            if (as[k].equalsIgnoreCase("frameSize")) {
                                k++;
                                frameWidth = (Integer.valueOf(as[k])).intValue();
                                k++;
                                frameHeight = (Integer.valueOf(as[k])).intValue();
                            }
                        } catch (NumberFormatException _ex) {}
                }
            }
            // Each HotSpot block takes the next array slot. A hotspot flag of true later makes
            // ResetApplet sort the viewer's items.
            if (as[k].equalsIgnoreCase("HotSpot")) {
                j++;
                awidget[j] = new Widget();
                hasHotspots = true;
                while (!as[k + 1].equalsIgnoreCase("/HotSpot")) {
                    k++;
                    // Four floats in the order left, top, right, bottom.
                    if (as[k].equalsIgnoreCase("Position")) {
                        awidget[j].left = Float.valueOf(as[k + 1]).floatValue();
                        awidget[j].top = Float.valueOf(as[k + 2]).
                                         floatValue();
                        awidget[j].right = Float.valueOf(as[k + 3]).floatValue();
                        awidget[j].bottom = Float.valueOf(as[k + 4]).floatValue();
                        k += 4;
                    }
                    if (as[k].equalsIgnoreCase("Frame")) {
                        // trim removes any stray spaces around the value.
                        awidget[j].groupId = Integer.parseInt(as[k + 1].trim());
                        k++;
                    }
                    if (as[k].equalsIgnoreCase("zorder")) {
                        awidget[j].layer = Integer.parseInt(as[k + 1].trim());
                        k++;
                    }
                    // Five values: an integer mode and then four floats, which together build a
                    // new Pose for the hotspot.
                    if (as[k].equalsIgnoreCase("entryPointObj")) {
                        float af2[] = new float[4];
                        k++;
                        int i2 = Integer.valueOf(as[k]).intValue();
                        k++;
                        af2[0] = Float.valueOf(as[k]).floatValue();
                        k++;
                        af2[1] = Float.valueOf(as[k]).floatValue();
                        k++;
                        af2[2] = Float.valueOf(as[k]).floatValue();
                        k++;
                        af2[3] = Float.valueOf(as[k]).floatValue();
                        awidget[j].entryPoint = new Pose(i2, af2);
                    }
                    if (as[k].equalsIgnoreCase("entryPointPano")) {
                        try {
                            float f3 = Float.valueOf(as[k + 1]).floatValue();
                            float f4 = Float.valueOf(as[k + 2]).floatValue();
                            float f5 = Float.valueOf(as[k + 3]).floatValue();
                            // Degrees become radians, e.g. 180 gives 3.1415927. These calls update
                            // the entryPoint that entryPointObj creates rather than creating one,
                            // so entryPointObj belongs earlier in the block.
                            awidget[j].entryPoint.setPositionX(f3
                                    * 3.1415927F / 180F);
                            awidget[j].entryPoint.setPositionY(f4
                                    * 3.1415927F / 180F);
                            awidget[j].entryPoint.setAngle(f5
                                    * 3.1415927F / 180F);
                        } catch (NumberFormatException _ex) {}
                        k += 3;
                    }
                    // Like entryPointPano, this updates an existing entryPoint. k skips four
                    // tokens even when parsing fails.
                    if (as[k].equalsIgnoreCase("entryPoint2D")) {
                        try {
                            float f1 = Float.valueOf(as[k + 1]).floatValue();
                            float f2 = Float.valueOf(as[k + 2]).floatValue();
                            float f6 = Float.valueOf(as[k + 3]).floatValue();
                            float f7 = Float.valueOf(as[k + 4]).floatValue();
                            awidget[j].entryPoint.setOrientation(f1, f2, f6, f7);
                        } catch (NumberFormatException _ex) {}
                        k += 4;
                    }
                    // Joins every token up to /Tip, each followed by one space. For example, "Go
                    // to hall" becomes "Go to hall ", and runs of whitespace in the file collapse
                    // to single spaces.
                    if (as[k].equalsIgnoreCase("Tip")) {
                        String s6 = "";
                        for (; !as[k + 1].equalsIgnoreCase("/Tip");
                                s6 = s6.concat(as[k]).concat(" ")) k++;
                        awidget[j].tooltipText = s6;
                    }
                    // Three floats and a long build the exit Pose.
                    if (as[k].equalsIgnoreCase("exitPoint")) {
                        float f8 = Float.valueOf(as[k + 1]).floatValue();
                        float f9 = Float.valueOf(as[k + 2]).floatValue();
                        float f10 = Float.valueOf(as[k + 3]).floatValue();
                        long l1 = Long.valueOf(as[k + 4]).longValue();
                        awidget[j].exitPoint = new Pose(f8, f9, f10, l1);
                        k += 4;
                    }
                    // The file named here becomes the widget's sceneFile, which goToScene later
                    // loads.
                    if (as[k].equalsIgnoreCase("XMLSource"))
                        awidget[j].sceneFile = as[k + 1];
                    // FrameName and NewWindow change this Link through getLink, so URLSource must
                    // come before them in the block.
                    if (as[k].equalsIgnoreCase("URLSource"))
                        awidget[j].setLink(new Link(as[k + 1]));
                    if (as[k].equalsIgnoreCase("FrameName"))
                        awidget[j].getLink().setTitle(as[k + 1]);
                    if (as[k].equalsIgnoreCase("NewWindow") &&
                            as[k + 1].equalsIgnoreCase("true"))
                        awidget[j].getLink().setVisited(true);
                    if (as[k].equalsIgnoreCase("Type"))
                        awidget[j].name = as[k + 1];
                    if (as[k].equalsIgnoreCase("hotspotImage"))
                        awidget[j].imageName = as[k + 1];
                }
            }
        }

        return awidget;
    }

    /**
     * Used for j2D scenes. The four values are later passed to the zoom viewer's applyBounds.
     */
    public void setInitialView(float f, float f1, float f2, float f3) {
        viewPan = f;
        viewTilt = f1;
        viewOffsetX = f2;
        viewOffsetY = f3;
    }

    public void setImageFile(String s) {
        imageFile = s;
    }

    /**
     * Needs an existing viewer, because hotspots are registered on it straight away. goToScene
     * calls this while the old viewer is still in place, and ResetApplet then registers them again
     * on the new one.
     */
    public void loadScene(String s) {
        clearConfig();
        hotspots = parseXml(s);
        // A fresh items array drops every hotspot of the previous scene before the new ones are
        // added at their own indices.
        viewer.items = new Widget[SplashPanel.MAX_ITEMS];
        for (int i = 0; i < hotspots.length; i++)
            if (hotspots[i] != null)
                viewer.addItem(i, webHost, hotspots[i].left, hotspots[i].top, hotspots[i].right, hotspots[i].bottom, hotspots[i].layer, hotspots[i].getLink(), hotspots[i].sceneFile, hotspots[i].tooltipText, hotspots[i].name, hotspots[i].imageName, hotspots[i].groupId, hotspots[i].exitPoint, hotspots[i].entryPoint, true);

    }

    /**
     * The tail of loadScene without reparsing; ResetApplet calls it after each new viewer is built.
     */
    public void rebuildHotspots() {
        viewer.items = new Widget[SplashPanel.MAX_ITEMS];
        for (int i = 0; i < hotspots.length; i++)
            if (hotspots[i] != null)
                viewer.addItem(i, webHost, hotspots[i].left, hotspots[i].top, hotspots[i].right, hotspots[i].bottom, hotspots[i].layer, hotspots[i].getLink(), hotspots[i].sceneFile, hotspots[i].tooltipText, hotspots[i].name, hotspots[i].imageName, hotspots[i].groupId, hotspots[i].exitPoint, hotspots[i].entryPoint, true);

    }

    /**
     * Climbs the container chain until it reaches a Frame. If none is found, parentFrame keeps
     * whatever it held before, which stop and clearConfig set to null.
     */
    private void findParentFrame() {
        Component component = getParent();
        for (; component != null && !(component instanceof Frame);
             component = component.getParent())
            ;
        if (component != null) parentFrame = (Frame) component;
    }

    /**
     * Builds only while no viewer exists. After stop has cleared it, the parameters and scene file
     * are read again from scratch.
     */
    public void start() {
        if (viewer == null) {
            removeAll();
            clearConfig();
            loadConfig();
            ResetApplet();
        }
    }

    /**
     * Stops audio and the viewer and drops the viewer, so the next start rebuilds it. removeAll is
     * skipped only when both Platform flags are true.
     */
    public void stop() {
        stopAudio();
        if (viewer != null) {
            viewer.stop();
            viewer = null;
        }
        if (!Platform.isMicrosoft || !Platform.isJava10)
            try {
                removeAll();
            } catch (Exception _ex) {
            }
        parentFrame = null;
    }

    /**
     * Stops audio and discards any current viewer, then builds a new one from viewerType. The type
     * is compared case-insensitively, and only "pano", "OBJ" and "J2D" build a viewer; any other
     * type leaves the applet without one.
     */
    public void ResetApplet() {
        if (viewer != null) {
            stopAudio();
            viewer.stop();
            remove(viewer);
            viewer = null;
            // Requests a collection once the old viewer is dropped and before the next one is
            // built.
            System.gc();
        }
        // Looked up again on every call, because stop and clearConfig null the frame.
        findParentFrame();
        if (viewerType.equalsIgnoreCase("pano")) {
            viewer = new PanoViewer(getDocumentBase(), getAppletContext(),
                                    size(), parentFrame, userId, proxyHost,
                                    toolbarAlign, splashImage, this);
            add(viewer);
            viewer.applyBounds(initialYaw, initialPitch, 0.0F, initialFov);
            viewer.setLevel(spinStep, false);
            // The arguments are the image, type, vertical range, horizontal range, pitch range,
            // yaw range and spin rate, followed by two flags.
            viewer.loadPanorama(imageFile, panoType, vFovMin, vFovMax, hFovMin,
                           hFovMax, pitchMin, pitchMax, yawMin, yawMax,
                           autoSpinRate, true, firstLoad);
            // needsInitialView is set by goBack and restores the pose saved on currentScene. A
            // dirty pendingView applied below overrides it.
            if (needsInitialView) {
                initialYaw = currentScene.getSavedView().getPositionX();
                initialPitch = currentScene.getSavedView().getPositionY();
                initialFov = currentScene.getSavedView().getAngle();
                viewer.setProgress(0.0F);
                viewer.skipAudio();
                needsInitialView = false;
            }
            // A dirty pendingView wins. Otherwise the initial orientation is applied, which may
            // just have been restored from the saved view above.
            if (pendingView != null && pendingView.dirty) {
                viewer.setAngle(pendingView.getAngle());
                viewer.applyPosition(pendingView.getPosition());
                viewer.setProgress(0.0F);
                pendingView = null;
            } else {
                viewer.setAngle(initialFov);
                viewer.applyPosition(new float[]{initialYaw, initialPitch, 0.0F});
            }
        } else {
            float af1[];
            if (viewerType.equalsIgnoreCase("OBJ")) {
                viewer = new FlashPixViewer(getDocumentBase(),
                                            getAppletContext(), controlMode,
                                            size(), parentFrame, embedded,
                                            userId, proxyHost, toolbarAlign,
                                            splashImage, this);
                add(viewer);
                viewer.loadObjectMovie(imageFile, quantizationY, quantizationX,
                                 rangeEndH, rangeEndV, rangeStartH, rangeStartV,
                                 frameWidth, frameHeight, reverse, padded,
                                 autoSpinRate, true, firstLoad);
                // The parsed initial view is applied first, then the saved view and the pending
                // view may each replace it, passing false as the last flag.
                viewer.moveTo(viewMode, viewPan, viewTilt, viewOffsetX,
                              viewOffsetY, true);
                if (needsInitialView) {
                    af1 = currentScene.getSavedView().getOrientation();
                    viewer.moveTo(currentScene.getSavedView().getMode(),
                                  af1[0], af1[1], af1[2], af1[3], false);
                    viewer.setProgress(0.0F);
                    viewer.skipAudio();
                    needsInitialView = false;
                }
                // For this type pendingView is cleared whether or not it was applied.
                if (pendingView != null && pendingView.dirty) {
                    af1 = pendingView.getOrientation();
                    viewer.moveTo(
                            pendingView.getMode(), af1[0], af1[1],
                            af1[2], af1[3], false);
                    viewer.setProgress(0.0F);
                    pendingView = null;
                } else {
                    pendingView = null;
                }
            } else {
                if (viewerType.equalsIgnoreCase("J2D")) {
                    viewer = new ZoomView(getDocumentBase(), getAppletContext(),
                                          size(), parentFrame, embedded,
                                          userId, proxyHost, toolbarAlign,
                                          splashImage, this);
                    add(viewer);
                    viewer.showImage(imageFile, true, firstLoad);
                    viewer.applyBounds(viewPan, viewTilt, viewOffsetX,
                                       viewOffsetY);
                    // Here the saved view and the pending view exclude each other. When
                    // needsInitialView is set, pendingView is left as it is.
                    if (needsInitialView) {
                        af1 = currentScene.getSavedView().getOrientation();
                        viewer.setViewport(af1[0], af1[1], af1[2], af1[3]);
                        viewer.enabled = false;
                        viewer.dirty = true;
                        viewer.skipAudio();
                        needsInitialView = false;
                    } else if (pendingView != null && pendingView.dirty) {
                        af1 = pendingView.getOrientation();
                        viewer.setViewport(af1[0], af1[1], af1[2], af1[3]);
                        viewer.enabled = false;
                        viewer.dirty = true;
                        pendingView = null;
                    } else {
                        pendingView = null;
                    }
                }
            }
        }
        // No viewer is built for an unknown type. In that case firstLoad stays true and no
        // hotspots are registered.
        if (viewer == null)
            return;
        // Hotspots are registered only after the viewer has been added and loaded.
        rebuildHotspots();
        if (hasHotspots)
            viewer.sortItems();
        firstLoad = false;
        viewer.start();
        // A newly built toolbar only needs buttons enabled, so each non-empty stack switches its
        // button on here.
        if (history != null) {
            if (history.undoStack.size() > 0)
                viewer.toolbar.enableButton(3);
            if (history.redoStack.size() > 0)
                viewer.toolbar.enableButton(4);
        }
    }

    /**
     * Resets the launch options, including spinStep and the RGB levels (all 255). It runs before
     * every parse, from start and from loadScene. The view ranges are handled separately by
     * resetViewBounds.
     */
    public void clearConfig() {
        parentFrame = null;
        userId = null;
        proxyHost = null;
        spinStep = 0.17453294F;
        toolbarVisible = false;
        statusText = null;
        frameOffset = 0;
        zoomLevel = 0;
        viewWidth = 0;
        viewHeight = 0;
        redLevel = 255;
        greenLevel = 255;
        blueLevel = 255;
        labelText = null;
        preloadEnabled = false;
        autoSpinRate = 0.0F;
        toolbarAlign = null;
        splashImage = null;
    }

    /**
     * Stores the negated value, so "0.5" gives -0.5. A null argument leaves the old rate, and an
     * unparsable one gives 0.
     */
    public void setAutoSpinRate(String s) {
        if (s != null)
            try {
                autoSpinRate = -Float.valueOf(s).floatValue();
            } catch (Exception _ex) {
                autoSpinRate = 0.0F;
            }
    }

    /**
     * "on", "off" and "collapsed" map to 0, 1 and 2, ignoring case. Any other value, or null,
     * leaves controlMode unchanged.
     */
    public void setControlMode(String s) {
        if (s != null)
            if (s.equalsIgnoreCase("on"))
                controlMode = 0;
            else if (s.equalsIgnoreCase("off"))
                controlMode = 1;
            else if (s.equalsIgnoreCase("collapsed"))
                controlMode = 2;
    }

    public void setStatusText(String s) {
        statusText = s;
    }

    public void setSessionKey(String s) {
        splashImage = s;
    }

    public void setExtraArgs(String s) {
        toolbarAlign = s;
    }

    public void setFrameOffset(String s) {
        try {
            frameOffset = Integer.parseInt(s);
        } catch (Exception _ex) {
            frameOffset = 0;
        }
    }

    public void setZoomLevel(String s) {
        try {
            zoomLevel = Integer.parseInt(s);
        } catch (Exception _ex) {
            zoomLevel = 0;
        }
    }

    /**
     * An unparsable value falls back to the applet's current width, unlike the setters above,
     * which fall back to 0.
     */
    public void setViewWidth(String s) {
        try {
            viewWidth = Integer.parseInt(s);
        } catch (Exception _ex) {
            viewWidth = size().width;
        }
    }

    public void setViewHeight(String s) {
        try {
            viewHeight = Integer.parseInt(s);
        } catch (Exception _ex) {
            viewHeight = size().height;
        }
    }

    /**
     * This can only switch the option on. clearConfig is what switches it back off.
     */
    public void setPreloadEnabled(String s) {
        if (s != null)
            if (s.equalsIgnoreCase("true"))
                preloadEnabled = true;
    }

    public void setToolbarVisible(String s) {
        if (s != null)
            if (s.equalsIgnoreCase("true"))
                toolbarVisible = true;
    }

    /**
     * Only indices 0 to 18 are stored.
     */
    public void setSlot(int i, String s) {
        if (i >= 19)
            return;
        slots[i] = s;
    }

    /**
     * This and the next five methods each forward to one viewer method, and do nothing when no
     * viewer exists.
     */
    public void refreshView() {
        if (viewer != null) viewer.showHotspots();
    }

    public void pauseViewer() {
        if (viewer != null) viewer.hideHotspots();
    }

    public void resumeViewer() {
        if (viewer != null) viewer.resetView();
    }

    public void suspendViewer() {
        if (viewer != null) viewer.showHelp();
    }

    public void updateViewer() {
        if (viewer != null) viewer.zoomIn();
    }

    public void restartViewer() {
        if (viewer != null) viewer.zoomOut();
    }

    public String getAppletInfo() {
        return "Acme Imaging Viewer--Java version for ZOOM 2D Images 3.5, (c) 2000 Acme Imaging Ltd.";
    }

    // Enables or disables toolbar buttons 3 and 4 after the history changed.
    public void updateHistoryButtons() {
        // Enables or disables each button explicitly, so the toolbar matches the flags in both
        // directions.
        if (canGoBack)
            viewer.toolbar.enableButton(3);
        else
            viewer.toolbar.disableButton(3);
        if (canGoForward)
            viewer.toolbar.enableButton(4);
        else
            viewer.toolbar.disableButton(4);
    }

    /**
     * Steps back one scene when undo is possible. The current scene is pushed for redo before undo
     * runs, and needsInitialView makes the next ResetApplet restore its saved view. Afterwards
     * canGoBack and canGoForward mirror canUndo and canRedo.
     */
    public void goBack() {
        if (canGoBack) {
            history.pushRedo(new CommandImpl(this, currentScene));
            needsInitialView = true;
            history.undo();
        }
        // The flags are refreshed even when no undo ran, which also brings the buttons back in
        // line with the stacks.
        canGoForward = history.canRedo();
        canGoBack = history.canUndo();
        updateHistoryButtons();
    }

    /**
     * Forward counterpart of goBack, run only when redo is possible. It does not set
     * needsInitialView, so no saved pose is reapplied.
     */
    public void goForward() {
        if (canGoForward) {
            // The current scene is pushed onto the undo side before redo replaces it. The flags
            // and buttons are updated only when a redo actually ran.
            history.push(new CommandImpl(this, currentScene));
            history.redo();
            canGoForward = history.canRedo();
            canGoBack = history.canUndo();
            updateHistoryButtons();
        }
    }

    /**
     * Resolves the clip against the document base, or appends it to webHost as resolveUrl does.
     * Any failure is printed and otherwise ignored.
     */
    public void playAudio() {
        if (audioFile != null)
            try {
                if (webHost == null) {
                    audioClip = getAudioClip(getDocumentBase(), audioFile);
                    audioClip.play();
                } else {
                    audioClip = getAudioClip(new URL(webHost + audioFile));
                    audioClip.play();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    /**
     * Clearing the reference makes repeated calls harmless.
     */
    public void stopAudio() {
        if (audioClip != null) {
            audioClip.stop();
            audioClip = null;
        }
    }

    /**
     * Default ranges for each ImageNavigator block. Pitch starts equal to the vertical range, and
     * yaw and the horizontal range start at 0.
     */
    private void resetViewBounds() {
        hFovMin = 0.0F;
        hFovMax = 0.0F;
        yawMin = 0.0F;
        yawMax = 0.0F;
        vFovMin = -1.5707964F;
        vFovMax = 1.5707964F;
        pitchMin = vFovMin;
        pitchMax = vFovMax;
    }
}
