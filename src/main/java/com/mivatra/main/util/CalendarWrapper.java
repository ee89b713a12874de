package com.mivatra.main.util;

import java.util.Calendar;

/**
 * カレンダーラッパー.
 */
public class CalendarWrapper {

  /** 西暦. */
  protected int year;

  /** 月. (0-index) */
  protected int month;

  /** 日. */
  protected int day;

  /**
   * 日本語曜日名.
   */
  protected static final String[] DAY_NAMES_JP = {"日", "月", "火", "水", "木", "金", "土"};

  /**
   * 英語曜日名.
   */
  protected static final String[] DAY_NAMES_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

  /**
   * 曜.
   */
  public enum DayOfWeek {
    /** 日曜日. */
    Sun(1),
    /** 月曜日. */
    Mon(2),
    /** 火曜日. */
    Tue(3),
    /** 水曜日. */
    Wed(4),
    /** 木曜日. */
    Thu(5),
    /** 金曜日. */
    Fri(6),
    /** 土曜日. */
    Sat(7);

    /**
     * コンストラクタ.
     * @param no 曜日番号
     */
    DayOfWeek(int no) {
      // no runs from 1 to 7, matching Calendar.SUNDAY to SATURDAY. It is shifted to index the
      // 0-based name arrays.
      en = DAY_NAMES_EN[no - 1];
      jp = DAY_NAMES_JP[no - 1];
    }

    /**
     * 日にち.
     */
    public int day;

    /**
     * 英語曜日名.
     */
    public String en;

    /**
     * 日本語曜日名.
     */
    public String jp;
  }

  /**
   * 今日であるか.
   * @param targetYear 年
   * @param targetMonth 月
   * @param targetDay 日
   * @return boolean
   */
  public static boolean isToday(int targetYear, int targetMonth, int targetDay) {
    Calendar nowCal = Calendar.getInstance();
    nowCal.set(Calendar.HOUR_OF_DAY, 0);
    nowCal.set(Calendar.MINUTE, 0);
    nowCal.set(Calendar.SECOND, 0);
    int nowYear = nowCal.get(Calendar.YEAR);
    int nowMonth = nowCal.get(Calendar.MONTH) + 1;
    int nowDay = nowCal.get(Calendar.DATE);
    // targetMonth is 1-based (1–12), unlike the month field.
    return nowYear == targetYear && nowMonth == targetMonth && nowDay == targetDay;
  }

  /**
   * コンストラクタ.
   */
  public CalendarWrapper() {
    refresh();
  }

  /**
   * カレンダーをリフレッシュします.
   */
  protected void refresh() {
    Calendar calendar = Calendar.getInstance();
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DATE);
  }

  /**
   * カレンダーを取得します.
   * @return カレンダー
   */
  public Calendar getCalendar() {
    Calendar calendar = Calendar.getInstance();
    // The time of day stays at the current time. An out-of-range day rolls over leniently, so day
    // 31 in a 30-day month becomes the 1st of the next month.
    calendar.set(year, month, day);
    return calendar;
  }

  /**
   * 日を取得します.
   * @return 日
   */
  public int getDay() {
    return getDay(0);
  }

  /**
   * 日付文字列を取得します.
   * @return 日付文字列
   */
  public String getDateString() {
    return formatDate("");
  }

  /**
   * 日付文字列を取得します.
   * @param sep セパレーター
   * @return 日付文字列
   */
  public String formatDate(String sep) {
    int y = getYear();
    int m = getMonth();
    int d = getDay();
    // %4d pads with spaces, not zeros; for example, year 987, month 3, day 5 with "-" gives "
    // 987-03-05". sep becomes part of the format string, so a '%' in it is read as a specifier.
    return String.format("%4d" + sep + "%02d" + sep + "%02d", y, m, d);
  }

  /**
   * 曜日番号を返します.
   * @see java.util.Calendar#SUNDAY
   * @see java.util.Calendar#SATURDAY
   * @return 曜日番号
   */
  public int getWeekdayNumber() {
    Calendar calendar = getCalendar();
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * 曜日を取得します.
   * @return 曜日
   */
  public DayOfWeek getDayOfWeek() {
    // Weekday numbers 1–7 map onto the declaration order of DayOfWeek.
    return DayOfWeek.values()[getWeekdayNumber() - 1];
  }

  /**
   * 月を取得します.
   * @return 月
   */
  public int getMonth() {
    return getMonth(0);
  }

  /**
   * 年を取得します.
   * @return 年
   */
  public int getYear() {
    return getYear(0);
  }

  /**
   * 月に何＋日なのか取得します.
   * @param offsetSign 移動させる月.　1で1ヶ月後.
   * @return 月に何＋日なのか
   */
  public int getDay(int offsetSign) {
    // With an offset of ±1 this always returns 1, because the adjacent-month calendars are set to
    // the 1st.
    return getCalendarForOffset(offsetSign).get(Calendar.DATE);
  }

  /**
   * 月内の末日.
   * @return 月内の末日
   */
  public int getMaxDayOfMonth() {
    return getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * 月を取得します.
   * @param offsetSign 繰り下げ.　1で1ヶ月後
   * @return 月
   */
  public int getMonth(int offsetSign) {
    return getCalendarForOffset(offsetSign).get(Calendar.MONTH) + 1;
  }

  /**
   * 次の月を取得します.
   * @return 次月のカレンダー
   */
  public Calendar nextMonthCalendar() {
    Calendar calendar = Calendar.getInstance();
    // December (11) rolls over to January of the next year.
    if (month + 1 > 11) {
      calendar.set(year + 1, 0, 1);
    } else {
      calendar.set(year, month + 1, 1);
    }
    return calendar;
  }

  /**
   * 前の月を取得します.
   * @return 前月のカレンダー
   */
  public Calendar previousMonthCalendar() {
    Calendar calendar = Calendar.getInstance();
    if (month - 1 < 0) {
      calendar.set(year - 1, 11, 1);
    } else {
      calendar.set(year, month - 1, 1);
    }
    return calendar;
  }

  /**
   * 現在からの年月を取得します.
   * @param offsetSign 繰り下げ.  1で1ヶ月後.
   * @return 年
   */
  public int getYear(int offsetSign) {
    return getCalendarForOffset(offsetSign).get(Calendar.YEAR);
  }

  /**
   * 現在からの任意の月のカレンダーを取得します.
   * @param offsetSign 繰り下げ.　1で1ヶ月後.
   * @return 指定された月のカレンダー
   */
  public Calendar getCalendarForOffset(int offsetSign) {
    // Only -1, 0 and 1 are recognised. Any other value is treated as 0.
    switch (offsetSign) {
      case -1:
        return previousMonthCalendar();
      case 1:
        return nextMonthCalendar();
      default:
        return getCalendar();
    }
  }

  /**
   * 次の月へ.
   */
  public void nextMonth() {
    month++;
    if (month > 11) {
      month = 0;
      year++;
    }
    clampDayToMonth();
  }

  /**
   * 前の月へ.
   */
  public void previousMonth() {
    month--;
    if (month < 0) {
      month = 11;
      year--;
    }
    clampDayToMonth();
  }

  /**
   * Keeps the stored day inside the stored month, so that the 31st moved to a shorter month
   * becomes its last day instead of rolling over into the month after.
   */
  private void clampDayToMonth() {
    Calendar first = Calendar.getInstance();
    first.set(year, month, 1);
    day = Math.min(day, first.getActualMaximum(Calendar.DAY_OF_MONTH));
  }

  /**
   * 日付を設定します.
   * @param y 年
   * @param m 月
   */
  public void setYearMonth(int y, int m) {
    year = y;
    // m is 1-based and is stored 0-based. The day is left unchanged.
    month = m - 1;
  }

  /**
   * 日付を設定します.
   * @param date 日付("yyyyMMdd")
   */
  public void setDate(String date) {
    // The input needs at least 7 characters in "yyyyMMdd" form, and the day takes everything from
    // index 6 on. Shorter input throws StringIndexOutOfBoundsException; non-digits throw
    // NumberFormatException.
    year = Integer.parseInt(date.substring(0, 4));
    month = Integer.parseInt(date.substring(4, 6)) - 1;
    day = Integer.parseInt(date.substring(6));
  }
}
