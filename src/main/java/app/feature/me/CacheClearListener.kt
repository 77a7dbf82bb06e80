package app.feature.me

import android.content.DialogInterface
import android.os.Environment
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import e.f.a.a.w
import k.x.s

/**
 *
 * 清理缓存
 *
 */
object CacheClearListener : DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface, i: Int) {
        if(Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            w.a(s.C0().externalCacheDir)
        }
        w.a(s.C0().cacheDir)

        ToastUtils.c(R.string.app_clear_cache)
        di.dismiss()
    }
}
