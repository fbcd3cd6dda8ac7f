package com.callalin.pub.bar.jni;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies a binary diff (".xd3", VCDIFF as xdelta3 writes it, RFC 3284) to the installed file.
 */
public class NXPatcherXDelta3Patch {

    /**
     * Decodes the delta against the source file and writes the result to the output file.
     *
     * @return 0 on success, -1 if a file cannot be read or written or the delta does not apply.
     */
    public static int xdelta3Decode(String sourcePath, String deltaPath, String outputPath) {
        // Opening the output truncates any file already there. The output path must therefore
        // differ from sourcePath, which is read only after this point.
        try (OutputStream out = new FileOutputStream(outputPath)) {
            // Source and delta are read whole into memory, so peak use is at least their two sizes
            // together.
            VCDiffDecoderBuilder.builder().buildSimple().decode(readAll(sourcePath), readAll(deltaPath), out);
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The resources are closed before this runs. The truncated output can be deleted, so
            // no partial file is left behind.
            new File(outputPath).delete();
            return -1;
        }
    }

    private static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A whole file must fit in one byte array, so anything past about 2 GiB cannot be
            // read.
            byte[] buffer = new byte[16384];
            // read gives -1 at end of file. With a non-empty buffer it never gives 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
