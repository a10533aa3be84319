/*
 * Stand-in for a WiFi LED suit (a device), for runs and tests on this machine.
 * A UDP server on the port given as its argument (0: any free one): it answers every request
 * with the request's first 4 bytes, gathers the blocks of each transfer and, when the last block is in,
 * prints its command, sub-command, byte count and CRC32.
 * Run: java stubs/WiFiFixtureStub.java 7777
 */
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class WiFiFixtureStub {
	public static void main(String [] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]));
		System.out.println("WiFiFixtureStub listening on port " + socket.getLocalPort());
		// the transfer under way for each command and sub-command, and the blocks it has
		Map<Integer, ByteArrayOutputStream> transfers = new HashMap<>();
		Map<Integer, Integer> received = new HashMap<>();
		byte [] buf = new byte[2048];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			ByteBuffer request = ByteBuffer.wrap(buf);
			int command = buf[0] & 0xFF, subCommand = buf[1] & 0xFF;
			int index = request.getShort(2) & 0xFFFF, count = request.getShort(4) & 0xFFFF;
			socket.send(new DatagramPacket(buf, 4, packet.getSocketAddress()));

			int key = command << 8 | subCommand;
			if (index == 0) {
				transfers.put(key, new ByteArrayOutputStream());
				received.put(key, 0);
			}
			if (!transfers.containsKey(key) || received.get(key) != index)
				continue; // a block sent again, or of a transfer not begun here
			transfers.get(key).write(buf, 6, packet.getLength() - 6);
			received.put(key, index + 1);
			if (index + 1 == count) {
				byte [] bytes = transfers.remove(key).toByteArray();
				CRC32 crc = new CRC32();
				crc.update(bytes);
				System.out.printf("command 0x%02x sub-command %d: %d bytes, CRC32 %08x%n", command, subCommand, bytes.length, crc.getValue());
			}
		}
	}
}
