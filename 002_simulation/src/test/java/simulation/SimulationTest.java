/*
 * Runs the simulation against the server started by TestServer and counts the datapacket rows
 * stored for device 1. One test drives the simulation in a thread until its client disconnects;
 * the other starts the Simulation class in a separate JVM with no arguments and requires that
 * process to end within 20 seconds.
 */
package simulation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import main.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationTest {

    private static int stored() throws Exception {
        return Integer.parseInt(TestServer.rows("SELECT COUNT(*) FROM datapacket WHERE device_id=?", 1).get(0));
    }

    @Test
    void simulatedDeviceDataIsStored() throws Exception {
        TestServer.start();
        TestServer.register(1);
        // Counts rows before the run, since earlier runs may already have stored data for device
        // 1.
        int before = stored();
        Simulation simulation = new Simulation("localhost", "01", 0.001F);
        simulation.start();
        Thread loop = new Thread(simulation::loop);
        loop.start();
        // Waits until the shared captured output shows a four-byte reply that starts with three
        // zero bytes.
        TestServer.awaitOutput("[0, 0, 0, ");
        TestServer.await("rows of device 1", () -> stored() > before);
        // Disconnecting the client makes loop return; join waits up to 20 seconds, and the thread
        // must be gone.
        simulation.client.disconnect();
        loop.join(20000);
        assertFalse(loop.isAlive());
    }

    @Test
    void simulationWithoutParametersEnds(@TempDir Path dir) throws Exception {
        TestServer.start();
        TestServer.register(1);
        // The classpath is the directory or jar that Simulation was loaded from, so the child JVM
        // runs the same compiled classes.
        Path classes = Path.of(Simulation.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Process simulation = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes.toString(), "simulation.Simulation").directory(dir.toFile()).start();
        try {
            assertTrue(simulation.waitFor(20, TimeUnit.SECONDS));
        } finally {
            // Runs even if waitFor fails or times out, so no simulation process outlives the test.
            simulation.destroyForcibly();
        }
    }
}
