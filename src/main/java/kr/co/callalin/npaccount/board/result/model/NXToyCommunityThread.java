/*
 * Holds one community thread as public fields: its board, author, attached files, text, counters,
 * tags and one emotion entry. Nested static classes describe each file and the emotion, and
 * NXToyCommunityThreadType turns the threadType string into a constant.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityThread {
    public enum NXToyCommunityThreadType {
        NORMAL,
        SURVEY;

        @Nullable
        public static NXToyCommunityThreadType valueOrNullOf(String type) {
            if (NXStringUtil.isNull(type)) {
                return null;
            }

            for (NXToyCommunityThreadType t : NXToyCommunityThreadType.values()) {
                if (type.equals(t.name())) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Static, so file entries can be created on their own; each one also stores the id of the
     * thread it belongs to.
     */
    public static class NXToyCommunityThreadFile {
        public long fileId;
        public long threadId;
        public String filePath;
        public String fileSize;
        public String url;
        public String orgFilename;
    }

    /**
     * Holds a single emotion string for one user and thread, not a tally across users.
     */
    public static class NXToyCommunityThreadEmotion {
        public long threadId;
        public long userId;
        public String emotion;
    }

    public long threadId;
    public long boardId;
    public String boardTitle;
    /**
     * Raw text; NXToyCommunityThreadType.valueOrNullOf maps it to NORMAL or SURVEY, or to null for
     * anything else.
     */
    public String threadType;
    public NXToyCommunityUser user;
    public List<NXToyCommunityThreadFile> files;
    public boolean isSticky;
    public String title;
    public String content;
    public String summary;
    public int commentCount;
    public int readCount;
    public int likeCount;
    public int reportCount;
    public int videoCount;
    public int pictureCount;
    public long userId;
    public List<String> tags;
    public String thumbnailImageUrl;
    public String createDate;
    public String release;
    public NXToyCommunityThreadEmotion threadEmotion;
}
