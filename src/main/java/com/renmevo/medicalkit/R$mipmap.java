/*
 * Holds the integer ids of the app's mipmap image resources as public static final int constants,
 * so code can name an image instead of using a raw number. Every value shares the 0x7f0d prefix,
 * and the low 16 bits count up by one from 0x0000 to 0x008e in name order, giving 143 distinct
 * ids. The class has no state or behaviour beyond these constants and cannot be instantiated.
 */
package com.renmevo.medicalkit;

/**
 * Final and made only of constant fields, so it cannot be extended; because each field is a
 * compile-time constant, Java copies its value into every class that reads it, so a changed value
 * only reaches callers once they are recompiled.
 */
public final class R$mipmap {
  /**
   * Under the Android resource id layout 0xPPTTEEEE, 0x7f is the package byte, 0x0d is the type
   * byte shared by every field here, and the last four hex digits are the entry index; for
   * example, ic_launcher_round at 0x7f0d0005 is entry 5.
   */
  public static final int bg_login=0x7f0d0000;

  public static final int bg_login_bottom=0x7f0d0001;

  public static final int bg_main_top=0x7f0d0002;

  /**
   * The three launcher ids sit side by side at entries 3, 4 and 5; the round and foreground
   * variants are separate resources with their own ids, not values derived from ic_launcher.
   */
  public static final int ic_launcher=0x7f0d0003;

  public static final int ic_launcher_foreground=0x7f0d0004;

  public static final int ic_launcher_round=0x7f0d0005;

  /**
   * icon_code, icon_location and icon_phone take entries 6 to 8, just before the weather block,
   * because that is where their names sort.
   */
  public static final int icon_code=0x7f0d0006;

  public static final int icon_location=0x7f0d0007;

  public static final int icon_phone=0x7f0d0008;

  /**
   * The icon_weather_ constants run without a gap from entry 0x09 to 0x4c, 68 ids in all; their
   * order follows the names and not any weather scale, so code should pick one by name rather than
   * by an offset from this first value.
   */
  public static final int icon_weather_array_sleet=0x7f0d0009;

  public static final int icon_weather_big_fog=0x7f0d000a;

  public static final int icon_weather_big_rain=0x7f0d000b;

  public static final int icon_weather_big_snow=0x7f0d000c;

  public static final int icon_weather_big_to_heavy_rain=0x7f0d000d;

  public static final int icon_weather_big_to_heavy_snow=0x7f0d000e;

  public static final int icon_weather_blowing_sand=0x7f0d000f;

  public static final int icon_weather_breeze=0x7f0d0010;

  public static final int icon_weather_calmness=0x7f0d0011;

  public static final int icon_weather_cloudy=0x7f0d0012;

  public static final int icon_weather_cold=0x7f0d0013;

  public static final int icon_weather_cool_breeze=0x7f0d0014;

  public static final int icon_weather_crazy_wind_blasting=0x7f0d0015;

  public static final int icon_weather_downpour=0x7f0d0016;

  /**
   * Combined names such as this one are single resources with their own id, not a pairing of two
   * other ids.
   */
  public static final int icon_weather_downpour_to_extraordinary_rainstorm=0x7f0d0017;

  public static final int icon_weather_drizzle=0x7f0d0018;

  public static final int icon_weather_extraordinary_rainstorm=0x7f0d0019;

  public static final int icon_weather_extreme_rainfall=0x7f0d001a;

  public static final int icon_weather_fine=0x7f0d001b;

  public static final int icon_weather_fine_and_more_cloud=0x7f0d001c;

  public static final int icon_weather_floating_dust=0x7f0d001d;

  public static final int icon_weather_fog=0x7f0d001e;

  public static final int icon_weather_freezing_rain=0x7f0d001f;

  public static final int icon_weather_gale=0x7f0d0020;

  public static final int icon_weather_have_wind=0x7f0d0021;

  public static final int icon_weather_haze=0x7f0d0022;

  public static final int icon_weather_heavy_fog=0x7f0d0023;

  public static final int icon_weather_heavy_haze=0x7f0d0024;

  public static final int icon_weather_heavy_rain=0x7f0d0025;

  public static final int icon_weather_heavy_rain_to_downpour=0x7f0d0026;

  public static final int icon_weather_heavy_snow=0x7f0d0027;

  public static final int icon_weather_hot=0x7f0d0028;

  public static final int icon_weather_hurricane=0x7f0d0029;

  public static final int icon_weather_light_fog=0x7f0d002a;

  public static final int icon_weather_light_rain=0x7f0d002b;

  public static final int icon_weather_light_snow=0x7f0d002c;

  public static final int icon_weather_light_to_moderate_rain=0x7f0d002d;

  public static final int icon_weather_light_to_moderate_snow=0x7f0d002e;

  /**
   * Severity words are spread across the block by sort order, e.g. moderate_rain sits at 0x30
   * while heavy_rain sits at 0x25.
   */
  public static final int icon_weather_moderate_haze=0x7f0d002f;

  public static final int icon_weather_moderate_rain=0x7f0d0030;

  public static final int icon_weather_moderate_snow=0x7f0d0031;

  public static final int icon_weather_moderate_to_big_rain=0x7f0d0032;

  public static final int icon_weather_moderate_to_big_snow=0x7f0d0033;

  public static final int icon_weather_more_cloud=0x7f0d0034;

  public static final int icon_weather_rain=0x7f0d0035;

  public static final int icon_weather_rain_and_snow_mixed=0x7f0d0036;

  public static final int icon_weather_rainy_and_snowy=0x7f0d0037;

  public static final int icon_weather_sand_storm=0x7f0d0038;

  public static final int icon_weather_severe_haze=0x7f0d0039;

  public static final int icon_weather_shower=0x7f0d003a;

  public static final int icon_weather_small_cloud=0x7f0d003b;

  public static final int icon_weather_smoke_fog=0x7f0d003c;

  public static final int icon_weather_snow=0x7f0d003d;

  public static final int icon_weather_snow_shower=0x7f0d003e;

  public static final int icon_weather_soft_breeze=0x7f0d003f;

  public static final int icon_weather_storm=0x7f0d0040;

  public static final int icon_weather_strong_breeze=0x7f0d0041;

  public static final int icon_weather_strong_fog=0x7f0d0042;

  public static final int icon_weather_strong_gale=0x7f0d0043;

  public static final int icon_weather_strong_rain_shower=0x7f0d0044;

  public static final int icon_weather_strong_sandstorm=0x7f0d0045;

  public static final int icon_weather_strong_thunder_shower=0x7f0d0046;

  public static final int icon_weather_strong_wind=0x7f0d0047;

  public static final int icon_weather_thundershower=0x7f0d0048;

  public static final int icon_weather_thundershower_with_hail=0x7f0d0049;

  public static final int icon_weather_tornado=0x7f0d004a;

  public static final int icon_weather_tropical_storm=0x7f0d004b;

  /**
   * Entry 0x4c, which is 76, closes the weather block; it is an ordinary id like the others.
   */
  public static final int icon_weather_unknown=0x7f0d004c;

  /**
   * The iv_ group starts here at entry 0x4d and continues to the last constant at 0x8e.
   */
  public static final int iv_add=0x7f0d004d;

  public static final int iv_arrow=0x7f0d004e;

  public static final int iv_back=0x7f0d004f;

  /**
   * Check-box and check images come as open/close and normal/select pairs, each half a separate id
   * one apart, so showing the other state means choosing the other constant.
   */
  public static final int iv_check_box_close=0x7f0d0050;

  public static final int iv_check_box_open=0x7f0d0051;

  public static final int iv_check_normal=0x7f0d0052;

  public static final int iv_check_select=0x7f0d0053;

  public static final int iv_choose_select=0x7f0d0054;

  public static final int iv_default_avatar=0x7f0d0055;

  public static final int iv_default_medical=0x7f0d0056;

  /**
   * The iv_dialog_choose_ ids fill entries 0x57 to 0x65, fifteen consecutive values.
   */
  public static final int iv_dialog_choose_clear=0x7f0d0057;

  public static final int iv_dialog_choose_connect=0x7f0d0058;

  public static final int iv_dialog_choose_delete=0x7f0d0059;

  public static final int iv_dialog_choose_deploy=0x7f0d005a;

  public static final int iv_dialog_choose_failed=0x7f0d005b;

  public static final int iv_dialog_choose_family=0x7f0d005c;

  public static final int iv_dialog_choose_logout=0x7f0d005d;

  public static final int iv_dialog_choose_person=0x7f0d005e;

  public static final int iv_dialog_choose_remind=0x7f0d005f;

  public static final int iv_dialog_choose_reset=0x7f0d0060;

  public static final int iv_dialog_choose_search=0x7f0d0061;

  public static final int iv_dialog_choose_setting=0x7f0d0062;

  public static final int iv_dialog_choose_success=0x7f0d0063;

  public static final int iv_dialog_choose_update=0x7f0d0064;

  public static final int iv_dialog_choose_warn=0x7f0d0065;

  /**
   * The four month and year ids sort as last month, last year, next month, next year, so they are
   * not grouped by direction.
   */
  public static final int iv_dialog_last_month=0x7f0d0066;

  public static final int iv_dialog_last_year=0x7f0d0067;

  public static final int iv_dialog_next_month=0x7f0d0068;

  public static final int iv_dialog_next_year=0x7f0d0069;

  public static final int iv_empty_medical=0x7f0d006a;

  public static final int iv_empty_plan=0x7f0d006b;

  public static final int iv_error_view_network=0x7f0d006c;

  public static final int iv_family_delete=0x7f0d006d;

  public static final int iv_family_message=0x7f0d006e;

  public static final int iv_fragment_home_empty=0x7f0d006f;

  public static final int iv_location=0x7f0d0070;

  public static final int iv_logo=0x7f0d0071;

  /**
   * Normal and select pairs for expiry, home, me and plan fill entries 0x73 to 0x7a; center at
   * 0x72 has no pair.
   */
  public static final int iv_main_center=0x7f0d0072;

  public static final int iv_main_expiry_normal=0x7f0d0073;

  public static final int iv_main_expiry_select=0x7f0d0074;

  public static final int iv_main_home_normal=0x7f0d0075;

  public static final int iv_main_home_select=0x7f0d0076;

  public static final int iv_main_me_normal=0x7f0d0077;

  public static final int iv_main_me_select=0x7f0d0078;

  public static final int iv_main_plan_normal=0x7f0d0079;

  public static final int iv_main_plan_select=0x7f0d007a;

  /**
   * The nine iv_me_tag_ ids occupy entries 0x7b through 0x83.
   */
  public static final int iv_me_tag_about_us=0x7f0d007b;

  public static final int iv_me_tag_beside_the_pharmacy=0x7f0d007c;

  public static final int iv_me_tag_clear_cache=0x7f0d007d;

  public static final int iv_me_tag_feedback=0x7f0d007e;

  public static final int iv_me_tag_medical_kit_helper=0x7f0d007f;

  public static final int iv_me_tag_my_family=0x7f0d0080;

  public static final int iv_me_tag_my_medical_kit=0x7f0d0081;

  public static final int iv_me_tag_setting=0x7f0d0082;

  public static final int iv_me_tag_software_update=0x7f0d0083;

  public static final int iv_medical_delete=0x7f0d0084;

  public static final int iv_medical_kit_add=0x7f0d0085;

  public static final int iv_medical_kit_fault=0x7f0d0086;

  /**
   * Humidity at 0x87 and temperature at 0x8b are independent ids; they sit near each other only
   * because of name order.
   */
  public static final int iv_medical_kit_humidity=0x7f0d0087;

  public static final int iv_medical_kit_img=0x7f0d0088;

  public static final int iv_medical_kit_normal=0x7f0d0089;

  public static final int iv_medical_kit_refresh=0x7f0d008a;

  public static final int iv_medical_kit_temperature=0x7f0d008b;

  public static final int iv_scan_wifi=0x7f0d008c;

  public static final int iv_single_banner=0x7f0d008d;

  /**
   * At 0x7f0d008e this is the highest entry, 142, which makes 143 mipmap ids counting from zero.
   */
  public static final int iv_wechat=0x7f0d008e;

  /**
   * The private constructor stops instances from being made, leaving the class as a holder for
   * static ids only.
   */
  private R$mipmap() {
  }
}
