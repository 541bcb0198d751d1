/*
 * Tests agent settings: client and server log files, the timer that calls onTimer, the version
 * check, byte counters, whether errors reach onError, and percent positioning and autorefresh on a
 * record set.
 */
package agent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class SettingsTest
{
    @Test
    void clientAndServerLoggingWriteTheirFiles(@TempDir Path dir) throws Exception
    {
        TestAgent agent = TestAgent.connected();
        Path client = dir.resolve("client.log");
        Path server = dir.resolve("server.log");
        // The client log is expected to hold both the label and the text given to logMessage, and
        // also the EVALUATE command sent after it.
        agent.setClientLogging(true, client.toString());
        agent.logMessage("[test]", "a message of the test");
        agent.evaluate("1 + 1");
        agent.setClientLogging(false, client.toString());
        // The server log is expected to show the command and its expression joined by a comma.
        agent.setServerLogging(true, server.toString());
        agent.evaluate("2 + 2");
        agent.setServerLogging(false, server.toString());
        agent.disconnect();

        String clientText = Files.readString(client);
        assertTrue(clientText.contains("a message of the test"));
        assertTrue(clientText.contains("[test]"));
        assertTrue(clientText.contains("EVALUATE"));
        assertTrue(Files.readString(server).contains("EVALUATE, 2 + 2"));
    }

    @Test
    void timerCallsOnTimerEachIntervalWhileEnabled() throws Exception
    {
        AtomicInteger calls = new AtomicInteger();
        // An anonymous subclass counts onTimer calls; this agent is never connected, so only the
        // timer is under test.
        TestAgent agent = new TestAgent()
        {
            public void onTimer() { calls.incrementAndGet(); }
        };
        agent.setTimerInterval(50);
        Thread.sleep(200);
        assertEquals(0, calls.get(), "no calls while TimerEnabled is false");
        agent.setTimerEnabled(true);
        Thread.sleep(500);
        agent.setTimerEnabled(false);
        // The short pause lets a call already under way finish before the count is taken; at 50 ms
        // about ten intervals fit in the enabled half second, and at least two calls are required.
        Thread.sleep(100);
        int seen = calls.get();
        assertTrue(seen >= 2, "calls: " + seen);
        Thread.sleep(300);
        assertEquals(seen, calls.get(), "no calls once TimerEnabled is false");
    }

    @Test
    void settingsTakeEffect() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // The answers show true when the server's version, reported as 1.0, is below the given
        // minimum: 1.0 is not below 1.0, but it is below 9.9 and below 1.0.1.
        assertFalse(agent.checkMinimumVersion("1.0"));
        assertTrue(agent.checkMinimumVersion("9.9"));
        assertTrue(agent.checkMinimumVersion("1.0.1"), "the stand-in's 1.0 is older than 1.0.1");
        assertTrue(agent.getBytesSent() > 0 && agent.getBytesReceived() > 0);

        agent.setreportError(false);
        agent.evaluate("no_such_name");
        assertFalse(agent.events.contains("error"));
        agent.setreportError(true);
        agent.evaluate("no_such_name");
        assertTrue(agent.events.contains("error"));

        agent.SQLexecute("CREATE TABLE st_rows (a INT)");
        agent.SQLexecute("INSERT INTO st_rows VALUES (1), (2), (3), (4)");
        agent.openRecordSet("st_rows", "dbOpenTable", "");
        // Half way through four rows is the second row, since 4 × 0.5 = 2, and the same fraction
        // reads back.
        agent.setPercentposition(0.5);
        assertEquals(2, agent.getFieldValueNumeric("A"));
        assertEquals(0.5, agent.getPercentposition());

        agent.setAutoRefresh(false);
        agent.moveNext();
        assertEquals(2, agent.getFieldValueNumeric("A"), "without autorefresh the values wait for refresh()");
        agent.refresh();
        assertEquals(3, agent.getFieldValueNumeric("A"));
        agent.disconnect();
    }
}
