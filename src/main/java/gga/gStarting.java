/*
 * Builds the starting-tree settings window inside gMain.startingWindow and writes the chosen
 * option back to the static fields of param. showWindow loads the icons, enables the option labels
 * that match param, lays them out and attaches the listeners. The enabled state of each label is
 * the selection itself, and a disabled label shows its dimmed icon. Clicks on the option labels
 * change that state. The confirm label runs keepSettings and then makeAllNull, while cancel or
 * closing the window runs only makeAllNull. All widgets live in static fields, so a later
 * showWindow call overwrites the references of an earlier one.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class gStarting extends JFrame {

  /**
   * The static widgets are shared by showWindow, its listeners and keepSettings, and makeAllNull
   * clears them when the window goes away.
   */
  static JPanel panel, buttonPanel;
  static JLabel restore, keep, cancel, title, dummy, random, nj, jnjy, jnjn, nnj;
  /**
   * For keep, cancel and restore, the b, w and y icons are the resting, pressed and hover images.
   * For the option labels, w is the enabled image and b is the disabled image.
   */
  static ImageIcon keepb, keepw, keepy, cancelb, cancelw, cancely,
                   restoreb, restorew, restorey, randomw, randomb, njw, njb,
                   jnjyw, jnjyb, jnjnw, jnjnb, nnjw, nnjb;
  /**
   * jnjyT holds the proportion that goes with jnjy, and nnjT holds the noise that goes with nnj.
   * Each field is enabled and disabled together with its label.
   */
  static JTextField jnjyT, nnjT;


  /**
   * Expects gMain.startingWindow to be created before the call, because the content pane, size and
   * listeners are set on it directly.
   */
  static void showWindow() {

    //load panels
    panel = new JPanel();
    panel.setBackground(gSettings.bgc2);
    buttonPanel = new JPanel();
    buttonPanel.setBackground(gSettings.bgc2);

    //import button images
    keepb = new ImageIcon("images/confirmb.gif");
    keepw = new ImageIcon("images/confirmw.gif");
    keepy = new ImageIcon("images/confirmy.gif");
    cancelb = new ImageIcon("images/cancelb.gif");
    cancely = new ImageIcon("images/cancely.gif");
    cancelw = new ImageIcon("images/cancelw.gif");
    restoreb = new ImageIcon("images/defaultb.gif");
    restorey = new ImageIcon("images/defaulty.gif");
    restorew = new ImageIcon("images/defaultw.gif");
    randomw = new ImageIcon("images/starting/randomw.gif");
    randomb = new ImageIcon("images/starting/randomb.gif");
    njw = new ImageIcon("images/starting/njw.gif");
    njb = new ImageIcon("images/starting/njb.gif");
    jnjyw = new ImageIcon("images/starting/JNJYw.gif");
    jnjyb = new ImageIcon("images/starting/JNJYb.gif");
    jnjnw = new ImageIcon("images/starting/JNJNw.gif");
    jnjnb = new ImageIcon("images/starting/JNJNb.gif");
    nnjw = new ImageIcon("images/starting/NNJw.gif");
    nnjb = new ImageIcon("images/starting/NNJb.gif");


    keep = new JLabel(keepb);
    cancel = new JLabel(cancelb);
    restore = new JLabel(restoreb);
    dummy = new JLabel(new ImageIcon("images/dummy.gif"));
    title = new JLabel(new ImageIcon("images/starting/Title.gif"));

    random = new JLabel(randomw);
    random.setDisabledIcon(randomb);

    nj = new JLabel(njw);
    nj.setDisabledIcon(njb);

    jnjy = new JLabel(jnjyw);
    jnjy.setDisabledIcon(jnjyb);
    jnjn = new JLabel(jnjnw);
    jnjn.setDisabledIcon(jnjnb);
    nnj = new JLabel(nnjw);
    nnj.setDisabledIcon(nnjb);
    // The fields start with the current param values as text, so a JNJprop of 0.5 shows as "0.5".
    jnjyT = new JTextField(param.JNJprop+"");
    nnjT = new JTextField(param.NJnoise+"");


    // Only the labels matching param stay enabled. Random start leaves only random enabled.
    if (param.startingTree == 0) { // random start
      random.enable();
      nj.disable();
      jnjy.disable();
      jnjyT.disable();
      jnjn.disable();
      nnj.disable();
      nnjT.disable();
    } else { // NJ start
      // In this branch nnj and nnjT are the only widgets besides nj that are left enabled.
      if(param.AllowNNJ) { // noisy NJ
        random.disable();
        nj.enable();
        jnjn.disable();
        jnjy.disable();
        jnjyT.disable();
      } else
        if (param.JNJMethod == 0) {// not a JNJ-tree replicate
          random.disable();
          nj.enable();
          jnjy.disable();
          jnjyT.disable();
          nnj.disable();
          nnjT.disable();
        } else {// a JNJ-tree replicate
          random.disable();
          nj.enable();
          jnjn.disable();
          nnj.disable();
          nnjT.disable();
        }
    }

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.insets = new Insets(0,0,0,0);
    gbc.gridwidth = 3;
    gbl.setConstraints(title, gbc);

    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(0,0,0,0);
    // With RELATIVE rows, random, nj, jnjy, jnjn and nnj stack down column 0 in the order they are
    // added: rows 1 to 5 under the title.
    gbc.gridy = GridBagConstraints.RELATIVE;
    // random and nj get a 5-pixel top gap. jnjy, jnjn and nnj sit directly under nj with no gap.
    gbc.insets = new Insets(5,0,0,0);
    gbl.setConstraints(random, gbc);
    gbc.insets = new Insets(5,0,0,0);
    gbl.setConstraints(nj, gbc);
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(jnjy, gbc);
    gbl.setConstraints(jnjn, gbc);
    gbl.setConstraints(nnj, gbc);

    // dummy takes column 1 of row 1, beside random.
    gbc.gridy = 1;
    gbc.gridx = 1;
    gbl.setConstraints(dummy, gbc);


    // Row 3 puts jnjyT beside jnjy, and row 5 below puts nnjT beside nnj.
    gbc.gridy = 3;
    gbc.gridx = 1;
    // The field stretches to the column width, until NONE below resets it.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(jnjyT, gbc);

    gbc.gridy = 5;
    gbl.setConstraints(nnjT, gbc);

    // The button panel spans all three columns on the next free row below the options, with a
    // 10-pixel top gap.
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 3;
    gbc.insets = new Insets(10,0,0,0);
    gbl.setConstraints(buttonPanel, gbc);
    buttonPanel.add(keep);
    buttonPanel.add(cancel);


    panel.setLayout(gbl);
    panel.add(title);
    panel.add(random);
    panel.add(nj);
    panel.add(jnjy);
    panel.add(jnjn);
    panel.add(nnj);
    panel.add(dummy);
    panel.add(jnjyT);
    panel.add(nnjT);
    // The confirm and cancel buttons appear only when gMain.controlWindow is null. Otherwise the
    // window can still be closed through its title bar, which discards changes.
    if (gMain.controlWindow == null) panel.add(buttonPanel);
    gMain.startingWindow.getContentPane().add(panel);

    gMain.startingWindow.setLocation(100, 125);
    gMain.startingWindow.setResizable(true);
    gMain.startingWindow.setTitle("Starting Trees Settings");
    gMain.startingWindow.pack();
    // After pack, the window grows by 20 pixels in each direction, so a packed 300 by 200 window
    // becomes 320 by 220.
    gMain.startingWindow.setSize(gMain.startingWindow.getWidth()+20, gMain.startingWindow.getHeight()+20);
    gMain.startingWindow.setVisible(true);

    //Start listening for events.
    keep.addMouseListener(new MouseAdapter() {
      // Hovering shows the y icon, pressing shows w, releasing returns to y and leaving returns to
      // b.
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
        // Must run before makeAllNull, because keepSettings reads the labels' enabled state. A
        // field that fails to parse keeps the window open.
        if (!keepSettings()) return;
        makeAllNull();
        System.gc();
        gMain.startingWindow.dispose();
        gMain.startingWindow = null;
      }
    });//end keep listener

    restore.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        restore.setIcon(restorew);
      }
      public void mouseEntered(MouseEvent e) {
        restore.setIcon(restorey);
      }
      public void mouseExited(MouseEvent e) {
        restore.setIcon(restoreb);
      }
      public void mouseReleased(MouseEvent e) {
        restore.setIcon(restorey);
      }
    });//end restore listener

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
        // Cancel skips keepSettings, so param keeps its values from before the window opened.
        makeAllNull();
        System.gc();
        gMain.startingWindow.dispose();
        gMain.startingWindow = null;
     }
    });//end cancel listener

    WindowListener wl = new WindowAdapter() {
      // Closing the window has the same effect as cancel.
      public void windowClosing(WindowEvent e) {
        makeAllNull();
        System.gc();
        ((Window)e.getSource()).dispose();
        gMain.startingWindow = null;
      }
    };
    gMain.startingWindow.addWindowListener(wl);


    random.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // A press on an already enabled label changes nothing but still refreshes the panel.
        // Choosing random disables every other label and both fields.
        if (!random.isEnabled()) {
          random.enable();
          nj.disable();
          jnjy.disable();
          jnjyT.disable();
          jnjn.disable();
          nnj.disable();
          nnjT.disable();
        }
        panel.updateUI();
      }
    });

    nj.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Reopening NJ from random start restores the sub-option from param, not from the fields.
        // A positive NJnoise selects noisy NJ; otherwise JNJMethod 0 selects jnjn and 1 selects
        // jnjy with its field.
        if (!nj.isEnabled()) {
          random.disable();
          nj.enable();
          if (param.NJnoise > 0) {
            nnj.enable();
            nnjT.enable();
          }
          else {
            // For a JNJMethod other than 0 or 1, no sub-option becomes enabled, so keepSettings
            // would store noisy NJ.
            switch (param.JNJMethod) {
              case 0: jnjy.disable();
                      jnjyT.disable();
                      jnjn.enable();
                      break;
              case 1: jnjy.enable();
                      jnjyT.enable();
                      jnjn.disable();
                      break;
            }
          }
        }
        panel.updateUI();
      }
    });

    jnjy.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Each sub-option also enables nj, because keepSettings checks the sub-options only when
        // nj is enabled.
        if (!jnjy.isEnabled()) {
          random.disable();
          nnj.disable();
          nnjT.disable();
          nj.enable();
          jnjy.enable();
          jnjyT.enable();
          jnjn.disable();
        }
        panel.updateUI();
      }
    });

    jnjn.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (!jnjn.isEnabled()) {
          random.disable();
          nnj.disable();
          nnjT.disable();
          nj.enable();
          jnjy.disable();
          jnjyT.disable();
          jnjn.enable();

        }
        panel.updateUI();
      }
    });

    nnj.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Choosing nnj also enables its noise field and disables the jnjy and jnjn choices.
        if (!nnj.isEnabled()) {
          random.disable();
          nnj.enable();
          nnjT.enable();
          nj.enable();
          jnjy.disable();
          jnjyT.disable();
          jnjn.disable();
        }
        panel.updateUI();
      }
    });

  } // end main initialization method



  /**
   * Clears all static widget and icon references, so the next showWindow builds everything again
   * from param.
   */
  static void makeAllNull() {
    buttonPanel = null;
    panel = null;
    dummy = null;
    title = null;
    cancel = null;
    keep = null;
    restore = null;
    nj = null;
    random = null;
    nnj = null;
    jnjn = null;
    jnjy = null;
    restorey = null;
    restorew = null;
    restoreb = null;
    cancely = null;
    cancelw = null;
    cancelb = null;
    keepy = null;
    keepw = null;
    keepb = null;
    njb = null;
    njw = null;
    randomb = null;
    randomw = null;
    nnjb = null;
    nnjw = null;
    jnjnb = null;
    jnjnw = null;
    jnjyb = null;
    jnjyw = null;
    nnjT = null;
    jnjyT = null;
  }

  /**
   * Writes the selection back to param. The checks run in order random, then jnjy, then jnjn. If
   * nothing else matches, the choice is noisy NJ, and that also covers nj being on with no
   * sub-option enabled. If neither random nor nj is enabled, param is left untouched. Returns
   * false, storing nothing, when the chosen option's number fails to parse.
   */
  static boolean keepSettings() {
    if(random.isEnabled()) {
      param.startingTree = 0;
    } else
      if(nj.isEnabled()) {
        if (jnjy.isEnabled()) {
          try {
            // The number is parsed before anything is stored.
            param.JNJprop = Double.valueOf(jnjyT.getText()).doubleValue();
          } catch (Exception e)  {
            gLog.logT.append("Starting Trees settings not modified: invalid number.\n");
            return false;
          }
          // For example, the text "0.3" stores JNJprop 0.3, JNJMethod 1, AllowNNJ false, NJnoise 0
          // and startingTree 1.
          param.JNJMethod = 1;
          param.AllowNNJ = false;
          param.NJnoise = 0;
        } else
                    if (jnjn.isEnabled()){
                      // JNJprop is left as it was in this branch.
                      param.JNJMethod = 0;
                      param.AllowNNJ = false;
                      param.NJnoise = 0;
                    } else {
                      try {
                        // As above, the noise is parsed before anything is stored.
                        param.NJnoise = Double.valueOf(nnjT.getText()).doubleValue();
                      } catch (Exception e) {
                        gLog.logT.append("Starting Trees settings not modified: invalid number.\n");
                        return false;
                      }
                      // For example, the text "0.2" stores NJnoise 0.2, AllowNNJ true, JNJprop 1
                      // and startingTree 1, and leaves JNJMethod unchanged. A stored noise of 0
                      // means a later nj press would not re-enable nnj, because that check needs
                      // NJnoise above 0.
                      param.AllowNNJ = true;
                      param.JNJprop = 1;
                    }
        // This is reached only after any parse has succeeded, so a failed number also leaves
        // startingTree unchanged.
        param.startingTree = 1;
      }
    return true;
  }
}
