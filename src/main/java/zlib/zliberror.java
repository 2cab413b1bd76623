package zlib;

/** error reporting: both methods throw an Error. */
public class zliberror {

    public static void error(String msg) {
        throw new Error(msg);
    }

    public static void assert_(boolean b) {
        if (!b) {
            throw new Error("assert failed");
        }
    }
}
