/*
 * Checks that expressions evaluated on the server come back with the right Java type. It also
 * checks RecitalVariable and RecitalMinLibrary helpers that turn numbers, quoted text, dates and
 * hex into text and back. A failed evaluation must return null with getErr set. Long values and
 * messages are checked to come back cut to at most 1021 characters.
 */
package agent;

import Recital.RecitalMinLibrary;
import Recital.RecitalVariable;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class EvaluateTest
{
    @Test
    void expressionsComeBackTyped() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        assertEquals(7.5, agent.evaluateNumeric("2.5 * 3"));
        assertEquals(12, agent.evaluateInt("5 + 7"));
        assertEquals("abcd", agent.evaluateCharacter("'ab' + \"cd\""));
        assertTrue(agent.evaluateLogical(".T. .AND. 2 > 1"));
        assertFalse(agent.evaluateLogical(".F."));
        // The deprecated Date constructor counts years from 1900 and months from 0, so (120, 2, 4)
        // is 4 March 2020.
        assertEquals(new Date(120, 2, 4), agent.evaluateDate("CAST('2020-03-04' AS DATE)"));
        assertEquals('T', agent.evaluate("CAST('2021-01-02 03:04:05' AS TIMESTAMP)").dataType);
        assertEquals(Timestamp.valueOf("2021-01-02 03:04:05"), agent.evaluate("CAST('2021-01-02 03:04:05' AS TIMESTAMP)").datetimeValue);
        agent.disconnect();
    }

    @Test
    void valuesTurnIntoTextAndBack()
    {
        // numericToBytes takes width, decimal places and value: width 6 pads 0.57 on the left,
        // hence the trim.
        assertEquals("0.57", new String(RecitalVariable.numericToBytes(6, 2, 0.57)).trim());
        // In width 4 with two decimals there is no room for a leading zero, so -0.5 becomes "-.50"
        // exactly.
        assertEquals("-.50", new String(RecitalVariable.numericToBytes(4, 2, -0.5)));
        // -123 needs four characters in width 3; only that no exception is thrown is checked.
        assertDoesNotThrow(() -> RecitalVariable.numericToBytes(3, 0, -123));
        RecitalVariable big = new RecitalVariable(), memo = new RecitalVariable(), other = new RecitalVariable();
        big.dataType = 'N';
        big.numericValue = 12345678;
        // With the argument true an integer value prints with no decimal places and no padding.
        assertEquals("12345678", big.toString(true));
        memo.dataType = other.dataType = 'M';
        memo.characterValue = other.characterValue = "say \"hi\"";
        // compareTo returns a boolean, true for two memo variables with the same text.
        assertTrue(memo.compareTo(other));
        memo.dataType = 'C';
        // As a character parameter the text is wrapped in double quotes and each inner quote is
        // doubled.
        assertEquals("\"say \"\"hi\"\"\"", memo.toVBSParameter());
        assertEquals(new Date(101, 1, 5), RecitalVariable.stringToDate("5 February 2001"));
        // Text with a time part yields a Date with hours, minutes and seconds, 14:30:00 here.
        assertEquals(new Date(124, 2, 5, 14, 30, 0), RecitalVariable.stringToDate("2024-03-05 14:30:00"));

        byte[] hex = new byte[2];
        // itoh writes 0x1f as two upper-case hex digits into the buffer.
        RecitalMinLibrary.itoh(0x1f, 2, hex);
        assertEquals("1F", new String(hex));
    }

    @Test
    void anExpressionThatFailsReturnsNullWithErr() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        assertNull(agent.evaluate("no_such_name + 1"));
        assertTrue(agent.getErr());
        assertTrue(agent.getErrMessage().contains("NO_SUCH_NAME"), agent.getErrMessage());
        agent.disconnect();
    }

    @Test
    void aLongValueOrMessageComesBackCutToTheClientsBuffer() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // REPEAT gives 1400 characters, but only the first 1021 arrive.
        assertEquals("ab".repeat(700).substring(0, 1021), agent.evaluateCharacter("REPEAT('ab', 700)"));
        // Sixty copies of an unresolvable statement make a long compile error, whose message must
        // also come back cut to 1021 characters.
        agent.SQLexecute("CREATE ALIAS ev_broken AS 'String broken() { " + "return undefined_name; ".repeat(60) + "}'");
        assertTrue(agent.getErr());
        assertTrue(agent.getErrMessage().length() > 0 && agent.getErrMessage().length() <= 1021, agent.getErrMessage());
        agent.disconnect();
    }
}
