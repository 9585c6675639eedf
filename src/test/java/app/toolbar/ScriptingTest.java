/*
 * Drives the viewer through the applet's scripting methods: zooming in and restoring the full
 * view, opening help, and pausing and refreshing, which set the Hotspots button to states 4 and 3.
 * It also checks a panorama tour and a toolbar rebuilt with no buttons.
 */
package app.toolbar;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.splash.Tour;
import app.ui.splash.ZoomView;
import org.junit.jupiter.api.Test;

class ScriptingTest {
    @Test
    void pageCallsDriveTheViewer() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            assertEquals("j2D", tour.applet.getViewerType());
            assertTrue(tour.applet.getAppletInfo().contains("Java version"));
            tour.applet.updateViewer();
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() < 0.7);
            // restartViewer and resumeViewer each bring the view back to the full width.
            tour.applet.restartViewer();
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() > 0.99);
            tour.applet.updateViewer();
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() < 0.7);
            tour.applet.resumeViewer();
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() > 0.99);
            tour.applet.suspendViewer();
            // suspendViewer opens the help document in the mgiZoom target.
            assertTrue(tour.printed().contains("showDocument: http://localhost/vtm/help.html target: mgiZoom\n"));
            tour.applet.pauseViewer();
            assertEquals(4, HistoryTest.panel(tour).buttons[2].state);
            tour.applet.refreshView();
            assertEquals(3, HistoryTest.panel(tour).buttons[2].state);
        }
    }

    @Test
    void hotspotCallsMarkTheHotspotsButtonOfAPanorama() throws Exception {
        try (Tour tour = Tour.example("pano.xml")) {
            tour.applet.pauseViewer();
            assertEquals(4, HistoryTest.panel(tour).buttons[2].state);
            // For a panorama, pausing also leaves the viewer inactive.
            assertFalse(tour.viewer().active);
            tour.applet.refreshView();
            assertEquals(3, HistoryTest.panel(tour).buttons[2].state);
        }
    }

    @Test
    void anObjectMovieRebuiltWithToolbarAlignNoneRunsWithoutButtons() throws Exception {
        try (Tour tour = Tour.example("object.xml")) {
            // The viewer is rebuilt with the toolbar alignment set to none, so no ButtonPanel
            // appears and the cursor mode is 3.
            tour.applet.setExtraArgs("none");
            tour.applet.ResetApplet();
            tour.settle();
            assertNull(HistoryTest.panel(tour));
            assertEquals(3, tour.viewer().cursorState);
        }
    }
}
