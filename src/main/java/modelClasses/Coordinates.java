package modelClasses;

/**
 * A point on the logbook grid, in canvas pixels.
 */
public class Coordinates {
    public float x;
    public float y;

    public Coordinates() {
    }

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
