/*
 * Holds one plurals resource id as a constant; it cannot be instantiated.
 */
package com.renmevo.medicalkit;

public final class R$plurals {
  public static final int mtrl_badge_content_description=0x7f0e0000;

  private R$plurals() {
  }
}
