/*
 * Shows a booking form with three popup choice groups (booking type, order and work process) plus
 * Save and Exit commands. startApp fetches the Display and calls showOption, which builds the form
 * only on the first call and afterwards just shows it again. The form's listener keeps references
 * to the three groups. Either command ends the MIDlet by calling destroyApp and then
 * notifyDestroyed.
 */
package bde;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Anfang extends MIDlet {
    /**
     * The listener compares incoming commands by reference against these shared static instances,
     * so it must be given these exact objects.
     */
    private static final Command CMD_EXIT = new Command("Exit", Command.EXIT, 1);
    private static final Command CMD_SAVE = new Command("Save", Command.SCREEN, 1);

    /**
     * Array order fixes the index each group reports from getSelectedIndex: with this array, 0 is
     * Anfang and 1 is Ende.
     */
    private static final String []bookingTypeStrings = new String []{ "Anfang", "Ende" };
    private static final String [] orderStrings = new String []{ "Kunde A (101545)"
            , "Kunde A (101436)"
            , "Kunde B (10001353)"
            , "Kunde C (151166)"
            , "Kunde D (101552)"
            , "Firma diverses (99009902)" };
    private static final String [] workprocessStrings = new String []{ "Planung extern"
            , "Planung intern"
            , "Programmierung extern"
            , "Programmierung intern"
            , "Montage extern"
            , "Montage intern"
            , "Projektvorleistung"
            , "Angebotsprüfung extern"
            , "Angebotsprüfung intern"
            , "Projektbetreuung extern"
            , "Projektbetreuung intern"
            , "Arbeitsvorbereitung"
            , "Sonstiges"
            , "AV"
            , "Fahrzeit" };
    private Display display;

    /**
     * Cleared after the first build so that later startApp calls reuse the finished form.
     */
    private boolean firstTime = true;

    private Form mainForm = new Form("BDE-Buchung");

    /**
     * The platform can call startApp again after pauseApp, so the Display is fetched again on
     * every call and showOption decides whether to build.
     */
    protected void startApp() {
        this.display = Display.getDisplay(this);
        this.showOption();
    }

    private void showOption() {
        // Without this guard, each resume would append another set of three groups to the same
        // form.
        if (this.firstTime) {
            ChoiceGroup bookingTypes = new ChoiceGroup("Meldung", ChoiceGroup.POPUP, bookingTypeStrings, null);
            this.mainForm.append(bookingTypes);
            ChoiceGroup orders = new ChoiceGroup("Auftrag", ChoiceGroup.POPUP, orderStrings, null);
            this.mainForm.append(orders);
            ChoiceGroup workprocesses = new ChoiceGroup("Arbeitsgang", ChoiceGroup.POPUP, workprocessStrings, null);
            this.mainForm.append(workprocesses);
            this.mainForm.addCommand(CMD_SAVE);
            this.mainForm.addCommand(CMD_EXIT);
            // The listener gets the groups themselves rather than their values, so it sees
            // whatever the user has selected when a command fires.
            this.mainForm.setCommandListener(new BeginEndListener(bookingTypes, orders, workprocesses));
            this.firstTime = false;
        }
        this.display.setCurrent(this.mainForm);
    }
    private static final int SECOND = 1000;

    private class BeginEndListener implements CommandListener {
        ChoiceGroup bookingTypesCG;
        ChoiceGroup ordersCG;
        ChoiceGroup workprocessesCG;

        public BeginEndListener(ChoiceGroup bookingTypes, ChoiceGroup orders, ChoiceGroup workprocesses) {
            this.bookingTypesCG = bookingTypes;
            this.ordersCG = orders;
            this.workprocessesCG = workprocesses;
        }

        /**
         * Save reads the three current selections and then ends the MIDlet the same way Exit does.
         */
        public void commandAction(Command c, Displayable d) {
            if (c == CMD_SAVE) {
                this.bookingTypesCG.getSelectedIndex();
                this.ordersCG.getSelectedIndex();
                this.workprocessesCG.getSelectedIndex();
                // notifyDestroyed does not invoke destroyApp itself, so cleanup must be called
                // first.
                destroyApp(false);
                notifyDestroyed();
            }
            else if (c == CMD_EXIT) {
                destroyApp(false);
                notifyDestroyed();
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }
}
