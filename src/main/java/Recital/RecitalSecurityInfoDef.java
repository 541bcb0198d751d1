/*
 * Holds six security strings that each start empty, so isEqual can compare them without null
 * checks until a public field is reassigned.
 */
package Recital;

public class RecitalSecurityInfoDef
  {
  public String ReadOnly,Update,Append,Delete,Copy,Admin;

  public RecitalSecurityInfoDef()
    {
    this.ReadOnly = "";
    this.Update   = "";
    this.Append   = "";
    this.Delete   = "";
    this.Copy     = "";
    this.Admin    = "";
    }

  /**
   * Stops at the first mismatch and ignores case. A null field in d is a mismatch, and a null d
   * throws NullPointerException.
   */
  public boolean isEqual(RecitalSecurityInfoDef d)
    {
    if (!this.ReadOnly.equalsIgnoreCase(d.ReadOnly))
      return(false);
    if (!this.Update.equalsIgnoreCase(d.Update))
      return(false);
    if (!this.Append.equalsIgnoreCase(d.Append))
      return(false);
    if (!this.Delete.equalsIgnoreCase(d.Delete))
      return(false);
    if (!this.Copy.equalsIgnoreCase(d.Copy))
      return(false);
    return(true);
    }
  }
