/*
 * Counts down to a fixed deadline. A background thread works out the time remaining, passes it to
 * every listener on the event thread, then sleeps secondsToWait seconds and repeats. The thread
 * ends once the deadline has passed or when stop() interrupts it.
 */
package obnodor;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingUtilities;

public class Timer {

    private static final long ONE_SECOND_IN_MILLIS = 1000;

    Thread thread = null;
    
    private final Instant deadline;
    
    private final int secondsToWait;
    private final Set<Listener> listeners = 
        Collections.synchronizedSet(new HashSet<>());
    
    public Timer(long deadlineInMillis, int secondsToWait) {
        final long currentTimeInMillis = System.currentTimeMillis();
        // The deadline must be later than the moment of construction.
        if (currentTimeInMillis >= deadlineInMillis) {
            throw new IllegalArgumentException(
                "Illegal deadline: " + deadlineInMillis
                + " now: " + currentTimeInMillis
            );
        }
        this.deadline = Instant.ofEpochMilli(deadlineInMillis);
        if (secondsToWait < 1) {
            throw new IllegalArgumentException(
                "Illegal seconds to wait: " + secondsToWait
            );
        }
        this.secondsToWait = secondsToWait;
    }
    
    public void start() {
        // While a thread is still running, start() does nothing, so only one countdown loop runs.
        if (this.thread != null && this.thread.isAlive()) {
            return;
        }
        this.thread = new Thread(() -> {
            while (true) {
                try {
                    Instant now = Instant.now();
                    Duration duration = Duration.between(now, this.deadline);
                    // A zero duration is not negative, so listeners still get a notice exactly at
                    // the deadline.
                    if (duration.isNegative()) {
                        return;
                    }
                    // Each tick hands its own duration to the event thread, so listeners run later
                    // than it was computed.
                    SwingUtilities.invokeLater(() -> {
                        notifyObservers(duration);
                    });
                    // The product is long: a value of 5 sleeps 5000 ms. The thread quits on the
                    // first check after the deadline, without a final notice.
                    Thread.sleep(this.secondsToWait * ONE_SECOND_IN_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        this.thread.start();
    }
    
    private void notifyObservers(Duration duration) {
        // Iterates a copy taken under the set's lock, so observers may be added or cleared
        // meanwhile.
        for (Listener l: this.listeners.toArray(new Listener[0])) {
            l.onElapsed(duration);
        }
    }
    
    public void addObserver(Listener l) {
        this.listeners.add(Objects.requireNonNull(l));
    }
    
    public void removeAllObservers() {
        this.listeners.clear();
    }
    
    /**
     * The interrupt ends a sleep with InterruptedException, and the loop returns. Notices already
     * queued on the event thread still run.
     */
    public void stop() {
        if (this.thread != null && this.thread.isAlive()) {
            this.thread.interrupt();
        }
    }
    
    public boolean isAlive() {
        return this.thread != null ? this.thread.isAlive() : false;
    }
    
    public static interface Listener {
        void onElapsed(Duration duration);
    }
}
