/*
 * Builds a window for editing display settings held in static fields of param and writes edits
 * back to them. showWindow creates fresh widgets from the current param values, positions them
 * with one reused GridBagConstraints, and shows gMain.displayWindow, which must already exist. It
 * then attaches mouse and window listeners. Confirm runs keepSettings before teardown, while
 * Cancel and closing the window skip it. Each of those three paths calls makeAllNull, disposes the
 * window and sets gMain.displayWindow to null.
 */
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class gDisplay extends JFrame
{
  /**
   * Created once when the class loads, so showWindow does not rebuild it and makeAllNull does not
   * clear it, unlike the other widget fields.
   */
  static JRadioButton debugButton = new JRadioButton("Debug Mode");
  static JPanel panel, buttonPanel;
  
  /**
   * The labels whose icons come from images/display are static images. keep, cancel, restore,
   * displayG and displayT get mouse listeners in showWindow.
   */
  static JLabel restore, keep, cancel, displayG, displayT, DO, Dlog, Dcha, Dgen, Dtim, Dtop, Dsco, Dopf, Dcna, Dcnd, Dcni;
  /**
   * Each button has three icons: the b icon at rest, the y icon while hovered and after release,
   * and the w icon while pressed. The displayG and displayT icon pairs instead separate the
   * enabled look (w) from the disabled look (b).
   */
  static ImageIcon keepb, keepw, keepy, cancelb, cancelw, cancely, restoreb, restorew, restorey, displayGb, displayGw, displayTb, displayTw;
  /**
   * Boxes ending in L mirror the param flags ending in L, and boxes ending in C mirror those
   * ending in C, pairwise by the same stem.
   */
  static JCheckBox DgenL, DtimL, DtopL, DscoL, DopfL, DcnaL, DcndL, DcniL, DgenC, DtimC, DtopC, DscoC, DopfC, DcnaC, DcndC, DcniC;
  /**
   * The intervals are kept as free text and only parsed back to integers in keepSettings.
   */
  static JTextField displayGT, displayTT;
  /**
   * Rebuilds every widget from param on each call, so unconfirmed edits from an earlier opening
   * never carry over. Requires gMain.displayWindow to be non-null, since it is filled, sized and
   * shown here.
   */
  static void showWindow()
  {     
    panel = new JPanel();
    panel.setBackground(gSettings.bgc2);
    
    buttonPanel = new JPanel();
    buttonPanel.setBackground(gSettings.bgc2); 
    
    
    DO = new JLabel(new ImageIcon("images/display/Title.gif"));
    Dlog = new JLabel(new ImageIcon("images/display/Log.gif"));
    Dcha = new JLabel(new ImageIcon("images/display/Chart.gif"));
    Dgen = new JLabel(new ImageIcon("images/display/Gen.gif"));
    Dtim = new JLabel(new ImageIcon("images/display/Time.gif"));
    Dtop = new JLabel(new ImageIcon("images/display/Tops.gif"));
    Dsco = new JLabel(new ImageIcon("images/display/Score.gif"));
    Dopf = new JLabel(new ImageIcon("images/display/OpFreqs.gif"));
    Dcna = new JLabel(new ImageIcon("images/display/ConAvg.gif"));
    Dcnd = new JLabel(new ImageIcon("images/display/ConSD.gif"));
    Dcni = new JLabel(new ImageIcon("images/display/ConInfo.gif"));

    //button initializations
    keepb = new ImageIcon("images/confirmb.gif");
    keepw = new ImageIcon("images/confirmw.gif");
    keepy = new ImageIcon("images/confirmy.gif");
    
    cancelb = new ImageIcon("images/cancelb.gif");
    cancely = new ImageIcon("images/cancely.gif");
    cancelw = new ImageIcon("images/cancelw.gif");
    
    restoreb = new ImageIcon("images/defaultb.gif");
    restorey = new ImageIcon("images/defaulty.gif");
    restorew = new ImageIcon("images/defaultw.gif");
    
    displayGw = new ImageIcon("images/display/displayGw.gif");
    displayGb = new ImageIcon("images/display/displayGb.gif"); 
    
    displayTw = new ImageIcon("images/display/displayTw.gif");
    displayTb = new ImageIcon("images/display/displayTb.gif");     
     
    keep = new JLabel(keepb);
    cancel = new JLabel(cancelb);
    restore = new JLabel(restoreb);
    displayG = new JLabel(displayGw);
    // The disabled icon matters because enabled versus disabled on displayG and displayT is the
    // mode choice that keepSettings later reads.
    displayG.setDisabledIcon(displayGb);
    displayT = new JLabel(displayTw);
    displayT.setDisabledIcon(displayTb);

    DgenL = new JCheckBox();
    DgenL.setBackground(gSettings.bgc2);
    DgenL.setSelected(param.displayGenL);

    DtimL = new JCheckBox();
    DtimL.setBackground(gSettings.bgc2);
    DtimL.setSelected(param.displayTimeL);

    DtopL = new JCheckBox();
    DtopL.setBackground(gSettings.bgc2);
    DtopL.setSelected(param.displayTopsL);
    
    DscoL = new JCheckBox();
    DscoL.setBackground(gSettings.bgc2);
    DscoL.setSelected(param.displayScoresL);
    
    DopfL = new JCheckBox();
    DopfL.setBackground(gSettings.bgc2);
    DopfL.setSelected(param.displayOpFreqsL);
    
    DcnaL = new JCheckBox();
    DcnaL.setBackground(gSettings.bgc2);
    DcnaL.setSelected(param.displayConAvgL);
    
    DcndL = new JCheckBox();
    DcndL.setBackground(gSettings.bgc2);
    DcndL.setSelected(param.displayConSDL);
    
    
    DcniL = new JCheckBox();
    DcniL.setBackground(gSettings.bgc2);
    DcniL.setSelected(param.displayConInfoL);

    DgenC = new JCheckBox();
    DgenC.setBackground(gSettings.bgc2);
    DgenC.setSelected(param.displayGenC);

    DtimC = new JCheckBox();
    DtimC.setBackground(gSettings.bgc2);
    DtimC.setSelected(param.displayTimeC);

    DtopC = new JCheckBox();
    DtopC.setBackground(gSettings.bgc2);
    DtopC.setSelected(param.displayTopsC);
    
    DscoC = new JCheckBox();
    DscoC.setBackground(gSettings.bgc2);
    DscoC.setSelected(param.displayScoresC);
    
    DopfC = new JCheckBox();
    DopfC.setBackground(gSettings.bgc2);
    DopfC.setSelected(param.displayOpFreqsC);
    
    DcnaC = new JCheckBox();
    DcnaC.setBackground(gSettings.bgc2);
    DcnaC.setSelected(param.displayConAvgC);
    
    DcndC = new JCheckBox();
    DcndC.setBackground(gSettings.bgc2);
    DcndC.setSelected(param.displayConSDC);
    
    DcniC = new JCheckBox();
    DcniC.setBackground(gSettings.bgc2);
    DcniC.setSelected(param.displayConInfoC);    
    
    
    displayGT = new JTextField("" + param.displayIntervalG);
    displayTT = new JTextField("" + param.displayIntervalT);
    
    // Exactly one mode pair starts enabled. For example, if param.displayG is true, the generation
    // label and field stay editable and the time pair is greyed out.
    if(param.displayG)//if generation based, time textfield disabled
    {
      displayTT.disable();
      displayT.disable();
    }
    else
    {
      displayGT.disable();
      displayG.disable();
    }
    
    
    
    //layout items
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    

    gbc.gridy = 0;
    
    // The title sits in row 0, spans all three columns and has a 10-pixel gap below it.
    gbc.insets = new Insets(0,0, 10,0);
    gbc.gridwidth = 3;
    gbl.setConstraints(DO,gbc);
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(0,0,0,0);
    // Column 0 starts at row 2, leaving row 1 for the column headers. From here on gridy is
    // RELATIVE, so each component lands below what is already in its column, following the order
    // of panel.add. This gives Dgen through Dcni rows 2 to 9, then displayG row 10 and displayT
    // row 11.
    gbc.gridy = 2;
    gbl.setConstraints(Dgen,gbc);
    gbc.gridy = gbc.RELATIVE;
    gbl.setConstraints(Dtim,gbc);
    gbl.setConstraints(Dtop,gbc);
    gbl.setConstraints(Dsco,gbc);
    gbl.setConstraints(Dopf,gbc);
    gbl.setConstraints(Dcna,gbc);
    gbl.setConstraints(Dcnd,gbc);
    gbl.setConstraints(Dcni,gbc);
    gbl.setConstraints(displayG, gbc);
    gbl.setConstraints(displayT, gbc);
    gbc.gridy = 1;
    
    gbc.gridx = 1;
    // Column 1 also uses RELATIVE, so the value 1 set just above is replaced. Dlog lands under the
    // title in row 1, DgenL to DcniL in rows 2 to 9.
    gbc.gridy = gbc.RELATIVE;
    gbl.setConstraints(Dlog,gbc);
    gbl.setConstraints(DgenL,gbc);
    gbl.setConstraints(DtimL,gbc);
    gbl.setConstraints(DtopL,gbc);
    gbl.setConstraints(DscoL,gbc);
    gbl.setConstraints(DopfL,gbc);
    gbl.setConstraints(DcnaL,gbc);
    gbl.setConstraints(DcndL,gbc);
    gbl.setConstraints(DcniL,gbc);

    gbc.gridy = 1;
    
    gbc.gridx = 2;
    gbc.gridy = gbc.RELATIVE;
    gbl.setConstraints(Dcha,gbc);
    gbl.setConstraints(DgenC,gbc);
    gbl.setConstraints(DtimC,gbc);
    gbl.setConstraints(DtopC,gbc);
    gbl.setConstraints(DscoC,gbc);
    gbl.setConstraints(DopfC,gbc);
    gbl.setConstraints(DcnaC,gbc);
    gbl.setConstraints(DcndC,gbc);
    gbl.setConstraints(DcniC,gbc);
    // The text fields go in column 1 below the last L box. displayGT takes row 10 and displayTT
    // row 11, lining up with displayG and displayT in column 0. HORIZONTAL fill stretches them to
    // the column width.
    gbc.gridx = 1;

    gbc.fill = gbc.HORIZONTAL;
    gbl.setConstraints(displayGT, gbc);
    gbc.gridx = 1;
    gbc.fill = gbc.HORIZONTAL;
    gbl.setConstraints(displayTT, gbc);
    
    gbl.setConstraints(debugButton, gbc);
    
    // Reset to a single-column origin spanning three columns with no fill, so the button row
    // centres below everything else (row 12 when it is added).
    gbc.gridx = 0;
    gbc.fill = gbc.NONE;
    gbc.gridwidth = 3;
    gbc.insets = new Insets(10,0,0,0);
    gbl.setConstraints(buttonPanel, gbc);
    buttonPanel.add(keep);
    buttonPanel.add(cancel);
    
    //add items to panel
    panel.setLayout(gbl);
    panel.add(DO);
    panel.add(Dgen);
    panel.add(Dtim);
    panel.add(Dtop);
    panel.add(Dsco);
    panel.add(Dopf);
    panel.add(Dcna);
    panel.add(Dcnd);
    panel.add(Dcni);
    
    panel.add(Dlog);
    panel.add(displayG);
    panel.add(displayT);
    
    panel.add(DgenL);
    panel.add(DtimL);
    panel.add(DtopL);    
    panel.add(DscoL);
    panel.add(DopfL);
    panel.add(DcnaL);
    panel.add(DcndL);
    panel.add(DcniL);
    
    panel.add(displayGT);
    panel.add(displayTT);

    // Confirm and Cancel are shown only when gMain.controlWindow is null. Otherwise this window
    // can only be closed, which keeps no edits.
    if(gMain.controlWindow == null) panel.add(buttonPanel);
    
    //display window
    gMain.displayWindow.getContentPane().add(panel);
    gMain.displayWindow.setLocation(100,125);
    gMain.displayWindow.setResizable(true);
    gMain.displayWindow.setTitle("Display Settings");
    gMain.displayWindow.pack();
    // Adds 20 pixels to each packed dimension as extra margin around the grid.
    gMain.displayWindow.setSize(gMain.displayWindow.getWidth() + 20, gMain.displayWindow.getHeight() + 20);
    gMain.displayWindow.setVisible(true);
    
    //add listeners
    displayG.addMouseListener(new MouseAdapter() 
    {

        // Acts like a radio choice: releasing on the disabled generation label switches the mode
        // to generation, enabling it and its field and disabling the time pair. Releasing on the
        // already enabled label changes nothing but the repaint.
        public void mouseReleased(MouseEvent e) 
        {
          if(!displayG.isEnabled())
          {
            displayG.enable();
            displayGT.enable();
            displayT.disable();
            displayTT.disable();
          }
          panel.updateUI();
        }

    });
    
    displayT.addMouseListener(new MouseAdapter() 
    {

        // Mirror of the generation handler, switching the mode to time.
        public void mouseReleased(MouseEvent e) 
        {
          if(!displayT.isEnabled())
          {
            displayT.enable();
            displayTT.enable();
            displayG.disable();
            displayGT.disable();
          }
          panel.updateUI();
        }

    });    
    
    keep.addMouseListener(new MouseAdapter() 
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

        // keepSettings must run before makeAllNull, because it reads the checkboxes and fields
        // that makeAllNull clears.
        public void mouseReleased(MouseEvent e) 
        {
          keep.setIcon(keepy);
          keepSettings();
          makeAllNull();
          System.gc();
          gMain.displayWindow.dispose();
          gMain.displayWindow = null;
        }
    });
    
    restore.addMouseListener(new MouseAdapter() 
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

        public void mouseReleased(MouseEvent e) 
        {
          restore.setIcon(restorey);
        }
    });
    
    cancel.addMouseListener(new MouseAdapter() 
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

        // Cancel leaves param untouched. It only drops the widgets and closes the window.
        public void mouseReleased(MouseEvent e) 
        {
          cancel.setIcon(cancely);
          makeAllNull();
          System.gc();
          gMain.displayWindow.dispose();
          gMain.displayWindow = null;
        }
    });    

    WindowListener wl = new WindowAdapter() //event listener to listen for windows exit
    {
       
      // Closing from the title bar follows the same path as Cancel, so edits are discarded.
      public void windowClosing(WindowEvent e) 
      {
        makeAllNull();
        System.gc();
        
        ((Window) e.getSource()).dispose();
        gMain.displayWindow = null;
      }
    };
    gMain.displayWindow.addWindowListener(wl);
  }  
  
  /**
   * Drops the static references to every widget and icon made by showWindow. buttonPanel and
   * debugButton are not among them. After this call keepSettings can no longer run until
   * showWindow is called again.
   */
  static void makeAllNull()
  {
    panel = null;
    cancel = null;
    keep = null;
    restore = null;
    restorey = null;
    restorew = null;
    restoreb = null;
    cancely = null;
    cancelw = null;
    cancelb = null;
    keepy = null;
    keepw = null;
    keepb = null;
    displayT = null;
    displayG = null;
    Dcni = null;
    Dcnd = null;
    Dcna = null;
    Dopf = null;
    Dsco = null;
    Dtop = null;
    Dtim = null;
    Dgen = null;
    DO = null;
    DcniL = null;
    DcndL = null;
    DcnaL = null;
    DopfL = null;
    DscoL = null;
    DtopL = null;
    DtimL = null;
    DgenL = null;
    DcniC = null;
    DcndC = null;
    DcnaC = null;
    DopfC = null;
    DscoC = null;
    DtopC = null;
    DtimC = null;
    DgenC = null;
    displayTT = null;
    displayGT = null;
    displayTb = null;
    displayTw = null;
    displayGb = null;
    displayGw = null;  
  }
  
  /**
   * Copies the state of all sixteen checkboxes straight into the matching param flags, then the
   * intervals, the mode and the overall display switch.
   */
  static void keepSettings()
  {
    param.displayGenL     =      DgenL.isSelected();    
    param.displayTimeL    =      DtimL.isSelected();     
    param.displayTopsL    =      DtopL.isSelected();  
    param.displayScoresL  =      DscoL.isSelected(); 
    param.displayOpFreqsL =      DopfL.isSelected(); 
    param.displayConAvgL  =      DcnaL.isSelected();    
    param.displayConSDL   =      DcndL.isSelected(); 
    param.displayConInfoL =      DcniL.isSelected();

    param.displayGenC     =      DgenC.isSelected();    
    param.displayTimeC    =      DtimC.isSelected();     
    param.displayTopsC    =      DtopC.isSelected();  
    param.displayScoresC  =      DscoC.isSelected(); 
    param.displayOpFreqsC =      DopfC.isSelected(); 
    param.displayConAvgC  =      DcnaC.isSelected();    
    param.displayConSDC   =      DcndC.isSelected(); 
    param.displayConInfoC =      DcniC.isSelected();
    
    // Text that is not an integer makes Integer.valueOf throw; the exception is swallowed, so the
    // old interval stays. For example, "25" stores 25, while "abc" or an empty field leaves
    // displayIntervalG unchanged.
    try{param.displayIntervalG = Integer.valueOf(displayGT.getText());} catch (Exception e){}
    try{param.displayIntervalT = Integer.valueOf(displayTT.getText());} catch (Exception e){}
    
    
    // The mode is taken from which label is enabled, not from any stored flag. The click handlers
    // keep exactly one of the two enabled.
    if(displayG.isEnabled()) param.displayG = true;
    else param.displayG = false;
    
    // param.display turns on if at least one L box is checked. The C boxes have no effect on it.
    // For example, with only DcnaL checked, display becomes true; with every L box clear it
    // becomes false.
    if(param.displayGenL || param.displayTimeL || param.displayTopsL || param.displayScoresL || param.displayOpFreqsL || param.displayConAvgL || param.displayConSDL || param.displayConInfoL) param.display = true;
    else param.display = false;
  }
  
  
	
}
