package com.mivatra.main.util;

import android.widget.ImageView;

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
    // Each team appears under a short ID and a seven-digit ID mapped to the same drawable. Both
    // entries must change together.
    this.put("3", 2131231058);
    this.put("11", 2131231059);
    this.put("6", 2131231060);
    this.put("4", 2131231061);
    this.put("376", 2131231062);
    this.put("1", 2131231064);
    this.put("7", 2131231065);
    this.put("9", 2131231066);
    this.put("12", 2131231067);
    this.put("2", 2131231068);
    this.put("5", 2131231069);
    this.put("8", 2131231063);

    this.put("2012001", 2131231058);
    this.put("2005002", 2131231059);
    this.put("1968001", 2131231060);
    this.put("1954001", 2131231061);
    this.put("2005003", 2131231062);
    this.put("1947001", 2131231064);
    this.put("2008001", 2131231065);
    this.put("1992001", 2131231066);
    this.put("2005001", 2131231067);
    this.put("2006001", 2131231068);
    this.put("1961001", 2131231069);
    this.put("2004001", 2131231063);

    // These two keys have no short-ID counterpart.
    this.put("2024201", 2131231284);
    this.put("2024202", 2131231281);
  }};

  /**
   * チームの ID とロゴ用 R ファイル ID のマップ.
   */
  private static Map<String, Integer> teamLogosAlt = new HashMap<String, Integer>() {{
    // This map uses the same keys as teamLogos but different drawables, except the last two
    // entries, which are identical in both maps.
    this.put("3", 2131231274);
    this.put("11", 2131231275);
    this.put("6", 2131231276);
    this.put("4", 2131231277);
    this.put("376", 2131231278);
    this.put("1", 2131231280);
    this.put("7", 2131231282);
    this.put("9", 2131231283);
    this.put("12", 2131231285);
    this.put("2", 2131231286);
    this.put("5", 2131231287);
    this.put("8", 2131231279);

    this.put("2012001", 2131231274);
    this.put("2005002", 2131231275);
    this.put("1968001", 2131231276);
    this.put("1954001", 2131231277);
    this.put("2005003", 2131231278);
    this.put("1947001", 2131231280);
    this.put("2008001", 2131231282);
    this.put("1992001", 2131231283);
    this.put("2005001", 2131231285);
    this.put("2006001", 2131231286);
    this.put("1961001", 2131231287);
    this.put("2004001", 2131231279);

    this.put("2024201", 2131231284);
    this.put("2024202", 2131231281);
  }};

  /**
   * チームの ID からチームのロゴ用 R ファイル ID を取得する.
   *
   * @param teamId チーム ID
   * @return チームのロゴ用 R ファイル ID
   */
  /** The team's mark for the game area, or null for an unknown team. */
  public static Integer getGameAreaIcon(String teamId) {
    return teamLogosAlt.get(teamId);
  }

  public static Integer getLogoResId(String teamId) {
    // Both null and unknown IDs return null.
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
      // A transparent image clears any logo previously set on the view when the team is unknown.
      p4Logo.setImageResource(android.R.color.transparent);
    }
  }
}
