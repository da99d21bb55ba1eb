/*
 * Evaluates a keyframed envelope at a given time and applies the result to the target's attribute.
 * The header gives the key count, channel count, fractional bits, an interpolate flag and a loop
 * length, and key times start at index 6. onSizeChanged wraps the time into the loop, reads the
 * current key, may blend it with the next one, writes the channels into values, then applies them.
 * The apply is skipped when values 0 to 3 match the copy kept in values 8 to 11. load reads the
 * envelope as object type 25 after the base fields.
 */
package unnamed;

public class ToneGenerator extends PointTween
{
	public short[] envelope;
	
	@Override
	public final void onSizeChanged(int startTime, int endTime)
	{
		if(target == null) return;
		
		short[] env = envelope;
		int[] volumes = values;
		int t = startTime;
		short channels = env[1];
		short duration = env[5];
		int[] samples = LaneScreen.scratchValues;
		
		int localTime = t;
		if(duration != 0)
		{
			// Negative times wrap as well: loop 100 and time -30 give 70.
			int wrapped = t % duration;
			if(wrapped < 0)
				wrapped += duration;
			localTime = wrapped;
		}
		int curIndex = LaneScreen.findKey(localTime, env);
		LaneScreen.readKey(curIndex, samples, 0, env);
		
		if(env[4] == 1) 
		{
			LaneScreen.readKey(curIndex + 1, samples, 4, env);
			int nextIndex = curIndex + 1;
			int position = localTime;
			short startKey = env[6 + curIndex];
			int dx = 0;
			
			// Past the last key it blends toward the first key across the loop; with loop 100,
			// last key 80 and first key 10, dx is 30, and time 5 becomes 105 for a blend of 25/30.
			if(nextIndex >= env[0])
			{
				if(env[5] != 0) 
				{
					dx = env[5] - startKey + env[6];
					if(localTime < startKey) 
						position += env[5];
				}
			}
			else dx = env[6 + nextIndex] - startKey;
			
			// A 16.16 fraction; dx 0 takes the next key fully.
			int blend = (dx == 0) ? 0x10000 : (((position - startKey) << 16) / dx);
			
			// Turns values with env[3] fractional bits into 16.16; env[3] 8 gives a shift of 8 and
			// a rounding of 128, added away from zero.
			int rshift = 16 - env[3];
			int rounding = (rshift > 0) ?  1 << (rshift - 1) : 0;
			
			for(int i = 0; i < channels; i++)
			{
				volumes[i] = ((int)(((long)(samples[i] << rshift) * (0x10000 - blend)) >> 16))
				+ (int)((((long)(samples[4 + i] << rshift)) * blend) >> 16);
				volumes[i] += (volumes[i] < 0) ? -rounding : rounding;
			}
		}
		else for(int i = 0; i < channels; i++) volumes[i] = samples[i] << (16 - env[3]);
		
		if(target == null) return;
		
		// timer 0 marks the first apply after attach, which applies with false once before the
		// regular apply.
		boolean stop = (timer == 0);
		if(stop) 
		{
			target.applyAttribute(offset, false, this);
			timer = 1;
		}
		
		// apply again unless the first four values are unchanged since the last apply
		stop = true;
		if(active != 0) 
		{
			stop = false;
			for(int i1 = 0; i1 < 4; i1++)
			{
				if(volumes[8 + i1] != volumes[i1])
				{
					stop = true;
					break;
				}
			}
		}
		
		if(stop) 
		{
			target.applyAttribute(offset, true, this);
			// Keeps the applied values so the next call can skip an identical apply.
			for(int d = 0; d < 4; d++)
				volumes[8 + d] = volumes[0 + d];
			active = 1;
		}
	}

	@Override
	public void load(ObjectReader reader)
	{
		super.load(reader);
		envelope = (short[])reader.readObject((short)25, false, false);
	}
}
