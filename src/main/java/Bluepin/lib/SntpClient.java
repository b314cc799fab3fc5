/*
 * Sends one SNTP client request and works out the current time from the reply. requestTime stamps
 * the packet with the wall clock, times the round trip with the monotonic elapsedRealtime, and
 * combines the server's three timestamps into a clock offset. It stores the corrected time
 * together with the tick it belongs to. The getters return the last stored pair, zero before any
 * success.
 */
package Bluepin.lib;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

// One NTP (RFC 4330 SNTP) exchange over UDP
public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	// seconds from 1900 (NTP) to 1970 (Java)
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	/**
	 * Corrected milliseconds since 1970 at the moment the reply arrived.
	 */
	private long mNtpTime;
	/**
	 * elapsedRealtime at that moment; adding the ticks elapsed since then to mNtpTime gives the
	 * time now.
	 */
	private long mNtpTimeReference;

	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			// Mode 3 in the low three bits and version 3 in bits 3 to 5: 3 | 24 = 27.
			buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			// Built from monotonic ticks, so a wall-clock change during the round trip doesn't
			// skew it.
			long responseTime = requestTime + (responseTicks - requestTicks);

			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// With T1 = 1000, T2 = 1600, T3 = 1610 and T4 = 1210, the offset is (600 + 400) / 2 =
			// 500 ms.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

			mNtpTime = responseTime + clockOffset;
			mNtpTimeReference = responseTicks;
		} catch (Exception e) {
			// Any failure, a timeout included, leaves the stored values unchanged.
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return true;
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	private long read32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// The fraction counts 2^32 parts per second, so 0x80000000 gives 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		// The inverse of readTimeStamp: 500 ms gives 0x80000000.
		long fraction = milliseconds * 0x100000000L / 1000L;
		// Big-endian: the lowest byte goes to offset + 3, the highest to offset.
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) (seconds & 0xff);
			buffer[offset + 4 + i] = (byte) (fraction & 0xff);
			seconds >>= 8;
			fraction >>= 8;
		}
	}
}
