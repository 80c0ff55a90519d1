/*
 * Parses a raw BLE scan record as two length-prefixed fields. The first is a service-id field: its
 * type byte must be 3 or 7, and its payload must be 2 or 16 bytes. The second is a manufacturer
 * field: its type byte must be -1, and its payload splits into a two-byte id and the remaining
 * data. The constructor does all the parsing through readLength and readAllowedByte and throws
 * ProximityException on any violation, so a constructed instance has both fields set.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.Arrays;

public final class AdvertisementData {
    /**
     * A type byte outside this list fails with the NON_QC error, not INVALID.
     */
    private static final byte[] allowedFlags = new byte[]{3, 7};
    private static final byte[] allowedMarkers = new byte[]{-1};

    private byte[] serviceId;
    private ManufacturerData manufacturerData;

    public AdvertisementData(byte[] scanRecord) {
        if (scanRecord != null && scanRecord.length != 0) {
            byte pos = 0;
            byte flagsSize = readLength(scanRecord, pos++);
            readAllowedByte(scanRecord, pos++, allowedFlags);
            // Type and size are checked separately, and the type check runs first, so a wrong type
            // byte is reported before a wrong size.
            if (flagsSize != 2 && flagsSize != 16) {
                throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_NON_QC);
            } else {
                // Example: record 3,3,a,b,10,-1,... gives flagsSize 2, serviceId {a,b} and pos 4,
                // then mdSize 9 with manufacturer bytes 6 to 14.
                this.serviceId = Arrays.copyOfRange(scanRecord, pos, pos + flagsSize);
                pos = (byte) (pos + flagsSize);
                byte mdSize = readLength(scanRecord, pos++);
                readAllowedByte(scanRecord, pos++, allowedMarkers);
                // The manufacturer id below needs two payload bytes; exactly two leaves data
                // empty.
                if (mdSize < 2) {
                    throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
                } else {
                    this.manufacturerData = new ManufacturerData();
                    // rawData spans the whole payload, id included, and the next two calls split
                    // that same range.
                    this.manufacturerData.setRawData(Arrays.copyOfRange(scanRecord, pos, pos + mdSize));
                    this.manufacturerData.setManufacturerId(Arrays.copyOfRange(scanRecord, pos, pos + 2));
                    this.manufacturerData.setData(Arrays.copyOfRange(scanRecord, pos + 2, pos + mdSize));
                }
            }
        } else {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }
    }

    /**
     * Returns the length byte at pos minus one, which is the payload size without the type byte
     * that follows it. The field must fit, so length 10 at pos 4 needs a record of at least 15
     * bytes and returns 9.
     */
    private static byte readLength(byte[] scanRecord, byte pos) {
        byte length = 0;
        if (scanRecord != null && pos < scanRecord.length && pos >= 0) {
            length = (byte) (scanRecord[pos] & 255);
            if (scanRecord.length <= pos + length) {
                throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
            } else {
                --length;
                return length;
            }
        } else {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }
    }

    /**
     * An in-range byte that is not in allowedBytes throws NON_QC, and an out-of-range pos throws
     * INVALID.
     */
    private static byte readAllowedByte(byte[] scanRecord, byte pos, byte[] allowedBytes) {
        byte value;
        if (scanRecord != null && pos < scanRecord.length && pos >= 0) {
            value = (byte) (scanRecord[pos] & 255);
            byte[] candidates = allowedBytes;
            int candidateCount = allowedBytes.length;

            for (int index = 0; index < candidateCount; ++index) {
                byte b = candidates[index];
                if (value == b) {
                    return value;
                }
            }

            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_NON_QC);
        } else {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }
    }

    public final byte[] getServiceId() {
        return this.serviceId;
    }

    public final ManufacturerData getManufacturerData() {
        return this.manufacturerData;
    }

    @Override
    public final String toString() {
        String serviceIdString = BasicAuthHttpClient.toHex(this.serviceId);
        return String.format("AdvertisementData:[serviceId:%s], [manufacturerSpecificData: %s", new Object[]{serviceIdString, this.manufacturerData.toString()});
    }
}
