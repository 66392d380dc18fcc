package com.galtenex.vccard.algorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class AES {

    public AES() {
    }

    /**
     * Reads a 16-byte key from the head of the stream and decrypts the rest of it block by block.
     */
    @SneakyThrows
    public static byte[] decode(InputStream paramInputStream) {

        byte key[] = new byte[16];
        byte b[];
        // available() and read() may give less than the whole stream: read it to its end first
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try {
            byte chunk[] = new byte[4096];
            for (int n; (n = paramInputStream.read(chunk)) != -1;)
                all.write(chunk, 0, n);
            b = new byte[all.size() - key.length];
        } catch (NegativeArraySizeException exception) {
            throw exception;
        } catch (IOException ioexception) {
            throw ioexception;
        }

        byte c[] = new byte[b.length];
        System.arraycopy(all.toByteArray(), 0, key, 0, key.length);
        System.arraycopy(all.toByteArray(), key.length, b, 0, b.length);

        BlockCipher2 engine = new AesEngine();
        engine.init(false, new KeyHolder(key));

        for (int i = 0; i < b.length; i += 16)
            engine.processBlock(b, i, c, i);

        return c;
    }
}
