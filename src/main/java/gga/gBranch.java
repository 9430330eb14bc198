/*
 * Builds a dialog for branch length optimization settings inside the frame held by
 * gMain.branchWindow, reading initial values from param and writing them back on confirm.
 * showWindow loads icons, creates labels and text fields prefilled from param, lays them out with
 * a GridBagLayout and attaches mouse listeners. Each toggle label's enabled state stands for
 * whether its option is on, and the listeners flip those states, using disableAll to switch the
 * whole optimization group off. The keep button checks that the relevant fields parse, copies the
 * label states and field values into param and logs the result. Keep and cancel both clear all
 * static references with makeAllNull, then dispose the window and set gMain.branchWindow to null.
 */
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
import javax.swing.JTextField;

/**
 * All components and icons are static, so showWindow fills them for one window at a time, and a
 * second call replaces whatever the first left behind.
 */
public class gBranch extends JFrame {
	/**
	 * panel holds every label and text field, and buttonPanel holds the keep and cancel buttons on
	 * the bottom row.
	 */
	static JPanel panel;
	static JPanel buttonPanel;
	// buttons
	static JLabel restore, keep, cancel;
	// titles and 'hidden' components
	static JLabel dummy, title, enable, optfin, optthr, start, stop, interval, useNR, numpass, minsco, minbrl, initial, estimate, empirical, change, minimum, maximum;
	// button graphics
	static ImageIcon keepb, keepw, keepy, cancelb, cancelw, cancely, restoreb, restorew, restorey;
	// labels' graphics (enabled - disabled)
	static ImageIcon enablew, optfinw, optthrw, startw, stopw, intervalw, useNRw, numpassw, minscow, minbrlw;
	/**
	 * The b icons are shown by Swing whenever a label is disabled, so each toggle label's enabled
	 * state doubles as its on/off setting, and that state is what keep reads back.
	 */
	static ImageIcon enableb, optfinb, optthrb, startb, stopb, intervalb, useNRb, numpassb, minscob, minbrlb;
	static ImageIcon estimatew, empiricalw, estimateb, empiricalb; // special labels and images
	
	// textfields
	static JTextField startT, stopT, intervalT, numpassT, minscoT, minbrlT, empiricalT, changeT, minimumT, maximumT;
	
	/**
	 * gMain.branchWindow must already hold a frame, since the panel is added to its content pane
	 * and the frame is packed and shown here; listeners are attached after setVisible and are live
	 * once this method returns.
	 */
	static void showWindow() {
		panel = new JPanel();
		panel.setBackground(gSettings.bgc2);
		buttonPanel = new JPanel();
		buttonPanel.setBackground(gSettings.bgc2);
		enablew = new ImageIcon("images/SPenabled.gif");
		optfinw = new ImageIcon("images/branch/brlFinalw.gif");
		optthrw = new ImageIcon("images/branch/optthrw.gif");
		startw = new ImageIcon("images/branch/startw.gif");
		stopw = new ImageIcon("images/branch/stopw.gif");
		intervalw = new ImageIcon("images/branch/intervalw.gif");
		useNRw = new ImageIcon("images/branch/useNRw.gif");
		numpassw = new ImageIcon("images/branch/numbpassw.gif");
		minscow = new ImageIcon("images/branch/minscorew.gif");
		minbrlw = new ImageIcon("images/branch/minbrlw.gif");
		enableb = new ImageIcon("images/SPdisabled.gif");
		optfinb = new ImageIcon("images/branch/brlFinalb.gif");
		optthrb = new ImageIcon("images/branch/optthrb.gif");
		startb = new ImageIcon("images/branch/startb.gif");
		stopb = new ImageIcon("images/branch/stopb.gif");
		intervalb = new ImageIcon("images/branch/intervalb.gif");
		useNRb = new ImageIcon("images/branch/useNRb.gif");
		numpassb = new ImageIcon("images/branch/numbpassb.gif");
		minscob = new ImageIcon("images/branch/minscoreb.gif");
		minbrlb = new ImageIcon("images/branch/minbrlb.gif");
		estimatew = new ImageIcon("images/branch/estimatew.gif");
		empiricalw = new ImageIcon("images/branch/userDefinedW.gif");
		estimateb = new ImageIcon("images/branch/estimateb.gif");
		empiricalb = new ImageIcon("images/branch/userDefinedB.gif");
		
		// common button images
		keepb = new ImageIcon("images/confirmb.gif");
		keepw = new ImageIcon("images/confirmw.gif");
		keepy = new ImageIcon("images/confirmy.gif");
		cancelb = new ImageIcon("images/cancelb.gif");
		cancely = new ImageIcon("images/cancely.gif");
		cancelw = new ImageIcon("images/cancelw.gif");
		restoreb = new ImageIcon("images/defaultb.gif");
		restorey = new ImageIcon("images/defaulty.gif");
		restorew = new ImageIcon("images/defaultw.gif");
		keep = new JLabel(keepb); 
		cancel = new JLabel(cancelb);
		restore = new JLabel(restoreb);
		// normal labels
		title = new JLabel(new ImageIcon("images/branch/title.gif"));
		dummy = new JLabel(new ImageIcon("images/dummy.gif"));
		enable = new JLabel(enablew);
		enable.setDisabledIcon(enableb);
		optfin = new JLabel(optfinw);
		optfin.setDisabledIcon(optfinb);
		optthr = new JLabel(optthrw);
		optthr.setDisabledIcon(optthrb);
		start = new JLabel(startw);
		start.setDisabledIcon(startb);
		stop = new JLabel(stopw);
		stop.setDisabledIcon(stopb);
		interval = new JLabel(intervalw);
		interval.setDisabledIcon(intervalb);
		useNR = new JLabel(useNRw);
		useNR.setDisabledIcon(useNRb);
		numpass = new JLabel(numpassw);
		numpass.setDisabledIcon(numpassb);
		minsco = new JLabel(minscow);
		minsco.setDisabledIcon(minscob);
		minbrl = new JLabel(minbrlw);
		minbrl.setDisabledIcon(minbrlb);
		// initial, change, minimum and maximum get no disabled icon and are never disabled, so
		// they act as plain headings.
		initial = new JLabel(new ImageIcon("images/branch/initial.gif"));
		estimate = new JLabel(estimatew);
		estimate.setDisabledIcon(estimateb);
		empirical = new JLabel(empiricalw);
		empirical.setDisabledIcon(empiricalb);
		change = new JLabel(new ImageIcon("images/branch/change.gif"));
		minimum = new JLabel(new ImageIcon("images/branch/minimum.gif"));
		maximum = new JLabel(new ImageIcon("images/branch/maximum.gif"));
		
		// textfields
		startT = new JTextField(""+param.brlOptStart);
		stopT = new JTextField(""+param.brlOptStop);
		intervalT = new JTextField(""+param.brlOptInt);
		numpassT = new JTextField(""+param.brLOptReps);
		minscoT = new JTextField(""+param.brLOptMinScoDiff);
		minbrlT = new JTextField(""+param.brLOptDerWidth);
		empiricalT = new JTextField(""+param.Ibl);
		changeT = new JTextField(""+param.blgama);
		minimumT = new JTextField(""+param.blmin);
		maximumT = new JTextField(""+param.blmax);
		// enable/disable those that were applicable
		disableAll();
		// Starting from all off, the group is switched on when either stored flag is set. Start,
		// stop and interval come on only with brlOpt, so with brlOptFin true and brlOpt false
		// those three stay greyed.
		if (param.brlOptFin || param.brlOpt) {
			enable.enable();
			if (param.brlOptFin) optfin.enable();
			if (param.brlOpt) {
				optthr.enable();
				start.enable();startT.enable();
				stop.enable();stopT.enable();
				interval.enable();intervalT.enable();
			}
			useNR.enable();
			numpass.enable();numpassT.enable();
			minsco.enable();minscoT.enable();
			minbrl.enable();minbrlT.enable();			
		}
		// estimate and empirical are not touched by disableAll, and exactly one of them is left
		// enabled: estIbl true keeps estimate on and greys the empirical label and field, while
		// false does the reverse.
		if (param.estIbl) { empirical.disable(); empiricalT.disable();}
		else estimate.disable();
		
		// gui layout and stuff
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// Title sits on row 0 across two columns with 10 pixels below it; from enable onward the
		// labels stack down column 0 with RELATIVE rows, in the order they are added to the panel
		// further down.
		gbc.gridy = 0; gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 2; gbl.setConstraints(title, gbc);
		gbc.gridx = 0; gbc.gridwidth = 1; gbc.insets = new Insets(0,0,0,0); gbc.gridy = 1; gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(enable, gbc); gbc.gridy = GridBagConstraints.RELATIVE;
		gbl.setConstraints(optfin, gbc); gbl.setConstraints(optthr, gbc); gbl.setConstraints(start, gbc); gbl.setConstraints(stop, gbc);
		gbl.setConstraints(interval, gbc); gbl.setConstraints(useNR, gbc); gbl.setConstraints(numpass, gbc); gbl.setConstraints(minsco, gbc);
		gbl.setConstraints(minbrl, gbc);
		gbc.anchor = GridBagConstraints.WEST; gbl.setConstraints(initial, gbc); gbl.setConstraints(estimate, gbc);
		gbl.setConstraints(empirical, gbc); gbl.setConstraints(change, gbc); gbl.setConstraints(minimum, gbc);
		gbl.setConstraints(maximum, gbc);
		// dummy takes column 1 on row 1, beside enable; fill is set only after it, so only the
		// text fields stretch across column 1.
		gbc.gridx = 1; gbc.anchor = GridBagConstraints.CENTER; gbc.gridy = 1; gbl.setConstraints(dummy, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// These explicit rows must match the label rows from the stacking above: enable is row 1,
		// so start, the fourth label, lands on row 4 and startT is put there. optfin, optthr,
		// useNR, initial and estimate have no field beside them, and adding or reordering a label
		// shifts every row after it.
		gbc.gridy = 4; gbl.setConstraints(startT, gbc); gbc.gridy = 5; gbl.setConstraints(stopT, gbc);
		gbc.gridy = 6; gbl.setConstraints(intervalT, gbc); gbc.gridy = 8; gbl.setConstraints(numpassT, gbc);
		gbc.gridy = 9; gbl.setConstraints(minscoT, gbc); gbc.gridy = 10; gbl.setConstraints(minbrlT, gbc);
		gbc.gridy = 13; gbl.setConstraints(empiricalT, gbc); gbc.gridy = 14; gbl.setConstraints(changeT, gbc);
		gbc.gridy = 15; gbl.setConstraints(minimumT, gbc); gbc.gridy = 16; gbl.setConstraints(maximumT, gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		// buttonPanel goes on row 17, under maximum at row 16, with 10 pixels above it.
		gbc.gridx = 0; gbc.gridy = 17; gbc.fill = GridBagConstraints.NONE;  gbc.gridwidth = 3; gbc.insets = new Insets(10,0,0,0); gbl.setConstraints(buttonPanel, gbc); 
		buttonPanel.add(keep); buttonPanel.add(cancel);
		panel.setLayout(gbl);
		// The add order here fixes the RELATIVE rows, so it must stay in step with the field rows
		// set above.
		panel.add(title); panel.add(enable); panel.add(optfin); panel.add(optthr); panel.add(start); panel.add(stop); panel.add(interval); 
		panel.add(useNR); panel.add(numpass); panel.add(minsco); panel.add(minbrl);
		panel.add(initial); panel.add(estimate); panel.add(empirical); panel.add(change); panel.add(minimum); panel.add(maximum); 
		
		panel.add(dummy);
		panel.add(startT); panel.add(stopT); panel.add(intervalT); panel.add(numpassT); panel.add(minscoT); panel.add(minbrlT);
		panel.add(empiricalT); panel.add(changeT); panel.add(minimumT); panel.add(maximumT);
		panel.add(buttonPanel);
		gMain.branchWindow.getContentPane().add(panel);
		gMain.branchWindow.setLocation(100,125);
		gMain.branchWindow.setResizable(true);
		gMain.branchWindow.setTitle("Branch Length Optimization Settings");
		gMain.branchWindow.pack();
		// enlarge the packed window slightly
		gMain.branchWindow.setSize(gMain.branchWindow.getWidth()+20, gMain.branchWindow.getHeight()+20);
		gMain.branchWindow.setVisible(true);
		
		// With the group off, a click turns the group on with optfin selected, and optthr with its
		// range fields only if param.brlOpt is stored. With optfin on, a click turns it off, and
		// if optthr is also off the whole group goes off, since no optimization is then selected.
		// Otherwise optfin turns on.
		optfin.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!(enable.isEnabled())) {
					disableAll();
					enable.enable(); optfin.enable();
					if (param.brlOpt) {
						optthr.enable();
						start.enable();startT.enable();
						stop.enable();stopT.enable();
						interval.enable();intervalT.enable();
					}
					useNR.enable(); 
					numpass.enable(); numpassT.enable(); 
					minsco.enable(); minscoT.enable();
					minbrl.enable(); minbrlT.enable();
				}
				else if (optfin.isEnabled()) {
					optfin.disable();
					if (!(optthr.isEnabled())) disableAll();
				}
				else {
					optfin.enable();
				}
				// updateUI refreshes the panel so the swapped enabled and disabled icons are
				// repainted.
				panel.updateUI();
			}
		});
		// Mirrors the optfin handler for optthr, which carries start, stop and interval with their
		// fields. Turning it off greys those three, and if optfin is off too the whole group is
		// switched off. Switching the group on from off selects optthr and restores optfin from
		// param.brlOptFin.
		optthr.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!(enable.isEnabled())) {
					disableAll(); 
					enable.enable();
					if (param.brlOptFin) optfin.enable();
					optthr.enable();
					start.enable(); startT.enable();
					stop.enable(); stopT.enable();
					interval.enable(); intervalT.enable();
					useNR.enable(); numpass.enable(); numpassT.enable(); minsco.enable(); minscoT.enable();
					minbrl.enable(); minbrlT.enable();
				}
				else if (!(optthr.isEnabled())) {
					optthr.enable();
					start.enable(); startT.enable();
					stop.enable(); stopT.enable();
					interval.enable(); intervalT.enable();
				}
				else {
					optthr.disable();
					start.disable(); startT.disable();
					stop.disable(); stopT.disable();
					interval.disable(); intervalT.disable();
					if (!(optfin.isEnabled())) {
						disableAll();
					}
				}
				panel.updateUI();
			}
		});
		enable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// This toggles the whole group, restoring the sub-options from the brl flags.
				if (!(enable.isEnabled())) {
					disableAll();
					enable.enable();
					// optfin follows its stored flag, and is also chosen when neither flag is set.
					if (param.brlOptFin || !param.brlOpt) optfin.enable();
					if (param.brlOpt) {
						optthr.enable();
						start.enable(); startT.enable();
						stop.enable(); stopT.enable();
						interval.enable(); intervalT.enable();
					}
					useNR.enable(); numpass.enable(); numpassT.enable(); minsco.enable(); minscoT.enable();
					minbrl.enable(); minbrlT.enable();
				}
				else {
					// Switching the group off leaves estimate and empirical as they are, since
					// disableAll does not cover them.
					disableAll();
				}
				panel.updateUI();
			}
		});
		// estimate and empirical act as a radio pair: a click on one enables it and disables the
		// other, and only empirical brings its text field with it.
		estimate.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				estimate.enable(); empirical.disable(); empiricalT.disable();
				panel.updateUI();
			}
		});
		empirical.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				estimate.disable(); empirical.enable(); empiricalT.enable();
				panel.updateUI();
			}
		});
		// keep shows b at rest, y while the pointer is over it and w while pressed; the settings
		// are applied on release, not on press.
		keep.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {keep.setIcon(keepw);}
			public void mouseEntered(MouseEvent e) {keep.setIcon(keepy);}
			public void mouseExited(MouseEvent e) {keep.setIcon(keepb);}
			public void mouseReleased(MouseEvent e) {
				keep.setIcon(keepy);
				// A field that fails to parse stores nothing and leaves the window open.
				try {
					// Start, stop and interval are parsed whenever either option is on, even when
					// only optfin is on and their fields are greyed, so a bad value in a greyed
					// field still blocks saving. Integer.valueOf rejects 2.5 and surrounding
					// spaces, while Double.valueOf trims whitespace and accepts forms such as
					// 1e-3.
					if (optfin.isEnabled() || optthr.isEnabled()) {
						Integer.valueOf(startT.getText()); Integer.valueOf(stopT.getText()); Integer.valueOf(intervalT.getText());
						Integer.valueOf(numpassT.getText()); Double.valueOf(minscoT.getText()); Double.valueOf(minbrlT.getText());
					}
					// The empirical value is checked only when empirical is the chosen option,
					// matching the store below.
					if (!estimate.isEnabled()) Double.valueOf(empiricalT.getText());
					Double.valueOf(changeT.getText()); Double.valueOf(minimumT.getText()); Double.valueOf(maximumT.getText());
				} catch (Exception ex) {
					gLog.logT.append("Branch Length Optimization settings not modified: invalid number.\n");
					return;
				}
				// new branch optimization values
				if (!(optfin.isEnabled()) && !(optthr.isEnabled())) {
					param.brlOptFin = false;
					param.brlOpt = false;
				}
				else {
					// Each flag takes its label's enabled state. At least one is on in this
					// branch, so all six numeric values are stored even when only one option uses
					// them.
					if (optfin.isEnabled()) {
						param.brlOptFin = true;
					} else {
						param.brlOptFin = false;
					}
					if (optthr.isEnabled()) {
						param.brlOpt = true;
					} else {	
						param.brlOpt = false;
					}
					// All six values were checked above, so each parses here.
					try {
						param.brlOptStart = Integer.valueOf(startT.getText());
						param.brlOptStop = Integer.valueOf(stopT.getText());
						param.brlOptInt = Integer.valueOf(intervalT.getText());
						param.brLOptReps = Integer.valueOf(numpassT.getText());
						param.brLOptMinScoDiff = Double.valueOf(minscoT.getText());
						param.brLOptDerWidth = Double.valueOf(minbrlT.getText());
					} catch (Exception ex) {}
				}
				// new input branch length parameter value
				if (estimate.isEnabled()) {
					// With estimate on, only the flag changes and param.Ibl keeps its previous
					// value, whatever the empirical field holds.
					param.estIbl = true;
				} else {
					param.estIbl = false;
					try {
						param.Ibl = Double.valueOf(empiricalT.getText());
					} catch (Exception ex) {}
				}
				// These three were checked above too.
				try {
					param.blgama = Double.valueOf(changeT.getText());
					// blgamb and blgaml both get the reciprocal of the entered change value: 2.0
					// stores 0.5 in each, and 0 gives Infinity because the division is in floating
					// point.
					param.blgamb = param.blgaml = 1/param.blgama;
					param.blmin = Double.valueOf(minimumT.getText());
					param.blmax = Double.valueOf(maximumT.getText());
				} catch (Exception ex) {}
				// dispose of the window
				makeAllNull();
				// After makeAllNull the component fields are null, so from here this handler uses
				// only gLog and gMain.
				System.gc();
				gLog.logT.append("Branch Length Optimization settings modified.\n");
				gMain.branchWindow.dispose();
				gMain.branchWindow=null;
			}
		});
		// restore only changes its own icon on hover, press and release, and alters no settings.
		restore.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {restore.setIcon(restorew);}
			public void mouseEntered(MouseEvent e) {restore.setIcon(restorey);}
			public void mouseExited(MouseEvent e) {restore.setIcon(restoreb);}
			public void mouseReleased(MouseEvent e) {
				restore.setIcon(restorey);
			}
		});
		cancel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {cancel.setIcon(cancelw);}
			public void mouseEntered(MouseEvent e) {cancel.setIcon(cancely);}
			public void mouseExited(MouseEvent e) {cancel.setIcon(cancelb);}
			public void mouseReleased(MouseEvent e) {
				cancel.setIcon(cancely);
				// Release closes the window without writing anything to param and without a log
				// line, clearing the statics first as keep does.
				makeAllNull();
				System.gc();
				gMain.branchWindow.dispose();
				gMain.branchWindow=null;
			}
		});
		// Closing from the title bar disposes the window and clears gMain.branchWindow, but unlike
		// keep and cancel it leaves the static components in place until the next showWindow
		// replaces them.
		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((Window) e.getSource()).dispose();
				gMain.branchWindow = null;
			}
			// Whenever the window loses activation, it asks for focus back and beeps, drawing the
			// user back to it until it is closed.
			public void windowDeactivated(WindowEvent e) {
				((Window) e.getSource()).requestFocus();
				Toolkit.getDefaultToolkit().beep();
			}
		};
		gMain.branchWindow.addWindowListener(wl);
	}
	/**
	 * Drops every static component and icon reference so the closed window's objects can be
	 * collected. Afterwards, disableAll or any listener that reads these fields would throw
	 * NullPointerException, so this call must be the last use in a handler.
	 */
	static void makeAllNull() {
		buttonPanel=null;panel=null;title=null;dummy=null;cancel=null;keep=null;restore=null;minbrl=null;minsco=null;numpass=null;useNR=null;
		interval=null;stop=null;start=null;optthr=null;optfin=null;enable=null;restorey=null;restorew=null;restoreb=null;cancely=null;
		cancelw=null;cancelb=null;keepy=null;keepw=null;keepb=null;maximum=null;minimum=null;change=null;empirical=null;
		estimate=null;initial=null;minbrlw=null;minscow=null;numpassw=null;useNRw=null;intervalw=null;stopw=null;startw=null;optthrw=null;
		optfinw=null;enablew=null;minbrlb=null;minscob=null;numpassb=null;useNRb=null;intervalb=null;stopb=null;startb=null;optthrb=null;
		optfinb=null;enableb=null;empiricalb=null;estimateb=null;empiricalw=null;estimatew=null;minbrlT=null;minscoT=null;
		numpassT=null;intervalT=null;stopT=null;startT=null;maximumT=null;minimumT=null;changeT=null;empiricalT=null;
	}
	/**
	 * Switches off the main enable label, the two option toggles and the labels and fields under
	 * them, but not estimate, empirical or the heading labels. It needs showWindow to have created
	 * the components first.
	 */
	static void disableAll() {
		enable.disable();optfin.disable();optthr.disable();
		start.disable(); startT.disable(); 
		stop.disable(); stopT.disable(); 
		interval.disable(); intervalT.disable(); 
		useNR.disable(); 
		numpass.disable(); numpassT.disable();
		minsco.disable(); minscoT.disable(); 
		minbrl.disable(); minbrlT.disable();
	}
}
