/*
 * Makes the prompt act as a placeholder: focusing the field clears the prompt or selects existing
 * text for replacement, and leaving an empty field puts the prompt back.
 */
package jp.elvera.application.kegg;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.apache.commons.lang.StringUtils;

class PlaceholderFocusListener implements FocusListener {

    final KEGGPathwayConverter owner;

    PlaceholderFocusListener(final KEGGPathwayConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(final FocusEvent event) {
        if(StringUtils.equals(owner.textField.getText(), KEGGPathwayConverter.PROMPT)) {
            // The resulting document change turns the text black through UrlDocumentListener.
            owner.textField.setText("");
        } else {
            owner.textField.selectAll();
        }
    }

    @Override
    public void focusLost(final FocusEvent event) {
        if(StringUtils.isEmpty(owner.textField.getText())) {
            owner.textField.setText(KEGGPathwayConverter.PROMPT);
        }
    }
}
