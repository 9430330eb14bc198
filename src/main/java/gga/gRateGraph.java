package gga;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The viewer panel of gRate. The distribution view is a histogram of log10 of the site rates
 * (rate.rates) over param.minV..param.maxV at x 50..550. The site view has one column per site,
 * 500 sites to a 50-pixel row starting at (50, 50), its height the log rate and its colour the
 * rate category. Both match the mapping in gRate's mouse handler. The strip near the bottom shows
 * the value under the pointer (gRate.curRate or gRate.curSite).
 */
public class gRateGraph extends JPanel {
	/**
	 * Number of histogram bins, set from gRate's scrollbar (15 to 250); 15 matches the bar at 0.
	 */
	static int histCats = 15;

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setFont(gSettings.font);
		double[] r = rate.rates;
		double range = param.maxV-param.minV;
		// gRate repaints only the 15 pixels that start 50 above the bottom of the viewer frame, so
		// the strip goes there; without a frame the panel's own height stands in.
		Window w = SwingUtilities.getWindowAncestor(this);
		int stripY = (w==null ? getHeight() : w.getHeight())-50;
		String strip;
		if (param.rateDistView) {
			// Bars rise from the baseline to y = 50; the mouse handler reads y 50..200.
			int base = Math.min(200, stripY-20);
			int[] count = new int[histCats];
			int most = 0;
			if (r!=null) {
				for (int s=0; s<r.length; s++) {
					if (r[s]>0) {
						// (int) truncates toward 0, so a log rate just under minV still counts
						// in the first bin.
						int b = (int) (histCats*(Math.log10(r[s])-param.minV)/range);
						if (b>=0 && b<histCats) {
							count[b]++;
							if (count[b]>most) most = count[b];
						}
					}
				}
			}
			g.setColor(gSettings.bgc2);
			for (int b=0; b<histCats; b++) {
				if (count[b]>0) {
					int x0 = 50+500*b/histCats;
					int x1 = 50+500*(b+1)/histCats;
					int h = (base-50)*count[b]/most;
					g.fillRect(x0, base-h, Math.max(1, x1-x0-1), h);
				}
			}
			g.setColor(gSettings.fgctext);
			g.drawLine(50, base, 550, base);
			g.drawString(cut(Math.pow(10.0, param.minV)), 50, base+14);
			String maxS = cut(Math.pow(10.0, param.maxV));
			g.drawString(maxS, 550-g.getFontMetrics().stringWidth(maxS), base+14);
			strip = "rate: "+cut(Math.pow(10.0, gRate.curRate));
			int b = (int) (histCats*(gRate.curRate-param.minV)/range);
			if (r!=null && b>=0 && b<histCats) strip += "     sites in bin: "+count[b];
		}
		else {
			g.setColor(gSettings.fgctext);
			for (int row=0; row<param.L/500+1; row++) {
				g.drawString(""+(500*row+1), 5, 50+50*row+45);
			}
			if (r!=null) {
				for (int s=0; s<r.length; s++) {
					int x = 50+s%500;
					int y = 50+50*(s/500)+45;
					// Category 0 holds the invariable sites and rate 0; they get a short grey mark.
					if (rate.cat[s]<1 || r[s]<=0) {
						g.setColor(Color.gray);
						g.drawLine(x, y, x, y-1);
					}
					else {
						int h = (int) (45*(Math.log10(r[s])-param.minV)/range);
						h = Math.max(2, Math.min(45, h));
						g.setColor(Color.getHSBColor((float) rate.cat[s]/(param.numbRateCats+1), 1f, 1f));
						g.drawLine(x, y, x, y-h+1);
					}
				}
			}
			// The same columns gRate.saveRateInfo writes, with the site numbered from 1.
			strip = "site: "+(gRate.curSite+1);
			if (r!=null && gRate.curSite<r.length) {
				int c = rate.cat[gRate.curSite];
				strip += "   const? "+seqs.invar[gRate.curSite]+"   estRate: "+cut(r[gRate.curSite])
						+"   rateCat: "+c+"   assumedRate: "+cut(seqs.rates[c]);
			}
		}
		g.setColor(gSettings.fgctext);
		g.drawString(strip, 50, stripY+12);
	}

	/**
	 * Cuts a value to three decimals the way gRate shows its rate fields; 0.0316 gives 0.031.
	 */
	static String cut(double v) {
		return ""+(((int) (1000*v))/1000.0);
	}
}
