package zlib;

import java.io.IOException;
import java.io.InputStream;

/** stream utilities. */
public class zlib_2 {

    /** read bytes up to the next newline (or the end of the stream) and return them without it. */
    public static String InputStreamReadLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return line.toString();
    }
}
