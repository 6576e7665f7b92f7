package unnamed;

/**
 * A request to the server that the connection runs: sendRequest once, then every frame goes to
 * handlePacket until the task is complete or expired. handleState gets 1 when the request has
 * been sent, 2 when the task is complete and 3 when it expired.
 */
abstract class Task {
    /** The connection that runs the task; set when it is sent. */
    Connection link;
    /** Whether the base handling keeps quiet about a task that expired. */
    private final boolean silent;
    /** Whether the connection drops the task when isExpired says so. */
    final boolean expires;

    Task(boolean silent, boolean expires) {
        this.silent = silent;
        this.expires = expires;
    }

    protected abstract void sendRequest();

    protected abstract boolean handlePacket(Frame frame);

    public abstract boolean isComplete();

    public abstract boolean isExpired();

    /**
     * Progress runs from 0 to 100, and only 100 has a completed task reported.
     */
    public int getProgress() {
        return 0;
    }

    /** Reports a task that finished with its work done (progress 100) or that expired. */
    public void handleState(int code) {
        // With the default progress of 0, a completed task shows no message.
        if (code == 2 && getProgress() == 100) {
            ErrorLog.send(new ErrorLog(116, 0, false));
        } else if (code == 3 && !silent) {
            ErrorLog.send(new ErrorLog(159, 0, true));
        }
    }
}
