/*
 * Holds one layout format (its size, grid, spacing and image links) and passes it between Android
 * components as a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Identity rests on id alone, so two formats with the same id count as
 * equal whatever their other fields hold.
 */
package com.solrelix.inkive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AgLayoutFormat implements Parcelable {
    /**
     * Android uses this factory to rebuild instances and typed arrays from a Parcel; it delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<AgLayoutFormat> CREATOR = new Creator<AgLayoutFormat>() {
        @Override
        public final AgLayoutFormat createFromParcel(Parcel parcel) {
            return new AgLayoutFormat(parcel);
        }

        @Override
        public final AgLayoutFormat[] newArray(int size) {
            return new AgLayoutFormat[size];
        }
    };
    public String name;
    public float width;
    public float height;
    public int layoutType;
    public String id;
    public int columns;
    public int rows;
    public int spacing;
    public String previewUrl;
    public String backgroundUrl;

    /**
     * Size, grid, spacing and URLs keep their Java defaults (0 or null) until assigned directly.
     */
    public AgLayoutFormat(int layoutType, String id, String name) {
        this.name = name;
        this.layoutType = layoutType;
        this.id = id;
    }

    /**
     * Because equals and hashCode use only id, an instance built from just an id can stand in as a
     * lookup key for a full format.
     */
    public AgLayoutFormat(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // id must be non-null here and in hashCode, or these calls throw NullPointerException.
        if (!this.id.equals(((AgLayoutFormat) obj).id)) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is layoutType, id, name, previewUrl, backgroundUrl, width, height, columns,
        // rows, spacing; any change must be mirrored in the Parcel constructor.
        parcel.writeInt(this.layoutType);
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.previewUrl);
        parcel.writeString(this.backgroundUrl);
        parcel.writeFloat(this.width);
        parcel.writeFloat(this.height);
        parcel.writeInt(this.columns);
        parcel.writeInt(this.rows);
        parcel.writeInt(this.spacing);
    }

    /**
     * Reads back in writeToParcel's order; a mismatch would put values into the wrong fields with
     * no error.
     */
    protected AgLayoutFormat(Parcel parcel) {
        this.layoutType = parcel.readInt();
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.previewUrl = parcel.readString();
        this.backgroundUrl = parcel.readString();
        this.width = parcel.readFloat();
        this.height = parcel.readFloat();
        this.columns = parcel.readInt();
        this.rows = parcel.readInt();
        this.spacing = parcel.readInt();
    }
}
