package IF;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class pslibTest {

    /** the two numbers of a "x y m" or "x y l" line. */
    static float[] point(String line) {
        String[] f = line.trim().split(" ");
        return new float[] { Float.parseFloat(f[0]), Float.parseFloat(f[1]) };
    }

    static String[] draw(boolean yflip) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // 128x128 data onto 7x4 inches: the height limits the scale to 288/127
        pslib ps = new pslib(128, 128, 7, 4, yflip);
        ps.wmoveto(pw, 0, 0);
        ps.wlineto(pw, 127, 127);
        pw.flush();
        return sw.toString().split("\n");
    }

    @Test
    public void mapsDataOntoPage() {
        String[] l = draw(false);
        assertTrue(l[0].endsWith(" m"));
        assertTrue(l[1].endsWith(" l"));
        assertArrayEquals(new float[] { 72, 72 }, point(l[0]), 0.01f);
        assertArrayEquals(new float[] { 360, 360 }, point(l[1]), 0.01f);

        l = draw(true);
        assertArrayEquals(new float[] { 72, 360 }, point(l[0]), 0.01f);
        assertArrayEquals(new float[] { 360, 72 }, point(l[1]), 0.01f);
    }
}
