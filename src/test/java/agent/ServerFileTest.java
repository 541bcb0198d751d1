/*
 * Tests the agent's file calls on the server: text and binary files are written, read back in
 * pieces and sought within, and names that are missing or lie outside the current folder give -1.
 * It also tests that openDatabase moves the folder that new files go into. Each test connects
 * through TestAgent.connected and disconnects at its end.
 */
package agent;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class ServerFileTest
{
    @Test
    void textFilesAreWrittenAndReadBack() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        int handle = agent.createTextFile("sf_notes.txt");
        assertTrue(handle > 0);
        agent.writeLine(handle, "line one");
        agent.writeTextFile(handle, "line two\nline three\n");
        assertEquals(0, agent.closeTextFile(handle));

        handle = agent.openTextFile("sf_notes.txt", "READ");
        assertEquals("line one", agent.readLine(handle));
        // Five characters come from the second line, leaving "two" for the next readLine, so text
        // reads and line reads share one file position.
        assertEquals("line ", agent.readTextFile(handle, 5));
        assertEquals("two", agent.readLine(handle));
        assertEquals("line three", agent.readLine(handle));
        // Past the last line, readLine gives null and raises the error flag.
        assertNull(agent.readLine(handle));
        assertTrue(agent.getErr());
        agent.closeTextFile(handle);
        agent.disconnect();
    }

    @Test
    void openingAFileThatIsNotThereOrOutsideTheFolderFails() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        assertEquals(-1, agent.openTextFile("sf_missing.txt", "READ"));
        assertEquals("Couldn't open the file: sf_missing.txt", agent.getErrMessage());
        // A name that climbs out of the folder with .. is refused in the same way as a missing
        // file.
        assertEquals(-1, agent.createTextFile("../sf_outside.txt"));
        assertEquals(-1, agent.openBinaryFile("sf_missing.bin", "READ"));
        agent.disconnect();
    }

    @Test
    void openDatabaseMakesAFolderOfTheServerTheDefault() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        // DEFAULT() is answered as the folder path with a separator appended; Path.of drops that
        // trailing separator, so the value can later be compared with a path built by resolve.
        Path root = Path.of(agent.evaluateCharacter("DEFAULT()").trim());
        assertEquals(-1, agent.openDatabase("sf_no_such_dir"));
        assertTrue(agent.getErr());
        assertEquals(-1, agent.openDatabase(".."));
        // openDatabase refuses a folder that does not exist, so this folder is made on disk first.
        Files.createDirectories(root.resolve("sf_sub"));
        assertEquals(0, agent.openDatabase("sf_sub"));
        assertFalse(agent.getErr());
        assertEquals(root.resolve("sf_sub"), Path.of(agent.evaluateCharacter("DEFAULT()").trim()));

        int handle = agent.createTextFile("sf_in_sub.txt");
        agent.writeLine(handle, "in the folder");
        agent.closeTextFile(handle);
        assertTrue(Files.exists(root.resolve("sf_sub").resolve("sf_in_sub.txt")));
        assertArrayEquals(new String[] {"sf_in_sub.txt"}, agent.getFileList("sf_in_sub*"));
        agent.disconnect();
    }

    @Test
    void binaryFilesKeepZeroAndHighBytes() throws Exception
    {
        TestAgent agent = TestAgent.connected();
        byte[] data = {0, 1, (byte) 0xff, (byte) 0x80, 65, 0};
        int handle = agent.createBinaryFile("sf_data.bin");
        agent.writeBinaryFile(handle, data, data.length);
        agent.closeBinaryFile(handle);

        handle = agent.openBinaryFile("sf_data.bin", "READ");
        byte[] read = new byte[10];
        // Ten bytes are asked for but the file holds six, so the count is the file's length, and
        // the zero bytes inside and at the end come back too.
        assertEquals(6, agent.readBinaryFile(handle, read, 10));
        assertArrayEquals(data, Arrays.copyOf(read, 6));
        // After seeking to offset 2, four bytes remain and the first is 0xff; one more read at the
        // end gives 0.
        agent.lseekBinaryFile(handle, 2);
        assertEquals(4, agent.readBinaryFile(handle, read, 10));
        assertEquals((byte) 0xff, read[0]);
        assertEquals(0, agent.readBinaryFile(handle, read, 10));
        agent.closeBinaryFile(handle);

        byte[] big = new byte[600];
        Arrays.fill(big, (byte) 0x7f);
        handle = agent.createBinaryFile("sf_big.bin");
        agent.writeBinaryFile(handle, big, big.length);
        agent.closeBinaryFile(handle);
        handle = agent.openBinaryFile("sf_big.bin", "READ");
        byte[] back = new byte[600];
        assertEquals(600, agent.readBinaryFile(handle, back, 600), "more than 512 bytes in one read");
        assertArrayEquals(big, back);
        agent.closeBinaryFile(handle);
        agent.disconnect();
    }
}
