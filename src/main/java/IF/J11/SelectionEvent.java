/*
 * Carries a selection change from ImagePanel: whether a pixel became selected or was cleared, its
 * coordinates with y counted from the bottom row, and the panel that sent it.
 */
package IF.J11;

/**
 * SelectionEvent is used to notify a third party that the user changed his
 * selection (by clicking on it).
 */
public class SelectionEvent {

    public static final int SELECTED = 0;
    public static final int DESELECTED = 1;

    // Data
    private int m_x;
    private int m_y; // Coordinates of selected pixel
    private int m_type; // Selected or deselected
    private Object m_source; // The source of the events

    public int getX() {
        return m_x;
    }

    public int getY() {
        return m_y;
    }

    public int getType() {
        return m_type;
    }

    public Object getSource() {
        return m_source;
    }

    /**
     * Package-private, so only classes in this package create events.
     */
    SelectionEvent(int type, int x, int y, Object source) {
        m_x = x;
        m_y = y;
        m_type = type;
        m_source = source;
    }

}
