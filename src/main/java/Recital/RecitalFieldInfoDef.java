package Recital;

public class RecitalFieldInfoDef
  {
  /**
   * Table and field information. Each array holds one entry for each of the 255 fields a table
   * can have, field 1 at index 0.
   */
  public int nfields;
  public RecitalFieldDef[] fdef;
  public RecitalDictionaryInfoDef[] dictionary;
  public RecitalProtectionInfoDef[] protection;
  public RecitalSecurityInfoDef security;
  public RecitalTriggersInfoDef triggers;
  public boolean[] index;
  public String[] indexKey;

  public RecitalFieldInfoDef()
    {
    this.nfields    = 0;
    this.fdef       = new RecitalFieldDef[255];
    this.dictionary = new RecitalDictionaryInfoDef[255];
    this.protection = new RecitalProtectionInfoDef[255];
    // Security and triggers are one object for the whole table, not one per field.
    this.security   = new RecitalSecurityInfoDef();
    this.triggers   = new RecitalTriggersInfoDef();
    this.index      = new boolean[255];
    this.indexKey   = new String[255];
    // Every slot is filled up front, so entries past nfields are blank objects, never null. index
    // needs no filling, as a new boolean array starts all false.
    for (int i = 0; i < 255; i++)
      {
      this.fdef[i]       = new RecitalFieldDef();
      this.dictionary[i] = new RecitalDictionaryInfoDef();
      this.protection[i] = new RecitalProtectionInfoDef();
      this.indexKey[i]   = "";
      }
    }
  }
