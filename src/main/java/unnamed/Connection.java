package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import jimm.Jimm;

/**
 * The account's socket to the server (host and port in settings 51 and 52): writes frames, reads
 * frames on its own thread and runs the tasks sent through it.
 */
final class Connection implements Runnable {
    final Account account;
    private final Vector tasks = new Vector();
    private StreamConnection socket;
    private DataOutputStream out;
    private DataInputStream in;
    private TimerTask expiry;

    Connection(Account account) {
        this.account = account;
    }

    /** Connects and logs the account in; the reading thread runs until the socket closes. */
    void open() throws IOException {
        socket = (StreamConnection) Connector.open("socket://" + CharsetRegistry.getString(51) + ":"
                + CharsetRegistry.getString(52));
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();
        // The login is the first frame on the socket.
        send(new DataRecordFrame(account.getSessionId(), DataRecordFrame.LOGIN, new byte[0], new byte[0]));
        expiry = new TimerTask() {
            public void run() {
                finish(null);
            }
        };
        // Every second, starting after one, finish runs without a frame and ends the expired
        // tasks.
        Jimm.getTimer().schedule(expiry, 1000, 1000);
        new Thread(this).start();
    }

    boolean isOpen() {
        // Out is cleared on close, so a failed write also makes the connection count as closed.
        return out != null;
    }

    void close() {
        if (expiry != null) {
            expiry.cancel();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            ErrorLog.log();
        }
        out = null;
    }

    /**
     * Synchronized, so frames from different threads never interleave on the stream.
     */
    synchronized void send(Frame frame) {
        if (out == null) {
            return;
        }
        try {
            frame.write(out);
            out.flush();
        } catch (IOException e) {
            // After a failed write, later frames are dropped because out is null.
            close();
        }
    }

    /** Sends the task's request and keeps the task until it is complete or expired. */
    void send(Task task) throws ErrorLog {
        if (!isOpen()) {
            throw new ErrorLog(159, 1, true);
        }
        // Finish takes the same lock, so a reply read before the task is in the list waits, then
        // reaches the task.
        synchronized (tasks) {
            task.link = this;
            task.sendRequest();
            tasks.addElement(task);
        }
        task.handleState(1);
    }

    public void run() {
        try {
            while (true) {
                Frame frame = Frame.read(in);
                // The account sees each frame before the tasks do.
                account.handleFrame(frame);
                finish(frame);
            }
        } catch (IOException e) {
            // A read failure, also from a closed socket, ends the thread and reports the account
            // disconnected.
            close();
            account.disconnected();
        }
    }

    /**
     * Hands a frame to every task and ends the complete ones (state 2), or, without a frame, ends
     * the expired ones (state 3).
     */
    private void finish(Frame frame) {
        Vector ended = new Vector();
        synchronized (tasks) {
            // Walking backwards keeps removeElementAt from skipping the next task.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = (Task) tasks.elementAt(i);
                if (frame != null) {
                    task.handlePacket(frame);
                }
                // A task with expires false ends only when it is complete.
                if (frame != null ? task.isComplete() : task.expires && task.isExpired()) {
                    tasks.removeElementAt(i);
                    ended.addElement(task);
                }
            }
        }
        // States are reported after the lock is released, so a slow handler never holds up the
        // reading thread's finish or other threads' sends.
        for (int i = 0; i < ended.size(); i++) {
            ((Task) ended.elementAt(i)).handleState(frame != null ? 2 : 3);
        }
    }
}
