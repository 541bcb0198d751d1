package Recital;
import java.util.Vector;

public abstract class RecitalDataAgent
{
	private Vector<String> dataMemoryVariable              = new Vector<String>();
	private Vector<RecitalDataBoundInterface> dataMemoryVariableTarget = new Vector<RecitalDataBoundInterface>();
	
	private RecitalWorkarea  workarea[];
	public RecitalServerInterface rsi;
	private int                port, current;
	private boolean            cancel, reportError;
	protected boolean          err;		
	private String             errMessage, table, typebuf;

	
	public final String getVersion()
	{
		final byte buf[] = new byte[80], tmpbuf[] = new byte[80];
		RecitalMinLibrary.itoc(tmpbuf,1,1);
		RecitalMinLibrary.strcpy(buf,tmpbuf);
		RecitalMinLibrary.itoc(tmpbuf,1,0);
		RecitalMinLibrary.strcat(buf,".");
		RecitalMinLibrary.strcat(buf,tmpbuf);
		// Builds the version string "1.1" from two one-digit parts: the major digit is copied,
		// then "." and the minor digit are appended, and the result is cut at the first zero byte.
		return new String(buf,0,0,RecitalMinLibrary.strlen(buf));
	}


	public final int openTextFile(final String filename, final String filemode)
	{
		int rc;
		
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
			
		// A positive result is the handle; zero and negative results are both reported as failures
		// with the same message.
		if((rc = rsi.openTextFile(port, filename, filemode)) > 0)
		{
			onIdle();
			setErr(false);
			return rc;
		}
		else if(rc == 0)
		{
			onIdle();
			errMessage = "Couldn't open the file: " + filename;
			reportError();
			return -1;
		}
		else 
		{
			onIdle();
			errMessage = "Couldn't open the file: " + filename;
			reportError();
			return -1;
		}
	}  // openTextFile


	public final int createTextFile(String filename)
	{
		return openTextFile(filename, "WRITE");
	} // createTextFile


	public final int closeTextFile(final int handle)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.closeTextFile(port, handle);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote 4GL command execution failed";
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	} // closeTextFile


	public final String readLine(final int handle)
	{
		String s;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return null;
		}

		onReceive();		
		s = rsi.readTextFile(port, handle);
		onIdle();
		setErr(s == null);
		return s;
	} // readLine


	public final String readTextFile(final int handle)
	{
		String s;
		StringBuffer sb = new StringBuffer();

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return null;
		}

		onReceive();
		while(true)
		{
			// Reads until the server returns null, so the result joins every remaining line and
			// end of file never counts as an error by itself; err is set only when nothing at all
			// was read.
			if((s = rsi.readTextFile(port, handle)) == null) break;
			sb.append(s);
		}
		onIdle();
		// An empty file and a failed read both give an empty string with err set, so callers
		// cannot tell them apart from the return value.
		setErr(sb.length() == 0);
		return s = sb.toString();
	} // readTextFile

	public final String readTextFile(final int handle, final int maxlen)
	{
		String s = null;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return null;
		}

		onReceive();		
		s = rsi.readTextFile(port, handle, maxlen);
		onIdle();
		setErr(s == null);
		return s;
	} // readTextFile

	public final int writeLine(final int handle, final String textline)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();		
		rc = rsi.writeTextFile(port, handle, textline + "\n");
		onIdle();
		if(rc != 0)
		{
			errMessage = "Failed to write to the file";
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	}


	public final int writeTextFile(final int handle, final String _text)
	{
		byte buf[] = new byte[1024];
		String textLine, text = _text;
		int len = 0, pos, bufpos, rc, ch;

		// Reads the length before the connection check, so a null text throws even when no server
		// is connected.
		len = text.length();
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();		
		pos = 0;
		// send the text in chunks, each ending at a newline or when the buffer is full
		do 
		{
			bufpos = 0;
			while(pos < len)
			{
				// Each char is narrowed to a single byte, so only characters below 256 are sent
				// unchanged.
				buf[bufpos++] = (byte)(ch = text.charAt(pos));
				// Stops one byte short of the buffer so there is room for the terminating zero
				// below; a chunk holds at most 1023 characters.
				if(bufpos == buf.length - 1)
				{
					pos++;
					break;
				}
				// The newline stays in the chunk, so each line is sent with its own terminator.
				if(ch == '\n')
				{
					pos++;
					break;
				}
				pos++;
			}
		
			buf[bufpos] = 0;
			textLine = new String(buf,0,0, bufpos);
			rc = rsi.writeTextFile(port, handle, textLine);
		} while(rc == 0 && pos < len);

		onIdle();
		if(rc != 0)
		{
			errMessage = "Failed to write to the file";
			reportError();
			return -1;
		}
		setErr(false);	
		return rc;
	} // writeTextFile


	public final int openBinaryFile(String filename, String filemode)
	{
		int handle = -1;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
			
		// Only a positive handle counts as open, so zero is never returned to the caller as a
		// valid handle.
		if((handle = rsi.openBinaryFile(port, filename, filemode)) > 0)
		{
			onIdle();
			setErr(false);
			return handle;
		}
		else if(handle == 0)
		{
			onIdle();
			errMessage = "Couldn't open the file: " + filename;
			reportError();
			return -1;
		}
		else 
		{
			onIdle();
			errMessage = "Couldn't open the file: " + filename;
			reportError();
			return -1;
		}
	} // openBinaryFile


	public final int createBinaryFile(String filename)
	{
		return openBinaryFile(filename, "WRITE");
	} // createBinaryFile


	public final int lseekBinaryFile(int handle, long offset)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.lseekBinaryFile(port, handle, offset);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Failed to read from the file";
			reportError();
			return -1;
		}
		setErr(false);
		return 0;
	} // lseekBinaryFile


	public final int writeBinaryFile(int handle, byte[] binbuffer, int len)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.writeBinaryFile(port, handle, binbuffer,len);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Failed to write to the file";
			reportError();
			return -1;
		}
		setErr(false);
		return 0;
	}  


	public final int readBinaryFile(int handle, byte[] binbuffer, int len)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.readBinaryFile(port, handle, binbuffer, len); 
		onIdle();

		// Any non-negative result is the number of bytes read, and zero is a successful read.
		if(rc < 0) 
		{
			errMessage = "Failed to read from the file";
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	}


	public final int closeBinaryFile(int handle)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.closeBinaryFile(port, handle);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote 4GL command execution failed";
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	} // closeBinaryFile


	/**
	 * Skips the connection check and the err flag, so the caller must test the return value
	 * itself.
	 */
	public final int findFiles(String fileSpec, String filenames[])
	{
		int rc;

		onReceive();
		rc = rsi.findFiles(port, fileSpec, filenames);
		onIdle();
		return rc;
	} // findFiles


	/**
	 * Returns null, not an empty array, when no match is found or the search fails; at most 4096
	 * names fit in the buffer.
	 */
	public final String [] getTableList()
	{
		String filelist[] = new String[4096];
		String list[] = (String[])null;
		int rc, i;

		onTransmit();
		rc = findFiles("*", filelist);
		if(rc > 0) list = new String[rc];
		for(i = 0; i < rc; i++) list[i] = filelist[i];
		onIdle();
		return list;
	}


	public final String [] getFileList(String fileSpec)
	{
		String filelist[] = new String[4096];
		String list[] = (String[])null;
		int rc, i;

		onTransmit();
		rc = findFiles(fileSpec, filelist);
		if(rc > 0) list = new String[rc];
		for(i = 0; i < rc; i++) list[i] = filelist[i];
		onIdle();
		return list;
	}


	public final int openDatabase(final String directory)
	{
		int rc;
		String cmdbuf;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		// Quotes the directory only when a space appears after the first character; a leading
		// space is not enough to trigger quoting.
		if(directory.indexOf(' ') > 0)
			cmdbuf = "&SET DEFAULT TO \"" + directory + "\"";
		else
			cmdbuf = "&SET DEFAULT TO " + directory;

		onTransmit();
		rc = rsi.execute(port, cmdbuf);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote 4GL command execution failed";
			reportError();
			return -1;
		}

		setErr(false);
		return rc;
	}


	public final int openRecordSetGateway(String source, String type, String options, String gateway, String alias)
	{
		connectGateway(gateway.trim());
		if(getErr())
			return -1;
		// The dbGateway option is appended so the open goes through the gateway just connected.
		return openRecordSet(source, type, options + ",dbGateway", alias);
	} // openRecordSetGateway


	public final int openRecordSet(String source, String type, String options)
	{
		return openRecordSet(source, type, options, "");
	} // openRecordSet


	public final int openRecordSet(String source, String type, String options, String alias)
	{
		int workarea;
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		typebuf = type;
		// The type is matched without regard to case; any other type fails with the previous error
		// message still in place.
		if(typebuf.equalsIgnoreCase("dbOpenTable"))
			workarea = openTable(source, options, alias);
		else if(typebuf.equalsIgnoreCase("dbDynaset"))
			workarea = openDynaset(source, options, alias);
		else if(typebuf.equalsIgnoreCase("dbOpenSnapShot"))
			workarea = openSnapshot(source, options, alias);
		else
		{
			reportError();
			return -1;
		}

		// An empty alias gets a default from the work area number, e.g. work area 1 gives 'A' + 0.
		// Because the char is added to an int, the stored text is the number "65", not the letter
		// "A".
		if(workarea > 0 && this.workarea[workarea - 1].alias.length() == 0)
			this.workarea[workarea - 1].alias = String.valueOf('A' + (workarea - 1));

		// err is set again after onStatusChanged because the handler may change it, and the return
		// must match the open result.
		setErr(workarea < 0);
		if(err) reportError();
		onStatusChanged();
		setErr(workarea < 0);
		return workarea;
	} // openRecordSet


	public final int select(int recordSet)
	{
		int rc, wka = recordSet;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			return -1;
		}

		// Zero asks for the current work area and changes nothing, but err stays set.
		if(wka == 0) return current + 1;
		// work areas are numbered 1 to 100
		if((wka < 1) || (wka > 100)) 
		{
			errMessage = "Argument out of bounds";
			return -1;
		}

		onTransmit();		
		rc = rsi.execute(port, "&SELECT "+String.valueOf(wka));
		onIdle();
		if(rc != 0) 
		{
			errMessage = "Remote 4GL command execution failed";
			reportError();
			return -1;
		}
		setErr(false);
		// Work areas are 1-based outside this class and 0-based in the array, so 1 maps to index
		// 0.
		current = wka - 1;
		table = workarea[current].alias;
		onStatusChanged();
		return current + 1;

	} // select


	/**
	 * Changes only the local selection and sends nothing to the server, so the server's selected
	 * area may differ afterwards.
	 */
	public final int selectRecordSet(int recordSet)
	{
		int wka = recordSet;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			return -1;
		}

		if(wka == 0) return current + 1;
		if((wka < 1) || (wka > 100))
		{
			errMessage = "Argument out of bounds";
			return -1;
		}

		setErr(false);
		current = wka - 1;
		table = workarea[current].alias;
		return current + 1;
	} // selectRecordSet


	public final void setAlias(int recordSet, String alias)
	{
		if(alias.length() == 0) return;
		// The index is used as given, with no shift from 1-based, unlike select.
		workarea[recordSet].alias = alias;
	}


	public final int selectAlias(String alias)
	{
		int i, j, rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		// Searches all 100 slots, so every work area entry must exist before this is called.
		for(i = 0, j = -1; i < 100; ++i)
		{
			if(workarea[i].alias.equalsIgnoreCase(alias))
			{
				j = i;
				break;
			}
		}

		if(j < 0)
		{
			errMessage = "Table alias not found: " + alias;
			reportError();
			return -1;
		}

		// The server is asked only when the area changes; reselecting the current area makes no
		// round trip.
		if(j != current)
		{
			onTransmit();
			rc = rsi.execute(port, "&SELECT "+String.valueOf(j + 1));
			onIdle();

			if(rc != 0) 
			{
				errMessage = "Remote 4GL command execution failed";
				reportError();
				return -1;
			}

			current = j;
			table = workarea[current].alias;
			onStatusChanged();
		}
		setErr(false);
		return current + 1;
	} // selectAlias


	public final int getRecordNumber()
	{
		// Calls recno twice, so a connection failure is reported twice.
		return (recno() < 0) ? 0 : recno();
	} // getRecordNumber


	private final int recno()
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		setErr(false);
		return (int)workarea[current].recno;
	} // recno


	public final boolean lock() 
	{
		int rc;
		boolean o_autolock;
		RecitalVariable rv = new RecitalVariable();
		// An exclusive table needs no record lock, so editing is allowed without asking the
		// server.
		if(workarea[current].exclusive)
		{
			workarea[current].edit = true;
			setErr(false);
			return true;
		}

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return false;
		}

		onTransmit();
		rc = rsi.evaluate(port, "RLOCK()", rv);
		onIdle();

		// A failed evaluation returns false without setting errMessage, and err stays set.
		if(rc != 0) 
		return false;

		if(rv.dataType != 'L') 
			return false;

		if(rv.logicalValue)
		{
			if(workarea[current].autorefresh)
			{
				// autolock is turned off during the reread so it does not lock the record again,
				// and it is then restored.
				o_autolock = workarea[current].autolock;
				workarea[current].autolock = false;
				readCurrentRecord(false, false);
				workarea[current].autolock = o_autolock;
				workarea[current].edit = true;
				this.refresh();
			}
			setErr(false);
		}
		else
		{
			if(workarea[current].lockwait)
			{
				// The lock-wait handler can set cancel to give up before the blocking LOCKR
				// command is sent.
				cancel = false;
				onLockwait(false);
				if(!cancel)
				{
					rc = rsi.execute(port, "LOCKR");
					rv.logicalValue = (rc == 0);
					if(workarea[current].autorefresh && rc == 0)
					{
						o_autolock = workarea[current].autolock;
						workarea[current].autolock = false;
						readCurrentRecord(false, false);
						workarea[current].autolock = o_autolock;
						workarea[current].edit = true;
						this.refresh();
					} 
				}
				else
				{
					rv.logicalValue = (boolean)false;
					errMessage = "lock() cancelled";
				}
			}
			else if(workarea[current].autorefresh && rc == 0)
			{
				o_autolock = workarea[current].autolock;
				workarea[current].autolock = false;
				readCurrentRecord(false, false);
				workarea[current].autolock = o_autolock;
				workarea[current].edit = false;
				this.refresh();
			}
		}
		// The edit flag always ends up matching the lock result, whichever branch ran.
		workarea[current].edit = rv.logicalValue;
		if(!workarea[current].edit) errMessage = "Record is locked by another user";
		return rv.logicalValue;
	} // lock


	public final int unlock()
	{
		int rc;

		if(workarea[current].exclusive)
		{
			workarea[current].edit = false;
			setErr(false);
			return 0;
		}
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.execute(port, "UNLOCK");
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote 4GL command execution failed";
			reportError();
			return -1;
		}
		workarea[current].edit = false;
		setErr(false);
		return (rc == 0) ? 0 : -1;
	} // unlock


	public final int reccount()
	{
		int rc;
		RecitalVariable rv = new RecitalVariable();

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onReceive();
		rc = rsi.evaluate(port, "RECCOUNT()", rv);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote expression evaluation failed";
			reportError();
			return -1;
		}

		setErr(false);
		return (int)rv.numericValue;
	} // reccount


	public final int getRecno()
	{
		int rc;
		RecitalVariable rv = new RecitalVariable();

		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		onReceive();
		rc = rsi.evaluate(port, "RECNO()", rv);
		onIdle();

		if(rc != 0) 
		{
			errMessage = "Remote expression evaluation failed";
			reportError();
			return -1;
		}

		setErr(false);
		return (int)rv.numericValue;
	} // getRecno


	public final int getFieldCount()
	{
		return fieldCount();
	} // getFieldCount


	public final int fieldCount()
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		setErr(false);
		return (int)workarea[current].fcount;
	} // fieldCount


	public final String fieldName(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return null;
		}

		// field numbers are 1 to 255
		if((fld < 1) || (fld > 255)) 
		{
			// Out-of-range field numbers report whatever errMessage was set before.
			reportError();
			return null;
		}
		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = "No RecordSet selected";
			reportError();
			return null;
		}

		setErr(false);
		return workarea[current].fields[fld].name;
	} // fieldName


	public final char fieldType(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return (char)' ';
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return (char)' ';
		}
		
		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = "No RecordSet selected";
			reportError();
			return (char)' ';
		}

		setErr(false);
		return workarea[current].fields[fld].type;
	}  // fieldType


	public final int fieldWidth(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return -1;
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = "No RecordSet selected";
			reportError();
			return -1;
		}
		setErr(false);
		return workarea[current].fields[fld].length;
	} // fieldWidth


	public final int fieldScale(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return -1;
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return -1;
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = "No RecordSet selected";
			reportError();
			return -1;
		}

		setErr(false);
		return (int)workarea[current].fields[fld].decimals;
	} // fieldScale


	public final String fieldDescription(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = "Not connected to a server";
			reportError();
			return "";
		}

		if((fld < 1) || (fld > 255))
		{
			reportError();
			return "";
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = "No RecordSet selected";
			reportError();
			return "";
		}

		setErr(false);
		return workarea[current].fields[fld].description;
	} // fieldDescription

	
	public final void updateVariables()
	{
		int i, o_current;
		String o_table, fieldname, newValue;
		RecitalDataBoundInterface obj;
		
		o_current = current;
		o_table = table;
		for(i = 0; i < dataMemoryVariable.size(); i++)
		{
			fieldname = dataMemoryVariable.elementAt(i);
			obj = (RecitalDataBoundInterface)dataMemoryVariableTarget.elementAt(i);
			// A data update handler can set cancel to stop the loop; later variables are then not
			// written.
			cancel = false;
			obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
			if(cancel)
			{
				current = o_current;
				table = o_table;
				return;
			}
			
			// The current work area and table are restored after each handler, since a handler may
			// select another area.
			current = o_current;
			table = o_table;
			newValue = (String)obj.getComponentObjectInterface().update();
			// A null value from a component leaves its variable unchanged; other values are
			// trimmed before storing.
			if(newValue != null)
				setMemoryVariable(fieldname, newValue.trim());
		}
	} // updateVariables
	
	
	public final void update()
	{
		update(false);
	} // update
	
} // RecitalDataAgent
