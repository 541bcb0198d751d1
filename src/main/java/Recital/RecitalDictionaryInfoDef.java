/*
 * Holds the twelve dictionary strings for one field; RecitalFieldInfoDef builds one per field
 * slot, so all 255 entries exist before any is filled.
 */
package Recital;

public class RecitalDictionaryInfoDef
  {
  /**
   * One field's data dictionary entries; fields start empty rather than null.
   */
  public String Picture,Validation,Error,Choices,Range,Help;
  public String Calculated,Default,Recalculate,MustEnter,When,Control;

  public RecitalDictionaryInfoDef()
    {
    this.Picture     = "";
    this.Validation  = "";
    this.Error       = "";
    this.Choices     = "";
    this.Range       = "";
    this.Help        = "";
    this.Calculated  = "";
    this.Default     = "";
    this.Recalculate = "";
    this.MustEnter   = "";
    this.When        = "";
    this.Control     = "";
    }
  }
