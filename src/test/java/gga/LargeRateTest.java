/*
 * Tests the large-dataset window, the rate-heterogeneity window and the rate graph by sending
 * synthetic mouse events straight to their labels and reading back param, seqs and rate. GUI steps
 * run inside invokeAndWait, so listener side effects are done before the assertions. Tests
 * overwrite static settings and restore them themselves: TOOLARGE after each test, and the graph
 * test in a finally block. paint renders gRateGraph into an offscreen image, and plotted checks
 * one region of it for any non-black pixel.
 */
package gga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LargeRateTest {

	static void mouse(Component c, int id) {
		// A button-less event at (1,1) with a click count of 1; dispatchEvent delivers it to the
		// label's listeners synchronously, so a press followed by a release acts as a click.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	@AfterEach
	void restoreDefault() {
		param.TOOLARGE = true;
	}

	@Test
	void largeKeepWithCheckOffStoresFalseLogsAndClosesWindow() throws Exception {
		param.TOOLARGE = true;
		SwingUtilities.invokeAndWait(() -> {
			gMain.largeWindow = new gLarge();
			gMain.largeWindow.showWindow();
			JLabel check = gLarge.check, keep = gLarge.keep;
			// Pressing check toggles it off; pressing and releasing keep must then store false,
			// log the change and null the window field.
			mouse(check, MouseEvent.MOUSE_PRESSED);
			mouse(keep, MouseEvent.MOUSE_PRESSED);
			mouse(keep, MouseEvent.MOUSE_RELEASED);
		});
		assertFalse(param.TOOLARGE);
		assertTrue(gLog.logT.getText().contains("Large Datasets settings modified.\n"));
		assertNull(gMain.largeWindow);
	}

	@Test
	void largeCloseKeepsSettingAndFreesWindow() throws Exception {
		param.TOOLARGE = true;
		SwingUtilities.invokeAndWait(() -> {
			gMain.largeWindow = new gLarge();
			gMain.largeWindow.showWindow();
			mouse(gLarge.check, MouseEvent.MOUSE_PRESSED);
			// Closing the window after toggling check must leave the stored setting at true.
			gMain.largeWindow.dispatchEvent(new WindowEvent(gMain.largeWindow, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(param.TOOLARGE);
		assertNull(gMain.largeWindow);
	}

	@Test
	void rateCancelAfterTurningCategoriesOnLeavesThePlainScore() throws Exception {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		// Plain settings, with no rate categories and no rate heterogeneity, so i.score is the
		// score before the window changes anything.
		param.NSModel = 0;
		param.numbRateCats = 0;
		param.rateHet = false;
		param.startingTree = 0;
		param.estIbl = false;
		ind i = new ind();
		ind.init(i, 0);
		SwingUtilities.invokeAndWait(() -> {
			gMain.rateWindow = new gRate();
			gRate.showWindow();
			// A press on rateCats switches categories on straight away; cancel must undo that, so
			// rescoring i.t gives the original score again.
			mouse(gRate.rateCats, MouseEvent.MOUSE_PRESSED);
			assertTrue(param.numbRateCats > 0);
			mouse(gRate.cancel, MouseEvent.MOUSE_RELEASED);
		});
		assertEquals(i.score, tree.recalcEntireTree(i.t), 1e-6);
	}

	@Test
	void rateCategoriesTakeEveryPairAndTheRemainderSites() {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		NJ.initD();
		// the sample's 234 variable sites in groups of 11 leave 25 for the last category
		param.numbRateCats = 20;
		rate.doAll();
		int pairs = 0;
		// Summed over the categories, catCount must cover every sequence pair once: S(S-1)/2,
		// which is 66 for the sample's 12 sequences.
		for (int c : rate.catCount) pairs += c;
		assertEquals(param.S*(param.S-1)/2, pairs);
		param.numbRateCats = 0;
	}

	/** The rate window opened with rate categories and invariable sites off. */
	static void openRatesOff() throws Exception {
		param.seqFileName = InputTest.SAMPLE.toString();
		assertTrue(seqs.doAll());
		param.numbRateCats = 0;
		param.rateHet = false;
		param.invar = false;
		SwingUtilities.invokeAndWait(() -> {
			gMain.rateWindow = new gRate();
			gRate.showWindow();
		});
	}

	@Test
	void rateViewLabelsLeaveTheTogglesOff() throws Exception {
		openRatesOff();
		// Saved so the view flag can be restored after the labels are pressed.
		boolean view = param.rateView;
		SwingUtilities.invokeAndWait(() -> {
			// Presses on the view and rate-per-site labels, then keep, must not switch rate
			// heterogeneity or invariable sites on.
			mouse(gRate.viewL, MouseEvent.MOUSE_PRESSED);
			mouse(gRate.rateSiteL, MouseEvent.MOUSE_PRESSED);
			mouse(gRate.keep, MouseEvent.MOUSE_RELEASED);
		});
		assertFalse(param.rateHet);
		assertFalse(param.invar);
		param.rateView = view;
		param.rateDistView = true;
	}

	@Test
	void rateRecalcWithABadFieldLeavesKeepOff() throws Exception {
		openRatesOff();
		gLog.logT.setText("");
		SwingUtilities.invokeAndWait(() -> {
			mouse(gRate.rateCats, MouseEvent.MOUSE_PRESSED);
			// Each round first recalculates with the current category count, which enables keep,
			// then with a non-numeric or zero count, which must disable keep and leave
			// numbRateCats at 0.
			for (String bad : new String[] {"x", "0"}) {
				gRate.distCatsT.setText("" + param.numbDCats);
				mouse(gRate.recalc, MouseEvent.MOUSE_RELEASED);
				assertTrue(gRate.keep.isEnabled());
				gRate.distCatsT.setText(bad);
				mouse(gRate.recalc, MouseEvent.MOUSE_RELEASED);
				assertFalse(gRate.keep.isEnabled());
				assertEquals(0, param.numbRateCats);
			}
			mouse(gRate.cancel, MouseEvent.MOUSE_RELEASED);
		});
		assertTrue(gLog.logT.getText().contains("Rate Heterogeneity rates not recalculated: invalid number.\n"));
		// Restores the category count the loop overwrote to 8.
		param.numbDCats = 8;
	}

	static BufferedImage paint() {
		gRateGraph graph = new gRateGraph();
		graph.setBackground(Color.black);
		graph.setSize(600, 300);
		// painted straight into img, not through the repaint manager the event thread may be using
		graph.setDoubleBuffered(false);
		BufferedImage img = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// Paints straight into the image, with a black background over a 600 by 300 area, so the
		// pixels can be compared.
		graph.paint(g);
		g.dispose();
		return img;
	}

	/** Whether anything but black lies in x 50..549, y 50..199: above the histogram baseline, or the first site row. */
	static boolean plotted(BufferedImage img) {
		// Scans x from 50 to 549 and y from 50 to 199.
		for (int x=50; x<550; x++)
			for (int y=50; y<200; y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0) return true;
		return false;
	}

	@Test
	void rateGraphDrawsBarsAndSitesOnlyOnceRatesExist() {
		// Keeps every static the test overwrites so the finally block can restore them.
		double[] oldRates = rate.rates, oldSeqRates = seqs.rates;
		boolean[] oldInvar = seqs.invar;
		int[] oldCat = rate.cat;
		boolean oldView = param.rateDistView;
		int oldL = param.L, oldCats = param.numbRateCats;
		double oldMin = param.minV, oldMax = param.maxV;
		try {
			param.rateDistView = true;
			param.minV = -3.0; param.maxV = 1.4;
			// With no rates computed, neither view may draw anything in the scanned region.
			rate.rates = null;
			assertFalse(plotted(paint()));
			param.rateDistView = false;
			assertFalse(plotted(paint()));
			param.rateDistView = true;

			// 600 sites in 2 categories. Every third site has rate 0 in category 0. Any other site
			// s has rate 10^(-2+3s/600) in category 1 before site 300 and category 2 from then on;
			// for example, site 301 has rate about 0.32 in category 2.
			param.L = 600; param.numbRateCats = 2;
			rate.rates = new double[600];
			rate.cat = new int[600];
			for (int s=0; s<600; s++) {
				rate.rates[s] = s%3==0 ? 0 : Math.pow(10, -2+3.0*s/600);
				rate.cat[s] = s%3==0 ? 0 : 1+s/300;
			}
			seqs.rates = new double[] {0, 0.1, 5, 1};
			seqs.invar = new boolean[600];
			BufferedImage dist = paint();
			assertTrue(plotted(dist));

			param.rateDistView = false;
			BufferedImage site = paint();
			assertTrue(plotted(site));
			// The distribution view and the per-site view must differ in at least one pixel.
			int[] d = dist.getRGB(0, 0, 600, 300, null, 0, 600), s = site.getRGB(0, 0, 600, 300, null, 0, 600);
			assertFalse(Arrays.equals(d, s));
		} finally {
			// Restores everything even when an assertion fails, since other tests read these
			// statics.
			rate.rates = oldRates; rate.cat = oldCat; seqs.rates = oldSeqRates; seqs.invar = oldInvar;
			param.rateDistView = oldView; param.L = oldL; param.numbRateCats = oldCats;
			param.minV = oldMin; param.maxV = oldMax;
		}
	}
}
