/*
 * Holds a table of named int constants, one per drawable name, that other code reads through the
 * class instead of writing the numbers inline. Each field is a static final int set from a
 * literal, so each is a compile-time constant that javac copies into every class that reads it.
 * Changing a value here therefore reaches already compiled callers only after they are rebuilt.
 * All values share the upper sixteen bits 0x7f08 and rise strictly from the first field to the
 * last, so no two names share an ID. The class has no state and no methods, and it cannot be
 * instantiated or subclassed.
 */
package com.valvilio.tech.mobile.inappmessaging.runtime;

/**
 * The '$' is an ordinary character in this top-level class's identifier, so Java code must name it
 * R$drawable. Making the class final prevents subclassing, which nothing here needs because every
 * member is static.
 */
public final class R$drawable {
  /**
   * This is the lowest value in the table. The literal is below 0x80000000, so it is positive as
   * an int (2131230837 in decimal). The same holds for every later field, because each one starts
   * with 0x7f.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080075;

  public static final int abc_action_bar_item_background_material = 0x7f080076;

  public static final int abc_btn_borderless_material = 0x7f080077;

  public static final int abc_btn_check_material = 0x7f080078;

  public static final int abc_btn_check_material_anim = 0x7f080079;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08007a;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08007b;

  public static final int abc_btn_colored_material = 0x7f08007c;

  public static final int abc_btn_default_mtrl_shape = 0x7f08007d;

  public static final int abc_btn_radio_material = 0x7f08007e;

  public static final int abc_btn_radio_material_anim = 0x7f08007f;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080080;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080081;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080082;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080083;

  public static final int abc_cab_background_internal_bg = 0x7f080084;

  public static final int abc_cab_background_top_material = 0x7f080085;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080086;

  public static final int abc_control_background_material = 0x7f080087;

  public static final int abc_dialog_material_background = 0x7f080088;

  public static final int abc_edit_text_material = 0x7f080089;

  public static final int abc_ic_ab_back_material = 0x7f08008a;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08008b;

  public static final int abc_ic_clear_material = 0x7f08008c;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08008d;

  public static final int abc_ic_go_search_api_material = 0x7f08008e;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08008f;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080090;

  public static final int abc_ic_menu_overflow_material = 0x7f080091;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080092;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080093;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080094;

  public static final int abc_ic_search_api_material = 0x7f080095;

  public static final int abc_ic_voice_search_api_material = 0x7f080096;

  public static final int abc_item_background_holo_dark = 0x7f080097;

  public static final int abc_item_background_holo_light = 0x7f080098;

  public static final int abc_list_divider_material = 0x7f080099;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08009a;

  public static final int abc_list_focused_holo = 0x7f08009b;

  public static final int abc_list_longpressed_holo = 0x7f08009c;

  public static final int abc_list_pressed_holo_dark = 0x7f08009d;

  public static final int abc_list_pressed_holo_light = 0x7f08009e;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08009f;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f0800a0;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f0800a1;

  public static final int abc_list_selector_disabled_holo_light = 0x7f0800a2;

  public static final int abc_list_selector_holo_dark = 0x7f0800a3;

  public static final int abc_list_selector_holo_light = 0x7f0800a4;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800a5;

  public static final int abc_popup_background_mtrl_mult = 0x7f0800a6;

  public static final int abc_ratingbar_indicator_material = 0x7f0800a7;

  public static final int abc_ratingbar_material = 0x7f0800a8;

  public static final int abc_ratingbar_small_material = 0x7f0800a9;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800aa;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800ab;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800ac;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800ad;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800ae;

  public static final int abc_seekbar_thumb_material = 0x7f0800af;

  public static final int abc_seekbar_tick_mark_material = 0x7f0800b0;

  public static final int abc_seekbar_track_material = 0x7f0800b1;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f0800b2;

  public static final int abc_spinner_textfield_background_material = 0x7f0800b3;

  /**
   * The value jumps from 0x7f0800b3 on the field above to 0x7f0800b6 here, a step of 3. The IDs
   * are not a dense sequence, so one must never be derived from a neighbour by adding 1.
   */
  public static final int abc_switch_thumb_material = 0x7f0800b6;

  public static final int abc_switch_track_mtrl_alpha = 0x7f0800b7;

  public static final int abc_tab_indicator_material = 0x7f0800b8;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800b9;

  public static final int abc_text_cursor_material = 0x7f0800ba;

  /**
   * This is another gap, from 0x7f0800ba above to 0x7f0800be here, a step of 4.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800be;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f0800bf;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800c0;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800c1;

  public static final int abc_textfield_search_material = 0x7f0800c2;

  public static final int abc_vector_test = 0x7f0800c3;

  public static final int avd_hide_password = 0x7f0800c4;

  public static final int avd_show_password = 0x7f0800c5;

  /**
   * The step from 0x7f0800c5 above is 39. Any lookup keyed on the raw value therefore has to allow
   * for numbers that no field uses.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800ec;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ed;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ee;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800ef;

  /**
   * The step from 0x7f0800ef above is 10, even though the two fields sit next to each other in the
   * source.
   */
  public static final int btn_radio_off_mtrl = 0x7f0800f9;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800fa;

  public static final int btn_radio_on_mtrl = 0x7f0800fb;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800fc;

  /**
   * The step from 0x7f0800fc is 10. From here the values rise by exactly 1 through
   * design_snackbar_background at 0x7f080121. That run is a property of the current literals, not
   * a rule that callers can rely on.
   */
  public static final int close_button = 0x7f080106;

  public static final int close_button_background = 0x7f080107;

  public static final int close_button_black = 0x7f080108;

  public static final int close_button_white = 0x7f080109;

  public static final int common_full_open_on_phone = 0x7f08010a;

  public static final int common_google_signin_btn_icon_dark = 0x7f08010b;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f08010c;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f08010d;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f08010e;

  public static final int common_google_signin_btn_icon_disabled = 0x7f08010f;

  public static final int common_google_signin_btn_icon_light = 0x7f080110;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f080111;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f080112;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080113;

  public static final int common_google_signin_btn_text_dark = 0x7f080114;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f080115;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f080116;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f080117;

  public static final int common_google_signin_btn_text_disabled = 0x7f080118;

  public static final int common_google_signin_btn_text_light = 0x7f080119;

  public static final int common_google_signin_btn_text_light_focused = 0x7f08011a;

  public static final int common_google_signin_btn_text_light_normal = 0x7f08011b;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f08011c;

  public static final int design_fab_background = 0x7f08011d;

  public static final int design_ic_visibility = 0x7f08011e;

  public static final int design_ic_visibility_off = 0x7f08011f;

  public static final int design_password_eye = 0x7f080120;

  public static final int design_snackbar_background = 0x7f080121;

  /**
   * The step from 0x7f080121 is 8, which ends the run of consecutive IDs.
   */
  public static final int googleg_disabled_color_18 = 0x7f080129;

  public static final int googleg_standard_color_18 = 0x7f08012a;

  /**
   * The step from 0x7f08012a above is 53.
   */
  public static final int ic_mtrl_checked_circle = 0x7f08015f;

  public static final int ic_mtrl_chip_checked_black = 0x7f080160;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080161;

  public static final int ic_mtrl_chip_close_circle = 0x7f080162;

  /**
   * The jump from 0x7f080162 is 215, the widest gap between neighbouring fields in the table.
   */
  public static final int material_ic_calendar_black_24dp = 0x7f080239;

  public static final int material_ic_clear_black_24dp = 0x7f08023a;

  public static final int material_ic_edit_black_24dp = 0x7f08023b;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08023c;

  /**
   * The left arrow above is 0x7f08023c and this one is 0x7f08023f, a step of 3. A left/right pair
   * therefore cannot be switched by adding or subtracting 1.
   */
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08023f;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080240;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080241;

  /**
   * The step from 0x7f080241 above is 21.
   */
  public static final int mtrl_dialog_background = 0x7f080256;

  public static final int mtrl_dropdown_arrow = 0x7f080257;

  public static final int mtrl_ic_arrow_drop_down = 0x7f080258;

  public static final int mtrl_ic_arrow_drop_up = 0x7f080259;

  public static final int mtrl_ic_cancel = 0x7f08025a;

  public static final int mtrl_ic_error = 0x7f08025b;

  /**
   * The step from 0x7f08025b above is 2.
   */
  public static final int mtrl_popupmenu_background = 0x7f08025d;

  /**
   * The step from 0x7f08025d above is again 2.
   */
  public static final int mtrl_tabs_default_indicator = 0x7f08025f;

  public static final int navigation_empty_icon = 0x7f080260;

  /**
   * The step from 0x7f080260 above is 4. The values then run consecutively through 0x7f08026f.
   */
  public static final int notification_action_background = 0x7f080264;

  public static final int notification_bg = 0x7f080265;

  public static final int notification_bg_low = 0x7f080266;

  public static final int notification_bg_low_normal = 0x7f080267;

  public static final int notification_bg_low_pressed = 0x7f080268;

  public static final int notification_bg_normal = 0x7f080269;

  public static final int notification_bg_normal_pressed = 0x7f08026a;

  public static final int notification_icon_background = 0x7f08026b;

  public static final int notification_template_icon_bg = 0x7f08026c;

  public static final int notification_template_icon_low_bg = 0x7f08026d;

  public static final int notification_tile_bg = 0x7f08026e;

  public static final int notify_panel_notification_icon_bg = 0x7f08026f;

  /**
   * The step from 0x7f08026f above is 23.
   */
  public static final int test_custom_background = 0x7f080286;

  /**
   * The step from 0x7f080286 above is 5.
   */
  public static final int tooltip_frame_dark = 0x7f08028b;

  /**
   * This is the highest value. The table spans 0x7f080075 to 0x7f08028c, which is 536 possible
   * numbers, but only 149 fields use them. So about one number in four carries a name here, and a
   * range check on the bounds alone does not prove that an ID belongs to this class.
   */
  public static final int tooltip_frame_light = 0x7f08028c;

  /**
   * This private no-argument constructor replaces the implicit public one, so new R$drawable()
   * does not compile outside this class. An instance would have nothing to hold anyway, since
   * every field is static.
   */
  private R$drawable() {}
}
