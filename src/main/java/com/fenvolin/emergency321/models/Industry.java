/*
 * Model of an industry or service category, read by Gson or built in code. Its id comes from the
 * JSON key "type", and its image is kept as a URL string. The decoded Bitmap is held separately
 * and is empty after Java deserialization or Gson parsing. Every field except the bitmap is final.
 */
package com.fenvolin.emergency321.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Industry implements Serializable {
    @SerializedName("type")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("imageURL")
    private final String image;

    @SerializedName("isEmergencyService")
    private final boolean isEmergencyService;

    @SerializedName("isGenericService")
    private final boolean isGenericService;

    // transient: fragments keep an industry in their arguments, which can hold no Bitmap; Gson
    // skips it too.
    @SerializedName("bmpImage")
    private transient Bitmap bmpImage;

    /**
     * Full constructor; the bitmap may be null and set later with setBmpImage.
     */
    public Industry(int id, String name, String image, boolean isEmergencyService, boolean isGenericService, Bitmap bmpImage) {
        super();
        this.id = id;
        this.name = name;
        this.image = image;
        this.isEmergencyService = isEmergencyService;
        this.isGenericService = isGenericService;
        this.bmpImage = bmpImage;
    }

    /**
     * Short form that defaults to a generic, non-emergency service with no bitmap.
     */
    public Industry(int id, String name, String image) {
        super();
        this.id = id;
        this.name = name;
        this.image = image;
        this.isEmergencyService = false;
        this.isGenericService = true;
        this.bmpImage = null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean getIsEmergencyService() {
        return isEmergencyService;
    }

    public boolean getIsGenericService() {
        return isGenericService;
    }

    /**
     * Returns null after the object is restored from fragment arguments or parsed from JSON, until
     * setBmpImage is called again.
     */
    public Bitmap getBmpImage() {
        return bmpImage;
    }

    public void setBmpImage(Bitmap bmpImage) {
        this.bmpImage = bmpImage;
    }
}
