/*
 * Paints an ImgPanel into a 3x3 image and expects its 2x2 _img at the origin, leaving the white
 * pixel at 2,2 untouched.
 */
package IF;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImgPanelTest {

    @Test
    public void paintsItsImage() {
        ImgPanel p = new ImgPanel();
        p._img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        p._img.setRGB(1, 1, 0x123456);
        BufferedImage screen = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
        screen.setRGB(2, 2, 0xffffff);
        p.paint(screen.getGraphics());
        assertEquals(0x123456, screen.getRGB(1, 1) & 0xffffff);
        assertEquals(0xffffff, screen.getRGB(2, 2) & 0xffffff);
    }
}
