/*
 * Stand-in for the Recital database server, for tests and tries only: a plain server that lets
 * the client library run. It listens on port 8001 of this machine, speaks the client's packet
 * protocol through RecitalServerInterface's own packet methods, and does the real work in an
 * in-memory H2 database. It is not the real server and holds none of its logic.
 *
 * Settings (system properties):
 *   standin.user      the user name it accepts      (default "recital")
 *   standin.password  the password it accepts       (default "recital")
 *   standin.dir       the folder of its files       (default "<java.io.tmpdir>/standin")
 */
package standin;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StandInServer
{
    public static final int PORT = 8001;
    public static final String DATABASE_URL = "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";

    private static ServerSocket listener;

    /** When each table was created and last changed through the stand-in ("DATECREATED:T", "LASTMODIFIED:T"). */
    static final java.util.Map<String, java.util.Date> tableDates = new java.util.concurrent.ConcurrentHashMap<>();

    /** Records locked by a session, and records marked as deleted, as "TABLE:rowid". */
    static final java.util.Map<String, StandInSession> locks = new java.util.concurrent.ConcurrentHashMap<>();
    static final java.util.Set<String> deleted = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static void touch(String table, boolean created)
    {
        java.util.Date now = new java.util.Date();
        if (created)
            tableDates.put("DATECREATED:" + table.toUpperCase(), now);
        tableDates.put("LASTMODIFIED:" + table.toUpperCase(), now);
    }

    static String user()
    {
        return System.getProperty("standin.user", "recital");
    }

    static String password()
    {
        return System.getProperty("standin.password", "recital");
    }

    static File folder()
    {
        File dir = new File(System.getProperty("standin.dir", new File(System.getProperty("java.io.tmpdir"), "standin").getPath()));
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts the listener once in this JVM; a second call does nothing.
     */
    public static synchronized void start() throws Exception
    {
        if (listener != null)
            return;
        // the database lives as long as the JVM; its dictionary is made once
        StandInDictionary.install(java.sql.DriverManager.getConnection(DATABASE_URL));
        listener = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(() -> {
            while (true)
            {
                try
                {
                    Socket socket = listener.accept();
                    Thread session = new Thread(new StandInSession(socket), "standin-session");
                    session.setDaemon(true);
                    session.start();
                }
                catch (Exception e)
                {
                    return;
                }
            }
        }, "standin-listener");
        accepter.setDaemon(true);
        accepter.start();
    }

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("Stand-in server listening on localhost:" + PORT + ", files in " + folder());
        Thread.currentThread().join();
    }
}
