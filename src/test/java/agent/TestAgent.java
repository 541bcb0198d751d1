package agent;

import Recital.Kaleidoscope;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's data agent: a subclass of Kaleidoscope that records the events it is given.
 */
public class TestAgent extends Kaleidoscope
{
    /**
     * Callbacks are appended in the order they fire.
     */
    public final List<String> events = new ArrayList<>();

    public void onConnecting() { events.add("connecting"); }
    public void onConnected() { events.add("connected"); }
    public void onConnectError() { events.add("connectError"); }
    public void onDisconnecting() { events.add("disconnecting"); }
    public void onDisconnected() { events.add("disconnected"); }
    public void onError() { events.add("error"); }

    /**
     * An agent connected to the stand-in, which is started first if need be.
     */
    public static TestAgent connected() throws Exception
    {
        StandInServer.start();
        TestAgent agent = new TestAgent();
        agent.connect("localhost", "recital", "recital", "");
        // connect reports failure through the error flag, not by throwing. It is turned into an
        // exception so a test stops at its cause.
        if (agent.getErr())
            throw new IllegalStateException(agent.getErrMessage());
        return agent;
    }

    /**
     * A connected agent with a new table, filled and open as a table at its first record.
     */
    public static TestAgent withTable(String table, String columns, String rows) throws Exception
    {
        TestAgent agent = connected();
        // The arguments are pasted into SQL unquoted: columns as "a INT", rows as "(1), (2)".
        agent.SQLexecute("CREATE TABLE " + table + " (" + columns + ")");
        agent.SQLexecute("INSERT INTO " + table + " VALUES " + rows);
        agent.openRecordSet(table, "dbOpenTable", "");
        agent.moveFirst();
        return agent;
    }
}
