// Stand-in for a class of the mediation SDK that SdkSettings probes for: when the host embeds that
// SDK the class is there; here it stands in for it being embedded.
package com.bytedance.msdk.report.plugin;

public final class AdnMaterialWindowCopyUtils {
}
