package unnamed;

/**
 * Binary search over int arrays; CLDC has no Arrays.binarySearch.
 */
public final class IntSearch {

	/**
	 * Returns the index of key in the ascending array a, or -1 if it is absent.
	 */
	public static int indexOf(int[] a, int key) {
		int low = 0, high = a.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (a[mid] < key)
				low = mid + 1;
			else if (a[mid] > key)
				high = mid - 1;
			else
				return mid;
		}
		return -1;
	}
}
