package app.analytics.util.pair;

import app.analytics.util.ObjectUtil;

import builder.CompareToBuilder;

import java.io.Serializable;
import java.util.Map;

/**
 * Raw Comparable: compareTo casts its argument, so ordering works only against other pairs.
 */
public abstract class AbstractPair<L, R> implements Serializable, Comparable, Map.Entry<L, R> {

	/**
	 * Obtains an immutable pair of from two objects inferring the generic types.
	 *
	 * @param <L>   the left element type
	 * @param <R>   the right element type
	 * @param left  the left element, may be null
	 * @param right the right element, may be null
	 * @return a pair formed from the two parameters, not null
	 */
public static <L, R> AbstractPair<L, R> of(final L left, final R right) {
	// Either element may be null; the result is always an ImmutablePair.
	return new ImmutablePair<>( left, right);
}

	/**
	 * Gets the <em>left</em> element from this pair.
	 * <p>
	 * When treated as a key-value pair, this is the key.
	 * </p>
	 *
	 * @return the left element, may be null
	 */
	public abstract L getLeft();

	/**
	 * Gets the <em>right</em> element from this pair.
	 * <p>
	 * When treated as a key-value pair, this is the value.
	 * </p>
	 *
	 * @return the right element, may be null
	 */
	public abstract R getRight();

	/**
	 * Gets the key from this pair.
	 * <p>
	 * This method implements the {@code Map.Entry} interface returning the
	 * left element as the key.
	 * </p>
	 *
	 * @return the left element as the key, may be null
	 */
	@Override
	public final L getKey() {
		// Final, so the key always mirrors getLeft; subclasses override getLeft instead.
		return getLeft();
	}

	/**
	 * Gets the value from this pair.
	 * <p>
	 * This method implements the {@code Map.Entry} interface returning the
	 * right element as the value.
	 * </p>
	 *
	 * @return the right element as the value, may be null
	 */
	@Override
	public R getValue() {
		return getRight();
	}

	/**
	 * Compares the pair based on the left element followed by the right element.
	 *
	 * @param other  the other pair, not null
	 * @return negative value if this is less, zero if equal, positive if greater
	 */
	public int compareToPair(final AbstractPair<L, R> other) {
		return new CompareToBuilder().append(getLeft(), other.getLeft())
			   .append(getRight(), other.getRight()).toComparison();
	}

	/**
	 * <p>Compares this pair to another based on the two elements.</p>
	 *
	 * @param obj  the object to compare to, null returns false
	 * @return true if the elements of the pair are equal
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		// Any Map.Entry with an equal key and value counts as equal, not only pairs. This keeps
		// equals symmetric with other entries and consistent with hashCode.
		if (obj instanceof Map.Entry<?, ?>) {
			final Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
			return ObjectUtil.nullSafeEquals(this.getKey(), other.getKey())
				  && ObjectUtil.nullSafeEquals(this.getValue(), other.getValue());
		}
		return false;
	}

	/**
	 * <p>
	 * Returns a suitable hash code. The hash code follows the definition in
	 * {@code Map.Entry}.
	 * </p>
	 *
	 * @return the hash code
	 */
	@Override
	public int hashCode() {
		// see Map.Entry API specification
		return (getKey() == null ? 0 : getKey().hashCode())
			   ^ (getValue() == null ? 0 : getValue().hashCode());
	}

	/**
	 * <p>
	 * Returns a String representation of this pair using the format {@code ($left,$right)}.
	 * </p>
	 *
	 * @return a string describing this object, not null
	 */
	@Override
	public String toString() {
		// Null elements print as the text null, for example (a,null).
		return new StringBuilder().append('(').append(getLeft()).append(',')
			   .append(getRight()).append(')').toString();
	}

	@Override
	public int compareTo(Object o) {
		// Unchecked cast: a non-pair argument throws ClassCastException, and null throws
		// NullPointerException once compareToPair reads its left element.
		return compareToPair((AbstractPair<L, R>) o);
	}

}
