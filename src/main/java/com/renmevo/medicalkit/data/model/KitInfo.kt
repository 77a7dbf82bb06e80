/*
 * Holds one kit's status and readings, turns them into display text and a status icon, and writes
 * itself to an Android Parcel so it can pass between components. The display helpers all branch on
 * the same state and aly pair. writeToParcel and CREATOR must list the fields in the same order.
 */
package com.renmevo.medicalkit.data.model

import android.os.Parcel
import android.os.Parcelable

import com.renmevo.medicalkit.R

import com.blankj.utilcode.util.StringUtils

data class KitInfo(
    val id: String,
    val name: String,
    val macCode: String?,
    val state: Int,
    val faultCause: String?,
    val wifiName: String?,
    val temperature: Double,
    val humidity: Double,
    val aly: Int
) : Parcelable {
    /**
     * Builds a placeholder kit from a name alone: empty id, MAC, fault and Wi-Fi text, zero
     * readings, and state and aly both 1, so it shows as normal with the green icon.
     */
    constructor(name: String) :
            this("", name, "", 1, "", "", 0.0, 0.0, 1)

    /**
     * 箱子显示温度
     *
     */
    fun getShowTemperature(): String {
        return StringUtils.getString(R.string.state_temperature, temperature)
    }

    /**
     * 箱子显示湿度
     *
     */
    fun getShowHumidity(): String {
        return StringUtils.getString(R.string.format_humidity, humidity)
    }

    /**
     * 箱子显示图片
     *
     */
    fun getShowImg(): Int {
        // Only state 1 with aly 1 gets the green icon; any other pair, for example state 1 with
        // aly 99, gets the red one.
        return if (state == 1 && aly == 1) {   //状态：正常
            R.mipmap.ic_state_g
        } else {
            R.mipmap.ic_state_r
        }
    }

    /**
     * 箱子显示状态
     *
     */
    fun getShowState(): String {
        return if (state == 1 && aly == 1) {   //状态：正常
            StringUtils.getString(R.string.normal)
        } else if (state == 1 && aly == 99) {   //状态：异常
            StringUtils.getString(R.string.state_exception)
        } else {   //状态：故障
            StringUtils.getString(R.string.fault)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(macCode)
        dest.writeInt(state)
        dest.writeString(faultCause)
        dest.writeString(wifiName)
        dest.writeDouble(temperature)
        dest.writeDouble(humidity)
        dest.writeInt(aly)
    }

    companion object CREATOR : Parcelable.Creator<KitInfo> {
        override fun createFromParcel(parcel: Parcel): KitInfo {
            // Reads the fields in exactly the order writeToParcel writes them; id and name are
            // asserted non-null to match their declared types.
            return KitInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<KitInfo?> {
            return arrayOfNulls(size)
        }
    }
}
