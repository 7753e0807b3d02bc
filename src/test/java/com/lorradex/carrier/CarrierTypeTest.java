/*
 * Checks the carrier code strings that CarrierType derives from the SIM and network operator
 * values set on Robolectric's shadow TelephonyManager. codeOf sets both values and calls
 * resolveCarrierType.
 */
package com.lorradex.carrier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CarrierTypeTest {

    @Test
    public void carrierCodesFromSimAndNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));

        // Both values here map to code 1. Where one value is empty, the other alone decides.
        assertEquals("1", codeOf(phone, "46000", "46007"));
        assertEquals("2", codeOf(phone, "46001", ""));
        assertEquals("3", codeOf(phone, "", "46011"));
        // SIM and network on different known carriers.
        assertEquals("6", codeOf(phone, "46000", "46001"));
        // The SIM carrier wins over an unknown network one; two unknown ones give 0.
        assertEquals("1", codeOf(phone, "46002", "31026"));
        assertEquals("0", codeOf(phone, "31026", "23415"));
        assertEquals("4", codeOf(phone, "", ""));
        // With no phone type the result is 5 even for matching SIM and network values; the phone
        // type stays set for the rest of the test.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("5", codeOf(phone, "46000", "46000"));

        phone.setSimOperator("46005");
        // The network value is still 46000 and the phone type still none, yet getCarrierType is
        // expected to give 3, the code the SIM value maps to.
        assertEquals("3", CarrierType.getCarrierType(app, null));
    }

    private static String codeOf(ShadowTelephonyManager phone, String sim, String network) {
        phone.setSimOperator(sim);
        phone.setNetworkOperator(network);
        return CarrierType.resolveCarrierType(null, RuntimeEnvironment.getApplication());
    }
}
