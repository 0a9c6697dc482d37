/*
 * Supplies the line tabs to a FragmentPagerAdapter: position 0 is the premium list (type 1) and
 * position 1 the regular list (type 0). The page count follows the titles array, and positions
 * past 1 get no fragment. createTabView builds a custom tab view with the title, showing the logo
 * only on the first tab.
 */
package app.line;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

public class LinePagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private String[] titles;

    public LinePagerAdapter(final FragmentManager fm, final Context context, final String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                // The first tab is the premium list.
                return LineFragment.newInstance(1);
            case 1:
                return LineFragment.newInstance(0);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Titles beyond two would ask getItem for positions it answers with null.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles[position];
    }

    public View createTabView(final int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_tab, null);
        ImageView logo = tabView.findViewById(R.id.logo);
        TextView name = tabView.findViewById(R.id.name);
        logo.setVisibility(View.GONE);
        // Only the premium tab at position 0 shows the logo.
        if (position == 0) {
            logo.setVisibility(View.VISIBLE);
        }
        name.setText(titles[position]);
        return tabView;
    }
}
