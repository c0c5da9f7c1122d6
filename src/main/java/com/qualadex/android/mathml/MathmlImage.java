package com.qualadex.android.mathml;

/**
 * A MathML formula found in the content, stored in the {@code mathml_images} table and rendered
 * by the MathML server into an image.
 */
public class MathmlImage {
    /** Row id in the {@code mathml_images} table. */
    public int id;

    /** Unique name of the formula: the MD5 hash of its {@code <math>} element. */
    public String name;

    /** The URL-encoded {@code <math>} element sent to the MathML server. */
    public String url_content;

    public MathmlImage() {
    }

    @Override
    public String toString() {
        return "MathmlImage{id=" + id + ", name=" + name + "}";
    }
}
