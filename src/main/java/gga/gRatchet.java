/*
 * Builds and shows a Swing dialog for the likelihood ratchet settings held in param, and writes
 * edited values back when the user confirms. Every component and icon lives in a static field:
 * showWindow creates them from param, lays them out in gMain.ratchetWindow and attaches the mouse
 * listeners, and makeAllNull drops them again. Each choice is held only as a label's enabled
 * state: enabled switches the whole group on or off, and jackknife and unequal act as a pair where
 * at most one stays enabled. The keep button calls keepSettings, which must run before
 * makeAllNull. Cancel and closing the window discard the edits.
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

/**
 * All members are static, so only one set of dialog components is held at a time; calling
 * showWindow again replaces the references held from the previous call.
 */
public class gRatchet extends JFrame {

    /**
     * panel holds the whole grid; buttonPanel holds the keep and cancel labels and sits in the
     * last grid row.
     */
    static JPanel panel;
    static JPanel buttonPanel;

    static JLabel restore;
    static JLabel keep;
    static JLabel cancel;

    static JLabel title;

    static JLabel dummy;

    /**
     * Labels act as switches: enabled means on and shows the w icon, disabled means off and shows
     * the b icon.
     */
    static JLabel enabled;
    static JLabel propweight;
    static JLabel startG;
    static JLabel stopG;
    static JLabel durweight;
    static JLabel durunweight;
    static JLabel jackknife;
    static JLabel unequal;

    /**
     * Normal icons, shown while a label is enabled.
     */
    static ImageIcon enabledw;
    static ImageIcon propweightw;
    static ImageIcon startGw;
    static ImageIcon stopGw;
    static ImageIcon durweightw;
    static ImageIcon durunweightw;
    static ImageIcon jackknifew;
    static ImageIcon unequalw;

    /**
     * Disabled icons, installed with setDisabledIcon so Swing swaps them in while a label is
     * disabled.
     */
    static ImageIcon enabledb;
    static ImageIcon propweightb;
    static ImageIcon startGb;
    static ImageIcon stopGb;
    static ImageIcon durweightb;
    static ImageIcon durunweightb;
    static ImageIcon jackknifeb;
    static ImageIcon unequalb;

    /**
     * Button icons follow one cycle: b at rest, y while hovered or just released, w while pressed.
     */
    static ImageIcon keepb;
    static ImageIcon keepw;
    static ImageIcon keepy;
    static ImageIcon cancelb;
    static ImageIcon cancelw;
    static ImageIcon cancely;
    static ImageIcon restoreb;
    static ImageIcon restorew;
    static ImageIcon restorey;

    /**
     * One field per numeric setting; jackknife has no field.
     */
    static JTextField propweightT;
    static JTextField startGT;
    static JTextField stopGT;
    static JTextField durweightT;
    static JTextField durunweightT;
    static JTextField unequalT;




    /**
     * Requires gMain.ratchetWindow to exist already, since its content pane is filled at the end.
     * Listeners are attached after the window is shown, to the components created in this same
     * call.
     */
    static void showWindow(){


        panel = new JPanel();
        panel.setBackground(gSettings.bgc2);

        buttonPanel = new JPanel();
        buttonPanel.setBackground(gSettings.bgc2);


        //ICONS
        enabledw =   new ImageIcon("images/ratchet/enabledw.gif");
        propweightw = new ImageIcon("images/ratchet/propweightw.gif");
        startGw = new ImageIcon("images/ratchet/startGw.gif");
        stopGw = new ImageIcon("images/ratchet/stopGw.gif");
        durweightw = new ImageIcon("images/ratchet/durweightw.gif");
        durunweightw = new ImageIcon("images/ratchet/durunweightw.gif");
        jackknifew = new ImageIcon("images/ratchet/jackknifew.gif");
        unequalw = new ImageIcon("images/ratchet/unequalw.gif");

        enabledb =   new ImageIcon("images/ratchet/enabledb.gif");
        propweightb = new ImageIcon("images/ratchet/propweightb.gif");
        startGb = new ImageIcon("images/ratchet/startGb.gif");
        stopGb = new ImageIcon("images/ratchet/stopGb.gif");
        durweightb = new ImageIcon("images/ratchet/durweightb.gif");
        durunweightb = new ImageIcon("images/ratchet/durunweightb.gif");
        jackknifeb = new ImageIcon("images/ratchet/jackknifeb.gif");
        unequalb = new ImageIcon("images/ratchet/unequalb.gif");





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
        title = new JLabel(new ImageIcon("images/ratchet/title.gif"));

        dummy = new JLabel(new ImageIcon("images/dummy.gif"));

        enabled = new JLabel(enabledw);
        enabled.setDisabledIcon(enabledb);
                  // disable() is the older form of setEnabled(false); with param.ratchet off every
                  // label starts disabled and shows its b icon.
                  if(param.ratchet == false){enabled.disable();   }

        propweight = new JLabel (propweightw );
        propweight.setDisabledIcon(propweightb);
                  if(param.ratchet == false){propweight.disable();   }

        startG = new JLabel (startGw );
        startG.setDisabledIcon(startGb);
                  if(param.ratchet == false){startG.disable();   }

        stopG = new JLabel (stopGw );
        stopG.setDisabledIcon(stopGb);
                  if(param.ratchet == false){stopG.disable();   }

        durweight = new JLabel (durweightw );
        durweight.setDisabledIcon(durweightb);
                  if(param.ratchet == false){durweight.disable();   }

        durunweight = new JLabel (durunweightw );
        durunweight.setDisabledIcon(durunweightb);
                  if(param.ratchet == false){durunweight.disable();   }

        jackknife = new JLabel (jackknifew );
        jackknife.setDisabledIcon(jackknifeb);
                  // jackknife is on only when both the ratchet and the jackknife flag are on.
                  if(param.ratchet == false || param.ratchetJackknife == false){jackknife.disable();   }

        unequal = new JLabel (unequalw );
        unequal.setDisabledIcon(unequalb);
                  // unequal is the opposite of jackknife: with ratchet true and ratchetJackknife
                  // true, jackknife starts enabled while unequal and unequalT start disabled.
                  if(param.ratchet == false || param.ratchetJackknife == true){unequal.disable();   }

        // Fields start with the current param values as text, for example 0.5 becomes "0.5", a
        // form that keepSettings can parse back.
        propweightT = new JTextField(""+param.ratchetP);
                if(param.ratchet == false){propweightT.disable();}

        startGT = new JTextField(""+param.ratchetStart );
                if(param.ratchet == false){startGT.disable();}

        stopGT = new JTextField(""+param.ratchetStop );
                if(param.ratchet == false){stopGT.disable();}

        durweightT = new JTextField(""+param.ratchetDurWeight );
                if(param.ratchet == false){durweightT.disable();}

        durunweightT = new JTextField(""+param.ratchetDurUnWeight );
                if(param.ratchet == false){durunweightT.disable();}

        unequalT = new JTextField(""+param.ratchetMinWeight );
                if( param.ratchet == false || param.ratchetJackknife == true){unequalT.disable();}



                GridBagLayout gbl = new GridBagLayout();
                GridBagConstraints gbc = new GridBagConstraints();

                // The title takes row 0 across both columns, with a 10 pixel gap below.
                gbc.gridy = 0;
                gbc.insets = new Insets(0,0,10,0);
                gbc.gridwidth = 2;
                // Each setConstraints call records gbc as it stands at that moment, so later edits
                // to gbc affect only components set afterwards.
                gbl.setConstraints(title, gbc );

                gbc.gridx = 0;
                gbc.gridwidth = 1;
                gbc.insets = new Insets(0,0,0,0);

                gbc.gridy = 1;
                gbl.setConstraints(enabled, gbc );

                // Rows marked RELATIVE are resolved in the order components are added to panel, so
                // the labels fill column 0 as enabled 1, propweight 2, startG 3, stopG 4,
                // durweight 5, durunweight 6, jackknife 7 and unequal 8.
                gbc.gridy = gbc.RELATIVE;

                // A 50 pixel right inset keeps the text fields clear of the main labels.
                gbc.insets = new Insets(0,0,0,50);
                gbl.setConstraints(propweight, gbc );
                gbl.setConstraints(startG, gbc );
               gbl.setConstraints(stopG, gbc );
               gbl.setConstraints(durweight, gbc );
               gbl.setConstraints(durunweight, gbc );

               // A 35 pixel left inset indents jackknife and unequal under the other settings.
               gbc.insets = new Insets(0,35,0,0);
               gbl.setConstraints(jackknife, gbc );
               gbl.setConstraints(unequal, gbc );

                gbc.insets = new Insets(0,0,0,0);
                gbc.gridx = 1;
                // Fields go in column 1 starting at row 2, level with propweight, since enabled in
                // row 1 has no field.
                gbc.gridy = 2;
                gbc.fill = gbc.HORIZONTAL;

                gbl.setConstraints(propweightT, gbc);
                gbc.gridy = gbc.RELATIVE;
                gbl.setConstraints(startGT, gbc);
                gbl.setConstraints(stopGT, gbc);
                gbl.setConstraints(durweightT, gbc);
                gbl.setConstraints(durunweightT, gbc);
                // dummy fills row 7 of column 1, beside jackknife, so that unequalT lands in row 8
                // beside unequal.
                gbl.setConstraints(dummy, gbc);

                gbl.setConstraints(unequalT, gbc);



                // The button panel spans both columns, centred below the grid, with a 10 pixel gap
                // above.
                gbc.anchor = gbc.CENTER;
                gbc.gridx = 0;
                gbc.fill = gbc.NONE;
                gbc.gridwidth = 2;
                gbc.insets = new Insets(10,0,0,0);

                gbl.setConstraints(buttonPanel, gbc );

                buttonPanel.add(keep);
                buttonPanel.add(cancel);

                panel.setLayout(gbl);
                panel.add(title);
                panel.add(enabled);
                panel.add(propweight);
                panel.add(startG);
                panel.add(stopG);
                panel.add(durweight);
                panel.add(durunweight);
                panel.add(jackknife);
                panel.add(unequal);

                panel.add(propweightT);
                panel.add(startGT);
                panel.add(stopGT);
                panel.add(durweightT);
                panel.add(durunweightT);
                panel.add(dummy);
                panel.add(unequalT);

                // The keep and cancel buttons are shown only when gMain.controlWindow is null.
                if(gMain.controlWindow == null){
                    panel.add(buttonPanel);
                }

                gMain.ratchetWindow.getContentPane().add(panel);
                gMain.ratchetWindow.setLocation(100,125);
                gMain.ratchetWindow.setResizable(true);
                gMain.ratchetWindow.setTitle("Likelihood Ratchet Settings");
                gMain.ratchetWindow.pack();
                // pack gives the smallest fitting size; 20 pixels are then added each way, so a
                // packed 300 by 250 window opens at 320 by 270.
                gMain.ratchetWindow.setSize(gMain.ratchetWindow.getWidth()+20,gMain.ratchetWindow.getHeight()+20);

                gMain.ratchetWindow.setVisible(true);






      enabled.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){

                    // Toggles the whole group: clicking enabled while it is on switches every
                    // control off, and clicking it while it is off switches every control on.
                    if (enabled.isEnabled() == true){
                        disableAll();

                    }else {
                        enableAll();

                    }

               // The jackknife or unequal choice is taken from the stored param.ratchetJackknife,
               // not from clicks made earlier in this window. After disableAll, these calls change
               // nothing.
               if (param.ratchetJackknife == true){
                    unequal.disable();
                    unequalT.disable();
                    
                }else{
                    jackknife.disable();
                    }

                    // Refreshes the panel so the changed icons are drawn.
                    panel.updateUI();
                }
            });


   jackknife.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){
                    // enableAll also turns enabled on, so picking jackknife while the ratchet is
                    // off switches the ratchet on as well; unequal and its field then go off.
                    enableAll();
                    unequal.disable();
                    unequalT.disable();
                    panel.updateUI();

                }
            });


       unequal.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){
                    // Picking unequal works the same way, leaving unequal and unequalT on and
                    // jackknife off, so keepSettings would store ratchet true and jackknife false.
                    enableAll();
                    jackknife.disable();
                    panel.updateUI();

                }
            });





       keep.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){
                    // Pressing shows the w icon; the y and b icons track hovering.
                    keep.setIcon(keepw);
                }
                public void mouseEntered(MouseEvent e){

                    keep.setIcon(keepy);


                }
                public void mouseExited(MouseEvent e){
                    keep.setIcon(keepb);

                }
                public void mouseReleased(MouseEvent e){
                    keep.setIcon(keepy);

                    // A field that fails to parse keeps the window open.
                    if (!keepSettings()) return;

                // Runs only after keepSettings has read the labels and fields; after this, every
                // static component reference is null.
                makeAllNull();
                // System.gc only requests a collection; it does not wait for one.
                System.gc();

                gMain.ratchetWindow.dispose();
                // Clears the shared reference once the window is disposed.
                gMain.ratchetWindow = null;


                }
            });




        restore.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){
                    restore.setIcon(restorew);
                }
                public void mouseEntered(MouseEvent e){

                    restore.setIcon(restorey);


                }
                public void mouseExited(MouseEvent e){
                    restore.setIcon(restoreb);

                }
                public void mouseReleased(MouseEvent e){
                    // Release only restores the hover icon; param is not changed.
                    restore.setIcon(restorey);


                }
            });



       cancel.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e){
                    cancel.setIcon(cancelw);
                }
                public void mouseEntered(MouseEvent e){

                    cancel.setIcon(cancely);


                }
                public void mouseExited(MouseEvent e){
                    cancel.setIcon(cancelb);

                }
                public void mouseReleased(MouseEvent e){
                    cancel.setIcon(cancely);

                    // Cancel discards the edits: keepSettings is not called, so param keeps its
                    // values.
                    makeAllNull();
                    System.gc();

                   gMain.ratchetWindow.dispose();
                    gMain.ratchetWindow = null;


                }
            });




// Closing from the window frame discards the edits like cancel, since keepSettings is not called
// here.
WindowListener wl = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                     ( (Window) e.getSource() ).dispose();
                     gMain.ratchetWindow = null;

                    makeAllNull();
                    System.gc();


                }
            };
            
            // The listener is added to the same window that showWindow filled and showed.
            gMain.ratchetWindow.addWindowListener(wl);






    }




  /**
   * Drops every component and icon reference. After this, enableAll, disableAll and keepSettings
   * would throw NullPointerException until showWindow builds new ones.
   */
  static  void makeAllNull(){

         buttonPanel = null;
         panel = null;
         dummy = null;
         title = null;
         cancel = null;
         keep = null;
         restore = null;
         unequal = null;
         jackknife = null;
         durunweight = null;
         durweight = null;
         stopG = null;
         startG = null;
         propweight = null;
         enabled = null;
         unequalw = null;
         jackknifew = null;
         durunweightw = null;
         durweightw = null;
         stopGw = null;
         startGw = null;
         propweightw = null;
         enabledw = null;
         unequalb = null;
         jackknifeb = null;
         durunweightb = null;
         durweightb = null;
         stopGb = null;
         startGb = null;
         propweightb = null;
         enabledb = null;
         restorey = null;
         restorew = null;
         restoreb = null;
         cancely = null;
         cancelw = null;
         cancelb = null;
         keepy = null;
         keepw = null;
         keepb = null;
         unequalT = null;
         durunweightT = null;
         durweightT = null;
         stopGT = null;
         startGT = null;
         propweightT = null;

            }



     /**
      * Enables both jackknife and unequal; each caller then disables one of them, so that only one
      * choice is left on.
      */
     static  void enableAll(){


         enabled.enable();
         propweight.enable();
         startG.enable();
         stopG.enable();
         durweight.enable();
         durunweight.enable();
         jackknife.enable();
         unequal.enable();

         propweightT.enable();
         startGT.enable();
         stopGT.enable();
         durweightT.enable();
         durunweightT.enable();
         unequalT.enable();


    }



         /**
          * Turns off every label and field, which is how the whole ratchet reads as off.
          */
         static void disableAll(){


         enabled.disable();
         propweight.disable();
         startG.disable();
         stopG.disable();
         durweight.disable();
         durunweight.disable();
         jackknife.disable();
         unequal.disable();

         propweightT.disable();
         startGT.disable();
         stopGT.disable();
         durweightT.disable();
         durunweightT.disable();
         unequalT.disable();

           }




         /**
          * Only the enabled state of the labels holds the user's choices: enabled gives
          * param.ratchet and jackknife gives param.ratchetJackknife. So the labels must still
          * exist when this runs, before makeAllNull. If ratchet is off, the other parameters are
          * left unchanged. Returns false, storing nothing, when a field fails to parse.
          */
         static boolean keepSettings(){

             // With the ratchet off, the fields are not parsed, so invalid text there is ignored
             // and the method still returns true.
             if(enabled.isEnabled() != true){

                 param.ratchet = false;



             }else{

                 // Every field is parsed before anything is stored, so "abc" in any of them
                 // leaves the flags and all the numbers as they were.
                 double p, minWeight;
                 int start, stop, durWeight, durUnWeight;
                 try{
                     // Double.valueOf trims surrounding spaces, so " 0.5 " parses, while
                     // Integer.valueOf does not, so " 5" in startGT throws. An empty field throws
                     // in both cases.
                     p = Double.valueOf(propweightT.getText() ).doubleValue();
                     // Integer fields also reject decimals: "12.5" throws NumberFormatException.
                     start = Integer.valueOf(startGT.getText()).intValue();
                     stop = Integer.valueOf(stopGT.getText()).intValue();
                     durWeight = Integer.valueOf(durweightT.getText()).intValue();
                     durUnWeight = Integer.valueOf(durunweightT.getText()).intValue();
                     minWeight = Double.valueOf(unequalT.getText() ).doubleValue();
                 }catch(Exception e){
                     // The message goes to the log area and the dialog stays open because false is
                     // returned.
                     gLog.logT.append("Likelihood Ratchet settings not modified: invalid number.\n");
                     return false;
                 }

                 param.ratchet = true;

                 // jackknife's enabled state is the only record of the choice between jackknife
                 // and unequal.
                 if( jackknife.isEnabled() == true){

                     param.ratchetJackknife = true;

                 }else {

                     param.ratchetJackknife = false;
                 }

                 // Reached only when all six parses have succeeded, so the numbers are stored
                 // together.
                 param.ratchetP = p;
                 param.ratchetStart = start;
                 param.ratchetStop = stop;
                 param.ratchetDurWeight = durWeight;
                 param.ratchetDurUnWeight = durUnWeight;
                 param.ratchetMinWeight = minWeight;










             }


             // Reached on both branches once nothing has failed to parse.
             return true;
         }












}
