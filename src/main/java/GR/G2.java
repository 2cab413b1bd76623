/*
 * Holds a nested bounding box whose four public float fields are all set at once by its
 * constructor.
 */
package GR;

/** 2D graphics types. */
public class G2 {

    /** a bounding box. */
    public static class bbox {
        public float xmin, xmax, ymin, ymax;

        public bbox(float xmin, float xmax, float ymin, float ymax) {
            this.xmin = xmin;
            this.xmax = xmax;
            this.ymin = ymin;
            this.ymax = ymax;
        }
    }
}
