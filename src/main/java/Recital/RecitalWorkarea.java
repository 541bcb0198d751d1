/*
 * Holds the state of one work area as public fields that other code reads and writes directly,
 * with no accessors or checks. The constructor runs init, which sets the flags, counters and
 * strings to their starting values. Calling init again resets those values but leaves the field
 * arrays and the five data-bound vectors untouched.
 */
package Recital;

import java.util.Vector;

public class RecitalWorkarea
 { 
   public boolean query; public String alias;
   public boolean wasupdated; public boolean gateway;       
   public boolean readonly; public boolean exclusive;
   public boolean canappend; public boolean candelete; public boolean canupdate; 
   public boolean canadmin; public String filter;
   /**
    * Both arrays start as null, and init never assigns them.
    */
   public RecitalField[] fields; public RecitalField[] editfields;
   public long recno; public long reccount; public long fcount; public long recsize; 
   public boolean autobind; public boolean firstrecord; public long column; 
   public boolean autolock; public boolean autorefresh; public boolean lockwait; public long lockmode;
   public boolean cancel; public boolean lockedits; public boolean bof; public boolean eof;
   public boolean nomatch; public boolean addnew; public boolean edit; public String index;
   public int recordset; public String sort;  public int direction; public boolean forwardonly;
   public boolean dirty; public String validationrule; public String validationtext; public String cursorname;   
   public boolean storedprocedure;
   /**
    * Each data-bound vector starts with room for 20 elements and grows by 20 at a time; nothing in
    * this class clears them.
    */
   public Vector<Object> dataBoundField = new Vector<Object>(20,20);
   public Vector<Object> dataBoundFieldTarget = new Vector<Object>(20,20);
   public Vector<Object> dataBoundSQLcolumn = new Vector<Object>(20,20);
   public Vector<Object> dataBoundSQLcolumnTarget = new Vector<Object>(20,20);   
   public Vector<Object> dataBoundTableTarget = new Vector<Object>(20,20);
     
   public RecitalWorkarea()
    {
     init();      
    }
 
   public void init()
    {
     query = false; wasupdated = false; gateway = false;
     validationrule = ""; validationtext = ""; sort = "";      
     // Both bof and eof start true, with recno and reccount at zero, so a fresh work area reads as
     // positioned on no record.
     edit = false; addnew = false; bof = true; eof = true; 
     dirty = false; nomatch = true; lockedits = true;
     cancel = false; recno = 0; alias = ""; readonly = false; filter = "";     
     reccount = 0; fcount = 0; recsize = 0;   
     autobind = true; firstrecord = true; column = 0;    
     autolock = false; autorefresh = true; 
     lockwait = true; lockmode = 1;
     index = ""; recordset = 0; direction = 0;     
     canappend = true; candelete = true; canupdate = true;  
     exclusive = false; canadmin = true; forwardonly = false;
     cursorname = ""; storedprocedure = false;
    } 
 }
