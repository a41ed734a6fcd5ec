/*
 * Downloads a pathway page off the event thread and turns it into PathwayData. doInBackground
 * calls downloadPathway, which fetches the HTML with Jsoup, reads the image of the first img with
 * a usemap attribute, and converts each area of the matching map into name-coordinate rows. Any
 * failure is rethrown unchecked, so done receives it as the cause of an ExecutionException and
 * picks a warning dialog by its type. done runs on the event thread, fills the owner's label and
 * table, stores the result with setPathwayData and hides the mouse interceptor that startLoad
 * showed.
 */
package jp.elvera.application.kegg;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

final class PathwayDownloader extends SwingWorker<PathwayData, Void> {

    private final String url;

    final KEGGPathwayConverter owner;

    PathwayDownloader(final KEGGPathwayConverter owner, final String url) {
        super();
        this.owner = owner;
        // Rejects a null or empty URL with IllegalArgumentException; startLoad already filters
        // these out.
        Validate.notEmpty(url, "urlString is null or empty");
        this.url = url;
    }

    protected PathwayData downloadPathway() {
        try {
            final URL u = new URL(url);
            // The name comes from the query, before any network access.
            final PathwayData data = new PathwayData(KEGGPathwayConverter.getMapParameter(u));
            final Document doc = Jsoup.connect(u.toString()).get();
            // If the page has no such img, first() gives null and the next line throws, which ends
            // in the "Unexpected error" dialog.
            final Element element = doc.select("img[usemap]").first();
            final String src = element.attr("src");
            // The source is resolved against the page URL, so relative paths work; ImageIO.read
            // returns null when no reader can decode the data.
            data.image = ImageIO.read(new URL(u, src));
            if(null == data.image) {
                throw new InvalidUrlException("Background image was not found.");
            }
            data.format = KEGGPathwayConverter.getImageExtension(src);
            // Only extensions ImageIO can also write are accepted, since PathwaySaver writes the
            // image back in this same format.
            if(!ArrayUtils.contains(ImageIO.getWriterFormatNames(), data.format)) {
                throw new InvalidUrlException("Unsupported image format.");
            }
            final String mapName = element.attr("usemap");
            final List<PathwayItem> items = data.items;
            // usemap holds "#name", so the leading character is dropped to find the map element by
            // its name.
            doc.select(String.format("map[name=%s]", mapName.substring(1))).first().
                    getElementsByTag("area").forEach(area -> {
                final AreaShape shape = AreaShape.fromShape(area.attr("shape"));
                if(null == shape) {
                    return;
                }
                switch (shape) {
                    case CIRCLE:
                    case RECT: {
                        // Circles and rectangles use the first coordinate pair, e.g. a circle
                        // "100,50,8" gives (100, 50).
                        final Point point = KEGGPathwayConverter.parseFirstPoint(area.attr("coords"));
                        if(null == point) {
                            return;
                        }
                        // Every name in the title becomes its own row at the same point.
                        KEGGPathwayConverter.parseTitleNames(area.attr("title")).forEach(titleName -> {
                            items.add(new PathwayItem(titleName, point.x, point.y));
                        });
                        break;
                    }
                    case POLY: {
                        // Polygons use their last coordinate pair instead.
                        final Point point = KEGGPathwayConverter.parseLastPoint(area.attr("coords"));
                        if(null == point) {
                            return;
                        }
                        KEGGPathwayConverter.parseTitleNames(area.attr("title")).forEach(titleName -> {
                            items.add(new PathwayItem(titleName, point.x, point.y));
                        });
                        break;
                    }
                    default:
                        // do nothing
                }
            });
            return data;
        } catch (final Throwable ex) {
            // The original throwable, checked or not, leaves this method without being wrapped.
            throw PathwayDownloader.<RuntimeException>rethrow(ex);
        }
    }

    @Override
    protected void done() {
        try {
            // get rethrows a background failure as an ExecutionException carrying the original
            // cause.
            final PathwayData pathwayData = get();
            if(null == pathwayData) {
                owner.imageLabel.setIcon(null);
                owner.table.setModel(new DefaultTableModel(KEGGPathwayConverter.COLUMN_NAMES, 0));
            } else {
                owner.imageLabel.setIcon(new ImageIcon(pathwayData.image));
                // Copies each item into a Name, X, Y row, in list order.
                owner.table.setModel(new PathwayTableModel(pathwayData.items.stream().map(item -> new Object[] {
                    item.name, item.x, item.y
                }).toArray(Object[][]::new), KEGGPathwayConverter.COLUMN_NAMES));
            }
            // Applies the column widths to the new model, then stores the result, which enables
            // Save.
            owner.configureTableColumns();
            owner.setPathwayData(pathwayData);
        } catch (final InterruptedException ex) {
            // An interrupted wait clears the view and only logs, with no dialog.
            owner.setPathwayData(null);
            KEGGPathwayConverter.LOGGER.log(Level.WARNING, "Failed to download URL: " + url, ex);
        } catch (final ExecutionException ex) {
            owner.setPathwayData(null);
            final Throwable cause = ex.getCause();
            KEGGPathwayConverter.LOGGER.log(Level.WARNING, "Failed to download URL: " + url, cause);
            // The cause type chooses the dialog; InvalidUrlException messages are shown as
            // written, and any other type gets a generic text plus its message.
            if(cause instanceof FileNotFoundException) {
                JOptionPane.showMessageDialog(
                        owner,
                        "The requested URL is not found.",
                        "Not Found",
                        JOptionPane.WARNING_MESSAGE);
            } else if(cause instanceof UnknownHostException) {
                JOptionPane.showMessageDialog(
                        owner,
                        "Your are not connected to the requested server.",
                        "Unknown Host",
                        JOptionPane.WARNING_MESSAGE);
            } else if(cause instanceof ConnectException) {
                JOptionPane.showMessageDialog(
                        owner,
                        "The server you specified isn\u2019t responding.",
                        "Failed to Open URL",
                        JOptionPane.WARNING_MESSAGE);
            } else if(cause instanceof InvalidUrlException) {
                JOptionPane.showMessageDialog(
                        owner,
                        cause.getMessage(),
                        "Invalid URL",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                        owner,
                        "Unexpected error has been occurred.\n" + cause.getMessage(),
                        "Error",
                        JOptionPane.WARNING_MESSAGE);
            }
        } finally {
            // Runs on every path, matching the showMouseInterceptor call in startLoad.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    @Override
    protected PathwayData doInBackground() {
        // Runs on a worker thread; its result or exception is picked up in done.
        return downloadPathway();
    }

    /**
     * Throws the given throwable without declaring it, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the call site, with T as RuntimeException,
        // needs no throws clause while the real throwable propagates; the return type lets callers
        // write throw.
        throw (T) thrown;
    }
}
