package um.model;

/**
 * The user's status as the backend reports it: remaining premium seconds, the expiry in seconds
 * and the flags of what the user may still do.
 */
public class UserStatusModel {

    /**
     * Field names must match the backend's JSON keys for Gson to fill them. An absent key leaves 0
     * or false, so a missing flag reads as not allowed.
     */
    private int r_secs;
    /**
     * Expiry counted in seconds, not milliseconds.
     */
    private long s_expiry;
    private boolean enable_premium;
    private boolean enable_rate;
    private boolean enable_signin;
    private boolean enable_facebook_share;
    private boolean enable_feedback_bonus;
    private boolean enable_rewarded_video;
    private boolean enable_ad;

    public int getR_secs() {
        return r_secs;
    }

    public long getS_expiry() {
        return s_expiry;
    }

    public boolean isEnable_premium() {
        return enable_premium;
    }

    public boolean isEnable_rate() {
        return enable_rate;
    }

    public boolean isEnable_signin() {
        return enable_signin;
    }

    public boolean isEnable_facebook_share() {
        return enable_facebook_share;
    }

    public boolean isEnable_feedback_bonus() {
        return enable_feedback_bonus;
    }

    public boolean isEnable_rewarded_video() {
        return enable_rewarded_video;
    }

    public boolean isEnable_ad() {
        return enable_ad;
    }
}
