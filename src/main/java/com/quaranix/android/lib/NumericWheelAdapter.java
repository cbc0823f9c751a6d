package com.quaranix.android.lib;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter 
{
	private int minValue;
	private int maxValue;
	
	/**
	 * @param minValue	the first item
	 * @param maxValue	the last item
	 */
	public NumericWheelAdapter(int minValue,int maxValue)
	{
		this.minValue=minValue;
		this.maxValue=maxValue;
	}
	@Override
	public int getItemsCount()
	{
		// Both ends count, e.g. 1 to 12 gives 12 items.
		return maxValue-minValue+1;
	}
	@Override
	public String getItem(int index)
	{
		// No zero padding: index 0 of (1, 12) is "1".
		if (index>=0&&index<getItemsCount())
		{
			return String.valueOf(minValue+index);
		}
		// An index outside 0..count-1 gives null.
		return null;
	}
	@Override
	public int getMaximumLength()
	{
		// The width of the widest label, e.g. (1, 31) gives 2; a minus sign counts as a character.
		return Math.max(String.valueOf(minValue).length(),String.valueOf(maxValue).length());
	}
}
