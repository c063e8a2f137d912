/*
 * Static float conversions picked by an integer unit code; each method tests one code and sends
 * any other code through its second branch.
 */
package glucose;

public abstract class GlucoseUnits {
	
	public static float toMmolPerLiter (float value, int unit) {
		if (unit == 0) return value;
		// Any nonzero code scales by 0.182, so 100 gives 18.2.
		return value * 18.20f / 100;
	}
	
	public static float toMgPerDeciliter (float value, int unit) {
		float result;
		
		if (unit == 0) {
			result = value * 100000;
		} else {
			result = value * 18.20f * 1000;
		}
		
		return result;
	}
	
	public static float fromMmolPerLiter (float value, int unit) {
		float result;
		
		if (unit == 1) {
			result = value * 1000;
		} else {
			result = value * 100000 / 18.20f;
		}
		
		return result;
	}
	
	public static float fromMgPerDeciliter (float value, int unit) {
		float result;
		
		// Code 1 returns the value as is; any other code divides by 0.182, so 18.2 gives 100.
		if (unit == 1) {
			result = value;
		} else {
			result = value * 100 / 18.20f;
		}
		
		return result;
	}
}
