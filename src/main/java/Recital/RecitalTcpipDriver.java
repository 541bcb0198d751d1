package Recital;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class RecitalTcpipDriver {
    private Socket skt;

    private InputStream in;
    private OutputStream out;
/*
 * Message describing the last failure.
 */
    public  String errmsg;

    private RecitalServerInterface rsi;

    private int port;
    /**
     * The base port, where open connects first.
     */
    final     int DB_RSIBASE              = 8001;
    final     int DB_RETRIES              = 30;
    final     int DB_TIMEOUT              = 1;
    final     int IPPORT_FTP              = 21;

    RecitalTcpipDriver(RecitalServerInterface thisrsi) {
        skt    = null;
        errmsg = "";
        rsi    = thisrsi;
    }

    /**
     * Reports only that a TCP connection could be made; the socket is closed straight away.
     */
    public static final boolean checkConnect(String nodename,int port) {
        Socket skt;
        InetAddress ia = null;

        try {
            ia = InetAddress.getByName(nodename);
        } catch (UnknownHostException uhe) {
            return(false);
        } catch (Exception uhe) {
            return(false);
      }

        try {
            skt = new Socket(ia, port);
        } catch (Exception uhe) {
            return(false);
        }

        try {
            skt.close();
        }
        catch (Exception uhe_2) {
        }

        return(true);
    }

    /*
     * Connects to the base port, sends the server name and, if the reply
     * names another port, reconnects to that port.
     */

    public final int open(String servername, String nodename, String username, String password) 
        {
        final byte[] buf = new byte[512+1];
        int len;

        try {
            skt = new Socket(nodename,DB_RSIBASE);
        } catch (UnknownHostException uhe) {
            errmsg = "Host '" + nodename + "' not found on the network";
            return(-1);
        } catch (Exception ioe) {
            errmsg = "Remote server not responding";
            return(-1);
        }

        try {
            out = skt.getOutputStream();
            in = skt.getInputStream();
        } catch (Exception ioe) {
            errmsg = "The server dropped the connection";
            try {
                skt.close();
            } catch (Exception ioe1) {
            }
            return (-1);
        }

        servername.getBytes(0,servername.length(),buf,0);
        buf[servername.length()] = 0x00;
        
        try {
            // The server name is sent without its NUL, since exactly servername.length() bytes are
            // written.
            out.write(buf, 0,servername.length());
            out.flush();
        } catch (Exception ioe) {
            errmsg = "The server dropped the connection";
            try {
                skt.close();
            } catch (Exception ioe1) {
            }
            return (-1);
        }

        try {
            // Up to 10 bytes of reply are read in one call and taken as a decimal port number; the
            // reply has no end mark, so a reply split across reads can't be told from a short one.
            len = in.read(buf,0,10);
        } catch (Exception ioe) {
            errmsg = "The server dropped the connection";
            try {
                skt.close();
            } catch (Exception ioe1) {
            }
            return (-1);
        }

        if (len <= 0) {
            errmsg = "The server dropped the connection";
            close();
            return (-1);
        }
            
        buf[len] = 0;
        try {
            // White space and NULs around the number are dropped; any other non-digit fails.
            port = atoi(new String(buf,0,0,len).trim());
        } catch (NumberFormatException nfe) {
            errmsg = "The server dropped the connection";
            close();
            return (-1);
        }
        
        // Any reply other than the base port means the server handed out a dedicated port, so the
        // session moves to a new socket on that port.
        if (port != DB_RSIBASE) {
            try {
                skt.close();
            } catch (Exception ioe) {
                errmsg = "The server dropped the connection";
                return (-1);
            }
            try {
                skt = new Socket(nodename,port);
                skt.setTcpNoDelay(true);
            } catch (Exception ioe) {
                errmsg = "The server dropped the connection";
                return (-1);
            }
            try {
                out = skt.getOutputStream();
                in = skt.getInputStream();
            } catch (Exception ioe) {
                errmsg = "The server dropped the connection";
                try {
                    skt.close();
                } catch (Exception ioe1) {
                }
                return (-1);
            }
        }

        // Failure to disable Nagle's algorithm is ignored
        try { 
            skt.setTcpNoDelay(true); 
        } catch (Exception ignore) {
        }

        return(1);
    }

    public final void close() {
        if (skt == null)
            return;
        try {
            skt.close();
        } catch (Exception ioe) {
        }
        skt = null;
    }

    public final int read(byte[] pkt, int maxsize) {
        int rc, len, pkt_len, pos;
        rc = -1;
        len = 8;
        pos = 0;
/*
 * Read the 8-byte packet header first.
 */
        while (pos < 8) 
          {
          try 
            {
            rc = in.read(pkt, pos, len-pos);
            }
          catch (InterruptedIOException ioe) 
            {
            // A timed-out read is retried with no limit on the number of tries.
            continue;
            }
          catch (Exception iox) 
            {
            errmsg = "Network read failure";
            return -1;
            }
          // At end of stream inside the header, 0 or -1 is returned.
          if (rc <= 0) 
            return(rc);
          pos += rc;
          }

        /*
         * Okay now read the rest of the packet, quitting out when you have read
         * as much as I was told to read and no more
         */

        len = 8;
        // The total length comes from the header and includes these 8 bytes. It is checked against
        // maxsize and the array before the body is read.
        pkt_len = rsi.getpkt_len(pkt);

        if (pkt_len < 0 || pkt_len > maxsize || pkt_len > pkt.length)
          {
          errmsg = "Network read failure";
          return(-1);
          }

        while (len < pkt_len) 
          {
          try 
            {
            rc = in.read(pkt, len, pkt_len-len);
            }
          catch (InterruptedIOException ioe) 
            {
            continue;
            }
          catch (Exception iox) 
            {
            errmsg = "Network read failure";
            return(-1);
            }
          if (rc <= 0) 
            return(len);
          len += rc;
          }
        return(len);
        }

    /* 
     * Sends the whole packet; its length is taken from the packet header.
     */

    public final int write(byte[] pkt, int size) {
        // The size parameter is ignored; the header decides how many bytes are sent.
        int pkt_len = rsi.getpkt_len(pkt);
        try {
            out.write(pkt, 0, pkt_len);
            out.flush();
        } catch (Exception ioe) {
            errmsg = "Network write failure";
            return(-1);
        }
        return(pkt_len);
    }

    public static final int atoi(String buf) {
        // Unlike RecitalMinLibrary.atoi, this throws NumberFormatException on non-numeric input.
        return(Integer.parseInt(buf)); 
    }

    public static final int atoi(byte[] buf) {
        return(atoi(new String(buf,0,0,strlen(buf))));
    }

    private static int strlen(byte[] buf) {
        int i;
        for (i=0; buf[i] != 0; i++) { }
        return(i);
    }
}
