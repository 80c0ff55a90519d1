package com.fenrirel.profileengine;

public interface ProfileEngine {
}
