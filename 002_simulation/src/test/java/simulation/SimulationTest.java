package simulation;

import static org.junit.jupiter.api.Assertions.assertFalse;

import main.TestServer;

import org.junit.jupiter.api.Test;

class SimulationTest {

    private static int stored() throws Exception {
        return Integer.parseInt(TestServer.rows("SELECT COUNT(*) FROM datapacket WHERE device_id=?", 1).get(0));
    }

    @Test
    void simulatedDeviceDataIsStored() throws Exception {
        TestServer.start();
        TestServer.register(1);
        int before = stored();
        Simulation simulation = new Simulation("localhost", "01", 0.001F);
        simulation.start();
        Thread loop = new Thread(simulation::loop);
        loop.start();
        TestServer.awaitOutput("[0, 0, 0, ");
        TestServer.await("rows of device 1", () -> stored() > before);
        simulation.client.disconnect();
        loop.join(20000);
        assertFalse(loop.isAlive());
    }
}
