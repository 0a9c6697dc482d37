package um.model;

/**
 * One bonus row: title, content and the text of its button; the footer holds content only.
 */
public class BonusModel {

    private String title;
    private String content;
    private String callToAction;

    /**
     * Gson needs this constructor; fields absent from the JSON stay null.
     */
    public BonusModel() {
    }

    public BonusModel(String title, String content, String callToAction) {
        this.title = title;
        this.content = content;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Content is the only field that can change after construction.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
