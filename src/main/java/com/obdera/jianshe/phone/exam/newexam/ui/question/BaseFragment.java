/*
 * Fragment base that keeps the attached Context in a public field and offers empty refresh and
 * page-selection hooks for subclasses. It also overrides onCreateAnimation so that a transition
 * resource is loaded when the framework supplies none.
 */
package com.obdera.jianshe.phone.exam.newexam.ui.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class BaseFragment extends Fragment {
    /**
     * Null until onAttach(Context) has run. ExamResultFragment reads it for its toast and rate hint text.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Empty by default; subclasses override it to reload their contents.
     */
    protected void onRefreshData() {
    }

    /**
     * Empty by default; subclasses override it to react when a page at this position is selected.
     */
    protected void onPageSelected(int position) {

    }

    /**
     * When the superclass returns no animation but nextAnim names a resource, this loads that
     * resource from the activity on API 11 and above. Any exception is printed, and the animation
     * found so far is returned, which may be null.
     */
    @TargetApi(11)
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        try {
            if (Build.VERSION.SDK_INT >= 11 && animation == null
                    && nextAnim != 0) {
                animation = AnimationUtils.loadAnimation(
                        getActivity(), nextAnim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animation;
    }
}
