/*
 * Opens the debug client window and drives it by clicking its buttons, against the server that
 * TestServer starts inside the test JVM. The display area shows each server reply as a byte array:
 * [1] for the accepted handshake and [0, 0, 0, 1] for one codec 8 record. The test first checks
 * that Send with an empty input returns within 20 seconds and adds nothing to the display, and at
 * the end it waits until the server has no clients.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataprocessing.teltonikafmc.Messages;

import java.awt.Container;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import main.TestServer;

import org.junit.jupiter.api.Test;

/**
 * The DebugClient window against the real server; needs a display (Xvfb in CI).
 */
class ClientTest {

    /** The text area of the content pane's first or second scroll pane: input, then display. */
    private static JTextArea area(Container pane, int index) {
        // Picks by position among the scroll panes only, so other components in the content pane
        // do not shift the index.
        return (JTextArea) Arrays.stream(pane.getComponents()).filter(c -> c instanceof JScrollPane)
                .map(c -> ((JScrollPane) c).getViewport().getView()).toList().get(index);
    }

    private static void click(Container pane, String text) throws Exception {
        JButton button = Arrays.stream(pane.getComponents()).filter(c -> c instanceof JButton b && b.getText().equals(text))
                .map(JButton.class::cast).findFirst().orElseThrow();
        // doClick runs on the Swing event thread, and invokeAndWait blocks until the button's
        // handler has returned, so the display can be checked right after.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    @Test
    void debugWindowTalksToTheServer() throws Exception {
        TestServer.start();
        TestServer.register(356307042441013L);
        Client[] window = new Client[1];
        // Swing components are built on the event thread; the one-element array carries the window
        // out of the lambda.
        SwingUtilities.invokeAndWait(() -> window[0] = new Client());
        Container pane = window[0].getContentPane();
        JTextArea display = area(pane, 1);

        click(pane, "Connect");
        assertTrue(display.getText().contains("MESSAGE FROM SERVER:\n[1]\n"), display.getText());
        String shown = display.getText();
        // Sending with an empty input area must return within 20 seconds and leave the display
        // unchanged.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> click(pane, "Send"));
        assertEquals(shown, display.getText());
        area(pane, 0).setText(HexFormat.of().formatHex(Messages.avl(Messages.CODEC_8_BODY)));
        click(pane, "Send");
        assertTrue(display.getText().contains("MESSAGE FROM SERVER:\n[0, 0, 0, 1]\n"), display.getText());
        click(pane, "Disconnect");
        // After Disconnect the server drops the client, and dispose closes the window.
        TestServer.awaitClients(0);
        window[0].dispose();
    }
}
