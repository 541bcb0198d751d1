package Recital;

public class RecitalFieldDef
  {
  /**
   * One field's definition, as getTableInformation and getFieldInformation fill it.
   */
  public String name,datatype,description;
  public int length,decimals;

  /**
   * Strings start empty, not null; length and decimals stay 0 until set.
   */
  public RecitalFieldDef()
    {
    this.name        = "";
    this.datatype    = "";
    this.description = "";
    }
  }
