/*
 * Pairs a label with a loss and a delay sample; the nested comparator sorts samples by loss, then
 * by delay, both ascending, and places null samples after non-null ones.
 */
package com.tormelin.bookread.setting;

import java.util.Comparator;

public class LossDelayInfo
{
	public String label;
	public float loss;
	public float delay;
	
	public LossDelayInfo(String label, float loss, float delay)
	{
		this.label = label;
		this.loss = loss;
		this.delay = delay;
	}
	
	@Override
	public String toString()
	{
		return label + " Loss:" + loss + " Delay:" + delay;
	}
	
	protected static class LossDelayComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object object1, Object object2)
		{
			return compareSamples((LossDelayInfo) object1, (LossDelayInfo) object2);
		}
		
		public int compareSamples(LossDelayInfo object1, LossDelayInfo object2)
		{
			if (object1 == null){
				return 1;
			}
			else if (object2 == null)
			{
				return -1;
			}
			
			// Delay only breaks loss ties: (0.1, 80) follows (0.1, 50), yet (0.0, 999) precedes
			// (0.1, 0).
			int byLoss = Float.compare(object1.loss, object2.loss);
			return byLoss != 0 ? byLoss : Float.compare(object1.delay, object2.delay);
		}
	}
	
}
