/*
 * Shows a window for picking one of five selection modes, stored as 1 to 5 in param.selType, plus
 * a decimal strength for mode 3 and an integer count for mode 4. showWindow builds the labels and
 * fields inside gMain.selectionWindow and wires their listeners. The enabled state of the option
 * labels is the only record of the pending choice: each click runs disableAll and then enables one
 * option group. Confirming runs keepSettings, which writes param from that state, and makeAllNull
 * then drops every static reference before the frame is disposed, so showWindow must run again
 * before disableAll or keepSettings can be used.
 */
package gga;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

public class gSelection extends JFrame {	
    
    /**
     * Static so the listeners and helper methods share them; showWindow sets them and makeAllNull
     * clears them.
     */
    static JPanel panel, buttonPanel;
    static JLabel title;
    static JLabel restore, keep, cancel;
    static JLabel dummy;
    /**
     * Option labels; whichever is enabled marks the chosen mode, and the pairs replace/strength
     * and tournament/bestkept are always switched together.
     */
    static JLabel better, complete, replace, strength, tournament, bestkept, rank;
    
    /**
     * Icons ending in w show while an option is enabled and those ending in b while it is
     * disabled, through setDisabledIcon.
     */
    static ImageIcon betterw, completew, replacew, strengthw, tournamentw, bestkeptw, rankw;
    static ImageIcon betterb, completeb, replaceb, strengthb, tournamentb, bestkeptb, rankb;
    
    /**
     * Button icons: b at rest, y while hovered or just released, w while pressed.
     */
    static ImageIcon keepb, keepw, keepy;
    static ImageIcon cancelb, cancelw, cancely;
    static ImageIcon restoreb, restorew, restorey;
    
    /**
     * strengthT holds param.selStr for mode 3 and bestkeptT holds param.minkeep for mode 4; each
     * is editable only while its mode is chosen.
     */
    static JTextField strengthT, bestkeptT;
    
/************************************** SHOW WINDOW **************************************/
     static void showWindow(){

        // Every component is created anew on each call, so the window can be shown again after
        // makeAllNull has cleared the fields.
        panel = new JPanel();
        panel.setBackground(gSettings.bgc2);
        
        buttonPanel = new JPanel();
        buttonPanel.setBackground(gSettings.bgc2);
                               
        betterw     = new ImageIcon("images/selection/betterw.gif");
        completew   = new ImageIcon("images/selection/completew.gif");
        replacew    = new ImageIcon("images/selection/replacew.gif");
        strengthw   = new ImageIcon("images/selection/strengthw.gif");
        tournamentw = new ImageIcon("images/selection/tournamentw.gif");
        bestkeptw   = new ImageIcon("images/selection/bestkeptw.gif");
        rankw       = new ImageIcon("images/selection/rankw.gif");
                                
        betterb     = new ImageIcon("images/selection/betterb.gif");
        completeb   = new ImageIcon("images/selection/completeb.gif");
        replaceb    = new ImageIcon("images/selection/replaceb.gif");
        strengthb   = new ImageIcon("images/selection/strengthb.gif");
        tournamentb = new ImageIcon("images/selection/tournamentb.gif");
        bestkeptb   = new ImageIcon("images/selection/bestkeptb.gif");
        rankb       = new ImageIcon("images/selection/rankb.gif");
                    
        keepb       = new ImageIcon("images/confirmb.gif");
        keepw       = new ImageIcon("images/confirmw.gif");
        keepy       = new ImageIcon("images/confirmy.gif");
        
        cancelb     = new ImageIcon("images/cancelb.gif");
        cancely     = new ImageIcon("images/cancely.gif");
        cancelw     = new ImageIcon("images/cancelw.gif");
                    
        restoreb    = new ImageIcon("images/defaultb.gif");
        restorey    = new ImageIcon("images/defaulty.gif");
        restorew    = new ImageIcon("images/defaultw.gif");
        
        title   = new JLabel(new ImageIcon("images/selection/title.gif"));
        dummy   = new JLabel(new ImageIcon("images/dummy.gif"));
                
        better  = new JLabel(betterw);
        better.setDisabledIcon(betterb);
		// Only the labels matching the stored mode stay enabled; for example selType 3 leaves
		// replace and strength enabled and all others disabled, while a selType outside 1 to 5
		// leaves every option disabled.
		if (param.selType != 1) better.disable();

        complete = new JLabel(completew);
        complete.setDisabledIcon(completeb);
		if (param.selType != 2) complete.disable();
        
        replace = new JLabel(replacew);
        replace.setDisabledIcon(replaceb);
		if (param.selType != 3) replace.disable();
        
        strength = new JLabel(strengthw);
        strength.setDisabledIcon(strengthb);
		if (param.selType != 3) strength.disable();
        
        tournament = new JLabel(tournamentw);
        tournament.setDisabledIcon(tournamentb);
		if (param.selType != 4) tournament.disable();
        
        bestkept = new JLabel(bestkeptw);
        bestkept.setDisabledIcon(bestkeptb);
		if (param.selType != 4) bestkept.disable();
        
        rank = new JLabel(rankw);
        rank.setDisabledIcon(rankb);
		if (param.selType != 5) rank.disable();
        
        // The field starts with the stored value, so confirming without editing writes the same
        // number back.
        strengthT = new JTextField(""+param.selStr);
        if (param.selType != 3) strengthT.disable();
        
        bestkeptT = new JTextField(""+param.minkeep);
        if (param.selType != 4) bestkeptT.disable();
        
        keep    = new JLabel(keepb);
        cancel  = new JLabel(cancelb);
        restore = new JLabel(restoreb);
        
            // BUILD SELECTION PANEL USING GRIDBAG
            GridBagLayout gbl = new GridBagLayout();
            // GridBagLayout copies the constraints in setConstraints, so this one object can be
            // changed and reused for each component.
            GridBagConstraints gbc = new GridBagConstraints();
                      
            gbc.gridy = 0;
            // The title spans both columns in row 0 with 10 pixels of space below it.
            gbc.insets = new Insets(0, 0, 10, 0);
            gbc.gridwidth = 2;
            gbl.setConstraints(title,gbc);

            gbc.gridx = 0;       
            gbc.gridwidth = 1;  
			gbc.insets = new Insets(0, 0, 0, 0);
            gbc.gridy = 1;      
            gbl.setConstraints(better,gbc);

            // With gridx fixed at 0 and RELATIVE rows, each label goes in the row
            // below the one added before it, so better through rank land in rows 1 to 7. This
            // depends on the panel.add order below.
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbl.setConstraints(complete,gbc);
            gbl.setConstraints(replace,gbc);
            gbl.setConstraints(strength,gbc);
            gbl.setConstraints(tournament,gbc);
            gbl.setConstraints(bestkept,gbc);
            gbl.setConstraints(rank,gbc);

            // Column 1 holds the text fields beside their labels; dummy fills row 1 there.
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbl.setConstraints(dummy,gbc);
            
            // HORIZONTAL fill stretches the fields to the full column width.
            gbc.fill = GridBagConstraints.HORIZONTAL;
			// Row 4 is the strength label's row (better 1, complete 2, replace 3, strength 4), so
			// the field sits beside it; row 6 is likewise bestkept's. Changing the panel.add order
			// would misalign these.
			gbc.gridy = 4;
            gbl.setConstraints(strengthT,gbc);
            
            gbc.gridy = 6;
            gbl.setConstraints(bestkeptT,gbc);
                                    
            // Reset so the button panel does not take the fixed row or the fill used by the
            // fields.
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.fill = GridBagConstraints.NONE;

            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // With gridx 0, width 2 and a RELATIVE row, the button panel goes below the lowest
            // component in columns 0 and 1, which is rank in row 7, so it lands in row 8.
            gbc.gridwidth = 2;
            gbc.insets = new Insets(10, 0, 0, 0);
            gbl.setConstraints(buttonPanel,gbc);

        buttonPanel.add(keep);
        buttonPanel.add(cancel);
            
        panel.setLayout(gbl);
        panel.add(title);
        panel.add(better);
        panel.add(complete);
        panel.add(replace);
        panel.add(strength);
        panel.add(tournament);
        panel.add(bestkept);
        panel.add(rank);
        panel.add(dummy);
        panel.add(strengthT);
        panel.add(bestkeptT);
        // The keep and cancel buttons appear only when gMain.controlWindow is null; otherwise the
        // title bar close, which discards edits, is the only way out.
        if(gMain.controlWindow == null) panel.add(buttonPanel);

        // gMain.selectionWindow must already hold a frame here, since this method adds to it
        // without creating it.
        gMain.selectionWindow.getContentPane().add(panel);
		gMain.selectionWindow.setLocation(100, 125);
        gMain.selectionWindow.setResizable(true);
        gMain.selectionWindow.setTitle("Selection Settings");
        gMain.selectionWindow.pack();
		// pack fits the frame to the layout, then 20 pixels are added in each direction as a
		// margin.
		gMain.selectionWindow.setSize(gMain.selectionWindow.getWidth() + 20, gMain.selectionWindow.getHeight() + 20);
        gMain.selectionWindow.setVisible(true);

/************************************** MOUSE LISTENERS **************************************/   
         
/*------BETTER------*/
         better.addMouseListener(new MouseAdapter() {

            // Clearing everything first leaves exactly this option enabled, which is what
            // keepSettings later reads as mode 1.
            public void mousePressed(MouseEvent e){
                disableAll();
				better.enable();
                panel.updateUI();
            }
    
        });        

/*------COMPLETE------*/
         complete.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e){
                disableAll();
				complete.enable();
                panel.updateUI();
            }
    
        });        

/*------REPLACE------*/
         replace.addMouseListener(new MouseAdapter() {

            // replace and strength stand for one mode, so a click on either enables both labels
            // and the strength field.
            public void mousePressed(MouseEvent e){
                disableAll();
				replace.enable();
				strength.enable();
				strengthT.enable();
                panel.updateUI();
            }
    
        });        

/*------STRENGTH------*/
         strength.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e){
                disableAll();
				replace.enable();
				strength.enable();
				strengthT.enable();
                panel.updateUI();
            }
    
        });        

/*------TOURNAMENT------*/
         tournament.addMouseListener(new MouseAdapter() {

            // tournament and bestkept stand for one mode, so a click on either enables both labels
            // and the count field.
            public void mousePressed(MouseEvent e){
                disableAll();
				tournament.enable();
				bestkept.enable();
				bestkeptT.enable();
                panel.updateUI();
            }
    
        });        

/*------BESTKEPT------*/
         bestkept.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e){
                disableAll();
				tournament.enable();
				bestkept.enable();
				bestkeptT.enable();
                panel.updateUI();
            }
    
        });        

/*------RANK------*/
         rank.addMouseListener(new MouseAdapter() {

            // Rank has no field, so only its label is enabled.
            public void mousePressed(MouseEvent e){
                disableAll();
				rank.enable();
                panel.updateUI();
            }
    
        });        
		
/*------KEEP------*/
         keep.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e){
                // Pressed shows the w icon; hovering and release show y, leaving shows b.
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
                // Must run before makeAllNull, because it reads the enabled state and text of the
                // fields that makeAllNull clears. A number that fails to parse keeps the window open.
                if (!keepSettings()) return;
                // Runs only after the settings are stored; dispose releases the frame and
                // gMain.selectionWindow is cleared so the reference is not kept.
                makeAllNull();
                System.gc();
                gMain.selectionWindow.dispose();
                gMain.selectionWindow = null;
            }
    
        });   

/*------RESTORE------*/
         restore.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e){
                // These handlers only swap icons; no settings are read or written.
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
		
/*------CANCEL------*/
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
                // Cancel discards edits: param is written only by keepSettings, which this path
                // never calls.
                makeAllNull();
                System.gc();
                gMain.selectionWindow.dispose();
                gMain.selectionWindow = null;
            }
    
        });       
        
/*------WINDOW LISTENER------*/
        WindowListener wl = new WindowAdapter(){
   
            // Closing from the title bar discards edits the same way cancel does.
            public void windowClosing(WindowEvent e){
                makeAllNull();
                System.gc();
                e.getWindow().dispose();
                gMain.selectionWindow = null;
            }
   
        };
      
        gMain.selectionWindow.addWindowListener(wl);
    
    }
	
/*------DISABLE ALL------*/
	
	static void disableAll(){
	
		// disable() turns each enabled flag off, so the labels show their b icons and the fields
		// refuse input until re-enabled.
		better.disable();
		complete.disable();
		replace.disable();
		strength.disable();
		strengthT.disable();
		tournament.disable();
		bestkept.disable();
		bestkeptT.disable();
		rank.disable();

	}

/************************************** MAKE ALL NULL **************************************/  
   
    static void makeAllNull(){

        // Every static component and icon is cleared so they can be garbage collected after
        // dispose; calling disableAll or keepSettings before the next showWindow would throw
        // NullPointerException.
        buttonPanel = null;
        panel = null;
        dummy = null;
        cancel = keep = restore = null;
        title = null;
        rank = bestkept = tournament = strength = replace = complete = better = null;
        rankw =  bestkeptw =  tournamentw = strengthw = replacew = completew = betterw = null;
        rankb =  bestkeptb =  tournamentb =  strengthb = replaceb = completeb = betterb = null;
        restorey = restorew =  restoreb = null; 
        cancely = cancelw = cancelb = null; 
        keepy = keepw = keepb = null; 
        bestkeptT = strengthT =  null;
        
    }

/************************************** KEEP SETTINGS **************************************/
	
    static boolean keepSettings(){
        
        // The first enabled label in this order decides the mode; if none is enabled, param is
        // left as it was and true is still returned.
        if(better.isEnabled()){
			param.selType = 1;
        } else if(complete.isEnabled()){
            param.selType = 2;
		} else if(replace.isEnabled()){
			// If the text does not parse, nothing is stored. For example, "abc" leaves selType and
			// selStr unchanged and "0.5" stores 0.5.
			try {
				param.selStr = Double.valueOf(strengthT.getText());
			} catch(Exception e) {
				gLog.logT.append("Selection settings not modified: invalid number.\n");
				return false;
			}
			param.selType = 3;
		} else if(tournament.isEnabled()){
			// If the text does not parse as an integer, nothing is stored. Entering "3.5" fails to
			// parse, so the old selType and minkeep stay.
			try {
				param.minkeep = Integer.valueOf(bestkeptT.getText());
			} catch(Exception e) {
				gLog.logT.append("Selection settings not modified: invalid number.\n");
				return false;
			}
			param.selType = 4;
		} else if(rank.isEnabled()){
			param.selType = 5;
        }
        // true lets the keep handler go on to close the window.
        return true;
    }
    
}
