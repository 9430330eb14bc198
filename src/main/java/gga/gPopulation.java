package gga;

import java.awt.Color;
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
 * This is the window that sets up the population settings.
 * The user uses the window to set the number of populations, the
 * population size, the number of repetitions, the number of best
 * members to keep and, optionally, the interval in generations at
 * which the best is saved.
 * <p>
 * This class is accessed in other classes with "gMain.populationWindow".
 * The settings are kept by listener and do not require any other calling
 * (but the keepSettings() method is available for external calls if required).
 * 
 */
public class gPopulation extends JFrame {
    
    /**
     * Being static, these components are shared by every call, and each call to showWindow builds
     * a new set in their place.
     */
    static JPanel       panel, buttonPanel;
    
    static JLabel       restore, keep, cancel;
    static JLabel       title, dummy;
    
    static JLabel       size, number;
    static JLabel       reps;
    static JLabel       best, gens;
    
    /**
     * The b icon is the resting state, y is shown on hover and after release, and w is shown while
     * the button is pressed.
     */
    static ImageIcon    keepb, keepw, keepy, cancelb, cancelw, cancely, restoreb, restorew, restorey;
    
    static JTextField   sizeT, numberT, repsT, bestT, gensT;
    
    // creates the window. it pulls the current settings from param, and allows the
    // user to edit those settings, then retains the new ones when the user keeps them
    static void showWindow ( ){
        
        // set up and add the main components to the GUI
        panel = new JPanel( );
        panel.setBackground(gSettings.bgc2);
        buttonPanel = new JPanel( );
        buttonPanel.setBackground(gSettings.bgc2);
        
        // creating button icons
        keepb = new ImageIcon("images/confirmb.gif");
        keepw = new ImageIcon("images/confirmw.gif");
        keepy = new ImageIcon("images/confirmy.gif");
        
        cancelb = new ImageIcon("images/cancelb.gif");
        cancely = new ImageIcon("images/cancely.gif");
        cancelw = new ImageIcon("images/cancelw.gif");
        
        restoreb = new ImageIcon("images/defaultb.gif");
        restorey = new ImageIcon("images/defaulty.gif");
        restorew = new ImageIcon("images/defaultw.gif");
                
        title = new JLabel(new ImageIcon("images/population/title.gif"));
        
        // creating labels for the text fields
        dummy = new JLabel(new ImageIcon("images/dummy.gif"));
        
        size = new JLabel(new ImageIcon("images/population/size.gif"));
        
        number = new JLabel(new ImageIcon("images/population/number.gif"));
        
        reps = new JLabel(new ImageIcon("images/population/numbReps.gif"));
        
        best = new JLabel(new ImageIcon("images/population/best.gif"));
        
        gens = new JLabel("Save  Best Every x Gens, x=");
        gens.setForeground(Color.white);
        
        keep = new JLabel(keepb);
        cancel = new JLabel(cancelb);
        restore = new JLabel(restoreb);
        
        // creating the text fields
        sizeT = new JTextField(""+param.N);
        numberT = new JTextField(""+param.numbPops);
        repsT = new JTextField(""+param.Nreps);
        bestT = new JTextField(""+param.bestToKeep);
        gensT = new JTextField(""+param.bestGenKeep);
        
        // selecting or deselecting keep best field
        if (!param.keepBestGen){ gens.disable(); gensT.disable( ); }
        
        // setting up layout of the components of the GUI
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,0,0);
        gbc.gridwidth = 2;
        gbl.setConstraints(title, gbc);
        
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,0,0);
        // Rows here are fixed numbers. Column 1 puts dummy in row 1, which leaves a row between
        // the title and the first setting.
        gbc.gridy = 2;
        gbl.setConstraints(number, gbc);
        gbc.gridy = 3;
        gbl.setConstraints(size, gbc);
        gbc.gridy = 4;
        gbl.setConstraints(reps, gbc);
        gbc.gridy = 5;
        gbl.setConstraints(best, gbc);
        gbc.gridy = 6;
        gbl.setConstraints(gens, gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 1;
        gbl.setConstraints(dummy, gbc);
        gbc.gridy = 2;
        gbl.setConstraints(numberT, gbc);
        gbc.gridy = 3;
        gbl.setConstraints(sizeT, gbc);
        gbc.gridy = 4;
        gbl.setConstraints(repsT, gbc);
        gbc.gridy = 5;
        gbl.setConstraints(bestT, gbc);
        gbc.gridy = 6;
        gbl.setConstraints(gensT, gbc);
        
        // A RELATIVE row with gridwidth 2 puts the buttons below row 6.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10,0,0,0);
        gbl.setConstraints(buttonPanel, gbc);
        buttonPanel.add(keep);
        buttonPanel.add(cancel);
        
        // setting up the layout with the gbc
        panel.setLayout(gbl);
        
        // adding all components to the GUI
        panel.add(title);
        panel.add(number);
        panel.add(size);
        panel.add(reps);
        panel.add(best);
        panel.add(gens);
        
        panel.add(dummy);
        panel.add(numberT);
        panel.add(sizeT);
        panel.add(repsT);
        panel.add(bestT);
        panel.add(gensT);
        
        // When a control window exists the keep and cancel buttons are not shown, so only an
        // external call to keepSettings stores the edits.
        if (gMain.controlWindow == null) panel.add(buttonPanel);
        // gMain.populationWindow must already exist before showWindow is called.
        gMain.populationWindow.getContentPane().add(panel);
                
        // setting up population window visuals
        gMain.populationWindow.setLocation(100,125);
        gMain.populationWindow.setResizable(true);
        gMain.populationWindow.setTitle("Population Settings");
        
        // make the window appear and show the icons correctly
        gMain.populationWindow.pack( );
        gMain.populationWindow.setSize(gMain.populationWindow.getWidth()+20, gMain.populationWindow.getHeight()+20);
        gMain.populationWindow.setVisible(true);
        
        // add a mouse listener to the keep button that closes 
        // the window and keeps the settings in param 
        keep.addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent e){ keep.setIcon(keepw); }

            @Override
            public void mouseEntered(MouseEvent e){keep.setIcon(keepy); }

            @Override
            public void mouseExited(MouseEvent e){ keep.setIcon(keepb); }

            // Swing sends the release to the label that received the press, so dragging off the
            // button and releasing still keeps the settings.
            @Override
            public void mouseReleased(MouseEvent e){
                keep.setIcon(keepy);

                // keepSettings must run before makeAllNull, because the listener reads the keep
                // label and icons that makeAllNull clears. A field that fails to parse keeps the
                // window open.
                if (!keepSettings( )) return;
                makeAllNull( );
                System.gc( );
                gMain.populationWindow.dispose( );
                gMain.populationWindow = null;
            }
        });
        
        // add a mouse listener to the restore button 
        // that only changes its icon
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
        
        // add a mouse listener to the cancel button that
        // closes the window without saving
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
                gMain.populationWindow.dispose( );
                gMain.populationWindow = null;
            }
        });
        
        // if the keep best label is clicked, this listener toggles the text
        // fields which allows the user to keep the best for some generations
        gens.addMouseListener(new MouseAdapter(){

            // The choice toggles on press rather than on click, so each press flips it exactly
            // once.
            @Override
            public void mousePressed(MouseEvent e){
                if (gens.isEnabled( ) == true){
                    gens.disable();
                    gensT.disable( );
                }
                else {
                    gens.enable();
                    gensT.enable( );
                }

                // The panel is refreshed so that the changed enabled state is drawn.
                panel.updateUI( );
            }
        });
        
        // a windowListener that removes references to the components and
        // ensures the rubbish collector can delete them
        WindowListener wl = new WindowAdapter( ){
            @Override
            public void windowClosing(WindowEvent e){
                // Closing from the title bar discards the edits in the same way as cancel.
                makeAllNull( );
                System.gc( );
                
                ((Window) e.getSource( )).dispose( );
                gMain.populationWindow = null;
            }
        };
        gMain.populationWindow.addWindowListener(wl);
    }
    
    // removes references to the panels, buttons and icons to allow the garbage collector to delete them
    static void makeAllNull ( ){
        buttonPanel = null;
        panel = null;
        
        restore = keep = cancel = null;
        restorey = restorew = restoreb = null;
        cancely = cancelw = cancelb = null;
        keepy = keepw = keepb = null;
    }
    
    // stores the entered settings in param; false, storing nothing, when a field fails to parse
    static boolean keepSettings ( ){
        // Every field is parsed before any is stored, so one that fails to parse leaves all of
        // param as it was. Integer.valueOf accepts no spaces or decimal point, so "50 " or "50.0"
        // fails. gensT is read only while its option is on.
        try{
            int N = Integer.valueOf(sizeT.getText( ));
            int numbPops = Integer.valueOf(numberT.getText( ));
            int Nreps = Integer.valueOf(repsT.getText( ));
            int bestToKeep = Integer.valueOf(bestT.getText( ));
            int bestGenKeep = gens.isEnabled( ) ? Integer.valueOf(gensT.getText( )) : param.bestGenKeep;
            param.N = N;
            param.numbPops = numbPops;
            param.Nreps = Nreps;
            param.bestToKeep = bestToKeep;

            if (gens.isEnabled( ) == true){ 
                param.keepBestGen = true;
                param.bestGenKeep = bestGenKeep;
            }
            else param.keepBestGen = false;
            
        } catch (Exception e){
            gLog.logT.append("Population settings not modified: invalid number.\n");
            return false;
        }
        return true;
    }
    
}
