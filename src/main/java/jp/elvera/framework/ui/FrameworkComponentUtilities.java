package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Utilities for the components of the framework.
 *
 */
public final class FrameworkComponentUtilities {

    /**
     * Holds only the pane shown last, so hiding acts on that one alone.
     */
    private static Component interceptor;

    private FrameworkComponentUtilities() {
        super();
    }

    /**
     * Show the wait cursor over the frame and intercept its mouse events until the interceptor is hidden.
     *
     * @param frame
     *            frame to intercept
     */
    public static void showMouseInterceptor(final JFrame frame) {
        final JPanel glassPane = new JPanel();
        // Not opaque, so the frame stays visible beneath the wait cursor.
        glassPane.setOpaque(false);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // An empty listener still makes the pane take the mouse events, so they never reach the
        // components below.
        glassPane.addMouseListener(new MouseAdapter() { });
        frame.setGlassPane(glassPane);
        glassPane.setVisible(true);
        interceptor = glassPane;
    }

    /**
     * Hide the interceptor shown last, giving the mouse events back to the frame.
     */
    public static void hideMouseInterceptor() {
        if(null != interceptor) {
            interceptor.setVisible(false);
            interceptor = null;
        }
    }
}
