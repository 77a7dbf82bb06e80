/*
 * Callback from WeatherLocator that shows the live weather on the home fragment by setting a
 * status text and an icon on the fragment's current view. Both views are looked up by id on every
 * call rather than held, so the listener keeps only the fragment and still works after its view is
 * rebuilt. requireView throws IllegalStateException while the fragment has no view, so results
 * must arrive only between onCreateView and onDestroyView. Because it touches views directly,
 * onWeather must run on the main thread.
 */
package app.home.weather

import android.widget.ImageView
import android.widget.TextView

import com.amap.api.services.weather.LocalWeatherLive
import app.location.WeatherLocator.WeatherCallback
import app.util.getString
import com.renmevo.medicalkit.R

// ------------ #天气状态显示 ------------
class HomeWeatherListener(private val kitHomeFragment: KitHomeFragment) : WeatherCallback {
    /**
     * Each weather result rewrites both the status text and the icon, so a later result fully
     * replaces an earlier one. The text is built from the same weather description that picks the
     * icon, plus the temperature.
     */
    override fun onWeather(live: LocalWeatherLive) {
        // Int.getString formats resource 2131755143 with the weather description as the first
        // argument and the temperature as the second. findViewById is typed by its generic
        // argument, so these ids must name a TextView and an ImageView in the fragment's layout.
        // The when below covers every string through its else branch, so setImageResource always
        // gets one of the listed ids, never zero.
        kitHomeFragment.requireView().findViewById<TextView>(R.id.tv_fragment_home_weather_status)
            .text = 2131755143.getString(live.weather, live.temperature)
        // The match is on the exact whole string with no trimming, so "小雨-中雨" never falls back to
        // "小雨", and the order of branches does not matter. Several labels share one icon, such as
        // the three wind labels 劲风, 强风 and 强风/劲风, and the drizzle variants. "未知" and any unlisted
        // description get the same fallback icon.
        val weather: String = live.weather
        // 按天气描述选择图标，未匹配时使用默认图标
        kitHomeFragment.requireView().findViewById<ImageView>(R.id.iv_fragment_home_weather_status).setImageResource(
            when (weather) {
                "阴" -> 2131558418
                "晴" -> 2131558427
                "多云" -> 2131558452
                "少云" -> 2131558459
                "晴间多云" -> 2131558428
                "热" -> 2131558440
                "冷" -> 2131558419
                "小雨-中雨" -> 2131558445
                "浓雾" -> 2131558460
                "沙尘暴" -> 2131558456
                "浮尘" -> 2131558429
                "特强浓雾" -> 2131558435
                "强浓雾" -> 2131558466
                "雾" -> 2131558430
                "大雾" -> 2131558410
                "霾" -> 2131558434
                "中度霾" -> 2131558447
                "重度霾" -> 2131558436
                "严重霾" -> 2131558457
                "雨" -> 2131558453
                "大雨" -> 2131558411
                "大雨-暴雨" -> 2131558413
                "雨雪天气" -> 2131558455
                "雨夹雪" -> 2131558454
                "阵雨" -> 2131558458
                "阵雪" -> 2131558462
                "雷阵雨" -> 2131558472
                "雷阵雨并伴有冰雹" -> 2131558473
                "小雨" -> 2131558443
                "中雨" -> 2131558448
                "中雪" -> 2131558449
                "大雪-暴雪" -> 2131558414
                "大雪" -> 2131558412
                "强阵雨" -> 2131558468
                "特大暴雨" -> 2131558425
                "大暴雨" -> 2131558422
                "暴雨" -> 2131558437
                "暴雪" -> 2131558439
                "小雪-中雪" -> 2131558446
                "小雪" -> 2131558444
                "强雷阵雨" -> 2131558470
                "极端降雨" -> 2131558426
                "细雨", "毛毛雨", "毛毛雨/细雨" -> 2131558424
                "阵雨夹雪" -> 2131558409
                "中雨-大雨" -> 2131558450
                "暴雨-大暴雨" -> 2131558438
                "大暴雨-特大暴雨" -> 2131558423
                "中雪-大雪" -> 2131558451
                "扬沙" -> 2131558415
                "强沙尘暴" -> 2131558469
                "龙卷风" -> 2131558474
                "雪" -> 2131558461
                "冻雨" -> 2131558431
                "轻雾" -> 2131558442
                "平静" -> 2131558417
                "有风" -> 2131558433
                "清风" -> 2131558420
                "和风" -> 2131558463
                "微风" -> 2131558416
                "劲风" -> 2131558465
                "强风" -> 2131558465
                "强风/劲风" -> 2131558465
                "疾风" -> 2131558471
                "大风" -> 2131558432
                "烈风" -> 2131558467
                "风暴" -> 2131558464
                "狂爆风" -> 2131558421
                "飓风" -> 2131558441
                "热带风暴" -> 2131558475
                "未知" -> 2131558476
                else -> 2131558476

            }
        )
    }
}
