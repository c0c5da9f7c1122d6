// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): result of the SDK set-up.
package com.biodigital.humansdk;

/**
 * Told by {@link HKServices#setup} whether the SDK can be used.
 */
public interface HKServicesInterface {

    void onValidSDK();

    void onInvalidSDK();
}
