package com.fenrirel.profiling.runtime;

/**
 * The profiling runtime library; loading it is all that is asked of it.
 */
public class RuntimeLibrary {
}
