/*
 * Sets memory variables on the server through the agent and reads them back, directly or inside
 * expressions. It covers logical, character, numeric, date and datetime values, and checks that a
 * released variable is gone. A second test checks that two connections do not share variables.
 */
package agent;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class MemoryVariableTest
{
    @Test
    void memoryVariablesAreSetReadAndReleased() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // A created variable starts as logical false.
        agent.createMemoryVariable("FLAG");
        assertFalse(agent.getMemoryVariableLogical("FLAG"));
        agent.setMemoryVariable("FLAG", true);
        assertTrue(agent.getMemoryVariableLogical("FLAG"));
        agent.setMemoryVariable("TEXT", "hello");
        assertEquals("HELLO", agent.evaluateCharacter("UPPER(TEXT)"));
        // é is a character outside ASCII, and the same text must come back.
        agent.setMemoryVariable("CAFE", "caf\u00e9");
        assertEquals("caf\u00e9", agent.getMemoryVariableString("CAFE"), "a last byte above 127 is sent");
        assertFalse(agent.getErr());
        // The two numbers are width 10 and one decimal place.
        agent.setMemoryVariable("AMOUNT", 41.5, 10, 1);
        // M-> names the memory variable explicitly inside the expression.
        assertEquals(42.5, agent.evaluateNumeric("M->AMOUNT + 1"));
        agent.setMemoryVariable("BORN", new Date(120, 2, 4));
        assertEquals(new Date(120, 2, 4), agent.getMemoryVariableDate("BORN"));
        agent.setMemoryVariable("STAMP", Timestamp.valueOf("2021-01-02 03:04:05"));
        assertEquals(Timestamp.valueOf("2021-01-02 03:04:05"), agent.getMemoryVariableDatetime("STAMP"));

        agent.releaseMemoryVariable("TEXT");
        assertFalse(agent.getErr());
        // After the release, reading the variable returns null and sets getErr.
        assertNull(agent.getMemoryVariable("TEXT"));
        assertTrue(agent.getErr());
        agent.disconnect();
    }

    @Test
    void eachConnectionHasItsOwnVariables() throws Exception
    {
        TestAgent first = TestAgent.connected();
        TestAgent second = TestAgent.connected();
        first.setMemoryVariable("MINE", "first");
        // The second connection does not see the first one's variable and gets null.
        assertNull(second.getMemoryVariable("MINE"));
        assertEquals("first", first.getMemoryVariableString("MINE"));
        first.disconnect();
        second.disconnect();
    }
}
