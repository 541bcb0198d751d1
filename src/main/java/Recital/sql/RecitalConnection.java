package Recital.sql;

import Recital.RecitalMinLibrary2;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * JDBC Connection backed by one RecitalSQL session; every statement created here gets its own
 * RecitalSQL built on that session's getKal() value.
 */
public class RecitalConnection implements Connection
{
  /**
   * Null means the connection is closed or failed to open; isClosed() tests exactly this.
   */
  private RecitalSQL rsql = null;
  private String catalog;
  private int isolation = Connection.TRANSACTION_REPEATABLE_READ;
  private boolean autocommit = true;
  // The debugging file, opened once for all the connections that ask for it.
  private static PrintStream debugging_output = null;

  //******************************************************************************
  //
  // Splits the URL into key=value pairs on ';', keeping any ';' that
  // appears inside a quoted string.
  //
  //******************************************************************************
  private String[] getKeyValuePairs(String s)
   {
     // Splits on ';' but treats a ';' between double quotes as data. For a"x;y";b the ';' inside
     // the quotes is held as a NUL while the buffer is split into a"x\0y" and b, then the first is
     // restored to a"x;y".
     StringBuffer sb = new StringBuffer();
     boolean inString=false;
     int len = s.length();
     int i;

     for (i=0;i<len;i++)
      {
        char ch = s.charAt(i);
         
        if (ch=='"')
         {
           inString = !inString;
           sb.append(ch);
         }
        else if (inString && ch==';') // a ; inside a quoted string is temporarily replaced by a NUL char
           sb.append('\0');
        else
           sb.append(ch);
      }
     
     String[] keys = RecitalMinLibrary2.splitString(sb.toString(),";");
     for (i=0;i<keys.length;i++)
      {
        keys[i] = keys[i].replace('\0',';');
      }
      
     return keys;
    }
  
  //******************************************************************************  
  public RecitalConnection(String url,Driver driver,Properties info) throws SQLException
   {
    // Defaults for the URL path; the Properties path sets its own values, including "localhost" as
    // the server.
    String servername = "127.0.0.1";
    String username = "?";
    String password = "?";
    String directory = "";
    String database = "";
    String gateway = "";
    String rowid = "true";
    String logfile = null;
    String encryption="false";
    String o_url = url;

    String logging = "true";
    boolean debugging = false;

    // Get the property values.
    
    gateway = null;
    
    // Drops the first 13 characters, which are taken to be the URL prefix; anything shorter throws
    // StringIndexOutOfBoundsException.
    url = url.substring(13);

    // If this URL contains any non-blank special parameters (;) then
    // we extract the values from the URL. Otherwise we take the values
    // from the Properties object.

    boolean extract_from_url = false;
    // Only checks that the rest of the URL has at least one ';'-separated token; an empty
    // remainder sends all settings to the Properties object instead.
    StringTokenizer st = new StringTokenizer(url,";");
    
    int n = st.countTokens();

    if (n != 0)
      extract_from_url = true;
      
    if (extract_from_url)
     {
       String s;
       
       String[] items = getKeyValuePairs(url);         
       int i=0;
       while (i<items.length)
        {
          s = items[i++].trim();

          // Keys are matched without regard to case; the substring length must equal the key
          // length including '='.
          if (s.toUpperCase().startsWith("SERVERNAME=")) 
              servername = s.substring(11);
          else if (s.toUpperCase().startsWith("SERVER="))
              servername = s.substring(7);
          else if (s.toUpperCase().startsWith("NODENAME="))
              servername = s.substring(9);
          else if (s.toUpperCase().startsWith("DATA SOURCE="))
              servername = s.substring(12);
          else if (s.toUpperCase().startsWith("DIRECTORY="))
	      directory = s.substring(10);
	  else if (s.toUpperCase().startsWith("DATABASE="))
	      directory = "&" + s.substring(9);
	  else if (s.toUpperCase().startsWith("INITIAL CATALOG="))
	      directory = "&" + s.substring(16);
          else if (s.toUpperCase().startsWith("USERNAME="))
              username = s.substring(9);
          else if (s.toUpperCase().startsWith("USER="))
              username = s.substring(5);
          else if (s.toUpperCase().startsWith("USER ID="))
              username = s.substring(8);
          else if (s.toUpperCase().startsWith("UID="))
              username = s.substring(4);
	  else if (s.toUpperCase().startsWith("PASSWORD="))
              password = s.substring(9);
	  else if (s.toUpperCase().startsWith("PWD="))
              password = s.substring(4);
          else if (s.toUpperCase().startsWith("ROWID="))
	      rowid = s.substring(6);
          else if (s.toUpperCase().startsWith("LOGGING="))
              logging = s.substring(8);
          else if (s.toUpperCase().startsWith("GATEWAY="))
	   {
	      // GATEWAY takes everything after it, so later pairs are joined back with ';' into the
	      // gateway string instead of being parsed as keys.
	      gateway = s.substring(8);
	      while (i<items.length)
		gateway += ";"+items[i++].trim();
	   }
          else if (s.toUpperCase().startsWith("LOGFILE="))
              logfile = s.substring(8);
          else if (s.toUpperCase().startsWith("ENCRYPTION="))
              encryption = s.substring(11);
          else if (s.toUpperCase().startsWith("ENCRYPT"))
              encryption = s.substring(8);
          else if (s.toUpperCase().startsWith("DEBUGGING")) // Debugging mode
           {
	      if (s.substring(10).equalsIgnoreCase("true")) debugging = true;
           }
          else
            throw new SQLException("Invalid URL format for Recital."+s);
        }
     }
    else
     {
         String s;
         // Get servername parm
         servername = info.getProperty("servername");
         
         if (servername == null || servername.length() == 0)
           servername = info.getProperty("data source");

         if (servername == null || servername.length() == 0)
           servername = info.getProperty("server");

         if (servername == null || servername.length() == 0)
           servername = info.getProperty("nodename");

	 // Only null becomes "localhost"; an empty string is rejected by the check further down.
	 if ( servername == null ) 
	          servername = "localhost";

         // Get username parm
         username  = info.getProperty("username");
         
         if (username == null || username.length() == 0)
           username = info.getProperty("user");
         
         if (username == null || username.length() == 0)
           username = info.getProperty("user id");
         
         if (username == null || username.length() == 0)
           username = info.getProperty("uid");

         if (username == null)
           username = "?";

         // Get password parm

         password  = info.getProperty("password");

         if (password == null || password.length() == 0)
           password = info.getProperty("pwd");

         if (password == null)
           password = "?";

         // Get rowid parm
         s = info.getProperty("rowid");
         // Unlike the URL path, missing rowid and logging default to "false" here.
         rowid = s==null?"false":s;
         
         // Get logging parm  
         s = info.getProperty("logging");
         logging = s==null?"false":s;
         
         // Get logfile parm
         logfile = info.getProperty("logfile");
         
         // Get directoty or database parm  
         directory = info.getProperty("directory");
         database = info.getProperty("database");
         
         if (database == null || database.length() == 0)
           database = info.getProperty("initial catalog");

         // A database is opened as the URL's DATABASE= opens it.
         if (database != null && database.length() > 0)
           directory = "&" + database;
         
         // Get gateway parm  
         gateway = info.getProperty("gateway");
         
         // Get encryption parm
         encryption = info.getProperty("encryption");

         if (encryption == null || encryption.length() == 0)
            encryption = info.getProperty("encrypt");
            
         // Get debugging parm
         s = info.getProperty("debugging");
         if (s != null && s.equalsIgnoreCase("true")) debugging = true;
     }
     
     // With no logfile given, the log goes to a fixed root path chosen by OS name.
     if (logfile == null) 
       {
         if (System.getProperty("os.name").contains("Windows"))
           logfile = "c:\\recital_jdbc_log.txt";
         else
           logfile = "/recital_jdbc_log.txt";
       }
       
     if (debugging)
     {
	 String java_output_log;         
             
	 if (System.getProperty("os.name").contains("Windows"))
		java_output_log = "c:\\recital_jdbc_debugging.txt";
	 else 
		java_output_log = "/recital_jdbc_debugging.txt";
		  
	 try
	  {
		 // Redirects both stdout and stderr for the whole JVM to the debugging file, which the
		 // first such connection opens and later ones add to; if the file cannot be opened the
		 // error is dropped and output stays as it was.
		 if (debugging_output == null)
		   debugging_output = new PrintStream(new FileOutputStream(java_output_log, true));
		 System.setOut(debugging_output);
		 System.setErr(System.out);
		 System.out.println("Recital JDBC driver started");
		 // Mask passwords before writing the URL to the debugging output
		 System.out.println("url="+o_url.replaceAll("(?i)(PASSWORD|PWD)=[^;]*","$1=****"));
	  }
	 catch (Exception e)
	  {
	  }
      }

    // Do quick sanity check.

    if (servername == null || servername.length() == 0)
      throw new SQLException("A 'Data source' must be specified.");

    // Both URL and Properties paths fall back to "?" for username and password, so these checks
    // only reject empty values.
    if (username == null || username.length() == 0)
      throw new SQLException("A 'Username' must be specified.");

    if (password == null || password.length() == 0)
      throw new SQLException("A 'Password' must be specified.");

    // Initialize our Recital Environment

    this.catalog = directory;
    rsql = new RecitalSQL(null);

    // "(local)" is accepted as another name for the loopback address.
    if (servername.equalsIgnoreCase("(local)"))
	servername="127.0.0.1";
    
    try
    {
      // Order matters: the environment and logging are set up before connect, and SET SQLROWID and
      // the gateway need a live connection.
      rsql.getEnv();

      rsql.setLogging(logging.equalsIgnoreCase("true"),logfile);

      // Passes the URL without its first 13 characters as well as the parsed values.
      rsql.connect(url,servername,directory,username,password,encryption); //Connects to the Recital server
      
      if (rowid != null && rowid.equalsIgnoreCase("true"))
        rsql.execute("SET SQLROWID ON\n");
      
      if (gateway!=null)
	 rsql.connectGateway(gateway);
    }

    catch(RecitalSQLException e)
    {
	// Close the server connection and free the environment, then drop the reference before
	// reporting the error.
      rsql.closeConnection();
      rsql.freeEnv();
      rsql = null;
      // The field is nulled first so the failed connection reports isClosed() true.
      throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
    }
  }

  //******************************************************************************
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
   {
    // The result-set type and concurrency arguments are ignored in every overload here.
    return new RecitalStatement(this,new RecitalSQL(rsql.getKal()));
   }

  //******************************************************************************
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
    return new RecitalStatement(this,new RecitalSQL(rsql.getKal()));
   }

  //******************************************************************************
  public Statement createStatement() throws SQLException
   {
    return new RecitalStatement(this,new RecitalSQL(rsql.getKal()));
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql,String[] columnNames) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql,int[] columnIndexes) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql,int autoGeneratedKeys) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public PreparedStatement prepareStatement(String sql) throws SQLException
   {
    return new RecitalPreparedStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException
   {
    return new RecitalCallableStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency) throws SQLException
   {
    return new RecitalCallableStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public CallableStatement prepareCall(String sql) throws SQLException
   {
    return new RecitalCallableStatement(this,new RecitalSQL(rsql.getKal()),sql);
   }

  //******************************************************************************
  public String nativeSQL(String sql) throws SQLException
   {
    return sql;
   }

  //******************************************************************************
  public void setAutoCommit(boolean b) throws SQLException
   {
    // Setting the current value again does nothing, so no transaction call is made.
    if (autocommit == b)
	return;
    autocommit = b;

    try
     {
      // Turning autocommit on ends the open transaction; turning it off begins one.
      if (autocommit == true)
        {
	     rsql.endTrans();
        }
      else
	{
	 rsql.beginTrans();
	}
     }
    catch(RecitalSQLException e)
     {
      // The server stays in the mode it was in, and so does the flag.
      autocommit = !b;
      throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
     }
   }

  //******************************************************************************
  public boolean getAutoCommit() throws SQLException
   {
    return autocommit;
   }

  //******************************************************************************
  public void commit() throws SQLException
   {
    try
     {
      rsql.commit();
     }
    catch(RecitalSQLException e)
     {
      throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
     }
   }

  //******************************************************************************
  public void rollback() throws SQLException
   {

    try
     {
      rsql.rollback();
     }
    catch(RecitalSQLException e)
     {
      throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
     }
   }

	 //******************************************************************************
	 public void rollback(Savepoint savepoint) throws SQLException
		{
		 try
			{
			 // The savepoint is ignored; this rolls back the whole transaction.
			 rsql.rollback();
			}
		 catch(RecitalSQLException e)
			{
			 throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
			}
		}

  //******************************************************************************
  public void close() throws SQLException
   {
    // After close the field is null; closing again does nothing, and any other later call that
    // uses it throws NullPointerException.
    if (rsql == null)
      return;
    rsql.closeConnection();
    rsql.freeEnv();
    rsql = null;
   }

  //******************************************************************************
  public boolean isClosed() throws SQLException
   {
    if (rsql == null)
	return true;
    else
	return false;
   }

  //******************************************************************************
  public DatabaseMetaData getMetaData() throws SQLException
   {
    return new RecitalDatabaseMetaData(rsql);
   }

  //******************************************************************************
  public void setReadOnly(boolean b) throws SQLException
   {
    try
     {
      rsql.setReadOnly(b);
     }     
    catch(Exception e)
     {
      throw new SQLException("Recital JDBC driver exception: " + e.getMessage());  
     }    
   }

  //******************************************************************************
  public boolean isReadOnly() throws SQLException
   {
    return rsql.getReadOnly();
   }

  //******************************************************************************
  public void setCatalog(String catalog) throws SQLException
   {
    throw new SQLException("RecitalConnection.setCatalog() is not supported.");
   }

  //******************************************************************************
  public String getCatalog() throws SQLException
   {
    return this.catalog;
   }

  //******************************************************************************
  public void setTransactionIsolation(int x) throws SQLException
   {
    String type;

    // Unknown levels are sent as NONE, yet the raw value passed in is still stored and returned by
    // getTransactionIsolation().
    switch (x)
     {
      case TRANSACTION_NONE:
            type = "NONE";
            break;
      case TRANSACTION_READ_UNCOMMITTED:
            type = "READ UNCOMMITTED";
            break;
      case TRANSACTION_READ_COMMITTED:
            type = "READ COMMITTED";
            break;
      case TRANSACTION_REPEATABLE_READ:
            type = "REPEATABLE READ";
            break;      
      case TRANSACTION_SERIALIZABLE:
            type = "SERIALIZABLE";
            break;       
      default:
            type = "NONE";
      }

    try
     {
       rsql.setTrans("SET TRANSACTION ISOLATION LEVEL "+type);
     }
    catch(Exception e)
     {
      throw new SQLException("Recital JDBC driver exception: "+e.getMessage());       
     }
     
    // Set only after the server accepted the statement, so a failure leaves the old level.
    this.isolation = x;
   }

  //******************************************************************************
  public int getTransactionIsolation() throws SQLException
   {
    return this.isolation;
   }

	//******************************************************************************
	/**
	 * Passes the auto-close setting on to the underlying RecitalSQL session.
	 */
	//******************************************************************************
	public void setAutoClose(boolean autoClose) throws SQLException
	{
		try
		{
			rsql.setAutoClose(autoClose);
		}
		catch(Exception e)
		{
			throw new SQLException("Recital JDBC driver exception: "+e.getMessage());
		}
	}

	//******************************************************************************
	/**
	 * Returns the auto-close setting of the underlying RecitalSQL session.
	 */
	//******************************************************************************
	public boolean getAutoClose() throws SQLException
	{
		return rsql.getAutoClose();
	}

	//******************************************************************************
	public SQLWarning getWarnings() throws SQLException
	{
		try
		{
		    // null when the session reports nothing.
		    String warning = rsql.getWarning();
		    return (warning.length() == 0) ? null : new SQLWarning(warning);
	    }
		catch(RecitalSQLException e)
	    {
	     throw new SQLException("Recital JDBC driver exception:\n "+e.getMessage());
	    }
	}

	/**
	 * Does nothing; warnings come from the session on every call to getWarnings().
	 */
	public void clearWarnings() throws SQLException
  {
  } 
   
  //******************************************************************************  
  public void cancel() throws SQLException
   {
     try
      {
        rsql.cancel();
        return;
       }
     catch(RecitalSQLException e)
      {
        throw new SQLException("Recital JDBC driver exception: "+e.getMessage());
      }
   }

  //******************************************************************************
  public void logMessage(String msgident,String msgtext)
   {
    rsql.logMessage(msgident,msgtext);
   }

  //******************************************************************************
  public void setTypeMap(Map map) throws SQLException
   {
    // The message names setCatalog, but the same exception is raised by all of these unsupported
    // methods.
    throw new SQLException("RecitalConnection.setCatalog() is not supported.");
   }

  //******************************************************************************
  public Map getTypeMap() throws SQLException
   {
    throw new SQLException("RecitalConnection.setCatalog() is not supported.");
   }

	//******************************************************************************
	public void setHoldability(int holdability) throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	//******************************************************************************
	public int getHoldability() throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	//******************************************************************************
	public Savepoint setSavepoint() throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	//******************************************************************************
	public Savepoint setSavepoint(String Name) throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	//******************************************************************************
	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	/**< Not supported >** [Constructs an object that implements the Array interface.] @details [Constructs an object that implements the Array interface.]
	 *
	 */
	//*********************************************************************************************************************
	public Array createArrayOf(String typeName,Object[] attributes) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Constructs an object that implements the Blob interface.] @details [Constructs an object that implements the Blob interface.]
	 *
	 */
	//*********************************************************************************************************************
	public Blob createBlob() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Constructs an object that implements the Clob interface.] @details [Constructs an object that implements the Clob interface.]
	 *
	 */
	//*********************************************************************************************************************
	public Clob createClob() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Constructs an object that implements the NClob interface.] @details [Constructs an object that implements the NClob interface.]
	 *
	 */
	//*********************************************************************************************************************
	public NClob createNClob() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Constructs an object that implements the SQLXML interface.] @details [Constructs an object that implements the SQLXML interface.]
	 *
	 */
	//*********************************************************************************************************************
	public SQLXML createSQLXML() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Constructs an object that implements the Struct interface.] @details [Constructs an object that implements the Struct interface.]
	 *
	 */
	//*********************************************************************************************************************
	public Struct createStruct(String typeName,Object[] attributes) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Returns a list containing the name and current value of each client info property supported by the driver.] @details [Returns a list containing the name and current value of each client info property supported by the driver.]
	 *
	 */
	//*********************************************************************************************************************
	public Properties getClientInfo() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Returns the value of the client info property specified by name.] @details [Returns the value of the client info property specified by name.]
	 *
	 */
	//*********************************************************************************************************************
	public String getClientInfo(String name) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Returns true if the connection has not been closed [...].] @details [Returns true if the connection has not been closed [...].]
	 *
	 */
	//*********************************************************************************************************************
	public boolean isValid(int timeout) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	/**< Not supported >** [Sets the value of the client info property specified by name to the value specified by value.] @details [Sets the value of the client info property specified by name to the value specified by value.]
	 *
	 */
	//*********************************************************************************************************************
	public void setClientInfo(String name,String value) throws SQLClientInfoException
  {
  }

	/**< Not supported >** [Sets the value of the connection's client info properties.] @details [Sets the value of the connection's client info properties.]
	 *
	 */
	//*********************************************************************************************************************
	public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
  }

	//*********************************************************************************************************************
	public boolean isWrapperFor(Class<?> iface) throws SQLClientInfoException
  {
    return iface.isInstance(this);
  }

	//*********************************************************************************************************************
	public <T> T unwrap(Class<T> iface) throws SQLClientInfoException
  {
    return iface.isInstance(this) ? iface.cast(this) : null;
  }

	//*********************************************************************************************************************
	public void setSchema(String schema) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	//*********************************************************************************************************************
	public String getSchema() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	//*********************************************************************************************************************
	public void abort(java.util.concurrent.Executor executor) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	//*********************************************************************************************************************
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	//*********************************************************************************************************************
	public int getNetworkTimeout() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
  }

	}
