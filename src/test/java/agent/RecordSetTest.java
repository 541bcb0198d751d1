/*
 * Opens tables and queries as record sets and reads field metadata, values and rows through the
 * agent. It covers moves and bookmarks, workarea numbers and aliases, auto-bound variables,
 * requery and table lists. Most tests read rs_people, created and filled once in the BeforeAll
 * method before any test runs. Fields and workareas are numbered from 1.
 */
package agent;

import Recital.RecitalVariable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class RecordSetTest
{
    @BeforeAll
    static void table() throws Exception
    {
        // The table is created on its own connection and that connection is closed, and later
        // tests still read it on new connections.
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE rs_people (id INT, name VARCHAR(10), born DATE, score DECIMAL(8,2), active BOOLEAN, notes CLOB)");
        agent.SQLexecute("INSERT INTO rs_people VALUES (1, 'Ann', DATE '1990-01-02', 12.5, TRUE, 'first memo'),"
                + " (2, 'Bob', DATE '1985-05-06', 3, FALSE, 'second memo'), (3, 'Cy', NULL, 7.25, TRUE, '')");
        agent.disconnect();
    }

    @Test
    void aTableOpensWithItsFieldsAndRows() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // The first record set opened on a connection gets workarea 1.
        assertEquals(1, agent.openRecordSet("rs_people", "dbOpenTable", ""));
        assertEquals("rs_people", agent.getTable());
        assertEquals(6, agent.fieldCount());
        assertEquals(3, agent.getRecordCount());
        assertEquals("NAME", agent.fieldName(2));
        // VARCHAR maps to type 'C', DECIMAL to 'N' with its scale, DATE to 'D', BOOLEAN to 'L' and
        // CLOB to 'M'.
        assertEquals('C', agent.fieldType(2));
        assertEquals(10, agent.fieldWidth(2));
        assertEquals('N', agent.fieldType(4));
        assertEquals(2, agent.fieldScale(4));
        assertEquals('D', agent.fieldType(3));
        assertEquals('L', agent.fieldType(5));
        assertEquals('M', agent.fieldType(6));

        agent.moveFirst();
        assertEquals("Ann", agent.getFieldValueString("NAME").trim());
        // Date(90, 0, 2) is 2 January 1990, counting years from 1900 and months from 0.
        assertEquals(new Date(90, 0, 2), agent.getFieldValueDate("BORN"));
        assertEquals(12.5, agent.getFieldValueNumeric("SCORE"));
        assertTrue(agent.getFieldValueLogical("ACTIVE"));
        assertEquals("first memo", agent.getFieldValueString("NOTES"));
        assertEquals("Ann", agent.getColumnValueString(2).trim());
        assertEquals(1, agent.getRecno());
        agent.closeAll();
        agent.disconnect();
    }

    @Test
    void movingStopsAtEitherEnd() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.openRecordSet("rs_people", "dbOpenTable", "");
        agent.moveLast();
        assertEquals("Cy", agent.getFieldValueString("NAME").trim());
        agent.moveNext();
        assertTrue(agent.getEof());
        agent.moveFirst();
        agent.movePrevious();
        assertTrue(agent.getBof());
        // With "1" as the start a move of 2 reaches the third row, Cy; with null the move is from
        // the current row, so -1 gives Bob at position 2.
        agent.move(2, "1");
        assertEquals("Cy", agent.getFieldValueString("NAME").trim());
        agent.move(-1, null);
        assertEquals("Bob", agent.getFieldValueString("NAME").trim());
        assertEquals(2, agent.getAbsolutePosition());
        // The bookmark taken on Bob brings the pointer back there after moveFirst.
        String bookmark = agent.getBookmark();
        agent.moveFirst();
        agent.setBookmark(bookmark);
        assertEquals("Bob", agent.getFieldValueString("NAME").trim());
        agent.disconnect();
    }

    @Test
    void dynasetsAndSnapshotsAreSelectedByNumberAndAlias() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // Scores above 5 are Cy with 7.25 and Ann with 12.5, ordered by score, so there are two
        // rows and Cy comes first.
        int dynaset = agent.openRecordSet("SELECT name, score FROM rs_people WHERE score > 5 ORDER BY score", "dbDynaset", "", "high");
        assertEquals(1, dynaset);
        assertEquals(2, agent.getRecordCount());
        // A second record set gets the next workarea, 2, and becomes current; a snapshot cannot be
        // updated.
        int snapshot = agent.openRecordSet("SELECT COUNT(*) AS n FROM rs_people", "dbOpenSnapShot", "", "counted");
        assertEquals(2, snapshot);
        agent.moveFirst();
        assertEquals(3, agent.getFieldValueNumeric("N"));
        assertFalse(agent.getUpdatable());

        assertEquals(dynaset, agent.selectAlias("high"));
        agent.moveFirst();
        assertEquals("Cy", agent.getFieldValueString("NAME").trim());
        assertEquals(snapshot, agent.select(snapshot));
        assertEquals("counted", agent.getTable());
        // An alias that names no open record set returns -1 and sets getErr.
        assertEquals(-1, agent.selectAlias("nothing"));
        assertTrue(agent.getErr());
        agent.setAlias(snapshot, "renamed");
        assertEquals(snapshot, agent.selectAlias("renamed"));

        // With AutoBind on, each field of a new record set gets a bound variable named
        // alias.field.
        assertNotNull(agent.getBoundVariable("COUNTED.N"));
        agent.setAutoBind(false);
        agent.openRecordSet("SELECT name FROM rs_people", "dbOpenSnapShot", "", "unbound");
        assertNull(agent.getBoundVariable("UNBOUND.NAME"), "AutoBind is off for the new record set");

        agent.select(dynaset);
        // close acts on the current record set, so the alias high no longer resolves.
        agent.close();
        assertFalse(agent.getErr());
        assertEquals(-1, agent.selectAlias("high"));
        agent.disconnect();
    }

    @Test
    void rowsComeAsAnArrayThatEndsAtTheLastRecord() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.openRecordSet("rs_people", "dbOpenTable", "");
        agent.moveFirst();
        RecitalVariable[][] rows = agent.getRows(10);
        // The array is indexed by field and then by row: six fields, each holding the three rows
        // up to the last record although ten were asked for.
        assertEquals(6, rows.length);
        assertEquals(3, rows[0].length);
        assertEquals(3, agent.getRowCount());
        // rows[1][1] is the second field, NAME, of the second row, Bob.
        assertEquals("Bob", rows[1][1].toString().trim());
        agent.disconnect();
    }

    @Test
    void requerySeesNewRowsAndListsNameTheTables() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE rs_growing (a INT)");
        agent.openRecordSet("SELECT a FROM rs_growing", "dbDynaset", "");
        assertEquals(0, agent.getRecordCount());
        agent.SQLexecute("INSERT INTO rs_growing VALUES (1)");
        // requery reruns the SELECT, so the row inserted after opening is now counted.
        agent.requery();
        assertEquals(1, agent.getRecordCount());
        assertNotNull(agent.getDateCreated());
        assertTrue(java.util.Arrays.asList(agent.getTableList()).contains("RS_GROWING"));
        // The file pattern's wildcard matches only this table, and its name comes back
        // upper-cased.
        assertArrayEquals(new String[] {"RS_GROWING"}, agent.getFileList("rs_grow*"));
        agent.disconnect();
    }

    @Test
    void boundVariablesAreEvaluatedOnRefresh() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.createBoundVariable("TOTAL", "2 + 3");
        // A bound variable holds the value of its expression only after refresh, 5 here.
        agent.refresh();
        assertEquals(5, agent.getBoundVariableNumeric("TOTAL"));
        agent.releaseBoundVariable("TOTAL");
        // After the release, reading the variable returns null and sets getErr.
        assertNull(agent.getBoundVariable("TOTAL"));
        assertTrue(agent.getErr());
        agent.disconnect();
    }

    @Test
    void aMemoLongerThanAPacketArrivesWhole() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // 2500 copies of ten digits make 25000 characters, which must arrive whole across more
        // than one packet.
        String memo = "0123456789".repeat(2500);
        agent.SQLexecute("CREATE TABLE rs_long (notes CLOB)");
        agent.SQLexecute("INSERT INTO rs_long VALUES (REPEAT('0123456789', 2500))");
        agent.openRecordSet("rs_long", "dbOpenTable", "");
        agent.moveFirst();
        assertEquals(memo, agent.getFieldValueString("NOTES"));
        agent.disconnect();
    }
}
