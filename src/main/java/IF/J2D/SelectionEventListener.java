/*
 * Callback that ImagePanel calls on each click-driven selection change.
 */
package IF.J2D;

public interface SelectionEventListener {
	public void selectionEvent(SelectionEvent se);
}
