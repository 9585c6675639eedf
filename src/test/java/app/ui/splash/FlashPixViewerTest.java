/*
 * Checks the object movie viewer: dragging steps through frames and wraps only over a full turn,
 * autospin changes the frame, clicks zoom in and out, a control-drag pans, and a zero quantization
 * shows the load error.
 */
package app.ui.splash;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlashPixViewerTest {
    @TempDir
    Path dir;

    /**
     * Builds a movie with the given range and a quantization of 1 by 12, checks that it starts at
     * frame 1, and returns the frame reached after dragging 130 pixels to the right.
     */
    private int framesAfterDragRight(String range) throws Exception {
        try (Tour tour = new Tour(Tour.scene(dir, "o.xml", Tour.movie(range, "1 12")), "xmlfile=o.xml")) {
            FlashPixViewer v = (FlashPixViewer) tour.viewer();
            assertEquals(1, v.getFrameNumber());
            tour.drag(120, 150, 250, 150, 0);
            return v.getFrameNumber();
        }
    }

    @Test
    void draggingStepsThroughTheFramesAndWrapsOnlyOnAFullTurn() throws Exception {
        // Over a full 360-degree range the drag wraps back from frame 1 to 11, while over 180
        // degrees it stops at frame 1.
        assertEquals(11, framesAfterDragRight("0 0 0 360"));
        assertEquals(1, framesAfterDragRight("0 0 0 180"));
    }

    @Test
    void autospinAnimatesTheFrames() throws Exception {
        try (Tour tour = Tour.example("object.xml")) {
            FlashPixViewer v = (FlashPixViewer) tour.viewer();
            int first = v.getFrameNumber();
            Tour.waitFor(() -> v.getFrameNumber() != first);
        }
    }

    @Test
    void zoomsInAndOutAndPans() throws Exception {
        Tour.image(dir, "big.png", 1600, 600);
        String scene = "<ImageNavigator><ViewerType>OBJ</ViewerType><ImageFile>big.png</ImageFile>"
                + "<quantization>1 2</quantization><frameSize>800 600</frameSize></ImageNavigator>";
        try (Tour tour = new Tour(Tour.scene(dir, "big.xml", scene), "xmlfile=big.xml")) {
            FlashPixViewer v = (FlashPixViewer) tour.viewer();
            tour.applet.pauseViewer();
            v.toolbar.resetIndex();
            // A click zooms in until 500 / 800 of the frame's width is visible.
            tour.click(v, 250, 188);
            Tour.waitFor(() -> Math.abs(v.getRightRatio() - v.getLeftRatio() - 500f / 800) < 0.01);
            float left = v.getLeftRatio();
            // A control-drag of 100 pixels to the left pans by 100 / 800 of the frame, within
            // 0.025.
            tour.drag(300, 200, 200, 200, InputEvent.CTRL_DOWN_MASK);
            assertEquals(left + 100f / 800, v.getLeftRatio(), 0.025);
            // A shift-click zooms back out to the full width.
            tour.click(v, 250, 188, InputEvent.SHIFT_DOWN_MASK);
            Tour.waitFor(() -> v.getRightRatio() - v.getLeftRatio() > 0.99);
        }
    }

    @Test
    void aZeroQuantizationShowsTheLoadError() throws Exception {
        // A quantization of 0 by 12 fails to load, and the viewer shows an error message.
        try (Tour tour = new Tour(Tour.scene(dir, "o.xml", Tour.movie("0 0 0 360", "0 12")), "xmlfile=o.xml")) {
            tour.waitForMessage();
        }
    }
}
