package app.ncheck.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerDiscovery {

	/**
	 * Any failure here, such as no match or non-numeric text, throws to the caller's catch, which
	 * treats the reply as no answer.
	 */
	private static int extractNumber(String message) {
		Pattern p = Pattern.compile("\\w+([0-9]+)\\w+([0-9]+)");
		Matcher m = p.matcher(message);
		if (m.groupCount() > 0) {
			m.find();
			return Integer.valueOf(m.group());
		}

		return -1;
	}

	public static String[] discoverServer() {
		DatagramSocket clientSocket = null;
		try {
			clientSocket = new DatagramSocket();
			clientSocket.setBroadcast(true);

			// Each receive waits at most 5 seconds. The timeout exception is caught and the next
			// address is tried, so a full miss costs 5 seconds per address.
			clientSocket.setSoTimeout(5000);
			final byte[] packetMessage = "NCheck".getBytes();
			byte[] packetHeader = {0, 6};

			byte[] packetToWrite = new byte[packetHeader.length
					+ packetMessage.length];
			System.arraycopy(packetHeader, 0, packetToWrite, 0,
					packetHeader.length);
			System.arraycopy(packetMessage, 0, packetToWrite, packetHeader.length,
					packetMessage.length);
			try {
				DatagramPacket sendPacket = new DatagramPacket(packetToWrite,
						packetToWrite.length, InetAddress.getByName(System.getProperty("ncheck.discovery.address", "255.255.255.255")), 35891);
				clientSocket.send(sendPacket);

				byte[] receivedData = new byte[50000];
				DatagramPacket responsePacket = new DatagramPacket(receivedData,
						receivedData.length);
				clientSocket.receive(responsePacket);
				// The 50000-byte buffer is decoded whole with the platform charset; trim strips
				// the zero bytes that fill its unused tail.
				String responseString = new String(responsePacket.getData()).trim();
				if (responseString.contains("NCheck")) {
					String serverIP = responsePacket.getAddress().getHostAddress();
					int port = extractNumber(responseString);
					// A reply without a positive port falls through to the per-interface attempts.
					if (port > 0) {
						return new String[]{serverIP, String.valueOf(port)};
					}
				}
			} catch (Exception e) {

			}

			// Retry on the broadcast address of every active non-loopback interface, reusing the same socket
			for (Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces(); list.hasMoreElements(); ) {
				NetworkInterface iface = list.nextElement();
				if (iface.isLoopback() || !iface.isUp()) {
					continue;
				}

				for (InterfaceAddress ifaceAddress : iface.getInterfaceAddresses()) {

					InetAddress broadcast = ifaceAddress.getBroadcast();
					if (broadcast == null) {
						continue;
					}

					try {
						DatagramPacket sendPacket = new DatagramPacket(packetToWrite,
								packetToWrite.length, broadcast, 35891);
						clientSocket.send(sendPacket);
						byte[] receivedData = new byte[50000];
						DatagramPacket responsePacket = new DatagramPacket(
								receivedData, receivedData.length);

						clientSocket.receive(responsePacket);

						String responseString = new String(responsePacket.getData()).trim();
						if (responseString.contains("NCheck")) {
							InetAddress address = responsePacket.getAddress();
							String serverIP = address.getHostAddress();
							int port = extractNumber(responseString);
							if (port > 0) {
								return new String[]{serverIP, String.valueOf(port)};
							}
						}
					} catch (Exception e2) {

					}
				}
			}
		} catch (IOException e) {
			// no socket: no server found
		} finally {
			// Runs on every path, including the early returns.
			if (clientSocket != null) {
				clientSocket.close();
			}
		}
		return null;
	}
}
