/*
 * Holds six trigger strings, one per table event, that start empty. isEqual compares every one of
 * them without regard to case.
 */
package Recital;

public class RecitalTriggersInfoDef
  {
  public String Update, Delete, Append;
  public String Rollback, Open, Close;

  public RecitalTriggersInfoDef()
    {
    this.Update   = "";
    this.Delete   = "";
    this.Append   = "";
    this.Rollback = "";
    this.Open     = "";
    this.Close    = "";
    }

  /**
   * All six fields must match ignoring case, so "ABC" equals "abc". It returns at the first
   * mismatch, and a null d throws NullPointerException.
   */
  public boolean isEqual(RecitalTriggersInfoDef d)
    {
    if (!this.Update.equalsIgnoreCase(d.Update))
      return(false);
    if (!this.Delete.equalsIgnoreCase(d.Delete))
      return(false);
    if (!this.Append.equalsIgnoreCase(d.Append))
      return(false);
    if (!this.Rollback.equalsIgnoreCase(d.Rollback))
      return(false);
    if (!this.Open.equalsIgnoreCase(d.Open))
      return(false);
    if (!this.Close.equalsIgnoreCase(d.Close))
      return(false);
    return(true);
    }
  }
