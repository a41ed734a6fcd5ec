/*
 * Wraps a JTable around the given model, keeping all of JTable's behaviour unchanged.
 */
package jp.elvera.framework.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table of the framework.
 *
 */
public class DefaultTable extends JTable {

    public DefaultTable(final TableModel model) {
        super(model);
    }
}
