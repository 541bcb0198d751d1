/*
 * Checks that a record added inside a transaction and rolled back is gone, while a record added
 * and committed can be seen from a second connection.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TransactionTest
{
    @Test
    void aRolledBackChangeIsGoneAndACommittedOneStays() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE tr_rows (a INT)");
        agent.openRecordSet("tr_rows", "dbOpenTable", "");

        agent.beginTrans();
        agent.addNew();
        agent.setFieldValue("A", 1);
        agent.update();
        agent.rollbackTrans();
        assertFalse(agent.getErr());
        assertEquals(0, agent.getRecordCount());

        agent.addNew();
        agent.setFieldValue("A", 2);
        agent.update();
        agent.commitTrans();
        agent.endTrans();
        assertFalse(agent.getErr());

        TestAgent other = TestAgent.connected();
        other.SQLexecute("SELECT * FROM tr_rows");
        // SQLCNT is expected to give the number of rows that SELECT found, so 1 means only the
        // committed record exists.
        assertEquals(1, other.evaluateInt("SQLCNT"));
        agent.disconnect();
        other.disconnect();
    }
}
