package agent;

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
        assertEquals(new Date(120, 2, 4), agent.evaluateDate("CAST('2020-03-04' AS DATE)"));
        assertEquals('T', agent.evaluate("CAST('2021-01-02 03:04:05' AS TIMESTAMP)").dataType);
        assertEquals(Timestamp.valueOf("2021-01-02 03:04:05"), agent.evaluate("CAST('2021-01-02 03:04:05' AS TIMESTAMP)").datetimeValue);
        agent.disconnect();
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
        assertEquals("ab".repeat(700).substring(0, 1021), agent.evaluateCharacter("REPEAT('ab', 700)"));
        agent.SQLexecute("CREATE ALIAS ev_broken AS 'String broken() { " + "return undefined_name; ".repeat(60) + "}'");
        assertTrue(agent.getErr());
        assertTrue(agent.getErrMessage().length() > 0 && agent.getErrMessage().length() <= 1021, agent.getErrMessage());
        agent.disconnect();
    }
}
