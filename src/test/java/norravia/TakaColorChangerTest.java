/*
 * Checks that TakaColorChanger recolours a cropped region toward white by default and toward black
 * after setHighlight.
 */
package norravia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import org.junit.jupiter.api.Test;

class TakaColorChangerTest {

    /**
     * Renders the changer's producer and reads its first pixel, the crop origin, with alpha
     * dropped.
     */
    static int topLeft(TakaColorChanger tcc) throws InterruptedException {
        Image img = Toolkit.getDefaultToolkit().createImage(tcc.getImageProducer());
        int[] px = new int[1];
        new PixelGrabber(img, 0, 0, 1, 1, px, 0, 1).grabPixels();
        return px[0] & 0xffffff;
    }

    @Test
    void highlightsTheCroppedRegionBrighterByDefaultThenDarker() throws Exception {
        BufferedImage base = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        base.setRGB(1, 1, 0x3366cc);                         // the rest stays black
        // Base pixel (1,1) is 0x3366cc: red 51+204*50/100 = 0x99, green 102+76 = 0xb2, blue 204+25
        // = 0xe5.
        TakaColorChanger tcc = new TakaColorChanger(base, 1, 1, 2, 2);
        assertEquals(0x99b2e5, topLeft(tcc));                // 50 % toward white
        // Darker, with division truncating: red 51-15 = 0x24, green 102-30 = 0x48, blue 204-61 =
        // 0x8f.
        tcc.setHighlight(tcc.DARKER, 30);
        tcc.getHighlight(1, 1, 2, 2);
        assertEquals(0x24488f, topLeft(tcc));                // 30 % toward black
    }
}
