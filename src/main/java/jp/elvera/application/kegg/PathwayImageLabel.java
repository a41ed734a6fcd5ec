/*
 * Image label whose tooltip appears 10 pixels below the pointer, so the coordinate tip sits just
 * under the crosshair.
 */
package jp.elvera.application.kegg;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class PathwayImageLabel extends JLabel {

    final KEGGPathwayConverter owner;

    PathwayImageLabel(final KEGGPathwayConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Point getToolTipLocation(final MouseEvent event) {
        return new Point(event.getX(), event.getY() + 10);
    }
}
