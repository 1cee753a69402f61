/*
 * Watches the system clipboard and, when copied text looks like a 4- or 6-character stock id,
 * downloads that id's chart image and shows it in the frame for about 4.5 seconds. The constructor
 * takes clipboard ownership, so each later copy by another program triggers lostOwnership, which
 * reclaims ownership, reads the text and calls isIDExist and then getStockData. The tray checkbox
 * toggles the shared active flag that gates this lookup. The timer and the about and exit items
 * all go through actionPerformed, which hides the frame and stops the timer.
 */
import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class StockControl extends Thread implements ClipboardOwner,
		ActionListener, ItemListener
{
	public StockFrame sf;
	public Clipboard sysClipBoard;
	public Transferable clipcontent;
	private TrayIcon trayIcon;
	private SystemTray tray = null;
	private final Image image = Toolkit.getDefaultToolkit().getImage(
			"Taiwan-icon.png");
	public PopupMenu popup = new PopupMenu();
	public CheckboxMenuItem optionItem = null;
	public MenuItem aboutItem = null;
	public MenuItem exitItem = null;
	/**
	 * Set from the tray checkbox; when false, copied text is ignored but clipboard ownership is
	 * still taken back.
	 */
	public boolean active;
	Timer timer;
	JLabel label = new JLabel();
	
	Image chart;

	public StockControl(StockFrame sf)
	{
		this.sf = sf;
		active = true;
		// Fires actionPerformed 4.5 s after a chart is shown, which hides it and stops the timer,
		// so each chart gets one firing.
		timer = new Timer(4500, this);
		sysClipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipcontent = sysClipBoard.getContents(null);
		// Owning the clipboard with its current contents makes the next copy by another program
		// call lostOwnership.
		sysClipBoard.setContents(clipcontent, this);
		if (SystemTray.isSupported())
		{
			tray = SystemTray.getSystemTray();
			setMenu();

			trayIcon = new TrayIcon(image, "股市資訊速查", popup);
			trayIcon.setImageAutoSize(true);
			try
			{
				tray.add(trayIcon);
			} catch (AWTException e)
			{
			}
		} else
		{
			JOptionPane.showMessageDialog(null, "系統不支援縮小");
		}

	}

	private void setMenu()
	{
		optionItem = new CheckboxMenuItem("啟動/停止");
		optionItem.setState(true);
		aboutItem = new MenuItem("關於");
		exitItem = new MenuItem("離開");

		popup.add(optionItem);
		popup.add(aboutItem);
		popup.addSeparator();
		popup.add(exitItem);

		optionItem.addItemListener(this);
		aboutItem.addActionListener(this);
		exitItem.addActionListener(this);

	}

	public void actionPerformed(ActionEvent e)
	{

		String actionCommand = e.getActionCommand();
		if ("關於".equals(actionCommand))
		{
			JOptionPane.showMessageDialog(null,
					"作者: example-author \n版本: 0.1.2 \nBUG回報PTT站內信 ID: exampleuser",
					"關於", JOptionPane.INFORMATION_MESSAGE);
		} else if ("離開".equals(actionCommand))
		{
			System.exit(0);
		}
		// Timer events carry neither menu label, so they fall through to here, as does the about
		// item once its dialog closes.
		sf.setVisible(false);
		timer.stop();

	}

	public void itemStateChanged(ItemEvent e)
	{
		if (optionItem.getState())
			active = true;
		else
			active = false;

	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{

		// Take the clipboard back so the next copy notifies us again
		for (int tries = 1;; tries++)
			try
			{
				// Waits briefly before each try, since the new owner may still hold the clipboard.
				Thread.sleep(20);
				clipcontent = clipboard.getContents(null);
				clipboard.setContents(clipcontent, this);
				break;
			} catch (Exception e)
			{
				// Still held: try again, and after a second give up on this copy.
				if (tries == 50)
					return;
			}

		try
		{

			if (clipcontent.isDataFlavorSupported(DataFlavor.stringFlavor)
					&& active)
			{
				String clipData = (String) clipcontent
						.getTransferData(DataFlavor.stringFlavor);

				// Only trimmed lengths of 4 or 6 are looked up, e.g. " 2330 " trims to 4 and is
				// checked, while "23301" (length 5) is skipped.
				if ((clipData.trim().length() == 6 || clipData.trim().length() == 4))
				{
					if (isIDExist(clipData.trim()))
						getStockData(clipData.trim());
				}
			}

		} catch (Exception e)
		{

		}

	}

	public void getStockData(String id)
	{
		try
		{
			URL url = new URL("http://tw.chart.finance.yahoo.com/b?s=" + id);
			chart = ImageIO.read(url);
			label.setIcon(new ImageIcon(chart));
			sf.getContentPane().add(label);
			sf.setVisible(true);
			// Restarting on each new chart gives it a full 4.5 s before actionPerformed hides it.
			timer.stop();
			timer.restart();
		} catch (Exception e)
		{
		}

	}

	/**
	 * An id counts as existing when its chart URL decodes to an image; an undecodable response
	 * gives null and a failed read throws IOException, both yielding false.
	 */
	public boolean isIDExist(String id)
	{

		try
		{
			URL url = new URL("http://tw.chart.finance.yahoo.com/b?s=" + id);
			Image i = ImageIO.read(url);
			if (i != null)
				return true;
			else
				return false;

		} catch (IOException e)
		{
			return false;
		}

	}

}
