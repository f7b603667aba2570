// Proximity SDK stand-in: a place that belongs to an organization.
package com.zalsavo.faar.protocol;

public class OrganizationPlace extends Place {
}
