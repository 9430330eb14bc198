package gga;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * File > Load > Input, also opened by every job that needs data first. showWindow blocks in a
 * modal chooser, loads the chosen file, then opens or releases the window that asked.
 */
class gLoadInput extends JFrame {

	// absolute path of the loaded input; null until a load succeeds
	static File selectedFile = null;

	/**
	 * mode: -1 start or File > Load > Input, 1 gDataEdit or gLikelihood, 2 gSequences, 3 gSites,
	 * 4 gRun, 6 Get NJ Tree. Modes 1 to 4 find a new, empty frame in their gMain field.
	 */
	static void showWindow(int mode) {
		boolean loaded = false;
		String previous = param.seqFileName;
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle("Load Input File");
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile().getAbsoluteFile();
			param.seqFileName = ""+file;
			if (seqs.doAll()) {
				NJ.initD();
				gMain.prog.setValue(0);
				gMain.prog.setString("Ready");
				gMain.prog.update(gMain.prog.getGraphics());
				seqs.ReportFileStuff();
				conPrune.tops = null;
				gSites.inclS = null;
				selectedFile = file;
				loaded = true;
			} else {
				gLog.logT.append("Error reading Data Matrix.\n");
				// the previous data, if any, is read again over what the failed read changed
				param.seqFileName = previous;
				if (selectedFile != null && seqs.doAll()) {
					gMain.prog.setValue(0);
					gMain.prog.setString("Ready");
					gMain.prog.update(gMain.prog.getGraphics());
				}
			}
			param.root = 0;
		}

		// After a cancel or a failed load the waiting field is cleared, so its menu item works
		// again.
		switch (mode) {
			case 1:
				// gDataEdit and gLikelihood both pass 1: only the one that asked holds a frame.
				if (gMain.dataEditWindow != null) {
					if (loaded) gDataEdit.showWindow();
					else gMain.dataEditWindow = null;
				} else {
					if (loaded) gLikelihood.showWindow();
					else gMain.likelihoodWindow = null;
				}
				break;
			case 2:
				if (loaded) gSequences.showWindow();
				else gMain.sequencesWindow = null;
				break;
			case 3:
				if (loaded) gSites.showWindow();
				else gMain.sitesWindow = null;
				break;
			case 4:
				if (loaded) gRun.showWindow();
				else gMain.runWindow = null;
				break;
		}
	}
}
