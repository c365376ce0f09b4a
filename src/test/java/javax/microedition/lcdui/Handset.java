package javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: runs a MIDlet in MicroEmulator's headless host, in this JVM, and acts on its
 * screens as a user would (reads what is shown, picks commands by label). It sits in the lcdui
 * package to reach the commands and listener of a Displayable.
 */
public final class Handset {

    private static final String URL_PREFIX = "MIDlet requests that the device handle the following URL: ";
    private static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private static MIDlet midlet;

    private Handset() {
    }

    /** Starts the MIDlet class and waits until it shows its first screen. */
    public static MIDlet start(String midletClass) {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.startsWith(URL_PREFIX))
                    urls.add(text.substring(URL_PREFIX.length()));
            }
        });
        Headless.main(new String[] { "--appclassloader", "system", midletClass });
        midlet = MIDletBridge.getCurrentMIDlet();
        await(new Condition() {
            public boolean holds(Displayable d) {
                return d != null;
            }
        });
        return midlet;
    }

    /**
     * Starts the MIDlet again after it ended, as the user does from the phone's menu
     * (MicroEmulator's launcher "Start"): same emulator, record stores kept. Classes and their
     * statics are not reloaded, unlike on a phone.
     */
    public static MIDlet restart() {
        try {
            java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            ((org.microemu.app.Common) f.get(null)).initMIDlet(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        await(new Condition() {
            public boolean holds(Displayable d) {
                return d != null;
            }
        });
        return midlet;
    }

    /**
     * Starts D2C_Bundle_ODP on the handset of the README start: its IMEI, IMSI and SMSC (the SMSC
     * matches country IN of the test config).
     */
    public static MIDlet startReadmeHandset() {
        System.setProperty("phone.imei", "356938035643809");
        System.setProperty("phone.imsi", "404450123456789");
        System.setProperty("wireless.messaging.sms.smsc", "+919810051914");
        return start("D2C_Bundle_ODP");
    }

    public static MIDlet midlet() {
        return midlet;
    }

    /** True once the MIDlet called notifyDestroyed and the host went back to its launcher. */
    public static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    public static void awaitEnd() {
        for (int i = 0; i < 200 && !ended(); i++)
            sleep(50);
        if (!ended())
            throw new AssertionError("the MIDlet did not end; showing " + describe(current()));
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits for a screen whose title or text contains the given words. */
    public static Displayable awaitScreen(final String words) {
        return await(new Condition() {
            public boolean holds(Displayable d) {
                return describe(d).indexOf(words) >= 0;
            }
        });
    }

    public interface Condition {
        boolean holds(Displayable d);
    }

    public static Displayable await(Condition c) {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (c.holds(d))
                return d;
            sleep(50);
        }
        throw new AssertionError("screen not reached; showing " + describe(current()));
    }

    /** Title and text of a screen: an alert's text, a form's string items, a list's rows. */
    public static String describe(Displayable d) {
        if (d == null)
            return "nothing";
        StringBuffer sb = new StringBuffer(String.valueOf(d.getTitle()));
        if (d instanceof Alert)
            sb.append(" | ").append(((Alert) d).getString());
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                sb.append(" | ").append(item.getLabel());
                if (item instanceof StringItem)
                    sb.append(((StringItem) item).getText());
            }
        }
        if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < l.size(); i++)
                sb.append(" | ").append(l.getString(i));
        }
        for (Object c : d.getCommands())
            sb.append(" [").append(((Command) c).getLabel()).append("]");
        return sb.toString();
    }

    /** Picks the command with this label on the current screen, as the event thread would. */
    public static void press(String label) {
        Displayable d = current();
        for (Object o : d.getCommands()) {
            final Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                final Displayable shown = d;
                final CommandListener l = d.getCommandListener();
                new Thread() {
                    public void run() {
                        l.commandAction(c, shown);
                    }
                }.start();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe(d));
    }

    /**
     * Moves the cursor of the current list to the row containing the words and presses the
     * select key, which fires the list's select command (List.SELECT_COMMAND unless one was set).
     */
    public static void choose(String words) {
        final javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).indexOf(words) >= 0) {
                l.setSelectedIndex(i, true);
                try {
                    java.lang.reflect.Field f =
                            javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
                    f.setAccessible(true);
                    final Command c = f.get(l) == null
                            ? javax.microedition.lcdui.List.SELECT_COMMAND : (Command) f.get(l);
                    new Thread() {
                        public void run() {
                            l.getCommandListener().commandAction(c, l);
                        }
                    }.start();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("no row " + words + " on " + describe(l));
    }

    /** Clicks the current form's item whose text contains the words: fires its default command. */
    public static void click(String words) {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++) {
            final Item item = f.get(i);
            if (item instanceof StringItem && String.valueOf(((StringItem) item).getText()).indexOf(words) >= 0) {
                new Thread() {
                    public void run() {
                        item.getItemCommandListener().commandAction(item.defaultCommand, item);
                    }
                }.start();
                return;
            }
        }
        throw new AssertionError("no item " + words + " on " + describe(f));
    }

    /** Waits for the next URL the MIDlet hands to the platform (platformRequest). */
    public static String awaitUrl() {
        for (int i = 0; i < 200 && urls.isEmpty(); i++)
            sleep(50);
        if (urls.isEmpty())
            throw new AssertionError("no URL was handed to the platform");
        return urls.remove(0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
