/*
 * Runs an undecorated control strip with previous, close and next image buttons that step the user
 * through a ring of setting windows held in gMain. showWindow fills gMain.controlWindow, which
 * must already exist, and opens the population window as the first step. On each button release,
 * the code tests the gMain window fields in one fixed order to find the open step window, saves
 * that window's settings and tears it down. For prev and next, it then opens the neighbouring
 * window in the ring. The gMain fields also record which step is showing, so each teardown sets
 * its field back to null.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * All state is static and the widgets go into gMain.controlWindow, not into this instance; a
 * second call to showWindow replaces every field.
 */
public class gControl extends JWindow {
	static JPanel panel;
    static JLabel restore;
    static JLabel keep; 
    static JLabel close; 
    static JLabel next;
    static JLabel prev;
    /**
     * Each button has three icons: the b icon at rest, the y icon while the pointer is over it and
     * after release, and the w icon while it is pressed.
     */
    static ImageIcon closeb, closew, closey;
    static ImageIcon nextb, nextw, nexty;
    static ImageIcon prevb, prevw, prevy;

    /**
     * Builds the panel, shows it in gMain.controlWindow at screen position (100,98), opens the
     * first step and then attaches the listeners; a null gMain.controlWindow makes the
     * content-pane call throw NullPointerException.
     */
    static void showWindow() {
		panel = new JPanel();
		panel.setBackground(gSettings.bgc);
		
		// These are plain file names, so ImageIcon resolves them against the process working
		// directory; a missing file does not throw, and the label simply shows no image.
		closeb = new ImageIcon("images/closeb.gif");
		closew = new ImageIcon("images/closew.gif");
		closey = new ImageIcon("images/closey.gif");
		nextb = new ImageIcon("images/nextb.gif");
		nextw = new ImageIcon("images/nextw.gif");
		nexty = new ImageIcon("images/nexty.gif");
		prevb = new ImageIcon("images/prevb.gif");
		prevw = new ImageIcon("images/prevw.gif");
		prevy = new ImageIcon("images/prevy.gif");
		
		close = new JLabel(closeb);
		next = new JLabel(nextb);
		prev = new JLabel(prevb);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);
		
		// No constraints are set, so GridBagLayout puts the three labels in one row, left to right
		// in add order: prev, close, next.
		panel.add(prev);
		panel.add(close);
		panel.add(next);
		
		gMain.controlWindow.getContentPane().add(panel);
		gMain.controlWindow.setLocation(100,98);
		gMain.controlWindow.setVisible(true);
		// pack sizes the strip to the panel's preferred size, which comes from the three icons.
		gMain.controlWindow.pack();
		
		// The strip always starts on the population step, the first window of the ring.
		gMain.populationWindow = new gPopulation();
		gPopulation.showWindow();
		
		// Only the first open step window found in this order is closed, so the chain assumes at
		// most one is open. The strip itself is then disposed and gMain.controlWindow cleared,
		// even when no step window was open.
		close.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {close.setIcon(closew);}
			public void mouseEntered(MouseEvent e) {close.setIcon(closey);}
			public void mouseExited(MouseEvent e) {close.setIcon(closeb);}
			public void mouseReleased(MouseEvent e) {
				close.setIcon(closey);
				if (gMain.populationWindow != null) {
					// Each branch runs the same teardown: keepSettings, makeAllNull, System.gc,
					// dispose, and then the gMain field is set to null so the null tests in these
					// listeners no longer match that window.
					gPopulation.keepSettings();
					gPopulation.makeAllNull();
					System.gc();
					gMain.populationWindow.dispose();
					gMain.populationWindow = null;
				} else if (gMain.startingWindow != null) {
					gStarting.keepSettings();
					gStarting.makeAllNull();
					System.gc();
					gMain.startingWindow.dispose();
					gMain.startingWindow = null;
				} else if (gMain.operatorsWindow != null) {
					gOperators.keepSettings();
					gOperators.makeAllNull();
					System.gc();
					gMain.operatorsWindow.dispose();
					gMain.operatorsWindow = null;
				} else if (gMain.selectionWindow != null) {
					gSelection.keepSettings();
					gSelection.makeAllNull();
					System.gc();
					gMain.selectionWindow.dispose();
					gMain.selectionWindow = null;			
				} else if (gMain.stoppingWindow != null) {
					gStopping.keepSettings();
					gStopping.makeAllNull();
					System.gc();
					gMain.stoppingWindow.dispose();
					gMain.stoppingWindow = null;			
				} else if (gMain.displayWindow != null) {
					gDisplay.keepSettings();
					gDisplay.makeAllNull();
					System.gc();
					gMain.displayWindow.dispose();
					gMain.displayWindow = null;			
				} else if (gMain.conPruneWindow != null) {
					gConPrune.keepSettings();
					gConPrune.makeAllNull();
					System.gc();
					gMain.conPruneWindow.dispose();
					gMain.conPruneWindow = null;			
				} 
				gMain.controlWindow.dispose();
				gMain.controlWindow = null;
			}
		});
		
		// Steps one window back in the ring, the reverse of next: starting goes to population,
		// operators to starting, and so on.
		prev.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {prev.setIcon(prevw);}
			public void mouseEntered(MouseEvent e) {prev.setIcon(prevy);}
			public void mouseExited(MouseEvent e) {prev.setIcon(prevb);}
			public void mouseReleased(MouseEvent e) {
				prev.setIcon(prevy);
				if (gMain.populationWindow != null) {
					gPopulation.keepSettings();
					gPopulation.makeAllNull();
					System.gc();
					gMain.populationWindow.dispose();
					gMain.populationWindow = null;
					// Population is the first step, so prev wraps round to conPrune, the last.
					gMain.conPruneWindow = new gConPrune();
					gConPrune.showWindow();
				} else if (gMain.startingWindow != null) {
					gStarting.keepSettings();
					gStarting.makeAllNull();
					System.gc();
					gMain.startingWindow.dispose();
					gMain.startingWindow = null;
					gMain.populationWindow = new gPopulation();
					gPopulation.showWindow();
				} else if (gMain.operatorsWindow != null) {
					gOperators.keepSettings();
					gOperators.makeAllNull();
					System.gc();
					gMain.operatorsWindow.dispose();
					gMain.operatorsWindow = null;
					gMain.startingWindow = new gStarting();
					gStarting.showWindow();
				} else if (gMain.selectionWindow != null) {
					gSelection.keepSettings();
					gSelection.makeAllNull();
					System.gc();
					gMain.selectionWindow.dispose();
					gMain.selectionWindow = null;			
					gMain.operatorsWindow = new gOperators();
					gOperators.showWindow();
				} else if (gMain.stoppingWindow != null) {
					gStopping.keepSettings();
					gStopping.makeAllNull();
					System.gc();
					gMain.stoppingWindow.dispose();
					gMain.stoppingWindow = null;			
					gMain.selectionWindow = new gSelection();
					gSelection.showWindow();
				} else if (gMain.displayWindow != null) {
					gDisplay.keepSettings();
					gDisplay.makeAllNull();
					System.gc();
					gMain.displayWindow.dispose();
					gMain.displayWindow = null;			
					gMain.stoppingWindow = new gStopping();
					gStopping.showWindow();
				} else if (gMain.conPruneWindow != null) {
					gConPrune.keepSettings();
					gConPrune.makeAllNull();
					System.gc();
					gMain.conPruneWindow.dispose();
					gMain.conPruneWindow = null;			
					gMain.displayWindow = new gDisplay();
					gDisplay.showWindow();
				} else {
					gMain.startingWindow = new gStarting();
					gStarting.showWindow();
				}
			}
		});
		
		// Steps one window forward: population, starting, operators, selection, stopping, display,
		// conPrune, then back to population. Example: with gMain.stoppingWindow set, the stopping
		// branch saves and disposes it, nulls the field and opens gDisplay, so the following
		// release matches the display branch.
		next.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {next.setIcon(nextw);}
			public void mouseEntered(MouseEvent e) {next.setIcon(nexty);}
			public void mouseExited(MouseEvent e) {next.setIcon(nextb);}
			public void mouseReleased(MouseEvent e) {
				next.setIcon(nexty);
				// The tests must form an else-if chain: each branch opens the next window, and
				// with separate ifs that new window would match a later test in the same release
				// and advance more than one step.
				if (gMain.populationWindow != null) {
					gPopulation.keepSettings();
					gPopulation.makeAllNull();
					System.gc();
					gMain.populationWindow.dispose();
					gMain.populationWindow = null;
					gMain.startingWindow = new gStarting();
					gStarting.showWindow();
				} else if (gMain.startingWindow != null) {
					gStarting.keepSettings();
					gStarting.makeAllNull();
					System.gc();
					gMain.startingWindow.dispose();
					gMain.startingWindow = null;
					gMain.operatorsWindow = new gOperators();
					gOperators.showWindow();
				} else if (gMain.operatorsWindow != null) {
					gOperators.keepSettings();
					gOperators.makeAllNull();
					System.gc();
					gMain.operatorsWindow.dispose();
					gMain.operatorsWindow = null;
					gMain.selectionWindow = new gSelection();
					gSelection.showWindow();
				} else if (gMain.selectionWindow != null) {
					gSelection.keepSettings();
					gSelection.makeAllNull();
					System.gc();
					gMain.selectionWindow.dispose();
					gMain.selectionWindow = null;			
					gMain.stoppingWindow = new gStopping();
					gStopping.showWindow();
				} else if (gMain.stoppingWindow != null) {
					gStopping.keepSettings();
					gStopping.makeAllNull();
					System.gc();
					gMain.stoppingWindow.dispose();
					gMain.stoppingWindow = null;			
					gMain.displayWindow = new gDisplay();
					gDisplay.showWindow();
				} else if (gMain.displayWindow != null) {
					gDisplay.keepSettings();
					gDisplay.makeAllNull();
					System.gc();
					gMain.displayWindow.dispose();
					gMain.displayWindow = null;			
					gMain.conPruneWindow = new gConPrune();
					gConPrune.showWindow();
				} else if (gMain.conPruneWindow != null) {
					gConPrune.keepSettings();
					gConPrune.makeAllNull();
					System.gc();
					gMain.conPruneWindow.dispose();
					gMain.conPruneWindow = null;			
					gMain.populationWindow = new gPopulation();
					gPopulation.showWindow();
				} else {
					gMain.startingWindow = new gStarting();
					gStarting.showWindow();
				}
			}
		});

		// Closing the strip through the window system only disposes it; gMain.controlWindow and
		// any open step window are left as they are.
		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((Window)e.getSource()).dispose();
			}
			// Each time the strip loses activation it requests focus back and sounds a beep.
			public void windowDeactivated(WindowEvent e) {
				((Window)e.getSource()).requestFocus();
				Toolkit.getDefaultToolkit().beep();
			}
		};
		gMain.controlWindow.addWindowListener(wl);
    } 
}
