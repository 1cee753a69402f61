import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class StockTest {
	static StockFrame sf;
	static StockControl control;

	@BeforeClass
	public static void start() throws Exception {
		Thread main = new Thread(() -> {
			try {
				Stock.main(new String[0]);
			} catch (InterruptedException e) {
			}
		});
		main.setDaemon(true);
		main.start();
		waitFor(() -> SystemTray.isSupported() && SystemTray.getSystemTray().getTrayIcons().length > 0, 10000);
		PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		control = (StockControl) popup.getItem(1).getActionListeners()[0];
		for (Frame f : Frame.getFrames())
			if (f instanceof StockFrame)
				sf = (StockFrame) f;
	}

	static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void frameFollowsPointerAndTrayHasMenu() throws Exception {
		new Robot().mouseMove(200, 300);
		waitFor(() -> {
			Point p = MouseInfo.getPointerInfo().getLocation();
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
		new Thread(() -> about.getActionListeners()[0].actionPerformed(
				new ActionEvent(about, ActionEvent.ACTION_PERFORMED, about.getActionCommand()))).start();
		Dialog[] dialog = new Dialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isVisible() && "關於".equals(((Dialog) w).getTitle()))
					dialog[0] = (Dialog) w;
			return dialog[0] != null;
		}, 5000);
		JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) dialog[0]).getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().contains("版本: 0.1.2"));
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !sf.isVisible(), 5000);
	}
}
