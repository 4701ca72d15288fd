/*
 * Shows a time-booking form with a popup for coming or going, a popup for absence reason, and Save
 * and Exit commands. On the first startApp, before those items are added, it opens an HTTP
 * connection. It appends up to 256 bytes of the response, or the exception text, to the form. This
 * request runs on the thread that calls startApp, so the form appears only after it finishes.
 * Later startApp calls only show the existing form again. The listener keeps the two groups and
 * ends the MIDlet on either command.
 */
package pze;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class KommenGehen extends MIDlet {
    private static final Command CMD_EXIT = new Command("Exit", Command.EXIT, 1);
    private static final Command CMD_SAVE = new Command("Save", Command.SCREEN, 1);

    private static final String []bookingTypeStrings = new String []{ "Kommen", "Gehen" };
    /**
     * Index 0 is an empty entry, so a booking can carry no absence reason.
     */
    private static final String [] absenceStrings = new String []{ "", "Arzt", "Amtsweg", "Dienstgang" };
    private Display display;

    private boolean firstTime = true;

    private Form mainForm = new Form("PZE-Buchung");

    protected void startApp() {
        this.display = Display.getDisplay(this);
        this.showOption();
    }

    private void showOption() {
        if (this.firstTime) {
            HttpConnection hc = null;
            InputStream in = null;
            String url = "https://online.bankaustria.at/bach/de/login/index.html";
            // The second assignment is the address actually opened.
            url = "http://www.google.at";
    		try {
                // open connection to HTTP page for information
                hc = (HttpConnection) Connector.open(url);
                in = hc.openInputStream();
    			// A single read fetches at most 256 bytes and may return fewer, so only readLength
    			// bytes are converted, using the platform default encoding. If the stream is
    			// already at its end, read returns -1 and the String constructor throws, which the
    			// catch below reports.
    			int length = 256;
    			byte []raw = new byte[length];
    			int readLength = in.read(raw);
    			String message = new String(raw, 0, readLength);
                this.mainForm.append(message);

            } catch (Exception e) {
                // Any failure, from opening the connection to decoding, becomes one labelled item,
                // and the form build still goes on.
                this.mainForm.append( new StringItem( "Exception: ", e.toString() ) );
            } finally {
                // The stream and the connection are released on success and on failure alike.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (hc != null) {
                        hc.close();
                    }
                } catch (IOException e) {
                }
            }
            // Appended after the HTTP text or error item, so the choice groups appear below it.
            ChoiceGroup bookingTypes = new ChoiceGroup("Meldung", ChoiceGroup.POPUP, bookingTypeStrings, null);
            this.mainForm.append(bookingTypes);
            ChoiceGroup absences = new ChoiceGroup("Fehlgrund", ChoiceGroup.POPUP, absenceStrings, null);
            this.mainForm.append(absences);
            this.mainForm.addCommand(CMD_SAVE);
            this.mainForm.addCommand(CMD_EXIT);
            this.mainForm.setCommandListener(new ComingGoingListener(bookingTypes, absences));
            this.firstTime = false;
        }
        this.display.setCurrent(this.mainForm);
    }
    private static final int SECOND = 1000;

    private class ComingGoingListener implements CommandListener {
        ChoiceGroup bookingTypesCG;
        ChoiceGroup absencesCG;

        public ComingGoingListener(ChoiceGroup bookingTypes, ChoiceGroup absences) {
            this.bookingTypesCG = bookingTypes;
            this.absencesCG = absences;
        }

        /**
         * Save reads both current selections and then ends the MIDlet just like Exit; destroyApp
         * comes first because notifyDestroyed does not call it.
         */
        public void commandAction(Command c, Displayable d) {
            if (c == CMD_SAVE) {
                this.bookingTypesCG.getSelectedIndex();
                this.absencesCG.getSelectedIndex();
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
