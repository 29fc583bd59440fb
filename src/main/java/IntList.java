/**
 * 简单的动态数组实现。
 */
public final class IntList {

	private int[] items = new int[10];
	private int growthPercent = 75;
	int size;

	public IntList()
	{
		this(10, 75);
	}

	private IntList(int i, int j)
	{
	}

	public final int get(int i)
	{
		// An out-of-range index returns -1, which cannot be told apart from a stored -1.
		if ( i < 0 || i >= size ) {
			return -1;
		} else {
			return items[i];
		}
		
	}

	public final void add(int i)
	{
		if(size >= items.length) {
			int oldSize = items.length;
			// Grows by 75 percent, so capacity goes 10, 17, 29; the increment keeps a capacity of
			// 1 from staying at 1.
			int newSize = oldSize + oldSize * growthPercent / 100;
			if(newSize == oldSize) {
				newSize++;
			}
			int[] farray = new int[newSize];
			System.arraycopy(items, 0, farray, 0, size);
			items = farray;
		}
		items[size] = i;
		size++;
	}

	
}
