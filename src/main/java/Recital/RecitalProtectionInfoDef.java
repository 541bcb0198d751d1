/*
 * Holds three protection strings that start empty. It can compare them with another instance,
 * ignoring case, and copy them into another instance.
 */
package Recital;

public class RecitalProtectionInfoDef
  {
  public String ReadOnly,Update,Hidden;

  public RecitalProtectionInfoDef()
    {
    this.ReadOnly = "";
    this.Update   = "";
    this.Hidden   = "";
    }

  /**
   * Returns false at the first field that differs. A null field in d counts as a difference, and a
   * null d throws NullPointerException.
   */
  public boolean isEqual(RecitalProtectionInfoDef d)
    {
    if (!this.ReadOnly.equalsIgnoreCase(d.ReadOnly))
      return(false);
    if (!this.Update.equalsIgnoreCase(d.Update))
      return(false);
    if (!this.Hidden.equalsIgnoreCase(d.Hidden))
      return(false);
    return(true);
    }

  public void copyTo(RecitalProtectionInfoDef to)
    {
    to.ReadOnly = new String(this.ReadOnly);
    to.Update   = new String(this.Update);
    to.Hidden   = new String(this.Hidden);
    }
  }
