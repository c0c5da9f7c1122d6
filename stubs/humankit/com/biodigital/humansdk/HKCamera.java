// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the scene camera, as passed to HKHumanInterface.onCameraUpdated.
package com.biodigital.humansdk;

/**
 * Describes the scene camera. The stand-in renders nothing, so it never reports one.
 */
public class HKCamera {
}
