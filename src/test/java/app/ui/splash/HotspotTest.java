/*
 * Checks hotspot hover and click behaviour on a 500 by 376 view. Hovering is judged by counting
 * screen rows that hold the pale yellow tip colour and by the frame's cursor type. Clicking is
 * judged by which viewer class the applet shows next. Each test writes its scene XML into a temp
 * folder beside the example files and runs it through Tour.
 */
package app.ui.splash;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotspotTest {
    /**
     * The tip's background colour; pixels must match it exactly to count.
     */
    private static final Color TIP = new Color(255, 255, 177);

    @TempDir
    Path dir;

    /**
     * Hovers, waits for the tip, then samples every second row of the 376-row view and adds two
     * for each sampled row holding a tip pixel, so the result is close to the tip's height in
     * pixels.
     */
    private int tipRows(Tour tour, int x, int y) throws Exception {
        tour.move(tour.viewer(), x, y);
        Thread.sleep(400);
        int rows = 0;
        for (int row = 0; row < 376; row += 2) {
            rows += tour.pixels(tour.viewer(), new Rectangle(0, row, 500, 1), TIP::equals) > 0 ? 2 : 0;
        }
        return rows;
    }

    @Test
    void hoverShowsTheHandAndTheTipWithItsLineBreaks() throws Exception {
        String scene = "<ImageNavigator><ViewerType>j2D</ViewerType><ImageFile>room.gif</ImageFile></ImageNavigator>"
                + "<HotSpot><Position>0.05 0.3 0.3 0.55</Position><Tip>Go ~ in</Tip></HotSpot>"
                + "<HotSpot><Position>0.55 0.55 0.8 0.8</Position><Tip>Go in</Tip></HotSpot>"
                + "<HotSpot><Position>0.9 0.05 0.93 0.09</Position></HotSpot>"
                + "<HotSpot><Position>0.4 0.05 0.7 0.3</Position><Tip>~ Go ~ ~ in</Tip></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "h.xml", scene), "xmlfile=h.xml")) {
            // Before any hover this point lies in the tipless third hotspot, which covers x 450 to
            // 465 and y about 19 to 34.
            assertEquals(new Color(192, 192, 192), tour.pixel(tour.viewer(), 460, 20));
            // 330, 250 is 0.66, 0.66 of the view, inside the second hotspot, whose tip has no
            // tilde.
            int oneLine = tipRows(tour, 330, 250);
            assertEquals(Frame.HAND_CURSOR, tour.frame.getCursor().getType());
            // 80, 150 lands in the first hotspot, whose single tilde must make the tip at least
            // half again as tall.
            int twoLines = tipRows(tour, 80, 150);
            assertTrue(oneLine > 5 && twoLines > oneLine * 3 / 2, oneLine + " " + twoLines);
            // 280, 60 lands in the fourth hotspot; its leading and doubled tildes must give the
            // same height as a single break.
            assertEquals(twoLines, tipRows(tour, 280, 60));
            // 200, 330 is outside every hotspot, so the hand cursor has to go.
            tour.move(tour.viewer(), 200, 330);
            Tour.waitFor(() -> tour.frame.getCursor().getType() != Frame.HAND_CURSOR);
        }
    }

    @Test
    void aFrameNumberLimitsTheHotspotToThatFrame() throws Exception {
        // The whole-view hotspot counts only on frame 2, and the movie starts on frame 1, so the
        // first click must do nothing.
        String scene = Tour.movie("0 0 0 360", "1 12")
                + "<HotSpot><Position>0 0 1 1</Position><Frame>2</Frame><XMLSource>tour.xml</XMLSource></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "o.xml", scene), "xmlfile=o.xml")) {
            tour.click(tour.viewer(), 250, 188);
            assertInstanceOf(FlashPixViewer.class, tour.viewer());
            // A 70-pixel drag to the left, sent in seven 10-pixel steps, moves the movie on one
            // frame.
            tour.drag(250, 188, 180, 188, 0);
            assertEquals(2, ((FlashPixViewer) tour.viewer()).getFrameNumber());
            tour.click(tour.viewer(), 250, 188);
            assertInstanceOf(ZoomView.class, tour.viewer());
        }
    }
}
