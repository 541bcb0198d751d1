package Recital;

import java.util.Date;
import java.util.Vector;

public class RecitalMinLibrary2 
  {
  /** 
  Convert Number to a byte array */

  public static final byte[] numericToBytes(int length,int scale,double n)
    {
    int i,j,nval;
    byte[] tmpbuf,buf,retbuf;
    double val;
    boolean negative = n < 0.0D;
    int len = length;

    // The field is clamped to 1..24 characters; len keeps the requested width for the returned
    // array.
    if (length <= 0)
      length = 1;

    if (length > 24)
      length = 24;

    if (scale < 0)
      scale = 0;

    // tmpbuf holds 25 digit positions, indices 0..24, with the last digit at index 24.
    tmpbuf = new byte[81];
    buf = new byte[length+1];

    if (negative)
      val = -n;
    else
      val = n;

    if (scale == 0)
      {
      for (i=0; i<25; i++)
        {
        // Digits are taken from the low end one at a time; the fraction is dropped by the int
        // cast. For example 123 fills ...0123.
        nval = (int) (val % 10.0D);
        val /= 10.0D;
        tmpbuf[(24-i)] = (byte) (nval + '0');
        }

      j = 0;
      boolean leadingZeroes = true;
      // Copies the rightmost length positions and turns leading zeros into spaces. The '-' goes
      // one slot before the first nonzero digit, so a number that fills the whole field throws on
      // index -1.
      for (i=(25-length); i<25; i++)
        {
        buf[j] = tmpbuf[i];
        if (!leadingZeroes)
          j++;
        else
          {
          if (buf[j] == '0')
            buf[j] = ' ';
          else if (buf[j] != '0')
            {
            leadingZeroes = false;
            if (negative)
              buf[j-1] = '-';
            }
          j++;
          }
        }
      // Keeps a lone "0" when the value is zero rather than leaving an all-blank field.
      if (buf[length-1] == ' ')
        buf[length-1] = '0';
      buf[length] = 0;
      }
    else
      {
      // Moves scale fraction digits into the integer part. Example: 1.5 with scale 2 becomes 150,
      // giving "1.50".
      for (i=0; i<scale; i++)
        val *= 10.D;
      // Rounded, so that 0.57 (56.999... after the shift) gives "0.57", not "0.56".
      val = Math.round(val);

      for (i=0; i<25; i++)
        {
        if (i==scale)
          tmpbuf[(24-i)] = '.';
        else
          {
          nval = (int) (val % 10.0D);
          val /= 10.0D;
          tmpbuf[(24-i)] = (byte) (nval + '0');
          }
        }

      j = 0;
      boolean leadingZeroes = true;
      for (i=(25-length); i<25; i++)
        {
        buf[j] = tmpbuf[i];
        if (!leadingZeroes)
          j++;
        else
          {
          if (buf[j] == '.')
            {
            // Writes a 0 before the point when there is no integer digit (" 0.50"); the sign then
            // goes two slots back, or in place of that 0 when the field has no room for both
            // ("-.50"), and negative is cleared so it is not written again.
            if (buf[j-1] == ' ')
              buf[j-1] = '0';
            if (negative)
              buf[(j > 1) ? j-2 : j-1] = '-';
            leadingZeroes = false;
            negative = false;
            }
          else if (buf[j] == '0')
            buf[j] = ' ';
          else if (buf[j] != '0')
            {
            leadingZeroes = false;
            if (negative)
              buf[j-1] = '-';
            }
          j++;
          }
        }
      buf[length] = 0;
      }

    // When the requested width is larger than the clamped one, the result is space-padded on the
    // left to len. A requested width of 0 or less gives an empty array.
    retbuf = new byte[len];
    for (j=0; j<len-length; j++)
      retbuf[j] = ' ';
    for (i=j; i<len; i++)
      retbuf[i] = buf[(i-j)];
  
    return(retbuf);
    }    

  /** 
  Convert Number to a string */

  public static final void ntoc(byte[] buf,int length,int scale,double n)
    {
    byte[] tmpbuf;
    int len=0;

    if (length <= 0)
      length = 1;

    try
      {
      // Any exception, such as a field too narrow for the sign, is printed and fills the field
      // with '*', the mark of a number that does not fit.
      tmpbuf = numericToBytes(length,scale,n);
      len = tmpbuf.length;
      for (int i=0; i<len; i++)
        buf[i] = tmpbuf[i];
      }
    catch (Exception e)
      {
      System.out.println("Exception in RecitalMinLibrary2.ntoc() length="+length+", scale="+scale);
      RecitalMinLibrary.memset(buf,'*',length);
      }
    }

  /**
  Convert a Date value to a string in ccyymmdd format.

  @param buf String buffer to hold resulting date.
  @param date Date value
  @return ccyymmdd string
  */

  public static final String dtos(byte[] buf,Date date)
    {
    if (buf == null)
      buf = new byte[10];

    // Uses the deprecated Date getters, which work in local time, with the month counted from 0
    // and the year from 1900.
    int i,day = date.getDate();
    int month = date.getMonth() + 1;
    int year = date.getYear() + 1900;
    String sday   = String.valueOf(day);
    String smonth = String.valueOf(month);
    String syear  = String.valueOf(year);

    while (sday.length() < 2)
      sday = "0"+sday;
    while (smonth.length() < 2)
      smonth = "0"+smonth;
    while (syear.length() < 2)
      syear = "0"+syear;

    // A year shorter than 4 digits gets a "19" prefix; a year under 10 is first padded to 2
    // digits.
    if (syear.length() < 4)
      syear = "19"+syear;

    for (i=0; i<4; i++)
      buf[i] = (byte) syear.charAt(i); 
    for (i=0; i<2; i++)
      buf[4+i] = (byte) smonth.charAt(i); 
    for (i=0; i<2; i++)
      buf[6+i] = (byte) sday.charAt(i); 
			
    // buf needs at least 9 bytes; a null buf gets a new 10-byte buffer.
    buf[8] = 0;
    return (new String(buf,0,0,RecitalMinLibrary.strlen(buf)));
    }

  /**
  make a date string
  @param year Year (four digits)
  @param month Month (1-12)
  @param day Day (1-31)
  */

  public static String dateSerial(int year,int month,int day)
    {
    return(itoc(year,4)+itoc(month,2)+itoc(day,2));
    }

  /**
  Returns a string representation of the int argument.
  */

  public static final String itoc(int n,int length)
    {
    return(RecitalMinLibrary.itoc(n,length));
    }

  /**
  Split a string into parts based on a seperator.

  @param s String to seperate
  @param sep String to use as a seperator
  @return Array of string objects containing pieces
  */

  public static final String[] splitString(String s,String sep)
    {
    return splitString(s,sep,false);
    }
    
  /**
  Split a string into parts based on a seperator.

  @param s String to seperate
  @param sep String to use as a seperator
  @param translate If true, a leading drive prefix such as "C:" is dropped from each piece.
  @return Array of string objects containing pieces
  */

  public static final String[] splitString(String s,String sep,boolean translate)
    {
    Vector v = new Vector();
    String str = null;
    int pos = s.indexOf(sep);
    String[] list;

    if (pos < 0)
      {
      list = new String[1];
      list[0] = s;
      return(list);
      }

    // Empty pieces are kept, so "a,,b" gives {"a","","b"}. An empty sep would loop forever,
    // because indexOf("") is always 0.
    while (pos >= 0)
      {
      str = s.substring(0,pos);
      s = s.substring(pos+sep.length());
      v.addElement(str);
      pos = s.indexOf(sep);
      }

    v.addElement(s);  
    list = new String[v.size()];

    for (int i=0; i < v.size(); i++)
      {
      list[i] = (String) v.elementAt(i);
      if (translate)
        {
        String sl = list[i];
        // Drops the first two characters whenever the second one is ':'.
        if (sl.length() > 2 && sl.charAt(1) == ':')
          list[i] = sl.substring(2);
        else if (sl.length() == 2 && sl.charAt(1) == ':')
          list[i] = "";
        }
      }

    return(list);
    }

  /**
  Parse String into an int value; returns 0 if it cannot be parsed.
  */

  public static int parseInt(String s)
    {
    if (s.length() > 0 && s.charAt(0) == '-') 
      {
      try
        {
        // Parsing goes through Double, so "3.9" gives 3, and the minus is applied after
        // truncation. Unparsable text gives 0.
        return(-Double.valueOf(s.substring(1)).intValue());
        }
      catch (Exception e)
        {
        } 
      return(0);
      }

    try
      {
      return(Double.valueOf(s).intValue());
      }
    catch (Exception e)
      {
      } 
    return(0);
    }

	}
