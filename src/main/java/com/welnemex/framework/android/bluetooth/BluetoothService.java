/*
 * Runs the lifecycle of one classic link. connect starts a thread that opens the socket, reports
 * the node connected, sets up its sensors and then reads until the link ends. connectionClosed
 * then clears the state and reports the disconnect. write, disconnect and the keep-alive timer run
 * on other threads, so socket, outputStream and linked are guarded by the instance lock. All open
 * links share one keep-alive timer through OPEN_SERVICES.
 */
package com.welnemex.framework.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.NonNull;
import android.util.Log;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.NodeDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The classic RFCOMM (serial port) link of one NODE. A connect thread opens the socket and a read
 * thread hands every received byte to the node's frame parser.
 */
public class BluetoothService {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Open links that get the streaming keep-alive.
     */
    private static final Set<BluetoothService> OPEN_SERVICES = new CopyOnWriteArraySet<>();
    private static Timer streamingFixTimer;

    private final NodeDevice node;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /** Set from connect() until the link fails or closes, so a second connect opens no second link. */
    private boolean linked;

    public BluetoothService(@NonNull NodeDevice node) {
        this.node = node;
    }

    /**
     * While streaming, every open link is sent an empty "$" command every 250 ms, starting after
     * 5 s, so the link is never idle.
     */
    public static synchronized void enableStreamingFixCommand(boolean enable) {
        if (enable && streamingFixTimer == null) {
            // A daemon thread. Enabling twice keeps a single timer, and after a disable a later
            // enable creates a new one.
            streamingFixTimer = new Timer("streaming-fix", true);
            streamingFixTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    byte[] keepAlive = "$".getBytes();
                    for (BluetoothService service : OPEN_SERVICES) {
                        // write returns false for a link that has no output stream yet, so such
                        // links are skipped.
                        service.write(keepAlive, 0, keepAlive.length);
                    }
                }
            }, 5000, 250);
        } else if (!enable && streamingFixTimer != null) {
            streamingFixTimer.cancel();
            streamingFixTimer = null;
        }
    }

    synchronized void connect(final String address) {
        // A second call while connecting or connected returns here, so one service never opens two
        // sockets.
        if (linked) {
            return;
        }
        linked = true;
        // Connecting is reported on the caller's thread, before the worker thread starts.
        DefaultNotifier.instance().dispatchOnConnecting(node);
        new Thread(new Runnable() {
            @Override
            public void run() {
                openAndRead(address);
            }
        }, "node-connect-" + address).start();
    }

    private void openAndRead(String address) {
        BluetoothSocket openSocket = null;
        InputStream in;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled because it slows down the connection.
            adapter.cancelDiscovery();
            openSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            // Blocks until the link is up, or throws IOException.
            openSocket.connect();
            in = openSocket.getInputStream();
            // The socket and stream are published under the lock, so disconnect and write on other
            // threads see them.
            synchronized (this) {
                socket = openSocket;
                outputStream = openSocket.getOutputStream();
            }
        } catch (IOException e) {
            synchronized (this) {
                // linked is cleared so that a later connect can try again.
                linked = false;
            }
            closeQuietly(openSocket);
            node.isConnected(false);
            node.setConnectionStatus(BluetoothProfile.STATE_DISCONNECTED);
            DefaultNotifier.instance().dispatchOnConnectFailed(node, e);
            return;
        }

        node.isConnected(true);
        node.reset(true);
        node.setConnectionStatus(BluetoothProfile.STATE_CONNECTING);
        OPEN_SERVICES.add(this);
        DefaultNotifier.instance().dispatchOnConnected(node);
        // outputStream is set already, so commands sent during sensor setup can be written.
        node.initSensors();

        byte[] buffer = new byte[1024];
        try {
            int count;
            // read blocks until bytes arrive. It returns -1 at the end of the stream and throws
            // once disconnect or a failed write closes the socket.
            while ((count = in.read(buffer)) != -1) {
                node.processBytes(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.d("Node.Framework", "Link closed: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e("Node.Framework", "Frame could not be handled", e);
        }
        connectionClosed(openSocket);
    }

    synchronized void disconnect() {
        // While the socket is still opening, socket is null and this does nothing. Otherwise
        // closing it ends the read loop, which does the cleanup.
        closeQuietly(socket);
    }

    /**
     * Runs once per link, when the read thread stops for any reason.
     */
    private void connectionClosed(BluetoothSocket closedSocket) {
        synchronized (this) {
            closeQuietly(closedSocket);
            socket = null;
            outputStream = null;
            linked = false;
        }
        OPEN_SERVICES.remove(this);
        node.isConnected(false);
        node.setConnectionStatus(BluetoothProfile.STATE_DISCONNECTED);
        node.reset(true);
        DefaultNotifier.instance().dispatchOnDisconnect(node);
    }

    synchronized boolean write(byte[] data, int off, int len) {
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(data, off, len);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            // Closing the socket ends the read loop, so a failed write leads to connectionClosed
            // and a disconnect report.
            closeQuietly(socket);
            return false;
        }
    }

    private static void closeQuietly(BluetoothSocket closing) {
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                Log.d("Node.Framework", "Closing the link failed: " + e.getMessage());
            }
        }
    }
}
