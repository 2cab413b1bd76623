/*
 * Runs the command-line programs in child JVMs with this JVM's classpath and a temporary working
 * folder, then checks the files they leave or the text they print. jpg2sgi and sgi2jpg are chained
 * so that a three-band JPEG survives the trip to SGI and back under each storage option; sgi2jpg
 * also reads a one-channel grey file. jpg2sgi must print its usage on bad arguments without
 * writing anything, the viewer must report a missing file, and ImageFileSGI's main must write a
 * known test pattern. Pictures are compared per channel with a tolerance of 40 to absorb JPEG
 * loss.
 */
package IF;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The programs, each run as its user runs it, in a JVM of its own. */
public class ProgramsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** run a main class in a child JVM in the folder dir; returns what it printed. */
    static String run(File dir, String... args) throws Exception {
        // The child uses the same java binary and classpath as this JVM, so its main classes
        // resolve as they do here.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts usage and error messages in the returned text, and the
        // working folder makes relative file names land in the temporary folder.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** a picture of three bands: red on top, green, blue at the bottom. */
    static File bands(File dir) throws Exception {
        BufferedImage b = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] colours = { 0xff0000, 0x00ff00, 0x0000ff };
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 48; x++)
                b.setRGB(x, y, colours[y / 16]);
        File f = new File(dir, "in.jpg");
        ImageIO.write(b, "jpg", f);
        return f;
    }

    static void assertSamePicture(File expected, File actual) throws Exception {
        BufferedImage a = ImageIO.read(expected), b = ImageIO.read(actual);
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                for (int s = 0; s <= 16; s += 8)
                    assertEquals("pixel " + x + "," + y, (a.getRGB(x, y) >> s) & 0xff, (b.getRGB(x, y) >> s) & 0xff, 40);
    }

    @Test
    public void jpgToSgiAndBack() throws Exception {
        File dir = tmp.getRoot();
        File in = bands(dir);
        String[][] options = { {}, { "-rle" }, { "-16" } };
        // Paired by index with the options: none gives verbatim 8-bit, -rle gives RLE, -16 gives
        // 16-bit.
        boolean[][] rleAndShort = { { false, false }, { true, false }, { false, true } };
        for (int i = 0; i < options.length; i++) {
            List<String> cmd = new ArrayList<String>(Arrays.asList("jpg2sgi", "in.jpg", "out.sgi"));
            cmd.addAll(Arrays.asList(options[i]));
            // The printed output is ignored; success shows in the SGI header read next.
            run(dir, cmd.toArray(new String[0]));
            ImageFileSGI sgi = new ImageFileSGI(ImageFileSGI.constants.Read, new File(dir, "out.sgi").getPath());
            assertEquals(48, sgi.getXres());
            assertEquals(3, sgi.getZres());
            assertEquals(rleAndShort[i][0], sgi.isRle());
            assertEquals(rleAndShort[i][1], sgi.isShort());
            sgi.close();
            run(dir, "sgi2jpg", "out.sgi", "back.jpg");
            assertSamePicture(in, new File(dir, "back.jpg"));
            // Deleting out.sgi keeps each pass from reading the file left by the one before.
            new File(dir, "out.sgi").delete();
        }
    }

    @Test
    public void sgi2jpgReadsGreyFile() throws Exception {
        File dir = tmp.getRoot();
        ImageFileSGI sgi = new ImageFileSGI(ImageFileSGI.constants.Write, new File(dir, "grey.sgi").getPath(), 16, 16, 1);
        BufferedImage expected = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        byte[] row = new byte[16];
        for (int y = 0; y < 16; y++) {
            // Row y holds grey 16y, from 0 up to 240.
            Arrays.fill(row, (byte) (16 * y));
            sgi.putScanline(0, y, row);
            for (int x = 0; x < 16; x++)
                expected.setRGB(x, 15 - y, 0x10101 * 16 * y); // SGI rows count from the bottom
        }
        sgi.close();
        ImageIO.write(expected, "png", new File(dir, "grey.png"));
        run(dir, "sgi2jpg", "grey.sgi", "grey.jpg");
        // The PNG holds the exact expected picture, so only the JPEG side carries loss.
        assertSamePicture(new File(dir, "grey.png"), new File(dir, "grey.jpg"));
    }

    @Test
    public void jpg2sgiWithoutOutputOrWithUnknownOptionPrintsUsage() throws Exception {
        File dir = tmp.getRoot();
        bands(dir);
        String out = run(dir, "jpg2sgi", "in.jpg");
        // With only the input named, there are fewer positional arguments than the spec requires,
        // so Args throws the usage line.
        assertTrue(out, out.contains("usage: inputfile.jpg outputfile.sgi [-16: 16bit output (default 8)]"));
        // -x is not an option in the spec, and Args rejects any such dash argument with the same
        // usage line.
        out = run(dir, "jpg2sgi", "in.jpg", "out.sgi", "-x");
        assertTrue(out, out.contains("usage: inputfile.jpg outputfile.sgi"));
        // Neither failed run may leave a file behind, so the folder still holds only the input.
        assertEquals(Arrays.asList("in.jpg"), Arrays.asList(dir.list()));
    }

    /**
     * The timeout stops the run if the viewer opens a window and never exits.
     */
    @Test(timeout = 20000)
    public void imageFrameRefusesMissingFile() throws Exception {
        String out = run(tmp.getRoot(), "IF.J2D.ImageFrame", "missing.png");
        assertTrue(out, out.contains("Cannot load image: missing.png"));
    }

    @Test
    public void imageFileSGIMainWritesTestPattern() throws Exception {
        File dir = tmp.getRoot();
        // Run without arguments, the main writes test.sgi into its working folder.
        run(dir, "IF.ImageFileSGI");
        ImageFileSGI sgi = new ImageFileSGI(ImageFileSGI.constants.Read, new File(dir, "test.sgi").getPath());
        assertEquals(400, sgi.getXres());
        assertEquals(300, sgi.getYres());
        byte[] buf = new byte[400];
        sgi.getScanline(0, 7, buf);
        // Channel 0 is expected to be a horizontal ramp: column 100 of row 7 holds 255 * 100 / 400
        // = 63 in integer division, and column 200 is already full.
        assertEquals((byte) (255 * 100 / 400), buf[100]);
        assertEquals((byte) 255, buf[200]);
        sgi.getScanline(1, 7, buf);
        assertEquals((byte) 255, buf[100]);
        // Channel 1 is expected to be full at column 100 and zero at column 205 of the same row.
        assertEquals(0, buf[205]);
        sgi.getScanline(2, 150, buf);
        // Channel 2 is expected to change by row: 127 at row 150 and 255 at row 210.
        assertEquals((byte) 127, buf[3]);
        sgi.getScanline(2, 210, buf);
        assertEquals((byte) 255, buf[3]);
        sgi.close();
    }
}
