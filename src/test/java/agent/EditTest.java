/*
 * Edits rows of an open table through the agent and checks the results with SQL counts on the
 * server. Covered are edit or addNew followed by update, delete and recall, cancelling, and record
 * locks between two connections. An optimistic update that meets a change by another user must
 * fail, and a validation rule must refuse a row. Operations outside an edit, at EOF or on a
 * read-only table are refused with fixed messages. A change is written only by update after edit
 * or addNew.
 */
package agent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EditTest
{
    private static TestAgent withTable(String table) throws Exception
    {
        // Rows go in as A1, B1, C1, so the first record is A1 with qty 5.
        return TestAgent.withTable(table, "code VARCHAR(6), qty INT, note CLOB", "('A1', 5, 'first'), ('B1', 3, NULL), ('C1', 9, NULL)");
    }

    /** An agent with a new table of three rows open as a table. */
    private static int count(TestAgent agent, String where)
    {
        // where is a table name with an optional WHERE clause, appended to SELECT * FROM; SQLCNT
        // then gives the matching row count.
        agent.SQLexecute("SELECT * FROM " + where);
        return agent.evaluateInt("SQLCNT");
    }

    @Test
    void editAndUpdateWriteTheRow() throws Exception
    {
        TestAgent agent = withTable("ed_update");
        agent.edit();
        agent.setFieldValue("QTY", 50);
        agent.setFieldValue("NOTE", "a changed memo");
        // Column 1 is CODE, so this sets the same row's code to Z9 by position.
        agent.setColumnValue(1, "Z9");
        agent.update();
        assertFalse(agent.getErr(), agent.getErrMessage());
        assertTrue(agent.getWasUpdated());
        assertEquals(1, count(agent, "ed_update WHERE code = 'Z9' AND qty = 50 AND CAST(note AS VARCHAR) = 'a changed memo'"));
        agent.disconnect();
    }

    @Test
    void datesAndDatetimesAreSetFromText() throws Exception
    {
        TestAgent agent = TestAgent.withTable("ed_dates", "born DATE, stamp TIMESTAMP", "(NULL, NULL)");
        agent.edit();
        // Date text is read as month/day/two-digit year: 3/7/98 must be stored as 7 March 1998.
        agent.setFieldValue("BORN", "3/7/98");
        agent.setFieldValue("STAMP", "2021-01-02 03:04:05");
        agent.update();
        assertFalse(agent.getErr(), agent.getErrMessage());
        assertEquals(1, count(agent, "ed_dates WHERE born = DATE '1998-03-07' AND stamp = TIMESTAMP '2021-01-02 03:04:05'"));

        // comparefields is given one field pair whose target holds date text in yyyymmdd form;
        // only that it does not throw is checked.
        Recital.RecitalField to = new Recital.RecitalField(), from = new Recital.RecitalField();
        to.name = from.name = "BORN";
        to.value = "20011225".getBytes();
        assertDoesNotThrow(() -> agent.comparefields(new Recital.RecitalField[] {to}, new Recital.RecitalField[] {from}, 1));
        agent.disconnect();
    }

    @Test
    void addNewThenUpdateAppendsARow() throws Exception
    {
        TestAgent agent = withTable("ed_append");
        agent.addNew();
        agent.setFieldValue("CODE", "D1");
        agent.setFieldValue("QTY", 1);
        agent.update();
        assertFalse(agent.getErr(), agent.getErrMessage());
        // The appended row raises the record count from three to four.
        assertEquals(4, agent.getRecordCount());
        assertEquals(1, count(agent, "ed_append WHERE code = 'D1' AND qty = 1"));
        agent.disconnect();
    }

    @Test
    void deleteMarksTheRecordAndASecondDeleteRecallsIt() throws Exception
    {
        TestAgent agent = withTable("ed_delete");
        agent.edit();
        // delete marks the current record, A1, and does not remove it.
        agent.delete();
        assertFalse(agent.getErr());
        agent.moveFirst();
        assertEquals("B1", agent.getFieldValueString("CODE").trim(), "SET DELETED ON passes over the marked record");

        // With SET DELETED OFF the marked A1 is the first record again, deleted() reports it, and
        // a second delete clears the mark.
        agent.execute("SET DELETED OFF");
        agent.moveFirst();
        agent.edit();
        assertTrue(agent.deleted());
        agent.delete();
        agent.edit();
        assertFalse(agent.deleted());
        agent.disconnect();
    }

    @Test
    void cancelUpdateDropsTheChange() throws Exception
    {
        TestAgent agent = withTable("ed_cancel");
        agent.edit();
        agent.setFieldValue("QTY", 99);
        // cancelUpdate returns to edit mode 0, so the later update is refused as unlocked and qty
        // 99 is never written.
        agent.cancelUpdate();
        assertEquals(0, agent.getEditMode());
        agent.update();
        assertEquals("Cannot perform this operation as Record is not locked", agent.getErrMessage());
        assertEquals(0, count(agent, "ed_cancel WHERE qty = 99"));
        agent.disconnect();
    }

    @Test
    void aRecordLockedByOneUserCannotBeLockedByAnother() throws Exception
    {
        TestAgent first = withTable("ed_lock");
        TestAgent second = TestAgent.connected();
        second.openRecordSet("ed_lock", "dbOpenTable", "");
        second.moveFirst();
        // Without lockwait the refused lock comes back false instead of waiting for the first
        // user.
        second.setLockwait(false);

        // Both agents sit on the first record, so they contend for the same lock until
        // first.unlock releases it.
        assertTrue(first.lock());
        assertFalse(second.lock());
        first.unlock();
        assertTrue(second.lock());
        second.unlock();
        first.disconnect();
        second.disconnect();
    }

    @Test
    void withoutLockeditsAnUpdateSeesAChangeByAnotherUser() throws Exception
    {
        TestAgent first = withTable("ed_optimistic");
        // With lockedits off edit takes no lock, so the second connection's UPDATE of the same row
        // goes through before first.update.
        first.setLockedits(false);
        first.edit();
        first.setFieldValue("QTY", 11);
        TestAgent second = TestAgent.connected();
        second.SQLexecute("UPDATE ed_optimistic SET qty = 12 WHERE code = 'A1'");
        first.update();
        assertTrue(first.getErr());
        assertEquals("Record has been modified by another user", first.getErrMessage());
        // The other user's 12 stays; the 11 from the failed update was not written.
        assertEquals(1, count(first, "ed_optimistic WHERE qty = 12"));
        first.disconnect();
        second.disconnect();
    }

    @Test
    void aValidationRuleRefusesARowThatBreaksIt() throws Exception
    {
        TestAgent agent = withTable("ed_rule");
        // The rule is checked at update; a negative qty breaks it and the row is not written.
        agent.setValidationRule("QTY >= 0");
        agent.edit();
        agent.setFieldValue("QTY", -5);
        agent.update();
        assertTrue(agent.getErr());
        assertTrue(agent.getErrMessage().contains("Validation"), agent.getErrMessage());
        assertEquals(0, count(agent, "ed_rule WHERE qty < 0"));
        agent.disconnect();
    }

    @Test
    void editsThatTheirChecksRefuse() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // No record set is open yet, so edit has no record to act on.
        agent.edit();
        assertEquals("No RecordSet selected", agent.getErrMessage());
        agent.disconnect();

        agent = withTable("ed_refused");
        // Setting a value without edit first leaves the record unlocked, so update is refused.
        agent.setFieldValue("QTY", 1);
        agent.update();
        assertEquals("Cannot perform this operation as Record is not locked", agent.getErrMessage());
        agent.moveLast();
        // Moving past the last record leaves the pointer at EOF, where delete is refused.
        agent.moveNext();
        agent.edit();
        agent.delete();
        assertEquals("Cannot perform this operation at EOF or BOF", agent.getErrMessage());
        // Reopening the table with dbReadOnly makes addNew fail.
        agent.openRecordSet("ed_refused", "dbOpenTable", "dbReadOnly");
        agent.addNew();
        assertEquals("Cannot perform this operation as Table is read-only", agent.getErrMessage());
        agent.disconnect();
    }
}
