/*
 * Exercises the save paths on the example alignment: the log text written to a file, a NEXUS tree
 * file built from the ring of stored trees and read back through the loader, the case with no
 * trees that only logs, and the combined save that writes both under one chosen name. The tree
 * tests share static state in param, seqs and gTree.currmt, so storeTwoNJTrees clears currmt
 * before storing and the test can expect exactly two tree lines.
 */
package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SaveTest {

	/** Loads the example as the reload sites do and stores two NJ trees (no stringTree). */
	static void storeTwoNJTrees() {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		gTree.showWindow(new gTree());
		// Cleared first so trees left in the ring by earlier tests are not saved along with the
		// two stored below.
		gTree.currmt = null;
		NJ.storeNJtree();
		NJ.storeNJtree();
	}

	@Test
	void saveLogWritesTheText() throws Exception {
		File f = File.createTempFile("log", ".set");
		f.deleteOnExit();
		gSaveLog.logString = "line one\n\tNumb Seqs= \t12\n";
		gSaveLog.saveLog(f);
		assertEquals("line one\n\tNumb Seqs= \t12\n", Files.readString(f.toPath()));
	}

	@Test
	void saveTreeWritesEachTreeOfTheRingOnce() throws Exception {
		storeTwoNJTrees();
		// as after a run: equal ranks across populations, one tree with its stringTree filled
		gTree.currmt.rank = 1;
		gTree.currmt.nextTree.rank = 1;
		gTree.currmt.nextTree.stringTree = tree.getStringTree(gTree.currmt.nextTree);
		File f = File.createTempFile("trees", ".tre");
		f.deleteOnExit();
		gSaveTrees.saveTree(f);

		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("#NEXUS", lines.get(0));
		assertTrue(lines.contains("Begin trees;"), lines.toString());
		assertEquals("End;", lines.get(lines.size() - 1));
		List<String> trees = lines.stream().filter(l -> l.startsWith("tree ")).collect(Collectors.toList());
		// Two stores give two tree lines, so a tree written twice or skipped while walking the
		// ring fails here.
		assertEquals(2, trees.size(), lines.toString());
		for (String l : trees)
			assertTrue(l.matches("tree \\S+ = \\[&U\\] \\(.*\\);"), l);
		// From its first parenthesis on, the second line must equal the stringTree filled above,
		// so a filled stringTree is written as it is stored.
		assertEquals(trees.get(1).substring(trees.get(1).indexOf('(')), gTree.currmt.nextTree.stringTree);

		// File > Load > Tree reads it back
		param.lispFileName = f.toString();
		assertTrue(lisp.doAll(), gLog.logT.getText());
	}

	@Test
	void saveTreesWithNoTreeOnlyLogs() {
		gTree.currmt = null;
		gLog.logT.setText("");
		// Run under a time limit so that a dialog which blocked would fail the test instead of
		// hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new gSaveTrees().showWindow());
		assertEquals("No trees stored.\n", gLog.logT.getText());
	}

	@Test
	void saveAllWritesLogAndTreesUnderOneRoot() throws Exception {
		storeTwoNJTrees();
		gLog.logT.setText("the log\n");
		Path dir = Files.createTempDirectory("saveall");
		File root = dir.resolve("out").toFile();
		// InputTest.choose answers the file chooser with root; the two reads below expect the log
		// at root plus .log and the trees at root plus .tre.
		InputTest.choose(() -> new gSaveAll().showWindow(), root);
		assertEquals("the log\n", Files.readString(dir.resolve("out.log")));
		assertTrue(Files.readString(dir.resolve("out.tre")).contains("tree "));
	}
}
