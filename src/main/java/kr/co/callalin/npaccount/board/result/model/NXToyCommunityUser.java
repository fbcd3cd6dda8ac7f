package kr.co.callalin.npaccount.board.result.model;

/**
 * The writer of a community thread, as the community server sends it; nothing in the SDK reads
 * its fields.
 */
public class NXToyCommunityUser {
}
