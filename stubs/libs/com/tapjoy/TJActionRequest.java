// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only. A purchase or reward request that content makes; the stand-in's content makes none.
package com.tapjoy;

public interface TJActionRequest {
}
