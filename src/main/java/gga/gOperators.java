package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is the window used to set up the settings for the GA
 * operators. It allows the user to set the frequency of each operator,
 * to select the operators whose frequencies may change dynamically, and
 * to set the update interval and the minimum and maximum operator frequency.
 * <p>
 * This class is accessed in other classes with "gMain.operatorsWindow".
 * The settings are kept by listener and do not require any other calling
 * (but the keepSettings() method is available for external calls if required).
 * 
 */
public class gOperators extends JFrame {
    
    /**
     * Being static, these components are shared by every call, and each call to showWindow builds
     * a new set in their place.
     */
    static JPanel       panel, buttonPanel;
    
    static JLabel       dummy;
    
    static JLabel       title;
    static JLabel       frequency;
    static JLabel       dynamic;
    static JLabel       restore, keep, cancel;
    
    static JLabel       settings;
    
    static JLabel       minimum;
    static JLabel       maximum;
    static JLabel       interval;
    
    /**
     * Each operator code ties together a label, a text field (T suffix) and a check box (d
     * suffix).
     */
    static JLabel       BLM, TXS, SPR, NNI, STS, RCM;
    static JTextField   RCMT;
    static JTextField   BLMT;
    static JTextField   TXST;
    static JTextField   SPRT;
    static JTextField   NNIT;
    static JTextField   STST;
    
    static JTextField   intervalT;
    static JTextField   minimumT;
    static JTextField   maximumT;
    
    static JCheckBox    BLMd;
    static JCheckBox    TXSd;
    static JCheckBox    SPRd;
    static JCheckBox    NNId;
    static JCheckBox    STSd;
    static JCheckBox    RCMd;
        
    /**
     * The b icon is the resting state, y is shown on hover and after release, and w is shown while
     * the button is pressed.
     */
    static ImageIcon    keepb, keepw, keepy, cancelb, cancelw, cancely, restoreb, restorew, restorey;
    
    // creates the window. it pulls the current settings from param, and allows the
    // user to edit those settings, then retains the new ones when the user keeps them
    static void showWindow ( ){
        // set up and add the main components to the GUI
        panel = new JPanel( );
        panel.setBackground(gSettings.bgc2);
        buttonPanel = new JPanel( );
        buttonPanel.setBackground(gSettings.bgc2);
        
        // icons for buttons
        keepb = new ImageIcon("images/confirmb.gif");
        keepw = new ImageIcon("images/confirmw.gif");
        keepy = new ImageIcon("images/confirmy.gif");
        
        cancelb = new ImageIcon("images/cancelb.gif");
        cancely = new ImageIcon("images/cancely.gif");
        cancelw = new ImageIcon("images/cancelw.gif");
        
        restoreb = new ImageIcon("images/defaultb.gif");
        restorey = new ImageIcon("images/defaulty.gif");
        restorew = new ImageIcon("images/defaultw.gif");
        
        // creating labels, text fields and check boxes
        keep = new JLabel(keepb);
        cancel = new JLabel(cancelb);
        restore = new JLabel(restoreb);
        
        dummy = new JLabel(new ImageIcon("images/dummy.gif"));
        
        title = new JLabel(new ImageIcon("images/operators/title.gif"));
        
        frequency = new JLabel(new ImageIcon("images/operators/frequency.gif"));
        
        settings = new JLabel(new ImageIcon("images/operators/settings.gif"));
        dynamic = new JLabel(new ImageIcon("images/operators/dynamic.gif"));
        
        maximum = new JLabel(new ImageIcon("images/operators/maximum.gif"));
        minimum = new JLabel(new ImageIcon("images/operators/minimum.gif"));
        interval = new JLabel(new ImageIcon("images/operators/interval.gif"));
        
        BLM = new JLabel(new ImageIcon("images/GAPfBLM.gif"));
        TXS = new JLabel(new ImageIcon("images/GAPfTXS.gif"));
        STS = new JLabel(new ImageIcon("images/GAPfSTS.gif"));
        NNI = new JLabel(new ImageIcon("images/GAPfNNI.gif"));
        SPR = new JLabel(new ImageIcon("images/GAPfSPR.gif"));
        RCM = new JLabel(new ImageIcon("images/GAPfRCM.gif"));
        
        // The fields start from the current param values, and nothing is written back to param
        // until keepSettings runs.
        BLMT = new JTextField(""+param.pBLM);
        TXST = new JTextField(""+param.pTXS);
        STST = new JTextField(""+param.pSTS);
        NNIT = new JTextField(""+param.pNNI);
        SPRT = new JTextField(""+param.pSPR);
        RCMT = new JTextField(""+param.pRCM);
        
        intervalT = new JTextField(""+param.opUpdateFreq);
        maximumT = new JTextField(""+param.maxOpFreq);
        minimumT = new JTextField(""+param.minOpFreq);
        
        BLMd = new JCheckBox( );
        BLMd.setBackground(gSettings.bgc2);
        // A box starts ticked only if its operator may change and opConst is false, so with
        // opConst true every box starts unticked.
        BLMd.setSelected(param.allowChange[1] && !param.opConst);
        
        TXSd = new JCheckBox( );
        TXSd.setBackground(gSettings.bgc2);
        TXSd.setSelected(param.allowChange[2] && !param.opConst);
        
        SPRd = new JCheckBox( );
        SPRd.setBackground(gSettings.bgc2);
        SPRd.setSelected(param.allowChange[3] && !param.opConst);
        
        STSd = new JCheckBox( );
        STSd.setBackground(gSettings.bgc2);
        STSd.setSelected(param.allowChange[4] && !param.opConst);
        
        NNId = new JCheckBox( );
        NNId.setBackground(gSettings.bgc2);
        NNId.setSelected(param.allowChange[5] && !param.opConst);
        
        RCMd = new JCheckBox( );
        RCMd.setBackground(gSettings.bgc2);
        RCMd.setSelected(param.allowChange[6] && !param.opConst);
        
        // setting up the layout of the GUI, adding each component
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,10,0);
        gbc.gridwidth = 3;
        gbl.setConstraints(title, gbc);
        
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,0,0);
        
        // BLM is fixed at row 2 because row 1 holds the headings. With gridy RELATIVE (-1), each
        // later component goes below the last one already in its column, so the panel.add order
        // sets the rows.
        gbc.gridy = 2;
        gbl.setConstraints(BLM, gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbl.setConstraints(SPR, gbc);
        gbl.setConstraints(NNI, gbc);
        gbl.setConstraints(TXS, gbc);
        gbl.setConstraints(STS, gbc);
        gbl.setConstraints(RCM, gbc);
        
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbl.setConstraints(frequency, gbc);
        
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,10,0,10);
        gbl.setConstraints(BLMT, gbc);
        gbl.setConstraints(SPRT, gbc);
        gbl.setConstraints(NNIT, gbc);
        gbl.setConstraints(TXST, gbc);
        gbl.setConstraints(STST, gbc);
        gbl.setConstraints(RCMT, gbc);
        // dummy fills row 8 beside the settings heading, so intervalT, minimumT and maximumT line
        // up with their labels in rows 9 to 11.
        gbl.setConstraints(dummy, gbc);
        gbl.setConstraints(intervalT, gbc);
        gbl.setConstraints(minimumT, gbc);
        gbl.setConstraints(maximumT, gbc);
        
        gbc.gridy = 1;
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,0,0,0);
        gbl.setConstraints(dynamic, gbc);
        
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbl.setConstraints(BLMd, gbc);
        gbl.setConstraints(SPRd, gbc);
        gbl.setConstraints(NNId, gbc);
        gbl.setConstraints(TXSd, gbc);
        gbl.setConstraints(STSd, gbc);
        gbl.setConstraints(RCMd, gbc);
        
        // gridy is still RELATIVE here, so these labels continue column 0 below RCM.
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,0,0,0);
        gbl.setConstraints(settings, gbc);
        
        gbc.insets = new Insets(0,15,0,0);
        gbl.setConstraints(interval, gbc);
        gbl.setConstraints(minimum, gbc);
        gbl.setConstraints(maximum, gbc);
        
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(10,0,0,0);
        // gridwidth 3 with a RELATIVE row puts the buttons below all three columns.
        gbl.setConstraints(buttonPanel, gbc);
        buttonPanel.add(keep);
        buttonPanel.add(cancel);
        
        panel.setLayout(gbl);
        
        // The add order within each column decides the row order.
        panel.add(title);
        panel.add(BLM);
        panel.add(SPR);
        panel.add(NNI);
        panel.add(TXS);
        panel.add(STS);
        panel.add(RCM);
        
        panel.add(frequency);
        panel.add(BLMT);
        panel.add(SPRT);
        panel.add(NNIT);
        panel.add(TXST);
        panel.add(STST);
        panel.add(RCMT);
        panel.add(dummy);
        panel.add(intervalT);
        panel.add(minimumT);
        panel.add(maximumT);
                
        panel.add(dynamic);
        panel.add(BLMd);
        panel.add(SPRd);
        panel.add(NNId);
        panel.add(TXSd);
        panel.add(STSd);
        panel.add(RCMd);
        
        panel.add(settings);
        panel.add(interval);
        panel.add(minimum);
        panel.add(maximum);
        
        // When a control window exists the keep and cancel buttons are not shown, so only an
        // external call to keepSettings stores the edits.
        if (gMain.controlWindow == null) panel.add(buttonPanel);
        // gMain.operatorsWindow must already exist before showWindow is called.
        gMain.operatorsWindow.getContentPane().add(panel);
        // setting up operators window
        gMain.operatorsWindow.setLocation(100,125);
        gMain.operatorsWindow.setResizable(true);
        gMain.operatorsWindow.setTitle("GA Operator Settings");
        
        // making the window show
        gMain.operatorsWindow.pack( );
        gMain.operatorsWindow.setSize(gMain.operatorsWindow.getWidth()+20, gMain.operatorsWindow.getHeight()+20);
        gMain.operatorsWindow.setVisible(true);
        
        // adding a mouse listener to the keep button which keeps
        // the settings and closes the window
        keep.addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent e){ keep.setIcon(keepw); }

            @Override
            public void mouseEntered(MouseEvent e){keep.setIcon(keepy); }

            @Override
            public void mouseExited(MouseEvent e){ keep.setIcon(keepb); }

            // Swing sends the release to the label that received the press, so pressing here,
            // dragging off and releasing still keeps the settings.
            @Override
            public void mouseReleased(MouseEvent e){
                keep.setIcon(keepy);

                // keepSettings must run before makeAllNull, because it reads the fields and boxes
                // that makeAllNull clears. A field that fails to parse keeps the window open.
                if (!keepSettings( )) return;
                makeAllNull( );

                System.gc( );

                gMain.operatorsWindow.dispose( );
                gMain.operatorsWindow = null;
            }
        });
        
        // adding a mouse listener to the restore button, which only
        // changes its icon
        restore.addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent e){ restore.setIcon(restorew); }

            @Override
            public void mouseEntered(MouseEvent e){restore.setIcon(restorey); }

            @Override
            public void mouseExited(MouseEvent e){ restore.setIcon(restoreb); }

            @Override
            public void mouseReleased(MouseEvent e){
                restore.setIcon(restorey);
            }
        });
        
        // adding a mouse listener to the cancel button 
        // which disposes of the window
        cancel.addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent e){ cancel.setIcon(cancelw); }

            @Override
            public void mouseEntered(MouseEvent e){cancel.setIcon(cancely); }

            @Override
            public void mouseExited(MouseEvent e){ cancel.setIcon(cancelb); }

            @Override
            public void mouseReleased(MouseEvent e){
                cancel.setIcon(cancely);
                // Cancel leaves param untouched.
                makeAllNull( );
                System.gc( );

                gMain.operatorsWindow.dispose( );
                gMain.operatorsWindow = null;
            }
        });
        
        // defining the window listener
        WindowListener wl = new WindowAdapter( ){
            @Override
            public void windowClosing(WindowEvent e){
                // Closing from the title bar discards the edits in the same way as cancel.
                makeAllNull( );
                System.gc( );
                ((Window) e.getSource( )).dispose( );
                gMain.operatorsWindow = null;
            }
        };
        gMain.operatorsWindow.addWindowListener(wl);
    }
    
    // removes references to the components to allow the garbage collector to delete them
    static void makeAllNull ( ){
        buttonPanel = null;
        panel = null;
        dummy = null;
        cancel = keep = restore = null;
        
        dynamic = frequency = title = null;
        
        interval = maximum = minimum = settings = null;
        
        RCM = STS = NNI = SPR = TXS = BLM = null;
        STST = NNIT = SPRT = TXST = BLMT = RCMT = null;
        maximumT = minimumT = intervalT = null;
        
        RCMd = STSd = NNId = SPRd = TXSd = BLMd = null;
        
        keepy = keepw = keepb = null;
        cancely = cancelw = cancelb = null;
        restorey = restorew = restoreb = null;
    }
    
    // takes the change options, the operator frequencies, the update
    // interval and the frequency limits and stores them in param.
    // an invalid number stores nothing and returns false.
    static boolean keepSettings ( ){
        // Every field is parsed before any is stored. For example, BLM "0.2" with SPR "x" leaves
        // every number and box as it was.
        double pBLM, pSPR, pNNI, pTXS, pSTS, pRCM, minOpFreq, maxOpFreq;
        int opUpdateFreq;
        try{
            pBLM = Double.valueOf(BLMT.getText( ));
            pSPR = Double.valueOf(SPRT.getText( ));
            pNNI = Double.valueOf(NNIT.getText( ));
            pTXS = Double.valueOf(TXST.getText( ));
            pSTS = Double.valueOf(STST.getText( ));
            pRCM = Double.valueOf(RCMT.getText( ));
            
            // This value is parsed as an int, so "10.0" or "10 " fails too.
            opUpdateFreq = Integer.valueOf(intervalT.getText( ));
            
            // Values are stored as entered, with no range or ordering check between minimum and
            // maximum.
            minOpFreq = Double.valueOf(minimumT.getText( ));
            maxOpFreq = Double.valueOf(maximumT.getText( ));
        } catch (Exception e){
            gLog.logT.append("GA Operator settings not modified: invalid number.\n");
            return false;
        }
        param.pBLM = pBLM;
        param.pSPR = pSPR;
        param.pNNI = pNNI;
        param.pTXS = pTXS;
        param.pSTS = pSTS;
        param.pRCM = pRCM;
        param.opUpdateFreq = opUpdateFreq;
        param.minOpFreq = minOpFreq;
        param.maxOpFreq = maxOpFreq;
        
            // opConst is true only when every box is unticked.
            if (!BLMd.isSelected() && !SPRd.isSelected() && !NNId.isSelected()
            && !TXSd.isSelected() && !STSd.isSelected() && !RCMd.isSelected()){
                param.opConst = true;
            } else param.opConst = false;
            
            // The index order (BLM 1, TXS 2, SPR 3, STS 4, NNI 5, RCM 6) differs from the
            // on-screen row order, and it must match the indices used to set the boxes in
            // showWindow. Index 0 is not written here.
            param.allowChange[1] = BLMd.isSelected( );
            param.allowChange[2] = TXSd.isSelected( );
            param.allowChange[3] = SPRd.isSelected( );
            param.allowChange[4] = STSd.isSelected( );
            param.allowChange[5] = NNId.isSelected( );
            param.allowChange[6] = RCMd.isSelected( );
            return true;
    }
    
}
