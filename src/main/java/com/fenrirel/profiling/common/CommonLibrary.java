package com.fenrirel.profiling.common;

/**
 * The common profiling library; loading it is all that is asked of it.
 */
public class CommonLibrary {
}
