package IF;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
   A file specification is used to specify a sequence of frames.
   Here is the regular expression for the file string: 
   (.+)\.([0-9]+)(-([0-9]+))?\.(.+) 
 */
public class FrameSpec implements Cloneable {

    private static NumberFormat nf =  
	NumberFormat.getNumberInstance();

    static {
        nf.setMinimumIntegerDigits(4);
        nf.setParseIntegerOnly(true);
        nf.setGroupingUsed(false);
    }

    private String m_fullPath;
    private String m_basePath;
    private String m_extension;
    private int m_firstFrame;
    private int m_lastFrame;

    private static char _rangeChar = ':';

    /**
       Set the base path.
       @param basePath the base path
     */
    public void setBasePath(final String basePath) {
        m_basePath = basePath;
    }

    /**
       Set the base file string.
       @param baseFile the base file string.
     */
    public void setBaseFile(final String baseFile) {
        m_basePath = m_basePath.lastIndexOf('/') == -1 ? baseFile : getBaseDir() + "/" + baseFile;
    }

    /**
       Get the base directory path.
       @return the base directory path.
     */
    public String getBaseDir() {
        int index;
        if ((index = m_basePath.lastIndexOf('/')) == -1) {
            return "";
        } else {
            return m_basePath.substring(0, index);
        }
    }

    /**
       Get the base file string.
       @return the base file string.
     */
    public String getBaseFile() {
        int index;
        if ((index = m_basePath.lastIndexOf('/')) == -1) {
            return m_basePath;
        } else {
            return m_basePath.substring(index+1);
        }
    }

    /**
       Set the base directory path.
       @param dir the base directory path.
     */
    public void setBaseDir(String dir) {
        if (dir.charAt(dir.length()-1) == '/') {
            dir = dir.substring(0, dir.length()-1);
        }
        m_basePath = dir + "/" + getBaseFile();
    }

    /** Get full path of all frames in the file spec.
        @return the full path

        @see #getFullPathsOfAllFrames
     */
    public String getFullPath() {
        if (m_firstFrame == m_lastFrame) {
            return m_basePath + "." + nf.format(m_firstFrame) + 
                "." + m_extension;
        } else {
            return m_basePath + "." + 
                nf.format(m_firstFrame) + "-" +
                nf.format(m_lastFrame) + "." + m_extension;
        }
    }

    /**
       Get the base path (that part of the full path preceding
       the period before the frame number).
       @return the base path.
     */

    public String getBasePath() {
        return m_basePath;
    }

    /**
       Get the extension (that part of the full path following
       the last period).
       @return the extension.
     */

    public String getExtension() {
        return m_extension;
    }

    /**
       Set the extension.
       @param extension the extension.
     */

    public void setExtension(final String extension) {
        m_extension = extension;
    }

    /**
       Get the first frame.
       @return the first frame.
     */
    public int getFirstFrame() {
        return m_firstFrame;
    }

    /**
       Get the last frame.
       @return the last frame.
     */
    public int getLastFrame() {
        return m_lastFrame;
    }

    /**
       Get the number of frames.
       @return the number of frames.
     */
    public int getNFrames() {
        return m_lastFrame - m_firstFrame + 1;
    }

    /**
       Get the frames in this file spec.
       @return a vector of frames represented as Integers.
     */
    public Vector getFrames() {
        Vector v = new Vector();
        for (int i = m_firstFrame; i <= m_lastFrame; i++) {
            v.addElement(new Integer(i));
        }
        return v;
    }

    /**
       Set frame range string character (":" by default).
       @param r the range character
     */
    public static void setRangeCharacter(char r) {
        _rangeChar = r;
    }

    private static class Range {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        public String toString() {
            if (min == max) {
                return new Integer(min).toString();
            } else {
                return min + new String(new char[]{_rangeChar}) + max;
            }
        }
    }

    /** 
        Get a frame specification string from a vector of frames.
        @param frames a vector of frames represented as Integers.
        @return the frame specification string.
     */
    public static String getFrameSpec(Vector frames) {
        String framespec="";
        int i=0;
        outer:
        while (i < frames.size()) {
            int startf = ((Integer)frames.elementAt(i)).intValue();
            Range r = new Range();
            r.min = startf;
            if (i == frames.size()-1) {
                r.max = startf;
                if (framespec.length() > 0) {
                    framespec += ",";
                }
                framespec += r;
                break;
            }
            // extend the range while frames are consecutive
            while (true) {
                i++;
                if (i >= frames.size()) {
                    continue outer;
                }
                int f = ((Integer)frames.elementAt(i)).intValue();
                if (f != startf+1) {
                    r.max = startf;
                    if (framespec.length() > 0) {
                        framespec += ",";
                    }
                    framespec += r;
                    continue outer;
                }
                if (i == frames.size()-1) {
                    r.max = f;
                    if (framespec.length() > 0) {
                        framespec += ",";
                    }
                    framespec += r;
                    i++;
                    continue outer;
                }
                startf++;
            }
        }
        return framespec;
    }


    public void setFirstFrame(int f) {
        m_firstFrame = f;
    }

    public void setLastFrame(int f) {
        m_lastFrame = f;
    }

    /**
       Get full path corresponding to frame.
       @param frame frame number
       @return full path
     */
    public String getFullPathOfFrame(int frame) {
        return m_basePath + "." + nf.format(frame) + "." + m_extension;
    }

    /**
       Return an enumeration of all full paths.
       @return an enumeration of full paths.
     */
    public Enumeration getFullPathsOfAllFrames() {
        Vector v = new Vector();
        for (int i = m_firstFrame; i <= m_lastFrame; i++) {
            v.addElement(getFullPathOfFrame(i));
        }
        return v.elements();
    }

    private static int getFrame(String s) 
        throws Exception {
            int frame = 0;
            try {
                frame = (new Integer(s)).intValue();
            } catch (Exception e) {
                throw new Exception("Bad frame number: "+s);
            }
            return frame;
        }

    /**
       Make a copy of this file specification.
       @return the copy.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    static void testParse(final String[] args) {
        Vector v = new Vector();
        for (int i = 0; i < args.length; i++) {
            v.addElement(new Integer(Integer.parseInt(args[i])));
        }
        System.out.println(FrameSpec.getFrameSpec(v));
    }

    public static void main(final String[] args) {
        testParse(args);
    }

    /**
       Construct a file specification from a full path.
       @param fullPath the full path.
     */
    public FrameSpec(final String fullPath) 
        throws Exception {
            m_fullPath = fullPath;
            int secondDotPos;
            if ((secondDotPos = m_fullPath.lastIndexOf('.')) == -1) {
                throw new Exception("File name must contain two periods.");
            }
            int firstDotPos;
            if ((firstDotPos = 
                 m_fullPath.substring(0, secondDotPos).lastIndexOf('.')) == -1) {
                throw new Exception("File name must contain two periods.");
            }
            m_basePath = m_fullPath.substring(0,firstDotPos);
            m_extension = m_fullPath.substring(secondDotPos+1);
            String frameInfo = m_fullPath.substring(firstDotPos+1, secondDotPos);

            int dashIndex = frameInfo.indexOf(_rangeChar);
            if (dashIndex == -1) {
                dashIndex = frameInfo.indexOf(':');
            }
            if (dashIndex == -1) {
                dashIndex = frameInfo.indexOf('-');
            }
            if (dashIndex != -1) {
                m_firstFrame = getFrame(frameInfo.substring(0, dashIndex));
                m_lastFrame = getFrame(frameInfo.substring(dashIndex+1));
                if (m_lastFrame < m_firstFrame) {
                    throw new Exception("The last frame must not be before" +
                                        " the first frame.");
                }
            } else {
                m_firstFrame = m_lastFrame = getFrame(frameInfo);
            }
        }
}
