package com.galtenex.vccard.algorithm;

import java.io.Serializable;

public class FMProtocol$FMParam
        implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private byte[] data;

    private FMProtocol$FMParam(int paramId, String strData) {
        this(strData.getBytes());
    }

    public FMProtocol$FMParam(byte[] bData) {
        this.data = bData;
    }

    private FMProtocol$FMParam(int value) {
        this.data = new byte[2];
        FMProtocolUtils.writeNumber(this.data, value, this.data.length);
    }
}
