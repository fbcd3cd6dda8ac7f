package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * The community home's list of threads under the user's title; a tapped row goes to the listener.
 */
public class NXPCommunityThreadListView extends NXPLinearLayout implements NXPCommunityContentView {
    private TextView titleView;
    private NXPCommunityThreadListener threadListener;

    public NXPCommunityThreadListView(Context context) {
        super(context);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The title must stay the first child, because setThreads keeps child 0 and drops the rest.
     */
    @Override
    protected void initView() {
        setOrientation(VERTICAL);
        titleView = new TextView(getContext());
        addView(titleView);
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        this.threadListener = threadListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setThreads(List<NXToyCommunityThread> threads) {
        // This drops every row but keeps the title. With only the title present, this removes zero
        // views.
        removeViews(1, getChildCount() - 1);
        // A null list leaves just the title.
        if (threads == null) {
            return;
        }
        for (final NXToyCommunityThread thread : threads) {
            TextView row = new TextView(getContext());
            row.setText(thread.title);
            row.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // The listener is read at tap time, so one set after setThreads still gets the
                    // taps.
                    if (threadListener != null) {
                        threadListener.onClickThread(thread);
                    }
                }
            });
            addView(row);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
    }
}
