/*
 * Tests Utils.CopyStream: 3,000 random bytes must come out unchanged, and an IOException from the
 * source must surface as a RuntimeException.
 */
package com.sytetor.allvid.easyvideodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void copyStreamCopiesEveryBytePastItsBuffer() {
        byte[] data = new byte[3000];
        // The fixed seed 7 gives the same data on every run.
        new Random(7).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void copyStreamReportsAReadError() {
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("stream broken");
            }
        };
        assertThrows(RuntimeException.class, () -> Utils.CopyStream(broken, new ByteArrayOutputStream()));
    }
}
