/*
 * Checks ResourceInputStream over a temporary file. A single-byte read returns the byte unsigned
 * and returns -1 at the end. An array read after available() fills from index 0. reset() rewinds
 * to the first byte.
 */
package cn.talvizo.jxb.mind.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResourceInputStreamTest {

    /** A file of these bytes, opened as the engine opens its resources (its library loaded). */
    private static ResourceInputStream open(byte... data) throws Exception {
        // Loading the Engine class first runs its static initialisation, which loads the library
        // the stream depends on.
        Class.forName(Engine.class.getName());
        File file = File.createTempFile("resource", null);
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return new ResourceInputStream(file.getPath(), 0);
    }

    @Test
    public void theByteReadEndsWithMinusOne() throws Exception {
        ResourceInputStream in = open((byte) 200);
        // The byte 200 is stored as -56 in Java but comes back as 200; read() returns it unsigned,
        // so -1 only ever means end of stream.
        assertEquals(200, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void anArrayReadAfterAvailableFillsTheArrayFromItsStart() throws Exception {
        ResourceInputStream in = open((byte) 1, (byte) 2, (byte) 3);
        in.read();
        assertEquals(2, in.available());
        byte[] rest = new byte[2];
        assertEquals(2, in.read(rest));
        assertArrayEquals(new byte[]{2, 3}, rest);
    }

    @Test
    public void resetGoesBackToTheStart() throws Exception {
        ResourceInputStream in = open((byte) 1, (byte) 2);
        in.read(new byte[2]);
        // Both bytes were consumed and no mark was set, yet reset() still returns to the first
        // byte.
        in.reset();
        assertEquals(1, in.read());
    }
}
