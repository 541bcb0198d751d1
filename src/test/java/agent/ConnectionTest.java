/*
 * Covers the connection life cycle. It checks the events fired by connect and disconnect, a login
 * built from the agent's own properties, and encrypted login. It also checks four failed connects
 * and a call made before any connect. Tests that log in directly call StandInServer.start() first.
 * Each failed connect must leave getErr true and getConnected false.
 */
package agent;

import org.junit.jupiter.api.Test;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

class ConnectionTest
{
    @Test
    void connectAndDisconnectFireTheirEvents() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        assertTrue(agent.getConnected());
        agent.disconnect();
        assertFalse(agent.getErr());
        assertFalse(agent.getConnected());
        // The events list records the callbacks in the order fired, a "connecting" and
        // "disconnecting" each before its completion event.
        assertEquals(java.util.List.of("connecting", "connected", "disconnecting", "disconnected"), agent.events);
    }

    @Test
    void fullConnectConnectsWithTheAgentsProperties() throws Exception
    {
        StandInServer.start();
        TestAgent agent = new TestAgent();
        agent.setServerName("localhost");
        agent.setUserName("recital");
        agent.setPassword("recital");
        agent.setDirectory("fc_db");
        // fullConnect takes server, user, password and directory from the setters above instead of
        // from arguments.
        agent.fullConnect();
        assertFalse(agent.getErr(), agent.getErrMessage());
        assertTrue(agent.getConnected());
        // The database name comes back upper-cased and padded, hence the trim.
        assertEquals("FC_DB", agent.evaluateCharacter("DATABASE()").trim());
        agent.disconnect();

        // Reusing the same agent after a disconnect, only the password changes, so the refusal can
        // come from nothing else.
        agent.setPassword("wrong");
        agent.fullConnect();
        assertTrue(agent.getErr());
        assertFalse(agent.getConnected());
    }

    @Test
    void encryptedLoginIsAccepted() throws Exception
    {
        StandInServer.start();
        TestAgent agent = new TestAgent();
        agent.setEncryption(true);
        agent.connect("localhost", "recital", "recital", "");
        assertFalse(agent.getErr(), agent.getErrMessage());
        agent.disconnect();
    }

    @Test
    void refusedLoginAndMissingServerFailWithTheirReason() throws Exception
    {
        StandInServer.start();
        TestAgent agent = new TestAgent();
        agent.connect("localhost", "recital", "wrong", "");
        assertTrue(agent.getErr());
        assertFalse(agent.getConnected());
        assertTrue(agent.getErrMessage().contains("Invalid username or password"), agent.getErrMessage());
        assertTrue(agent.events.contains("connectError"));

        // The .invalid top-level domain is reserved and never resolves, so the failure is in the
        // host lookup.
        agent.connect("no-such-host.invalid", "recital", "recital", "");
        assertTrue(agent.getErr());
        assertTrue(agent.getErrMessage().contains("not found"), agent.getErrMessage());

        // A database name the server cannot open must fail the connect even though the login
        // itself is valid.
        agent.connect("localhost", "recital", "recital", "(no_such_name)");
        assertTrue(agent.getErr(), "a database that the server can't open");
        assertFalse(agent.getConnected());

        try (java.net.ServerSocket busy = new java.net.ServerSocket(8001, 1, java.net.InetAddress.getByName("127.0.0.2")))
        {
            new Thread(() -> {
                try (java.net.Socket s = busy.accept())
                {
                    s.getInputStream().read(new byte[64]);
                    s.getOutputStream().write("busy".getBytes());
                }
                catch (java.io.IOException e) { }
            }).start();
            agent.connect("127.0.0.2", "recital", "recital", "");
            assertTrue(agent.getErr(), "a reply that is no port number");
            assertFalse(agent.getConnected());
        }
    }

    @Test
    void callsBeforeConnectingReportNotConnected()
    {
        // No connect has been made, so execute fails with the fixed message and fires an "error"
        // event.
        TestAgent agent = new TestAgent();
        agent.execute("STORE 1 TO X");
        assertTrue(agent.getErr());
        assertEquals("Not connected to a server", agent.getErrMessage());
        assertTrue(agent.events.contains("error"));
    }
}
