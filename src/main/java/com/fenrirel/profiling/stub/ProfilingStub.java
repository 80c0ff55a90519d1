package com.fenrirel.profiling.stub;

/**
 * Holds no state. Both constructors do nothing, and the byte argument is ignored.
 */
public final class ProfilingStub 
{
	public ProfilingStub(byte ignored)
	{
	}

	public ProfilingStub()
	{
	}
}
