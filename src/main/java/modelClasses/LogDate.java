/*
 * Pairs a boxed date with a boxed selection flag; the no-argument constructor leaves both null, so
 * unboxing them can throw.
 */
package modelClasses;

public class LogDate {

    private Long date;
    private Boolean selected;

    public LogDate(Long date, Boolean selected) {
        this.date = date;
        this.selected = selected;
    }

    public LogDate() {
    }

    public Long getDate() {
        return date;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
