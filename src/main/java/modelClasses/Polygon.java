package modelClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed outline of latitude/longitude vertices with a point-in-polygon test.
 */
public class Polygon {
    private final List<double[]> points = new ArrayList<>();

    public void addPoint(double latitude, double longitude) {
        points.add(new double[]{latitude, longitude});
    }

    /**
     * Even-odd ray casting: a ray from the point crosses the outline an odd number of times when
     * the point lies inside.
     */
    public boolean contains(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double[] a = points.get(i);
            double[] b = points.get(j);
            if ((a[1] > longitude) != (b[1] > longitude)
                    && latitude < (b[0] - a[0]) * (longitude - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
