// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the scene's animation timeline, as passed to HKHumanInterface.onTimelineUpdated.
package com.biodigital.humansdk;

/**
 * Describes the scene's animation timeline. The stand-in renders nothing, so it never reports one.
 */
public class HKTimeline {
}
