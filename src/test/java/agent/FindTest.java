/*
 * Moves through a table of four rows, B1 5, A1 3, C1 9, D1 1 in insertion order, using find calls
 * with a condition, seek on an index, a sort and a filter. Each step is checked by the CODE of the
 * row the pointer lands on.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FindTest
{
    private static TestAgent withTable(String table) throws Exception
    {
        TestAgent agent = TestAgent.withTable(table, "code VARCHAR(6), qty INT", "('B1', 5), ('A1', 3), ('C1', 9), ('D1', 1)");
        // The index orders rows by code, A1 B1 C1 D1, unlike the insertion order.
        agent.SQLexecute("CREATE INDEX " + table + "_code ON " + table + " (code)");
        return agent;
    }

    private static String code(TestAgent agent)
    {
        return agent.getFieldValueString("CODE").trim();
    }

    @Test
    void findsGoFirstNextPreviousAndLast() throws Exception
    {
        TestAgent agent = withTable("fd_find");
        // In insertion order QTY > 2 matches B1, A1 and C1; findFirst gives B1, findNext A1,
        // findLast C1, and findPrevious from C1 gives A1.
        agent.findFirst("QTY > 2");
        assertEquals("B1", code(agent));
        assertFalse(agent.getNomatch());
        agent.findNext("QTY > 2");
        assertEquals("A1", code(agent));
        agent.findLast("QTY > 2");
        assertEquals("C1", code(agent));
        agent.findPrevious("QTY > 2");
        assertEquals("A1", code(agent));
        // A find with no match sets nomatch and leaves the pointer at EOF.
        agent.findNext("QTY > 100");
        assertTrue(agent.getNomatch());
        assertTrue(agent.getEof());
        agent.disconnect();
    }

    @Test
    void seekFindsAKeyOfTheIndex() throws Exception
    {
        TestAgent agent = withTable("fd_seek");
        agent.seek("=", "C1");
        assertTrue(agent.getNomatch(), "no index is set yet");
        // After setIndex the order follows the code index, so moveFirst lands on A1 and the seek
        // for C1 succeeds.
        agent.setIndex("fd_seek_code");
        assertFalse(agent.getErr());
        agent.moveFirst();
        assertEquals("A1", code(agent));
        agent.seek("=", "C1");
        assertFalse(agent.getNomatch());
        assertEquals("C1", code(agent));
        // An empty index name returns to insertion order, so B1 comes first again.
        agent.setIndex("");
        agent.moveFirst();
        assertEquals("B1", code(agent));
        agent.disconnect();
    }

    @Test
    void aFilterAndASortShapeTheMoves() throws Exception
    {
        TestAgent agent = withTable("fd_filter");
        // Sorting on QTY puts D1, qty 1, first and moves the pointer there.
        agent.setSort("QTY");
        assertEquals("D1", code(agent));
        // Only B1 with 5 and C1 with 9 pass the filter, in that sorted order, so two moves reach
        // EOF.
        agent.setFilter("QTY > 4");
        assertEquals("B1", code(agent));
        agent.moveNext();
        assertEquals("C1", code(agent));
        agent.moveNext();
        assertTrue(agent.getEof());
        // A sort on a field that does not exist sets getErr.
        agent.setSort("NO_SUCH_FIELD");
        assertTrue(agent.getErr());
        agent.disconnect();
    }
}
