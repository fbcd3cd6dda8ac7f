package kr.co.callalin.npaccount.mailbox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.PushRoutes;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

@RunWith(RobolectricTestRunner.class)
public class NXPMailboxTest {

    /**
     * This is the shared instance; SdkReset in tearDown keeps one test's state from the next.
     */
    private final NXPMailbox mailbox = NXPMailbox.getInstance();
    private final List<String> seen = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        user = ToyRoutes.createUser();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * Records the titles of one page and whether a next key came with it.
     */
    private void mails(NXToyMailboxResult result) {
        StringBuilder text = new StringBuilder("mails");
        for (NXToyMailboxResult.Mail mail : result.result.mails) {
            text.append(" ").append(mail.title);
        }
        seen.add(text.append(" next ").append(result.result.nextKey != null).toString());
    }

    @Test
    public void theGameQueriesTheMailboxAndHearsOfNewMailWhileItIsResumed() {
        // Every report of the observer is recorded as "new <count> <last mail id>".
        mailbox.initialize(new MailboxInitialInfo(1234, "hero"), eventSet -> seen.add("new " + eventSet.newMailCount + " " + eventSet.lastMailId));
        mailbox.setCurrentMailboxUser(new MailboxUser(user.npsn, user.npToken()));

        // A mail comes while another screen is over the game: the game hears of it when it is back.
        game.pause();
        String gift = PushRoutes.sendMail(user.npsn, "hero", "Gift", "100 gems");
        // Advancing the main looper's clock 30 s lets the mailbox's timed poll run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // checkMailbox hands the game the news the last poll brought.
        String news = "new 1 " + gift;
        // Earlier polls may have left older reports; clearing and asking again leaves only the
        // latest news.
        Await.until("the poll of the new mail", () -> {
            if (!seen.contains(news)) {
                seen.clear();
                mailbox.checkMailbox();
            }
            return seen.contains(news);
        });
        assertEquals("[" + news + "]", seen.toString());
        game.resume();
        // Resuming repeats the news at once, without any wait.
        assertEquals("[" + news + ", " + news + "]", seen.toString());

        // While the game is in front, the next mail comes at the next poll.
        String letter = PushRoutes.sendMail(user.npsn, "hero", "Letter", "Welcome");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The poll keeps running while the game is in front; the third entry is its report.
        Await.until("the next poll", () -> seen.size() == 3);
        // The count is 2 because both mails are unread, and the last id is the newer mail.
        assertEquals("new 2 " + letter, seen.get(2));
        seen.clear();

        // One mail a page, newest first: Letter has a next key, and Gift, the last, has none.
        mailbox.queryMailbox(new MailboxQueryInfo(1), result -> {
            mails(result);
            mailbox.queryNextMailbox(result.result.nextKey, this::mails);
        });
        Await.until("the mailbox's pages", () -> seen.size() == 2);
        mailbox.getMailboxSettingInfo(result -> seen.add("keep " + result.result.keepDays + " days"));
        Await.until("the mailbox's settings", () -> seen.size() == 3);
        assertEquals("[mails Letter next true, mails Gift next false, keep 30 days]", seen.toString());
    }
}
