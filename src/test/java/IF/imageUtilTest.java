/*
 * Tests imageUtil's loaders and savers on small files written byte for byte: binary PPM and PGM
 * reading into opaque ARGB pixels, PGM saving that keeps the green channel, JPEG saving, and how
 * missing, truncated and unwritable files are handled. The write helper puts a text header and raw
 * sample bytes into a temporary file, so headers with comment lines can be tried.
 */
package IF;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class imageUtilTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File write(String name, String header, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(header.getBytes());
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void ppmldReadsColourAndGrey() throws Exception {
        // A P6 header with a comment line, then two RGB pixels; each is expected as 0xff followed
        // by its three bytes, so 10,20,30 becomes 0xff0a141e.
        File p6 = write("c.ppm", "P6\n# comment\n2 1\n255\n", new byte[] { 10, 20, 30, (byte) 200, (byte) 210, (byte) 220 });
        Image img = imageUtil.ppmld(p6.getPath());
        assertEquals(2, img.getWidth(null));
        assertArrayEquals(new int[] { 0xff0a141e, 0xffc8d2dc }, imageUtil.getPixels(img));

        // P5 grey bytes are expected as equal RGB, so 5 becomes 0xff050505.
        File p5 = write("g.pgm", "P5\n1 2\n255\n", new byte[] { 5, (byte) 250 });
        img = imageUtil.ppmld(p5.getPath());
        assertEquals(2, img.getHeight(null));
        assertArrayEquals(new int[] { 0xff050505, 0xfffafafa }, imageUtil.getPixels(img));
    }

    @Test
    public void ppmsvWritesGreenAsGrey() throws Exception {
        int[] pix = { 0xff102030, 0xff4080c0, 0xff00ff00 };
        File f = new File(tmp.getRoot(), "out.pgm");
        imageUtil.ppmsv(imageUtil.create(pix, 3, 1), f.getPath());
        Image back = imageUtil.ppmld(f.getPath());
        // The green byte of 0xff102030 is 0x20 and of 0xff4080c0 is 0x80, so the PGM reads back as
        // 0x202020 and 0x808080, and pure green comes back white.
        assertArrayEquals(new int[] { 0xff202020, 0xff808080, 0xffffffff }, imageUtil.getPixels(back));
    }

    /** a missing or truncated file and an unwritable path are reported, not waited on or passed over. */
    @Test(timeout = 20000)
    public void failuresAreReported() throws Exception {
        File dir = tmp.getRoot();
        // Each call is paired by index with the start of the Error message it must raise: three
        // loads of nonexistent files and a save into a folder that does not exist.
        Runnable[] calls = {
            () -> imageUtil.imgld(new File(dir, "a.jpg").getPath()),
            () -> imageUtil.load(new File(dir, "b.jpg").getPath()),
            () -> imageUtil.prepareImage(Toolkit.getDefaultToolkit().getImage(new File(dir, "c.jpg").getPath())),
            () -> imageUtil.ppmsv(imageUtil.create(new int[1], 1, 1), new File(dir, "no/out.pgm").getPath()) };
        String[] errors = { "could not load", "could not load", "could not load", "ppmsv - problem writing file" };
        for (int i = 0; i < calls.length; i++) {
            String error = null;
            try {
                calls[i].run();
            } catch (Error e) {
                error = e.getMessage();
            }
            // A missing or wrong message fails with the call's index and the message shown.
            assertTrue(i + ": " + error, error != null && error.startsWith(errors[i]));
        }
        // A P6 header that promises two pixels but is followed by only three bytes is expected to
        // load as null rather than throw.
        assertNull(imageUtil.ppmld(write("t.ppm", "P6\n2 1\n255\n", new byte[] { 1, 2, 3 }).getPath()));
    }

    @Test
    public void jpgsvWritesJpeg() throws Exception {
        int[] pix = new int[32 * 16];
        // Left 16 columns red, right 16 columns blue.
        for (int i = 0; i < pix.length; i++) pix[i] = (i % 32) < 16 ? 0xffff0000 : 0xff0000ff;
        File f = new File(tmp.getRoot(), "out.jpg");
        imageUtil.jpgsv(imageUtil.create(pix, 32, 16), 90, f.getPath());
        BufferedImage bi = ImageIO.read(f);
        assertEquals(32, bi.getWidth());
        assertEquals(16, bi.getHeight());
        // The samples lie 12 columns from the colour edge, so JPEG blurring around the edge stays
        // within the tolerance of 20.
        assertEquals(0xff, (bi.getRGB(4, 8) >> 16) & 0xff, 20);
        assertEquals(0xff, bi.getRGB(28, 8) & 0xff, 20);
        assertEquals(0, bi.getRGB(28, 8) >> 16 & 0xff, 20);
    }
}
