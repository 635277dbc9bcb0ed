/*
 * Growable list of primitive doubles, stored in array b with the live length in c; slots from c up
 * to b.length are spare capacity. Boxed List calls unbox their values and delegate to the
 * primitive paths. Each mutator calls ensureIsMutable() from the superclass before touching the
 * array. remove, removeRange, addAll and add(int, Double) bump modCount so that AbstractList
 * iterators can notice the change. Equality and hashing compare raw bit patterns, while indexOf
 * and contains use ==.
 */
package com.google.protobuf;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class DoubleProtobufList extends AbstractProtobufList<Double> implements Internal.DoubleList, RandomAccess, PrimitiveNonBoxingCollection {
    /**
     * Shared empty instance with a zero-length backing array; it is built with mutable set to
     * false, so mutators that call ensureIsMutable() first are meant to reject changes to it.
     */
    public static final DoubleProtobufList EMPTY_LIST = new DoubleProtobufList(new double[0], 0, false);
    /**
     * Backing array; its length is the capacity and may exceed c.
     */
    public double[] b;
    /**
     * Number of live elements, kept at most b.length by every path that changes it.
     */
    public int c;

    /**
     * Takes the array as given without copying it, so count must not exceed values.length.
     */
    public DoubleProtobufList(double[] values, int count, boolean mutable) {
        super(mutable);
        this.b = values;
        this.c = count;
    }

    @Override
    public final boolean add(Double obj) {
        addDouble(((Double) obj).doubleValue());
        return true;
    }

    @Override
    public final void addDouble(double value) {
        ensureIsMutable();
        int count = this.c;
        double[] values = this.b;
        // When the array is full, capacity grows to count*3/2+1, so 0 becomes 1 and 10 becomes 16,
        // which keeps repeated appends cheap on average.
        if (count == values.length) {
            double[] grown = new double[((count * 3) / 2) + 1];
            System.arraycopy(values, 0, grown, 0, count);
            this.b = grown;
        }
        double[] current = this.b;
        int index = this.c;
        this.c = index + 1;
        current[index] = value;
    }

    @Override
    public final boolean contains(Object obj) {
        if (indexOf(obj) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any other List is compared element by element by the superclass; only DoubleProtobufList gets the
        // bit-level fast path.
        if (!(obj instanceof DoubleProtobufList)) {
            return super.equals(obj);
        }
        DoubleProtobufList other = (DoubleProtobufList) obj;
        if (this.c != other.c) {
            return false;
        }
        double[] otherValues = other.b;
        for (int i = 0; i < this.c; i++) {
            // Comparing bits makes NaN equal to NaN and keeps 0.0 apart from -0.0, which matches
            // hashCode.
            if (Double.doubleToLongBits(this.b[i]) != Double.doubleToLongBits(otherValues[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bounds check against c rather than b.length, so spare slots are never readable; for example,
     * size 3 with capacity 16 rejects index 3.
     */
    public final void f(int index) {
        if (index < 0 || index >= this.c) {
            throw new IndexOutOfBoundsException("Index:" + index + ", Size:" + this.c);
        }
    }

    @Override
    public final double getDouble(int index) {
        f(index);
        return this.b[index];
    }

    @Override
    public final Double get(int index) {
        f(index);
        return this.b[index];
    }

    /**
     * Built from each element's bit pattern with the 31-multiplier scheme of List.hashCode, so two
     * lists that are equal under the bit comparison in equals hash alike.
     */
    @Override
    public final int hashCode() {
        int hash = 1;
        for (int i = 0; i < this.c; i++) {
            hash = (hash * 31) + Internal.hashLong(Double.doubleToLongBits(this.b[i]));
        }
        return hash;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Double)) {
            return -1;
        }
        double doubleValue = ((Double) obj).doubleValue();
        int count = size();
        for (int i = 0; i < count; i++) {
            // Uses ==, so a NaN is never found and 0.0 matches -0.0, unlike in equals.
            if (this.b[i] == doubleValue) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Internal.DoubleList mutableCopyWithCapacity(int capacity) {
        // A capacity below the current size throws IllegalArgumentException. Arrays.copyOf
        // zero-fills the extra slots, and the copy is mutable whether or not this list is.
        if (capacity >= this.c) {
            return new DoubleProtobufList(Arrays.copyOf(this.b, capacity), this.c, true);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public final Double remove(int index) {
        ensureIsMutable();
        f(index);
        double[] values = this.b;
        double removed = values[index];
        int count = this.c;
        // Shifts the tail left by one slot unless the last element is removed; for example, size 5
        // and index 1 moves elements 2..4 down to 1..3.
        if (index < count - 1) {
            System.arraycopy(values, index + 1, values, index, (count - index) - 1);
        }
        this.c--;
        this.modCount++;
        return Double.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        ensureIsMutable();
        // Moves the elements from toIndex onward down to fromIndex; for example, size 6 and range
        // 1 to 3 copies indices 3..5 to 1..3, and the size drops to 4.
        if (toIndex >= fromIndex) {
            double[] values = this.b;
            System.arraycopy(values, toIndex, values, fromIndex, this.c - toIndex);
            this.c -= toIndex - fromIndex;
            this.modCount++;
            return;
        }
        throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    @Override
    public final int size() {
        return this.c;
    }

    @Override
    public final boolean addAll(Collection<? extends Double> collection) {
        ensureIsMutable();
        Charset charset = Internal.UTF_8;
        // getClass() throws NullPointerException for a null collection before any element is read.
        collection.getClass();
        if (!(collection instanceof DoubleProtobufList)) {
            return super.addAll(collection);
        }
        DoubleProtobufList other = (DoubleProtobufList) collection;
        int otherCount = other.c;
        // Appending an empty DoubleProtobufList reports no change and leaves modCount alone.
        if (otherCount == 0) {
            return false;
        }
        int count = this.c;
        // Guards against int overflow of count + otherCount; a combined size past
        // Integer.MAX_VALUE throws OutOfMemoryError.
        if (Integer.MAX_VALUE - count >= otherCount) {
            int newCount = count + otherCount;
            double[] values = this.b;
            // Grows the array to exactly the combined size, leaving no spare room.
            if (newCount > values.length) {
                this.b = Arrays.copyOf(values, newCount);
            }
            System.arraycopy(other.b, 0, this.b, this.c, other.c);
            this.c = newCount;
            this.modCount++;
            return true;
        }
        throw new OutOfMemoryError();
    }

    @Override
    public final double setDouble(int index, double value) {
        return set(index, Double.valueOf(value)).doubleValue();
    }

    @Override
    public final Double set(int index, Double obj) {
        // Unboxing comes before ensureIsMutable, so a null element throws NullPointerException
        // even on an immutable list.
        double value = ((Double) obj).doubleValue();
        ensureIsMutable();
        f(index);
        double[] values = this.b;
        double previous = values[index];
        values[index] = value;
        return Double.valueOf(previous);
    }

    @Override
    public final void add(int index, Double obj) {
        double value = ((Double) obj).doubleValue();
        int count;
        ensureIsMutable();
        // index equal to the size is allowed and appends at the end.
        if (index < 0 || index > (count = this.c)) {
            throw new IndexOutOfBoundsException("Index:" + index + ", Size:" + this.c);
        }
        double[] values = this.b;
        // With room left, the tail shifts right in place. When the array is full, a new array of
        // count*3/2+1 is filled in two copies that leave the index slot free; for example,
        // inserting at 1 with count 4 and capacity 4 gives capacity 7.
        if (count < values.length) {
            System.arraycopy(values, index, values, index + 1, count - index);
        } else {
            double[] grown = new double[(((count * 3) / 2) + 1)];
            System.arraycopy(values, 0, grown, 0, index);
            System.arraycopy(this.b, index, grown, index + 1, this.c - index);
            this.b = grown;
        }
        this.b[index] = value;
        this.c++;
        this.modCount++;
    }
}
