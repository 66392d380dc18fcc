/*
 * Holds the parsed reply of an HSM call; FMRespMsg's constructor splits the raw reply bytes into
 * FMParam values, each a plain byte array. The reply is read from offset 1: a 2-byte hsmIndex at
 * offsets 1 and 2, then parameters from offset 3 until responseLen. Both nested types are
 * Serializable, and their accessors are private, so they are read only from within FMProtocol.
 */
package com.galtenex.vccard.algorithm;

import java.io.Serializable;
import java.util.ArrayList;

public final class FMProtocol {

    public static class FMParam
            implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private byte[] data;

        /**
         * paramId is not stored; the data is the string's bytes in the platform's default charset.
         */
        private FMParam(int paramId, String strData) {
            this(strData.getBytes());
        }

        public FMParam(byte[] bData) {
            this.data = bData;
        }

        /**
         * The value is written into two bytes by FMProtocolUtils.writeNumber.
         */
        private FMParam(int value) {
            this.data = new byte[2];
            FMProtocolUtils.writeNumber(this.data, value, this.data.length);
        }
    }

    public static class FMRespMsg
            implements Serializable {
        private static final long serialVersionUID = 1L;
        private int hsmIndex;
        private FMParam[] params;
        private int respCode = 84;

        /**
         * When responseLen is zero or less, nothing is read: params stays the empty array and
         * hsmIndex stays 0. Worked example: responseLen 9 with a length field of 2 reads hsmIndex
         * from bytes 1-2, id from 3-4, length from 5-6 and data from 7-8, then i is 9 and the loop
         * ends with one parameter.
         */
        private FMRespMsg(int respCode, byte[] data, int responseLen) throws Exception {
            this.params = new FMParam[0];
            this.respCode = respCode;
            ArrayList list = new ArrayList();
            if (responseLen > 0) {
                this.hsmIndex = FMProtocolUtils.readUInt16(data, 1);
                System.out.println(FMProtocolUtils.TAG + "   hsmIndex=?hsmIndex rv=0x" + Integer.toHexString(this.hsmIndex) + "(" + this.hsmIndex + ") pRecvLen: " + responseLen);

                // Counts every parameter whose id and length are both zero or less, across the
                // whole reply rather than in a row; the sixth such parameter makes the constructor
                // throw.
                int invalidCount = 0;
                // Each parameter is encoded as a 2-byte id, a 2-byte length and the data bytes
                for (int i = 3; i < responseLen; ) {
                    int paramId = FMProtocolUtils.readUInt16(data, i);
                    // A negative read stops parsing and keeps the parameters already collected.
                    if (paramId < 0) break;
                    i += 2;
                    int paramLen = FMProtocolUtils.readUInt16(data, i);
                    if (paramLen < 0) break;
                    i += 2;
                    System.out.println(FMProtocolUtils.TAG + "    parm id=0x" + Integer.toHexString(paramId) + " len=" + paramLen);
                    if ((paramId <= 0) && (paramLen <= 0)) {
                        invalidCount++;
                    }
                    if (invalidCount > 5) {
                        throw new Exception("Number of corrupted/invalid params exceeded: " + invalidCount);
                    }

                    // Worked example: responseLen 10, i 7 and paramLen 4 give 11 > 10, so the
                    // constructor throws before arraycopy can read past the reply.
                    byte[] paramData = new byte[paramLen];
                    if (i + paramLen > responseLen) {
                        String message = "response buffer truncated: i=" + i + " + len=" + paramLen + " > responseLen=" + responseLen;
                        System.out.println(FMProtocolUtils.TAG + "  " + message);
                        throw new Exception(message);

                    }
                    System.arraycopy(data, i, paramData, 0, paramLen);
                    list.add(new FMParam(paramData));
                    i += paramLen;
                }
                // The sized array makes toArray return FMParam[] so the cast holds.
                this.params = ((FMParam[]) list.toArray(new FMParam[list.size()]));
            }
        }

        private int getHsmIndex() {
            return this.hsmIndex;
        }

        private FMParam getParam(int i) {
            return this.params[i];
        }

        private FMParam[] getParams() {
            return this.params;
        }

        private int getParamCount() {
            return this.params.length;
        }

        private int getRespCode() {
            return this.respCode;
        }
    }
}
