package com.qualadex.android.model;

/**
 * One slide of the preferred purchase order (membership) modal, read from the product var
 * {@code preferred_po_modal_slides}: an attachment image, two lines of text and its order.
 */
public class PreferredPoModalSlide {

    public int attachment_id;
    public String line1;
    public String line2;
    public int order;
    /** Show the default membership image when the slide has no attachment image. */
    public boolean showDefaultImage;

    public PreferredPoModalSlide() {
    }
}
