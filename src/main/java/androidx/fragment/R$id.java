/*
 * Integer resource ID constants, held in a final class that cannot be instantiated.
 */
package androidx.fragment;

public final class R$id {
  public static final int fragment_container_view_tag = 0x7f0800e7;

  public static final int special_effects_controller_view_tag = 0x7f0801c9;

  public static final int visible_removing_fragment_view_tag = 0x7f0802ba;

  /**
   * Private, so the class only serves its static fields.
   */
  private R$id() {
  }
}
