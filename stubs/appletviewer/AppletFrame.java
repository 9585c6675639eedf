/*
 * STAND-IN for a browser's applet container, which cannot be had here. It does the host's part and
 * no more: a Frame holds the applet at the given size and is shown before init() and start(); the
 * applet's parameters come from the command line; the document and code base are the tour folder
 * as a file: URL; showStatus writes to a status line and to stdout; showDocument prints the URL and
 * target on stdout; audio clips come from Applet.newAudioClip. Closing the window calls stop().
 *
 * Usage: AppletFrame <tour folder> xmlfile=<scene file> [webhost=<url>] [width=500] [height=400]
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import unnamed.vtjpeg;

public class AppletFrame extends Frame implements AppletStub, AppletContext {
    private final Applet applet;
    private final URL base;
    private final Hashtable<String, String> parameters = new Hashtable<>();
    private final Label status = new Label();

    public AppletFrame(Applet applet, String[] args) throws MalformedURLException {
        super("vtjpeg");
        this.applet = applet;
        base = new File(args[0]).getAbsoluteFile().toURI().toURL();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(parameters.getOrDefault("width", "500")),
                Integer.parseInt(parameters.getOrDefault("height", "400"))));
        add(applet, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        pack();
        setVisible(true);
        applet.init();
        applet.start();
    }

    public void close() {
        applet.stop();
        applet.destroy();
        dispose();
    }

    public static void main(String[] args) throws MalformedURLException {
        new AppletFrame(new vtjpeg(), args);
    }

    // AppletStub

    public boolean isActive() {
        return isShowing();
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        System.out.println("audio: " + url);
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " target: " + target);
    }

    public void showStatus(String text) {
        status.setText(text);
        System.out.println("status: " + text);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
