package com.renmevo.medicalkit.data.model

/**
 * 文件信息
 * */
data class FileInfo(
    val name:String,//名称
    val url:String//链接
)
