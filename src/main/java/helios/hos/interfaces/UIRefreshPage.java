package helios.hos.interfaces;

/**
 * A page of the main screen that can refresh its content.
 */
public interface UIRefreshPage {
    void refreshPage();
}
