/*
 * Builds a Swing dialog where the user picks a substitution model code from 0 to 5 and the numbers
 * that go with it, and writes them into param on confirm. The code combines two choices: even
 * codes use equal base frequencies and odd codes user-given ones, while the pairs 0–1, 2–3 and 4–5
 * pick the substitution group. showWindow creates every label and field, lets the enable helpers
 * set which are active from param.NSModel, lays them out and installs listeners; each click edits
 * the static working copy NSModel and calls resetNSM to swap the model images. Only confirm copies
 * NSModel and the field values into param, then calls param.updateParams and NJ.initD and logs a
 * report from reportNSM. resetPrecalcMemoryNJ and precalcNJ walk a node tree through dn1 and dn2
 * to rebuild per-model arrays and refresh each node.
 */
package gga;

import java.awt.Color;
import java.awt.Dimension;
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

// ****************** gLikelihood ****************** 
class gLikelihood extends JFrame {
	/**
	 * For each model code resetNSM puts one of these images in NSM and its L-suffixed partner in
	 * NSML; INSMCML is the fixed image of NSMT.
	 */
	static ImageIcon INSMCML = new ImageIcon("images/nsm-cml.gif");
	static ImageIcon INSMJCL = new ImageIcon("images/nsm-jcl.gif");
	static ImageIcon INSMK2PL = new ImageIcon("images/nsm-k2pl.gif");
	static ImageIcon INSMF81L = new ImageIcon("images/nsm-f81l.gif");
	static ImageIcon INSMSYML = new ImageIcon("images/nsm-syml.gif");
	static ImageIcon INSMHKY85L = new ImageIcon("images/nsm-hky85l.gif");
	static ImageIcon INSMGTRL = new ImageIcon("images/nsm-gtrl.gif");
	static ImageIcon INSMJC = new ImageIcon("images/nsm-jc.gif");
	static ImageIcon INSMF81 = new ImageIcon("images/nsm-f81.gif");
	static ImageIcon INSMK2P = new ImageIcon("images/nsm-k2p.gif");
	static ImageIcon INSMHKY85 = new ImageIcon("images/nsm-hky85.gif");
	static ImageIcon INSMSYM = new ImageIcon("images/nsm-sym.gif");
	static ImageIcon INSMGTR = new ImageIcon("images/nsm-gtr.gif");
	static ImageIcon IuevLb = new ImageIcon("images/uevLb.gif");
	static ImageIcon IkLb = new ImageIcon("images/kLb.gif");
	static ImageIcon IxstLb = new ImageIcon("images/xstLb.gif");

	/**
	 * Every component is static, so only one dialog's worth of state exists at a time. Most labels
	 * get a second image through setDisabledIcon, so enabling or disabling a label is how the
	 * dialog shows which option is chosen.
	 */
	static JLabel
		BfL,
		BubfL,
		BebfL,
		BefdL,
		BuefL,
		BpAL,
		BpCL,
		BpGL,
		BpTL,
		CsL,
		CostL,
		CtstL,
		CtefdL,
		CtuevL,
		CkL,
		CxstL,
		CxefdL,
		CxuevL,
		ALw,
		TLn,
		CLw,
		CLn,
		GLn,
		GLw,
		NSM,
		NSMT,
		NSML;
	/**
	 * Ca to Cf are laid out as an upper-triangle grid of six rates under the A, C, G and T
	 * headers.
	 */
	static JTextField
		BpA,
		BpC,
		BpG,
		BpT,
		Ck,
		Ca,
		Cb,
		Cc,
		Cd,
		Ce,
		Cf;
	/**
	 * Four spacer images placed in columns 0–3 of row 25, with the same insets as the frequency
	 * fields of row 6.
	 */
	static JLabel
		DUMMY1 = new JLabel(new ImageIcon("images/shortDummy.gif")),
		DUMMY2 = new JLabel(new ImageIcon("images/shortDummy.gif")),
		DUMMY3 = new JLabel(new ImageIcon("images/shortDummy.gif")),
		DUMMY4 = new JLabel(new ImageIcon("images/shortDummy.gif"));
	/**
	 * Working model code, 0 to 5, changed by clicks; param.NSModel receives it only when confirm
	 * succeeds.
	 */
	static int NSModel;
	static JPanel panel;
	static JLabel cancel;
	static JLabel confirm;
	/**
	 * The b, y and w images are the idle, hover and pressed looks of the two image buttons.
	 */
	static ImageIcon 
		cancelb, 
		cancely,
		cancelw,
		confirmb, 
		confirmy,
		confirmw;

	/**
	 * gMain.likelihoodWindow must already hold a frame, because it is sized, filled and shown here
	 * without a null check.
	 */
	static void showWindow() {
		// With no input file selected the load-input window opens instead, and none of this dialog
		// is built.
		if (gLoadInput.selectedFile == null) {
			gMain.loadInputWindow = new gLoadInput();
			gLoadInput.showWindow(1);
		} else {
			panel = new JPanel();	
			cancelb = new ImageIcon("images/cancelb.gif");
			cancely = new ImageIcon("images/cancely.gif");
			cancelw = new ImageIcon("images/cancelw.gif");
			confirmb = new ImageIcon("images/confirmb.gif");
			confirmy = new ImageIcon("images/confirmy.gif");
			confirmw = new ImageIcon("images/confirmw.gif");
			cancel = new JLabel(cancelb);
			confirm = new JLabel(confirmb);
			// initialize base settings
			BfL = new JLabel(new ImageIcon("images/bL.gif"));
			BebfL = new JLabel(new ImageIcon("images/ebfLw.gif"));
			BebfL.setDisabledIcon(new ImageIcon("images/ebfLb.gif"));
			BubfL = new JLabel(new ImageIcon("images/ubfLw.gif"));
			BubfL.setDisabledIcon(new ImageIcon("images/ubfLb.gif"));
			BefdL = new JLabel(new ImageIcon("images/efdLw.gif"));
			BefdL.setDisabledIcon(new ImageIcon("images/efdLb.gif"));
			// User defined frequencies
			BuefL = new JLabel(new ImageIcon("images/userDefinedW.gif"));
			BuefL.setDisabledIcon(new ImageIcon("images/userDefinedB.gif"));
			BpAL = new JLabel(new ImageIcon("images/pALw.gif"));
			BpCL = new JLabel(new ImageIcon("images/pCLw.gif"));
			BpGL = new JLabel(new ImageIcon("images/pGLw.gif"));
			BpTL = new JLabel(new ImageIcon("images/pTLw.gif"));
			BpAL.setDisabledIcon(new ImageIcon("images/pALb.gif"));
			BpCL.setDisabledIcon(new ImageIcon("images/pCLb.gif"));
			BpGL.setDisabledIcon(new ImageIcon("images/pGLb.gif"));
			BpTL.setDisabledIcon(new ImageIcon("images/pTLb.gif"));
			// These start texts are overwritten at once by enableBebfL or enableBubfL below.
			BpA = new JTextField(""+param.pA);
			BpC = new JTextField(""+param.pC);
			BpG = new JTextField(""+param.pG);
			BpT = new JTextField(""+param.pT);
			// initialize substitution settings 
			CsL = new JLabel(new ImageIcon("images/sL.gif"));
			CostL = new JLabel(new ImageIcon("images/ostLw.gif"));
			CostL.setDisabledIcon(new ImageIcon("images/ostLb.gif"));
			CtstL = new JLabel(new ImageIcon("images/tstLw.gif"));
			CtstL.setDisabledIcon(new ImageIcon("images/tstLb.gif"));
			CtefdL = new JLabel(new ImageIcon("images/efdLw.gif"));
			CtefdL.setDisabledIcon(new ImageIcon("images/efdLb.gif"));
			CtuevL = new JLabel(new ImageIcon("images/fixedW.gif"));
			CtuevL.setDisabledIcon(new ImageIcon("images/fixedB.gif"));
			CkL = new JLabel(new ImageIcon("images/kLw.gif"));
			CkL.setDisabledIcon(new ImageIcon("images/kLb.gif"));
			// enableCtstL rewrites this text from param.uefC and param.r.
			Ck = new JTextField(""+param.r);
			Dimension myDim = new Dimension(54,25);
			Ck.setMinimumSize(myDim);
			Ck.setSize(myDim);
			CxstL = new JLabel(new ImageIcon("images/xstLw.gif"));
			CxstL.setDisabledIcon(new ImageIcon("images/xstLb.gif"));
			CxefdL = new JLabel(new ImageIcon("images/efdLw.gif"));
			CxefdL.setDisabledIcon(new ImageIcon("images/efdLb.gif"));
			CxuevL = new JLabel(new ImageIcon("images/fixedW.gif"));
			CxuevL.setDisabledIcon(new ImageIcon("images/fixedB.gif"));
			CLn = new JLabel(new ImageIcon("images/CLw.gif"));
			GLn = new JLabel(new ImageIcon("images/GLw.gif"));
			TLn = new JLabel(new ImageIcon("images/TLw.gif"));
			ALw = new JLabel(new ImageIcon("images/ALw.gif"));
			// The six rates start at 1.000; enableCxstL resets them the same way.
			Ca = new JTextField("1.000");
			Cb = new JTextField("1.000");
			Cc = new JTextField("1.000");
			CLw = new JLabel(new ImageIcon("images/CLw.gif")); 
			Cd = new JTextField("1.000");
			Ce = new JTextField("1.000");
			GLw = new JLabel(new ImageIcon("images/GLw.gif"));
			Cf = new JTextField("1.000");
			ALw.setDisabledIcon(new ImageIcon("images/ALb.gif"));
			CLn.setDisabledIcon(new ImageIcon("images/CLb.gif"));
			GLn.setDisabledIcon(new ImageIcon("images/GLb.gif"));
			TLn.setDisabledIcon(new ImageIcon("images/TLb.gif"));
			CLw.setDisabledIcon(new ImageIcon("images/CLb.gif"));
			GLw.setDisabledIcon(new ImageIcon("images/GLb.gif"));

			// NSM and NSML get their model images from resetNSM just below.
			NSMT = new JLabel(INSMCML);
			NSM = new JLabel(INSMJC);
			NSML = new JLabel(INSMJCL);

			// DEAL WITH BASE FREQS
			NSModel = param.NSModel; 
			enableBebfL(param.NSModel == 0 || param.NSModel == 2 || param.NSModel == 4);
			enableBubfL(param.NSModel == 1 || param.NSModel == 3 || param.NSModel == 5);

			// DEAL WITH SUBSTITUTION TYPES
			enableCostL(param.NSModel == 0 || param.NSModel == 1);
			enableCtstL(param.NSModel == 2 || param.NSModel == 3);
			enableCxstL(param.NSModel == 4 || param.NSModel == 5);

			// Must follow the creation of NSM, NSML and panel, since resetNSM uses all three.
			resetNSM();

			// One constraints object is reused for every component; setConstraints stores a copy,
			// so later edits do not affect components already registered. Columns 0–3 hold the
			// settings and columns 4–5 the model images and buttons.
			GridBagLayout   gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.ipady = 4;

			gbc.gridy = 0;
			gbc.gridwidth = 4;
			gbc.insets = new Insets(10,0,0,0);
			gbl.setConstraints(BfL, gbc);
			gbc.gridy = 1;
			gbc.insets = new Insets(0,25,0,0);
			gbl.setConstraints(BebfL, gbc);
			gbc.gridy = 2;
			gbl.setConstraints(BubfL, gbc);
			gbc.gridy = 3;
			gbc.insets = new Insets(0,50,0,0);
			gbl.setConstraints(BefdL, gbc);
			gbc.gridy = 4;
			gbl.setConstraints(BuefL, gbc);

			// Row 5 holds the four frequency labels and row 6 their fields, one per column; fields
			// stretch horizontally and drop the extra height given to images.
			gbc.gridy = 5;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0,85,0,0);
			gbl.setConstraints(BpAL, gbc);
			gbc.insets = new Insets(0,15,0,5);
			gbl.setConstraints(BpCL, gbc);
			gbl.setConstraints(BpGL, gbc);
			gbl.setConstraints(BpTL, gbc);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.ipady = 0;
			gbc.gridy = 6;
			gbc.insets = new Insets(0,75,0,5);
			gbl.setConstraints(BpA, gbc);
			gbc.insets = new Insets(0,5,0,5);
			gbl.setConstraints(BpC, gbc);
			gbl.setConstraints(BpG, gbc);
			gbl.setConstraints(BpT, gbc);

			// Back to unstretched, padded image labels spanning the four settings columns.
			gbc.fill = GridBagConstraints.NONE;
			gbc.ipady = 4;
			gbc.gridy = 7;
			gbc.gridwidth = 4;
			gbc.insets = new Insets(10,0,0,0);
			gbl.setConstraints(CsL, gbc);
			gbc.gridy = 8;
			gbc.insets = new Insets(0,25,0,0);
			gbl.setConstraints(CostL, gbc);
			gbc.gridy = 9;
			gbl.setConstraints(CtstL, gbc);
			gbc.gridy = 10;
			gbc.insets = new Insets(0,50,0,0);
			gbl.setConstraints(CtefdL, gbc);
			gbc.gridy = 11;
			gbl.setConstraints(CtuevL, gbc);
			// The ratio label and field sit one under the other in column 1, rows 12 and 13.
			gbc.gridx = 1;
			gbc.gridy = 12;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0,15,0,0);
			gbl.setConstraints(CkL, gbc);
			gbc.ipady = 0;
			gbc.gridy = 13;
			gbc.insets = new Insets(0,5,0,0);
			gbl.setConstraints(Ck, gbc);
			gbc.ipady = 4;

			// gridx is set back to 0 because the ratio rows left it at 1.
			gbc.gridx = 0;
			gbc.gridy = 14;
			gbc.gridwidth = 4;
			gbc.insets = new Insets(0,25,0,0);
			gbl.setConstraints(CxstL, gbc);
			// GridBagConstraints.RELATIVE places the component after the last one in
			// its row.
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = 15;
			gbc.insets = new Insets(0,50,0,0);
			gbl.setConstraints(CxefdL, gbc);
			gbc.gridy = 16;
			gbl.setConstraints(CxuevL, gbc);
			gbc.ipady = 0;

			// Rows 17–20 form the rate grid: base headers in columns 1–3, a row label anchored
			// EAST in column 0, and fields shifted right each row, so row 18 has three fields, row
			// 19 two and row 20 one.
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0,5,0,0);
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = 1;
			gbc.gridy = 17;
			gbl.setConstraints(CLn, gbc);
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbl.setConstraints(GLn, gbc);
			gbl.setConstraints(TLn, gbc);
			gbc.gridx = 0;
			gbc.gridy = 18;
			gbc.anchor = GridBagConstraints.EAST;
			gbl.setConstraints(ALw, gbc);
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbl.setConstraints(Ca, gbc);
			gbl.setConstraints(Cb, gbc);
			gbl.setConstraints(Cc, gbc);
			gbc.gridx = 0;
			gbc.gridy = 19;
			gbc.anchor = GridBagConstraints.EAST;
			gbl.setConstraints(CLw, gbc);
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = 2;
			gbl.setConstraints(Cd, gbc);
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbl.setConstraints(Ce, gbc);
			gbc.gridx = 0;
			gbc.gridy = 20;
			gbc.anchor = GridBagConstraints.EAST;
			gbl.setConstraints(GLw, gbc);
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = 3;
			gbl.setConstraints(Cf, gbc);

			// Right side: NSMT in row 5, NSM spanning rows 6–12, NSML in row 14, and confirm and
			// cancel side by side in row 16.
			gbc.gridwidth = 2;
			gbc.gridx = 4;
			gbc.gridy = 5;
			gbc.gridheight = 1;
			gbc.insets = new Insets(0,0,0,0);
			gbl.setConstraints(NSMT, gbc);

			gbc.gridx = 4;
			gbc.gridy = 6;
			gbc.gridheight = 7;
			gbc.insets = new Insets(10,10,0,10);
			gbl.setConstraints(NSM, gbc);

			gbc.gridx = 4;
			gbc.gridy = 14;
			gbc.gridheight = 1;
			gbc.insets = new Insets(0,0,0,0);
			gbl.setConstraints(NSML, gbc);

			gbc.gridwidth = 1;
			gbc.gridx = 4;
			gbc.gridy = 16;
			gbl.setConstraints(confirm, gbc);
			gbc.gridx = 5;
			gbl.setConstraints(cancel, gbc);
			gbc.gridwidth = 1;
			gbc.gridy = 25;
			gbc.insets = new Insets(0,75,0,5);
			gbc.gridx = 0;
			gbl.setConstraints(DUMMY1, gbc);
			gbc.insets = new Insets(0,5,0,5);
			gbc.gridx = 1;
			gbl.setConstraints(DUMMY2, gbc);
			gbc.gridx = 2;
			gbl.setConstraints(DUMMY3, gbc);
			gbc.gridx = 3;
			gbl.setConstraints(DUMMY4, gbc);


			// pack further down resizes the frame to the panel's preferred size, replacing this
			// size.
			gMain.likelihoodWindow.setSize(650,600);
			gMain.likelihoodWindow.setLocation(100,125);
			gMain.likelihoodWindow.setResizable(true);
			gMain.likelihoodWindow.setTitle("Likelihood Settings");

			// set up stuff
			BpA.setDisabledTextColor(gSettings.fgcdisabled);
			BpC.setDisabledTextColor(gSettings.fgcdisabled);
			BpG.setDisabledTextColor(gSettings.fgcdisabled);
			BpT.setDisabledTextColor(gSettings.fgcdisabled);
			Ck.setDisabledTextColor(gSettings.fgcdisabled);
			Ca.setDisabledTextColor(gSettings.fgcdisabled);
			Cb.setDisabledTextColor(gSettings.fgcdisabled);
			Cc.setDisabledTextColor(gSettings.fgcdisabled);
			Cd.setDisabledTextColor(gSettings.fgcdisabled);
			Ce.setDisabledTextColor(gSettings.fgcdisabled);
			Cf.setDisabledTextColor(gSettings.fgcdisabled);

			// Each component added here is placed by the constraints registered for it above.
			panel.setBackground(gSettings.bgc2);
			panel.setLayout(gbl);
			panel.add(BfL);
			panel.add(BebfL);
			panel.add(BubfL);
			panel.add(BuefL);
			panel.add(BpAL);
			panel.add(BpCL);
			panel.add(BpGL);
			panel.add(BpTL);
			panel.add(BpA);
			panel.add(BpC);
			panel.add(BpG);
			panel.add(BpT);
			panel.add(CsL);
			panel.add(CostL);
			panel.add(CtstL);
			panel.add(CtefdL);
			panel.add(CtuevL);
			panel.add(CkL);
			panel.add(Ck);
			panel.add(NSMT);
			panel.add(NSM);
			panel.add(NSML);
			panel.add(confirm);
			panel.add(cancel);
			panel.add(DUMMY1);
			panel.add(DUMMY2);
			panel.add(DUMMY3);
			panel.add(DUMMY4);

			gMain.likelihoodWindow.getContentPane().add(panel);

			// pack runs before setVisible so the frame is shown at its laid-out size.
			gMain.likelihoodWindow.pack();
			gMain.likelihoodWindow.setVisible(true);
			
			// Keeps the substitution pair and moves an odd code to the even one: 3 becomes 2; an
			// even code stays. param.uefB is written here at once, not on confirm.
			BebfL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 1: NSModel = 0; break;
						case 3: NSModel = 2; break;
						case 5: NSModel = 4; break;
					}
					param.uefB=false;
					enableBebfL(true);
					enableBubfL(false);
					resetNSM();
				}
			});
			// Moves an even code to the odd one in its pair: 2 becomes 3. enableBubfL refills the
			// frequency fields from the sequences.
			BubfL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 0: NSModel = 1; break;
						case 2: NSModel = 3; break;
						case 4: NSModel = 5; break;
					}
					param.uefB=true;
					enableBebfL(false);
					enableBubfL(true);
					resetNSM();
				}
			});
			// Same effect as clicking BubfL.
			BuefL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 0: NSModel = 1; break;
						case 2: NSModel = 3; break;
						case 4: NSModel = 5; break;
					}
					param.uefB=true;
					enableBebfL(false);
					enableBubfL(true);
					resetNSM();
				}
			});

			// Keeps the frequency parity and moves to the first pair: 2 and 4 become 0, 3 and 5
			// become 1. param.uefC is set before the enable calls because enableCtstL reads it.
			CostL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 2: NSModel = 0; break;
						case 3: NSModel = 1; break;
						case 4: NSModel = 0; break;
						case 5: NSModel = 1; break;
					}
					param.uefC=true;
					enableCostL(true);
					enableCtstL(false);
					enableCxstL(false);
					resetNSM();
				}
			});
			// Moves to the second pair: 0 and 4 become 2, 1 and 5 become 3. With uefC true the
			// ratio field becomes editable.
			CtstL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 0: NSModel = 2; break;
						case 1: NSModel = 3; break;
						case 4: NSModel = 2; break;
						case 5: NSModel = 3; break;
					}
					param.uefC=true;
					enableCostL(false);
					enableCtstL(true);
					enableCxstL(false);
					resetNSM();
				}
			});
			// Same code change as CtstL, but uefC false makes enableCtstL enable this label,
			// disable the ratio field and show "?.???".
			CtefdL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 0: NSModel = 2; break;
						case 1: NSModel = 3; break;
						case 4: NSModel = 2; break;
						case 5: NSModel = 3; break;
					}
					param.uefC=false;
					enableCostL(false);
					enableCtstL(true);
					enableCxstL(false);
					resetNSM();
				}
			});
			// Same effect as clicking CtstL: fixed, user-typed ratio.
			CtuevL.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					switch (NSModel) {
						case 0: NSModel = 2; break;
						case 1: NSModel = 3; break;
						case 4: NSModel = 2; break;
						case 5: NSModel = 3; break;
					}
					param.uefC=true;
					enableCostL(false);
					enableCtstL(true);
					enableCxstL(false);
					resetNSM();
				}
			});
			// Only the icons change on press, enter and exit; the settings are applied on release.
			confirm.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					confirm.setIcon(confirmw);
				}
				public void mouseEntered(MouseEvent e) {
					confirm.setIcon(confirmy);
				}
				public void mouseExited(MouseEvent e) {
					confirm.setIcon(confirmb);
				}
				public void mouseReleased(MouseEvent e) {
					confirm.setIcon(confirmy);
					// A field that fails to parse stores nothing and leaves the window open. While
					// kappa is estimated, Ck's "?.???" is not read.
					try {
						if (BubfL.isEnabled()) { Double.valueOf(BpA.getText()); Double.valueOf(BpT.getText()); Double.valueOf(BpC.getText()); Double.valueOf(BpG.getText()); }
						if (CtstL.isEnabled() && !CtefdL.isEnabled()) Double.valueOf(Ck.getText());
					} catch (Exception ke) {
						gLog.logT.append("Likelihood settings not modified: invalid number.\n");
						return;
					}
					// Copied only after the number checks pass.
					param.NSModel = NSModel;

					//give param.kpOpt updated values
					if (CtefdL.isEnabled()) {
						param.kpOpt = true;
						param.kpOptFin = true;
						param.r = 2.0;
					} else {
						param.kpOpt = false;
						param.kpOptFin = false;
					}

					// read the user-defined base frequencies, checked above
					if (BubfL.isEnabled()) {
						try { param.pA = Double.valueOf(BpA.getText()).doubleValue(); } catch (Exception ke) {};
						try { param.pT = Double.valueOf(BpT.getText()).doubleValue(); } catch (Exception ke) {};
						try { param.pC = Double.valueOf(BpC.getText()).doubleValue(); } catch (Exception ke) {};
						try { param.pG = Double.valueOf(BpG.getText()).doubleValue(); } catch (Exception ke) {};
					} else {
						// Equal frequencies: all four set to 0.25.
						param.pG = 0.25; param.pC = 0.25; param.pT = 0.25; param.pA = 0.25; 
					}

					// read the substitution types ratio
					if (CtstL.isEnabled()) {
						try { param.r = Double.valueOf(Ck.getText()).doubleValue(); } catch (Exception ke) {};
					} else {
						// Codes 0, 1, 4 and 5 leave the ratio label disabled and store 0.5.
						param.r = 0.5;
					}
					// Runs after every param field is stored so it works from the new values;
					// NJ.initD follows it.
					param.updateParams();
					NJ.initD();
					gLog.logT.append("Likelihood settings modified.\n");
					// NSModel equals param.NSModel at this point, so the report shows what was
					// just stored.
					reportNSM();
					
					// Clearing the shared reference marks that no likelihood window is open.
					gMain.likelihoodWindow.dispose();
					gMain.likelihoodWindow = null;
				}
			});
			cancel.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					cancel.setIcon(cancelw);
				}
				public void mouseEntered(MouseEvent e) {
					cancel.setIcon(cancely);
				}
				public void mouseExited(MouseEvent e) {
					cancel.setIcon(cancelb);
				}
				// Closes without copying NSModel or any field into param; param.uefB and
				// param.uefC keep any value clicks already wrote.
				public void mouseReleased(MouseEvent e) {
					cancel.setIcon(cancely);
					
					gMain.likelihoodWindow.dispose();
					gMain.likelihoodWindow = null;
				}
			});
			
			// keep the window in front until it is closed
			WindowListener wl = new WindowAdapter() {
				// Closing the frame acts like cancel.
				public void windowClosing(WindowEvent e) {
					((Window)e.getSource()).dispose();
					gMain.likelihoodWindow = null;
				}
				// Each time the dialog loses focus it asks for focus back and beeps.
				public void windowDeactivated(WindowEvent e) {
					((Window)e.getSource()).requestFocus();
					Toolkit.getDefaultToolkit().beep();
				}
			};
			gMain.likelihoodWindow.addWindowListener(wl);
		}
	}

	/**
	 * Code 3, for example, shows the HKY85 images. A code outside 0–5 leaves both images
	 * unchanged; updateUI redraws the panel either way.
	 */
	static void resetNSM() {
		switch (NSModel) {
			case 0: NSM.setIcon(INSMJC); NSML.setIcon(INSMJCL); break;
			case 1: NSM.setIcon(INSMF81); NSML.setIcon(INSMF81L); break;
			case 2: NSM.setIcon(INSMK2P); NSML.setIcon(INSMK2PL); break;
			case 3: NSM.setIcon(INSMHKY85); NSML.setIcon(INSMHKY85L); break;
			case 4: NSM.setIcon(INSMSYM); NSML.setIcon(INSMSYML); break;
			case 5: NSM.setIcon(INSMGTR); NSML.setIcon(INSMGTRL); break;
		}
		panel.updateUI();
	}

	
	/**
	 * true disables the frequency fields and resets them to 0.25; false only makes them editable
	 * and leaves their text, which enableBubfL sets.
	 */
	static void enableBebfL(boolean enable) {
		if (enable) {
			BebfL.enable();
			BpA.disable();BpA.setText("0.25");
			BpC.disable();BpC.setText("0.25");
			BpG.disable();BpG.setText("0.25");
			BpT.disable();BpT.setText("0.25");
		} else {
			BebfL.disable();
			BpA.enable();
			BpC.enable();
			BpG.enable();
			BpT.enable();
		}
	}

	/**
	 * true fills the fields with pattern base frequencies truncated to four decimals: fA 0.27348
	 * gives 2734.8, cast to 2734, shown as 0.2734. Without sequences each shows 0.2500. The
	 * fields' editability is left to enableBebfL.
	 */
	static void enableBubfL(boolean enable) {
		if (enable) {
			BubfL.enable();
			BuefL.enable();
			if (seqs.seq != null) {
				seqs.getPatBaseFreqs();
				BpA.setText(""+(int)(10000*seqs.fA)/10000.0);
				BpC.setText(""+(int)(10000*seqs.fC)/10000.0);
				BpG.setText(""+(int)(10000*seqs.fG)/10000.0);
				BpT.setText(""+(int)(10000*seqs.fT)/10000.0);
			} else {
				BpA.setText("0.2500");
				BpC.setText("0.2500");
				BpG.setText("0.2500");
				BpT.setText("0.2500");
			}
		} else {
			BubfL.disable();
			BefdL.disable();
			BuefL.disable();
		}
	}

	/**
	 * Only toggles the one-type label.
	 */
	static void enableCostL(boolean enable) {
		if (enable) {
			CostL.enable();
		} else {
			CostL.disable();
		}
	}

	/**
	 * Within the two-type group, param.uefC chooses between the fixed-value and the estimate
	 * label. The ratio field's state depends on param.uefC alone, not on enable.
	 */
	static void enableCtstL(boolean enable) {
		if (enable) {
			CtstL.enable();
			if (param.uefC) {
				CtuevL.enable();
				CtefdL.disable();
			} else {
				CtuevL.disable();
				CtefdL.enable();
			}
		} else {
			CtstL.disable();
			CtuevL.disable();
			CtefdL.disable();
		}
		// With uefC true the field is editable and shows param.r, 0.5 as "0.5000" and 2.0 as
		// "2.0". Otherwise it is greyed, showing "?.???" when estimation is chosen, else "0.5000".
		if (param.uefC) {
			Ck.enable();
			CkL.enable();
			Ck.setBackground(Color.white);
			if (param.r == 0.5) {
				Ck.setText("0.5000");
			} else {
				Ck.setText(""+param.r);
			}
		} else {
			Ck.disable();
			CkL.disable();
			Ck.setBackground(gSettings.bgc2);
			if (CtefdL.isEnabled()) {
				Ck.setText("?.???");
			} else {
				Ck.setText("0.5000");
			}
		}
	}

	/**
	 * Same pattern as enableCtstL for the third group, picked by param.uefC.
	 */
	static void enableCxstL(boolean enable) {
		if (enable) {
			CxstL.enable();
			if (param.uefC) {
				CxuevL.enable();
				CxefdL.disable();
			} else {
				CxuevL.disable();
				CxefdL.enable();
			}
		} else {
			CxstL.disable();
			CxuevL.disable();
			CxefdL.disable();
		}
		// Enabling the six rate fields resets them to 1.000, so typed rates are replaced on each
		// call.
		if (CxuevL.isEnabled()) {
			ALw.enable();
			CLw.enable();
			GLw.enable();
			CLn.enable();
			GLn.enable();
			TLn.enable();
			Ca.enable();
			Cb.enable();
			Cc.enable();
			Cd.enable();
			Ce.enable();
			Cf.enable();
			Ca.setBackground(Color.white);
			Cb.setBackground(Color.white);
			Cc.setBackground(Color.white);
			Cd.setBackground(Color.white);
			Ce.setBackground(Color.white);
			Cf.setBackground(Color.white);
			Ca.setText("1.000");
			Cb.setText("1.000");
			Cc.setText("1.000");
			Cd.setText("1.000");
			Ce.setText("1.000");
			Cf.setText("1.000");
		} else {
			ALw.disable();
			CLw.disable();
			GLw.disable();
			CLn.disable();
			GLn.disable();
			TLn.disable();
			Ca.disable();
			Cb.disable();
			Cc.disable();
			Cd.disable();
			Ce.disable();
			Cf.disable();
			Ca.setBackground(gSettings.bgc2);
			Cb.setBackground(gSettings.bgc2);
			Cc.setBackground(gSettings.bgc2);
			Cd.setBackground(gSettings.bgc2);
			Ce.setBackground(gSettings.bgc2);
			Cf.setBackground(gSettings.bgc2);
			// "?.???" marks rates to be estimated; otherwise the greyed fields show 1.000.
			if (CxefdL.isEnabled()) {
				Ca.setText("?.???");
				Cb.setText("?.???");
				Cc.setText("?.???");
				Cd.setText("?.???");
				Ce.setText("?.???");
				Cf.setText("?.???");
			} else {
				Ca.setText("1.000");
				Cb.setText("1.000");
				Cc.setText("1.000");
				Cd.setText("1.000");
				Ce.setText("1.000");
				Cf.setText("1.000");
			}
		}
	}

	/**
	 * Drops the arrays for the code in param.NSModel, then allocates arrays for the working
	 * NSModel, each of length numbRateCats+2 (6 for 4 categories); element 0 is 1.0 in the "a"
	 * arrays and 0.0 in the others. Only codes 0–3 are handled, and it recurses into dn1 and dn2
	 * after the node itself.
	 */
	static void resetPrecalcMemoryNJ(node n) {
		// A null child ends the recursion, so leaves need no special case.
		if (n == null) {
			return;
		}
		// set stuff to null, then recreate
		switch (param.NSModel) {
			case 0: 
				n.JCb = null;
				n.JCa = null;
				break;
			case 1:
				n.F81Gb = null;
				n.F81Ga = null;
				n.F81Tb = null;
				n.F81Ta = null;
				n.F81Cb = null;
				n.F81Ca = null;
				n.F81Ab = null;
				n.F81Aa = null;
				break;
			case 2:
				n.K2Pc = null;
				n.K2Pb = null;
				n.K2Pa = null;
				break;
			case 3:
				n.HKY85Ca = null;
				n.HKY85Ac = null;
				n.HKY85Ab = null;
				n.HKY85Aa = null;
				n.HKY85Tb = null;
				n.HKY85Ta = null;
				n.HKY85Cc = null;
				n.HKY85Cb = null;
				n.HKY85Gc = null;
				n.HKY85Gb = null;
				n.HKY85Ga = null;
				n.HKY85Tc = null;
				break;
		}
		switch (NSModel) {
			case 0: 
				n.JCa = new double[param.numbRateCats+2];
				n.JCa[0] = 1.0;
				n.JCb = new double[param.numbRateCats+2];
				n.JCb[0] = 0.0;
				break;
			case 1:
				n.F81Aa = new double[param.numbRateCats+2];
				n.F81Aa[0] = 1.0;
				n.F81Ab = new double[param.numbRateCats+2];;
				n.F81Ab[0] = 0.0;
				n.F81Ca = new double[param.numbRateCats+2];;
				n.F81Ca[0] = 1.0;
				n.F81Cb = new double[param.numbRateCats+2];;
				n.F81Cb[0] = 0.0;
				n.F81Ta = new double[param.numbRateCats+2];;
				n.F81Ta[0] = 1.0;
				n.F81Tb = new double[param.numbRateCats+2];;
				n.F81Tb[0] = 0.0;
				n.F81Ga = new double[param.numbRateCats+2];;
				n.F81Ga[0] = 1.0;
				n.F81Gb = new double[param.numbRateCats+2];;
				n.F81Gb[0] = 0.0;
				break;
			case 2:
				n.K2Pa = new double[param.numbRateCats+2];
				n.K2Pa[0] = 1.0;
				n.K2Pb = new double[param.numbRateCats+2];
				n.K2Pb[0] = 0.0;
				n.K2Pc = new double[param.numbRateCats+2];
				n.K2Pc[0] = 0.0;
				break;
			case 3:
				n.HKY85Aa = new double[param.numbRateCats+2];;
				n.HKY85Aa[0] = 1.0;
				n.HKY85Ab = new double[param.numbRateCats+2];;
				n.HKY85Ab[0] = 0.0;
				n.HKY85Ac = new double[param.numbRateCats+2];;
				n.HKY85Ac[0] = 0.0;
				n.HKY85Ca = new double[param.numbRateCats+2];;
				n.HKY85Ca[0] = 1.0;
				n.HKY85Cb = new double[param.numbRateCats+2];;
				n.HKY85Cb[0] = 0.0;
				n.HKY85Cc = new double[param.numbRateCats+2];;
				n.HKY85Cc[0] = 0.0;
				n.HKY85Ta = new double[param.numbRateCats+2];;
				n.HKY85Ta[0] = 1.0;
				n.HKY85Tb = new double[param.numbRateCats+2];;
				n.HKY85Tb[0] = 0.0;
				n.HKY85Tc = new double[param.numbRateCats+2];;
				n.HKY85Tc[0] = 0.0;
				n.HKY85Ga = new double[param.numbRateCats+2];;
				n.HKY85Ga[0] = 1.0;
				n.HKY85Gb = new double[param.numbRateCats+2];;
				n.HKY85Gb[0] = 0.0;
				n.HKY85Gc = new double[param.numbRateCats+2];;
				n.HKY85Gc[0] = 0.0;
				break;
		}
		resetPrecalcMemoryNJ(n.dn1);
		resetPrecalcMemoryNJ(n.dn2);
	}

	/**
	 * Visits every node parent-first, calling tree.updatePrecalc on each before its dn1 and dn2
	 * subtrees.
	 */
	static void precalcNJ(node n) {
		if (n == null) {
			return;
		}
		tree.updatePrecalc(n);
	
		precalcNJ(n.dn1);
		precalcNJ(n.dn2);
	}
	/**
	 * Frequencies and ratios are truncated to four decimals as in enableBubfL. Codes 0 and 2
	 * report equal frequencies, and only codes 0–3 add a model name line.
	 */
	static void reportNSM() {
		String report = "";
		report += "Optimality Criterion (ML Settings):\n";
		report += "\tBase Freqs:\t";
		if ( NSModel== 0 || NSModel == 2) {
			report += "Equal\n";
		} else {
			report += "f(A)=" + (int)(10000*param.pA)/10000.0
				+ "\tf(G)=" + (int)(10000*param.pG)/10000.0
				+ "\tf(C)=" + (int)(10000*param.pC)/10000.0
				+ "\tf(T)=" + (int)(10000*param.pT)/10000.0 + "\n";
		}
		report += "\tNumb Sub Types=\t";
		// Codes 0 and 1, the first substitution group, have one substitution type.
		if (NSModel < 2) {
			report += "1\n";
		} else {
			// With kpOpt set no numbers are shown; otherwise param.r and param.k are printed.
			if (param.kpOpt) {
				report += "2 (estimated via search)\n";
			} else {
				report += "2 (ti/tv=" + (int)(10000*param.r)/10000.0
					+ ";\tkappa=" + (int)(10000*param.k)/10000.0 + ")\n";
			}
		}
		switch (NSModel) {
			case 0: report += "\tJC Model\n"; break;
			case 1: report += "\tF81 Model\n"; break;
			case 2: report += "\tK2P Model\n"; break;
			case 3: report += "\tHKY85 Model\n"; break;
		}
	
		// updateUI redraws the log so the appended report shows.
		gLog.logT.append(report);
		gLog.logT.updateUI();
	}

}
