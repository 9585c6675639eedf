/*
 * Checks the panorama viewer's drawing, dragging, zoom, range limits, autospin, tips and its
 * notice for unsupported images. Each test writes its scene to a temp folder and reads the result
 * through getStartPosition and getStartRotation. getStartPosition gives yaw, pitch and a third
 * value in radians. getStartRotation holds the initial view's third number. On the 500 by 376
 * view, the tests expect a drag to turn the view by the field of view divided by 500 for each
 * pixel.
 */
package vj.app.viewer.core.display;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.splash.Tour;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanoViewerTest {
    private static final float DEGREE = (float) Math.PI / 180;

    @TempDir
    Path dir;

    /**
     * Builds a one-viewer scene from the panorama type, the image and extra XML keys placed inside
     * ImageNavigator.
     */
    private Tour pano(String type, String image, String keys) throws Exception {
        String scene = "<ImageNavigator><ViewerType>PANO</ViewerType><ImageFile>" + image + "</ImageFile>"
                + "<panotype>" + type + "</panotype>" + keys + "</ImageNavigator>";
        return new Tour(Tour.scene(dir, "p.xml", scene), "xmlfile=p.xml");
    }

    private static boolean isBlue(Color c) {
        // Blue above 200 with green below 200, which rules out white and pale colours.
        return c.getBlue() > 200 && c.getGreen() < 200;
    }

    @Test
    void drawsTheInitialViewAndTurnsWhenDragged() throws Exception {
        try (Tour tour = pano("SPHERE", "pano.gif", "<initialView>0 0 70</initialView>")) {
            PanoViewer v = (PanoViewer) tour.viewer();
            assertArrayEquals(new float[]{0, 0, 0}, v.getStartPosition(), 1e-4f);
            assertEquals(70 * DEGREE, v.getStartRotation(), 1e-4);
            // The test image must show blue at the top of the view and mostly green at the bottom.
            assertTrue(isBlue(tour.pixel(v, 230, 5)));
            Color ground = tour.pixel(v, 230, 370);
            assertTrue(ground.getGreen() > ground.getBlue() && ground.getGreen() > ground.getRed());
            tour.drag(300, 188, 200, 188, 0);
            // Dragging 100 pixels left turns yaw by 100 × 70° / 500 = 14°.
            assertEquals(100 * 70 * DEGREE / 500, v.getStartPosition()[0], 1e-3);
            tour.drag(250, 100, 250, 150, 0);
            // Dragging 50 pixels down raises pitch by 50 × 70° / 500 = 7°.
            assertEquals(50 * 70 * DEGREE / 500, v.getStartPosition()[1], 1e-3);
        }
    }

    @Test
    void zoomChangesTheFieldOfViewWithinItsLimits() throws Exception {
        try (Tour tour = pano("SPHERE", "pano.gif", "<initialView>0 0 60</initialView>")) {
            PanoViewer v = (PanoViewer) tour.viewer();
            tour.click(v, 250, 188);
            // A plain click halves the angle, from 60 to 30 degrees.
            assertEquals(30 * DEGREE, v.getStartRotation(), 1e-4);
            for (int i = 0; i < 3; i++) {
                tour.click(v, 250, 188, InputEvent.SHIFT_DOWN_MASK);
            }
            // Each Shift click doubles the angle, 30 to 60 to 120, and the third doubling is held
            // at 120.
            assertEquals(120 * DEGREE, v.getStartRotation(), 1e-4);
        }
    }

    @Test
    void theViewIsHeldWithinTheYawAndPitchRangesOrWrapsOnAFullTurn() throws Exception {
        String keys = "<initialView>0 0 40</initialView><pitchRange>-0.3 0.3</pitchRange><YawRange>-0.5 0.5</YawRange>";
        try (Tour tour = pano("SPHERE", "pano.gif", keys)) {
            PanoViewer v = (PanoViewer) tour.viewer();
            tour.drag(450, 300, 50, 50, 0);
            // Half the vertical field: the view is 376/500 as tall as it is wide, so atan(tan 20°
            // × 0.752) ≈ 0.267 rad.
            float halfV = (float) Math.atan(Math.tan(20 * DEGREE) * 376 / 500);
            // Unchecked, the drag would turn yaw by 32° (0.56 rad) and pitch by −20°. Instead the
            // view's edges stop at the ranges: yaw 0.5 − 20° ≈ 0.151 and pitch −0.3 + 0.267 ≈
            // −0.033.
            assertArrayEquals(new float[]{0.5f - 20 * DEGREE, -0.3f + halfV, 0}, v.getStartPosition(), 1e-4f);
        }
        try (Tour tour = pano("SPHERE", "pano.gif", "<initialView>170 0 40</initialView>")) {
            PanoViewer v = (PanoViewer) tour.viewer();
            tour.drag(300, 188, 100, 188, 0);
            // With no yaw range the full turn wraps: 170° plus 200 × 40° / 500 = 16° gives 186°,
            // which is read back as −174°.
            assertEquals((170 - 360) * DEGREE + 200 * 40 * DEGREE / 500, v.getStartPosition()[0], 1e-3);
        }
    }

    @Test
    void atRestTheTipOfTheHotspotUnderThePointerStaysOnScreen() throws Exception {
        String scene = "<ImageNavigator><ViewerType>PANO</ViewerType><ImageFile>pano.gif</ImageFile>"
                + "<panotype>SPHERE</panotype><initialView>0 0 60</initialView></ImageNavigator>"
                + "<HotSpot><Position>0.45 0.4 0.55 0.6</Position><Tip>North</Tip></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "p.xml", scene), "xmlfile=p.xml")) {
            tour.move(tour.viewer(), 250, 188);
            Thread.sleep(400);
            // More than 100 pixels in the tip colour mean the North tip is drawn.
            assertTrue(tour.pixels(tour.viewer(), new Rectangle(0, 0, 500, 376), new Color(255, 255, 177)::equals) > 100);
            //  At rest nothing draws over the view, so a mark painted on it stays
            Graphics g = tour.viewer().getGraphics();
            g.setColor(Color.magenta);
            g.fillRect(0, 0, 10, 10);
            g.dispose();
            Thread.sleep(300);
            assertEquals(Color.magenta, tour.pixel(tour.viewer(), 5, 5));
        }
    }

    @Test
    void autospinTurnsTheViewUntilPressed() throws Exception {
        try (Tour tour = pano("SPHERE", "pano.gif", "<initialView>0 0 60</initialView><autospin>2</autospin>")) {
            PanoViewer v = (PanoViewer) tour.viewer();
            // Autospin must carry yaw past 0.3 rad before the Ctrl click.
            Tour.waitFor(() -> v.getStartPosition()[0] > 0.3);
            tour.click(v, 250, 188, InputEvent.CTRL_DOWN_MASK);
            Thread.sleep(300);
            float yaw = v.getStartPosition()[0];
            Thread.sleep(500);
            // Exact equality, because after the press yaw must not move at all.
            assertEquals(yaw, v.getStartPosition()[0]);
        }
    }

    @Test
    void aCylinderCoversOnlyItsVerticalFieldOfView() throws Exception {
        try (Tour tour = pano("CYLINDER", "pano.gif", "<vFov>-0.5 0.5</vFov><initialView>0 0 120</initialView>")) {
            // At 120 degrees the top of the view lies outside the vFov band and stays black, while
            // y 120 falls inside the band.
            assertEquals(Color.black, tour.pixel(tour.viewer(), 230, 5));
            assertTrue(isBlue(tour.pixel(tour.viewer(), 230, 120)));
        }
    }

    @Test
    void aCubeOrANarrowPanoramaShowsTheNotice() throws Exception {
        // A generated 500 by 250 gradient image serves as the narrow panorama.
        Tour.image(dir, "narrow.png", 500, 250);
        String[][] cases = {{"CUBE", "pano.gif"}, {"SPHERE", "narrow.png"}};
        for (String[] c : cases) {
            try (Tour tour = pano(c[0], c[1], "")) {
                tour.waitForMessage();
                // The notice is drawn on white, so the corner away from the text stays white.
                assertEquals(Color.white, tour.pixel(tour.viewer(), 10, 10));
            }
        }
    }
}
