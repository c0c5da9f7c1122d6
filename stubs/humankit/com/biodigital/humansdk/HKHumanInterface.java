// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the callbacks of HKHuman.
package com.biodigital.humansdk;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Callbacks a {@link HKHuman} reports to. They may arrive on a thread other than the UI thread.
 */
public interface HKHumanInterface {

    void onAnimationComplete();

    void onAnnotationCreated(String annotationID);

    void onAnnotationDestroyed(String annotationID);

    void onAnnotationUpdated(HKAnnotation annotation);

    void onAnnotationsShown(Boolean shown);

    void onCameraUpdated(HKCamera camera);

    void onChapterTransition(String chapterId);

    void onModelLoadError(String error);

    /**
     * The model of the content id given to {@link HKHuman#load(String)} finished loading.
     */
    void onModelLoaded(String name);

    void onObjectColor(String objectId, HKColor color);

    void onObjectDeselected(String objectId);

    void onObjectPicked(String objectId, double[] point);

    void onObjectSelected(String objectId);

    void onObjectsShown(Map<String, Object> objects);

    void onSceneCapture(String json);

    /**
     * The scene for the loaded content was set up.
     */
    void onSceneInit(String sceneId);

    void onSceneRestore();

    void onScreenshot(Bitmap bitmap);

    void onTimelineUpdated(HKTimeline timeline);

    void onXrayEnabled(Boolean shown);
}
