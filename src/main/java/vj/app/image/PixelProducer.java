/*
 * Supplies a fixed pixel array to a single ImageConsumer as one complete frame. Adding or starting
 * a consumer replaces any previous one and delivers the frame at once. deliverPixels can be called
 * again to resend the array after it changes. Each delivery sends the dimensions, properties,
 * default RGB color model, hints and pixels, then a single-frame-done signal.
 */
package vj.app.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

public class PixelProducer implements ImageProducer {
   private ImageConsumer consumer = null;
   private int width;
   private int height;
   /**
    * Either a byte[] or an int[], read row by row from offset 0 with a stride equal to the width.
    */
   private Object pixels;
   private Hashtable properties;

   public PixelProducer(int width, int height, Object pixels) {
      this.width = width;
      this.height = height;
      this.pixels = pixels;
      this.properties = new Hashtable();
   }

   public void addConsumer(ImageConsumer consumer) {
      this.consumer = consumer;

      try {
         this.deliverPixels();
      } catch (Exception e) {
         if (this.consumer != null) {
            this.consumer.imageComplete(ImageConsumer.IMAGEERROR);
         }
      }

   }

   public boolean isConsumer(ImageConsumer consumer) {
      return consumer == this.consumer;
   }

   public void removeConsumer(ImageConsumer consumer) {
      if (consumer == this.consumer) {
         this.consumer = null;
      }

   }

   public void requestTopDownLeftRightResend(ImageConsumer consumer) {
   }

   public void startProduction(ImageConsumer consumer) {
      this.addConsumer(consumer);
   }

   public void deliverPixels() {
      // The consumer is checked before every call because a callback may call removeConsumer,
      // which clears it.
      if (this.consumer != null) {
         this.consumer.setDimensions(this.width, this.height);
      }

      if (this.consumer != null) {
         this.consumer.setProperties(this.properties);
      }

      if (this.consumer != null) {
         this.consumer.setColorModel(ColorModel.getRGBdefault());
      }

      if (this.consumer != null) {
         this.consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS);
      }

      if (this.consumer != null) {
         if (this.pixels instanceof byte[]) {
            this.consumer.setPixels(0, 0, this.width, this.height, ColorModel.getRGBdefault(), (byte[])this.pixels, 0, this.width);
         } else {
            this.consumer.setPixels(0, 0, this.width, this.height, ColorModel.getRGBdefault(), (int[])this.pixels, 0, this.width);
         }
      }

      if (this.consumer != null) {
         this.consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
      }

   }
}
