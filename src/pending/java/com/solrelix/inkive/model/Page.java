/*
 * Serializable page with title, text, photo list and a creation-time id; joPagePreview is
 * transient, so it is null after deserialization.
 */
package com.solrelix.inkive.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Page implements Serializable{
    private static final long serialVersionUID = 0L;
    public transient JSONObject joPagePreview;
    public String title = "";
    public String text = "";
    public ArrayList<AgPhoto> photosOnPage = new ArrayList();
    public long stablePageId = System.currentTimeMillis();
}
