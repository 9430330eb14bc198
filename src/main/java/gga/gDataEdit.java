/*
 * Shows an editor for the input file named by param.seqFileName, lets the user save the text to a
 * chosen file and reload the file from disk. showWindow first checks gLoadInput.selectedFile; if
 * no file is loaded, it opens the load dialog instead of the editor. A save goes through the
 * gSaveInput dialog and writes the text with saveInput. On success, the saved file becomes the
 * current input and the data is rebuilt with seqs.doAll. The widgets live in static fields and go
 * into gMain.dataEditWindow, which must exist when the editor branch runs.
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
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class gDataEdit extends JFrame {
    static JTextArea editT;
    static JScrollPane editS;
    static JPanel editP;
    static GridBagLayout gbl;
    static GridBagConstraints gbc;
    static JLabel save;
    static JLabel undo;
    static JLabel close;
    static JLabel fileL;
    /**
     * Each button has three icons: b at rest, y while hovered and after release, w while pressed.
     */
    static ImageIcon saveb, savey, savew;
    static ImageIcon undob, undoy, undow;
    static ImageIcon closeb, closey, closew;
    	
	static void showWindow() {
	    // A null selection means no input file has been chosen, so the load dialog opens with
	    // argument 1 and no editor is built.
	    if (gLoadInput.selectedFile == null) {
	        gMain.loadInputWindow = new gLoadInput();
			gLoadInput.showWindow(1);
		} else {
		    editT = new JTextArea("");
		    editT.setEditable(true);
		    editT.setFont(gSettings.alignedFont);
			editS = new JScrollPane(editT);
			editP = new JPanel();
			fileL = new JLabel(""+param.seqFileName);

			saveb = new ImageIcon("images/saveb.gif");
			savey = new ImageIcon("images/savey.gif");
			savew = new ImageIcon("images/savew.gif");
			undob = new ImageIcon("images/undob.gif");
			undoy = new ImageIcon("images/undoy.gif");
			undow = new ImageIcon("images/undow.gif");
			closeb = new ImageIcon("images/closeb.gif");
			closey = new ImageIcon("images/closey.gif");
			closew = new ImageIcon("images/closew.gif");

			save = new JLabel(saveb);
			undo = new JLabel(undob);
			close = new JLabel(closeb);
			
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();

			// Row 0 holds the file label and the three buttons; the label's weightx of 1.0 takes
			// all spare width while it stays anchored west, which pushes the buttons to the right.
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridy = 0;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(5,10,5,10);
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
		    // One gbc object is reused for every component; GridBagLayout.setConstraints stores a
		    // copy, so changing gbc afterwards does not alter components already set.
		    gbl.setConstraints(fileL, gbc);
			gbc.weightx = 0.0;
		    gbl.setConstraints(save, gbc);
		    gbl.setConstraints(undo, gbc);
		    gbl.setConstraints(close, gbc);
		    // Row 1 is the scroll pane, stretched both ways and given all spare height; gridwidth
		    // 4 spans the four cells of row 0.
		    gbc.fill = GridBagConstraints.BOTH;
		    gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridwidth = 4;
		    gbl.setConstraints(editS, gbc);
		    
		    fileL.setForeground(gSettings.fgctext);
			editP.setBackground(gSettings.bgc2);
			editP.setLayout(gbl);
		    editP.add(fileL);
		    editP.add(save);
		    editP.add(undo);
		    editP.add(close);
		    editP.add(editS);

		    gMain.dataEditWindow.setSize(800,550);
			gMain.dataEditWindow.setLocation(0,50);
			gMain.dataEditWindow.setTitle("Input File Editor");
			gMain.dataEditWindow.getContentPane().add(editP);
			gMain.dataEditWindow.setVisible(true);
			
			// The file is read into the area only after the frame is shown, and by
			// param.seqFileName; the save handler sets that field and gLoadInput.selectedFile
			// together.
			getInput(new File(param.seqFileName));

			save.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {save.setIcon(savew);}
				public void mouseEntered(MouseEvent e) {save.setIcon(savey);}
				public void mouseExited(MouseEvent e) {save.setIcon(saveb);}
				public void mouseReleased(MouseEvent e) {
					save.setIcon(savey);
					// The save dialog object is created once and reused while
					// gMain.saveInputWindow stays set.
					if (gMain.saveInputWindow == null) {
						gMain.saveInputWindow = new gSaveInput();
					} 
					gSaveInput.showWindow(gMain.saveInputWindow);
					// After the save dialog, a non-null selectedFile means a target was chosen.
					// Once it is written, the current file points at the saved copy, so undo
					// reloads what was just written. A failed write leaves the current file as
					// it was.
					if (gSaveInput.selectedFile != null && saveInput(gSaveInput.selectedFile)) {
						gLoadInput.selectedFile = gSaveInput.selectedFile;
						param.seqFileName = ""+gSaveInput.selectedFile;
						// reset GUI
						fileL.setText(""+param.seqFileName);
						// reset data and reports
						if (seqs.doAll()) {
							NJ.initD();
							gMain.prog.setValue(0);
							gMain.prog.setString("Ready");
							// update with the bar's own graphics paints the reset bar straight
							// away instead of waiting for a queued repaint.
							gMain.prog.update(gMain.prog.getGraphics());
							seqs.ReportFileStuff();
							conPrune.tops = null;
						} else {
							gLog.logT.append("Error reseting Data Matrix.\n");
						}
						// param.root goes back to 0 after every successful write, whether or not
						// the rebuild succeeded.
						param.root = 0;
					} 
				}
			});

			undo.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {undo.setIcon(undow);}
				public void mouseEntered(MouseEvent e) {undo.setIcon(undoy);}
				public void mouseExited(MouseEvent e) {undo.setIcon(undob);}
				public void mouseReleased(MouseEvent e) {
					undo.setIcon(undoy);
					// Undo drops every edit since the last load or save by rereading the current
					// file; it does not step back a single change.
					getInput(new File(param.seqFileName));
				}
			});

			close.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {close.setIcon(closew);}
				public void mouseEntered(MouseEvent e) {close.setIcon(closey);}
				public void mouseExited(MouseEvent e) {close.setIcon(closeb);}
				public void mouseReleased(MouseEvent e) {
					close.setIcon(closey);
					// Clearing gMain.dataEditWindow marks the editor as closed; the window-close
					// handler below does the same.
					gMain.dataEditWindow.dispose();
					gMain.dataEditWindow = null;
				}
			});

			WindowListener wl = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					((Window)e.getSource()).dispose();
					gMain.dataEditWindow = null;
				}
			};
			gMain.dataEditWindow.addWindowListener(wl);
		}
	}
	
	/**
	 * Replaces the area's text with the file's contents, as JTextArea.read loads the reader into a
	 * fresh document. If the file cannot be opened, "IO ERROR" goes to standard output and the old
	 * text stays.
	 */
	static void getInput(File file) {
		editT.replaceSelection("");
		try (FileReader fr = new FileReader(file)) {
			editT.read(fr,null);
		} catch( IOException e ) {System.out.println("IO ERROR");}
	}

	/** Writes the text to file; false, with a line in the log, when the write fails. */
	static boolean saveInput(File file) {
		// FileWriter creates or truncates the file and encodes with the platform default charset;
		// the writer is closed before true is returned, so an error while closing also ends in the
		// catch and returns false.
		try (FileWriter fw = new FileWriter(file)) {
			fw.write(editT.getText());
			return true;
		} catch( IOException e ) {
			gLog.logT.append("Error writing " + file + ".\n");
			return false;
		}
	}
}
