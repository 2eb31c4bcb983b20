/*
 * A fixed-capacity char buffer with a separate fill count: chars are appended at the end, read or
 * overwritten by index below the count, and removed by shifting later chars left. Capacity is set
 * once in the constructor and the buffer never grows.
 */
package FenriRo.Util;

public class CharArray {
	private char[] buffer = null;
	private int size = 0;
	private int capacity = 0;

	public CharArray(int capacity) {
		this.capacity = capacity;
		buffer = new char[capacity];
	}

	public void Add(char ch) {
		buffer[size] = ch;
		size++;
	}

	public void Add(char[] ch, int startIndex, int count) {
		if (startIndex < 0) {
			throw new IndexOutOfBoundsException();
		}
		if ((startIndex + count) > ch.length) {
			throw new IndexOutOfBoundsException();
		}
		// All three checks run before copying, so a rejected append leaves buffer and size
		// unchanged.
		if ((size + count) > capacity) {
			throw new IndexOutOfBoundsException();
		}
		System.arraycopy(ch, startIndex, buffer, size, count);
		size = size + count;
	}

	public char[] Array() {
		return buffer;
	}

	/**
	 * Clear this object
	 */
	public void Clear() {
		// Old chars stay in the buffer and are overwritten by later adds.
		size = 0;
	}

	/**
	 * Get char from special location
	 */
	public char Get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException();
		}
		return buffer[index];
	}

	/**
	 * Length of this object
	 * 
	 * @return the length
	 */
	public int Length() {
		return size;
	}

	public void Remove(int startIndex, int count) {
		if (count == 0)
			return;

		if (startIndex < 0 || startIndex >= size)
			throw new IndexOutOfBoundsException();

		if (count < 0)
			throw new IndexOutOfBoundsException();

		// Example: size 7, startIndex 2, count 3 gives end 4 and len 3; chars at 5 and 6 move to 2
		// and 3, and size becomes 4.
		int end = (startIndex + count - 1);
		if (end >= size)
			throw new IndexOutOfBoundsException();

		int len = end - startIndex + 1;
		end = end + 1;
		while (end < size) {
			buffer[startIndex] = buffer[end];
			end++;
			startIndex++;
		}

		size = size - len;
	}

	public void Set(int index, char value) {
		if (index >= size) {
			throw new IndexOutOfBoundsException();
		}
		buffer[index] = value;
	}

	public int getCapacity() {
		return capacity;
	}

}
