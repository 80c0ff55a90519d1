package com.zalsavo.faar.protocol;

/**
 * A place an organization defines.
 */
public class OrganizationPlace extends Place {
}
