// Stand-in for the app download engine's download controller type (outside code); the SDK only
// passes it along.
package com.lorradex.hj;

public interface DownloadController {
}
