/*
 * Holds a nearest-games list parsed from JSON and answers questions about it. setData reads the
 * error flag, the reason and the result array, turning each non-null item into an inner Game whose
 * setData also derives numeric codes from the TB, State and GameState strings. equals compares two
 * lists game by game through Game.equals, while firstAndEndGameEquals is a lighter check on the
 * first and last games. getNearestPosition uses the derived codes to pick the index to show first,
 * and isOffSeason reads the reason text.
 */
package com.mivatra.main.model.game;

import androidx.annotation.Nullable;

import com.mivatra.main.model.ForJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直近の試合一覧の情報を保持します。
 */
public class NearestGameData extends ForJsonObject {
    public Boolean error;
    public String reason;

    /**
     * Starts empty and setData only appends non-null games, but the field is public, so the
     * methods below also handle a null list.
     */
    public ArrayList<Game> games = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        NearestGameData data = (o instanceof NearestGameData) ? (NearestGameData) o : null;
        if (data == null) {
            return super.equals(o);
        }
        // Two null lists count as equal, and a null list against a non-null one never does.
        if(this.games ==  null && data.games == null) {
            return true;
        }
        if (this.games == null || data.games == null) {
            return false;
        }
        if (this.games.size() != data.games.size()) {
            return false;
        }
        int size = this.games.size();
        for(int i = 0; i < size; i++) {
            Game g1 = this.games.get(i);
            Game g2 = data.games.get(i);
            // Order matters, so the same games in another order are unequal; a pair of nulls at
            // one index counts as a match and is skipped.
            if(g1 == null && g2 != null) {
                return false;
            } else if(g1 != null && g2 == null) {
                return false;
            } else if(g1 != null && g2 !=null) {
                if (!g1.equals(g2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the ID and Key of the first and last games are compared, so changes to middle games,
     * scores or states go unnoticed; a null argument returns false.
     */
    public boolean firstAndEndGameEquals(NearestGameData data) {
        if(data == null) {
            return false;
        }
        if(this.games ==  null && data.games == null) {
            return true;
        }
        if (this.games == null || data.games == null) {
            return false;
        }
        if (this.games.size() != data.games.size()) {
            return false;
        }

        // Sizes already match here, so both lists are empty and count as equal; this also keeps
        // get(0) from running on an empty list.
        if (this.games.isEmpty()) {
            return true;
        }
        int first = 0;
        int end =this.games.size() -1;

        // Each matching string adds 1 and only a full score of 4 passes; with one game, first and
        // end are both 0, so that game's ID and Key are each checked twice.
        int weight = 0;
        weight += isEqualString(this.games.get(first).ID, data.games.get(first).ID) ? 1 : 0;
        weight += isEqualString(this.games.get(first).Key, data.games.get(first).Key) ? 1 : 0;
        weight += isEqualString(this.games.get(end).ID, data.games.get(end).ID) ? 1 : 0;
        weight += isEqualString(this.games.get(end).Key, data.games.get(end).Key) ? 1 : 0;

        return weight == 4;
    }

    private boolean isEqualString(@Nullable String str1, @Nullable String str2) {
        if(str1 == null && str2 == null) {
            return true;
        }
        else if(str1 != null) {
            return str1.equals(str2);
        }
        return false;
    }

    /**
     * Scans the list once per priority: GameStateCode 1 with StateCode 3, then 2, 4, 5 and 1, then
     * GameStateCode 0 with StateCode 1, and the first index found at the highest priority wins.
     * For code pairs (1,4), (1,2), (1,3) the result is 2, not 1. If nothing matches it returns the
     * last index, which is -1 for an empty list; a null list also gives -1.
     */
    public int getNearestPosition() {
        if (this.games == null) return -1;
        int max = this.games.size();
        // ST_IN_GAME = 3;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            // Both codes are unboxed with intValue(), so every game in the list needs non-null
            // codes, which Game.setData sets through toInteger.
            if(g.GameStateCode.intValue() == 1 && g.StateCode.intValue() == 3) {
                return i;
            }
        }
        // ST_SHORTLY_START = 2;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            if(g.GameStateCode.intValue() == 1 && g.StateCode.intValue() == 2) {
                return i;
            }
        }
        // ST_END_GAME = 4;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            if(g.GameStateCode.intValue() == 1 && g.StateCode.intValue() == 4) {
                return i;
            }
        }
        // ST_CANCEL_GAME = 5;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            if(g.GameStateCode.intValue() == 1 && g.StateCode.intValue() == 5) {
                return i;
            }
        }
        // ST_TODAY_GAME = 1;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            if(g.GameStateCode.intValue() == 1 && g.StateCode.intValue() == 1) {
                return i;
            }
        }
        // GS_NO_GAME = 0;
        // ST_TODAY_GAME = 1;
        for(int i = 0; i < max; i++) {
            Game g = this.games.get(i);
            if(g.GameStateCode.intValue() == 0 && g.StateCode.intValue() == 1) {
                return i;
            }
        }
        return max - 1;
    }

    /**
     * True only for a reason of exactly "off season", case included; a null reason gives false.
     */
    public Boolean isOffSeason() {
        if(this.reason != null && this.reason.equals("off season")) {
            return true;
        }
        return false;
    }

    /**
     * Appends to games instead of replacing it, so a second call on one object keeps the earlier
     * games; null items from getObject are skipped. Returns this, which lets NearestGameModel
     * build and fill an object in one expression.
     */
    public NearestGameData setData(JSONObject data) {
        this.error = getBoolean(data, "error");
        this.reason = getString(data,"reason");
        JSONArray result = getArray(data, "result");
        for(int i = 0; i < result.length(); i++) {
            JSONObject item = getObject(result, i);
            if(item != null) {
                // Game is an inner class, so each new Game here is bound to this NearestGameData
                // instance.
                Game game = new Game().setData(item);
                this.games.add(game);
            }
        }
        return this;
    }

    /**
     * One game record whose string fields are copied from JSON keys of the same name; the three
     * Integer codes are derived from TB, State and GameState.
     */
    public class Game extends ForJsonObject {
        public String  Date;
        public String  DateFormated;
        public String  DayNight;
        public String  DoubleHeaderF;
        public String  GameState;
        public String  HomeScore;
        public String  HomeTeamID;
        public String  HomeTeamInitial;
        public String  HomeTeamNameE;
        public String  HomeTeamNameES;
        public String  HomeTeamNameS;
        public String  ID;
        public String  Key;
        public String  Result;
        public String  State;
        public String  StateColor;
        public String  StateName;
        public String  StadiumID;
        public String  StadiumNameS;
        public String  Time;
        public String  VisitorScore;
        public String  VisitorTeamID;
        public String  VisitorTeamInitial;
        public String  VisitorTeamNameE;
        public String  VisitorTeamNameES;
        public String  VisitorTeamNameS;
        public String  Week;
        public String  Inning;

        public String  TB;
        public Integer TBCode;
        public Integer StateCode;
        public Integer GameStateCode;

        public String  Round;


        // 不一致の場合は例外を投げます。
        private boolean isEqualString(String value1, String value2) throws Exception {
            // Two nulls match, but a null against a value counts as a mismatch and throws just
            // like unequal text.
            if (value1 == null && value2 == null) {
                return true;
            } else if (value1 == null || value2 == null) {
                throw new Exception();
            }
            if (value1.equals(value2)) {
                return true;
            }
            throw new Exception();
        }

        @Override
        public boolean equals(Object o) {
            Game ref = (o instanceof Game) ? (Game) o : null;
            if (ref == null) {
                return super.equals(o);
            }
            // The first differing field throws, the catch returns false and the remaining fields
            // are skipped. The Integer codes need no check since they follow from TB, State and
            // GameState, which are compared. A new string field must be added both here and in
            // setData.
            try {
                isEqualString(this.Date, ref.Date);
                isEqualString(this.DateFormated, ref.DateFormated);
                isEqualString(this.DayNight, ref.DayNight);
                isEqualString(this.DoubleHeaderF, ref.DoubleHeaderF);

                isEqualString(this.HomeScore, ref.HomeScore);

                isEqualString(this.HomeTeamID, ref.HomeTeamID);
                isEqualString(this.HomeTeamInitial, ref.HomeTeamInitial);
                isEqualString(this.HomeTeamNameE, ref.HomeTeamNameE);
                isEqualString(this.HomeTeamNameES, ref.HomeTeamNameES);
                isEqualString(this.HomeTeamNameS, ref.HomeTeamNameS);
                isEqualString(this.ID, ref.ID);
                isEqualString(this.Key, ref.Key);
                isEqualString(this.Result, ref.Result);
                isEqualString(this.Inning, ref.Inning);
                isEqualString(this.TB, ref.TB);

                isEqualString(this.Round, ref.Round);

                isEqualString(this.StadiumID, ref.StadiumID);
                isEqualString(this.StadiumNameS, ref.StadiumNameS);

                isEqualString(this.State, ref.State);
                isEqualString(this.GameState, ref.GameState);
                isEqualString(this.StateColor, ref.StateColor);
                isEqualString(this.StateName, ref.StateName);

                isEqualString(this.Time, ref.Time);

                isEqualString(this.VisitorScore, ref.VisitorScore);

                isEqualString(this.VisitorTeamID, ref.VisitorTeamID);
                isEqualString(this.VisitorTeamInitial, ref.VisitorTeamInitial);
                isEqualString(this.VisitorTeamNameE, ref.VisitorTeamNameE);
                isEqualString(this.VisitorTeamNameES, ref.VisitorTeamNameES);
                isEqualString(this.VisitorTeamNameS, ref.VisitorTeamNameS);
                isEqualString(this.Week, ref.Week);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * StateCode values; getNearestPosition tests the same numbers as literals, so a change
         * here must be mirrored there.
         */
        public final int ST_TODAY_GAME = 1;
        public final int ST_SHORTLY_START = 2;
        public final int ST_IN_GAME = 3;
        public final int ST_END_GAME = 4;
        public final int ST_CANCEL_GAME = 5;

        /**
         * GameStateCode values, likewise written as literals in getNearestPosition.
         */
        public final int GS_GAME_DATE = 1;
        public final  int GS_NO_GAME = 0;

        public Game setData (JSONObject data) {
            this.Date = getString(data,"Date");
            this.DateFormated = getString(data,"DateFormated");
            this.DayNight = getString(data,"DayNight");
            this.DoubleHeaderF = getString(data,"DoubleHeaderF");
            this.HomeScore = getString(data,"HomeScore");
            this.HomeTeamID = getString(data,"HomeTeamID");
            this.HomeTeamInitial = getString(data,"HomeTeamInitial");
            this.HomeTeamNameE = getString(data,"HomeTeamNameE");
            this.HomeTeamNameES = getString(data,"HomeTeamNameES");
            this.HomeTeamNameS = getString(data,"HomeTeamNameS");
            this.ID = getString(data,"ID");
            this.Key = getString(data,"Key");
            this.Result = getString(data,"Result");
            this.Inning = getString(data,"Inning");
            this.TB = getString(data,"TB");
            this.Round = getString(data,"Round");
            this.StadiumID = getString(data,"StadiumID");
            this.StadiumNameS = getString(data,"StadiumNameS");
            this.State = getString(data,"State");
            this.GameState = getString(data,"GameState");
            this.StateColor = getString(data,"StateColor");
            this.StateName = getString(data,"StateName");
            this.Time = getString(data,"Time");
            this.VisitorScore = getString(data,"VisitorScore");
            this.VisitorTeamID = getString(data,"VisitorTeamID");
            this.VisitorTeamInitial = getString(data,"VisitorTeamInitial");
            this.VisitorTeamNameE = getString(data,"VisitorTeamNameE");
            this.VisitorTeamNameES = getString(data,"VisitorTeamNameES");
            this.VisitorTeamNameS = getString(data,"VisitorTeamNameS");
            this.Week = getString(data,"Week");
            // Converted after the strings above are stored, from the saved TB, State and GameState
            // text, with -1 passed as the default to toInteger.
            this.TBCode = toInteger(this.TB, -1);
            this.StateCode = toInteger(this.State, -1);
            this.GameStateCode = toInteger(this.GameState, -1);
            return this;
    }
}
}
