/*
 * Holds one typed value whose dataType code picks which field is live: 'C', 'M' and 'G' use
 * characterValue, 'N' numericValue, 'D' dateValue, 'T' datetimeValue, 'Y' currencyValue and 'L'
 * logicalValue. Each constructor sets the code along with a width and decimals that later drive
 * number formatting. The conversion methods branch on the code to produce display text, a
 * delimited literal, a doubled-quote literal or a boxed Java object. Static helpers parse date
 * text into a Date and lay numbers out right-aligned in fixed-width byte arrays through
 * numericToBytes, which every numeric branch shares.
 */
package Recital;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * All fields are public and mutable, so callers may change dataType without updating the matching
 * value field; every method reads whatever field the current code selects.
 */
public class RecitalVariable
	{
		/**
		 * A code not handled by a given method falls through to its default: "" from the toString
		 * forms, null from the parameter forms, false from compareTo.
		 */
		public char dataType;
		public boolean logicalValue;
		public Date dateValue;
		public Timestamp datetimeValue;
		public BigDecimal currencyValue;
		public double numericValue;
		public String characterValue;
		public Object objectValue;
		/**
		 * Display width: the string length for 'C', 10 for 'D' and 'T', 1 for 'L', and the
		 * caller's w for 'N' (10 by default).
		 */
		public int width;
		public int decimals;
		public String name;
		public Object fieldptr;
		public String expression;
		/**
		 * Raw byte form; the copy constructor copies only a zero-terminated prefix of it.
		 */
		public byte[] value;
	
	public RecitalVariable()
		{
			init();
		}
		
	/**
	 * Resets to a false logical with an empty name; dateValue gets the current instant. Used by
	 * the no-argument constructor and by the copy constructor when given null.
	 */
	public void  init()
		{
			dataType = 'L';
			logicalValue = false;
			numericValue = 0.0;
			dateValue = new Date();
			datetimeValue = new Timestamp(0);
			currencyValue = new BigDecimal(0.0);
			characterValue = "";
			objectValue = null;
			expression = "";
			width = 0;
			decimals = 0;
			fieldptr = null;
			value = null;
			name = "";
		}
	
	/**
	 * The one-argument constructors here and below delegate with an empty name.
	 */
	public RecitalVariable(String val)
		{
			this("", val);
		}
	
	/**
	 * new String(val) throws NullPointerException on a null val, so a character value is never
	 * null after this constructor. Unlike the others it leaves expression null.
	 */
	public RecitalVariable(String varname, String val)
		{
			dataType = 'C';
			logicalValue = false;
			numericValue = 0.0;
			dateValue = new Date();
			datetimeValue = new Timestamp(0);
			currencyValue = new BigDecimal(0.0);
			characterValue = new String(val);
			expression = null;
			width = val.length();
			decimals = 0;
			fieldptr = null;
			value = null;
			name = new String(varname);
		}
		
	/**
	 * Bare doubles get width 10 and 2 decimals, so 3.5 later shows as "      3.50".
	 */
	public RecitalVariable(double val)
		{
			this("", val, 10, 2);
		}
	
	public RecitalVariable(String varname, double val, int w, int d)
		{
			dataType = 'N';
			logicalValue = false;
			numericValue = val;
			dateValue = new Date();
			datetimeValue = new Timestamp(0);
			currencyValue = new BigDecimal(0.0);
			characterValue = "";
			expression = "";
			width = w;
			decimals = d;
			fieldptr = null;
			value = null;
			name = new String(varname);
		}
	
	public RecitalVariable(Date val)
		{
			this("", val);
		}
	
	public RecitalVariable(String varname, Date val)
		{
			dataType = 'D';
			logicalValue = false;
			numericValue = 0.0;
			// Rebuilding from year, month and day drops the time of day. getYear() already counts
			// from 1900, matching what the constructor expects.
			dateValue = new Date(val.getYear(), val.getMonth(), val.getDate());
			datetimeValue = new Timestamp(0);
			currencyValue = new BigDecimal(0.0);
			characterValue = "";
			expression = "";
			width = 10;
			decimals = 0;
			fieldptr = null;
			value = null;
			name = new String(varname);			
		}
	
	public RecitalVariable(String varname, Timestamp val)
		{
			dataType = 'T';
			logicalValue = false;
			numericValue = 0.0;
			dateValue = new Date();
			// Every field, nanos included, is copied into a new Timestamp, so later changes to the
			// caller's object do not reach this one.
			datetimeValue = new Timestamp(val.getYear(), val.getMonth(), val.getDate(),val.getHours(), val.getMinutes(), val.getSeconds(), val.getNanos());
			currencyValue = new BigDecimal(0.0);
			characterValue = "";
			expression = "";
			width = 10;
			decimals = 0;
			fieldptr = null;
			value = null;
			name = new String(varname);			
		}	

	public RecitalVariable(boolean val)
		{
			this("", val);
		}
	
	public RecitalVariable(String varname, boolean val)
		{
			dataType = 'L';
			logicalValue = val;
			numericValue = 0.0;
			dateValue = new Date();
			datetimeValue = new Timestamp(0);
			currencyValue = new BigDecimal(0.0);
			characterValue = "";
			expression = "";
			width = 1;
			decimals = 0;
			fieldptr = null;
			value = null;
			name = new String(varname);			
		}
	
	/**
	 * Dates, timestamp, currency and fieldptr are shared by reference, not duplicated, so mutating
	 * a Date in the copy also changes the source. Null strings in the source become "".
	 */
	public RecitalVariable(RecitalVariable rv)
		{
			if (rv == null)
				{
					init(); 
					return; 
				}
				
			name = new String(rv.name);				
			dataType = rv.dataType;
			logicalValue = rv.logicalValue;
			numericValue = rv.numericValue;
			dateValue = rv.dateValue;
			datetimeValue = rv.datetimeValue;
			currencyValue = rv.currencyValue;
			if (rv.characterValue == null)
				characterValue = "";
			else
				characterValue = new String(rv.characterValue);
			if (rv.expression == null)
				expression = "";
			else
				expression = new String(rv.expression);
			width = rv.width;
			decimals = rv.decimals;
			fieldptr = rv.fieldptr;
			if (rv.value != null)
				{
					// Shrinks this copy's width until width+1 bytes fit in the source array: a
					// 6-byte source with width 10 ends at width 5. An empty array drives width
					// down to -1.
					while (width+1 > rv.value.length)
						width--;
					// The deprecated (bytes, hibyte, offset, count) constructor turns each byte
					// into one char. The copy therefore holds width+1 bytes plus a trailing 0.
					String s = new String(rv.value, 0, 0, width+1);
					int len = s.length();
					value = new byte[len+1];
					int i = 0;
					for (; i < len; i++)
						{
							value[i] = rv.value[i];
						}
					value[len] = 0;
				}
			else
				value = null;
		}
	
	/**
	 * Display text: numbers go through numericToBytes at the stored width and decimals, dates come
	 * out as dd-Mmm-yyyy and datetimes as yyyy-mm-dd hh:mm:ss.
	 */
	public String toString()
		{
			if (dataType == 'C' || dataType == 'M' || dataType == 'G')
				{
					return characterToString();
				}
			else
				if (dataType == 'N')
					{
						return (numericToString(numericValue, width, decimals));
					}
				else
					if (dataType == 'D')
						{
							if (dateValue == null)
								return "";
							return dateToText(dateValue);
						}
					else
						if (dataType == 'T')
							{
								if (datetimeValue == null)
									return "";
								return datetimeToText(datetimeValue);
							}
						else
							if (dataType == 'Y')
								{
									if (currencyValue == null)
										return "";
									return currencyToText(currencyValue);
								}
							else
								if (dataType == 'L')
									{
										return logicalToString(logicalValue);
									}
			return "";
		}
		
	/**
	 * Unlike toString(), numbers here use Double's own text, or plain digits when decimals <= 0,
	 * where the fraction is cut off: 12.0 gives "12" and 1.0E7 gives "10000000".
	 */
	public String toString(boolean b)
		{
			if (dataType == 'C' || dataType == 'M')
				{
					return characterToString();
				}
			else
				if (dataType == 'N')
					{
						String s = (decimals <= 0) ? new BigDecimal(numericValue).toPlainString() : String.valueOf(numericValue);
						if (decimals <= 0)
							{
								int pos = s.indexOf('.');
								if (pos > 0)
									s = s.substring(0, pos);
							}
						return s;
					}
				else
					if (dataType == 'D')
						{
							if (dateValue == null)
								return "";
							// Passing null makes dateToString fall back to this object's
							// dateValue, giving yyyy-mm-dd rather than the dd-Mmm-yyyy of
							// toString().
							return dateToString(null);
						}
					else
						if (dataType == 'T')
							{
								if (datetimeValue == null)
									return "";
								return datetimeToString(null);
							}
						else
							if (dataType == 'Y')
								{
									if (currencyValue == null)
										return "";
									return currencyToString(null);
								}
							else
								if (dataType == 'L')
									{
										return logicalToString(logicalValue);
									}
			return "";
		}
		
	public void list()
		{
			System.out.println("RecitalVariable type=" + String.valueOf(dataType) + ", width=" + width + ", decimals=" + decimals + ", value=" + toString());
		}
	
	/**
	 * Formats a loose object rather than this variable: a Double at width 10 with 2 decimals, an
	 * Integer at width 10 with none, and a Date as yyyy-mm-dd.
	 */
	public String toString(Object obj)
		{
			if (obj instanceof String)
				{
					return (String) obj;
				}
			else
				if (obj instanceof Double)
					{
						return numericToString((Double) obj, 10, 2);
					}
				else
					if (obj instanceof Integer)
						{
							return numericToString(((Integer) obj).doubleValue(), 10, 0);
						}
					else
						if (obj instanceof Date)
							{
								return dateToString((Date) obj);
							}
						else
							if (obj instanceof Timestamp)
								{
									return datetimeToString((Timestamp) obj);
								}
							else
								if (obj instanceof Boolean)
									{
										return logicalToString((Boolean) obj);
									}
			return "";
		}
		
	public String dateToAnsii()
		{
			return dateToAnsii(dateValue);
		}
	
	/**
	 * Builds yyyymmdd. getYear() counts from 1900, so a year value of 124 gives century 19+1 and
	 * "24", that is "2024"; 99 gives "1999". A null date gives a blank string.
	 */
	public static String dateToAnsii(Date date)
		{
			byte[] buf = new byte[11];
			
			if (date == null)
				return "        ";
			int day = date.getDate();
			int month = date.getMonth() + 1;
			int year = date.getYear();
				
			String sday = String.valueOf(day);
			while (sday.length() < 2)
				sday = "0" + sday;
			
			String smonth = String.valueOf(month);
			while (smonth.length() < 2)
				smonth = "0" + smonth;	
	
			int century = 19 + (year/100);
			String syear = String.valueOf(year % 100);
			while (syear.length() < 2)
				syear = "0" + syear;
			if (syear.length() < 4)
				syear = String.valueOf(century) + syear;

			int i = 0;
			for (; i < 4; i++)
				buf[i] = (byte) syear.charAt(i);
			for (i = 0; i < 2; i++)
				buf[4+i] = (byte) smonth.charAt(i);
			for (i = 0;  i < 2; i++)
				buf[6+i] = (byte) sday.charAt(i);
			buf[9] = 0;
			return new String(buf, 0, 0, 8);
		}
	
	/**
	 * The delimiter is the first one absent from the text: single quote, then double quote, then
	 * brackets, so O'Neil becomes "O'Neil". Numbers are trimmed numericToBytes output; dates
	 * become STOD('yyyymmdd'). Types 'T', 'Y' and 'G' give null.
	 */
	public String toParameter()
		{
			if (dataType == 'C' || dataType == 'M')
				{
					if ((characterValue.indexOf('\'')) < 0)
						return "'" + characterValue + "'";
					else
						if ((characterValue.indexOf('"')) < 0)
							return "\"" + characterValue + "\"";
						else
							return "[" + characterValue + "]";
				}
			else
				if (dataType == 'N')
					{
						return new String(numericToBytes(width, decimals, numericValue), 0).trim();
					}
				else
					if (dataType == 'D')
						{
							return "STOD('" + dateToAnsii() + "')";
						}
					else
						if (dataType == 'L')
							{
								return logicalValue ? ".T." : ".F.";
							}
			return null;
		}
	
	/**
	 * Embedded double quotes are doubled, so a"b becomes "a""b". Dates are wrapped as
	 * cDate("dd-Mmm-yyyy") and logicals become True or False.
	 */
	public String toVBSParameter()
		{
			if (dataType == 'C')
				{
					return "\"" + characterValue.replace("\"", "\"\"") + "\"";	
				}
			else
				if (dataType == 'C' || dataType == 'M')
					{
						return "\"" + characterValue.replace("\"", "\"\"") + "\"";	
					}
				else
					if (dataType == 'N')
						{
							return new String(numericToBytes(width, decimals, numericValue), 0).trim();
						}
					else
						if (dataType == 'D')
							{
								return "cDate(\"" + dateToText(dateValue) + "\")";
							}
						else
							if (dataType == 'L')
								{
									return logicalValue ? "True" : "False";
								}
				return null;
		}
		
	/**
	 * Null date, timestamp or currency fields are replaced with defaults and stored back, so this
	 * call can change the object. An unhandled code returns the text "<unknown type>", not null.
	 */
	public Object toObject()
		{
			if (dataType == 'C' || dataType == 'M')
				{
					return characterValue;	
				}
			else
				if (dataType == 'N')
					{
						return new Double(numericValue);
					}
				else
					if (dataType == 'D')
						{
							if (dateValue == null)
								dateValue = new Date();
							return dateValue;
						}
					else
						if (dataType == 'T')
							{
								if (datetimeValue == null)
									datetimeValue = new Timestamp(0);
								return datetimeValue;
							}
						else
							if (dataType == 'Y')
								{
									if (currencyValue == null)
										currencyValue = new BigDecimal(0.0);
									return currencyValue;
								}
						else
							if (dataType == 'L')
								{
									return new Boolean(logicalValue);
								}
			return "<unknown type>";
		}
		
	/**
	 * An Integer is widened into the double constructor, becoming 'N' at width 10 with 2 decimals.
	 * A Timestamp is a Date, so it becomes a 'D' value without its time. A RecitalVariable is
	 * returned as is, and any other type gives null.
	 */
	public static RecitalVariable toVariable(Object val)
		{
			if (val instanceof String)
				{
					return new RecitalVariable((String) val);
				}
			else
				if (val instanceof Double)
					{
						return new RecitalVariable(((Double) val).doubleValue());
					}
				else
					if (val instanceof Integer)
						{
							return new RecitalVariable(((Integer) val).intValue());
						}
					else
						if (val instanceof Boolean)
							{
								return new RecitalVariable(((Boolean) val).booleanValue());
							}
						else
							if (val instanceof Date)
								{
									return new RecitalVariable((Date) val);
								}
							else
								if (val instanceof RecitalVariable)
									{
										return (RecitalVariable) val;
									}
			return null;
		}
		
	/**
	 * Like toParameter(), but character text is trimmed inside its delimiters. The delimiter is
	 * still chosen by scanning the untrimmed text.
	 */
	public String toParameter(boolean trim)
		{		
			if (dataType == 'C' || dataType == 'M')
				{
					if ((characterValue.indexOf('\'')) < 0)
						return "'" + characterValue.trim() + "'";
					else
						if ((characterValue.indexOf('"')) < 0)
							return "\"" + characterValue.trim() + "\"";
						else
							return "[" + characterValue.trim() + "]";
				}
			else
				if (dataType == 'N')
					{
						return new String(numericToBytes(width, decimals, numericValue), 0).trim();
					}
				else
					if (dataType == 'D')
						{
							return "STOD('" + dateToAnsii() + "')";
						}
					else
						if (dataType == 'L')
							{
								return logicalValue ? ".T." : ".F.";
							}
			return null;
		}
		
	/**
	 * An equality test, not an ordering: it returns true only for equal values of matching types,
	 * with 'C' and 'M' treated as matching each other. Any other pairing, 'G' included, gives
	 * false.
	 */
	public boolean compareTo(RecitalVariable var)
		{
			if (dataType == 'N' && var.dataType == 'N')
				{
					if (numericValue == var.numericValue)
						return true;
					return false;
				}
			else if (dataType == 'L' && var.dataType == 'L')
				{
					if (logicalValue == var.logicalValue)
						return true;
					return false;
				}
			else if (dataType == 'C' && var.dataType == 'C')
				{
					if (characterValue.equals(var.characterValue))
						return true;
					return false;
				}
			else if (dataType == 'M' && (var.dataType == 'C' || var.dataType == 'M'))
				{
					if (characterValue.equals(var.characterValue))
						return true;
					return false;
				}
			else if (dataType == 'C' && var.dataType == 'M')
				{
					if (characterValue.equals(var.characterValue))
						return true;
					return false;
				}
			else if (dataType == 'D' && var.dataType == 'D')
				{
					if (dateValue.equals(var.dateValue))
						return true;
					return false;
				}
			else if (dataType == 'T' && var.dataType == 'T')
				{
					if (datetimeValue.equals(var.datetimeValue))
						return true;
					return false;
				}
			else if (dataType == 'Y' && var.dataType == 'Y')
				{
					if (currencyValue.equals(var.currencyValue))
						return true;
					return false;
				}
			return false;
		}
		
	/**
	 * Blank or all-space text gives 0.0; other text goes through Double parsing, which throws
	 * NumberFormatException on anything non-numeric.
	 */
	public static double atof(String s)
		{
			String buf = s.trim();
			if (buf.length() == 0)
				return 0.0;
			return new Double(buf).doubleValue();
		}

	/**
	 * Rewrites the input step by step until it starts with yyyy-mm-dd, then reads the fields at
	 * fixed offsets. Blank text gives null.
	 */
	public static Date stringToDate(String buf)
		{
			int day, month, year;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			String s = null;

			if (buf.trim().length() == 0)
				return null;
			
			// Text with a comma after its first character is handed to the deprecated Date(String)
			// parser.
			if (buf != null && buf.indexOf(",") > 0)
				return new Date(buf);
			
			// A bare hh:mm:ss gives a Date on day 0 of the first month of 1900, which Date's
			// lenient fields roll back one day.
			if (buf != null && buf.length() == 8 && buf.charAt(2) == ':' && buf.charAt(5) == ':')
				{
					s = buf.substring(0, 2);
					hours = RecitalVariable.parseInt(s);
					s = buf.substring(3, 5);
					minutes = RecitalVariable.parseInt(s);
					s = buf.substring(6, 8);
					seconds = RecitalVariable.parseInt(s);
					return new Date(0, 0, 0, hours, minutes, seconds);
				}
			// mm-dd gets the current year in front, making yyyy-mm-dd.
			if (buf != null && buf.length() == 5) // mm-dd
				buf = String.valueOf(new Date().getYear() + 1900) + "-" + buf;

			// For dd-mmm-yy, normalizeDate yields "yy-mm-dd" of 8 characters, and the step below
			// then prefixes "19". Two-digit years therefore always land in the 1900s.
			if (buf != null && buf.length() == 9) // dd-mmm-yy
				{
					buf = normalizeDate(buf);
				}
			
			// A one-digit day gets a leading 0 first, so d-mmm-yyyy becomes "0d-mmm-yyyy" and then
			// "yyyy-mm-0d".
			if (buf != null && buf.length() == 10 && (buf.charAt(1) == '-' || buf.charAt(1) == ' ')) // d-mmm-yyyy
				{
					buf = normalizeDate("0" + buf);
				}

			// Only 8-character forms reach here, and these are yy-mm-dd.
			if (buf != null && buf.length() == 8) // yy-mm-dd
				{
					buf = "19" + buf;
				}
			
			// "yyyy-mm-dd hh:mm:ss" keeps its order, and its time of day is taken.
			if (buf != null && buf.length() >= 19 && buf.charAt(4) == '-' && buf.charAt(13) == ':')
				{
					hours = RecitalVariable.parseInt(buf.substring(11, 13));
					minutes = RecitalVariable.parseInt(buf.substring(14, 16));
					seconds = RecitalVariable.parseInt(buf.substring(17, 19));
				}
			else if (buf != null && buf.length() > 10) // 11 feb 2001
				{
					buf = normalizeDate(buf);
				}
				
			// Year is read at offsets 0-3, month at 5-6 and day at 8-9. Integer.parseInt throws
			// NumberFormatException if those slots are not digits. Anything shorter than 10
			// characters becomes a time-only Date.
			if (buf != null && buf.length() >= 10)
				{
					String syear = "";
					String smonth = "";
					String sday = "";
					for (int i = 0; i < 4; i++)
						syear += buf.charAt(i);
					for (int i = 0; i < 2; i++)
						smonth += buf.charAt(i+5);		
					for (int i = 0; i < 2; i++)
						sday += buf.charAt(i+8);		
					day = Integer.parseInt(sday.trim());
					month = Integer.parseInt(smonth.trim());
					year = Integer.parseInt(syear.trim());
					return new Date(year - 1900, month - 1, day, hours, minutes, seconds);
				}
			else
				return new Date(0, 0, 0, hours, minutes, seconds); 
		}
		
	/**
	 * Turns "day SEP month SEP year", with SEP a '-' or a space, into "year-mm-dd". The month text
	 * between the separators goes through month(), and a one-character day gets a leading 0.
	 */
	private static String normalizeDate(String buf)
		{
			// find seperator
			int sep = buf.indexOf('-');
			if (sep > 0)
				{
					String s = buf.substring(0, sep + 1);
					if (sep < 2)
						s = "0" + s;
					int sep2 = buf.lastIndexOf('-');
					// With only one separator there is no month field, so "01" is returned.
					// stringToDate then treats that as too short and yields a time-only Date.
					if (sep == sep2)
						return "01";
					s += RecitalVariable.month(buf.substring(sep + 1, sep2));
					s += buf.substring(sep2);
					buf = s;
				}
			else
				{
					sep = buf.indexOf(' ');
					if (sep > 0)
						{
							String s = buf.substring(0, sep + 1);
							if (sep < 2)
								s = "0" + s;
							int sep2 = buf.lastIndexOf(' ');
							if (sep == sep2)
								return "01";
							s += RecitalVariable.month(buf.substring(sep + 1, sep2));
							s += buf.substring(sep2);
							buf = s;
						}
				}
			// Assumes the layout is now dd-mm-year: day at 0-1, month at 3-4, year from 6 on. Text
			// with no separator is rearranged at these same offsets.
			buf = buf.substring(6) + "-" + buf.substring(3, 5) + "-" + buf.substring(0, 2);

			return buf;
		}
		
	/**
	 * Accepts a full or three-letter English month name in any case, or a number 1 to 12 with or
	 * without a leading zero. Each returns two digits, for example "mar" and "3" both give "03".
	 * Anything else, including "13", gives "01".
	 */
	public static String month(String val)
		{
			final String[] longmonths = {"January","February","March","April","May","June", "July","August","September","October","November","December"};
			final String[] shortmonths = {"Jan","Feb","Mar","Apr","May","Jun", "Jul","Aug","Sep","Oct","Nov","Dec"};
		
			if (val.length() < 2)
				val = "0" + val;
			for (int i = 0; i < longmonths.length; i++)
				if (val.equalsIgnoreCase(longmonths[i]))
					{
						String s = String.valueOf(i + 1);
						if (s.length() < 2)
							s = "0" + s;
						return s;
					}
			for (int i = 0; i < shortmonths.length; i++)
				if (val.equalsIgnoreCase(shortmonths[i]))
					{
						String s = String.valueOf(i + 1);
						if (s.length() < 2)
							s = "0" + s;
						return s;
					}
			for (int i = 1; i <= 12; i++)
				{
					String s = String.valueOf(i);
					if (s.length() < 2)
						s = "0" + s;
					if (val.equals(s))
						return s;
				}
			return "01";
		}
		
	private String characterToString()
		{
			return new String(characterValue);
		}
		
	public static String logicalToString(boolean val)
		{
			return val ? "True" : "False";
		}

	/**
	 * The byte array from numericToBytes becomes chars one-to-one through the deprecated hibyte
	 * constructor.
	 */
	public String numericToString(double val, int w, int d)
		{
			byte[] buf = numericToBytes(w, d, val);
			return new String(buf, 0);
		}

	/**
	 * Produces dd-Mmm-yyyy; getMonth() is 0-based, so it indexes the short-name table directly.
	 */
	public static String dateToText(Date dCurrent)
		{
			// format dd-mmm-yyyy 
			
			if (dCurrent == null)
				return "";
				
			int day = dCurrent.getDate();
			int month = dCurrent.getMonth();
			int year = dCurrent.getYear() + 1900;
			
			final String[] months = {"Jan","Feb","Mar","Apr","May","Jun", "Jul","Aug","Sep","Oct","Nov","Dec"};
			StringBuffer sb = new StringBuffer();
			if (day < 10)
				sb.append("0");
			sb.append(String.valueOf(day));
			sb.append("-");
			sb.append(months[month]);
			sb.append("-");
			sb.append(String.valueOf(year));
		
			return sb.toString();	
		}

	/**
	 * Timestamp.toString() appends fractional seconds after the 19th character, so the cut drops
	 * them.
	 */
	public static String datetimeToText(Timestamp tCurrent)
		{
			// format yyyy-mm-dd hh:mm:ss
			
			if (tCurrent == null)
				return "";
			return tCurrent.toString().substring(0,19);
		}

	public static String currencyToText(BigDecimal currency)
		{
			if (currency == null)
				return "";
			return currency.toString();
		}	

	/**
	 * A null argument falls back to this object's dateValue. If both are null, a blank
	 * ten-character mask with dashes is returned.
	 */
	public String dateToString(Date val)
		{
			/* format yyyy-mm-dd */
			
			Date date;
			if (val == null)
				date = dateValue;
			else
				date = val;
				
			if (date == null)
				return "    -  -  ";
			return dateToString(date, true);
		}

	/**
	 * Uses the same century arithmetic as dateToAnsii, with dashes at offsets 4 and 7.
	 */
	public static String dateToString(Date val, boolean b)
		{
			/* format yyyy-mm-dd */
			
			byte[] buf = new byte[11];

			Date date;
			if (val == null)
				return "    -  -  ";
			else
				date = val;
				
			int day = date.getDate();
			int month = date.getMonth() + 1;
			int year = date.getYear();
				
			String sday = String.valueOf(day);
			while (sday.length() < 2)
				sday = "0" + sday;
			
			String smonth = String.valueOf(month);
			while (smonth.length() < 2)
				smonth = "0" + smonth;	
	
			int century = 19 + (year/100);
			String syear = String.valueOf(year % 100);
			while (syear.length() < 2)
				syear = "0" + syear;
			if (syear.length() < 4)
				syear = String.valueOf(century) + syear;

			int i = 0;
			for (; i < 4; i++)
				buf[i] = (byte) syear.charAt(i);
			buf[4] = '-';
			for (i = 0; i < 2; i++)
				buf[5+i] = (byte) smonth.charAt(i);
			buf[7] = '-';
			for (i = 0;  i < 2; i++)
				buf[8+i] = (byte) sday.charAt(i);
			buf[10] = 0;
			return new String(buf, 0, 0, 10);
		}

	public String datetimeToString(Timestamp val)
		{
			/* format yyyy-mm-dd hh:mm:ss  */
			
			Timestamp datetime;
			if (val == null)
				datetime = datetimeValue;
			else
				datetime = val;
				
			if (datetime == null)
				return "    -  -  ";
			return datetime.toString().substring(0,19);
		}
		
	/**
	 * A null value and a null field give "0.0000". Longer BigDecimal text is cut to 19 characters.
	 */
	public String currencyToString(BigDecimal val)
		{
			BigDecimal currency;
			if (val == null)
				currency = currencyValue;
			else
				currency = val;
				
			if (currency == null)
				return "0.0000";
			String s = currency.toString();
			return s.substring(0, Math.min(19, s.length()));
		}
		
	/**
	 * Writes the absolute value into 25 digit slots of tmpbuf, lowest digit at index 24, and puts
	 * the '.' at slot 24-scale when scale > 0. It then keeps the last length slots, blanking
	 * leading zeros and placing '-' just before the first significant digit. Digits above the
	 * width are silently lost: 123456 at length 4 gives "3456". length must not exceed 25, because
	 * the copy starts at index 25-length.
	 */
	public static byte[] numericToBytes(int length, int scale, double n)
		{
			double val;
			int nval;
			boolean leadingZeroes;
			boolean negative = n < 0.0;
			// A zero or negative width is treated as 1.
			if (length <= 0)
				length = 1;
			byte[] tmpbuf = new byte[81];
			byte[] buf = new byte[length+1];
			if (negative)
				val = -n;
			else
				val = n;
			if (scale == 0)
				{
					for (int i = 0; i < 25; i++)
						{
							// Digits are peeled from the double with % and /, so with scale 0 any
							// fraction is cut off, not rounded: 2.7 gives "2". Values beyond
							// double's exact integer range lose low digits.
							nval = (int) (val % 10.0);
							val /= 10.0;
							tmpbuf[24 - i] = (byte) (nval + '0');
						}
					int j = 0;
					leadingZeroes = true;
					for (int i = (25 - length); i < 25; i++)
						{
							buf[j] = tmpbuf[i];
							if (!leadingZeroes)
								{
									j++;
									continue;
								}
							if (buf[j] == '0')
								buf[j] = ' ';
							else if (buf[j] != '0')
								{
									leadingZeroes = false;
									if (j > 0 && negative)
										buf[j-1] = '-';
								}
							j++;
						}
					// An all-zero value was fully blanked, so the last slot is restored: 0 at
					// width 5 gives "    0".
					if (buf[length-1] == ' ')
						buf[length-1] = '0';
					buf[length] = 0;
				}
			else
				{
					for (int i = 0; i < scale; i++)
						val *= 10.0;
					// Rounded, so that 0.57 (56.999... after the shift) gives "0.57", not "0.56".
					val = Math.round(val);
					for (int i = 0; i < 25; i++)
						{
							// The point takes one slot, so the integer digits sit one slot further
							// left: 3.5 at width 10 with 2 decimals is 350 split as "3", ".", "5",
							// "0", giving "      3.50".
							if (i == scale)
								{
									tmpbuf[24 - i] = '.';
								}
							else
								{
									nval = (int) (val % 10.0);
									val /= 10.0;
									tmpbuf[24 - i] = (byte) (nval + '0');
								}
						}
					int j = 0;
					leadingZeroes = true;
					for (int i = (25 - length); i < 25; i++)
						{
							buf[j] = tmpbuf[i];
							if (!leadingZeroes)
								{
									j++;
									continue;
								}
							if (buf[j] == '.')
								{
									// The blank right before the point becomes '0', so fractions
									// show as "0.50". The minus sign goes two places back, in
									// front of that zero, or in its place when there is no room
									// for both ("-.50").
									if (j > 0)
										{
											if (buf[j-1] == ' ')
												buf[j-1] = '0';
											if (negative)
												buf[(j > 1) ? j-2 : j-1] = '-';
										}
									leadingZeroes = false;
									negative = false;
								}
							else if (buf[j] == '0')
								buf[j] = ' ';
							else if (buf[j] != '0')
								{
									leadingZeroes = false;
									// With -42 at length 5 and scale 0, the first digit lands at
									// j=3, so the sign goes at 2: "  -42".
									if (j > 0 && negative)
										buf[j-1] = '-';
								}
							j++;
						}
					buf[length] = 0;
				}
			// The returned array is exactly length bytes long, without the trailing 0 written into
			// buf.
			byte[] retbuf = new byte[length];
			for (int i = 0; i < length; i++)
				retbuf[i] = buf[i];
			return retbuf;
		}

	/**
	 * Parses as a double and truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. Text
	 * Double rejects gives 0 instead of throwing, and exponent forms such as "1e3" are accepted.
	 */
	public static int parseInt(String s)
		{
			if (s.length() > 0 && s.charAt(0) == '-')
				{
					try
						{
							return -Double.valueOf(s.substring(1)).intValue();
						}
					catch (Exception e)
						{
							return 0;
						}
				}
			else
				{
					try
						{
							return Double.valueOf(s).intValue();
						}
					catch (Exception e)
						{
							return 0;
						}
				}
		}

}
