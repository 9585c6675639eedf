/*
 * Checks the Previous (3) and Next (4) buttons over a tour: after a hotspot leads to another
 * scene, Previous restores the view or frame that was left and Next goes forward again, with each
 * button unlocked only when it can move. The helpers find the ButtonPanel among the viewer's
 * components and press a button by its id.
 */
package app.toolbar;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.splash.FlashPixViewer;
import app.ui.splash.Tour;
import app.ui.splash.ZoomView;
import java.awt.Component;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistoryTest {
    @TempDir
    Path dir;

    /**
     * Gives null when the viewer has no ButtonPanel, as when the toolbar is turned off.
     */
    static ButtonPanel panel(Tour tour) {
        for (Component c : tour.viewer().getComponents()) {
            if (c instanceof ButtonPanel) return (ButtonPanel) c;
        }
        return null;
    }

    static void press(Tour tour, int button) throws Exception {
        tour.click(panel(tour).buttons[button], 5, 5);
        tour.settle();
    }

    static void assertEnabled(Tour tour, boolean previous, boolean next) {
        // A button counts as enabled when it is not locked.
        assertEquals(previous, !panel(tour).buttons[3].locked);
        assertEquals(next, !panel(tour).buttons[4].locked);
    }

    @Test
    void previousReturnsToTheViewItWasLeftAtAndNextGoesForwardAgain() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView lobby = (ZoomView) tour.viewer();
            assertEnabled(tour, false, false);
            tour.applet.updateViewer();
            // Waits until less than 0.7 of the image width is visible, so the saved view differs
            // from the full view.
            Tour.waitFor(() -> lobby.getViewX1() - lobby.getViewX0() < 0.7);
            float[] left = lobby.getViewRect();
            // (0.25, 0.45) of the image lies on the hotspot to the object movie
            tour.click(lobby, (int) ((0.25f - left[0]) / (left[1] - left[0]) * 500),
                    (int) ((0.45f - left[2]) / (left[3] - left[2]) * 376));
            tour.settle();
            assertInstanceOf(FlashPixViewer.class, tour.viewer());
            assertEnabled(tour, true, false);
            press(tour, 3);
            // Each coordinate of the restored view may differ by up to 0.02.
            assertArrayEquals(left, ((ZoomView) tour.viewer()).getViewRect(), 0.02f);
            assertEnabled(tour, false, true);
            press(tour, 4);
            assertInstanceOf(FlashPixViewer.class, tour.viewer());
            assertEnabled(tour, true, false);
        }
    }

    @Test
    void anObjectMovieComesBackAtTheFrameItWasLeftAt() throws Exception {
        String scene = Tour.movie("0 0 0 360", "1 12") + "<HotSpot><Position>0.3 0.35 0.7 0.75</Position><XMLSource>tour.xml</XMLSource></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "o.xml", scene), "xmlfile=o.xml")) {
            // The drag to the left leaves the movie at frame 3, the frame Previous has to come
            // back to.
            tour.drag(280, 188, 150, 188, 0);
            assertEquals(3, ((FlashPixViewer) tour.viewer()).getFrameNumber());
            // The point (250, 188) is the middle of the 500 by 376 view, inside the hotspot that
            // spans 0.3 to 0.7 by 0.35 to 0.75.
            tour.click(tour.viewer(), 250, 188);
            tour.settle();
            press(tour, 3);
            assertEquals(3, ((FlashPixViewer) tour.viewer()).getFrameNumber());
        }
    }
}
