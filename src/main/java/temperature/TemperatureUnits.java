/*
 * Celsius and Fahrenheit conversions where code 0 returns unchanged Celsius and code 1 unchanged
 * Fahrenheit.
 */
package temperature;

public abstract class TemperatureUnits {
	
	public static float toCelsius (float value, int unit) {
		if (unit == 0) return value;
		// For example, 212 gives 100.
		return (value -32.0f) / 1.8f;
	}
	
	public static float toFahrenheit (float value, int unit) {
		if (unit == 1) return value;
		return value * 1.8f + 32.0f;
	}
}
