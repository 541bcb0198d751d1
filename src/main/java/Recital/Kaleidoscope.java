package Recital;

/**
 * The public base of a data agent outside package Recital: it takes each of the agent's events
 * and hands it to a public method that a subclass overrides. Each method does nothing here.
 */
public abstract class Kaleidoscope extends RecitalDataAgent
  {
  public void onReposition() {}
  public void onLockwait(boolean islocked) {}
  public void onValidate() {}
  public void onDelete() {}
  public void onError() {}
  public void onStatusChanged() {}
  public void onAddNew() {}
  public void onDeleteError() {}
  public void onUpdateError() {}
  public void onConnectError() {}
  public void onValidationError() {}
  public void onAddNewError() {}
  public void onTimer() {}
  public void onUpdate() {}
  public void onTransmit() {}
  public void onReceive() {}
  public void onIdle() {}

  /**
   * Package-private and final: a subclass outside package Recital can neither see nor override
   * these. The node name is dropped and the public no-argument method below runs instead.
   */
  final void onConnecting(String nodename) { onConnecting(); }
  final void onConnected(String nodename) { onConnected(); }
  final void onDisconnecting(String nodename) { onDisconnecting(); }
  final void onDisconnected(String nodename) { onDisconnected(); }

  public void onConnecting() {}
  public void onConnected() {}
  public void onDisconnecting() {}
  public void onDisconnected() {}
  }
