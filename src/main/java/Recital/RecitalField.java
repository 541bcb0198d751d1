package Recital;

/**
 * One column of a workarea's record buffer: its definition as the server's field list gives it,
 * and its value as a zero-terminated byte buffer.
 */
public class RecitalField
  {
  public String name, datatype, description;
  public char type;
  public int length, decimals;
  public byte[] value;
  public boolean deleted;

  public RecitalField()
    {
    this.name        = "";
    this.datatype    = "";
    this.description = "";
    this.type        = ' ';
    }

  /**
   * Blanks the value: a memo becomes empty, any other type is filled with spaces to its length.
   */
  public void clear()
    {
    if (this.value == null)
      return;
    if (this.type == 'M')
      this.value[0] = 0;
    else
      {
      // Capping at value.length - 1 keeps room for the terminator: length 10 in an 8-byte buffer
      // gives 7 spaces and a zero at index 7.
      RecitalMinLibrary.memset(this.value, ' ', Math.min(this.length, this.value.length - 1));
      this.value[Math.min(this.length, this.value.length - 1)] = 0;
      }
    }
  }
