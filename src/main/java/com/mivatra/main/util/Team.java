/*
 * Maps team ID strings to drawable resource IDs through two static maps. teamLogos holds the
 * ic_mark drawables used by getLogoResId and setTeamLogo, and teamLogosAlt holds the mark
 * drawables returned by getGameAreaIcon. In each map, the short IDs and the seven-digit IDs reach
 * the same drawable, and the last two IDs use mark drawables in both maps. A lookup with an
 * unknown or null ID returns null.
 */
package com.mivatra.main.util;

import android.widget.ImageView;

import com.mivatra.R;
import java.util.HashMap;
import java.util.Map;

/**
 * チームユーティリティ.
 */
public class Team {

  /**
   * チームの ID とロゴ用 R ファイル ID のマップ.
   */
  private static Map<String, Integer> teamLogos = new HashMap<String, Integer>() {{
    // Double-brace initialisation fills an anonymous HashMap subclass once, when the class is
    // initialised.
    this.put("3", R.drawable.ic_mark_baystars);
    this.put("11", R.drawable.ic_mark_buffalos);
    this.put("6", R.drawable.ic_mark_carp);
    this.put("4", R.drawable.ic_mark_dragons);
    this.put("376", R.drawable.ic_mark_eagles);
    this.put("1", R.drawable.ic_mark_giants);
    this.put("7", R.drawable.ic_mark_lions);
    this.put("9", R.drawable.ic_mark_marines);
    this.put("12", R.drawable.ic_mark_softbank);
    this.put("2", R.drawable.ic_mark_swallows);
    this.put("5", R.drawable.ic_mark_tigers);
    this.put("8", R.drawable.ic_mark_fighters);

    // These keys point to the same drawables as the short keys above, so changing a team's logo
    // means changing both of its entries.
    this.put("2012001", R.drawable.ic_mark_baystars);
    this.put("2005002", R.drawable.ic_mark_buffalos);
    this.put("1968001", R.drawable.ic_mark_carp);
    this.put("1954001", R.drawable.ic_mark_dragons);
    this.put("2005003", R.drawable.ic_mark_eagles);
    this.put("1947001", R.drawable.ic_mark_giants);
    this.put("2008001", R.drawable.ic_mark_lions);
    this.put("1992001", R.drawable.ic_mark_marines);
    this.put("2005001", R.drawable.ic_mark_softbank);
    this.put("2006001", R.drawable.ic_mark_swallows);
    this.put("1961001", R.drawable.ic_mark_tigers);
    this.put("2004001", R.drawable.ic_mark_fighters);

    // These two IDs have only this key form and use mark drawables even in this map.
    this.put("2024201", R.drawable.mark_niigata);
    this.put("2024202", R.drawable.mark_hayate);
  }};

  /**
   * チームの ID とロゴ用 R ファイル ID のマップ.
   */
  private static Map<String, Integer> teamLogosAlt = new HashMap<String, Integer>() {{
    // Same keys as teamLogos. Keeping the two key sets matched means both lookups know the same
    // teams.
    this.put("3", R.drawable.mark_baystars);
    this.put("11", R.drawable.mark_buffalos);
    this.put("6", R.drawable.mark_carp);
    this.put("4", R.drawable.mark_dragons);
    this.put("376", R.drawable.mark_eagles);
    this.put("1", R.drawable.mark_giants);
    this.put("7", R.drawable.mark_lions);
    this.put("9", R.drawable.mark_marines);
    this.put("12", R.drawable.mark_softbank);
    this.put("2", R.drawable.mark_swallows);
    this.put("5", R.drawable.mark_tigers);
    this.put("8", R.drawable.mark_fighters);

    this.put("2012001", R.drawable.mark_baystars);
    this.put("2005002", R.drawable.mark_buffalos);
    this.put("1968001", R.drawable.mark_carp);
    this.put("1954001", R.drawable.mark_dragons);
    this.put("2005003", R.drawable.mark_eagles);
    this.put("1947001", R.drawable.mark_giants);
    this.put("2008001", R.drawable.mark_lions);
    this.put("1992001", R.drawable.mark_marines);
    this.put("2005001", R.drawable.mark_softbank);
    this.put("2006001", R.drawable.mark_swallows);
    this.put("1961001", R.drawable.mark_tigers);
    this.put("2004001", R.drawable.mark_fighters);

    this.put("2024201", R.drawable.mark_niigata);
    this.put("2024202", R.drawable.mark_hayate);
  }};

  /**
   * チームの ID からチームのロゴ用 R ファイル ID を取得する.
   *
   * @param teamId チーム ID
   * @return チームのロゴ用 R ファイル ID
   */
  /** The team's mark for the game area, or null for an unknown team. */
  public static Integer getGameAreaIcon(String teamId) {
    // A null or unknown ID gives null, because HashMap.get returns null for a key it does not
    // hold.
    return teamLogosAlt.get(teamId);
  }

  public static Integer getLogoResId(String teamId) {
    // Returns null early, with the same result the map lookup would give.
    if (teamId == null) {
      return null;
    }
    return teamLogos.get(teamId);
  }

  /**
   * チームのロゴを設定する.
   * @param p4Logo ImageView
   * @param teamId String
   */
  public static void setTeamLogo(ImageView p4Logo, String teamId) {
    Integer logoResId = getLogoResId(teamId);
    if (logoResId != null) {
      p4Logo.setImageResource(logoResId);
    } else {
      // An unknown or null ID shows a transparent image, which replaces any logo shown before.
      p4Logo.setImageResource(android.R.color.transparent);
    }
  }
}
