package com.pridelin.sensornode.utility.Socket;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends one UDP datagram per execution and returns null; params are message, host, port in that
 * order.
 */
public class SocketDriver extends AsyncTask<String, Integer, Long> {

    @Override
    protected Long doInBackground(String... params) {

        String message = params[0];
        // A non-numeric port, such as an empty field, sends nothing and opens no socket.
        int port_server;
        try {
            port_server = Integer.parseInt(params[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        InetAddress ia = null;
        try {
            // If the host lookup fails, ia stays null and the packet is built with no destination,
            // so it is not sent.
            ia = InetAddress.getByName(params[1]);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // Encodes with the platform default charset.
        byte[] message_to_server = message.getBytes();

        // Packet length is the encoded byte count, not the character count
        DatagramPacket p = new DatagramPacket(message_to_server,
                message_to_server.length,ia, port_server);

        try {
            // Send is skipped when socket creation or the host lookup failed.
            if (s != null && ia != null) {
                s.send(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (s != null) {
                s.close();
            }
        }

        return null;
    }
}
