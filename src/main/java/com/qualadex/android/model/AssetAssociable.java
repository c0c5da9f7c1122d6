package com.qualadex.android.model;

/**
 * An asset that can be shown as the B side of an asset association (a button on another asset's
 * screen, e.g. a topic's related attachments).
 */
public interface AssetAssociable {

    /**
     * @return the context of the association on the A side (e.g. {@code "rationale"}), or null.
     */
    String getAssetAssociationAssetAContext();

    /**
     * @return the text of the association button.
     */
    String getAssetAssociationButtonText();

    /**
     * @return the order of the association among its siblings.
     */
    int getAssetAssociationOrder();

    /**
     * @return the associated asset's id.
     */
    int getAssetId();

    void setAssetAssociationButtonText(String buttonText);

    void setAssetAssociationOrder(int order);
}
