/*
 * Round-trips a repetitive JSON-lines payload through ZstdUtils as byte arrays, through a stream
 * decode and through files, and checks that testing mode skips compression.
 */
package com.galravex.lib.network.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galravex.lib.constant.SDKConstant;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class ZstdUtilsTest {
    /**
     * Two hundred copies of the same line compress well, which is what lets the test require
     * output under a tenth of the input size.
     */
    private final byte[] data = "{\"event\":\"login\",\"uid\":42}\n".repeat(200).getBytes(StandardCharsets.UTF_8);
    private final ZstdUtils zstd = ZstdUtils.INSTANCE;

    @Test
    public void bytesStreamAndFileRoundTrip() throws Exception {
        byte[] packed = zstd.compress(data);
        assertTrue(packed.length < data.length / 10);
        assertArrayEquals(data, zstd.decompress(packed));
        assertArrayEquals(data, zstd.decompressStream(packed));

        File in = File.createTempFile("log", ".txt");
        File out = File.createTempFile("log", ".zst");
        File back = File.createTempFile("log", ".back");
        Files.write(in.toPath(), data);
        zstd.compressFile(in, out, 3);
        assertTrue(out.length() < data.length / 10);
        zstd.decompressFile(out, back);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void testingModeReturnsTheBytesAsTheyWere() {
        SDKConstant.INSTANCE.setTESTING(true);
        try {
            // assertSame requires the very same array back, not an equal copy.
            assertSame(data, zstd.compress(data));
        } finally {
            // TESTING is a flag on a shared singleton, so it is reset in finally to keep other
            // tests unaffected.
            SDKConstant.INSTANCE.setTESTING(false);
        }
    }
}
