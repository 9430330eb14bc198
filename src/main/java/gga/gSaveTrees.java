package gga;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * File > Save > Trees. saveTree is also used by gRun.storeTrees for each run's .tre file.
 */
class gSaveTrees extends JFrame {

	static void showWindow() {
		if (gTree.currmt == null) {
			gLog.logT.append("No trees stored.\n");
			return;
		}
		JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle("Save Trees");
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile().getAbsoluteFile();
			saveTree(file);
			gLog.logT.append("Trees saved to "+file+"\n");
		}
	}

	/**
	 * Writes every tree of the viewer's ring, starting at gTree.currmt, as a NEXUS trees block.
	 * The ring is walked once: ranks repeat across populations, so they cannot give the count.
	 * The ring must not be empty.
	 */
	static void saveTree(File f) {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
			bw.write("#NEXUS\n\nBegin trees;\n");
			minTree mt = gTree.currmt;
			int i = 0;
			do {
				i++;
				// Trees stored by Get NJ Tree or Load Tree, or re-rooted, have no stringTree.
				String s = (mt.stringTree != null) ? mt.stringTree : tree.getStringTree(mt);
				bw.write("tree tree_"+i+" = [&U] "+s+"\n");
				mt = mt.nextTree;
			}
			while (mt != gTree.currmt);
			bw.write("End;\n");
			bw.close();
		} catch (IOException ioe) {
			System.out.println("IO ERROR");
		}
	}
}
