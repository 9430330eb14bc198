package gga;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * File > Load > Tree. showWindow blocks in a modal chooser, reads the chosen tree file through lisp
 * into t, then scores it and stores it in the tree viewer as NJ.storeTree does.
 */
class gLoadTree extends JFrame {

	// filled by lisp.doAll()
	static tree t;

	static void showWindow() {
		// lisp needs the names and patterns of a loaded data set
		if (gLoadInput.selectedFile == null) {
			gMain.loadInputWindow = new gLoadInput();
			gLoadInput.showWindow(-1);
			gMain.loadInputWindow = null;
			if (gLoadInput.selectedFile == null) return;
		}
		JFileChooser fc = new JFileChooser(gLoadInput.selectedFile.getParentFile());
		fc.setDialogTitle("Load Tree File");
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile().getAbsoluteFile();
			param.lispFileName = ""+file;
			if (lisp.doAll()) NJ.storeTree(t, file.getName());
		}
	}
}
