/*
 * Entry point that opens one fixed-size, non-resizable window holding the control panel, and exits
 * the process when the window closes.
 */
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class MinecraftRestartStopper extends JFrame {
    String version = "0.5";

    public static void main(String[] args) {
        new MinecraftRestartStopper();
    }

    public MinecraftRestartStopper() {
        setTitle("RTK Controller V" + version + " (C) exampledev");
        setLocation(100, 120);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setPreferredSize(new Dimension(450, 130));
        JPanel screen = new MCRSPanel();
        getContentPane().add(screen);
        pack();
        // Called after pack(), which makes the panel displayable, so the focus request can take
        // effect.
        screen.requestFocusInWindow();
        setVisible(true);
    }
}
