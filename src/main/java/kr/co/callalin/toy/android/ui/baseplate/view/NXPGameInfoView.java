/*
 * A game-information panel. initView hides the back button and caches the header, the rating grid
 * and the rating, service title, company name and company number text views. Callers then fill
 * them through the setters, and each setter does nothing when its view is missing. Rating images
 * are added to the grid one per addGrbFieldRating call, and earlier icons are never cleared.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPGameInfoView extends NXPLinearLayout {

    private TextView    titleTextView;
    private ImageButton closeButton;
    private GridLayout  grbInfoGridLayout;
    private TextView    ageRatingTextView;
    private TextView    serviceTitleTextView;
    private TextView    companyNameTextView;
    private TextView    companyNoTextView;

    public NXPGameInfoView(Context context) {
        super(context);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        View backButton = findViewById(R.id.backBtn);

        if(backButton != null) {
            backButton.setVisibility(INVISIBLE);
        }

        // 내 게임이용관련 정보
        grbInfoGridLayout = (GridLayout)findViewById(R.id.gameGrbInfo);
        ageRatingTextView = (TextView)findViewById(R.id.ageRating);
        serviceTitleTextView = (TextView)findViewById(R.id.serviceTitle);
        companyNameTextView = (TextView)findViewById(R.id.companyName);
        companyNoTextView = (TextView)findViewById(R.id.companyNo);

    }

    /**
     * Sets the listener straight on the close button. Unlike NXPBaseplateView, this class keeps no
     * listener field, so a call before initView has found the button is lost.
     */
    public void setOnCloseButtonClickListener(OnClickListener closeButtonClickListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(closeButtonClickListener);
        }
    }

    public void setTitle(String title) {
        // Looks the title view up again instead of using the field set by initView, so it does not
        // depend on that field, and it refreshes the field as well.
        titleTextView = (TextView) findViewById(R.id.title);
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }


    // GRB Rating 정보 -----------------------------------------------------------------------------

    /**
     * GRB Rating 정보를 추가한다.
     * @param grbRatingResId 심의규정 이미지 리소스 ID
     */
    public void addGrbFieldRating(int grbRatingResId) {
        // Each call inflates a new icon layout and adds it at the end of the grid, so icons build
        // up in call order. Nothing happens if the grid was not found. The inflated layout must
        // contain imgGrbRating, which is used without a null check.
        if(grbInfoGridLayout != null) {

            LinearLayout iconLayout = (LinearLayout)View.inflate( getContext(),R.layout.nxp_game_info_grb_image, null);
            ImageView imgGrbRating = (ImageView)iconLayout.findViewById(R.id.imgGrbRating);
            imgGrbRating.setImageResource(grbRatingResId);

            grbInfoGridLayout.addView(iconLayout);
        }
    }

    public void setAgeRating(String text) {
        if(ageRatingTextView != null) {
            ageRatingTextView.setText(text);
        }
    }

    public void setServiceTitleText(String text) {
        if(serviceTitleTextView != null) {
            serviceTitleTextView.setText(text);
        }
    }

    public void setCompanyNameText(String text) {
        if(companyNameTextView != null) {
            companyNameTextView.setText(text);
        }
    }

    public void setCompanyNoText(String text) {
        if(companyNoTextView != null) {
            companyNoTextView.setText(text);
        }
    }

}
