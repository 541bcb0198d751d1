package agent;

import Recital.RecitalDataAgent;
import Recital.RecitalDataBoundInterface;

/**
 * A user's data-bound component: it shows what the agent sends it and gives back what is
 * "entered" in it; it can ask not to be notified, and veto an update.
 */
class TestComponent implements RecitalDataBoundInterface
{
    String shown;
    String entered;
    boolean notify = true;
    boolean veto;
    int notified;
    private final RecitalDataAgent agent;

    TestComponent(RecitalDataAgent agent)
    {
        this.agent = agent;
    }

    public RecitalDataBoundInterface getComponentObjectInterface() { return this; }
    public boolean getDataNotify() { return notify; }
    /**
     * A veto is made through the agent's cancel flag, not by a return value.
     */
    public void onDataUpdate(RecitalDataBoundInterface component) { if (veto) agent.setCancel(true); }
    public Object update() { return entered; }
    /**
     * The value must not be null. It is trimmed so tests compare text without surrounding spaces.
     */
    public void update(Object value) { shown = value.toString().trim(); }
    public void onDataNotify(RecitalDataAgent agent) { notified++; }
}
