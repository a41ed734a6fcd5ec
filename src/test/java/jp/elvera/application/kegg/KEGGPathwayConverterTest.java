/*
 * Drives the converter end to end through its main method and Swing window, against pages served
 * from local folders by the JDK's built-in HTTP server, and also checks its static parsing helpers
 * directly. One stub server is started once and shared by every test, and each test disposes every
 * window afterwards. Swing state is read only inside onEdt, and waitFor polls such checks until
 * background loads finish or a dialog appears. Components are located by walking the container
 * tree with find.
 */
package jp.elvera.application.kegg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class KEGGPathwayConverterTest {

    /**
     * Expected rows as name, x and y joined by tabs; names sharing one position, such as HK1 and
     * 3098 at 40,30, each get their own row.
     */
    static final List<String> STUB_ROWS = Arrays.asList(
            "HK1\t40\t30", "3098\t40\t30", "HK2\t40\t30", "3099\t40\t30",
            "D-Glucose\t240\t45", "C00031\t240\t45", "Pyruvate\t60\t180");

    static HttpServer stub;

    static String stubUrl;

    @TempDir
    Path temp;

    @BeforeAll
    static void serveStub() throws IOException {
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        stub = serve(Paths.get("stubs/kegg"));
        // The port is only known after binding, because serve asks for port 0; the query after '?'
        // names the map, map00010.
        stubUrl = "http://127.0.0.1:" + stub.getAddress().getPort() + "/kegg-bin/show_pathway.html?map00010";
    }

    @AfterAll
    static void stopStub() {
        stub.stop(0);
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window keeps a frame or dialog left by one test from being found by
        // start() or dialog() in the next.
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    @Test
    void startsEmptyWindowWithPrompt() throws Exception {
        final KEGGPathwayConverter app = start();
        onEdt(() -> {
            assertEquals("KEGG Pathway Converter", app.getTitle());
            assertEquals(KEGGPathwayConverter.PROMPT, app.textField.getText());
            assertEquals(Color.GRAY, app.textField.getForeground());
            assertEquals(0, app.table.getRowCount());
            assertFalse(saveButton(app).isEnabled());
            // Calls the placeholder listener directly instead of moving focus, so the check does
            // not depend on the window getting real focus.
            final FocusListener placeholder = Arrays.stream(app.textField.getFocusListeners())
                    .filter(l -> l instanceof PlaceholderFocusListener).findFirst().get();
            placeholder.focusGained(new FocusEvent(app.textField, FocusEvent.FOCUS_GAINED));
            assertEquals("", app.textField.getText());
            // With the prompt cleared, submitting must leave the glass pane hidden and, as checked
            // below, no pathway data loaded.
            app.textField.postActionEvent();
            assertFalse(app.getGlassPane().isVisible());
            placeholder.focusLost(new FocusEvent(app.textField, FocusEvent.FOCUS_LOST));
            assertEquals(KEGGPathwayConverter.PROMPT, app.textField.getText());
            assertNull(app.getPathwayData());
            return null;
        });
    }

    @Test
    void loadsPathwayGivenAsArgument() throws Exception {
        final KEGGPathwayConverter app = start(stubUrl);
        waitFor(() -> null != app.getPathwayData());
        onEdt(() -> {
            assertEquals(STUB_ROWS, rows(app));
            // 320 is the width of the stub map image.
            assertEquals(320, app.imageLabel.getIcon().getIconWidth());
            assertTrue(saveButton(app).isEnabled());
            // A mouse move at 12,34 over the image must set the tooltip to those coordinates.
            app.imageLabel.dispatchEvent(new MouseEvent(app.imageLabel, MouseEvent.MOUSE_MOVED, 0, 0, 12, 34, 0, false));
            assertEquals("12 34", app.imageLabel.getToolTipText());
            return null;
        });
    }

    @Test
    void failedLoadsWarnAndClearView() throws Exception {
        // The img src names the HTML page itself rather than an image.
        Files.write(temp.resolve("noimage.html"), "<img usemap='#m' src='noimage.html'><map name='m'></map>".getBytes());
        // Points at a real PNG, but under a name with no extension, which getImageExtension turns
        // into an empty string.
        Files.write(temp.resolve("format.html"), "<img usemap='#m' src='map00010'><map name='m'></map>".getBytes());
        Files.copy(Paths.get("stubs/kegg/pathway/map00010.png"), temp.resolve("map00010"));
        final HttpServer pages = serve(temp);
        final int closedPort;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so connecting there fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        final String pagesUrl = "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
        // Each case pairs a URL with the title of the warning dialog it must raise; the reserved
        // .invalid domain never resolves.
        final String[][] cases = {
            { "http://127.0.0.1:" + closedPort + "/kegg-bin/show_pathway?map00010", "Failed to Open URL" },
            { "http://kegg.invalid/kegg-bin/show_pathway?map00010", "Unknown Host" },
            { pagesUrl + "noimage.html?map00010", "Invalid URL" },
            { pagesUrl + "format.html?map00010", "Invalid URL" },
        };
        try {
            // Starting on the good stub page means the first failure must also clear an already
            // loaded view.
            final KEGGPathwayConverter app = start(stubUrl);
            for(final String[] c : cases) {
                // Waits for the previous load to end before typing the next URL.
                waitFor(() -> !app.getGlassPane().isVisible());
                onEdt(() -> {
                    app.textField.setText(c[0]);
                    app.textField.postActionEvent();
                    return null;
                });
                waitFor(() -> null != dialog());
                // The URL is passed as the assertion message, so a failure names its case.
                assertEquals(c[1], onEdt(() -> {
                    assertNull(app.getPathwayData());
                    assertNull(app.imageLabel.getIcon());
                    assertEquals(0, app.table.getRowCount());
                    assertFalse(saveButton(app).isEnabled());
                    final JDialog dialog = dialog();
                    // Disposing the dialog lets the next waitFor detect the next case's dialog
                    // instead of this one.
                    dialog.dispose();
                    return dialog.getTitle();
                }), c[0]);
            }
        } finally {
            pages.stop(0);
        }
    }

    @Test
    void savesImageAndTableIntoNewFolder() throws Exception {
        final KEGGPathwayConverter app = start(stubUrl);
        waitFor(() -> null != app.getPathwayData());
        // invokeLater, not onEdt, because the click opens a modal dialog that blocks until it
        // closes, so invokeAndWait would hang.
        SwingUtilities.invokeLater(() -> saveButton(app).doClick());
        waitFor(() -> null != dialog());
        // Neither new nor new/map00010 exists yet, so saving must create both levels.
        final File folder = new File(temp.toFile(), "new/map00010");
        onEdt(() -> {
            final JFileChooser chooser = (JFileChooser) find(dialog(), c -> c instanceof JFileChooser);
            assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
            assertEquals("map00010", ((BasicFileChooserUI) chooser.getUI()).getFileName());
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> !app.getGlassPane().isVisible());
        final List<String> lines = new ArrayList<>(STUB_ROWS);
        // The text file has a tab-separated header above the same rows the table shows.
        lines.add(0, "Name\tX\tY");
        assertEquals(lines, Files.readAllLines(new File(folder, "map00010.txt").toPath()));
        assertEquals(320, ImageIO.read(new File(folder, "map00010.png")).getWidth());
    }

    @Test
    void mapParameterIsTheQueryOrItsMapValue() throws Exception {
        // A query without '=' is taken whole; with key=value pairs only the map value counts, and
        // no map value or no query gives Unknown.
        assertEquals("map00010", KEGGPathwayConverter.getMapParameter(new URL("https://www.kegg.jp/kegg-bin/show_pathway?map00010")));
        assertEquals("map00020", KEGGPathwayConverter.getMapParameter(new URL("http://h/show_pathway?org=hsa&map=map00020")));
        assertEquals("Unknown", KEGGPathwayConverter.getMapParameter(new URL("http://h/show_pathway?org=hsa&id=1")));
        assertEquals("Unknown", KEGGPathwayConverter.getMapParameter(new URL("http://h/show_pathway")));
    }

    @Test
    void imageExtensionIgnoresPathAndQuery() {
        // Only the text after the last dot of the file name counts, with the query dropped; no dot
        // gives an empty string.
        assertEquals("png", KEGGPathwayConverter.getImageExtension("/kegg/pathway/map.d/map00010.png?1234"));
        assertEquals("gif", KEGGPathwayConverter.getImageExtension("map00010.gif"));
        assertEquals("", KEGGPathwayConverter.getImageExtension("/kegg/pathway/map00010"));
    }

    @Test
    void pointsAreTheFirstOrLastPairOfCoords() {
        // Coordinates are read as x,y pairs; fewer than two numbers gives null.
        assertEquals(new Point(1, 2), KEGGPathwayConverter.parseFirstPoint("1,2,3,4,5,6"));
        assertEquals(new Point(5, 6), KEGGPathwayConverter.parseLastPoint("1,2,3,4,5,6"));
        assertNull(KEGGPathwayConverter.parseFirstPoint(""));
        assertNull(KEGGPathwayConverter.parseLastPoint(""));
        assertNull(KEGGPathwayConverter.parseFirstPoint("7"));
        assertNull(KEGGPathwayConverter.parseLastPoint("7"));
    }

    @Test
    void titleNamesSplitNameAndIdOnce() {
        // Each 'name (id)' item yields the name and then the id, and the repeated K00844 appears
        // once; surrounding spaces are trimmed and null gives an empty result.
        assertEquals(Arrays.asList("HK1", "K00844", "HK2"),
                new ArrayList<>(KEGGPathwayConverter.parseTitleNames("HK1 (K00844), HK2 (K00844)")));
        assertEquals(Arrays.asList("Glycolysis / Gluconeogenesis"),
                new ArrayList<>(KEGGPathwayConverter.parseTitleNames(" Glycolysis / Gluconeogenesis ")));
        assertTrue(KEGGPathwayConverter.parseTitleNames(null).isEmpty());
    }

    @Test
    void areaShapeKnowsRectCircleAndPolyOnly() {
        assertEquals(AreaShape.RECT, AreaShape.fromShape("rect"));
        assertEquals(AreaShape.CIRCLE, AreaShape.fromShape("circle"));
        assertEquals(AreaShape.POLY, AreaShape.fromShape("poly"));
        // Any shape other than the three gives null, including default.
        assertNull(AreaShape.fromShape("default"));
    }

    /**
     * Serves any request path as a file under root after stripping the leading slash; the query is
     * ignored, so show_pathway.html?map00010 reads show_pathway.html.
     */
    static HttpServer serve(final Path root) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final byte[] body = Files.readAllBytes(root.resolve(exchange.getRequestURI().getPath().substring(1)));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static KEGGPathwayConverter start(final String... args) throws Exception {
        KEGGPathwayConverter.main(args);
        // Frames disposed by earlier tests can still be listed by getFrames, so only a displayable
        // one is taken.
        return onEdt(() -> (KEGGPathwayConverter) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof KEGGPathwayConverter && f.isDisplayable()).findFirst().get());
    }

    static List<String> rows(final KEGGPathwayConverter app) {
        final List<String> rows = new ArrayList<>();
        for(int r = 0; r < app.table.getRowCount(); r++) {
            rows.add(app.table.getValueAt(r, 0) + "\t" + app.table.getValueAt(r, 1) + "\t" + app.table.getValueAt(r, 2));
        }
        return rows;
    }

    static JButton saveButton(final KEGGPathwayConverter app) {
        // The save button is recognised by its SaveAction, not by its label.
        return (JButton) find(app, c -> c instanceof JButton && ((JButton) c).getAction() instanceof SaveAction);
    }

    static JDialog dialog() {
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
    }

    /**
     * Depth-first search that tests a component before its children and returns the first match,
     * or null.
     */
    static Component find(final Container container, final Predicate<Component> wanted) {
        for(final Component c : container.getComponents()) {
            if(wanted.test(c)) {
                return c;
            }
            if(c instanceof Container) {
                final Component found = find((Container) c, wanted);
                if(null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs call on the event dispatch thread and waits; task.get rethrows any failure there,
     * assertion errors included, wrapped in an ExecutionException.
     */
    static <T> T onEdt(final Callable<T> call) throws Exception {
        final FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 20 seconds, each check on the event dispatch thread, and
        // fails with timed out after that.
        final long end = System.currentTimeMillis() + 20000;
        while(!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
