/*
 * Extends GeoCircle with a numeric id and a string uuid, and folds both into equality and hashing
 * on top of the inherited state.
 */
package com.zalsavo.faar.protocol;

public class GeoFenceCircle extends GeoCircle
{

	private Long id;
	private String uuid;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getUuid()
	{
		return this.uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Starts from the parent's hash so that the hash agrees with equals, which also requires
		// super.equals to hold.
		int result = super.hashCode();
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		GeoFenceCircle other = (GeoFenceCircle) obj;
		if (id == null)
		{
			if (other.id != null)
			{
				return false;
			}
		}
		else if (!id.equals(other.id))
		{
			return false;
		}
		if (uuid == null)
		{
			if (other.uuid != null)
			{
				return false;
			}
		}
		else if (!uuid.equals(other.uuid))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// The text shows id and the parent's text but not uuid, even though equals and hashCode
		// both use uuid.
		return "GeoFenceCircle [id=" + id + ", " + super.toString() + "]";
	}

}
