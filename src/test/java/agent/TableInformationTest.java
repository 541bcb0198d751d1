/*
 * Checks that getTableInformation fills the field definitions together with index flags, index
 * keys and dictionary defaults, while getFieldInformation fills only the definitions. It also
 * checks that the read-only option of openRecordSet flips getReadonly and getUpdatable.
 */
package agent;

import Recital.RecitalFieldInfoDef;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TableInformationTest
{
    @Test
    void tableAndFieldInformationComeWithTheDictionary() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE ti_items (code VARCHAR(6), qty INT DEFAULT 7)");
        agent.SQLexecute("CREATE INDEX ti_items_code ON ti_items (code)");
        agent.openRecordSet("ti_items", "dbOpenTable", "");

        RecitalFieldInfoDef info = new RecitalFieldInfoDef();
        assertTrue(agent.getTableInformation(info));
        assertEquals(2, info.nfields);
        assertEquals("code", info.fdef[0].name);
        // VARCHAR(6) is described as type C with length 6.
        assertEquals("C", info.fdef[0].datatype);
        assertEquals(6, info.fdef[0].length);
        assertTrue(info.index[0]);
        // The index key comes back upper-cased, and the default of qty comes back as the text 7.
        assertEquals("CODE", info.indexKey[0]);
        assertFalse(info.index[1]);
        assertEquals("7", info.dictionary[1].Default);

        RecitalFieldInfoDef fields = new RecitalFieldInfoDef();
        assertTrue(agent.getFieldInformation(fields));
        assertEquals("qty", fields.fdef[1].name);
        assertFalse(fields.index[0], "field information leaves the dictionary alone");

        assertNotNull(agent.getDateCreated());
        assertFalse(agent.getLastModified().isEmpty());
        assertTrue(agent.getUpdatable());
        assertFalse(agent.getReadonly());
        agent.openRecordSet("ti_items", "dbOpenTable", "dbReadOnly");
        assertTrue(agent.getReadonly());
        assertFalse(agent.getUpdatable());
        agent.disconnect();
    }
}
