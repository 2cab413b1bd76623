/*
 * Value holder for four integers and an ImagePanel. The constructor sets all five fields at once,
 * and since there are no setters, the getters return those same values for the object's whole
 * life.
 */
package IF.J2D;

public class DragEvent
{
    private int m_mpx = 0;
    public int getMPX()
    {
        return m_mpx;
    }
    private int m_mpy = 0;
    public int getMPY()
    {
        return m_mpy;
    }
    private int m_mrx = 0;
    public int getMRX()
    {
        return m_mrx;
    }
    private int m_mry = 0;
    public int getMRY()
    {
        return m_mry;
    }
    private ImagePanel m_who = null;
    public ImagePanel getWho()
    {
        return m_who;
    }


    public DragEvent(int mpx, int mpy, int mrx, int mry, ImagePanel who)
    {
        m_mpx = mpx;
        m_mpy = mpy;
        m_mrx = mrx;
        m_mry = mry;
        m_who = who;
    }
}
