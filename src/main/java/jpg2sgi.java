/*
 * Converts an image file to the SGI format from the command line: two required paths and the
 * optional -16 and -rle flags are parsed, the input is loaded with imageUtil.load, and
 * imageUtil.sgisv writes it using both flags.
 */
import IF.imageUtil;

import gnu.Args;

import java.awt.Image;

class jpg2sgi {

    static int[] m_pix;
    static int m_width;
    static int m_height;

    public static void main(final String[] cmdline) {
        try {
            Args args = new Args(cmdline);
            args.parse("+:str:inputfile.jpg:+:str:outputfile.sgi:" +
                       "-16:flg:16bit output (default 8):" +
                       "-rle:flg:rle output (default no):");
            final String inpath = args.getRequiredString(0);
            final String outpath = args.getRequiredString(1);
            // A flag counts as set whenever getFlag returns non-null.
            final boolean sixteenbit = args.getFlag("-16") != null;
            final boolean rle = args.getFlag("-rle") != null;
            Image imgIn = imageUtil.load(inpath);
            imageUtil.sgisv(imgIn, outpath, sixteenbit, rle);
        } catch(Exception ex) {
            System.err.println(ex);
            System.exit(1);
        }
        System.exit(0);
    }
}
