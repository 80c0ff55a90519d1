/*
 * Declares an empty final class with no fields or methods.
 */
package com.drasano.gimbalproximity.core.advertisement;

public final class Placeholder {
}
