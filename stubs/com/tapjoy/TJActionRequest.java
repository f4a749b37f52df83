// Stand-in for Tapjoy's TJActionRequest: a purchase or reward request that a placement passes on.
package com.tapjoy;

public interface TJActionRequest {
}
