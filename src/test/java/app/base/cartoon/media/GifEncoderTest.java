/*
 * Robolectric test with native graphics that encodes frames with GifEncoder, decodes the bytes
 * with the JDK's ImageIO GIF reader, and checks frame count, size, delay, looping and palette. It
 * encodes a flat-colour frame, a null frame, a seeded noise frame and a half-size copy of the flat
 * frame.
 */
package app.base.cartoon.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    /** Nearest of the n+1 levels k*255/n. */
    static int near(int v, int n) {
        // Ties keep the lower level because the comparison is strict; e.g. near(100, 5) over 0,
        // 51, 102 and so on picks 102.
        int best = 0;
        for (int k = 1; k <= n; k++) {
            best = Math.abs(k * 255 / n - v) < Math.abs(best - v) ? k * 255 / n : best;
        }
        return best;
    }

    @Test
    public void framesSizeDelayLoopAndPalette() throws Exception {
        Bitmap flat = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(200, 100, 30));
        int[] noise = new int[100 * 80];
        // A fixed seed keeps the noise, and so the expected pixels, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap noisy = Bitmap.createBitmap(noise, 100, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setFrameRate(4);
        encoder.start(out, -1, -1);
        encoder.addFrame(out, flat);
        // A null frame adds nothing, so three images are expected.
        encoder.addFrame(out, null);
        encoder.addFrame(out, noisy);
        encoder.addFrame(out, Bitmap.createScaledBitmap(flat, 50, 40, false));
        encoder.finish(out);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(3, reader.getNumImages(true));
        // The half-size last frame comes out at the first frame's 100x80.
        assertEquals(100, reader.getWidth(2));
        assertEquals(80, reader.getHeight(2));
        IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
        // GIF delays are in hundredths of a second, so 4 frames per second gives 25.
        assertEquals("25", ((Element) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        IIOMetadataNode loop = (IIOMetadataNode) meta.getElementsByTagName("ApplicationExtension").item(0);
        assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
        // NETSCAPE sub-block 1 with a count of 0 means loop forever.
        assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) loop.getUserObject());
        // 200, 100 and 30 snap to 204, 85 and 51 (CC, 55, 33) on 6, 7 and 6 levels per channel.
        assertEquals(0xFFCC5533, reader.read(0).getRGB(50, 40));
        // The scaled frame's far corner has the flat colour too, so it was stretched to fill
        // 100x80.
        assertEquals(0xFFCC5533, reader.read(2).getRGB(99, 79));
        BufferedImage decoded = reader.read(1);
        for (int i = 0; i < noise.length; i++) {
            int c = noise[i];
            // Each channel is snapped on its own to its nearest level, so no dithering may shift
            // any pixel.
            assertEquals(Color.rgb(near(Color.red(c), 5), near(Color.green(c), 6), near(Color.blue(c), 5)),
                    decoded.getRGB(i % 100, i / 100));
        }
    }
}
