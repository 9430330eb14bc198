package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Visualize > Choose Root, also opened by the run window's store-trees button when
 * param.defaultroot is set. Keep sets param.root (0 current, 1 outgroup, 2 mid point) and roots
 * the stored trees that way; from the run window it then stores the run's trees.
 */
class gRoot extends JFrame {

	static JPanel panel;
	static JLabel title, keep, cancel;
	static ImageIcon keepb, keepw, keepy, cancelb, cancelw, cancely;
	static JRadioButton current, outgroup, midpoint;
	static JComboBox<String> outgroupC;
	static JCheckBox defaultC;
	static boolean fromRun;
	// used by the recursive mid-point search
	static minNode far, best;
	static double farD, half, bestD;

	static void showWindow(gRoot f, boolean run) {
		fromRun = run;
		panel = new JPanel();
		panel.setBackground(gSettings.bgc2);

		keepb = new ImageIcon("images/confirmb.gif");
		keepw = new ImageIcon("images/confirmw.gif");
		keepy = new ImageIcon("images/confirmy.gif");
		cancelb = new ImageIcon("images/cancelb.gif");
		cancelw = new ImageIcon("images/cancelw.gif");
		cancely = new ImageIcon("images/cancely.gif");
		keep = new JLabel(keepb);
		cancel = new JLabel(cancelb);

		title = new JLabel("Root of the stored trees");
		title.setFont(gSettings.titleFont1);
		title.setForeground(gSettings.titleColor1);
		current = new JRadioButton("Current", param.root==0);
		outgroup = new JRadioButton("Outgroup", param.root==1);
		midpoint = new JRadioButton("Mid Point", param.root==2);
		ButtonGroup group = new ButtonGroup();
		group.add(current);
		group.add(outgroup);
		group.add(midpoint);
		outgroupC = new JComboBox<String>(param.names == null ? new String[0] : param.names);
		defaultC = new JCheckBox("Ask when storing run trees", param.defaultroot);
		current.setBackground(gSettings.bgc2);
		outgroup.setBackground(gSettings.bgc2);
		midpoint.setBackground(gSettings.bgc2);
		defaultC.setBackground(gSettings.bgc2);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4,10,4,10);
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = 0;
		gbl.setConstraints(title,gbc);
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbl.setConstraints(current,gbc);
		gbc.gridy = 2;
		gbl.setConstraints(outgroup,gbc);
		gbc.gridy = 3;
		gbl.setConstraints(midpoint,gbc);
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbl.setConstraints(defaultC,gbc);
		gbc.gridwidth = 1;
		gbc.gridy = 5;
		gbl.setConstraints(keep,gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbl.setConstraints(outgroupC,gbc);
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(cancel,gbc);
		panel.setLayout(gbl);
		panel.add(title);
		panel.add(current);
		panel.add(outgroup);
		panel.add(outgroupC);
		panel.add(midpoint);
		panel.add(defaultC);
		panel.add(keep);
		panel.add(cancel);

		f.getContentPane().add(panel);
		f.setTitle("Choose Root");
		f.setLocation(100,125);
		f.pack();
		f.setVisible(true);

		keep.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				keep.setIcon(keepw);
			}
			public void mouseEntered(MouseEvent e) {
				keep.setIcon(keepy);
			}
			public void mouseExited(MouseEvent e) {
				keep.setIcon(keepb);
			}
			public void mouseReleased(MouseEvent e) {
				keep.setIcon(keepy);
				param.root = outgroup.isSelected() ? 1 : midpoint.isSelected() ? 2 : 0;
				param.defaultroot = defaultC.isSelected();
				if (fromRun) {
					for (int p=0; p<param.numbPops; p++) rootTrees(sim.worstTree[p]);
				}
				else rootTrees(gTree.currmt);
				gLog.logT.append("Root settings modified.\n");
				close();
				gTree.treeP.repaint();
			}
		});

		cancel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				cancel.setIcon(cancelw);
			}
			public void mouseEntered(MouseEvent e) {
				cancel.setIcon(cancely);
			}
			public void mouseExited(MouseEvent e) {
				cancel.setIcon(cancelb);
			}
			public void mouseReleased(MouseEvent e) {
				cancel.setIcon(cancely);
				close();
			}
		});

		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		f.addWindowListener(wl);
	}

	/**
	 * Opened from the run window, the run's trees are stored on leaving: rooted after Keep, as
	 * they are after Cancel.
	 */
	static void close() {
		gMain.rootWindow.dispose();
		gMain.rootWindow = null;
		if (fromRun) gRun.storeTrees(0);
	}

	/**
	 * Roots every tree of the ring that holds start.
	 */
	static void rootTrees(minTree start) {
		if (start == null) return;
		minTree mt = start;
		do {
			rootTree(mt);
			mt = mt.nextTree;
		} while (mt != start);
	}

	static void rootTree(minTree mt) {
		if (param.root == 1) {
			minNode tip = findTip(mt.root, (String) outgroupC.getSelectedItem());
			if (tip != null && tip.a != mt.root) reroot(mt, tip.a);
		}
		else if (param.root == 2) {
			// the farthest tip from any node ends a longest path, whose other end is the tip
			// farthest from it
			farD = -1;
			farthest(mt.root, null, 0);
			minNode u = far;
			farD = -1;
			farthest(u, null, 0);
			half = farD/2;
			bestD = Double.POSITIVE_INFINITY;
			midpoint(u, null, 0, far);
			if (best != mt.root) reroot(mt, best);
		}
	}

	static minNode findTip(minNode n, String name) {
		if (n == null) return null;
		if (n.d1 == null) return name.equals(n.name) ? n : null;
		minNode found = findTip(n.d1, name);
		if (found == null) found = findTip(n.d2, name);
		if (found == null) found = findTip(n.d3, name);
		return found;
	}

	/**
	 * Records in far the tip farthest from n, not walking back through from.
	 */
	static void farthest(minNode n, minNode from, double d) {
		if (n.d1 == null && d > farD) {
			far = n;
			farD = d;
		}
		for (minNode m : new minNode[] {n.a, n.d1, n.d2, n.d3})
			if (m != null && m != from) farthest(m, n, d + (m == n.a ? n.bl : m.bl));
	}

	/**
	 * True when target lies beyond n; on the way back, best takes the internal node of that path
	 * whose distance d from the start is nearest half.
	 */
	static boolean midpoint(minNode n, minNode from, double d, minNode target) {
		if (n == target) return true;
		for (minNode m : new minNode[] {n.a, n.d1, n.d2, n.d3})
			if (m != null && m != from && midpoint(m, n, d + (m == n.a ? n.bl : m.bl), target)) {
				if (n.d1 != null && Math.abs(d - half) < bestD) {
					best = n;
					bestD = Math.abs(d - half);
				}
				return true;
			}
		return false;
	}

	/**
	 * Makes the internal node x the basal trichotomy: the links on the path from x to the old root
	 * turn around, each branch keeping its length, and the old root keeps its two other daughters.
	 */
	static void reroot(minTree mt, minNode x) {
		minNode from = x, n = x.a, next;
		double len = x.bl, nextLen;
		x.a = null;
		x.d3 = n;
		x.bl = 0;
		while (n != null) {
			next = n.a;
			nextLen = n.bl;
			n.a = from;
			n.bl = len;
			if (n.d1 == from) n.d1 = next == null ? n.d3 : next;
			else if (n.d2 == from) n.d2 = next == null ? n.d3 : next;
			if (next == null) n.d3 = null;
			from = n;
			n = next;
			len = nextLen;
		}
		mt.root = x;
		mt.stringTree = null;
	}
}
