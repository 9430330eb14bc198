package gga;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class gTreeCanvas extends JPanel{
	
	// the current y location on the display window
	static int currY;
	
	// paint method
	public void paint(Graphics g){
		g.setColor(gSettings.bgc);
		// The canvas is S*80 pixels square, so S=10 gives 800×800. This replaces the 8000×8000
		// size set at creation.
		g.fillRect(0,0,param.S*80,param.S*80);
		gTree.treeP.setPreferredSize(new Dimension(param.S*80,param.S*80));

		// if a minimum tree exists
		if (gTree.currmt != null){
			drawTree(g,gTree.currmt);
			gTree.treeP.setPreferredSize(new Dimension(param.S*80,param.S*80));
		}
		
	}
	
	// draws the minimum tree
	static void drawTree(Graphics g, minTree mt){

		// the plotting scale: a branch of length 0.05 at the scale drawBranch uses
		g.setColor(Color.yellow);
		g.drawLine(10,25,10+(int)(2000*0.05*param.S/50),25);
		g.drawString("0.05",10,15);
		// Zero, so the root's children start at x=50 with no offset.
		mt.root.bl=0;
		
		// recursively draw each branch
		g.setColor(Color.white);
		// currY is a shared vertical cursor, and every node drawn moves it down 7 pixels.
		currY = 35;
		drawBranch(g, mt.root.d3,50);
		
		// three roots (always 3)
		currY += 7;
		drawBranch(g, mt.root.d1,50);
		currY += 7;
		drawBranch(g, mt.root.d2,50);
		g.drawLine(50,mt.root.d1.y,mt.root.d1.x,mt.root.d1.y);
		g.drawLine(50,mt.root.d2.y,mt.root.d2.x,mt.root.d2.y);
		g.drawLine(50,mt.root.d3.y,mt.root.d3.x,mt.root.d3.y);
		g.drawLine(50,mt.root.d3.y,50,mt.root.d2.y);
		
	}
	
	static void drawBranch(Graphics g, minNode mn, int currX){

		// shift right by the parent's branch length
		currX += (int)(2000 * mn.a.bl * param.S / 50);
		mn.x = currX;
		
		// if external node
		if (mn.d1 == null){
			currY += 7;
			mn.y = currY;
			g.setColor(Color.white);
			g.drawLine(mn.x,mn.y,mn.x+(int)(2000*mn.bl*param.S/50),mn.y);
			g.drawString(""+mn.name,mn.x+(int)(2000*mn.bl*param.S/50)+5,mn.y+5);
		}

		// if not external node
		else {
			drawBranch(g,mn.d1,mn.x);
			currY += 7;
			mn.y = currY;
			g.setColor(Color.white);
			g.drawLine(mn.x,mn.y,mn.x+(int)(2000*mn.bl*param.S/50),mn.y);
			drawBranch(g,mn.d2,mn.x);
			g.setColor(Color.white);
			g.drawLine(mn.d1.x,mn.d1.y,mn.d2.x,mn.d2.y);
		}
	}
	
}
