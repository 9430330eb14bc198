package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log window. logT and logP are made once with the class, so the text survives a rebuild of the
 * window and the search threads can write to it before the window is shown.
 */
class gLog extends JFrame{

	static JTextArea logT = new JTextArea();
	// hidden by simThread during a search
	static JComponent logP = new JScrollPane(logT,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	static JPanel panel;
	static GridBagLayout gbl = new GridBagLayout();
	static GridBagConstraints gbc = new GridBagConstraints();


	// main display window; the caller shows it
	static void showWindow(gLog f){

		panel = new JPanel();

		// 270 pixels high, so the log ends where the run window starts (y = 320)
		f.setSize(800,270);
		f.setLocation(0,50);
		f.setTitle("Log");
		logT.setEditable(false);
		logT.setFont(gSettings.alignedFont);
		logT.setBackground(gSettings.bgc2);
		logP.setBackground(gSettings.bgc);

		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(logP,gbc);

		panel.setBackground(gSettings.bgc);
		panel.setLayout(gbl);
		panel.add(logP);

		f.getContentPane().add(panel);

		// closing the window
		WindowListener wl = new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Only hides the window; Visualize > Log shows it again.
				f.setVisible(false);
			}
		};
		f.addWindowListener(wl);
	}

}
