/*
 * Each time the frame is shown, asks for keyboard focus for the frame itself.
 */
package jp.elvera.application.kegg;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FocusOnShowListener extends ComponentAdapter {

    final KEGGPathwayConverter owner;

    FocusOnShowListener(final KEGGPathwayConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void componentShown(final ComponentEvent event) {
        owner.requestFocusInWindow();
    }
}
