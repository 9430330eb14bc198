package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings window for large datasets. Its one toggle is param.TOOLARGE (the ln(0) check): the
 * enabled state of the check label is the setting, and keep writes it back. showWindow fills
 * gMain.largeWindow, which must already exist when it is called.
 */
public class gLarge extends JFrame {
	static JPanel panel;
	static JPanel buttonPanel;
	// buttons
	static JLabel keep, cancel;
	// title and toggle
	static JLabel title, check;
	// button graphics
	static ImageIcon keepb, keepw, keepy, cancelb, cancelw, cancely;
	// toggle graphics (enabled - disabled)
	static ImageIcon checkw, checkb;

	static void showWindow() {
		panel = new JPanel();
		panel.setBackground(gSettings.bgc2);
		buttonPanel = new JPanel();
		buttonPanel.setBackground(gSettings.bgc2);
		checkw = new ImageIcon("images/SPenabled.gif");
		checkb = new ImageIcon("images/SPdisabled.gif");

		// common button images
		keepb = new ImageIcon("images/confirmb.gif");
		keepw = new ImageIcon("images/confirmw.gif");
		keepy = new ImageIcon("images/confirmy.gif");
		cancelb = new ImageIcon("images/cancelb.gif");
		cancely = new ImageIcon("images/cancely.gif");
		cancelw = new ImageIcon("images/cancelw.gif");
		keep = new JLabel(keepb);
		cancel = new JLabel(cancelb);

		title = new JLabel("Large Datasets");
		title.setFont(gSettings.titleFont1);
		title.setForeground(gSettings.titleColor1);
		check = new JLabel("Check ln(0)", checkw, JLabel.LEFT);
		check.setDisabledIcon(checkb);
		check.setFont(gSettings.font);
		check.setForeground(gSettings.fgctext);
		if (!param.TOOLARGE) check.disable();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.insets = new Insets(0,0,10,0); gbl.setConstraints(title, gbc);
		gbc.gridy = 1; gbc.insets = new Insets(0,0,0,0); gbc.anchor = GridBagConstraints.WEST; gbl.setConstraints(check, gbc);
		gbc.gridy = 2; gbc.anchor = GridBagConstraints.CENTER; gbc.insets = new Insets(10,0,0,0); gbl.setConstraints(buttonPanel, gbc);
		buttonPanel.add(keep); buttonPanel.add(cancel);
		panel.setLayout(gbl);
		panel.add(title); panel.add(check); panel.add(buttonPanel);
		gMain.largeWindow.getContentPane().add(panel);
		gMain.largeWindow.setLocation(100,125);
		gMain.largeWindow.setResizable(true);
		gMain.largeWindow.setTitle("Large Datasets Settings");
		gMain.largeWindow.pack();
		// enlarge the packed window slightly
		gMain.largeWindow.setSize(gMain.largeWindow.getWidth()+20, gMain.largeWindow.getHeight()+20);
		gMain.largeWindow.setVisible(true);

		check.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Labels get mouse events even while disabled, which is how the toggle turns back on.
				if (check.isEnabled()) check.disable();
				else check.enable();
				panel.updateUI();
			}
		});
		keep.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {keep.setIcon(keepw);}
			public void mouseEntered(MouseEvent e) {keep.setIcon(keepy);}
			public void mouseExited(MouseEvent e) {keep.setIcon(keepb);}
			// Commits on release, not on press.
			public void mouseReleased(MouseEvent e) {
				keep.setIcon(keepy);
				// keepSettings reads the check label, which makeAllNull clears.
				keepSettings();
				makeAllNull();
				System.gc();
				gLog.logT.append("Large Datasets settings modified.\n");
				gMain.largeWindow.dispose();
				gMain.largeWindow=null;
			}
		});
		cancel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {cancel.setIcon(cancelw);}
			public void mouseEntered(MouseEvent e) {cancel.setIcon(cancely);}
			public void mouseExited(MouseEvent e) {cancel.setIcon(cancelb);}
			// Cancel writes nothing to param.
			public void mouseReleased(MouseEvent e) {
				cancel.setIcon(cancely);
				makeAllNull();
				System.gc();
				gMain.largeWindow.dispose();
				gMain.largeWindow=null;
			}
		});
		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				makeAllNull();
				System.gc();
				((Window) e.getSource()).dispose();
				gMain.largeWindow=null;
			}
			// Losing focus pulls focus back and beeps. This keeps the user in this window until it
			// is closed.
			public void windowDeactivated(WindowEvent e) {
				((Window) e.getSource()).requestFocus();
				Toolkit.getDefaultToolkit().beep();
			}
		};
		gMain.largeWindow.addWindowListener(wl);
	}
	static void keepSettings() {
		param.TOOLARGE = check.isEnabled();
	}
	/**
	 * Drops every static reference so the images and components can be collected. showWindow must
	 * run again before any of them is used.
	 */
	static void makeAllNull() {
		buttonPanel=null;panel=null;title=null;check=null;cancel=null;keep=null;
		cancely=null;cancelw=null;cancelb=null;keepy=null;keepw=null;keepb=null;
		checkw=null;checkb=null;
	}
}
