package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonObject;

import java.time.YearMonth;

import kr.co.callalin.npaccount.policy.request.NXToyPutFundsSettlementPolicyRequest;

/**
 * STAND-IN, not the real game server: its policy routes (Bolt). A birthday ("yyyyM") for a
 * funds-settlement purchase is answered with isSubscription 1 for an adult (18 or older) and 0 for
 * a minor, who needs a guardian's consent. (The consignment of personal information is
 * AccountRoutes'.)
 */
public final class PolicyRoutes implements StandInServer.Routes {

    private static final int ADULT_AGE = 18;

    @Override
    public void register(StandInServer server) {
        ToyRoutes.bolt(NXToyPutFundsSettlementPolicyRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            String birthday = body.get("birthday").getAsString();
            JsonObject answer = new JsonObject();
            if (!birthday.matches("\\d{5,6}")) {
                answer.addProperty("errorCode", NXToyErrorCode.INVALID_ARGS.getCode());
                answer.addProperty("errorText", "Invalid birthday.");
                answer.addProperty("errorDetail", birthday);
                return answer;
            }
            YearMonth born = YearMonth.of(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(4)));
            boolean adult = !born.plusYears(ADULT_AGE).isAfter(YearMonth.now());
            JsonObject result = new JsonObject();
            result.addProperty("isSubscription", adult ? 1 : 0);
            answer.add("result", result);
            return answer;
        });
    }
}
