/*
 * Runs the example tour through one stop and start of the applet, checking what start builds and
 * what stop removes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import app.toolbar.ButtonPanel;
import app.ui.splash.SplashPanel;
import app.ui.splash.Tour;
import app.ui.splash.ZoomView;
import org.junit.jupiter.api.Test;

class StartStopTest {
    @Test
    void startBuildsTheFirstSceneAndStopTearsItDown() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            // The startup banner printed on stdout.
            assertTrue(tour.printed().contains("Acme Imaging Ltd. VTM 1.0."));
            SplashPanel viewer = tour.viewer();
            assertInstanceOf(ZoomView.class, viewer);
            // hotspots sorted by zorder: the link (0), the panorama (1), the object movie (2)
            assertEquals(null, viewer.items[0].sceneFile);
            assertEquals("pano.xml", viewer.items[1].sceneFile);
            assertEquals("object.xml", viewer.items[2].sceneFile);
            // The viewer's third child is the button bar, and it must be on screen.
            assertInstanceOf(ButtonPanel.class, viewer.getComponent(2));
            assertTrue(viewer.getComponent(2).isShowing());

            tour.applet.stop();
            // stop removes the viewer and every other child of the applet.
            assertEquals(0, tour.applet.getComponentCount());
            tour.applet.start();
            tour.settle();
            // start builds a fresh viewer and returns to the first scene, tour.xml.
            assertNotSame(viewer, tour.viewer());
            assertEquals("tour.xml", tour.applet.currentScene.sceneFile);
        }
    }
}
