package model;

/**
 * The vote a VoteView shows; VoteView only keeps and hands back the reference (setVote/getVote).
 */
public class Vote {
}
