/*
 * Borderless, black-backed, always-on-top window, hidden at first, that StockControl fills with
 * chart images.
 */
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JRootPane;

public class StockFrame extends JFrame {
	public StockFrame() {
		setTitle("股市資訊速查 v0.1.2");
		setSize(560, 360);
		setUndecorated(true);
		setVisible(false);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		getContentPane().setBackground(new Color(0));

		setAlwaysOnTop(true);
	}

}
