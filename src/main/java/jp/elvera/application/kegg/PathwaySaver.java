/*
 * Writes the loaded pathway into a chosen directory on a worker thread: the image as name.format
 * and a tab-separated file name.txt with a header line and one line per item. The constructor
 * shows the mouse interceptor, and done hides it once the work ends, logging any failure.
 */
package jp.elvera.application.kegg;

import java.awt.image.RenderedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class PathwaySaver extends SwingWorker<Void, Void> {

    private final File file;

    final KEGGPathwayConverter owner;

    PathwaySaver(final KEGGPathwayConverter owner, final File file) {
        super();
        this.owner = owner;
        this.file = file;
        // Shown at construction on the event thread, before execute; done hides it.
        FrameworkComponentUtilities.showMouseInterceptor(owner);
    }

    protected Void writeFiles() {
        // Creates the directory and any missing parents.
        file.mkdirs();
        BufferedWriter bw = null;
        try {
            final PathwayData data = owner.getPathwayData();
            // For name "m1" and format "png" this writes m1.png, and below m1.txt; the cast holds
            // for the image ImageIO.read produced.
            ImageIO.write((RenderedImage) data.image, data.format, new File(file, data.name + "." + data.format));
            bw = new BufferedWriter(new FileWriter(new File(file, data.name + ".txt")));
            bw.write(KEGGPathwayConverter.COLUMN_NAMES[0]);
            bw.write("\t");
            bw.write(KEGGPathwayConverter.COLUMN_NAMES[1]);
            bw.write("\t");
            bw.write(KEGGPathwayConverter.COLUMN_NAMES[2]);
            bw.write("\n");
            for(final PathwayItem item : data.items) {
                bw.write(item.name);
                bw.write("\t");
                bw.write(Integer.toString(item.x));
                bw.write("\t");
                bw.write(Integer.toString(item.y));
                bw.write("\n");
            }
        } catch (final IOException ex) {
            // I/O errors are only printed here, so they never reach done as an ExecutionException.
            ex.printStackTrace();
        } finally {
            // Once opened, the writer is closed on every path; a failed open leaves it null.
            if(null != bw) {
                try {
                    bw.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void done() {
        // get only surfaces exceptions other than the IOExceptions caught in writeFiles.
        try {
            get();
        } catch (final InterruptedException ex) {
            KEGGPathwayConverter.LOGGER.log(Level.WARNING, "Failed to save to files: " + file, ex);
        } catch (final ExecutionException ex) {
            KEGGPathwayConverter.LOGGER.log(Level.WARNING, "Failed to save to files: " + file, ex.getCause());
        } finally {
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    @Override
    protected Void doInBackground() {
        return writeFiles();
    }
}
