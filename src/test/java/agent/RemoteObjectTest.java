/*
 * Drives a remote object through TestAgent: it is created, properties of four types are set and
 * read back, functions are called on it in three ways, and after release every call on its handle
 * fails and sets the error state.
 */
package agent;

import Recital.RecitalVariable;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

class RemoteObjectTest
{
    @Test
    void anObjectKeepsItsPropertiesAndAnswersItsMethods() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        int button = agent.createObject("button");
        assertTrue(button > 0);
        agent.setProperty(button, "caption", "OK");
        agent.setProperty(button, "width", 12.5, 10, 1);
        agent.setProperty(button, "visible", true);
        // Uses the deprecated Date constructor, whose year counts from 1900 and whose month counts
        // from 0; the same value is built again for the check, so the comparison relies on
        // Date.equals.
        agent.setProperty(button, "made", new Date(120, 2, 4));
        assertEquals("OK", agent.getPropertyString(button, "caption"));
        assertEquals(12.5, agent.getPropertyNumeric(button, "width"));
        assertTrue(agent.getPropertyLogical(button, "visible"));
        assertEquals(new Date(120, 2, 4), agent.getPropertyDate(button, "made"));
        assertEquals("button", agent.getPropertyString(button, "class"));

        // The argument goes as expression text, so the single quotes make abc a string literal,
        // and the expected result is UPPER applied to it.
        assertEquals("ABC", agent.callMethod(button, "UPPER", "'abc'").characterValue);
        assertEquals("xy", agent.callMethod(button, "CONCAT", 2, new RecitalVariable[] {new RecitalVariable("x"), new RecitalVariable("y")}).characterValue);
        Vector<Object> args = new Vector<>();
        args.add(new RecitalVariable(2.0));
        args.add(new RecitalVariable(3.0));
        assertEquals(8.0, agent.invokeMethod(button, "POWER", args).numericValue);

        assertEquals(0, agent.releaseObject(button));
        assertNull(agent.callMethod(button, "UPPER", "'abc'"));
        assertTrue(agent.getErr());
        assertEquals("Couldn't invoke method on remote object: UPPER", agent.getErrMessage());
        assertNull(agent.getProperty(button, "caption"));
        agent.disconnect();
    }
}
