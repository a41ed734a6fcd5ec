/*
 * Shows the pointer's position on the image label as an "x y" tooltip on every mouse move.
 */
package jp.elvera.application.kegg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class CoordinateMouseListener extends MouseAdapter {

    final KEGGPathwayConverter owner;

    CoordinateMouseListener(final KEGGPathwayConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseMoved(final MouseEvent event) {
        final JLabel component = (JLabel) event.getComponent();
        // These are label coordinates, so while the centered image is smaller than the label they
        // are offset from image pixels.
        component.setToolTipText(event.getX() + " " + event.getY());
    }
}
