/*
 * Renders one game as a compact card: team icons, date and stadium, a background chosen from the
 * home team and the day/night flag, and a status label with scores. init inflates the layout and
 * caches its child views, and setData then fills them in. createGameStatus uses judgeGame to
 * classify the game from its state codes, then sets the status text, colors and score visibility
 * for that class. Null strings from the model become empty strings before use, and unparsable
 * color codes become transparent.
 */
package com.mivatra.main.content.top.game.small;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.main.model.game.NearestGameData;
import com.mivatra.main.util.DateUtils;
import com.mivatra.main.util.Team;

public class SmallGameStatusView extends RelativeLayout {

    ImageView iconTeamHome = null;
    ImageView iconTeamVisitor = null;
    TextView textHomeScore = null;
    TextView textVisitorScore = null;
    TextView textStatus = null;
    TextView textDate = null;
    TextView textStadium = null;

    Context context;

    ViewGroup parent = null;

    private static final int visitorBackground =  R.drawable.bg_visitor_compact;
    private static final int homeDayBackground = R.drawable.bg_day_compact;
    private static final int homeNightBackground = R.drawable.bg_night_compact;
    private static final String EaglesTeamID = "2005003";

    public SmallGameStatusView(Context context) {
        super(context);
        init(context);
    }

    public SmallGameStatusView(Context context, AttributeSet atts) {
        super(context, atts);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        // Inflates into this view itself, so the found children belong to it; both constructors
        // run this before setData can touch the fields.
        View root = LayoutInflater.from(context).inflate(R.layout.view_top_game_small, this);
        parent = root.findViewById(R.id.parent);
        iconTeamHome = root.findViewById(R.id.iconTeamHome);
        iconTeamVisitor = root.findViewById(R.id.iconTeamVisitor);
        textHomeScore = root.findViewById(R.id.textHomeScore);
        textVisitorScore = root.findViewById(R.id.textVisitorScore);
        textStatus = root.findViewById(R.id.textStatus);
        textDate = root.findViewById(R.id.textDate);
        textStadium = root.findViewById(R.id.textStadium);
    }

    public SmallGameStatusView setData(NearestGameData.Game game) {
        // A null game leaves whatever the view already shows.
        if(game != null) {
            String date = getDateString(game);
            textDate.setText(date);
            textStadium.setText(getSafeString(game.StadiumNameS));

            Integer r = Team.getGameAreaIcon(game.HomeTeamID);
            if(r == null) {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // when a team has no icon.
                iconTeamHome.setVisibility(View.INVISIBLE);
            } else {
                iconTeamHome.setVisibility(View.VISIBLE);
                iconTeamHome.setImageResource(r);
            }

            r = Team.getGameAreaIcon(game.VisitorTeamID);
            if(r == null) {
                iconTeamVisitor.setVisibility(View.INVISIBLE);
            } else {
                iconTeamVisitor.setVisibility(View.VISIBLE);
                iconTeamVisitor.setImageResource(r);
            }

            // An empty or null home ID keeps the day background. A home ID equal to EaglesTeamID
            // uses day for DayNight "1", night for "2", and day otherwise. Any other home ID gets
            // the visitor background; e.g. home ID "2005003" with DayNight "2" gives
            // bg_night_compact.
            int resId = R.drawable.bg_day_compact;
            switch (getSafeString(game.HomeTeamID)){
                case "":
                    break;
                case EaglesTeamID:
                    switch (getSafeString(game.DayNight)){
                        case "1":
                            resId = homeDayBackground;
                            break;
                        case "2":
                            resId = homeNightBackground;
                            break;
                    }
                    break;
                default:
                    //visitor
                    resId = visitorBackground;
                    break;
            }
            parent.setBackgroundResource(resId);

            createGameStatus(game);
        }
        return this;
    }

    private enum GAME{
        FUTURE_GAME,
        TODAY_GAME,
        SHORTLY_START,
        IN_GAME,
        END_GAME,
        CANCEL_GAME,
        UNKNOWN;

    }

    /**
     * StateCode 1 is split by GameStateCode (0 future, 1 today); codes 2 to 5 ignore
     * GameStateCode; anything else is UNKNOWN, including StateCode 1 with any other GameStateCode.
     */
    private GAME judgeGame(NearestGameData.Game game){
        GAME state;
        if(game == null) {
            state = GAME.UNKNOWN;

        } else if (game.StateCode == 1 && game.GameStateCode == 0) {
            // 未来の試合
            state = GAME.FUTURE_GAME;

        } else if (game.StateCode == 1 && game.GameStateCode == 1) {
            // 本日の試合日
            state = GAME.TODAY_GAME;

        } else if (game.StateCode == 2) {
            // もうまもなく開始
            state = GAME.SHORTLY_START;

        } else if (game.StateCode == 3) {
            // イニング表示
            state = GAME.IN_GAME;

        } else if (game.StateCode == 4) {
            // 試合終了
            state = GAME.END_GAME;

        } else if (game.StateCode == 5) {
            // 試合中止
            state = GAME.CANCEL_GAME;
        } else {
            state = GAME.UNKNOWN;
        }

        return state;
    }

    private void createGameStatus(NearestGameData.Game game) {
        String homeScore = getSafeString(game.HomeScore);
        String visitorScore = getSafeString(game.VisitorScore);

        String stateText = null;
        // The server color is the label's default background; getSafeString turns null into "",
        // which parseColor rejects, so a missing color ends up transparent.
        int stateColor = getColorCode(getSafeString(game.StateColor));
        int statusTextColor = Color.rgb(0,0,0);

        // Scores stay hidden unless the game is in progress or finished; the status label shows in
        // every state except UNKNOWN.
        int visibleScore = View.INVISIBLE;
        int visibleResult = View.VISIBLE;

        GAME judge = judgeGame(game);

        switch (judge){
            case FUTURE_GAME:
                statusTextColor = Color.rgb(255,255,255);
                // A future game gets a transparent label with white text and a dash, ignoring the
                // server color.
                stateColor = Color.argb(0, 255,255,255);
                stateText = "ー";
                break;

            case TODAY_GAME:
                stateText = "本日試合日";
                statusTextColor = Color.rgb(0,0,0);
                break;

            case SHORTLY_START:
                stateText = "まもなく開始";
                statusTextColor = Color.rgb(0,0,0);
                break;

            case IN_GAME:
                // Builds the inning text from Inning and TBCode, e.g. Inning "7" with TBCode 2
                // gives "7回裏"; a TBCode other than 1 or 2 leaves just the inning.
                stateText = getSafeString(game.Inning) + "回";
                switch (game.TBCode) {
                    case 1:
                        stateText += "表";
                        break;
                    case 2:
                        stateText += "裏";
                        break;
                }
                statusTextColor = Color.rgb(0,0,0);
                visibleScore = View.VISIBLE;

                break;

            case END_GAME:
                statusTextColor = Color.rgb(255,255,255);
                stateText = "試合終了";
                visibleScore = View.VISIBLE;
                break;

            case CANCEL_GAME:
                statusTextColor = Color.rgb(255,255,255);
                stateText = "試合中止";

                break;

            default:
            // default also catches any enum value not listed above; the label is hidden and made
            // transparent.
            case UNKNOWN:
                stateText = null;
                stateColor = Color.argb(0, 255,255,255);
                visibleResult = View.INVISIBLE;
                break;
        }

        // 試合状態の背景色を決定
        textStatus.setVisibility(visibleResult);
        textStatus.setText(stateText);
        textStatus.setBackgroundColor(stateColor);
        textStatus.setTextColor(statusTextColor);

        // スコア表示設定
        textHomeScore.setVisibility(visibleScore);
        // Scores are written in every state; only their visibility depends on the state.
        textHomeScore.setText(homeScore);
        textVisitorScore.setText(visitorScore);
        textVisitorScore.setVisibility(visibleScore);
    }

    private String getDateString(NearestGameData.Game game) {
        String Date = DateUtils.convertDateFormat(game.Date,"yyyyMMdd", "yyyy.M.d");
        String Time = game.Time;
        // A three-digit time lacks the hour's leading zero, so "930" becomes "0930" and then
        // "09:30".
        if(Time != null && Time.length() == 3) {
            Time = "0" + Time;
        }
        Time = DateUtils.convertDateFormat(Time,"HHmm", "HH:mm");
        String WeekDay = DateUtils.convertDateFormat(game.Date,"yyyyMMdd", "E");

        // Maps single-character Japanese weekday names to English abbreviations; any other value,
        // such as one already in English, passes through unchanged.
        switch (WeekDay) {
            case "月":
                WeekDay = "Mon";
                break;
            case "火":
                WeekDay = "Tue";
                break;
            case "水":
                WeekDay = "Wed";
                break;
            case "木":
                WeekDay = "Thu";
                break;
            case "金":
                WeekDay = "Fri";
                break;
            case "土":
                WeekDay = "Sat";
                break;
            case "日":
                WeekDay = "Sun";
                break;

        }
        // The result is the date, one space, the weekday, two spaces and the time, e.g. ending in
        // "Sat  09:30".
        return Date + " " + WeekDay + "  " + Time;
    }


    private int getColorCode(String colorCode) {
        // Null input and unparsable input both yield fully transparent; parseColor throws a
        // RuntimeException on bad input, which is caught below.
        if(colorCode == null) {
            return Color.argb(0, 0,0,0);
        } else {
            try{
                return Color.parseColor(colorCode);
            } catch (RuntimeException exception) {
                return Color.argb(0, 0, 0, 0);
            }
        }
    }

    private String getSafeString(String str) {
        if(str == null) {
            return "";
        }
        return str;
    }
}
