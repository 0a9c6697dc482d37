/*
 * Base fragment that turns user-visibility hints into two hooks for subclasses. onLazyLoad runs
 * once per created view, the first time the fragment is visible. onFragmentVisibilityChanged fires
 * on each shown state and on hiding after a show. Hints can arrive before the view exists, so
 * setUserVisibleHint ignores them until onViewCreated stores the root view, and onViewCreated
 * covers the case where the fragment is already visible by then.
 */
package um.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    private static final String tag = "a";
    private View rootView;
    private boolean needsLazyLoad;
    private boolean hasLoaded;
    private boolean keepRootView;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (rootView == null) {
            return;
        }
        // The lazy load runs once, the first time the fragment becomes visible
        if (needsLazyLoad && visible) {
            onLazyLoad();
            needsLazyLoad = false;
        }
        if (visible) {
            onFragmentVisibilityChanged(visible);
            // hasLoaded records that a shown callback went out, so a hidden callback is sent only
            // after a matching shown one.
            hasLoaded = true;
        } else {
            if (hasLoaded) {
                hasLoaded = false;
                onFragmentVisibilityChanged(visible);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLazyLoad) {
                    onLazyLoad();
                    needsLazyLoad = false;
                }
                onFragmentVisibilityChanged(true);
                hasLoaded = true;
            }
        }
        // keepRootView is always true after resetState, so the parent receives the stored root
        // view, which is the view from this same call.
        super.onViewCreated(keepRootView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    protected void onFragmentVisibilityChanged(boolean visible) {
    }

    protected void onLazyLoad() {
    }

    /**
     * Called on create and on onDestroyView(), so a new view runs the lazy load again.
     */
    private void resetState() {
        needsLazyLoad = true;
        hasLoaded = false;
        rootView = null;
        keepRootView = true;
    }
}
