/*
 * Lets one thread block until another finishes or cancels a job, carrying the job's result in
 * value. All state changes go through end under the object lock, so the first ending wins and
 * later ones are ignored.
 */
package app.net;

/**
 * A one-shot latch with a value. It ends once, in one of three ways: cancel, finish, or a timeout
 * in waitTimeout. A wait on a latch that has already ended returns at once.
 */
public class Waiter {
    private static final int WAITING = 0;
    private static final int CANCELLED = 1;
    private static final int FINISHED = 2;
    private static final int TIMED_OUT = 3;

    private int state = WAITING;
    /**
     * Volatile and outside the state lock: set it before finish, so the woken waiter reads it.
     */
    private volatile Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public synchronized void finish() {
        end(FINISHED);
    }

    public synchronized void cancel() {
        end(CANCELLED);
    }

    private void end(int newState) {
        if (state == WAITING) {
            state = newState;
            notifyAll();
        }
    }

    public synchronized void waitTimeout(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        long left = ms;
        // Loops on spurious wakeups and recomputes the time left; e.g. a wait of 5000 ms that has
        // run 1200 ms leaves 3800.
        while (state == WAITING && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt stops the wait early, and the latch then ends as timed out.
                break;
            }
            left = deadline - System.currentTimeMillis();
        }
        // Has no effect when the latch has already ended, so isTimedOut is true only when no
        // finish or cancel came first; an ms of 0 or less times out at once.
        end(TIMED_OUT);
    }

    public synchronized boolean isDone() {
        return state != WAITING;
    }

    public synchronized boolean isCancelled() {
        return state == CANCELLED;
    }

    public synchronized boolean isTimedOut() {
        return state == TIMED_OUT;
    }
}
