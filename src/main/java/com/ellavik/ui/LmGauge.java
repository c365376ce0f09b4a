package com.ellavik.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Gauge;

/**
 * A progress gauge that can animate itself: while started, its value steps up by one every half
 * second and wraps from the maximum back to 0. All gauges share one timer thread.
 */
public class LmGauge extends Gauge {
    private static final long STEP_MS = 500;
    private static Timer timer;
    private TimerTask task;

    public LmGauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label, interactive, maxValue, initialValue);
        unlockPreferredSize();
    }

    /**
     * MicroEmulator 2.0.4's Gauge keeps preferred-size fields of its own at 0, where its
     * Alert.setIndicator demands MIDP's default -1 (unlocked) and so refuses every gauge; they
     * are set to -1 here. Nothing else reads them; where they do not exist this does nothing.
     */
    private void unlockPreferredSize() {
        String[] names = { "prefWidth", "prefHeight" };
        for (int i = 0; i < names.length; i++) {
            try {
                java.lang.reflect.Field field = Gauge.class.getDeclaredField(names[i]);
                field.setAccessible(true);
                field.setInt(this, -1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the animation; does nothing if it is already running.
     */
    public synchronized void startGauge() {
        if (task != null) {
            return;
        }
        task = new TimerTask() {
            public void run() {
                setValue((getValue() + 1) % (getMaxValue() + 1));
            }
        };
        sharedTimer().schedule(task, STEP_MS, STEP_MS);
    }

    /**
     * Stops the animation and keeps the current value; does nothing if it is not running.
     */
    public synchronized void stopGauge() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private static synchronized Timer sharedTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }
}
