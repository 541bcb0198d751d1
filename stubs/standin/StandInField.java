/*
 * Stand-in server (tests and tries only): a binary field of the current record of a work area,
 * opened for reading or writing. What is written goes into the row's column (a BLOB, or a CLOB
 * as text) when the field is closed.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;

final class StandInField
{
    private final StandInWorkarea wa;
    private final int index;
    final int column;
    private final boolean writing;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int pos = 0;

    StandInField(StandInWorkarea wa, String name, boolean writing)
    {
        String field = name.substring(name.indexOf('.') + 1).trim().toUpperCase(Locale.ROOT);
        int found = -1;
        if (wa != null && wa.table.length() > 0 && wa.pos >= 0 && wa.pos < wa.rows.size())
            for (int i = 0; i < wa.columns.size(); i++)
                if (wa.columns.get(i).name.equals(field))
                    found = i;
        this.wa = wa;
        this.index = (wa == null) ? -1 : wa.pos;
        this.column = found;
        this.writing = writing;
        if (found >= 0 && !writing)
            data.writeBytes(bytes(wa.rows.get(index)[found]));
    }

    private static byte[] bytes(Object value)
    {
        if (value instanceof byte[])
            return (byte[]) value;
        return (value == null) ? new byte[0] : value.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Writes at the position, over what is there or beyond it.
     */
    void write(byte[] b)
    {
        byte[] old = data.toByteArray();
        byte[] all = java.util.Arrays.copyOf(old, Math.max(old.length, pos + b.length));
        System.arraycopy(b, 0, all, pos, b.length);
        data = new ByteArrayOutputStream();
        data.writeBytes(all);
        pos += b.length;
    }

    void close(Connection connection) throws SQLException
    {
        if (!writing)
            return;
        StandInWorkarea.Column c = wa.columns.get(column);
        Object value = (c.type == 'G') ? data.toByteArray() : new String(data.toByteArray(), StandardCharsets.ISO_8859_1);
        try (PreparedStatement ps = connection.prepareStatement("UPDATE " + wa.table + " SET \"" + c.name + "\" = ? WHERE _ROWID_ = ?"))
        {
            ps.setObject(1, value);
            ps.setLong(2, wa.rowids.get(index));
            ps.executeUpdate();
        }
        wa.rows.get(index)[column] = value;
        StandInServer.touch(wa.table, false);
    }
}
