/*
 * Checks that following a hotspot loads the target scene at its configured view. It also checks
 * that going back restores the view saved on leaving. The results are read from the viewer state
 * and the applet's undo history.
 */
package app.ui.splash;

import static org.junit.jupiter.api.Assertions.*;

import app.command.CommandImpl;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import vj.app.viewer.core.display.PanoViewer;
import vj.viewer.applet.ui.widget.Pose;

class SceneChangeTest {
    /**
     * Radians per degree, because the viewers report their angles in radians.
     */
    private static final float DEGREE = (float) Math.PI / 180;

    @TempDir
    Path dir;

    @Test
    void aHotspotOpensItsSceneAtTheEntryPoint() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            tour.click(tour.viewer(), 80, 150);
            tour.settle();
            FlashPixViewer movie = (FlashPixViewer) tour.viewer();
            assertEquals("object.xml", tour.applet.currentScene.sceneFile);
            // Following a hotspot pushes exactly one entry onto the undo stack.
            assertEquals(1, tour.applet.history.undoStack.size());
            // The movie needs time to step to its entry frame before the frame number is read.
            Thread.sleep(1000);
            assertEquals(3, movie.getFrameNumber());
        }
        try (Tour tour = Tour.example("tour.xml")) {
            tour.click(tour.viewer(), 330, 250);
            tour.settle();
            PanoViewer pano = (PanoViewer) tour.viewer();
            // pano.xml opens at yaw 90, and the 70 that getStartRotation returns.
            assertEquals(90 * DEGREE, pano.getStartPosition()[0], 1e-4);
            assertEquals(70 * DEGREE, pano.getStartRotation(), 1e-4);
        }
    }

    @Test
    void aPanoramaMovesToTheExitPointAndComesBackThere() throws Exception {
        String scene = "<ImageNavigator><ViewerType>PANO</ViewerType><ImageFile>pano.gif</ImageFile>"
                + "<initialView>0 0 70</initialView></ImageNavigator><HotSpot><Position>0.47 0.42 0.53 0.58</Position>"
                + "<XMLSource>tour.xml</XMLSource><exitPoint>30 10 40 1</exitPoint></HotSpot>";
        try (Tour tour = new Tour(Tour.scene(dir, "p.xml", scene), "xmlfile=p.xml")) {
            tour.click(tour.viewer(), 250, 188);
            tour.settle();
            assertInstanceOf(ZoomView.class, tour.viewer());
            // The scene left behind is the top undo entry. Its saved view must equal the exit
            // point, not the 0 0 70 view at the moment of the click.
            Pose left = ((CommandImpl) tour.applet.history.undoStack.peek()).scene.getSavedView();
            assertArrayEquals(new float[]{30 * DEGREE, 10 * DEGREE, 40 * DEGREE},
                    new float[]{left.getPositionX(), left.getPositionY(), left.getAngle()}, 1e-4f);
            tour.applet.goBack();
            tour.settle();
            PanoViewer back = (PanoViewer) tour.viewer();
            // Coming back opens the panorama at the exit point's yaw and pitch, with the third
            // position value zero and the 40 degree angle moved into the rotation.
            assertArrayEquals(new float[]{30 * DEGREE, 10 * DEGREE, 0}, back.getStartPosition(), 1e-4f);
            assertEquals(40 * DEGREE, back.getStartRotation(), 1e-4);
        }
    }
}
