/*
 * Describes a selection change from ImagePanel: its type (SELECTED or DESELECTED), the image pixel
 * and the source panel. The constructor is package-private and there are no setters.
 */
package IF.J2D;

public class SelectionEvent {
    public static final int SELECTED = 0;
    public static final int DESELECTED = 1;
    private int m_x;
    private int m_y;
    private int m_type;
    private Object m_source;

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
    
    SelectionEvent(int type, int x, int y, Object source) {
        m_x = x;
        m_y = y;
        m_type = type;
        m_source = source;
    }
}
