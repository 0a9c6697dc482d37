package um.model;

import android.view.View;

/**
 * One row of the line list; the first row of a list holds only a view (the ad slot).
 */
public class LineModel {

    private String name;
    private String desc;
    private boolean premium;
    private int ping;
    private int flag;
    /**
     * Only the first row, the ad slot, carries a view; other rows keep it null.
     */
    private View view;

    /**
     * An empty row has a zero ping and flag and no view.
     */
    public LineModel() {
    }

    public LineModel(String name, String desc, boolean premium, int ping, int flag, View view) {
        this.name = name;
        this.desc = desc;
        this.premium = premium;
        this.ping = ping;
        this.flag = flag;
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getPing() {
        return ping;
    }

    public int getFlag() {
        return flag;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
