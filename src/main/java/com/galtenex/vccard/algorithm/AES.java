package com.galtenex.vccard.algorithm;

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
        try {
            b = new byte[paramInputStream.available() - key.length];
        } catch (NegativeArraySizeException exception) {
            throw exception;
        } catch (IOException ioexception) {
            throw ioexception;
        }

        byte c[] = new byte[b.length];
        paramInputStream.read(key, 0, key.length);
        paramInputStream.read(b, 0, b.length);

        BlockCipher2 engine = new AesEngine();
        engine.init(false, new KeyHolder(key));

        for (int i = 0; i < b.length; i += 16)
            engine.processBlock(b, i, c, i);

        return c;
    }
}
