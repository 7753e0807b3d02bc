// Stand-in for the app download engine's event config type (outside code); the SDK only passes
// it along.
package com.lorradex.hj;

public interface DownloadEventConfig {
}
