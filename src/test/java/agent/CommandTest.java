/*
 * Runs SQL and commands against a connected agent and reads results back through SQLCNT and memory
 * variables. It also checks that a failed remote statement raises getErr and carries the server's
 * text. A third test checks that SQL follows a gateway connection only while it is open.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommandTest
{
    @Test
    void sqlAndCommandsRunOnTheServer() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE command_rows (id INT, name VARCHAR(10))");
        agent.SQLexecute("INSERT INTO command_rows VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        assertFalse(agent.getErr());
        // SQLCNT holds the row count of the last SQL statement: three inserted rows here, and one
        // matching row after the SELECT.
        assertEquals(3, agent.evaluateInt("SQLCNT"));
        agent.SQLexecute("SELECT * FROM command_rows WHERE id == 2");
        assertEquals(1, agent.evaluateInt("SQLCNT"));
        // execute runs a command rather than SQL, and the variable it stores is read back by
        // evaluateInt.
        agent.execute("STORE 6*7 TO answer");
        assertEquals(42, agent.evaluateInt("answer"));
        agent.disconnect();
    }

    @Test
    void aFailingCommandSetsErrAndTheServerMessage() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("INSERT INTO no_such_table VALUES (1)");
        assertTrue(agent.getErr());
        // The agent's message for a failed remote command is the server's own.
        assertTrue(agent.getErrMessage().contains("NO_SUCH_TABLE"), agent.getErrMessage());
        agent.disconnect();
    }

    @Test
    void aGatewayTakesTheSqlUntilItIsDisconnected() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // While the gateway is connected, SQL goes to this separate in-memory H2 database, so the
        // table created next exists only there. After disconnectGateway the same SELECT fails.
        // DB_CLOSE_DELAY=-1 keeps the database alive, so reconnecting with the same URL finds the
        // table again.
        agent.connectGateway("jdbc:h2:mem:gateway_test;DB_CLOSE_DELAY=-1");
        assertFalse(agent.getErr());
        agent.SQLexecute("CREATE TABLE gateway_only (a INT)");
        agent.disconnectGateway();
        assertFalse(agent.getErr());
        agent.SQLexecute("SELECT * FROM gateway_only");
        assertTrue(agent.getErr());
        agent.connectGateway("jdbc:h2:mem:gateway_test;DB_CLOSE_DELAY=-1");
        agent.SQLexecute("SELECT * FROM gateway_only");
        assertFalse(agent.getErr());
        agent.disconnect();
    }
}
