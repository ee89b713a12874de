/*
 * Maps integer game-state codes 1 to 5 to named states with a Japanese message; getGameStateType
 * turns any other code into Unknown, which has type 1000 and an empty message.
 */
package com.mivatra.main.value;

public enum GameStateType {
    BeforeGame(1, "試合前"),
    EndGame(2, "試合終了"),
    CancelDuringGame(3, "試合中止"),
    CancelBeforeGame(4, "試合中止"),
    CalledGame(5, "コールド終了"),
    Unknown(1000, "")
    ;

    public String message;
    public int type;
    GameStateType(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Codes 3 and 4 map to different constants that share one message.
     */
    static public GameStateType getGameStateType(int type) {
        switch (type) {
            case 1:
                return BeforeGame;
            case 2:
                return EndGame;
            case 3:
                return CancelDuringGame;
            case 4:
                return CancelBeforeGame;
            case 5:
                return CalledGame;
            default:
                return Unknown;
        }
    }
}
