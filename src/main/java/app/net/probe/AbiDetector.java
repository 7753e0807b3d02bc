/*
 * Returns the device's CPU ABIs for the CpuAbiSource interface, taken from Build.SUPPORTED_ABIS
 * where available and otherwise from the legacy CPU_ABI fields.
 */
package app.net.probe;

import android.os.Build;
import android.text.TextUtils;

final class AbiDetector implements Platform.CpuAbiSource {
    public final String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abiStrings = Build.SUPPORTED_ABIS; // Array of ABIs supported in order of preference.
            if (abiStrings.length > 0) {
                return abiStrings;
            }
        }
        // CPU_ABI2 is added only when it is non-empty, so the fallback yields one or two entries.
        boolean isEmpty = TextUtils.isEmpty(Build.CPU_ABI2);
        return isEmpty ? new String[]{Build.CPU_ABI} : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }
}
