// Proximity SDK stand-in: a place of the SDK's protocol.
package com.zalsavo.faar.protocol;

public class Place {
}
