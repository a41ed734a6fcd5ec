/*
 * Passes a row array and column names straight to DefaultTableModel, adding no behaviour of its
 * own.
 */
package jp.elvera.application.kegg;

import javax.swing.table.DefaultTableModel;

final class PathwayTableModel extends DefaultTableModel {

    PathwayTableModel(final Object[][] rows, final String[] columnNames) {
        super(rows, columnNames);
    }
}
