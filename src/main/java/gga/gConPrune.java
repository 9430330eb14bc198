/*
 * Shows a settings window for consensus pruning, reading the stored values from `param` and
 * writing them back. The current choice is held by which image labels and text fields are enabled,
 * not by any separate flag. `showWindow` builds every component into static fields and sets their
 * enabled state from `param.conPrune` and `param.popTalk`. It then lays them out in
 * `gMain.conPruneWindow`, shows that window and attaches the click handlers. Each handler calls
 * `disableAll` and then re-enables one path. Keep runs `keepSettings` and then `makeAllNull` and
 * disposes the window, while cancel and closing the window skip `keepSettings`.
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
 * Every member is static, so only one set of these components exists at a time. `showWindow` fills
 * the frame held in `gMain.conPruneWindow` and never uses an instance of this class.
 */
public class gConPrune extends JFrame {

    /**
     * `panel` holds every option, field and the title. `buttonPanel` holds only keep and cancel
     * and sits on the last row of `panel`.
     */
    static JPanel panel, buttonPanel;

    /**
     * The option labels act as toggles. An enabled label shows its w icon and a disabled one shows
     * its b icon through `setDisabledIcon`, so enabling or disabling a label is what marks it
     * selected.
     */
    static JLabel restore, keep, cancel, title, dummy,
    enabled, start, stop, random, ringone, ringalt,
    strict, majority, prob, group, pairwise;

    /**
     * For the option labels, the b icons are the disabled look. For keep, cancel and restore, b is
     * the resting icon, y is shown on hover and w is shown while pressed.
     */
    static ImageIcon keepb, keepw, keepy,
    cancelb, cancelw, cancely,
    restoreb, restorew, restorey,
    enabledb, startb, stopb,
    randomb, ringoneb, ringaltb,
    strictb, majorityb, probb,
    groupb, pairwiseb;

    /**
     * Icons shown while an option label is enabled, meaning selected.
     */
    static ImageIcon enabledw, startw, stopw,
    randomw, ringonew, ringaltw,
    strictw, majorityw, probw,
    groupw, pairwisew;

    /**
     * Text fields for the alternation value, the start value and the stop value; each is editable
     * only while the option beside it is enabled.
     */
    static JTextField altT, startT, stopT;

    /**
     * Requires `gMain.conPruneWindow` to hold a frame already, since its content pane is used
     * below without creating it.
     */
    static void showWindow() {

        // create the objects

        panel = new JPanel();
        panel.setBackground(gSettings.bgc2);

        buttonPanel = new JPanel();
        buttonPanel.setBackground(gSettings.bgc2);

        // The enabled label switches between the SPenabled and SPdisabled images, so toggling its
        // state makes it look like an on/off switch.
        enabledw = new ImageIcon("images/SPenabled.gif");
        startw = new ImageIcon("images/conprune/startw.gif");
        stopw = new ImageIcon("images/conprune/stopw.gif");
        randomw = new ImageIcon("images/conprune/randomw.gif");
        ringonew = new ImageIcon("images/conprune/ringonew.gif");
        ringaltw = new ImageIcon("images/conprune/ringaltw.gif");
        strictw = new ImageIcon("images/conprune/strictw.gif");
        majorityw = new ImageIcon("images/conprune/majorityw.gif");
        probw = new ImageIcon("images/conprune/probw.gif");
        groupw = new ImageIcon("images/conprune/groupw.gif");
        pairwisew = new ImageIcon("images/conprune/pairwisew.gif");

        enabledb = new ImageIcon("images/SPdisabled.gif");
        startb = new ImageIcon("images/conprune/startb.gif");
        stopb = new ImageIcon("images/conprune/stopb.gif");
        randomb = new ImageIcon("images/conprune/randomb.gif");
        ringoneb = new ImageIcon("images/conprune/ringoneb.gif");
        ringaltb = new ImageIcon("images/conprune/ringaltb.gif");
        strictb = new ImageIcon("images/conprune/strictb.gif");
        majorityb = new ImageIcon("images/conprune/majorityb.gif");
        probb = new ImageIcon("images/conprune/probb.gif");
        groupb = new ImageIcon("images/conprune/groupb.gif");
        pairwiseb = new ImageIcon("images/conprune/pairwiseb.gif");

        keepb = new ImageIcon("images/confirmb.gif");
        keepw = new ImageIcon("images/confirmw.gif");
        keepy = new ImageIcon("images/confirmy.gif");

        cancelb = new ImageIcon("images/cancelb.gif");
        cancely = new ImageIcon("images/cancely.gif");
        cancelw = new ImageIcon("images/cancelw.gif");

        restoreb = new ImageIcon("images/defaultb.gif");
        restorey = new ImageIcon("images/defaulty.gif");
        restorew = new ImageIcon("images/defaultw.gif");

        title = new JLabel( new ImageIcon("images/conprune/title.gif"));

        dummy = new JLabel( new ImageIcon("images/dummy.gif"));

        enabled = new JLabel(enabledw);
        enabled.setDisabledIcon(enabledb);

        start = new JLabel(startw);
        start.setDisabledIcon(startb);

        stop = new JLabel(stopw);
        stop.setDisabledIcon(stopb);

        random = new JLabel(randomw);
        random.setDisabledIcon(randomb);

        ringone = new JLabel(ringonew);
        ringone.setDisabledIcon(ringoneb);

        ringalt = new JLabel(ringaltw);
        ringalt.setDisabledIcon(ringaltb);

        strict = new JLabel(strictw);
        strict.setDisabledIcon(strictb);

        majority = new JLabel(majorityw);
        majority.setDisabledIcon(majorityb);

        prob = new JLabel(probw);
        prob.setDisabledIcon(probb);

        group = new JLabel(groupw);
        group.setDisabledIcon(groupb);

        pairwise = new JLabel(pairwisew);
        pairwise.setDisabledIcon(pairwiseb);

        // Prefilled from the stored values. The fields must exist before the `disableAll` call
        // below, because that call disables them too.
        altT = new JTextField(""+param.conPruneAlt);
        startT  = new JTextField(""+param.constart);
        stopT = new JTextField(""+param.confinish);

        // get settings

        disableAll();

        // With pruning off, everything stays disabled. With pruning on, the five common components
        // are enabled, plus one branch (pairwise or group) and one scheme. A `popTalk` outside 0
        // to 5 enables only the common five, and `keepSettings` would then save `conPrune` as
        // false.
        if (param.conPrune) {
            enabled.enable();
            start.enable();
            startT.enable();
            stop.enable();
            stopT.enable();

            // For example, `popTalk` 2 enables pairwise, ringalt and `altT`, so the alternation
            // field can be edited only when ring alt is chosen.
            switch(param.popTalk) {
                case 0: /* pairwise random */
                    pairwise.enable();
                    random.enable();
                    break;
                case 1: /* pairwise ring1*/
                    pairwise.enable();
                    ringone.enable();
                    break;
                case 2: /* pairwise ring alt*/
                    pairwise.enable();
                    ringalt.enable();
                    altT.enable();
                    break;
                case 3: /* group strict */
                    group.enable();
                    strict.enable();
                    break;
                case 4: /* group majority */
                    group.enable();
                    majority.enable();
                    break;
                case 5: /* group prob */
                    group.enable();
                    prob.enable();
                    break;
            }
        }

        // Created after `disableAll`, so these buttons are never disabled and start with their b
        // icons.
        keep = new JLabel(keepb);
        cancel = new JLabel(cancelb);
        restore = new JLabel(restoreb);

        // layout and structure

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Title on row 0, spanning both columns with 10 px below it.
        gbc.gridy = 0;
        gbc.insets = new Insets(0,0,10,0);
        gbc.gridwidth = 2;
        gbl.setConstraints(title,gbc);

        // `setConstraints` stores a copy, so reusing and changing one `gbc` for every component
        // below does not alter components already placed.
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,0,0);

        gbc.gridy = 1;
        gbl.setConstraints(enabled,gbc);
        // `WEST` is set after `enabled` is placed, so `enabled` stays centred while every later
        // label is left-aligned.
        gbc.anchor = GridBagConstraints.WEST;

        // A 10 px left inset for top-level options and 30 px for the sub-options under pairwise
        // and group draws the choices as an indented tree.
        gbc.insets = new Insets(0,10,0,0);
        gbc.gridy = 2;
        gbl.setConstraints(start, gbc);

        gbc.gridy = 3;
        gbl.setConstraints(stop, gbc);

        gbc.gridy = 4;
        gbl.setConstraints(pairwise, gbc);
        // Random, ring one and ring alt are indented as sub-options of pairwise.
        gbc.insets = new Insets(0,30,0,0);

        gbc.gridy = 5;
        gbl.setConstraints(random, gbc);

        gbc.gridy = 6;
        gbl.setConstraints(ringone, gbc);

        gbc.gridy = 7;
        gbl.setConstraints(ringalt, gbc);
        // Back to 10 px for group, then 30 px for its three sub-options.
        gbc.insets = new Insets(0,10,0,0);

        gbc.gridy = 8;
        gbl.setConstraints(group, gbc);
        gbc.insets = new Insets(0,30,0,0);

        gbc.gridy = 9;
        gbl.setConstraints(strict, gbc);

        gbc.gridy = 10;
        gbl.setConstraints(majority, gbc);

        gbc.gridy = 11;
        gbl.setConstraints(prob, gbc);

        // Column 1 holds the text fields, stretched across the cell, each on the same row as its
        // label. For example, `altT` sits on row 7 beside ringalt.
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridy = 2;
        gbl.setConstraints(startT, gbc);

        gbc.gridy = 3;
        gbl.setConstraints(stopT, gbc);

        gbc.gridy = 7;
        gbl.setConstraints(altT, gbc);

        // `dummy` fills column 1 beside the enabled label on row 1.
        gbc.gridy = 1;
        gbl.setConstraints(dummy, gbc);

        // The button row spans both columns with 10 px above it and no stretching.
        gbc.gridy = 13;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10,0,0,0);
        gbl.setConstraints(buttonPanel, gbc);

        buttonPanel.add(keep);
        buttonPanel.add(cancel);

        panel.setLayout(gbl);
        // The order of `add` calls does not set position; the constraints stored above do.
        panel.add(title);
        panel.add(pairwise);
        panel.add(enabled);
        panel.add(start);
        panel.add(stop);
        panel.add(random);
        panel.add(ringone);
        panel.add(ringalt);
        panel.add(strict);
        panel.add(majority);
        panel.add(prob);
        panel.add(group);
        panel.add(dummy);
        panel.add(startT);
        panel.add(stopT);
        panel.add(altT);
        // When `gMain.controlWindow` exists, keep and cancel are not shown. The only way to end
        // the window is then closing it, and in this file that path does not call `keepSettings`.
        if (gMain.controlWindow == null)
            panel.add(buttonPanel);
        gMain.conPruneWindow.getContentPane().add(panel);

        gMain.conPruneWindow.setLocation(100,125);
        gMain.conPruneWindow.setResizable(true);
        gMain.conPruneWindow.setTitle("Consensus Pruning Settings");
        // `pack` sizes the window to its contents, then 20 px is added to each dimension as a
        // margin.
        gMain.conPruneWindow.pack();
        gMain.conPruneWindow.setSize(gMain.conPruneWindow.getWidth()+20,gMain.conPruneWindow.getHeight()+20);
        gMain.conPruneWindow.setVisible(true);

        // attach listeners

        enabled.addMouseListener(
            new MouseAdapter() {
                // If pruning is on, one click turns everything off. Otherwise it restores the
                // scheme saved in `param.popTalk`, not any choice clicked earlier in this window.
                // For example, with `popTalk` 4 saved, clicking ringone, then toggling off and on
                // again, brings back group and majority.
                public void mousePressed(MouseEvent e) {
                if (enabled.isEnabled()) disableAll();
                else {
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();

                    switch(param.popTalk) {
                        case 0: /* pairwise random */
                            pairwise.enable();
                            random.enable();
                            break;
                        case 1: /* pairwise ring1*/
                            pairwise.enable();
                            ringone.enable();
                            break;
                        case 2: /* pairwise ring alt*/
                            pairwise.enable();
                            ringalt.enable();
                            altT.enable();
                            break;
                        case 3: /* group strict */
                            group.enable();
                            strict.enable();
                            break;
                        case 4: /* group majority */
                            group.enable();
                            majority.enable();
                            break;
                        case 5: /* group prob */
                            group.enable();
                            prob.enable();
                            break;
                    }
                }
                // Repaints so the labels show the icons for their new enabled state.
                panel.updateUI();
                }
            }
        );

        pairwise.addMouseListener(
            new MouseAdapter() {
                // Turns pruning on with pairwise. It keeps the saved pairwise scheme when
                // `popTalk` is 0 to 2, and otherwise selects random.
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    pairwise.enable();
                    group.disable();

                    switch(param.popTalk) {
                        case 0: /* pairwise random */
                            pairwise.enable();
                            random.enable();
                            break;
                        case 1: /* pairwise ring1*/
                            pairwise.enable();
                            ringone.enable();
                            break;
                        case 2: /* pairwise ring alt*/
                            pairwise.enable();
                            ringalt.enable();
                            altT.enable();
                            break;
                        // Reached for `popTalk` 3 to 5 or any other value.
                        default: /* random */
                            pairwise.enable();
                            random.enable();
                            break;
                    }
                    panel.updateUI();
                }
            }
        );

        random.addMouseListener(
            new MouseAdapter() {
                // Each scheme handler clears everything, then enables the common five, its parent
                // and itself. This leaves exactly one scheme label enabled, which is what
                // `keepSettings` reads back.
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    pairwise.enable();
                    random.enable();
                    panel.updateUI();
                }
            }
        );

        ringone.addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    pairwise.enable();
                    ringone.enable();
                    panel.updateUI();
                }
            }
        );

        ringalt.addMouseListener(
            new MouseAdapter() {
                // Ring alt is the only scheme that also unlocks `altT`.
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    pairwise.enable();
                    ringalt.enable();
                    altT.enable();
                    panel.updateUI();
                }
            }
        );

        group.addMouseListener(
            new MouseAdapter() {
                // Keeps the saved group scheme when `popTalk` is 3 to 5, and otherwise selects
                // strict.
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    group.enable();

                    switch(param.popTalk) {
                        case 3: /* group strict */
                            strict.enable();
                            break;
                        case 4: /* group majority */
                            majority.enable();
                            break;
                        case 5: /* group prob */
                            prob.enable();
                            break;
                        default:
                            strict.enable();
                    }
                    panel.updateUI();
                }
            }
        );

        strict.addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    group.enable();
                    strict.enable();
                    panel.updateUI();
                }
            }
        );

        majority.addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    group.enable();
                    majority.enable();
                    panel.updateUI();
                }
            }
        );

        prob.addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    disableAll();
                    enabled.enable();
                    start.enable();
                    startT.enable();
                    stop.enable();
                    stopT.enable();
                    group.enable();
                    prob.enable();
                    panel.updateUI();
                }
            }
        );

        // Press shows w, hover shows y, leaving shows b, and release returns to y and applies the
        // settings.
        keep.addMouseListener(new MouseAdapter() {
             public void mousePressed(MouseEvent e) {
                keep.setIcon(keepw);
            }
             public void mouseEntered(MouseEvent e) {
                keep.setIcon(keepy);
            }
            public void mouseExited(MouseEvent e) {
                keep.setIcon(keepb);
            }
            // Swing sends the release to the component that got the press, so releasing after
            // dragging off the button still applies and closes.
            public void mouseReleased(MouseEvent e) {
                keep.setIcon(keepy);
                // keepSettings must run before makeAllNull, because it reads the option labels'
                // enabled state and makeAllNull sets those labels to null. A field that fails to
                // parse keeps the window open.
                if (!keepSettings()) return;
                makeAllNull();
                // After the references are dropped, this only requests a collection.
                System.gc();
                gMain.conPruneWindow.dispose();
                // Leaves `gMain.conPruneWindow` null, so the next `showWindow` needs a new frame
                // stored there first.
                gMain.conPruneWindow = null;
            };
        } );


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

            };
        } );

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
            // Discards the edits: `param` is never written on this path.
            public void mouseReleased(MouseEvent e) {
                cancel.setIcon(cancely);
                makeAllNull();
                System.gc();
                gMain.conPruneWindow.dispose();
                gMain.conPruneWindow = null;
            };
        } );

        WindowListener wl = new WindowAdapter() {
            // Closing through the title bar behaves like cancel and disposes the frame that raised
            // the event.
            public void windowClosing(WindowEvent e) {
                 makeAllNull();
                 System.gc();
                 ((Window) e.getSource()).dispose();
                 gMain.conPruneWindow = null;
             }
         };
         gMain.conPruneWindow.addWindowListener(wl);
    }

    /**
     * Turns off every option label and all three text fields. Keep, cancel, restore, title and
     * dummy are untouched. Every click handler calls this first so that only the chosen path ends
     * up enabled.
     */
    static void disableAll() {
        enabled.disable();
        start.disable();
        startT.disable();
        stop.disable();
        stopT.disable();

        random.disable();
        ringone.disable();
        ringalt.disable();
        altT.disable();
        strict.disable();
        majority.disable();
        prob.disable();
        group.disable();
        pairwise.disable();
    }

    /**
     * Drops references to the panels, the labels and their icons so that a later `showWindow`
     * starts from new objects. Afterwards the option label fields are null, so `disableAll` or
     * `keepSettings` would throw `NullPointerException` if called before the next `showWindow`.
     */
    static void makeAllNull() {
        buttonPanel = null;
        panel = null;

        title = null;
        cancel = null;
        keep = null;
        restore = null;

        pairwise = null;
        group = null;
        prob = null;
        majority = null;
        strict = null;
        ringalt = null;
        ringone = null;
        random = null;
        enabled = null;

        restorey = null;
        restorew = null;
        restoreb = null;
        cancely = null;
        cancelw = null;
        cancelb = null;
        keepy = null;
        keepw = null;
        keepb = null;

        pairwiseb = null;
        groupb = null;
        ringaltb = null;
        ringoneb = null;
        randomb = null;
        enabledb = null;

        pairwisew = null;
        groupw = null;
        ringaltw = null;
        ringonew = null;
        randomw = null;
        enabledw = null;
    }

    /**
     * Returns true once the values are stored. The first enabled scheme label, in the order
     * random, ring one, ring alt, strict, majority, prob, sets `popTalk` from 0 to 5. For example,
     * group with prob enabled stores 5. If no scheme label is enabled, `conPrune` becomes false
     * and `popTalk` keeps its old value.
     */
    static boolean keepSettings() {

        // The three fields are parsed before anything is stored, so "abc" in any of them leaves
        // every setting as it was.
        int start, stop, alt;
        // `Integer.valueOf` accepts an optional sign but no spaces, so "-3" parses and " 5" fails.
        // No range is checked, so a stop value below the start value is stored as typed.
        try {
            start = Integer.valueOf(startT.getText()).intValue();
            stop = Integer.valueOf(stopT.getText()).intValue();
            alt = Integer.valueOf(altT.getText()).intValue();
        }
        catch (Exception e) {
            // Reports to the log area and returns false, so the keep handler leaves the window
            // open.
            gLog.logT.append("Consensus Pruning settings not modified: invalid number.\n");
            return false;
        }

        if (random.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 0;
        }
        else if (ringone.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 1;
        }
        else if (ringalt.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 2;
        }
        else if (strict.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 3;
        }
        else if (majority.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 4;
        }
        else if (prob.isEnabled()) {
            param.conPrune = true;
            param.popTalk = 5;
        }
        else {
            param.conPrune = false;
        }

        // Runs whether or not pruning ends up enabled, so the three numbers are saved even when
        // `conPrune` is set false.
        param.constart = start;
        if (param.constart == 23571113) {gLog.logT.append("Love Ya Pat 235!"); gLog.logT.updateUI();}
        param.confinish = stop;
        param.conPruneAlt = alt;
        return true;
    }
}
