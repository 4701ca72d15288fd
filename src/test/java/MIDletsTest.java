/*
 * Runs each MIDlet in headless MicroEmulator and drives it as a user would: start launches it and
 * waits for its first screen, the tests read that Form's items, and fire chooses a command through
 * the display's command UIs. Ending is detected when the emulator's launcher becomes the current
 * MIDlet. PZE tests aim the JVM-wide HTTP proxy properties either at a port where nothing listens,
 * to force a connection failure, or at a stubs/PageServer.java child process that serves a
 * temporary page file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * Starts each MIDlet of the suite in MicroEmulator, headless, and uses it as a phone's user would.
 */
public class MIDletsTest {
    /** Starts a new instance of the MIDlet, ending the running one, and returns its form. */
    private static Form start(String midlet) throws InterruptedException {
        // The options keep the record store in memory and load the MIDlet through the system class
        // loader, so its classes come from the test class path.
        Headless.main(new String[]{ "--rms", "memory", "--appclassloader", "system", midlet });
        // Polls up to 100 times at 50 ms, about 5 seconds, for the MIDlet to show a screen; if
        // none appears, the cast below returns null and the caller fails on first use.
        for (int i = 0; i < 100 && display().getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (Form) display().getCurrent();
    }

    /** Starts the PZE MIDlet with its HTTP proxy at this port of this machine. */
    private static Form startPze(int proxyPort) throws InterruptedException {
        // These properties are JVM-wide, so they stay set for later tests; each PZE start sets
        // them again before launching.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        return start("pze.KommenGehen");
    }

    /** Starts the PZE MIDlet where its page can't be had: nothing listens at the proxy's port. */
    private static Form startPzeOffline() throws Exception {
        // Binding to port 0 lets the system pick a free port; closing the socket at once leaves
        // that port with no listener, so the MIDlet's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return startPze(closed.getLocalPort());
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Chooses the command with this label on the current screen. */
    private static void fire(String label) {
        // Walks the current screen's command UIs and fires the first command whose label matches
        // exactly.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                // Calls the command listener path directly, passing the current screen as the
                // displayable, as a key press on that command would.
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Whether the MIDlet has ended, leaving the phone in the emulator's launcher. */
    private static boolean ended() {
        // Once a MIDlet ends, the emulator makes its launcher the current MIDlet, so this check
        // passes only after an exit.
        return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
    }

    /** Checks a popup's label, size, first entries and selection. */
    private static ChoiceGroup assertPopup(Object item, String label, int size, String... entries) {
        ChoiceGroup popup = (ChoiceGroup) item;
        assertEquals(label, popup.getLabel());
        assertEquals(size, popup.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], popup.getString(i));
        }
        // Each checked popup must open with its first entry selected.
        assertEquals(0, popup.getSelectedIndex());
        return popup;
    }

    /** Pauses the MIDlet and starts it again: the same form is current, its items built once. */
    private static void assertPauseAndStartKeeps(Form form) throws Exception {
        // Pausing and starting again must keep the same form with its 3 items, so startApp does
        // not build the form a second time.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(form, display().getCurrent());
        assertEquals(3, form.size());
    }

    private static void assertPzeBookingFields(Form form) {
        assertEquals("PZE-Buchung", form.getTitle());
        assertEquals(3, form.size());
        // Item 0 holds the page text or the exception, so the popups sit at indexes 1 and 2.
        assertPopup(form.get(1), "Meldung", 2, "Kommen", "Gehen");
        assertPopup(form.get(2), "Fehlgrund", 4, "", "Arzt", "Amtsweg", "Dienstgang");
    }

    @Test
    public void bdeStartShowsTheBookingForm() throws Exception {
        Form form = start("bde.Anfang");
        assertEquals("BDE-Buchung", form.getTitle());
        assertEquals(3, form.size());
        assertPopup(form.get(0), "Meldung", 2, "Anfang", "Ende");
        assertPopup(form.get(1), "Auftrag", 6, "Kunde A (101545)");
        // Index 7 checks an entry past the first one, in the middle of the 15.
        assertEquals("Angebotsprüfung extern",
                assertPopup(form.get(2), "Arbeitsgang", 15, "Planung extern").getString(7));
    }

    @Test
    public void bdePauseAndStartShowsTheSameForm() throws Exception {
        assertPauseAndStartKeeps(start("bde.Anfang"));
    }

    @Test
    public void bdeSaveEndsTheMIDlet() throws Exception {
        Form form = start("bde.Anfang");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(14, true);
        // Saves with "Ende" selected and the last Arbeitsgang, index 14 of 15.
        fire("Save");
        assertTrue(ended());
    }

    @Test
    public void bdeExitEndsTheMIDlet() throws Exception {
        start("bde.Anfang");
        fire("Exit");
        assertTrue(ended());
    }

    @Test
    public void pzeStartShowsTheStartOfThePage() throws Exception {
        // 300 NUL characters turned into 'x' give a 306-character page; the form must show only
        // its first 256 characters.
        String page = "<html>" + new String(new char[300]).replace('\0', 'x');
        Path file = Files.write(Files.createTempFile("page", ".html"), page.getBytes("US-ASCII"));
        file.toFile().deleteOnExit();
        // Runs the stub as a single-file source program with the same Java installation; the path
        // is resolved against the working directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/PageServer.java", file.toString()).start();
        try {
            // The server's first output line is "port N"; cutting the 5-character prefix leaves N.
            String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            Form form = startPze(Integer.parseInt(port.substring("port ".length())));
            assertEquals(page.substring(0, 256), ((StringItem) form.get(0)).getText());
            assertPzeBookingFields(form);
        }
        finally {
            // The stub loops forever accepting clients, so it must be destroyed even when an
            // assertion fails.
            server.destroy();
        }
    }

    @Test
    public void pzeStartShowsTheExceptionWhenThePageCannotBeHad() throws Exception {
        Form form = startPzeOffline();
        StringItem item = (StringItem) form.get(0);
        assertEquals("Exception: ", item.getLabel());
        // The whole text is passed as the failure message, so an unexpected exception shows up in
        // the report.
        assertTrue(item.getText(), item.getText().startsWith("java.net.ConnectException"));
        assertPzeBookingFields(form);
    }

    @Test
    public void pzePauseAndStartReadsThePageOnce() throws Exception {
        assertPauseAndStartKeeps(startPzeOffline());
    }

    @Test
    public void pzeSaveEndsTheMIDlet() throws Exception {
        ((ChoiceGroup) startPzeOffline().get(2)).setSelectedIndex(1, true);
        // Saves after choosing "Arzt" as Fehlgrund, with the page unreachable.
        fire("Save");
        assertTrue(ended());
    }

    @Test
    public void pzeExitEndsTheMIDlet() throws Exception {
        startPzeOffline();
        fire("Exit");
        assertTrue(ended());
    }
}
