/*
 * Checks that an ImageBuffer's image shows new pixels only after refreshImage, and that release
 * drops the image.
 */
package vj.app.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ImageBufferTest {
    /**
     * Draws the buffer's image onto a 4 by 3 canvas and returns the bottom-right pixel as ARGB.
     */
    private static int drawn(ImageBuffer buffer) {
        BufferedImage target = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        Graphics g = target.getGraphics();
        g.drawImage(buffer.image, 0, 0, null);
        g.dispose();
        return target.getRGB(3, 2);
    }

    @Test
    void eachRefreshShowsTheCurrentPixelsInTheSameImage() {
        ImageBuffer buffer = new ImageBuffer(4, 3);
        buffer.fillColor(255, 128, 0);
        buffer.refreshImage();
        // Opaque alpha with red 255, green 128 and blue 0.
        assertEquals(0xFFFF8000, drawn(buffer));
        buffer.fillColor(0, 0, 255);
        // fillColor alone leaves the image showing the old pixels.
        assertEquals(0xFFFF8000, drawn(buffer));
        buffer.refreshImage();
        assertEquals(0xFF0000FF, drawn(buffer));
        buffer.release();
        assertNull(buffer.image);
    }
}
