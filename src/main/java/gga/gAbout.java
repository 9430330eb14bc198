/*
 * Builds and shows an about box: a column of text labels laid out with a grid-bag layout, plus an
 * icon label that acts as a close button. showWindow fills the frame already held in
 * gMain.aboutWindow, so that field must be set before the call. The mouse listener swaps icons to
 * give press and hover feedback, and on release it disposes the frame and clears the field.
 */
package gga;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

public class gAbout extends JFrame{
	static JPanel panel;
	static JLabel restore, keep, close, version, url, author, author1, author2, cite;
	static JLabel blank1, blank2, blank3, blank4, blank5;
	static ImageIcon closeb, closew, closey; 
	/**
	 * Each call builds a new panel, new labels and new icons, and stores them in the static
	 * fields, replacing any earlier ones.
	 */
	static void showWindow(){
		panel = new JPanel();
		panel.setBackground(gSettings.bgc2);
		
		/*Load Icons for close button*/
		closeb = new ImageIcon("images/closeb.gif");
		// These image paths are relative, so they resolve against the working directory the
		// program was started from.
		closew = new ImageIcon("images/closew.gif");
		closey = new ImageIcon("images/closey.gif");
		
		close = new JLabel(closeb);
		
		version = new JLabel("MetaPIGA Version 1.0.2, September 2002");
		version.setForeground(Color.yellow);
		url = new JLabel("http://www.lab.example/sciences/ueg/");
		cite = new JLabel("Verbeek & Ostrova 2002; PNAS, 99: 10516-10521");
			
		author  = new JLabel("Authors:");
		author1 = new JLabel("Jonas K. Verbeek           jverbeek@mail.example"); 
		author2 = new JLabel("Nadia P. Ostrova  nostrova@lab.example (corresponding)");
		blank1 = new JLabel(" ");
		blank2 = new JLabel(" ");
		blank3 = new JLabel(" ");
		blank4 = new JLabel(" ");
		blank5 = new JLabel(" ");
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Each label gets its own gridy row and keeps the default column, so the rows stack into a
		// single column. setConstraints copies gbc, which is why one object can be reused with
		// only gridy changed.
		gbc.gridy = 0;
		gbl.setConstraints(blank1, gbc);
		
		gbc.gridy = 1;
		gbl.setConstraints(version, gbc);
			
		// This anchor holds for every later row until CENTER is restored for the close label, so
		// the first two rows stay centred and the text rows are left-aligned.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 2;
		gbl.setConstraints(blank2, gbc);

		gbc.gridy = 3;
		gbl.setConstraints(author, gbc);
		
		gbc.gridy = 4;
		gbl.setConstraints(author1, gbc);
				
		gbc.gridy = 5;
		gbl.setConstraints(author2, gbc);

		gbc.gridy = 6;
		gbl.setConstraints(blank3, gbc);

		gbc.gridy = 7;
		gbl.setConstraints(cite, gbc);
		
		gbc.gridy = 8;
		gbl.setConstraints(blank4, gbc);
	
		gbc.gridy = 9;
		gbl.setConstraints(url, gbc);
	
		gbc.gridy = 10;
		gbl.setConstraints(blank5, gbc);
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 11;
		gbl.setConstraints(close,gbc);

		// The order of add calls does not set position here; the rows assigned above decide it.
		panel.setLayout(gbl);
		panel.add(blank1);
		panel.add(blank2);
		panel.add(blank3);
		panel.add(blank4);
		panel.add(blank5);
		panel.add(version);
		panel.add(author);
		panel.add(author1);
		panel.add(author2);
		panel.add(cite);
		panel.add(url);
		panel.add(close);

		gMain.aboutWindow.getContentPane().add(panel);
			
 		gMain.aboutWindow.setLocation(100, 125);
		gMain.aboutWindow.setResizable(true);
		gMain.aboutWindow.setTitle ("About metaPIGA");
		gMain.aboutWindow.pack();
		// pack sizes the frame to the labels' preferred sizes, and the extra 20 pixels each way
		// leaves a margin around them.
		gMain.aboutWindow.setSize(gMain.aboutWindow.getWidth()+20,gMain.aboutWindow.getHeight()+20);
		gMain.aboutWindow.setVisible(true); //display the window
		
		close.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
				close.setIcon(closew);
			}
			public void mouseEntered(MouseEvent e) {
				close.setIcon(closey);
			}
			public void mouseExited(MouseEvent e) {
				close.setIcon(closeb);
			}
			
			// Clearing gMain.aboutWindow means a new frame must be assigned to it before
			// showWindow is called again.
			public void mouseReleased(MouseEvent e) {
				close.setIcon(closey);
				gMain.aboutWindow.dispose();
				gMain.aboutWindow = null;
			}
		});
		WindowListener wl = new WindowAdapter(){
			// Closing from the title bar only disposes the frame and leaves gMain.aboutWindow set,
			// unlike the close label.
			public void windowClosing(WindowEvent e)
				{((Window)e.getSource()).dispose();}
			
			// While the window is open, losing focus pulls it back and beeps. A close disposes
			// the window first, so that deactivation is left alone.
			public void windowDeactivated(WindowEvent e) {
				if (!((Window)e.getSource()).isDisplayable()) return;
				((Window)e.getSource()).requestFocus();
				Toolkit.getDefaultToolkit().beep();
			}
		}; gMain.aboutWindow.addWindowListener(wl);
	}
}
