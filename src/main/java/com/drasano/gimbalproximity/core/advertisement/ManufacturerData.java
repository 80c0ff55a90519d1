/*
 * Holds the manufacturer field that AdvertisementData splits out: the two-byte id, the bytes after
 * it, and rawData, which covers both.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

public final class ManufacturerData {
    /**
     * Set by AdvertisementData but read back only through toString, which prints it as hex.
     */
    private byte[] manufacturerId;
    private byte[] data;
    private byte[] rawData;

    public final void setManufacturerId(byte[] manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getRawData() {
        return this.rawData;
    }

    public final void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public final String toString() {
        String manufacturerIdHex = BasicAuthHttpClient.toHex(this.manufacturerId);
        String dataHex = BasicAuthHttpClient.toHex(this.data);
        return String.format("ManufacturerSpecificData: [id:%s], [data:%s]", new Object[]{manufacturerIdHex, dataHex});
    }
}
