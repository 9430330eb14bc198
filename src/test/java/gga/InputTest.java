/*
 * Drives the input-loading and site or sequence exclusion windows through their real Swing code
 * and checks the shared static state they leave behind. The shared state is held in param,
 * gLoadInput.selectedFile, the gMain window fields and the gLog text. choose runs a blocking call
 * on a worker thread, polls for the modal JFileChooser it opens, then approves or cancels it on
 * the event thread and joins the worker. Tests that load other files reload the sample before
 * returning, so later tests can rely on its 12 sequences and 300 sites.
 */
package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InputTest {

	/**
	 * Made absolute so equality checks against gLoadInput.selectedFile and param.seqFileName do
	 * not depend on the working directory.
	 */
	static final File SAMPLE = new File("examples/sample.nex").getAbsoluteFile();

	/**
	 * Runs a blocking call on its own thread, waits for its modal chooser and approves file in it
	 * (cancels when file is null), then waits for the call to return.
	 */
	static void choose(Runnable call, File file) throws Exception {
		// A one-element array lets the worker lambda hand back a throwable, which is rethrown
		// after the join so a failure inside call fails the test.
		Throwable[] err = new Throwable[1];
		// The call runs off the test thread because it blocks until the modal chooser closes, and
		// the code that closes the chooser runs on the test thread.
		Thread t = new Thread(() -> {
			try { call.run(); } catch (Throwable e) { err[0] = e; }
		});
		t.start();
		JFileChooser fc = null;
		// Polls every 50 ms, up to 200 times (about 10 seconds), for a visible JDialog whose
		// content pane's first child is a JFileChooser.
		for (int i = 0; fc == null && i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible()
						&& ((JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser)
					fc = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
		}
		assertNotNull(fc, "no file chooser shown");
		JFileChooser c = fc;
		// The selection is made on the event thread and completes before the join below, which
		// starts only after the chooser is approved or cancelled.
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) c.cancelSelection();
			else { c.setSelectedFile(file); c.approveSelection(); }
		});
		// Waits up to 60 seconds; a worker still alive after that means the call did not return
		// once its dialog closed.
		t.join(60000);
		assertFalse(t.isAlive(), "showWindow did not return");
		if (err[0] != null) throw new AssertionError(err[0]);
	}

	@Test
	void loadLogsDatasetReport() throws Exception {
		// Cleared first so the assertion below proves the chooser's approval set it.
		gLoadInput.selectedFile = null;
		gLog.logT.setText("");
		gMain.loadInputWindow = new gLoadInput();
		choose(() -> gLoadInput.showWindow(-1), SAMPLE);
		assertEquals(SAMPLE, gLoadInput.selectedFile);
		assertEquals(SAMPLE.toString(), param.seqFileName);
		String log = gLog.logT.getText();
		// The report must give the sample's 12 sequences and 300 sites, plus base frequencies.
		assertTrue(log.contains("Numb Seqs= \t12\n"), log);
		assertTrue(log.contains("Numb Sites=\t300\n"), log);
		assertTrue(log.contains("f(A)="), log);
	}

	@Test
	void baseFrequenciesOfALargeMatrix() throws Exception {
		File big = File.createTempFile("big", ".nex");
		big.deleteOnExit();
		// Ten rows named t, each holding 25000 A sites (one A plus 24999 repeats), 250000 bases in
		// all, so f(A) must come out exactly 1.0.
		Files.writeString(big.toPath(), "begin data;\ndimensions ntax=10 nchar=25000;\nmatrix\n"
			+ ("t A" + "A".repeat(24999) + "\n").repeat(10) + ";\nend;\n");
		param.seqFileName = big.toString();
		assertTrue(seqs.doAll());
		gLog.logT.setText("");
		seqs.ReportFileStuff();
		assertTrue(gLog.logT.getText().contains("f(A)=      \t1.0\n"), gLog.logT.getText());
		// Reloads the sample so later tests see its data again.
		param.seqFileName = SAMPLE.toString();
		assertTrue(seqs.doAll());
	}

	@Test
	void matrixLayoutsAreReadOrRefused() throws Exception {
		String sample = Files.readString(SAMPLE.toPath());
		File f = File.createTempFile("layout", ".nex");
		f.deleteOnExit();
		param.seqFileName = f.toString();
		// ntax's value ends its line; names are followed by a tab
		Files.writeString(f.toPath(), sample.replace("ntax=12 ", "ntax=12\n").replaceAll("(?m)^([A-Z]\\w+) +", "$1\t"));
		assertTrue(seqs.doAll());
		assertEquals(12, param.S);
		assertEquals("Homo", param.names[0]);
		// no "ntax=", a space after "=", a row too few, a row with no space after its name
		for (String bad : new String[] {sample.replace("ntax=", "ntax = "), sample.replace("ntax=", "ntax= "),
				sample.replaceAll("(?m)^Galago.*\n", ""), sample.replaceAll("(?m)^(Homo) +", "$1")}) {
			Files.writeString(f.toPath(), bad);
			// Each malformed variant must make doAll return false, and within 10 seconds, so a
			// parser stuck on the layout fails the test instead of hanging it.
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> seqs.doAll()));
		}
		param.seqFileName = SAMPLE.toString();
		assertTrue(seqs.doAll());
	}

	@Test
	void loadOpensTheWindowThatAsked() throws Exception {
		gLoadInput.selectedFile = null;
		gMain.sequencesWindow = new gSequences();
		gMain.loadInputWindow = new gLoadInput();
		// After a successful load, the test expects argument 2 to leave gMain.sequencesWindow
		// visible.
		choose(() -> gLoadInput.showWindow(2), SAMPLE);
		assertTrue(gMain.sequencesWindow.isVisible());
		gMain.sequencesWindow.dispose();
		gMain.sequencesWindow = null;

		// gLikelihood passes 1 too, with gMain.dataEditWindow empty
		gLoadInput.selectedFile = null;
		gMain.dataEditWindow = null;
		gMain.likelihoodWindow = new gLikelihood();
		choose(() -> gLoadInput.showWindow(1), SAMPLE);
		assertTrue(gMain.likelihoodWindow.isVisible());
		// The load must not create a data edit window on its own.
		assertNull(gMain.dataEditWindow);
		gMain.likelihoodWindow.dispose();
		gMain.likelihoodWindow = null;
	}

	@Test
	void cancelReleasesTheWindowAndLoadsNothing() throws Exception {
		gLoadInput.selectedFile = null;
		gMain.sitesWindow = new gSites();
		// Cancelling must null the sites window field and leave selectedFile empty.
		choose(() -> gLoadInput.showWindow(3), null);
		assertNull(gMain.sitesWindow);
		assertNull(gLoadInput.selectedFile);
	}

	@Test
	void failedLoadKeepsThePreviousFile() throws Exception {
		File bad = File.createTempFile("few", ".nex");
		bad.deleteOnExit();
		try (FileWriter w = new FileWriter(bad)) {
			// Declares 5 taxa but holds an empty matrix, so the load has to fail.
			w.write("#NEXUS\nBegin DATA;\nDimensions NTAX=5 NCHAR=4;\nMatrix\n;\nend;\n");
		}
		param.seqFileName = SAMPLE.toString();
		// Loads the sample first so there is a previous dataset for the failed load to keep.
		assertTrue(seqs.doAll());
		gLoadInput.selectedFile = SAMPLE;
		gLog.logT.setText("");
		gMain.runWindow = new gRun();
		// After the failure, the file, the name and S must still be the sample's, the run window
		// field is nulled, the log shows an error and the progress bar reads Ready.
		choose(() -> gLoadInput.showWindow(4), bad);
		assertEquals(SAMPLE, gLoadInput.selectedFile);
		assertEquals(SAMPLE.toString(), param.seqFileName);
		assertEquals(12, param.S);
		assertNull(gMain.runWindow);
		assertTrue(gLog.logT.getText().contains("Error"), gLog.logT.getText());
		assertEquals("Ready", gMain.prog.getString());
	}

	@Test
	void sitesAreRebuiltForAShorterMatrix() throws Exception {
		param.seqFileName = SAMPLE.toString();
		assertTrue(seqs.doAll());
		gLoadInput.selectedFile = SAMPLE;
		gSites.inclS = null;
		// exclude the 3rd positions and confirm, then reopen and confirm with no change
		for (int k = 0; k < 2; k++) {
			gMain.sitesWindow = new gSites();
			gSites.showWindow();
			// Only on the first pass, excludes every third site from index 2, 100 of 300 sites;
			// the second confirm changes nothing and must still log 200 sites.
			for (int i = 2; k == 0 && i < param.L; i += 3) gSites.included[i] = false;
			gLog.logT.setText("");
			RunTest.release(gSites.confirm);
		}
		// Removes the file the confirm writes into the working directory.
		new File("DatasetPostExclude.dat").delete();
		assertTrue(gLog.logT.getText().contains("Numb Sites=\t200\n"), gLog.logT.getText());
	}

	@Test
	void sitesAreRebuiltAfterANewLoad() throws Exception {
		gLoadInput.selectedFile = null;
		choose(() -> gLoadInput.showWindow(-1), SAMPLE);
		// exclude sites 1-10 and confirm, load a 300-site file again, then confirm with no change
		for (int k = 0; k < 2; k++) {
			gMain.sitesWindow = new gSites();
			gSites.showWindow();
			// The first pass excludes sites 0 to 9 and then reloads the sample; afterwards param.L
			// must be 300 rather than 290.
			for (int i = 0; k == 0 && i < 10; i++) gSites.included[i] = false;
			RunTest.release(gSites.confirm);
			if (k == 0) choose(() -> gLoadInput.showWindow(-1), SAMPLE);
			gLog.logT.setText("");
		}
		new File("DatasetPostExclude.dat").delete();
		assertEquals(300, param.L);
	}

	@Test
	void rejectedExclusionsLeaveTheDataAndCancelCloses() throws Exception {
		param.seqFileName = SAMPLE.toString();
		assertTrue(seqs.doAll());
		gLoadInput.selectedFile = SAMPLE;
		gSites.inclS = null;
		gMain.sitesWindow = new gSites();
		gSites.showWindow();
		// Excluding every site must be refused, leaving all 300 included; cancel then releases the
		// window.
		Arrays.fill(gSites.included, false);
		RunTest.release(gSites.confirm);
		assertEquals(300, seqs.getNumbSitesIncl());
		RunTest.release(gSites.cancel);
		assertNull(gMain.sitesWindow);

		gMain.sequencesWindow = new gSequences();
		gSequences.showWindow();
		for (int i = 0; i < 3; i++) gSequences.included[i] = false;
		RunTest.release(gSequences.confirm);
		// The test expects this exclusion of three sequences to be refused as well, keeping all
		// 12.
		assertEquals(12, seqs.getNumbSeqsIncl());
		RunTest.release(gSequences.cancel);
		assertNull(gMain.sequencesWindow);
	}

	@Test
	void failedEditorSaveKeepsTheCurrentFile() throws Exception {
		param.seqFileName = SAMPLE.toString();
		assertTrue(seqs.doAll());
		gLoadInput.selectedFile = SAMPLE;
		gLog.logT.setText("");
		gMain.dataEditWindow = new gDataEdit();
		SwingUtilities.invokeAndWait(gDataEdit::showWindow);
		// The parent directory does not exist, so writing the edited file fails.
		File bad = new File(SAMPLE.getParentFile(), "missing/edited.nex");
		// release waits on the event thread while the save handler shows its chooser, so it runs
		// on choose's worker thread.
		choose(() -> RunTest.release(gDataEdit.save), bad);
		assertEquals(SAMPLE, gLoadInput.selectedFile);
		assertEquals(SAMPLE.toString(), param.seqFileName);
		assertTrue(gLog.logT.getText().contains("Error writing " + bad + ".\n"), gLog.logT.getText());
		gMain.dataEditWindow.dispose();
		gMain.dataEditWindow = null;
	}

	@Test
	void saveInputChoosesAbsoluteFileOrNull() throws Exception {
		gSaveInput f = new gSaveInput();
		// A relative name comes back as its absolute file; cancelling stores null.
		choose(() -> gSaveInput.showWindow(f), new File("edited.nex"));
		assertEquals(new File("edited.nex").getAbsoluteFile(), gSaveInput.selectedFile);
		choose(() -> gSaveInput.showWindow(f), null);
		assertNull(gSaveInput.selectedFile);
	}
}
