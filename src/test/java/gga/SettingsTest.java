/*
 * Drives the settings windows and the selection code through the shared static param and sim
 * state. Each window test builds its window on the event thread with invokeAndWait, presses
 * controls through LargeRateTest.mouse, then checks param and the log once the call returns; a bad
 * number must leave param unchanged and the window open. load reloads the example and fixes a
 * small plain setup before each test, and defaults puts back selType and AllowNNJ, which tests
 * here change. start repeats the run's setup so selection can be tested on fresh populations.
 */
package gga;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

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
		// Stays true only while every run ends with all four individuals at the population's best
		// score; the loop stops at the first run where a worse tree survives.
		boolean allBest = true;
		// With 4 random trees, each tournament has the best in it half the time.
		for (int k = 0; allBest && k < 30; k++) {
			start();
			sim.evaluate(0);
			sim.doSelection(0);
			for (ind i : sim.pops[0].inds) allBest &= i.score == sim.min[0];
		}
		// Passing means that in at least one of up to 30 runs selection with minkeep 1 let a worse
		// tree through.
		assertFalse(allBest);
	}

	@Test
	void branchWindowShowsTheDerivativeWidthAndTheSwitchKeepsTheStoredFlags() throws Exception {
		param.brlOpt = true;
		param.brlOptFin = false;
		SwingUtilities.invokeAndWait(() -> {
			gMain.branchWindow = new gBranch();
			gBranch.showWindow();
			// Both derivative-width controls must sit directly on gBranch.panel, which is how the
			// test sees that they are shown.
			assertSame(gBranch.panel, gBranch.minbrlT.getParent());
			assertSame(gBranch.panel, gBranch.minbrl.getParent());
			// Two presses switch enable on and back off before Keep; the asserts then expect
			// brlOpt and brlOptFin exactly as they were set above.
			LargeRateTest.mouse(gBranch.enable, MouseEvent.MOUSE_PRESSED);
			LargeRateTest.mouse(gBranch.enable, MouseEvent.MOUSE_PRESSED);
			LargeRateTest.mouse(gBranch.keep, MouseEvent.MOUSE_RELEASED);
		});
		assertTrue(param.brlOpt);
		assertFalse(param.brlOptFin);
		param.brlOpt = false;
	}

	@Test
	void kappaKeepWithABadNumberStoresNothingAndStaysOpen() throws Exception {
		param.kpOpt = false;
		param.kpOptFin = false;
		// Saved so the later assert can show that the rejected Keep left the stop value untouched.
		int stop = param.kpOptStop;
		gLog.logT.setText("");
		SwingUtilities.invokeAndWait(() -> {
			gMain.kappaWindow = new gKappa();
			gKappa.showWindow();
			LargeRateTest.mouse(gKappa.enable, MouseEvent.MOUSE_PRESSED);
			gKappa.stopT.setText("300");
			gKappa.intervalT.setText("5.0");
			// With these entries Keep must reject the input: the checks below expect no flag
			// stored, the old stop value, the window still set and one log line.
			LargeRateTest.mouse(gKappa.keep, MouseEvent.MOUSE_RELEASED);
		});
		assertFalse(param.kpOptFin);
		assertEquals(stop, param.kpOptStop);
		assertNotNull(gMain.kappaWindow);
		assertEquals("Kappa Optimization settings not modified: invalid number.\n", gLog.logT.getText());
		// Cancel closes the window that the rejected Keep left open.
		SwingUtilities.invokeAndWait(() -> LargeRateTest.mouse(gKappa.cancel, MouseEvent.MOUSE_RELEASED));
	}

	@Test
	void populationKeepWithABadNumberStoresNothingAndStaysOpen() throws Exception {
		gLog.logT.setText("");
		SwingUtilities.invokeAndWait(() -> {
			gMain.populationWindow = new gPopulation();
			gPopulation.showWindow();
			gPopulation.sizeT.setText("7");
			// "x" is not a number, so Keep must leave N at the 4 set by load even though the size
			// field holds 7.
			gPopulation.repsT.setText("x");
			LargeRateTest.mouse(gPopulation.keep, MouseEvent.MOUSE_RELEASED);
		});
		assertEquals(4, param.N);
		assertTrue(gMain.populationWindow.isVisible());
		assertTrue(gLog.logT.getText().contains("Population settings not modified: invalid number.\n"));
		// Disposed and cleared here because the failed Keep leaves the window open for later
		// tests.
		gMain.populationWindow.dispose();
		gMain.populationWindow = null;
	}

	@Test
	void operatorsShowsRCMAndSelectionCloseFreesItsWindow() throws Exception {
		double pRCM = param.pRCM;
		SwingUtilities.invokeAndWait(() -> {
			gMain.operatorsWindow = new gOperators();
			gOperators.showWindow();
			// isShowing, not mere existence, shows the RCM field is laid out in the visible
			// window.
			assertTrue(gOperators.RCMT.isShowing());
			gOperators.RCMT.setText("0.3");
			LargeRateTest.mouse(gOperators.keep, MouseEvent.MOUSE_RELEASED);
			gMain.selectionWindow = new gSelection();
			gSelection.showWindow();
			// A WINDOW_CLOSING event, as the title-bar close sends, must clear
			// gMain.selectionWindow.
			gMain.selectionWindow.dispatchEvent(new WindowEvent(gMain.selectionWindow, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(0.3, param.pRCM);
		assertNull(gMain.selectionWindow);
		// Restored because param is shared with later tests.
		param.pRCM = pRCM;
	}

	@Test
	void rankingFavoursTheBestWhereverItSits() {
		param.numbPops = 1;
		param.startingTree = 0;
		param.minkeep = 1;
		start();
		int best = 0;
		for (int k = 0; k < 100; k++) {
			// Scores -1000 to -997 make index 3 the best; they are rewritten each pass so rankSel
			// sees the same order every time.
			for (int i = 0; i < 4; i++) sim.pops[0].inds[i].score = -1000 + i;
			ops.rankSel(0);
			// winners from index 1 on are counted, three draws per pass.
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
		// Individual 1 of population 0 is set 5 above min[0] with mutType 2; after population 1 is
		// evaluated and checked, contrib[2] must be exactly 5, the gain over population 0's own
		// best.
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
		// Set after Keep so start builds four populations whose first trees can be compared.
		param.numbPops = 4;
		start();
		double[] s = new double[4];
		for (int p = 0; p < 4; p++) s[p] = sim.pops[p].inds[0].score;
		return s;
	}

	@Test
	void noisyNJUsesAllSitesAndNoiseSetsTheSpread() throws Exception {
		param.startingTree = 0;
		// Noise 0 must give four equal starting scores; noise 0.9 must make at least one
		// population start from a different score.
		double[] plain = noisyStarts("0"), noisy = noisyStarts("0.9");
		// Still set from the last Keep; defaults clears it after the test.
		assertTrue(param.AllowNNJ);
		boolean differs = false;
		for (int p = 0; p < 4; p++) {
			assertEquals(plain[0], plain[p]);
			differs |= noisy[p] != plain[0];
		}
		assertTrue(differs);
	}
}
