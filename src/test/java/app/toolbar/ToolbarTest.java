package app.toolbar;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.splash.Tour;
import app.ui.splash.ZoomView;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.jupiter.api.Test;
import vj.viewer.applet.ui.platform.Platform;

/**
 * Checks the toolbar's behaviour: tips shown on entering the segments and buttons, mode selection
 * by segment, help opened from the logo, Reset, showing and hiding hotspots, the Hotspots button's
 * locked icon, and the fallback of the help page reader.
 */
class ToolbarTest {
    @Test
    void tipsShowInTheStatusLineAndSegmentsSetTheMode() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ButtonPanel panel = HistoryTest.panel(tour);
            // x = 30 lies in the second 24-pixel segment, zoom out, and button 1 is Reset; both
            // tips must be printed in that order.
            tour.send(panel.segments, MouseEvent.MOUSE_ENTERED, 30, 5, 0);
            tour.send(panel.buttons[1], MouseEvent.MOUSE_ENTERED, 5, 5, 0);
            assertTrue(tour.printed().contains("status: Zoom Out mode\nstatus: Resets image to initial view\n"));
            // x = 60 lies in the third segment (48 to 71), which sets mode 2.
            tour.click(panel.segments, 60, 5);
            assertEquals(2, tour.viewer().cursorState);
            for (Component c : tour.viewer().getComponents()) {
                // Clicking the logo opens help.
                if (c instanceof LogoCanvas) tour.click(c, 5, 5);
            }
            assertTrue(tour.printed().contains("showDocument: http://localhost/vtm/help.html target: mgiZoom\n"));
        }
        try (Tour tour = Tour.example("object.xml")) {
            // An object movie starts with segment 3 selected.
            assertEquals(3, HistoryTest.panel(tour).segments.selected);
        }
    }

    @Test
    void resetReturnsToTheInitialViewAndHotspotsToggle() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            ZoomView v = (ZoomView) tour.viewer();
            tour.applet.updateViewer();
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() < 0.7);
            HistoryTest.press(tour, 1);
            Tour.waitFor(() -> v.getViewX1() - v.getViewX0() > 0.99);

            // The first press hides the hotspots, so the pointer over a hotspot gets no hand
            // cursor; the second press shows them again, and a one-pixel move makes mouseMove
            // check for a hotspot again.
            tour.click(HistoryTest.panel(tour).buttons[2], 5, 5);
            Thread.sleep(300);
            tour.move(v, 80, 150);
            Thread.sleep(300);
            assertNotEquals(Frame.HAND_CURSOR, tour.frame.getCursor().getType());
            tour.click(HistoryTest.panel(tour).buttons[2], 5, 5);
            Thread.sleep(300);
            tour.move(v, 81, 150);
            Tour.waitFor(() -> tour.frame.getCursor().getType() == Frame.HAND_CURSOR);

            ToggleButton hotspots = HistoryTest.panel(tour).buttons[2];
            // Locking and then unlocking must leave the pressed icon in place.
            hotspots.setLocked();
            hotspots.clearLocked();
            assertSame(hotspots.pressedIcon, hotspots.icon);
        }
    }

    @Test
    void anUnreadableHelpLineGivesTheFallback() {
        // An empty stream, a key with no value, and a stream that fails all give the same fallback
        // text.
        assertEquals(" OO ", Platform.readHelpPage(new ByteArrayInputStream(new byte[0])));
        assertEquals(" OO ", Platform.readHelpPage(new ByteArrayInputStream("help=".getBytes())));
        assertEquals(" OO ", Platform.readHelpPage(new InputStream() {
            public int read() throws IOException {
                throw new IOException("gone");
            }
        }));
    }
}
