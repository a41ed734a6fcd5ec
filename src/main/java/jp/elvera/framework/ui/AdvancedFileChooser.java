package jp.elvera.framework.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * File chooser of the framework, which shows the selected file in its name field also when it does not exist yet.
 *
 */
public class AdvancedFileChooser extends JFileChooser {

    public AdvancedFileChooser() {
        super();
    }

    @Override
    public void setSelectedFile(final File file) {
        super.setSelectedFile(file);
        // Only the basic UI has a name field to fill, and a null file leaves it unchanged.
        if(null != file && getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) getUI()).setFileName(file.getPath());
        }
    }
}
