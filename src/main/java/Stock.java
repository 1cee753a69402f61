import java.awt.MouseInfo;

public class Stock {
	public static void main(String[] args) throws InterruptedException {
		StockFrame sf = new StockFrame();
		new StockControl(sf);

		// Keep the frame next to the mouse pointer
		while (true) {
			// Sleeping 16 ms between moves gives about sixty position updates per second.
			Thread.sleep(16);
			sf.setLocation(
					java.awt.MouseInfo.getPointerInfo().getLocation().x + 30,
					java.awt.MouseInfo.getPointerInfo().getLocation().y - 10);

		}
	}

	static void secondaryMain(String[] args) {

	}
}
