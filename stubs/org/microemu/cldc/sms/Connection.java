/*
 * Stand-in for the phone's SMS service (a device), which MicroEmulator does not emulate: the
 * Connector opens it for "sms://" addresses (MicroEmulator loads org.microemu.cldc.<protocol>.Connection).
 * "sms://number[:port]" sends: each message is printed with its address and kept for sent().
 * "sms://:port" listens: receive() blocks until deliver() puts a message on that port, and a
 * registered MessageListener is told. A message delivered before anyone listens waits in the
 * port's queue.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static final String PROTOCOL = "sms://";

    /** Messages sent through any connection, in order. */
    private static final Vector sent = new Vector();

    /** Port (Integer) to its queue (Vector) of delivered messages not yet received. */
    private static final Hashtable queues = new Hashtable();

    /** Port (Integer) to the listening connections open on it (Vector). */
    private static final Hashtable listening = new Hashtable();

    /** Destination "sms://number[:port]" of a sending connection; null when listening. */
    private String address;

    /** Port of a listening connection; -1 when sending. */
    private int port = -1;

    private MessageListener listener;

    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String rest = name.substring(PROTOCOL.length());
        if (rest.startsWith(":")) {
            try {
                port = Integer.parseInt(rest.substring(1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad SMS port: " + name);
            }
            synchronized (queues) {
                Vector open = (Vector) listening.get(new Integer(port));
                if (open == null) {
                    open = new Vector();
                    listening.put(new Integer(port), open);
                }
                open.addElement(this);
            }
        } else {
            address = name;
        }
        return this;
    }

    /** The messages sent so far, in order; each one's getAddress() is "sms://number[:port]". */
    public static Vector sent() {
        return sent;
    }

    /** Delivers a binary SMS to a port, as the network would. */
    public static void deliver(int port, byte[] data) {
        BinaryMessage msg = new SmsBinaryMessage(null);
        msg.setPayloadData(data);
        deliver(port, msg);
    }

    /** Delivers a text SMS to a port, as the network would. */
    public static void deliver(int port, String text) {
        TextMessage msg = new SmsTextMessage(null);
        msg.setPayloadText(text);
        deliver(port, msg);
    }

    private static void deliver(int port, Message msg) {
        Vector open;
        synchronized (queues) {
            queue(port).addElement(msg);
            queues.notifyAll();
            open = (Vector) listening.get(new Integer(port));
            open = open == null ? new Vector() : copy(open);
        }
        for (int i = 0; i < open.size(); i++)
            ((Connection) open.elementAt(i)).tell();
    }

    public Message newMessage(String type) {
        if (TEXT_MESSAGE.equals(type))
            return new SmsTextMessage(address);
        if (BINARY_MESSAGE.equals(type))
            return new SmsBinaryMessage(address);
        throw new IllegalArgumentException("message type: " + type);
    }

    public void send(Message msg) throws IOException {
        if (closed)
            throw new IOException("connection closed");
        if (msg.getAddress() == null)
            msg.setAddress(address);
        if (msg.getAddress() == null)
            throw new IllegalArgumentException("no address to send to");
        String body;
        if (msg instanceof TextMessage) {
            body = ((TextMessage) msg).getPayloadText();
        } else {
            byte[] data = ((BinaryMessage) msg).getPayloadData();
            StringBuffer hex = new StringBuffer("(binary)");
            for (int i = 0; data != null && i < data.length; i++)
                hex.append(' ').append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1));
            body = hex.toString();
        }
        System.out.println("SMS to " + msg.getAddress() + ": " + body);
        sent.addElement(msg);
    }

    /** Blocks until a message is delivered to this connection's port, or the connection closes. */
    public Message receive() throws IOException {
        if (port < 0)
            throw new IOException("not a listening connection: " + address);
        synchronized (queues) {
            Vector queue = queue(port);
            while (queue.isEmpty() && !closed) {
                try {
                    queues.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (closed)
                throw new InterruptedIOException("connection closed");
            Message msg = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
            return msg;
        }
    }

    /** Registers the listener; it is told at once of each message already waiting. */
    public void setMessageListener(MessageListener l) throws IOException {
        if (closed)
            throw new IOException("connection closed");
        int waiting = 0;
        synchronized (queues) {
            listener = l;
            if (port >= 0)
                waiting = queue(port).size();
        }
        for (int i = 0; i < waiting; i++)
            tell();
    }

    public void close() throws IOException {
        synchronized (queues) {
            if (closed)
                return;
            closed = true;
            if (port >= 0)
                ((Vector) listening.get(new Integer(port))).removeElement(this);
            queues.notifyAll();
        }
    }

    /** Tells the registered listener, on its own thread as the platform does. */
    private void tell() {
        final MessageListener l = listener;
        if (l == null)
            return;
        new Thread() {
            public void run() {
                l.notifyIncomingMessage(Connection.this);
            }
        }.start();
    }

    private static Vector queue(int port) {
        Vector queue = (Vector) queues.get(new Integer(port));
        if (queue == null) {
            queue = new Vector();
            queues.put(new Integer(port), queue);
        }
        return queue;
    }

    private static Vector copy(Vector v) {
        Vector c = new Vector();
        for (int i = 0; i < v.size(); i++)
            c.addElement(v.elementAt(i));
        return c;
    }
}
