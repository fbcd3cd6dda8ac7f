package kr.co.callalin.npaccount.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

@RunWith(RobolectricTestRunner.class)
public class NXPTermsManagerTest {

    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    /**
     * Every listener appends here, so a test's n-th answer is results.get(n - 1). The count
     * carries on across calls within a test.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * The version is kept in the common preferences. Set it before each call whose behaviour
     * depends on it.
     */
    private void useTermsApi(int version) {
        NXToyCommonPreferenceController.getInstance().setTermsApiVer(version);
    }

    /**
     * Waits for the count-th answer overall and returns it. count is 1-based, so 0 would read
     * index -1.
     */
    private NXToyResult await(int count) {
        Await.until("the terms answer", () -> results.size() == count);
        return results.get(count - 1);
    }

    private List<NXToyTerm> listTerms() {
        NXPTermsManager.getInstance().getTermsList(results::add);
        // Expects exactly one answer more than those already recorded.
        return ((NXToyTermsListResult) await(results.size() + 1)).result.terms;
    }

    @Test
    public void theUserAgreesOnTheTermsScreenAndTheSessionKeepsTheNewTokenAndTerms() {
        ToyRoutes.User user = Accounts.signIn();
        String oldToken = user.npToken();
        useTermsApi(2);
        List<NXToyTerm> terms = listTerms();
        // Version 2 lists three terms. Rows 0 and 1 are ticked below, and term ids 1 and 2 end up
        // agreed.
        assertEquals(3, terms.size());

        NXPTermsManager.getInstance().show(activity, terms, false, results::add);
        Accounts.tickAndTap(Accounts.termsScreen(activity, "NXPTermsDialog"), R.id.nxp_terms_right_button, 0, 1);
        NXToyResult agreed = await(2);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), agreed.errorCode);
        assertTrue(AccountRoutes.account(user).agreedTerms.containsAll(Arrays.asList(1, 2)));
        // Agreeing issues a new npToken.
        assertTrue(!oldToken.equals(user.npToken()));
        // Reloading from storage shows that the new token and both agreed terms were saved, not
        // only kept in memory.
        NXToySessionManager.getInstance().loadSession();
        assertEquals(user.npToken(), NXToySessionManager.getInstance().getSession().getNptoken());
        assertEquals(2, NXToySessionManager.getInstance().getSession().getLoginTermsList().size());
    }

    @Test
    public void version1SendsTheOptionalTermAsAConsignmentAndSavesNothingWhileVersion2SavesTheSession() {
        ToyRoutes.User user = Accounts.signIn();
        String oldToken = user.npToken();
        useTermsApi(1);
        List<NXToyTerm> terms = listTerms();
        // All three terms are marked agreed, the optional term 3 included.
        for (NXToyTerm term : terms) {
            term.isAgree = 1;
        }
        NXPTermsManager.getInstance().agree(activity, terms, results::add);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await(2).errorCode);

        // The optional term 3 went as the consignment, not as an agreement.
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(AccountRoutes.account(user).agreedTerms));
        // A consignment of 1 is what term 3 turned into.
        assertEquals(1, AccountRoutes.account(user).consignment);
        // With version 1 only the session in memory takes the new token. The stored session still
        // has the old token and no terms.
        assertEquals(user.npToken(), NXToySessionManager.getInstance().getSession().getNptoken());
        NXToySessionManager.getInstance().loadSession();
        assertEquals(oldToken, NXToySessionManager.getInstance().getSession().getNptoken());
        assertNull(NXToySessionManager.getInstance().getSession().getLoginTermsList());

        ToyRoutes.User other = Accounts.signIn();
        useTermsApi(2);
        NXPTermsManager.getInstance().agree(activity, listTerms(), results::add);
        // This is the fourth answer: two from the first user, then the listing and the agreement
        // here.
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await(4).errorCode);
        // Under version 2 no consignment is sent, and it reads -1.
        assertEquals(-1, AccountRoutes.account(other).consignment);
        NXToySessionManager.getInstance().loadSession();
        assertEquals(other.npToken(), NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void aPreAgreementAnswersTheTickedTermsOnceTheRequiredOnesAreTicked() {
        useTermsApi(2);
        NXPTermsManager.getInstance().showPreAgreement(activity, results::add);
        Await.until("the terms screen", () -> Accounts.termsScreen(activity, "NXPTermsDialog") != null);
        View screen = Accounts.termsScreen(activity, "NXPTermsDialog");
        // Ticking only row 0 leaves a required term unticked. A toast is shown and no answer is
        // given.
        Accounts.tickAndTap(screen, R.id.nxp_terms_right_button, 0);
        assertEquals(activity.getString(R.string.need_terms_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        // Rows 1 and 2 complete the required terms. The answer holds all three ticked terms.
        Accounts.tickAndTap(screen, R.id.nxp_terms_right_button, 1, 2);

        List<NXToyTerm> agreed = ((NXToyTermResult) await(1)).result.terms;
        assertEquals(3, agreed.size());

        // Version 1's screen keeps the pre-agreement in the session for the sign-in.
        useTermsApi(1);
        // Version 1 shows a different screen, NXPAgreeTermsDialog.
        NXPTermsManager.getInstance().showPreAgreement(activity, results::add);
        Await.until("the terms screen", () -> Accounts.termsScreen(activity, "NXPAgreeTermsDialog") != null);
        Accounts.tickAndTap(Accounts.termsScreen(activity, "NXPAgreeTermsDialog"), R.id.nxp_terms_right_button, 0, 1);

        assertEquals(2, ((NXToyTermResult) await(2)).result.terms.size());
        assertEquals(2, NXToySessionManager.getInstance().getSession().getLoginTermsList().size());
    }
}
