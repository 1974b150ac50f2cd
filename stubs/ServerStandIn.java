// Stand-in for the real server that wraps a game server: not that server, only enough of it to
// answer the controller's UDP requests on this machine. Written from MCRSPanel's own code.
// Run: java stubs/ServerStandIn.java <user> <password> [salt] [port]   (port 25561 when none is given)
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

public class ServerStandIn {
	static final String[] commands = {"enable", "disable", "restart", "forcerestart", "forcestop", "hold", "unhold"};

	public static void main(String[] args) throws Exception {
		if(args.length < 2) {
			System.out.println("Usage: java stubs/ServerStandIn.java <user> <password> [salt] [port]");
			System.exit(1);
		}
		String salt = args.length > 2 ? args[2] : "";
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 25561;
		String userHash = hash(args[0] + salt), passHash = hash(args[1] + salt);
		DatagramSocket socket = new DatagramSocket(port);
		System.out.println("Server stand-in listening on UDP port " + port);
		byte[] buffer = new byte[65536];
		while(true) {
			DatagramPacket incoming = new DatagramPacket(buffer, buffer.length);
			socket.receive(incoming);
			String request = new String(incoming.getData(), 0, incoming.getLength(), "UTF-8").trim();
			// Request format: command:2:hash(user+salt):hash(pass+salt)
			String[] parts = request.split(":");
			String answer;
			if(parts.length != 4 || !parts[1].equals("2")) answer = "response:error: request not understood";
			else if(!parts[2].equals(userHash) || !parts[3].equals(passHash)) answer = "response:error: wrong username or password";
			else if(parts[0].equals("version")) answer = "response:version: server stand-in 0.5";
			else if(Arrays.asList(commands).contains(parts[0])) answer = "response:done";
			else answer = "response:error: unknown command " + parts[0];
			System.out.println(incoming.getSocketAddress() + " asked " + request + " -> " + answer);
			byte[] data = answer.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, incoming.getSocketAddress()));
		}
	}

	static String hash(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8")));
	}
}
