/*
 * Builds and runs the stopping-case dialog inside the frame held in gMain.stoppingWindow, where
 * the user picks one of five stopping rules and, for three of them, a numeric limit. showWindow
 * creates every widget into static fields, lays them out, shows the window and wires the
 * listeners. Option clicks go through disableAll, so the enabled state of the labels is itself the
 * selection. On keep, keepSettings copies that state into param, then makeAllNull, dispose and
 * clearing gMain.stoppingWindow tear the dialog down; cancel and closing the window do the same
 * teardown without keepSettings.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JTextField;

public class gStopping extends JFrame{

	// the stopping case panel
	static JPanel panel;
	
	// the button panel
	static JPanel buttonPanel;
	static JLabel title;
	static JLabel dummy;
	static JLabel restore;
	static JLabel keep;
	static JLabel cancel;
	
	// the stopping case labels
	static JLabel GA;
	static JLabel user;
	static JLabel top;
	static JLabel gen;
	static JLabel score;
	
	// the button images
	static ImageIcon keepb;
	static ImageIcon keepw;
	static ImageIcon keepy;
	static ImageIcon cancelb;
	static ImageIcon cancelw;
	static ImageIcon cancely;
	static ImageIcon restoreb;
	static ImageIcon restorew;
	static ImageIcon restorey;
	
	// the label images
	static ImageIcon GAw;
	static ImageIcon userw;
	static ImageIcon topw;
	static ImageIcon genw;
	static ImageIcon scorew;
	static ImageIcon GAb;
	static ImageIcon userb;
	static ImageIcon topb;
	static ImageIcon genb;
	static ImageIcon scoreb;
	
	// text insertion fields
	static JTextField topT;
	static JTextField genT;
	static JTextField scoreT;
	

	// the main stopping case panel
	static void showWindow(){
		
		// initalize display panels
		panel = new JPanel();
		panel.setBackground(gSettings.bgc2);
		buttonPanel = new JPanel();
		buttonPanel.setBackground(gSettings.bgc2);
		
		// load all images
		GAw = new ImageIcon("images/stopping/GAdecidew.gif");
		userw = new ImageIcon("images/stopping/userdecidew.gif");
		topw = new ImageIcon("images/stopping/topchangew.gif");
		genw = new ImageIcon("images/stopping/generationsw.gif");
		scorew = new ImageIcon("images/stopping/scorew.gif");
		GAb = new ImageIcon("images/stopping/GAdecideb.gif");
		userb = new ImageIcon("images/stopping/userdecideb.gif");
		topb = new ImageIcon("images/stopping/topchangeb.gif");
		genb = new ImageIcon("images/stopping/generationsb.gif");
		scoreb = new ImageIcon("images/stopping/scoreb.gif");
		keepb = new ImageIcon("images/confirmb.gif");
		keepw = new ImageIcon("images/confirmw.gif");
		keepy = new ImageIcon("images/confirmy.gif");
		cancelb = new ImageIcon("images/cancelb.gif");
		cancely = new ImageIcon("images/cancely.gif");
		cancelw = new ImageIcon("images/cancelw.gif");
		restoreb = new ImageIcon("images/defaultb.gif");
		restorey = new ImageIcon("images/defaulty.gif");
		restorew = new ImageIcon("images/defaultw.gif");
		// Keep and cancel start with their "b" icon; their listeners switch to the "y" icon on
		// hover, the "w" icon while pressed, and back to "y" on release.
		keep = new JLabel(keepb);
		cancel = new JLabel(cancelb);
		restore = new JLabel(restoreb);
		dummy = new JLabel(new ImageIcon("images/dummy.gif"));
		title = new JLabel(new ImageIcon("images/stopping/title.gif"));
		// An option label shows its "w" icon when enabled and its "b" disabled icon otherwise.
		// Only the label whose number matches param.stopCase (1 GA, 2 user, 3 top, 4 gen, 5 score)
		// starts enabled, so a stopCase outside 1 to 5 opens with every option greyed out.
		// disable() and enable() are the deprecated forms of setEnabled(false) and
		// setEnabled(true).
		GA = new JLabel(GAw);
		GA.setDisabledIcon(GAb);
		if (param.stopCase != 1) GA.disable();
		user = new JLabel(userw);
		user.setDisabledIcon(userb);
		if (param.stopCase != 2) user.disable();
		top = new JLabel(topw);
		top.setDisabledIcon(topb);
		if (param.stopCase != 3) top.disable();
		gen = new JLabel(genw);
		gen.setDisabledIcon(genb);
		if (param.stopCase != 4) gen.disable();
		score = new JLabel(scorew);
		score.setDisabledIcon(scoreb);
		if (param.stopCase != 5) score.disable();
		// Each field is filled with its current limit, but only the field of the active case is
		// editable. For example, stopCase 4 leaves genT enabled showing param.Gstop, while topT
		// and scoreT are disabled but still hold their values.
		topT = new JTextField("" + param.numSin);
		if (param.stopCase != 3) topT.disable();
		genT = new JTextField("" + param.Gstop);
		if (param.stopCase != 4) genT.disable();
		scoreT = new JTextField("" + param.scoreStop);
		if (param.stopCase != 5) scoreT.disable();

		
		// position objects
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// The title sits in row 0 across three columns, with a 10-pixel gap below it.
		gbc.gridy=0;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth=3;
		gbl.setConstraints(title,gbc);
		gbc.gridx=0;
		gbc.gridwidth=1;
		gbc.insets = new Insets(0,0,0,0);
		gbc.gridy=1;
		gbl.setConstraints(GA,gbc);
		// RELATIVE puts each label directly below the previously added component. The add
		// order GA, user, top, gen, score therefore yields rows 1 to 5, lining up with the text
		// fields in rows 3 to 5.
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbl.setConstraints(user,gbc);
		gbl.setConstraints(top,gbc);
		gbl.setConstraints(gen,gbc);
		gbl.setConstraints(score,gbc);
		// Column 1 holds the dummy image in row 1 and the three text fields in rows 3 to 5, beside
		// top, gen and score. HORIZONTAL fill stretches each field to the column width, and rows 1
		// and 2 (GA and user) get no field.
		gbc.gridx=1;
		gbc.gridy=1;
		gbl.setConstraints(dummy,gbc);
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.gridy=3;
		gbl.setConstraints(topT,gbc);
		gbc.gridy=4;
		gbl.setConstraints(genT,gbc);
		gbc.gridy=5;
		gbl.setConstraints(scoreT,gbc);
		// The button panel is added after scoreT, so RELATIVE puts it in the row below row 5. It
		// spans three centred columns with a 10-pixel gap above.
		gbc.gridx=0;
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbc.fill=GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth=3;
		gbc.insets = new Insets(10,0,0,0);
		gbl.setConstraints(buttonPanel,gbc);
		
		// add objects
		buttonPanel.add(keep);
		buttonPanel.add(cancel);
		panel.setLayout(gbl);
		panel.add(title);
		panel.add(GA);
		panel.add(user);
		panel.add(top);
		panel.add(gen);
		panel.add(score);
		panel.add(dummy);
		panel.add(topT);
		panel.add(genT);
		panel.add(scoreT);
		// The button panel is added only when gMain.controlWindow is null. Otherwise the dialog
		// has no keep or cancel, and closing it discards any new choice.
		if (gMain.controlWindow == null) panel.add(buttonPanel);
		
		// fix other display aspects of the window
		gMain.stoppingWindow.getContentPane().add(panel);
		gMain.stoppingWindow.setLocation(100,125);
		gMain.stoppingWindow.setResizable(true);
		gMain.stoppingWindow.setTitle("Stopping Case Settings");
		gMain.stoppingWindow.pack();
		// The window is packed, then grown by 20 pixels in each direction, so a packed 300x200
		// window becomes 320x220.
		gMain.stoppingWindow.setSize(gMain.stoppingWindow.getWidth()+20,gMain.stoppingWindow.getHeight()+20);
		gMain.stoppingWindow.setVisible(true);
		
		
		// a number of listeners for if any of the options are pressed
		GA.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				disableAll();
				GA.enable();
				panel.updateUI();
			}
		});
		
		user.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				disableAll();
				user.enable();
				panel.updateUI();
			}
		});
		
		top.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				disableAll();
				top.enable();
				topT.enable();
				panel.updateUI();
			}
		});
		
		gen.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				disableAll();
				gen.enable();
				genT.enable();
				panel.updateUI();
			}
		});
		
		score.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				disableAll();
				score.enable();
				scoreT.enable();
				panel.updateUI();
			}
		});
		
		// listenters for the buttons
		keep.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				keep.setIcon(keepw);
			}
			public void mouseEntered(MouseEvent e){
				keep.setIcon(keepy);
			}
			public void mouseExited(MouseEvent e){
				keep.setIcon(keepb);
			}
			public void mouseReleased(MouseEvent e){
				keep.setIcon(keepy);
				// Settings must be read before makeAllNull, since keepSettings uses the labels and
				// text fields. The reverse order throws NullPointerException. A limit that fails to
				// parse keeps the window open.
				if (!keepSettings()) return;
				makeAllNull();
				System.gc();
				gMain.stoppingWindow.dispose();
				gMain.stoppingWindow = null;
			}
		});
		restore.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				restore.setIcon(restorew);
			}
			public void mouseEntered(MouseEvent e){
				restore.setIcon(restorey);
			}
			public void mouseExited(MouseEvent e){
				restore.setIcon(restoreb);
			}
			public void mouseReleased(MouseEvent e){
				restore.setIcon(restorey);
			}
		});
		
		cancel.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				cancel.setIcon(cancelw);
			}
			public void mouseEntered(MouseEvent e){
				cancel.setIcon(cancely);
			}
			public void mouseExited(MouseEvent e){
				cancel.setIcon(cancelb);
			}
			public void mouseReleased(MouseEvent e){
				cancel.setIcon(cancely);
				// Cancel writes nothing into param, so edits in the fields and the option chosen
				// are dropped. The teardown is otherwise the same as for keep.
				makeAllNull();
				System.gc();
			gMain.stoppingWindow.dispose();
				gMain.stoppingWindow = null;
			}
		});
		
		// if the window closes
		WindowListener wl = new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Closing the window is handled like cancel: the settings are not read.
				makeAllNull();
				System.gc();
				((Window) (e.getSource())).dispose();
				gMain.stoppingWindow = null;
			}
		};
		gMain.stoppingWindow.addWindowListener(wl);
	}
	
	
	// disable all the text fields and options
	static void disableAll(){
		// Once this runs, no option is enabled until a listener enables one. If keepSettings ran
		// in that state, it would change nothing and return true.
		GA.disable();
		user.disable();
		top.disable();
		topT.disable();
		gen.disable();
		genT.disable();
		score.disable();
		scoreT.disable();
	}
	
	// sets all the variables to null
	static void makeAllNull(){
		// After this, disableAll, keepSettings and the listeners would throw NullPointerException
		// on these fields until showWindow builds them again. That is why it always runs after
		// keepSettings and just before the window is disposed.
		buttonPanel = null;
		panel = null;
		cancel = null;
		keep = null;
		restore = null;
		dummy = null;
		title = null;
		score = null;
		gen = null;
		top = null;
		user = null;
		GA= null;
		restorey = null;
		restorew = null;
		restoreb = null;
		cancely = null;
		cancelw = null;
		cancelb = null;
		keepy = null;
		keepw = null;
		keepb = null;
		scoreb = null;
		genb = null;
		topb = null;
		userb = null;
		GAb = null;
		scorew = null;
		genw = null;
		topw = null;
		userw = null;
		GAw = null;
		scoreT = null;
		genT = null;
		topT = null;
	}
	
	// sets the new settings in the program; false, storing nothing, when the limit fails to parse
	static boolean keepSettings(){
		// The chain tests GA, user, top, gen, score in that order, and the first enabled label
		// wins. Only that case's limit is parsed; the other limits keep their earlier values. For
		// example, with top enabled, "25" sets numSin to 25 and stopCase to 3. With "abc",
		// Integer.valueOf throws NumberFormatException, the failure is logged, and false is
		// returned with stopCase and numSin untouched.
		if (GA.isEnabled()) param.stopCase=1;
		else if (user.isEnabled()) param.stopCase=2;
		else if (top.isEnabled()) {
			try{
				param.numSin = Integer.valueOf(topT.getText()).intValue();
			}
			catch(Exception e){
				gLog.logT.append("Stopping Case settings not modified: invalid number.\n");
				return false;
			}
			// stopCase is set only after the parse succeeds, so a failed parse never leaves a new
			// case paired with an old limit.
			param.stopCase=3;
		}
		else if (gen.isEnabled()) {
			try{
				param.Gstop = Integer.valueOf(genT.getText()).intValue();
			}
			catch(Exception e){
				gLog.logT.append("Stopping Case settings not modified: invalid number.\n");
				return false;
			}
			param.stopCase=4;
		}
		else if (score.isEnabled()) {
			try{
				// Double.valueOf accepts decimals such as "0.5" or "-1234.5", while the two
				// integer limits reject input like "10.0".
				param.scoreStop = Double.valueOf(scoreT.getText()).doubleValue();
			}
			catch(Exception e){
				gLog.logT.append("Stopping Case settings not modified: invalid number.\n");
				return false;
			}
			param.stopCase=5;
		}
		// true is also returned when no option is enabled, in which case param is unchanged.
		return true;
	}
}
