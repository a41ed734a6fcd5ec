/*
 * Opens a directory chooser preset to the loaded map's name and, if approved, starts a
 * PathwaySaver for the chosen directory.
 */
package jp.elvera.application.kegg;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import jp.elvera.framework.ui.AdvancedFileChooser;

final class SaveAction extends AbstractAction {

    final KEGGPathwayConverter owner;

    public SaveAction(final KEGGPathwayConverter converter) {
        super("Save");
        this.owner = converter;
        // Disabled until setPathwayData receives a non-null pathway, so actionPerformed can read
        // its name.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final AdvancedFileChooser fc = new AdvancedFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setSelectedFile(new File(owner.getPathwayData().name));
        // Cancelling or closing the dialog saves nothing.
        if(fc.showSaveDialog(this.owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        new PathwaySaver(owner, fc.getSelectedFile()).execute();
    }
}
