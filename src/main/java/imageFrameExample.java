import IF.J11.ImageFrame;
import IF.J11.ImagePanel;
import IF.J11.ImagePoint;
import IF.J11.SelectionEvent;
import IF.J11.SelectionEventListener;

import java.awt.Color;

class imageFrameExample {

    public static void main(String[] args) {

        // create an image frame for the image whose pathname is first
        // command line argument
        //
        ImageFrame f = new ImageFrame(args[0]);

        // get image panel from frame
        //
        final ImagePanel p = f.getImagePanel();

        // add selection event listener
        //
        p.addSelectionEventListener(new SelectionEventListener() {
                public void selectionEvent(SelectionEvent se) {
                    if (se.getType() == SelectionEvent.SELECTED) {
                        p.addImagePoint(new ImagePoint(se.getX(), se.getY(),
                                                       Color.green));
                    }
                }
            });

        // show the frame
        //
        f.setVisible(true);
    }
}
