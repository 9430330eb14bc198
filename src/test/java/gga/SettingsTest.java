package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsTest {

	@BeforeEach
	void load() throws Exception {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		param.NSModel = 0;
		param.numbRateCats = 0;
		param.ratchet = false;
		param.estIbl = false;
		param.N = 4;
	}

	@AfterEach
	void defaults() {
		param.selType = 1;
		param.AllowNNJ = false;
	}

	/** A fresh search's starting populations, as sim.run builds them. */
	static void start() {
		sim.newSim = true;
		sim.initVariables();
		sim.initPops();
	}

	@Test
	void tournamentKeepsOnlyMinkeepCopiesOfTheBest() {
		param.numbPops = 1;
		param.startingTree = 0;
		param.selType = 4;
		param.minkeep = 1;
		boolean allBest = true;
		// With 4 random trees, each tournament has the best in it half the time.
		for (int k = 0; allBest && k < 30; k++) {
			start();
			sim.evaluate(0);
			sim.doSelection(0);
			for (ind i : sim.pops[0].inds) allBest &= i.score == sim.min[0];
		}
		assertFalse(allBest);
	}

	@Test
	void rankingFavoursTheBestWhereverItSits() {
		param.numbPops = 1;
		param.startingTree = 0;
		param.minkeep = 1;
		start();
		int best = 0;
		for (int k = 0; k < 100; k++) {
			for (int i = 0; i < 4; i++) sim.pops[0].inds[i].score = -1000 + i;
			ops.rankSel(0);
			for (int i = 1; i < 4; i++) if (ops.winners[i] == 3) best++;
		}
		// of 300 draws the best, weight .4, takes about 120; at the worst's weight, .1, about 30
		assertTrue(best > 70, "" + best);
	}

	@Test
	void improvementCountsAgainstItsOwnPopulationsBest() {
		param.numbPops = 2;
		param.startingTree = 0;
		start();
		sim.evaluate(0);
		sim.pops[0].inds[1].score = sim.min[0] + 5;
		sim.pops[0].inds[1].mutType = 2;
		sim.evaluate(1);
		sim.checkForTopChange(1);
		assertEquals(5, sim.contrib[2], 1e-9);
	}

	/** Starting Trees window: noisy NJ at this noise, then Keep; the populations' first scores. */
	static double[] noisyStarts(String noise) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			gMain.startingWindow = new gStarting();
			gStarting.showWindow();
			LargeRateTest.mouse(gStarting.nnj, MouseEvent.MOUSE_PRESSED);
			gStarting.nnjT.setText(noise);
			LargeRateTest.mouse(gStarting.keep, MouseEvent.MOUSE_RELEASED);
		});
		param.numbPops = 4;
		start();
		double[] s = new double[4];
		for (int p = 0; p < 4; p++) s[p] = sim.pops[p].inds[0].score;
		return s;
	}

	@Test
	void noisyNJUsesAllSitesAndNoiseSetsTheSpread() throws Exception {
		param.startingTree = 0;
		double[] plain = noisyStarts("0"), noisy = noisyStarts("0.9");
		assertTrue(param.AllowNNJ);
		boolean differs = false;
		for (int p = 0; p < 4; p++) {
			assertEquals(plain[0], plain[p]);
			differs |= noisy[p] != plain[0];
		}
		assertTrue(differs);
	}
}
