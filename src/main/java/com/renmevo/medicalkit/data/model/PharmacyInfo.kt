/*
 * Holds one pharmacy's address, coordinates, distance and two status flags, and makes it
 * Parcelable; the Parcel constructor must read fields in the same order writeToParcel writes them.
 * Derived properties format the distance and pick a localized status label.
 */
package com.renmevo.medicalkit.data.model

import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.StringUtils
import com.renmevo.medicalkit.R

/**
 * 药房信息
 */
data class PharmacyInfo(val id:String, val address:String, val macName:String, val longitude:String,
                        val latitude:String, val state:Boolean, val startUsing:Boolean, val jl:String):Parcelable
{
    // Null strings read back as empty, and any nonzero int reads back as true.
    constructor(source: Parcel) : this(
            (source.readString() ?: ""),
            (source.readString() ?: ""),
            (source.readString() ?: ""),
            (source.readString() ?: ""),
            (source.readString() ?: ""),
            0 != source.readInt(),
            0 != source.readInt(),
            (source.readString() ?: "")
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(address)
        dest.writeString(macName)
        dest.writeString(longitude)
        dest.writeString(latitude)
        dest.writeInt((if (state) 1 else 0))
        dest.writeInt((if (startUsing) 1 else 0))
        dest.writeString(jl)
    }

    override fun describeContents() = 0

    /**
     * 显示距离
     */
    val showDistance:String
        get() = jl+"km"

    // Both flags true gives normal, state alone gives offline, and state false gives fault
    // whatever startUsing is.
    val showState:String
        get() = if (state && startUsing) {
            StringUtils.getString(R.string.normal)
        } else if (state && !startUsing) {
            StringUtils.getString(R.string.offline)
        } else {
            StringUtils.getString(R.string.fault)
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PharmacyInfo> = object : Parcelable.Creator<PharmacyInfo> {
            override fun createFromParcel(source: Parcel): PharmacyInfo = PharmacyInfo(source)
            override fun newArray(size: Int): Array<PharmacyInfo?> = arrayOfNulls(size)
        }
    }
}
