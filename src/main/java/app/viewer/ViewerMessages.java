package app.viewer;

/**
 * Text constants only.
 */
public final class ViewerMessages {

    public static final String copyright = "\u00a92000 Acme Imaging Inc.";
    public static final String rightsReserved = "All rights reserved.";
    public static final String loadingMessage = "Loading image data...";
    public static final String viewerTitle = "Acme Imaging Viewer--Java version for ZOOM 2D Images 3.5, (c) 2000 Acme Imaging Inc.";
    public static final String errorInvalidUrl = "LP Core Error: Invalid Image URL";
    public static final String errorInvalidComponent = "LP Core Error: Invalid Component parameter in IipImage";
    public static final String errorInvalidCallback = "LP Core Error: Invalid CallBackForPaint parameter in IipImage";
    public static final String errorInvalidSize = "LP Core Error: Invalid Image Size";
    public static final String errorServerAddress = "Java Error: Viewer must reside on Image Server's IP address";
    public static final String errorInvalidServer = "LP Core Error: Invalid IIP Server in URL parameter";
    public static final String errorParsing = "LP Core Error: Internal parsing failure";
    public static final String errorChannels = "LP Core Error: Only three-channel images are supported";
    /**
     * errorPrefix and errorParsingSuffix are fragments meant to surround other text; the suffix
     * begins with a space so it can be appended directly.
     */
    public static final String errorPrefix = "LP Core Error:";
    public static final String errorParsingSuffix = " Internal parsing failure.";
    public static final String errorMemory = "LP Core Error: Memory allocation error";
    /**
     * Short hints naming the viewer's modes and actions.
     */
    public static final String zoomInTip = "Zoom In mode";
    public static final String zoomOutTip = "Zoom Out mode";
    public static final String panTip = "Pan mode";
    public static final String rotateTip = "Rotate mode";
    public static final String resetTip = "Resets image to initial view";
    public static final String hotspotsTip = "Shows active hotspots";
    public static final String infoTip = "Display information page";
    public static final String previousTip = "Previous tour image";
    public static final String nextTip = "Forward to next tour image";
    public static final String magnifierTip = "Magnifier";
    /**
     * errorLoadImage, errorVerifyUrl and errorException are separate lines of load-failure text
     * rather than one joined sentence.
     */
    public static final String errorLoadImage = "Could not load the FlashPix image.";
    public static final String errorVerifyUrl = "Verify that the URL is correct in the html file.";
    public static final String errorException = "IIPImage Exception:";
    /**
     * The four panoramaNotice parts form one notice split into lines and read in order A to D.
     */
    public static final String panoramaNoticeA = "This player only supports";
    public static final String panoramaNoticeB = "Sphere and Cylinder Panoramas.";
    public static final String panoramaNoticeC = "FlashPix panoramas must be";
    public static final String panoramaNoticeD = "greater than 500 pixels wide.";
    /**
     * ViewerCanvas shows submitTip in the status bar when a request starts, and documentDoneTip
     * when the document is done.
     */
    public static final String submitTip = "Submit Request.";
    public static final String documentDoneTip = "Document Done.";
}
