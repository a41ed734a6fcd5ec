/*
 * Holds one downloaded pathway: map name, decoded image, its file extension and the
 * name-coordinate rows.
 */
package jp.elvera.application.kegg;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

final class PathwayData {

    final String name;

    final List<PathwayItem> items = new ArrayList<>();

    Image image;

    String format;

    PathwayData(final String name) {
        super();
        this.name = name;
    }
}
