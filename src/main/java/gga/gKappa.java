/*
 * Builds and runs a settings window for kappa optimization, filling it from the param fields and
 * writing the chosen values back when the keep label is released. showWindow loads icons, creates
 * labels and text fields, sets their enabled state from param.kpOptFin and param.kpOpt, lays them
 * out in a two-column GridBagLayout and shows them inside gMain.kappaWindow, which must already
 * exist. Each toggle label's enabled flag stands for whether that option is on, and its second
 * icon is drawn when it is off. Mouse listeners on enable, optfin and optthr switch groups of
 * labels and fields on and off, and keep reads optfin and optthr to decide the stored flags. All
 * components live in static fields shared by the listeners; makeAllNull clears them and disableAll
 * needs them non-null.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * All shown work goes through static members and the separate gMain.kappaWindow frame rather than
 * an instance of this class.
 */
public class gKappa extends JFrame {
    /**
     * panel holds every row; buttonPanel groups keep and cancel so they share one grid cell.
     */
    static JPanel
    panel,
    buttonPanel;

    /**
     * enable, optfin and optthr act as toggles, start through minrat are captions whose enabled
     * state follows their group, and keep, cancel and restore act as image buttons.
     */
    static JLabel
    restore,
    keep,
    cancel,
    dummy,
    title,
    enable,
    optfin,
    optthr,
    start,
    stop,
    interval,
    useNR,
    numpass,
    minsco,
    minrat;

    /**
     * For keep, cancel and restore, the b icon is the resting image, y is shown while the pointer
     * is over the label and w while it is pressed; for the toggles, the w icon is the normal image
     * and the b icon is set as the disabled image.
     */
    static ImageIcon
    keepb,
    keepw,
    keepy,
    cancelb,
    cancelw,
    cancely,
    restoreb,
    restorew,
    restorey,
    enablew,
    optfinw,
    optthrw,
    startw,
    stopw,
    intervalw,
    useNRw,
    numpassw,
    minscow,
    minratw,
    enableb,
    optfinb,
    optthrb,
    startb,
    stopb,
    intervalb,
    useNRb,
    numpassb,
    minscob,
    minratb;

    /**
     * Seeded from the param values; on keep the first four are parsed with Integer.valueOf and the
     * last two with Double.valueOf.
     */
    static JTextField
    startT,
    stopT,
    intervalT,
    numpassT,
    minscoT,
    minratT;

    /**
     * Each call builds a fresh set of components into the static fields, replacing any earlier
     * ones, and attaches new listeners to them.
     */
    static void showWindow(){

        panel = new JPanel();
        panel.setBackground(gSettings.bgc2);
        buttonPanel = new JPanel();
        buttonPanel.setBackground(gSettings.bgc2);

        // These become each toggle's normal icon, so they show while the label is enabled.
        enablew = new ImageIcon("images/SPenabled.gif");
        optfinw = new ImageIcon("images/kappa/brlFinalw.gif");
        optthrw = new ImageIcon("images/kappa/optthrw.gif");
        startw = new ImageIcon("images/kappa/startw.gif");
        stopw = new ImageIcon("images/kappa/stopw.gif");
        intervalw = new ImageIcon("images/kappa/intervalw.gif");
        useNRw = new ImageIcon("images/kappa/useNRw.gif");
        numpassw = new ImageIcon("images/kappa/numbpassw.gif");
        minscow = new ImageIcon("images/kappa/minscorew.gif");
        minratw = new ImageIcon("images/kappa/minratw.gif");

        // Set below through setDisabledIcon, so Swing draws them automatically once a label is
        // disabled.
        enableb = new ImageIcon("images/SPdisabled.gif");
        optfinb = new ImageIcon("images/kappa/brlFinalb.gif");
        optthrb = new ImageIcon("images/kappa/optthrb.gif");
        startb = new ImageIcon("images/kappa/startb.gif");
        stopb = new ImageIcon("images/kappa/stopb.gif");
        intervalb = new ImageIcon("images/kappa/intervalb.gif");
        useNRb = new ImageIcon("images/kappa/useNRb.gif");
        numpassb = new ImageIcon("images/kappa/numbpassb.gif");
        minscob = new ImageIcon("images/kappa/minscoreb.gif");
        minratb = new ImageIcon("images/kappa/minratb.gif");

        keepb = new ImageIcon("images/confirmb.gif");
        keepw = new ImageIcon("images/confirmw.gif");
        keepy = new ImageIcon("images/confirmy.gif");
        cancelb = new ImageIcon("images/cancelb.gif");
        cancely = new ImageIcon("images/cancely.gif");
        cancelw = new ImageIcon("images/cancelw.gif");
        restoreb = new ImageIcon("images/defaultb.gif");
        restorey = new ImageIcon("images/defaulty.gif");
        restorew = new ImageIcon("images/defaultw.gif");

        // Buttons start with their resting icon; the listeners below swap icons on hover and
        // press.
        keep = new JLabel(keepb);
        cancel = new JLabel(cancelb);
        restore = new JLabel(restoreb);

        title = new JLabel(new ImageIcon("images/kappa/title.gif"));
        dummy = new JLabel(new ImageIcon("images/dummy.gif"));

        enable = new JLabel(enablew);
        enable.setDisabledIcon(enableb);

        optfin = new JLabel(optfinw);
        optfin.setDisabledIcon(optfinb);

        optthr = new JLabel(optthrw);
        optthr.setDisabledIcon(optthrb);

        start = new JLabel(startw);
        start.setDisabledIcon(startb);

        stop = new JLabel(stopw);
        stop.setDisabledIcon(stopb);

        interval = new JLabel(intervalw);
        interval.setDisabledIcon(intervalb);

        useNR = new JLabel(useNRw);
        useNR.setDisabledIcon(useNRb);

        numpass = new JLabel(numpassw);
        numpass.setDisabledIcon(numpassb);

        minsco = new JLabel(minscow);
        minsco.setDisabledIcon(minscob);

        minrat = new JLabel(minratw);
        minrat.setDisabledIcon(minratb);

        // String concatenation gives each field the current value's text, so the user edits from
        // the stored settings.
        startT = new JTextField(""+param.kpOptStart);
        stopT = new JTextField(""+param.kpOptStop);
        intervalT = new JTextField(""+param.kpOptInt);
        numpassT = new JTextField(""+param.kpOptReps);
        minscoT = new JTextField(""+param.kpOptMinScoDiff);
        minratT = new JTextField(""+param.kpOptMinTTrDiff);

        // Everything starts off and only the parts matching the stored flags are switched back on;
        // for example kpOptFin true and kpOpt false turns on enable, optfin and the shared useNR,
        // numpass, minsco and minrat rows, leaving optthr, start, stop and interval off.
        disableAll();

        if(param.kpOptFin || param.kpOpt){
            enable.enable();

            if(param.kpOptFin)
                optfin.enable();

            if(param.kpOpt){
                optthr.enable();
                start.enable();
                startT.enable();
                stop.enable();
                stopT.enable();
                interval.enable();
                intervalT.enable();
            }// if param.kpOpt
            
            // These rows belong to both modes, so they are on whenever either flag is set.
            useNR.enable();
            numpass.enable();
            numpassT.enable();
            minsco.enable();
            minscoT.enable();
            minrat.enable();
            minratT.enable();

        }//if param.kpOptFin || param.kpOpt

        
// Kappa Optimization Title

        GridBagLayout gbl = new GridBagLayout();
        // One constraints object is reused; the layout keeps its own copy for each component, so
        // later changes to gbc do not move components already set.
        GridBagConstraints gbc = new GridBagConstraints();

        // The title spans both columns in row 0 with a 10 pixel gap below it.
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,10,0);
        gbc.gridwidth = 2;
        gbl.setConstraints(title,gbc);

// row 1, col 1 (Enable Parameter Optimization)

        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,0,0);

        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        // From here column 0 uses GridBagConstraints.RELATIVE, so each label lands just below the
        // previous one in add order: enable row 1, optfin 2, optthr 3, start 4, stop 5, interval
        // 6, useNR 7, numpass 8, minsco 9, minrat 10.
        gbl.setConstraints(enable,gbc);

// following rows of col 1 are placed one below the other
        gbc.gridy = GridBagConstraints.RELATIVE;

// row 2, col 1 (Optimize Final Scores)
        gbl.setConstraints(optfin,gbc);

// row 3, col 1 param.kpOpt (Optimize Each Threshold)
        gbl.setConstraints(optthr,gbc);

// row 4, col 1 param.kpOptStart (Starting Score Threshold)
        gbl.setConstraints(start,gbc);

// row 5, col 1 param.kpOptStop (Final Score Threshold)
        gbl.setConstraints(stop,gbc);

// row 6, col 1 param.kpOptInt (Threshold Interval)
        gbl.setConstraints(interval,gbc);

// row 7, col 1 (Use Newton-Raphson)
        gbl.setConstraints(useNR,gbc);

// row 8, col 1 param.kpOptReps (Number of Passes)
        gbl.setConstraints(numpass,gbc);

// row 9, col 1 param.kpOptMinScoDiff (Min Top Score Difference)
        gbl.setConstraints(minsco,gbc);

// row 10, col 1 param.kpOptMinTTrDiff (Min ti/tv Difference)
        gbl.setConstraints(minrat,gbc);

// col 2 (Layout to Prevent Label Resizing)

        gbc.gridx = 1;
        gbc.gridy = 1;
        // The dummy image in column 1, row 1 gives the second column a fixed minimum width.
        gbl.setConstraints(dummy,gbc);

// col 2 (TextFields)
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // These row numbers must match where the RELATIVE labels land, so startT at row 4 sits
        // beside start and numpassT at row 8 beside numpass; row 7 (useNR) has no field.
        gbc.gridy = 4;
        gbl.setConstraints(startT,gbc);
        gbc.gridy = 5;
        gbl.setConstraints(stopT,gbc);
        gbc.gridy = 6;
        gbl.setConstraints(intervalT,gbc);
        gbc.gridy = 8;
        gbl.setConstraints(numpassT,gbc);
        gbc.gridy = 9;
        gbl.setConstraints(minscoT,gbc);
        gbc.gridy = 10;
        gbl.setConstraints(minratT,gbc);

// row 11, col 1 (Keep and Cancel)

        gbc.anchor = GridBagConstraints.CENTER;
        // The button panel goes in row 11, centred across three columns at its natural size with
        // 10 pixels above it.
        gbc.gridx = 0;
        gbc.gridy = 11;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(10,0,0,0);
        gbl.setConstraints(buttonPanel,gbc);
        buttonPanel.add(keep);
        buttonPanel.add(cancel);

        // The add order below fixes the RELATIVE rows, so reordering the column 0 adds would shift
        // labels away from their text fields.
        panel.setLayout(gbl);

// Add panel to window and display

//row1
        panel.add(title);
//row2
        panel.add(enable);
//row3
        panel.add(optfin);
//row4
        panel.add(optthr);
//row5
        panel.add(start);
//row6
        panel.add(stop);
//row7
        panel.add(interval);
//row8
        panel.add(useNR);
//row9
        panel.add(numpass);
//row10
        panel.add(minsco);
//row11
        panel.add(minrat);
//col2
        panel.add(dummy);
        panel.add(startT);
        panel.add(stopT);
        panel.add(intervalT);
        panel.add(numpassT);
        panel.add(minscoT);
        panel.add(minratT);
//row12
        panel.add(buttonPanel);

        // gMain.kappaWindow must be non-null here or this call throws.
        gMain.kappaWindow.getContentPane().add(panel);
        gMain.kappaWindow.setLocation(100,125);
        gMain.kappaWindow.setResizable(true);
        gMain.kappaWindow.setTitle("Kappa Optimization Settings");
        gMain.kappaWindow.pack();
        // pack sizes the window to its contents, then 20 pixels are added each way as margin.
        gMain.kappaWindow.setSize(gMain.kappaWindow.getWidth()+20, gMain.kappaWindow.getHeight()+20);
        gMain.kappaWindow.setVisible(true);

// Listeners

        optfin.addMouseListener(new MouseAdapter(){
            // With the master toggle off, a press turns on enable and optfin, plus the threshold
            // rows if param.kpOpt is stored true, plus the shared rows. With it on, optfin flips;
            // if optfin goes off while optthr is already off, disableAll turns the master off too.
            public void mousePressed(MouseEvent e){

                if(!enable.isEnabled()){

                    disableAll();
                    enable.enable();
                    optfin.enable();

                    if(param.kpOpt){
                        optthr.enable();
                        start.enable();
                        startT.enable();
                        stop.enable();
                        stopT.enable();
                        interval.enable();
                        intervalT.enable();
                    }// if param.kpOpt
                    
                    useNR.enable();
                    numpass.enable();
                    numpassT.enable();
                    minsco.enable();
                    minscoT.enable();
                    minrat.enable();
                    minratT.enable();

                }//if enable
                else{

                    if(optfin.isEnabled()){

                        optfin.disable();
                        
                        if(optthr.isEnabled() == false)
                            disableAll();

                    }//if optfin.isEnabled()
                    else
                        optfin.enable();

                }//if enable

                // Rebuilding the UI delegate repaints the panel so the changed enabled icons show
                // at once.
                panel.updateUI();
            }

        });

        optthr.addMouseListener(new MouseAdapter(){

            // With the master off, a press turns everything on, with optfin only if param.kpOptFin
            // is stored true. Otherwise optthr flips together with start, stop and interval and
            // their fields; turning it off while optfin is also off falls back to disableAll.
            public void mousePressed(MouseEvent e){
                
                if(!enable.isEnabled()){
                    disableAll();
                    enable.enable();
                    if (param.kpOptFin) optfin.enable();
                    optthr.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    interval.enable();
                    intervalT.enable();
                    useNR.enable();
                    numpass.enable();
                    numpassT.enable();
                    minsco.enable();
                    minscoT.enable();
                    minrat.enable();
                    minratT.enable();
                }//if enable.isEnabled()
                else if(!optthr.isEnabled()){
                    optthr.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    interval.enable();
                    intervalT.enable();
                }//if optthr.isEnabled()
                else{
                    optthr.disable();
                    start.disable();
                    startT.disable();
                    stop.disable();
                    stopT.disable();
                    interval.disable();
                    intervalT.disable();

                    if (!optfin.isEnabled())
                        disableAll();

                }//if optthr.isEnabled()

                panel.updateUI();
            }
        });

        enable.addMouseListener(new MouseAdapter(){

            // Turning the master on rebuilds the state from the stored flags rather than from what
            // was on before, and turning it off disables every toggle and field.
            public void mousePressed(MouseEvent e){

                if(!enable.isEnabled()){

                    disableAll();
                    enable.enable();

                    // optfin follows its stored flag, and is also chosen when neither flag is set.
                    if (param.kpOptFin || !param.kpOpt)
                            optfin.enable();

                    if (param.kpOpt){
                        optthr.enable();
                        start.enable();
                        startT.enable();
                        stop.enable();
                        stopT.enable();
                        interval.enable();
                        intervalT.enable();
                    }// if param.kpOpt

                    useNR.enable();
                    numpass.enable();
                    numpassT.enable();
                    minsco.enable();
                    minscoT.enable();
                    minrat.enable();
                    minratT.enable();

                }//if enable
                else
                    disableAll();

                panel.updateUI();
            }
        });

        
        keep.addMouseListener(new MouseAdapter(){

            public void mousePressed(MouseEvent e){
                // Pressed, hover and resting icons follow the pointer; the settings are only
                // applied on release.
                keep.setIcon(keepw);
            }
            public void mouseEntered(MouseEvent e){
                keep.setIcon(keepy);
            }
            public void mouseExited(MouseEvent e){
                keep.setIcon(keepb);
            }
            public void mouseReleased(MouseEvent e){

                // Back to the hover icon, since the pointer is still over the label on release.
                keep.setIcon(keepy);

                // A field that fails to parse stores nothing and leaves the window open.
                if(optfin.isEnabled() || optthr.isEnabled()){
                    // All six fields are parsed before anything is stored, so one bad entry such
                    // as "12a" or "3.5" in startT logs a message, leaves every param value as it
                    // was and keeps the window open; with both options off the fields are not
                    // checked.
                    try{
                        Integer.valueOf(startT.getText()); Integer.valueOf(stopT.getText()); Integer.valueOf(intervalT.getText());
                        Integer.valueOf(numpassT.getText()); Double.valueOf(minscoT.getText()); Double.valueOf(minratT.getText());
                    }
                    catch (Exception ex){
                        gLog.logT.append("Kappa Optimization settings not modified: invalid number." + "\n");
                        return;
                    }
                }

                // With both options off only the two flags are cleared; the numeric param values
                // keep their earlier contents.
                if(!optfin.isEnabled() && !optthr.isEnabled()){
                    
                    param.kpOptFin = false;
                    param.kpOpt = false;
                }//if(!optfin.isEnabled() && !optthr.isEnabled())

                else{
                
                    // The stored flags copy the toggle states directly, so the window's enabled
                    // labels are the single source for them.
                    if(optfin.isEnabled())
                        param.kpOptFin = true;
                    else
                        param.kpOptFin = false;

                    if(optthr.isEnabled())
                        param.kpOpt = true;
                    else
                        param.kpOpt = false;

                    // All six values were checked above, so each parses here.
                    try{
                        
                        // The same parses that passed the check above, now stored in field order.
                        param.kpOptStart = Integer.valueOf(startT.getText());
                        param.kpOptStop = Integer.valueOf(stopT.getText());
                        param.kpOptInt = Integer.valueOf(intervalT.getText());
                        param.kpOptReps = Integer.valueOf(numpassT.getText());
                        param.kpOptMinScoDiff = Double.valueOf(minscoT.getText());
                        param.kpOptMinTTrDiff = Double.valueOf(minratT.getText());

                    }//try
                    catch (Exception ex){

                    } //catch Exception

                }//if else

                // Clearing the statics before dispose means disableAll and the listeners cannot be
                // used again until showWindow runs anew.
                makeAllNull();
                System.gc();
                gLog.logT.append("Kappa Optimization settings modified." + "\n");
                // Clearing the shared reference marks the window as closed for the rest of the
                // program.
                gMain.kappaWindow.dispose();
                gMain.kappaWindow = null;
            }

        });

        restore.addMouseListener(new MouseAdapter(){
            
            public void mousePressed(MouseEvent e){
                // Only swaps icons; pressing restore changes no settings.
                restore.setIcon(restorew);
            }
            public void mouseEntered(MouseEvent e){
                restore.setIcon(restorey);
            }
            public void mouseExited(MouseEvent e){
                restore.setIcon(restoreb);
            }
            public void mouseReleased(MouseEvent e){
                restore.setIcon(restorey);
            }
        
        });

        cancel.addMouseListener(new MouseAdapter(){
            
            public void mousePressed(MouseEvent e){
                cancel.setIcon(cancelw);
            }
            public void mouseEntered(MouseEvent e){
                cancel.setIcon(cancely);
            }
            public void mouseExited(MouseEvent e){
                cancel.setIcon(cancelb);
            }
            // Closes without touching any param value; the static fields keep the old components
            // until the next showWindow replaces them.
            public void mouseReleased(MouseEvent e){
                cancel.setIcon(cancely);
                gMain.kappaWindow.dispose();
                gMain.kappaWindow = null;
            }

        });

        WindowListener wl = new WindowAdapter(){

            // Closing the frame itself discards the edits like cancel, but also clears the static
            // fields first.
            public void windowClosing(WindowEvent e){

                makeAllNull();
                System.gc();
                ((Window)e.getSource()).dispose();
                gMain.kappaWindow = null;

            }

            // Whenever the window loses activation it asks for focus back and beeps, so the user
            // is pulled back to it while it stays open.
            public void windowDeactivated(WindowEvent e){
                ((Window)e.getSource()).requestFocus();
                Toolkit.getDefaultToolkit().beep();
            }
        };

        gMain.kappaWindow.addWindowListener(wl);

    }

    /**
     * Drops every static component and icon reference; after it, disableAll or any listener
     * touching these fields would throw a NullPointerException.
     */
    static void makeAllNull(){
    
        buttonPanel = null;
        panel = null;
        title = null;
        dummy = null;
        cancel = null;
        keep = null;
        restore = null;
        minrat = null;
        minsco = null;
        numpass = null;
        useNR = null;
        interval = null;
        stop = null;
        start = null;
        optthr = null;
        optfin = null;
        enable = null;
        restorey = null;
        restorew = null;
        restoreb = null;
        cancely = null;
        cancelw = null;
        cancelb = null;
        keepy = null;
        keepw = null;
        keepb = null;
        minratw = null;
        minscow = null;
        numpassw = null;
        useNRw = null;
        intervalw = null;
        stopw = null;
        startw = null;
        optthrw = null;
        optfinw = null;
        enablew = null;
        minratb = null;
        minscob = null;
        numpassb = null;
        useNRb = null;
        intervalb = null;
        stopb = null;
        startb = null;
        optthrb = null;
        optfinb = null;
        enableb = null;
        minratT = null;
        minscoT = null;
        numpassT = null;
        intervalT = null;
        stopT = null;
        startT = null;
    
    }

    /**
     * Turns off all 16 toggles, captions and fields, which on keep means both kpOptFin and kpOpt
     * are stored false; title, dummy, keep, cancel and restore are left as they are.
     */
    static void disableAll(){
    
        enable.disable();
        optfin.disable();
        optthr.disable();
        start.disable();
        startT.disable();
        stop.disable();
        stopT.disable();
        interval.disable();
        intervalT.disable();
        useNR.disable();
        numpass.disable();
        numpassT.disable();
        minsco.disable();
        minscoT.disable();
        minrat.disable();
        minratT.disable();
    
    }
}
