/*
 * Maps the shape attribute of an image-map area to the three shapes the downloader reads.
 */
package jp.elvera.application.kegg;

enum AreaShape {

    CIRCLE, RECT, POLY;

    static AreaShape fromShape(final String shape) {
        switch(shape) {
            case "circle": return CIRCLE;
            case "rect": return RECT;
            case "poly": return POLY;
            // Unknown or differently cased values give null, and the downloader skips those areas.
            default: return null;
        }
    }
}
