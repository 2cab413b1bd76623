/*
 * Drives the IF.J11 viewer that imageFrameExample's main opens on a 4x3 picture with a different
 * colour in each pixel. It checks that the picture reaches the screen, that clicks mark and unmark
 * pixels, that mouse moves report coordinates and colour, that the scale menu resizes the panel,
 * that a replaced image scales and reads out, that a missing file is refused, and that overlays
 * draw over the image. Each test takes the newest frame, waits for its image to load, and disposes
 * the frame afterwards; render paints the panel offscreen so pixels can be read without the
 * screen.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import IF.J11.ImageFrame;
import IF.J11.ImagePanel;

/** The IF.J11 viewer as imageFrameExample's main builds it, on a 4x3 picture. */
public class imageFrameExampleTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    ImageFrame frame;
    ImagePanel panel;

    static int colour(int x, int y) {
        // Red grows by 40 per column and green by 60 per row, with blue fixed at 200, so every
        // pixel differs: colour(3,2) is 120,120,200.
        return (40 * x) << 16 | (60 * y) << 8 | 200;
    }

    @Before
    public void start() throws Exception {
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                img.setRGB(x, y, colour(x, y));
        File f = tmp.newFile("in.png");
        ImageIO.write(img, "png", f);
        imageFrameExample.main(new String[] { f.getPath() });
        Frame[] frames = Frame.getFrames();
        frame = (ImageFrame) frames[frames.length - 1];
        panel = frame.getImagePanel();
        new ImageIcon(frame.getImage()); // waits until the image is loaded for drawing
    }

    @After
    public void stop() {
        frame.dispose();
    }

    void mouse(int id, int x, int y) {
        // Events go straight to the panel with no modifiers and a click count of 1, and are not
        // popup triggers.
        panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false));
    }

    BufferedImage render() {
        BufferedImage r = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        // Painting into an offscreen image shows what the panel draws without depending on the
        // window being visible.
        panel.paint(r.getGraphics());
        return r;
    }

    static JTextField field(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField) return (JTextField) k;
            // The search is depth-first and returns the first text field, found in a nested
            // container by searching it again.
            if (k instanceof Container && field((Container) k) != null) return field((Container) k);
        }
        return null;
    }

    @Test
    public void showsPictureOnScreen() throws Exception {
        Robot robot = new Robot();
        BufferedImage shot = null;
        // The window may not be painted yet, so the screen is captured every 100 ms until the
        // bottom-right pixel matches, at most 50 times.
        for (int i = 0; i < 50 && (shot == null || (shot.getRGB(3, 2) & 0xffffff) != colour(3, 2)); i++) {
            Thread.sleep(100);
            shot = robot.createScreenCapture(new Rectangle(panel.getLocationOnScreen(), new Dimension(4, 3)));
        }
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                assertEquals(colour(x, y), shot.getRGB(x, y) & 0xffffff);
    }

    @Test
    public void clicksMarkPixelsAndMovesShowThem() {
        assertEquals(colour(1, 2), render().getRGB(1, 2) & 0xffffff);
        // A click at 1,2 should mark that pixel red.
        mouse(MouseEvent.MOUSE_CLICKED, 1, 2);
        assertEquals(0xff0000, render().getRGB(1, 2) & 0xffffff);
        // the second click deselects, leaving the example's green point
        mouse(MouseEvent.MOUSE_CLICKED, 1, 2);
        BufferedImage r = render();
        // The full ARGB value is compared, so the point must be drawn in opaque green.
        assertEquals(Color.green.getRGB(), r.getRGB(1, 2));
        assertEquals(colour(0, 0), r.getRGB(0, 0) & 0xffffff);

        mouse(MouseEvent.MOUSE_MOVED, 3, 0);
        // The move at 3,0 shows colour(3,0), which is 120 0 200, but its row is counted from the
        // bottom: 3 - 1 - 0 = 2.
        assertEquals("(3,2): 120 0 200", field(frame.getContentPane()).getText());
    }

    @Test
    public void scaleMenuResizesPanel() {
        JMenu scale = frame.getJMenuBar().getMenu(0);
        // Decrease starts disabled at the initial scale.
        assertFalse(scale.getItem(1).isEnabled());
        scale.getItem(0).doClick();
        assertEquals(new Dimension(8, 6), panel.getPreferredSize());
        assertTrue(scale.getItem(1).isEnabled());
        scale.getItem(1).doClick();
        assertEquals(new Dimension(4, 3), panel.getPreferredSize());
        assertFalse(scale.getItem(1).isEnabled());
    }

    @Test
    public void newImageOfAnotherSizeScalesAndReadsOut() {
        // An 8x6 black image replaces the picture, and increasing the scale should double the
        // panel to 16x12.
        frame.setImage(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB));
        frame.getJMenuBar().getMenu(0).getItem(0).doClick();
        assertEquals(new Dimension(16, 12), panel.getPreferredSize());
        mouse(MouseEvent.MOUSE_MOVED, 15, 1);
        // At scale 2, panel point 15,1 is image pixel 7,0, reported with the row counted from the
        // bottom as 7,5, and it is black.
        assertEquals("(7,5): 0 0 0", field(frame.getContentPane()).getText());
    }

    /**
     * Loading a missing file should throw IllegalArgumentException rather than open a window; the
     * timeout stops the run if it hangs.
     */
    @Test(timeout = 10000, expected = IllegalArgumentException.class)
    public void missingFileIsRefused() {
        imageFrameExample.main(new String[] { new File(tmp.getRoot(), "missing.png").getPath() });
    }

    @Test
    public void overlayDrawsOverImage() {
        // The overlay paints white over the bottom-right pixel, while its neighbour keeps the
        // picture's colour.
        panel.addImageOverlay(g -> {
            g.setColor(Color.white);
            g.fillRect(3, 2, 1, 1);
        });
        BufferedImage r = render();
        assertEquals(0xffffff, r.getRGB(3, 2) & 0xffffff);
        assertEquals(colour(2, 2), r.getRGB(2, 2) & 0xffffff);
    }
}
