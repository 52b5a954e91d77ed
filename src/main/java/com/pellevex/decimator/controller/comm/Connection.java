/*
 * Keeps a line-oriented TCP link to a card. connectToCard opens the socket, resets the
 * confirmation flag, creates a fresh latch and starts an RxLoop thread. That thread reads bytes,
 * splits them into messages at CR LF and dispatches each message by its prefix. The card counts as
 * connected only after it sends a CONNECTED message: RxLoop then calls setRxConnected(true), which
 * releases the latch that the blocking connect variants wait on. send and disconnect share
 * _socketLock with RxLoop, and a GET_DATA reply is followed by a binary float payload that the
 * loop reads before going back to text. Errors reach the caller through
 * DataReceiver.connectionLost.
 */
package com.pellevex.decimator.controller.comm;

import com.pellevex.decimator.util.DecimatorLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a class for client to card TCP connections
 */
public class Connection {

    private static final char NEWLINE = '\n';
    private static final char CARRIAGE_RETURN = '\r';

    /**
     * Messages end with CR followed by LF; send appends this terminator, and RxLoop ends a message
     * only when a CR is immediately followed by an LF.
     */
    private static final String MSG_TERMINATOR = CARRIAGE_RETURN + "" + NEWLINE;
    private Socket _socket;
    /**
     * Guards the socket and stream fields and is shared with RxLoop, which holds it while reading
     * a data payload, so send and disconnect wait during a payload read.
     */
    private final Object _socketLock = new Object();
    private DataInputStream _inputStream;
    private OutputStream _outputStream;
    private RxLoop _rxLoop;
    /**
     * Atomic because the RxLoop thread writes it while other threads read it through isConnected.
     */
    private AtomicBoolean _rxConnected = new AtomicBoolean(false);
    /**
     * A new latch is created on every connectToCard and again in connectForcibly, and
     * setRxConnected counts down whichever latch is current.
     */
    private CountDownLatch _countDownLatch = null;
    Logger _logger = DecimatorLogger.getLogger(Connection.class.getName());

    /**
     * Asynchronous connection attempt
     *
     * @param ipAddress
     * @param port
     * @param rxer
     */
    public void connect(String ipAddress, int port, DataReceiver rxer) {
        // Returns as soon as the socket is open and the receive thread has started; confirmation
        // arrives later through rxer.connected(), and connection errors go to rxer instead of
        // being thrown.
        try {
            connectToCard(ipAddress, port, rxer);
        } catch (UnknownHostException e) {
            rxer.connectionLost("Unknown host: " + e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            rxer.connectionLost(e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Synchronous (blocking) connection attempt
     *
     * @param ipAddress
     * @param port
     * @param rxer
     *
     * @param timeoutMillis
     */
    public boolean connect(String ipAddress, int port, DataReceiver rxer, int timeoutMillis) {
        boolean connected = false;
        try {
            connectToCard(ipAddress, port, rxer);
            // Returns true only if CONNECTED arrives within the timeout; for example, with 1000 ms
            // and a reply after 200 ms the result is true, and with no reply it is false.
            connected = _countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (UnknownHostException e) {
            rxer.connectionLost("Unknown host: " + e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            rxer.connectionLost(e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (InterruptedException e) {
            // An interrupt while waiting on the latch is reported to the receiver as a timeout and
            // returns false.
            rxer.connectionLost("Connection timeout: " + e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return connected;
    }

    /**
     * Synchronous (blocking) connection attempt, prefaced with an attempt to drop
     * off any other instances currently possessing the connection.
     *
     * @param ipAddress
     * @param port
     * @param rxer
     */
    public boolean connectForcibly(String ipAddress, int port, DataReceiver rxer) {
        boolean connected = false;
        try {
            connectToCard(ipAddress, port, rxer);
            // Waits 50 ms for an unprompted CONNECTED; if none comes, it sends the RECOVER prefix
            // and waits a further 450 ms, about 500 ms in total.
            connected = _countDownLatch.await(50, TimeUnit.MILLISECONDS);
            if (!connected) {
                // The new latch is created before RECOVER is sent, so a CONNECTED reply to it
                // counts down the latch that the next await uses.
                _countDownLatch = new CountDownLatch(1);
                send(MessageType.RECOVER.getPrefix());
                connected = _countDownLatch.await(450, TimeUnit.MILLISECONDS);
            }
        } catch (UnknownHostException e) {
            rxer.connectionLost("Unknown host: " + e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            rxer.connectionLost(e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (InterruptedException e) {
            rxer.connectionLost("Connection timeout: " + e.getLocalizedMessage());
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return connected;
    }

    private void connectToCard(String ipAddress, int port, DataReceiver rxer) throws UnknownHostException, IOException {
        synchronized (_socketLock) {
            // The Socket constructor connects and blocks until done; an unresolvable name throws
            // UnknownHostException.
            _socket = new Socket(ipAddress, port);
            _inputStream = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
            _outputStream = _socket.getOutputStream();

            // The flag and latch are reset before the thread starts, so a CONNECTED message read
            // by the new thread counts down this latch.
            _rxConnected.set(false);
            _countDownLatch = new CountDownLatch(1);

            _rxLoop = new RxLoop(this, _inputStream, _socketLock, rxer, _socket);
            // Each connect starts one new receive thread, which owns the reads from this socket's
            // input stream.
            new Thread(_rxLoop, "RxLoop").start();

        }
    }

    /**
     * Kills both the RX thread and the socket, as a way of disconnecting
     */
    public void disconnect() {
        // shutdown only clears the loop's thread marker; closing the socket makes a read blocked
        // on it fail with an IOException, which the loop's handler reports through connectionLost.
        if (_rxLoop != null) {
            _rxLoop.shutdown();
        }
        synchronized (_socketLock) {
            try {
                if (_socket != null) {
                    _socket.close();
                }
            } catch (IOException ex) {
                _logger.info(ex.getMessage());
            }
            // With the streams nulled, later send calls return false until the next connect.
            _socket = null;
            _inputStream = null;
            _outputStream = null;
        }
    }

    /**
     * Determines whether socket is currently bound to the card.
     *
     * @return true if the socket is connected and the card has confirmed the connection
     */
    public boolean isConnected() {
        synchronized (_socketLock) {
            // Both checks are needed: the TCP socket must be connected and the card must have sent
            // CONNECTED.
            return _socket == null ? false : _socket.isConnected() && _rxConnected.get();
        }
    }

    /**
     * Interface through which the receive thread will reset this property.
     */
    public void setRxConnected(boolean rxConnected) {
        // Called from RxLoop; true also releases any thread waiting in connect, while false only
        // clears the flag.
        _rxConnected.set(rxConnected);
        if (rxConnected) {
            _countDownLatch.countDown();
        }
    }

    /**
     * Send an outbound message
     *
     * @param message
     *
     * @return true if message would have been transmitted
     */
    public boolean send(String message) {
        String output = message;
        // The terminator is added only when it is missing, so "X\r\n" is not doubled, and the log
        // line shows the message without it.
        if (!message.endsWith(MSG_TERMINATOR)) {
            message = message + MSG_TERMINATOR;
        }

        synchronized (_socketLock) {
            try {
                // Returns false when no connection has been made or after disconnect.
                if (_outputStream == null) {
                    return false;
                }
                _logger.info("CONNECTION TX: " + output);
                _outputStream.write(message.getBytes());
                return true;
            } catch (IOException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        return false;
    }

    /**
     * Runs on its own thread for one connection, turning the byte stream into messages and
     * connection events for the DataReceiver.
     */
    private static class RxLoop implements Runnable {

        private final Connection _connection;
        private final DataInputStream _inputStream;
        private final Object _socketLock;
        private final DataReceiver _rxer;
        /**
         * The loop runs only while this equals the running thread; shutdown sets it to null.
         */
        private Thread _thread = null;
        /**
         * A daemon timer, so it does not keep the JVM alive; it schedules a delayed shutdown after
         * an "Already in use by" reply and is cancelled on CONNECTED and when the loop ends.
         */
        private Timer _recoverTimer = new Timer(true);
        private Socket _socket = null;

        Logger _logger = DecimatorLogger.getLogger(RxLoop.class.getName());

        public RxLoop(Connection connection, DataInputStream inputStream, Object socketLock, DataReceiver rxer, Socket socket) {
            _connection = connection;
            _inputStream = inputStream;
            _socketLock = socketLock;
            _rxer = rxer;
            _socket = socket;
        }

        public void run() {
            _thread = Thread.currentThread();

            try {
                StringBuffer buffer = new StringBuffer();
                boolean carriageReturnReceived = false;

                while (_thread == Thread.currentThread()) {
                    DataInputStream dataInputStream;

                    synchronized (_socketLock) {
                        // Only the stream reference is read under the lock; the blocking read
                        // happens outside it, so send is not held up while no bytes arrive.
                        dataInputStream = _inputStream;
                    }
                    // Blocks for one byte and maps it to a char from 0 to 255; end of stream
                    // throws EOFException, which the IOException handler treats as a lost
                    // connection.
                    char ch = (char) dataInputStream.readUnsignedByte();

                    // A CR followed by anything other than LF is dropped: "a\rb\r\n" produces the
                    // message "ab", and a lone LF is kept in the buffer.
                    if (carriageReturnReceived && ch == NEWLINE) { //newline after carriage return
                        String msg = buffer.toString();

                        if (msg.contains("error:")) {
                            _logger.warning("CONNECTION RX: " + msg);
                        } else {
                            _logger.info("CONNECTION RX: " + msg);
                        }

                        // Prefixes are checked in order GET_DATA, DISCONNECT, CONNECTED; anything
                        // else goes to the receiver unchanged.
                        if (msg.startsWith(MessageType.GET_DATA.getPrefix())) {

                            // The binary payload is read here, straight from the stream, before
                            // the next loop pass, so its bytes never reach the line parser.
                            rxGetDataReply(msg);

                        } else if (msg.startsWith(MessageType.DISCONNECT.getPrefix())) {

                            if (msg.contains("Already in use by")) {
                                // When another client holds the card, the loop is shut down after
                                // 500 ms unless a CONNECTED message arrives first and cancels the
                                // timer.
                                _recoverTimer.schedule(new TimerTask() {
                                    public void run() {
                                        RxLoop.this.shutdown();
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException ex) {
                                            _logger.fine(ex.getMessage());
                                        }
                                    }

                                }, 500);
                                _rxer.messageRxd(msg);
                            } else {
                                // Any other disconnect stops the loop and passes the reason to the
                                // receiver.
                                shutdown();
                                rxDisconnect(msg);
                            }

                        } else if (msg.startsWith(MessageType.CONNECTED.getPrefix())) {
                            // The flag is set, releasing any waiting connect, before the receiver
                            // hears connected(); the pending recover shutdown is then cancelled.
                            _connection.setRxConnected(true);
                            _rxer.connected();
                            _recoverTimer.cancel();
                            _rxer.messageRxd(msg);
                        } else {
                            _rxer.messageRxd(msg);
                        }
                        // The buffer is cleared after each message so the next message starts
                        // empty.
                        buffer.delete(0, buffer.length());
                        carriageReturnReceived = false;

                    } else if (ch == CARRIAGE_RETURN) { //carriage return received
                        carriageReturnReceived = true;
                    } else {
                        buffer.append(ch);
                        carriageReturnReceived = false;
                    }
                }
            } catch (IOException e) {
                // Covers end of stream, a closed socket and a payload read that times out;
                // disconnect closes the socket before the loss is reported.
                _connection.disconnect();
                _rxer.connectionLost(e.getLocalizedMessage());
                _logger.log(Level.SEVERE, e.getMessage(), e);
            } catch (Exception e) {
                _connection.disconnect();
                _rxer.connectionLost(e.getLocalizedMessage());
                _logger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                _recoverTimer.cancel();
            }
        }

        private void rxDisconnect(String rxd) {
            _connection.setRxConnected(false);
            String[] fields = Message.parseMessageFields(rxd);
            int fieldIndex = 0;
            // The first field returned by Message.parseMessageFields is passed on as the reason
            // for the lost connection.
            String errorMsg = fields[fieldIndex++];
            _rxer.connectionLost(errorMsg);
        }

        /**
         * Reads the header fields of a data reply, then the binary float payload that follows it.
         */
        private void rxGetDataReply(String rxd) throws IOException {

            // Header fields are expected in the order timestamp, sequence, then payload length in
            // bytes; a non-numeric field throws NumberFormatException, which ends the loop through
            // the general handler.
            String[] fields = Message.parseMessageFields(rxd);
            int fieldIndex = 0;
            long timestamp = Long.parseLong(fields[fieldIndex++]);
            long sequence = Long.parseLong(fields[fieldIndex++]);
            int len = Integer.parseInt(fields[fieldIndex++]);
            if (len < 0) {
                throw new IOException("Invalid data length: " + len);
            }

            // Each float takes 4 bytes, so a length of 16 gives 4 floats.
            int numFloats = len / 4;
            // The array starts at no more than 4096 entries and doubles as reads proceed, so a
            // large header length is not allocated all at once; for 10000 floats the size goes
            // 4096, 8192, then 10000.
            float[] floats = new float[Math.min(numFloats, 4096)];

            try {
                // The lock is held for the whole payload, so no send or disconnect interleaves
                // with it.
                synchronized (_socketLock) {
                    // A 2 s read timeout applies to the payload only; a stalled payload raises a
                    // timeout IOException, which ends the loop.
                    _socket.setSoTimeout(2000);
                    for (int i = 0; i < numFloats; i++) {
                        if (i == floats.length) {
                            floats = Arrays.copyOf(floats, (int) Math.min((long) floats.length * 2, numFloats));
                        }
                        // readFloat consumes 4 bytes as a big-endian IEEE 754 float.
                        floats[i] = _inputStream.readFloat();
                    }
                }
                // The array length always equals numFloats, so a zero length delivers an empty
                // array along with the raw header line.
                _rxer.messageRxd(rxd, timestamp, sequence, floats);
            }
            finally {
                // Restoring 0 removes the timeout, so the loop's next byte read can again block
                // indefinitely.
                _socket.setSoTimeout(0);
            }

        }

        /**
         * Destroys the RX thread.
         */
        public void shutdown() {
            // The loop stops only after its current blocking read returns or fails.
            _thread = null;
        }
    }
}
