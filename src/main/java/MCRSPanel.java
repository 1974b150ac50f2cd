/*
 * Builds a three-row form that sends one chosen control command to a remote host over UDP and
 * shows the reply. Pressing Go starts a worker thread. That thread reads the fields and hashes the
 * username and the password with SHA-1, each with the salt appended, then sends one datagram. It
 * then starts a receiver thread, and a timer thread that closes the socket after ten seconds so
 * the blocking receive ends. All these threads write to the shared response area, and the
 * commandExcecuted and answered flags decide whether the timer reports a timeout.
 */
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

class MCRSPanel extends JPanel implements ActionListener, PropertyChangeListener, MouseListener{
	/**
	 * Parallel to the combo box labels: the selected index picks the wire command, so both arrays
	 * must keep the same order and length.
	 */
	String[] rawCommands = {"version", "enable", "disable", "restart", "forcerestart", "forcestop", "hold", "unhold"};
	JComboBox commands = new JComboBox(new String[]{"Get version", "Enable restarts", "Disable restarts", "Restart now","Force Restart", "Force Stop", "Hold server", "Unhold server"});
	JButton go = new JButton("Go!");
	JTextField username, hostname, saltF;
	JPasswordField password;
	JTextArea response = new JTextArea("Idle...");
	/**
	 * Default port, overwritten on each request when the host field carries a ":port" suffix.
	 */
	int port = 25561;
	MessageDigest md;
	public MCRSPanel(){
		try {
			// The digest object is stateful and shared, which is why hash() is synchronized and
			// resets it. Without the algorithm no request can be built, so the process exits.
			md = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e1) {e1.printStackTrace();System.exit(1);}
		JPanel login = new JPanel(), command = new JPanel(), responsePanel = new JPanel();
		// The initial texts act as placeholders, but only "Salt" is treated as empty when sending;
		// the other placeholders would be hashed and sent as typed.
		username = new JTextField("Username", 10);
		password = new JPasswordField("Password", 10);
		saltF = new JTextField("Salt", 10);
		hostname = new JTextField("Host/IP", 10);
		response = new JTextArea("Idle...");
		response.setEditable(false);
		go.addActionListener(this);
		login.add(username); login.add(password); login.add(saltF);
		command.add(hostname); command.add(new JLabel("Action:")); command.add(commands); command.add(go);
		responsePanel.setLayout(new GridLayout(1,1));
		responsePanel.add(response);
		setLayout(new GridLayout(3, 1));
		add(login);
		add(command);
		add(responsePanel);
		
		username.addMouseListener(this);
		password.addMouseListener(this);
		saltF.addMouseListener(this);
		hostname.addMouseListener(this);
		// Listens for focus changes across the whole application, so tabbing into a field also
		// triggers the select-all in propertyChange.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
	}
	/**
	 * Set only when a non-blank reply arrives; the timer checks it to decide whether to print a
	 * timeout.
	 */
	boolean commandExcecuted = false;
	@Override
	public void actionPerformed(ActionEvent event) {
		// Runs off the event thread so the host lookup and the network I/O do not freeze the
		// window.
		new Thread(new Runnable(){public void run(){
			int method = commands.getSelectedIndex();
			String user = username.getText().trim(), pass = new String(password.getPassword()).trim(), host = hostname.getText().trim().toLowerCase();
			String salt = saltF.getText().trim();
			if(salt.equals("Salt")) salt = "";
			// A blank user, password or host aborts quietly, leaving the previous message shown.
			if(user.equals("") || pass.equals("") || host.equals("")) return;
			// Request format: command:2:hash(user+salt):hash(pass+salt)
			String request = rawCommands[method] + ":2:" + hash(user+salt) + ":" + hash(pass + salt);
			response.setText("Sending request...");
			try{
				// For example, "example.org:25570" sets port 25570 and host becomes "example.org".
				// Without a colon, the default port is restored.
				if (host.contains(":")) port = Integer.parseInt(host.split(":")[1].trim());
				else port = 25561;
			}catch(Exception e){
				response.setText("INVALID PORT: " + host.split(":", -1)[1].trim());
				return;
			}
			host = host.split(":")[0].trim();
			try {
				final DatagramSocket socket = new DatagramSocket();
				try {socket.send(new DatagramPacket(request.getBytes(), request.getBytes().length, InetAddress.getByName(host), port));} catch (Exception e) {socket.close(); throw e;}
				Thread.sleep(20);
				// Cleared before waiting so that the success of an earlier request cannot suppress
				// this request's timeout message.
				commandExcecuted = false;
				response.setText("Waiting for response...");
				new Thread(new Runnable(){
					boolean answered = false;
					public void run(){
				// 65536 bytes holds any possible UDP payload, so a reply is never truncated.
				byte[] buffer = new byte[65536];
			    DatagramPacket incoming = new DatagramPacket(buffer, buffer.length);
			    try {
			    	// Closes the socket after 10 seconds, ending the blocking receive
			    	new Thread(new Runnable() {
						@Override
						public void run() {
							try{Thread.sleep(10000);}catch(Exception e){}
							// Prints a timeout only if no reply arrived. The socket is closed in
							// every case, which unblocks receive or releases it after a reply.
							if(!commandExcecuted && !answered) {
								response.setText("Timed out...");
							}
							socket.close();
						}
					}).start();
					socket.receive(incoming);
				}catch(SocketException e){if(!e.toString().equals("java.net.SocketException: Socket closed")) { response.setText(e.toString()); return;}return;}
				catch (Exception e) {
					response.setText(e.toString());
					return;
				}
			    byte[] data = incoming.getData();
			    String s = new String(data);
			    // trim() drops the unused zero bytes at the end of the buffer. "response:done" in
			    // any case shows success, and any other text is shown verbatim. A blank reply
			    // leaves the flags unset, so the timer still reports a timeout.
			    if(!s.trim().equals("")) {if(s.trim().equalsIgnoreCase("response:done")) response.setText("Server response: Success!");else response.setText(s.trim());commandExcecuted = true;answered = true;}
			    
			    
					}}).start();}
			catch (Exception e) {
				response.setText(e.toString());
				return;
			}
		}}).start();}
	/**
	 * Returns 40 lowercase hex characters, two for each of the 20 digest bytes, or null if UTF-8
	 * encoding fails.
	 */
	public synchronized String hash(String text){
		md.reset();
		try {
			return convertToHex(md.digest(text.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The field last auto-selected. A second press in the same field places the caret instead of
	 * selecting everything again.
	 */
	JTextComponent lastSelect = null;
	
	   public void mouseEntered(MouseEvent e) {}
	   public void mouseExited(MouseEvent e) {}
	   public void mouseClicked(MouseEvent e) {}
	   public void mousePressed(MouseEvent e) {
	       if (e.getSource() instanceof JTextComponent) {
	    	   JTextComponent c = (JTextComponent)e.getSource();
	           if(lastSelect == null || lastSelect != c) {
	        	   c.selectAll();
	        	   lastSelect = c;
	           }
	       }
	   }
	   public void mouseReleased(MouseEvent e) {}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getNewValue() instanceof JTextComponent){
			JTextComponent comp = (JTextComponent) event.getNewValue();
			// Skips the read-only response area and any field whose caret is not at the end of its
			// text.
			if(comp.isEditable() && (comp.getDocument().getLength() == comp.getCaretPosition())){
				comp.selectAll();
				lastSelect = comp;
			}
		}
		
	}
	
	private static final byte[] HEX_CHAR_TABLE = {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };    

    private static String convertToHex(byte[] raw) throws UnsupportedEncodingException {
		byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {
          // Masking turns the signed byte into 0–255. For example, byte -1 becomes 255, whose
          // nibbles 15 and 15 are written as "ff".
          int v = b & 0xFF;
          hex[index++] = HEX_CHAR_TABLE[v >>> 4];
          hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex, "UTF-8");
	}

}
