/*
 * Holds an ARGB int pixel array and shows it as an AWT Image through a PixelProducer. The image is
 * created on the first refreshImage, and later calls push the current array to it again. If the
 * array cannot be allocated, pixels and producer stay null and refreshImage does nothing.
 */
package vj.app.image;

import java.awt.Image;
import java.awt.Toolkit;

public class ImageBuffer {
   public Image image;
   public int[] pixels;
   public int width;
   public int height;
   public int pixelCount;
   private PixelProducer producer;

   public ImageBuffer(int width, int height) {
      this.width = width;
      this.height = height;
      this.pixelCount = this.width * this.height;
      this.pixels = null;
      this.image = null;
      this.producer = null;

      try {
         this.pixels = new int[this.width * this.height];
      } catch (OutOfMemoryError e) {
         this.pixels = null;
      }

      if (this.pixels != null) {
         this.producer = new PixelProducer(this.width, this.height, this.pixels);
      }

   }

   public void refreshImage() {
      if (this.image == null) {
         try {
            if (this.producer != null) {
               this.image = Toolkit.getDefaultToolkit().createImage(this.producer);
            }
         } catch (OutOfMemoryError e) {
            this.image = null;
         }
      } else if (this.producer != null) {
         this.producer.deliverPixels();
      }

   }

   public void fillColor(int red, int green, int blue) {
      // Components are shifted without masking, so each should be 0-255; red 255, green 128, blue
      // 0 gives 0xFFFF8000, fully opaque.
      int color = 0xFF000000 | red << 16 | green << 8 | blue;

      for(int i = 0; i < this.pixelCount; ++i) {
         this.pixels[i] = color;
      }

   }

   /**
    * After this, refreshImage does nothing, because both image and producer are null.
    */
   public void release() {
      if (this.image != null) {
         this.image.flush();
      }

      this.image = null;
      this.pixels = null;
      this.producer = null;
   }
}
