/*
 * Repeat rule with fixed integer codes 0 to 3; valueOf(int) maps a code back and returns null for
 * unknown codes.
 */
package eu.brileria.planlekcji.dto;

public enum RepeatEnum {
	weekly(0),evenWeeks(1),oddWeeks(2),noRepeat(3);
	
	int value=0;
	
	RepeatEnum(int v)
	{
		value=v;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public static RepeatEnum valueOf(int repeat) {
		for ( RepeatEnum re : RepeatEnum.values() )
		{
			if (re.getValue()==repeat)
			{
				return re;
			}
		}
		return null;
	}
}
