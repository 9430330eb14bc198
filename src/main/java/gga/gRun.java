/*
 * Builds the Run window for a search over several populations of trees, and handles its buttons.
 * showWindow creates every widget as a static field, lays them out with one reused GridBagLayout,
 * and attaches mouse listeners that start a simThread or a brLoptThread, reset scores, compare
 * topologies or save trees. The threads are stopped only through shared static flags, sim.stop and
 * param.stopBrLOpt, which Stop sets. The static helpers storeTrees, reportSTOP and updateUI index
 * the label arrays that showWindow allocates, so showWindow must have run first.
 */
package gga;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class gRun extends JFrame
{
	static BufferedWriter dw;
	/**
	 * Replaced by a new thread on each Run release; Stop asks isAlive on it before setting
	 * sim.stop.
	 */
	static simThread simthread;
	/**
	 * Stays null until opt is first released, which is why Stop and opt test for null before
	 * isAlive.
	 */
	static brLoptThread brloptthread;
	static JPanel panel;
	static JLabel DUMMY, DUMMY2;
	/**
	 * Sized param.numbPops by showWindow; cons is a square grid whose diagonal shows X and whose
	 * other cells start at 0.
	 */
	static JLabel score[],consDummy[],cons[][],yesno[],KHscore[];
	static JLabel time, gens, cona, conv, tops, remainSPR, remainNNI, remainTXS, remainSTS, rep;
	static JLabel timeL, gensL, conaL, convL, topsL, remainSPRL, remainNNIL, remainTXSL, remainSTSL, repL;
	static int bestPop;
	static ImageIcon yes, no, conDummyIcon;
	/**
	 * Each button has three icons: the b variant at rest, w while pressed and y while hovered, as
	 * the mouse listeners below switch them.
	 */
	static ImageIcon runb, stopb, resetb, closeb, optblb, compareb, treeb, resetblb;
	static ImageIcon runw, stopw, resetw, closew, optblw, comparew, treew, resetblw;
	static ImageIcon runy, stopy, resety, closey, optbly, comparey, treey, resetbly;
	/**
	 * These buttons are JLabels, so clicks arrive through mouse listeners, and each handler checks
	 * isEnabled itself.
	 */
	static JLabel run, sto, opt, rst, clo, top, tre, rbl, fileRootL;
	static JTextField fileRootT;
	/**
	 * Copied from fileRootT only when Run is released; storeTrees appends a number and ".tre" to
	 * it.
	 */
	static String fileRoot;
	/**
	 * Loop counter for building the yesno listeners; being static, it can be read inside each
	 * anonymous listener, which copies it when constructed.
	 */
	static int index, repN;

	static void showWindow()
	{
		// With no input file loaded, the load dialog is opened instead, and none of the Run window
		// is built.
		if (gLoadInput.selectedFile == null)
		{	gMain.loadInputWindow = new gLoadInput();
			gLoadInput.showWindow(4);
		}
		else
		{	int i,j;
			param.reportSettings();
			panel = new JPanel();
			panel.setBackground(gSettings.bgc2);

			yes = new ImageIcon("images/yes.gif");
			no = new ImageIcon("images/no.gif");
			conDummyIcon = new ImageIcon("images/conDummy.gif");

			score= new JLabel[param.numbPops];
			consDummy = new JLabel[param.numbPops];
			cons = new JLabel[param.numbPops][param.numbPops];
			yesno = new JLabel[param.numbPops];

			// Each population gets a toggle that shows the yes icon when enabled and the no icon
			// when disabled, an empty score label, a header cell and one row of cons cells.
			for (i=0;i<param.numbPops;i++)
			{	yesno[i] = new JLabel(yes);
				yesno[i].setDisabledIcon(no);

				score[i] = new JLabel("");
				consDummy[i] = new JLabel(conDummyIcon);
				for (j=0;j<param.numbPops;j++)
				{	cons[i][j] = new JLabel("0");
					if (i==j) cons[i][j].setText("X");
					cons[i][j].setFont(new Font("Arial",Font.PLAIN,10));
					if (i==j) cons[i][j].setForeground(Color.black);
					else cons[i][j].setForeground(Color.white);

					cons[i][j].setHorizontalAlignment(JLabel.CENTER);
					cons[i][j].setVerticalAlignment(JLabel.CENTER);
				}
			}

			/*create the images for the buttons*/
			yes = new ImageIcon("images/yes.gif");
			no = new ImageIcon("images/no.gif");

			runb = new ImageIcon("images/runb.gif");
			runw = new ImageIcon("images/runw.gif");
			runy = new ImageIcon("images/runy.gif");

			stopb = new ImageIcon("images/stopb.gif");
			stopw = new ImageIcon("images/stopw.gif");
			stopy = new ImageIcon("images/stopy.gif");

			closeb = new ImageIcon("images/closeb.gif");
			closew = new ImageIcon("images/closew.gif");
			closey = new ImageIcon("images/closey.gif");

			resetb = new ImageIcon("images/resetb.gif");
			resetw = new ImageIcon("images/resetw.gif");
			resety = new ImageIcon("images/resety.gif");

			optblb = new ImageIcon("images/optblb.gif");
			optblw = new ImageIcon("images/optblw.gif");
			optbly = new ImageIcon("images/optbly.gif");

			compareb = new ImageIcon("images/compareb.gif");
			comparew = new ImageIcon("images/comparew.gif");
			comparey = new ImageIcon("images/comparey.gif");

			treeb = new ImageIcon("images/treesb.gif");
			treew = new ImageIcon("images/treesw.gif");
			treey = new ImageIcon("images/treesy.gif");

			resetblb = new ImageIcon("images/resetblb.gif");
			resetblw = new ImageIcon("images/resetblw.gif");
			resetbly = new ImageIcon("images/resetbly.gif");


			DUMMY = new JLabel(new ImageIcon("images/lnlDummy.gif"));
			DUMMY2 = new JLabel(new ImageIcon("images/DUMMY.gif"));

			run = new JLabel(runb);
			sto = new JLabel(stopb);
			// disable() is the old Component form of setEnabled(false); sto, opt, top, tre and rbl
			// start inert, because every handler returns early while its label is disabled.
			sto.disable();
			opt = new JLabel(optblb);
			opt.disable();
			rst = new JLabel(resetb);
			top = new JLabel(compareb);
			top.disable();
			clo = new JLabel(closeb);
			tre = new JLabel(treeb);
			tre.disable();
			rbl = new JLabel(resetblb);
			rbl.disable();

			repL = new JLabel("Replicate:");
			repL.setForeground(Color.white);

			timeL = new JLabel("Time:");
			timeL.setForeground(Color.white);
			topsL = new JLabel("Tops:");
			topsL.setForeground(Color.white);
			gensL = new JLabel("Gens:");
			gensL.setForeground(Color.white);
			conaL = new JLabel("Avg. Cons:");
			conaL.setForeground(Color.white);
			convL = new JLabel("S.D. Cons:");
			convL.setForeground(Color.white);
			remainSPRL = new JLabel("SPR:");
			remainSPRL.setForeground(Color.white);
			remainNNIL = new JLabel("NNI:");
			remainNNIL.setForeground(Color.white);
			remainTXSL = new JLabel("TXS:");
			remainTXSL.setForeground(Color.white);
			remainSTSL = new JLabel("STS:");
			remainSTSL.setForeground(Color.white);

			rep = new JLabel("0");
			rep.setForeground(Color.yellow);

			time = new JLabel("0.00s");
			time.setForeground(Color.yellow);
			tops = new JLabel("0");
			tops.setForeground(Color.yellow);
			gens = new JLabel("0");
			gens.setForeground(Color.yellow);
			cona = new JLabel("0.00");
			cona.setForeground(Color.yellow);
			conv = new JLabel("0.00");
			conv.setForeground(Color.yellow);
			remainSPR = new JLabel("0");
			remainSPR.setForeground(Color.yellow);
			remainNNI = new JLabel("0");
			remainNNI.setForeground(Color.yellow);
			remainTXS = new JLabel("0");
			remainTXS.setForeground(Color.yellow);
			remainSTS = new JLabel("0");
			remainSTS.setForeground(Color.yellow);

			fileRootL = new JLabel("Output Results To File Root:");
			fileRootL.setForeground(Color.yellow);

			String tempS;
			// The default output root is the input file's directory plus "results".
			tempS = gLoadInput.selectedFile.toString(); //this chunk of code sets the default value for the output file name.
			while ( (tempS.charAt(tempS.length()-1) !='\\') && (tempS.charAt(tempS.length()-1) !='/')) tempS = tempS.substring(0,tempS.length()-1);
			fileRootT = new JTextField(tempS + "results");


			/*             JPANEL                 ALL CONSTRAINTS/ADDITIONS*/
//lay it out!
			GridBagLayout gbl = new GridBagLayout();
			// setConstraints keeps a copy of gbc, so the one object is mutated and reused for
			// every component; each setting carries over until changed, which is why gridheight,
			// gridwidth, fill and insets are reset between groups.
			GridBagConstraints gbc = new GridBagConstraints();

			// Buttons are two rows tall and start on odd rows 1, 3, 5, 7 and 9. run/sto and
			// rst/clo share a row, while opt, rbl and tre span both button columns. top sits alone
			// in row 11, below them.
			gbc.gridx = 0;			 ////////////////////////////////////////////////////placing Run,sto...
			gbc.gridheight=2;
			gbc.insets = new Insets(6,0,6,0);
			gbc.gridy = 1;
			gbl.setConstraints(run,gbc);
			gbc.gridwidth=2;
			gbc.anchor=GridBagConstraints.WEST;
			gbc.gridy = 3;
			gbl.setConstraints(opt,gbc);
			gbc.gridy = 5;
			gbl.setConstraints(rbl,gbc);
			gbc.gridy = 7;
			gbl.setConstraints(tre,gbc);
			// top gets height 1 at row 11, just below rst and clo, which fill rows 9 and 10, and
			// keeps the width of 2 set above.
			gbc.gridheight=1;
			gbc.gridy = 11;
			gbl.setConstraints(top,gbc);
			gbc.gridheight=2;
			gbc.gridwidth=1;
			gbc.gridy = 9;
			gbl.setConstraints(rst,gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(6,0,6,20);
			gbc.gridy = 1;
			gbl.setConstraints(sto,gbc);
			gbc.gridy = 9;
			gbl.setConstraints(clo,gbc);

			// Status captions go in column 0, rows 12 to 21, and their values in column 1 on the
			// same rows with a 10-pixel left gap.
			gbc.gridx = 0;			 ////////////////////////////////////////////////////placing the status labels
			gbc.gridheight=1;
			gbc.anchor=GridBagConstraints.WEST;
			gbc.insets = new Insets(0,0,0,0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridy = 12;
			gbl.setConstraints(repL,gbc);
			gbc.gridy = 13;
			gbl.setConstraints(timeL,gbc);
			gbc.gridy = 14;
			gbl.setConstraints(topsL,gbc);
			gbc.gridy = 15;
			gbl.setConstraints(gensL,gbc);
			gbc.gridy = 16;
			gbl.setConstraints(conaL,gbc);
			gbc.gridy = 17;
			gbl.setConstraints(convL,gbc);
			gbc.gridy = 18;
			gbl.setConstraints(remainSPRL,gbc);
			gbc.gridy = 19;
			gbl.setConstraints(remainNNIL,gbc);
			gbc.gridy = 20;
			gbl.setConstraints(remainTXSL,gbc);
			gbc.gridy = 21;
			gbl.setConstraints(remainSTSL,gbc);

			gbc.gridx = 1;
			gbc.insets = new Insets(0,10,0,0);
			gbc.gridy = 12;
			gbl.setConstraints(rep,gbc);
			gbc.gridy = 13;
			gbl.setConstraints(time,gbc);
			gbc.gridy = 14;
			gbl.setConstraints(tops,gbc);
			gbc.gridy = 15;
			gbl.setConstraints(gens,gbc);
			gbc.gridy = 16;
			gbl.setConstraints(cona,gbc);
			gbc.gridy = 17;
			gbl.setConstraints(conv,gbc);
			gbc.gridy = 18;
			gbl.setConstraints(remainSPR,gbc);
			gbc.gridy = 19;
			gbl.setConstraints(remainNNI,gbc);
			gbc.gridy = 20;
			gbl.setConstraints(remainTXS,gbc);
			gbc.gridy = 21;
			gbl.setConstraints(remainSTS,gbc);

			gbc.gridx = 2;			 ////////////////////////////////////////////////////placing yesno, scores
			gbc.gridheight=1;
			gbc.insets = new Insets(0,0,0,0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 2;
			for (i=0;i<param.numbPops;i++)
			{	gbc.gridy = i+1;
				gbl.setConstraints(yesno[i],gbc);
			}
			gbc.gridx = 3;
			gbc.anchor=GridBagConstraints.WEST;
			for (i=0;i<param.numbPops;i++)
			{	gbc.gridy = i+1;
				gbl.setConstraints(score[i],gbc);
			}
			// Both stay in column 3, at rows numbPops+8 and numbPops+9; the field spans the score
			// column and all cons columns, e.g. columns 3 to 7 when numbPops is 4.
			gbc.gridy = param.numbPops+8;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbl.setConstraints(fileRootL,gbc);
			gbc.gridwidth = param.numbPops+1;
			gbc.gridy = param.numbPops+9;
			gbl.setConstraints(fileRootT,gbc);

			gbc.gridwidth = 1;			////////////////////////////////////////////////////placing constraints							*******
			// DUMMY fills column 3 of row 0, the corner above the scores and left of the header
			// cells.
			gbc.gridy = 0;
			gbl.setConstraints(DUMMY,gbc);
			gbc.fill = GridBagConstraints.BOTH;
			// consDummy[j] is set once per i with identical constraints, so the repeats change
			// nothing; row 0 holds the headers and row 1+i the cons cells of population i.
			for (i=0;i<param.numbPops;i++)
			{	for (j=0;j<param.numbPops;j++)
				{	gbc.gridx = 4+j;
					gbc.gridy = 0;
					gbl.setConstraints(consDummy[j],gbc);
					gbc.gridy = 1+i;
					gbl.setConstraints(cons[i][j],gbc);
				}
			}
			panel.setLayout(gbl);

			panel.add(run);
			panel.add(sto);
			panel.add(opt);
			panel.add(rst);
			panel.add(rbl);
			panel.add(tre);
			panel.add(top);
			for (i=0;i<param.numbPops;i++)
			{	panel.add(yesno[i]);
				panel.add(score[i]);
				panel.add(consDummy[i]);
				for (j=0;j<param.numbPops;j++) panel.add(cons[i][j]);
			}
			panel.add(fileRootL);
			panel.add(fileRootT);
			panel.add(clo);
			panel.add(repL);
			panel.add(rep);
			panel.add(timeL);
			panel.add(time);
			panel.add(topsL);
			panel.add(tops);
			panel.add(gensL);
			panel.add(gens);
			panel.add(conaL);
			panel.add(cona);
			panel.add(convL);
			panel.add(conv);
			panel.add(remainSPRL);
			panel.add(remainSPR);
			panel.add(remainNNIL);
			panel.add(remainNNI);
			panel.add(remainTXSL);
			panel.add(remainTXS);
			panel.add(remainSTSL);
			panel.add(remainSTS);

			panel.add(DUMMY); //filler to take up this empty space

			// Relies on gMain.runWindow already existing; the window is packed to its preferred
			// size, then grown by 20 pixels each way.
			gMain.runWindow.setLocation(0,320);
			gMain.runWindow.getContentPane().add(panel);
			gMain.runWindow.setTitle("Run");
			gMain.runWindow.pack();
			gMain.runWindow.setSize(gMain.runWindow.getWidth()+20,gMain.runWindow.getHeight()+20);
			gMain.runWindow.setVisible(true);

			////////////////////////////////////////Adding Listeners
			for (index=0;index<param.numbPops;index++)
			{	yesno[index].addMouseListener(new MouseAdapter()
				{	final int i = index;

					public void mousePressed(MouseEvent e)
					{	if (yesno[i].isEnabled()) yesno[i].disable();
						else yesno[i].enable();
						// Repaints so the swapped yes or no icon shows at once.
						yesno[i].updateUI();
					}
				});
			}
			// Every button below follows this pattern: pressed shows w, hover y, leaving b, and
			// the release performs the action, all ignored while the label is disabled.
			run.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (run.isEnabled() == false) return;
					run.setIcon(runw);
				}
				public void mouseEntered(MouseEvent e)
				{	if (run.isEnabled() == false) return;
					run.setIcon(runy);
				}
				public void mouseExited(MouseEvent e)
				{	if (run.isEnabled() == false) return;
					run.setIcon(runb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (run.isEnabled() == false) return;
					run.setIcon(runy);
					// The root is read at start, so edits to the field take effect only on the
					// next Run release.
					fileRoot = fileRootT.getText();
					simthread = new simThread();
					simthread.start();
				}
			});

			sto.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (sto.isEnabled() == false) return;
					sto.setIcon(stopw);
				}
				public void mouseEntered(MouseEvent e)
				{	if (sto.isEnabled() == false) return;
					sto.setIcon(stopy);
				}
				public void mouseExited(MouseEvent e)
				{	if (sto.isEnabled() == false) return;
					sto.setIcon(stopb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (sto.isEnabled() == false) return;
					sto.setIcon(stopy);
					// Nothing is interrupted here; only the shared flags are set, for the running
					// threads to read.
					if (simthread.isAlive())
					{	sim.stop = true;
						gLog.logT.append("Search stopped by user.\n");
					}
					if (brloptthread!=null && brloptthread.isAlive()) param.stopBrLOpt = true;
				}
			});
			opt.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (opt.isEnabled() == false) return;
					opt.setIcon(optblw);
				}
				public void mouseEntered(MouseEvent e)
				{	if (opt.isEnabled() == false) return;
					opt.setIcon(optbly);
				}
				public void mouseExited(MouseEvent e)
				{	if (opt.isEnabled() == false) return;
					opt.setIcon(optblb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (opt.isEnabled() == false) return;
					opt.setIcon(optblb);
					// Only one brLoptThread runs at a time; a release while one is alive is
					// ignored.
					if (brloptthread!=null && brloptthread.isAlive()) return;

					// Cleared before the new thread starts, since a previous Stop leaves it true.
					param.stopBrLOpt = false;
					brloptthread = new brLoptThread();
					System.gc();
					brloptthread.start();
				}
			});


			rbl.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (rbl.isEnabled() == false) return;
					rbl.setIcon(resetblw);
				}
				public void mouseEntered(MouseEvent e)
				{	if (rbl.isEnabled() == false) return;
					rbl.setIcon(resetbly);
				}
				public void mouseExited(MouseEvent e)
				{	if (rbl.isEnabled() == false) return;
					rbl.setIcon(resetblb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (rbl.isEnabled() == false) return;
					rbl.setIcon(resetblb);
					// Every individual of every population gets its branch lengths reset and its
					// score recomputed; only the best individual's score label is refreshed.
					for (int p=0;p<param.numbPops;p++)
					{	for (int i=0;i<param.N;i++)
						{	tree.resetBrL(sim.pops[p].inds[i].t);
							sim.pops[p].inds[i].score = tree.recalcEntireTree(sim.pops[p].inds[i].t);
							if (sim.bestInd[p] == i)
							{	score[p].setText("      " + ((long)(sim.pops[p].inds[i].score*100000))/100000.0);
								score[p].updateUI();
							}
						}
					}
					// One use per enable; nothing in this handler turns rbl back on.
					rbl.disable();
				}
			});


			rst.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (rst.isEnabled() == false) return;
					rst.setIcon(resetw);
				}
				public void mouseEntered(MouseEvent e)
				{	if (rst.isEnabled() == false) return;
					rst.setIcon(resety);
				}
				public void mouseExited(MouseEvent e)
				{	if (rst.isEnabled() == false) return;
					rst.setIcon(resetb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (rst.isEnabled() == false) return;
					rst.setIcon(resety);
					// Reset leaves the populations alone here; it sets sim.newSim, clears the
					// display and re-enables every population toggle, while rep and the cons cells
					// keep their values.
					sim.newSim = true;
					for (int i=0;i<param.numbPops;i++)
					{	score[i].setText("...................");
						yesno[i].enable();
						yesno[i].updateUI();
					}
					time.setText("0.00s");
					gens.setText("0");
					cona.setText("0.00");
					conv.setText("0.00");
					tops.setText("0");
					remainSPR.setText("0");
					remainNNI.setText("0");
					remainTXS.setText("0");
					remainSTS.setText("0");
					gLog.logT.append("Population(s) reset.\n");
				}
			});


			top.addMouseListener(new MouseAdapter()		//compare Topologies			*******
			{	public void mousePressed(MouseEvent e)
				{	if (top.isEnabled() == false) return;
					top.setIcon(comparew);
				}
				public void mouseEntered(MouseEvent e)
				{	if (top.isEnabled() == false) return;
					top.setIcon(comparey);
				}
				public void mouseExited(MouseEvent e)
				{	if (top.isEnabled() == false) return;
					top.setIcon(compareb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (top.isEnabled() == false) return;
					top.setIcon(comparey);
					gLog.logT.append("\nResults from topology comparison:\n");
					Color currcolor;
					float red,green,blue;
					boolean AllDiff = true;
					for (int currpop = 0; currpop<param.numbPops; currpop++)
					{	red = (float)(Math.random() * 0.4);	//each RGB component random in [0,0.4), half the time raised by 0.6
						green = (float)(Math.random() * 0.4);
						blue = (float)(Math.random() * 0.4);

						if (Math.random() < 0.5) red += 0.6f;
						if (Math.random() < 0.5) green += 0.6f;
						if (Math.random() < 0.5) blue += 0.6f;

						// Each component lands in [0,0.4) or [0.6,1.0), e.g. 0.1 raised to 0.7, so
						// it stays within Color's 0 to 1 float range.
						currcolor = new Color(red,green,blue);

						// Each pass repaints the score of every population that compareTrees
						// matches with currpop, so a score ends in the color of the
						// highest-numbered currpop that matched it.
						for (int i=0;i<param.numbPops;i++)
						{	if (tree.compareTrees(sim.pops[currpop],sim.pops[i]))
							{	score[i].setForeground(currcolor);
								// The currpop < i test logs each matching pair once, and only such
								// a pair clears AllDiff, so a population matching itself never
								// counts.
								if (currpop < i)
								{	gLog.logT.append("   trees " + currpop + " and " + i + " have identical topologies\n");
									AllDiff = false;
								}
							}
						}
					}
					if (AllDiff) gLog.logT.append("   Each tree has a unique topology.\n");
				}
			});

			tre.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (tre.isEnabled() == false) return;
					tre.setIcon(treew);
				}
				public void mouseEntered(MouseEvent e)
				{	if (tre.isEnabled() == false) return;
					tre.setIcon(treey);
				}
				public void mouseExited(MouseEvent e)
				{	if (tre.isEnabled() == false) return;
					tre.setIcon(treeb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (tre.isEnabled() == false) return;
					tre.setIcon(treeb);
					tre.disable();
					// With defaultroot set, saving goes through a fresh gRoot window, replacing
					// any open one; otherwise the trees are written at once to fileRoot0.tre.
					if (param.defaultroot==true)
					{	if (gMain.rootWindow != null)
						{	gMain.rootWindow.dispose();
							gMain.rootWindow = null;
						}
						gMain.rootWindow = new gRoot();
						gRoot.showWindow(gMain.rootWindow,true);
					}
					else storeTrees(0);
				}
			});

			clo.addMouseListener(new MouseAdapter()
			{	public void mousePressed(MouseEvent e)
				{	if (clo.isEnabled() == false) return;
					clo.setIcon(closew);
				}
				public void mouseEntered(MouseEvent e)
				{	if (clo.isEnabled() == false) return;
					clo.setIcon(closey);
				}
				public void mouseExited(MouseEvent e)
				{	if (clo.isEnabled() == false) return;
					clo.setIcon(closeb);
				}

				public void mouseReleased(MouseEvent e)
				{	if (clo.isEnabled() == false) return;
					clo.setIcon(closey);
					// Closing drops the window and sets sim.newSim; the running threads are not
					// stopped here.
					gMain.runWindow.dispose();
					gMain.runWindow = null;
					sim.newSim = true;
				}
			});

			WindowListener wl = new WindowAdapter() //What to do when the window is closed:
			{	public void windowClosing(WindowEvent e)
				{	((Window)e.getSource()).dispose();
					gMain.runWindow.dispose();
					gMain.runWindow = null;
					sim.newSim = true;
				}
				public void windowDeactivated(WindowEvent e) {((Window)e.getSource()).requestFocus();} //asks for the focus back when deactivated
			};

			gMain.runWindow.addWindowListener(wl);

		}
	}

	/**
	 * Ranks and stringifies each population's kept trees, rejoins the per-population chains into
	 * one ring, then writes them to fileRoot followed by x and ".tre", e.g. results0.tre for x 0.
	 */
	static void storeTrees(int x)
	{	int p,i;
		// currmt starts at population 0's worst tree, where the ring built below begins.
		gTree.currmt = sim.worstTree[0];
		for (p=0;p<param.numbPops;p++)
		{	minTree temp = sim.worstTree[p];
			// Shows the score of the population's best kept tree, using the same five-decimal
			// truncation as the score labels.
			score[p].setText("      " + ((long)(sim.bestTree[p].score*100000))/100000.0);
			score[p].updateUI();

			// Walks nextTree from the worst tree bestToKeep times, ranking from bestToKeep down to
			// 1: with bestToKeep 3 the worst gets 3 and the third node 1.
			for (i=0;i<param.bestToKeep;i++)
			{	temp.rank = param.bestToKeep-i;
				temp.stringTree = tree.getStringTree(temp);
				temp = temp.nextTree;
			}
			// Links each population's best tree to the next population's worst tree, wrapping
			// around; with 3 populations, population 2's best leads to population 0's worst.
			sim.bestTree[p].nextTree = sim.worstTree[(p+1)%param.numbPops]; //get it back into a circular structure
			// Adding numbPops before subtracting 1 keeps the index non-negative for p 0, giving
			// numbPops-1.
			sim.worstTree[p].prevTree = sim.bestTree[(p+param.numbPops-1)%param.numbPops];
		}
		gSaveTrees.saveTree(new File(fileRoot + x + ".tre"));
	}

	/**
	 * Writes the end-of-search summary for G generations to the log: counts, when each
	 * population's best topology was found, recomputed scores and, if opConst is set, per-operator
	 * statistics.
	 */
	static void reportSTOP(int G)
	{	double totalImprove = 0.0;
		int i,p;
		// Sums contrib over indices 1 to 8, so each percentage below is a share of that whole sum.
		for (i=1;i<9;i++) totalImprove = totalImprove + sim.contrib[i];
		gLog.logT.append("\nSEARCH RESULTS:\n");
		gLog.logT.append("    # generations:\t" + G + "\n");
		gLog.logT.append("    # topologies searched: " + sim.topCnt + "\n");

		gLog.logT.append("    Generation Best Topology Found:  ");
		for (i=0;i<param.numbPops;i++)
		{	gLog.logT.append("\t" + sim.foundG[i]);
		}
		gLog.logT.append("\n");
		gLog.logT.append("    Time Best Topology Found:  ");
		for (i=0;i<param.numbPops;i++)
		{	gLog.logT.append("\t" + (sim.foundT[i]-simThread.startTime)/1000.0);
		}
		gLog.logT.append("\n");

		gLog.logT.append("    lnL Scores:\n");
		tree t;
		for (p=0;p<param.numbPops;p++)
		{	t = sim.pops[p].inds[sim.bestInd[p]].t;
			// Each best individual's score is recomputed and stored before printing, with the same
			// five-decimal truncation as the score labels.
			sim.pops[p].inds[sim.bestInd[p]].score = tree.recalcEntireTree(t);
			gLog.logT.append("\t" + p + ":\t" + ((long)(sim.pops[p].inds[sim.bestInd[p]].score*100000))/100000.0 + "\n");
		}

		if (param.opConst==true)
		{	gLog.logT.append("    Operator Contributions:\n");
			// Each line reads successes / attempts, total contribution and integer percent; e.g.
			// contrib 12.5 of a 50.0 total prints 25. When every contribution is zero, 0/0.0 is
			// NaN, which the int cast turns into 0.
			gLog.logT.append("        BLM:\t" + sim.typeCnt[1] + "\t/\t" + sim.attempt[1] + "\t" + sim.contrib[1] + "\t" + (int)(100*sim.contrib[1]/totalImprove) + "\t%\n");
			gLog.logT.append("        SPR:\t" + sim.typeCnt[3] + "\t/\t" + sim.attempt[3] + "\t" + sim.contrib[3] + "\t" + (int)(100*sim.contrib[3]/totalImprove) + "\t%\n");
			gLog.logT.append("        NNI:\t" + sim.typeCnt[5] + "\t/\t" + sim.attempt[5] + "\t" + sim.contrib[5] + "\t" + (int)(100*sim.contrib[5]/totalImprove) + "\t%\n");
			gLog.logT.append("        TXS:\t" + sim.typeCnt[2] + "\t/\t" + sim.attempt[2] + "\t" + sim.contrib[2] + "\t" + (int)(100*sim.contrib[2]/totalImprove) + "\t%\n");
			gLog.logT.append("        STS:\t" + sim.typeCnt[4] + "\t/\t" + sim.attempt[4] + "\t" + sim.contrib[4] + "\t" + (int)(100*sim.contrib[4]/totalImprove) + "\t%\n");
			gLog.logT.append("        RCM:\t" + sim.typeCnt[6] + "\t/\t" + sim.attempt[6] + "\t" + sim.contrib[6] + "\t" + (int)(100*sim.contrib[6]/totalImprove) + "\t%\n");
		}
	}

	/**
	 * Paints the score, cons and status labels at once through their own Graphics instead of
	 * queuing repaints; the toggles, rep and the text field are left out.
	 */
	static void updateUI()
	{	for (int i=0;i<param.numbPops;i++)
		{	score[i].update(score[i].getGraphics());
			for (int j=0;j<param.numbPops;j++) cons[i][j].update(cons[i][j].getGraphics());
		}
		time.update(time.getGraphics());
		gens.update(gens.getGraphics());
		cona.update(cona.getGraphics());
		conv.update(conv.getGraphics());
		tops.update(tops.getGraphics());
		remainSPR.update(remainSPR.getGraphics());
		remainNNI.update(remainNNI.getGraphics());
		remainTXS.update(remainTXS.getGraphics());
		remainSTS.update(remainSTS.getGraphics());
	}
}
