import java.awt.MouseInfo;

public class Stock {
	public static void main(String[] args) throws InterruptedException {
		StockFrame sf = new StockFrame();
		new StockControl(sf);

		// Keep the frame next to the mouse pointer
		while (true) {
			// Sleeping 16 ms between moves gives about sixty position updates per second.
			Thread.sleep(16);
			// The frame is moved on the event thread, where it is also shown and hidden.
			javax.swing.SwingUtilities.invokeLater(() -> sf.setLocation(
					java.awt.MouseInfo.getPointerInfo().getLocation().x + 30,
					java.awt.MouseInfo.getPointerInfo().getLocation().y - 10));

		}
	}

	static void secondaryMain(String[] args) {

	}
}
