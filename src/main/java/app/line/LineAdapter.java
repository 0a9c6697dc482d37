/*
 * Lists lines in a RecyclerView whose first row is a header holding a view carried by the first
 * model, and every later row is a line. getItemViewType gives 1 for position 0 and 2 otherwise,
 * and onCreateViewHolder turns these into a bare FrameLayout header or an inflated line row. Line
 * rows show name, description and flag, plus a signal view derived from premium status or ping. A
 * click reports the line's index counted without the header.
 */
package app.line;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.KvStore;
import um.util.DimenUtil;
import um.model.LineModel;
import um.ui.widget.SignalView;

public class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is the header entry, so the list holds one more entry than there are lines;
     * setItems keeps the caller's list itself.
     */
    private List<LineModel> items;
    private Context context;

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public LineAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_line, parent, false));
        } else {
            FrameLayout fl = new FrameLayout(context);
            // The header spans the list's width, so the ad view inside it can match its parent.
            fl.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(fl);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            if (items.get(position).getView() != null) {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                fl.leftMargin = DimenUtil.dpToPx(10.0F);
                fl.rightMargin = DimenUtil.dpToPx(10.0F);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                // Cleared first so that a rebound header holds only this one view.
                headerViewHolder.container.removeAllViews();
                headerViewHolder.container.addView(items.get(position).getView(), fl);
            }
        } else {
            LineModel item = items.get(position);
            LineViewHolder lineViewHolder = (LineViewHolder)holder;
            lineViewHolder.name.setText(item.getName());
            lineViewHolder.desc.setText(item.getDesc());
            lineViewHolder.logo.setImageResource(item.getFlag());
            // The badge and signal are reset on every bind because a recycled holder keeps the
            // previous line's state.
            lineViewHolder.vipBadge.setVisibility(View.GONE);

            if (lineViewHolder.signalContainer.getChildCount() > 0) {
                lineViewHolder.signalContainer.removeAllViews();
            }

            // Premium lines get the badge and a full four-bar signal whatever their ping, as long
            // as premium is not enabled.
            if (item.isPremium() && !KvStore.getInstance().getStore().decodeBool("enable_premium", false)) {
                lineViewHolder.vipBadge.setVisibility(View.VISIBLE);
                SignalView signal = new SignalView(context, 4);
                signal.setLayoutParams(new FrameLayout.LayoutParams(DimenUtil.dpToPx(20.0F), DimenUtil.dpToPx(14.0F)));
                lineViewHolder.signalContainer.addView(signal);
            } else if (item.getPing() > 0) {
                // Bars drop by one for every 250 of ping: 100 gives 899/250+1 = 4, 600 gives
                // 399/250+1 = 2, and 999 gives 1. A ping of 0 or less adds no signal.
                SignalView signal = new SignalView(context, (999 - item.getPing()) / 250 + 1);
                signal.setLayoutParams(new FrameLayout.LayoutParams(DimenUtil.dpToPx(20.0F), DimenUtil.dpToPx(14.0F)));
                lineViewHolder.signalContainer.addView(signal);
            }

            lineViewHolder.divider.setVisibility(View.GONE);
            // The divider shows only under the last row, when its name contains "vip" in any
            // letter case and premium is not enabled.
            if (position == items.size() - 1 && item.getName().toLowerCase(Locale.ROOT).contains("vip") && !KvStore.getInstance().getStore().decodeBool("enable_premium")) {
                lineViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list is ignored and the current items stay.
     */
    public void setItems(List<LineModel> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    class LineViewHolder extends RecyclerView.ViewHolder {

        private ImageView logo;
        private TextView name;
        private TextView desc;
        private FrameLayout signalContainer;
        private TextView ping;
        private TextView vipBadge;
        private View divider;

        public LineViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.logo);
            name = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.desc);
            vipBadge = view.findViewById(R.id.status_vip);

            signalContainer = view.findViewById(R.id.fl);
            ping = view.findViewById(R.id.ping);
            divider = view.findViewById(R.id.view);

            view.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // position 0 is the header, so line indexes start after it
            if (getAdapterPosition() > 0) {
                listener.onItemClick(getAdapterPosition() - 1);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;
        public HeaderViewHolder(View view) {
            super(view);
            // The root is the FrameLayout made in onCreateViewHolder, so it serves directly as the
            // container.
            container = (FrameLayout) view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
