/*
 * Callback that ImagePanel calls synchronously for each selection change.
 */
package IF.J11;

/**
 * SelectionEventListener receives selectionEvents when user clicks on an
 * image.
 * @see SelectionEvent
 */
public interface SelectionEventListener {

    public void selectionEvent(SelectionEvent se);

}
