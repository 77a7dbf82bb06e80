/*
 * Holds one raw resource id, zxl_beep, as a constant; it cannot be instantiated.
 */
package com.renmevo.medicalkit;

public final class R$raw {
  public static final int zxl_beep=0x7f0f0000;

  private R$raw() {
  }
}
