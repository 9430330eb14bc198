package gga;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Save chooser for Input > Edit. It only picks the file; gDataEdit writes and reloads it.
 */
class gSaveInput extends JFrame {

	// absolute chosen file, null after a cancel
	static File selectedFile = null;

	static void showWindow(gSaveInput f) {
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle("Save Input File");
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
			selectedFile = fc.getSelectedFile().getAbsoluteFile();
		else
			selectedFile = null;
	}
}
