/*
 * Describes a plan with its time range, an integer buzzing setting, a string list and an optional
 * KitInfo, and makes it Parcelable. writeToParcel writes fields in the order the Parcel
 * constructor reads them, with a 1 or 0 marker before the nested KitInfo so the reader knows
 * whether to parse it.
 */
package com.renmevo.medicalkit.data.model

import android.os.Parcel
import android.os.Parcelable

data class PlanInfo(val id:String, val name:String, val macBuzzing:Int, val beginTime:String,
                    val overTime:String, val longTime:Int, val list:List<String>, val consumerMac:KitInfo?)
    :Parcelable
{
    // The list is read with createStringArrayList to mirror writeStringList, and the int marker
    // decides whether KitInfo.CREATOR parses the bytes that follow.
    constructor(source:Parcel): this((source.readString() ?: ""), (source.readString() ?: ""),
                                        source.readInt(), (source.readString() ?: ""),
                                        (source.readString() ?: ""), source.readInt(),
                                        source.createStringArrayList()!!,
                                        if (0 != source.readInt()) {
                                            KitInfo.CREATOR.createFromParcel(source)
                                        } else {
                                            null
                                        })

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(macBuzzing)
        dest.writeString(beginTime)
        dest.writeString(overTime)
        dest.writeInt(longTime)
        dest.writeStringList(list)
        // A non-null consumerMac writes 1 and then its own fields; null writes only 0, matching
        // the constructor's check.
        consumerMac?.run {
            dest.writeInt(1)
            consumerMac.writeToParcel(dest, 0)
        }?: run {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PlanInfo> = object: Parcelable.Creator<PlanInfo> {
            override fun createFromParcel(source: Parcel): PlanInfo {
                return PlanInfo(source)
            }

            override fun newArray(size: Int): Array<PlanInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
