// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): an annotation placed in the scene, as passed to HKHumanInterface.onAnnotationUpdated.
package com.biodigital.humansdk;

/**
 * Describes an annotation placed in the scene. The stand-in renders nothing, so it never reports one.
 */
public class HKAnnotation {
}
