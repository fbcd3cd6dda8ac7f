package kr.co.callalin.android.sns;

import java.util.List;

/**
 * One page of a provider's friends; hasNext when another page can be asked for.
 */
public interface NPAuthFriendsListener {
    /**
     * Providers without friend lists answer CODE_NOT_SUPPORT, hasNext false and null friends.
     */
    void onResult(int code, String message, boolean hasNext, List<NPAuthUser> friends);
}
