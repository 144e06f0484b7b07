/*
 * Byte-array helpers for joining and in-place reversal, plus a list sort. The sort copies the list
 * into an array, runs a recursive quicksort driven by the file's own Comparator, and copies the
 * result into a new ArrayList.
 */
package ch.welvemex.mobile.common;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils
{
	/**
	 * Needs at least one array, because bytes[0] is read first. A single argument is returned as
	 * the same instance. Otherwise each step allocates a new array, so {1,2},{3},{4,5} gives
	 * {1,2,3} and then {1,2,3,4,5}.
	 */
	public static byte[] mergeArrays(byte[]... bytes)
	{
		byte[] result = bytes[0];
		if (bytes.length == 1)
		{
			return result;
		}
		for (int i = 1; i < bytes.length; i++)
		{
			result = mergeTwoArrays(result, bytes[i]);
		}
		return result;
	}

	private static byte[] mergeTwoArrays(byte[] a, byte[] b)
	{
		int mergedPos = 0;
		byte[] merged = new byte[a.length + b.length];
		for (int j = 0; j < a.length; j++)
		{
			merged[mergedPos] = a[j];
			mergedPos++;
		}
		for (int j = 0; j < b.length; j++)
		{
			merged[mergedPos] = b[j];
			mergedPos++;
		}
		return merged;
	}

	public static void reverseInplace(byte[] bytes)
	{
		// Swaps mirrored pairs up to length/2, so the middle element of an odd-length array stays
		// put: {1,2,3} becomes {3,2,1} with one swap.
		for (int i = 0; i < bytes.length / 2; i++)
		{
			byte copy = bytes[i];
			bytes[i] = bytes[bytes.length  - i -1];
			bytes[bytes.length - i -1] = copy;
		}
	}

	public interface Comparator<T>
	{
		/**
		 * analog zu Java Comparator, keine Implementierung von equals notwendig
		 * @param first
		 * @param second
		 * @return analog Javas compare
		 */
		int compare(T first, T second);
	}

	public static <T> List<T> sort(List<T> list, Comparator<T> comparator)
	{
		T[] array = (T[]) list.toArray();
		sort(array, comparator);
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < array.length; i++)
		{
			result.add(array[i]);
		}
		return result;
	}

	private static <T> void sort(T[] items, Comparator<T> comparator)
	{
		if ((items == null) || (items.length == 0))
		{
			return;
		}
		quicksort(items, 0, items.length - 1, comparator);
	}


	/**
	 * Partitions around the middle element: i and j scan inward and swap out-of-place pairs until
	 * they cross, then [left..j] and [i..right] are sorted recursively. For example, [3,1,2] with
	 * pivot 1 becomes [1,3,2], then [3,2] is sorted.
	 */
	private static <T> void quicksort(T[] items, int left, int right, Comparator<T> comparator)
	{
		int i = left;
		int j = right;
		T pivot = items[left + (right - left) / 2];
		while (i <= j)
		{
			while (comparator.compare(items[i], pivot) < 0)
			{
				i++;
			}
			while (comparator.compare(items[j], pivot) > 0)
			{
				j--;
			}
			if (i <= j)
			{
				exchange(items, i, j);
				i++;
				j--;
			}
		}
		if (left < j)
		{
			quicksort(items, left, j, comparator);
		}
		if (i < right)
		{
			quicksort(items, i, right, comparator);
		}
	}

	private static <T> void exchange(T[] items, int i, int j)
	{
		T temp = items[i];
		items[i] = items[j];
		items[j] = temp;
	}

}
