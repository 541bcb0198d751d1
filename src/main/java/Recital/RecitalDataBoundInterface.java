package Recital;

/**
 * What a data-bound component implements. The agent sends it values with update(Object) and
 * onDataNotify as the record pointer moves, and takes its value with update() when the record is
 * saved, after onDataUpdate, which may cancel the save through the agent's setCancel(true).
 */
public interface RecitalDataBoundInterface
  {
  public RecitalDataBoundInterface getComponentObjectInterface();
  public boolean getDataNotify();
  public void onDataUpdate(RecitalDataBoundInterface component);
  /**
   * The two update overloads run opposite ways: this one hands the component's value out, the next
   * one takes a value in.
   */
  public Object update();
  public void update(Object value);
  public void onDataNotify(RecitalDataAgent agent);
  }
