package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Stand-in for Minecraft's OggAudioStream: reads the whole stream and checks that it is an Ogg
 * file. Nothing is decoded or played.
 */
public class class_4228 implements class_4234 {
    public String origin = "supplied stream";
    private final int length;
    private final long crc;

    public class_4228(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        in.close();
        if (data.length < 4 || data[0] != 'O' || data[1] != 'g' || data[2] != 'g' || data[3] != 'S') {
            throw new IOException("Not an Ogg stream");
        }
        CRC32 sum = new CRC32();
        sum.update(data);
        this.length = data.length;
        this.crc = sum.getValue();
    }

    @Override
    public String describe() {
        return "from=" + origin.replace(' ', '_') + " bytes=" + length + " crc=" + Long.toHexString(crc);
    }

    @Override
    public void close() {
    }
}
