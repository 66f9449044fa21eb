package unnamed;

/**
 ** A subtract-with-lag random-number generator keeping 97 doubles
 ** of state and a carry; it returns doubles between 0 inclusive
 ** and 1 exclusive.
 **/
public
class LaggedFibonacciRandom {

// Instance fields.

/// The current index into state.
	private int position;
/// An array of 97 doubles.
	private double[] state;
/// Between 0 inclusive and 1 exclusive.
	private double carry;

// Constructor(s).

/**
 ** Seeds itself from the current time.
 **/
	public
	LaggedFibonacciRandom()
	    {state = new double[97];
		long time = System.currentTimeMillis();
		long fakeTime = time / 1000;
		seed((int) (fakeTime / 17L % 178L) + 1,
			(int) (fakeTime % 1017L % 178L) + 1,
			(int) (time / 23L % 178L) + 1,
			(int) (time % 2023L));}

/**
 ** Seeds itself using these inputs.
 **/
	public
	LaggedFibonacciRandom(int x, int y, int z, int seed)
{state = new double[97]; seed(x, y, z, seed);}

/// Apply these inputs to the state and prime it.
	public
	void seed(int x, int y, int z, int seed)
    {try {position = 96;
	    double s, bit;
	    int temp;
    for (int i = 0; i < 97; i++)
	{s = 0.0D;
	    bit = 0.5D;
	    for (int j = 0; j < 24; j++)
		{temp = x * y % 179 * z % 179;
		    x = y;
		    y = z;
		    z = temp;
		    seed = (53 * seed + 1) % 169;
		    if (seed * temp % 64 >= 32) s += bit;
		    bit /= 2D;}

	state[i] = s;}
    carry = 0.021602869033813477D;}
    catch (RandomFailureException e) {}}

/**
 ** The primary method of this class: the source of its data.
 **/
	public
	double nextDouble()
    {try {double answer = state[position] - state[(position + 33) % 97];
	if (answer < 0.0D) answer += 1.0D;
	state[position--] = answer;
	if (position < 0) position = 96;
	carry -= 0.45623308420181274D;
	if (carry < 0.0D) carry += 0.9999998211860657D;
	answer -= carry;
	if (answer < 0.0D) answer += 1.0D;
	return answer;}
    catch (RandomFailureException x) {return 0;}}

}
