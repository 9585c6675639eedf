/*
 * Clicks link hotspots and reads the host's printed showDocument lines to check which target, if
 * any, each link passes.
 */
package app.ui.splash;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkTest {
    @TempDir
    Path dir;

    @Test
    void aLinkOpensInANewWindowANamedFrameOrTheSameWindow() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            // In the example tour this spot is the about link, which opens a new window.
            tour.click(tour.viewer(), 460, 20);
            assertTrue(tour.printed().contains("showDocument: http://localhost/vtm/about.html target: _blank\n"));
        }
        try (Tour tour = Tour.example("object.xml")) {
            tour.click(tour.viewer(), 150, 245);
            assertTrue(tour.printed().contains("showDocument: http://localhost/vtm/object.html target: details\n"));
        }
        // The view is turned to yaw 90 so the centre click falls on the hotspot around x 0.75. No
        // target is given, so the one-argument showDocument form is expected, printed with no
        // target part.
        String pano = "<ImageNavigator><ViewerType>PANO</ViewerType><ImageFile>pano.gif</ImageFile>"
                + "<initialView>90 0 70</initialView></ImageNavigator><HotSpot><Position>0.72 0.42 0.78 0.55</Position>"
                + "<URLSource>http://localhost/vtm/east.html</URLSource></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "p.xml", pano), "xmlfile=p.xml")) {
            tour.click(tour.viewer(), 250, 188);
            assertTrue(tour.printed().contains("showDocument: http://localhost/vtm/east.html\n"));
        }
    }
}
