/*
 * Converts an SGI image to JPEG: the input is opened with ImageFileSGI, each scanline of up to
 * three channels is read and packed into an ARGB int array, and the image created over that array
 * is written by imageUtil.jpgsv at quality 90.
 */
import IF.ImageFileSGI;
import IF.imageUtil;

import gnu.Args;

import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.JPanel;

class sgi2jpg {

    public static void main(final String[] cmdline) {
        try {
            Args args = new Args(cmdline);
            args.parse("+:str:inputfile.sgi:+:str:outputfile.jpg:");
            final String inpath = args.getRequiredString(0);
            final String outpath = args.getRequiredString(1);
            final JFrame frame = new JFrame("foo");
            final JPanel panel = new JPanel();
            frame.getContentPane().add(panel);
            final ImageFileSGI fin = 
                new ImageFileSGI(ImageFileSGI.constants.Read,
                                 inpath);
            System.out.println(fin);
            int xres = fin.getXres();
            int yres = fin.getYres();
            // One int per pixel, starting at zero, so the loop below can OR each 8-bit channel
            // into place.
            int[] pixels = new int[xres*yres];
            Image img = imageUtil.create(pixels, xres, yres);
            // Holds one channel of one scanline, one byte per pixel.
            final byte[] buf = new byte[xres];
            for (int y = 0; y < yres; y++) {
                if (y % 50 == 0) {
                    System.out.println("writing row "+y);
                }
                for (int c = 0; c < 3; c++) {
                    // File row ys fills output row y, so rows come out in reverse order; with yres
                    // 100, y 0 reads file row 99.
                    int ys = yres - 1 - y;

                    if (!fin.getScanline(fin.getZres() < 3 ? 0 : c, ys, buf)) { // grey files: channel 0 for all three
                        System.err.println("read of scanline failed: "+ys);
                        System.exit(1);
                    }
                    for (int x = 0; x < xres; x++) {
                        int off = y*xres+x;
                        int gpix = buf[x];
                        // Java bytes are signed, so a stored 255 reads as -1 and becomes 256 + -1
                        // = 255.
                        if (gpix < 0) gpix = 256+gpix;
                        int pix = pixels[off];
                        if (c == 0) {
                            // Red goes to bits 16-23 and alpha is set to 255 here, with green and
                            // blue filling the lower bytes, so channels 10, 20, 30 give
                            // 0xFF0A141E.
                            pix |= (255 << 24) | (gpix << 16);
                        } else if (c == 1) {
                            pix |= (gpix << 8);
                        } else if (c == 2) {
                            pix |= gpix;
                        }
                        pixels[off] = pix;
                    }
                }
            }
            fin.close();
            imageUtil.jpgsv(img, 90, outpath);
        } catch(Exception ex) {
            System.err.println(ex);
            System.exit(1);
        }
        System.exit(0);
    }
}
