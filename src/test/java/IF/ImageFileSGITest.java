/*
 * Exercises the SGI image reader and writer three ways: decoding reference files made by another
 * program against a PPM of the same picture, round-tripping every mix of verbatim or RLE storage
 * with 8- or 16-bit samples, and mixing short, double and byte scanlines in one 16-bit RLE file
 * whose float readback and header name are checked. Scanlines are addressed by channel and row,
 * and each file is closed before it is read back.
 */
package IF;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFileSGITest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static String resource(String name) {
        // The leading slash makes the lookup start at the classpath root, not in the IF package.
        return ImageFileSGITest.class.getResource("/" + name).getPath();
    }

    @Test
    public void readsFilesOfAnotherWriter() throws Exception {
        // The PPM pixels are packed ints, so channel c is the byte at shift 16 - 8c: red at 16,
        // green at 8, blue at 0.
        int[] pix = imageUtil.getPixels(imageUtil.ppmld(resource("ref.ppm")));
        for (String name : new String[] { "ref-rle8.sgi", "ref-16.sgi" }) {
            ImageFileSGI sgi = new ImageFileSGI(ImageFileSGI.constants.Read, resource(name));
            int xres = sgi.getXres(), yres = sgi.getYres();
            assertEquals(300, xres);
            byte[] buf = new byte[xres];
            for (int c = 0; c < 3; c++)
                for (int y = 0; y < yres; y++) {
                    // SGI rows count from the bottom, so PPM row y is scanline yres - 1 - y.
                    assertTrue(sgi.getScanline(c, yres - 1 - y, buf));
                    for (int x = 0; x < xres; x++)
                        assertEquals(name + " " + c + "," + x + "," + y,
                                     (pix[y * xres + x] >> (16 - 8 * c)) & 0xff, buf[x] & 0xff);
                }
            sgi.close();
        }
    }

    /** row y of channel c: a run longer than one packet, literals, and a short tail. */
    static short[] row(int c, int y) {
        short[] r = new short[300];
        for (int x = 0; x < 300; x++)
            r[x] = (short) (x < 200 ? 0x8000 + 257 * (c + y) : (x * 7919 + c) * 263);
        // A last lone value that differs from its neighbour makes the final packet a one-sample
        // tail.
        r[299] = 5;
        return r;
    }

    @Test
    public void writesAndReadsEveryStorageAndDepth() throws Exception {
        // Both storages times both depths gives four files, each named after its two constants.
        for (int comp : new int[] { ImageFileSGI.constants.Verbatim, ImageFileSGI.constants.RLE })
            for (int depth : new int[] { ImageFileSGI.constants.Byte, ImageFileSGI.constants.Short }) {
                String path = new File(tmp.getRoot(), comp + "-" + depth + ".sgi").getPath();
                boolean bytes = depth == ImageFileSGI.constants.Byte;
                ImageFileSGI out = new ImageFileSGI(ImageFileSGI.constants.Write, path, 300, 2, 3, comp, depth);
                for (int y = 0; y < 2; y++)
                    for (int c = 0; c < 3; c++)
                        if (bytes) out.putScanline(c, y, high(row(c, y)));
                        else out.putScanline(c, y, row(c, y));
                out.close();
                ImageFileSGI in = new ImageFileSGI(ImageFileSGI.constants.Read, path);
                assertEquals(comp, in.getCompression());
                assertEquals(depth, in.getBitdepth());
                short[] s = new short[300];
                byte[] b = new byte[300];
                for (int y = 0; y < 2; y++)
                    for (int c = 0; c < 3; c++) {
                        String where = path + " row " + y + " channel " + c;
                        if (bytes) {
                            assertTrue(in.getScanline(c, y, b));
                            assertArrayEquals(where, high(row(c, y)), b);
                        } else {
                            assertTrue(in.getScanline(c, y, s));
                            assertArrayEquals(where, row(c, y), s);
                        }
                        // the other width reads the same samples
                        assertTrue(in.getScanline(c, y, b));
                        assertArrayEquals(where, high(row(c, y)), b);
                    }
                in.close();
            }
    }

    static byte[] high(short[] s) {
        byte[] b = new byte[s.length];
        // The shift and cast keep bits 8 to 15 of each sample, so 0x8101 becomes 0x81.
        for (int i = 0; i < s.length; i++) b[i] = (byte) (s[i] >> 8);
        return b;
    }

    @Test
    public void floatSpansAndHeaderName() throws Exception {
        String path = new File(tmp.getRoot(), "f.sgi").getPath();
        // One channel of three rows, each written from a different array type.
        ImageFileSGI out = new ImageFileSGI(ImageFileSGI.constants.Write, path, 300, 3, 1,
                                            ImageFileSGI.constants.RLE, ImageFileSGI.constants.Short);
        out.setImagename("a picture");
        out.putScanline(0, 0, row(0, 0));
        double[] d = new double[300];
        for (int x = 0; x < 300; x++) d[x] = x / 299.0;
        // Doubles from 0 to 1 are written; reading back expects round(d * 65535), so the last
        // sample is 65535.
        out.putScanline(0, 1, d);
        out.putScanline(0, 2, high(row(0, 0)));
        out.close();

        ImageFileSGI in = new ImageFileSGI(ImageFileSGI.constants.Read, path);
        assertEquals("a picture", in.getImagename().trim());
        float[] f = new float[300];
        assertTrue(in.getScanline(0, 0, f));
        short[] r = row(0, 0);
        // Float reads expect the unsigned 16-bit sample over 65535, so 0x8000 reads as about
        // 0.50001.
        for (int x = 0; x < 300; x++) assertEquals((r[x] & 0xffff) / 65535f, f[x], 1e-7f);
        short[] s = new short[300];
        in.getScanline(0, 1, s);
        for (int x = 0; x < 300; x++) assertEquals(Math.round(x / 299.0 * 65535), s[x] & 0xffff);
        // bytes in a 16-bit file fill both halves: b becomes b/255
        byte[] b = high(r);
        in.getScanline(0, 2, f);
        for (int x = 0; x < 300; x++) assertEquals((b[x] & 0xff) / 255f, f[x], 1e-7f);
        in.close();
    }
}
