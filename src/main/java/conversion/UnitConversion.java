package conversion;

/** Generic functions for unit conversion */
public abstract class UnitConversion
{
	/**
	 * Only unit 1 passes through unchanged; every other unit is scaled.
	 */
	static public float convertTo(float value, int unit)
	{
		if(unit== 1) 
		{
			return value;
		}
		else 
		{
			return value * 0.13332239F;
		}
	}
	
	/**
	 * Here too the pass-through unit is 1.
	 */
	static public float convertFrom(float value, int unit)
	{
		if(unit== 1) 
		{
			return value;
		}
		else 
		{
			return value / 0.13332239F;
		}
	}
	
}
