package gga;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Newton-Raphson optimisation of branch lengths and kappa on an NJ tree of the sample. */
class OptimiseTest {

	tree t;

	@BeforeEach
	void njTree() {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		param.NSModel = 0;
		param.numbRateCats = 0;
		param.ratchet = false;
		param.startingTree = 1;
		param.estIbl = false;
		ind i = new ind();
		ind.init(i, 0);
		t = i.t;
		tree.setTreePointers(t);
	}

	@AfterEach
	void defaults() {
		param.NSModel = 0;
		param.r = .5;
		param.brLOptDerWidth = .000001;
		param.startingTree = 0;
		param.updateParams();
	}

	/** Second difference of the score over step h around x, with set putting a value in place. */
	double curvature(java.util.function.DoubleConsumer set, double x, double h) {
		double[] s = new double[3];
		for (int k = 0; k < 3; k++) {
			set.accept(x + (k-1)*h);
			s[k] = tree.recalcEntireTree(t);
		}
		set.accept(x);
		return (s[2] - 2*s[1] + s[0])/(h*h);
	}

	@Test
	void branchLengthStepUsesTheTrueCurvature() {
		node n = t.root.dn1;
		n.bl = .035;
		brLopt.optBrL_NR(n);
		assertEquals(1, brLopt.der2/curvature(x -> n.bl = x, n.bl, 1e-4), .05);
	}

	@Test
	void kappaSearchUsesItsOwnWidthAndTheTrueCurvature() {
		param.NSModel = 2;
		param.r = 2.0;
		kappa.optTTr_NR(t);
		double r = param.r;
		assertEquals(1, kappa.der2/curvature(x -> { param.r = x; param.updateParams(); }, r, 1e-3), .05);
		// A different branch-length width changes nothing.
		param.brLOptDerWidth = .001;
		param.r = 2.0;
		kappa.optTTr_NR(t);
		assertEquals(r, param.r, 1e-9);
	}
}
