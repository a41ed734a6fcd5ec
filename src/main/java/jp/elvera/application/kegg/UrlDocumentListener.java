/*
 * Recolors the URL field on every text edit, so the prompt shows gray and anything else black,
 * whether the change comes from typing, the placeholder listener or code.
 */
package jp.elvera.application.kegg;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class UrlDocumentListener implements DocumentListener {

    final KEGGPathwayConverter owner;

    UrlDocumentListener(final KEGGPathwayConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void removeUpdate(final DocumentEvent event) {
        owner.updatePlaceholderColor();
    }

    @Override
    public void insertUpdate(final DocumentEvent event) {
        owner.updatePlaceholderColor();
    }

    @Override
    public void changedUpdate(final DocumentEvent event) {
        owner.updatePlaceholderColor();
    }
}
