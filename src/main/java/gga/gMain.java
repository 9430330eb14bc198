/*
 * Builds the main window of a Swing desktop application as a wide, short frame holding a menu bar
 * with a progress bar, and routes each menu choice to a separate window class. main calls
 * initializeAll first to create and nest every menu component, then jbInit to attach one listener
 * per item. jbInit dereferences those items, so the order cannot be swapped. Most listeners share
 * state through the static window fields: some use a null field as a guard against opening a
 * second copy, some clear it again right after showWindow, and some replace or toggle an existing
 * window.
 */
package gga;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;

/**
 * The JFrame subclass is only instantiated once, in main, as the top-level frame. All menus,
 * windows and handlers are static, so any class in the package can reach them through gMain.
 */
public class gMain extends JFrame
{
  /**
   * Window references start null and are filled by the menu handlers. A null value is what lets
   * the guarded handlers create a window, so a field that stays set blocks later opens through
   * that handler.
   */
  static gLoadInput       loadInputWindow       = null;
  static gLoadTree        loadTreeWindow        = null;
  static gSaveAll         saveAllWindow         = null;
  static gSaveLog         saveLogWindow         = null;
  static gSaveTrees       saveTreesWindow       = null;
  static gDataEdit        dataEditWindow        = null;
  static gSaveInput       saveInputWindow       = null;
  static gSites           sitesWindow           = null;
  static gSequences       sequencesWindow       = null;
  static gLikelihood      likelihoodWindow      = null;
  static gRate            rateWindow            = null;
  static gKappa           kappaWindow           = null;
  static gBranch          branchWindow          = null;
  static gPopulation      populationWindow      = null;
  static gLarge           largeWindow           = null;
  static gStarting        startingWindow        = null;
  static gOperators       operatorsWindow       = null;
  static gSelection       selectionWindow       = null;
  static gStopping        stoppingWindow        = null;
  static gDisplay         displayWindow         = null;
  static gConPrune        conPruneWindow        = null;
  static gRatchet         ratchetWindow         = null;
  static gRun             runWindow             = null;
  static gRoot            rootWindow            = null;
  /**
   * The log and tree windows are built eagerly at class load, unlike the others, so main can show
   * the log and prepare the tree window before any menu is used.
   */
  static gLog             logWindow             = new gLog();
  static gTree            treeWindow            = new gTree();           
  /**
   * Assigned in initializeAll and then replaced by a new instance on every Help > About click.
   */
  static gAbout           aboutWindow;
  static gControl         controlWindow;          
  
  /**
   * The progress bar and label are shared statics, so other code can update progress without a
   * reference to the frame. The label's run of spaces gives it width in the menu bar before any
   * text is set.
   */
  static JProgressBar     prog                  = new JProgressBar();
  static JLabel           progLabel             = new JLabel("                                                ");
  
  /**
   * All menu fields stay null until initializeAll runs. The extra indentation of the declarations
   * mirrors the nesting built there.
   */
  static JMenuBar    jMenuBar1;
  static JMenu       fileMenu;
  static JMenu         loadMenu;
  static JMenu         saveMenu;
  static JMenuItem       loadInputMenu;
  static JMenuItem       loadTreeMenu;
  static JMenuItem       saveAllMenu;
  static JMenuItem       saveLogMenu;
  static JMenuItem       saveTreesMenu;
  static JMenuItem       exitMenu;
  static JMenu       inputMenu;
  static JMenu         excludeMenu;
  static JMenuItem       editMenu;
  static JMenuItem       sitesMenu;
  static JMenuItem       sequencesMenu;
  static JMenu       criteriaMenu;
  static JMenu         likelihoodMenu;
  static JMenuItem       modelMenu;
  static JMenuItem       rateMenu;
  static JMenuItem         kappaMenu;
  static JMenuItem         branchMenu;
  static JMenuItem         largeMenu;
  static JMenu       parametersMenu;
  static JMenuItem       controlMenu;
  static JMenuItem       populationMenu;
  static JMenuItem       startingMenu;
  static JMenuItem       operatorsMenu;
  static JMenuItem       selectionMenu;
  static JMenuItem       stoppingMenu;
  static JMenuItem       displayMenu;
  static JMenuItem       conPruneMenu;
  static JMenuItem       ratchetMenu;
  static JMenu       searchMenu;
  static JMenuItem       NJMenu;
  static JMenuItem       runMenu;
  static JMenu       visualizeMenu;
  static JMenuItem       rootMenu;
  static JMenuItem       logMenu;
  static JMenuItem       treeMenu;
  static JMenu       helpMenu;
  static JMenuItem       aboutMenu;

  /**
   * Left empty because all setup is done by the static methods that main calls.
   */
  gMain()
  {
  }

  public static void main(String[] args)
  {
    gMain f = new gMain();
    // initializeAll must run before jbInit, or every addActionListener call in jbInit would throw
    // a NullPointerException on a still-null menu item.
    initializeAll();
    jbInit();
    // The menu bar goes into the content pane as an ordinary component rather than through
    // setJMenuBar. With the 800 by 50 size, the frame is little more than the bar itself.
    f.getContentPane().add(jMenuBar1);
    f.setSize(new Dimension(800,50));
    f.setTitle("metaPIGA 1.0");
    f.setResizable(true);
    f.setVisible(true);
    // The log window starts visible. The tree window is set up but hidden until Visualize > Trees
    // toggles it on.
    gLog.showWindow(logWindow);
    logWindow.setVisible(true);
    gTree.showWindow(treeWindow);
    treeWindow.setVisible(false);
    // Closing the main frame disposes it and then ends the whole JVM, which also closes every
    // other window the application opened.
    WindowListener wl = new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        ((Window)e.getSource()).dispose();
        System.exit(0);
      }
    };
    f.addWindowListener(wl);

    // At startup the user is immediately taken to the input loader, with the same -1 argument that
    // File > Load > Input passes.
    loadInputWindow = new gLoadInput();
    gLoadInput.showWindow(-1);
  }
  
  

  /**
   * Attaches one listener to each menu item. Behaviour falls into four patterns: a fresh window on
   * every click, a null-guarded single instance, dispose-and-recreate, and a visibility toggle.
   */
  static void jbInit()
  {

    loadInputMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The field is set and then cleared around showWindow, so each click builds a new loader
        // and the field holds it only while showWindow is running.
        loadInputWindow = new gLoadInput();
        gLoadInput.showWindow(-1);
        loadInputWindow = null;
      }
    });

    loadTreeMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The guard can only be false while an earlier call is still inside showWindow, because
        // the handler resets the field to null as soon as showWindow returns.
        if (loadTreeWindow == null)
        {
          loadTreeWindow = new gLoadTree();
          loadTreeWindow.showWindow();
          loadTreeWindow = null;
        }
      }
    });

    saveAllMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (saveAllWindow == null)
        {
          saveAllWindow = new gSaveAll();
          saveAllWindow.showWindow();
          saveAllWindow = null;
        }
      }
    });

    saveLogMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (saveLogWindow == null)
        {
          saveLogWindow = new gSaveLog();
          saveLogWindow.showWindow();
          saveLogWindow = null;
        }
      }
    });

    saveTreesMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (saveTreesWindow == null)
        {
          saveTreesWindow = new gSaveTrees();
          saveTreesWindow.showWindow();
          saveTreesWindow = null;
        }
      }
    });

    exitMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.exit(0);
      }
    });

    editMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // This handler never sets dataEditWindow back to null. After the first click, later clicks
        // do nothing here unless the field is cleared somewhere else. The settings handlers below
        // all follow this same pattern.
        if (dataEditWindow == null)
        {
          dataEditWindow = new gDataEdit();
          dataEditWindow.showWindow();
        }
      }
    });

    sitesMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (sitesWindow == null)
        {
          sitesWindow = new gSites();
          sitesWindow.showWindow();
        }
      }
    });

    sequencesMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (sequencesWindow == null)
        {
          sequencesWindow = new gSequences();
          sequencesWindow.showWindow();
        }
      }
    });

    modelMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (likelihoodWindow == null)
        {
          likelihoodWindow = new gLikelihood();
          likelihoodWindow.showWindow();
        }
      }
    });

    rateMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (rateWindow == null)
        {
          rateWindow = new gRate();
          rateWindow.showWindow();
        }
      }
    });

    kappaMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (kappaWindow == null)
        {
          kappaWindow = new gKappa();
          kappaWindow.showWindow();
        }
      }
    });

    branchMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (branchWindow == null)
        {
          branchWindow = new gBranch();
          branchWindow.showWindow();
        }
      }
    });

    largeMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (largeWindow == null)
        {
          largeWindow = new gLarge();
          largeWindow.showWindow();
        }
      }
    });

    populationMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (populationWindow == null)
        {
          populationWindow = new gPopulation();
          populationWindow.showWindow();
        }
      }
    });

    startingMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (startingWindow == null)
        {
          startingWindow = new gStarting();
          startingWindow.showWindow();
        }
      }
    });

    operatorsMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (operatorsWindow == null)
        {
          operatorsWindow = new gOperators();
          operatorsWindow.showWindow();
        }
      }
    });

    selectionMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (selectionWindow == null)
        {
          selectionWindow = new gSelection();
          selectionWindow.showWindow();
        }
      }
    });

    stoppingMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (stoppingWindow == null)
        {
          stoppingWindow = new gStopping();
          stoppingWindow.showWindow();
        }
      }
    });

    displayMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (displayWindow == null)
        {
          displayWindow = new gDisplay();
          displayWindow.showWindow();
        }
      }
    });

    conPruneMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (conPruneWindow == null)
        {
          conPruneWindow = new gConPrune();
          conPruneWindow.showWindow();
        }
      }
    });

    ratchetMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (ratchetWindow == null)
        {
          ratchetWindow = new gRatchet();
          ratchetWindow.showWindow();
        }
      }
    });

    NJMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // If no input file has been chosen yet, the loader opens first with argument 6.
        // storeNJtree is called afterwards in either case, even if the user picks no file.
        if (gLoadInput.selectedFile == null)
        {
          loadInputWindow = new gLoadInput();
          gLoadInput.showWindow(6);
        }
        NJ.storeNJtree();
      }
    });

    runMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Adjusts parameters just before a run. With numbPops of 1, conPrune is forced off. With
        // stopCase 1 and pBLM exactly 1.0, stopCase becomes 2. Any other combination is left
        // unchanged.
        if (param.numbPops < 2)
            param.conPrune = false;
        if (param.stopCase == 1 && param.pBLM == 1.0)
          param.stopCase = 2;
        // No guard here, so each Run click creates and shows another gRun window and overwrites
        // the stored reference.
        runWindow  = new gRun();
        runWindow.showWindow();
      }
    });

    rootMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Any existing root window is disposed before a new one is built, so this handler leaves
        // at most one root window open and each one reflects the state at the moment of the click.
        if (rootWindow != null)
        {
          rootWindow.dispose();
          rootWindow = null;
        }
        rootWindow = new gRoot();      
        rootWindow.showWindow(rootWindow, false);
      }
    });

    treeMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Recreates the tree window only if the field has been cleared. The field starts non-null,
        // so normally this click just flips the visibility of the same window.
        if (treeWindow == null)
        {
          treeWindow = new gTree();
          treeWindow.showWindow(treeWindow);
        }
        if (treeWindow.isVisible())
          treeWindow.setVisible(false);
        else
        {
          treeWindow.setVisible(true);
          // When the window is shown, the three info labels are refreshed from the current tree's
          // rank, score and info, each turned into text by concatenation with an empty string. A
          // null currmt leaves the labels as they were.
          if (gTree.currmt != null)
          {
            gTree.infoL.setText("" + gTree.currmt.rank);
            gTree.infoC.setText("" + gTree.currmt.score);
            gTree.infoR.setText("" + gTree.currmt.info);
          }
        }
      }
    });

    logMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Same toggle as the tree window: rebuild only if the reference was cleared, then flip
        // visibility. Hiding keeps the window and its contents for the next show.
        if (logWindow == null)
        {
          logWindow = new gLog();
          logWindow.showWindow(logWindow);
        }
        if (logWindow.isVisible())
          logWindow.setVisible(false);
        else
        {
          logWindow.setVisible(true);
        }
      }
    });

    aboutMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Each click builds and shows a new About window, replacing the instance created in
        // initializeAll.
        aboutWindow = new gAbout();
        aboutWindow.showWindow();
      }
    });

    controlMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Like About, there is no guard, so each click creates another Controls window.
        controlWindow  = new gControl();
        controlWindow.showWindow();
      }
    });

  }

  /**
   * Creates every menu and item, then nests them into the bar in display order: File, Input,
   * Criteria, Settings, Search, Visualize, Help. Items appear in each menu in the order they are
   * added, so reordering the add calls reorders the menus.
   */
  static void initializeAll()
  {
    aboutWindow = new gAbout();
    jMenuBar1         = new JMenuBar();
    fileMenu          = new JMenu("File");
    loadMenu          = new JMenu("Load");
    saveMenu          = new JMenu("Save");
    inputMenu         = new JMenu("Input");
    excludeMenu       = new JMenu("Exclude");
    criteriaMenu      = new JMenu("Criteria");
    likelihoodMenu    = new JMenu("Likelihood");
    parametersMenu    = new JMenu("Settings");
    searchMenu        = new JMenu("Search");
    visualizeMenu     = new JMenu("Visualize");
    helpMenu          = new JMenu("Help");
    loadInputMenu          = new JMenuItem("Input");
    loadTreeMenu         = new JMenuItem("Tree");
    saveAllMenu         = new JMenuItem("All");
    saveLogMenu          = new JMenuItem("Log");
    saveTreesMenu         = new JMenuItem("Trees");
    exitMenu              = new JMenuItem("Exit");
    editMenu              = new JMenuItem("Edit");
    sitesMenu              = new JMenuItem("Sites");
    sequencesMenu            = new JMenuItem("Sequences");
    modelMenu          = new JMenuItem("Specify Model");
    rateMenu            = new JMenuItem("Rate Heterogeneity");
    kappaMenu           = new JMenuItem("Kappa");
    branchMenu           = new JMenuItem("BrL");
    largeMenu         = new JMenuItem("Large Datasets");
    controlMenu            = new JMenuItem("Controls");
    populationMenu         = new JMenuItem("Population");
    startingMenu   = new JMenuItem("Starting Trees");
    operatorsMenu         = new JMenuItem("Operators");
    selectionMenu         = new JMenuItem("Selection");
    stoppingMenu         = new JMenuItem("Stopping Case");
    displayMenu         = new JMenuItem("Display Options");
    conPruneMenu         = new JMenuItem("Consensus Pruning");
    ratchetMenu         = new JMenuItem("Ratchet");
    NJMenu              = new JMenuItem("Get NJ Tree");
    runMenu                 = new JMenuItem("Run");
    rootMenu              = new JMenuItem("Choose Root");
    logMenu              = new JMenuItem("Log");
    treeMenu              = new JMenuItem("Trees");
    aboutMenu             = new JMenuItem("About");

    jMenuBar1.add(fileMenu);
    fileMenu.add(loadMenu);
    loadMenu.add(loadInputMenu);
    loadMenu.add(loadTreeMenu);
    fileMenu.add(saveMenu);
    saveMenu.add(saveAllMenu);
    saveMenu.add(saveLogMenu);
    saveMenu.add(saveTreesMenu);
    fileMenu.add(exitMenu);

    jMenuBar1.add(inputMenu);
    inputMenu.add(editMenu);
    inputMenu.add(excludeMenu);
    excludeMenu.add(sitesMenu);
    excludeMenu.add(sequencesMenu);

    jMenuBar1.add(criteriaMenu);
    criteriaMenu.add(likelihoodMenu);
    likelihoodMenu.add(modelMenu);
    likelihoodMenu.add(rateMenu);
    likelihoodMenu.add(kappaMenu);
    likelihoodMenu.add(branchMenu);
    likelihoodMenu.add(largeMenu);

    jMenuBar1.add(parametersMenu);
    parametersMenu.add(controlMenu);
    parametersMenu.add(populationMenu);
    parametersMenu.add(startingMenu);
    parametersMenu.add(operatorsMenu);
    parametersMenu.add(selectionMenu);
    parametersMenu.add(stoppingMenu);
    parametersMenu.add(displayMenu);
    parametersMenu.add(conPruneMenu);
    parametersMenu.add(ratchetMenu);

    jMenuBar1.add(searchMenu);
    searchMenu.add(NJMenu);
    searchMenu.add(runMenu);

    jMenuBar1.add(visualizeMenu);
    visualizeMenu.add(logMenu);
    visualizeMenu.add(treeMenu);
    visualizeMenu.add(rootMenu);

    jMenuBar1.add(helpMenu);
    helpMenu.add(aboutMenu);
    
    // Caps the progress bar's size so the menu bar's layout cannot stretch it across the remaining
    // width. setStringPainted makes the "Ready" text show on the bar.
    prog.setMaximumSize(new Dimension(200, 25));
    prog.setString("Ready");
    prog.setStringPainted(true);
    // The label is added before the bar, so it sits to the bar's left, after the Help menu.
    jMenuBar1.add(progLabel);
    jMenuBar1.add(prog);

  }

}
