import java.awt.MouseInfo;

import javax.swing.SwingUtilities;

public class Stock {
	public static void main(String[] args) throws InterruptedException {
		StockFrame sf = new StockFrame();
		new StockControl(sf);

		// Keep the frame next to the mouse pointer
		while (true) {
			// Sleeping 16 ms between moves gives about sixty position updates per second.
			Thread.sleep(16);
			// The frame is moved on the event thread, where it is also shown and hidden.
			SwingUtilities.invokeLater(() -> sf.setLocation(
					MouseInfo.getPointerInfo().getLocation().x + 30,
					MouseInfo.getPointerInfo().getLocation().y - 10));

		}
	}

	static void secondaryMain(String[] args) {

	}
}
