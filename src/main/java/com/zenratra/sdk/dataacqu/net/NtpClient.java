/*
 * Queries an NTP server over UDP and records how far the local wall clock is from the server's
 * clock. queryOffset builds a 48-byte client request and stamps the local send time with
 * writeTimestamp. It reuses the same buffer for the reply and reads the timestamps back with
 * readTimestamp. The result is stored in offset and read through getOffset.
 */
package com.zenratra.sdk.dataacqu.net;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 时间相关
 * 1.使用ntp服务器时间对齐
 * 2.SystemClock时间
 */
public class NtpClient {

    /**
     * Milliseconds to add to System.currentTimeMillis to get server time; it is 0 until a query
     * succeeds and is left unchanged by a failed one.
     */
    private long offset;

    @SuppressWarnings("PointlessBitwiseExpression")
    private long readUInt32(byte[] bytes, int pos) {
        int b0 = bytes[pos] & 0xFF;
        int b1 = bytes[pos + 1] & 0xFF;
        int b2 = bytes[pos + 2] & 0xFF;
        int b3 = bytes[pos + 3] & 0xFF;
        // Assembles a big-endian unsigned value, so bytes 00 00 01 00 give 256; long arithmetic
        // keeps values above 2^31 positive.
        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
    }

    private long readTimestamp(byte[] bytes, int pos) {
        // NTP counts seconds from 1900, and subtracting 2208988800 moves them to the Unix epoch;
        // the 32-bit fraction is scaled to milliseconds, so 0x80000000 gives 500.
        long seconds = readUInt32(bytes, pos) - 2208988800L;
        long fraction = readUInt32(bytes, pos + 4);
        return ((seconds * 1000) + (fraction * 1000L / 0x100000000L));
    }

    private void writeTimestamp(byte[] bytes, int pos, long value) {
        long seconds = value / 1000;
        long fraction = ((value - seconds * 1000) * 0x100000000L) / 1000;

        seconds += 2208988800L;

        bytes[pos++] = (byte) (seconds >> 24);
        bytes[pos++] = (byte) (seconds >> 16);
        bytes[pos++] = (byte) (seconds >> 8);
        bytes[pos++] = (byte) (seconds >> 0);

        bytes[pos++] = (byte) (fraction >> 24);
        bytes[pos++] = (byte) (fraction >> 16);
        bytes[pos++] = (byte) (fraction >> 8);

        // The lowest fraction byte gets a random value rather than the computed one.
        bytes[pos++] = (byte) (Math.random() * 255.0);
    }

    public long getOffset() {
        return offset;
    }

    public boolean queryOffset(String networkAddress, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(networkAddress);
            byte[] buffer = new byte[0x30];
            // Port 123 is the well-known NTP port.
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 0x7b);

            // 0x1b sets leap indicator 0, version 3 and mode 3 (client).
            buffer[0] = 0x1b;
            long currentTime = System.currentTimeMillis();
            long currentElapsed = SystemClock.elapsedRealtime();
            // Bytes 40 to 47 hold the transmit timestamp, which the server echoes back as the
            // originate timestamp at byte 24.
            writeTimestamp(buffer, 0x28, currentTime);

            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            // Arrival time is derived from the monotonic elapsedRealtime, so a wall-clock change
            // during the exchange does not skew it.
            long responseTime = currentTime + (SystemClock.elapsedRealtime() - currentElapsed);
            long t1 = readTimestamp(buffer, 0x18);
            long t2 = readTimestamp(buffer, 0x20);
            long t3 = readTimestamp(buffer, 0x28);

            // This is the standard NTP offset: with t1=1000, t2=1600, t3=1610 and arrival 1220, it
            // gives (600 + 390) / 2 = 495 ms.
            offset = ((t2 - t1) + (t3 - responseTime)) / 2L;

        } catch (Exception ignored) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return true;
    }

}
