/*
 * Holds one pathway entry as an unchangeable name paired with integer x and y coordinates.
 */
package jp.elvera.application.kegg;

final class PathwayItem {

    final String name;

    final int x;

    final int y;

    PathwayItem(final String name, final int x, final int y) {
        super();
        this.name = name;
        this.x = x;
        this.y = y;
    }
}
