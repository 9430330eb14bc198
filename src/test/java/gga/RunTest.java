/*
 * Runs short searches end to end by pressing gRun's labels, then checks output files, log text and
 * stored scores against full rescoring. The per-test setup loads the sample and sets small search
 * settings. run opens the run window, points output into a temporary directory, presses run, waits
 * for the search thread, and checks each population's best score. Other tests follow run with
 * further buttons (topologies, branch reset, tree store, root choice) or call sim methods
 * directly. All state is static across param, sim, gTree and gLog, so each test sets what it
 * needs.
 */
package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RunTest {

	/**
	 * Temporary output directory; one test replaces it with a missing subdirectory.
	 */
	File dir;

	/** A click's release on an icon label, on the event thread. */
	static void release(Component c) {
		try {
			// invokeAndWait returns only after the listener has finished; its checked exceptions
			// become an AssertionError so callers inside lambdas need no throws clause.
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@BeforeEach
	void loadAndSetShortRun() throws Exception {
		dir = Files.createTempDirectory("run").toFile();
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		gLoadInput.selectedFile = InputTest.SAMPLE;
		// Settings each test starts from; a test changes only the few it exercises.
		param.NSModel = 0;
		param.numbRateCats = 0;
		param.numbPops = 2;
		param.N = 4;
		param.startingTree = 0;
		param.stopCase = 4;
		param.Gstop = 20;
		param.conPrune = true;
		param.confinish = 10000;
		param.pBLM = .04;
		param.pRCM = 0;
		param.ratchet = false;
		param.brlOpt = false;
		param.brlOptFin = false;
		param.keepBestGen = false;
		param.Nreps = 1;
		param.defaultroot = false;
		param.root = 0;
		// Shows the tree window once if no earlier test has; currmt is cleared so a tree set later
		// is known to be new.
		if (gTree.treeP == null) gTree.showWindow(gMain.treeWindow);
		gTree.currmt = null;
		gLog.logT.setText("");
	}

	/** Search > Run, then the run window's run button, as a user starts a search. */
	void run() throws Exception {
		gMain.runWindow = new gRun();
		gRun.showWindow();
		gRun.fileRootT.setText(dir + "/res");
		release(gRun.run);
		// Waits up to two minutes for the search thread, then requires it to have ended.
		gRun.simthread.join(120000);
		assertFalse(gRun.simthread.isAlive());
		for (int p = 0; p < param.numbPops; p++) {
			ind best = sim.pops[p].inds[sim.bestInd[p]];
			// The stored score of each population's best individual must match a full rescore of
			// its tree within 1e-6.
			assertEquals(tree.recalcEntireTree(best.t), best.score, 1e-6);
		}
	}

	@Test
	void startShowsMenusLogAndInputDialog() throws Exception {
		// main shows the input chooser, which gets the sample; the log, the report and the menu
		// layout are checked afterwards.
		InputTest.choose(() -> gMain.main(new String[0]), InputTest.SAMPLE);
		assertTrue(gMain.logWindow.isVisible());
		assertTrue(gLog.logT.getText().contains("Numb Pats="));
		JMenu load = (JMenu) gMain.fileMenu.getMenuComponent(0);
		assertSame(gMain.loadTreeMenu, load.getMenuComponent(1));
		assertTrue(gMain.visualizeMenu.isMenuComponent(gMain.rootMenu));
		assertTrue(gMain.parametersMenu.isMenuComponent(gMain.ratchetMenu));
	}

	@Test
	void getNJTreeLogsItsScoreAndShowsIt() {
		// Builds the menus only when no earlier test has run main.
		if (gMain.NJMenu == null) {
			gMain.initializeAll();
			gMain.jbInit();
		}
		gMain.NJMenu.doClick();
		// The log must start with a negative decimal NJ score, and the current tree must carry the
		// NJ label.
		assertTrue(gLog.logT.getText().matches("(?s)NJ tree score = -\\d+\\.\\d+.*"), gLog.logT.getText());
		assertEquals("NJ tree", gTree.currmt.info);
	}

	@Test
	void runWritesResultsAndItsButtonsWork() throws Exception {
		run();
		for (String f : new String[] {"res.set", "res0.log", "res0.tre", "res.nex"}) assertTrue(new File(dir, f).exists(), f);
		assertTrue(Files.readString(new File(dir, "res.nex").toPath()).contains("gettrees file=res0.tre"));
		assertTrue(Files.readString(new File(dir, "res0.log").toPath()).contains("lnL Scores:"));

		// Pressing the topology button logs whether the best trees share a topology.
		release(gRun.top);
		assertTrue(gLog.logT.getText().matches("(?s).*(identical topologies|unique topology).*"));

		release(gRun.rbl);
		for (int p = 0; p < param.numbPops; p++) {
			tree t = sim.pops[p].inds[sim.bestInd[p]].t;
			// Branch reset sets every node from extNodes up to rt to param.Ibl, and the stored
			// scores must be refreshed to match.
			for (int n = tree.extNodes; n < tree.rt; n++) assertEquals(param.Ibl, t.nodes[n].bl);
			assertEquals(tree.recalcEntireTree(t), sim.pops[p].inds[sim.bestInd[p]].score, 1e-6);
		}

		File tre = new File(dir, "res0.tre");
		assertTrue(tre.delete());
		// Pressing the tree button rewrites the deleted file, and the score labels must show each
		// population's best tree score.
		release(gRun.tre);
		assertTrue(tre.exists());
		for (int p = 0; p < param.numbPops; p++)
			assertEquals(sim.bestTree[p].score, Double.parseDouble(gRun.score[p].getText()), 1e-5);

		// File > Load > Tree reads it back, scored as the run scored it
		gLog.logT.setText("");
		InputTest.choose(() -> gLoadTree.showWindow(), tre);
		String log = gLog.logT.getText();
		// Takes the number between the first "= " and the first newline of the log.
		double score = Double.parseDouble(log.substring(log.indexOf("= ") + 2, log.indexOf("\n")));
		boolean found = false;
		// The loaded tree's score must match the worstTree score of some population.
		for (int p = 0; p < param.numbPops; p++) found |= Math.abs(sim.worstTree[p].score - score) < 1e-6;
		assertTrue(found, log);
	}

	@Test
	void runOnAFileWithoutADataBlockEndsReady() throws Exception {
		File plain = new File(dir, "plain.nex");
		// The sample without its data-block line must still load; writing res.nex must then fail,
		// logging an error and ending with Ready.
		Files.writeString(plain.toPath(), Files.readString(InputTest.SAMPLE.toPath()).replace("begin data;\n", ""));
		param.seqFileName = plain.toString();
		assertTrue(seqs.doAll());
		run();
		assertEquals("Ready", gMain.prog.getString());
		assertTrue(gLog.logT.getText().contains("Error writing " + dir + "/res.nex."), gLog.logT.getText());
	}

	@Test
	void runWithAnUnwritableFileRootEndsReady() throws Exception {
		param.keepBestGen = true;
		param.bestGenKeep = 10;
		// The output directory does not exist, so with best-generation keeping on, the run still
		// has to end with Ready.
		dir = new File(dir, "missing");
		run();
		assertEquals("Ready", gMain.prog.getString());
	}

	@Test
	void storeTreesAsksForTheRootWhenDefaultRootIsSet() throws Exception {
		run();
		param.defaultroot = true;
		File tre = new File(dir, "res0.tre");
		assertTrue(tre.delete());
		release(gRun.tre);
		gRoot.outgroup.setSelected(true);
		// With the default root set, the tree button asks for a root; choosing Gorilla as outgroup
		// must set root 1 and close the root window.
		gRoot.outgroupC.setSelectedItem("Gorilla");
		release(gRoot.keep);
		assertNull(gMain.rootWindow);
		assertEquals(1, param.root);
		minTree mt = gTree.currmt;
		// currmt heads a circular list linked by nextTree; the loop checks each tree once,
		// requiring Gorilla as a child of its root.
		do {
			assertTrue("Gorilla".equals(mt.root.d1.name) || "Gorilla".equals(mt.root.d2.name) || "Gorilla".equals(mt.root.d3.name));
			mt = mt.nextTree;
		} while (mt != gTree.currmt);
		assertTrue(Files.readString(tre.toPath()).contains(gTree.currmt.stringTree));
	}

	@Test
	void midPointRootIsTheInternalNodeNearestTheMiddleOfTheLongestPath() {
		// R(A:1, B:1, X:1), X(C:1, Y:1), Y(D:5, E:1): the longest path D..A is 8 long and Y lies
		// 5 from D
		minTree mt = new minTree();
		mt.root = new minNode();
		minNode x = node(mt.root, 1, null), y = node(x, 1, null);
		mt.root.d1 = node(mt.root, 1, "A");
		mt.root.d2 = node(mt.root, 1, "B");
		mt.root.d3 = x;
		x.d1 = node(x, 1, "C");
		x.d2 = y;
		y.d1 = node(y, 5, "D");
		y.d2 = node(y, 1, "E");
		// A one-tree list, linked to itself as rootTree's input.
		mt.nextTree = mt;
		param.root = 2;
		gRoot.rootTree(mt);
		assertSame(y, mt.root);
		// The longest path D to A is 5+1+1+1 = 8, with its middle 4 from D. Y lies 5 from D (1 off
		// the middle) and X lies 6 (2 off), so Y becomes the root.
		assertEquals("(D:5.0,E:1.0,(C:1.0,(A:1.0,B:1.0):1.0):1.0);", tree.getStringTree(mt));
	}

	static minNode node(minNode a, double bl, String name) {
		// Sets only the parent link; the caller attaches the node as a child.
		minNode n = new minNode();
		n.a = a;
		n.bl = bl;
		n.name = name;
		return n;
	}

	@Test
	void recombinationRescoresBothTrees() throws Exception {
		param.numbPops = 4;
		param.pRCM = .7;
		// Four populations with recombination at .7, run three times back to back; every
		// individual's score must equal a rescore after each run.
		for (int k = 0; k < 3; k++) {
			run();
			for (pop p : sim.pops) for (ind i : p.inds) assertEquals(tree.recalcEntireTree(i.t), i.score, 1e-6);
		}
	}

	@Test
	void ratchetRunStoppedMidPhaseEndsEqualWeighted() throws Exception {
		param.ratchet = true;
		param.ratchetStart = 0;
		// The weighted phase starts at generation 0 and lasts 100 generations, longer than the
		// 20-generation run, so the search stops in it; all weights must be back to 1.
		param.ratchetDurWeight = 100;
		param.ratchetStop = 1000;
		param.ratchetP = 0.5;
		run();
		for (double w : ratchet.weight) assertEquals(1.0, w);
		// run() checked each best score against a rescore; the kept trees hold equal scores too
		for (int p = 0; p < param.numbPops; p++)
			assertEquals(sim.pops[p].inds[sim.bestInd[p]].score, sim.bestTree[p].score, 1e-6);
	}

	@Test
	void ratchetRunAfterDataWithFewerPatterns() throws Exception {
		File small = new File(dir, "small.nex");
		try (FileWriter w = new FileWriter(small)) {
			w.write("#NEXUS\nBegin DATA;\nDimensions NTAX=10 NCHAR=40;\nMatrix\n");
			// Ten taxa share their first 39 sites and differ only at the last, giving few
			// patterns. resetEqual sizes the weights to that data, and the later ratchet run on
			// the sample must resize them to its Npats.
			for (int i = 0; i < 10; i++) w.write("t" + i + " " + "ACGT".repeat(9) + "ACG" + "ACGTACGTAC".charAt(i) + "\n");
			w.write(";\nend;\n");
		}
		param.seqFileName = small.toString();
		assertTrue(seqs.doAll());
		ratchet.resetEqual();
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		param.ratchet = true;
		run();
		assertEquals(seqs.Npats, ratchet.weight.length);
	}

	@Test
	void ratchetScheduleRescoresWhenWeightsChange() throws Exception {
		run();
		param.ratchet = true;
		param.ratchetStart = 5;
		param.ratchetDurWeight = 5;
		param.ratchetDurUnWeight = 5;
		param.ratchetStop = 30;
		param.ratchetP = 0.5;
		ratchet.resetEqual();
		// Under this schedule the test expects generation 7 to keep equal weights, generation 15
		// to reweight and rescore (with min tracking the best individual) and generation 20 to
		// restore the equal-weight score.
		double equal = sim.pops[0].inds[0].score;
		sim.doRatchet(7);
		assertEquals(equal, sim.pops[0].inds[0].score);
		sim.doRatchet(15);
		assertNotEquals(equal, sim.pops[0].inds[0].score);
		assertEquals(lnL.calclnL(sim.pops[0].inds[0].t), sim.pops[0].inds[0].score, 1e-6);
		assertEquals(sim.pops[0].inds[sim.bestInd[0]].score, sim.min[0]);
		sim.doRatchet(20);
		assertEquals(equal, sim.pops[0].inds[0].score, 1e-6);
		param.ratchet = false;
	}

	@Test
	void branchLengthsAreOptimisedThroughoutTheRun() throws Exception {
		param.brlOpt = true;
		param.brlOptStart = 0;
		// Optimisation starts at generation 0, repeats every 10 and stops at 15, so the log has
		// generations 0 and 10 but not 20.
		param.brlOptInt = 10;
		param.brlOptStop = 15;
		param.stopBrLOpt = false;
		run();
		String log = Files.readString(new File(dir, "res0.log").toPath());
		assertTrue(log.contains("Optimized BrL (gen 0)") && log.contains("Optimized BrL (gen 10)"));
		assertFalse(log.contains("Optimized BrL (gen 20)"));
	}

	@Test
	void finalBranchLengthOptimisationEndsBeforeEachLogIsSaved() throws Exception {
		param.brlOptFin = true;
		param.stopBrLOpt = false;
		// With two replicates, each replicate's log must report completed final branch-length
		// optimisation.
		param.Nreps = 2;
		run();
		for (int r = 0; r < 2; r++)
			assertTrue(Files.readString(new File(dir, "res" + r + ".log").toPath()).contains("Branch Length Optimization Complete"));
	}

	@Test
	void consensusPruningEndsAtItsStopGeneration() throws Exception {
		// NJ starts share their splits; without BLM every new best has a new key, so the regions
		// stay on the best trees while pruning lasts
		param.startingTree = 1;
		param.pBLM = 0;
		param.Gstop = 12;
		run();
		// While pruning lasts, some node keeps a region (con other than -1); with confinish 5 the
		// second run must end with none and with every conSPR entry true.
		assertTrue(anyRegion());
		param.confinish = 5;
		run();
		assertFalse(anyRegion());
		for (boolean[] row : sim.pops[0].conSPR) for (boolean b : row) assertTrue(b);
	}

	static boolean anyRegion() {
		// True as soon as any node of any individual's tree has con other than -1.
		for (pop p : sim.pops) for (ind i : p.inds) for (node n : i.t.nodes) if (n.con != -1) return true;
		return false;
	}

	@Test
	void editSaveWritesTheEditedFileAndReloadsIt() throws Exception {
		gMain.dataEditWindow = new gDataEdit();
		gDataEdit.showWindow();
		// Renames one taxon, then saves through the chooser; the saved file becomes the selected
		// input, holds the new name and is reloaded into param.names.
		gDataEdit.editT.setText(gDataEdit.editT.getText().replace("Gorilla", "Gorillax"));
		File saved = new File(dir, "edited.nex");
		InputTest.choose(() -> release(gDataEdit.save), saved);
		assertEquals(saved, gLoadInput.selectedFile);
		assertTrue(Files.readString(saved.toPath()).contains("Gorillax"));
		assertTrue(java.util.Arrays.asList(param.names).contains("Gorillax"));
		gMain.dataEditWindow.dispose();
		gMain.dataEditWindow = null;
	}
}
