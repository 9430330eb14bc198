/*
 * Holds the colors and fonts shared by the program's windows as static fields, such as bgc2 for
 * the sequences panel background and fgctext for its labels.
 */
package gga;

import java.awt.Color;
import java.awt.Font;

class gSettings {

	static Color bgc = new Color(0,90,90);
	static Color bgc2 = new Color(140,160,180);
	static Color bgcG = new Color(0,30,30);
	static Color fgctext = new Color(255,255,255);
	static Color fgcenabled = new Color(0,90,90);
	static Color fgcdisabled = new Color(120,140,160);
	static Color cancel = new Color(0, 160, 180),
		confirm = new Color(0, 100, 120),
		cancelF = new Color(255, 0, 0),
		confirmF = new Color(255, 0, 0);
	static Color run1 = new Color(125, 250, 125),
		run2 = new Color(250, 250, 255),
		significant = new Color(250, 125, 125),
		notSignificant = new Color(125, 250, 125),
		best = new Color(255, 255, 255);
	static Font font = new Font("Arial", Font.PLAIN, 12);
	static Font titleFont1 = new Font("Arial", Font.BOLD, 14);
	static Color titleColor1 = Color.yellow;
	static Font titleFont2 = new Font("Arial", Font.BOLD, 12);
	static Color titleColor2 = Color.white;
	/**
	 * Refers to the same Color object as fgcdisabled.
	 */
	static Color disabledColor = fgcdisabled;
	/**
	 * A monospaced font gives each character the same width, so sequence characters line up in
	 * columns.
	 */
	static Font alignedFont = new Font("Monospaced", Font.PLAIN, 12);
}
