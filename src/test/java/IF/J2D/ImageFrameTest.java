/*
 * Drives the J2D viewer that its main builds on a red and a blue picture, checking navigation by
 * the Image menu and by keys, copy and paste, JPEG saving, drag events from mouse press and
 * release, and rendering of overlays, drawables and scale. Each test opens a fresh frame, takes
 * the last one AWT lists as the viewer, and disposes it afterwards. The shown helper reports state
 * as the hex colour of the rendered top-left pixel followed by the status text.
 */
package IF.J2D;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IF.J2D.ImageFrame as its main builds it, on a red and a blue 4x3 picture. */
public class ImageFrameTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    ImageFrame frame;

    static BufferedImage solid(int rgb) {
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                img.setRGB(x, y, rgb);
        return img;
    }

    String png(String name, int rgb) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(solid(rgb), "png", f);
        return f.getPath();
    }

    @Before
    public void start() throws Exception {
        // Red is loaded first and blue second, so image 1 shows ff0000 and image 2 shows ff.
        ImageFrame.main(new String[] { png("a.png", 0xff0000), png("b.png", 0x0000ff) });
        Frame[] frames = Frame.getFrames();
        frame = (ImageFrame) frames[frames.length - 1];
    }

    @After
    public void stop() {
        frame.dispose();
    }

    /** the colour shown, and the "Image n of m" text. */
    String shown() {
        String text = null;
        for (Component c : frame.getContentPane().getComponents())
            if (c instanceof JPanel) text = ((JTextField) ((JPanel) c).getComponent(1)).getText();
        // toHexString drops leading zeros, so blue appears as ff and green as ff00.
        return Integer.toHexString(frame.getImagePanel().getRendered().getRGB(0, 0) & 0xffffff) + " " + text;
    }

    @Test
    public void menusAndKeysSwitchImages() throws Exception {
        // Menus are reached by index: 3 is the Image menu, whose items 0, 1 and 2 are Previous,
        // Next and Image 1.
        JMenu image = frame.getJMenuBar().getMenu(3);
        assertEquals("ff0000 Image 1 of 2", shown());
        image.getItem(1).doClick(); // Next
        assertEquals("ff Image 2 of 2", shown());
        // Next from the last image wraps to the first.
        image.getItem(1).doClick();
        assertEquals("ff0000 Image 1 of 2", shown());
        // Previous from the first image wraps to the last.
        image.getItem(0).doClick(); // Previous
        assertEquals("ff Image 2 of 2", shown());
        image.getItem(2).doClick(); // Image 1
        assertEquals("ff0000 Image 1 of 2", shown());

        // keys go where the keyboard focus is
        Component owner = null;
        // Focus arrives after the window is shown, so this polls up to 50 times at 100 ms, about
        // five seconds, before keys are sent.
        for (int i = 0; i < 50 && owner == null; i++) {
            Thread.sleep(100);
            owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }
        // Down steps forward, Up steps back, and the digit 2 jumps to image 2.
        owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        assertEquals("ff Image 2 of 2", shown());
        owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals("ff0000 Image 1 of 2", shown());
        owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_2, '2'));
        assertEquals("ff Image 2 of 2", shown());

        frame.setImage(solid(0x00ff00), 0); // shows the image it sets
        assertEquals("ff00 Image 1 of 2", shown());
    }

    @Test
    public void copyPastesOntoOtherImageAndSaveWritesJpeg() throws Exception {
        JMenu edit = frame.getJMenuBar().getMenu(2);
        // Paste starts disabled, before anything has been copied.
        assertFalse(edit.getItem(1).isEnabled());
        edit.getItem(0).doClick(); // Copy
        frame.showNextImage();
        edit.getItem(1).doClick(); // Paste
        assertEquals("ff0000 Image 2 of 2", shown());
        // The red paste covers the blue image down to its bottom-right pixel, so the stored second
        // image changes, not only the display.
        assertEquals(0xff0000, frame.getImages()[1].getRGB(3, 2) & 0xffffff);

        File out = new File(tmp.getRoot(), "saved.jpg");
        frame.saveImageAsJPG(0, out.getPath());
        BufferedImage saved = ImageIO.read(out);
        assertEquals(4, saved.getWidth());
        assertEquals(3, saved.getHeight());
        // JPEG is lossy, so each channel is compared within 8 of its ideal value.
        assertEquals(0xff, (saved.getRGB(1, 1) >> 16) & 0xff, 8);
        assertEquals(0, saved.getRGB(1, 1) & 0xff, 8);
    }

    @Test
    public void pressAndReleaseSendDragEvent() {
        ImagePanel panel = frame.getImagePanel();
        List<DragEvent> got = new ArrayList<DragEvent>();
        // The list's add method is the listener and collects every DragEvent sent.
        panel.addDragEventListener(got::add);
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        assertTrue(got.isEmpty()); // the same pixel is no drag
        // A press at 1,1 and a release at 3,2 should give one event that carries both points and
        // the panel as its source.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 2, 1, false));
        DragEvent e = got.get(0);
        assertEquals("1,1 3,2", e.getMPX() + "," + e.getMPY() + " " + e.getMRX() + "," + e.getMRY());
        assertSame(panel, e.getWho());
    }

    @Test
    public void renderedShowsOverlayAndDrawable() {
        ImagePanel panel = frame.getImagePanel();
        // A 1x1 green overlay moved two pixels right should land at 2,0.
        panel.overlays.addElement(new Overlay(solid(0x00ff00).getSubimage(0, 0, 1, 1),
                                              AffineTransform.getTranslateInstance(2, 0)));
        // The drawable paints white at 0,2 over the image.
        panel.addDrawable(g -> {
            g.setColor(Color.white);
            g.fillRect(0, 2, 1, 1);
        });
        BufferedImage r = panel.getRendered();
        assertEquals(0xff0000, r.getRGB(0, 0) & 0xffffff);
        assertEquals(0x00ff00, r.getRGB(2, 0) & 0xffffff);
        assertEquals(0xffffff, r.getRGB(0, 2) & 0xffffff);

        // Item 0 of the scale menu doubles the 4x3 picture to 8x6, so the red fills out to the
        // corner at 7,5.
        frame.getJMenuBar().getMenu(0).getItem(0).doClick(); // Increase scale
        r = panel.getRendered();
        assertEquals(8, r.getWidth());
        assertEquals(6, r.getHeight());
        assertEquals(0xff0000, r.getRGB(7, 5) & 0xffffff);
    }

    @Test
    public void pointsOfEqualColoursAreEqual() {
        // Two ImagePoints with separately built but equal colours compare equal, so equality goes
        // by colour value.
        assertTrue(new ImagePoint(1, 2, new Color(9, 8, 7)).equals(new ImagePoint(1, 2, new Color(9, 8, 7))));
        assertFalse(new ImagePoint(1, 2, Color.red).equals(new ImagePoint(1, 2, Color.blue)));
    }
}
