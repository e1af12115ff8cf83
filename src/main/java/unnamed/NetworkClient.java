package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP link to the game server. The hall's requests go out one at a time on a worker thread,
 * in the order posted, and their replies wait for the hall's tick. A refusal waits in message and
 * code instead. Horn notices and chat lines from the server's pushes wait in their own queues.
 * The server address is the system property hall.server.
 */
public final class NetworkClient implements Runnable {

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/hall";
    private static NetworkClient instance;

    /**
     * Text of the refusal waiting for the hall, taken by takeRefusal.
     */
    public String message;
    /**
     * Result code of that refusal, read by refusalCode.
     */
    public String code;

    private final String server;
    private String sessionId;
    /**
     * Posted requests, each {code, query, local argument}. A null query is answered locally with
     * the argument.
     */
    private final Vector outbox = new Vector();
    /**
     * Finished requests, each {code, reply}.
     */
    private final Vector replies = new Vector();
    private final Vector notices = new Vector();
    private final Vector messages = new Vector();
    private Thread worker;
    /**
     * True while the worker sends a request it took from the outbox.
     */
    private boolean working;

    private NetworkClient() {
        String address = System.getProperty("hall.server");
        server = address != null ? address : DEFAULT_SERVER;
    }

    public static synchronized NetworkClient get() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Returns and clears the waiting refusal's text, or null.
     */
    public synchronized String takeRefusal() {
        String text = message;
        message = null;
        return text;
    }

    public synchronized String refusalCode() {
        return code;
    }

    synchronized void refuse(String text, String resultCode) {
        code = resultCode;
        message = text;
    }

    /**
     * Next horn notice, or null.
     */
    public String takeNotice() {
        return take(notices);
    }

    /**
     * Next chat or system line for the games, or null.
     */
    public String takeMessage() {
        return take(messages);
    }

    void addNotice(String text) {
        notices.addElement(text);
    }

    void addMessage(String text) {
        messages.addElement(text);
    }

    private static String take(Vector queue) {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return null;
            }
            String head = (String) queue.elementAt(0);
            queue.removeElementAt(0);
            return head;
        }
    }

    /**
     * Queues a hall request behind those already posted.
     */
    synchronized void post(int requestCode, String query, String localArg) {
        outbox.addElement(new String[]{String.valueOf(requestCode), query, localArg});
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        notify();
    }

    /**
     * The oldest finished request as {code, reply}, or null.
     */
    String[] takeFinished() {
        synchronized (replies) {
            if (replies.isEmpty()) {
                return null;
            }
            String[] head = (String[]) replies.elementAt(0);
            replies.removeElementAt(0);
            return head;
        }
    }

    /**
     * True when no posted request is queued, being sent, or finished and not yet taken.
     */
    synchronized boolean idle() {
        synchronized (replies) {
            return outbox.isEmpty() && !working && replies.isEmpty();
        }
    }

    public void run() {
        while (true) {
            String[] job;
            synchronized (this) {
                working = false;
                while (outbox.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                job = (String[]) outbox.elementAt(0);
                outbox.removeElementAt(0);
                working = true;
            }
            String reply;
            if (job[1] == null) {
                reply = job[2];
            } else {
                try {
                    reply = request(job[1]);
                } catch (IOException e) {
                    refuse(new StringBuffer("NETERR ").append(e.getMessage()).toString(), "NETERR");
                    continue;
                }
            }
            synchronized (replies) {
                replies.addElement(new String[]{job[0], reply});
            }
        }
    }

    /**
     * Sends one request and blocks until the whole reply is read. HELLO starts a new session and
     * its reply "OK <sid> ..." hands out the session id that every later request carries.
     */
    String request(String query) throws IOException {
        boolean hello = query.equals("c=HELLO");
        if (hello) {
            sessionId = null;
        }
        StringBuffer url = new StringBuffer(server).append('?').append(query);
        if (sessionId != null) {
            url.append("&sid=").append(sessionId);
        }
        HttpConnection connection = (HttpConnection) Connector.open(url.toString());
        InputStream in = null;
        try {
            connection.setRequestMethod(HttpConnection.GET);
            in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            String reply = new String(body.toByteArray(), "UTF-8");
            if (hello && reply.startsWith("OK ")) {
                sessionId = StringUtil.split(StringUtil.split(reply, '|', 2)[0], ' ', 0)[1];
            }
            return reply;
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }
}
