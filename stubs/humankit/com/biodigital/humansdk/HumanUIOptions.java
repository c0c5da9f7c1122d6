// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the viewer UI options.
package com.biodigital.humansdk;

/**
 * UI elements of the viewer that can be turned on; {@link #all} stands for every one.
 */
public enum HumanUIOptions {
    all
}
