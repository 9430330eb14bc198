/*
 * Shows a window where the user moves sequences between an included list and an excluded list,
 * then rebuilds the data set from the included ones. If no input file is loaded yet, it creates
 * the load window and a new sequences frame and calls gLoadInput.showWindow(2) instead. The static
 * arrays included, inclS and exclS are indexed by sequence number and kept in step by every
 * listener. Confirm copies included into param.inclSeqs, requires at least 10 sequences and calls
 * resetMatrix. Cancel rebuilds the pending choices from param.inclSeqs.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

class gSequences extends JFrame {
	/**
	 * Pending choice per sequence, sized param.S in showWindow; param.inclSeqs only changes when
	 * confirm succeeds.
	 */
	static boolean[] included;
	/**
	 * Slot i holds the name in one array and a single space in the other, so both lists keep S
	 * rows and row i is always sequence i.
	 */
	static String[] inclS, exclS;
	/**
	 * showWindow replaces both lists with ones built over the freshly filled arrays.
	 */
	static JList inclL=new JList(inclS);
	static JList exclL=new JList(exclS);
	static JScrollPane inclP, exclP;
	
	/**
	 * Arrow icons use the w image at rest and the y image while hovered.
	 */
	static ImageIcon exclw = new ImageIcon("images/exclw.gif"),
			inclw = new ImageIcon("images/inclw.gif"),
			excly = new ImageIcon("images/excly.gif"),
			incly = new ImageIcon("images/incly.gif"),
			confirmb,confirmw,confirmy,cancelb,cancelw,cancely;
	
	/**
	 * Built anew on each opening, with the b image at rest, y on hover and w while pressed.
	 */
	static JLabel confirm; 
	static JLabel cancel;
	static JLabel exclB = new JLabel(exclw), 
		inclB = new JLabel(inclw);
	
	static void showWindow() {
		if (gLoadInput.selectedFile == null) {
			gMain.loadInputWindow = new gLoadInput();
			gMain.sequencesWindow = new gSequences();
			gLoadInput.showWindow(2);
		} else {
			// Every sequence starts as included, whatever param.inclSeqs holds.
			inclS = new String[param.S];
			exclS = new String[param.S];
			included = new boolean[param.S];
			for (int i=0; i<param.S; i++) {
				included[i] = true;
				inclS[i] = "" + param.names[i];
				exclS[i] = " ";
			}
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel panel = new JPanel();
			panel.setBackground(gSettings.bgc2);
			JButton exclA, inclA;
			JLabel incl,excl;
	
	
			confirmb = new ImageIcon("images/confirmb.gif");
			confirmw = new ImageIcon("images/confirmw.gif");
			confirmy = new ImageIcon("images/confirmy.gif");
			cancelb = new ImageIcon("images/cancelb.gif");
			cancelw = new ImageIcon("images/cancelw.gif");
			cancely = new ImageIcon("images/cancely.gif");
			confirm = new JLabel(confirmb);
			cancel = new JLabel(cancelb);
	
			exclA = new JButton("Exclude All");
			inclA = new JButton("Include All");
			incl = new JLabel("Included Sequences");
			incl.setForeground(gSettings.fgctext);
			excl = new JLabel("Excluded Sequences");
			excl.setForeground(gSettings.fgctext);
			inclL = new JList(inclS);
			exclL = new JList(exclS);
			inclP = new JScrollPane(inclL);
			exclP = new JScrollPane(exclL);
					
			// Column 0 holds the included list, column 2 the excluded list and column 1 the
			// buttons.
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbl.setConstraints(incl, gbc);
		
			gbc.gridx = 2;
			gbl.setConstraints(excl, gbc);
			gbc.gridx = GridBagConstraints.RELATIVE;
		
			// Both lists span rows 1 to 4 and stretch to fill their cells.
			gbc.gridy = 1;
			gbc.gridheight = 4;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbl.setConstraints(inclP, gbc);
			gbl.setConstraints(exclP, gbc);
			// The SOUTH and NORTH anchors with weighty 1 pull exclB and inclB together, and
			// likewise inclA and exclA, as two pairs.
			gbc.gridx = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbl.setConstraints(exclB, gbc);
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.NORTH;
			gbl.setConstraints(inclB, gbc);
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbl.setConstraints(inclA, gbc);
			gbc.gridy = 4;
			gbc.anchor = GridBagConstraints.NORTH;
			gbl.setConstraints(exclA, gbc);
			// With weighty 0, confirm and cancel take only their own height below the buttons.
			gbc.gridx = 1;
			gbc.gridy = 5;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weighty = 0;
			gbl.setConstraints(confirm, gbc);
			gbc.gridy = 6;
			gbl.setConstraints(cancel, gbc);
	
	
			panel.setLayout(gbl);
			panel.add(incl);
			panel.add(excl);
			panel.add(inclP);
			panel.add(inclB);
			panel.add(exclB);
			panel.add(inclA);
			panel.add(exclA);
			panel.add(exclP);
			panel.add(confirm);
			panel.add(cancel);
			gMain.sequencesWindow.setSize(500,500);
			gMain.sequencesWindow.setLocation(100,125);
			gMain.sequencesWindow.setTitle("Exclude Sequences");
			gMain.sequencesWindow.getContentPane().add(panel);
			gMain.sequencesWindow.setVisible(true);
	
			// Listeners
			inclB.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					inclB.setIcon(incly);
				}
				public void mouseExited(MouseEvent e) {
					inclB.setIcon(inclw);
				}
				// A selected blank row in the excluded list belongs to a sequence already
				// included, so setting it again changes nothing.
				public void mousePressed(MouseEvent e) {
					for(int i=0; i<param.S; i++) {
						if(exclL.isSelectedIndex(i)) { 
							included[i]=true;
							exclS[i]=" ";
							inclS[i]=""+param.names[i];
						}
					}
					// The list models read these arrays but get no change event, so both panes are
					// refreshed by hand.
					inclP.updateUI();
					exclP.updateUI();
				}
			});
			exclB.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) { 
					exclB.setIcon(excly);
				}
				public void mouseExited(MouseEvent e) {
					exclB.setIcon(exclw);
				}
				// Mirrors the include arrow: each selected row of the included list swaps to the
				// excluded side.
				public void mousePressed(MouseEvent e) {
					for(int i=0; i<param.S; i++) {
						if(inclL.isSelectedIndex(i)) { 
							included[i]=false;
							exclS[i]=""+param.names[i];
							inclS[i]=" ";
						}
					}
					inclP.updateUI();
					exclP.updateUI();
				}
			});
		
			inclA.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Moves every sequence to the included side, whatever is selected.
					for(int i=0; i<param.S; i++) {
						included[i]=true;
						exclS[i]=" ";
						inclS[i]=""+param.names[i];
					}
					inclP.updateUI();
					exclP.updateUI();
				}
			});
			exclA.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Moves every sequence to the excluded side; confirm then fails the
					// 10-sequence check.
					for(int i=0; i<param.S; i++) {
						included[i]=false;
						exclS[i]=""+param.names[i];
						inclS[i]=" ";
					}
					inclP.updateUI();
					exclP.updateUI();
				}
			});
	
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
					// With S=12 and 3 excluded, the check sees 9 and logs the message, leaving the
					// window open so the choice can be changed.
					confirm.setIcon(confirmy);
					// The check below counts this copy. A rejected copy is taken back, so the
					// data's flags and cancel stay as they were.
					boolean[] prev = param.inclSeqs.clone();
					for(int i=0; i<param.S; i++) param.inclSeqs[i]= included[i];
					if(seqs.getNumbSeqsIncl()<10) {
						param.inclSeqs = prev;
						gLog.logT.append("Minimum of 10 Input Sequences required.\n");
					} else if (!resetMatrix()) {
						// A failed write takes the copy back and keeps the window open.
						param.inclSeqs = prev;
					} else {
						gLog.logT.append("Sequence(s) excluded.\n");
						// On success the pending choices go back to all included before the window
						// is disposed and its reference cleared.
						included=new boolean[param.S];
						for(int i=0; i<param.S; i++) included[i]=true;
						gMain.sequencesWindow.dispose();
						gMain.sequencesWindow=null;
					}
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
				public void mouseReleased(MouseEvent e) {
					cancel.setIcon(cancely);
					// This counts param.inclSeqs, which this window leaves unchanged until a
					// confirm succeeds.
					if(seqs.getNumbSeqsIncl()<10) {
						gLog.logT.append("Minimum of 10 Input Sequences required.\n");
					} else {
						// Only rows of included sequences are rewritten; rows of excluded ones
						// keep their current text.
						for (int i=0; i<param.S; i++) {
							included[i] = param.inclSeqs[i];
							if (!param.inclSeqs[i]) continue;
							exclS[i] = " ";
							inclS[i] = " " + param.names[i];
						}
						gMain.sequencesWindow.dispose();
						gMain.sequencesWindow = null;
				   	}
				}
			});
	
			WindowListener wl = new WindowAdapter() {
				// Clears gMain.sequencesWindow just as confirm and cancel do.
				public void windowClosing(WindowEvent e) {
				   ((Window)e.getSource()).dispose();
				   gMain.sequencesWindow = null;
				}
				// Keeps this window in front: when another window is activated it takes focus back
				// and beeps. A close disposes the window first, so that deactivation is left alone.
				public void windowDeactivated(WindowEvent e) { 
				   if (!((Window)e.getSource()).isDisplayable()) return;
				   ((Window)e.getSource()).requestFocus();
				   Toolkit.getDefaultToolkit().beep();
				}
		   };
		   	gMain.sequencesWindow.addWindowListener(wl);
		}
	}
	/**
	 * Writes a NEXUS file that holds only the included rows, then reloads from it. For example,
	 * with S=12 and 2 excluded, it writes NTAX=10 and ten rows of param.L characters each. A
	 * failed write is logged and returns false, and then nothing is reloaded.
	 */
	static boolean resetMatrix() {
		// Closing the writer at the end of the try flushes the data, and a failure there is caught
		// like any other write error.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(new File("DatasetPostExclude.dat"))))) {
			bw.write("#NEXUS\n\nBegin DATA;\nDimensions ");
			bw.write("NTAX=" +seqs.getNumbSeqsIncl() +" NCHAR=" +param.L +";\n");
			bw.write("Format DATATYPE=DNA MISSING=? GAP=-;\n");
			bw.write("Matrix\n");
			for (int i=0; i<param.S; i++)	{
				// At this point included matches param.inclSeqs, since confirm copied it just
				// before this call.
				if(!included[i]) continue;
				bw.write("" +param.names[i] +" ");
				for(int s=0; s<param.L; s++) bw.write(seqs.seq[i][s]);
				bw.write("\n");
			}
			bw.write(";\nend;");
		} catch(IOException ioe) {
			gLog.logT.append("Error writing DatasetPostExclude.dat.\n");
			return false;
		}
		// The file name is set only after a complete write, so the reload reads the new file.
		param.seqFileName = "DatasetPostExclude.dat";		
		// A failed reload is logged but still returns true, so confirm closes the window.
		if(seqs.doAll()) {
			NJ.initD();
			gMain.prog.setValue(0);
		    gMain.prog.setString("Ready");
			gMain.prog.update(gMain.prog.getGraphics());	   
			seqs.ReportFileStuff();		
			conPrune.tops=null;
		} else gLog.logT.append("Error reseting Data Matrix.\n");
		// Reset whether or not the reload succeeded.
		param.root = 0;
		return true;
	}
}
