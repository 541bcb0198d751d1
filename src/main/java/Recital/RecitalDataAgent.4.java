package Recital;
import java.util.Vector;

/**
* RecitalDataAgent is an abstract class designed to be extended by a client
* that accesses a RecordSet on a Recital server. Subclasses implement the
* event methods that are triggered on the client-server operations.
*/

public abstract class RecitalDataAgent
{	
   private RecitalWorkarea[] workarea = null; 
   public RecitalServerInterface rsi = null;	    // transport object													
    
   private int port;                            	// server connection port, negative when not connected
   private boolean reportError;

   protected boolean err;                       	// set when the last operation failed
   private String errMessage;                  	 	// The last error (if any) message
   private String table;
   private int current;
   private boolean cancel;

	/**
	* Save changes to the current record after editing.
	* The data bound components are updated first; any of their
	* onDataUpdate handlers may cancel the update.
	*/
   public final void update(boolean ado)
   {
   	int o_current = current;	
   	String o_table = table;

      workarea[current].wasupdated = false;

      	RecitalWorkarea u = workarea[current];
		for (int i = 0; i < u.dataBoundField.size(); i++)
		{
			String fieldname = (String)u.dataBoundField.elementAt(i);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundFieldTarget.elementAt(i);
   
            cancel = false;
            // Handlers signal a veto by setting cancel, so it is reset before each call; the first
            // component that cancels stops the whole update before any later component is read.
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());

            if (cancel)
            {
				// A handler may select another workarea or table, so current and table are put
				// back before returning, and before anything further is done with the record.
				current = o_current;
				table = o_table;
				return;
            }

			// The restore also runs when the handler did not cancel, so that setFieldValue and the
			// dirty flag act on the workarea that update started on.
			current = o_current;
			table = o_table;
            String newValue = (String)obj.getComponentObjectInterface().update();
            // A null value from a component means nothing is stored for it and the record is not
            // marked dirty; other values are trimmed before they are stored.
            if (newValue != null)
            {
               setFieldValue(fieldname, newValue.trim());
               workarea[current].dirty = true;
            }
            
         }
      	u = workarea[current];
		for (int i = 0; i < u.dataBoundSQLcolumn.size(); i++)
		{
			String column = (String)u.dataBoundSQLcolumn.elementAt(i);
			int col = Integer.parseInt(column);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundSQLcolumnTarget.elementAt(i);
   
            cancel = false;
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
            if (cancel)
            {
				current = o_current;
				table = o_table;
				return;
            }

			current = o_current;
			table = o_table;
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               setColumnValue(col, newValue.trim());
               workarea[current].dirty = true;
            }
            
         }
		// Table-bound components are only given the chance to veto; no value is read from them
		// here.
		for (int i = 0; i < u.dataBoundTableTarget.size(); i++)
		{
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundTableTarget.elementAt(i);
   
            cancel = false;
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
            if (cancel)
            {
				current = o_current;
				table = o_table;
				return;
            }

			current = o_current;
			table = o_table;
         }

      // Nothing was changed and no new record is pending, so no call goes to the server; a lock
      // taken by edit with lockedits is released and edit mode ends with err cleared.
      if (! workarea[current].dirty && ! workarea[current].addnew)
      {
 			if (!ado && workarea[current].lockedits && ! workarea[current].addnew) unlock();
         workarea[current].addnew = false;
         workarea[current].edit = false;
         setErr(false);
         return;
      }

      // The flag is copied here because the append branch clears workarea[current].addnew before
      // the error handlers run, and they still need to know whether this was a new record.
      boolean addnew = workarea[current].addnew;

		// err stays true through all the precondition checks below, so every early return leaves
		// it set.
		setErr(true);
      if (port < 0)
      {
         errMessage = "Not connected to a server";
         reportError();
         return;
   	}
	    	
      if (workarea[current].alias.length() == 0)
      {
        errMessage = "No RecordSet selected";
        reportError();
        return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = "You do not have Authorization to perform this operation";
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = "Cannot perform this operation as Table is read-only";
        reportError();
        return;
      }
      
      // Outside ado mode an existing record must first be put into edit mode by edit(); a record
      // started with addNew needs no lock.
      if (!ado && 
         ! workarea[current].addnew && 
         ! workarea[current].edit)
      {
        errMessage = "Cannot perform this operation as Record is not locked";
        reportError();
        return;
      }

      if (! workarea[current].addnew && workarea[current].recno <= 0L)
      {
        errMessage = "Cannot perform this operation as there is no current record";
        reportError();
        return;
      }
      
      if (! workarea[current].addnew && (workarea[current].bof || workarea[current].eof))
      {
        errMessage = "Cannot perform this operation at EOF or BOF";
        reportError();
        return;
      }
      
      // Without lockedits the record is checked against the values saved by edit(); a negative
      // result means someone else changed it since then.
      if (!ado && !workarea[current].lockedits && // optimistic locking
          ! workarea[current].addnew &&
          lockOptimistic() < 0)
      {
     	 errMessage = "Record has been modified by another user";
        reportError();
        return;
      }

		// onUpdate and then onValidate may each cancel; current and table are restored after each
		// one for the same reason as in the component loop.
		cancel = false;
		onUpdate();
		current = o_current;
		table = o_table;
		if (cancel) return;

		cancel = false;
		onValidate();
		current = o_current;
		table = o_table;
      // This is cleared again after validation so that a cancelled update leaves wasupdated false.
      workarea[current].wasupdated = false;
		if (cancel) return;
      
   	int rc;
      if (! workarea[current].addnew)
      {
			onTransmit();
			// The record number is narrowed to int for the call; a recno above Integer.MAX_VALUE
			// would not reach the server intact.
			rc = rsi.update_record(port,
				 											current,
                                       workarea[current].fields,                                                                    
                                       (int)workarea[current].recno);                                   
			onIdle();
			workarea[current].wasupdated = (rc >= 0);
		}
		else
      {
			// addnew is cleared before the append, so the unlock branches below never treat an
			// appended record as new, and a failed append does not stay in add mode.
			workarea[current].addnew = false;
         onTransmit();
         rc = rsi.append_record(port,
				 								 current,
                                     workarea[current].fields);                                   
         onIdle();
         workarea[current].wasupdated = (rc >= 0);
		}

      if (workarea[current].wasupdated)
		{
      	// Only after a successful write is the optimistic snapshot or the record lock released and
      	// edit mode left; after a failure the record stays in edit mode.
      	if (!workarea[current].lockedits && ! workarea[current].addnew) unlockOptimistic();
      	else if (! workarea[current].addnew) unlock();
       	workarea[current].edit = false;
      }

      if (rc >= 0) setErr(false); else setErr(true);

      if (err)
      {
			// A workarea with a validation rule always reports a failure through
			// onValidationError, even for a new record.
			if (workarea[current].validationrule.length() != 0) onValidationError();
			else if (addnew) onAddNewError();
			else onUpdateError();
      }

      if (workarea[current].wasupdated)
		{
       	workarea[current].dirty = false;
      }
		onStatusChanged();

      // err is worked out again because the handlers called above may have changed it. On success
      // the message is cleared; after a failure it is kept.
      if (rc >= 0) setErr(false); else setErr(true);
		if (err) errMessage = "";
   }        

   /**
	* Deletes the current record from the RecordSet.
	* <br><br>
	* Always check the boolean err afterwards.
   */  
	public final void delete()
	{
		delete(false);
	}  

   /**
	* Deletes the current record, or recalls it if it is already
	* marked as deleted and ado is false.
   */  
   public final void delete(boolean ado)
   {
		setErr(true);
 	    if (port < 0)
    	{
	        errMessage = "Not connected to a server";
    	    reportError();
        	return;
	    }
    	
    	if (workarea[current].alias.length() == 0)
    	{
        	errMessage = "No RecordSet selected";
	        reportError();
    	    return;
    	}

        if (!workarea[current].candelete)
    	{
        	errMessage = "You do not have Authorization to perform this operation";
	        reportError();
    	    return;
    	}

        // Outside ado mode the record must be in edit mode, as with update.
        if (!workarea[current].edit && !ado)
    	{
        	errMessage = "Cannot perform this operation as Record is not locked";
	        reportError();
    	    return;
    	}

        if (workarea[current].recno <= 0L)
    	{
        	errMessage = "Cannot perform this operation as there is no current record";
	        reportError();
    	    return;
    	}
    	
        if (workarea[current].bof || workarea[current].eof)
    	{
        	errMessage = "Cannot perform this operation at EOF or BOF";
	        reportError();
    	    return;
    	}
    	
        if (!ado && !workarea[current].lockedits && // optimistic locking
            lockOptimistic() < 0)
    	{
	        errMessage = "Record has been modified by another user";
	        reportError();
    	    return;
    	}

		// onDelete may cancel. Unlike update, current and table are not restored after it.
		cancel = false;
		onDelete();
		if (cancel) return;
    
  	    int rc;     
   	    onTransmit();
  		if (ado)	 
	       rc = rsi.delete_record(port, current, (int)workarea[current].recno);
       	else
       		if (deleted())
   	        {
	            rc = rsi.recall_record(port, current, (int)workarea[current].recno);
	        }
	        else
   	        {
	           rc = rsi.delete_record(port, current, (int)workarea[current].recno);
       	}

    	onIdle();              
        // The lock or snapshot is released and edit mode ends even when the server call failed.
        if (!workarea[current].lockedits && !ado) unlockOptimistic();
        else if (!ado) unlock();
      
        workarea[current].edit = false; 

        if (rc >= 0) setErr(false); else setErr(true);
        if (err)
        {
        	onDeleteError();
        }
		onStatusChanged();
	}

   /**
	* Starts a new updateable record in the RecordSet. The new record is not 
    * added to the RecordSet until the Update method is called. 
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void addNew()
   {
      setErr(true);

      if (port < 0)
      {
         errMessage = "Not connected to a server";
         reportError();
         return;
         }
         
      if (workarea[current].alias.length() == 0)
      {
         errMessage = "No RecordSet selected";
         reportError();
         return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = "You do not have Authorization to perform this operation";
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = "Cannot perform this operation as Table is read-only";
        reportError();
        return;
      }
      
      if (! workarea[current].canappend)
      {
        errMessage = "You do not have Authorization to perform this operation";
        reportError();
        return;
      }

      // The field buffers are cleared before onAddNew, so the handler sees an empty record and may
      // fill in default values.
      for (int i = 0; i < workarea[current].fcount; i++)
      {
          workarea[current].fields[i].clear();
      }

		cancel = false;
		onAddNew();
		if (cancel) return;
        
      // The record only becomes a pending append here; nothing is sent until update() runs.
      workarea[current].addnew = true;
      workarea[current].bof = false;
      workarea[current].eof = false;
      
      if (workarea[current].autorefresh) refresh();

      setErr(false);
	  onStatusChanged();
   }  

    /**
	* Clears the fields of the current record and positions at BOF and EOF.
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void clear()
   {
	  setErr(true);
      if (port < 0)
      {
         errMessage = "Not connected to a server";
         reportError();
         return;
      }
         
      if (workarea[current].alias.length() == 0)
      {
        errMessage = "No RecordSet selected";
        reportError();
        return;
      }

      for (int i = 0; i < workarea[current].fcount; i++)
      {
         workarea[current].fields[i].clear();
      }

      if (workarea[current].autorefresh) refresh();
      // Setting both bof and eof marks that there is no current record, so update and delete
      // refuse to act until the next move.
      workarea[current].bof = true;
      workarea[current].eof = true;
      
      setErr(false);
   }

   /**
	* Builds a query condition from the values of the data bound components.
	* A value may start with an operator and may combine several values
	* with " or " or " and ".
	* @param advanced true to build an expression using .or. and .and. and
	* case-insensitive comparison of character fields
	* @return the query condition, or null if nothing was entered or on error
   */  
	public final String query(boolean advanced)
	{
		String qry = "";
		String qry2 = "";

		Vector<String> term = new Vector<String>();
		
	    setErr(true);
        if (port < 0)
        {
           	errMessage = "Not connected to a server";
            reportError();
           	return null;
        }
        	
        if (workarea[current].alias.length() == 0)
        {
            errMessage = "No RecordSet selected";
            reportError();
            return null;
        }
              
      	RecitalWorkarea u = workarea[current];
		for (int i = 0; i < u.dataBoundField.size(); i++)
		{
			String fieldname = (String)u.dataBoundField.elementAt(i);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundFieldTarget.elementAt(i);
   
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               newValue = newValue.trim();
               qry2 = "";
               
               // The index must be greater than zero, so a value that begins with " or " is not
               // split. When a value has both separators, " or " takes priority and " and " stays
               // inside each piece.
               boolean orfound = (newValue.toLowerCase().indexOf(" or ") > 0);
               boolean andfound = (newValue.toLowerCase().indexOf(" and ") > 0);
               if (orfound)
               {
            	   // For example, ">5 or <2" gives the pieces ">5" and "<2", which become the
            	   // operators ">" and "<" joined into a single term.
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " or ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   // Parsing is done by storing each piece into the field buffer. A piece that
	                   // gives null is skipped without adding a term.
	                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   if (qry2.length() == 0)
	                   {
	                	   qry2 = getQueryTerm(fieldname, op, var, advanced);
	                   } else
	                   {
	                   	if (advanced) qry2 += " .or. " + getQueryTerm(fieldname, op, var, advanced);
	                   	else qry2 += " or " + getQueryTerm(fieldname, op, var, advanced);
	                   }
	               }
            	   // All alternatives for one field go into one term, so they bind together before
            	   // the and that joins the fields.
            	   term.addElement(qry2);
               }
               else if (andfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " and ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   // Each and piece is added as its own term, since the pieces are joined with
	                   // and at the end anyway.
	                   term.addElement(getQueryTerm(fieldname, op, var, advanced));
	               }
               }
               else
               {
                   String op;
                   if ((op = getQueryOperator(newValue)) == null)
                   {
                       op = "=";
                   }
                   else
                   {
	                   newValue = newValue.substring(op.length());
                   }
                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
                   if (var == null)
                   {
                       continue;
                   }
	               term.addElement(getQueryTerm(fieldname, op, var, advanced));
	           }
               // dirty is set for any non-null component value, even if every piece was skipped.
               // It is the flag checked below to decide between returning null and building a
               // query.
               workarea[current].dirty = true;
            }
            
         }
      	u = workarea[current];
		for (int i = 0; i < u.dataBoundSQLcolumn.size(); i++)
		{
			String column = (String)u.dataBoundSQLcolumn.elementAt(i);
			int col = Integer.parseInt(column);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundSQLcolumnTarget.elementAt(i);
   
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               newValue = newValue.trim();
               qry2 = "";
               
               boolean orfound = (newValue.toLowerCase().indexOf(" or ") > 0);
               boolean andfound = (newValue.toLowerCase().indexOf(" and ") > 0);
               if (orfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " or ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setColumnValue(col, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   if (qry2.length() == 0)
	                   {
	                	   qry2 = getQueryTerm(fieldName(col), op, var, advanced);
	                   } else
	                   {
	                   	if (advanced) qry2 += " .or. " + getQueryTerm(fieldName(col), op, var, advanced);
	                   	else qry2 += " or " + getQueryTerm(fieldName(col), op, var, advanced);
	                   }
	               }
            	   term.addElement(qry2);
               }
               else if (andfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " and ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setColumnValue(col, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   term.addElement(getQueryTerm(fieldName(col), op, var, advanced));
	               }
               }
               else
               {
                   String op;
                   if ((op = getQueryOperator(newValue)) == null)
                   {
                       op = "=";
                   }
                   else
                   {
	                   newValue = newValue.substring(op.length());
                   }
                   RecitalVariable var = setColumnValue(col, newValue.trim());
                   if (var == null)
                   {
                       continue;
                   }
	               term.addElement(getQueryTerm(fieldName(col), op, var, advanced));
	           }
               workarea[current].dirty = true;
            }
            
         }

      // Nothing was entered: null is returned with err still true from the checks above.
      if (!workarea[current].dirty) 
      {
      	return null;
      }
      // dirty is reset so that building a query does not leave the record looking edited for
      // update().
      workarea[current].dirty = false;
      qry = "";
      for (int i = 0; i < term.size(); i++)
      {
      	if (i != 0)
      	{
      		qry += ((advanced) ? " .and. " : " and ");
      	}
      	qry += term.elementAt(i);
      }
      setErr(false);
	  return qry;         
    }

	/**
	* Returns the operator at the start of a query value, or null if there is none.
	*/
	private final String getQueryOperator(String s)
	{
		if (s.length() == 0) return null;
		// second character of a two-character operator, if any
		char next = (s.length() > 1) ? s.charAt(1) : '\0';
		switch(s.charAt(0))
		{
		   case '<':
			   if (next == '=') return "<=";
	           else if (next == '>') return "<>";
		       return "<";
		   case '>':
		   	   if (next == '=') return ">=";
		       return ">";
		   case '=':
		   	   if (next == '=') return "==";
		       return "=";
		   case '!':
		   	   if (next == '=') return "!=";
		       return "!";
		   case '|':
			   return "|";
		   case '?':
			   return "?";
		   case '#':
			   return "#";
		}
		// Lowercasing is done only for the word check; the caller removes op.length() characters
		// from the original value, so the case of the value itself is kept.
		s = s.toLowerCase();
		if (s.startsWith("like ")) return "like ";
		if (s.startsWith("sounds like ")) return "sounds like ";
		if (s.startsWith("contains ")) return "contains ";
        if (s.startsWith("in ")) return "in ";
        return null;
	}
	
	private final String getQueryTerm(String field, String op, RecitalVariable var, boolean advanced)
	{
	   // The field type is looked up by name, so a column-bound term depends on fieldName(col)
	   // resolving back through findColumn.
	   char type = fieldType(findColumn(field));
		String value = var.toParameter(true);
		if (advanced)
		{
			// word operators are mapped to their symbolic form
			if (op.equalsIgnoreCase("like ")) op = "==";			
			if (op.equalsIgnoreCase("sounds like ")) op = "?";
			if (op.equalsIgnoreCase("contains ")) op = "|";
			if (op.equalsIgnoreCase("in ")) op = "$";
			
			if (type != 'C') return "(" + field.toLowerCase() + op + value + ")";
		
	        // character fields are compared case-insensitively, ignoring surrounding blanks
        	else return "(UPPER(RTRIM(LTRIM("+field.toLowerCase() + ")))" + op + value.toUpperCase()+")";
		}
		// Outside advanced mode, character and other fields get the same term.
		if (type != 'C') return "(" + field.toLowerCase() + op + value + ")";	                
        else return "(" + field.toLowerCase() + op + value + ")";
		
    }

	/**
	* Puts the current record into edit mode. With lockedits the record
	* is locked, otherwise the field values are saved for optimistic locking.
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void edit()
   {
      setErr(true);
      if (port < 0)
      {
         errMessage = "Not connected to a server";
         reportError();
         return;
      }
         
      if (workarea[current].alias.length() == 0)
      {
         errMessage = "No RecordSet selected";
         reportError();
         return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = "You do not have Authorization to perform this operation";
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = "Cannot perform this operation as Table is read-only";
        reportError();
        return;
      }
      
      // A record already in edit mode is not locked a second time and its snapshot is not copied
      // again.
      if (!workarea[current].edit)
      {
		if (workarea[current].lockedits)
		{
            // A failed lock returns with err set; edit mode is not entered and onStatusChanged is
            // not called.
            if (! lock())
            {
               setErr(true);
               reportError();
               return;
            }
         } 
		 else
		 {
            // copy the field values to the edit field buffer 	
            copyfields(workarea[current].editfields, workarea[current].fields, (int)workarea[current].fcount);
         
            if (workarea[current].autorefresh)
            {
               // edit is set before refresh so that refresh already sees the record in edit mode.
               workarea[current].edit = true;
               refresh();
            }
         }
      }
      
      workarea[current].edit = true;

      setErr(false);
	  onStatusChanged();
   }

   /**
    * Moves to the first record.
   */  
   public final void moveFirst()
   {
 		// Leaving the record discards any pending edits first, so moving never saves changes on
 		// its own.
 		if (workarea[current].edit) cancelUpdate();
	    setErr(true);
	    // bof and eof are both set first, so any failure below leaves the workarea with no current
	    // record.
	    workarea[current].bof = true;
	    workarea[current].eof = true;
	      
        if (port < 0)
        {
            errMessage = "Not connected to a server";
            reportError();
            return;
        }
        
        if (workarea[current].alias.length() == 0)
        {
            errMessage = "No RecordSet selected";
            reportError();
            return;
        }
        
      // This marks that a first fetch has happened, so moveNext no longer redirects to moveFirst.
      workarea[current].firstrecord = false;
      workarea[current].direction = 0;
         
      setErr(false);

      int rc = fetchrow("SQL_FETCH_FIRST", 0);
      // On a failed fetch, err and the bof and eof flags are left as fetchrow set them.
      if (rc < 0) return;
         
      setErr(false);
      workarea[current].bof = false;
      workarea[current].eof = false;
   }

   /**
    * Moves to the next record, or to the first one if no record has been read yet.
   */  
   public final void moveNext()
   {
 		if (workarea[current].edit) cancelUpdate();

      setErr(true);
      workarea[current].eof = true;
         
      if (port < 0)
      {
         errMessage = "Not connected to a server";
         reportError();
         return;
      }
      	
      if (workarea[current].alias.length() == 0)
      {
         errMessage = "No RecordSet selected";
         reportError();
         return;
      }
      	
      // With no record read yet, moveNext fetches the first record instead of the next one.
      if (workarea[current].firstrecord)
      {
		 moveFirst();
         return;
      }
      	
      setErr(false);
      
       int rc = fetchrow("SQL_FETCH_NEXT", 0);
	   if (rc < 0) return;
	   
      setErr(false);
      workarea[current].eof = false;
      
   }
    /**
     * Moves to the previous record.
    */  
    public final void movePrevious()
    {
    	if (workarea[current].edit) cancelUpdate();
 
	    setErr(true);
	    workarea[current].bof = true;
	         
	   if (port < 0)
	   {
	       errMessage = "Not connected to a server";
	       reportError();
	       return;
	   }
	         
	  if (workarea[current].alias.length() == 0)
	  {
	      errMessage = "No RecordSet selected";
	      reportError();
	      return;
	  }
      
      // A forward-only record set cannot move back; bof has already been set and stays set.
      if (workarea[current].forwardonly)
      {
		 errMessage = "You can only move fowards in this recordSet";
	     reportError();
	     return;
      }
         
      setErr(false);
       
      int rc = fetchrow("SQL_FETCH_PRIOR", 0);
 	  if (rc < 0) return;		       
         
      setErr(false);
      workarea[current].bof = false;
    }

    /**
     * Moves to the last record.
    */  
    public final void moveLast()
    {
    	if (workarea[current].edit) cancelUpdate();

        setErr(true);
        workarea[current].bof = true;
        workarea[current].eof = true;
          
        if (port < 0)
        {
            errMessage = "Not connected to a server";
            reportError();
            return;
        }
        	
        if (workarea[current].alias.length() == 0)
        {
            errMessage = "No RecordSet selected";
            reportError();
            return;
        }
        	
        setErr(false);
       
        int rc = fetchrow("SQL_FETCH_LAST", 0);
        if (rc < 0) return;
        
        setErr(false);
        workarea[current].bof = false;
        workarea[current].eof = false;
    }
     
	 /**
	  * Moves to the given bookmark, if any, and then by the given number of rows.
	  * @param rows the number of rows to move relative to the current position
	  * @param bookmark the bookmark to move to first, or null or empty for none
	  */
    public final void move(int rows, String bookmark)
    {
    	if (workarea[current].edit) cancelUpdate();
    	// autorefresh is saved here and is put back on every exit after it is switched off,
    	// including the error returns.
    	boolean autorefresh = workarea[current].autorefresh;

        setErr(true);
        workarea[current].bof = true;
        workarea[current].eof = true;
          
        if (port < 0)
        {
            errMessage = "Not connected to a server";
            reportError();
            return;
        }  
        if (workarea[current].alias.length() == 0)
        {
            errMessage = "No RecordSet selected";
            reportError();
            return;
        }
         
        workarea[current].firstrecord = false;
        workarea[current].direction = 0;
       
        // no refresh while moving; it is restored afterwards
        workarea[current].autorefresh = false;
        if (bookmark != null && bookmark.length() != 0)
        {
        	// The bookmark is read as a record number, and the move is made to it before the
        	// relative move by rows.
        	int b = moveBookmark(RecitalMinLibrary.atoi(bookmark));
         	if (b < 0)
         	{
		    	workarea[current].autorefresh = autorefresh;
         		reportError();
         		return;
          	}
        }
        int c;
        if (rows != 0)
        {
	        c = moveRelative(rows);
         	if (c < 0)
         	{
		    	workarea[current].autorefresh = autorefresh;
         		reportError();
         		return;
         	}
        } 
        else
        {
	    	// With rows equal to 0, recno is written back unchanged, or as the bookmark position
	    	// if a bookmark was given.
	    	c = (int)workarea[current].recno;
        }
     	workarea[current].bof = false;
        workarea[current].eof = false;
		workarea[current].recno = c;

		workarea[current].autorefresh = autorefresh;
		if (workarea[current].autorefresh)
		{
	   		refresh();
		}   
        setErr(false);
    }
 }
