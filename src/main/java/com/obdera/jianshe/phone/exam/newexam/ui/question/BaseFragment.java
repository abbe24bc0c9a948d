package com.obdera.jianshe.phone.exam.newexam.ui.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class BaseFragment extends Fragment {
    /**
     * Null until a(Context) has run. ExamResultFragment reads it for its toast and rate hint text.
     */
    public Context context;

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    protected void onRefreshData() {
    }

    protected void onPageSelected(int position) {

    }

    /**
     * Falls back to loading nextAnim when the superclass returns no animation. Any load failure is
     * printed and the superclass result is returned unchanged.
     */
    @TargetApi(11)
    @Override
    public Animation a(int transit, boolean enter, int nextAnim) {
        Animation animation = super.a(transit, enter, nextAnim);
        try {
            if (Build.VERSION.SDK_INT >= 11 && animation == null
                    && nextAnim != 0) {
                animation = AnimationUtils.loadAnimation(
                        l(), nextAnim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animation;
    }
}
