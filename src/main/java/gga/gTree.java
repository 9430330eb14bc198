/*
 * Shows the trees held in a circular, doubly linked ring of minTree objects, one tree at a time,
 * drawn on a large scrollable gTreeCanvas. showWindow builds the frame, with a row holding prev,
 * three info labels and next above the scroll pane. The prev and next buttons move the shared
 * static currmt along the ring, show its rank, score and info, and repaint the canvas, which draws
 * from currmt. getMaxRank and rankMinTrees walk the same ring through nextTree.
 */
package gga;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class gTree extends JFrame{
	
	// the label images
	static ImageIcon prevb = new ImageIcon("images/prevb.gif");
	static ImageIcon nextb = new ImageIcon("images/nextb.gif");
	static ImageIcon prevy = new ImageIcon("images/prevy.gif");
	static ImageIcon nexty = new ImageIcon("images/nexty.gif");
	static ImageIcon prevw = new ImageIcon("images/prevw.gif");
	static ImageIcon nextw = new ImageIcon("images/nextw.gif");

	// display tree objects
	static JPanel panel;
	static JScrollPane treeS;
	static gTreeCanvas treeP;
	static JLabel prevL;
	static JLabel infoL;
	static JLabel infoC;
	static JLabel infoR;
	static JLabel nextL;
	/**
	 * The layout and constraints are static and created once, so every call to showWindow reuses
	 * and reassigns the same constraint object.
	 */
	static GridBagLayout gbl = new GridBagLayout();
	static GridBagConstraints gbc = new GridBagConstraints();
	
	// the minimum tree currently displayed
	static minTree currmt;
	
	
	// main display window
	static void showWindow(gTree f){
		
		// create needed objects
		panel = new JPanel();
		treeP = new gTreeCanvas();
		// Both scrollbars are always shown, since the canvas is normally far larger than the view.
		treeS = new JScrollPane(treeP,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		prevL = new JLabel(prevb);
		infoL = new JLabel("----");
		infoC = new JLabel("----");
		infoR = new JLabel("----");
		nextL = new JLabel(nextb);
		
		f.setSize(800,550);
		f.setLocation(0,50);
		f.setTitle("Tree Viewer");
		treeS.setBackground(gSettings.bgc);
		infoL.setForeground(gSettings.fgctext);
		infoL.setFont(new Font("Arial",Font.PLAIN,12));
		infoC.setForeground(gSettings.fgctext);
		infoC.setFont(new Font("Arial",Font.PLAIN,14));
		infoR.setForeground(gSettings.fgctext);
		infoR.setFont(new Font("Arial",Font.PLAIN,12));

		
		// The scroll pane takes row 1 across all five columns. weighty 1 with BOTH fill gives it
		// all the extra height.
		gbc.gridy=1;
		gbc.gridwidth=5;
		gbc.weighty = 1;
		gbc.fill=GridBagConstraints.BOTH;
		gbl.setConstraints(treeS,gbc);
		
		gbc.gridy = 0;
		gbc.gridwidth=1;
		gbc.weighty = 0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=0;
		gbc.weightx=0.0;
		gbl.setConstraints(prevL,gbc);
		gbc.gridx=1;
		// The three info labels share the extra width equally (weightx 1), while prev and next
		// keep their natural size at the ends.
		gbc.weightx=1.0;
		gbl.setConstraints(infoL,gbc);
		gbc.gridx=2;
		gbl.setConstraints(infoC,gbc);
		gbc.gridx=3;
		gbl.setConstraints(infoR,gbc);
		gbc.gridx=4;
		gbc.weightx=0.0;
		gbl.setConstraints(nextL,gbc);
		
		panel.setBackground(gSettings.bgc);
		panel.setLayout(gbl);
		panel.add(treeS);
		panel.add(prevL);
		panel.add(infoL);
		panel.add(infoC);
		panel.add(infoR);
		panel.add(nextL);
		
		// This 8000x8000 is only the starting size; gTreeCanvas.paint resets it to param.S*80 on
		// each side.
		treeP.setPreferredSize(new Dimension(8000,8000));
		treeP.setBackground(gSettings.bgc2);
		
		f.getContentPane().add(panel);
		
		// closing the window
		WindowListener wl = new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Closing only hides the frame and greys the tree menu entry, so gMain.treeWindow
				// and its widgets survive and can be shown again.
				gMain.treeMenu.setForeground(gSettings.fgcdisabled);
				gMain.treeWindow.setVisible(false);
			}
		};
		f.addWindowListener(wl);
		
		
		
		
		// listeners
		prevL.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				prevL.setIcon(prevw);
			}
			public void mouseReleased(MouseEvent e){
				prevL.setIcon(prevy);
				if (currmt != null){
					// Stepping along prevTree relies on the ring being closed; a null link would
					// throw when its rank is read.
					currmt = currmt.prevTree;
					infoL.setText("" + currmt.rank);
					infoC.setText("" + currmt.score);
					infoR.setText("" + currmt.info);
					treeP.repaint();
				}
			}
			public void mouseEntered(MouseEvent e){
				prevL.setIcon(prevy);
			}
			public void mouseExited(MouseEvent e){
				prevL.setIcon(prevb);
			}
		});
		
		nextL.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				nextL.setIcon(nextw);
			}
			public void mouseReleased(MouseEvent e){
				nextL.setIcon(nexty);
				if (currmt != null){
					currmt = currmt.nextTree;
					infoL.setText("" + currmt.rank);
					infoC.setText("" + currmt.score);
					infoR.setText("" + currmt.info);
					treeP.repaint();
				}
			}
			public void mouseEntered(MouseEvent e){
				nextL.setIcon(nexty);
			}
			public void mouseExited(MouseEvent e){
				nextL.setIcon(nextb);
			}
		});
		
	}
	
	
	// returns the highest rank
	static int getMaxRank(){
		// On an empty ring the result is -1.
		if (currmt == null) return -1;
		minTree tempmt = currmt;
		int maxRank = currmt.rank;
		// The do/while visits every tree once and stops on returning to currmt, so the ring must
		// be closed. For ranks 2, 5, 3 starting at 2, it visits 5, 3, then 2 and returns 5. A
		// single tree that links to itself returns its own rank.
		do{
			tempmt = tempmt.nextTree;
			if (maxRank < tempmt.rank) maxRank = tempmt.rank;
		}
		while (tempmt != currmt);
		return maxRank;
	}
	
	// rank the minimum trees
	static void rankMinTrees(){
		if (currmt == null) return;
		minTree tempmt = currmt;
		minTree bestmt = currmt;
		double bestScore = currmt.score;

		// get the best tree
		do{
			tempmt = tempmt.nextTree;
			if (bestScore < tempmt.score){
				bestScore = tempmt.score;
				bestmt = tempmt;
			}
		}
		while (tempmt != currmt);
		currmt = bestmt;
		
		// rank them
		tempmt = currmt;
		currmt.rank = 1;
		while (tempmt.nextTree != currmt){
			tempmt = tempmt.nextTree;
			tempmt.rank = tempmt.prevTree.rank+1;
		}
	}
	
}
