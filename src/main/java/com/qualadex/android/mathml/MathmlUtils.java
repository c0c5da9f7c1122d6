/*
 * Finds MathML math elements inside string values of a map and turns each into a MathmlImage,
 * named by an MD5 hex digest of the element's markup and holding that markup URL-encoded after a
 * default color attribute is set. processContentForMathmlImages walks the map and hands each entry
 * to extractMathmIntoList, which parses through getMathmlElements and names through getMD5Hash. A
 * static table maps environment labels to server base URLs, and getColoredImage swaps the default
 * color for another.
 */
package com.qualadex.android.mathml;

import com.qualadex.android.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathmlUtils {

    /**
     * Written as the color attribute of each extracted element and matched again by
     * getColoredImage, so both rely on this exact string.
     */
    public static final String DEFAULT_COLOR = "#000000";

    public static HashMap<String, String> sMathmlUrlTypes = new HashMap<>();

    static {
        sMathmlUrlTypes.put("production", "https://mathml-prod.example/");
        sMathmlUrlTypes.put("staging", "https://mathml-staging.example/");
        sMathmlUrlTypes.put("development", "https://mathml-dev.example/");
    }

    public static void extractMathmIntoList(Map.Entry<String, Object> entry, ArrayList<MathmlImage> listOfKeyForMathml)
            throws IOException {
        Object o = entry.getValue();

        if (o instanceof String) {
            Elements mathListElements = getMathmlElements((String) o);
            if (mathListElements != null && mathListElements.size() > 0) {
                for (Element mathListElement : mathListElements) {
                    // The hash is taken before the color attribute is set below, so the name comes
                    // from the markup as found; identical elements in different entries get the
                    // same name and each is still added.
                    String element_unique_id = getMD5Hash(mathListElement.toString());
                    if (element_unique_id != null) {
                        MathmlImage mathmlImage = new MathmlImage();
                        mathmlImage.name = element_unique_id;
                        // attr with two arguments sets the attribute and returns the element, so
                        // the encoded markup carries the default color; URLEncoder encodes form
                        // style, turning spaces into +.
                        mathmlImage.url_content = URLEncoder.encode(mathListElement.attr("color", DEFAULT_COLOR).toString(), "UTF-8");
                        listOfKeyForMathml.add(mathmlImage);
                    }
                }
            }
        }
    }

    public static String getColoredImage(String mathmlContent, String hexValue) {
        if (mathmlContent != null) {
            // The color acts as the regex and hexValue as the replacement, e.g. "#ff0000" turns
            // every "#000000" red; null content comes back as null.
            return mathmlContent.replaceAll(DEFAULT_COLOR, hexValue);
        }
        return mathmlContent;
    }

    public static final String getMD5Hash(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF maps the signed byte to 0 to 255 and the padding keeps two
                // digits, e.g. byte -1 gives "ff" and byte 10 gives "0a", for 32 characters in
                // all.
                String s = Integer.toHexString(b & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMahtmServerUrl(String type) {
        return sMathmlUrlTypes.get(type);
    }

    /**
     * Get all mathml elements from the html string
     */
    public static Elements getMathmlElements(String htmlStringFromNavigationItemOrNote) {
        Elements mathList = null;
        if (htmlStringFromNavigationItemOrNote != null) {
            Document document = Utils.createJsoupDocument(htmlStringFromNavigationItemOrNote);
            mathList = document.getElementsByTag("math");
        }
        return mathList;
    }

    /**
     * Find the mathml code inside the navigation items or notes and return the list of mathml images
     */
    public static ArrayList<MathmlImage> processContentForMathmlImages(Map<String, Object> navigation_item_notes)
            throws IOException {
        ArrayList<MathmlImage> listOfKeyForMathml = new ArrayList<>();
        // Results from all entries append to one list in map iteration order; non-string values
        // add nothing.
        for (Map.Entry<String, Object> entry : navigation_item_notes.entrySet()) {
            extractMathmIntoList(entry, listOfKeyForMathml);
        }
        return listOfKeyForMathml;
    }
}
