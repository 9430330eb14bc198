/*
 * Lets the user move alignment sites between an included list and an excluded list, then rebuilds
 * the data from the included sites alone. showWindow keeps the working state in shared static
 * arrays, where row i of each list stands for site i+1. It lays out the lists and buttons in
 * gMain.sitesWindow and wires the listeners. Selection buttons only change list selections, and
 * the two arrow labels move selected rows between the lists. Confirm copies the working flags into
 * param.inclSites and calls resetMatrix, which writes the kept columns to a file and reloads it;
 * cancel resets the working state from param.inclSites.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Used for including and excluding sites from an alignment.
*/
class gSites extends JFrame {

	/**
	 * Working flag per site, true while the site sits in the included list; it is not applied to
	 * param.inclSites until confirm.
	 */
	static boolean[] included;
	/**
	 * Parallel display arrays of length param.L: site i shows its number i+1 in exactly one of
	 * them and a single space in the other, so rows line up across both lists.
	 */
	static String[] inclS, exclS;
	/**
	 * Replaced by new lists over the current arrays each time showWindow runs.
	 */
	static JList inclL = new JList(inclS), exclL = new JList(exclS);
	static JScrollPane inclP, exclP;
	static ImageIcon exclw = new ImageIcon("images/exclw.gif"),
		inclw = new ImageIcon("images/inclw.gif"),
		excly = new ImageIcon("images/excly.gif"),
		incly = new ImageIcon("images/incly.gif");
	static JLabel exclB = new JLabel(exclw), inclB = new JLabel(inclw);
	static ImageIcon confirmb, confirmw, confirmy, cancelb, cancelw, cancely;
	static JLabel confirm, cancel;

	/**
	 * Lays out into gMain.sitesWindow, so that frame must already exist when the method gets past
	 * the loaded-file check.
	 */
	static void showWindow() {

		// With no input file chosen there are no sites to list, so the load window is opened and
		// nothing of this window is built.
		if (gLoadInput.selectedFile == null) {
			gMain.loadInputWindow = new gLoadInput();
			gLoadInput.showWindow(3);
			return;
		}

      int i;

		// The arrays are built again after a load cleared them or the data's length changed, so
		// moves that were never confirmed or cancelled are still shown when the window is opened
		// again on the same data.
		if (inclS == null || inclS.length != param.L) {
			inclS = new String[param.L];
			exclS = new String[param.L];
			included = new boolean[param.L];

			for (i = 0; i < param.L; i++) {
				gSites.included[i] = true;
				gSites.inclS[i] = "" + (i + 1);
				gSites.exclS[i] = " ";
			}
		}

		// Each component gets its own snapshot of gbc through setConstraints, so gbc is changed
		// step by step between calls. Columns 0–2 hold the included side and 5–7 the excluded
		// side, with the arrows, confirm and cancel in column 4 between them.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();
		panel.setBackground(gSettings.bgc2);

		JButton ex1st = new JButton("1st");
		JButton ex2nd = new JButton("2nd");
		JButton ex3rd = new JButton("3rd");
		JButton in1st = new JButton("1st");
		JButton in2nd = new JButton("2nd");
		JButton in3rd = new JButton("3rd");
		JButton exclA = new JButton("All");
		JButton inclA = new JButton("All");
		JButton inclN = new JButton("None");
		JButton exclN = new JButton("None");
		JButton inclI = new JButton("Inv.");
		JButton exclI = new JButton("Inv.");

      confirmb = new ImageIcon("images/confirmb.gif");
		confirmw = new ImageIcon("images/confirmw.gif");
	   confirmy = new ImageIcon("images/confirmy.gif");
		cancelb = new ImageIcon("images/cancelb.gif");
		cancelw = new ImageIcon("images/cancelw.gif");
	   cancely = new ImageIcon("images/cancely.gif");
	   confirm = new JLabel(confirmb);
	   cancel = new JLabel(cancelb);

		JLabel incl = new JLabel("Included Sites");
		incl.setForeground(gSettings.fgctext);
		JLabel excl = new JLabel("Excluded Sites");
		excl.setForeground(gSettings.fgctext);

		// Built over inclS and exclS, so the listeners below change list rows by writing into
		// those arrays and then calling updateUI to repaint.
		inclL = new JList(inclS);
		exclL = new JList(exclS);

		inclP = new JScrollPane(inclL);
		exclP = new JScrollPane(exclL);

		gbc.weightx = 1.0;
		gbc.gridwidth = 4;
		gbl.setConstraints(incl, gbc);
		gbc.gridx = 5;
		gbl.setConstraints(excl, gbc);

		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		gbc.gridx = 0;
		gbl.setConstraints(inclP, gbc);
		gbc.gridx = 5;
		gbl.setConstraints(exclP, gbc);

		// The exclude arrow sits at the bottom of row 1 and the include arrow at the top of row 2,
		// so the two arrows meet in the middle beside the lists.
		gbc.gridx = 4;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbl.setConstraints(exclB, gbc);
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTH;
		gbl.setConstraints(inclB, gbc);

		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridy = 3;
		gbc.gridx = 0;
		gbl.setConstraints(inclA, gbc);
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx = 1;
		gbl.setConstraints(inclN, gbc);
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.gridx = 2;
		gbl.setConstraints(inclI, gbc);
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx = 4;
		gbl.setConstraints(confirm, gbc);
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridx = 5;
		gbl.setConstraints(exclA, gbc);
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx = 6;
		gbl.setConstraints(exclN, gbc);
      gbc.insets = new Insets(5, 0, 0, 5);
		gbc.gridx = 7;
		gbl.setConstraints(exclI, gbc);

		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.gridy = 4;
		gbc.gridx = 0;
		gbl.setConstraints(in1st, gbc);
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 1;
		gbl.setConstraints(in2nd, gbc);
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.gridx = 2;
		gbl.setConstraints(in3rd, gbc);
      gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 4;
		gbl.setConstraints(cancel, gbc);
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.gridx = 5;
		gbl.setConstraints(ex1st, gbc);
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 6;
		gbl.setConstraints(ex2nd, gbc);
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.gridx = 7;
		gbl.setConstraints(ex3rd, gbc);



		panel.setLayout(gbl);
		panel.add(incl);
		panel.add(inclB);
		panel.add(excl);
		panel.add(inclP);
		panel.add(exclB);
		panel.add(exclP);
		panel.add(inclA);
		panel.add(inclN);
		panel.add(inclI);
		panel.add(in1st);
		panel.add(in2nd);
		panel.add(in3rd);
		panel.add(confirm);
		panel.add(exclA);
		panel.add(exclN);
		panel.add(exclI);
		panel.add(ex1st);
		panel.add(ex2nd);
		panel.add(ex3rd);
		panel.add(cancel);

		gMain.sitesWindow.setSize(500, 500);
		gMain.sitesWindow.setLocation(100, 125);
		gMain.sitesWindow.setTitle("Include/Exclude Sites");
		gMain.sitesWindow.getContentPane().add(panel);
		gMain.sitesWindow.setVisible(true);


		// Flips each row's selection. For example, with param.L = 4 and rows 0 and 2 selected,
		// rows 1 and 3 end up selected. Blank placeholder rows are flipped too.
		inclI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					int i;
					for (i = 0; i < param.L; i++) {
						if (inclL.getSelectionModel().isSelectedIndex(i))
							inclL.getSelectionModel().removeSelectionInterval(i, i);
						else
							inclL.getSelectionModel().addSelectionInterval(i, i);
					}
					inclP.updateUI();
				}
			}
		);

      exclI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					int i;
					for (i = 0; i < param.L; i++) {
						if (exclL.getSelectionModel().isSelectedIndex(i))
							exclL.getSelectionModel().removeSelectionInterval(i, i);
						else
							exclL.getSelectionModel().addSelectionInterval(i, i);
					}
					exclP.updateUI();
				}
			}
		);

      // Adds every third row from row 0 (sites 1, 4, 7, …) to the current selection without
      // clearing it. The 2nd and 3rd buttons start at rows 1 and 2, so for param.L = 7 the 2nd
      // button adds sites 2 and 5.
      in1st.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					int i;
					for (i = 0; i < param.L; i += 3)
						inclL.getSelectionModel().addSelectionInterval(i, i);
					inclP.updateUI();
				}
			}
		);

      in2nd.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 1; i < param.L; i += 3)
						inclL.getSelectionModel().addSelectionInterval(i, i);
					inclP.updateUI();
				}
			}
		);

      in3rd.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 2; i < param.L; i += 3)
						inclL.getSelectionModel().addSelectionInterval(i, i);
					inclP.updateUI();
				}
			}
		);

      ex1st.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 0; i < param.L; i += 3)
						exclL.getSelectionModel().addSelectionInterval(i, i);
					exclP.updateUI();
				}
			}
		);

		ex2nd.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 1; i < param.L; i += 3)
						exclL.getSelectionModel().addSelectionInterval(i, i);
					exclP.updateUI();
				}
			}
		);

      ex3rd.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 2; i < param.L; i += 3)
						exclL.getSelectionModel().addSelectionInterval(i, i);
					exclP.updateUI();
				}
			}
		);

      // Moves every row selected in the excluded list back to the included list. A selected blank
      // row belongs to a site that is already included, so setting it again changes nothing.
      inclB.addMouseListener(
			new MouseAdapter() {

				public void mouseEntered(MouseEvent e) {
					inclB.setIcon(incly);
				}

				public void mouseExited(MouseEvent e) {
					inclB.setIcon(inclw);
				}

				// The move happens on press, so a press that leaves the label before release still
				// counts.
				public void mousePressed(MouseEvent e) {

               int i;
					for (i = 0; i < param.L; i++)
						if (exclL.isSelectedIndex(i)) {
							included[i] = true;
							exclS[i] = " ";
							inclS[i] = "" + (i + 1);
						}
					inclP.updateUI();
					exclP.updateUI();
				}
			}
		);

      exclB.addMouseListener(
			new MouseAdapter() {

				public void mouseEntered(MouseEvent e) {
					exclB.setIcon(excly);
				}

				public void mouseExited(MouseEvent e) {
					exclB.setIcon(exclw);
				}

				// Mirror of the include arrow: each site selected in the included list gets its
				// number written into exclS and a blank into inclS. The selections themselves are
				// left in place.
				public void mousePressed(MouseEvent e) {

               int i;
					for (i = 0; i < param.L; i++)
						if (inclL.isSelectedIndex(i)) {
							included[i] = false;
							exclS[i] = "" + (i + 1);
							inclS[i] = " ";
						}
					inclP.updateUI();
					exclP.updateUI();
				}
			}
		);

      // setSelectionInterval replaces the whole selection with rows 0 to param.L-1, blank rows
      // included.
      inclA.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					inclL.getSelectionModel().setSelectionInterval(0, param.L-1);
					inclP.updateUI();
				}
			}
		);

      exclA.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					exclL.getSelectionModel().setSelectionInterval(0, param.L-1);
					exclP.updateUI();
				}
			}
		);

      // Clears the selection over the full row range without changing the arrays.
      inclN.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					inclL.getSelectionModel().removeSelectionInterval(0, param.L-1);
					inclP.updateUI();
				}
			}
		);

		exclN.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					exclL.getSelectionModel().removeSelectionInterval(0, param.L-1);
					exclP.updateUI();
				}
			}
		);

      confirm.addMouseListener(
			new MouseAdapter() {

				// The confirm and cancel labels act as buttons. Press, hover and leave each swap
				// an icon, and the work is done on release.
				public void mousePressed(MouseEvent e) {
					confirm.setIcon(confirmw);
				}

				public void mouseEntered(MouseEvent e) {
					confirm.setIcon(confirmy);
				}

				public void mouseExited(MouseEvent e) {
					confirm.setIcon(confirmb);
				}

				// Reached after a press on this label. The icon goes back to the hover state
				// because the pointer is still on it.
				public void mouseReleased(MouseEvent e) {

					confirm.setIcon(confirmy);
					int i;

					// The working state is copied into param.inclSites before the count is
					// checked. If the check fails, the window stays open and the copy is taken
					// back, so the data's flags and cancel stay as they were.
					boolean[] prev = param.inclSites.clone();
					// Copies the flags in place inside the current array, which is why the old
					// values had to be cloned first.
					for (i = 0; i < param.L; i++)
						param.inclSites[i] = included[i];

					if (seqs.getNumbSitesIncl() < 1) {
						param.inclSites = prev;
						gLog.logT.append("Minimum of 1 Site required.\n");
						return;
					}

					// The matrix is rebuilt only after at least one site is known to be included,
					// so the written file never has NCHAR=0. A failed write takes the copy back
					// and keeps the window open.
					if (!gSites.resetMatrix()) {
						param.inclSites = prev;
						return;
					}

					// The window is closed and its reference cleared only on success, so a later
					// open builds a new one.
					gLog.logT.append("Site(s) excluded.\n");
					gMain.sitesWindow.dispose();
					gMain.sitesWindow = null;
				}
			}
		);

		cancel.addMouseListener(
			new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					cancel.setIcon(cancelw);
				}

				public void mouseEntered(MouseEvent e) {
					cancel.setIcon(cancely);
				}

				public void mouseExited(MouseEvent e) {
					cancel.setIcon(cancelb);
				}

				// The check reads the data's current count, not the working flags, and while it
				// fails the window stays open.
				public void mouseReleased(MouseEvent e) {

					cancel.setIcon(cancely);
					if (seqs.getNumbSitesIncl() < 1) {
						gLog.logT.append("Minimum of 1 Site required.\n");
						return;
					}

					// Rewrites all three arrays from param.inclSites, which drops every move made
					// since the last confirm, so a reopen shows the data's real split.
					for(int i = 0; i < param.L; i++) {
						included[i] = param.inclSites[i];
						if (param.inclSites[i]) {
							exclS[i] = " ";
							inclS[i] = "" + (i + 1);
						}
						else {
							exclS[i] = "" + (i + 1);
							inclS[i] = " ";
						}
					}

					gMain.sitesWindow.dispose();
					gMain.sitesWindow = null;
				}
			}
		);


		// Closing from the frame disposes it without touching the arrays, so moves not yet
		// confirmed or cancelled are kept. The rebuild check above only discards them when the
		// length no longer matches.
		WindowListener wl = new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				Window w = (Window)e.getSource();
				w.dispose();
				gMain.sitesWindow = null;
			}

			// Losing focus beeps and asks for focus back, so the user is held in this window until
			// it is closed. A close disposes the window first, so that deactivation is left alone.
			public void windowDeactivated(WindowEvent e) {
				Window w = (Window)e.getSource();
				if (!w.isDisplayable()) return;
				w.requestFocus();
				Toolkit.getDefaultToolkit().beep();
			}
		};

		gMain.sitesWindow.addWindowListener(wl);
	}


	/**
	 * This writes a NEXUS DNA matrix to DatasetPostExclude.dat in the working directory and then
	 * reloads from that file. Each row is the name, a space and the characters of the included
	 * columns only. The header's NCHAR must equal the number of true entries in included, and
	 * confirm makes sure of that by copying included into param.inclSites first. A failed write
	 * is logged and returns false, and then nothing is reloaded.
	 */
	static boolean resetMatrix() {

		// try-with-resources closes the writer on both paths, so the file is flushed before it is
		// reloaded.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter
				(new FileOutputStream(new File("DatasetPostExclude.dat"))))) {
			bw.write("#NEXUS\n\nBegin DATA;\nDimensions ");
			// NTAX is the full taxon count, since only columns are removed and never rows.
			bw.write("NTAX=" + param.S + " NCHAR=" + seqs.getNumbSitesIncl() + ";\n");
			bw.write("Format DATATYPE=DNA MISSING=? GAP=-;\n");
			bw.write("Matrix\n");

			int i, s;
			// Rows follow the order of param.names. The inner loop keeps the original column order
			// and skips each site whose working flag is false.
			for (i = 0; i < param.S; i++) {
				bw.write(param.names[i] + " ");
				for (s = 0; s < param.L; s++)
					if (included[s])
						bw.write(seqs.seq[i][s]);
				bw.write("\n");
			}
			bw.write(";\nend;");
		}
		catch (IOException ioe) {
			gLog.logT.append("Error writing DatasetPostExclude.dat.\n");
			return false;
		}

		// Pointing seqFileName at the new file makes doAll reload from it. If the reloaded data
		// has a different length, the next showWindow sees that inclS.length no longer matches
		// param.L and rebuilds its arrays with every site included.
		param.seqFileName = "DatasetPostExclude.dat";
		if (seqs.doAll()) {
			NJ.initD();
			gMain.prog.setValue(0);
			gMain.prog.setString("Ready");
			// Paints the progress bar at once through its own Graphics rather than waiting for a
			// later repaint.
			gMain.prog.update(gMain.prog.getGraphics());
			seqs.ReportFileStuff();
			conPrune.tops = null;
		}
		else {
			gLog.logT.append("Error reseting Data Matrix.\n");
		}
		// Reset whether the reload worked or not. The true result only reports that the file was
		// written; a failed reload is just logged, and confirm then closes the window.
		param.root = 0;
		return true;
	}

}
