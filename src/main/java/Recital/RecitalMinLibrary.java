package Recital;

/** 
 <p>Simple string library with C-style helpers for NUL-terminated
 byte buffers.</p>
*/

public class RecitalMinLibrary 
  {
  /**
  Initialize memory pointed to with c.
  */

  public static void memset(byte[] to,char c,int count) 
    {
    // Only the low 8 bits of c are stored; the first count bytes are overwritten, so count must
    // not exceed to.length.
    for (int i=0; i<count; i++)
      to[i] = (byte) c;
    }

  /**
  Initialize memory pointed to with c. 
  */

  public static void memset(byte[] to,byte c,int count) 
    {
    for (int i=0; i<count; i++)
      to[i] = c;
    }

  /**
  Initialize memory pointed to with c.
  */

  public static void memset(byte[] to,int to_offset,byte c,int count) 
    {
    // Writes to[to_offset] through to[to_offset+count-1]; the whole range must fit inside the
    // array.
    for (int i=0; i<count; i++)
      to[i+to_offset] = c;
    }

  /** 
  Compares the first length bytes of to and from; case is significant.
  */

  public static int memcmp(byte[] to,byte[] from,int length)
    {
    int i,rc;

    // Compares signed bytes, so a byte of 0x80 or above sorts below ASCII. A zero byte does not
    // stop the scan: exactly length bytes are compared.
    for (i=0; i<length; i++)
      {
      // The result is the difference of the first pair that differs, for example 'a'-'c' = -2, not
      // just -1, 0 or 1.
      rc = to[i] - from[i];
      if (rc < 0 )
        return(rc);
      if (rc > 0 )
        return(rc);
      }
    return(0);

    }

  public static void memcpy(byte[] to,byte[] from,int length)
    {
    for (int i=0; i<length; i++)
      to[i] = from[i];
    }

  public static void memcpy(byte[] to,String from,int length)
    {
    // Uses the deprecated String.getBytes(int,int,byte[],int), which keeps only the low byte of
    // each char. No NUL is appended.
    from.getBytes(0,length,to,0);
    }

  public static void memcpy(byte[] to,int toffset,byte[] from,int foffset,int length)
    {
    for (int i=0; i<length; i++)
      to[i+toffset] = from[i+foffset];
    }

  public static void memcpy(byte[] to,int toffset,String from,int foffset,int length)
    {
    // Copies chars foffset up to foffset+length of from into to starting at toffset.
    from.getBytes(foffset,foffset+length,to,toffset);
    }

  /**
  Returns the index of the first occurrence of c in to, or -1.
  */

  public static int memchr(byte[] to,byte c)
    {
    // The search stops at the first NUL, so a match after it is never found. A buffer with no NUL
    // throws ArrayIndexOutOfBoundsException.
    int len = strlen(to);

    for (int i=0; i<len; i++)
      if (to[i] ==  c)
        return(i);
    return(-1);
    }

  /**
  Returns the index of the first occurrence of c in to, or -1.
  */

  public static int memchr(byte[] to,char c)
    {
    int len = strlen(to);

    for (int i=0; i<len; i++)
      if (to[i] ==  (byte) c)
        return(i);
    return(-1);
    }

  /**
  Returns the index of the first occurrence of c in to, or -1.
  */

  public static int memchr(byte[] to,int c)
    {
    int len = strlen(to);

    for (int i=0; i<len; i++)
      if (to[i] ==  (byte) c)
        return(i);
    return(-1);
    }

  public static final int strdecimals(byte[] buf)
    {
    boolean had_dot = false;
    int ndecs = 0;
    // Counts every character after the first '.' up to the NUL, so "3.14" gives 2 and "1.2.3"
    // gives 3. The buffer must contain a NUL.
    for (int i = 0; buf[i] != 0; i++)
      {
      if (buf[i] == '.')
        had_dot = true;
      else if (had_dot)
        ndecs += 1;
      }
    return(ndecs);
    }

  public static final int strdecimals(String s)
    {
    boolean had_dot = false;
    int ndecs = 0;
    for (int i = 0; i < s.length(); i++)
      {
      if (s.charAt(i) == '.')
        had_dot = true;
      else if (had_dot)
        ndecs += 1;
      }
    return(ndecs);
    }

  /** 
  Returns the number of characters in a byte string, not including the NUL value.
  It returns a int value that specifies the number of characters in the string argument.
  */

  public static final int strlen(byte[] to)
    {
    // Throws ArrayIndexOutOfBoundsException if the buffer holds no NUL.
    return strlenBytes(to,0);
    }

  /**
  Returns the number of characters in a String object.
  */

  public static final int strlen(String to)
    {
    return(to.length());
    }

  /** 
  Returns the index of the first NUL value at or after offset.
  */

  public static final int strlen(byte[] to,int offset)
    {
    // Returns an absolute index, not a length relative to offset: for bytes "ab\0" and offset 1
    // the result is 2.
    return strlenBytes(to,offset);
    }

  public static final void strcat(byte[] to,byte[] from)
    {
    // The +1 copies the source's NUL as well, so to needs room for strlen(to)+strlen(from)+1
    // bytes.
    memcpy(to,strlen(to),from,0,strlen(from)+1);
    }

  public static final void strcat(byte[] to,String from)
    {
    int len = strlen(to)+from.length();
    // Appends at the old end; the NUL is written separately at the new end, len.
    memcpy(to,strlen(to),from,0,from.length());
    to[len] = 0;
    }

  public static final void strcpy(byte[] to,byte[] from)
    {
    // Copies the NUL too, so to must hold strlen(from)+1 bytes.
    memcpy(to,from,strlen(from)+1);
    }

  public static final void strcpy(byte[] to,String from)
    {
    memcpy(to,from,from.length());
    to[from.length()] = 0;
    }

  public static final void strcpy(byte[] to,int offset,String from)
    {
    memcpy(to,offset,from,0,from.length());
    to[offset+from.length()] = 0;
    }

  public static final void strcpyRpad(byte[] to,byte[] from,int length,int c)
    {
    // Fills length pad bytes, then overwrites the front with from; to needs length+1 bytes for the
    // NUL. If from is longer than length, its tail overwrites the pad and the NUL still lands at
    // length.
    memset(to,(byte) c,length);
    memcpy(to,from,strlen(from));
    to[length] = 0;
    }

  public static final void strcpyRpad(byte[] to,String from,int length,int c)
    {
    memset(to,(byte) c,length);
    memcpy(to,from,from.length());
    to[length] = 0;
    }

  public static final void strcpyCenter(byte[] to,byte[] from,int length)
    {
    // Any odd spare byte goes to the right. Example: "ab" in 5 gives offset (5-2)/2 = 1, so the
    // result is " ab  ".
    int offset = (length-strlen(from))/2;
    int len = strlen(from);
    memset(to,(byte) ' ',length);
    memcpy(to,offset,from,0,len);
    to[length] = 0;
    }

  public static final void strcpyCenter(byte[] to,String from,int length)
    {
    int offset = (length-strlen(from))/2;
    int len = from.length();
    memset(to,(byte) ' ',length);
    memcpy(to,offset,from,0,len);
    to[length] = 0;
    }

  public static final void strcpyLpad(byte[] to,byte[] from,int length,int c)
    {
    memset(to,(byte) c,length);
    // Right-aligns from; a source longer than length makes the offset negative and throws.
    memcpy(to,length-strlen(from),from,0,strlen(from));
    to[length] = 0;
    }

  public static final void strcpyLpad(byte[] to,String from,int length,int c)
    {
    memset(to,(byte) c,length);
    memcpy(to,length-from.length(),from,0,from.length());
    to[length] = 0;
    }

  public static final int strchr(byte[] to,int c)
    {
    return(memchr(to,c));
    }

  private static int strlenBytes(byte[] buf,int boffset)
    {
    int i;
    // Scans from boffset to the first zero byte and returns its absolute index.
    for (i=boffset; buf[i] != 0; i++)
      { }
    return(i);
    }

  public static final void itoc(byte[] buf,int length,int n)
    {
    // Right-aligns the decimal text of n in a field of length, padded with spaces and followed by
    // a NUL.
    strcpyLpad(buf,Integer.toString(n),length,' ');
    }

  public static final String itoc(int n,int length)
    {
    String s = Integer.toString(n);
    // Zero-pads on the left, after the sign of a negative n: -5 with length 3 gives "-05".
    while(s.length() < length)
      s = (n < 0) ? "-0"+s.substring(1) : "0"+s;
    return(s);
    }

  /** 
  Convert Number to a hex string
  */

  public static final void itoh(int val,int len,byte[] s)
    {
    int newval,i;
    int s_pos = 0;

    // Writes exactly len bytes, the low len nibbles of val, most significant first. No NUL is
    // written.
    for (i=len; i > 0; i--)
      {
      newval = (val >>> (i-1)*4) & 0x0f;
      if (newval >= 0 && newval <= 9)
        s[s_pos++] = (byte) (newval + '0');
      else
        s[s_pos++] = (byte) ((newval - 10) + 'A');
      }
    }

  public static final int htoi(String s)
    {
    int digit,i;
    int max = s.length();
    int result = 0;
    for(i = 0; i < max;)
      {
      // Conversion stops at the first non-hex character, as atoi stops at a non-digit. Values
      // above 8 digits overflow silently.
      digit = Character.digit(s.charAt(i++), 16);
      if (digit < 0)
        break;
      result *= 16;
      result += digit;
      }
    return(result);
    }
    
  public static final int htoi(byte[] s)
    {
    // Uses the deprecated hibyte String constructor; the 0 gives each char a zero high byte.
    return(htoi(new String(s,0,0,strlen(s))));
    }
  
  public static final int atoi(String buf)
    {
    String s = buf.trim();
    int len = s.length();
    char ch;
    int i,val = 0;    
    for (i=0; i<len; i++)
      {
      ch = s.charAt(i);
      // Parsing stops at the first non-digit, so a sign gives 0 and "12ab" gives 12. An empty
      // string gives 0, and overflow wraps.
      if (ch < '0' || ch > '9')
        break;
      val = val * 10 + (ch - '0');
      }
    return(val);
    }

  public static final int atoi(byte[] buf)
    {
    return atoi(buf,0,strlen(buf));
    }

  public static final int atoi(byte[] buf,int offset,int length)
    {
    // offset and length index into buf; the String is built from buf[offset..offset+length).
    return atoi(new String(buf,0,offset,length));
    }

  public static final double atof(String s)
    {
    s = s.trim();
    if (s.length() == 0)
      return(0.0);
    // Blank input gives 0.0; any other text that Double does not accept throws
    // NumberFormatException.
    return((new Double(s)).doubleValue());
    }

  public static final double atof(byte[] buf)
    {
    return(atof(new String(buf,0,0,strlen(buf))));
    }

  public static final int getYearBytes(byte[] buf)
    {
    // Reads a ccyymmdd layout: year in bytes 0-3, month in 4-5, day in 6-7.
    return atoi(buf,0,4);
    }
  
  public static final int getMonthBytes(byte[] buf)
    {
    return atoi(buf,4,2);
    }
  
  public static final int getDayBytes(byte[] buf)
    {
    return atoi(buf,6,2);
    }

  public static final String rpad(String s,int w)
    {
    while(s.length() < w)
      s = s + " ";
    return(s);
    }

  /**
  Stack trace generator
  */

  public static void printStackTrace()
    {
    String s = null;
    try
      {
      // Dereferences null on purpose so the caught exception prints the current call stack.
      s = s.trim();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  }
