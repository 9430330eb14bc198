/*
 * Takes a file root from a save chooser, then hands the log text to gSaveLog and the stored tree
 * ring to gSaveTrees, noting each write in the log.
 */
package gga;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * File > Save > All: one file root for <root>.log and, when trees are stored, <root>.tre.
 */
class gSaveAll extends JFrame {

	static void showWindow() {
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle("Save All (File Root)");
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			String root = ""+fc.getSelectedFile().getAbsoluteFile();
			// saveLog writes logString as it stands, so it must be refreshed first.
			gSaveLog.logString = gLog.logT.getText();
			gSaveLog.saveLog(new File(root+".log"));
			// Appended after the copy, so the saved file lacks this line.
			gLog.logT.append("Log saved to "+root+".log\n");
			// saveTree walks the ring from gTree.currmt and needs it non-empty.
			if (gTree.currmt != null) {
				gSaveTrees.saveTree(new File(root+".tre"));
				gLog.logT.append("Trees saved to "+root+".tre\n");
			}
		}
	}
}
