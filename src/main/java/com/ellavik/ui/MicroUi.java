package com.ellavik.ui;

import com.ellavik.i18n.I18nSupport;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Static access to the host MIDlet, its Display and the shared OK/CANCEL/YES/NO/BACK commands.
 * Keeps one saved-display slot: saveCurrDispl fills it and setPreviousDisplay shows it again
 * (as often as called; restoring does not clear it). The read/wait methods show a screen and
 * block the calling thread until a command is chosen, so they must not run on the UI event thread.
 */
public final class MicroUi {
    public static MIDlet lmMidlet;
    public static Display lmDisplay;

    // Compared by identity by the listeners, so they are created only once.
    public static Command OK;
    public static Command CANCEL;
    public static Command YES;
    public static Command NO;
    public static Command BACK;

    private static volatile Displayable savedDisplay;

    private MicroUi() {
    }

    /**
     * Binds to the MIDlet's Display and creates the shared commands (only on the first call).
     */
    public static synchronized void init(MIDlet midlet) {
        lmMidlet = midlet;
        lmDisplay = Display.getDisplay(midlet);
        if (OK == null) {
            OK = new Command(I18nSupport.getMessage("101"), Command.OK, 1);
            CANCEL = new Command(I18nSupport.getMessage("102"), Command.CANCEL, 1);
            BACK = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);
            YES = new Command(I18nSupport.getMessage("119"), Command.OK, 1);
            NO = new Command(I18nSupport.getMessage("120"), Command.CANCEL, 1);
        }
    }

    /**
     * Remembers the current screen for setPreviousDisplay. An Alert on screen is not saved; the
     * screen saved before stays.
     */
    public static void saveCurrDispl() {
        Displayable current = lmDisplay.getCurrent();
        if (!(current instanceof Alert)) {
            savedDisplay = current;
        }
    }

    /**
     * Shows the saved screen again, if there is one.
     */
    public static void setPreviousDisplay() {
        Displayable saved = savedDisplay;
        if (saved != null) {
            lmDisplay.setCurrent(saved);
        }
    }

    /**
     * Shows d without saving anything and without touching its command listener.
     */
    public static void show(Displayable d) {
        lmDisplay.setCurrent(d);
    }

    /**
     * Shows a main screen (form or list) and saves the screen it replaces. Null is ignored.
     */
    public static void setDisplay(Displayable d) {
        if (d == null) {
            return;
        }
        if (lmDisplay.getCurrent() != d) {
            saveCurrDispl();
        }
        lmDisplay.setCurrent(d);
    }

    public static Displayable getCurrentDisplay() {
        return lmDisplay.getCurrent();
    }

    /**
     * Shows d, blocks until any command on it is chosen and returns that command. An Alert
     * without commands returns Alert.DISMISS_COMMAND when it times out.
     */
    public static Command showAndReadCommand(Displayable d) {
        return readCommand(d, null);
    }

    /**
     * Shows d and blocks until the given command is chosen; other commands are ignored.
     */
    public static void showAndWaitCommand(Displayable d, Command command) {
        readCommand(d, command);
    }

    /**
     * Shows d, blocks until any command on it is chosen and returns that command.
     */
    public static Command blockAndReadCommand(Displayable d) {
        return readCommand(d, null);
    }

    /**
     * Shows d with a listener of its own and waits for the command. Afterwards d gets its
     * default listener back and, if d is still on screen, the screen shown before it returns.
     */
    private static Command readCommand(Displayable d, Command expected) {
        settle();
        Displayable before = lmDisplay.getCurrent();
        CommandWaiter waiter = new CommandWaiter(expected);
        d.setCommandListener(waiter);
        lmDisplay.setCurrent(d);
        Command chosen = waiter.await();
        d.setCommandListener(null);
        if (before != null && before != d && !(before instanceof Alert) && lmDisplay.getCurrent() == d) {
            lmDisplay.setCurrent(before);
        }
        return chosen;
    }

    /**
     * Waits until the screen changes asked for so far are made: setCurrent returns before the
     * change, and the event thread runs callSerially work after it.
     */
    private static void settle() {
        final Object done = new Object();
        synchronized (done) {
            lmDisplay.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            try {
                done.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Per-call listener: holds the first matching command and wakes the waiting thread.
     */
    private static final class CommandWaiter implements CommandListener {
        private final Command expected;
        private Command chosen;

        CommandWaiter(Command expected) {
            this.expected = expected;
        }

        public synchronized void commandAction(Command c, Displayable d) {
            if (chosen == null && (expected == null || c == expected)) {
                chosen = c;
                notifyAll();
            }
        }

        synchronized Command await() {
            while (chosen == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            return chosen;
        }
    }
}
