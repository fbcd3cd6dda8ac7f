package kr.co.callalin.toy.android.ui.util;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 사용자 정의 InputFilter
 * 각 글자마다 체크하면서 허용하기 위함
 */
public class NXPPatternFilter implements InputFilter {

    private String patternString;

    public NXPPatternFilter(@NonNull String patternString) {
        this.patternString = patternString;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dend) {
        if(NXStringUtil.isNull(patternString))
        {
            ToyLog.d("patternString is null");
            return "";
        }

        ToyLog.d("In filter, source:" + source + " start:" + start + "  end:" + end + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend);

        // The pattern is compiled again on every keystroke, so an invalid regex only throws here,
        // during typing, not in the constructor.
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(source);

        //패턴이 맞다면 체크해서 아니면 입력을 막는다(return "")
        if (m.matches()) {
            if(dStart != dend){
                //선택 영역을 대체하는 경우 입력된 문자를 그대로 허용한다.
                return source;
            }
            else {
                // With dStart != dend already handled above, this condition can never be true
                // here, so the branch always returns source.
                if(dStart != 0 && dStart != dend) return String.valueOf(source.charAt(source.length() - 1));
                else return source;
            }

        } else {
            ToyLog.d("not matched source:" + source + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend);
            // Backspace delivers an empty source, which the pattern may not match. Returning ""
            // keeps the deletion.
            if (source.length() == 0) {
                //1개이상이 입력되었지만 null하거나 마지막글자가 check패턴이 아닌경우
                //입력할 때가 아니라 지울때 체크된 패턴이 아니다. ""하면 지워진다고 판단해서 이렇게 짠다
                return "";
            } else if (dend - dStart > 0) {
                //문자 선택해서 입력하면 마지막을 정규식에 맞춰서 집어 넣는다.
                CharSequence head = source.subSequence(0, source.length() - 1);
                return p.matcher(head).matches() ? head : "";
            } else {
                //1개이상이 입력되었지만 null하거나 마지막글자가 check패턴이 아닌경우
                // 지울때 체크된 패턴이 아닌경우는 1개씩 입력하니까 1개 지우는 경우밖이 없다. ""하면 지워진다고 판단해서 이렇게 짠다
                return "";
            }
        }
    }

}
