package gga;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * File > Save > Log. saveLog is also used by the search thread for its .set and .log files.
 */
class gSaveLog extends JFrame {

	// the text saveLog writes
	static String logString;

	static void showWindow() {
		logString = gLog.logT.getText();
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle("Save Log");
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile().getAbsoluteFile();
			saveLog(file);
			gLog.logT.append("Log saved to "+file+"\n");
		}
	}

	// writes logString to f as it is
	static void saveLog(File f) {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
			bw.write(logString);
			bw.close();
		} catch (IOException ioe) {
			System.out.println("IO ERROR");
		}
	}
}
