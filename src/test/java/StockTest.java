/*
 * Runs the tray program end to end. A child JVM serves charts on port 8089, and the HTTP proxy
 * properties send this JVM's plain HTTP requests to it. The program's main runs on a daemon thread
 * until a tray icon appears. The tests then reach the StockControl behind the tray menu and the
 * StockFrame window, change the system clipboard, and check when the frame shows, where it sits
 * and what it holds. Each test starts only after the frame is hidden, so a test must leave it
 * hidden within six seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StockTest {
	static StockFrame sf;
	static StockControl control;
	static Process chartServer;

	@BeforeClass
	public static void start() throws Exception {
		// Runs the stub as a single source file with this JVM's own launcher, so the working
		// directory must be the one that holds stubs/.
		chartServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChartServer.java", "8089")
				.inheritIO().start();
		// A successful TCP connect means the stub is listening; the 30 seconds leave time for the
		// launcher to compile the source.
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", 8089)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 30000);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8089");
		Thread main = new Thread(() -> {
			try {
				Stock.main(new String[0]);
			} catch (InterruptedException e) {
			}
		});
		// As a daemon, this thread never keeps the test JVM alive after the tests end.
		main.setDaemon(true);
		main.start();
		waitFor(() -> SystemTray.isSupported() && SystemTray.getSystemTray().getTrayIcons().length > 0, 10000);
		PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		// The tests read and drive this listener's fields directly: clipcontent, optionItem,
		// aboutItem and label.
		control = (StockControl) popup.getItem(1).getActionListeners()[0];
		for (Frame f : Frame.getFrames())
			if (f instanceof StockFrame)
				sf = (StockFrame) f;
	}

	@AfterClass
	public static void stop() {
		chartServer.destroy();
	}

	@Before
	public void frameHidden() throws InterruptedException {
		waitFor(() -> !sf.isVisible(), 6000);
	}

	// Copies as another program would, and returns once the program has taken the clipboard back and handled the text.
	static void copy(String text) throws Exception {
		// Compares by identity, so copying the same text twice still counts as a new copy once a
		// fresh Transferable is stored.
		Transferable before = control.clipcontent;
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		waitFor(() -> control.clipcontent != before, 5000);
		// The empty task returns only after events already queued on the event thread have run, so
		// the frame's visibility reflects the handled text.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static void tick(boolean state) {
		control.optionItem.setState(state);
		// AWT's setState fires no ItemEvent, so the event is handed to the first item listener by
		// hand.
		control.optionItem.getItemListeners()[0].itemStateChanged(new ItemEvent(control.optionItem,
				ItemEvent.ITEM_STATE_CHANGED, control.optionItem, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// Checked before each 50 ms sleep; a timeout fails the calling test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void frameFollowsPointerAndTrayHasMenu() throws Exception {
		new Robot().mouseMove(200, 300);
		waitFor(() -> {
			Point p = MouseInfo.getPointerInfo().getLocation();
			// With the pointer at (200,300), the frame must reach (230,290).
			return sf.getLocation().equals(new Point(p.x + 30, p.y - 10));
		}, 2000);
		PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		assertEquals("啟動/停止", popup.getItem(0).getLabel());
		assertEquals("關於", popup.getItem(1).getLabel());
		assertEquals("離開", popup.getItem(3).getLabel());
	}

	@Test
	public void aboutShowsVersionAndHidesFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> sf.setVisible(true));
		MenuItem about = control.aboutItem;
		// Runs off this thread because the action may block while its dialog is open; the loop
		// below finds that dialog by its title.
		new Thread(() -> about.getActionListeners()[0].actionPerformed(
				new ActionEvent(about, ActionEvent.ACTION_PERFORMED, about.getActionCommand()))).start();
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && "關於".equals(((JDialog) w).getTitle()))
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		}, 5000);
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().contains("版本: 0.1.2"));
		// Setting the value closes the dialog as OK would, after which the frame must hide.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !sf.isVisible(), 5000);
	}

	@Test
	public void copiedCodeShowsChartForFourAndAHalfSeconds() throws Exception {
		// The surrounding spaces must not stop the code from showing.
		copy(" 2330 ");
		long shown = System.currentTimeMillis();
		assertTrue(sf.isVisible());
		// 512 is the stub chart's width, so the icon came from the stub.
		assertEquals(512, control.label.getIcon().getIconWidth());
		waitFor(() -> !sf.isVisible(), 6000);
		assertTrue(System.currentTimeMillis() - shown > 4000);
		copy("006208");
		assertTrue(sf.isVisible());
		// The copying program still holds the clipboard at the first read.
		Clipboard held = new Clipboard("held") {
			int reads;

			public synchronized Transferable getContents(Object requestor) {
				if (reads++ == 0)
					throw new IllegalStateException("held");
				return super.getContents(requestor);
			}
		};
		held.setContents(new StringSelection("2317"), null);
		// Calls the ownership callback directly, as the system would.
		SwingUtilities.invokeAndWait(() -> control.lostOwnership(held, null));
		// Only a second read returns this text, so the handler must retry after the first read
		// throws.
		assertEquals("2317", control.clipcontent.getTransferData(DataFlavor.stringFlavor));
	}

	@Test
	public void onlyTickedListedCodesOfFourOrSixCharactersShow() throws Exception {
		copy("00878");
		assertFalse("listed, but five characters", sf.isVisible());
		copy("9999");
		assertFalse("not listed", sf.isVisible());
		tick(false);
		copy("2317");
		assertFalse("unticked", sf.isVisible());
		tick(true);
		copy("2317");
		assertTrue(sf.isVisible());
	}
}
