package Recital.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

//Recital JDBC Driver Loading and Instantiation
public class RecitalDriver implements Driver
{
    private  final ThreadLocal<RecitalConnection> conn = new ThreadLocal<RecitalConnection>();

    static {
        try  {
            // Registering in the static block means loading this class is enough for DriverManager
            // to find it; if registration fails, class initialization fails with a
            // RuntimeException.
            DriverManager.registerDriver(new RecitalDriver());
        } catch (SQLException E) {
            throw new RuntimeException("Can't register driver!");
        }
    }

    
    //Constructor
    public RecitalDriver() throws SQLException 
    {
           // The connection is only set by connect().
    }
    
    //Connect
    @Override
    public  Connection connect (String url, Properties info)
    throws SQLException
    {
        // URLs too short to carry the "Recital" subprotocol are not ours
        if (url.length() < 12)
        {
           // Returning null rather than throwing tells DriverManager that this URL belongs to
           // another driver.
           return null;
        }
        // Characters 5 to 11, e.g. "jdbc:recital:x" gives "recital", matched case-insensitively.
        // The first five characters are skipped, not compared.
        String subprotocol = url.substring(5,12);
        if (!subprotocol.equalsIgnoreCase("Recital")) 
        {
           return null;
        }
        // Each call replaces the calling thread's conn, so logMessage writes to the connection that
        // this thread opened last.
        conn.set(new RecitalConnection (url, this, info));
        return conn.get();
    }

    
    //Accept a URL
    @Override
    public boolean acceptsURL(String url) throws SQLException
    {
        // Same test as connect(); keep both in step. A null url throws NullPointerException.
        if (url.length() < 12)
        {
           return false;
        }
        String subprotocol = url.substring(5,12);
        if (!subprotocol.equalsIgnoreCase("Recital")) 
        {
           return false;
        }
        return true;
    }
    
    //getPropertyInfo
    @Override
    public DriverPropertyInfo[]  getPropertyInfo(String url, Properties info)
    throws SQLException
    {
        // Always the same four required properties with no current value, whatever url and info
        // hold.
        DriverPropertyInfo[] drvinfo = new DriverPropertyInfo[4];
        drvinfo[0] = new DriverPropertyInfo ("servername", null);
        drvinfo[0].required = true;
        drvinfo[0].description = "The name of the remote server";
        drvinfo[1] = new DriverPropertyInfo ("directory", null);
        drvinfo[1].required = true;
        drvinfo[1].description = "The remote directory name on the server";
        drvinfo[2] = new DriverPropertyInfo ("username", null);
        drvinfo[2].required = true;
        drvinfo[2].description = "The login name on the server";
        drvinfo[3] = new DriverPropertyInfo ("password", null);
        drvinfo[3].required = true;
        drvinfo[3].description = "The login password on the server";
        return drvinfo;
    }
    
    //Get major version
    @Override
    public int getMajorVersion()
    {
        return 2;
    }
    
    //Get minor version
    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    public void logMessage(String msgident, String msgtext) 
    {
        // Throws NullPointerException if connect() has not yet returned a connection to this thread.
        conn.get().logMessage(msgident, msgtext);
    }
    
    //jdbcCompliant
    @Override
    public boolean jdbcCompliant()
    {
        return true;
    }

    //getParentLogger
    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        throw new java.sql.SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }
}
