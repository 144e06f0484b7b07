package bitmap;

/**
 * Describes a primitive array type handled by an array pool.
 */
interface ArrayPool {
    /**
     * Bytes per element: 1 for byte arrays and 4 for int arrays. For example, an int array of
     * length 10 takes 40 bytes.
     */
    int getElementSize();

    /**
     * Gets the name by which this instance is represented (e.g. {@code IntegerArrayPool}).
     *
     * @return the name by which this instance is represented
     */
    String getName();

    /**
     * Gets the length of an specific array.
     *
     * @param array The array whose length is desired, cannot be {@code null}.
     * @return int The length of the array.
     */
    int getLength(Object array);

    /**
     * Creates a new array of the base type of this pool.
     *
     * @param minimumLength The length of the new array
     * @return The new array
     */
    Object newArray(int minimumLength);
}
