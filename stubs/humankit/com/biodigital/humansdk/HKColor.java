// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): an object colour, as passed to HKHumanInterface.onObjectColor.
package com.biodigital.humansdk;

/**
 * Describes an object colour. The stand-in renders nothing, so it never reports one.
 */
public class HKColor {
}
