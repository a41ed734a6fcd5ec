/*
 * Runs the main window: a URL field, a scrolled pathway image above a Name/X/Y table, and a Save
 * button. Pressing Enter in the field calls startLoad, which blocks the mouse and hands the URL to
 * a background PathwayDownloader. Its done step fills the label and table and calls
 * setPathwayData, which keeps the result and enables Save. The static helpers turn the page URL,
 * the image source, area coordinates and area titles into a map name, a format, points and names.
 * The listeners and workers read and write the package-private textField, imageLabel and table
 * fields directly.
 */
package jp.elvera.application.kegg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Application to convert KEGG pathway into table with MAPs.
 *
 */
public class KEGGPathwayConverter extends JFrame {

    /**
     * Shared with the downloader and saver, which log their failures here.
     */
    static final Logger LOGGER = Logger.getLogger(KEGGPathwayConverter.class.getName());

    private static final String TITLE = "KEGG Pathway Converter";

    /**
     * Placeholder text: the field shows it in gray, and startLoad and the focus listener treat it
     * like an empty field.
     */
    static final String PROMPT = "Input URL and Enter.";

    /**
     * Header for both the on-screen table and the first line of the saved text file;
     * configureTableColumns sets widths for exactly these three columns.
     */
    static final String[] COLUMN_NAMES = new String[] { "Name", "X", "Y" };

    /**
     * Matches a whole unit such as "abc (K1)", capturing "abc" and "K1"; the greedy first group
     * makes the split happen at the last " (" before the closing bracket.
     */
    private static final Pattern NAME_ID_PATTERN = Pattern.compile("^(.+) \\((.+)\\)$");

    JTextField textField;

    JLabel imageLabel;

    JTable table;

    private PathwayData pathwayData;

    private Action saveAction;

    private KEGGPathwayConverter() {
        super(TITLE);
        buildUi();
    }

    /**
     * Used when a URL is given on the command line; loading starts at once, before the frame is
     * packed or shown.
     */
    private KEGGPathwayConverter(final String url) {
        this();
        this.textField.setText(url);
        this.startLoad();
    }

    /**
     * execute KEGGPathwayConverter.
     *
     * @param args
     *            command line arguments
     */
    public static void main(final String[] args) {
        // Everything runs on the event thread, and UI defaults are changed before the frame is
        // built so its components pick them up.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (final ClassNotFoundException | InstantiationException
                    | UnsupportedLookAndFeelException | IllegalAccessException ex) {
                // A look-and-feel failure is only logged, and startup goes on with the default
                // look and feel.
                LOGGER.log(Level.SEVERE, "Failed to initialize Look & Feel.", ex);
            }
            // Modify target font
            final Font menuFont = UIManager.getFont("Menu.font");
            // Replaces every font default with the menu font's family, keeping each entry's own
            // style and size; a bold 12-point entry becomes the menu font at bold 12.
            final Enumeration<Object> keys = UIManager.getDefaults().keys();
            while (keys.hasMoreElements()) {
                final Object key = keys.nextElement();
                final Object value = UIManager.get(key);
                if (value instanceof Font) {
                    final Font f = (Font) value;
                    UIManager.put(key, menuFont.deriveFont(f.getStyle(), f.getSize()));
                }
            }
            UIManager.put("Table.gridColor", new Color(122, 138, 153));

            // Built-in chooser and dialog texts appear in English regardless of the system locale.
            JFileChooser.setDefaultLocale(Locale.ENGLISH);
            JOptionPane.setDefaultLocale(Locale.ENGLISH);

            JFrame app;
            if (0 < args.length) {
                app = new KEGGPathwayConverter(args[0]);
            } else {
                app = new KEGGPathwayConverter();
            }
            app.setDefaultCloseOperation(EXIT_ON_CLOSE);
            app.pack();
            app.setLocationRelativeTo(null);
            app.setVisible(true);
        });
    }

    /**
     * Extract the map parameter from the URL.
     *
     * @param u
     *            URL
     * @return map parameter
     */
    static String getMapParameter(final URL u) {
        // Returned when the URL has no query, or has several pairs and none of them is named map.
        final String defaultValue = "Unknown";
        final String query = u.getQuery();
        if(StringUtils.isEmpty(query)) {
            return defaultValue;
        }
        final String[] queries = query.split("&");
        if(1 == queries.length) {
            return queries[0];
        }
        // With several pairs, takes the value of the first map pair, e.g. "org=x&map=m1" gives
        // "m1".
        return Arrays.stream(queries)
                .map(p -> p.split("="))
                .filter(p -> "map".equals(p[0]))
                .map(p -> p[1])
                .findFirst()
                .orElse(defaultValue);
    }

    /**
     * Extract the image type parameter from the URL.
     *
     * @param imgSrc
     *          image source URL
     * @return image type parameter
     */
    static String getImageExtension(final String imgSrc) {
        // Keeps only the last path segment and drops any query, e.g. "/a/b/map.png?123" gives
        // "map.png" and then "png"; a "?" at the very start of the segment is not cut.
        String fn = imgSrc.substring(imgSrc.lastIndexOf("/") + 1);
        final int qIdx = fn.lastIndexOf("?");
        if(0 < qIdx) {
            fn = fn.substring(0, qIdx);
        }
        return FilenameUtils.getExtension(fn);
    }

    /**
     * Extract the x and y coordinates from the string to be defined for the first point in the shape.
     *
     * @param str
     *         String containing x and y coordinates
     * @return shape coordinates
     */
    static Point parseFirstPoint(final String str) {
        // Returns null for empty text or fewer than two values; a non-numeric value makes
        // Integer.parseInt throw.
        if(StringUtils.isEmpty(str)) {
            return null;
        }
        final String[] coords = str.split(",");
        if(coords.length < 2) {
            return null;
        }
        // Takes the first pair, e.g. "10,20,30,40" gives (10, 20).
        return new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
    }

    /**
     * Extract the x and y coordinates from the string to be defined for the last point in the shape.
     *
     * @param str
     *         String containing x and y coordinates
     * @return shape coordinates
     */
    static Point parseLastPoint(final String str) {
        if(StringUtils.isEmpty(str)) {
            return null;
        }
        final String[] coords = str.split(",");
        final int len = coords.length;
        if(len < 2) {
            return null;
        }
        // Takes the final pair, e.g. "1,2,3,4,5,6" gives (5, 6).
        return new Point(Integer.parseInt(coords[len - 2]), Integer.parseInt(coords[len - 1]));
    }

    /**
     * Extract the names included in the title.
     *
     * @param title
     *         title string to contain name and ID
     * @return names
     */
    static Set<String> parseTitleNames(final String title) {
        // The linked set keeps first-seen order and drops repeats; an empty title yields an empty
        // set, so that area adds no rows.
        final Set<String> set = new LinkedHashSet<>();
        if(StringUtils.isEmpty(title)) {
            return set;
        }
        // Splits on comma-space, e.g. "abc (K1), def" gives "abc", "K1" and "def"; a unit without
        // a bracketed part is added whole.
        Arrays.stream(title.split(", ")).forEach(unit -> {
            final String u = unit.trim();
            final Matcher m = NAME_ID_PATTERN.matcher(u);
            if(m.matches()) {
                set.add(m.group(1));
                set.add(m.group(2));
            } else {
                set.add(u);
            }
        });
        return set;
    }

    /**
     * The placeholder color is set by hand here because the document listener that normally keeps
     * it current is only added at the end.
     */
    private void buildUi() {
        setIconImage(Toolkit.getDefaultToolkit().createImage(
                this.getClass().getClassLoader().getResource("icons/p.png")));

        final JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        setContentPane(contentPane);
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Starts with the prompt selected and shown in gray.
        textField = new JTextField(PROMPT);
        contentPane.add(textField, BorderLayout.NORTH);
        textField.selectAll();
        updatePlaceholderColor();

        // Image on top, table below; a resize weight of 0.5 shares extra height evenly between
        // them.
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        contentPane.add(splitPane);
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(1);
        splitPane.setResizeWeight(0.5);
        splitPane.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        splitPane.setBackground(new Color(180, 180, 180));

        // The label shows the image centered, with a crosshair cursor and the coordinate tooltip
        // from CoordinateMouseListener.
        imageLabel = new PathwayImageLabel(this);
        final JScrollPane imageScroll = new JScrollPane(imageLabel);
        splitPane.setTopComponent(imageScroll);
        imageScroll.setPreferredSize(new Dimension(400, 200));
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        imageLabel.setOpaque(true);
        imageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // Starts with headers only; the downloader and setPathwayData later replace this model.
        table = new DefaultTable(new DefaultTableModel(COLUMN_NAMES, 0));
        final JScrollPane tableScroll = new JScrollPane(table);
        splitPane.setBottomComponent(tableScroll);
        tableScroll.setPreferredSize(new Dimension(400, 200));

        table.setShowGrid(true);
        table.setShowVerticalLines(true);
        table.setShowHorizontalLines(true);
        configureTableColumns();

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 2, 2));
        contentPane.add(buttons, BorderLayout.SOUTH);
        // Save starts disabled and is enabled by setPathwayData once a pathway is loaded.
        saveAction = new SaveAction(this);
        buttons.add(new JButton(saveAction));

        registerListeners();
    }

    /**
     * Each setModel call in this code is followed by this, so the 280/60/60 widths are applied to
     * the new columns; auto-resize is off while the widths are set, then all columns share later
     * resizes.
     */
    final void configureTableColumns() {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final TableColumnModel model = table.getColumnModel();
        model.getColumn(0).setPreferredWidth(280);
        model.getColumn(1).setPreferredWidth(60);
        model.getColumn(2).setPreferredWidth(60);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    private void registerListeners() {
        // Enter in the field starts a load; the other listeners keep the placeholder, its color,
        // the coordinate tooltip and the initial focus in step.
        textField.addActionListener(e -> startLoad());
        textField.addFocusListener(new PlaceholderFocusListener(this));
        textField.getDocument().addDocumentListener(new UrlDocumentListener(this));
        imageLabel.addMouseMotionListener(new CoordinateMouseListener(this));
        addComponentListener(new FocusOnShowListener(this));
    }

    /**
     * Gray only while the text is exactly the prompt; any other text, including empty, is black.
     */
    final void updatePlaceholderColor() {
        if(StringUtils.equals(textField.getText(), PROMPT)) {
            textField.setForeground(Color.GRAY);
        } else {
            textField.setForeground(Color.BLACK);
        }
    }

    /**
     * Reads and trims the field; an empty value or the untouched prompt does nothing.
     */
    private void startLoad() {
        String url = textField.getText();
        if(null != url) {
            url = url.trim();
        }
        if(StringUtils.isEmpty(url) || StringUtils.equals(url, PROMPT)) {
            return;
        }
        // The mouse interceptor blocks input until the downloader's done step hides it in a
        // finally block, on success and failure alike.
        FrameworkComponentUtilities.showMouseInterceptor(this);
        new PathwayDownloader(this, url).execute();
    }

    final PathwayData getPathwayData() {
        return pathwayData;
    }

    /**
     * Called last by the downloader, with null after a failure; Save is enabled only for a
     * non-null value.
     */
    void setPathwayData(final PathwayData pathwayData) {
        this.pathwayData = pathwayData;
        saveAction.setEnabled(null != pathwayData);
        // On null the image and table are cleared too, so the window keeps nothing from an earlier
        // load.
        if(!saveAction.isEnabled()) {
            imageLabel.setIcon(null);
            table.setModel(new PathwayTableModel(new Object[0][0], COLUMN_NAMES));
            configureTableColumns();
        }
    }
}
