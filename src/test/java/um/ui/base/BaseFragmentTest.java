/*
 * Checks BaseFragment's lazy loading through a subclass that counts its hooks. onLazyLoad should
 * run once per created view and only while the fragment is visible to the user.
 * onFragmentVisibilityChanged(false) is counted whenever the fragment is hidden.
 */
package um.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Public and static with a default constructor, so the fragment manager can instantiate it.
     */
    public static class CountingFragment extends BaseFragment {
        int loads;
        int hidden;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        protected void onLazyLoad() {
            loads++;
        }

        @Override
        protected void onFragmentVisibilityChanged(boolean visible) {
            // Only hides are counted; shows add 0.
            hidden += visible ? 0 : 1;
        }
    }

    @Test
    public void theLazyLoadRunsOncePerViewWhenVisible() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingFragment fragment = new CountingFragment();
        // The hint is false before the add, so creating the view must not load.
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(0, fragment.loads);

        // Show, hide, show gives one load and one hide: showing the same view again does not
        // reload.
        fragment.setUserVisibleHint(true);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals(1, fragment.loads);
        assertEquals(1, fragment.hidden);

        // Detach and attach recreate the view while the hint is still true, so a second load
        // follows.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, fragment.loads);
    }
}
