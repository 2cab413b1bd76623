/*
 * Checks how FrameSpec splits a path of the form base.first-last.ext into directory, file,
 * extension and an inclusive frame range, names single frames with four-digit padding, turns frame
 * lists into compact specs, and rejects malformed paths. The main-method check swaps System.out
 * for a buffer and restores it in a finally block, so later tests still print normally.
 */
package IF;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class FrameSpecTest {

    @Test
    public void parsesFrameRangePath() throws Exception {
        FrameSpec fs = new FrameSpec("dir/shot.0007-0012.rgb");
        assertEquals("dir/shot", fs.getBasePath());
        assertEquals("shot", fs.getBaseFile());
        assertEquals("rgb", fs.getExtension());
        assertEquals(7, fs.getFirstFrame());
        assertEquals(12, fs.getLastFrame());
        // The range is inclusive, so 7 to 12 is 12 - 7 + 1 = 6 frames.
        assertEquals(6, fs.getNFrames());
        assertEquals("dir/shot.0008.rgb", fs.getFullPathOfFrame(8));
        FrameSpec copy = (FrameSpec) fs.clone();
        assertEquals("dir/shot.0007-0012.rgb", copy.getFullPath());
        fs.setBaseFile("take");
        // Renaming the file keeps the directory part of the base path.
        assertEquals("dir/take", fs.getBasePath());
        FrameSpec here = new FrameSpec("shot.9.rgb");
        // A single number with no range gives that number as the last frame.
        assertEquals(9, here.getLastFrame());
        here.setBaseFile("take"); // stays relative
        // The frame is padded to four digits when the path is rebuilt.
        assertEquals("take.0009.rgb", here.getFullPath());
    }

    @Test
    public void frameSpecOfRunsAndSingles() {
        Vector v = new Vector(Arrays.asList(1, 2, 3, 5, 7, 8));
        // Consecutive numbers collapse to first:last and lone numbers stay as they are, joined by
        // commas: 1,2,3 gives 1:3, 5 stays alone, 7,8 gives 7:8.
        assertEquals("1:3,5,7:8", FrameSpec.getFrameSpec(v));
        assertEquals("4,9", FrameSpec.getFrameSpec(new Vector(Arrays.asList(4, 9))));

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FrameSpec.main(new String[] { "1", "2", "3", "5", "7", "8" });
        } finally {
            System.setOut(old);
        }
        assertEquals("1:3,5,7:8", out.toString().trim());
    }

    @Test
    public void rejectsBadPaths() {
        // Each bad path is paired by index with a substring its exception message must contain, so
        // the two arrays must stay the same length and order.
        String[] bad = { "shot", "shot.rgb", "shot.x.rgb", "shot.0012-0007.rgb" };
        String[] why = { "two periods", "two periods", "Bad frame number: x", "last frame must not be before" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new FrameSpec(bad[i]);
                fail(bad[i]);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains(why[i]));
            }
        }
    }
}
