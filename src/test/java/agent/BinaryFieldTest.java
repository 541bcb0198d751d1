/*
 * Checks that BLOB and CLOB columns of an open table make the round trip through the agent. The
 * BLOB goes whole with setObject and getObject. The CLOB goes in pieces through a handle from
 * createField or openField, which writeField, readField and closeField then take. A count run on
 * the server confirms that both values reached the row.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BinaryFieldTest
{
    @Test
    void binaryFieldsAreWrittenIntoTheRowAndReadBack() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE bf_pics (id INT, pic BLOB, txt CLOB)");
        agent.SQLexecute("INSERT INTO bf_pics VALUES (1, NULL, NULL)");
        agent.openRecordSet("bf_pics", "dbOpenTable", "");
        agent.moveFirst();
        // The BLOB column is the second field and reports type 'G'.
        assertEquals('G', agent.fieldType(2));

        // The bytes are i cast to byte, so they cycle 0 to 255, then -128 upward, and any lost or
        // reordered byte fails the array comparison.
        byte[] picture = new byte[3000];
        for (int i = 0; i < picture.length; i++)
            picture[i] = (byte) i;
        // setObject returns how many bytes it wrote, 3000 here.
        assertEquals(3000, agent.setObject("PIC", picture));
        assertArrayEquals(picture, (byte[]) agent.getObject("PIC"));

        int field = agent.createField("TXT");
        agent.writeField(field, "hello".getBytes(), 5);
        agent.closeField(field);
        field = agent.openField("TXT");
        byte[] read = new byte[100];
        assertEquals(5, agent.readField(field, read, 100));
        assertEquals("hello", new String(read, 0, 5));
        agent.closeField(field);

        agent.SQLexecute("SELECT * FROM bf_pics WHERE CAST(txt AS VARCHAR) = 'hello' AND LENGTH(pic) = 3000");
        assertEquals(1, agent.evaluateInt("SQLCNT"));
        // A name that is no column gives a negative handle, not an exception.
        assertTrue(agent.openField("NO_SUCH_FIELD") < 0);
        agent.disconnect();
    }
}
