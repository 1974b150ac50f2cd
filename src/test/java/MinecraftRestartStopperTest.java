/*
 * Checks that constructing the main window shows it fixed-size with the title and with the panel
 * as its first component, disposing it even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MinecraftRestartStopperTest {
	@Test
	void startOpensTheControllerWindow() {
		MinecraftRestartStopper window = new MinecraftRestartStopper();
		try {
			assertEquals("RTK Controller V0.5 (C) exampledev", window.getTitle());
			assertTrue(window.isVisible());
			assertFalse(window.isResizable());
			assertInstanceOf(MCRSPanel.class, window.getContentPane().getComponent(0));
		} finally {
			window.dispose();
		}
	}
}
