/*
 * Describes one medicine by id, name, image, barcode, specification and expiry fields, and
 * implements Parcelable by hand. Every field is nullable. The strings are written directly, while
 * the nullable staleDated int is preceded by a 1 or 0 marker that createFromParcel must read back
 * in the same position.
 */
package com.renmevo.medicalkit.data.model

import android.os.Parcel
import android.os.Parcelable

data class MedicalInfo(
    val id: String?,
    val name: String?,
    val img: String?,
    val barCode: String?,
    val specification: String?,
    val staleDatedTime: String?,
    val staleDated: Int?
) : Parcelable {

    /**
     * Creates an entry known only by its barcode, with every other field null.
     */
    constructor(barCode: String?) : this(null, null, null, barCode, null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(img)
        dest.writeString(barCode)
        dest.writeString(specification)
        dest.writeString(staleDatedTime)
        // presence flag followed by the value
        if (staleDated != null) {
            dest.writeInt(1)
            dest.writeInt(staleDated)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MedicalInfo> {
        override fun createFromParcel(parcel: Parcel): MedicalInfo {
            return MedicalInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // Reads the value only when the marker was nonzero, so a null staleDated takes
                    // up a single int in the parcel.
                    parcel.readInt()
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<MedicalInfo?> {
            return arrayOfNulls(size)
        }
    }
}
