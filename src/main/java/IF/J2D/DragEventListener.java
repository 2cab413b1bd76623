/*
 * Callback interface whose implementers receive a DragEvent through mouseDragged.
 */
package IF.J2D;

public interface DragEventListener
{
    public void mouseDragged(DragEvent e);
}
