/*
 * Drives the zoom viewer of the example tour with plain clicks, modified clicks and drags. It
 * checks the visible part of the image, which getViewRect gives as fractions from 0 to 1. It also
 * checks the cursor state and the max-zoom icon.
 */
package app.ui.splash;

import static org.junit.jupiter.api.Assertions.*;

import app.viewer.ViewerCanvas;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZoomViewTest {
    @TempDir
    Path dir;

    /**
     * Visible fraction of the image's width; 1 means the whole width is on view.
     */
    private static float width(ZoomView v) {
        return v.getViewX1() - v.getViewX0();
    }

    @Test
    void clicksZoomInToOneToOneThenShowTheMaxZoomIcon() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            assertArrayEquals(new float[]{0, 1, 0, 1}, v.getViewRect(), 0.04f);
            tour.applet.pauseViewer();
            tour.click(v, 250, 188);
            // One click reaches one to one: the 500-pixel view then shows 500 of the image's 800
            // pixels, which is 0.625 of its width.
            Tour.waitFor(() -> Math.abs(width(v) - 500f / 800) < 0.01);
            ViewerCanvas icon = null;
            for (int i = 0; i < v.getComponentCount(); i++) {
                if (v.getComponent(i) instanceof ViewerCanvas) icon = (ViewerCanvas) v.getComponent(i);
            }
            // The icon starts past the right edge of the 500-pixel view, so it is off screen.
            assertTrue(icon.getX() > 500);
            tour.click(v, 250, 188);
            ViewerCanvas shown = icon;
            // A click at full zoom slides the icon in to 24 pixels from the right edge instead of
            // zooming further.
            Tour.waitFor(() -> shown.getX() == 500 - 24);
            assertEquals(500f / 800, width(v), 0.01);
        }
    }

    @Test
    void shiftZoomsOutAndControlPans() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            tour.applet.pauseViewer();
            tour.applet.updateViewer();
            // Waits until less than 0.7 of the width is on view, so a pan has room to move.
            Tour.waitFor(() -> width(v) < 0.7);
            float x0 = v.getViewX0();
            tour.drag(300, 200, 200, 200, InputEvent.CTRL_DOWN_MASK);
            assertEquals(2, v.cursorState);
            // Panning follows the pointer: dragging 100 pixels left shifts the view's left edge by
            // 100/800 = 0.125 of the image.
            assertEquals(x0 + 100f / 800, v.getViewX0(), 0.025);
            tour.click(v, 250, 188, InputEvent.SHIFT_DOWN_MASK);
            // A Shift click sets cursor state 1 and zooms back out to the whole width.
            assertEquals(1, v.cursorState);
            Tour.waitFor(() -> width(v) > 0.99);
        }
    }

    @Test
    void aDragInZoomInModeZoomsToTheRectangle() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            tour.applet.pauseViewer();
            tour.drag(50, 60, 450, 330, 0);
            Tour.waitFor(() -> width(v) < 0.9);
            // The dragged rectangle runs from x 50 to 450 of the 500-pixel view, which is 0.1 to
            // 0.9 of the image; that span becomes the new view.
            assertEquals(0.1f, v.getViewX0(), 0.02);
            assertEquals(0.9f, v.getViewX1(), 0.02);
        }
    }

    @Test
    void aDragWhollyBesideAZoomedOutImageLeavesTheView() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            tour.applet.pauseViewer();
            tour.applet.restartViewer();
            Thread.sleep(500);
            // After restartViewer the whole image shows with black beside it, and the drag starts
            // and ends in that black.
            assertEquals(Color.BLACK, tour.pixel(v, 20, 100));
            tour.drag(20, 100, 100, 180, 0);
            // The view rectangle must not change at all, hence the tight tolerance.
            assertArrayEquals(new float[]{0, 1, 0, 1}, v.getViewRect(), 0.001f);
            assertEquals(Color.BLACK, tour.pixel(v, 20, 100));
        }
    }

    @Test
    void aSceneWithoutAnImageShowsTheLoadError() throws Exception {
        // The scene has no ImageFile, so loading fails and the error text must appear in the
        // middle band.
        String folder = Tour.scene(dir, "empty.xml", "<ImageNavigator><ViewerType>j2D</ViewerType></ImageNavigator>");
        try (Tour tour = new Tour(folder, "xmlfile=empty.xml")) {
            tour.waitForMessage();
        }
    }
}
