/*
 * Checked error type raised by RecitalSQL calls, which the metadata wrapper rethrows as
 * SQLException.
 */
package Recital.sql;

//Recital JDBC Class Error Handling
public class RecitalSQLException extends Exception 
{
    static final long serialVersionUID = -3387516993124229948L;

    public RecitalSQLException()
    {
        super ();
    }

    public RecitalSQLException(String s)
    {
        super (s);
    }
}
