/*
 * Mutable holder for one sighting's fields, with value equality. Getters and setters just read and
 * write the fields; equals and hashCode use thirteen of them and leave out packetFormat,
 * gen4PacketVersion and gen4MaskedData, so two objects differing only in those three are equal and
 * hash alike.
 */
package com.drasano.gimbalproximity.core.sighting;

import java.util.Date;

public class SightingInternal {
    private String payload;
    /**
     * Primitive, so it defaults to 0 rather than null and is compared with == in equals.
     */
    private int rssi;
    private Date date;
    private String serviceId;
    private String timezone;
    /**
     * Location values are held as text, so equality is string equality: "1.0" and "1.00" differ.
     */
    private String longitude;
    private String latitude;
    private String accuracy;
    private String fixTime;
    /**
     * Boxed numeric fields stay null until set; equals treats two nulls as a match.
     */
    private Long sequenceNumber;
    private Byte version;
    private Byte packetFormat;
    private Integer temperature;
    private Integer batteryLevel;
    private String gen4PacketVersion;
    private String gen4MaskedData;

    public Byte getPacketFormat() {
		return packetFormat;
	}

	public void setPacketFormat(Byte packetFormat) {
		this.packetFormat = packetFormat;
	}

	public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The accessor pair uses the fix_time spelling while the field is fixTime.
     */
    public String getFix_time() {
        return fixTime;
    }

    public void setFix_time(String fix_time) {
        this.fixTime = fix_time;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Byte getVersion() {
        return version;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

	public String getGen4PacketVersion() {
		return gen4PacketVersion;
	}

	public void setGen4PacketVersion(String gen4PacketVersion) {
		this.gen4PacketVersion = gen4PacketVersion;
	}

	public String getGen4MaskedData() {
		return gen4MaskedData;
	}

	public void setGen4MaskedData(String gen4MaskedData) {
		this.gen4MaskedData = gen4MaskedData;
	}

	@Override
	public int hashCode() {
		// Each field in turn multiplies the running result by 31 and adds its own hash, with null
		// adding 0 and rssi adding its raw value.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accuracy == null) ? 0 : accuracy.hashCode());
		result = prime * result
				+ ((batteryLevel == null) ? 0 : batteryLevel.hashCode());
		// Date hashes from its millisecond time, so two dates at the same instant hash alike.
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((fixTime == null) ? 0 : fixTime.hashCode());
		result = prime * result
				+ ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result
				+ ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((payload == null) ? 0 : payload.hashCode());
		result = prime * result + rssi;
		result = prime * result
				+ ((sequenceNumber == null) ? 0 : sequenceNumber.hashCode());
		result = prime * result
				+ ((serviceId == null) ? 0 : serviceId.hashCode());
		result = prime * result
				+ ((temperature == null) ? 0 : temperature.hashCode());
		result = prime * result
				+ ((timezone == null) ? 0 : timezone.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		// Every input field is mutable, so changing one while the object is in a HashSet or is a
		// HashMap key leaves it under its old hash, where lookups miss it.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a SightingInternal
		// even with identical field values.
		if (getClass() != obj.getClass())
			return false;
		SightingInternal other = (SightingInternal) obj;
		// Each boxed field passes when both sides are null or when equals holds; a null on one
		// side only fails.
		if (accuracy == null) {
			if (other.accuracy != null)
				return false;
		} else if (!accuracy.equals(other.accuracy))
			return false;
		if (batteryLevel == null) {
			if (other.batteryLevel != null)
				return false;
		} else if (!batteryLevel.equals(other.batteryLevel))
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (fixTime == null) {
			if (other.fixTime != null)
				return false;
		} else if (!fixTime.equals(other.fixTime))
			return false;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		if (payload == null) {
			if (other.payload != null)
				return false;
		} else if (!payload.equals(other.payload))
			return false;
		// Fields are checked in order and the first mismatch returns false at once.
		if (rssi != other.rssi)
			return false;
		if (sequenceNumber == null) {
			if (other.sequenceNumber != null)
				return false;
		} else if (!sequenceNumber.equals(other.sequenceNumber))
			return false;
		if (serviceId == null) {
			if (other.serviceId != null)
				return false;
		} else if (!serviceId.equals(other.serviceId))
			return false;
		if (temperature == null) {
			if (other.temperature != null)
				return false;
		} else if (!temperature.equals(other.temperature))
			return false;
		if (timezone == null) {
			if (other.timezone != null)
				return false;
		} else if (!timezone.equals(other.timezone))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		// Reached only when all thirteen compared fields match.
		return true;
	}
}
