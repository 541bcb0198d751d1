/*
 * Binds test components to fields, SQL columns, bound and memory variables and whole tables. It
 * checks that moving the record pointer pushes new values to the components and that values
 * entered into them are written on update. Query-by-form mode is checked to build a filter
 * expression from the entered values. loadObject is checked to copy a bound BLOB to a file.
 * Components receive values only while bound and, once bindComponents is called, only if they are
 * in its list.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DataBindingTest
{
    @Test
    void boundComponentsFollowThePointerAndAreStoredOnUpdate() throws Exception
    {
        TestAgent agent = TestAgent.withTable("db_items", "code VARCHAR(6), qty INT", "('A1', 5), ('B1', 3), ('C1', 9)");
        TestComponent code = new TestComponent(agent), qty = new TestComponent(agent), column = new TestComponent(agent),
                      doubled = new TestComponent(agent), greeting = new TestComponent(agent), table = new TestComponent(agent);
        // bindField returns 0 on success; the overload without an alias on the next line binds in
        // the current record set.
        assertEquals(0, agent.bindField(code, "db_items", "CODE"));
        agent.bindField(qty, "QTY");
        // Column 2 of the table is QTY, so this component follows the same value as qty.
        agent.bindSQLColumn(column, 2);
        // DOUBLED is recomputed from QTY on each move: at the second row QTY is 3, so it shows 6.
        agent.createBoundVariable("DOUBLED", "QTY * 2");
        agent.bindVariable(doubled, "DOUBLED");
        agent.setMemoryVariable("GREETING", "hi");
        agent.bindMemoryVariable(greeting, "GREETING");
        agent.bindTable(table, "db_items");
        // Binding fills the component at once with the current row, A1.
        assertEquals("A1", code.shown);
        assertEquals("hi", greeting.shown);

        // openRecordSet returns the new workarea number. select(1) makes the first record set
        // current again, while the bind overloads are given other - 1, so the values checked must
        // come from that workarea.
        int other = agent.openRecordSet("SELECT 'other' AS code, 42 AS qty", "dbOpenSnapShot", "", "db_other");
        agent.moveFirst();
        agent.select(1);
        TestComponent byNumber = new TestComponent(agent), columnByNumber = new TestComponent(agent);
        agent.bindField(byNumber, other - 1, "CODE");
        agent.bindSQLColumn(columnByNumber, other - 1, 2);
        assertEquals("other", byNumber.shown, "read in the workarea given, not the current one");
        assertEquals("42", columnByNumber.shown);
        agent.select(1);

        agent.moveNext();
        assertEquals("B1", code.shown);
        assertEquals("3", qty.shown);
        assertEquals("3", column.shown);
        assertEquals("6", doubled.shown);
        // A table-bound component gets one notice per move instead of a value.
        assertEquals(1, table.notified);

        // With notify false the component is passed over on the next move, so qty still shows 3
        // from the previous row.
        qty.notify = false;
        agent.moveNext();
        assertEquals("C1", code.shown);
        assertEquals("3", qty.shown, "a component that asks for no notice keeps its value");

        agent.edit();
        code.entered = "Z1";
        // Column 2 is QTY, so the entered 77 is stored in qty and the row becomes Z1 with 77.
        column.entered = "77";
        agent.update();
        assertFalse(agent.getErr(), agent.getErrMessage());
        agent.SQLexecute("SELECT * FROM db_items WHERE code = 'Z1' AND qty = 77");
        assertEquals(1, agent.evaluateInt("SQLCNT"));

        agent.edit();
        code.entered = "Y1";
        // veto makes the component refuse the update, so the change to Y1 never reaches the row
        // and cancelUpdate leaves edit mode.
        code.veto = true;
        agent.update();
        agent.cancelUpdate();
        agent.SQLexecute("SELECT * FROM db_items WHERE code = 'Y1'");
        assertEquals(0, agent.evaluateInt("SQLCNT"), "onDataUpdate cancelled the update");
        agent.disconnect();
    }

    @Test
    void unbindingAndACallbackListLimitWhoIsNotified() throws Exception
    {
        TestAgent agent = TestAgent.withTable("db_unbind", "code VARCHAR(6), qty INT", "('A1', 5), ('B1', 3), ('C1', 9)");
        TestComponent code = new TestComponent(agent), qty = new TestComponent(agent), table = new TestComponent(agent);
        agent.bindField(code, "db_unbind", "CODE");
        agent.bindField(qty, "db_unbind", "QTY");
        // bind with 0 registers the component for table notices without naming an alias.
        agent.bind(table, 0);
        // After unBind qty keeps 5 from the first row while code moves on to B1.
        agent.unBind(qty);
        agent.moveNext();
        assertEquals("B1", code.shown);
        assertEquals("5", qty.shown);
        assertEquals(1, table.notified);

        agent.unbindTable(table, "db_unbind");
        // From here only components in this list are called back, so code stays at B1 while qty,
        // rebound, shows 9 from the third row.
        agent.bindComponents(new Recital.RecitalDataBoundInterface[] {qty});
        agent.bindField(qty, "db_unbind", "QTY");
        agent.moveNext();
        assertEquals("B1", code.shown, "only components in the callback list are notified");
        assertEquals("9", qty.shown);
        assertEquals(1, table.notified);
        // An alias that is no open record set returns -1.
        assertEquals(-1, agent.bindTable(table, "no_such_alias"));
        agent.disconnect();
    }

    @Test
    void queryByFormBuildsTheFilterFromTheComponents() throws Exception
    {
        TestAgent agent = TestAgent.withTable("db_query", "code VARCHAR(6), qty INT", "('A1', 5), ('B1', 3), ('C1', 9)");
        TestComponent code = new TestComponent(agent), qty = new TestComponent(agent);
        agent.bindField(code, "db_query", "CODE");
        agent.bindField(qty, "db_query", "QTY");
        agent.setQueryMode(true);
        // With nothing entered in any component, query returns null.
        assertNull(agent.query(false), "nothing entered, no query");

        // The entered text is split on "and": each part is prefixed with the field name, put in
        // parentheses and joined with .and.
        qty.entered = ">4 and <9";
        String query = agent.query(true);
        assertEquals("(qty>4) .and. (qty<9)", query);
        agent.setQueryMode(false);
        // The first row with qty between 4 and 9 exclusive is A1 with 5.
        agent.findFirst(query);
        assertEquals("A1", code.shown);

        qty.entered = null;
        // The entered value is lower-case; the test relies only on findFirst with the built query
        // landing on C1.
        code.entered = "c1";
        query = agent.query(true);
        agent.findFirst(query);
        assertFalse(agent.getNomatch());
        assertEquals("C1", code.shown);
        agent.disconnect();
    }

    @Test
    void loadObjectWritesABoundBlobToAServerFile() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        agent.SQLexecute("CREATE TABLE db_blobs (pic BLOB)");
        agent.SQLexecute("INSERT INTO db_blobs VALUES (X'00FF10')");
        agent.openRecordSet("db_blobs", "dbOpenTable", "");
        agent.moveFirst();
        TestComponent picture = new TestComponent(agent);
        agent.bindField(picture, "db_blobs", "PIC");
        // loadObject returns the path of the file it wrote, or null on failure, here the three
        // bytes of the BLOB.
        String path = agent.loadObject(picture, "db_blobs", "PIC", "", "db_pic.bin");
        assertNotNull(path, agent.getErrMessage());
        assertArrayEquals(new byte[] {0, (byte) 0xff, 0x10}, java.nio.file.Files.readAllBytes(java.nio.file.Path.of(path)));
        // A component that was never bound to the field gets null and no file.
        assertNull(agent.loadObject(new TestComponent(agent), "db_blobs", "PIC", "", "db_other.bin"));
        agent.disconnect();
    }
}
