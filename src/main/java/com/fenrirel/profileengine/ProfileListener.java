package com.fenrirel.profileengine;

public interface ProfileListener {
	void profileUpdated(ProfileEngine profileEngine);
}
