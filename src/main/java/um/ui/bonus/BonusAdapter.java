/*
 * Feeds a list of BonusModel entries to a RecyclerView, drawing every entry but the last as an
 * action card and the last as a footer that holds only content text. getItemViewType picks the
 * type by position, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * the holder and forwards button taps, with their position, to the listener set by
 * setOnItemClickListener.
 */
package um.ui.bonus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import java.util.List;

import um.model.BonusModel;

public class BonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<BonusModel> items;
    private OnItemClickListener listener;

    public BonusAdapter(Context context, List<BonusModel> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The last item is the footer
        if (position + 1 == getItemCount()) {
            // With four items, positions 0 to 2 get type 1, and position 3, where 3 + 1 equals the
            // count, gets type 2; a one-item list is only a footer.
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new ItemHolder(inflater.inflate(R.layout.layout_bonus_item,
                        parent, false));
            }
            case 2: {
                return new FooterHolder(inflater.inflate(R.layout.layout_bonus_footer,
                        parent, false));
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BonusModel model = items.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Title text is parsed as HTML again here, so any markup still in it is rendered.
            itemHolder.titleView.setText(Html.fromHtml(model.getTitle()));
            itemHolder.contentView.setText(model.getContent());
            itemHolder.actionView.setText(model.getCallToAction());
            // Rows bound while no listener is set get no click handler, so the listener should be
            // set before the adapter binds; the tap handler reads the field at click time.
            if (listener != null) {
                // The index passed on is the position captured when the row was bound.
                itemHolder.actionView.setOnClickListener(v -> onItemButtonClicked(position, v));
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.contentView.setText(model.getContent());
        }
    }

    private void onItemButtonClicked(final int index, View view) {
        listener.onClick(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView actionView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            actionView = itemView.findViewById(R.id.call_to_action);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public FooterHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    public interface OnItemClickListener {

        void onClick(int index);
    }
}
