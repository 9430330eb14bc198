/*
 * Checks the tree code on the example alignment: the score against a direct JC pruning sum,
 * incremental scores after each operator and after RCM, recentering, link checking, Newick output
 * read back through the loader, the viewer's drawing, ranking of stored trees, topology comparison
 * across populations, model distances and gamma draws. load reloads sample.nex under NSModel 0
 * with no rate categories before each test. randomTree gives a random topology with branch lengths
 * from 0.01 to below 0.21 and per-pattern arrays on each internal node, and partial recomputes a
 * node's likelihoods site by site from the index links for comparison.
 */
package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TreeTest {

	@BeforeEach
	void load() {
		param.NSModel = 0;
		param.numbRateCats = 0;
		param.estIbl = false;
		param.ratchet = false;
		param.TOOLARGE = false;
		param.seqFileName = "examples/sample.nex";
		assertTrue(seqs.doAll());
	}

	static tree randomTree() {
		tree t = new tree();
		tree.getRandomTree(t);
		// Only internal nodes, extNodes up to rt, get arrays, each Npats long.
		for (int n = tree.extNodes; n < tree.rt; n++) {
			t.nodes[n].LA = new double[seqs.Npats];
			t.nodes[n].LT = new double[seqs.Npats];
			t.nodes[n].LC = new double[seqs.Npats];
			t.nodes[n].LG = new double[seqs.Npats];
		}
		for (int n = 0; n < tree.rt; n++) t.nodes[n].bl = 0.01 + 0.2 * Math.random();
		return t;
	}

	// plain pruning over every site, JC, from the index links
	static double[] partial(tree t, int n, int s) {
		double[] L = new double[4];
		String b = "ACGT";
		// JC gives P(same) = 1/4 + 3/4·e and P(change) = 1/4 − 1/4·e with this e; at bl 0, e is 1,
		// so same is 1 and change is 0.
		double e = Math.exp(-4.0 / 3.0 * t.nodes[n].bl);
		double[] below = new double[4];
		// A tip's vector is 1 at its observed base, taken from the seqs.seq row with the tip's
		// node number.
		if (t.nodes[n].ext) below[b.indexOf(seqs.seq[n][s])] = 1;
		else {
			double[] l = partial(t, t.nodes[n].d1, s), r = partial(t, t.nodes[n].d2, s);
			for (int y = 0; y < 4; y++) below[y] = l[y] * r[y];
		}
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++) L[x] += (x == y ? .25 + .75 * e : .25 - .25 * e) * below[y];
		return L;
	}

	@Test
	void jcScoreMatchesPlainPruning() {
		tree t = randomTree();
		double expected = 0;
		// Summed over every site rather than over patterns, so the pattern-weighted score must
		// give the same total.
		for (int s = 0; s < param.L; s++) {
			node r = t.nodes[tree.rt];
			double[] a = partial(t, r.d1, s), b = partial(t, r.d2, s), c = partial(t, r.d3, s);
			double site = 0;
			// The root has three children and equal base frequencies, so a site's likelihood is
			// the sum over x of 0.25·a·b·c.
			for (int x = 0; x < 4; x++) site += .25 * a[x] * b[x] * c[x];
			expected += Math.log(site);
		}
		assertEquals(expected, tree.recalcEntireTree(t), 1e-8);
	}

	@Test
	void incrementalScoreFollowsEveryOperator() {
		param.numbPops = 1;
		param.N = 2;
		param.startingTree = 0;
		pop p = new pop();
		pop.init(p, 0);
		conPrune.keys = new double[] {-1};
		tree t = p.inds[0].t;
		for (int k = 0; k < 300; k++) {
			int type = ops.BLM(t);
			// k % 5 runs BLM alone on 0 and otherwise replaces its result with TXS, SPR, STS or
			// NNI; a returned type above 1 is followed by recentering.
			switch (k % 5) {
				case 1: type = ops.TXS(p, t); break;
				case 2: type = ops.SPR(p, t); break;
				case 3: type = ops.STS(p, t); break;
				case 4: type = ops.NNI(p, t); break;
			}
			if (type > 1) tree.recenter2(t);
			assertTrue(tree.checkTree(t));
			tree.setTreePointers(t);
			double incremental = lnL.calclnL(t);
			// After setTreePointers, calclnL must match a full recompute to 1e-7 after each of the
			// 300 moves.
			assertEquals(tree.recalcEntireTree(t), incremental, 1e-7);
		}
		// RCM exchanges a clade between two trees of the same topology
		ind.copyInd(p.inds[0], p.inds[1]);
		tree t2 = p.inds[1].t;
		// Twenty BLM calls on the copy make it differ from t before the exchange.
		for (int k = 0; k < 20; k++) ops.BLM(t2);
		tree.setTreePointers(t2);
		lnL.calclnL(t2);
		int n = tree.extNodes;
		while (t.nodes[n].up == t.root || t.nodes[n].dn1.ext && t.nodes[n].dn2.ext) n++;
		// n is the first internal node that is neither just under the root nor above two tips; RCM
		// on it must return 6 and leave both trees linked correctly and scored as a full
		// recompute.
		assertEquals(6, ops.RCM(t, t2, t.nodes[n], t2.nodes[n]));
		for (tree x : new tree[] {t, t2}) {
			assertTrue(tree.checkTree(x));
			tree.setTreePointers(x);
			double incremental = lnL.calclnL(x);
			assertEquals(tree.recalcEntireTree(x), incremental, 1e-7);
		}
	}

	@Test
	void constrainedNNITakesTheDirectionStillAllowed() {
		param.numbPops = 1;
		param.N = 2;
		param.startingTree = 0;
		pop p = new pop();
		pop.init(p, 0);
		int E = tree.extNodes;
		for (int k = 0; k < 10; k++) {
			tree t = randomTree();
			conPrune.keys = new double[] {t.key};
			// a node below the root whose children are both internal
			int n = E;
			while (n < tree.rt && (t.nodes[n].dn1.ext || t.nodes[n].dn2.ext)) n++;
			// Trees with no such node are skipped.
			if (n == tree.rt) continue;
			java.util.Arrays.fill(p.allowNNI1, false);
			java.util.Arrays.fill(p.allowNNI2, false);
			// Only n's allowNNI2 flag, indexed from extNodes, is set, so NNI must take that
			// direction, return 5 and clear the flag.
			p.allowNNI2[n - E] = true;
			assertEquals(5, ops.NNI(p, t));
			assertFalse(p.allowNNI2[n - E]);
			assertTrue(tree.checkTree(t));
		}
	}

	@Test
	void recenterKeepsScoreAndCentresRoot() {
		tree t = randomTree();
		node root = t.nodes[tree.rt];
		// move the root away from d1 until d1 holds more than half of the tips
		while (2 * tree.countTips(root.d1, t) <= tree.extNodes) {
			// c is whichever of d2 and d3 is internal; it is moved to d1 and swapped, repeating
			// until d1 holds more than half of the tips.
			int c = t.nodes[root.d2].ext ? root.d3 : root.d2;
			brLopt.moveTargetTod1OLD(c, root);
			brLopt.swapOLD(c, t);
		}
		tree.setTreePointers(t);
		double before = tree.recalcEntireTree(t);
		tree.recenter2(t);
		assertEquals(before, lnL.calclnL(t), 1e-8);
		// After recenter2 the score is unchanged and no root branch holds more than half of the
		// tips.
		for (int d : new int[] {root.d1, root.d2, root.d3}) assertTrue(2 * tree.countTips(d, t) <= tree.extNodes);
		assertTrue(tree.checkTree(t));
	}

	@Test
	void checkTreeFindsBrokenLinks() {
		tree t = randomTree();
		assertTrue(tree.checkTree(t));
		int n = t.nodes[tree.rt].d1;
		// Setting field a of the root's first child to the root's second child breaks the links,
		// which checkTree must catch.
		t.nodes[n].a = t.nodes[tree.rt].d2;
		assertFalse(tree.checkTree(t));
	}

	@Test
	void stringTreeReadsBackThroughLisp() throws Exception {
		tree t = randomTree();
		double score = tree.recalcEntireTree(t);
		String s = tree.getStringTree(minTree.convert2MinTree(t, score));
		assertTrue(s.startsWith("(") && s.endsWith(");"));
		File f = File.createTempFile("tree", ".tre");
		// The Newick goes into a minimal NEXUS trees block so lisp.doAll can read it; the loaded
		// tree must score as the original.
		Files.writeString(f.toPath(), "#NEXUS\nBegin trees;\ntree best = [&U] " + s + "\nEnd;\n");
		param.lispFileName = f.getPath();
		assertTrue(lisp.doAll());
		assertEquals(score, tree.recalcEntireTree(gLoadTree.t), 1e-8);
	}

	@Test
	void tipsSkipEveryExcludedSequence() {
		// With sequences 0 and 1 excluded and patterns rebuilt, their names must not appear as
		// tips.
		param.inclSeqs[0] = param.inclSeqs[1] = false;
		seqs.updatePatts();
		String s = tree.getStringTree(minTree.convert2MinTree(randomTree(), 0));
		for (int i = 0; i < param.S; i++)
			assertEquals(i >= 2, s.matches("(?s).*[(,]" + param.names[i] + ":.*"), s);
	}

	@Test
	void oneLetterTaxonNamesAreRead() throws Exception {
		// Names become single letters A, B, C and so on, which must parse as taxa in the
		// twelve-tip tree below.
		for (int i = 0; i < param.S; i++) param.names[i] = "" + (char) ('A' + i);
		File f = File.createTempFile("letters", ".tre");
		Files.writeString(f.toPath(), "#NEXUS\nBegin trees;\ntree t = [&U] ((A:.1,B:.1):.1,(C:.1,D:.1):.1,"
			+ "(E:.1,(F:.1,(G:.1,(H:.1,(I:.1,(J:.1,(K:.1,L:.1):.1):.1):.1):.1):.1):.1):.1);\nEnd;\n");
		param.lispFileName = f.getPath();
		assertTrue(lisp.doAll(), gLog.logT.getText());
	}

	/** The viewer draws every branch at one scale and joins all three root branches. */
	@Test
	void viewerDrawsLeavesToScaleAndJoinsTheRoot() {
		// R(A:.1, B:.1, X:.1), X(C:.1, D:.1); S is 12, so .1 is 48 pixels
		minTree mt = new minTree();
		mt.root = new minNode();
		minNode x = RunTest.node(mt.root, .1, null);
		mt.root.d1 = RunTest.node(mt.root, .1, "A");
		mt.root.d2 = RunTest.node(mt.root, .1, "B");
		mt.root.d3 = x;
		x.d1 = RunTest.node(x, .1, "C");
		x.d2 = RunTest.node(x, .1, "D");
		BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
		gTreeCanvas.drawTree(img.getGraphics(), mt);
		minNode a = mt.root.d1;
		// Where A's branch should end: A's start plus the width one .1 branch from x takes.
		int end = a.x + x.d1.x - x.x;
		assertEquals(0xffffff, img.getRGB(end, a.y) & 0xffffff);
		// The pixel at end is drawn and the one two past it is still black, so A is drawn to the
		// same scale as C.
		assertEquals(0, img.getRGB(end + 2, a.y) & 0xffffff);
		// At x = 50, halfway between x and A, the vertical line joining the root branches must be
		// drawn.
		assertEquals(0xffffff, img.getRGB(50, (x.y + a.y) / 2) & 0xffffff);
	}

	/** A run's populations rank their kept trees on their own: a stored tree ranks them as one set. */
	@Test
	void storedTreeRanksRunTreesAsOneSet() {
		if (gTree.treeP == null) gTree.showWindow(gMain.treeWindow);
		minTree[] run = new minTree[3];
		for (int i = 0; i < 3; i++) {
			tree t = randomTree();
			run[i] = minTree.convert2MinTree(t, tree.recalcEntireTree(t));
			// All three run trees share rank 1, as populations ranking on their own leave them.
			run[i].rank = 1;
		}
		for (int i = 0; i < 3; i++) {
			// Links the three into a circular ring.
			run[i].nextTree = run[(i + 1) % 3];
			run[(i + 1) % 3].prevTree = run[i];
		}
		gTree.currmt = run[0];
		gLog.logT.setText("");
		NJ.storeTree(randomTree(), "x");
		assertTrue(gLog.logT.getText().contains("Total of 4 tree(s)"), gLog.logT.getText());
		minTree mt = gTree.currmt;
		// From currmt on, the ring must carry ranks 1, 2 and 3 in order of non-increasing score.
		for (int r = 1; r < 4; r++, mt = mt.nextTree) {
			assertEquals(r, mt.rank);
			assertTrue(mt.score >= mt.nextTree.score);
		}
	}

	@Test
	void sameTopologyIsFoundAcrossPopulations() {
		param.numbPops = 2;
		param.N = 2;
		param.startingTree = 0;
		sim.bestInd = new int[2];
		pop p0 = new pop(), p1 = new pop();
		pop.init(p0, 0);
		pop.init(p1, 1);
		p1.pos = 1;
		assertFalse(tree.compareTrees(p0, p1));
		// Copying p0's first tree into p1's first tree gives both the same topology, which
		// compareTrees must then find.
		tree.copyTree(p0.inds[0].t.nodes, p1.inds[0].t.nodes);
		tree.setTreePointers(p1.inds[0].t);
		assertTrue(tree.compareTrees(p0, p1));
	}

	/**
	 * Two sequences drawn exactly as each model's transition probabilities expect: NJ's distance
	 * for that model returns the branch length.
	 */
	@Test
	void transitionProbabilitiesInvertTheModelDistances() {
		param.pA = .1; param.pC = .2; param.pG = .3; param.pT = .4;
		param.updateParams();
		param.S = 2;
		// A million sites keeps the rounding of the counts small enough for the 2e-3 tolerance.
		param.L = 1000000;
		param.inclSites = new boolean[param.L];
		java.util.Arrays.fill(param.inclSites, true);
		seqs.seq = new char[2][param.L];
		NJ.fullDist = new double[2][2];
		String b = "ACGT";
		double[] pi = {param.pA, param.pC, param.pG, param.pT};
		for (int model = 0; model < 4; model++) {
			param.NSModel = model;
			node n = new node();
			n.bl = 0.3;
			tree.updatePrecalc(n);
			int s = 0;
			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 4; y++) {
					// Pair weight is pi_x·P(x→y) for models 1 and 3 and 0.25·P(x→y) for models 0
					// and 2.
					double f = (model == 0 || model == 2 ? .25 : pi[x]) * lnL.P1(b.charAt(x), b.charAt(y), n, 1);
					// Each pair is repeated round(f·L) times; s stops at L if the rounded counts
					// add up to more.
					for (int k = (int) Math.round(f * param.L); k > 0 && s < param.L; k--, s++) {
						seqs.seq[0][s] = b.charAt(x);
						seqs.seq[1][s] = b.charAt(y);
					}
				}
			// Sites left over from rounding down become N in both sequences.
			for (; s < param.L; s++) seqs.seq[0][s] = seqs.seq[1][s] = 'N';
			NJ.calcD();
			assertEquals(0.3, NJ.fullDist[0][1], 2e-3, "model " + model);
		}
		// Equal base frequencies are put back for later tests.
		param.pA = param.pC = param.pG = param.pT = .25;
		param.updateParams();
	}

	@Test
	void gammaDrawsHaveMeanNearOne() {
		rng r = new rng(1);
		double sum = 0;
		// From seed 1, the mean of 20000 draws with these arguments must be within 0.01 of one.
		for (int i = 0; i < 20000; i++) sum += r.nextGamma(16, 1 / 16.0, 1 / 16.0);
		assertEquals(1.0, sum / 20000, 0.01);
	}
}
