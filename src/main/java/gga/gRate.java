/*
 * Builds and drives a Swing settings window for rate heterogeneity, made of a control panel placed
 * in gMain.rateWindow and a second frame that holds a gRateGraph. The text fields hold category
 * counts and a minimum and maximum rate. recalcRates parses them into param and reruns only the
 * steps of rate that the changed values affect. After each recalculation the category rates in
 * seqs.rates[1..numbRateCats] must rise strictly, or disableRateHet turns heterogeneity off and
 * reverts to plain rates. Whether the invar and rateCats labels are enabled serves as the on/off
 * state of those two options, which Keep copies into param.
 */
package gga;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * All members are static and shared by the listeners that showWindow creates, so the components of
 * only one settings window are held at a time.
 */
public class gRate extends JFrame
{
    static JPanel panel, buttonPanel;
    static gRateGraph graph;

    /**
     * Labels double as buttons and toggles. For invar and rateCats, being enabled means the option
     * is chosen, and the listeners read isEnabled() as that choice.
     */
    static JLabel
        restore,
        keep,
        cancel,
        recalc,

        title,
        save,
        DUMMY1, DUMMY2,
        invar,
        rateCats,

        rateCatsL,
        distCatsL,
        varCatsL,
        minRateL,
        maxRateL,

        viewL,
        rateDistL,
        rateSiteL;

    /**
     * The b, w and y suffixes are the icons shown at rest, while pressed, and while hovered or
     * just released. For invar and rateCats, w is the enabled icon and b the disabled one.
     */
    static ImageIcon
        keepb, keepw, keepy,
        cancelb, cancelw, cancely,
        restoreb, restorew, restorey,
        invarw, invarb,
        rateCatsw, rateCatsb,
        recalcb, recalcw, recalcy,
        saveb, savew, savey;

    /**
     * Prefilled from param, read back and parsed only by recalcRates.
     */
    static JTextField
        rateCatsT,
        distCatsT,
        varCatsT,
        minRateT,
        maxRateT;

    /**
     * Its value picks the number of histogram bins in distribution view, through
     * gRateGraph.histCats.
     */
    static JScrollBar histScroll;

    static JFrame viewer;

    /**
     * Set from the pointer position over the graph in site-rate view, clamped to 0..param.L-1.
     */
    static int curSite = 0;
    /**
     * Cleared before each recalculation and set by disableRateHet, so callers can tell after the
     * check loop whether Keep may be enabled.
     */
    static boolean rateHetDisabled = false;
    /**
     * Set from the pointer in distribution view, in the same log10 units as param.minV and
     * param.maxV.
     */
    static double curRate = -3.0;

    /**
     * Needs gMain.rateWindow to exist already, since the panel and window listener are attached to
     * it. Each call builds new components and overwrites the static fields.
     */
    static void showWindow()
    {
        graph = new gRateGraph();
        graph.setBackground(Color.black);

        viewer = new JFrame();
        viewer.setBackground(Color.white);
        viewer.getContentPane().add(graph);

        panel = new JPanel();
        panel.setBackground(gSettings.bgc2);

        buttonPanel = new JPanel();
        buttonPanel.setBackground(gSettings.bgc2);

        invarw = new ImageIcon("images/rate/invarw.gif");
        invarb = new ImageIcon("images/rate/invarb.gif");

        rateCatsw = new ImageIcon("images/rate/rateCatsw.gif");
        rateCatsb = new ImageIcon("images/rate/rateCatsb.gif");

        saveb = new ImageIcon("images/rate/saveb.gif");
        savew = new ImageIcon("images/rate/savew.gif");
        savey = new ImageIcon("images/rate/savey.gif");

        recalcb = new ImageIcon("images/rate/recalcb.gif");
        recalcw = new ImageIcon("images/rate/recalcw.gif");
        recalcy = new ImageIcon("images/rate/recalcy.gif");

        keepb = new ImageIcon("images/confirmb.gif");
        keepw = new ImageIcon("images/confirmw.gif");
        keepy = new ImageIcon("images/confirmy.gif");

        cancelb = new ImageIcon("images/cancelb.gif");
        cancely = new ImageIcon("images/cancely.gif");
        cancelw = new ImageIcon("images/cancelw.gif");

        restoreb = new ImageIcon("images/defaultb.gif");
        restorey = new ImageIcon("images/defaulty.gif");
        restorew = new ImageIcon("images/defaultw.gif");

        keep = new JLabel(keepb);
        cancel = new JLabel(cancelb);
        restore = new JLabel(restoreb);
        recalc = new JLabel(recalcb);

        if (!param.rateHet)
        {
            recalc.disable();
        }

        save = new JLabel(saveb);

        if (!param.rateHet)
        {
            save.disable();
        }

        title = new JLabel(new ImageIcon("images/rate/title.gif"));

        // invar and rateCats start off here. Their real state is set by the disableAll/enableAll
        // step below.
        invar = new JLabel(invarw);
        invar.setDisabledIcon(invarb);
        invar.disable();

        rateCats = new JLabel(rateCatsw);
        rateCats.setDisabledIcon(rateCatsb);
        rateCats.disable();

        DUMMY1 = new JLabel(new ImageIcon("images/DUMMY.gif"));
        DUMMY2 = new JLabel(new ImageIcon("images/DUMMY.gif"));

        rateCatsL = new JLabel("Rate Cats:");
        distCatsL = new JLabel("Dist Cats:");
        varCatsL = new JLabel("Var Cats:");
        minRateL = new JLabel("Min Rate:");
        maxRateL = new JLabel("Max Rate:");

        viewL = new JLabel("O VIEW:");
        rateDistL = new JLabel("Rate Distribution:");
        rateSiteL = new JLabel("Rates by Site:");

        rateCatsT = new JTextField(""+param.numbRateCats);
        distCatsT = new JTextField(""+param.numbDCats);
        varCatsT = new JTextField(""+param.numbVCats);
        // The field shows 10^minV cut to three decimals. For example, minV = -1.5 gives 0.031622…,
        // times 1000 is 31.6, the int is 31, and the field shows 0.031.
        minRateT = new JTextField(""+(((int) (1000*Math.pow(10.0,param.minV)))/1000.0));
        maxRateT = new JTextField(""+(((int) (1000*Math.pow(10.0,param.maxV)))/1000.0));

        histScroll = new JScrollBar(JScrollBar.HORIZONTAL);

        // Everything is greyed out first and then turned back on from the stored settings. With
        // rateHet off, only invar can come back on, and only if param.invar is set.
        disableAll();

        if (param.rateHet)
        {
            enableAll();
        }
        else
        {
            if (param.invar)
            {
                invar.enable();
            }
        }

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // GridBagLayout.setConstraints stores a copy of the constraints, so the one gbc object can
        // be changed and reused for each component.
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,10,0);
        gbc.gridwidth = 2;
        gbl.setConstraints(title,gbc);

        gbc.gridx=0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,0,0);
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(invar,gbc);

        gbc.gridy = 2;
        gbl.setConstraints(rateCats,gbc);

        // With gridy RELATIVE, each entry goes below the one before it in its column. The vertical
        // order therefore comes from the panel.add calls below, not from these setConstraints
        // calls.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbl.setConstraints(rateCatsL,gbc);
        gbl.setConstraints(distCatsL,gbc);
        gbl.setConstraints(varCatsL,gbc);
        gbl.setConstraints(minRateL, gbc);
        gbl.setConstraints(maxRateL, gbc);

        gbl.setConstraints(viewL,gbc);
        gbl.setConstraints(rateDistL,gbc);
        gbl.setConstraints(rateSiteL,gbc);

        gbc.gridx=1;

        gbl.setConstraints(save,gbc);
        gbl.setConstraints(recalc,gbc);

        gbl.setConstraints(rateCatsT,gbc);
        gbl.setConstraints(distCatsT,gbc);
        gbl.setConstraints(varCatsT,gbc);
        gbl.setConstraints(minRateT, gbc);
        gbl.setConstraints(maxRateT, gbc);

        gbl.setConstraints(DUMMY1,gbc);
        gbl.setConstraints(histScroll,gbc);

        // The Keep/Cancel row spans both columns, with 10 px of space above it.
        gbc.gridx=0;
        gbc.gridwidth=2;
        gbc.insets = new Insets(10,0,0,0);
        gbl.setConstraints(buttonPanel,gbc);
        buttonPanel.add(keep);
        buttonPanel.add(cancel);

        panel.setLayout(gbl);

        panel.add(title);
        panel.add(invar);
        panel.add(rateCats);

        panel.add(save);
        panel.add(recalc);

        panel.add(rateCatsL);
        panel.add(rateCatsT);
        panel.add(distCatsL);
        panel.add(distCatsT);
        panel.add(varCatsL);
        panel.add(varCatsT);
        panel.add(minRateL);
        panel.add(minRateT);
        panel.add(maxRateL);
        panel.add(maxRateT);

        panel.add(DUMMY1);
        panel.add(viewL);
        panel.add(rateDistL);
        panel.add(histScroll);
        panel.add(rateSiteL);

        panel.add(buttonPanel);

        gMain.rateWindow.getContentPane().add(panel);

        gMain.rateWindow.setLocation(100,125);
        gMain.rateWindow.setResizable(true);
        gMain.rateWindow.setTitle("Rate Heterogeneity Settings");
        gMain.rateWindow.pack();
        // After pack the window is enlarged by 20 px each way to leave a margin around the packed
        // size.
        gMain.rateWindow.setSize(gMain.rateWindow.getWidth()+20,gMain.rateWindow.getHeight()+20);
        gMain.rateWindow.setVisible(true);

        viewer.setLocation(400,125);
        // The height gives one 50 px row per 500 sites plus margins. For example, L = 1200 gives
        // 1200/500 = 2 and a height of 100 + 50*4 = 300.
        viewer.setSize(600,100+50*((param.L/500)+2));

        if (param.rateView)
        {
            viewer.setVisible(true);
        }

        // When heterogeneity is already on, rates are recomputed from the fields straight away, so
        // Keep is enabled only if the result passes the check.
        if (param.rateHet)
        {
            rateHetDisabled = false;

            recalcRates();
            double max = 0;

            // Checks that category rates rise strictly from a start above 0. For example, 0.2,
            // 0.5, 0.5 fails at the third. disableRateHet sets numbRateCats to 0 through
            // plainRates, so the loop ends right after the first failure.
            for (int i=1; i<param.numbRateCats+1; i++)
            {
                if (max<seqs.rates[i])
                {
                    max = seqs.rates[i];
                }
                else
                {
                    disableRateHet();
                }
            }

            if (!rateHetDisabled)
            {
                keep.enable();
            }

            graph.repaint();
        }

        // Work happens only on release and only while the label is enabled. The other events just
        // swap icons.
        recalc.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    recalc.setIcon(recalcw);
                }

                public void mouseEntered(MouseEvent e)
                {
                    recalc.setIcon(recalcy);
                }

                public void mouseExited(MouseEvent e)
                {
                    recalc.setIcon(recalcb);
                }

                public void mouseReleased(MouseEvent e)
                {
                    recalc.setIcon(recalcy);

                    // Runs the same recalculate-then-check sequence as the initial setup and the
                    // rateCats toggle.
                    if (recalc.isEnabled())
                    {
                        rateHetDisabled = false;

                        recalcRates();
                        double max = 0;

                        for (int i=1; i<param.numbRateCats+1; i++)
                        {
                            if (max<seqs.rates[i])
                            {
                                max = seqs.rates[i];
                            }
                            else
                            {
                                disableRateHet();
                            }
                        }

                        if (!rateHetDisabled)
                        {
                            keep.enable();
                        }

                        graph.repaint();
                    }
                }
            }
        );

        save.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    save.setIcon(savew);
                }

                public void mouseEntered(MouseEvent e)
                {
                    save.setIcon(savey);
                }

                public void mouseExited(MouseEvent e)
                {
                    save.setIcon(saveb);
                }

                public void mouseReleased(MouseEvent e)
                {
                    save.setIcon(savey);

                    if (save.isEnabled())
                    {
                        saveRateInfo();
                    }
                }
            }
        );

        // Pressing invar while it is on greys out every control, rateCats included. Pressing it
        // while off turns on invar alone.
        invar.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (invar.isEnabled())
                    {
                        disableAll();
                    }
                    else
                    {
                        invar.enable();
                    }

                    panel.updateUI();
                }
            }
        );

        // Turning rate categories off greys out everything but leaves invar on. Turning them on
        // enables all controls and recalculates at once.
        rateCats.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (rateCats.isEnabled())
                    {
                        disableAll();
                        invar.enable();
                    }
                    else
                    {
                        // When no categories are set (plainRates leaves numbRateCats at 0), the
                        // field is prefilled with 4 so the recalculation has a usable count.
                        if (param.numbRateCats == 0)
                        {
                            rateCatsT.setText("4");
                        }

                        enableAll();

                        rateHetDisabled = false;

                        recalcRates();
                        double max = 0;

                        for (int i=1; i<param.numbRateCats+1; i++)
                        {
                            if (max<seqs.rates[i])
                            {
                                max = seqs.rates[i];
                            }
                            else
                            {
                                disableRateHet();
                            }
                        }

                        if (!rateHetDisabled)
                        {
                            keep.enable();
                        }

                        graph.repaint();
                    }

                    panel.updateUI();
                }
            }
        );

        viewL.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // enableAll only touches the view controls while rateView is true. Calling
                    // disableAll first is what leaves them greyed out once the viewer is hidden.
                    // With rate categories off the controls stay as they are, since enableAll would
                    // also turn on invar and rateCats.
                    if (param.rateView)
                    {
                        param.rateView = false;
                        viewer.setVisible(false);

                        if (rateCats.isEnabled())
                        {
                            disableAll();
                            enableAll();
                        }
                    }
                    else
                    {
                        // While rate categories are off, only the viewer's visibility changes. The
                        // view labels keep their current state.
                        param.rateView = true;

                        if (rateCats.isEnabled())
                        {
                            enableAll();
                        }

                        viewer.setVisible(true);
                    }

                    panel.updateUI();
                }
            }
        );

        rateDistL.addMouseListener
        (
            new MouseAdapter()
            {
                // Switches the graph to the rate distribution. enableAll is called only when rate
                // categories are on, so that the histogram scrollbar becomes active and the site
                // label greys out.
                public void mousePressed(MouseEvent e)
                {
                    param.rateView = true;
                    param.rateDistView = true;

                    if (rateCats.isEnabled())
                    {
                        enableAll();
                    }

                    graph.repaint();
                    panel.updateUI();
                }
            }
        );

        rateSiteL.addMouseListener
        (
            new MouseAdapter()
            {
                // Switches the graph to rates by site. This is the counterpart of the distribution
                // label, and it disables the histogram scrollbar through enableAll.
                public void mousePressed(MouseEvent e)
                {
                    param.rateView = true;
                    param.rateDistView = false;

                    if (rateCats.isEnabled())
                    {
                        enableAll();
                    }

                    graph.repaint();

                    panel.updateUI();
                }
            }
        );

        histScroll.addAdjustmentListener
        (
            new AdjustmentListener()
            {
                public void adjustmentValueChanged(AdjustmentEvent e)
                {
                    // A JScrollBar built with only an orientation has range 0..100 and extent 10,
                    // so its value runs 0..90 and histCats runs from 15 to 250. For example, value
                    // 45 gives (int) (15 + 117.5) = 132.
                    gRateGraph.histCats = (int) (15+235*(e.getValue()/90.0));
                    graph.repaint();
                }
            }
        );

        keep.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    keep.setIcon(keepw);
                }

                public void mouseEntered(MouseEvent e)
                {
                    keep.setIcon(keepy);
                }

                public void mouseExited(MouseEvent e)
                {
                    keep.setIcon(keepb);
                }

                // Keep commits the dialog only while enabled, and disableRateHet disables it when
                // the rates fail the check.
                public void mouseReleased(MouseEvent e)
                {
                    keep.setIcon(keepy);

                    if (!keep.isEnabled())
                    {
                        return;
                    }

                    viewer.dispose();

                    // plainRates must run before invarRates, because it sets every pattern back to
                    // category 1. Otherwise the category-0 marks for invariable sites would be
                    // overwritten.
                    if (rateCats.isEnabled())
                    {
                        param.rateHet = true;
                    }
                    else
                    {
                        param.rateHet = false;
                        plainRates();
                    }

                    // param.invar is set before invarRates runs, because invarRates marks sites
                    // only while param.invar is true.
                    if (invar.isEnabled())
                    {
                        param.invar = true;
                        invarRates();
                    }
                    else
                    {
                        param.invar = false;
                    }

                    gLog.logT.append("Rate Heterogeneity settings modified.\n");
                    gMain.rateWindow.dispose();
                    // Clearing the reference lets the rest of the program see that the settings
                    // window is closed.
                    gMain.rateWindow = null;
                }
            }
        );

        restore.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    restore.setIcon(restorew);
                }

                public void mouseEntered(MouseEvent e)
                {
                    restore.setIcon(restorey);
                }

                public void mouseExited(MouseEvent e)
                {
                    restore.setIcon(restoreb);

                }

                // Only changes icons. No settings are touched here.
                public void mouseReleased(MouseEvent e)
                {
                    restore.setIcon(restorey);
                }
            }
        );

        cancel.addMouseListener
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    cancel.setIcon(cancelw);
                }

                public void mouseEntered(MouseEvent e)
                {
                    cancel.setIcon(cancely);
                }

                public void mouseExited(MouseEvent e)
                {
                    cancel.setIcon(cancelb);
                }

                public void mouseReleased(MouseEvent e)
                {
                    cancel.setIcon(cancely);

                    // With heterogeneity off, pattern categories are put back to plain rates plus
                    // invariable sites. This drops whatever a recalculation during this session
                    // wrote into rate.catp.
                    if (!param.rateHet)
                    {
                        plainRates();
                        invarRates();
                    }

                    viewer.dispose();
                    gMain.rateWindow.dispose();
                    gMain.rateWindow = null;
                }
            }
        );

        graph.addMouseMotionListener
        (
            new MouseMotionAdapter()
            {
                public void mouseMoved(MouseEvent e)
                {
                    int x = e.getX();
                    int y = e.getY();

                    if (param.rateDistView)
                    {
                        // The plot area is x 50..549 and y 50..199, and x maps linearly onto
                        // minV..maxV. For example, minV = -1, maxV = 1 and x = 300 give -1 +
                        // 2*250/500 = 0, which is a rate of 10^0 = 1.
                        if ((x>=50) && (x<550) && (y>=50) && (y<200))
                        {
                            curRate = param.minV + (param.maxV-param.minV)*(x-50)/500.0;
                            // Only a 600×15 strip starting 50 px above the frame height is
                            // repainted, not the whole graph.
                            graph.repaint(0,viewer.getHeight()-50,600,15);
                        }
                    }
                    else    // site rates
                    {
                        // Sites are drawn 500 per 50 px row, and the y bound allows rows 0..L/500.
                        if ((x>=50) && (x<550) && (y>=50) && (y<50+50*((param.L/500)+1)))
                        {
                            x-=50;
                            y-=50;
                            // Integer division turns y into the first site of its row. For
                            // example, x = 170 and y = 130 become 120 and 80, then 80/50 = 1 gives
                            // 500, and curSite is 620.
                            y = 500*(y/50);
                            curSite = y+x;

                            // The last row can be partly filled, so a pointer past the final site
                            // is clamped to L-1.
                            if (curSite>=param.L)
                            {
                                curSite = param.L-1;
                            }
                            else if (curSite<0)
                            {
                                curSite=0;
                            }

                            graph.repaint(0,viewer.getHeight()-50,600,15);
                        }
                    }
                }
            }
        );

        // JFrame close
        WindowListener wl=new WindowAdapter()
        {
            // Closing the window behaves like Cancel, so the same cleanup runs whichever way the
            // dialog is dismissed.
            public void windowClosing(WindowEvent e)
            {
                if (!param.rateHet)
                {
                    plainRates();
                    invarRates();
                }

                viewer.dispose();
                gMain.rateWindow.dispose();
                gMain.rateWindow = null;
            }

            public void windowDeactivated(WindowEvent e)
            {
            }
        };

        gMain.rateWindow.addWindowListener(wl);
    }

    /**
     * Greys out every control, the two option toggles included. updateUI is called here so callers
     * need not refresh the panel.
     */
    static void disableAll()
    {
        invar.disable();
        rateCats.disable();

        save.disable();
        recalc.disable();

        rateCatsL.disable();
        rateCatsT.disable();
        distCatsL.disable();
        distCatsT.disable();
        varCatsL.disable();
        varCatsT.disable();
        minRateL.disable();
        minRateT.disable();
        maxRateL.disable();
        maxRateT.disable();

        viewL.disable();
        rateDistL.disable();
        histScroll.disable();
        rateSiteL.disable();

        panel.updateUI();
    }

    /**
     * Also clears param.rateHet and puts back the plain rates, so a failed check turns rate
     * heterogeneity off, not just the Keep button.
     */
    static void disableRateHet()
    {
        // Callers run their check loop and then read this flag to decide whether to enable Keep.
        rateHetDisabled = true;
        param.rateHet = false;
        keep.disable();
        plainRates();
        invarRates();
    }

    /**
     * Undoes what recalcRates wrote: every pattern goes to category 1, and that category's rate
     * is set to 1.0.
     */
    static void plainRates()
    {
        // Setting the count to 0 also ends the callers' check loops, which run to numbRateCats.
        param.numbRateCats = 0;

        for (int i=0; i<seqs.Npats; i++)
        {
            rate.catp[i] = 1;
        }

        seqs.rates[1] = 1.0;
    }

    /**
     * With invariable sites on, each pattern of an invariable site goes to category 0.
     */
    static void invarRates()
    {
        // rate.catp is indexed by pattern, so each site is mapped through seqs.seq2pat. Sites that
        // share a pattern mark the same entry.
        for (int i=0; i<param.L; i++)
        {
            if (param.invar && seqs.invar[i])
            {
                rate.catp[seqs.seq2pat[i]] = 0;
            }
        }
    }

    /**
     * The view controls change only while the viewer is on. Of the distribution pair (label and
     * scrollbar) and the site label, only the one for the current mode is enabled. No panel
     * refresh happens here, so callers call updateUI themselves.
     */
    static void enableAll()
    {
        invar.enable();
        rateCats.enable();

        save.enable();
        recalc.enable();

        rateCatsL.enable();
        rateCatsT.enable();
        distCatsL.enable();
        distCatsT.enable();
        varCatsL.enable();
        varCatsT.enable();
        minRateL.enable();
        minRateT.enable();
        maxRateL.enable();
        maxRateT.enable();

        if (param.rateView)
        {
            viewL.enable();

            if (param.rateDistView)
            {
                rateDistL.enable();
                histScroll.enable();
                rateSiteL.disable();
            }
            else
            {
                rateSiteL.enable();
                rateDistL.disable();
                histScroll.disable();
            }
        }
    }
    
    // called by recalc button
    static void recalcRates()
    {
        try
        {
            int newCats = Integer.valueOf(rateCatsT.getText());

            // Fewer than two categories are raised to two, and the field is updated to show the
            // value actually used.
            if (newCats<2)
            {
                newCats = 2;
                rateCatsT.setText("2");
            }

            int newDCats = Integer.valueOf(distCatsT.getText());
            int newVCats = Integer.valueOf(varCatsT.getText());
            double newMinV = Math.log(Double.valueOf(minRateT.getText()))/Math.log(10.0);
            double newMaxV = Math.log(Double.valueOf(maxRateT.getText()))/Math.log(10.0);

            // The branches are tried in order, and each later one reruns a shorter tail of the
            // same rate pipeline. No data yet runs everything through doAll. A new Dist Cats value
            // reruns from getMinMax, a new Var Cats or min/max reruns from calcCurves, and a new
            // rate count alone reruns from assignRateCats. If nothing changed, nothing is
            // recomputed.
            if (rate.cat==null)
            {
                param.numbRateCats = newCats;
                param.numbDCats = newDCats;
                param.numbVCats = newVCats;
                param.minV = newMinV;
                param.maxV = newMaxV;

                rate.doAll();

                gMain.prog.setValue(0);
                gMain.prog.setString("Ready");
                // Calling update with the bar's own Graphics paints it at once, instead of waiting
                // for a queued repaint.
                gMain.prog.update(gMain.prog.getGraphics());
            }
            else if (newDCats!=param.numbDCats)     // quick and dirty, but should do it all
            {
                param.numbRateCats = newCats;
                param.numbDCats = newDCats;
                param.numbVCats = newVCats;
                param.minV = newMinV;
                param.maxV = newMaxV;

                // Integer division. For example, S = 10 and numbDCats = 4 give 90/8 = 11.
                // numbDCats = 0 throws ArithmeticException, which the catch below handles.
                rate.catSize = (param.S*(param.S-1))/(2*param.numbDCats);

                rate.getMinMax();
                rate.assignCats();
                rate.getProp();
                rate.calcCurves();
                rate.assignRates();
                rate.assignRateCats();
                rate.calcDsim();
                rate.assignFinalRates();
                rate.shiftRates();
                rate.assignPatternRates();

                gMain.prog.setValue(0);
                gMain.prog.setString("Ready");
                gMain.prog.update(gMain.prog.getGraphics());
            }
            else if ((newVCats!=param.numbVCats) || (newMinV!=param.minV) || (newMaxV!=param.maxV))
            {
                param.numbRateCats = newCats;
                param.numbVCats = newVCats;
                param.minV = newMinV;
                param.maxV = newMaxV;

                rate.calcCurves();
                rate.assignRates();
                rate.assignRateCats();
                rate.calcDsim();
                rate.assignFinalRates();
                rate.shiftRates();
                rate.assignPatternRates();

                gMain.prog.setValue(0);
                gMain.prog.setString("Ready");
                gMain.prog.update(gMain.prog.getGraphics());
            }
            else if (newCats!=param.numbRateCats)
            {
                param.numbRateCats = newCats;

                rate.assignRateCats();
                rate.calcDsim();
                rate.assignFinalRates();
                rate.shiftRates();
                rate.assignPatternRates();

                gMain.prog.setValue(0);
                gMain.prog.setString("Ready");
                gMain.prog.update(gMain.prog.getGraphics());
            }
        }
        catch (Exception e)
        {
            gLog.logT.append("Rate Heterogeneity rates not recalculated: invalid number.\n");
            disableRateHet();
        }
    }

    static void saveRateInfo()
    {
        String fileName = "";

        try
        {
            // Characters are dropped from the end of the selected input path until it ends in '/'
            // or '\', which leaves its directory.
            String tempS = gLoadInput.selectedFile.toString();

            while ((tempS.charAt(tempS.length()-1)!='\\') && (tempS.charAt(tempS.length()-1)!='/'))
            {
                tempS = tempS.substring(0, tempS.length()-1);
            }

            // The name uses the current time in milliseconds and the category count. For example,
            // input /data/aln.fas with 4 categories writes /data/<millis>-Rates(4).txt.
            fileName = tempS+new Date().getTime()+"-Rates("+param.numbRateCats+").txt";
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fileName))));

            bw.write(new Date().toString()+"\n\n");
            bw.write("Rate Information\n");


            bw.write("\tNumber of Invariable(constant) Sites: "+seqs.Ninvar+"\n");
            bw.write("\tNumber of Rate Categories: "+param.numbRateCats+"\n");

            // Writes numbRateCats + 2 category lines, indices 0 through numbRateCats + 1, each
            // with its site count and rate.
            for (int i=0; i<param.numbRateCats+2; i++)
            {
                bw.write("\t\t"+i+":\t"+rate.rateCount[i]+" sites @ "+seqs.rates[i]+"\n");
            }

            bw.newLine();
            bw.write("site\tconst?\testRate\trateCat\tassumedRate\n");

            // One line per site with 1-based numbering. The last column looks up the category's
            // rate in seqs.rates through rate.cat.
            for (int i=0; i<param.L; i++)
            {
                bw.write(""+(i+1)+"\t"+seqs.invar[i]+"\t"+rate.rates[i]+"\t"+rate.cat[i]+"\t"+seqs.rates[rate.cat[i]]+"\n");
            }

            bw.close();
        }
        catch (IOException ioe)
        {
             // Only write failures are caught here. They are logged and do not change any rate
             // settings.
             gLog.logT.append("Error writing " + fileName + ".\n");
        }
    }

}
