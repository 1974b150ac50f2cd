/*
 * Drives the panel against a UDP socket on loopback that stands in for the server: each press
 * fills the form, clicks the button and reads the datagram the panel sends, and reply answers it
 * so the test can check what the panel shows. Other tests check text selection on mouse press and
 * on focus moving back into a field.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MCRSPanelTest {
	/**
	 * Port 0 lets the system pick a free port, and host points the panel at it.
	 */
	DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	String host = "localhost:" + server.getLocalPort();
	MCRSPanel panel = new MCRSPanel();

	MCRSPanelTest() throws Exception {
		// Without this timeout, receive would block forever whenever the panel sends nothing, and
		// the error tests would hang instead of seeing SocketTimeoutException.
		server.setSoTimeout(2000);
	}

	@AfterEach
	void close() {
		server.close();
	}

	static String sha1(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
	}

	/**
	 * Polls every 50 ms and just returns at the deadline, so the assertion that follows reports
	 * the failure.
	 */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
	}

	DatagramPacket press(String user, String salt, String host, int action) throws Exception {
		panel.username.setText(user);
		panel.password.setText("secret");
		panel.saltF.setText(salt);
		panel.hostname.setText(host);
		panel.commands.setSelectedIndex(action);
		panel.go.doClick();
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		// Blocks for up to two seconds, so a form the panel rejects shows up here as a timeout.
		server.receive(packet);
		return packet;
	}

	String request(DatagramPacket packet) {
		return new String(packet.getData(), 0, packet.getLength());
	}

	void reply(DatagramPacket to, String text) throws Exception {
		// Answers the socket address the request came from, which is where the panel listens for
		// the reply.
		server.send(new DatagramPacket(text.getBytes(), text.length(), to.getSocketAddress()));
	}

	@Test
	void goSendsTheCommandAndShowsTheReply() throws Exception {
		DatagramPacket packet = press("alice", "pepper", host, 3);
		// Menu index 3 sends restart, and the salt is appended to both username and password
		// before hashing.
		assertEquals("restart:2:" + sha1("alicepepper") + ":" + sha1("secretpepper"), request(packet));
		// A bare done reply is shown as a success message, while the version reply is shown
		// verbatim.
		reply(packet, "response:done");
		waitFor(() -> panel.response.getText().startsWith("Server"), 5000);
		assertEquals("Server response: Success!", panel.response.getText());

		reply(press("alice", "pepper", host, 0), "response:version 1.2");
		waitFor(() -> panel.response.getText().startsWith("response"), 5000);
		assertEquals("response:version 1.2", panel.response.getText());
	}

	@Test
	void errorPathsTheFormChecks() throws Exception {
		assertThrows(SocketTimeoutException.class, () -> press("", "Salt", host, 0));
		assertEquals("Idle...", panel.response.getText());

		assertThrows(SocketTimeoutException.class, () -> press("alice", "Salt", "localhost:abc", 0));
		assertEquals("INVALID PORT: abc", panel.response.getText());

		// With the salt field at Salt, the hashes are of the unsalted username and password; with
		// no reply, the panel gives up within 15 seconds.
		assertEquals("hold:2:" + sha1("alice") + ":" + sha1("secret"), request(press("alice", "Salt", host, 6)));
		waitFor(() -> panel.response.getText().equals("Timed out..."), 15000);
		assertEquals("Timed out...", panel.response.getText());
	}

	@Test
	void firstMousePressSelectsTheWholeText() throws Exception {
		SwingUtilities.invokeAndWait(() -> panel.username.dispatchEvent(new MouseEvent(panel.username,
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1)));
		// A single press selects all of the field's initial text.
		assertEquals("Username", panel.username.getSelectedText());
	}

	@Test
	void tabbingIntoAFieldSelectsItsText() throws Exception {
		MinecraftRestartStopper window = new MinecraftRestartStopper();
		try {
			panel = (MCRSPanel) window.getContentPane().getComponent(0);
			SwingUtilities.invokeAndWait(() -> {
				panel.hostname.setText("localhost");
				panel.commands.requestFocusInWindow();
			});
			waitFor(() -> panel.commands.isFocusOwner(), 5000);
			// Moving focus back from the menu has to land on the hostname field for this check to
			// work.
			SwingUtilities.invokeAndWait(() -> panel.commands.transferFocusBackward());
			waitFor(() -> panel.hostname.isFocusOwner(), 5000);
			SwingUtilities.invokeAndWait(() -> assertEquals("localhost", panel.hostname.getSelectedText()));
		} finally {
			window.dispose();
		}
	}
}
